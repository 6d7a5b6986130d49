/*
 * Encrypts a UTF-8 string with an RSA public key given as Base64 X.509 and returns the ciphertext
 * as Base64.
 */
package meta.uemapp.gfga.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * RSA 加密（RSA/ECB/PKCS1Padding，2048 位公钥，密文 256 字节）
 */
public class RsaUtil {

    public static final char[] hexDigits = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};

    /**
     * @param plain     明文
     * @param publicKey Base64 的 X.509 公钥
     * @return Base64 的密文
     */
    public static String encrypt(String plain, String publicKey) throws Exception {
        // Base64.DEFAULT decoding accepts a key that contains line breaks.
        byte[] keyBytes = Base64.decode(publicKey, Base64.DEFAULT);
        PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(keyBytes));
        // PKCS#1 v1.5 padding takes 11 bytes, so a 2048-bit key encrypts at most 245 bytes of
        // UTF-8 plaintext; longer input makes doFinal throw.
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, key);
        // NO_WRAP keeps the result on one line.
        return Base64.encodeToString(cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
    }
}
