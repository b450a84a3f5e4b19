/*
 * Turns a chart's query into a JFreeChart dataset. produceDataset runs sqlString on a connection
 * from RelationalAPI and fills the dataset that matches charttype, row by row. Pie types get
 * key-to-value entries, "timeseries" gets one series of per-second points, and every other type
 * gets a category dataset. The settings map is kept as passed in and handed back by getChartHash.
 */
package com.adventnet.sym.adsm.common.webclient.graphs.model;

import com.adventnet.db.api.RelationalAPI;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Date;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.jfree.data.category.DefaultCategoryDataset;
import org.jfree.data.general.DefaultPieDataset;
import org.jfree.data.time.Second;
import org.jfree.data.time.TimeSeries;
import org.jfree.data.time.TimeSeriesCollection;

/**
 * The data of one chart: its settings (chartHash: charttype, xlabel, ylabel, graphTitle, ...) and
 * its query, whose rows give the value (column 1), the category or epoch-seconds time (column 2)
 * and, for stacked charts, the series (column 3).
 */
public class ChartModel {

    private static final Logger LOGGER = Logger.getLogger(ChartModel.class.getName());

    /**
     * This is the caller's map itself, so later changes the caller makes to it are seen here.
     */
    private final HashMap chartHash;
    private final String sqlString;

    public ChartModel(HashMap chartHash, String sqlString) {
        this.chartHash = chartHash;
        this.sqlString = sqlString;
    }

    public HashMap getChartHash() {
        return chartHash;
    }

    /** The dataset for the chart type: pie, time series, or category (bar, line, stacked). */
    public Object produceDataset(HashMap producerParams) {
        // String.valueOf turns a missing type into "null", which falls through to the category
        // branch.
        String chartType = String.valueOf(chartHash.get("charttype")).toLowerCase();
        // The y label names the single series, and it is also the key when the query has only one
        // column; it defaults to "Count".
        String seriesName = chartHash.get("ylabel") == null ? "Count" : chartHash.get("ylabel").toString();
        DefaultPieDataset pie = new DefaultPieDataset();
        DefaultCategoryDataset category = new DefaultCategoryDataset();
        TimeSeries series = new TimeSeries(seriesName);
        // With no query, an empty dataset of the chart's type is returned.
        if (sqlString != null) {
            try (Connection connection = RelationalAPI.getInstance().getConnection();
                 Statement statement = connection.createStatement();
                 ResultSet rs = statement.executeQuery(sqlString)) {
                int columns = rs.getMetaData().getColumnCount();
                while (rs.next()) {
                    double value = rs.getDouble(1);
                    // With a single column every row gets the same key, so later rows replace
                    // earlier ones. For example, rows 3 then 5 leave one pie slice of 5.
                    String key = columns > 1 ? String.valueOf(rs.getString(2)) : seriesName;
                    if (chartType.startsWith("pie")) {
                        pie.setValue(key, value);
                    } else if (chartType.equals("timeseries")) {
                        // Column 2 holds epoch seconds and is multiplied by 1000 to get
                        // milliseconds, so 60 becomes 60000. addOrUpdate keeps only the last value
                        // when two rows fall in the same second.
                        series.addOrUpdate(new Second(new Date(rs.getLong(2) * 1000)), value);
                    } else {
                        // A third column names the series, giving one stack per value; without it
                        // every value goes into one series.
                        String rowKey = columns > 2 ? String.valueOf(rs.getString(3)) : seriesName;
                        category.addValue(value, rowKey, key);
                    }
                }
            } catch (Exception e) {
                LOGGER.log(Level.WARNING, "Unable to read the chart data", e);
            }
        }
        if (chartType.startsWith("pie")) {
            return pie;
        }
        if (chartType.equals("timeseries")) {
            TimeSeriesCollection collection = new TimeSeriesCollection();
            // An empty series is left out, so a chart with no rows gets a collection with no
            // series.
            if (series.getItemCount() > 0) {
                collection.addSeries(series);
            }
            return collection;
        }
        return category;
    }
}
