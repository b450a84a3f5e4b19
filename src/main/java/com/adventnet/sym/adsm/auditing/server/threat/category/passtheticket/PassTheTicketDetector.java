/*
 * Keeps TGT issue times per normalised domain, client address and account key in a heap cache
 * backed by a persistent cache. pttChecker reports pass the ticket through
 * PassTheTicketDetectorUtil only after a domain's wait interval has passed since its cache revival
 * time. Revival times are kept in a JSON object and saved as the CACHE_REVIVED_TIME system
 * parameter. At class load the caches are built first, and then the saved revival times are
 * loaded. If the persistent cache holds no entries, every configured domain is restamped with the
 * current time.
 */
package com.adventnet.sym.adsm.auditing.server.threat.category.passtheticket;

import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.auditing.server.threat.cache.builder.ThreatCacheBuilder;
import com.adventnet.sym.adsm.auditing.server.threat.cache.builder.ThreatCacheParams;
import com.adventnet.sym.adsm.auditing.server.threat.cache.util.CacheMaintainer;
import com.adventnet.sym.adsm.auditing.server.threat.constants.ThreatFlyweightConstants;
import com.adventnet.sym.adsm.auditing.server.threat.details.ThreatGroupInfo;
import com.adventnet.sym.adsm.auditing.server.threat.threatchecker.action.ThreatActionInfo;
import com.adventnet.sym.adsm.auditing.server.threat.util.ThreatCommonUtil;
import com.adventnet.sym.adsm.common.server.db.util.DataObjectUtill;

import java.util.HashMap;
import java.util.Iterator;
import java.util.logging.Logger;

import org.ehcache.Cache;
import org.json.JSONObject;

public class PassTheTicketDetector {
    public static HashMap<String, HashMap<String, String>> tgtMap1 = new HashMap<>();
    /**
     * Values are TGT issue times parsed from timeGenerated, keyed by TGTKeyGenerator output.
     */
    public static Cache<String, Long> tgtMap = null;
    public static Cache<String, Long> tgtPersistMap = null;
    /**
     * The wait interval in days, read once at class load with a default of 7. A non-numeric
     * setting throws NumberFormatException during class initialisation.
     */
    static int MapIntervalDays = Integer.valueOf(ThreatCommonUtil.getSysParams("THREAT_MAP_WAIT_INTERVAL", "7"));
    private static Logger logger = Logger.getLogger(PassTheTicketDetector.class.getName());

    /**
     * Maps domain name to revival time in epoch seconds. The static block below replaces this
     * instance with the saved JSON, since field initialisers run in textual order before it.
     */
    static JSONObject cacheRevivedTimeDomains = new JSONObject();

    static {
        // Order matters: cacheEmpty iterates tgtPersistMap, so the caches must be created first.
        createCache("tgtDetails");
        cacheEmpty(tgtPersistMap);
    }

    public static PassTheTicketDetector getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private static class SingletonHolder {
        public static final PassTheTicketDetector INSTANCE = new PassTheTicketDetector();
    }

    private static void createCache(String cacheName) {
        ThreatCacheParams cacheParams = ThreatCacheParams.NON_GROUP_CACHE_MAP.get(cacheName);
        tgtMap = ThreatCacheBuilder.getInstance().createCache(cacheName, String.class, Long.class, cacheParams.heapSize, cacheParams.heapresourceUnit, cacheParams.ttlInHeap);
        tgtPersistMap = ThreatCacheBuilder.getInstance().createPersistentCache(cacheName, String.class, Long.class, cacheParams.diskSize, cacheParams.ttlInDisk);
    }


    /**
     * Caches the TGT time under the key built from domain name, client address and account name.
     * @param eventTable
     */
    public static void addTGT(HashMap<String, Object> eventTable) {
        // Only the heap cache is written. The client address goes through toString, so it may be
        // any non-null type, while the timeGenerated text must parse as a long.
        CacheMaintainer.putIntoCache(PassTheTicketDetector.tgtMap, TGTKeyGenerator((String) eventTable.get(ThreatFlyweightConstants.domainName), eventTable.get(ThreatFlyweightConstants.clientAddress).toString(), (String) eventTable.get(ThreatFlyweightConstants.accountName)), Long.parseLong(eventTable.get(ThreatFlyweightConstants.timeGenerated).toString()));
    }

