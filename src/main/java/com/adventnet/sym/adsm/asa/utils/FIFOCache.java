package com.adventnet.sym.adsm.asa.utils;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

/**
 * A bounded cache that drops the oldest inserted entry once it holds more than its capacity.
 */
public class FIFOCache<K, V> {

    private final Map<K, V> map;

    public FIFOCache(final int capacity) {
        this.map = new LinkedHashMap<K, V>(16, 0.75f, false) {
            @Override
            protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
                return size() > capacity;
            }
        };
    }

    public synchronized Optional<V> get(K key) {
        return Optional.ofNullable(map.get(key));
    }

    public synchronized void put(K key, V value) {
        map.put(key, value);
    }
}
