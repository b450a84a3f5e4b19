package com.adventnet.sym.adsm.common.server.admin.authentication;

import java.security.SecureRandom;
import java.util.Base64;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

/** Holds the data of a sign-in that waits for its second factor, under a one-time session token. */
public class ADMPAuthUtil {
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final long VALIDITY = 10L * 60 * 1000;
    private static final ConcurrentHashMap<String, JSONObject> CACHE = new ConcurrentHashMap<String, JSONObject>();

    /** Keeps the data and returns the token that fetches it. */
    public static String addAuthDataToCache(JSONObject authData) {
        byte[] bytes = new byte[32];
        RANDOM.nextBytes(bytes);
        String token = Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
        authData.put("CACHED_TIME", System.currentTimeMillis());
        CACHE.put(token, authData);
        return token;
    }

    /** The data kept under the token; null when unknown or older than ten minutes. */
    public static JSONObject getAuthDataFromCache(String token) {
        JSONObject data = token == null ? null : CACHE.get(token);
        if (data != null && System.currentTimeMillis() - data.optLong("CACHED_TIME") > VALIDITY) {
            CACHE.remove(token);
            return null;
        }
        return data;
    }
}
