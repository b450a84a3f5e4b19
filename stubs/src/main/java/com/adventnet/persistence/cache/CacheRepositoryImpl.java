// Stands in for the framework's data layer (com.adventnet.persistence.cache): an in-memory cache, the eldest
// entry leaving once it is full (maxSize < 0: no bound).
package com.adventnet.persistence.cache;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class CacheRepositoryImpl implements CacheRepository {
    private Map<Object, Object> cache = Collections.synchronizedMap(new LinkedHashMap<>());
    private boolean enabled = true;

    @Override
    public void initialize(int maxSize, boolean enabled) {
        this.enabled = enabled;
        cache = Collections.synchronizedMap(new LinkedHashMap<Object, Object>(16, 0.75f, true) {
            @Override
            protected boolean removeEldestEntry(Map.Entry<Object, Object> eldest) {
                return maxSize >= 0 && size() > maxSize;
            }
        });
    }

    @Override
    public Object getFromCache(Object key) {
        return enabled ? cache.get(key) : null;
    }

    @Override
    public void addToCache(Object key, Object value) {
        if (enabled) {
            cache.put(key, value);
        }
    }

    @Override
    public void clearCachedData() {
        cache.clear();
    }
}
