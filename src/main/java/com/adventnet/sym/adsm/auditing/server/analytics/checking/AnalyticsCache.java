/*
 * Keeps per-row usual-behavior data for unusual-count and unusual-time checks in three Ehcache
 * caches: a heap-only count cache that checks read and update, a count cache behind it, and a time
 * cache, the last two on disk when isPersistent is true. The static initializer fills the settings
 * of each cache and maps report IDs to list slots. createAnalyticsCache runs on the thread started
 * by startAnalyticsCacheThread, opens the caches, and loads them from the normal-behavior tables
 * unless marker keys show they were already filled. That thread then loops, moving heap entries
 * into the count cache when the heap nears its size or the dump interval has passed. Readers spin
 * while cacheUpdate or isDumpInProgress is set, so each load or dump is finished before they read.
 */
package com.adventnet.sym.adsm.auditing.server.analytics.checking;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Range;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.sym.adsm.auditing.server.analytics.AnalyticsServerHandler;
import com.adventnet.sym.adsm.auditing.server.analytics.modeling.AnalyticsModelingEngine;
import com.adventnet.sym.adsm.auditing.server.compliance.DataCruncher;
import com.adventnet.sym.adsm.common.server.DomainHandler;
import com.adventnet.sym.adsm.common.server.cache.ehcache.EHCacheData;
import com.adventnet.sym.adsm.common.server.cache.ehcache.EHCacheManager;
import com.adventnet.sym.adsm.common.server.sql.QueryUtil;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;

import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.ehcache.Cache;
import org.ehcache.CacheManager;
import org.ehcache.PersistentCacheManager;

public class AnalyticsCache 
{
    /**
     * Count cache keyed by getRowKeyValue; each value is a list of report slots. It is filled by
     * setNormalBehaviorData and by dumpHeapToDisk, and it also holds the "IsDataLoaded" marker
     * entry.
     */
    private static Cache usualBehaviorCountData = null;
    /**
     * Time cache with the same keys; slot maps hold START_TIME, END_TIME and 24 hourly threshold
     * flags. It also holds its own "IsDataLoaded" marker.
     */
    private static Cache usualBehaviorTimeData = null;
    /**
     * Heap-only working copy of count rows read by getCountNormalBehaviorDataFromHeap; it is
     * emptied after each dump to the count cache.
     */
    private static Cache usualBehaviorCountHeapData = null;
       
    /**
     * Rows per paged query in setNormalBehaviorData; a page shorter than this ends paging for that
     * table and domain.
     */
    private static int checkingBatchSize = 25000;

    /**
     * Maps a REPORT_CV_ID to a 0-based slot in each row's report list, filled once from the static
     * initializer in ascending ID order: IDs 7, 12 and 40 give slots 0, 1 and 2.
     */
    public static HashMap<Long, Integer> reportIDMapping =  new HashMap<Long, Integer>();

    /**
     * Settings objects are filled by the set*Data methods in the static initializer and read again
     * at creation, removal and close; the dump loop also reads the heap size.
     */
    public static EHCacheData analyticsCacheCountSettings = null;
    public static EHCacheData analyticsCacheTimeSettings = null; 
    public static EHCacheData analyticsCacheCountHeapSettings = null;

    /**
     * Lazily created instance, needed only by the two non-static methods.
     */
    private static AnalyticsCache analyticsCache = null;
    private static AnalyticsCache analyticsTimeCache = null;

    /**
     * Set true at the end of createAnalyticsCache, and false when creation fails or the caches are
     * removed or closed.
     */
    public static Boolean analyticsCachePopulated = false;

    /**
     * Persistent managers are used only when isPersistent is true, the non-persistent count and
     * time managers only when it is false; the heap manager is always non-persistent.
     */
    static PersistentCacheManager analyticsPersistentCountCacheManager = null;
    static PersistentCacheManager analyticsPersistentTimeCacheManager = null;

    static CacheManager analyticsNonPersistentCountHeapCacheManager = null;
    static CacheManager analyticsNonPersistentCountCacheManager = null;
    static CacheManager analyticsNonPersistentTimeCacheManager = null;

    /**
     * Create, remove and close each branch on this flag, so it must hold the same value across all
     * three or they will act on managers that were never created.
     */
    public static Boolean isPersistent = true;

    /**
     * Set for the length of dumpHeapToDisk; volatile so that readers spinning on it see it change.
     */
    public static volatile Boolean isDumpInProgress = false;

    /**
     * Set for the length of setNormalBehaviorData; volatile for the same spinning readers.
     */
    public static volatile Boolean cacheUpdate = false;

    private static Logger logger = Logger.getLogger("AnalyticsLogger");

