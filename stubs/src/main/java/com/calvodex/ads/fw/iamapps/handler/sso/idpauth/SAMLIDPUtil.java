// Stands in for the directory products' SAML key material (com.calvodex.ads.fw.iamapps.handler.sso.idpauth.SAMLIDPUtil):
// makes this server's SAML signing keys and certificates with the JDK's keytool: key stores
// <server.home>/conf/saml.keystore (RSA 2048 with SHA-1, alias saml; SHA-256, alias saml256) and the private keys
// conf/samlprivate.key and conf/samlprivate256.key (PKCS#8, PEM); the encryption key is conf/samlspenc.keystore.
package com.calvodex.ads.fw.iamapps.handler.sso.idpauth;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class SAMLIDPUtil {

    private static final Logger LOGGER = Logger.getLogger(SAMLIDPUtil.class.getName());

    private static File conf() {
        return new File(System.getProperty("server.home", "."), "conf");
    }

    /** "success" when both signing keys were made, else "failed". */
    public static String generateSAMLCertificates() {
        try {
            File store = new File(conf(), "saml.keystore");
            char[] password = storePassword(new File(conf(), "saml.keystore.pass"));
            makeKey(store, password, "saml", "SHA1withRSA");
            makeKey(store, password, "saml256", "SHA256withRSA");
            writePrivateKey(store, password, "saml", new File(conf(), "samlprivate.key"));
            writePrivateKey(store, password, "saml256", new File(conf(), "samlprivate256.key"));
            return "success";
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "SAML keys not made", e);
            return "failed";
        }
    }

    /** Makes the encryption key when it is not there yet. */
    public static void generateSPEncCertificate() {
        try {
            File store = new File(conf(), "samlspenc.keystore");
            if (!store.isFile()) {
                makeKey(store, storePassword(new File(conf(), "samlspenc.keystore.pass")), "samlspenc", "SHA256withRSA");
            }
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "SAML encryption key not made", e);
        }
    }

    private static char[] storePassword(File file) throws Exception {
        if (!file.isFile()) {
            byte[] random = new byte[18];
            new SecureRandom().nextBytes(random);
            file.getParentFile().mkdirs();
            Files.write(file.toPath(), Base64.getUrlEncoder().withoutPadding().encode(random));
        }
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.US_ASCII).trim().toCharArray();
    }

    private static void makeKey(File store, char[] password, String alias, String signature) throws Exception {
        if (store.isFile()) {
            KeyStore keyStore = KeyStore.getInstance("PKCS12");
            try (java.io.InputStream in = Files.newInputStream(store.toPath())) {
                keyStore.load(in, password);
            }
            if (keyStore.containsAlias(alias)) {
                keyStore.deleteEntry(alias);
                try (java.io.OutputStream out = Files.newOutputStream(store.toPath())) {
                    keyStore.store(out, password);
                }
            }
        }
        List<String> command = new ArrayList<>();
        command.add(System.getProperty("java.home") + File.separator + "bin" + File.separator + "keytool");
        for (String word : new String[] {"-genkeypair", "-alias", alias, "-keyalg", "RSA", "-keysize", "2048", "-sigalg", signature,
                "-validity", "3650", "-dname", "CN=" + alias, "-storetype", "PKCS12", "-keystore", store.getPath(), "-storepass", new String(password)}) {
            command.add(word);
        }
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        if (process.waitFor() != 0) {
            throw new IllegalStateException("keytool failed: " + output);
        }
    }

    private static void writePrivateKey(File store, char[] password, String alias, File target) throws Exception {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (java.io.InputStream in = Files.newInputStream(store.toPath())) {
            keyStore.load(in, password);
        }
        PrivateKey key = (PrivateKey) keyStore.getKey(alias, password);
        String pem = "-----BEGIN PRIVATE KEY-----\n" + Base64.getMimeEncoder(64, "\n".getBytes(StandardCharsets.US_ASCII)).encodeToString(key.getEncoded())
                + "\n-----END PRIVATE KEY-----\n";
        Files.write(target.toPath(), pem.getBytes(StandardCharsets.US_ASCII));
    }
}
