/*
 * Moves threat-detection cache contents from heap Ehcache caches into persistent ones, and wraps
 * single get, put and remove calls so that an OutOfMemoryError empties the affected cache instead
 * of propagating. Loading this class starts CacheMaintainerScheduler, which periodically takes the
 * write side of HEAP_TO_PERSISTENCE_SWITCH_LOCK and calls dumpEventToPersistance and then
 * dumpNonGroupCacheToPersistance. The first walks each ThreatGroup's count cache and per-domain
 * event caches. The second looks up a CacheSwitcher for each name in
 * ThreatCacheParams.NON_GROUP_CACHE_MAP. All copying ends in copyHeapCacheToDisk, which is built
 * on the three wrappers.
 */
package com.adventnet.sym.adsm.auditing.server.threat.cache.util;

import com.adventnet.sym.adsm.auditing.server.threat.cache.builder.ThreatCacheParams;
import com.adventnet.sym.adsm.auditing.server.threat.cache.switcher.BruteForceCacheSwitcher;
import com.adventnet.sym.adsm.auditing.server.threat.cache.switcher.CacheSwitcher;
import com.adventnet.sym.adsm.auditing.server.threat.cache.switcher.LogonEventsCacheSwitcher;
import com.adventnet.sym.adsm.auditing.server.threat.cache.switcher.PasswordSprayCacheSwitcher;
import com.adventnet.sym.adsm.auditing.server.threat.cache.switcher.StLogonEvtCacheSwitcher;
import com.adventnet.sym.adsm.auditing.server.threat.cache.switcher.TgsEventsCacheSwitcher;
import com.adventnet.sym.adsm.auditing.server.threat.cache.switcher.TgtDetailsCacheSwitcher;
import com.adventnet.sym.adsm.auditing.server.threat.threatchecker.action.ThreatEventActionMapper;
import com.adventnet.sym.adsm.auditing.server.threat.threatchecker.group.ThreatGroup;
import com.adventnet.sym.adsm.common.server.DomainDetailsAPI;
import com.adventnet.sym.adsm.common.server.util.ExceptionUtility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;
import java.util.logging.Logger;

import org.ehcache.Cache;

public class CacheMaintainer {

    /**
     * The scheduled dump holds the write lock for its whole run, so code holding the read lock
     * never overlaps a dump.
     */
    public static final ReadWriteLock HEAP_TO_PERSISTENCE_SWITCH_LOCK = new ReentrantReadWriteLock();

    /**
     * Keys are non-group cache names and must match those in NON_GROUP_CACHE_MAP. A name with no
     * entry here is skipped during the dump.
     */
    static Map<String, Object> nonGrpCacheClassMap = new HashMap<String, Object>() {
        {
            put("logonEvents", new LogonEventsCacheSwitcher());
            put("tgsEvents", new TgsEventsCacheSwitcher());
            put("BruteForceAttack", new BruteForceCacheSwitcher());
            put("silverTicketLogonEvents", new StLogonEvtCacheSwitcher());
            put("PasswordSpray", new PasswordSprayCacheSwitcher());
            put("tgtDetails", new TgtDetailsCacheSwitcher());
        }
    };

    static {
        // Runs once, during class initialization, so the first use of CacheMaintainer schedules
        // the periodic dump.
        CacheMaintainerScheduler.init();
    }

    private static Logger logger = Logger.getLogger(CacheMaintainer.class.getName());

    // Moves every entry from the heap cache to the disk cache; both are cleared if the move fails.
    public static <K, V> void copyHeapCacheToDisk(Cache<K, V> heapCache, Cache<K, V> diskCache) {
        try {
            if (heapCache != null) {
                Iterator<Cache.Entry<K, V>> iterator = heapCache.iterator();
                while (iterator.hasNext()) {
                    K key = iterator.next().getKey();
                    // The key is read again because the entry may have expired or been removed
                    // since the iterator returned it. A null result skips the key.
                    if (CacheMaintainer.getFromCache(heapCache, key) != null) {
                        CacheMaintainer.putIntoCache(diskCache, key, CacheMaintainer.getFromCache(heapCache, key));
                        CacheMaintainer.removeFromCache(heapCache, key);
                    }
                }
            }
        } catch (OutOfMemoryError e) {
            ExceptionUtility.traceCaller(e, logger);
            logger.info("OOME while Copy :: Cache Cleared");
            heapCache.clear();
            diskCache.clear();
        } catch (Exception ex) {
            ExceptionUtility.traceCaller(ex, logger);
            logger.info("Exception while Copy :: Cache Cleared");
            heapCache.clear();
            diskCache.clear();
        }
    }