    public static String TGTKeyGenerator(String domainName, String clientAddress, String accountName) {
        accountName = accountName.contains("@") ? accountName.substring(0, accountName.indexOf("@")) : accountName.contains("\\") ? accountName.substring(accountName.indexOf("\\") + 1) : accountName;
        clientAddress = (clientAddress.contains("::") || clientAddress.contains("::ffff:")) ? clientAddress.contains("::ffff:") ? clientAddress.replace("::ffff:", "") : clientAddress.replace("::", "") : clientAddress;
        return new StringBuilder(domainName).append(clientAddress).append(accountName).toString().toLowerCase().intern();
    }


    /**
     * Checks for pass the ticket once the domain's cache has been collected for the wait interval.
     *
     * @param eventTable
     * @param threatGroupInfo
     * @param actionInfo
     */
    public static void pttChecker(HashMap<String, Object> eventTable, ThreatGroupInfo threatGroupInfo, ThreatActionInfo actionInfo) {
        String domainNameTemp = (String) eventTable.get(ThreatFlyweightConstants.domainName);
        //Cache Revived Times --> DomainName,Time
        if (cacheRevivedTimeDomains.optString(domainNameTemp, "0").equals("0")) {   //New Domains
            cacheRevivedTimeDomains.put(domainNameTemp, (System.currentTimeMillis() / 1000L));
            ThreatCommonUtil.setSysParams("CACHE_REVIVED_TIME", cacheRevivedTimeDomains.toString());
        }
        // With the default 7 days the interval is 604800 seconds. A domain revived at 1,000,000 is
        // checked only once the clock passes 1,604,800, and until then no pass the ticket is
        // reported for it.
        if (cacheRevivedTimeDomains.optLong(domainNameTemp, 0) + ((MapIntervalDays) * 24 * 60 * 60) < (System.currentTimeMillis() / 1000L)) {
            PassTheTicketDetectorUtil.checkPasstheTicketStatus(eventTable, threatGroupInfo, actionInfo);
        }
    }

    private static void cacheEmpty(Cache tgtPersistMap) {
        // Loads the saved revival times; an unset parameter yields an empty object.
        String configuredJson = ThreatCommonUtil.getSysParams("CACHE_REVIVED_TIME", "{}");
        cacheRevivedTimeDomains = new JSONObject(configuredJson);
        Iterator<Cache.Entry<String, Long>> iterator = tgtPersistMap.iterator();
        // An empty persistent TGT cache means there is no collected history, so all configured
        // domains restart their wait interval.
        if (!iterator.hasNext()) {
            configuredDomains();
        }
    }

    private static void configuredDomains() {
        try {
            DataObject domainConfigurationDO = DataObjectUtill.getDataObjectFromCriteria("ADSMDomainConfiguration", (Criteria) null);
            if (!domainConfigurationDO.isEmpty()) {
                Iterator<Row> Rows = domainConfigurationDO.getRows("ADSMDomainConfiguration");
                while (Rows.hasNext()) {
                    Row row = Rows.next();
                    String domain_name = (String) row.get("DOMAIN_NAME");
                    // Every row is stamped with the same "now" in seconds, overwriting any saved
                    // revival time for that domain, and the map is saved once after the loop.
                    cacheRevivedTimeDomains.put(domain_name, (System.currentTimeMillis() / 1000L));
                }
                ThreatCommonUtil.setSysParams("CACHE_REVIVED_TIME", cacheRevivedTimeDomains.toString());
            }
        } catch (Exception e) {
            // A failed query is only printed, which leaves the revival times as loaded from the
            // system parameter.
            e.printStackTrace();
        }
    }
}
