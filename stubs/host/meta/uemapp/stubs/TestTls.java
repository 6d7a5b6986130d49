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
 * Host stand-in: TLS material for the replacement servers on this machine (stubs/). Server-side TLS material. The PKCS12 file is generated at build time (keytool-maven-plugin)
 * and is also the test JVM's javax.net.ssl.trustStore, so clients trust it with no code change.
 */
public final class TestTls {
  private TestTls() {}

  public static Path keystorePath() {
    String p = System.getProperty("testtls.keystore", System.getProperty("javax.net.ssl.trustStore"));
    if (p == null) {
      throw new IllegalStateException("testtls.keystore / javax.net.ssl.trustStore not set");
    }
    return Path.of(p);
  }

  public static char[] password() {
    return System.getProperty(
            "testtls.password", System.getProperty("javax.net.ssl.trustStorePassword", "changeit"))
        .toCharArray();
  }

  public static KeyStore keyStore() throws Exception {
    KeyStore ks = KeyStore.getInstance("PKCS12");
    try (InputStream in = Files.newInputStream(keystorePath())) {
      ks.load(in, password());
    }
    return ks;
  }

  /**
   * Server SSLContext on the JDK's own TLS (SunJSSE). Fine in a plain JVM (manual server).
   * NOT usable inside a Robolectric JVM once Conscrypt is provider #1: SunJSSE's first handshake
   * then runs sun.security.ssl.NamedGroup's static init against Conscrypt's EC parameters,
   * which throws (ECFieldF2m) and leaves SunJSSE broken for the rest of the JVM.
   */
  public static SSLContext serverContextSunJsse() throws Exception {
    KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
    kmf.init(keyStore(), password());
    SSLContext ctx = SSLContext.getInstance("TLS", "SunJSSE");
    ctx.init(kmf.getKeyManagers(), null, null);
    return ctx;
  }

  /**
   * Server SSLContext from Conscrypt (the same TLS stack Robolectric's default ConscryptMode.ON
   * gives the clients). Uses the registered provider if Robolectric has installed it, else a
   * private, unregistered instance (works before the first test and in ConscryptMode.OFF).
   */
  public static SSLContext serverContextConscrypt() throws Exception {
    Provider conscrypt = Security.getProvider("Conscrypt");
    if (conscrypt == null) {
      if (!org.conscrypt.Conscrypt.isAvailable()) {
        return serverContextSunJsse(); // no native Conscrypt here: Robolectric won't use it either
      }
      conscrypt = org.conscrypt.Conscrypt.newProvider();
    }
    KeyManagerFactory kmf = KeyManagerFactory.getInstance("PKIX", conscrypt);
    kmf.init(keyStore(), password());
    SSLContext ctx = SSLContext.getInstance("TLS", conscrypt);
    ctx.init(kmf.getKeyManagers(), null, null);
    return ctx;
  }

  /** Server SSLContext from whatever provider is first at call time (order-dependent; unused). */
  public static SSLContext serverContextDefaultProvider() throws Exception {
    KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
    kmf.init(keyStore(), password());
    SSLContext ctx = SSLContext.getInstance("TLS");
    ctx.init(kmf.getKeyManagers(), null, null);
    return ctx;
  }
}
