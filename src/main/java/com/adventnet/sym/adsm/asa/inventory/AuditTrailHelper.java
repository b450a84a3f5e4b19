/*
 * Fetches a page of activity-log records for one asset from the "AsaActivityLog" data repository.
 * getAuditTrail picks a provider-specific AuditTrailHandler from cloudProviderId, which supplies
 * the resource query and the search string. getDeParams packs those together with the time window,
 * paging and sort settings, and the search hits are converted into column-keyed maps.
 */
package com.adventnet.sym.adsm.asa.inventory;

import com.adventnet.sym.adsm.asa.core.AsaCloudProvider;
import com.adventnet.sym.adsm.asa.inventory.trail.AuditTrailHandler;
import com.adventnet.sym.adsm.asa.inventory.trail.AwsAuditTrailHandler;
import com.adventnet.sym.adsm.asa.inventory.trail.AzureAuditTrailHandler;
import com.adventnet.sym.adsm.asa.inventory.trail.GcpAuditTrailHandler;
import com.calvodex.dataengine.commons.datarepository.DRQueryType;
import com.calvodex.dataengine.controller.DE;
import com.calvodex.dataengine.controller.datarepository.DRQuery;
import com.calvodex.dataengine.controller.view.DEParams;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class AuditTrailHelper {


    /**
     * params needs cloudProviderId and a selectColumns array, along with whatever the handler
     * reads. additionalParams needs fromTime, toTime, rangeValue, startValue, sortColumn and
     * sortOrder. Returns the total hit count under "COUNT" and the current page of rows under
     * "DATA".
     */
    public static HashMap<String, Object> getAuditTrail(JSONObject params, JSONObject additionalParams) throws Exception {
        HashMap<String, Object> trailData = new HashMap<>();
        AuditTrailHandler auditTrailHandler = getAuditTrailHandler(params.getLong("cloudProviderId"));
        String deRepoName = "AsaActivityLog";
        JSONArray selectColumns = params.getJSONArray("selectColumns");
        String query = auditTrailHandler.getResourceQuery(params, additionalParams);
        String searchQuery = auditTrailHandler.getSearchQuery(additionalParams);
        DEParams deParams = getDeParams(deRepoName, query, searchQuery, selectColumns, additionalParams);
        HashMap<String, Object> response = DE.DR().nodeActions().executeSearchQuery(deParams);
        int totalHits = (int) response.get("totalHits");
        JSONArray hits = (JSONArray) response.get("hitsArr");
        ArrayList<HashMap<String, Object>> trails = formTrailRow(selectColumns, hits);
        trailData.put("COUNT", totalHits);
        trailData.put("DATA", trails);
        return trailData;
    }

    /**
     * Each hit is a positional array, so value i is keyed by selectColumns[i]. For example,
     * columns ["a","b"] and hit [1,2] give {a=1, b=2}. A hit with more values than selectColumns
     * makes getString throw.
     */
    private static ArrayList<HashMap<String, Object>> formTrailRow(JSONArray selectColumns, JSONArray hits) {
        ArrayList<HashMap<String, Object>> trails = new ArrayList<>();
        for (int i=0;i<hits.length(); i++) {
            JSONArray row = hits.getJSONArray(i);
            HashMap<String, Object> trailRow = new HashMap<>();
            for (int colIdx=0; colIdx<row.length(); colIdx++) {
                trailRow.put(selectColumns.getString(colIdx), row.get(colIdx));
            }
            trails.add(trailRow);
        }
        return trails;
    }

    /**
     * Only the AWS, Azure and GCP provider ids are supported; any other id throws a
     * RuntimeException.
     */
    private static AuditTrailHandler getAuditTrailHandler(long cloudProviderId) {
        AuditTrailHandler auditTrailHandler;
        if (AsaCloudProvider.AWS.id().equals(cloudProviderId)) {
            auditTrailHandler = new AwsAuditTrailHandler();
        } else if (AsaCloudProvider.AZURE.id().equals(cloudProviderId)) {
            auditTrailHandler = new AzureAuditTrailHandler();
        } else if (AsaCloudProvider.GCP.id().equals(cloudProviderId)) {
            auditTrailHandler = new GcpAuditTrailHandler();
        } else {
            throw new RuntimeException("Invalid cloud provider id");
        }
        return auditTrailHandler;
    }

    private static DEParams getDeParams(String deRepoName,
                                        String query,
                                        String searchQuery,
                                        JSONArray selectColumns,
                                        JSONObject additionalParams) throws Exception{



        DEParams deParams = new DEParams();
        DRQuery drQuery = DRQuery.build(query, "", deRepoName);
        drQuery.setQueryType(DRQueryType.SEARCH_ONLY);
        deParams.viw.query.obj = drQuery;
        // The handler's search string is combined with the resource query using AND, so it can
        // only narrow the results.
        deParams.viw.query.obj.addSearchStr(searchQuery, "AND");
        deParams.viw.from_time = additionalParams.getLong("fromTime");
        deParams.viw.to_time = additionalParams.getLong("toTime");
        // rangeValue is the page size and startValue is the starting row, the same request keys
        // used for paging in AssetAPI.
        deParams.viw.rtable.page_size = additionalParams.getInt("rangeValue");
        deParams.viw.rtable.row_from = additionalParams.getInt("startValue");
        // Exactly one sort column and order are sent, taken as given from the request.
        deParams.viw.query.sort_col_list.add(additionalParams.getString("sortColumn"));
        deParams.viw.query.sort_col_order.add(additionalParams.getString("sortOrder"));
        deParams.viw.rtable.select_cols = selectColumns;
        return deParams;
    }
}
