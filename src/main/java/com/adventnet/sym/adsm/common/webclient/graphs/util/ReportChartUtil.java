package com.adventnet.sym.adsm.common.webclient.graphs.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.common.server.i18n.AdventNetResourceBundle;
import com.adventnet.sym.adsm.common.server.model.ReportInterface;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;
import com.adventnet.sym.adsm.common.webclient.graphs.model.ChartModel;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartUtilities;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.data.category.CategoryDataset;
import org.jfree.data.general.PieDataset;

/**
 * The chart of a report view (AUDGraphOptions: GRAPH_OPT_ID, CV_ID, CHART_TYPE, VIEW_NAME,
 * GRAPH_TITLE, X_COLUMN, M_COLUMN, X_LABEL, Y_LABEL, LIMIT_VALUE, SORT_ORDER, SQL_STRING): its
 * settings with the query filled from the report's inputs, and its drawing.
 */
public class ReportChartUtil implements ReportInterface {

    private static final Logger LOGGER = Logger.getLogger("ReportLogger");
    private static final ReportChartUtil INSTANCE = new ReportChartUtil();
    private static final String TABLE = "AUDGraphOptions";

    public ReportChartUtil() {
    }

    public static ReportChartUtil getInstance() {
        return INSTANCE;
    }

    @Override
    public HashMap getReportGraphSQLString(Long cvId, HashMap inputParamsMap, String searchCriteria) {
        HashMap<String, Object> graphMap = new HashMap<>();
        try {
            DataObject dataObject = CommonUtil.getPersistence().get(TABLE, new Criteria(Column.getColumn(TABLE, "CV_ID"), cvId, 0));
            if (dataObject.isEmpty()) {
                return graphMap;
            }
            Row row = dataObject.getFirstRow(TABLE);
            graphMap.putAll(graphSettings(row));
            graphMap.put("sqlString", fill((String) row.get("SQL_STRING"), inputParamsMap, searchCriteria));
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Unable to read the chart of view " + cvId, e);
        }
        return graphMap;
    }

    public HashMap<String, Object> getReportGraphSQLString(Long cvId, HashMap inputParamsMap, String searchCriteria, AdventNetResourceBundle rb) {
        HashMap<String, Object> graphMap = getReportGraphSQLString(cvId, inputParamsMap, searchCriteria);
        if (rb != null) {
            for (String key : new String[] {"xlabel", "ylabel", "graphTitle"}) {
                if (graphMap.get(key) != null) {
                    graphMap.put(key, rb.getString(graphMap.get(key).toString()));
                }
            }
        }
        return graphMap;
    }

    public ChartModel getReportGraphChartModel(HashMap graphMap) {
        return new ChartModel(graphMap, (String) graphMap.get("sqlString"));
    }

    /** Draws the chart as a PNG into webapps/adap/cewolf_charts and returns the file's name. */
    public String writeChartImage(HashMap graphMap, String searchCriteria, Long cvId, String domainName) throws Exception {
        ChartModel model = getReportGraphChartModel(graphMap);
        Object dataset = model.produceDataset(new HashMap());
        String type = String.valueOf(graphMap.get("charttype")).toLowerCase();
        JFreeChart chart;
        if (dataset instanceof PieDataset) {
            chart = ChartFactory.createPieChart3D("", (PieDataset) dataset, true, false, false);
        } else if (dataset instanceof CategoryDataset) {
            chart = ChartFactory.createBarChart3D("", (String) graphMap.get("xlabel"), (String) graphMap.get("ylabel"), (CategoryDataset) dataset,
                    type.contains("horizontal") ? PlotOrientation.HORIZONTAL : PlotOrientation.VERTICAL, true, false, false);
        } else {
            return null;
        }
        File dir = new File(System.getProperty("server.dir", System.getProperty("server.home", ".")) + File.separator + "webapps"
                + File.separator + "adap" + File.separator + "cewolf_charts");
        dir.mkdirs();
        String name = "report_" + cvId + "_" + (domainName == null ? "" : domainName.replaceAll("[^A-Za-z0-9]", "_")) + ".png";
        ChartUtilities.saveChartAsPNG(new File(dir, name), chart, 450, 360);
        return name;
    }

    /** The chart settings under the keys the report pages read. */
    static HashMap<String, Object> graphSettings(Row row) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("graphOptID", row.get("GRAPH_OPT_ID"));
        map.put("cvID", row.get("CV_ID"));
        map.put("cvId", row.get("CV_ID"));
        map.put("charttype", row.get("CHART_TYPE"));
        map.put("viewname", row.get("VIEW_NAME"));
        map.put("graphTitle", row.get("GRAPH_TITLE"));
        map.put("xcolumn", row.get("X_COLUMN"));
        map.put("mColumn", row.get("M_COLUMN"));
        map.put("xlabel", row.get("X_LABEL"));
        map.put("ylabel", row.get("Y_LABEL"));
        map.put("limitValue", row.get("LIMIT_VALUE") == null ? null : row.get("LIMIT_VALUE").toString());
        map.put("sortOrder", row.get("SORT_ORDER"));
        return map;
    }

    /** Replaces ${name} with the input value and ${searchCriteria} with the criteria (or 1=1). */
    static String fill(String sql, Map<?, ?> inputParamsMap, String searchCriteria) {
        if (sql == null) {
            return null;
        }
        String filled = sql.replace("${searchCriteria}", searchCriteria == null || searchCriteria.trim().isEmpty() ? "1=1" : searchCriteria);
        if (inputParamsMap != null) {
            for (Map.Entry<?, ?> entry : inputParamsMap.entrySet()) {
                if (entry.getValue() != null && !(entry.getValue() instanceof Map)) {
                    filled = filled.replace("${" + entry.getKey() + "}", entry.getValue().toString());
                }
            }
        }
        return filled;
    }
}
