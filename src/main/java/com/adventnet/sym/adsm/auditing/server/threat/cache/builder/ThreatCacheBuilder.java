/*
 * Sets up and hands out Ehcache caches for threat processing through two managers. One manager is
 * heap-only. The other persists to disk under server.dir/ehcache/threats/data. Both are built and
 * initialised once, in the static block, before any cache is requested. createCache and
 * createPersistentCache return an existing cache of the given name and types, or create one with a
 * time-to-live in minutes. A persistent cache that fails with IllegalStateException has its
 * on-disk folder deleted and is built again. closeCache, which can be registered as a JVM shutdown
 * hook, dumps cached data through CacheMaintainer and then closes both managers.
 */
package com.adventnet.sym.adsm.auditing.server.threat.cache.builder;

import com.adventnet.sym.adsm.auditing.server.threat.cache.util.CacheMaintainer;
import com.adventnet.sym.adsm.common.server.util.ExceptionUtility;

import java.io.File;
import java.time.Duration;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.ehcache.Cache;
import org.ehcache.CacheManager;
import org.ehcache.config.ResourceUnit;
import org.ehcache.config.builders.CacheConfigurationBuilder;
import org.ehcache.config.builders.CacheManagerBuilder;
import org.ehcache.config.builders.ExpiryPolicyBuilder;
import org.ehcache.config.builders.ResourcePoolsBuilder;
import org.ehcache.config.units.MemoryUnit;

public class ThreatCacheBuilder {
    public static  CacheManager  cacheManager             = null;
    public static  CacheManager  persistCacheManager             = null;
   
    private static Logger        logger                   = Logger.getLogger(ThreatCacheBuilder.class.getName());
    
    static { 
   // Limits Ehcache core logging to INFO and above.
   Logger.getLogger("org.ehcache.core").setLevel(java.util.logging.Level.INFO);
   cacheManager = CacheManagerBuilder.newCacheManagerBuilder() .build();
   cacheManager.init();
  
   // The persistent manager stores its data in the "data" folder under this directory.
   // removeAndCreatePersistentCache deletes from a "file" folder beneath it.
   String containerCacheDir = System.getProperty("server.dir") + File.separator + "ehcache"+File.separator+"threats";
   persistCacheManager = CacheManagerBuilder.newCacheManagerBuilder() .with(CacheManagerBuilder.persistence(new File(containerCacheDir,"data"))).build();
   persistCacheManager.init();
    }

    /**
     * Holder class, so the single instance is built on first use of getInstance.
     */
    private static class SingletonHolder {
        public static final ThreatCacheBuilder INSTANCE = new ThreatCacheBuilder();

    }

    public static ThreatCacheBuilder getInstance() {

        return SingletonHolder.INSTANCE;

    }


    public static void closeCache(){
        try {
            // Both dumps run before either manager closes, while the caches they may read are
            // still open. The persistent manager is closed before the heap one.
            CacheMaintainer.dumpNonGroupCacheToPersistance();
            CacheMaintainer.dumpEventToPersistance();
            persistCacheManager.close();
            cacheManager.close();
            logger.log(Level.INFO,"Threat Cache  closed");
        } catch (Exception e) {
            logger.log(Level.SEVERE,"Unable to close Threat cache");
            ExceptionUtility.traceCaller(e, logger);
        }
    }

