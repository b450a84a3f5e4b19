/*
 * Keeps an in-memory cache of Active Directory users, groups, computers and foreign security
 * principals, so that audit code can turn a SID, GUID, account name or logon name into the
 * object's other attributes. Each object is a nine-slot string list in adObjCache under an
 * increasing integer id, and four bidirectional index maps take "domain::lowercased value" to that
 * id. A lookup tries the cache, then a database row, then an LDAP or global catalog query, and
 * caches what it finds. getInstance must run first, since it fills OBJ_CLASS, builds the maps,
 * sizes the cache from the heap and starts a background preload.
 */
package com.adventnet.sym.adsm.common.server.objects;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.Range;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.auditing.server.monitor.WellKnownSIDConstants;
import com.adventnet.sym.adsm.auditing.server.monitor.WellKnownSIDsHandler;
import com.adventnet.sym.adsm.auditing.server.util.EventDataUtil;
import com.adventnet.sym.adsm.common.server.ADHandler;
import com.adventnet.sym.adsm.common.server.DomainDetailsAPI;
import com.adventnet.sym.adsm.common.server.adobjectscache.ADObjectsHandler;
import com.adventnet.sym.adsm.common.server.adobjectscache.AdObjectUtil;
import com.adventnet.sym.adsm.common.server.model.ObjectClass;
import com.adventnet.sym.adsm.common.server.objects.LuceneDataFetch.LuceneDataIndexReader;
import com.adventnet.sym.adsm.common.server.objects.LuceneDataFetch.LuceneDataUtil;
import com.adventnet.sym.adsm.common.server.objects.SDDL.SDDLHandler;
import com.adventnet.sym.adsm.common.server.util.ADSMPersUtil;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.collections.BidiMap;
import org.apache.commons.collections.bidimap.DualHashBidiMap;

/**
 * All state is static, so every reference obtained through getInstance works on the same cache,
 * indexes and lists.
 */
public final class ADAPObjectCacheAPI {

    /**
     * Volatile so that the unlocked null check in getInstance sees a fully built instance once
     * another thread has published it.
     */
    private static volatile ADAPObjectCacheAPI instance;
    private static Logger reportLogger = Logger.getLogger("ReportLogger");
    /**
     * Object classes tried in the order user, group, computer, foreignSecurityPrincipal. The list
     * is filled once inside getInstance and stays empty until then. Membership decides whether an
     * LDAP result is cached directly, and the first element alone is the class list of
     * getSidFromName.
     */
    private static final List<String> OBJ_CLASS;
    /**
     * Entry limit of adObjCache, above which the least recently used entry is evicted.
     * removeEldestEntry reads it on every insertion, so a change takes effect without rebuilding
     * the map. It is set first from the parameter table and then overwritten by getCacheSize.
     */
    public static int cACHE_MAX_COUNT = 100000;
    private static final int FAIL_RETRIES = 10;
    /**
     * Last id handed out. It is incremented under hashUpdateObject before each cache put, so ids
     * start at 1 and are not reused, even after clearCache replaces the maps.
     */
    private static int uniqueId;
    /**
     * When true, nativeCall repeats an LDAP query that found nothing against the global catalog.
     */
    private static Boolean iS_GC_RESOLVE_REQUIRED = Boolean.TRUE;
    /**
     * When false, the preload thread started by initializeCache does nothing.
     */
    public static Boolean iS_INIT_AD_OBJECT_CACHE = Boolean.TRUE;
    /**
     * Enables the extra "[D]" trace lines written by the lookup methods.
     */
    public static Boolean iS_Event_print_Needed = Boolean.FALSE;
    public static Boolean isLocalParserNeeded = Boolean.TRUE;
    public static Boolean isSddlParseEnabled = Boolean.TRUE;
    /**
     * Object lists by id. Each list has one slot per ADAttrs constant, at that constant's attrId,
     * except the three-element lists from insertIntoCacheForGCMScalls. clearCache builds it as an
     * access-ordered map, so even get reorders entries and must run under hashUpdateObject.
     */
    public static LinkedHashMap<Integer, ArrayList<String>> adObjCache;
    /**
     * Maps a distinguished name, exactly as passed in, to an object GUID. It is access-ordered but
     * has no eviction rule, so cACHE_MAX_COUNT does not cap its size.
     */
    private static LinkedHashMap<String, String> ouCache;
    /**
     * One index map per indexed attribute, named "map" plus attrId: "map0", "map1", "map3" and
     * "map7" for SID, GUID, SAM and LOGON_NAME. Keys are domain + "::" + lowercased value and
     * values are adObjCache ids. The bidirectional form lets eviction drop every key of an id by
     * its value.
     */
    private static HashMap<String, BidiMap> adAttrsIndex;
    /**
     * Failure counts keyed domain::attribute::value, kept by handleFail.
     */
    private static HashMap<String, Integer> failedCalls;
    public static HashMap<String, String> tempCacheForGC;
    /**
     * Lock for the singleton creation and for adObjCache, adAttrsIndex and failedCalls. It is
     * created in the static block, before any method can synchronize on it.
     */
    private static Object hashUpdateObject;
    /**
     * Names known to be domain controllers, grown by updateDCList.
     */
    static ArrayList<String> dcList;
    /**
     * Names already checked and not found among the domain controllers, so isDC does not reload
     * the table for them again.
     */
    static ArrayList<String> nonDcList;
    /**
     * Operating system version per source computer, filled lazily by getOsVersion.
     */
    private static HashMap<String, String> osVersionMap;
    /**
     * Domain name last resolved by getObjectAttrFromSID. It is static, so concurrent callers share
     * and overwrite it.
     */
    public static String dispDomainName;
    /**
     * When false, foreign SIDs skip the local call and take the global catalog branch. Both SID
     * resolvers set it back to true after a lookup completes.
     */
    public static boolean isLocalCallNeeded;
    public static boolean isLuceneInitialized;
    public static boolean isLuceneScheduleTaskEnabled;
    /**
     * Well-known SID map per domain, loaded by getForeignPrincipal and emptied by clearCache.
     */
    private static Map<String, HashMap<String, ArrayList<String>>> wellKnownSidCache;

    /**
     * Searches ADAttrs linearly by database column name and returns null for an unknown name. An
     * empty name matches OBJ_CLASS, whose column name is empty. Callers that chain .attrId on the
     * result throw NullPointerException when the name is unknown.
     */
    public ADAttrs getADAttr(final String dbColumnName) {
        for (final ADAttrs attr : ADAttrs.values()) {
            if (attr.dbColumnName.equals(dbColumnName)) {
                return attr;
            }
        }
        return null;
    }

    /**
     * Collects the constants whose isIndexed flag is set, in declaration order. The array length 4
     * matches the four flagged constants, SID, GUID, SAM and LOGON_NAME; flagging another constant
     * would overflow it.
     */
    public ADAttrs[] getIndexedADAttrs() {
        final ADAttrs[] ret = new ADAttrs[4];
        int i = 0;
        for (final ADAttrs attr : ADAttrs.values()) {
            if (attr.isIndexed) {
                ret[i++] = attr;
            }
        }
        return ret;
    }

    /**
     * Double-checked lazy creation. Inside the lock the order matters: clearCache builds the maps,
     * OBJ_CLASS is filled, the parameters are read, the limit is computed from the heap, and only
     * then does the preload thread start, so it sees the final limit. Later calls return the same
     * instance without repeating any of this.
     */
    public static ADAPObjectCacheAPI getInstance() {
        if (ADAPObjectCacheAPI.instance == null) {
            synchronized (ADAPObjectCacheAPI.hashUpdateObject) {
                if (ADAPObjectCacheAPI.instance == null) {
                    ADAPObjectCacheAPI.instance = new ADAPObjectCacheAPI();
                    ADAPObjectCacheAPI.instance.clearCache();
                    // These classes are added only when the instance is first created, so
                    // OBJ_CLASS does not grow with repeated calls.
                    ADAPObjectCacheAPI.OBJ_CLASS.add("user");
                    ADAPObjectCacheAPI.OBJ_CLASS.add("group");
                    ADAPObjectCacheAPI.OBJ_CLASS.add("computer");
                    ADAPObjectCacheAPI.OBJ_CLASS.add("foreignSecurityPrincipal");
                    initializeCacheVariables();
                    AdObjectCache.getInstance();
                    getCacheSize();
                    initializeCache();
                    // The Lucene search count runs only when the store flag is the text true, in
                    // any case.
                    if((LuceneDataUtil.isLuceneStoreNeeded).equalsIgnoreCase("true")){
                        LuceneDataUtil.getInstance().returnLuceneSearchCount();
                    }
                }
            }
        }
        return ADAPObjectCacheAPI.instance;
    }

