package com.adventnet.la.util;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Reads encrypted raw log archives (*.enc). Each log is one line: Base64 of a 12-byte IV followed
 * by the AES-GCM cipher text of the UTF-8 log. The AES key is the SHA-256 of the secret in
 * conf/archive.key under server.home.
 */
public class EncryptionAPI
{
    private static final int IV_LENGTH = 12;
    private static EncryptionAPI decryption;

    private final SecretKeySpec key;

    private EncryptionAPI(byte[] secret) throws GeneralSecurityException
    {
        key = new SecretKeySpec(MessageDigest.getInstance("SHA-256").digest(secret), "AES");
    }

    public static synchronized EncryptionAPI getDecryptionObj() throws IOException, GeneralSecurityException
    {
        if (decryption == null)
        {
            File keyFile = new File(System.getProperty("server.home"), "conf" + File.separator + "archive.key");
            decryption = new EncryptionAPI(Files.readAllBytes(keyFile.toPath()));
        }
        return decryption;
    }

    /** The next encrypted log at the file's position, or null at the end of the file. */
    public static String getNextEncryptedLog(RandomAccessFile raf) throws IOException
    {
        return raf.readLine();
    }

    public String decryptLog(String encryptedLog) throws GeneralSecurityException
    {
        byte[] data = Base64.getDecoder().decode(encryptedLog.trim());
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(Cipher.DECRYPT_MODE, key, new GCMParameterSpec(128, Arrays.copyOf(data, IV_LENGTH)));
        byte[] plain = cipher.doFinal(data, IV_LENGTH, data.length - IV_LENGTH);
        return new String(plain, StandardCharsets.UTF_8);
    }
}