    /**
     * The diskSize argument actually sets the heap pool size, measured in resourceUnit (entries or
     * megabytes). Entries expire expiry minutes after being written. Returns null if creation
     * throws.
     */
    public Cache createCache(final String cacheName,Class keyClass,Class valueClass,final Long diskSize, ResourceUnit resourceUnit, final Long expiry) {
	Cache tempCache = null;
        try {
	    // Reuses a cache already registered under this name with the same key and value types
	    // instead of creating it twice.
	    if(cacheManager.getCache(cacheName, keyClass, valueClass) == null ){
		ResourcePoolsBuilder resourcePoolsBuilder = ResourcePoolsBuilder.newResourcePoolsBuilder().heap(diskSize, resourceUnit);
		tempCache = cacheManager.createCache(cacheName,
		CacheConfigurationBuilder.newCacheConfigurationBuilder(keyClass,valueClass, resourcePoolsBuilder)
		.withExpiry(ExpiryPolicyBuilder.timeToLiveExpiration(Duration.ofMinutes(expiry)))
		.withSizeOfMaxObjectGraph(100000));
	    }else{
		tempCache = cacheManager.getCache(cacheName, keyClass, valueClass);
	    }
            logger.info("Cache creation :" + cacheName + " size : " + diskSize + " unit : " + resourceUnit);           
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Exception while creating Heap cache : " + cacheName);
            ExceptionUtility.traceCaller(e, logger);
        }    
        return tempCache;
    }

    public Cache createPersistentCache(final String cacheName,Class keyClass,Class valueClass,final Long diskSize, final Long expiry){
	Cache tempCache = null;
        try {	
	    if(persistCacheManager.getCache(cacheName, keyClass, valueClass) == null){
		// The trailing true asks for a persistent disk tier, so the contents outlive a manager
		// restart. Its size is in megabytes.
		ResourcePoolsBuilder resourcePoolsBuilder = ResourcePoolsBuilder.newResourcePoolsBuilder() .disk(diskSize, MemoryUnit.MB, true);
		tempCache = persistCacheManager.createCache(cacheName,

		CacheConfigurationBuilder.newCacheConfigurationBuilder(keyClass, valueClass, resourcePoolsBuilder)
		.withExpiry(ExpiryPolicyBuilder.timeToLiveExpiration(Duration.ofMinutes(expiry)))
		.withSizeOfMaxObjectGraph(100000).build());
	    }else{
		tempCache = persistCacheManager.getCache(cacheName, keyClass, valueClass); 
	    }
            logger.info("Persist Cache creation :" + cacheName +"size : " + diskSize + " unit : " + MemoryUnit.MB);               
        } catch (IllegalStateException e) {	    
	   tempCache = removeAndCreatePersistentCache(cacheName, keyClass, valueClass, diskSize, expiry);
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Exception while creating Persistence cache : " + cacheName);
            ExceptionUtility.traceCaller(e, logger);
        }
        return tempCache;
    }

    private Cache removeAndCreatePersistentCache(final String cacheName,Class keyClass,Class valueClass,final Long diskSize, final Long expiry){
	Cache tempCache = null;
	try {
	    String path = System.getProperty("server.dir") + File.separator + "ehcache"+File.separator+"threats"+File.separator+"data"+File.separator+"file";
	    // Clears the stored data for this cache name before creating it again. Any failure here or
	    // below is logged and yields null.
	    EhcacheFileUtil.deleteCacheFolder(path,cacheName);

	    if(persistCacheManager.getCache(cacheName, keyClass, valueClass) == null ){
		ResourcePoolsBuilder resourcePoolsBuilder = ResourcePoolsBuilder.newResourcePoolsBuilder() .disk(diskSize, MemoryUnit.MB, true);
		tempCache = persistCacheManager.createCache(cacheName,
		CacheConfigurationBuilder.newCacheConfigurationBuilder(keyClass, valueClass, resourcePoolsBuilder)
		.withExpiry(ExpiryPolicyBuilder.timeToLiveExpiration(Duration.ofMinutes(expiry)))
		.withSizeOfMaxObjectGraph(100000).build());
	    }else{
		tempCache = persistCacheManager.getCache(cacheName, keyClass, valueClass);
	    }
            logger.info("Persist Cache removed and created :" + cacheName +"size : " + diskSize + " unit : " + MemoryUnit.MB);
	} catch (Exception e1) {
		logger.log(Level.SEVERE, "Exception while removing and creating Persistence cache : " + cacheName);
		ExceptionUtility.traceCaller(e1, logger);
	}    
	return tempCache;
    }

    public void shutdownHook() {
        // The hook runs closeCache when the JVM exits. Each call registers another hook.
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            closeCache();
        }));
    }

}