    /**
     * Goes up by one on each put to the heap cache and is reset to 0 after a dump; the dump loop
     * compares it against the heap size less 5000.
     */
    public static volatile Long currentHeapCacheElementCount = 0l; //Number of elements present in the heap cache element

    /**
     * Starts at 0, so the elapsed-time test passes on the first loop pass; once the heap holds any
     * element, the first check dumps at once.
     */
    public static Long prevDumpTime = 0l; //Time of the last heap cache dump to disk

    /**
     * Overwritten in the static initializer from configuration; the dump loop also sleeps a tenth
     * of this value between checks.
     */
    public static Long heapMemoryCacheDumpTime = 3600000l; //1 hour

    /**
     * Serializes the load of a missing row into the heap cache.
     */
    private static Object lock1 = new Object();
    private static Object lock2 = new Object();

    /**
     * The settings objects must exist before the set*Data methods fill them. A configured value
     * that fails to parse throws out of this block and fails class initialization, while the
     * report mapping query catches its own errors and leaves the mapping empty or partial.
     */
    static
    {
        analyticsCacheCountSettings = new EHCacheData();
        analyticsCacheTimeSettings = new EHCacheData();
        analyticsCacheCountHeapSettings = new EHCacheData();

        heapMemoryCacheDumpTime = Long.parseLong(AnalyticsServerHandler.getInstance().getAnalyticsParams("countHeapCache", "HeapMemoryCacheDumpTime"));

        setAnalyticsCountData();
        setAnalyticsTimeData();
        setAnalyticsCountHeapData();
        setReportIDMappingForCache();
    }

    /**
     * The instance carries no state of its own; it is used only to reach the instance methods.
     */
    public static AnalyticsCache getInstance()
    {
        if(analyticsCache == null) 
        {
            synchronized(AnalyticsCache.class) 
            {
                analyticsCache = new AnalyticsCache();
            }
        }

        return analyticsCache;
    }

    /**
     * UPDATE THE STATUS ON WHETHER THE ANALYTICS CACHE IS POPULATED OR NOT
     **/
    public static void updateCacheStatus(String status)
    {
        logger.log(Level.INFO, "Changing status of analyticsCachePopulated to: "+status);
        analyticsCachePopulated = Boolean.parseBoolean(status);
    }

    /**
     * RETURNS A BOOLEAN VALUE INDICATING WHETHER THE ANALYTICS CACHE IS POPULATED OR NOT
     **/
    public static Boolean getCacheStatus()
    {
        return analyticsCachePopulated;
    }

    /**
     * For an unmapped report the map returns null, which replaces the default 0, so callers get
     * null rather than slot 0.
     */
    public static Integer getReportIDMapping(Long reportId)
    {
        Integer index = 0;

        try
        {
            index = reportIDMapping.get(reportId);
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }

        return index;
    }

    /**
     * SET ALL CONFIGURATION DETAILS FOR USUALBEHAVIORCOUNTDATA
     **/
    public static void setAnalyticsCountData()
    {
        analyticsCacheCountSettings.setCacheName("usualBehaviorCount");
        analyticsCacheCountSettings.setTierType(5);
        analyticsCacheCountSettings.setKeyClass(String.class);
        analyticsCacheCountSettings.setValueClass(ArrayList.class);
        
        // Resolves to <server.dir>/ehcache/analytics/count; if the system property is unset,
        // string concatenation puts "null" at the start of the path.
        analyticsCacheCountSettings.setDiskStoragePath(System.getProperty("server.dir") + File.separator + "ehcache" + File.separator + "analytics" + File.separator + "count");
        analyticsCacheCountSettings.setDiskMemoryCacheSize(Long.parseLong(AnalyticsServerHandler.getInstance().getAnalyticsParams("countCache", "DiskMemoryCacheSize")));
        analyticsCacheCountSettings.setHeapMemoryHeapType("count");

        analyticsCacheCountSettings.setTimeToLive(-1l);

        analyticsCacheCountSettings.setIsHighPriority(true);
    }

    /**
     * SET ALL CONFIGURATION DETAILS FOR USUALBEHAVIOURTIMEDATA
     **/
    public static void setAnalyticsTimeData()
    {
        analyticsCacheTimeSettings.setCacheName("usualBehaviorTime");
        analyticsCacheTimeSettings.setTierType(3);
        analyticsCacheTimeSettings.setKeyClass(String.class);
        analyticsCacheTimeSettings.setValueClass(ArrayList.class);
        
        analyticsCacheTimeSettings.setDiskStoragePath(System.getProperty("server.dir") + File.separator + "ehcache" + File.separator + "analytics" + File.separator + "time");
        analyticsCacheTimeSettings.setHeapMemoryCacheSize(Long.parseLong(AnalyticsServerHandler.getInstance().getAnalyticsParams("timeCache", "HeapMemoryCacheSize")));
        analyticsCacheTimeSettings.setDiskMemoryCacheSize(Long.parseLong(AnalyticsServerHandler.getInstance().getAnalyticsParams("timeCache", "DiskMemoryCacheSize")));
        analyticsCacheTimeSettings.setHeapMemoryHeapType("count");

        analyticsCacheTimeSettings.setTimeToLive(-1l);

        analyticsCacheTimeSettings.setIsHighPriority(true);
    }

