/*
 * Brings a single keyed entry back from a persistent cache into its heap cache, the reverse of
 * CacheMaintainer's scheduled heap-to-disk dump. switchCacheToHeapFromDisk is static, so the
 * singleton returned by getInstance holds no state. Nothing here takes
 * HEAP_TO_PERSISTENCE_SWITCH_LOCK, so any exclusion from the scheduled dump has to come from the
 * caller.
 */
package com.adventnet.sym.adsm.auditing.server.threat.cache.switcher;

import com.adventnet.sym.adsm.auditing.server.threat.cache.util.CacheMaintainer;

import java.util.logging.Logger;

import org.ehcache.Cache;

public class ThreatCacheSwitcher {

    private static Logger logger = Logger.getLogger(ThreatCacheSwitcher.class.getName());

    public static ThreatCacheSwitcher getInstance() {
        return SingletonHolder.INSTANCE;
    }

    // Moves the entry back to the heap cache only when it is absent there and present in the persistent cache.
    public static void switchCacheToHeapFromDisk(Cache heapCache, Cache persistCache, String key) {
        logger.fine("Going to switch Key ::: " + key);
        if (CacheMaintainer.getFromCache(heapCache, key) == null && CacheMaintainer.getFromCache(persistCache, key) != null) {
            // The entry is put into the heap before it is removed from disk, so at every step it
            // is present in at least one of the two caches.
            CacheMaintainer.putIntoCache(heapCache, key, CacheMaintainer.getFromCache(persistCache, key));
            CacheMaintainer.removeFromCache(persistCache, key);
        }
    }

    private static class SingletonHolder {

        public static final ThreatCacheSwitcher INSTANCE = new ThreatCacheSwitcher();
    }

}
