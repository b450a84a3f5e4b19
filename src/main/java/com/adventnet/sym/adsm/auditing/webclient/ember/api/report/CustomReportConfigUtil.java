package com.adventnet.sym.adsm.auditing.webclient.ember.api.report;

import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.common.server.i18n.AdventNetResourceBundle;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Choices of the report scheduler form.
 */
public class CustomReportConfigUtil {

    /**
     * The report periods offered for a schedule frequency: the AUDReportScheduleFrequency rows of
     * that FREQUENCY (in the data object's order), as name (localized DISPLAY_NAME) and value.
     */
    public static JSONArray getScheduleReportFrequency(DataObject dataObject, String frequency, AdventNetResourceBundle rb) throws Exception {
        JSONArray periods = new JSONArray();
        for (Iterator<?> it = dataObject.getRows("AUDReportScheduleFrequency"); it.hasNext();) {
            Row row = (Row) it.next();
            if (frequency.equalsIgnoreCase(String.valueOf(row.get("FREQUENCY")))) {
                periods.put(new JSONObject().put("name", rb.getString(String.valueOf(row.get("DISPLAY_NAME"))))
                        .put("value", row.get("PERIOD_VALUE")));
            }
        }
        return periods;
    }
}