    /**
     * SET ALL CONFIGURATION DETAILS FOR USUALBEHAVIORCOUNTHEAPDATA
     **/
    public static void setAnalyticsCountHeapData()
    {
        analyticsCacheCountHeapSettings.setCacheName("usualBehaviorHeapCount");
        analyticsCacheCountHeapSettings.setTierType(1);
        analyticsCacheCountHeapSettings.setKeyClass(String.class);
        analyticsCacheCountHeapSettings.setValueClass(ArrayList.class);
        
        analyticsCacheCountHeapSettings.setHeapMemoryCacheSize(Long.parseLong(AnalyticsServerHandler.getInstance().getAnalyticsParams("countHeapCache", "HeapMemoryCacheSize")));
        analyticsCacheCountHeapSettings.setHeapMemoryHeapType("count");

        analyticsCacheCountHeapSettings.setTimeToLive(-1l);

        analyticsCacheCountHeapSettings.setIsHighPriority(true);
    }

    /**
     * The heap cache is opened first, then the count and time caches of the kind chosen by
     * isPersistent. The tables are loaded only if the markers are absent, which lets persistent
     * caches keep their data across restarts. The status becomes true even when the load fails,
     * because the inner catch swallows that error; only a failure while opening the caches sets it
     * false.
     */
    public static void createAnalyticsCache()
    {
        try
        {
            analyticsNonPersistentCountHeapCacheManager = EHCacheManager.getInstance().createNonPersistentCache(analyticsCacheCountHeapSettings);
            usualBehaviorCountHeapData = analyticsNonPersistentCountHeapCacheManager.getCache(analyticsCacheCountHeapSettings.getCacheName(), analyticsCacheCountHeapSettings.getKeyClass() , analyticsCacheCountHeapSettings.getValueClass());

            if(isPersistent)
            {
                analyticsPersistentCountCacheManager = EHCacheManager.getInstance().createPersistentCache(analyticsCacheCountSettings);
                analyticsPersistentTimeCacheManager = EHCacheManager.getInstance().createPersistentCache(analyticsCacheTimeSettings);

                usualBehaviorCountData = analyticsPersistentCountCacheManager.getCache(analyticsCacheCountSettings.getCacheName(), analyticsCacheCountSettings.getKeyClass() , analyticsCacheCountSettings.getValueClass());
                usualBehaviorTimeData = analyticsPersistentTimeCacheManager.getCache(analyticsCacheTimeSettings.getCacheName(), analyticsCacheTimeSettings.getKeyClass() , analyticsCacheTimeSettings.getValueClass());
            }
            else
            {
                analyticsNonPersistentCountCacheManager = EHCacheManager.getInstance().createNonPersistentCache(analyticsCacheCountSettings);
                analyticsNonPersistentTimeCacheManager = EHCacheManager.getInstance().createNonPersistentCache(analyticsCacheTimeSettings);

                usualBehaviorCountData = analyticsNonPersistentCountCacheManager.getCache(analyticsCacheCountSettings.getCacheName(), analyticsCacheCountSettings.getKeyClass() , analyticsCacheCountSettings.getValueClass());
                usualBehaviorTimeData = analyticsNonPersistentTimeCacheManager.getCache(analyticsCacheTimeSettings.getCacheName(), analyticsCacheTimeSettings.getKeyClass() , analyticsCacheTimeSettings.getValueClass());
            }

            if(!isAnalyticsCachePopulated())
            {
                try
                {
                    setNormalBehaviorData();
                }
                catch(Exception ex)
                {
                    logger.log(Level.INFO, "Updating disk cache failed");
                    ex.printStackTrace();
                }
            }

            updateCacheStatus("true");
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            updateCacheStatus("false");
        }
    }

    /**
     * Called at the start of setNormalBehaviorData so that a reload starts from nothing. If the
     * heap cache is null, the exception stops the method before the other two caches are cleared.
     */
    public static void clearAnalyticsCache()
    {
        try
        {
            logger.info("Clearing analytics cache");

            usualBehaviorCountHeapData.clear();
            usualBehaviorCountData.clear();
            usualBehaviorTimeData.clear();
        }
        catch(Exception ex)
        {       
            ex.printStackTrace();
        }
    }

