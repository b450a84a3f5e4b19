package com.adventnet.sym.adsm.common.webclient.graphs.util;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;

import org.jfree.data.category.CategoryDataset;
import org.jfree.data.general.PieDataset;
import org.jfree.data.xy.XYDataset;

/**
 * Link of a chart item to the chart's report, filtered on the item: the report page with the
 * chart's view (cvId) and the clicked value of its x column.
 */
public class DefaultLinkGenerator {

    private final HashMap chartHash;

    public DefaultLinkGenerator(HashMap chartHash) {
        this.chartHash = chartHash;
    }

    public String generateLink(CategoryDataset dataset, int series, Comparable key) {
        return link(key);
    }

    public String generateLink(PieDataset dataset, Comparable key) {
        return link(key);
    }

    public String generateLink(XYDataset dataset, int series, int item) {
        return link(dataset.getX(series, item).longValue() / 1000);
    }

    private String link(Object value) {
        Object cvId = chartHash.get("cvId") != null ? chartHash.get("cvId") : chartHash.get("cvID");
        Object column = chartHash.get("xcolumn");
        return "#/reports/view?cvId=" + cvId + (column == null ? "" : "&" + encode(column) + "=" + encode(value));
    }

    private static String encode(Object value) {
        return URLEncoder.encode(String.valueOf(value), StandardCharsets.UTF_8);
    }
}
