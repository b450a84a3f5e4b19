/*
 * Detects a golden ticket by pairing a Kerberos TGS event with a logon event that share a
 * correlation key and fall within the configured threshold time of each other. Each side is stored
 * in its own heap cache, backed by a persistent cache of the same name. Whichever event arrives
 * second triggers the check against the other side's cache. addTGSEvents does the match inline,
 * while addLogonEvents goes through checkGoldenticketStatus and checkTGSEventStatus. On a match
 * the pair is reported through ThreatDumper and both entries are removed.
 */
package com.adventnet.sym.adsm.auditing.server.threat.category.goldenticket;

import com.adventnet.sym.adsm.auditing.server.threat.cache.builder.ThreatCacheBuilder;
import com.adventnet.sym.adsm.auditing.server.threat.cache.builder.ThreatCacheParams;
import com.adventnet.sym.adsm.auditing.server.threat.cache.switcher.ThreatCacheSwitcher;
import com.adventnet.sym.adsm.auditing.server.threat.cache.util.CacheMaintainer;
import com.adventnet.sym.adsm.auditing.server.threat.category.goldensilverticket.GoldenSilverTicketUtil;
import com.adventnet.sym.adsm.auditing.server.threat.constants.ThreatFlyweightConstants;
import com.adventnet.sym.adsm.auditing.server.threat.details.ThreatGroupInfo;
import com.adventnet.sym.adsm.auditing.server.threat.eventschema.DefaultEventSchema;
import com.adventnet.sym.adsm.auditing.server.threat.eventschema.DefaultSchema;
import com.adventnet.sym.adsm.auditing.server.threat.threatchecker.action.ThreatActionInfo;
import com.adventnet.sym.adsm.auditing.server.threat.threatchecker.group.ThreatGroup;
import com.adventnet.sym.adsm.auditing.server.threat.threatchecker.processor.ThreatDumper;
import com.adventnet.sym.adsm.auditing.server.threat.util.ThreatThresholdChecker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.logging.Logger;

import org.ehcache.Cache;

public class GoldenTicketDetector {

    /**
     * Heap and persistent caches for logon events, keyed by correlation key value. They are
     * assigned only by createCache; until then they are null.
     */
    public static Cache<String, DefaultSchema> logonEventsMap = null;
    public static Cache<String, DefaultSchema> logonPersistEventsMap = null;
    /**
     * The matching heap and persistent caches for TGS events, keyed the same way as the logon
     * caches so the two sides can be looked up against each other.
     */
    public static Cache<String, DefaultSchema> tgsEventsMap = null;
    public static Cache<String, DefaultSchema> tgsPersistEventsMap = null;

    static {
        // Runs when the class loads, so all four caches exist before any add method can be called.
        createCache();
    }

    private static Logger logger = Logger.getLogger(GoldenTicketDetector.class.getName());


    /**
     * {@summary method : to create ehcache}
     */
    public static void createCache() {
        // Requires "logonEvents" and "tgsEvents" entries in NON_GROUP_CACHE_MAP. A missing entry
        // gives a NullPointerException on the field reads below, which fails class initialisation.
        ThreatCacheParams logonEventsParams = ThreatCacheParams.NON_GROUP_CACHE_MAP.get("logonEvents");
        ThreatCacheParams tgsEventsParams = ThreatCacheParams.NON_GROUP_CACHE_MAP.get("tgsEvents");
        logonEventsMap = ThreatCacheBuilder.getInstance().createCache("logonEvents", String.class, DefaultSchema.class, logonEventsParams.heapSize, logonEventsParams.heapresourceUnit, logonEventsParams.ttlInHeap);
        logonPersistEventsMap = ThreatCacheBuilder.getInstance().createPersistentCache("logonEvents", String.class, DefaultSchema.class, logonEventsParams.diskSize, logonEventsParams.ttlInDisk);
        tgsEventsMap = ThreatCacheBuilder.getInstance().createCache("tgsEvents", String.class, DefaultSchema.class, tgsEventsParams.heapSize, tgsEventsParams.heapresourceUnit, tgsEventsParams.ttlInHeap);
        tgsPersistEventsMap = ThreatCacheBuilder.getInstance().createPersistentCache("tgsEvents", String.class, DefaultSchema.class, tgsEventsParams.diskSize, tgsEventsParams.ttlInDisk);
    }

