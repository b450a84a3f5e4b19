/*
 * Writes a diagnostic dump of the threat-detection caches to the log and changes nothing.
 * displayThreatInfo is the single entry point and calls five private sections in a fixed order.
 * The sections read shared static state: the group map in ThreatEventActionMapper, the non-group
 * cache map in ThreatCacheParams, the heap and persist cache managers in ThreatCacheBuilder, and
 * the configured domain list from DomainHandler. Cache contents are printed through
 * printEventCache for DefaultSchema values and printCountCache for SortedArrayList values. Each of
 * these logs a GraphLayout footprint first, then one line per entry, then an entry count.
 */
package com.adventnet.sym.adsm.auditing.server.threat.cache.display;

import com.adventnet.sym.adsm.auditing.server.threat.cache.builder.ThreatCacheBuilder;
import com.adventnet.sym.adsm.auditing.server.threat.cache.builder.ThreatCacheParams;
import com.adventnet.sym.adsm.auditing.server.threat.eventschema.DefaultSchema;
import com.adventnet.sym.adsm.auditing.server.threat.threatchecker.action.ThreatEventActionMapper;
import com.adventnet.sym.adsm.auditing.server.threat.threatchecker.group.ThreatGroup;
import com.adventnet.sym.adsm.auditing.server.threat.util.SortedArrayList;
import com.adventnet.sym.adsm.common.server.DomainHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map.Entry;
import java.util.logging.Logger;

import org.openjdk.jol.info.GraphLayout;

import org.ehcache.Cache;

/**
 * Every member is static and the class keeps no state of its own beyond its logger, so the output
 * reflects whatever the shared maps and cache managers hold at the moment of the call.
 */
public class Display {

    private static Logger logger = Logger.getLogger(Display.class.getName());


    /**
     * method: displayThreatInfo.
     * Implemented to invoke all Display.
     */
    public static void displayThreatInfo() {
        // The order only sets the layout of the log: group heap caches, their persisted
        // counterparts, custom caches, custom params, then group params. No section uses the
        // output of an earlier one.
        displayHeapEvents();
        displayPersistEvents();
        displayCustomCache();
        displayCustomCacheParams();
        displayCacheParams();
    }


    /**
     * method: displayCustomCacheParams.
     * Implemented to display Custom Cache Configurations.
     * This method was called from the method displayThreatInfo().
     */
    private static void displayCustomCacheParams() {
        // Walks the same key set that displayCustomCache uses to choose caches, so both sections
        // list the same cache names, each fetched again by key to read its params.
        Iterator<String> iterator = ThreatCacheParams.NON_GROUP_CACHE_MAP.keySet().iterator();
        logger.info("Display Custom Cache Params : ");
        while (iterator.hasNext()) {
            final String cacheName = iterator.next();
            final ThreatCacheParams threatCacheParams = ThreatCacheParams.NON_GROUP_CACHE_MAP.get(cacheName);
            logger.info("Cache Name : " + cacheName + ": heapSize : " + threatCacheParams.heapSize +
                    ": heapresourceUnit : " + threatCacheParams.heapresourceUnit
                    + ": diskSize : " + threatCacheParams.diskSize + ": ttlInHeap : " + threatCacheParams.ttlInHeap
                    + ": ttlInDisk : " + threatCacheParams.ttlInDisk);
        }
        logger.info("displayCustomCacheParams Completed. ");
    }

    /**
     * method: displayCacheParams.
     * Implemented to display Cache configurations.
     * This method was called from the method displayThreatInfo().
     */
    private static void displayCacheParams() {
        // A group may carry two parameter sets, one for its counter cache and one for its
        // events-map cache. Each is logged only when present, so a group with neither produces no
        // line here.
        Iterator<Entry<String, ThreatGroup>> entries = ThreatEventActionMapper.groupMap.entrySet().iterator();
        while (entries.hasNext()) {
            final Entry<String, ThreatGroup> entry = entries.next();
            final ThreatGroup threatGroup = entry.getValue();
            if (threatGroup.getCounterCacheParams() != null) {
                final ThreatCacheParams threatCacheParams = threatGroup.getCounterCacheParams();
                logger.info("Counter cache Config Params : " + threatGroup.groupName + ": heapSize : " + threatCacheParams.heapSize +
                        ": heapresourceUnit : " + threatCacheParams.heapresourceUnit
                        + ": diskSize : " + threatCacheParams.diskSize + ": ttlInHeap : " + threatCacheParams.ttlInHeap
                        + ": ttlInDisk : " + threatCacheParams.ttlInDisk);
            }
            if (threatGroup.getCacheParams() != null) {
                final ThreatCacheParams threatCacheParams = threatGroup.getCacheParams();
                logger.info("EventsMap cache Config Params : " + threatGroup.groupName + ": heapSize : " + threatCacheParams.heapSize +
                        ": heapresourceUnit : " + threatCacheParams.heapresourceUnit
                        + ": diskSize : " + threatCacheParams.diskSize + ": ttlInHeap : " + threatCacheParams.ttlInHeap
                        + ": ttlInDisk : " + threatCacheParams.ttlInDisk);
            }
        }
        logger.info("displayCacheParams Completed.");
    }

