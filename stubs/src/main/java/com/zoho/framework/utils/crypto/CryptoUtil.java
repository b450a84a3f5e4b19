/* Stand-in for the framework class com.zoho.framework.utils.crypto.CryptoUtil: encrypts the secrets that the server
   keeps in its files (database password, keys) with AES-256/GCM; the key is derived (SHA-256) from the system
   property crypto.key, or from "server-secrets" when it is not set. Text is Base64 of IV + cipher text. */
package com.zoho.framework.utils.crypto;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;
import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class CryptoUtil {

    private static final int IV_LENGTH = 12;

    public static String encrypt(String plainText) throws Exception {
        return encrypt(plainText, 2);
    }

    /** mode 2, the one the code uses, is this AES scheme; every mode uses it. */
    public static String encrypt(String plainText, int mode) throws Exception {
        byte[] iv = new byte[IV_LENGTH];
        new SecureRandom().nextBytes(iv);
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, key(), new GCMParameterSpec(128, iv));
        byte[] enc = cipher.doFinal(plainText.getBytes(StandardCharsets.UTF_8));
        return Base64.getEncoder().encodeToString(ByteBuffer.allocate(iv.length + enc.length).put(iv).put(enc).array());
    }

    public static String decrypt(String cipherText) throws Exception {
        return decrypt(cipherText, 2);
    }

    public static String decrypt(String cipherText, int mode) throws Exception {
        byte[] all = Base64.getDecoder().decode(cipherText.trim());
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(Cipher.DECRYPT_MODE, key(), new GCMParameterSpec(128, all, 0, IV_LENGTH));
        return new String(cipher.doFinal(all, IV_LENGTH, all.length - IV_LENGTH), StandardCharsets.UTF_8);
    }

    private static SecretKeySpec key() throws Exception {
        String secret = System.getProperty("crypto.key", "server-secrets");
        return new SecretKeySpec(MessageDigest.getInstance("SHA-256").digest(secret.getBytes(StandardCharsets.UTF_8)), "AES");
    }
}
