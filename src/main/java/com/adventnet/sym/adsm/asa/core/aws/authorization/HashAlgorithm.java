/*
 * Provides the SHA-256 digest and the HMAC-SHA256 that the AWS V4 signature is built from, with
 * strings always encoded as UTF-8.
 */
package com.adventnet.sym.adsm.asa.core.aws.authorization;

import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * The hash functions of the AWS V4 signature.
 */
public final class HashAlgorithm {

    private HashAlgorithm() {
    }

    /**
     * A new MessageDigest is taken on each call, because instances are not shared between threads.
     */
    public static byte[] SHA256hash(String data) throws NoSuchAlgorithmException {
        MessageDigest md = MessageDigest.getInstance("SHA-256");
        return md.digest(data.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * A fresh Mac is keyed on each call, so a caller can chain the calls and use one result as the
     * next key.
     */
    public static byte[] HmacSHA256(String data, byte[] key) throws NoSuchAlgorithmException, InvalidKeyException {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(key, "HmacSHA256"));
        return mac.doFinal(data.getBytes(StandardCharsets.UTF_8));
    }
}
