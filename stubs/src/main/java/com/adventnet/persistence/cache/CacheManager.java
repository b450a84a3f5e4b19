// Stands in for the framework's data layer (com.adventnet.persistence.cache.CacheManager): holds the cache
// repository in use.
package com.adventnet.persistence.cache;

public class CacheManager {
    private static CacheRepository repository = new CacheRepositoryImpl();

    public static void setCacheRepository(CacheRepository cacheRepository) {
        repository = cacheRepository;
    }

    public static CacheRepository getCacheRepository() {
        return repository;
    }
}
