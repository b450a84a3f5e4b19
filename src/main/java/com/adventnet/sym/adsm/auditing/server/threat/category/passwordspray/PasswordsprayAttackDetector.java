/*
 * Collects failed-logon events per correlation key into a time-ordered list. The list is held in a
 * heap cache backed by a persistent disk cache. Once the list holds at least the group's
 * configured count, it is handed to PasswordsprayAttackDetectorUtil.checkPwdSpray. The static
 * initializer builds both caches and loads the threshold and window settings before any instance
 * is used. addIntoPSMap restores a key's list from disk to heap, may filter the event, appends it
 * in time order, writes the list back and runs the check, all while holding a lock on the key
 * string.
 */
package com.adventnet.sym.adsm.auditing.server.threat.category.passwordspray;

import com.adventnet.sym.adsm.auditing.server.threat.cache.builder.ThreatCacheBuilder;
import com.adventnet.sym.adsm.auditing.server.threat.cache.builder.ThreatCacheParams;
import com.adventnet.sym.adsm.auditing.server.threat.cache.switcher.ThreatCacheSwitcher;
import com.adventnet.sym.adsm.auditing.server.threat.cache.util.CacheMaintainer;
import com.adventnet.sym.adsm.auditing.server.threat.constants.ThreatFlyweightConstants;
import com.adventnet.sym.adsm.auditing.server.threat.details.ThreatGroupInfo;
import com.adventnet.sym.adsm.auditing.server.threat.eventschema.DefaultEventSchema;
import com.adventnet.sym.adsm.auditing.server.threat.eventschema.DefaultSchema;
import com.adventnet.sym.adsm.auditing.server.threat.threatchecker.action.ThreatActionInfo;
import com.adventnet.sym.adsm.auditing.server.threat.threatchecker.group.ThreatGroup;
import com.adventnet.sym.adsm.auditing.server.threat.util.SortedArrayList;
import com.adventnet.sym.adsm.auditing.server.threat.util.ThreatCommonUtil;
import com.adventnet.sym.adsm.common.server.util.MachineTypeUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.logging.Logger;

import org.ehcache.Cache;

public class PasswordsprayAttackDetector
{

    /**
     * Heap-tier cache of event lists keyed by correlation value; addIntoPSMap reads and writes it.
     */
    public static Cache<String, SortedArrayList> eventsCountMap        = null;
    /**
     * Disk-tier counterpart, which ThreatCacheSwitcher consults before each heap lookup.
     */
    public static Cache<String, SortedArrayList> persistEventsCountMap = null;
    /**
     * Number of distinct account names within one window that checkThreshold treats as a spray; it
     * is 10 unless configuration supplies a value.
     */
    protected static Integer psThressholdCount = 10;
    /**
     * Window length passed to ThreatThresholdChecker.checkThresholdTime; it is 5 * 60 = 300 by
     * default.
     */
    protected static Integer expiryLifeTime = 5 * 60;
    private static Logger logger = Logger.getLogger(PasswordsprayAttackDetector.class.getName());
    private static HashMap<String, ArrayList<DefaultSchema>> pwdSprayMap = new HashMap<String, ArrayList<DefaultSchema>>();
    /**
     * Orders events by generated time so that SortedArrayList.add keeps the list ascending, which
     * the sliding-window scan in checkPwdSpray relies on.
     */
    Comparator<DefaultSchema> timeComparator = new Comparator<DefaultSchema>()
    {
        @Override
        public int compare(DefaultSchema u1, DefaultSchema u2)
        {
            return u1.getTimeGenerated().compareTo(u2.getTimeGenerated());
        }
    };

    /**
     * Runs once when the class loads, so the caches exist and the settings are loaded before
     * getInstance or the subclass uses them.
     */
    static
    {
        createCache();
        Integer countTemp = (Integer) ThreatCommonUtil.getFirstGroupInfoColumn("AUDThreatInfo:THREAT_INFO_ID:10", "EVENT_COUNT");
        Integer lifeTemp = (Integer) ThreatCommonUtil.getFirstGroupInfoColumn("AUDThreatInfo:THREAT_INFO_ID:10", "THRESHOLD_COUNT_WITHIN");
        // A missing configured column falls back to the default instead of leaving the field null.
        psThressholdCount = (countTemp == null) ? 10 : countTemp.intValue();
        expiryLifeTime = (lifeTemp == null) ? 5 * 60 : lifeTemp.intValue();//expiryLifeTime default is 5 minutes
    }

    public static PasswordsprayAttackDetector getInstance()
    {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Both caches are created under the same name, using the size and time-to-live parameters
     * registered for this category in NON_GROUP_CACHE_MAP.
     */
    public static void createCache()
    {
        ThreatCacheParams cacheParams = ThreatCacheParams.NON_GROUP_CACHE_MAP.get("PasswordSpray");
        eventsCountMap = ThreatCacheBuilder.getInstance().createCache("PasswordSpray", String.class, SortedArrayList.class, cacheParams.heapSize, cacheParams.heapresourceUnit, cacheParams.ttlInHeap);
        persistEventsCountMap = ThreatCacheBuilder.getInstance().createPersistentCache("PasswordSpray", String.class, SortedArrayList.class, cacheParams.diskSize, cacheParams.ttlInDisk);
    }

    /**
     * The key is built from the group's correlation columns and the threat id, so events that
     * share those values accumulate in one list.
     */
    public void addIntoPSMap(HashMap<String, Object> eventTable, ThreatGroupInfo groupInfo, ThreatActionInfo actionInfo)
    {
        ThreatCommonUtil.preModifyClientIP(eventTable);
        DefaultSchema logonFailureSchema = new DefaultEventSchema(eventTable, groupInfo.getRequiredColumns());
        String pwdSprayKeyName = ThreatGroup.getCorrelationKeyValue(eventTable, groupInfo.getCorrelationKey(), actionInfo.getThreatId());
        synchronized (pwdSprayKeyName)
        {
            // Pulls any disk-held list for the key into the heap tier so that the following lookup
            // sees it.
            ThreatCacheSwitcher.switchCacheToHeapFromDisk(eventsCountMap, persistEventsCountMap, pwdSprayKeyName);
            SortedArrayList<DefaultSchema> pwdSprayTGTs = CacheMaintainer.getFromCache(eventsCountMap, pwdSprayKeyName) != null ? CacheMaintainer.getFromCache(eventsCountMap, pwdSprayKeyName) : new SortedArrayList<>();
            // The filter applies only to events whose machine type matches 1; when the filter
            // returns true, the event is dropped without touching the cache.
            if(MachineTypeUtil.checkMachineTypeExists((Long) eventTable.get(ThreatFlyweightConstants.machineType), Arrays.asList(1L)))
            {
                if (ThreatCommonUtil.filterCheckForBFandPS(pwdSprayTGTs,logonFailureSchema, actionInfo))
                {
                    return;
                }
            }
            pwdSprayTGTs.add(logonFailureSchema, timeComparator);
            // The list is stored back before the check, and checkPwdSpray then removes consumed or
            // stale events from this same list object in place.
            CacheMaintainer.putIntoCache(eventsCountMap, pwdSprayKeyName, pwdSprayTGTs);
            // The scan needs at least count events to form one window.
            if (pwdSprayTGTs.size() >= groupInfo.getCount())
            {
                PasswordsprayAttackDetectorUtil.checkPwdSpray(pwdSprayTGTs, groupInfo, actionInfo);
            }
        }
    }

    private static class SingletonHolder
    {
        public static final PasswordsprayAttackDetector INSTANCE = new PasswordsprayAttackDetector();
    }

}
