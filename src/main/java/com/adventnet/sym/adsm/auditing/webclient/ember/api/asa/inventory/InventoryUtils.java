/*
 * Turns a table request from the client into the parameter object a table query reads. It picks
 * the view id, then fills paging, time range and sort from the request or from the view's
 * configured defaults. Each column's table alias is used to qualify the sort column and the search
 * terms. The column list from EmberTableConfig drives both that qualification and columnAliasList.
 * The result wraps additionalParams together with cvId and the original crumbArgs.
 */
package com.adventnet.sym.adsm.auditing.webclient.ember.api.asa.inventory;

import com.adventnet.sym.adsm.auditing.webclient.ember.api.common.EmberTableConfig;
import com.adventnet.sym.adsm.common.server.i18n.AdventNetResourceBundle;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class InventoryUtils
{
    /**
     * The view id comes from the first crumbArgs entry when that array is present; otherwise it
     * comes from cvId, which getString then requires.
     */
    public static JSONObject preProcessTableQuery(JSONObject requestData, AdventNetResourceBundle rb) {

        JSONArray crumbArgs = requestData.optJSONArray("crumbArgs");
        String cvId;
        if (crumbArgs == null) {
            cvId = requestData.getString("cvId");
        } else {
            cvId = crumbArgs.getString(0);
        }
        HashMap<String, String> tableDetails = EmberTableConfig.getInstance().getTableDetails(cvId);
        // Request values win over the view configuration. A missing rangeValue falls back to the
        // configured PAGELENGTH, and if both are missing the empty string leads to the default of
        // 25 below.
        String sortColumn = requestData.optString("sortColumn", tableDetails.get("SORTCOLUMN"));
        String sortOrder = requestData.optString("sortOrder", tableDetails.get("SORTORDER"));
        String perPage = requestData.optString("rangeValue", tableDetails.getOrDefault("PAGELENGTH", ""));
        String pageLength = tableDetails.getOrDefault("PAGELENGTH", "");
        String startValue = requestData.optString("startValue");
        String fromTime = requestData.optString("fromTime");
        String toTime = requestData.optString("toTime");
        boolean defaultFlag = requestData.optBoolean("defaultFlag", false);
        boolean showAllColFlag = requestData.optBoolean("showAllColFlag", false);

        JSONObject additionalParams = new JSONObject();
        // Empty strings select defaults: start 1, 25 rows, from time 0, and to time now in epoch
        // seconds (milliseconds divided by 1000). Non-numeric text makes parseInt or parseLong
        // throw NumberFormatException.
        additionalParams.put("startValue", !"".equalsIgnoreCase(startValue) ? Integer.parseInt(startValue) : 1);
        additionalParams.put("rangeValue", !"".equalsIgnoreCase(perPage) ? Integer.parseInt(perPage) : 25);
        additionalParams.put("pageLength", !"".equalsIgnoreCase(pageLength) ? Integer.parseInt(pageLength) : 25);
        additionalParams.put("fromTime", !"".equalsIgnoreCase(fromTime) ? Long.parseLong(fromTime) : 0L);
        additionalParams.put("toTime", !"".equalsIgnoreCase(toTime) ? Long.parseLong(toTime) : System.currentTimeMillis() / 1000);
        additionalParams.put("sortColumn", sortColumn);
        additionalParams.put("sortOrder", sortOrder);
        additionalParams.put("readOnly", requestData.optBoolean("readOnly"));

        JSONArray pageFilters = requestData.optJSONArray("filters") != null ? requestData.getJSONArray("filters") : new JSONArray();
        additionalParams.put("pageFilters", pageFilters);

        JSONObject searchData = requestData.optJSONObject("searchData");
        boolean isSearch = searchData != null;
        JSONObject searchObj = new JSONObject();
        ArrayList<HashMap<String, String>> columnsList = EmberTableConfig.getInstance().getColumnsList(cvId, rb, true);
        JSONArray columnAliasList = new JSONArray();

        // When a column's alias matches the sort column, the sort column is rewritten to
        // tableAlias-columnAlias: sort column "name" with table alias "T" becomes "T-name". The
        // same prefix keys searchObj, so the search term {"name":"x"} becomes {"T-name":"x"}.
        for (HashMap<String, String> column : columnsList) {
            String columnAlias = column.get("COLUMNALIAS".toLowerCase());
            String tableAlias = column.get("TABLEALIAS".toLowerCase());
            if (columnAlias.equals(sortColumn)) {
                sortColumn = tableAlias + "-" + sortColumn;
            }
            if (searchData != null && searchData.has(columnAlias)) {
                searchObj.put(tableAlias + "-" + columnAlias, (searchData.getString(columnAlias)));
            }
            columnAliasList.put(columnAlias);
        }

        additionalParams.put("defaultflag", defaultFlag);
        additionalParams.put("showAllColFlag", showAllColFlag);
        additionalParams.put("isSearch", isSearch);
        // Without searchData, both search entries are empty objects and isSearch is false. sortBy
        // carries the qualified column, while sortColumn keeps the form sent in the request.
        additionalParams.put("searchData", searchData == null ? new JSONObject() : searchData);
        additionalParams.put("searchObj", searchData == null ? new JSONObject() : searchObj);
        additionalParams.put("sortBy", sortColumn);
        additionalParams.put("filterBox", false);
        additionalParams.put("filterTableId", cvId);
        additionalParams.put("columnAliasList", columnAliasList);

        JSONObject questData = requestData.optJSONObject("quest");
        if (questData != null) {
            additionalParams.put("questData", questData);
        }
        // When both quest and questData are sent, questData is put last and replaces the quest
        // value.
        JSONObject questData1 = requestData.optJSONObject("questData");
        if (questData1 != null) {
            additionalParams.put("questData", questData1);
        }

        JSONObject data = new JSONObject();
        data.put("additionalParams", additionalParams).put("cvId", cvId).put("crumbArgs", crumbArgs);
        return data;
    }
}
