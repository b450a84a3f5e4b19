/*
 * Builds chart data for several inventory graphs, and picks the layout from the graphName in
 * detailsMap. Every branch walks the rows in order, so position i in xList, in the summary dataset
 * and in each series' data array all refer to row i. Multi-series graphs build their series
 * lazily. Asset trend adds its series once, on the last row. The other graphs create their series
 * on the first row and append later rows by fixed index.
 */
package com.adventnet.sym.adsm.auditing.webclient.ember.api.asa.transformers;

import com.adventnet.sym.adsm.asa.core.AsaCloudProvider;
import com.adventnet.sym.adsm.common.server.i18n.AdventNetResourceBundle;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class InventoryTransformer implements ChartTransformer {

    /**
     * Pattern of month, day and 12-hour time for asset-trend x labels. It formats in the JVM's
     * default time zone and locale.
     */
    private static final SimpleDateFormat ASSET_TREND_DATE_TIME_FORMATTER = new SimpleDateFormat("MMM dd hh:mm a");

    @Override
    public HashMap<String, Object> transform(ArrayList<HashMap<String, Object>> graphRows, List<String> columnNames, AdventNetResourceBundle rb, JSONObject detailsMap) {
        final HashMap<String, Object> resObj = new HashMap<>();
        final JSONArray xListData = new JSONArray();
        final JSONArray yListData = new JSONArray();
        final JSONObject summary = new JSONObject();

        // Dataset is created up front so branches can append through getJSONArray without a null
        // check. asset_trend never fills it, so it stays empty.
        summary.put("dataset", new JSONArray());
        // Per-series accumulators for asset_trend, filled with one value per row and wrapped into
        // series only after the last row.
        final JSONArray assetTrendsTotal = new JSONArray();
        final JSONArray assetTrendsPassed = new JSONArray();
        final JSONArray assetTrendsFailed = new JSONArray();

        int graphRowsSize = graphRows.size();
        for (int i = 0; i < graphRowsSize; i++) {
            HashMap<String, Object> rowMap = graphRows.get(i);
            // graphName is read again for every row, and getString throws if the key is missing.
            // An unknown name matches no case, so all rows are ignored and the lists stay empty.
            switch (detailsMap.getString("graphName")) {
                case "asset_trend":

                    // TIME_GENERATED must be a boxed Long or the cast throws. It holds seconds and
                    // is scaled to milliseconds for Date, so 1500 becomes 1500000.
                    final String timeGenerated = Long.toString((long) rowMap.get("TIME_GENERATED"));
                    long timeGenMs = Long.parseLong(timeGenerated) * 1000L;

                    xListData.put(ASSET_TREND_DATE_TIME_FORMATTER.format(new Date(timeGenMs)));

                    assetTrendsTotal.put(rowMap.get("TOTAL_ASSETS"));
                    assetTrendsPassed.put(rowMap.get("PASSED_ASSETS"));
                    assetTrendsFailed.put(rowMap.get("FAILED_ASSETS"));

                    // The three series are added once, on the last row, after their arrays hold
                    // every row's value. With no rows, no series are added and yList stays empty.
                    if (i == graphRowsSize - 1) {
                        yListData.put(new JSONObject()
                                .put("name", rb.getString("adap.AUDColumnConfiguration.displayname.asa.total"))
                                .put("color", "#107DBF")
                                .put("data", assetTrendsTotal)
                        );
                        yListData.put(new JSONObject()
                                .put("name", rb.getString("adap.AUDColumnConfiguration.displayname.asa.pass"))
                                .put("color", "#87BD81")
                                .put("data", assetTrendsPassed)
                        );
                        yListData.put(new JSONObject()
                                .put("name", rb.getString("adap.AUDColumnConfiguration.displayname.asa.fail"))
                                .put("color", "#E45460")
                                .put("data", assetTrendsFailed)
                        );
                    }
                    break;

                case "resource_distribution_by_account":
                    // Here yList is a flat list of counts rather than series objects, and dataset
                    // carries one account id string per bar.
                    summary.getJSONArray("dataset").put(rowMap.get("ACCOUNT_ID").toString());

                    xListData.put(rowMap.get("ACCOUNT_DISPLAY_NAME").toString().toUpperCase());
                    yListData.put(rowMap.get("TOTAL_COUNT"));
                    break;

                case "top_failing_resource_type":
                    xListData.put(rowMap.get("RESOURCE_TYPE_NAME").toString().toUpperCase());
                    summary.getJSONArray("dataset").put(rowMap.get("RESOURCE_TYPE_ID").toString());

                    // The first row creates the single fail-count series, and each later row
                    // appends its FAIL_COUNT to that series at index 0.
                    if (yListData.isEmpty()) {
                        yListData.put(
                                new JSONObject()
                                        .put("name", rb.getString("adap.asa.graph.fail_count"))
                                        .put("color", "#e3535f")
                                        .put("data", new JSONArray().put(rowMap.get("FAIL_COUNT")))
                        );
                    } else {
                        yListData.getJSONObject(0).getJSONArray("data").put(rowMap.get("FAIL_COUNT"));
                    }
                    break;

                case "asset_classification":
                    xListData.put(AsaCloudProvider.get(Long.parseLong(rowMap.get("UNIQUE_ID").toString())).name().toUpperCase());
                    summary.getJSONArray("dataset").put(rowMap.get("UNIQUE_ID").toString());

                    // The first row creates the pass series at index 0 and the fail series at
                    // index 1, and later rows append to them by those indexes. cloudId on both
                    // series comes from the first row only.
                    if (yListData.isEmpty()) {
                        yListData.put(
                                new JSONObject()
                                        .put("name", rb.getString("adap.AUDColumnConfiguration.displayname.asa.pass"))
                                        .put("type", "column")
                                        .put("color", "#87BD81")
                                        .put("cloudId", rowMap.get("UNIQUE_ID"))
                                        .put("data", new JSONArray().put(rowMap.get("PASS_COUNT")))
                        );
                        yListData.put(
                                new JSONObject()
                                        .put("name", rb.getString("adap.AUDColumnConfiguration.displayname.asa.fail"))
                                        .put("type", "column")
                                        .put("color", "#E45460")
                                        .put("cloudId", rowMap.get("UNIQUE_ID"))
                                        .put("data", new JSONArray().put(rowMap.get("FAIL_COUNT")))
                        );
                    } else {
                        yListData.getJSONObject(0).getJSONArray("data").put(rowMap.get("PASS_COUNT"));
                        yListData.getJSONObject(1).getJSONArray("data").put(rowMap.get("FAIL_COUNT"));
                    }
            }
        }
        resObj.put(X_LIST, xListData);
        resObj.put(Y_LIST, yListData);
        resObj.put(SUMMARY, summary);

        return resObj;
    }
}
