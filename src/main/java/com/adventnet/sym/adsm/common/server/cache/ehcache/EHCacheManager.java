/*
 * Builds Ehcache 3 cache managers from EHCacheData, one manager holding one cache per call, and
 * records each created cache's EHCacheData in a static catalog keyed by cache name. The persistent
 * path picks a builder by tier type; createHeapDiskCache and createDiskCache retry the build up to
 * retryCount times and empty the disk directory after each failure. The non-persistent path always
 * builds a heap-only cache through createHeapCache. Callers keep the returned manager and pass it
 * back to the remove and close methods. Exceptions are printed rather than rethrown, so the create
 * methods return a manager in every case.
 */
package com.adventnet.sym.adsm.common.server.cache.ehcache;

import java.io.File;
import java.time.Duration;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.io.FileUtils;
import org.ehcache.CacheManager;
import org.ehcache.PersistentCacheManager;
import org.ehcache.config.builders.CacheConfigurationBuilder;
import org.ehcache.config.builders.CacheManagerBuilder;
import org.ehcache.config.builders.ExpiryPolicyBuilder;
import org.ehcache.config.builders.ResourcePoolsBuilder;
import org.ehcache.config.units.EntryUnit;
import org.ehcache.config.units.MemoryUnit;

public class EHCacheManager {

    /**
     * Shared instance handed out by getInstance.
     */
    private static EHCacheManager ehCacheManager = null;
    private static Logger logger = Logger.getLogger(EHCacheManager.class.getName());

    /**
     * Maps a cache name to the EHCacheData it was built from. An entry is added after a create
     * call returns, a later cache with the same name replaces it, and only the remove methods
     * delete it, so closing a cache leaves its entry in place.
     */
    private static HashMap<String, Object> cacheCatalog = new HashMap<String, Object>();

    /**
     * Number of build attempts in createHeapDiskCache and createDiskCache.
     */
    private static int retryCount = 5;


    /**
     * Creates the instance on the first call and returns that same object afterwards.
     */
    public static EHCacheManager getInstance(){
        if( ehCacheManager == null){
            synchronized( EHCacheManager.class ) {
                ehCacheManager = new EHCacheManager();
            }
        }
        return ehCacheManager;
    }

    public PersistentCacheManager createPersistentCache(EHCacheData ehCacheData) {
        PersistentCacheManager persistentCacheManager = (PersistentCacheManager) CacheManagerBuilder.newCacheManagerBuilder().build(true);

        try{
            // getTierType returns an Integer; comparing it with an int literal unboxes it, so the
            // values are compared, not references.
            if(ehCacheData.getTierType() == 3){
                logger.log(Level.INFO, "Creating Persistent Two Tier Heap & Disk Cache ");

                persistentCacheManager = createHeapDiskCache(persistentCacheManager, ehCacheData);

                logger.log(Level.INFO, "Cache created with cacheName :" + ehCacheData.getCacheName());
                // Records the settings under the cache name once createHeapDiskCache has returned.
                cacheCatalog.put(ehCacheData.getCacheName(), ehCacheData);
            }else if(ehCacheData.getTierType() == 5){
                logger.log(Level.INFO, "Creating Disk Cache ");

                persistentCacheManager = createDiskCache(persistentCacheManager, ehCacheData);

                logger.log(Level.INFO, "Cache created with cacheName :" + ehCacheData.getCacheName());
                cacheCatalog.put(ehCacheData.getCacheName(), ehCacheData);
            }
        } catch (Exception ex){
            ex.printStackTrace();
        }

        return persistentCacheManager;
    }

    /**
     * Ignores tierType and always builds a single heap tier.
     */
    public CacheManager createNonPersistentCache(EHCacheData ehCacheData) {
        CacheManager cacheManager = CacheManagerBuilder.newCacheManagerBuilder().build(true);

        try{
            logger.log(Level.INFO, "Creating One tier Heap Cache ");
            // The manager built here replaces the one made above; the earlier one comes back only
            // if createHeapCache throws.
            cacheManager = createHeapCache(cacheManager, ehCacheData);
            logger.log(Level.INFO, "Cache created with cacheName :" + ehCacheData.getCacheName());
            cacheCatalog.put(ehCacheData.getCacheName(), ehCacheData);
        } catch (Exception ex){
            ex.printStackTrace();
        }

        return cacheManager;
    }