    /**
     * method: displayCustomCache.
     * Implemented to display Cache.
     * This method was called from the method displayThreatInfo().
     */
    private static void displayCustomCache() {
        // The cache name decides both the value type and the printer: SortedArrayList for counter
        // caches, DefaultSchema for event caches and Long for tgtDetails. Ehcache's getCache must
        // be given the key and value classes the cache was built with.
        Iterator<String> keys = ThreatCacheParams.NON_GROUP_CACHE_MAP.keySet().iterator();
        while (keys.hasNext()) {
            final String eventCacheName = keys.next();
            logger.info("Going to display Custom Heap Cache for : " + eventCacheName);
            // Names match ignoring case, so "bruteforceattack" also takes this branch.
            if (eventCacheName.equalsIgnoreCase("BruteForceAttack") || eventCacheName.equalsIgnoreCase("PasswordSpray")) {
                Cache<String, SortedArrayList> cache = ThreatCacheBuilder.cacheManager.getCache(eventCacheName, String.class, SortedArrayList.class);
                // The same name is looked up in both managers. When a manager has no cache by that
                // alias, getCache returns null and that half is skipped.
                Cache<String, SortedArrayList> persistCache = ThreatCacheBuilder.persistCacheManager.getCache(eventCacheName, String.class, SortedArrayList.class);
                if (cache != null) {
                    logger.info("Heap cache:- ");
                    printCountCache(cache);
                }
                if (persistCache != null) {
                    logger.info("Persist cache:- ");
                    printCountCache(persistCache);
                }
            } else if (eventCacheName.equalsIgnoreCase("logonEvents") || eventCacheName.equalsIgnoreCase("tgsEvents") || eventCacheName.equalsIgnoreCase("silverTicketLogonEvents")) {
                Cache<String, DefaultSchema> cache = ThreatCacheBuilder.cacheManager.getCache(eventCacheName, String.class, DefaultSchema.class);
                Cache<String, DefaultSchema> persistCache = ThreatCacheBuilder.persistCacheManager.getCache(eventCacheName, String.class, DefaultSchema.class);
                if (cache != null) {
                    logger.info("Heap cache:- ");
                    printEventCache(cache);
                }
                if (persistCache != null) {
                    logger.info("Persist cache:- ");
                    printEventCache(persistCache);
                }
            } else if (eventCacheName.equalsIgnoreCase("tgtDetails")) {
                Cache<String, Long> cache = ThreatCacheBuilder.cacheManager.getCache(eventCacheName, String.class, Long.class);
                Cache<String, Long> persistCache = ThreatCacheBuilder.persistCacheManager.getCache(eventCacheName, String.class, Long.class);
                if (cache != null) {
                    logger.info("Heap cache:- ");
                    // GraphLayout walks the whole object graph reachable from the cache.
                    // The figure covers more than the stored entries, and its cost grows with that
                    // graph.
                    logger.info("Size :" + GraphLayout.parseInstance(cache).totalSize());
                    // Long values have no schema to print, so these entries are printed inline and
                    // counted by walking the iterator instead of going through a helper.
                    Iterator<Cache.Entry<String, Long>> iterator = cache.iterator();
                    long entryCounter = 0;
                    while (iterator.hasNext()) {
                        entryCounter += 1;
                        Cache.Entry<String, Long> cacheEntry = iterator.next();
                        logger.info("key :" + cacheEntry.getKey() + " Value : " + cacheEntry.getValue());
                    }
                    // The label and the number are joined with no separator, so three entries log
                    // as "Values Count3".
                    logger.info("Values Count" + entryCounter);
                }
                if (persistCache != null) {
                    logger.info("Persist cache:- ");
                    logger.info(" Size :" + GraphLayout.parseInstance(persistCache).totalSize());
                    Iterator<Cache.Entry<String, Long>> iterator = persistCache.iterator();
                    long entryCounter = 0;
                    while (iterator.hasNext()) {
                        entryCounter += 1;
                        Cache.Entry<String, Long> cacheEntry = iterator.next();
                        logger.info("key :" + cacheEntry.getKey() + " Value : " + cacheEntry.getValue());
                    }
                    logger.info("Values Count" + entryCounter);
                }
            } else {
                // Any name other than the six handled above is only reported, and nothing is read
                // for it.
                logger.info("Unknown Custom Cache found : " + eventCacheName);
                continue;
            }
        }
        logger.info("displayCustomCache Completed. ");
    }

