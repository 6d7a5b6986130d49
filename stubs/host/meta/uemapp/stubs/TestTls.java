/*
 * Loads the PKCS12 file named by javax.net.ssl.trustStore with the trust-store password and builds
 * a Conscrypt server SSLContext from it. Both properties must be set.
 */
package meta.uemapp.stubs;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.security.Provider;
import java.security.Security;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Host stand-in: the replacement servers' TLS key, the PKCS12 file made at build time that is also the test JVM's
 * javax.net.ssl.trustStore.
 */
public final class TestTls {
    private TestTls() {}

    private static char[] password() {
        return System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
    }

    public static KeyStore keyStore() throws Exception {
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(Path.of(System.getProperty("javax.net.ssl.trustStore")))) {
            ks.load(in, password());
        }
        return ks;
    }

    /**
     * Server SSLContext from Conscrypt (the same TLS stack Robolectric's default ConscryptMode.ON
     * gives the clients). Uses the registered provider if Robolectric has installed it, else a
     * private, unregistered instance (works before the first test).
     */
    public static SSLContext serverContextConscrypt() throws Exception {
        Provider conscrypt = Security.getProvider("Conscrypt");
        if (conscrypt == null) {
            conscrypt = org.conscrypt.Conscrypt.newProvider();
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("PKIX", conscrypt);
        kmf.init(keyStore(), password());
        SSLContext ctx = SSLContext.getInstance("TLS", conscrypt);
        ctx.init(kmf.getKeyManagers(), null, null);
        return ctx;
    }
}