    /**
     * The status is turned false before removal so getCacheStatus reports the caches as
     * unavailable. A null check on the count manager guards both the count and the time removal.
     */
    public static void removeAnalyticsCache()
    {
        try
        {
            updateCacheStatus("false");

            EHCacheManager.getInstance().removeNonPersistentCache(analyticsNonPersistentCountHeapCacheManager, analyticsCacheCountHeapSettings);

            if(isPersistent)
            {
                if(analyticsPersistentCountCacheManager != null)
                {
                    EHCacheManager.getInstance().removePersistentCache(analyticsPersistentCountCacheManager, analyticsCacheCountSettings.getCacheName());
                    EHCacheManager.getInstance().removePersistentCache(analyticsPersistentTimeCacheManager, analyticsCacheTimeSettings.getCacheName());                
                }
            }
            else
            {
                if(analyticsNonPersistentCountCacheManager != null)
                {
                    EHCacheManager.getInstance().removeNonPersistentCache(analyticsNonPersistentCountCacheManager, analyticsCacheCountSettings);
                    EHCacheManager.getInstance().removeNonPersistentCache(analyticsNonPersistentTimeCacheManager, analyticsCacheTimeSettings);                
                }                
            }
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /*CLOSE ANALYTICS CACHE*/
    public static void closeAnalyticsCache()
    {
        try
        {
            logger.info("Calling analytics close method");

            updateCacheStatus("false");

            EHCacheManager.getInstance().closeNonPersistentCache(analyticsNonPersistentCountHeapCacheManager, analyticsCacheCountHeapSettings.getCacheName());

            if(isPersistent)
            {
                EHCacheManager.getInstance().closePersistentCache(analyticsPersistentCountCacheManager, analyticsCacheCountSettings.getCacheName());
                EHCacheManager.getInstance().closePersistentCache(analyticsPersistentTimeCacheManager, analyticsCacheTimeSettings.getCacheName());                
            }
            else
            {
                EHCacheManager.getInstance().closeNonPersistentCache(analyticsNonPersistentCountCacheManager, analyticsCacheCountSettings.getCacheName());
                EHCacheManager.getInstance().closeNonPersistentCache(analyticsNonPersistentTimeCacheManager, analyticsCacheTimeSettings.getCacheName());                
            }

            logger.info("Completed closing analytics caches");
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * FUNCTION TO SET THE CONFIGURED REPORT_CV_IDS TO AN INTEGER KEY TO BE USED IN CACHING
     **/
    public static void setReportIDMappingForCache()
    {
        ResultSet resultSet = null;
        PreparedStatement pstatement = null;
        Connection connection = null;
        Integer counter = 0; 

        try
        {
            String query = "SELECT REPORT_CV_ID FROM AUDAnalyticsReference WHERE CONF_ID IN (SELECT CONF_ID FROM AUDAnalyticsInitialConf WHERE ANOMALY_TYPE IN ('UNUSUAL COUNT','UNUSUAL TIME')) GROUP BY REPORT_CV_ID ORDER BY REPORT_CV_ID;";
            connection = RelationalAPI.getInstance().getConnection();
            pstatement = connection.prepareStatement(query);

            resultSet = pstatement.executeQuery();

            while(resultSet.next())
            {
                Long reportID = resultSet.getLong("REPORT_CV_ID");
                reportIDMapping.put(reportID, counter++);
            }
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
        finally
        {
            DataCruncher.closeConnection(connection,pstatement,resultSet);
        }
    }

    /**
     * WHEN ANALYTICS CACHE IS ALREADY POPULATED - RETURN THE COUNT NORMAL BEHAVIOUR DATA AS FOR THAT ROW IF IT EXISTS
     **/
    public static ArrayList<HashMap> getCountNormalBehaviorData(String domainName, String rowsid)
    {
        ArrayList<HashMap> reportList  = null;
        String rowKey = getRowKeyValue(domainName, rowsid);

        try
        {
            if(!usualBehaviorCountData.containsKey(rowKey))
                return reportList;

            reportList = (ArrayList<HashMap>) usualBehaviorCountData.get(rowKey);
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }

        return reportList;
    }

    /**
     * WHEN ANALYTICS CACHE IS ALREADY POPULATED - RETURN THE TIME NORMAL BEHAVIOUR DATA AS FOR THAT ROW IF IT EXISTS
     **/
    public static ArrayList<HashMap> getTimeNormalBehaviorData(String domainName, String rowsid)
    {
        ArrayList<HashMap> reportList  = null;
        String rowKey = getRowKeyValue(domainName, rowsid);

        try
        {
            if(!usualBehaviorTimeData.containsKey(rowKey))
                return reportList;

            reportList = (ArrayList<HashMap>) usualBehaviorTimeData.get(rowKey);
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }

        return reportList;
    }

    /**
     * BUILDS THE CACHE KEY OF A ROW FROM THE LOWER-CASED DOMAIN NAME AND SID
     **/
    public static String getRowKeyValue(String domainName, String rowsid)
    {
        String rowKey = "";

        try
        {
            StringBuffer buff = new StringBuffer();
            buff.append(domainName.toLowerCase());
            buff.append(rowsid.toLowerCase());
            rowKey = buff.toString();
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
        
        return rowKey;
    }

    /**
     * Updates a row with new reportList
     **/
    public static synchronized void putCountNormalBehaviorData(String domainName, String rowsid, ArrayList<HashMap> reportList)
    {
        String rowKey = getRowKeyValue(domainName, rowsid);
        try
        {
            usualBehaviorCountData.put(rowKey, reportList);
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /*FETCH DATA FROM CACHE*/
    public static HashMap getCountNormalBehaviorDataFromHeap(String domainName, String rowsid, Integer reportId)
    {
        ArrayList<HashMap> reportList = null;
        String rowKey = getRowKeyValue(domainName, rowsid);

        try
        {
            // Spins until any running dump or table load has finished, so the heap cache is not
            // read half-cleared or half-filled.
            if(isDumpInProgress || cacheUpdate)
            {
                while(isDumpInProgress || cacheUpdate)
                {
                    //Wait until the heap dump or cache update has finished
                }
            }

            reportList = (ArrayList<HashMap>) usualBehaviorCountHeapData.get(rowKey);

            if(reportList == null)
            {
                // Re-checking under lock1 stops two threads that missed at once from each loading
                // the row and each raising currentHeapCacheElementCount.
                synchronized(lock1)
                {
                    if(usualBehaviorCountHeapData.containsKey(rowKey))
                        reportList = (ArrayList<HashMap>) usualBehaviorCountHeapData.get(rowKey);
                    else
                    {
                        reportList = getCountNormalBehaviorData(domainName, rowsid);

                        if(reportList == null || reportList.isEmpty())
                        {
                            // Thirteen nulls make set(reportId) valid for slots 0 to 12.
                            reportList = new ArrayList();

                            while(reportList.size() < 13)
                            {
                                reportList.add(null);
                            }
                        }

                        putCountNormalBehaviorDataToHeap(domainName, rowsid, reportList);

                        // Read back from the heap cache so that later changes go to the list the
                        // cache holds.
                        reportList = (ArrayList<HashMap>) usualBehaviorCountHeapData.get(rowKey); //UPDATED value goes from the USUALBEHAVIOURCOUNTDATA cache to HEAP CACHE 
                    }

                    if(reportList.get(reportId) == null)
                        reportList.set(reportId, getDefaultNormalBehaviourData());
                }
            }

            if(reportList.get(reportId) == null)
            {
                HashMap tempDefaultValueMap = getDefaultNormalBehaviourData();
                // Double-checked under the list's own lock, so when two threads find the same
                // empty slot, the first map set is the one both return.
                synchronized(reportList)
                {
                    if(reportList.get(reportId) == null)
                        reportList.set(reportId, tempDefaultValueMap);
                }
            }
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
        
        return (HashMap) reportList.get(reportId);
    }

    /**
     * Builds a new map on each call, holding 24 zero counts and 24 false flags, one per hour 0 to
     * 23; it has no thresholdCount or meanCount entries.
     */
    public static HashMap getDefaultNormalBehaviourData()
    {
        HashMap defaultNormalBehaviourData = new HashMap();

        try
        {
            Integer[] tempOccuringCount = new Integer[24];
            Boolean[] tempThresholdFlag = new Boolean[24];

            for(int i = 0 ; i <  24 ; i++)
            {
                tempOccuringCount[i] = 0;
                tempThresholdFlag[i] = false;
            }

            defaultNormalBehaviourData.put("occuringCount", tempOccuringCount);
            defaultNormalBehaviourData.put("isThresholdReached", tempThresholdFlag);
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }

        return defaultNormalBehaviourData;
    }

    /*PUT REPORT_LIST IN HEAP MEMORY BEFORE CHECKING*/
    public static void putCountNormalBehaviorDataToHeap(String domainName, String rowsid, ArrayList<HashMap> reportList)
    {
        String rowKey = getRowKeyValue(domainName, rowsid);
        
        try
        {
            usualBehaviorCountHeapData.put(rowKey, reportList);
            currentHeapCacheElementCount++;
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /*GET THRESHOLD FLAG FOR UNUSUAL COUNT CHECKING*/
    public Boolean getThresholdCountNormalBehaviorDataFromHeap(String domainName, String rowsid, Long reportID, int hour)
    {
        Boolean thresholdFlagForHour = false;
        String rowKey = getRowKeyValue(domainName, rowsid);

        try
        {
            ArrayList<HashMap> reportList = (ArrayList<HashMap>) usualBehaviorCountHeapData.get(rowKey);
            getInstance();

            HashMap normalBehaviourData = (HashMap) reportList.get(reportIDMapping.get(reportID));
            Boolean[] hourlyThresholdFlag = (Boolean[]) normalBehaviourData.get("isThresholdReached");

            thresholdFlagForHour = hourlyThresholdFlag[hour];
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }

        return thresholdFlagForHour;
    }

    /*FETCH THE TIME NORMALBEHAVIOURDATA FROM CACHE BEFORE CHECKING*/
    public static ArrayList<HashMap> getTimeNormalBehaviorData(String domainName, String rowsid, Integer reportId)
    {
        ArrayList<HashMap> reportList  = new ArrayList();
        String rowKey = getRowKeyValue(domainName, rowsid);

        try
        {
            if(cacheUpdate)
            {   
                while(cacheUpdate)
                {
                    //Wait until the cache update has finished
                }
            }
        
            if(usualBehaviorTimeData.containsKey(rowKey))
                reportList = (ArrayList<HashMap>) usualBehaviorTimeData.get(rowKey);
            else
            {
                reportList = new ArrayList();

                while(reportList.size() < 13)
                {
                    reportList.add(null);
                }
            }

            if(reportList.get(reportId) == null)
            {
                HashMap defaultNormalBehaviourData = new HashMap();
                
                Boolean[] tempThresholdFlag = new Boolean[24];

                for(int i = 0 ; i <  24 ; i++)
                {
                    tempThresholdFlag[i] = false;
                }

                defaultNormalBehaviourData.put("isThresholdReached", tempThresholdFlag);
                reportList.set(reportId, defaultNormalBehaviourData);

                putTimeNormalBehaviorData(domainName, rowsid, reportList);
            }
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
        
        return reportList;
    }

    /*FUNCTION TO SAVE THE TIME NORMAL BEHAVIOUR DATA TO CACHE*/
    public static synchronized void putTimeNormalBehaviorData(String domainName, String rowsid, ArrayList<HashMap> reportList)
    {
        String rowKey = getRowKeyValue(domainName, rowsid);
        try
        {
            usualBehaviorTimeData.put(rowKey, reportList);
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /*THIS IS THE INITIAL FUNCTION TO SET UP THE CACHE WITH COUNT AND TIME*/
    public static void setNormalBehaviorData()
    {
        Statement statement = null;
        Connection connection = null;
        ResultSet resultSet = null;

        String[] tableName = { "AUDUnusualTimeNormalBehavior", "AUDUnusualCountNormalBehavior"}; 
        ArrayList domainList = DomainHandler.getConfiguredList(1l);
        int startRange = 1;
        int rowCount = 0;
        
        // Raised before the caches are cleared, so readers spin instead of seeing empty caches.
        cacheUpdate = true;
        logger.log(Level.INFO, "Normal behaviour data update in cache initiated");

        try
        {
            clearAnalyticsCache();

            connection = RelationalAPI.getInstance().getConnection();
            statement = connection.createStatement();
            
            for(Object object : domainList)
            {
                Properties properties = (Properties) object;
                String domainName = properties.getProperty("DOMAIN_NAME");

                for(int itr = 0 ; itr < 2 ; itr++)
                {
                    // Each table of each domain starts paging again from row 1.
                    startRange = 1;

                    SelectQuery squery = new SelectQueryImpl(Table.getTable(tableName[itr]));
                    Criteria critDomain= new Criteria(Column.getColumn(tableName[itr], "DOMAIN_NAME"), domainName, 0);
                    squery.setCriteria(critDomain);
                    squery.addSelectColumn(Column.getColumn(tableName[itr], "*"));

                    // On MSSQL, the ranged query gets a fixed order by UNIQUE_ID, so successive
                    // pages do not overlap or skip rows.
                    if(CommonUtil.getDBServerName().equalsIgnoreCase("mssql"))
                    {
                        squery.addSortColumn(new SortColumn(Column.getColumn(tableName[itr], "UNIQUE_ID"), true));
                    }

                    while(Boolean.TRUE)
                    {
                        // The range start is 1-based, so pages cover rows 1 to 25000, then 25001
                        // to 50000, and so on.
                        squery.setRange(new Range(startRange, checkingBatchSize));
                        startRange += checkingBatchSize;

                        String sqlQuery = RelationalAPI.getInstance().getSelectSQL(squery);
                    
                        // On MSSQL, double quotes and their HTML-escaped form are stripped from
                        // the generated SQL before it runs.
                        if(CommonUtil.getDBServerName().equalsIgnoreCase("mssql"))
                            sqlQuery = sqlQuery.replace("\"", "").replace("&quot;", "");

                        logger.log(Level.INFO,"Running cache update query: "+sqlQuery);
                        resultSet = QueryUtil.executeQuery("Update Checking Cache", statement, sqlQuery);
                        rowCount = 0;
                    
                        while(resultSet.next()) 
                        {
                            rowCount++;
                            Long rowReportID = resultSet.getLong("REPORT_ID");

                            String rowDomainName = resultSet.getString("DOMAIN_NAME");
                            String rowSID = "";

                            // Computer rows are keyed by NAME, all others by SID.
                            if(resultSet.getString("REPORT_TYPE").equalsIgnoreCase("COMPUTER"))
                                rowSID = resultSet.getString("NAME");
                            else
                                rowSID = resultSet.getString("SID");

                            HashMap valueMap = new HashMap();

                            ArrayList<HashMap> reportList = new ArrayList<HashMap>();

                            if(tableName[itr].equalsIgnoreCase("AUDUnusualTimeNormalBehavior"))
                            {
                                reportList = getTimeNormalBehaviorData(rowDomainName, rowSID);
                            }
                            else
                            {
                                reportList = getCountNormalBehaviorData(rowDomainName, rowSID);
                            }

                            // A row not yet cached comes back null and is padded to 13 empty slots
                            // before its slot is set.
                            if(reportList == null || reportList.size() < 13)
                            {
                                reportList = new ArrayList<HashMap>();

                                while(reportList.size() < 13) 
                                {
                                    reportList.add(null);
                                }
                            }

                            // A time record replaces its slot completely with the start and end
                            // values and a fresh set of false flags.
                            if(tableName[itr].equalsIgnoreCase("AUDUnusualTimeNormalBehavior"))
                            {
                                Integer rowStartTime = resultSet.getInt("START_TIME");
                                Integer rowEndTime = resultSet.getInt("END_TIME");  
                                
                                valueMap.put("START_TIME",rowStartTime);
                                valueMap.put("END_TIME",rowEndTime);

                                Boolean[] tempThresholdFlag = new Boolean[24];

                                for(int i = 0 ; i <  24 ; i++)
                                {
                                    tempThresholdFlag[i] = false;
                                }

                                valueMap.put("isThresholdReached", tempThresholdFlag);
                            }
                            else if(tableName[itr].equalsIgnoreCase("AUDUnusualCountNormalBehavior"))
                            {
                                String key = "";
                                Integer[] hourlyCount = new Integer[24];

                                for(int hour = 0 ; hour < 24 ; hour++)
                                {
                                    Integer hourCount = resultSet.getInt("HOUR_"+hour+"_COUNT");
                                    hourlyCount[hour] = hourCount;
                                }

                                // One row can have two count records, one with STAT_TYPE Threshold
                                // and one other. They merge into one slot map: if the Threshold
                                // record comes first, it creates the map with thresholdCount and
                                // the zeroed arrays, and the other record then adds meanCount.
                                valueMap = (HashMap) reportList.get(reportIDMapping.get(rowReportID));

                                if(resultSet.getString("STAT_TYPE").equalsIgnoreCase("Threshold"))
                                    key = "thresholdCount";
                                else
                                    key = "meanCount";
                                
                                if(valueMap == null)
                                    valueMap = new HashMap();

                                valueMap.put(key, hourlyCount);

                                // The zeroed running counts and flags are added only once, so the
                                // second record of a row does not reset them.
                                if(!valueMap.containsKey("occuringCount"))
                                {
                                    Integer[] tempOccuringCount = new Integer[24];
                                    Boolean[] tempThresholdFlag = new Boolean[24];

                                    for(int i = 0 ; i <  24 ; i++)
                                    {
                                        tempOccuringCount[i] = 0;
                                        tempThresholdFlag[i] = false;
                                    }

                                    valueMap.put("occuringCount", tempOccuringCount);
                                    valueMap.put("isThresholdReached", tempThresholdFlag);
                                }
                            }

                            // An unmapped report ID gives a null index, which throws on unboxing;
                            // the outer catch then ends the whole load.
                            reportList.set(reportIDMapping.get(rowReportID), valueMap);

                            if(tableName[itr].equalsIgnoreCase("AUDUnusualTimeNormalBehavior"))
                            {
                                // The list is written back under the configured domain's key, as
                                // built by getRowKeyValue.
                                putTimeNormalBehaviorData(domainName, rowSID, reportList); //Update it in the cache
                            }
                            else
                            {
                                putCountNormalBehaviorData(domainName, rowSID, reportList); //Update it in the cache
                            }
                        }

                        logger.log(Level.INFO, "Loaded "+rowCount+"data for table "+tableName[itr]);

                        if(resultSet != null)
                            resultSet.close();

                        // A full page triggers another query; when the row total is an exact
                        // multiple of the page size, one extra query returns no rows and ends the
                        // loop.
                        if(rowCount < checkingBatchSize)
                            break;
                    }   
                }
            }
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
        finally
        {
            DataCruncher.closeConnection(connection, statement, resultSet);
        }

        // These marker entries share the caches with real rows, and isAnalyticsCachePopulated
        // looks for them on the next start.
        usualBehaviorTimeData.put("IsDataLoaded", new ArrayList());
        usualBehaviorCountData.put("IsDataLoaded", new ArrayList());

        cacheUpdate = false;
        
        logger.log(Level.INFO, "Normal behaviour data update in cache completed");
    }

    /**
     * CHECK IF ANALYTICS CACHE IS POPULATED
     **/
    public static Boolean isAnalyticsCachePopulated()
    {
        Boolean isCachePopulated = true;

        try
        {
            if(!usualBehaviorTimeData.containsKey("IsDataLoaded"))
                isCachePopulated = false;

            if(!usualBehaviorCountData.containsKey("IsDataLoaded"))
                isCachePopulated = false;
        }
        catch(OutOfMemoryError ex)
        {
            ex.printStackTrace();

            usualBehaviorCountData.clear();
            usualBehaviorTimeData.clear();

            isCachePopulated = false;
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }

        logger.info("Is Analytics Cache Populated: "+isCachePopulated);

        return isCachePopulated;
    }

    /**
     * Loops until an exception ends it. With a heap size of 100000 and a dump time of 3600000, it
     * dumps when the heap holds more than 95000 elements or an hour has passed since the last
     * dump; otherwise it sleeps 360000 ms. Right after a dump the count is 0, so the next pass
     * sleeps.
     */
    public static void analyticsCacheDumpProcess()
    {
        logger.log(Level.INFO, "Started Analytics Dump");

        try
        {
            while(true)
            {
                if(currentHeapCacheElementCount>0 && (currentHeapCacheElementCount > (analyticsCacheCountHeapSettings.getHeapMemoryCacheSize()-5000l) || System.currentTimeMillis()-prevDumpTime > heapMemoryCacheDumpTime))
                {
                    dumpHeapToDisk();
                    prevDumpTime = System.currentTimeMillis();
                }

                else
                    Thread.sleep(heapMemoryCacheDumpTime/10l);
            }            
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Runs only when analytics checking is enabled. One thread opens the caches and then runs the
     * dump loop; a failure in createAnalyticsCache is caught, so the loop still starts.
     */
    public static void startAnalyticsCacheThread()
    {
        try
        {
            if(AnalyticsModelingEngine.analyticsCheckingEnabled)
            {
                Thread analyticsDumpThread = new Thread(new Runnable()
                {
                    public void run()
                    {
                        try
                        {
                            createAnalyticsCache();
                        }
                        catch(Exception ex)
                        {
                            ex.printStackTrace();
                        }

                        analyticsCacheDumpProcess();
                    }
                });
                analyticsDumpThread.setName("AnalyticsCacheDumpThread");
                analyticsDumpThread.start();
            }
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Copies each heap entry into the count cache, replacing any entry with the same key, then
     * empties the heap and resets the counter. The flag is cleared outside the try, so readers are
     * released even when the dump fails.
     */
    public static void dumpHeapToDisk()
    {
        logger.info("AnalyticsCache: Initiaing dump of Heap Cache to Disk");

        isDumpInProgress = true;
        int count = 0;

        try
        {
            Iterator<Cache.Entry<String, ArrayList>> iterator = (Iterator<Cache.Entry<String, ArrayList>>) usualBehaviorCountHeapData.iterator();
            logger.info("AnalyticsCache: Current heap cache count: "+currentHeapCacheElementCount);

            while (iterator.hasNext()) 
            {
                Cache.Entry entry = iterator.next();
                usualBehaviorCountData.put(entry.getKey(), entry.getValue());
                count++;
            }

            logger.info("AnalyticsCache: Dumped heap cache count: "+count);

            usualBehaviorCountHeapData.clear();
            currentHeapCacheElementCount = 0l;
            logger.info("AnalyticsCache: Completed dump of Heap Cache to Disk");
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }

        isDumpInProgress = false;
    }

    /**
     * Registers a JVM shutdown hook that closes the caches; each call adds another hook.
     */
    public void shutdownHook()
    {
        Runtime.getRuntime().addShutdownHook(new Thread()
        {
            public void run()
            {
                try
                {
                    logger.info("Shutdown Hook is running for Analytics Cache");
                    closeAnalyticsCache();
                    logger.info("Shutdown Hook is done for Analytics Cache");
                }
                catch(Exception ex)
                {
                    ex.printStackTrace();
                }
            }
        });
    }
}
