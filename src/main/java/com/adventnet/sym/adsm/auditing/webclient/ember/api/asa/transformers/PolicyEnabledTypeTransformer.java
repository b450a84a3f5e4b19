/*
 * Builds a bar chart of enabled policies per policy type, keeping the rows in their given order.
 * Each row is first rewritten into a map with the type id replaced by its localized label. The
 * labels then become xList and the ENABLED_COUNT values become yList.
 */
package com.adventnet.sym.adsm.auditing.webclient.ember.api.asa.transformers;

import com.adventnet.sym.adsm.asa.policyengine.models.PolicyType;
import com.adventnet.sym.adsm.common.server.i18n.AdventNetResourceBundle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PolicyEnabledTypeTransformer implements ChartTransformer {


    @Override
    public HashMap<String, Object> transform(ArrayList<HashMap<String, Object>> graphRows, List<String> columnNames, AdventNetResourceBundle rb, JSONObject detailsMap) {
        final HashMap<String, Object> resObj = new HashMap<>();
        final ArrayList<HashMap<String, Object>> result = new ArrayList<>();
        Long total = 0L;
        final JSONArray xListData = new JSONArray();
        final JSONArray yListData = new JSONArray();
        final JSONArray dataset = new JSONArray();

        for (HashMap<String, Object> rowMap : graphRows) {
            HashMap<String, Object> policyMap = new HashMap<>();
            for (String col : columnNames) {
                if (col.equalsIgnoreCase("POLICY_TYPE")) {
                    // POLICY_TYPE must be a boxed Long here. Its raw id goes to dataset, while the
                    // label goes to the row map.
                    dataset.put((long) rowMap.get(col));
                    policyMap.put(col, PolicyType.get((Long) rowMap.get(col)).getI18NString());
                } else if (col.equalsIgnoreCase("TOTAL_COUNT")) {
                    policyMap.put(col, rowMap.get(col));
                } else {
                    // Every column other than POLICY_TYPE and TOTAL_COUNT is added to the total,
                    // so the total sums ENABLED_COUNT and any other such column.
                    total += Long.parseLong(rowMap.get(col).toString());
                    policyMap.put(col, rowMap.get(col));
                }
            }
            result.add(policyMap);
        }

        List<String> x1Array = new ArrayList<>();
        x1Array.add("POLICY_TYPE");
        List<String> y1Array = new ArrayList<>();
        y1Array.add("ENABLED_COUNT");

        for (String x : x1Array) {
            for (HashMap graphRow : result) {
                xListData.put(graphRow.get(x));
            }
        }

        for (String y : y1Array) {
            for (HashMap graphRow : result) {
                // A zero count, Long or Integer, becomes null instead of being removed, so yList
                // stays aligned with xList and dataset. ENABLED_COUNT must be in columnNames, or
                // get returns null and equals throws.
                yListData.put(graphRow.get(y).equals(0L) || graphRow.get(y).equals(0) ? null : graphRow.get(y));
            }
        }

        resObj.put(X_LIST, xListData);
        resObj.put(Y_LIST, yListData);
        resObj.put(SUMMARY, new JSONObject().put("text", formatString("<span><b>%s</b><br>%s</span>", rb.getString("adap.AUDColumnConfiguration.displayname.asa.total"), total)).put("dataset", dataset));

        return resObj;
    }
}
