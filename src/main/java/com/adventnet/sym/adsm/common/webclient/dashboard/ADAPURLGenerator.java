/*
 * Adapts JFreeChart's six tool-tip and URL generator interfaces for category, pie and XY datasets.
 * Each method builds a new DefaultToolTipGenerator or DefaultLinkGenerator per call and hands it
 * the chart's settings map. The map is the only state, and every chart item's tool tip and link
 * are derived from it plus the item's position or key.
 */
package com.adventnet.sym.adsm.common.webclient.dashboard;

import com.adventnet.sym.adsm.common.webclient.graphs.util.DefaultLinkGenerator;
import com.adventnet.sym.adsm.common.webclient.graphs.util.DefaultToolTipGenerator;

import java.util.HashMap;

import org.jfree.chart.labels.CategoryToolTipGenerator;
import org.jfree.chart.labels.PieToolTipGenerator;
import org.jfree.chart.labels.XYToolTipGenerator;
import org.jfree.chart.urls.CategoryURLGenerator;
import org.jfree.chart.urls.PieURLGenerator;
import org.jfree.chart.urls.XYURLGenerator;
import org.jfree.data.category.CategoryDataset;
import org.jfree.data.general.PieDataset;
import org.jfree.data.xy.XYDataset;

/**
 * Tool tips and links of the items of the dashboard charts' image maps.
 */
public class ADAPURLGenerator implements CategoryToolTipGenerator, CategoryURLGenerator, PieToolTipGenerator, PieURLGenerator,
        XYToolTipGenerator, XYURLGenerator {

    /**
     * Holds the map passed to the constructor and reuses it on every call, so later changes to
     * that map show up in later tool tips and links.
     */
    private final HashMap chartHash;

    public ADAPURLGenerator(HashMap chartHash) {
        this.chartHash = chartHash;
    }

    @Override
    public String generateToolTip(CategoryDataset dataset, int row, int column) {
        // Row and column indices are passed through unchanged.
        return new DefaultToolTipGenerator().generateToolTip(dataset, row, column, chartHash);
    }

    @Override
    public String generateToolTip(PieDataset dataset, Comparable key) {
        // A pie item has no index, so 0 fills the position argument and the key identifies the
        // slice.
        return new DefaultToolTipGenerator().generateToolTip(dataset, key, 0, chartHash);
    }

    @Override
    public String generateToolTip(XYDataset dataset, int series, int item) {
        return new DefaultToolTipGenerator().generateToolTip(dataset, series, item, chartHash);
    }

    @Override
    public String generateURL(CategoryDataset dataset, int series, int category) {
        // The link gets the category's column key instead of its index, while the series stays an
        // index.
        return new DefaultLinkGenerator(chartHash).generateLink(dataset, series, dataset.getColumnKey(category));
    }

    @Override
    public String generateURL(PieDataset dataset, Comparable key, int pieIndex) {
        // pieIndex is not used; the link depends only on the slice key.
        return new DefaultLinkGenerator(chartHash).generateLink(dataset, key);
    }

    @Override
    public String generateURL(XYDataset dataset, int series, int item) {
        // The series and item indices are passed through unchanged.
        return new DefaultLinkGenerator(chartHash).generateLink(dataset, series, item);
    }
}
