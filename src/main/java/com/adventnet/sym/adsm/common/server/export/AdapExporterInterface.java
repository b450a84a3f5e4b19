/*
 * Base class for report exporters: it prepares column headers and turns raw query-result cells
 * into display text, while subclasses supply addRow, closeWriter and unInitWriter to write the
 * actual document. initWriter must run before initHeaderRow, because it computes colCount, and
 * initHeaderRow sizes the colHeaders array from that count before filling it. initHeaderRow reads
 * the column configuration in exportObject and maps configured columns onto positions in the query
 * result. It records in columnOps the operation each result position needs, and it finds which
 * columns feed sub reports. When a row is processed, getFetchMode stores that row's fetch-mode
 * cell in a static field, and transformData then rewrites one cell at a time from columnOps,
 * sibling cells in the reportData field and resource-bundle text. createChart builds a chart image
 * path and title, and shouldSkipSubReport decides whether a sub report is written for the current
 * row.
 */
package com.adventnet.sym.adsm.common.server.export;

import com.adventnet.sym.adsm.asa.common.ASAAccounts;
import com.adventnet.sym.adsm.asa.core.AsaCloudProvider;
import com.adventnet.sym.adsm.asa.policyengine.models.PolicyCategory;
import com.adventnet.sym.adsm.asa.policyengine.models.PolicyClass;
import com.adventnet.sym.adsm.asa.policyengine.models.PolicySeverity;
import com.adventnet.sym.adsm.asa.policyengine.models.PolicyType;
import com.adventnet.sym.adsm.auditing.server.alert.client.AlertAPI;
import com.adventnet.sym.adsm.auditing.server.category.ObjectAccessListener;
import com.adventnet.sym.adsm.auditing.server.gpo.GPODetailsAPI;
import com.adventnet.sym.adsm.auditing.server.reports.ExportUtil;
import com.adventnet.sym.adsm.auditing.server.transformers.ColumnTransformer;
import com.adventnet.sym.adsm.auditing.server.transformers.ColumnTransformerAPI;
import com.adventnet.sym.adsm.common.server.admin.delegation.TDUtil;
import com.adventnet.sym.adsm.common.server.i18n.AdventNetResourceBundle;
import com.adventnet.sym.adsm.common.server.model.ReportInterface;
import com.adventnet.sym.adsm.common.server.util.ADSMPersUtil;
import com.adventnet.sym.adsm.common.server.util.DBObjectUtil;
import com.adventnet.sym.adsm.common.server.util.TimeUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.logging.Logger;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Values are taken out of exportObject with unchecked casts to raw ArrayList and HashMap types, so
 * unchecked warnings are suppressed for the whole class.
 */
@SuppressWarnings("unchecked")
public abstract class AdapExporterInterface {

    protected static Logger logger = Logger.getLogger("ExportLogger");

    /**
     * Static, so it is shared by every exporter instance in the JVM; getFetchMode resets it and
     * fills it from the current row, and the TIME_PERIOD case of transformData reads it.
     */
    static int fetchModeValue = -1;
    int totalRowCounter = 0;     // counter to count total no of rows
    int totalRecordCounter = 0;  // counter to count total no of records
    int fileRowCounter = 0;     // counter to count total no of rows per file
    int fileNo = 0;              // for file numbering
    int pageNumber = 0;
    boolean firstRowInFile = true;
    boolean isSubReportExport = false;

    /**
     * Result position of the last configured column that carries a SUBREPORT_CV_ID; transformData
     * copies that cell into subReportUniqueId as the row is converted.
     */
    Integer subReportUniqueIdColumnIndex = null;
    String subReportUniqueId = null;
    /**
     * Number of visible output columns, computed by initWriter; initHeaderRow uses it to size
     * colHeaders, and for matrix reports it replaces it with the header count plus two.
     */
    int colCount = 0;
    /**
     * Result position of the ATTRIBUTES_TEXT column, whether visible or not; several transformData
     * cases read that cell of reportData to decide how to show their own cell.
     */
    Integer referenceColumnIndex = null;
    /**
     * Raw text captured from the sub-report source columns of the current row; it is filled by
     * transformData and passed on by shouldSkipSubReport.
     */
    String subReportData = null;
    /**
     * Result positions whose cell text is captured into subReportData; it stays null unless
     * initHeaderRow found at least one sub report.
     */
    ArrayList<Integer> subReportColumnIdxList = null;
    /**
     * The row being converted; transformData indexes into it for cross-column lookups, so it must
     * hold the current row before cells are transformed.
     */
    String[] reportData = null;
    /**
     * Maps a configured column position to its position in the query result; a null array also
     * tells initHeaderRow that the header setup has not run yet.
     */
    Integer[] columnIndexMapping = null;
    String[] colHeaders = null; // Header text for each column

    /**
     * Export request settings; besides JSON values it carries Java objects such as the resource
     * bundle ("rb"), the column list and the input parameter map, which are read back with get and
     * a cast.
     */
    JSONObject exportObject = null;
    /**
     * Handed to every AdapSubReport that initHeaderRow creates.
     */
    AdapExporterBgTask exportTask = null;
    JSONArray exportedFiles = new JSONArray(); // Files exported

    /**
     * One entry per configured column that has a SUBREPORT_CV_ID, in column-list order;
     * shouldSkipSubReport indexes into it by x.
     */
    ArrayList<AdapSubReport> subReport = new ArrayList<AdapSubReport>();
    /**
     * Keyed by result position, not by column-list position; each value holds an "operation" name
     * and, for some operations, a "param" used by transformData.
     */
    Hashtable<Integer, Hashtable<String, String>> columnOps = new Hashtable<Integer, Hashtable<String, String>>();

