/*
 * Styles charts after JFreeChart creates them. Each process method casts the plot to its type, so
 * passing a chart of another kind throws ClassCastException. Bar, line and stacked charts share
 * category(). Every path goes through common(), which removes the legend unless a non-zero export
 * flag was set beforehand with setExport. The flag is one static value shared by every caller.
 */
package com.adventnet.sym.adsm.common.webclient.graphs.util;

import java.awt.Color;
import java.awt.Font;
import java.util.HashMap;

import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.CategoryLabelPositions;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.plot.PiePlot;
import org.jfree.chart.plot.XYPlot;

/**
 * Common look of the report charts: white background, light grid lines, small fonts; the legend is
 * kept only for exported (larger) charts.
 */
public final class ChartUtil {

    private static final Font LABEL_FONT = new Font("SansSerif", Font.PLAIN, 9);
    /**
     * The field is volatile so a value set in one thread is seen in others; it is still a single
     * value for the whole JVM.
     */
    private static volatile int export;

    private ChartUtil() {
    }

    /** 1 while charts are drawn for an export, 0 for the dashboard. */
    public static void setExport(int isExport) {
        // Any non-zero value keeps the legend, because common() tests only for 0.
        export = isExport;
    }

    public static void processPieCharts(JFreeChart chart, HashMap chartHash) {
        common(chart);
        PiePlot plot = (PiePlot) chart.getPlot();
        plot.setLabelFont(LABEL_FONT);
        // The message is used only when the key is absent. If the key is present with a null
        // value, getOrDefault returns null and String.valueOf shows "null".
        plot.setNoDataMessage(String.valueOf(chartHash.getOrDefault("noDataMessage", "No data")));
        plot.setBackgroundPaint(Color.WHITE);
        plot.setOutlineVisible(false);
    }

    /**
     * Only pie charts read chartHash; bar, line and stacked charts ignore it.
     */
    public static void processBarCharts(JFreeChart chart, HashMap chartHash) {
        category(chart);
    }

    public static void processLineCharts(JFreeChart chart, HashMap chartHash) {
        category(chart);
    }

    public static void processStackedBarCharts(JFreeChart chart, HashMap chartHash) {
        category(chart);
    }

    public static void processTimeSeriesChart(JFreeChart chart, HashMap chartHash) {
        common(chart);
        XYPlot plot = (XYPlot) chart.getPlot();
        plot.setBackgroundPaint(Color.WHITE);
        plot.setDomainGridlinePaint(Color.LIGHT_GRAY);
        plot.setRangeGridlinePaint(Color.LIGHT_GRAY);
        plot.getDomainAxis().setTickLabelFont(LABEL_FONT);
        plot.getRangeAxis().setTickLabelFont(LABEL_FONT);
    }

    private static void category(JFreeChart chart) {
        common(chart);
        CategoryPlot plot = (CategoryPlot) chart.getPlot();
        plot.setBackgroundPaint(Color.WHITE);
        plot.setRangeGridlinePaint(Color.LIGHT_GRAY);
        plot.getDomainAxis().setTickLabelFont(LABEL_FONT);
        // Category labels are tilted 45 degrees so that long names along the x axis do not run
        // into each other.
        plot.getDomainAxis().setCategoryLabelPositions(CategoryLabelPositions.UP_45);
        plot.getRangeAxis().setTickLabelFont(LABEL_FONT);
    }

    private static void common(JFreeChart chart) {
        chart.setBackgroundPaint(Color.WHITE);
        chart.setAntiAlias(true);
        // The legend is removed only if the chart was created with one; getLegend returns null
        // otherwise.
        if (export == 0 && chart.getLegend() != null) {
            chart.removeLegend();
        }
    }
}
