// Stands in for the framework's data layer (com.adventnet.persistence.cache): a store of cached query results.
package com.adventnet.persistence.cache;

public interface CacheRepository {
    void initialize(int maxSize, boolean enabled);

    Object getFromCache(Object key);

    void addToCache(Object key, Object value);

    void clearCachedData();
}