    /**
     * Initialize the writer used for export. Implementing classes can have their custom implementation of properties that needs to be initialized.
     * @throws Exception
     */
    void initWriter() throws Exception {

        // Reset first so a repeated call recounts instead of adding to the previous total.
        colCount = 0;
        ArrayList columnList = (ArrayList) exportObject.get("columnList");
        HashMap columnMap;

        for (int j = 0; j < columnList.size(); j++) {

            columnMap = (HashMap) columnList.get(j);
            Boolean isBgColumn = (Boolean) columnMap.get("BGCOLUMN");
            String columnName = (String) columnMap.get("COLUMNALIAS");
            String transformervalue = (String) columnMap.get("TRANSFORMER");

            // These four aliases each add one slot by name alone, because initHeaderRow forces
            // MACHINE_TYPE, MACHINE_TYPE_LONG, ADMIN_STATUS and EVENT_FETCH_MODE to be visible
            // even when they are configured as background columns.
            if (columnName.equalsIgnoreCase("MACHINE_TYPE") || columnName.equalsIgnoreCase("MACHINE_TYPE_LONG") || columnName.equalsIgnoreCase("ADMIN_STATUS") || columnName.equalsIgnoreCase("EVENT_FETCH_MODE")) {
                colCount++;
            }
            // Security-descriptor columns under a PermissionTransformer are treated as background
            // here, matching initHeaderRow, which marks them BGCOLUMN and writes no header for
            // them.
            if (transformervalue.endsWith("PermissionTransformer") && (columnName.equals("ORIGINAL_SEC_DESC") || columnName.equals("NEW_SEC_DESC"))) {
                isBgColumn = true;
            }
            // A Boolean that is null here would throw on unboxing, so every configured column is
            // expected to carry BGCOLUMN.
            if (!isBgColumn) {
                colCount++;
            }
        }
    }

    /**
     * Creates row for the output document. This method is used for the data obtained finally after running the query. Implementing classes must write custom implementation based on the requirement.
     * @param reportData
     * @throws Exception
     */
    public abstract int addRow(String[] reportData) throws Exception;

    /**
     * Close the writer instance used for the export.
     * @throws Exception
     */
    abstract void closeWriter() throws Exception;

    /**
     * Clean up part for the document
     * @throws Exception
     */
    abstract void unInitWriter() throws Exception;

    /**
     * Used to fetch the mode of export.
     * @param reportData
     * @throws Exception
     */
    void getFetchMode(String reportData[]) throws Exception {
    	// Reset on each call so that a row without a fetch-mode column leaves -1, and the
    	// TIME_PERIOD case then falls through to the interval text.
    	fetchModeValue = -1;
        // Get the fetch mode column value. Required for Domain Controller
        // Security Events report
        for (int key : columnOps.keySet()) {
            Hashtable<String, String> columnOperation = columnOps.get(key);
            String operation = columnOperation.get("operation");
            if (operation.equals("EVENT_FETCH_MODE")) {
                // A non-numeric cell throws NumberFormatException to the caller; a value of 3
                // makes TIME_PERIOD cells render the real-time text for this row.
                fetchModeValue = Integer.parseInt(reportData[key]);
            }
        }
    }

