/*
 * Turns one component's lockout analysis result into display text and keeps it per analysis in
 * AUDLockoutAnalysisResults. addInDBEmber maps the numeric component index to its resource key in
 * COMPONENT_NAME and builds the text through getUIStringEmber. It then replaces any earlier row
 * for the same UNIQUE_ID, REPORT_ID and component. getFromDBEmber reads one analysis's rows back
 * as component key to text, and getWMIQuery separately builds the WQL that lists processes running
 * as the user.
 */
package com.adventnet.sym.adsm.auditing.server.accountLockout;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.common.server.i18n.AdventNetResourceBundle;
import com.adventnet.sym.adsm.common.server.i18n.ResourceBundleMgr;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The lockout analysis of a computer: what may still use the locked-out user's old password
 * (services, scheduled tasks, mapped drives, sessions, processes, applications, OWA, ActiveSync).
 * The component index that ADHandler.getComponentList reports picks the component; results are
 * kept per analysis in AUDLockoutAnalysisResults (UNIQUE_ID, REPORT_ID, COMPONENT_NAME, RESULT).
 */
public class AccountLockoutUtil {

    /**
     * Parallel to ANALYZE_NAME: entry i of both arrays is the same component, so both must keep
     * the same order and length, nine entries each.
     */
    public static final String[] COMPONENT_NAME = {"adap.audLockoutExaminer.services", "adap.audLockoutExaminer.scheduled_tasks",
        "adap.audLockoutExaminer.mapped_drives", "adap.audLockoutExaminer.logon_sessions", "adap.audLockoutExaminer.processes",
        "adap.audLockoutExaminer.process_list", "adap.audLockoutExaminer.applications", "adap.audLockoutExaminer.owa",
        "adap.audLockoutExaminer.activesync"};
    public static final String[] ANALYZE_NAME = {"service1", "schedule", "networkMap", "logonSession", "process", "processList",
        "applications", "owa", "activeSync"};

    private static final String TABLE = "AUDLockoutAnalysisResults";
    private static final AccountLockoutUtil INSTANCE = new AccountLockoutUtil();

    private AccountLockoutUtil() {
    }

    public static AccountLockoutUtil getInstance() {
        return INSTANCE;
    }

    /** The WMI query of the processes that run as the user. */
    public String getWMIQuery(String domainName, String userName) {
        // Single quotes in the names are doubled before they go inside the quoted WQL values.
        String user = userName == null ? "" : userName.replace("'", "''");
        return "SELECT Caption, Handle FROM Win32_Process WHERE Caption <> '' AND Handle <> 0 AND (RunAsUser = '" + user + "' OR RunAsUser = '"
                + (domainName == null ? "" : domainName.replace("'", "''")) + "\\\\" + user + "')";
    }

    /** The text shown for one component's result: its items, the error, or "nothing found". */
    public HashMap getUIStringEmber(String userName, String domainName, HashMap resultMap, String analyzeName) {
        AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle();
        HashMap<String, Object> map = new HashMap<>();
        String text;
        // An error message wins over any result.
        if (resultMap.get("errorMessage") != null) {
            text = "Error: " + resultMap.get("errorMessage");
        } else {
            Object result = resultMap.get("result");
            StringBuilder sb = new StringBuilder();
            // Only a Collection produces items; any other result, or an empty collection, shows
            // the Nothing_found text.
            if (result instanceof Collection) {
                for (Object item : (Collection<?>) result) {
                    if (sb.length() > 0) {
                        sb.append(", ");
                    }
                    // A Map item shows its values in list form, for example [Spooler, Running];
                    // other items use String.valueOf.
                    sb.append(item instanceof Map ? ((Map<?, ?>) item).values().toString() : String.valueOf(item));
                }
            }
            text = sb.length() == 0 ? rb.getString("adap.AccountLockoutUtil.Nothing_found") : sb.toString();
        }
        map.put("resultString", text);
        map.put("analyzeName", analyzeName);
        return map;
    }

    /** Stores one component's result of the analysis. */
    public void addInDBEmber(HashMap resultMap, String userName, String domainName, String uniqueId, String reportId) throws Exception {
        Object component = resultMap.get("component");
        // A non-numeric component throws NumberFormatException to the caller. A missing one
        // becomes -1 and is dropped by the range check.
        int index = component == null ? -1 : Integer.parseInt(component.toString());
        if (index < 0 || index >= COMPONENT_NAME.length) {
            return;
        }
        String result = (String) getUIStringEmber(userName, domainName, resultMap, ANALYZE_NAME[index]).get("resultString");
        Criteria criteria = keyCriteria(uniqueId, reportId).and(new Criteria(Column.getColumn(TABLE, "COMPONENT_NAME"), COMPONENT_NAME[index], 0));
        // Deleting first means that storing a component again replaces its earlier row instead of
        // adding a second one.
        CommonUtil.getPersistence().delete(criteria);
        DataObject dataObject = CommonUtil.getPersistence().constructDataObject();
        Row row = new Row(TABLE);
        row.set("UNIQUE_ID", uniqueId);
        row.set("REPORT_ID", reportId);
        row.set("COMPONENT_NAME", COMPONENT_NAME[index]);
        row.set("RESULT", result);
        dataObject.addRow(row);
        CommonUtil.getPersistence().add(dataObject);
    }

    /** The stored results of the analysis: component name to result text. */
    public HashMap<String, String> getFromDBEmber(String uniqueId, String reportId) throws Exception {
        LinkedHashMap<String, String> results = new LinkedHashMap<>();
        DataObject dataObject = CommonUtil.getPersistence().get(TABLE, keyCriteria(uniqueId, reportId));
        for (Iterator<?> it = dataObject.getRows(TABLE); it.hasNext();) {
            Row row = (Row) it.next();
            // A later row with the same component name overwrites an earlier one, and the map
            // keeps the order in which rows come back.
            results.put((String) row.get("COMPONENT_NAME"), (String) row.get("RESULT"));
        }
        return results;
    }

    private static Criteria keyCriteria(String uniqueId, String reportId) {
        // Both identifiers must match exactly.
        return new Criteria(Column.getColumn(TABLE, "UNIQUE_ID"), uniqueId, 0).and(new Criteria(Column.getColumn(TABLE, "REPORT_ID"), reportId, 0));
    }
}
