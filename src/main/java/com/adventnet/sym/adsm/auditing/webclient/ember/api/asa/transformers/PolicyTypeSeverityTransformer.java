/*
 * Builds a stacked chart with policy types on the x axis and one series per severity, excluding
 * NULL and sorting both by id. Rows are indexed by a severity-type key, and zero cells become null
 * so cleanupNullValues can drop types that have no counts. The summary dataset pairs the ids of
 * the surviving types with all severity ids.
 */
package com.adventnet.sym.adsm.auditing.webclient.ember.api.asa.transformers;

import com.adventnet.sym.adsm.asa.policyengine.models.PolicySeverity;
import com.adventnet.sym.adsm.asa.policyengine.models.PolicyType;
import com.adventnet.sym.adsm.common.server.i18n.AdventNetResourceBundle;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class PolicyTypeSeverityTransformer implements ChartTransformer {

    @Override
    public HashMap<String, Object> transform(ArrayList<HashMap<String, Object>> graphRows, List<String> columnNames, AdventNetResourceBundle rb, JSONObject detailsMap) {
        final HashMap<String, Object> resObj = new HashMap<>();
        final JSONArray xListData = new JSONArray();
        final JSONArray yListData = new JSONArray();
        final JSONArray unProcessedData = new JSONArray();
        final JSONArray dataset = new JSONArray();

        PolicyType[] policyTypes = Arrays.stream(PolicyType.values()).filter(value -> !value.equals(PolicyType.NULL)).sorted(Comparator.comparingLong(PolicyType::id)).toArray(PolicyType[]::new);
        PolicySeverity[] severities = Arrays.stream(PolicySeverity.values()).filter(value -> !value.equals(PolicySeverity.NULL)).sorted(Comparator.comparingLong(PolicySeverity::id)).toArray(PolicySeverity[]::new);

        for (PolicyType type : policyTypes) {
            xListData.put(type.getI18NString());
        }

        Map<String, Long> valuesMap = new HashMap<>();
        for (HashMap<String, Object> data : graphRows) {
            long severityId = Long.parseLong(data.get("POLICY_SEVERITY").toString());
            long policyTypeId = Long.parseLong(data.get("POLICY_TYPE").toString());
            long totalCount = Long.parseLong(data.get("TOTAL_COUNT").toString());

            // A duplicate severity-type pair keeps the last row's count, and pairs with no row
            // default to 0 below.
            valuesMap.put(severityId + "-" + policyTypeId, totalCount);
        }

        final JSONArray severityIdArray = new JSONArray();
        final JSONArray typeIdArray = new JSONArray();

        for (PolicySeverity severity : severities) {
            severityIdArray.put(severity.id());
            JSONArray values = new JSONArray();
            JSONArray unProcessedValues = new JSONArray();

            for (PolicyType type : policyTypes) {
                long totalCount = valuesMap.getOrDefault(severity.id() + "-" + type.id(), 0L);
                // values feeds the chart with null for zero, while unProcessedValues keeps the raw
                // 0 for the type-id pass below.
                values.put(totalCount == 0 ? null : totalCount);
                unProcessedValues.put(totalCount);
            }

            yListData.put(new JSONObject().put("name", severity.getI18NString()).put("data", values));
            unProcessedData.put(unProcessedValues);
        }

        for (PolicyType type : policyTypes) {
            for (int i = 0; i < unProcessedData.length(); i++) {
                JSONArray sedata = unProcessedData.getJSONArray(i);
                // Using id minus one as the column index requires the sorted non-NULL type ids to
                // run 1,2,3 without gaps. A type is listed if any severity has a nonzero count.
                // cleanupNullValues keeps the same types, so typeIdArray matches the pruned xList.
                boolean notnull = sedata.getInt((int) type.id() - 1) != 0;//type.id() starts with 1
                if (notnull) {
                    typeIdArray.put(type.id());
                    break;
                }
            }
        }
        dataset.put(typeIdArray);
        dataset.put(severityIdArray);

        cleanupNullValues(xListData, yListData);

        resObj.put(X_LIST, xListData);
        resObj.put(Y_LIST, yListData);
        // Unlike the single-axis transformers, this summary carries no total text.
        resObj.put(SUMMARY, new JSONObject().put("dataset", dataset));

        return resObj;
    }

    /**
     * Works column by column. A column that is null in every series is removed from xList and all
     * series, and i steps back to re-check the entry that shifted into its place; otherwise the
     * remaining nulls become 0. For example, A [4,null,null] and B [null,null,2] over types 1,2,3
     * give x [t1,t3], A [4,0], B [0,2].
     */
    private void cleanupNullValues(JSONArray xListData, JSONArray yListData) {

        for (int i = 0; i < xListData.length(); i++) {
            boolean isAllNull = true;

            for (int j = 0; j < yListData.length(); j++) {
                if (!yListData.getJSONObject(j).getJSONArray("data").isNull(i)) {
                    isAllNull = false;
                    break;
                }
            }

            if (isAllNull) {
                for (int j = 0; j < yListData.length(); j++) {
                    yListData.getJSONObject(j).getJSONArray("data").remove(i);
                }

                xListData.remove(i);
                i--;
            } else {
                for (int j = 0; j < yListData.length(); j++) {
                    JSONArray data = yListData.getJSONObject(j).getJSONArray("data");

                    if (data.isNull(i)) {
                        data.put(i, 0);
                    }
                }
            }
        }
    }
}