    /**
     * Builds a fresh manager with one cache whose heap pool uses MB when heapMemoryHeapType is
     * "memory" and entries otherwise. A time-to-live expiry is added only when timeToLive is above
     * 0. The manager passed in is returned unchanged only if the build throws.
     */
    private CacheManager createHeapCache( CacheManager cacheManager, EHCacheData ehCacheData){
        try {

            if(ehCacheData.getTimeToLive() > 0) {
                cacheManager = CacheManagerBuilder.newCacheManagerBuilder()
                        .withCache(ehCacheData.getCacheName(),
                                CacheConfigurationBuilder.newCacheConfigurationBuilder(ehCacheData.getKeyClass(), ehCacheData.getValueClass(),
                                                ResourcePoolsBuilder.newResourcePoolsBuilder()
                                                        .heap(ehCacheData.getHeapMemoryCacheSize(), ehCacheData.getHeapMemoryHeapType().equalsIgnoreCase("memory") ? MemoryUnit.MB : EntryUnit.ENTRIES))
                                        .withExpiry(ExpiryPolicyBuilder.timeToLiveExpiration(Duration.ofSeconds(ehCacheData.getTimeToLive()))))
                        .build(true);
            } else {
                cacheManager = CacheManagerBuilder.newCacheManagerBuilder()
                        .withCache(ehCacheData.getCacheName(),
                                CacheConfigurationBuilder.newCacheConfigurationBuilder(ehCacheData.getKeyClass(), ehCacheData.getValueClass(),
                                                ResourcePoolsBuilder.newResourcePoolsBuilder()
                                                        .heap(ehCacheData.getHeapMemoryCacheSize(), ehCacheData.getHeapMemoryHeapType().equalsIgnoreCase("memory") ? MemoryUnit.MB : EntryUnit.ENTRIES)))
                        .build(true);
            }

        } catch (Exception ex){
            ex.printStackTrace();
        }

        return cacheManager;
    }

    /**
     * Each attempt builds a new persistent manager rooted at diskStoragePath, with a heap pool
     * plus a disk pool sized in MB. The true flag on disk makes the pool persistent, so its
     * contents outlive closing the manager. The first attempt that succeeds returns at once; after
     * retryCount failures the manager passed in is returned.
     */
    private PersistentCacheManager createHeapDiskCache(PersistentCacheManager persistentCacheManager, EHCacheData ehCacheData) {

        for(int currentTry = 0; currentTry < retryCount; currentTry++){
            try {
                if(ehCacheData.getTimeToLive() > 0) {
                    persistentCacheManager = (PersistentCacheManager) CacheManagerBuilder.newCacheManagerBuilder()
                            .with(CacheManagerBuilder.persistence(ehCacheData.getDiskStoragePath()))
                            .withCache(ehCacheData.getCacheName(),
                                    CacheConfigurationBuilder.newCacheConfigurationBuilder(ehCacheData.getKeyClass(), ehCacheData.getValueClass(),
                                                    ResourcePoolsBuilder.newResourcePoolsBuilder()
                                                            .heap(ehCacheData.getHeapMemoryCacheSize(), ehCacheData.getHeapMemoryHeapType().equalsIgnoreCase("memory") ? MemoryUnit.MB : EntryUnit.ENTRIES)
                                                            .disk(ehCacheData.getDiskMemoryCacheSize(), MemoryUnit.MB, true))
                                            .withExpiry(ExpiryPolicyBuilder.timeToLiveExpiration(Duration.ofSeconds(ehCacheData.getTimeToLive()))))
                            .build(true);
                } else {
                    persistentCacheManager = (PersistentCacheManager) CacheManagerBuilder.newCacheManagerBuilder()
                            .with(CacheManagerBuilder.persistence(ehCacheData.getDiskStoragePath()))
                            .withCache(ehCacheData.getCacheName(),
                                    CacheConfigurationBuilder.newCacheConfigurationBuilder(ehCacheData.getKeyClass(), ehCacheData.getValueClass(),
                                            ResourcePoolsBuilder.newResourcePoolsBuilder()
                                                    .heap(ehCacheData.getHeapMemoryCacheSize(), ehCacheData.getHeapMemoryHeapType().equalsIgnoreCase("memory") ? MemoryUnit.MB : EntryUnit.ENTRIES)
                                                    .disk(ehCacheData.getDiskMemoryCacheSize(), MemoryUnit.MB, true)))
                            .build(true);
                }
                return persistentCacheManager;
            }catch (Exception ex) {
                ex.printStackTrace();
                // Empties the persistence directory so the next attempt builds over an empty
                // directory; any data stored there by earlier runs is lost.
                clearCacheDataInDisk(ehCacheData.getDiskStoragePath());
            }
        }

        return persistentCacheManager;
    }

