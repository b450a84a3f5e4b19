/*
 * Runs one global archive search across every report in ArchReportManager's global-search list.
 * Each report's count result is tagged with the report's name and id and gathered into
 * globalSearchSummary. A result whose failure text mentions outofmemory stops the loop and
 * replaces the summary with that failure. Any other per-report exception is printed, and that
 * report is skipped.
 */
package com.adventnet.sym.adsm.common.server.admin.archivesearch;

import com.adventnet.sym.adsm.common.server.i18n.AdventNetResourceBundle;
import com.adventnet.sym.adsm.common.server.i18n.ResourceBundleMgr;

import java.util.ArrayList;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public class LucGlobalSearcher {

    private static Logger logger = Logger.getLogger(LucGlobalSearcher.class.getName());
    private static AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle();

    public JSONObject queryRepo(String searchStr, Long fromTime, Long toTime) throws Exception {
        JSONObject jReturnObj = new JSONObject();
        JSONArray jsonArray = new JSONArray();
        
        ArrayList<Integer> gsReportList = ArchReportManager.getInstance().getGSReportList();

        for(int gsReportId: gsReportList){
            try {
                JSONObject jsonResult = new JSONObject();
                jsonResult = ArchReportManager.getInstance().getReportCount(gsReportId, null, searchStr, fromTime, toTime);          
                jsonResult.put("logCategoryName", ArchReportManager.getInstance().getGSReportName(gsReportId));
                jsonResult.put("gsReportId", gsReportId);
                jsonArray.put(jsonResult);
                // The failing result has already been appended, but the whole array is dropped
                // once failure is set, and the remaining reports are not queried.
                if(jsonResult.has("failure") && jsonResult.has("text") && jsonResult.get("text").toString().toLowerCase().contains("outofmemory")){
                    jReturnObj.put("failure", true);
                    jReturnObj.put("text", jsonResult.get("text"));
                    break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if(!jReturnObj.has("failure")){
             jReturnObj.put("globalSearchSummary", jsonArray);
        }
        
        return jReturnObj;
    }
}
