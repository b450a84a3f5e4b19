/*
 * Fetches firmware-vulnerability rows as JSON from a remote report, keeps only those whose Schema
 * matches a stored schema version, and works out which SQL file URLs must be applied to bring
 * local data up to date. getUpdatedTableCache stores the version and fills the static tableCache
 * on first use. getJsonFromCreator puts each kept row under its File_Type and the whole list under
 * "creatorValList". getUrlListFromCreator reads that list, so getJsonFromCreator must have run
 * first; it compares against versions held in NCMFVDBSyncHandler and sets some of its static
 * fields as it goes.
 */
package com.adventnet.ncm.util;

import com.adventnet.ncm.api.NCMFVDBSyncHandler;
import com.adventnet.ncm.api.RESTApiQueryUtil;
import com.adventnet.ncm.client.admin.proxy.HttpUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public class NCMFvCreatorSyncUtil
{
private static final Logger LOGGER = Logger.getLogger(NCMFvCreatorSyncUtil.class.getName());
   
    
    private static NCMFvCreatorSyncUtil obj = null;
    
    /**
     * Static, so every instance shares it. Keys are File_Type values plus the "creatorValList"
     * entry, and a later row with the same File_Type replaces an earlier one.
     */
    private static HashMap tableCache = new HashMap();
    
    private static double schemaVersionDB ;
    
    
    public static NCMFvCreatorSyncUtil getInstance() {
        if (NCMFvCreatorSyncUtil.obj == null) {
            NCMFvCreatorSyncUtil.obj = new NCMFvCreatorSyncUtil();
        }
        return NCMFvCreatorSyncUtil.obj;
    }
    
    public HashMap getUpdatedTableCache(double schemaVersionDB)
    {
         NCMFvCreatorSyncUtil.schemaVersionDB = schemaVersionDB;
      // Later calls return the cached map without fetching again, whatever version they pass,
      // until deleteCreatorCache replaces it.
      if(tableCache.size() == 0)
      {
           getJsonFromCreator();        
      }
      
      return tableCache;
    }
    
 public void getJsonFromCreator() 
 {
    LinkedList <HashMap> creatorValList =  new LinkedList <HashMap>();  
    try {
        // A null body skips parsing, so only an empty "creatorValList" is stored.
        String jsonStringFromUrl = com.adventnet.ncm.client.admin.proxy.HttpUtil.connectAndGetValueFromURL("https://creator.zohopublic.com/sampleowner/ncm-device-template/json/Firmware_Vulnerability_Report/FIRMWARE_REPORT_PRIVATE_LINK_KEY");
         
         if(jsonStringFromUrl!=null)
         {
             JSONObject jsonObject = new JSONObject(jsonStringFromUrl);
             JSONArray jsonArray = jsonObject.getJSONArray("Firmware_Vulnerability");
             int jsonArrSize = jsonArray.length();
             for(int index=0; index<jsonArrSize; index++)
             {
                 JSONObject currRowJsonObj = jsonArray.getJSONObject(index);
                 Iterator keysIter = currRowJsonObj.keys();
                 HashMap currRowMap = new HashMap();
                 while(keysIter.hasNext())
                 {
                     String key =(String) keysIter.next();
                     // Values are copied as the JSON parser returns them, so numeric fields stay
                     // Number objects for the casts below.
                     currRowMap.put(key,currRowJsonObj.get(key));
                 }
     
               // Only rows whose Schema equals the stored version are kept. The value must be a
               // number. Any other value type throws ClassCastException, which the catch below
               // logs, and the rows after it are not read.
               if(((Number) currRowMap.get("Schema")).doubleValue() == this.schemaVersionDB)
                  {
                   tableCache.put(currRowMap.get("File_Type"), currRowMap);
                   creatorValList.add(currRowMap);  
                  }
                  
             }
         }
         
     }
     catch(Exception e)
     {
        LOGGER.log(Level.SEVERE, "Error in getting val from creator url ==>"+e);
         e.printStackTrace();
     }
      // This runs even after a failed fetch, so the cache is never empty afterwards and
      // getUpdatedTableCache will not fetch again. The list then holds only the rows read before
      // the failure.
      tableCache.put("creatorValList",creatorValList);
 }
 
 
 /**
  * Returns a map from each newer row's SQL_File URL to its modified epoch time, plus "urlList",
  * which holds the URLs in the order they are applied. The filter here uses
  * NCMFVDBSyncHandler.schemaVersionDB, not this class's stored field.
  */
 public HashMap getUrlListFromCreator() 
 {
    LinkedList <HashMap> creatorValList = (LinkedList)tableCache.get("creatorValList");
    HashMap details = new HashMap();
    int cumCount = 0;
    int diffCount = 0;
    boolean isCurrDiff = true;
    LinkedList urlList = new LinkedList();
    LinkedList verList = new LinkedList();

    TreeMap<Double,HashMap> cumMap = new TreeMap<>();
    TreeMap<Double,HashMap> diffMap = new TreeMap<>();
    for(HashMap currRowMap : creatorValList)
    {
        double schemVer = ((Number) currRowMap.get("Schema")).doubleValue();
        if(schemVer == NCMFVDBSyncHandler.schemaVersionDB)
        {
            String type = (String) currRowMap.get("File_Type");
            String url = (String) currRowMap.get("SQL_File");
            Long updatedTime = RESTApiQueryUtil.getInstance().getEpochValFromDate((String)currRowMap.get("Modified_Time"));
            double version = ((Number) currRowMap.get("Version")).doubleValue();
            // isCurrDiff stays true unless a cum row sits exactly at the local version.
            if(version == NCMFVDBSyncHandler.lastUpdatedVersionDb && type.equalsIgnoreCase("cum"))
            {
                isCurrDiff = false;
            }
            // The Full row only records its version, URL and time in NCMFVDBSyncHandler. Its URL
            // can enter details but never urlList.
            if(type.equalsIgnoreCase("Full")) //No i18n
            {
                NCMFVDBSyncHandler.lastUpdatedVersionServer = version;
                NCMFVDBSyncHandler.fullSqlUrl = url;
                NCMFVDBSyncHandler.updatedTime = updatedTime;
            }
            if(version > NCMFVDBSyncHandler.lastUpdatedVersionDb)
            {
                details.put(url, updatedTime);
                if(type.equalsIgnoreCase("cum")) //No i18n
                {
                    cumMap.put(version, currRowMap);
                    cumCount ++ ;
                }
                else if(type.equalsIgnoreCase("diff")) //No i18n
                {
                    diffMap.put(version, currRowMap);
                    diffCount ++;
                }
            }
        }
    }
    
    // With at most one cum file, only the diffs are applied, in ascending TreeMap order. For
    // example, local 3, diffs 4 and 5 and one cum 5 give the URLs for 4 and then 5.
    if(cumCount <= 1 && diffCount > 0) //apply all the diff in the queue
    {
        for(double ver : diffMap.keySet())
        {
            appendUrlFromMap(urlList, diffMap, ver);
            verList.add(ver);
        }
    }
    else if(cumCount > 1) 
    {
        double firstCumVer = cumMap.firstKey();
        double lastCumVer = cumMap.lastKey();
    /* check the last version update */
       if(isCurrDiff)
       {
            // headMap(firstCumVer, true) yields diffs up to and including the first cum version.
            // For example, local 3, diffs 4, 5, 6 and cums 5, 7 give diff 4, diff 5 (cum 5 is
            // removed), then cum 7. Diff 6 is not added.
            for(double ver : diffMap.headMap(firstCumVer, true).keySet())
            {
                appendUrlFromMap(urlList, diffMap, ver);
                verList.add(ver);
                if(ver == firstCumVer)
                {
                    cumMap.remove(firstCumVer);
                    break;
                }
            }
       } 
       for(double ver : cumMap.keySet())
       {
           appendUrlFromMap(urlList, cumMap, ver);
           verList.add(ver);
       }
       // Only diffs newer than the last cum version follow the cum files.
       for(double ver : diffMap.keySet())
       {
            if(ver > lastCumVer)
            {
                appendUrlFromMap(urlList, diffMap, ver);
                verList.add(ver);
            }
        }
    }
    
    details.put("urlList", urlList);
    return details;
 }
  
 private void appendUrlFromMap(LinkedList urlList, TreeMap<Double,HashMap> map, double ver)
 {
     HashMap currRowMap = map.get(ver);
     urlList.add(currRowMap.get("SQL_File"));
 }
 
 public void deleteCreatorCache()
 {
     // Replaces the static map with an empty one, so the next getUpdatedTableCache call fetches
     // again.
     this.tableCache = new HashMap();
 }
 
}