    /**
     * Methods to apply all the transformation operations
     * @param value
     * @param columnIndex
     * @param loginId
     * @throws Exception
     */
    String transformData(String value, int columnIndex, Long loginId) throws Exception {
        Long msTimePeriod;
        Long days;

        String columnOpr;

        // Resource bundle used for every localized label and for the keyValue lookup below.
        AdventNetResourceBundle rb = (AdventNetResourceBundle) exportObject.get("rb");

        // The Integer is unboxed for the comparison; initHeaderRow sets isSubReportExport only
        // together with subReportUniqueIdColumnIndex, so the index is non-null here.
        if (isSubReportExport && columnIndex == subReportUniqueIdColumnIndex) {
            subReportUniqueId = value;
        }

        // The cell replaces subReportData when the stored text is null, "-", "" or any text that
        // neither starts with "[" nor equals "no_change". For example, a stored "[...]" from an
        // earlier column is kept, while a stored "abc" is replaced by this cell.
        if (subReportColumnIdxList != null && !subReportColumnIdxList.isEmpty() && subReportColumnIdxList.contains(columnIndex)) {
            if (subReportData == null || subReportData.equals("-") || subReportData.equals("")) {
                subReportData = value;
            } else if (!subReportData.startsWith("[") && !subReportData.equals("no_change")) {
                subReportData = value;
            }
            // For security-descriptor attributes the captured text goes only to the sub report;
            // blanking the cell makes it end up as "-" through the final blank check.
            if (referenceColumnIndex != null) {
                String attributeText = reportData[referenceColumnIndex];
                if (attributeText.equalsIgnoreCase("NT-Security-Descriptor") || attributeText.equalsIgnoreCase("ms-Exch-Mailbox-Security-Descriptor")) {
                    value = "";
                }
            }
        }

        // A column with no entry skips every operation and only gets the final blank-to-"-" rule.
        Hashtable<String, String> columnOperation = columnOps.get(columnIndex);

        if (columnOperation != null) {
            columnOpr = columnOperation.get("operation");
            String columnParam = columnOperation.get("param");

            // Null tells the caller that the column is hidden and must not be printed; this is the
            // only null return.
            if (columnOpr.equals("BGCOLUMN")) {
                return null;
            }
            // These two operations must still run on empty input, so the early "-" return below
            // does not apply to them.
            if (columnOpr.equalsIgnoreCase("TDUtil_getBooleanValue") || columnOpr.equalsIgnoreCase("CertificateServiceTransformer")) {
                // empty values are handled by these transformations
            } else if (value.trim().equals("")){
                return "-";
            }
            String transformedData;

            // Most numeric cases parse the value directly, so non-numeric text reaching them
            // throws to the caller.
            switch (columnOpr) {

                // Only the stored value 3 maps to the "true" status text; any other number maps to
                // the "false" text.
                case "ADMIN_STATUS":
                    Long adminStatus = Long.parseLong(value);
                    if (adminStatus.compareTo(new Long(3l)) == 0) {
                        transformedData = rb.getString("adap.ObjectDetails.view_props.user.common.statmsg.true");
                    } else {
                        transformedData = rb.getString("adap.ObjectDetails.view_props.user.common.statmsg.false");
                    }
                    value = transformedData;
                    break;

                // The param holds the machineType bit mask from exportObject; the text is "true"
                // when all of its bits are set in the cell. For example, 6 with mask 2 gives 6 & 2
                // = 2, so true; 5 with mask 2 gives 0, so false.
                case "MACHINE_TYPE":
                    Long machineType = Long.parseLong(value);
                    Long enableMachineType = Long.parseLong(columnParam);
                    if ((machineType.longValue() & enableMachineType.longValue()) == enableMachineType.longValue()) {
                        transformedData = rb.getString("adap.ObjectDetails.view_props.user.common.statmsg.true");
                    } else {
                        transformedData = rb.getString("adap.ObjectDetails.view_props.user.common.statmsg.false");
                    }
                    value = transformedData;
                    break;

                // The cell holds a count of minutes. For example, 45 gives 0 hours and "every 45
                // minutes"; 90 gives 1 hour with remainder 30, so "every 1 hours and 30 minutes";
                // 120 gives "every 2 hours" with no minutes part. A fetch mode of 3 from
                // getFetchMode overrides all of these.
                case "TIME_PERIOD":
                    msTimePeriod = Long.parseLong(value);
                    Long msHour = msTimePeriod / 60;
                    Long msMinute = 0l;
                    if (fetchModeValue == 3) {
                        transformedData = rb.getString("adap.common.text.real.time");
                    } else if (msHour.longValue() == 0) {
                        transformedData = rb.getString("adap.common.text.every") + " " + msTimePeriod + " " + rb.getString("adap.common.text.minutes");
                    } else {
                        msMinute = msTimePeriod % 60;
                        transformedData = rb.getString("adap.common.text.every") + " " + msHour + " " + rb.getString("adap.common.text.hours");
                        if (msMinute.longValue() != 0) {
                            transformedData += (" " + rb.getString("adap.common.text.and") + " " + msMinute + " " + rb.getString("adap.common.text.minutes"));
                        }
                    }
                    value = transformedData;
                    break;

                case "EVENT_FETCH_MODE":
                    // 3 maps to Real Time, 1 to Native, 2 or 4 to EvtQuery, and any other number
                    // to WMI; these labels are fixed English, not taken from the bundle.
                    Integer fetchMode = Integer.parseInt(value);
                    if (fetchMode.intValue() == 3) {
                        transformedData = "Real Time";
                    } else if (fetchMode.intValue() == 1) {
                        transformedData = "Native";
                    } else if (fetchMode.intValue() == 2 || fetchMode.intValue() == 4) {
                        transformedData = "EvtQuery";
                    } else {
                        transformedData = "WMI";
                    }
                    value = transformedData;
                    break;

                case "DATE_FORMAT":
                    // getNumericValue returns -1 only for characters that are neither digits nor
                    // letters, so a leading sign such as "-" or "+" is dropped, but a leading
                    // letter is kept. A lone "-" becomes "", fails isNumeric, and ends as "-" at
                    // the final blank check.
                    if(Character.getNumericValue(value.charAt(0)) == -1){
                        value = value.substring(1, value.length());
                    }
                    if(StringUtils.isNumeric(value)){
                    // A 10-digit value is read as seconds and turned into milliseconds by
                    // appending three zeros; other lengths are passed on as milliseconds.
                    if (value.length() == 10) {
                        value = value + "000";
                    }
                    Long timeStamp = Long.valueOf(value).longValue();
                    // A zero timestamp shows as "-" instead of a formatted date; non-numeric text
                    // skips formatting and is returned as it stands.
                    if(timeStamp == 0){
                        transformedData = "-";
                    } else {
                    transformedData = TimeUtil.formatDate(timeStamp, columnParam, loginId);
                    }
                    value = transformedData;
                    }
                    break;

                // If GPO class type category grid, return GPO name
                case "GPOSettingsTransformer":
                    // The lower-cased cell text is used as the key for the GPO name lookup.
                    value = GPODetailsAPI.getInstance().getGPOName(value.toLowerCase());
                    break;

                case "CumulativeTransformer":
                    // Non-numeric text passes through unchanged; a numeric value is multiplied by
                    // 1000 before formatting, so the cell is read as seconds.
                    if (StringUtils.isNumeric(value)) {
                        days = Long.parseLong(String.valueOf(value));
                        value = TimeUtil.formatDate(days * 1000, columnParam, loginId);
                    }
                    break;

                case "TDUtil_getAccessType":
                    // The three TDUtil cases turn an integer code into text; the cell must parse
                    // as an int.
                    value = TDUtil.getAccessTypeText(Integer.parseInt(value));
                    break;

                case "TDUtil_getEventType":
                    value = TDUtil.getEventTypeText(Integer.parseInt(value));
                    break;

                case "TDUtil_getSeverityText":
                    value = TDUtil.getSeverityText(Integer.parseInt(value));
                    break;

                case "TDUtil_getBooleanValue":
                    // The param, one of "count", "business", "email" or "sms", is set by
                    // initHeaderRow, and it decides how TDUtil reads the cell, including empty
                    // cells.
                    value = TDUtil.getBooleanValue(value, columnParam);
                    break;
                case "check_Refernce_Column":
                    // With no ATTRIBUTES_TEXT column the cell always shows "-". Otherwise only
                    // security-descriptor attributes are masked, and other attributes keep their
                    // value.
                    if (referenceColumnIndex != null) {
                        String attributeText = reportData[referenceColumnIndex];
                        if (attributeText.equalsIgnoreCase("NT-Security-Descriptor") || attributeText.equalsIgnoreCase("ms-Exch-Mailbox-Security-Descriptor")) {
                            value = "-";
                        }
                    } else {
                        value = "-";
                    }
                    break;
                case "keyValue":
                    // The cell text itself is used as a resource-bundle key.
                    value = rb.getString(value);
                    break;
                case "CertificateServiceTransformer":
                    // The cell is first set to "-". For Certificate-Permissions or Key-Value
                    // attributes the raw cell is stashed as subReportData and the cell is set to
                    // "", which the final blank check also turns into "-".
                    if (referenceColumnIndex != null) {
                        String attributeText = reportData[referenceColumnIndex];
                        value = "-";
                        if ((attributeText.equalsIgnoreCase("Certificate-Permissions")) || (attributeText.equalsIgnoreCase("Key-Value"))) {
                            subReportData = reportData[columnIndex];
                            value = "";
                        }
                    } else {
                        value = "-";
                    }
                    break;
                case "ALERT_PROFILE_ID":
                    // The stored profile id is shown as the alert profile's name.
                    Long alert_profile_id = Long.valueOf(value);
                    value = AlertAPI.getalertName(alert_profile_id);
                    break;
                case "POLICY_TYPE":
                    // The four policy cases look up the numeric code and show its localized text.
                    value = PolicyType.get(Long.valueOf(value)).getI18NString();
                    break;
                case "POLICY_SEVERITY":
                    value = PolicySeverity.get(Long.valueOf(value)).getI18NString();
                    break;
                case "ASA_POLICY_CATEGORY":
                    value = PolicyCategory.get(Long.valueOf(value)).getI18NString();
                    break;
                case "POLICY_CLASS":
                    value = PolicyClass.get(Long.valueOf(value)).getI18NString();
                    break;
                case "REGION_CODE":
                    columnOperation.put("operation", "REGION_CODE");
                    columnOps.put(columnIndex, columnOperation);
                    break;
                case "CLOUD_PROVIDER_ID":
                    value = AsaCloudProvider.get(Long.valueOf(value)).toString();
                    break;
                case "REMEDIATION_STEPS":
                    // The cell must be a JSON array. Each entry adds its "steps" values, its
                    // "para" or its "code", checked in that order. Steps and paras are numbered
                    // across the whole array, code is not, and an entry with none of these keys
                    // adds nothing. For example,
                    // [{"steps":[{"value":"a"},{"value":"b"}]},{"para":"c"},{"code":"x"}] gives
                    // "1. a", "2. b", "3. c" and then "x", each followed by a blank line.
                    JSONArray remediationStep = new JSONArray(value);
                    String stepsStr = new String();
                    int stepNumber = 1;
                    for (int i = 0; i < remediationStep.length(); i++) {
                        JSONObject remedy = remediationStep.getJSONObject(i);
                        if (remedy.has("steps")) {
                            JSONArray steps = remedy.getJSONArray("steps");
                            for (int j = 0; j < steps.length(); j++) {
                                stepsStr += (((stepNumber++) + ". " + steps.getJSONObject(j).getString("value") + "\n\n"));
                            }
                        } else if (remedy.has("para")) {
                            stepsStr += (((stepNumber++) + ". " + remedy.getString("para") + "\n\n"));
                        } else if (remedy.has("code")) {
                            stepsStr += (remedy.getString("code") + "\n\n");
                        }
                    }
                    value = stepsStr;
                    break;
                case "ACCOUNT_ID":
                    value = ASAAccounts.getAccountName(Long.valueOf(value));
                    break;
                case "INVENTORY_COVERAGE":
                    // Positions of the Total, Pass and Fail headers; a header that is not found
                    // leaves its index at 0.
                    int totalIndex = 0;
                    int passIndex = 0;
                    int failIndex = 0;
                    for (int headIdx = 0; headIdx < colHeaders.length; headIdx++) {
                        if (colHeaders[headIdx].equalsIgnoreCase("Total")) {
                            totalIndex = headIdx;
                        } else if (colHeaders[headIdx].equalsIgnoreCase("Pass")) {
                            passIndex = headIdx;
                        } else if (colHeaders[headIdx].equalsIgnoreCase("Fail")) {
                            failIndex = headIdx;
                        }
                    }
                    // Header positions are turned into result positions through columnIndexMapping
                    // before the cells are read from reportData.
                    long totalCount = Long.parseLong(reportData[columnIndexMapping[totalIndex]]);
                    long passCount = Long.parseLong(reportData[columnIndexMapping[passIndex]]);
                    long failCount = Long.parseLong(reportData[columnIndexMapping[failIndex]]);

                    // The ratio is rounded to a whole percent but kept as a float. For example,
                    // total 8, pass 6 and fail 2 give "Policy Pass %: 75.0%, Policy Fail %:
                    // 25.0%".
                    float passPercentage = Math.round(((float) passCount / (float) totalCount) * 100);
                    float failPercentage = Math.round(((float) failCount / (float) totalCount) * 100);
                    value = "Policy Pass %: " + passPercentage + "%, " + "Policy Fail %: " + failPercentage + "%";
                    break;
                default:
                    break;
            }
        }
        // Catches cases that left the value null or blank, such as a lookup that returned null or
        // a blanked sub-report cell.
        if (value == null || value.trim().equals("")) {
            value = "-";
        }
        return value;
    }

