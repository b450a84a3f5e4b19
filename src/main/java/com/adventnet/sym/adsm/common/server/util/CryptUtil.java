/*
 * A CryptUtil loads the key once in its constructor, and when the file is missing it first writes
 * a new random 128-bit AES key as Base64 text. After that it can encrypt and decrypt any number of
 * lines with that key. encrypt puts a fresh 12-byte IV in front of the GCM output and
 * Base64-encodes both together, and decrypt splits that same layout. Text from one side therefore
 * opens only with the same key file.
 */
package com.adventnet.sym.adsm.common.server.util;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts text lines passed between the server and its service monitor (AES-GCM, Base64). Both
 * sides use the install's key, kept in conf/servicemonitor.key under the server home and made on
 * first use.
 */
public class CryptUtil
{
    /**
     * Length in bytes of the IV that starts every encrypted value; decrypt relies on it to find
     * where the cipher text begins.
     */
    private static final int IV_LENGTH = 12;
    private final SecretKey key;
    private final SecureRandom random = new SecureRandom();

    public CryptUtil() throws Exception
    {
        File keyFile = new File(System.getProperty("server.home", "."), "conf" + File.separator + "servicemonitor.key"); // NO I18N
        if (!keyFile.isFile()) {
            KeyGenerator generator = KeyGenerator.getInstance("AES"); // NO I18N
            generator.init(128);
            keyFile.getParentFile().mkdirs();
            Files.write(keyFile.toPath(), Base64.getEncoder().encode(generator.generateKey().getEncoded()));
        }
        key = new SecretKeySpec(Base64.getDecoder().decode(Files.readAllBytes(keyFile.toPath())), "AES"); // NO I18N
    }

    public String encrypt(String text) throws Exception
    {
        byte[] iv = new byte[IV_LENGTH];
        // A new random IV for each call means the same text gives a different result each time.
        random.nextBytes(iv);
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding"); // NO I18N
        cipher.init(Cipher.ENCRYPT_MODE, key, new GCMParameterSpec(128, iv));
        byte[] sealed = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
        return Base64.getEncoder().encodeToString(ByteBuffer.allocate(iv.length + sealed.length).put(iv).put(sealed).array());
    }

    public String decrypt(String text) throws Exception
    {
        byte[] data = Base64.getDecoder().decode(text);
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding"); // NO I18N
        // A wrong key or changed text makes doFinal throw instead of returning text.
        cipher.init(Cipher.DECRYPT_MODE, key, new GCMParameterSpec(128, data, 0, IV_LENGTH));
        return new String(cipher.doFinal(data, IV_LENGTH, data.length - IV_LENGTH), StandardCharsets.UTF_8);
    }
}