    /**
     * Put the TGS events in cache and check if respective logon event is present in cache or not. If present and if
     * time difference between logon and tgs events are lesser than threshold time, golden ticket is dumped. Even otherwise the tgs events are not removed from the cache.
     *
     * @param eventTable
     * @param info
     * @param actionInfo {@module : GoldenTicketDetector.java}
     */
    public static void addTGSEvents(HashMap<String, Object> eventTable, ThreatGroupInfo info, ThreatActionInfo actionInfo) {
        // Only the required columns are kept in the schema map. The correlation key is derived
        // from that reduced map together with the threat id.
        DefaultSchema tgsEventObject = new DefaultEventSchema(eventTable, info.getRequiredColumns());
        String correlationKeyValue = ThreatGroup.getCorrelationKeyValue(tgsEventObject.schemaMap, info.getCorrelationKey(), actionInfo.getThreatId());
        // Holds the key string's monitor while storing and checking, the same pattern
        // addLogonEvents uses around its put and check.
        synchronized (correlationKeyValue) {
            // The TGS event is stored before the logon lookup, so an unmatched TGS stays cached
            // for a later logon event to find.
            CacheMaintainer.putIntoCache(tgsEventsMap, correlationKeyValue, tgsEventObject);
            // Hands the heap and persistent logon caches for this key to ThreatCacheSwitcher
            // before the lookup below, which reads only the heap cache.
            ThreatCacheSwitcher.switchCacheToHeapFromDisk(logonEventsMap, logonPersistEventsMap, correlationKeyValue);
            if (CacheMaintainer.getFromCache(logonEventsMap, correlationKeyValue) != null) {

                // Compares the TGS time (first argument) with the cached logon time (second)
                // against the threshold. Both timeGenerated values must be Integer objects, or the
                // casts throw ClassCastException.
                if (ThreatThresholdChecker.checkThresholdTime((int) tgsEventObject.schemaMap.get(ThreatFlyweightConstants.timeGenerated), (int)

                        CacheMaintainer.getFromCache(logonEventsMap, correlationKeyValue).schemaMap.get(ThreatFlyweightConstants.timeGenerated), info.getThresholdTime())) {
                    logger.info("Golden ticket attack detected from TGS events" + correlationKeyValue);
                    ArrayList<HashMap<String, Object>> logsList = new ArrayList<>();
                    // The logon record goes first and the TGS record second, the same order
                    // checkTGSEventStatus uses.
                    logsList.add(CacheMaintainer.getFromCache(logonEventsMap, correlationKeyValue).schemaMap);
                    logsList.add(tgsEventObject.schemaMap);
                    // The domain controller is read back from the TGS cache entry just stored for
                    // this key, and the domain name comes from this TGS event.
                    ThreatDumper.addThreat("Golden Ticket", actionInfo, (String) CacheMaintainer.getFromCache(tgsEventsMap, correlationKeyValue).schemaMap.get(ThreatFlyweightConstants.domainController), tgsEventObject.getDomainName(), logsList, info.getRequiredColumns());
                    // Clearing both sides stops the same pair from being reported again by the
                    // next event with this key.
                    removeFromcache(correlationKeyValue);
                }             
            }
        }
    }


    /**
     * remove from cache
     *
     * @param correlationKeyValue {@module : GoldenTicketDetector.java}
     */
    public static void removeFromcache(String correlationKeyValue) {
        // Removes only the heap entries; the persistent caches are not touched here.
        CacheMaintainer.removeFromCache(logonEventsMap, correlationKeyValue);
        CacheMaintainer.removeFromCache(tgsEventsMap, correlationKeyValue);
    }


