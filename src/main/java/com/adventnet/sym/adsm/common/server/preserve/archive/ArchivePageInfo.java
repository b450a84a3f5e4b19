/*
 * Gathers archive page figures for a list of tables from two sources: data engine repositories
 * reached through DE.DR(), and database category usage from ArchiveCategoryUsage. It also builds
 * retention predictions from a map of tables to time periods. Each method catches its own
 * exceptions and prints the stack trace. The first two then return whatever JSONObject they hold
 * (empty if the failure came before any data was added), and the retention method returns null.
 */
package com.adventnet.sym.adsm.common.server.preserve.archive;

import com.adventnet.sym.adsm.common.server.admin.ArchiveCategoryUsage;
import com.adventnet.sym.adsm.common.server.i18n.AdventNetResourceBundle;
import com.adventnet.sym.adsm.common.server.i18n.ResourceBundleMgr;
import com.calvodex.dataengine.controller.DE;
import com.calvodex.dataengine.controller.datarepository.CtlrDataRepository;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public class ArchivePageInfo {
    
    private static AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle();
    private static Logger logger = Logger.getLogger(ArchivePageInfo.class.getSimpleName());
    
    public static ArchivePageInfo getInstance() {
        return InstanceHolder.INSTANCE;
    }
    
    
    private static class InstanceHolder {
        public static final ArchivePageInfo INSTANCE = new ArchivePageInfo();
    }
    
    /**
     * Maps each table name to its repository name, requests archive page info for all of them in
     * one call, and returns the "dr_archive_page_info" object. An empty input list ends in the
     * caught exception and yields an empty object.
     */
    public static JSONObject getDEArchivePageInfo ( List<String> tableName ){
        
        JSONObject DEinfo = new JSONObject();
        CtlrDataRepository Repo;
        
        try{

            JSONArray DrNameList = new JSONArray();
            for(String name : tableName ){
                Repo = DE.DR().getDataRepositoryIfExists(name);
                DrNameList.put(Repo.getRepositoryName());
            }
            // No fetch is made for an empty repository list.
            if(DrNameList == null || DrNameList.length() <= 0){
                throw new Exception("Unable to fetch archivepageinfo for empty drNameList (JSONArray)");
            }
            DEinfo = DE.DR().nodeActions().fetchArchivePageInfo(DrNameList)
                       .getJSONObject("dr_archive_page_info");
        } catch(Exception ex){
            // Logs the input list so a failure can be traced to the tables requested.
            logger.info("Tablename list from backupTableUtil " + tableName);
            ex.printStackTrace();
        }
        
        return DEinfo;
    }
    
    /**
     * Returns one entry per table, keyed by the name as given, holding live and frozen sizes as
     * strings. The lookup uses the lowercased name, and optString gives "" when a size is absent.
     * If one table fails, the entries collected so far are returned.
     */
    public static JSONObject getDBArchivePageInfo ( List<String> tableName ) {
        
        JSONObject DBinfo = new JSONObject();
        try{
            for(String name : tableName){
                JSONObject table_info =  ArchiveCategoryUsage.getInstance().getCategoryInfo(name.toLowerCase(), 0L, null, null, null);
                String tableSize = table_info.optString("total_category_size");
                String frozenSize = table_info.optString("total_frozen_size");
                DBinfo.put(name, new JSONObject().put("db_live_size", tableSize)
                                                    .put("db_frozen_size", frozenSize));
            }
        } catch(Exception ex){
            ex.printStackTrace();
        }
        return DBinfo;
    }
    
    /**
     * Turns each map entry into a map with TABLE_NAME and TIME_PERIOD keys before calling
     * getPrediction; for example, {"t": 5} becomes [{TABLE_NAME=t, TIME_PERIOD=5}]. Returns null
     * on failure.
     */
    public static JSONObject getDBRetentionInfo ( HashMap<String,Long> dbList){
        
        JSONObject dbRentationInfo =null;
        try{
            List<HashMap<String,Object>> Cate = new ArrayList<HashMap<String,Object>>();
            for(Map.Entry<String,Long> dbMeta : dbList.entrySet() ){
                HashMap<String,Object> table = new HashMap<>();
                table.put("TABLE_NAME", dbMeta.getKey());
                table.put("TIME_PERIOD", dbMeta.getValue());
                Cate.add(table);
            }
            dbRentationInfo = ArchiveCategoryUsage.getInstance().getPrediction(Cate);
        } catch(Exception e){
            e.printStackTrace();
        }
        return dbRentationInfo;
    }
}
