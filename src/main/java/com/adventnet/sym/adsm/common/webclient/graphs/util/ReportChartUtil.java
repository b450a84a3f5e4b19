/*
 * Builds the settings and count SQL of a report view's chart and can draw the chart as an image.
 * getReportGraphSQLString loads the view's graph data, copies the graph row's settings through
 * graphSettings, and fills the placeholders of COUNT_SQL_STRING. The query builder then completes
 * the SQL for the report inputs and domain. getReportGraphChartModel wraps the resulting map in a
 * ChartModel, and writeChartImage draws that model's dataset as a 3D pie or bar PNG. The class
 * holds no state, so the shared INSTANCE can serve every caller.
 */
package com.adventnet.sym.adsm.common.webclient.graphs.util;

import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.auditing.server.reports.AUDCustomViewAPI;
import com.adventnet.sym.adsm.common.server.i18n.AdventNetResourceBundle;
import com.adventnet.sym.adsm.common.server.model.ReportInterface;
import com.adventnet.sym.adsm.common.server.sql.ADAPSQLQueryUtil;
import com.adventnet.sym.adsm.common.server.sql.query.QueryBuilder;
import com.adventnet.sym.adsm.common.server.sql.query.QueryBuilderAPI;
import com.adventnet.sym.adsm.common.webclient.graphs.model.ChartModel;

import java.io.File;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartUtilities;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.data.category.CategoryDataset;
import org.jfree.data.general.PieDataset;

