// Stands in for the directory products' server cache (com.calvodex.ads.fw.common.cache.CacheHandler): values kept in
// memory under a key for the life of the server.
package com.calvodex.ads.fw.common.cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class CacheHandler {

    private static final Map<String, Object> CACHE = new ConcurrentHashMap<>();

    public static void put(String key, Object value) {
        if (value == null) {
            CACHE.remove(key);
        } else {
            CACHE.put(key, value);
        }
    }
}