    /**
     * For each group in ThreatEventActionMapper.groupMap, copies the count cache, then copies each
     * configured domain's event cache into the persistent cache stored under the same domain name.
     * The domain loop stops at the first domain that has no event cache. For example, with domains
     * [a, b, c] and no cache for b, only a is dumped for that group in this pass.
     */
    public static void dumpEventToPersistance() {
        Iterator<Map.Entry<String, ThreatGroup>> entries = ThreatEventActionMapper.groupMap.entrySet().iterator();
        while (entries.hasNext()) {
            Map.Entry<String, ThreatGroup> entry = entries.next();
            ThreatGroup threatGroup = entry.getValue();
            logger.info(" DEBUG Moving COUNT heap to persistence cache for Threat Group  : " + threatGroup.getGroupName());
            copyHeapCacheToDisk(threatGroup.eventsCountMap, threatGroup.persistEventsCountMap);
            // The configured domain list is fetched again for every group.
            ArrayList<String> domainNames = DomainDetailsAPI.getConfiguredDomainList();
            for (int i = 0; i < domainNames.size(); i++) {
                if (threatGroup.eventsMap.get(domainNames.get(i)) == null) {
                    logger.info("DEBUG DomainLevel Cache Not Found For "+threatGroup.groupName);
                    break;
                } else {
                    logger.info("DEBUG Moving EVENT heap to persistence cache for Threat Group  : " + threatGroup.getGroupName() + " DOMAIN NAME :: " + domainNames.get(i));
                    copyHeapCacheToDisk(threatGroup.eventsMap.get(domainNames.get(i)), threatGroup.persistEventsMap.get(domainNames.get(i)));
                }
            }
        }
    }

    /**
     * Each name in NON_GROUP_CACHE_MAP that has a switcher in nonGrpCacheClassMap is dumped by
     * that switcher. Names without a switcher are logged and skipped.
     */
    public static void dumpNonGroupCacheToPersistance() {
        Iterator<String>         keys         = ThreatCacheParams.NON_GROUP_CACHE_MAP.keySet().iterator();

        while (keys.hasNext()) {
            String eventCacheName = keys.next();
            logger.info("Moving heap to persistence cache : Name   : " + eventCacheName);
            CacheSwitcher cacheSwitcher = (CacheSwitcher) nonGrpCacheClassMap.get(eventCacheName);
            if (cacheSwitcher != null) {
                cacheSwitcher.dumpTopersistence();
            }
        }
    }

    /**
     * Returns null both when the key is absent and after an OutOfMemoryError has emptied the whole
     * cache, and callers cannot tell the two cases apart.
     */
    public static <K, V> V getFromCache(Cache<K, V> cache, K key) {
        try {
            return (V) cache.get(key);
        } catch (OutOfMemoryError ex) {
            ExceptionUtility.traceCaller(ex, logger);
            logger.info("OOME while Get :: Cache Cleared :: key - " + key);
            cache.clear();
        }
        return null;
    }

    /**
     * On OutOfMemoryError the cache is cleared and the value is not stored, and the caller is not
     * told.
     */
    public static <K, V> void putIntoCache(Cache<K, V> cache, K key, V value) {
        try {
            cache.put(key, value);
        } catch (OutOfMemoryError ex) {
            ExceptionUtility.traceCaller(ex, logger);
            logger.info("OOME while Put :: Cache Cleared :: key - " + key);
            cache.clear();
        }
    }

    /**
     * On OutOfMemoryError the whole cache is cleared, which also removes the requested key.
     */
    public static <K, V> void removeFromCache(Cache<K, V> cache, K key) {
        try {
            cache.remove(key);
        } catch (OutOfMemoryError ex) {
            ExceptionUtility.traceCaller(ex, logger);
            logger.info(" OOME while Remove :: Cache Cleared :: key - " + key);
            cache.clear();
        }

    }

}
