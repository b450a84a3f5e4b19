/*
 * Builds tooltip text of the form "key: value" for category, pie and XY datasets, escaped for HTML
 * attributes. The chartHash parameter is accepted but never read.
 */
package com.adventnet.sym.adsm.common.webclient.graphs.util;

import java.util.HashMap;

import org.jfree.data.category.CategoryDataset;
import org.jfree.data.general.PieDataset;
import org.jfree.data.xy.XYDataset;

/**
 * Tool tip of a chart item: its category (or series) and value, e.g. "Logon Failure: 12".
 */
public class DefaultToolTipGenerator {

    public String generateToolTip(CategoryDataset dataset, int row, int column, HashMap chartHash) {
        // The column key is the category; the row picks the series and does not appear in the
        // text.
        return escape(dataset.getColumnKey(column) + ": " + number(dataset.getValue(row, column)));
    }

    public String generateToolTip(PieDataset dataset, Comparable key, int index, HashMap chartHash) {
        return escape(key + ": " + number(dataset.getValue(key)));
    }

    public String generateToolTip(XYDataset dataset, int series, int item, HashMap chartHash) {
        return escape(dataset.getSeriesKey(series) + ": " + number(dataset.getY(series, item)));
    }

    private static String number(Number value) {
        if (value == null) {
            return "0";
        }
        double d = value.doubleValue();
        // Whole numbers drop their decimals: 12.0 gives "12", 12.5 stays "12.5", and null gives
        // "0".
        return d == Math.rint(d) ? String.valueOf((long) d) : String.valueOf(d);
    }

    private static String escape(String text) {
        // "&" is replaced first so the entities added afterwards are not escaped again: "<"
        // becomes "&lt;", not "&amp;lt;".
        return text.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
