/*
 * Flags a possible silver ticket when a successful logon arrives for a correlation key that has no
 * TGS event cached by GoldenTicketDetector. The static initializer builds the caches at class
 * load, so logonEventMap exists before addLogonEvents runs. Each logon becomes a
 * DefaultEventSchema keyed by ThreatGroup's correlation key and goes to checkSilverticketStatus.
 * That method skips logons the GoldenSilverTicketUtil mapping check accepts, caches the rest,
 * pulls the matching TGS entry from disk back to heap, and reports a threat through ThreatDumper
 * when no entry is found. A reported logon is then removed from logonEventMap, while unreported
 * logons stay cached.
 */
package com.adventnet.sym.adsm.auditing.server.threat.category.silverticket;

import com.adventnet.sym.adsm.auditing.server.threat.cache.builder.ThreatCacheBuilder;
import com.adventnet.sym.adsm.auditing.server.threat.cache.builder.ThreatCacheParams;
import com.adventnet.sym.adsm.auditing.server.threat.cache.switcher.ThreatCacheSwitcher;
import com.adventnet.sym.adsm.auditing.server.threat.cache.util.CacheMaintainer;
import com.adventnet.sym.adsm.auditing.server.threat.category.goldensilverticket.GoldenSilverTicketUtil;
import com.adventnet.sym.adsm.auditing.server.threat.category.goldenticket.GoldenTicketDetector;
import com.adventnet.sym.adsm.auditing.server.threat.constants.ThreatFlyweightConstants;
import com.adventnet.sym.adsm.auditing.server.threat.constants.ThreatNames;
import com.adventnet.sym.adsm.auditing.server.threat.details.ThreatGroupInfo;
import com.adventnet.sym.adsm.auditing.server.threat.eventschema.DefaultEventSchema;
import com.adventnet.sym.adsm.auditing.server.threat.eventschema.DefaultSchema;
import com.adventnet.sym.adsm.auditing.server.threat.threatchecker.action.ThreatActionInfo;
import com.adventnet.sym.adsm.auditing.server.threat.threatchecker.group.ThreatGroup;
import com.adventnet.sym.adsm.auditing.server.threat.threatchecker.processor.ThreatDumper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.logging.Logger;

import org.ehcache.Cache;

public class SilverTicketDetector
{
    /**
     * Heap cache of logon schemas keyed by correlation key. Entries are written in
     * checkSilverticketStatus and removed for a key once a threat is reported for it.
     */
    public static Cache<String,DefaultSchema> logonEventMap = null;
    /**
     * Disk-backed cache built under the same name and settings entry as logonEventMap.
     */
    public static Cache<String,DefaultSchema> logonPersistEventsMap = null;

    private static Logger logger = Logger.getLogger(SilverTicketDetector.class.getName());
    static
    {
        // Runs once when the class is first loaded, so both maps are set before any static method
        // here is called. If cache creation throws, class initialization fails.
        createCache();
    }

    /**
     * To create cache for storing silver ticket related objects
     */
    public static void createCache()
    {
        // A missing "silverTicketLogonEvents" entry gives null here, and the next line then throws
        // NullPointerException.
        ThreatCacheParams cacheParams = ThreatCacheParams.NON_GROUP_CACHE_MAP.get("silverTicketLogonEvents");
        // The heap cache uses only the heap size, unit and heap TTL from the params.
        logonEventMap = ThreatCacheBuilder.getInstance().createCache("silverTicketLogonEvents", String.class, DefaultSchema.class, cacheParams.heapSize, cacheParams.heapresourceUnit, cacheParams.ttlInHeap);
        // The persistent cache uses only the disk size and disk TTL.
        logonPersistEventsMap = ThreatCacheBuilder.getInstance().createPersistentCache("silverTicketLogonEvents", String.class, DefaultSchema.class, cacheParams.diskSize, cacheParams.ttlInDisk);
    }

    /**
     * To add successful logon events to the cache
     * @param eventTable
     * @param groupInfo
     * @param actionInfo
     */
    public static void addLogonEvents(HashMap<String, Object> eventTable, ThreatGroupInfo groupInfo, ThreatActionInfo actionInfo)
    {
        DefaultSchema loginSuccessSchema = new DefaultEventSchema(eventTable, groupInfo.getRequiredColumns());
        // The key is built from the event's correlation columns plus the threat id, so the same
        // logon data under different threat ids gives separate entries.
        String correlationKey = ThreatGroup.getCorrelationKeyValue(eventTable, groupInfo.getCorrelationKey(), actionInfo.getThreatId());
        // Locks on the key String object, so the check and the removal run as one step for threads
        // that share that instance.
        synchronized (correlationKey)
        {
            // A logon that triggered a report is removed so that it does not stay in the heap
            // cache.
            if(checkSilverticketStatus(loginSuccessSchema, correlationKey, groupInfo, actionInfo))
            {
                CacheMaintainer.removeFromCache(logonEventMap, correlationKey);
            }
        }
    }

    /**
     * To check whether Silver Ticket criteria matches for the given event
     * @param eventSchema
     * @param correlationKey
     * @param groupInfo
     * @param actionInfo
     */
    static boolean checkSilverticketStatus(DefaultSchema eventSchema, String correlationKey, ThreatGroupInfo groupInfo, ThreatActionInfo actionInfo)
    {
        boolean isSilverTicketDetected = false;
        // When the mapping check returns true, this returns false before anything is cached or
        // reported.
        if(GoldenSilverTicketUtil.checkUserDomainMapping((String)eventSchema.schemaMap.get("Account Domain"),(String)eventSchema.schemaMap.get("Account Name"),(String)eventSchema.schemaMap.get("Security ID"),(String)eventSchema.schemaMap.get(ThreatFlyweightConstants.domainController))){
            return isSilverTicketDetected;
        }

        // The logon is cached before the TGS lookup, so it stays in logonEventMap even when no
        // threat is raised.
        CacheMaintainer.putIntoCache(logonEventMap, correlationKey,eventSchema);
        // The TGS entry for this key may sit only in the persistent cache. The switch brings it
        // into the heap so the next read can find it.
        ThreatCacheSwitcher.switchCacheToHeapFromDisk(GoldenTicketDetector.tgsEventsMap, GoldenTicketDetector.tgsPersistEventsMap, correlationKey);
        DefaultSchema  tgsEvent = (DefaultSchema) CacheMaintainer.getFromCache(GoldenTicketDetector.tgsEventsMap, correlationKey);
        // A null result means no TGS event is held for this key, which is the condition that
        // raises the threat.
        if (tgsEvent == null){
            isSilverTicketDetected = true;
            logger.info("Silver ticket attack detected");
            // The report carries this single event, together with its domain controller and domain
            // name.
            ArrayList<HashMap<String,Object>> eventMap = new ArrayList<>();
            eventMap.add(eventSchema.schemaMap);
            ThreatDumper.addThreat(ThreatNames.SILVER_TICKET, actionInfo,(String)eventSchema.schemaMap.get(ThreatFlyweightConstants.domainController), eventSchema.getDomainName(), eventMap, groupInfo.getRequiredColumns());
        }
        return isSilverTicketDetected;
    }

}
