/*
 * Defines what a cloud-specific audit trail handler provides: reading the user, action and heading
 * from a result row, and building a Lucene query string for one resource. Two default helpers
 * build a wildcard search clause and append a time range that implementors attach after their
 * resource clause.
 */
package com.adventnet.sym.adsm.asa.inventory.trail;

import com.adventnet.sym.adsm.common.server.i18n.AdventNetResourceBundle;

import org.apache.lucene.queryparser.classic.QueryParserBase;
import org.json.JSONArray;
import org.json.JSONObject;

public interface AuditTrailHandler {

    default String getResourceIdField(){
        return "TARGET_OBJECT_NAME";
    }

    /**
     * Get user identity from response row
     * @return User identity
     */
    String getUserIdentity(JSONArray rowData);


    /**
     * Get performed action from response row
     * @return Performed action
     */
    String getPerformedAction(JSONArray rowData);

    String getHeading(JSONArray rowData, AdventNetResourceBundle rb);

    /**
     * Get query for given resource
     */
    String getResourceQuery(JSONObject params, JSONObject additionalParams);

    default String getSearchQuery(JSONObject additionalParams) {
        StringBuilder searchQueryBuilder = new StringBuilder();
        JSONObject searchData = additionalParams.getJSONObject("searchData");
        for (String key : searchData.keySet()) {
            /* The column name is the part of the key after the first "-" */
            int idx = key.indexOf("-");
            String column = QueryParserBase.escape(key.substring(idx + 1));
            if (searchQueryBuilder.length() != 0) {
                searchQueryBuilder.append("AND");
            }
            String escapedValue = QueryParserBase.escape(searchData.get(key).toString());
            // Escaping comes before the stars are added, so user characters match literally while
            // the stars stay wildcards.
            escapedValue = "*"+escapedValue+"*";
            searchQueryBuilder.append("(").append(column).append(":").append(escapedValue).append(")");
        }
        return searchQueryBuilder.toString();
    }

    default void addTimeGeneratedQuery(JSONObject additionalParams, StringBuilder queryBuilder) {
        long fromTime = additionalParams.optLong("fromTime");
        long toTime = additionalParams.optLong("toTime");
        // optLong gives 0 for a missing key, so the inclusive range is added only when both bounds
        // are set; the leading AND means the builder must already hold a clause.
        if(fromTime != 0 && toTime != 0) {
            String timeQuery = "TIME_GENERATED:[" + fromTime + " TO " + toTime + "]";
            queryBuilder.append("AND").append("(").append(timeQuery).append(")");
        }
    }
}
