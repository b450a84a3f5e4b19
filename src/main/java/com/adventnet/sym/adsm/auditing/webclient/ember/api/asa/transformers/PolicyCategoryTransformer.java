/*
 * Builds a per-category bar chart. Every policy category except NULL gets a zero slot in id order,
 * row counts overwrite the slots, and categories still at zero are then dropped. The summary holds
 * the summed count as HTML, plus the ids of the remaining categories, aligned with xList and
 * yList.
 */
package com.adventnet.sym.adsm.auditing.webclient.ember.api.asa.transformers;

import com.adventnet.sym.adsm.asa.policyengine.models.PolicyCategory;
import com.adventnet.sym.adsm.common.server.i18n.AdventNetResourceBundle;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class PolicyCategoryTransformer implements ChartTransformer {

    @Override
    public HashMap<String, Object> transform(ArrayList<HashMap<String, Object>> graphRows, List<String> columnNames, AdventNetResourceBundle rb, JSONObject detailsMap) {

        long total = 0;
        final JSONArray xListData = new JSONArray();
        final JSONArray yListData = new JSONArray();
        final HashMap<String, Object> result = new HashMap<>();

        final JSONArray dataset = new JSONArray();
        String typeColumn = "POLICY_CATEGORY";
        String countColumn = "TOTAL_COUNT";

        // Column names are matched by substring, and a later match overrides an earlier one. A
        // name containing CATEGORY is never taken as the count column.
        for (String column : columnNames) {
            if (column.contains("CATEGORY")) {
                typeColumn = column;
            } else if (column.contains("COUNT")) {
                countColumn = column;
            }
        }

        List<PolicyCategory> toSkip = getTypesToSkip(detailsMap.optString("graphOptIdStr"));

        PolicyCategory[] types = Arrays.stream(PolicyCategory.values()).filter(value -> !toSkip.contains(value)).sorted(Comparator.comparingLong(PolicyCategory::id)).toArray(PolicyCategory[]::new);
        Map<Long, Integer> valueIdxMap = new HashMap<>();

        for (int i = 0; i < types.length; i++) {
            PolicyCategory type = types[i];
            xListData.put(type.getI18NString());
            dataset.put(type.id());
            yListData.put(0);
            valueIdxMap.put(type.id(), i);
        }

        // Each row's category id must be a charted category, or the null index from valueIdxMap
        // fails on unboxing. A repeated id overwrites the earlier count, but both counts are added
        // to total.
        for (HashMap<String, Object> datum : graphRows) {
            total += Long.parseLong(datum.get(countColumn).toString());
            Long id = Long.parseLong(datum.get(typeColumn).toString());
            yListData.put(valueIdxMap.get(id), datum.get(countColumn));
        }

        Iterator<?> xIter = xListData.iterator();
        Iterator<?> yIter = yListData.iterator();
        Iterator<?> datasetIter = dataset.iterator();

        // The three iterators advance in step, so each removal drops the same position from
        // labels, counts and ids. Only values equal to Integer 0, as the placeholders are, are
        // removed. For example, ids 1,2,3 with one row (2, 5) give y [0,5,0], then x [label 2], y
        // [5], dataset [2].
        while (yIter.hasNext()) {
            xIter.next();
            datasetIter.next();

            Object count = yIter.next();
            if (count.equals(0)) {
                xIter.remove();
                yIter.remove();
                datasetIter.remove();
            }
        }

        result.put(X_LIST, xListData);
        result.put(Y_LIST, yListData);
        result.put(SUMMARY, new JSONObject().put("text", formatString("<span><b>%s</b><br>%s</span>", rb.getString("adap.AUDColumnConfiguration.displayname.asa.total"), total)).put("dataset", dataset));

        return result;
    }

    private List<PolicyCategory> getTypesToSkip(String graphOptIdStr) {
        List<PolicyCategory> toSkip = new ArrayList<>();
        toSkip.add(PolicyCategory.NULL);

        return toSkip;
    }
}
