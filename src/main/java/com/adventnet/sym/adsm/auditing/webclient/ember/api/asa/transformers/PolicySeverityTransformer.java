/*
 * Builds a per-severity bar chart. Every severity not skipped for the graph gets a zero slot in id
 * order, and row counts overwrite the slots. Zero slots are dropped, except on three specific
 * graph options. The summary holds the HTML total and the ids of the remaining severities, aligned
 * with xList and yList.
 */
package com.adventnet.sym.adsm.auditing.webclient.ember.api.asa.transformers;

import com.adventnet.sym.adsm.asa.policyengine.models.PolicySeverity;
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

public class PolicySeverityTransformer implements ChartTransformer {

    @Override
    public HashMap<String, Object> transform(ArrayList<HashMap<String, Object>> graphRows, List<String> columnNames, AdventNetResourceBundle rb, JSONObject detailsMap) {
        long total = 0;
        final JSONArray xListData = new JSONArray();
        final JSONArray yListData = new JSONArray();
        final HashMap<String, Object> result = new HashMap<>();

        final JSONArray dataset = new JSONArray();
        String severityColumn = "POLICY_SEVERITY";
        String countColumn = "TOTAL_COUNT";

        // Column names are matched by substring, and a later match overrides an earlier one. A
        // name containing SEVERITY is never taken as the count column.
        for (String column : columnNames) {
            if (column.contains("SEVERITY")) {
                severityColumn = column;
            } else if (column.contains("COUNT")) {
                countColumn = column;
            }
        }

        List<PolicySeverity> toSkip = getSeveritiesToSkip(detailsMap.optString("graphOptIdStr"));

        PolicySeverity[] severities = Arrays.stream(PolicySeverity.values()).filter(value -> !toSkip.contains(value)).sorted(Comparator.comparingLong(PolicySeverity::id)).toArray(PolicySeverity[]::new);
        Map<Long, Integer> valueIdxMap = new HashMap<>();

        for (int i = 0; i < severities.length; i++) {
            PolicySeverity severity = severities[i];
            xListData.put(severity.getI18NString());
            dataset.put(severity.id());
            yListData.put(0);
            valueIdxMap.put(severity.id(), i);
        }

        // The severity value must be a boxed Long, since it is cast rather than parsed. It must
        // also be a charted severity, or the null index fails on unboxing. Every row's count is
        // added to total.
        for (HashMap<String, Object> datum : graphRows) {
            total += Long.parseLong(datum.get(countColumn).toString());
            Long id = ((Long) datum.get(severityColumn)).longValue();
            yListData.put(valueIdxMap.get(id), datum.get(countColumn));
        }

        // These three ids must match those in getSeveritiesToSkip. Those graphs chart only the
        // remaining severities and keep them even at zero, so counts [0,7,0] stay as they are,
        // while other graphs prune them to [7].
        String graphId = detailsMap.optString("graphOptIdStr");
        if (!graphId.equals("AUDGraphOptions:graph_opt_id:7080000")
                && !graphId.equals("AUDGraphOptions:graph_opt_id:7080001")
                && !graphId.equals("AUDGraphOptions:graph_opt_id:7080002")) {
            Iterator<?> xIter = xListData.iterator();
            Iterator<?> yIter = yListData.iterator();
            Iterator<?> datasetIter = dataset.iterator();

            // The iterators move in step, so each removal drops the same position from labels,
            // counts and ids. Only Integer 0, like the placeholders, matches.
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
        }

        result.put(X_LIST, xListData);
        result.put(Y_LIST, yListData);
        result.put(SUMMARY, new JSONObject().put("text", formatString("<span><b>%s</b><br>%s</span>", rb.getString("adap.AUDColumnConfiguration.displayname.asa.total"), total)).put("dataset", dataset));

        return result;
    }

    private List<PolicySeverity> getSeveritiesToSkip(String graphOptIdStr) {
        List<PolicySeverity> toSkip = new ArrayList<>();
        toSkip.add(PolicySeverity.NULL);

        // optString always yields a non-null string, so the switch cannot throw on null. Any other
        // id skips only NULL.
        switch (graphOptIdStr) {
            case "AUDGraphOptions:graph_opt_id:7080000":
            case "AUDGraphOptions:graph_opt_id:7080001":
            case "AUDGraphOptions:graph_opt_id:7080002":
                toSkip.add(PolicySeverity.INFORMATIONAL);
                toSkip.add(PolicySeverity.LOW);
                toSkip.add(PolicySeverity.MEDIUM);
                break;
        }

        return toSkip;
    }
}
