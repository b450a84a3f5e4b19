package com.adventnet.sym.adsm.asa.orm;

import java.util.concurrent.atomic.AtomicBoolean;

import org.ehcache.Cache;
import org.ehcache.CacheManager;
import org.ehcache.config.builders.CacheConfigurationBuilder;
import org.ehcache.config.builders.CacheManagerBuilder;
import org.ehcache.config.builders.ResourcePoolsBuilder;
import org.ehcache.config.units.MemoryUnit;

/** Cache manager holding the mapping from entity IDs to unique IDs.
 *
 */
public class AsaCacheManager {
    /**
     * Name used both to create the cache in init and to remove it in deinit.
     */
    private static final String UNIQUE_ID_MAPPING_CACHE = "unique-id-mapping-cache";
    private static final AtomicBoolean INITIALIZED = new AtomicBoolean(false);

    private static CacheManager cacheManager;
    private static Cache<String, Long> uniqueIdMappingCache;

    // Initialize the cache manager once
    public static void init() {
        // getAndSet lets only the first call build the manager and cache, and later calls do
        // nothing. The flag is never reset, so init after deinit does nothing either.
        if (!INITIALIZED.getAndSet(true)) {
            cacheManager = CacheManagerBuilder.newCacheManagerBuilder()
                    .build(true);

            // Heap-only cache capped at 40 MB. Once it is full, ehcache evicts entries, so a null
            // from get does not prove the id was never put.
            uniqueIdMappingCache = cacheManager.createCache(
                UNIQUE_ID_MAPPING_CACHE,
                CacheConfigurationBuilder.newCacheConfigurationBuilder(
                        String.class, Long.class, ResourcePoolsBuilder.newResourcePoolsBuilder().heap(40, MemoryUnit.MB))
            );
        }
    }

    public static void deinit() {
        cacheManager.removeCache(UNIQUE_ID_MAPPING_CACHE);
        cacheManager.close();
    }

    /**
     * init must have run first, since uniqueIdMappingCache is null until then.
     */
    public static void put(String id, long uniqueId) {
        uniqueIdMappingCache.put(id, uniqueId);
    }

    /**
     * Datastore for storing the relation between the actual entity ID and the corresponding row's Unique ID.
     * @param id The actual ID field of the entity.
     * @return The unique identifier for the passed id, null otherwise.
     */
    public static Long get(String id) {
        return uniqueIdMappingCache.get(id);
    }
}
