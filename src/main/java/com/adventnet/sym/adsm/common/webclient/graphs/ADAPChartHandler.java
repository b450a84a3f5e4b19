/*
 * Builds a dashboard chart from its AUDGraphOptions row. getGraphData loads the row, turns it into
 * a settings map with ReportChartUtil.graphSettings and gets the SQL for the domain and day span
 * from ADAPGraphSQLQueryAPI, then wraps both in a ChartModel. getHighChartData runs that SQL
 * through ReportHandlerUtil to get JSON values and saves them in AUDHomeGraphsData under the chart
 * id, day span and domain, inserting or overwriting. It then returns the values with the chart's
 * labels. Each instance is fixed to one chart id and one domain; only the day span varies per
 * call.
 */
package com.adventnet.sym.adsm.common.webclient.graphs;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.auditing.webclient.ember.api.report.ReportHandlerUtil;
import com.adventnet.sym.adsm.common.server.sql.ADAPGraphSQLQueryAPI;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;
import com.adventnet.sym.adsm.common.webclient.graphs.model.ChartModel;
import com.adventnet.sym.adsm.common.webclient.graphs.util.ReportChartUtil;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * A dashboard chart (a row of AUDGraphOptions) for one domain over the last days: its query is the query builder's home
 * graph query; its data, as the report charts give it (xList, yList), is kept in AUDHomeGraphsData, which the home page reads.
 */
public class ADAPChartHandler {

    private static final String TABLE = "AUDGraphOptions";
    private static final String DATA_TABLE = "AUDHomeGraphsData";

    private final Long graphOptId;
    private final String domainName;

    public ADAPChartHandler(String graphOptId, String domainName) {
        // Long.valueOf throws NumberFormatException for a null or non-numeric id, so a bad id
        // fails here rather than at query time.
        this.graphOptId = Long.valueOf(graphOptId);
        this.domainName = domainName;
    }

    public ChartModel getGraphData(Long days) throws Exception {
        DataObject dataObject = CommonUtil.getPersistence().get(TABLE, new Criteria(Column.getColumn(TABLE, "GRAPH_OPT_ID"), graphOptId, 0));
        // An unknown chart id is an error, not an empty chart.
        if (dataObject.isEmpty()) {
            throw new IllegalArgumentException("No chart with id " + graphOptId);
        }
        Row row = dataObject.getFirstRow(TABLE);
        HashMap<String, Object> graphMap = ReportChartUtil.graphSettings(row);
        String sqlString = ADAPGraphSQLQueryAPI.getInstance().getGraphSQLString((Long) row.get("CV_ID"), domainName, graphOptId, days, true);
        // The SQL goes both into the settings map and into the model, so getHighChartData can read
        // it back from the chart hash under "sqlString".
        graphMap.put("sqlString", sqlString);
        return new ChartModel(graphMap, sqlString);
    }

    /** The chart's data for the browser charts, with its labels and whether it is empty; kept for the home page. */
    public HashMap<String, Object> getHighChartData(Long days) throws Exception {
        ChartModel model = getGraphData(days);
        HashMap chartHash = model.getChartHash();
        // The query, chart type and view name all come from the settings map built in
        // getGraphData.
        JSONObject data = ReportHandlerUtil.getInstance().getReportGraphValues((String) chartHash.get("sqlString"), false, (String) chartHash.get("charttype"),
                (String) chartHash.get("viewname"), chartHash);
        // The stored data is keyed by chart, day span and domain together, so one chart can have a
        // separate saved row for each days/domain pair.
        Criteria criteria = new Criteria(Column.getColumn(DATA_TABLE, "GRAPH_OPT_ID"), graphOptId, 0)
                .and(new Criteria(Column.getColumn(DATA_TABLE, "DAYS"), days, 0)).and(new Criteria(Column.getColumn(DATA_TABLE, "DOMAIN_NAME"), domainName, 0));
        DataObject stored = CommonUtil.getPersistence().get(DATA_TABLE, criteria);
        // When no row matches, a new one is inserted; otherwise the first matching row's
        // JSON_VALUE is overwritten. Either way, every call replaces the saved data with this
        // query's result.
        if (stored.isEmpty()) {
            Row row = new Row(DATA_TABLE);
            row.set("GRAPH_OPT_ID", graphOptId);
            row.set("DAYS", days);
            row.set("DOMAIN_NAME", domainName);
            row.set("JSON_VALUE", data.toString());
            stored.addRow(row);
            CommonUtil.getPersistence().add(stored);
        } else {
            Row row = stored.getFirstRow(DATA_TABLE);
            row.set("JSON_VALUE", data.toString());
            stored.updateRow(row);
            CommonUtil.getPersistence().update(stored);
        }
        HashMap<String, Object> result = new HashMap<>();
        result.put("graphData", data);
        result.put("xlabel", chartHash.get("xlabel"));
        result.put("ylabel", chartHash.get("ylabel"));
        // A missing title is sent as an empty string rather than null.
        result.put("graphTitle", chartHash.get("graphTitle") == null ? "" : chartHash.get("graphTitle"));
        result.put("graphOptId", graphOptId);
        result.put("cvId", chartHash.get("cvId"));
        result.put("charttype", chartHash.get("charttype"));
        // The chart counts as empty when xList is absent or has no entries; for example
        // {"xList":[],"yList":[]} gives true.
        result.put("isEmpty", data.optJSONArray("xList") == null || data.optJSONArray("xList").length() == 0);
        return result;
    }
}
