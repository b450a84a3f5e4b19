/*
 * Adds a TLS server's certificate chain to the product trust store, jssecacerts under
 * server.home/conf, which is seeded from the JVM cacerts on first use. One call loads the store
 * and opens a handshake through a trust manager that records the offered chain and then applies
 * the normal checks. Only when those checks reject the chain are its certificates written to the
 * store.
 */
package com.adventnet.sym.adsm.auditing.server.cloudaudit;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Adds a server's certificate chain to the product's trust store (jssecacerts under the server's
 * conf folder, started from the JVM's cacerts), so that later HTTPS connections to it are trusted.
 */
public class InstallCert {

    private static final Logger LOGGER = Logger.getLogger(InstallCert.class.getName());
    private static final InstallCert INSTANCE = new InstallCert();
    /**
     * The same password both loads and saves the file, so it must open whichever file is read
     * first.
     */
    private static final char[] STORE_PASSWORD = "changeit".toCharArray();

    private InstallCert() {
    }

    public static InstallCert getInstance() {
        return INSTANCE;
    }

    /** Reads the host's chain in a TLS handshake and stores its certificates; true when stored. */
    public synchronized boolean installCertificate(String host, int port) {
        // The method is synchronized on the single instance, so two installs cannot load the same
        // file and then overwrite each other's additions.
        try {
            File storeFile = new File(System.getProperty("server.home", "."), "conf" + File.separator + "jssecacerts");
            KeyStore store = KeyStore.getInstance(KeyStore.getDefaultType());
            // After the first install the product's own file is read back, so certificates added
            // earlier are kept and new ones accumulate.
            File source = storeFile.exists() ? storeFile
                    : new File(System.getProperty("java.home"), "lib" + File.separator + "security" + File.separator + "cacerts");
            try (InputStream in = new FileInputStream(source)) {
                store.load(in, STORE_PASSWORD);
            }
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            factory.init(store);
            X509TrustManager defaultManager = (X509TrustManager) factory.getTrustManagers()[0];
            // A one-element array lets the anonymous trust manager hand the captured chain back to
            // this method.
            final X509Certificate[][] chain = new X509Certificate[1][];
            X509TrustManager recording = new X509TrustManager() {
                @Override
                public void checkClientTrusted(X509Certificate[] certs, String authType) {
                    throw new UnsupportedOperationException();
                }

                @Override
                public void checkServerTrusted(X509Certificate[] certs, String authType) throws java.security.cert.CertificateException {
                    // The chain is recorded before the default check, so it is still available
                    // when that check throws.
                    chain[0] = certs;
                    defaultManager.checkServerTrusted(certs, authType);
                }

                @Override
                public X509Certificate[] getAcceptedIssuers() {
                    return defaultManager.getAcceptedIssuers();
                }
            };
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(null, new TrustManager[] {recording}, null);
            try (SSLSocket socket = (SSLSocket) context.getSocketFactory().createSocket(host, port)) {
                socket.setSoTimeout(10000);
                socket.startHandshake();
                // The handshake passed the default checks, so the host is already trusted and
                // nothing is written.
                return true;
            } catch (Exception untrusted) {
                // A missing chain means the failure came before any certificate was checked, such
                // as a refused connection or a timeout; the outer catch logs it and returns false.
                if (chain[0] == null) {
                    throw untrusted;
                }
            }
            for (int i = 0; i < chain[0].length; i++) {
                // Aliases are the host plus a 1-based position: a three-certificate chain of host
                // h gives h-1 (the leaf), h-2 and h-3. Repeating the install replaces those same
                // entries.
                store.setCertificateEntry(host + "-" + (i + 1), chain[0][i]);
            }
            // The conf folder is created if it is missing, so the write does not fail on a fresh
            // install.
            storeFile.getParentFile().mkdirs();
            try (OutputStream out = new FileOutputStream(storeFile)) {
                store.store(out, STORE_PASSWORD);
            }
            return true;
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Unable to install the certificate of " + host + ":" + port, e);
            return false;
        }
    }
}
