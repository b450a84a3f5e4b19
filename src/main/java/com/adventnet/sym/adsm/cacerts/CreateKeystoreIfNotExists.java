/*
 * Opens a keystore file named cacerts-customer in a relative security directory, writing an empty
 * one there first if it is absent, and can then print the alias and subject name of each X.509
 * certificate in that store or in another named file. main always opens or creates that store
 * before reading its arguments, so the file exists after any run. Every listing is written to one
 * shared PrintWriter, which close flushes.
 */
package com.adventnet.sym.adsm.cacerts;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Enumeration;

public class CreateKeystoreIfNotExists {

    String productHome;
    /**
     * Created without autoflush, so nothing printed here reaches the console until close runs.
     */
    PrintWriter out = new PrintWriter(System.out);

    private CreateKeystoreIfNotExists(String productHome) {
        this.productHome = productHome;
    }

    public static void main(String[] args) {
        CreateKeystoreIfNotExists keystore = new CreateKeystoreIfNotExists("..");
        // Runs before the arguments are checked, so even a run with no arguments creates the file;
        // on failure it yields null.
        KeyStore cacertsCustomerKeystore = keystore.createKeystoreIfNotExists();

        if (args.length > 0) {
            String op = args[0];
            String certStore = args[1];

            switch (op) {
                case "list":
                    // The name is matched ignoring case, and the store opened above is reused
                    // rather than read again.
                    if (certStore.equalsIgnoreCase("cacerts-customer")) {
                        keystore.listCertificateStore(cacertsCustomerKeystore);
                    } else {
                        keystore.listCertificateStore(certStore);
                    }

                    break;
                case "remove":
                default:
                    break;
            }
        }
        keystore.close();
    }

    KeyStore createKeystoreIfNotExists() {
        try {
            KeyStore fromKeyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            // Loading from a null stream initialises an empty keystore, which store and aliases
            // require.
            fromKeyStore.load(null, null);
            File fromCacertsFile = new File("..\\jre\\lib\\security\\" + "cacerts-customer");
            if (!fromCacertsFile.exists()) {
                // Persist an empty keystore so later runs can load it
                try (FileOutputStream fos = new FileOutputStream(fromCacertsFile)) {
                    fromKeyStore.store(fos, "changeit".toCharArray());
                }
            } else {
                // Loading again replaces the empty contents with the entries read from the file.
                try (FileInputStream fos = new FileInputStream(fromCacertsFile)) {
                    fromKeyStore.load(fos, "changeit".toCharArray());
                }
            }
            return fromKeyStore;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    void listCertificateStore(KeyStore keyStore) {
        try {
            Enumeration<String> aliases = keyStore.aliases();
            while (aliases.hasMoreElements()) {
                String alias = aliases.nextElement();
                Certificate cert = keyStore.getCertificate(alias);
                if (cert instanceof X509Certificate) {
                    X509Certificate x509Certificate = (X509Certificate) cert;
                    // getName returns the whole distinguished name in RFC 2253 form, not only the
                    // common name.
                    String subjectCN = x509Certificate.getSubjectX500Principal().getName();
                    out.println("Alias: " + alias);
                    out.println("Subject CN: " + subjectCN);
                    out.println("");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    void listCertificateStore(String filePath) {
        try {
            KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());

            File cacertsFile = new File("..\\jre\\lib\\security\\" + filePath);

            if (cacertsFile.exists()) {
                try (FileInputStream fin = new FileInputStream(cacertsFile)) {
                    keyStore.load(fin, "changeit".toCharArray());
                    out.println("loaded " + filePath);
                }
            }

            // If the file was absent the keystore was never loaded, so aliases throws
            // KeyStoreException, which the other overload catches and prints.
            out.println(keyStore.toString());
            this.listCertificateStore(keyStore);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    void close() {
        // Closing flushes the buffered output and also closes System.out.
        out.close();
    }
}