/**
 * The chart of a report view (its AUDGraphOptions row: GRAPH_OPT_ID, CV_ID, GRAPH_TYPE, GRAPH_NAME, GRAPH_TITLE, XCOLUMN,
 * MCOLUMN, GROUP_BY, CRITERIA, XLABEL, YLABEL, LIMIT_VALUE, SORT_ORDER): its settings, and its query made from the view's
 * COUNT_SQL_STRING as the query builder makes the home graphs' (count, x column, m column), over the report's inputs.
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
            DataObject cvDO = AUDCustomViewAPI.getInstance().getGraphDO(cvId);
            // A view with no graph row gives an empty map with no sqlString. ChartModel then
            // receives a null query and produces an empty dataset.
            if (cvDO.size(TABLE) <= 0) {
                return graphMap;
            }
            Row graphRow = cvDO.getFirstRow(TABLE);
            Row sqlRow = cvDO.getRow("AUDSQLQuery");
            graphMap.putAll(graphSettings(graphRow));
            QueryBuilder queryBuilder = QueryBuilderAPI.getInstance().getQueryBuilder();
            // The leading comma appends the x column after whatever precedes ${COLUMNS}. For
            // example, XCOLUMN "EVENT" with MCOLUMN "USER" gives ",EVENT,USER" and a group by of
            // "EVENT,USER".
            String columns = "," + queryBuilder.replaceFunctionPattern((String) graphRow.get("XCOLUMN"));
            String groupBy = queryBuilder.replaceFunctionPattern((String) graphRow.get("GROUP_BY"));
            if (graphRow.get("MCOLUMN") != null) {
                columns += "," + graphRow.get("MCOLUMN");
                groupBy += "," + graphRow.get("MCOLUMN");
            }
            String criteria = (String) graphRow.get("CRITERIA");
            // A CRITERIA value of "-" means no filter. "1=1" keeps the appended AND valid, so "-"
            // with search "X" gives "1=1 AND X".
            criteria = "-".equals(criteria) ? "1=1" : criteria;
            if (searchCriteria != null) {
                criteria = criteria + " AND " + searchCriteria;
            }
            String sql = (String) sqlRow.get("COUNT_SQL_STRING");
            if ((Boolean) sqlRow.get("UNION_USED")) {
                String unionQuery = "";
                // Each union part is wrapped as a count query with the same criteria, and the
                // parts are joined by UNION ALL. With no parts, the placeholder is replaced by an
                // empty string.
                for (Object query : ADAPSQLQueryUtil.getUnionQueries((Long) sqlRow.get("QUERY_ID"), "UNION_COUNT_QUERY", inputParamsMap)) {
                    unionQuery += (unionQuery.isEmpty() ? "" : " UNION ALL ") + queryBuilder.getSQLCountString((String) query, criteria, inputParamsMap);
                }
                sql = sql.replace("${UNION_COUNT_QUERY}", unionQuery);
            }
            String sortOrder = (String) graphRow.get("SORT_ORDER");
            String limitValue = (String) graphRow.get("LIMIT_VALUE");
            // ORDER BY sorts on the adapcount column using the stored SORT_ORDER text. Without a
            // sort order, the ${ORDER_BY} placeholder is simply removed.
            sql = sql.replace("${COLUMNS}", columns).replace("${GROUP_BY}", " GROUP BY " + groupBy)
                    .replace("${ORDER_BY}", sortOrder == null ? "" : " ORDER BY adapcount " + sortOrder);
            // Without a limit, both top-N placeholders are removed; with one, the query builder
            // fills them from LIMIT_VALUE.
            sql = limitValue == null ? sql.replace("${GRAPHTOPVAL}", "").replace("${LIMIT}", "") : queryBuilder.replaceGraphRangeValues(sql, limitValue);
            // This step must follow the placeholder replacement, and the domain substitution on
            // the next line comes last, after the query builder has built the count SQL.
            sql = queryBuilder.getConstructedSQL(queryBuilder.getSQLCountString(sql, criteria, inputParamsMap));
            graphMap.put("sqlString", queryBuilder.objectReplaceString(sql, (String) inputParamsMap.get("domainName")));
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Unable to read the chart of view " + cvId, e);
        }
        return graphMap;
    }

    public HashMap<String, Object> getReportGraphSQLString(Long cvId, HashMap inputParamsMap, String searchCriteria, AdventNetResourceBundle rb) {
        HashMap<String, Object> graphMap = getReportGraphSQLString(cvId, inputParamsMap, searchCriteria);
        // The labels and title are stored as message keys and are translated here; with no bundle
        // they stay as stored.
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
        // produceDataset does not read the parameters map, so an empty one is enough.
        Object dataset = model.produceDataset(new HashMap());
        String type = String.valueOf(graphMap.get("charttype")).toLowerCase();
        JFreeChart chart;
        // The check is on the dataset's class, not on charttype. Line and stacked types also come
        // out as 3D bars, and a time series gives no image and returns null.
        if (dataset instanceof PieDataset) {
            chart = ChartFactory.createPieChart3D("", (PieDataset) dataset, true, false, false);
        } else if (dataset instanceof CategoryDataset) {
            chart = ChartFactory.createBarChart3D("", (String) graphMap.get("xlabel"), (String) graphMap.get("ylabel"), (CategoryDataset) dataset,
                    type.contains("horizontal") ? PlotOrientation.HORIZONTAL : PlotOrientation.VERTICAL, true, false, false);
        } else {
            return null;
        }
        // server.dir is used first, then server.home, then the working directory.
        File dir = new File(System.getProperty("server.dir", System.getProperty("server.home", ".")) + File.separator + "webapps"
                + File.separator + "adap" + File.separator + "cewolf_charts");
        dir.mkdirs();
        // The name depends only on the view and domain, so each redraw overwrites the previous
        // file. For example, view 5 in domain "ad.local" gives "report_5_ad_local.png", and a null
        // domain gives "report_5_.png".
        String name = "report_" + cvId + "_" + (domainName == null ? "" : domainName.replaceAll("[^A-Za-z0-9]", "_")) + ".png";
        // The PNG is 450 by 360 pixels.
        ChartUtilities.saveChartAsPNG(new File(dir, name), chart, 450, 360);
        return name;
    }

    /** The chart settings under the keys the report pages read. */
    public static HashMap<String, Object> graphSettings(Row row) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("graphOptID", row.get("GRAPH_OPT_ID"));
        // CV_ID is stored under both spellings, because readers such as DefaultLinkGenerator look
        // up either cvId or cvID.
        map.put("cvID", row.get("CV_ID"));
        map.put("cvId", row.get("CV_ID"));
        map.put("charttype", row.get("GRAPH_TYPE"));
        map.put("viewname", row.get("GRAPH_NAME"));
        map.put("graphTitle", row.get("GRAPH_TITLE"));
        map.put("xcolumn", row.get("XCOLUMN"));
        map.put("mColumn", row.get("MCOLUMN"));
        map.put("xlabel", row.get("XLABEL"));
        map.put("ylabel", row.get("YLABEL"));
        map.put("limitValue", row.get("LIMIT_VALUE"));
        map.put("sortOrder", row.get("SORT_ORDER"));
        return map;
    }
}