    /**
     * Works like createHeapDiskCache, including the retry and directory clearing, but configures
     * only a persistent disk pool, with no heap tier.
     */
    private PersistentCacheManager createDiskCache(PersistentCacheManager persistentCacheManager, EHCacheData ehCacheData){

        for(int currentTry = 0; currentTry < retryCount; currentTry++){
            try {
                if(ehCacheData.getTimeToLive() > 0) {
                    persistentCacheManager = (PersistentCacheManager) CacheManagerBuilder.newCacheManagerBuilder()
                            .with(CacheManagerBuilder.persistence(ehCacheData.getDiskStoragePath()))
                            .withCache(ehCacheData.getCacheName(),
                                    CacheConfigurationBuilder.newCacheConfigurationBuilder(ehCacheData.getKeyClass(), ehCacheData.getValueClass(),
                                                    ResourcePoolsBuilder.newResourcePoolsBuilder()
                                                            .disk(ehCacheData.getDiskMemoryCacheSize(), MemoryUnit.MB, true))
                                            .withExpiry(ExpiryPolicyBuilder.timeToLiveExpiration(Duration.ofSeconds(ehCacheData.getTimeToLive()))))
                            .build(true);
                } else {
                    persistentCacheManager = (PersistentCacheManager) CacheManagerBuilder.newCacheManagerBuilder()
                            .with(CacheManagerBuilder.persistence(ehCacheData.getDiskStoragePath()))
                            .withCache(ehCacheData.getCacheName(),
                                    CacheConfigurationBuilder.newCacheConfigurationBuilder(ehCacheData.getKeyClass(), ehCacheData.getValueClass(),
                                            ResourcePoolsBuilder.newResourcePoolsBuilder()
                                                    .disk(ehCacheData.getDiskMemoryCacheSize(), MemoryUnit.MB, true)))
                            .build(true);
                }
                return persistentCacheManager;
            }catch (Exception ex) {
                ex.printStackTrace();
                // A failed attempt empties the directory before the next try, as in
                // createHeapDiskCache.
                clearCacheDataInDisk(ehCacheData.getDiskStoragePath());
            }
        }

        return persistentCacheManager;
    }

    /**
     * FileUtils.cleanDirectory deletes everything inside the directory but keeps the directory
     * itself. It throws if the path does not exist or is not a directory, and that exception is
     * printed and ignored here.
     */
    private void clearCacheDataInDisk(String path) {
        try {
            File directory = new File(path);

            FileUtils.cleanDirectory(directory);

            logger.log(Level.INFO, "Cleared contents of " + path);
        }catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Removes the cache from the manager and leaves the manager open; the catalog entry is removed
     * only when removeCache does not throw.
     */
    public void removeNonPersistentCache(CacheManager cacheManager, EHCacheData ehCacheData){
        try {
            cacheManager.removeCache(ehCacheData.getCacheName());
            cacheCatalog.remove(ehCacheData.getCacheName());
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Unable to remove cache with cacheName :" + ehCacheData.getCacheName());
            ex.printStackTrace();
        }

        logger.log(Level.INFO, "Cache removed with cacheName :" + ehCacheData.getCacheName());
    }

    /**
     * destroyCache deletes the cache together with its stored data while the manager is still
     * open, and then the manager is closed, so it cannot be reused. If destroyCache throws, both
     * the close and the catalog removal are skipped.
     */
    public void removePersistentCache(PersistentCacheManager persistentCacheManager, String ehCacheName){
        try {
            persistentCacheManager.destroyCache(ehCacheName);
            persistentCacheManager.close();
            cacheCatalog.remove(ehCacheName);
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Unable to remove cache with cacheName :" + ehCacheName);
            ex.printStackTrace();
        }

        logger.log(Level.INFO, "Cache removed with cacheName :" + ehCacheName);
    }

    /**
     * Closes the whole manager and every cache in it, and does nothing when the manager is null.
     * The catalog entry is kept.
     */
    public void closePersistentCache(PersistentCacheManager persistentCacheManager, String ehCacheName){
        try {
            if (persistentCacheManager != null) {
                persistentCacheManager.close();
                logger.log(Level.INFO, "Cache closed with cacheName :" + ehCacheName);
            }
        }catch (Exception exp){
            // failures on close are ignored
        }

    }

    /**
     * Closes the whole manager, skipping a null one, and keeps the catalog entry, as
     * closePersistentCache does.
     */
    public void closeNonPersistentCache(CacheManager cacheManager, String ehCacheName){
        try {
            if (cacheManager != null) {
                cacheManager.close();
                logger.log(Level.INFO, "Cache closed with cacheName :" + ehCacheName);
            }
        }catch (Exception exp){
            // failures on close are ignored
        }
    }

}
