package com.adventnet.sym.adsm.common.webclient.graphs;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;
import com.adventnet.sym.adsm.common.webclient.graphs.model.ChartModel;
import com.adventnet.sym.adsm.common.webclient.graphs.util.ReportChartUtil;

import java.util.HashMap;

import org.jfree.data.category.CategoryDataset;
import org.jfree.data.general.PieDataset;
import org.jfree.data.time.TimeSeriesCollection;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A dashboard chart (a row of AUDGraphOptions) for one domain over the last days: its query is
 * filled with the domain and the period FROM..TO (epoch seconds).
 */
public class ADAPChartHandler {

    private static final String TABLE = "AUDGraphOptions";

    private final Long graphOptId;
    private final String domainName;

    public ADAPChartHandler(String graphOptId, String domainName) {
        this.graphOptId = Long.valueOf(graphOptId);
        this.domainName = domainName;
    }

    public ChartModel getGraphData(Long days) throws Exception {
        DataObject dataObject = CommonUtil.getPersistence().get(TABLE, new Criteria(Column.getColumn(TABLE, "GRAPH_OPT_ID"), graphOptId, 0));
        if (dataObject.isEmpty()) {
            throw new IllegalArgumentException("No chart with id " + graphOptId);
        }
        Row row = dataObject.getFirstRow(TABLE);
        HashMap<String, Object> inputs = new HashMap<>();
        long now = System.currentTimeMillis() / 1000;
        inputs.put("domainName", domainName);
        inputs.put("FROM", String.valueOf(now - days * 24 * 3600));
        inputs.put("TO", String.valueOf(now));
        HashMap graphMap = ReportChartUtil.getInstance().getReportGraphSQLString((Long) row.get("CV_ID"), inputs, null);
        graphMap.put("graphOptID", graphOptId);
        return ReportChartUtil.getInstance().getReportGraphChartModel(graphMap);
    }

    /** The chart's data as series for the browser charts, with its labels and whether it is empty. */
    public HashMap<String, Object> getHighChartData(Long days) throws Exception {
        ChartModel model = getGraphData(days);
        HashMap chartHash = model.getChartHash();
        Object dataset = model.produceDataset(new HashMap());
        JSONArray data = new JSONArray();
        if (dataset instanceof PieDataset) {
            PieDataset pie = (PieDataset) dataset;
            for (Object key : pie.getKeys()) {
                data.put(new JSONObject().put("name", key.toString()).put("y", pie.getValue((Comparable) key)));
            }
        } else if (dataset instanceof CategoryDataset) {
            CategoryDataset category = (CategoryDataset) dataset;
            for (int r = 0; r < category.getRowCount(); r++) {
                JSONArray values = new JSONArray();
                for (int c = 0; c < category.getColumnCount(); c++) {
                    Number value = category.getValue(r, c);
                    values.put(new JSONObject().put("name", category.getColumnKey(c).toString()).put("y", value == null ? 0 : value));
                }
                data.put(new JSONObject().put("name", category.getRowKey(r).toString()).put("data", values));
            }
        } else if (dataset instanceof TimeSeriesCollection) {
            TimeSeriesCollection series = (TimeSeriesCollection) dataset;
            for (int s = 0; s < series.getSeriesCount(); s++) {
                JSONArray values = new JSONArray();
                for (int i = 0; i < series.getItemCount(s); i++) {
                    values.put(new JSONArray().put(series.getX(s, i)).put(series.getY(s, i)));
                }
                data.put(new JSONObject().put("name", series.getSeriesKey(s).toString()).put("data", values));
            }
        }
        HashMap<String, Object> result = new HashMap<>();
        result.put("graphData", data);
        result.put("xlabel", chartHash.get("xlabel"));
        result.put("ylabel", chartHash.get("ylabel"));
        result.put("graphTitle", chartHash.get("graphTitle") == null ? "" : chartHash.get("graphTitle"));
        result.put("graphOptId", graphOptId);
        result.put("cvId", chartHash.get("cvId"));
        result.put("charttype", chartHash.get("charttype"));
        result.put("isEmpty", data.length() == 0);
        return result;
    }
}