    /**
     * method: displayHeapEvents.
     * Implemented to display heap Events.
     * This method was called from the method displayThreatInfo().
     */
    private static void displayHeapEvents() {
        // Heap side: for each group, its counter cache is printed first, then its per-domain event
        // caches.
        Iterator<Entry<String, ThreatGroup>> entries = ThreatEventActionMapper.groupMap.entrySet().iterator();
        while (entries.hasNext()) {
            final Entry<String, ThreatGroup> entry = entries.next();
            final ThreatGroup threatGroup = entry.getValue();
            logger.info("Going to display heap Cache for  : Group Name : " + threatGroup.groupName);
            if (threatGroup.eventsCountMap != null) {
                printCountCache(threatGroup.eventsCountMap);
            }
            if (threatGroup.eventsMap != null) {
                // The events map is keyed by domain name, so the configured domain list drives the
                // lookups. The list is fetched again for each group that has an events map. A
                // domain with no cache is skipped without a line, and a cache stored under a name
                // missing from the list is never printed.
                HashMap<String, ArrayList<String>> configuredDomains = DomainHandler.getConfiguredDomainsList();
                ArrayList<String> domainNames = configuredDomains.get("DomainNameList");
                for (int i = 0; i < domainNames.size(); i++) {
                    if (threatGroup.eventsMap.get(domainNames.get(i)) != null) {
                        logger.info("DomainName : " + domainNames.get(i));
                        printEventCache(threatGroup.eventsMap.get(domainNames.get(i)));
                    }
                }
            }
        }
        logger.info("displayHeapEvents Completed. ");
    }

    /**
     * method: displayPersistEvents.
     * Implemented to display Persist Events.
     * This method was called from the method displayThreatInfo().
     */
    private static void displayPersistEvents() {
        // Same walk as displayHeapEvents, but it reads persistEventsCountMap and persistEventsMap
        // in place of the heap fields.
        Iterator<Entry<String, ThreatGroup>> entries = ThreatEventActionMapper.groupMap.entrySet().iterator();
        while (entries.hasNext()) {
            final Entry<String, ThreatGroup> entry = entries.next();
            final ThreatGroup threatGroup = entry.getValue();
            logger.info("Going to display persist Cache for  : Group Name : " + threatGroup.groupName);
            if (threatGroup.persistEventsCountMap != null) {
                printCountCache(threatGroup.persistEventsCountMap);
            }
            if (threatGroup.persistEventsMap != null) {
                HashMap<String, ArrayList<String>> configuredDomains = DomainHandler.getConfiguredDomainsList();
                ArrayList<String> domainNames = configuredDomains.get("DomainNameList");
                for (int i = 0; i < domainNames.size(); i++) {
                    if (threatGroup.persistEventsMap.get(domainNames.get(i)) != null) {
                        logger.info("DomainName : " + domainNames.get(i));
                        printEventCache(threatGroup.persistEventsMap.get(domainNames.get(i)));
                    }
                }
            }
        }
        logger.info("displayPersistEvents Completed.");
    }

    /**
     * method: printEventCache.
     * Implemented to print event caches.
     */
    private static void printEventCache(Cache cache) {
        // The parameter is a raw Cache and each value is cast to DefaultSchema as it is read, so
        // callers must pass only caches whose values are DefaultSchema.
        logger.info("Events cache Size :" + GraphLayout.parseInstance(cache).totalSize());
        Iterator<Cache.Entry<String, DefaultSchema>> iterator = cache.iterator();
        long entryCounter = 0;
        while (iterator.hasNext()) {
            entryCounter += 1;
            Cache.Entry<String, DefaultSchema> cacheEntry = iterator.next();
            DefaultSchema defaultSchema = cacheEntry.getValue();
            logger.info("Key : " + cacheEntry.getKey() + " DomainName : " + defaultSchema.getDomainName()
                    + " EventNumber : " + defaultSchema.getEventNumber() + " SourceName : " + defaultSchema.getSourceName());
        }
        logger.info("values Count : " + entryCounter);
    }

    /**
     * method: printCountCache.
     * Implemented to print count caches.
     */
    private static void printCountCache(Cache<String, SortedArrayList> cache) {
        // Only keys come from the iterator, and each value is then read back with get. An entry
        // removed between the two steps is counted but not printed. For an entry that is printed,
        // the list size gives the count, and element 0 supplies the domain, event number and
        // source, so each stored list must be non-empty.
        logger.info("Counter Map Size :" + GraphLayout.parseInstance(cache).totalSize());
        Iterator<Cache.Entry<String, SortedArrayList>> iterator = cache.iterator();
        long entryCounter = 0;
        while (iterator.hasNext()) {
            String key = iterator.next().getKey();
            entryCounter += 1;
            if (cache.get(key) != null) {
                ArrayList<DefaultSchema> eventCounter = cache.get(key);
                DefaultSchema defaultSchema = eventCounter.get(0);
                logger.info("Count :  " + cache.get(key).size() + " Key : " + key + "    DomainName : " + defaultSchema.getDomainName() +
                        "   EventNumber : " + defaultSchema.getEventNumber() + " SourceName : " + defaultSchema.getSourceName());
            }
        }
        logger.info(" values count : " + entryCounter);
    }
}