    /**
     * Populate eventTable in DefaultSchema and get the correlation key for logon event. Unless the user maps to a configured domain,
     * put it in cache using the correlation key and call {@link GoldenTicketDetector#checkGoldenticketStatus}
     *
     * @param eventTable
     * @param info
     * @param actionInfo {@module : GoldenTicketDetector.java}
     */
    public static void addLogonEvents(HashMap<String, Object> eventTable, ThreatGroupInfo info, ThreatActionInfo actionInfo) {

        DefaultSchema logonEventObject = new DefaultEventSchema(eventTable, info.getRequiredColumns());
        String correlationKeyValue = ThreatGroup.getCorrelationKeyValue((HashMap<String, Object>) eventTable, info.getCorrelationKey(), actionInfo.getThreatId());
        // Users that GoldenSilverTicketUtil maps to the domain list are skipped entirely: their
        // logon is neither cached nor checked.
        boolean isDomainUserFromDomainList = GoldenSilverTicketUtil.checkUserDomainMapping((String) logonEventObject.schemaMap.get(ThreatFlyweightConstants.accountDomain), (String) logonEventObject.schemaMap.get(ThreatFlyweightConstants.accountName), (String) logonEventObject.schemaMap.get(ThreatFlyweightConstants.securityID), (String) logonEventObject.schemaMap.get(ThreatFlyweightConstants.domainController));
        if (!isDomainUserFromDomainList) {
            synchronized (correlationKeyValue) {
                // The logon is cached before the check, so a TGS event arriving later can match it
                // in addTGSEvents.
                CacheMaintainer.putIntoCache(logonEventsMap, correlationKeyValue, logonEventObject);

                checkGoldenticketStatus(correlationKeyValue, logonEventObject, info, actionInfo);
            }
        }

    }

    /**
     * If a golden ticket is detected for the logon event, remove both events from the cache.
     *
     * @param correlationKeyValue
     * @param logonEventObject
     * @param info
     * @param actionInfo          {@module : GoldenTicketDetector.java}
     */
    public static void checkGoldenticketStatus(String correlationKeyValue, DefaultSchema logonEventObject, ThreatGroupInfo info, ThreatActionInfo actionInfo) {
        // Removal happens only on a detection. Otherwise both cached events stay until a later
        // match or until their cache expiry.
        if (checkTGSEventStatus(logonEventObject, correlationKeyValue, info, actionInfo)) {
            removeFromcache(correlationKeyValue);
        }
    }

    /**
     * {@summary method: dump golden ticket if a cached TGS event lies within the threshold time of the logon event}
     *
     * @param logonEventObject
     * @param correlationKeyValue
     * @param info
     * @return {@module: GoldenTicketDetector.java}
     */
    static boolean checkTGSEventStatus(DefaultSchema logonEventObject, String correlationKeyValue, ThreatGroupInfo info, ThreatActionInfo actionInfo) {
        boolean isGoldenTicketDetected = false;
        // Hands the heap and persistent TGS caches for this key to ThreatCacheSwitcher before the
        // heap-only lookup that follows.
        ThreatCacheSwitcher.switchCacheToHeapFromDisk(tgsEventsMap, tgsPersistEventsMap, correlationKeyValue);
        if (CacheMaintainer.getFromCache(tgsEventsMap, correlationKeyValue) != null) {
            // The argument order is the cached TGS time, then the logon time, the same order
            // addTGSEvents passes. It needs the same Integer typing of timeGenerated.
            if (ThreatThresholdChecker.checkThresholdTime((int) CacheMaintainer.getFromCache(tgsEventsMap, correlationKeyValue).schemaMap.get(ThreatFlyweightConstants.timeGenerated), (int) logonEventObject.schemaMap.get(ThreatFlyweightConstants.timeGenerated), info.getThresholdTime())) {
                logger.info("Golden ticket attack detected");
                ArrayList<HashMap<String, Object>> logsList = new ArrayList<>();
                logsList.add(logonEventObject.schemaMap);
                logsList.add(CacheMaintainer.getFromCache(tgsEventsMap, correlationKeyValue).schemaMap);
                ThreatDumper.addThreat("Golden Ticket", actionInfo, (String) CacheMaintainer.getFromCache(tgsEventsMap, correlationKeyValue).schemaMap.get(ThreatFlyweightConstants.domainController), logonEventObject.getDomainName(), logsList, info.getRequiredColumns());
                isGoldenTicketDetected = true;
            }
        }
        // True only when a cached TGS event passed the threshold check and a threat was dumped.
        return isGoldenTicketDetected;
    }


}