    /**
     * Initialize the headers, header selections and index mappings
     * @throws Exception
     */
    void initHeaderRow() throws Exception {

        // These three ids are resolved on every call, even when the guard below skips the setup;
        // they are compared with each column's CV_ID to choose the severity, boolean and key-text
        // operations.
        String uvhString = "AUDCVConfig:cv_id:15011";
        Long alertCvId = DBObjectUtil.getUVHValues("AUDCVConfig", uvhString);
        uvhString = "AUDCVConfig:cv_id:15006";
        Long alertProfileCvId = DBObjectUtil.getUVHValues("AUDCVConfig", uvhString);
        uvhString = "AUDCVConfig:cv_id:22051";
        Long alertProfileExportCvId = DBObjectUtil.getUVHValues("AUDCVConfig", uvhString);
        // The setup runs once per exporter; columnIndexMapping is filled here and stays non-null
        // afterwards.
        if (columnIndexMapping == null) {
            AdventNetResourceBundle rb = (AdventNetResourceBundle) exportObject.get("rb");
            ArrayList columnList = (ArrayList) exportObject.get("columnList");

            String[] headerColumns = null;
            // With no reportType set, the request is treated as "report", and its headers come
            // from parsing sqlString.
            String reportType = exportObject.optString("reportType", "report");
            if (reportType.equals("report") || reportType.equals("server") || reportType.equals("dc") || reportType.equals("alert") || reportType.equals("alertprofile") || reportType.equals("alertProfileConfig") || reportType.equals("AggregateReport")) {
                headerColumns = AdapExporterUtil.getHeaderColumns(exportObject.optString("sqlString"));
            } else {
                headerColumns = (String[]) exportObject.get("headerColumns");
            }
            columnIndexMapping = new Integer[headerColumns.length];
            int c = 0;
            // Sized by the colCount from initWriter, so that method must have run first, or the
            // array is empty and the first visible header fails.
            colHeaders = new String[colCount];
            // For this export type each configured column is taken to sit at the same position in
            // the result, and no header matching is done.
            boolean isDEExport = exportObject.optBoolean("de_export", false);
            // Matrix reports get one label column, one column per header and a total column. For
            // example, 3 headers give colCount 5 with headers "B/A", h0, h1, h2 and the total
            // label, where A and B are the first two display names, and the mapping is the
            // identity 0 to 4.
            if ("matrix".equals(exportObject.get("reportType"))) {
                colCount = headerColumns.length + 2;
                columnIndexMapping = new Integer[colCount];
                colHeaders = new String[colCount];
                HashMap columnMap;
                columnMap = (HashMap) columnList.get(0);
                String columnName0 = rb.getString((String) columnMap.get("DISPLAYNAME"));
                columnMap = (HashMap) columnList.get(1);
                String columnName1 = rb.getString((String) columnMap.get("DISPLAYNAME"));
                columnMap = (HashMap) columnList.get(2);
                String columnName2 = rb.getString("adap.AUDColumnConfiguration.displayname.total_count");
                for (int i = 0; i < colCount; i++) {
                    if (i == 0) {
                        colHeaders[i] = columnName1 + "/" + columnName0;
                    } else if (i == colCount - 1) {
                        colHeaders[i] = columnName2;
                    } else {
                        colHeaders[i] = headerColumns[i - 1];
                    }
                    columnIndexMapping[i] = i;
                }
            } else {
                HashMap columnMap;
                String columnName;
                int i = 0;
                for (int j = 0; j < columnList.size(); j++) {

                    columnMap = (HashMap) columnList.get(j);
                    columnName = (String) columnMap.get("COLUMNALIAS");
                    // Stays at the column-list position when no header matches;
                    // columnIndexMapping[j] is then left null.
                    int columnIndex = j;

                    if (isDEExport) {
                        columnIndexMapping[j] = j;
                    } else {
                        // Each header is stripped of any table prefix up to its first dot, of
                        // double quotes and of backticks, and is then compared case-insensitively
                        // with the alias. For example, "T"."EVENT_TIME" becomes EVENT_TIME. If
                        // several headers match, the last one wins.
                        for (int k = 0; k < headerColumns.length; k++) {
                            String column = headerColumns[k];
                            if (column.indexOf(".") != -1) {
                                column = column.substring(column.indexOf(".") + 1);
                            }
                            column = column.replace("\"", "");
                            column = column.replace("`", "");
                            if (column.equalsIgnoreCase(columnName)) {
                                columnIndex = k;
                                columnIndexMapping[j] = k;
                            }
                        }
                    }

                    String dateFormat = (String) columnMap.get("DATE_FORMAT");   
                    Long columnConfId = (Long) columnMap.get("COLUMN_CONF_ID");
                    Boolean isBgColumn = (Boolean) columnMap.get("BGCOLUMN");
                    String transformervalue = (String) columnMap.get("TRANSFORMER");
                    // Looked up by the column's configuration id; only its class name is checked
                    // in the chain below.
                    ColumnTransformer transformer = ColumnTransformerAPI.getInstance().getColumnTransformer(columnConfId);
                    Long subreportCvID = null;
                    if (columnMap.get("SUBREPORT_CV_ID") != null) {
                        subreportCvID = (Long) columnMap.get("SUBREPORT_CV_ID");
                    }
                    // The same table is shared by the switch and the if-else chain below, so a
                    // later put of "operation" replaces the one made in the switch while keeping
                    // any "param".
                    Hashtable<String, String> columnOperation = new Hashtable<String, String>();
                    switch (columnName.toUpperCase()) {
                        case "MACHINE_TYPE_LONG":
                        case "MACHINE_TYPE":
                            // These columns are forced visible, which matches the extra slots
                            // counted by initWriter.
                            isBgColumn = false;
                            columnOperation.put("operation", "MACHINE_TYPE");
                            // The machine-type mask from exportObject becomes the MACHINE_TYPE
                            // param.
                            columnOperation.put("param", (String) exportObject.get("machineType"));
                            columnOps.put(columnIndex, columnOperation);
                            break;
                        case "ADMIN_STATUS":
                            isBgColumn = false;
                            columnOperation.put("operation", "ADMIN_STATUS");
                            columnOps.put(columnIndex, columnOperation);
                            break;
                        case "TIME_PERIOD":
                            columnOperation.put("operation", "TIME_PERIOD");
                            columnOps.put(columnIndex, columnOperation);
                            break;
                        case "EVENT_FETCH_MODE":
                            isBgColumn = false;
                            columnOperation.put("operation", "EVENT_FETCH_MODE");
                            columnOps.put(columnIndex, columnOperation);
                            break;
                        case "POLICY_TYPE":
                            columnOperation.put("operation", "POLICY_TYPE");
                            columnOps.put(columnIndex, columnOperation);
                            break;
                        case "POLICY_SEVERITY":
                            columnOperation.put("operation", "POLICY_SEVERITY");
                            columnOps.put(columnIndex, columnOperation);
                            break;
                        case "CLOUD_PROVIDER_ID":
                            columnOperation.put("operation", "CLOUD_PROVIDER_ID");
                            columnOps.put(columnIndex, columnOperation);
                            break;
                        case "ALERT_PROFILE_ID":
                            columnOperation.put("operation", "ALERT_PROFILE_ID");
                            columnOps.put(columnIndex, columnOperation);
                            break;
                        case "POLICY_CLASS":
                            columnOperation.put("operation", "POLICY_CLASS");
                            columnOps.put(columnIndex, columnOperation);
                            break;
                        case "REMEDIATION_STEPS":
                            columnOperation.put("operation", "REMEDIATION_STEPS");
                            columnOps.put(columnIndex, columnOperation);
                            break;
                        case "ACCOUNT_ID":
                            columnOperation.put("operation", "ACCOUNT_ID");
                            columnOps.put(columnIndex, columnOperation);
                            break;
                        default:
                            break;
                    }
                    // At most one branch applies, and the earlier ones take precedence: background
                    // first, then date formatting, and then column-specific operations.
                    if (isBgColumn) {
                    	columnOperation.put("operation", "BGCOLUMN");
                        columnOps.put(columnIndex, columnOperation);
                    } else if (dateFormat != null && !dateFormat.equalsIgnoreCase("STATUS") && !dateFormat.equalsIgnoreCase("LANG")) {
                        columnOperation.put("operation", "DATE_FORMAT");
                        columnOperation.put("param", dateFormat);
                        columnOps.put(columnIndex, columnOperation);
                    } else if (columnName.equals("OBJECT_GUID") && transformer.getClass().getName().endsWith("GPOSettingsTransformer")) {
                    	columnOperation.put("operation", "GPOSettingsTransformer");
                        columnOps.put(columnIndex, columnOperation);
                    } else if (columnName.equals("DAYS") && transformer.getClass().getName().endsWith("CumulativeTransformer")) {
                    	columnOperation.put("operation", "CumulativeTransformer");
                        columnOps.put(columnIndex, columnOperation);
                    } else if (columnName.equals("ACCESS_TYPE") && "ADAPUserAuditInfo".equals((String) columnMap.get("TABLEALIAS"))) {
                    	columnOperation.put("operation", "TDUtil_getAccessType");
                        columnOps.put(columnIndex, columnOperation);
                    } else if (columnName.equals("EVENT_TYPE") && "ADAPUserAuditInfo".equals((String) columnMap.get("TABLEALIAS"))) {
                    	columnOperation.put("operation", "TDUtil_getEventType");
                        columnOps.put(columnIndex, columnOperation);
                    } else if ((columnName.equals("SEVERITY") && ("ADAPUserAuditInfo".equals((String) columnMap.get("TABLEALIAS")) || alertCvId.compareTo((Long) columnMap.get("CV_ID")) == 0 || alertProfileCvId.compareTo((Long) columnMap.get("CV_ID")) == 0 || alertProfileExportCvId.compareTo((Long) columnMap.get("CV_ID")) == 0))) {
                    	columnOperation.put("operation", "TDUtil_getSeverityText");
                        columnOps.put(columnIndex, columnOperation);
                    }else if ((columnName.equals("FILTER_CONFIGURED") || columnName.equals("THRESHOLD_CONFIGURED") || columnName.equals("IS_TICKET_ENABLED") || columnName.equals("IS_SCRIPT_CONFIGURED")) && alertProfileCvId.compareTo((Long) columnMap.get("CV_ID")) == 0) {
                    	columnOperation.put("operation", "TDUtil_getBooleanValue");
                    	columnOperation.put("param", "count");
                        columnOps.put(columnIndex, columnOperation);
                    }else if(columnName.equals("BUSINESS_HOUR_CONFIGURED") || columnName.equals("IS_BUSINESS_HOUR_ENABLED")){
                    	columnOperation.put("operation", "TDUtil_getBooleanValue");
                    	columnOperation.put("param", "business");
                        columnOps.put(columnIndex, columnOperation);
                    } else if (columnName.equals("EMAIL_NOTIFY") && alertProfileCvId.compareTo((Long) columnMap.get("CV_ID")) == 0) {
                    	columnOperation.put("operation", "TDUtil_getBooleanValue");
                    	columnOperation.put("param", "email");
                        columnOps.put(columnIndex, columnOperation);
                    } else if (columnName.equals("SMS_NOTIFY") && alertProfileCvId.compareTo((Long) columnMap.get("CV_ID")) == 0) {
                    	columnOperation.put("operation", "TDUtil_getBooleanValue");
                    	columnOperation.put("param", "sms");
                        columnOps.put(columnIndex, columnOperation);
                    } else if ((columnName.equals("ALERT_PROFILE_NAME") && (alertProfileCvId.compareTo((Long) columnMap.get("CV_ID")) == 0 || alertProfileExportCvId.compareTo((Long) columnMap.get("CV_ID")) == 0)) || columnName.equals("MESSAGE")) {
                    	columnOperation.put("operation", "keyValue");
                        columnOps.put(columnIndex, columnOperation);
                    } else if (columnName.equals("ATTRIBUTES_TEXT")) {
                        referenceColumnIndex = columnIndex;
                    } else if (transformervalue.endsWith("PermissionTransformer") && (columnName.equals("ATTRIBUTES_NEW_VALUE") || columnName.equals("ATTRIBUTES_OLD_VALUE"))) {
                    	columnOperation.put("operation", "check_Refernce_Column");
                        columnOps.put(columnIndex, columnOperation);
                    } else if (transformervalue.endsWith("PermissionTransformer") && (columnName.equals("ORIGINAL_SEC_DESC") || columnName.equals("NEW_SEC_DESC"))) {
                        //Skip the sub report header part
                    	columnOperation.put("operation", "BGCOLUMN");
                    	// Setting the local flag keeps this column's header out of colHeaders,
                    	// matching the count made in initWriter.
                    	isBgColumn = true;
                        columnOps.put(columnIndex, columnOperation); //Avoid printing this column
                    } else if (transformervalue.endsWith("CertificateServiceTransformer") && !columnName.equalsIgnoreCase("REMARKS")) {
                    	columnOperation.put("operation", "CertificateServiceTransformer");
                        columnOps.put(columnIndex, columnOperation);
                    } else if ((reportType.equalsIgnoreCase("asainventory") || ("asaalerts").equalsIgnoreCase((String) columnMap.get("TABLEALIAS"))) && columnName.equals("POLICY_CATEGORY")) {
                    	columnOperation.put("operation", "ASA_POLICY_CATEGORY");
                        columnOps.put(columnIndex, columnOperation);
                    }
                    // A hidden ATTRIBUTES_TEXT column is still recorded as the reference column,
                    // so cells that depend on it work even when it is not printed.
                    if (isBgColumn && columnName.equalsIgnoreCase("ATTRIBUTES_TEXT")) {
                        referenceColumnIndex = columnIndex;
                    } else if (transformervalue.equals("coverageTransformer") && columnName.equalsIgnoreCase("COVERAGE")) {
                    	columnOperation.put("operation", "INVENTORY_COVERAGE");
                        columnOps.put(columnIndex, columnOperation);
                    }
                    // Headers fill colHeaders in column-list order, and only visible columns take
                    // a slot.
                    if (!isBgColumn) {
                        colHeaders[c++] = rb.getString((String) columnMap.get("DISPLAYNAME"));
                    }

                    // Each column with a sub-report view adds one AdapSubReport and makes that
                    // column the unique-id column; with several such columns, the last one is
                    // kept. The count i drives the loop below.
                    if (subreportCvID != null) {
                        isSubReportExport = true;
                        subReportUniqueIdColumnIndex = columnIndex;
                        subReport.add(new AdapSubReport(exportObject, exportTask, j));
                        i++;
                    }

                }
                // For each sub report, columns whose table alias gives a matching data column name
                // are collected as sources for subReportData.
                if (isSubReportExport) {
                    for (int x = 0; x < i; x++) {
                        // A new list is made for each sub report; the field keeps the one built on
                        // the final pass.
                        subReportColumnIdxList = new ArrayList<>();
                        for (int j = 0; j < columnList.size(); j++) {

                            int columnIndex = j;
                            columnMap = (HashMap) columnList.get(j);
                            columnName = (String) columnMap.get("COLUMNALIAS");
                            String tableAlias = (String) columnMap.get("TABLEALIAS");
                            if (tableAlias != null) {
                                Object subreportColumn = new Object();
                                // The PowerShell audit table always uses SCRIPT_DATA; other tables
                                // ask ObjectAccessListener, which may return a single name or a
                                // list.
                                if (tableAlias.equals("AdapPowershellAuditLog")) {
                                    subreportColumn = "SCRIPT_DATA";
                                } else {
                                    subreportColumn = ObjectAccessListener.getACLColumnName(tableAlias);
                                }
                                // Columns are collected only when the sub report's view id equals
                                // one of these five resolved ids.
                                Long cvId = DBObjectUtil.getUVHValues("AUDCVConfig", "AUDCVConfig:cv_id:8090");
                                Long cvId1 = DBObjectUtil.getUVHValues("AUDCVConfig", "AUDCVConfig:cv_id:8091");
                                Long cvId2 = DBObjectUtil.getUVHValues("AUDCVConfig", "AUDCVConfig:cv_id:55043");
                                Long cvId3 = DBObjectUtil.getUVHValues("AUDCVConfig", "AUDCVConfig:cv_id:55158");
                                Long cvId4 = DBObjectUtil.getUVHValues("AUDCVConfig", "AUDCVConfig:cv_id:55159");
                                if (cvId.equals(subReport.get(x).subReportCvId) || cvId1.equals(subReport.get(x).subReportCvId) || cvId2.equals(subReport.get(x).subReportCvId) || cvId3.equals(subReport.get(x).subReportCvId) || cvId4.equals(subReport.get(x).subReportCvId)) {
                                    // A list result matches when it contains the alias; any other
                                    // result matches when its string form equals the alias.
                                    if (subreportColumn instanceof List && ((ArrayList) subreportColumn).contains(columnName)) {
                                        subReportColumnIdxList.add(columnIndex);
                                    } else if (columnName.equals(subreportColumn.toString())) {
                                        subReportColumnIdxList.add(columnIndex);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    Hashtable<String, String> createChart() {

        Hashtable<String, String> graphDetails = null;

        // Any exception during chart creation is printed and turned into a null result, so callers
        // only need to check for null.
        try {
            exportObject.optBoolean("deEnabled");
            // The input parameters are a Java map stored in exportObject; they are passed to both
            // the graph lookup and the chart builder.
            HashMap<String, Object> inputParamsMap = (HashMap<String, Object>) exportObject.get("inputParamsMap");
            String searchCriteria = null;
            // searchCriteria stays null when the key is missing, rather than becoming an empty
            // string.
            if(exportObject.has("searchCriteria")){
                searchCriteria = exportObject.optString("searchCriteria");
            }
            String domainName = exportObject.optString("domainName");
            Long cvId = exportObject.getLong("cvId");
            String displayType = exportObject.optString("displayType");

            // The chart utility is loaded by name and used through ReportInterface.
            Class classToInvoke1 = Class.forName("com.adventnet.sym.adsm.common.webclient.graphs.util.ReportChartUtil");
            ReportInterface reportInterface = (ReportInterface) classToInvoke1.newInstance();
            // The graph map is fetched before the check below and is used only for the chart
            // title.
            HashMap graphMap = ((HashMap) reportInterface.getReportGraphSQLString(cvId, inputParamsMap, null));

            String imagePath = null;

            // A chart image is built only when the global graph flag is on or the display type is
            // GRAPH; displayType defaults to "", so the equals call never sees null.
            if(ADSMPersUtil.graphValue || displayType.equals("GRAPH")){
                imagePath = ExportUtil.setChart(searchCriteria, "", inputParamsMap, cvId, domainName);
            }
            // Null here means no chart, either because none was requested or because ExportUtil
            // produced no image.
            if (imagePath == null) {
                return null;
            }
            // The file name from ExportUtil is resolved against the chart directory under the
            // server.dir system property.
            imagePath = (System.getProperty("server.dir") + File.separator + "webapps" + File.separator + "adap" + File.separator + "cewolf_charts" + File.separator + imagePath);

            graphDetails = new Hashtable<>();
            graphDetails.put("imagePath", imagePath);
            graphDetails.put("title", (String) graphMap.get("graphTitle"));
            return graphDetails;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Certificate services have scenarios where by on certain conditions, export prints NA for Key values and permission.
     * This function checks for such scenarios (non-repeating) and whether the export needs to continue or break out of the loop
     * @param x
     * @return
     */
    protected boolean shouldSkipSubReport(int x){
        // The sub-report unique-id and reference column positions, together with the domain, let
        // the check read the relevant cells of the current row.
        HashMap<String, Object> additionalParams = new HashMap<>();
        additionalParams.put("certUniqueIdColIdx", subReportUniqueIdColumnIndex);
        additionalParams.put("referenceColIdx", referenceColumnIndex);
        additionalParams.put("domainName", exportObject.optString("domainName"));
        // Reads the reportData and subReportData fields, so it must be called after the row's
        // cells have gone through transformData. It returns true, meaning skip, only when the
        // utility reports that sub report x is not needed for this row.
        if (AdapExporterUtil.checkIfCurrentSubReportNeeded(exportObject.getLong("cvId"), subReport.get(x).subReportColumnName, reportData, subReportData, additionalParams) == false) {
            return true;
        }
        return false;
    }
}