    /**
     * Derives cACHE_MAX_COUNT from memory: free heap plus the part of the maximum heap not yet
     * allocated, in units of a million bytes, times the configured percentage, times 625 entries
     * per unit. For example, max 1000, total 500 and free 200 give 700; at 20 percent that is 140,
     * so the limit becomes 87500. A missing or non-numeric percentage throws in Integer.valueOf,
     * the stack trace is printed and the previous limit stays.
     */
    public static void getCacheSize() {
        try {
            long heapSize; // Size of the Heap         
            long heapMaxSize;// Maximum size of Heap that JVM would try to use.
            long heapFreeSize; // Amount of free memory in Heap 

            heapSize = Runtime.getRuntime().totalMemory() / 1000 / 1000;
            heapMaxSize = Runtime.getRuntime().maxMemory() / 1000 / 1000;
            heapFreeSize = Runtime.getRuntime().freeMemory() / 1000 / 1000;
            Integer freeMemPercentage = Integer.valueOf(ADSMPersUtil.getAdObjectCacheParams("accq_cache_free_mem_percentage"));
            long totalFreeMemory = heapFreeSize + (heapMaxSize - heapSize);
            float temp = (totalFreeMemory * (freeMemPercentage / 100f));
            int cacheMaxSize = Math.round(temp) * 625;

            cACHE_MAX_COUNT = cacheMaxSize;
            reportLogger.log(Level.INFO, "heapSize : " + heapSize + " heapMaxSize : "
                    + heapMaxSize + " heapFreeSize :" + heapFreeSize + " freeMemPercentage : " + freeMemPercentage);
            reportLogger.log(Level.INFO, "cACHE_MAX_COUNT : " + cACHE_MAX_COUNT);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Starts a thread that preloads users into the cache. This method returns at once, and lookups
     * made meanwhile fall through to the database. Users are loaded domain by domain in pages of
     * 10000 rows, and loading stops once the running total across all domains passes
     * cACHE_MAX_COUNT. An exception ends the thread after its stack trace is printed.
     */
    public static void initializeCache() {
        final Thread thread = new Thread("initializeADObjectCache") {
            @Override
            public void run() {
                try {
                    if (ADAPObjectCacheAPI.iS_INIT_AD_OBJECT_CACHE) {
                        String name;
                        ArrayList<String> domainList = new ArrayList<String>();
                        // Only configuration rows whose DOMAIN_TYPE is DOMAIN supply the domain
                        // names to preload.
                        Criteria criteria2 = new Criteria(Column.getColumn("ADSMDomainConfiguration", "DOMAIN_TYPE"), "DOMAIN", 0);
                        DataObject dataObject = CommonUtil.getPersistence().get("ADSMDomainConfiguration",criteria2);                                                
                        // The for header appends name after each body run, so each row's
                        // DOMAIN_NAME is added once.
                        for (Iterator iterator = dataObject.getRows("ADSMDomainConfiguration"); iterator.hasNext(); domainList.add(name)) {
                            Row row = (Row) iterator.next();
                            name = (String) row.get("DOMAIN_NAME");
                        }
                        // Columns selected for each cached user. insertIntoCache later reads them
                        // by column name, not by position.
                        String[] columns = {"SID_STRING", "OBJECT_GUID", "NAME", "SAM_ACCOUNT_NAME", "DISPLAY_NAME", "CANONICAL_NAME", "LOGON_NAME", "DISTINGUISHED_NAME"};
                        int count = 0;
                        reportLogger.log(Level.INFO, "domains:" + domainList);
                        // Cutoff in seconds, 48 hours before now. Only users whose TIME_GENERATED
                        // in the joined last-logon table passes the criterion against this cutoff
                        // are preloaded.
                        long currentSystemTime = System.currentTimeMillis()/1000;
                        long timeBefore36Hours = currentSystemTime - (48 * 60 * 60);
                        for (int i = 0; i < domainList.size(); i++) {
                            Table table = Table.getTable("ADSMUserGeneralDetails");
                            SelectQuery sq = new SelectQueryImpl(table);
                            // Joins each user's SID_STRING to USER_SID in the last-logon table, so
                            // users can be filtered and ordered by their last logon time.
                            Join sqJoin = new Join("ADSMUserGeneralDetails", "AUDUserLastLogonInfo", new String[] {"SID_STRING"}, new String[] {"USER_SID"}, 2);
                            sq.addJoin(sqJoin);
                            Column col = Column.getColumn("ADSMUserGeneralDetails", "IS_DELETED");
                            // Matches IS_DELETED against 0 and is then narrowed to the current
                            // domain.
                            Criteria criteria = new Criteria(col, 0, 0);
                            criteria = criteria.and(new Criteria(Column.getColumn("ADSMUserGeneralDetails", "DOMAIN_NAME"), domainList.get(i).toString(), 0));
                            Criteria crit2 = new Criteria(new Column("AUDUserLastLogonInfo","TIME_GENERATED"), timeBefore36Hours, 4);
                            Criteria crit3 = criteria.and(crit2);
                            sq.setCriteria(crit3);
                            sq.addSelectColumn(Column.getColumn("ADSMUserGeneralDetails", columns[0]));
                            sq.addSelectColumn(Column.getColumn("ADSMUserGeneralDetails", columns[1]));
                            sq.addSelectColumn(Column.getColumn("ADSMUserGeneralDetails", columns[2]));
                            sq.addSelectColumn(Column.getColumn("ADSMUserGeneralDetails", columns[3]));
                            sq.addSelectColumn(Column.getColumn("ADSMUserGeneralDetails", columns[4]));
                            sq.addSelectColumn(Column.getColumn("ADSMUserGeneralDetails", columns[5]));
                            sq.addSelectColumn(Column.getColumn("ADSMUserGeneralDetails", columns[6]));
                            sq.addSelectColumn(Column.getColumn("ADSMUserGeneralDetails", columns[7]));
                            sq.addSelectColumn(Column.getColumn("AUDUserLastLogonInfo","TIME_GENERATED"));
                            // Orders rows by TIME_GENERATED with the ascending flag off. When the
                            // limit cuts loading short, the rows already loaded are those at the
                            // head of this order.
                            sq.addSortColumn(new SortColumn(Column.getColumn("AUDUserLastLogonInfo","TIME_GENERATED"),false));                            
                            // The first page starts at row 1. After each fetch startRange takes
                            // the old endRange, so later pages start at 10000, 20000 and so on,
                            // each asking for up to range rows.
                            int startRange = 1;
                            int endRange = 10000;
                            int range = 10000;
                            int domainCount = 0;
                            reportLogger.log(Level.INFO, "count is:" + count + " Domain Count:" + domainCount);
                            // The count carries over from earlier domains, and once it passes the
                            // limit the loop over domains ends.
                            if(count > ADAPObjectCacheAPI.cACHE_MAX_COUNT){
                                reportLogger.log(Level.INFO, "Initialize ADOBjectCache:Domain:" + domainList.get(i) + ":Cache count:" + count + " exceeds 1 max count:" + ADAPObjectCacheAPI.cACHE_MAX_COUNT);
                                break;
                            }
                            while (Boolean.TRUE) {
                                DataObject initialDO;
                                Row row;
                                int batchCount = 0;
                                // The same limit is checked before each page, so a domain can stop
                                // partway through.
                                if(count > ADAPObjectCacheAPI.cACHE_MAX_COUNT){
                                    reportLogger.log(Level.INFO, "Initialize ADOBjectCache:Domain:" + domainList.get(i) + ":Cache count:" + count + " exceeds 2 max count:" + ADAPObjectCacheAPI.cACHE_MAX_COUNT);
                                    break;
                                }
                                reportLogger.log(Level.INFO, "Initialize ADOBjectCache: Domain:" + domainList.get(i) + ":startRange:" + startRange + ", endRange:" + endRange + " ,range:" + range);
                                sq.setRange(new Range(startRange, range));
                                startRange = endRange;
                                endRange = endRange + range;
                                reportLogger.log(Level.INFO, "Select Query" + sq.toString());                                
                                initialDO = CommonUtil.getPersistence().get(sq);
                                // An empty page means the domain has no more rows.
                                if (initialDO.isEmpty()) {
                                    reportLogger.log(Level.INFO, "Initialize ADOBjectCache:All rows are processed for domain:" + domainList.get(i) + " ADObject Cache Size:" + ADAPObjectCacheAPI.adObjCache.size() + " Count is:" + count + " Domain Count:" + domainCount);
                                    break;
                                }                              
                                final Iterator iter = initialDO.getRows("ADSMUserGeneralDetails");
                                while (iter.hasNext()) {
                                    row = (Row) iter.next();
                                    count++;
                                    domainCount++;
                                    batchCount++;                                   
                                    // Every row is inserted as a user of this domain.
                                    // insertIntoCache skips a row whose domain::SID key is already
                                    // indexed, and a put may evict an older entry once the limit
                                    // is passed. The counters also count skipped rows.
                                    ADAPObjectCacheAPI.instance.insertIntoCache(row, "user", domainList.get(i));
                                }
                                // A page shorter than range is the last one, which saves an extra
                                // empty query.
                                if (!(batchCount == range)) {
                                    reportLogger.log(Level.INFO, "Initialize ADOBjectCache:Domain:All rows are processed for domain:" + domainList.get(i) + ":Cache count:" + count + "Batch Count:" + batchCount + " No more rows in the table:" + ADAPObjectCacheAPI.cACHE_MAX_COUNT);
                                    break;
                                }

                            }

                        }

                        reportLogger.log(Level.INFO, "ADObject Cache Size:" + ADAPObjectCacheAPI.adObjCache.size() + " Count:" + count);
                        reportLogger.log(Level.INFO, "ADObject Cache:" + ADAPObjectCacheAPI.adObjCache.size());
                    }                   
                    
                } catch (final Exception ex) {
                    ex.printStackTrace();
                }
            }
        };
        thread.start();
    }

    /**
     * Overrides the defaults with values from the cache parameter table and the general parameter
     * table. A null value keeps the current setting. Other text is parsed with Boolean.valueOf,
     * which is true only for true in any case, or with Integer.valueOf. A non-numeric count
     * throws, and the settings read after it keep their defaults.
     */
    private static void initializeCacheVariables() {
        try {
            final String gcParamValue = ADSMPersUtil.getAdObjectCacheParams("IS_GC_RESOLVE_REQUIRED");
            ADAPObjectCacheAPI.iS_GC_RESOLVE_REQUIRED = ((gcParamValue == null) ? ADAPObjectCacheAPI.iS_GC_RESOLVE_REQUIRED : Boolean.valueOf(gcParamValue));
            final String cacheParamValue = ADSMPersUtil.getAdObjectCacheParams("AD_OBJECT_CACHE_MAX_COUNT");
            ADAPObjectCacheAPI.cACHE_MAX_COUNT = ((cacheParamValue == null) ? ADAPObjectCacheAPI.cACHE_MAX_COUNT : Integer.valueOf(cacheParamValue));
            final String initCacheValue = ADSMPersUtil.getAdObjectCacheParams("IS_INIT_AD_OBJECT_CACHE");
            ADAPObjectCacheAPI.iS_INIT_AD_OBJECT_CACHE = ((initCacheValue == null) ? ADAPObjectCacheAPI.iS_INIT_AD_OBJECT_CACHE : Boolean.valueOf(initCacheValue));
            final String isEventPrintNeeded = ADSMPersUtil.getAdObjectCacheParams("IS_EVENT_PRINT_NEEDED");
            ADAPObjectCacheAPI.iS_Event_print_Needed = ((isEventPrintNeeded == null) ? ADAPObjectCacheAPI.iS_Event_print_Needed : Boolean.valueOf(isEventPrintNeeded));
            final String isLocalParseNeeded = ADSMPersUtil.getSyMParameter("IS_LOCAL_PARSE_NEEDED");
            ADAPObjectCacheAPI.isLocalParserNeeded = ((isLocalParseNeeded == null) ? ADAPObjectCacheAPI.isLocalParserNeeded : Boolean.valueOf(isLocalParseNeeded));
            final String isSddlParserEnabled = ADSMPersUtil.getSyMParameter("IS_SDDL_PARSER_ENABLED");
            ADAPObjectCacheAPI.isSddlParseEnabled = ((isSddlParserEnabled == null) ? ADAPObjectCacheAPI.isSddlParseEnabled : Boolean.valueOf(isSddlParserEnabled));
            reportLogger.log(Level.INFO, "IS_GC_RESOLVE_REQUIRED:" + ADAPObjectCacheAPI.iS_GC_RESOLVE_REQUIRED);
            reportLogger.log(Level.INFO, "AD_OBJECT_CACHE_MAX_COUNT:" + ADAPObjectCacheAPI.cACHE_MAX_COUNT);
            reportLogger.log(Level.INFO, "IS_INIT_AD_OBJECT_CACHE:" + ADAPObjectCacheAPI.iS_INIT_AD_OBJECT_CACHE);
            reportLogger.log(Level.INFO, "IS_EVENT_PRINT_NEEDED:" + ADAPObjectCacheAPI.iS_Event_print_Needed);
            reportLogger.log(Level.INFO, "IS_LOCAL_PARSE_NEEDED:" + ADAPObjectCacheAPI.isLocalParserNeeded);
            reportLogger.log(Level.INFO, "IS_SDDL_PARSER_ENABLED:" + ADAPObjectCacheAPI.isSddlParseEnabled);
        } catch (final Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Replaces, rather than empties, the object cache, the index maps, the failure counts and the
     * OU cache under the lock, and clears the well-known SID cache. Ids keep counting from
     * uniqueId. The initial capacity uses cACHE_MAX_COUNT at call time, but the eviction check
     * reads the field on each insertion.
     */
    public void clearCache() {
        synchronized (ADAPObjectCacheAPI.hashUpdateObject) {
            // The true argument orders iteration by access, so the eldest entry is the least
            // recently used one and get moves an entry to the end.
            ADAPObjectCacheAPI.adObjCache = new LinkedHashMap<Integer, ArrayList<String>>(ADAPObjectCacheAPI.cACHE_MAX_COUNT + 1, 0.75f, true) {
                private static final long serialVersionUID = 1L;

                @Override
                protected boolean removeEldestEntry(final Map.Entry eldest) {
                    final Boolean remove = size() > ADAPObjectCacheAPI.cACHE_MAX_COUNT;
                    if (remove) {
                        final Integer uniqueId = (Integer) eldest.getKey();
                        for (final ADAttrs attr : getIndexedADAttrs()) {
                            ADAPObjectCacheAPI.adAttrsIndex.get("map" + attr.attrId).removeValue(uniqueId);
                        }
                    }
                    return remove;
                }
            };
            ADAPObjectCacheAPI.adAttrsIndex = new HashMap<String, BidiMap>();
            // Creates one empty bidirectional map per indexed attribute, named as getADObj
            // expects.
            for (final ADAttrs attr2 : getIndexedADAttrs()) {
                ADAPObjectCacheAPI.adAttrsIndex.put("map" + attr2.attrId, new DualHashBidiMap());
            }
            ADAPObjectCacheAPI.failedCalls = new HashMap<String, Integer>();
            ADAPObjectCacheAPI.ouCache = new LinkedHashMap<String, String>(ADAPObjectCacheAPI.cACHE_MAX_COUNT + 1, 0.75f, true);
            wellKnownSidCache.clear();
        }
    }

    /**
     * Rebuilds the cache from scratch. It is emptied at once and refilled by a new background
     * preload thread, and in between lookups fall through to the database.
     */
    public void checkCacheStatus() {
        try {
            this.clearCache();
            initializeCache();
        } catch (final Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Looks up the index named mapName with the full domain::value key and returns the cached list
     * for the id found, or null. The value part of the key must already be lowercased, as the
     * other getADObj builds it. A mapName without an index gives a null map and a
     * NullPointerException. The lock is needed because get reorders the access-ordered map.
     */
    public List<String> getADObj(final String mapName, final String mapValue) throws Exception {
        List<String> retList = null;
        synchronized (ADAPObjectCacheAPI.hashUpdateObject) {
            final Integer mapId = (Integer) ADAPObjectCacheAPI.adAttrsIndex.get(mapName).get(mapValue);
            if (mapId != null) {
                retList = ADAPObjectCacheAPI.adObjCache.get(mapId);
            }
        }
        return retList;
    }

    /**
     * Resolves a distinguished name to an object GUID, first from ouCache, then from the database
     * as an organizationalUnit, and failing that as a container. A database hit is put into
     * ouCache and read back from it. Returns null when neither class finds a row. The domain is
     * lowercased and normalized by DomainDetailsAPI only for the database query, and null becomes
     * nullDomain.
     */
    public String getOUGUIDFromDN(String domainName, final String attrValue) { //No I18N
        String ouGUID = null;
        String retType = "";
        try {
            ouGUID = ADAPObjectCacheAPI.ouCache.get(attrValue);
            if (ouGUID == null) {

                if (domainName != null) {
                    domainName = domainName.toLowerCase();
                    domainName = DomainDetailsAPI.getDomainName(domainName);
                } else {
                    domainName = "nullDomain"; //No I18N
                }
                Boolean success = ouTableCall(domainName, attrValue, "organizationalUnit"); //No I18N
                if (success) {
                    retType = "DB"; //No I18N
                    ouGUID = ADAPObjectCacheAPI.ouCache.get(attrValue);
                } else {
                    success = ouTableCall(domainName, attrValue, "container"); //No I18N
                    if (success) {
                        retType = "DB"; //No I18N
                        ouGUID = ADAPObjectCacheAPI.ouCache.get(attrValue);
                    }
                }

            }
        } catch (final Exception ex) {
            ex.printStackTrace();
        }
        return ouGUID;
    }

    /**
     * Fetches the row whose DISTINGUISHED_NAME equals attrValue for the given class. On a hit it
     * stores the row in ouCache and returns true. An exception is logged and counts as a miss.
     */
    public Boolean ouTableCall(final String domainName, final String attrValue, final String objectClass) {
        try {
            final Row r = DirectoryObjectAPI.getInstance().getObjectRowFromDB(domainName, attrValue, "DISTINGUISHED_NAME", objectClass);
            if (r != null) {
                insertIntoOUCache(r);
                return true;
            }
        } catch (final Exception ex) {
            reportLogger.info("Problem while getting OU value from Table " + attrValue); //No I18N
        }
        return false;
    }

    /**
     * The key is the row's stored DN and the value its OBJECT_GUID, and this put does not take
     * hashUpdateObject.
     */
    public void insertIntoOUCache(final Row row) {
        ADAPObjectCacheAPI.ouCache.put((String) row.get("DISTINGUISHED_NAME"), (String) row.get("OBJECT_GUID"));
    }

    /**
     * Any exception, such as an attrName that matches no attribute, is printed and leaves the
     * result null.
     */
    public List<String> checkInCacheMS (final String attrName, String attrValue){
       List<String> ret = null;
        try {
            attrValue = attrValue.toLowerCase();
            final ADAttrs queryAttr = getADAttr(attrName);
            ret = ADAPObjectCacheAPI.adObjCache.get(queryAttr.attrId);
        } catch (final Exception e) {
            e.printStackTrace();
        }
        return ret;
    }
    /**
     * Main resolution path. It normalizes the domain and lowercases the value, then tries the
     * index, the database for each possible class, and a native LDAP or global catalog query. Each
     * success inserts the object, so the answer is always read back from the cache. The result is
     * never null: on failure it is a fixed-size list of nine copies of the lowercased value, one
     * per ADAttrs slot, so callers indexing by attrId get the input back.
     */
    public List<String> getADObj(String domainName, final String attrName, String attrValue, final List<String> possibleObjClass, final String dcName) { //No I18N
        List<String> retList = null;
        String retType = "";
        try {
            if (domainName != null) {
                domainName = domainName.toLowerCase();
                domainName = DomainDetailsAPI.getDomainName(domainName);
            } else {
                domainName = "nullDomain"; //No I18N
            }
            attrValue = attrValue.toLowerCase();
            // A SID value that does not start with s- after lowercasing returns the nine-copy list
            // at once, with no cache, database or failure counting.
            if (attrName.equals("SID_STRING") && !checkValidSID(attrValue)) {
                retList = Arrays.asList(attrValue, attrValue, attrValue, attrValue, attrValue, attrValue, attrValue, attrValue, attrValue);
                return retList;
            }
            final ADAttrs queryAttr = getADAttr(attrName);
            // Builds the index key; for example, domain domaina and SAM JSmith give
            // domaina::jsmith in map3.
            retList = getADObj("map" + queryAttr.attrId, domainName + "::" + attrValue); //No I18N
            retType = "CACHE"; //No I18N
            if (retList == null) {
                // dbCall inserts the row it finds, so the object is read back through the same
                // index key afterwards.
                Boolean success = dbCall(domainName, attrName, attrValue, possibleObjClass);
                if (success) {
                    retType = "DB"; //No I18N
                    retList = getADObj("map" + queryAttr.attrId, domainName + "::" + attrValue); //No I18N
                } else {
                    success = nativeCall(domainName, attrName, attrValue, possibleObjClass, dcName); // Falls back to an LDAP/GC lookup
                    if (success) {
                        retType = "NATIVE"; //No I18N
                        retList = getADObj("map" + queryAttr.attrId, domainName + "::" + attrValue); //No I18N
                    }
                }
            }
        } catch (final Exception e) {
            e.printStackTrace();
        }
        // Failure handling: the log has no call trace when the logger level is exactly INFO, and
        // includes one otherwise. handleFail then counts the failure for this key.
        if (retList == null) {
            if (reportLogger.getLevel() == Level.INFO) {
                reportLogger.info("CACHEAPI Failed :: " + domainName + " " + attrName + " " + attrValue + " " + possibleObjClass + " " + dcName); //No I18N
            } else {
                reportLogger.info("CACHEAPI Failed :: " + domainName + " " + attrName + " " + attrValue + " " + possibleObjClass + " " + dcName + " " + getTrace()); //No I18N
            }
            // After ten failures for the same key handleFail caches a placeholder, so later
            // lookups for that value stop at the cache.
            this.handleFail(domainName, attrName, attrValue, possibleObjClass);
            retList = Arrays.asList(attrValue, attrValue, attrValue, attrValue, attrValue, attrValue, attrValue, attrValue, attrValue);
        } else if (AdObjectCache.printDebugLog == true && retType != "CACHE") { //No I18N
            reportLogger.info("CACHEAPI Success :: " + retType + " " + domainName + " " + attrName + " " + attrValue + " " + possibleObjClass + " " + dcName + " " + getTrace()); //No I18N
        }
        if(iS_Event_print_Needed) {
            reportLogger.log(Level.INFO, "[D] getADObj retType : " +retType+" retList : "+retList);
        }
        return retList;
    }
    
    /**
     * Builds a short caller chain for the logs from stack frames 3 to 6. On common JVMs this skips
     * the stack-walk call, this method and its direct caller. Each frame is written as its
     * shortened class name and method, joined with arrows, most recent first.
     */
    public String getTrace() {
        String str = "";
        final StackTraceElement[] stackTraceElements = Thread.currentThread().getStackTrace();
        for (int i = 3; i < stackTraceElements.length; ++i) {
            if (i > 6) {
                break;
            }
            final StackTraceElement stackTraceElement = stackTraceElements[i];
            final String fullClassName = stackTraceElement.getClassName();
            final String simpleClassName = fullClassName.substring(fullClassName.lastIndexOf(46) + 1);
            str = str + simpleClassName + "." + stackTraceElement.getMethodName() + " <- "; //No I18N
        }
        return str;
    }

    /**
     * Tries each class in list order and caches the first row found, with that class as the object
     * class. Returns false when no class yields a row; database exceptions propagate to the
     * caller.
     */
    public Boolean dbCall(final String domainName, final String attrName, final String attrValue, final List<String> possibleObjClass) throws Exception {
        for (final String objectClass : possibleObjClass) {
            final Row r = DirectoryObjectAPI.getInstance().getObjectRowFromDB(domainName, attrValue, attrName, objectClass);
            if (r != null) {
                this.insertIntoCache(r, objectClass, domainName);
                return true;
            }
        }
        return false;
    }

    /**
     * Queries the directory when the cache and the database miss. Objects without a real domain
     * are not queried. dcName is used only when it names a known domain controller; otherwise null
     * is passed. GUID, SID, SAM and logon-name lookups each query LDAP first and then, if
     * iS_GC_RESOLVE_REQUIRED, the global catalog, and the first result is inserted. Any other
     * attribute returns false.
     */
    public Boolean nativeCall(final String domainName, final String attrName, String attrValue, final List<String> possibleObjClass, String dcName) throws Exception {
        if (domainName == null || domainName.equals("nullDomain") ) { //No I18N
            return false;
        }
        if (!isDC(dcName)) {
            dcName = null;
        }
        if (attrName.equals("OBJECT_GUID")) { //No I18N
            // For a GUID whose first possible class is not one of the four cached classes, the
            // object is refreshed in the database from its GUID and read back through dbCall
            // instead of being cached from LDAP. An empty class list throws here.
            if (possibleObjClass != null) {
                final String objClassName = possibleObjClass.get(0);
                if (!ADAPObjectCacheAPI.OBJ_CLASS.contains(objClassName)) {
                    final ObjectClass object = DirectoryObjectAPI.getInstance().getObjectClass(objClassName);
                    ObjectUpdateUtil.updateObjectFromGUID(domainName, attrValue, object, dcName, false);
                    return dbCall(domainName, attrName, attrValue, possibleObjClass);
                }
            }
            ArrayList<Hashtable<String, String>> retArr = DirectoryObjectAPI.getInstance().queryObjects(domainName, "LDAP", dcName, "GUID", attrValue, null); //No I18N
            if (retArr.size() > 0) {
                this.insertIntoCache(retArr.get(0), domainName, attrName, attrValue, dcName);
                return true;
            }
            if (ADAPObjectCacheAPI.iS_GC_RESOLVE_REQUIRED) {
                retArr = DirectoryObjectAPI.getInstance().queryObjects(domainName, "GC", dcName, "GUID", attrValue, null); //No I18N
                if (retArr.size() > 0) {
                    this.insertIntoCache(retArr.get(0), domainName, attrName, attrValue, dcName);
                    return true;
                }
            }
        } else if (attrName.equals("SID_STRING")) { //No I18N
            ArrayList<Hashtable<String, String>> retArr = DirectoryObjectAPI.getInstance().queryObjects(domainName, "LDAP", dcName, "SID", attrValue, null); //No I18N
            if (retArr.size() > 0) {
                this.insertIntoCache(retArr.get(0), domainName, attrName, attrValue, dcName);
                return true;
            }
            if (ADAPObjectCacheAPI.iS_GC_RESOLVE_REQUIRED) {
                retArr = DirectoryObjectAPI.getInstance().queryObjects(domainName, "GC", dcName, "SID", attrValue, null); //No I18N
                if (retArr.size() > 0) {
                    this.insertIntoCache(retArr.get(0), domainName, attrName, attrValue, dcName);
                    return true;
                }
            }
        } else if (attrName.equalsIgnoreCase("SAM_ACCOUNT_NAME") || attrName.equalsIgnoreCase("LOGON_NAME")) { //No I18N
            String filter = "";
            if (attrName.equalsIgnoreCase("SAM_ACCOUNT_NAME")) { //No I18N
                // The value is escaped before it goes into the filter, so characters such as * or
                // ( match literally instead of changing the filter.
                filter = "(sAMAccountName=" + escapeLdapFilterValue(attrValue) + ")"; //No I18N
            } else {
                filter = "(userPrincipalName=" + escapeLdapFilterValue(attrValue) + ")"; //No I18N
            }
            ArrayList<Hashtable<String, String>> retArr = DirectoryObjectAPI.getInstance().queryObjects(domainName, "LDAP", dcName, "", "", filter); //No I18N
            if (retArr.size() > 0) {
                this.insertIntoCache(retArr.get(0), domainName, attrName, attrValue, dcName);
                return true;
            }
            if (ADAPObjectCacheAPI.iS_GC_RESOLVE_REQUIRED) {
                retArr = DirectoryObjectAPI.getInstance().queryObjects(domainName, "GC", dcName, "", "", filter); //No I18N
                if (retArr.size() > 0) {
                    this.insertIntoCache(retArr.get(0), domainName, attrName, attrValue, dcName);
                    return true;
                }
            }
        }
        return false;
    }

    // Escapes the RFC 4515 special characters of a value placed in an LDAP filter
    public static String escapeLdapFilterValue(final String value) {
        // A null value passes through as null.
        if (value == null) {
            return null;
        }
        final StringBuilder sb = new StringBuilder();
        // Each special character becomes a backslash and its two-digit hex code, and all other
        // characters pass unchanged; for example a*(b) becomes a\2a\28b\29.
        for (final char c : value.toCharArray()) {
            switch (c) {
                case '\\':
                    sb.append("\\5c");
                    break;
                case '*':
                    sb.append("\\2a");
                    break;
                case '(':
                    sb.append("\\28");
                    break;
                case ')':
                    sb.append("\\29");
                    break;
                case '\0':
                    sb.append("\\00");
                    break;
                default:
                    sb.append(c);
            }
        }
        return sb.toString();
    }
    
    /**
     * Caches one LDAP result. For one of the four known classes, it builds a row by copying each
     * attribute's LDAP value into its database column, skipping OBJ_CLASS, whose column name is
     * empty, and inserts it with the result's objectClass. For any other class the result itself
     * is not cached; the database is queried with that class instead, which caches the row if one
     * exists.
     */
    public void insertIntoCache(final Hashtable<String, String> retHash, final String domainName, final String attrName, final String attrValue, final String dcName) throws Exception {
        final String foundObjClass = retHash.get("objectClass"); //No I18N
        if (ADAPObjectCacheAPI.OBJ_CLASS.contains(foundObjClass)) {
            final Row r = new Row("ADSMUSERGENERALDETAILS");
            for (final ADAttrs attr : ADAttrs.values()) {
                if (!attr.dbColumnName.trim().equals("")) {
                    r.set(attr.dbColumnName, retHash.get(attr.ldapName));
                }
            }
            r.set("DOMAIN_NAME", domainName); //No I18N
            this.insertIntoCache(r, retHash.get("objectClass"), domainName);
        } else {
            final List<String> possibleObjClass = new ArrayList<String>();
            possibleObjClass.add(foundObjClass);
            this.dbCall(domainName, attrName, attrValue, possibleObjClass);
        }
    }
    
    /**
     * Stores a three-element list of SID, display name and UPN under a new id without touching any
     * index. Such an entry can be reached only through its id and is evicted like any other. These
     * lists are shorter than the nine-slot lists built by insertIntoCache.
     */
    public void insertIntoCacheForGCMScalls(final String sid, final String dispName, final String upn){
        synchronized (ADAPObjectCacheAPI.hashUpdateObject) {
            final int tempId = ++ADAPObjectCacheAPI.uniqueId;
            final ArrayList<String> values = new ArrayList<String>();
            values.add(sid);
            values.add(dispName);
            values.add(upn);
            ADAPObjectCacheAPI.adObjCache.put(tempId, values);    
        }    
    }

    /**
     * Builds the nine-slot list and indexes it, all under the lock. Each slot gets its column
     * value, except OBJ_CLASS, which takes the objectClass argument. A slot gets "-" when its
     * column is missing, or when the attribute is user-only and the class is not user. The object
     * is skipped when its domain::SID key is already indexed. When isColumnPresent reports no
     * SID_STRING, the key is domain::Nil, so only the first such row per domain is cached.
     */
    public void insertIntoCache(final Row r, final String objectClass, final String domainName) throws Exception { //Domain is mandatory here
        synchronized (ADAPObjectCacheAPI.hashUpdateObject) {
            final ArrayList<String> adObj = new ArrayList<String>();
            final List columns = r.getColumns();
            for (final ADAttrs attr : ADAttrs.values()) {
                final Boolean includeColumn = columns.contains(attr.dbColumnName);
                if (attr.equals(ADAttrs.OBJ_CLASS)) {
                    // add(index, value) depends on the constants being declared in attrId order 0
                    // to 8, so each call appends at the end; a gap or a reordering would throw
                    // IndexOutOfBoundsException.
                    adObj.add(attr.attrId, objectClass);
                } else if(includeColumn && (objectClass.equals("user") || attr.userOnly != true)){
                    adObj.add(attr.attrId, (String) r.get(attr.dbColumnName));
                }
                else{
                    adObj.add(attr.attrId,"-");
                }
            }
            if (ADAPObjectCacheAPI.adAttrsIndex.get("map" + ADAttrs.SID.attrId).containsKey(domainName + "::" + (AdObjectUtil.isColumnPresent(r, "SID_STRING") ? r.get("SID_STRING").toString().toLowerCase() : "Nil"))) {
                return;
            }
            // The id is taken only after the duplicate check. This put may evict the least
            // recently used entry together with its index keys.
            final int id = ++ADAPObjectCacheAPI.uniqueId;
            ADAPObjectCacheAPI.adObjCache.put(id, adObj);
            for (final ADAttrs attr : this.getIndexedADAttrs()) {
                final Boolean includeColumn = columns.contains(attr.dbColumnName);
                if (includeColumn && (objectClass.equals("user") || attr.userOnly != true)) {
                    int splitFlag = 0;
                    if (r.get(attr.dbColumnName) != null) {
                        // Index keys lowercase the stored value, while the list keeps its original
                        // case. Null values are not indexed, and a key that is already present is
                        // bound to the new id.
                        ADAPObjectCacheAPI.adAttrsIndex.get("map" + attr.attrId).put(domainName + "::" + r.get(attr.dbColumnName).toString().toLowerCase(), uniqueId);
                    }                                     
                }
            }
        }
    }
    
    /**
     * Counts failed resolutions per domain::attribute::value. The tenth failure removes the
     * counter and caches a placeholder user whose every column, SID included, holds the failed
     * value. Later lookups on the indexed attributes then hit the cache and return the value
     * itself instead of querying again. If the placeholder's SID key is already indexed,
     * insertIntoCache skips it.
     */
    public void handleFail(final String domainName, final String attrName, final String attrValue, final List<String> possibleObjClass) {
        try {
            synchronized (ADAPObjectCacheAPI.hashUpdateObject) {
                Integer failureCount = ADAPObjectCacheAPI.failedCalls.get(domainName + "::" + attrName + "::" + attrValue); //No I18N
                if (failureCount == null) {
                    failureCount = 0;
                }
                ++failureCount;
                if (failureCount >= 10) {
                    reportLogger.info("CACHEAPI :: REACHED MAX FAIL_RETRIRES " + domainName + "::" + attrName + "::" + attrValue); //No I18N
                    ADAPObjectCacheAPI.failedCalls.remove(domainName + "::" + attrName + "::" + attrValue); //No I18N
                    final Row r = new Row("ADSMUSERGENERALDETAILS");
                    for (final ADAttrs attr : ADAttrs.values()) {
                        if (!attr.dbColumnName.trim().equals("")) {
                            r.set(attr.dbColumnName, attrValue);
                        }
                    }
                    r.set("DOMAIN_NAME", domainName); //No I18N
                    this.insertIntoCache(r, "user", domainName); //No I18N
                } else {
                    ADAPObjectCacheAPI.failedCalls.put(domainName + "::" + attrName + "::" + attrValue, failureCount); //No I18N
                }
            }
        } catch (final Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Checks dcList, then nonDcList. An unknown name reloads the domain-controller table once, and
     * if it is still absent it is remembered as a non-controller, so the table is not reloaded for
     * it while it stays in nonDcList. Matching is exact and case-sensitive, and null or any
     * exception gives false.
     */
    public static Boolean isDC(final String dcName) {
        if (dcName == null) {
            return false;
        }
        try {
            if (ADAPObjectCacheAPI.dcList.contains(dcName)) {
                return true;
            }
            if (ADAPObjectCacheAPI.nonDcList.contains(dcName)) {
                return false;
            }
            updateDCList();
            if (ADAPObjectCacheAPI.dcList.contains(dcName)) {
                return true;
            }
            ADAPObjectCacheAPI.nonDcList.add(dcName);
            return false;
        } catch (final Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Adds every DOMAIN_CONTROLLER_NAME from the configuration table that is not already in
     * dcList; nothing is removed here.
     */
    static void updateDCList() throws Exception {
        final String dcTable = "ADSMDCConfiguration"; //No I18N
        final String dcCol = "DOMAIN_CONTROLLER_NAME"; //No I18N
        final DataObject dob = CommonUtil.getPersistence().get(dcTable, (Criteria) null);
        final Iterator rows = dob.getRows(dcTable);
        while (rows.hasNext()) {
            final Row r = (Row) rows.next();
            final String dcName = (String) r.get(dcCol);
            if (!ADAPObjectCacheAPI.dcList.contains(dcName)) {
                ADAPObjectCacheAPI.dcList.add(dcName);
            }
        }
    }
    /**
     * Callers pass lowercased text, so only the lowercase prefix s- is tested.
     */
    private Boolean checkValidSID(final String sid){ 
       return sid.startsWith("s-")?Boolean.TRUE:Boolean.FALSE;
    }
    /**
     * Calls ADHandler.getNativeGUID only as a check: if it throws, the GUID is skipped and null is
     * returned. Otherwise it resolves the GUID with the one given class and copies selected slots
     * into a map. SID is added only for user, computer and group, and SAM and display name only
     * for user. An unresolved GUID gives the GUID in every field, through the fallback list of
     * getADObj.
     */
    public HashMap<String, String> getObjectFromGuid(final String domainName, final String guid, final String queryColumnName, final String objClassName, final String dcName) {
        try {
            ADHandler.getNativeGUID(guid, "");
        } catch (final Exception e) {
            reportLogger.fine("CACHEAPI :: SKIPPING GUID CALL " + guid); //No I18N
            return null;
        }
        final List<String> adObj = this.getADObj(domainName, ADAttrs.GUID.dbColumnName, guid, Arrays.asList(objClassName), dcName);
        final HashMap<String, String> attributeList = new HashMap<String, String>();
        if (objClassName.equals("user") || objClassName.equals("computer") || objClassName.equals("group")) { //No I18N //No I18N //No I18N
            attributeList.put("SID_STRING", adObj.get(ADAttrs.SID.attrId)); //No I18N
        }
        attributeList.put("CANONICAL_NAME", adObj.get(ADAttrs.CN.attrId)); //No I18N
        attributeList.put("NAME", adObj.get(ADAttrs.NAME.attrId)); //No I18N
        if (objClassName.equals("user")) { //No I18N
            attributeList.put("SAM_ACCOUNT_NAME", adObj.get(ADAttrs.SAM.attrId)); //No I18N
            attributeList.put("DISPLAY_NAME", adObj.get(ADAttrs.DISP_NAME.attrId)); //No I18N
        }
        return attributeList;
    }

    /**
     * Resolves the value as a user only, the first element of OBJ_CLASS, and wraps the SID in %{
     * and }.
     */
    public String getSidFromName(final String domainName, final String attrName, final String attrValue, final String dcName) {
        return "%{" + this.getADObj(domainName, attrName, attrValue, ADAPObjectCacheAPI.OBJ_CLASS.subList(0, 1), dcName).get(ADAttrs.SID.attrId) + "}"; //No I18N
    }

    /**
     * With objClass null, all four classes are tried in order. retAttr is a database column name,
     * and an unknown one throws NullPointerException.
     */
    public String getObjectAttrFromLogonName(final String domainName, final String attrName, final String attrValue, final String retAttr, final String objClass,
            final String dcName) {
        List<String> possibleObjClass = ADAPObjectCacheAPI.OBJ_CLASS;
        if (objClass != null) {
            possibleObjClass = new ArrayList<String>();
            possibleObjClass.add(objClass);
        }
        return this.getADObj(domainName, attrName, attrValue, possibleObjClass, dcName).get(this.getADAttr(retAttr).attrId);
    }
    
    /**
     * Looks the lowercased value up in the domain's well-known SID map and takes the third element
     * of the entry as the name.
     */
    public String getWellKnownSidFromName(final String domainName, final String attrName, final String attrValue, final String dcName) {
       String wellKnownName="";
       List<String> retWellKnownList = new ArrayList<String>();
           
      retWellKnownList = getForeignPrincipal(domainName,attrValue.toLowerCase());  
      if(retWellKnownList != null)
          wellKnownName = retWellKnownList.get(2);
      if(wellKnownName ==null)
         wellKnownName = attrValue;
       return wellKnownName; 
        
   } 
    
    /**
     * Resolves a SID with only the given class and returns the whole nine-slot list.
     */
    public List<String> getAttrsFromSid(final String domainName, final String sidString, final String objClass) {
        final List<String> objectClass = new ArrayList<String>();
        objectClass.add(objClass);
        return this.getADObj(domainName, ADAttrs.SID.dbColumnName, sidString, objectClass, null);
    }
    
    /**
     * Returns the canonical-name slot, or the SID itself when it is not resolved.
     */
    public String getCanonicalNameFromSid(final String domainName, final String sidString, final String objClass) {
        final List<String> objectClass = new ArrayList<String>();
        objectClass.add(objClass);
        return this.getADObj(domainName, ADAttrs.SID.dbColumnName, sidString, objectClass, null).get(ADAttrs.CN.attrId);
    }

    public String getNameFromSid(final String domainName, final String sidString, final String objClass) {
        final List<String> objectClass = new ArrayList<String>();
        objectClass.add(objClass);
        return this.getADObj(domainName, ADAttrs.SID.dbColumnName, sidString, objectClass, null).get(ADAttrs.NAME.attrId);
    }

    /**
     * With objClass null, all four classes are tried in order, and sourceComputer is passed as the
     * domain controller.
     */
    public List<String> getObjectPropertiesFromSID(final String domainName, final String sidString, final String objClass, final String sourceComputer) {
        List<String> possibleObjClass = ADAPObjectCacheAPI.OBJ_CLASS;
        if (objClass != null) {
            possibleObjClass = new ArrayList<String>();
            possibleObjClass.add(objClass);
        }
        return this.getADObj(domainName, ADAttrs.SID.dbColumnName, sidString, possibleObjClass, sourceComputer);
    }
    
    /**
     * Uses the same class selection as getObjectPropertiesFromSID. An exception leaves the initial
     * empty list as the result.
     */
    private List<String> getListByDBLdapCall(final String domainName,final String sidString,final String objClass,final String sourceComputer){
        List<String> retList= new ArrayList<String>();
        try{
            List<String> possibleObjClass = ADAPObjectCacheAPI.OBJ_CLASS; 
            if (objClass != null) {
                possibleObjClass = new ArrayList<String>();
                possibleObjClass.add(objClass);
            }
            retList = getADObj(domainName, ADAttrs.SID.dbColumnName, sidString, possibleObjClass, sourceComputer);
        }catch (final Exception e){
            e.printStackTrace();
        }
        
        
        return retList;
    }
    
    /**
     * Resolves a SID to the nine-slot attribute list. A SID of at most 14 characters is treated as
     * well-known. A longer SID goes through ADObjectsHandler: a cache hit returns at once, a SID
     * whose domain is found continues with that domain to Lucene and then the database and
     * directory, and a SID with no domain is treated as foreign and resolved only by a local call
     * or the global catalog. Returns null if every route fails.
     */
    public List<String> getObjectAttrsFromSID(String domainName, String sidString, String objClass,
            String sourceComputer, String callerUserDomain ,Row row) {
        if(iS_Event_print_Needed) {
            reportLogger.log(Level.INFO, "[D] getObjectAttrsFromSID --> domainName : " +domainName+" --> sidString : "+sidString+" --> objClass : "+objClass+" --> sourceComputer : "+sourceComputer+" --> callerUserDomain : "+callerUserDomain);
        }
        boolean isDBLdapCallNeeded = true;
        String actual_DomainName = "";
        String wellKnownName="";
        List<String> retValue= null;
        try{
            if(sidString.length() <=14){   //for Wellknown SID                
                // The domain's well-known map is tried first, then the WellKnownSIDConstants name.
                retValue = ADAPObjectCacheAPI.getForeignPrincipal(domainName, sidString);
            //if wellknown SID not found in AD then we use WellknownSIDConstants
                if(retValue == null){
                    WellKnownSIDConstants.getInstance();
                    wellKnownName = WellKnownSIDConstants.wellKnownSIDCache.get(sidString);
                    // In ADAttrs slot order this puts the name in the NAME and DISP_NAME slots,
                    // fixed labels in the SAM and class slots, and empty text elsewhere; the name
                    // is null when the constants table lacks the SID.
                    retValue = new ArrayList<String>(Arrays.asList(sidString, "", wellKnownName, "foreign principle", "WellKnown SID", wellKnownName, "", "", ""));
                }
                if(iS_Event_print_Needed) {
                    reportLogger.log(Level.INFO, "[D] getObjectAttrsFromSID --> wellKnownName : " +retValue);
                }
            }
            else{
                actual_DomainName = ADObjectsHandler.getActualDomainName(callerUserDomain, domainName, sidString);
                List<String> checkValue = ADObjectsHandler.checkInCache(actual_DomainName,ADAttrs.SID.dbColumnName,sidString, sourceComputer);
                if(checkValue != null)
                {
                    return checkValue;
                }
                if(actual_DomainName != null){
                    domainName = actual_DomainName;
                }
                else{  // Foreign SID: resolve by local call or GC
                    // When the source computer equals the caller's domain text, the SID is
                    // resolved by a local call on that computer.
                    if((sourceComputer != null) && (callerUserDomain != null) && (sourceComputer.equalsIgnoreCase(callerUserDomain))){               
                        retValue = ADObjectsHandler.getListByLocalCall(domainName, sidString, sourceComputer);            
                    }   
                    else{   
                        List<String> attrList = new ArrayList<String>(Arrays.asList("canonicalName","cn","distinguishedName","objectGUID","objectSID","objectClass","name" ,"sAMAccountName","userPrincipalName","displayName")); //No I18N
                            //trying to resolve from GC
                        ArrayList<Hashtable<String,String>> returnFromGC = new ArrayList<Hashtable<String,String>>();
                        // A SID covered by a trust is looked up in the global catalog of the
                        // parent domain. domainName itself is replaced, so the calls that follow
                        // use the parent.
                        if(SDDLHandler.getInstance().isTrustContainSID(sidString) && domainName != null){
                             domainName = SDDLHandler.getInstance().getParentDomain(domainName);
                             returnFromGC = DirectoryObjectAPI.getInstance().queryObjects(domainName,"GC", sourceComputer,"SID",sidString, null); //No I18N                   
                         }
                        if(returnFromGC.isEmpty()){                 
                            // With no trust result, a second global catalog query runs only when
                            // local calls are disabled or the source is a known domain controller,
                            // and AdObjectCache.isExtraGcNeeded is set. Otherwise a local call on
                            // the source computer is made.
                            if (isLocalCallNeeded == false || isDC(sourceComputer)) {  
                                if(AdObjectCache.isExtraGcNeeded){
                                    returnFromGC = DirectoryObjectAPI.getInstance().queryObjects(domainName,"GC", sourceComputer,"SID",sidString, null); //No I18N
                                    if (!returnFromGC.isEmpty()){
                                        retValue = ADObjectsHandler.getListFromGC (domainName,returnFromGC,sidString,sourceComputer);
                                    }
                                    else{
                                        if(iS_Event_print_Needed) {
                                            reportLogger.log(Level.INFO, "[D] SID not resolved !! Local Call and GC call both failed returns Empty !! Row : "+row);
                                        }
                                    }
                                }                     
                            }
                            else{
                                retValue = ADObjectsHandler.getListByLocalCall(domainName, sidString, sourceComputer);
                            }
                            
                        }
                        else{
                            retValue = ADObjectsHandler.getListFromGC (domainName,returnFromGC,sidString,sourceComputer);
                        }
                    
                    }
                    // Foreign SIDs never reach Lucene or the database below.
                    isDBLdapCallNeeded = false;
                }
                if(isDBLdapCallNeeded){
                    List<String> listFromLucene = null;
                    // Lucene is consulted only when the store flag is the text true. A null from
                    // Lucene, or a disabled store, falls through to getListByDBLdapCall.
                    if((LuceneDataUtil.isLuceneStoreNeeded).equalsIgnoreCase("true")){
                        //Check in the Lucene index for sidString
                        listFromLucene = LuceneDataIndexReader.getRowFromLucene("SID_STRING", sidString, "ADSMUSERGENERALDETAILS", sourceComputer, LuceneDataIndexReader.getReader("ADSMUSERGENERALDETAILS"));                        
                        retValue= listFromLucene;          
                    }
                    
                    if(listFromLucene == null){
                        //Database call continues usual if Lucene fn returned null. 
                        retValue =  this.getListByDBLdapCall(domainName, sidString, objClass, sourceComputer);
                    } 
                } 
            }
            // Reset so the next lookup starts with local calls allowed. This is skipped when a
            // cache hit returned early or an exception occurred.
            ADAPObjectCacheAPI.isLocalCallNeeded = true;
        }catch (Exception e){
            e.printStackTrace();
            reportLogger.log(Level.INFO, "Row : " +row);
        }     
        return retValue;
    }
    /**
     * Same as the SID properties lookup, but keyed on the SAM account name.
     */
    public List<String> getObjectAttrsFromSAM(final String domainName, final String samAccountName, final String objClass, final String sourceComputer) {
        List<String> possibleObjClass = ADAPObjectCacheAPI.OBJ_CLASS;
        if (objClass != null) {
            possibleObjClass = new ArrayList<String>();
            possibleObjClass.add(objClass);
        }
        return this.getADObj(domainName, ADAttrs.SAM.dbColumnName, samAccountName, possibleObjClass, sourceComputer);
    }
    
    /**
     * objClass is not used here; all four classes are tried.
     */
    public String getDNFromSid(final String domainName, final String sidString, final String objClass) {
        return this.getADObj(domainName, ADAttrs.SID.dbColumnName, sidString, ADAPObjectCacheAPI.OBJ_CLASS, null).get(ADAttrs.DN.attrId);
    }

    public String getGUIDFromSid(final String domainName, final String sidString, final String objClass) {
        final List<String> objectClass = new ArrayList<String>();
        objectClass.add(objClass);
        return this.getADObj(domainName, ADAttrs.SID.dbColumnName, sidString, objectClass, null).get(ADAttrs.GUID.attrId);
    }
    
    /**
     * Consults the domain's well-known SID map first and returns the third element of the entry as
     * the name.
     */
    public String getsamFromsid(final String domainName, final String sidString, final String objClass) {
        String wellKnownName="";
        List<String> retWellKnownList = new ArrayList<String>();
           
      retWellKnownList = getForeignPrincipal(domainName,sidString);  
      if(retWellKnownList != null)
          wellKnownName = retWellKnownList.get(2);
      if(wellKnownName ==null) {
            final List<String> objectClass = new ArrayList<String>();
            objectClass.add(objClass);
            return this.getADObj(domainName, ADAttrs.SID.dbColumnName, sidString, objectClass, null).get(ADAttrs.SAM.attrId);
           }
       else
       return wellKnownName;
            
   }

    /**
     * Returns the class slot, which holds the class under which the object was cached.
     */
    public String getObjectClassFromSIDGC(final String domainName, final String sidString) {
        return this.getADObj(domainName, ADAttrs.SID.dbColumnName, sidString, ADAPObjectCacheAPI.OBJ_CLASS, null).get(ADAttrs.OBJ_CLASS.attrId);
    }

    /**
     * nameType is not used. sidType serves as the class, no domain controller or caller domain is
     * given, and the NAME column is returned.
     */
    public String getObjectNameFromSID(final String domainName, final String sidString, final String nameType, final String sidType) {
        return this.getObjectAttrFromSID(domainName, sidString, "NAME", sidType, null, "false",null,null); //No I18N
    }
     
    /**
     * Single-attribute form of the SID resolver. A null or empty domain returns the SID unchanged.
     * When getDomainORServer is the literal "true", the resolved domain name is returned instead
     * of the attribute. A SID of 14 characters or fewer returns its well-known name. A longer SID
     * follows the cache, foreign and database paths of getObjectAttrsFromSID and returns the
     * retAttr slot, with "-" when a local call finds nothing.
     */
    public String getObjectAttrFromSID(String domainName, String sidString, final String retAttr, final String objClass, String dcName,String getDomainORServer,String callerUserDomain,Row row) {
        if(iS_Event_print_Needed) {
            reportLogger.log(Level.INFO, "[D] getObjectAttrFromSID --> domainName : " +domainName+" --> sidString : "+sidString+" --> retAttr : "+retAttr+" --> objClass : "+objClass+" --> dcName : "+dcName+" --> getDomainORServer : "+getDomainORServer+" --> callerUserDomain : "+callerUserDomain);
        }
        String wellKnownName="";
        String retValue = "";
        if(domainName == null || domainName.length() == 0){
           return sidString;               
        }
        try{
            boolean isDBLdapCallNeeded = true;
            String actual_DomainName = "";
            // Set before resolution, so a request for the domain returns the caller's domain
            // unless a later step replaces it.
            ADAPObjectCacheAPI.dispDomainName = domainName;
            if(sidString.length() <=14 ){   //for Wellknown SID
                if(getDomainORServer == "true") //No I18N
                    return domainName;
                List<String> retWellKnownList = new ArrayList<String>();
                retWellKnownList = ADAPObjectCacheAPI.getForeignPrincipal(domainName, sidString);
                if(retWellKnownList != null)
                    wellKnownName = retWellKnownList.get(2);
                else if(retWellKnownList == null){
                    WellKnownSIDConstants.getInstance();
                    wellKnownName = WellKnownSIDConstants.wellKnownSIDCache.get(sidString);
                }
                if(iS_Event_print_Needed) {
                    reportLogger.log(Level.INFO, "[D] getObjectAttrFromSID --> wellKnownName : " +wellKnownName);
                }
            } 
            else if(wellKnownName == null || wellKnownName.isEmpty()){
                actual_DomainName = ADObjectsHandler.getActualDomainName(callerUserDomain, domainName, sidString);
                List<String> checkValue = ADObjectsHandler.checkInCache(actual_DomainName,ADAttrs.SID.dbColumnName,sidString, dcName);
                if(checkValue != null)
                {
                    // retAttr must be a known column name; the slot of the cached list is
                    // returned.
                    retValue = checkValue.get(this.getADAttr(retAttr).attrId);
                    domainName = actual_DomainName;
                    if(getDomainORServer == "true") //No I18N
                        return domainName;
                    else
                        return retValue;
                }
                if(actual_DomainName != null){
                    domainName = actual_DomainName;
                    ADAPObjectCacheAPI.dispDomainName = domainName;
                }
                else{
                    if((dcName != null) && (callerUserDomain != null)&& (dcName.equalsIgnoreCase(callerUserDomain))){               
                        List<String> localList = ADObjectsHandler.getListByLocalCall(domainName, sidString, dcName);
                        if(localList != null)
                            retValue = localList.get(this.getADAttr(retAttr).attrId);
                        else
                           retValue = "-";    
                    }    
                    else{   
                        List<String> attrList = new ArrayList<String>(Arrays.asList("canonicalName","cn","distinguishedName","objectGUID","objectSID","objectClass","name" ,"sAMAccountName","userPrincipalName","displayName")); //No I18N
                        ArrayList<Hashtable<String,String>> returnFromGC = new ArrayList<Hashtable<String,String>>();
                        if(SDDLHandler.getInstance().isTrustContainSID(sidString) && domainName != null){
                             // The parent domain replaces domainName for the global catalog
                             // queries that follow, but dispDomainName is not updated on this
                             // branch.
                             domainName = SDDLHandler.getInstance().getParentDomain(domainName);
                            returnFromGC = DirectoryObjectAPI.getInstance().queryObjects(domainName,"GC", dcName,"SID",sidString, null); //No I18N                        
                         }
                            if(returnFromGC.isEmpty()){        
                                List<String> gCList;    
                                if (isLocalCallNeeded == false || isDC(dcName)) {
                                    if(AdObjectCache.isExtraGcNeeded){
                                        returnFromGC = DirectoryObjectAPI.getInstance().queryObjects(domainName,"GC", dcName,"SID",sidString, null);
                                        if (!returnFromGC.isEmpty()){
                                            gCList = ADObjectsHandler.getListFromGC (domainName,returnFromGC,sidString,dcName);   
                                            retValue = gCList.get(this.getADAttr(retAttr).attrId);
                                        }
                                        else{
                                            if(iS_Event_print_Needed) {
                                                reportLogger.log(Level.INFO, "[D] SID not resolved !! Local Call and GC call both failed returns Empty !! Row : "+row);
                                            }
                                        }
                                    }
                                }
                                else{
                                    List<String> localList = ADObjectsHandler.getListByLocalCall(domainName, sidString, dcName);
                                    if(localList != null)
                                        retValue = localList.get(this.getADAttr(retAttr).attrId);
                                     else
                                        retValue = "-"; 
                                }
                            }
                            else{
                                List<String> gCList = ADObjectsHandler.getListFromGC (domainName,returnFromGC,sidString,dcName);
                                retValue = gCList.get(this.getADAttr(retAttr).attrId);
                            }
                }
                  isDBLdapCallNeeded = false;
                }
             
                if(isDBLdapCallNeeded){
                    List<String> listFromLucene = null;                    
                    if((LuceneDataUtil.isLuceneStoreNeeded).equalsIgnoreCase("true")){
                        //Check in the Lucene index for sidString
                        listFromLucene = LuceneDataIndexReader.getRowFromLucene("SID_STRING", sidString, "ADSMUSERGENERALDETAILS", dcName, LuceneDataIndexReader.getReader("ADSMUSERGENERALDETAILS" ));
                        // A Lucene list is indexed by attrId like a cached list.
                        if(listFromLucene != null){
                            retValue = listFromLucene.get(this.getADAttr(retAttr).attrId);
                            reportLogger.log(Level.INFO,"retFromLucene - String : "+retValue);
                        }                         
                    }
                      if(listFromLucene == null){
                          // getListByDBLdapCall returns the fallback copies rather than null when
                          // nothing resolves. Only the empty list it gives after an exception
                          // makes this get throw.
                          retValue = this.getListByDBLdapCall(domainName, sidString, objClass, dcName).get(this.getADAttr(retAttr).attrId);  
                      }                     
                      ADAPObjectCacheAPI.dispDomainName = domainName;
                }
                // Returns dispDomainName as last set in this method when the domain is requested.
                if(getDomainORServer == "true") //No I18N
                    return ADAPObjectCacheAPI.dispDomainName;
                else
                    return retValue;
                    
            
            }
            ADAPObjectCacheAPI.isLocalCallNeeded = true; 
        }         
        catch (Exception e){
        e.printStackTrace();
        reportLogger.log(Level.INFO, "Row : " +row);
        }  
        // Reached for well-known SIDs and after an exception. The result is then the well-known
        // name, which may be empty or null.
        return wellKnownName;
    }
  
    /**
     * Resolves a GUID as a user and returns its SID slot.
     */
    public String getSIDFromGUIDIsilon(final String domainName, final String sidString) {
        final List<String> possibleObjClass = new ArrayList<String>();
        possibleObjClass.add("user");
        return this.getADObj(domainName, ADAttrs.GUID.dbColumnName, sidString, possibleObjClass, null).get(ADAttrs.SID.attrId);
    }

    /**
     * dcName is not passed on, so the lookup uses no domain controller.
     */
    public String getObjectAttrFromGUID(final String domainName, final String guidString, final String retAttr, final String objClass,
            final String dcName) {
        List<String> possibleObjClass = ADAPObjectCacheAPI.OBJ_CLASS;
        if (objClass != null) {
            possibleObjClass = new ArrayList<String>();
            possibleObjClass.add(objClass);
        }
        return this.getADObj(domainName, ADAttrs.GUID.dbColumnName, guidString, possibleObjClass, null).get(this.getADAttr(retAttr).attrId);
    }

    /**
     * Resolves the SAM value as a user and returns the LOGON_NAME slot, which holds the
     * userPrincipalName.
     */
    public String getUPNFromSAM(final String domainName, final String sidString) {
        final List<String> possibleObjClass = new ArrayList<String>();
        possibleObjClass.add("user");
        return this.getADObj(domainName, ADAttrs.SAM.dbColumnName, sidString, possibleObjClass, null).get(ADAttrs.LOGON_NAME.attrId);
    }
    
   /**
    * Memoizes per source name, including a null version. A failed lookup returns null and is not
    * stored, so it is retried on the next call.
    */
   public static String getOsVersion(final String source, final String domain) {
        if (ADAPObjectCacheAPI.osVersionMap.containsKey(source)) {
            return ADAPObjectCacheAPI.osVersionMap.get(source);
        }
        try {
            final String version = EventDataUtil.getOSversion(source, domain);
            ADAPObjectCacheAPI.osVersionMap.put(source, version);
            return version;
        } catch (final Exception e) {
            e.printStackTrace();
            return null;
        }
    }
    
    /**
     * Empties the memo, so each source's version is fetched again.
     */
    public static void clearOsversionMap() {
        try {
            if (ADAPObjectCacheAPI.osVersionMap != null) {
                ADAPObjectCacheAPI.osVersionMap.clear();
            }
        } catch (final Exception e) {
            e.printStackTrace();
        }
    }
   
    /**
     * Returns the domain's well-known SID entry, or null when SDDLHandler does not know the domain
     * or the SID is absent. The map is loaded once per domain: a non-empty map from
     * WellKnownSIDsHandler is answered at once, otherwise the SIDs are added and the map is read
     * again. The finally block runs even on the early return, so either map is stored. An empty
     * stored map causes a reload on the next call.
     */
    public static ArrayList<String> getForeignPrincipal(final String domainName, final String sidString){
        if(!SDDLHandler.getInstance().isContainKey(domainName))
            return null;
        if(ADAPObjectCacheAPI.wellKnownSidCache.get(domainName)==null || (ADAPObjectCacheAPI.wellKnownSidCache.get(domainName)!=null && ADAPObjectCacheAPI.wellKnownSidCache.get(domainName).isEmpty())) {
            HashMap<String, ArrayList<String>> domainMap = null;
            try{
                domainMap = WellKnownSIDsHandler.getSidNameMap(domainName);
                if (domainMap != null && !domainMap.isEmpty()) {
                    return (domainMap.containsKey(sidString) ? domainMap.get(sidString) : null);
                }
                WellKnownSIDsHandler.addWellKnownSIDs(domainName);
                domainMap = WellKnownSIDsHandler.getSidNameMap(domainName);
            }catch (final Exception e) {
                e.printStackTrace();
            }
            finally{
              ADAPObjectCacheAPI.wellKnownSidCache.put(domainName, domainMap);
            }
        }
        return (ADAPObjectCacheAPI.wellKnownSidCache.get(domainName).containsKey(sidString) ? ADAPObjectCacheAPI.wellKnownSidCache.get(domainName).get(sidString) : null);
    }
    
    static {
        // Resets every static field when the class loads. The field initializers above run first,
        // and hashUpdateObject gets its lock object here, before getInstance can use it.
        ADAPObjectCacheAPI.instance = null;
        reportLogger = Logger.getLogger("ReportLogger");
        OBJ_CLASS = new ArrayList<String>();
        ADAPObjectCacheAPI.cACHE_MAX_COUNT = 100000;
        ADAPObjectCacheAPI.uniqueId = 0;
        ADAPObjectCacheAPI.iS_GC_RESOLVE_REQUIRED = Boolean.TRUE;
        ADAPObjectCacheAPI.iS_INIT_AD_OBJECT_CACHE = Boolean.TRUE;
        ADAPObjectCacheAPI.iS_Event_print_Needed = Boolean.FALSE;
        ADAPObjectCacheAPI.isLocalParserNeeded = Boolean.TRUE;
        ADAPObjectCacheAPI.isSddlParseEnabled = Boolean.TRUE;
        ADAPObjectCacheAPI.adObjCache = null;
        ADAPObjectCacheAPI.ouCache = null;
        ADAPObjectCacheAPI.adAttrsIndex = null;
        ADAPObjectCacheAPI.failedCalls = null;
        ADAPObjectCacheAPI.tempCacheForGC = new HashMap<String, String>();
        hashUpdateObject = new Object();
        ADAPObjectCacheAPI.dcList = new ArrayList<String>();
        ADAPObjectCacheAPI.nonDcList = new ArrayList<String>();
        ADAPObjectCacheAPI.osVersionMap = new HashMap<String,String>();
        ADAPObjectCacheAPI.dispDomainName = "";
        ADAPObjectCacheAPI.isLocalCallNeeded = true;
        ADAPObjectCacheAPI.isLuceneInitialized = false;
        ADAPObjectCacheAPI.isLuceneScheduleTaskEnabled = false;
        ADAPObjectCacheAPI.wellKnownSidCache = new HashMap<String, HashMap<String, ArrayList<String>>>();
    }

   
    /**
     * One constant per slot of a cached object list. attrId is the slot, dbColumnName the database
     * column, ldapName the directory attribute copied into that column, isIndexed whether an index
     * map exists, and userOnly whether non-user objects get "-" there. The attrId values must run
     * 0 to 8 in declaration order for insertIntoCache, and exactly four constants may be indexed
     * for getIndexedADAttrs.
     */
    public enum ADAttrs {
        SID(0, true, "SID_STRING", "objectSID", false), 
        GUID(1, true, "OBJECT_GUID", "objectGUID", false), 
        NAME(2, false, "NAME", "name", false), 
        SAM(3, true, "SAM_ACCOUNT_NAME", "sAMAccountName", true), 
        /**
         * Has no database column. Its slot holds the object class passed to insertIntoCache, and
         * the empty column name makes it skipped when rows are built.
         */
        OBJ_CLASS(4, false, "", "objectClass", false), 
        DISP_NAME(5, false, "DISPLAY_NAME", "displayName", true), 
        CN(6, false, "CANONICAL_NAME", "canonicalName", false), 
        LOGON_NAME(7, true, "LOGON_NAME", "userPrincipalName", true), 
        DN(8, false, "DISTINGUISHED_NAME", "distinguishedName", false);
        public int attrId;
        Boolean isIndexed;
        public String dbColumnName;
        String ldapName;
        Boolean userOnly;
    
        
        private ADAttrs(final int attrId, final Boolean isIndexed, final String dbColumnName, final String ldapName, final Boolean userOnly) {
            this.attrId = attrId;
            this.isIndexed = isIndexed;
            this.dbColumnName = dbColumnName;
            this.ldapName = ldapName;
            this.userOnly = userOnly;
        }
    }
}
