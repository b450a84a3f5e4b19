/*
 * Runs the JDK's keytool to make a new self-signed RSA key pair in target/cds-fake.p12, loads it
 * as the key store, copies its certificate into an otherwise empty trust store, builds one TLS
 * context from both, and installs that context's socket factory as the JVM-wide default of
 * HttpsURLConnection.
 */
package testutil;

import java.io.File;
import java.io.FileInputStream;
import java.security.KeyStore;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/** TLS for a fake HTTPS server on this machine: a key pair for 127.0.0.1 made by the JDK's keytool, served by the fake and trusted by the client's default HTTPS. */
public final class FakeTls {
    private FakeTls() {
    }

    public static SSLContext context() throws Exception {
        File store = new File("target/cds-fake.p12");
        // keytool -genkeypair refuses an alias that already exists in the store, so a store left
        // by an earlier run is removed first.
        store.delete();
        Process p = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/keytool").getPath(), "-genkeypair", "-keyalg", "RSA",
                "-alias", "fake", "-dname", "CN=127.0.0.1", "-ext", "san=ip:127.0.0.1", "-validity", "2", "-storetype", "PKCS12",
                "-keystore", store.getPath(), "-storepass", "changeit").inheritIO().start();
        if (p.waitFor() != 0) {
            throw new IllegalStateException("keytool failed");
        }
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(store)) {
            keys.load(in, "changeit".toCharArray());
        }
        KeyStore trust = KeyStore.getInstance(KeyStore.getDefaultType());
        // Loading with null makes an empty store, which setCertificateEntry needs before it can be
        // used.
        trust.load(null, null);
        // The trust store holds only this certificate, so connections that use the default factory
        // afterwards reject servers with any other certificate.
        trust.setCertificateEntry("fake", keys.getCertificate("fake"));
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        // A PKCS12 key made by keytool is protected by the store password, so the same password
        // unlocks the key.
        kmf.init(keys, "changeit".toCharArray());
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(trust);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
        HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());
        return tls;
    }
}
