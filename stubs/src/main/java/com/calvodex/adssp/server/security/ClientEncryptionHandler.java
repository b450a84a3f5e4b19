// Stands in for the self-service product's client-side encryption (com.calvodex.adssp.server.security
// .ClientEncryptionHandler): values the client app encrypts come as "ENC:" + Base64 of AES/GCM (12-byte IV first)
// under the key kept in <server.home>/conf/ssp_client.key; other values are plain text already.
package com.calvodex.adssp.server.security;

import java.io.File;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class ClientEncryptionHandler {

    private static byte[] key;

    private static synchronized byte[] key() throws Exception {
        if (key == null) {
            File f = new File(System.getProperty("server.home", "server") + File.separator + "conf" + File.separator + "ssp_client.key");
            if (f.isFile()) {
                key = Base64.getDecoder().decode(new String(Files.readAllBytes(f.toPath()), StandardCharsets.US_ASCII).trim());
            } else {
                key = new byte[16];
                new SecureRandom().nextBytes(key);
                f.getParentFile().mkdirs();
                Files.write(f.toPath(), Base64.getEncoder().encode(key));
            }
        }
        return key;
    }

    public static String getPlainText(String value) throws Exception {
        return getPlainText(value, true);
    }

    /** urlDecoded: whether the value was already URL-decoded; if not, it is decoded first. */
    public static String getPlainText(String value, boolean urlDecoded) throws Exception {
        if (value == null) {
            return null;
        }
        String v = urlDecoded ? value : URLDecoder.decode(value.replace("+", "%2B"), StandardCharsets.UTF_8);
        if (!v.startsWith("ENC:")) {
            return v;
        }
        byte[] in = Base64.getDecoder().decode(v.substring(4));
        Cipher c = Cipher.getInstance("AES/GCM/NoPadding");
        c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key(), "AES"), new GCMParameterSpec(128, in, 0, 12));
        return new String(c.doFinal(in, 12, in.length - 12), StandardCharsets.UTF_8);
    }
}
