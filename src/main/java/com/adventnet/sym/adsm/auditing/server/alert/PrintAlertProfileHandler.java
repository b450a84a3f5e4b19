/*
 * Builds AUDPrinterAlertCriteria rows from a property map. addPrintAlertCriteria places the row in
 * the caller's data object for the caller to store, while updatePrintAlertProfile deletes the
 * profile's rows and stores a single new one itself.
 */
package com.adventnet.sym.adsm.auditing.server.alert;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.internal.UniqueValueHolder;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Print alert profiles: the printers they watch (AUDPrinterAlertCriteria: ALERT_PROFILE_ID,
 * DOMAIN_NAME, PRINT_SERVER, PRINTER_NAME).
 */
public final class PrintAlertProfileHandler {

    private static final String CRITERIA = "AUDPrinterAlertCriteria";

    private PrintAlertProfileHandler() {
    }

    /** Adds the new profile's printer criteria to its data object. */
    public static void addPrintAlertCriteria(UniqueValueHolder alertProfileId, HashMap<String, Object> printerPropMap, DataObject alertProfileDO)
            throws Exception {
        alertProfileDO.addRow(criteriaRow(alertProfileId, printerPropMap, null));
    }

    /** Replaces the profile's printer criteria; returns the stored rows. */
    public static DataObject updatePrintAlertProfile(Object alertProfileId, HashMap<String, Object> printerPropMap, String domainName) throws Exception {
        // The delete runs before the add, so after an update the profile holds exactly the one row
        // built below.
        CommonUtil.getPersistence().delete(new Criteria(Column.getColumn(CRITERIA, "ALERT_PROFILE_ID"), alertProfileId, 0));
        DataObject dataObject = CommonUtil.getPersistence().constructDataObject();
        dataObject.addRow(criteriaRow(alertProfileId, printerPropMap, domainName));
        return CommonUtil.getPersistence().add(dataObject);
    }

    private static Row criteriaRow(Object alertProfileId, HashMap<String, Object> printerPropMap, String domainName) {
        Row row = new Row(CRITERIA);
        // Every map entry becomes a column of the same name.
        for (Map.Entry<String, Object> entry : printerPropMap.entrySet()) {
            row.set(entry.getKey(), entry.getValue());
        }
        // Set after the copy, so an ALERT_PROFILE_ID key in the map is overwritten.
        row.set("ALERT_PROFILE_ID", alertProfileId);
        // A DOMAIN_NAME from the map wins; the argument only fills a gap, and
        // addPrintAlertCriteria passes none.
        if (row.get("DOMAIN_NAME") == null && domainName != null) {
            row.set("DOMAIN_NAME", domainName);
        }
        return row;
    }
}
