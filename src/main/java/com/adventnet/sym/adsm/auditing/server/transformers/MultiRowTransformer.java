package com.adventnet.sym.adsm.auditing.server.transformers;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Column whose value is a list of rows of a sub-report (QueryUtil fetches them with the column's
 * SUBREPORT_CV_ID and the row's user SID).
 */
public class MultiRowTransformer extends DefaultColumnTransformer {

    /** The sub-report of the first column that has one; null when none has. */
    public static Long getSubReportCvId(ArrayList<HashMap<String, Object>> columnList) {
        if (columnList == null) {
            return null;
        }
        for (HashMap<String, Object> columnMap : columnList) {
            Object subReport = columnMap.get("SUBREPORT_CV_ID");
            if (subReport != null) {
                return Long.valueOf(subReport.toString());
            }
        }
        return null;
    }
}
