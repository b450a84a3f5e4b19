// Stands in for the data engine's query console (com.calvodex.dataengine.controller.actions): runs a query given
// as JSON, {"repository": name or [names], "query": search text, "aggregation": {...} (see DRQuery),
// "from": row (1-based), "size": rows, "from_time"/"to_time": seconds}, and answers the result, or
// {"errorMessage"} when it cannot.
package com.calvodex.dataengine.controller.actions;

import com.calvodex.dataengine.controller.DE;
import com.calvodex.dataengine.controller.datarepository.DRQuery;
import com.calvodex.dataengine.controller.view.DEParams;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class QueryConsoleViewActions {

    public JSONObject executeQuery(String query) {
        try {
            JSONObject q = new JSONObject(query);
            Object repo = q.get("repository");
            String repos = repo instanceof JSONArray ? String.join(",", ((JSONArray) repo).toList().stream().map(Object::toString).toArray(String[]::new))
                    : repo.toString();
            JSONObject aggr = q.optJSONObject("aggregation");
            DEParams p = new DEParams();
            p.viw.query.obj = DRQuery.build(q.optString("query", "*:*"), aggr == null ? null : aggr.toString(), repos);
            p.viw.rtable.row_from = q.optInt("from", 1);
            p.viw.rtable.page_size = q.optInt("size", 100);
            if (q.has("from_time")) {
                p.viw.from_time = q.getLong("from_time");
            }
            if (q.has("to_time")) {
                p.viw.to_time = q.getLong("to_time");
            }
            HashMap<String, Object> res = DE.DR().nodeActions().executeSearchQuery(p);
            return new JSONObject(res);
        } catch (Exception e) {
            return new JSONObject().put("errorMessage", e.getMessage() == null ? e.toString() : e.getMessage());
        }
    }
}
