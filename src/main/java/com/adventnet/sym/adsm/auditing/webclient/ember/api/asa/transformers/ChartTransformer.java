/*
 * Contract for turning query result rows into chart JSON; implementations return a map keyed by
 * X_LIST, Y_LIST and SUMMARY.
 */
package com.adventnet.sym.adsm.auditing.webclient.ember.api.asa.transformers;

import com.adventnet.sym.adsm.common.server.i18n.AdventNetResourceBundle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public interface ChartTransformer {
    String X_LIST = "xList";
    String Y_LIST = "yList";
    String SUMMARY = "data";

    HashMap<String, Object> transform(ArrayList<HashMap<String, Object>> graphRows, List<String> columnNames, AdventNetResourceBundle rb, JSONObject detailsMap);

    /**
     * Thin wrapper over String.format that implementations use to build the HTML summary text.
     */
    default String formatString(String in, Object... args) {
        return String.format(in, args);
    }
}
