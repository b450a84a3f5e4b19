/*
 * Parses a policy's JSON into its list of queries, an optional filter expression and the alias
 * whose result is to be shown.
 */
package com.adventnet.sym.adsm.asa.policyengine;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PolicyEngineRequest {
    private final List<Query> queries;
    private final String filter;
    private final String show;

    private PolicyEngineRequest(List<Query> queries, String filter, String show) {
        this.queries = queries;
        this.filter = filter;
        this.show = show;
    }

    /**
     * Every '#' in the query and filter text becomes '$'; the replacement is escaped because
     * replaceAll reads a bare '$' as a group reference. query, alias, tablename and show are
     * required, and getString throws if one is absent, while an absent filter becomes an empty
     * string.
     */
    public static PolicyEngineRequest build(JSONObject request) {
        List<Query> queries = new ArrayList<>();
        JSONArray queriesObj = request.getJSONArray("queries");
        for (int i = 0; i < queriesObj.length(); i++) {
            JSONObject queryObj = queriesObj.getJSONObject(i);
            String queryStr = queryObj.getString("query").replaceAll("#", "\\$");
            Query query = new Query(queryStr, queryObj.getString("alias"), queryObj.getString("tablename"));
            queries.add(query);
        }
        String filter = request.optString("filter").replaceAll("#", "\\$");
        String show = request.getString("show");
        return new PolicyEngineRequest(queries, filter, show);
    }

    public List<Query> getQueries() {
        return queries;
    }

    public String getFilter() {
        return filter;
    }

    public String getShow() {
        return show;
    }
}
