// Stands in for the self-service product's security helper (com.calvodex.adssp.server.security.SecurityHandler):
// each session gets an RSA key pair whose public key the page encrypts passwords with; the private key stays in
// this server's memory under the session's UNIQUE_ID.
package com.calvodex.adssp.server.security;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Base64;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.json.JSONObject;

public class SecurityHandler {

    private static final Map<String, KeyPair> KEYS = new ConcurrentHashMap<>();

    /** Makes the session's key pair (once) and puts UNIQUE_ID and PUBLIC_KEY (Base64 X.509) into the object. */
    public static void setEncryptionKeyDetails(HttpSession session, JSONObject details) throws Exception {
        String id = (String) session.getAttribute("UNIQUE_ID");
        if (id == null || !KEYS.containsKey(id)) {
            id = UUID.randomUUID().toString();
            KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
            g.initialize(2048);
            KEYS.put(id, g.generateKeyPair());
            session.setAttribute("UNIQUE_ID", id);
        }
        details.put("UNIQUE_ID", id);
        details.put("PUBLIC_KEY", Base64.getEncoder().encodeToString(KEYS.get(id).getPublic().getEncoded()));
    }

    /** RSA (PKCS#1 v1.5) decryption with the private key of that UNIQUE_ID. */
    public static String decryptMessageUsingPrivateKey(byte[] message, String uniqueId) throws Exception {
        KeyPair kp = uniqueId == null ? null : KEYS.get(uniqueId);
        if (kp == null) {
            throw new Exception("No key for this session");
        }
        Cipher c = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        c.init(Cipher.DECRYPT_MODE, kp.getPrivate());
        return new String(c.doFinal(message), StandardCharsets.UTF_8);
    }

    /** A Base64 RSA cipher text of the request's session key, decrypted. */
    public static String decryptPassword(HttpServletRequest request, String encrypted) throws Exception {
        if (encrypted == null) {
            return null;
        }
        return decryptMessageUsingPrivateKey(Base64.getDecoder().decode(encrypted), (String) request.getSession().getAttribute("UNIQUE_ID"));
    }

    public static String getDecryptedPassword(boolean isEncrypted, String password, HttpServletRequest request) throws Exception {
        return isEncrypted ? decryptPassword(request, password) : password;
    }

    /**
     * hSecKey: an AES key encrypted with the session's RSA key (Base64); hData: the data encrypted with that AES key
     * (AES/ECB, Base64).
     */
    public static String decryptSecureHashes(String uniqueId, String hSecKey, String hData) throws Exception {
        String aesKey = decryptMessageUsingPrivateKey(Base64.getDecoder().decode(hSecKey), uniqueId);
        Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
        c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(Base64.getDecoder().decode(aesKey), "AES"));
        return new String(c.doFinal(Base64.getDecoder().decode(hData)), StandardCharsets.UTF_8);
    }

    /** The HMAC of data under key, as lower-case hex. */
    public static String getHMACHash(String key, String data, String algorithm) throws Exception {
        Mac mac = Mac.getInstance(algorithm);
        mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), algorithm));
        byte[] h = mac.doFinal(data.getBytes(StandardCharsets.UTF_8));
        StringBuilder sb = new StringBuilder();
        for (byte b : h) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }

    public static void removeKey(String uniqueId) {
        KEYS.remove(uniqueId);
    }
}
