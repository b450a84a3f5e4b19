/*
 * Builds the data the two-page custom report form shows and turns its submission into report rows.
 * getPageOneData reads AUDCustomReports and AUDReports for page one. Page two combines
 * getColumnList, getCriteriaDetails, getChartDetails and getScheduleConfigData with
 * getPageTwoData, which rebuilds the saved filters and splits the module's columns into chosen
 * ones, in stored order, and the rest. storedColumnIds supplies the chosen columns and their
 * positions to both the column list and page two. Saving goes through CustomReportHandler:
 * createReport for a new report, applyForm on the stored rows for an update.
 */
package com.adventnet.sym.adsm.auditing.webclient.ember.api.report;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.auditing.server.reports.customreport.CustomReportHandler;
import com.adventnet.sym.adsm.auditing.server.reports.customreport.CustomReportUtil;
import com.adventnet.sym.adsm.common.server.i18n.AdventNetResourceBundle;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Data of the custom report form (two pages: module, sub-modules and type; then columns,
 * filters, chart and schedule) and its saving.
 *
 * The form's report data (reportData) carries: customReportId, reportId (AUDIT_REPORT_ID),
 * reportName, description, domainName, selectedModuleId, selectedSubModules, reportTypeId,
 * selectedChartType, reportPrivacy ("public"/"private"), selectedFolder (report category),
 * selectedDateLabel (default period), selectedColumns (column ids) and filterList (see
 * CustomReportHandler.formCriteriaMap). The column map of page two is {"selectedColumns": column
 * maps in report order, "availableColumns": the others}.
 */
public class CustomReportConfigUtil {

    /**
     * The report periods offered for a schedule frequency: the AUDReportScheduleFrequency rows of
     * that REPEAT_FREQUENCY (in the data object's order), as name (localized PERIOD_NAME) and value.
     */
    public static JSONArray getScheduleReportFrequency(DataObject dataObject, String frequency, AdventNetResourceBundle rb) throws Exception {
        JSONArray periods = new JSONArray();
        for (Iterator<?> it = dataObject.getRows("AUDReportScheduleFrequency"); it.hasNext();) {
            Row row = (Row) it.next();
            // String.valueOf lets a number or null column compare as text; case is ignored, so
            // "Daily" matches "daily".
            if (frequency.equalsIgnoreCase(String.valueOf(row.get("REPEAT_FREQUENCY")))) {
                // PERIOD_NAME is a resource key and is localized; PERIOD_VALUE is passed on as
                // stored.
                periods.put(new JSONObject().put("name", rb.getString(String.valueOf(row.get("PERIOD_NAME"))))
                        .put("value", row.get("PERIOD_VALUE")));
            }
        }
        return periods;
    }

    /**
     * The input elements of filter values, by ELEMENT_ID (the id a column's ELEMENT_ID names):
     * elementId, UICreator and attributeProps (AUDReportFormElementAttributes name to value), with
     * a localized "label" attribute when the element has one.
     */
    public static HashMap<Long, Object> getCriteriaDetails(AdventNetResourceBundle rb) throws Exception {
        HashMap<Long, Object> elements = new HashMap<>();
        // Both tables are read in full, with null criteria.
        DataObject elementDO = CommonUtil.getPersistence().get("AudElement", (Criteria) null);
        DataObject attributeDO = CommonUtil.getPersistence().get("AUDReportFormElementAttributes", (Criteria) null);
        HashMap<Object, Properties> attributes = new HashMap<>();
        // Attributes are first grouped per ELEMENT_ID. Rows with a null value are dropped, and a
        // later row with the same name replaces an earlier one.
        for (Iterator<?> it = attributeDO.getRows("AUDReportFormElementAttributes"); it.hasNext();) {
            Row row = (Row) it.next();
            if (row.get("ATTRIBUTE_VALUE") != null) {
                attributes.computeIfAbsent(row.get("ELEMENT_ID"), k -> new Properties()).put(row.get("ATTRIBUTE_NAME"), row.get("ATTRIBUTE_VALUE"));
            }
        }
        for (Iterator<?> it = elementDO.getRows("AudElement"); it.hasNext();) {
            Row row = (Row) it.next();
            Object id = row.get("ELEMENT_ID");
            // Rows whose id is not numeric are skipped, because the result is keyed by long.
            if (!(id instanceof Number)) {
                continue;
            }
            HashMap<String, Object> element = new HashMap<>();
            element.put("elementId", id);
            element.put("UICreator", row.get("UI_CREATOR"));
            // An element without attributes gets an empty Properties; getOrDefault does not store
            // it in the map.
            Properties props = attributes.getOrDefault(id, new Properties());
            // The label key is replaced by its translation in place; without a bundle the raw key
            // stays.
            if (props.getProperty("label") != null && rb != null) {
                props.setProperty("label", rb.getString(props.getProperty("label")));
            }
            element.put("attributeProps", props);
            // Keyed by long, so colElementMap.optLong in getPageTwoData finds the element whatever
            // numeric type the row held.
            elements.put(((Number) id).longValue(), element);
        }
        return elements;
    }

    /** The stored report's first-page data (and the persistent module/type to detect changes). */
    public static void getPageOneData(Long customReportId, JSONObject reportData, HttpServletRequest request, HttpServletResponse response, String domainName) throws Exception {
        DataObject dataObject = CustomReportHandler.getDataObject(customReportId);
        Row custom = dataObject.getFirstRow("AUDCustomReports");
        // An unknown customReportId is an error here, unlike in getPageTwoData.
        if (custom == null) {
            throw new IllegalArgumentException("No custom report " + customReportId);
        }
        reportData.put("customReportId", customReportId);
        reportData.put("reportId", custom.get("AUDIT_REPORT_ID"));
        reportData.put("selectedModuleId", custom.get("MODULE_ID"));
        reportData.put("persistentModuleId", custom.get("MODULE_ID"));
        reportData.put("reportTypeId", custom.get("REPORT_VIEW"));
        reportData.put("persistentReportTypeId", custom.get("REPORT_VIEW"));
        reportData.put("selectedSubModules", CustomReportUtil.getSubModulesEmber(dataObject));
        // Falls back to the caller's domain when the report stores none.
        reportData.put("domainName", custom.get("DOMAIN_NAME") != null ? custom.get("DOMAIN_NAME") : domainName);
        // Only an explicit FALSE is private; a null IS_PUBLIC shows as public.
        reportData.put("reportPrivacy", Boolean.FALSE.equals(custom.get("IS_PUBLIC")) ? "private" : "public");
        DataObject reportDO = CommonUtil.getPersistence().get("AUDReports",
                new Criteria(Column.getColumn("AUDReports", "AUDIT_REPORT_ID"), custom.get("AUDIT_REPORT_ID"), 0));
        // Without a matching AUDReports row, reportName, description and selectedFolder are left
        // out of reportData.
        if (!reportDO.isEmpty()) {
            Row report = reportDO.getFirstRow("AUDReports");
            reportData.put("reportName", report.get("AUDIT_REPORT_NAME"));
            // A null description becomes "", so the form always gets a string.
            reportData.put("description", report.get("DESCRIPTION") == null ? "" : report.get("DESCRIPTION"));
            reportData.put("selectedFolder", report.get("REPORT_CATEGORY_ID"));
        }
    }

    /** The columns a module and its chosen sub-modules offer. */
    public static ArrayList<Object> getColumnList(long moduleId, ArrayList<Object> selectedSubModules, AdventNetResourceBundle rb) throws Exception {
        // Passes a copy of the sub-module list, so changes made to the list in the callee don't
        // reach the caller's list.
        return CustomReportUtil.getColumnListEmber(moduleId, new ArrayList<Object>(selectedSubModules), rb);
    }

    /** Same for a stored report; its chosen columns are marked isSelected. */
    public static ArrayList<Object> getColumnList(Long customReportId, long moduleId, ArrayList<Object> selectedSubModules, AdventNetResourceBundle rb) throws Exception {
        ArrayList<Object> columns = getColumnList(moduleId, selectedSubModules, rb);
        Set<Long> chosen = storedColumnIds(customReportId).keySet();
        for (Object column : columns) {
            Map<String, Object> map = (Map<String, Object>) column;
            // toLong makes the map's COLUMN_ID, which may be any number type or a string,
            // comparable with the Long keys; isSelected is true only when the id is among the
            // stored columns.
            map.put("isSelected", chosen.contains(toLong(map.get("COLUMN_ID"))));
        }
        return columns;
    }

    /**
     * The default column layout of a report type: visible and mandatory columns chosen, the rest
     * offered.
     */
    public static HashMap<String, Object> getColumnList(ArrayList<Object> columnList, long reportTypeId, AdventNetResourceBundle rb) {
        ArrayList<Object> selected = new ArrayList<>();
        ArrayList<Object> available = new ArrayList<>();
        for (Object column : columnList) {
            Map<?, ?> map = (Map<?, ?>) column;
            // A column is chosen only when VISIBLE or MANDATORY is Boolean.TRUE; a string "true"
            // or null leaves it available. Both lists keep the input order.
            boolean chosen = Boolean.TRUE.equals(map.get("VISIBLE")) || Boolean.TRUE.equals(map.get("MANDATORY"));
            (chosen ? selected : available).add(column);
        }
        HashMap<String, Object> columnMap = new HashMap<>();
        columnMap.put("selectedColumns", selected);
        columnMap.put("availableColumns", available);
        // The report type is only copied into the result and does not affect which columns are
        // chosen.
        columnMap.put("reportTypeId", reportTypeId);
        return columnMap;
    }

    /** Scheduler choices: frequencies, export formats and how the file is sent. */
    public static JSONObject getScheduleConfigData(AdventNetResourceBundle rb) {
        JSONObject data = new JSONObject();
        data.put("frequencyList", choices(rb, new String[] {"daily", "weekly", "monthly"},
                new String[] {"adap.reports.schedule.daily", "adap.reports.schedule.weekly", "adap.reports.schedule.monthly"}));
        data.put("formatList", choices(rb, new String[] {"pdf", "csv", "html", "xls"},
                new String[] {"adap.common.text.pdf", "adap.common.text.csv", "adap.common.text.html", "adap.common.text.xls"}));
        data.put("sendingOptionList", choices(rb, new String[] {"ATTACHMENT", "LINK"},
                new String[] {"adap.reports.schedule.as_attachment", "adap.reports.schedule.as_link"}));
        return data;
    }

    /** Chart choices (AUDCustomReportChartDetails): value CHART_ID, name, type. */
    public static JSONObject getChartDetails(AdventNetResourceBundle rb) throws Exception {
        JSONArray charts = new JSONArray();
        // When getChartDetails gives null, setChartDetails is called and the read is repeated; if
        // it is still null, chartList is empty.
        LinkedHashMap<Integer, HashMap<String, String>> details = CustomReportUtil.getChartDetails();
        if (details == null) {
            CustomReportUtil.setChartDetails();
            details = CustomReportUtil.getChartDetails();
        }
        if (details != null) {
            // Iterates in the LinkedHashMap's order; CHART_DISPLAY_NAME is a resource key.
            for (Map.Entry<Integer, HashMap<String, String>> chart : details.entrySet()) {
                charts.put(new JSONObject().put("value", chart.getKey())
                        .put("name", rb.getString(chart.getValue().get("CHART_DISPLAY_NAME")))
                        .put("type", chart.getValue().get("CHART_TYPE")));
            }
        }
        return new JSONObject().put("chartList", charts);
    }

    /**
     * The stored report's second-page data: its columns as the column map (in report order), and
     * into reportData its chart, privacy and filters (in the shape the form shows them).
     */
    public static HashMap<String, Object> getPageTwoData(Long customReportId, JSONObject reportData, HashMap<String, Object> columnMap, JSONObject colOpeMap,
            JSONObject colElementMap, HashMap<Long, Object> elementsMap, JSONObject relationalOperators, HttpServletRequest request,
            HttpServletResponse response, AdventNetResourceBundle rb, String domainName) throws Exception {
        DataObject dataObject = CustomReportHandler.getDataObject(customReportId);
        Row custom = dataObject.getFirstRow("AUDCustomReports");
        // A missing AUDCustomReports row is not an error here; the chart, privacy and period keys
        // are simply not set.
        if (custom != null) {
            if (custom.get("CHART_ID") != null) {
                // Sent as a string, so CHART_ID 3 becomes "3".
                reportData.put("selectedChartType", String.valueOf(custom.get("CHART_ID")));
            }
            reportData.put("reportPrivacy", Boolean.FALSE.equals(custom.get("IS_PUBLIC")) ? "private" : "public");
            if (custom.get("DEFAULT_REPORT_PERIOD") != null) {
                reportData.put("selectedDateLabel", custom.get("DEFAULT_REPORT_PERIOD"));
            }
        }
        JSONArray filters = new JSONArray();
        if (dataObject.containsTable("AUDCustomReportFilterMapping")) {
            // number counts only rows with a COLUMN_ID, so filterNo runs 1, 2, 3 without gaps and
            // only the first filter hides its logical operator.
            int number = 1;
            for (Iterator<?> it = dataObject.getRows("AUDCustomReportFilterMapping"); it.hasNext();) {
                Row row = (Row) it.next();
                if (row.get("COLUMN_ID") == null) {
                    continue;
                }
                String columnId = row.get("COLUMN_ID").toString();
                JSONObject filter = new JSONObject();
                filter.put("filterNo", number);
                filter.put("columnId", row.get("COLUMN_ID"));
                filter.put("relOperator", row.get("RELATIONAL_OPERATOR"));
                filter.put("logOperator", row.get("LOGICAL_OPERATOR"));
                filter.put("showLogicOperator", number > 1);
                // colOpeMap maps the column id, as a string, to its operator type, and
                // relationalOperators maps that type to the operators offered. An unmapped column
                // gets type "" and receives a list only if that key exists.
                String type = colOpeMap.optString(columnId);
                if (relationalOperators.has(type)) {
                    filter.put("relationalOperators", relationalOperators.get(type));
                }
                // colElementMap gives the column's ELEMENT_ID, which is looked up in the map from
                // getCriteriaDetails; only a Map value is attached.
                Object element = colElementMap.has(columnId) ? elementsMap.get(colElementMap.optLong(columnId)) : null;
                if (element instanceof Map) {
                    filter.put("elementMap", new JSONObject((Map<?, ?>) element));
                }
                String objectClass = (String) row.get("OBJECT_CLASS");
                String value = row.get("VALUE") == null ? "" : row.get("VALUE").toString();
                // With an OBJECT_CLASS, VALUE and CUSTOM_VALUE hold ';'-separated lists: "a;b"
                // becomes ["a","b"] and "" an empty array. Otherwise VALUE is sent whole, with
                // objectClass "-".
                if (objectClass != null && !objectClass.isEmpty()) {
                    filter.put("objectClass", objectClass);
                    filter.put("objectGuid", new JSONArray(value.isEmpty() ? new String[0] : value.split(";")));
                    String customValue = (String) row.get("CUSTOM_VALUE");
                    filter.put("customValues", new JSONArray(customValue == null || customValue.isEmpty() ? new String[0] : customValue.split(";")));
                } else {
                    filter.put("objectClass", "-");
                    filter.put("value", value);
                    filter.put("customValues", new JSONArray());
                }
                if (row.get("CUSTOM_QUERY_CONDITION") != null) {
                    filter.put("customQueryCondition", row.get("CUSTOM_QUERY_CONDITION"));
                }
                filters.put(filter);
                number++;
            }
        }
        reportData.put("filterList", filters);

        // Needs selectedModuleId already in reportData, as getPageOneData puts it, because getLong
        // throws when it is absent; missing sub-modules count as none.
        ArrayList<Object> moduleColumns = getColumnList(reportData.getLong("selectedModuleId"), toList(reportData.optJSONArray("selectedSubModules")), rb);
        LinkedHashMap<Long, Integer> stored = storedColumnIds(customReportId);
        ArrayList<Object> selected = new ArrayList<>();
        ArrayList<Object> available = new ArrayList<>();
        for (Object column : moduleColumns) {
            (stored.containsKey(toLong(((Map<?, ?>) column).get("COLUMN_ID"))) ? selected : available).add(column);
        }
        // Sorted by stored position: column ids 12, 7 and 9 with positions 2, 0 and 1 come out as
        // 7, 9, 12.
        selected.sort((a, b) -> Integer.compare(stored.get(toLong(((Map<?, ?>) a).get("COLUMN_ID"))), stored.get(toLong(((Map<?, ?>) b).get("COLUMN_ID")))));
        HashMap<String, Object> result = new HashMap<>();
        result.put("selectedColumns", selected);
        result.put("availableColumns", available);
        // optLong gives 0 when reportData has no reportTypeId.
        result.put("reportTypeId", reportData.optLong("reportTypeId"));
        return result;
    }

    /** Creates the report from the form (action "new"). */
    public void getProperties(String action, HttpServletRequest request, JSONObject reportData, JSONObject configData,
            LinkedHashMap<Integer, HashMap<String, Object>> criteriaMap, AdventNetResourceBundle rb) throws Exception {
        // getSession() creates a session if none exists; the login id is passed only when it is a
        // Long, otherwise null.
        Object loginId = request.getSession().getAttribute("ADAP_SESSION_LOGIN_ID");
        CustomReportHandler.createReport(reportData, criteriaMap, loginId instanceof Long ? (Long) loginId : null);
    }

    /**
     * The report's rows as the form changes them (action "update"), not yet stored: the stored
     * rows with the new name, privacy, period and chosen columns.
     */
    public DataObject getProperties(String action, JSONObject reportData, JSONObject configData,
            LinkedHashMap<Integer, HashMap<String, Object>> criteriaMap, Long loginId, HttpServletRequest request) throws Exception {
        // getLong throws when reportData lacks customReportId; the rows are changed in memory by
        // applyForm and returned.
        DataObject dataObject = CustomReportHandler.getDataObject(reportData.getLong("customReportId"));
        CustomReportHandler.applyForm(dataObject, reportData, loginId);
        return dataObject;
    }

    /**
     * Schedules are kept by the report scheduler (ReportSchedulerUtil), not in the custom report's
     * rows; the rows pass through unchanged.
     */
    public DataObject setSchedulerDetails(DataObject dataObject, DataObject oldDO, JSONObject reportData, HttpServletRequest request, String action) {
        return dataObject;
    }

    /** COLUMN_ID to its position among the report's chosen columns. */
    private static LinkedHashMap<Long, Integer> storedColumnIds(Long customReportId) throws Exception {
        LinkedHashMap<Long, Integer> ids = new LinkedHashMap<>();
        DataObject mapping = CustomReportUtil.getColumnMapDO(customReportId);
        // Rows are read in the data object's order; ids keep their first place, and a repeated
        // COLUMN_ID takes the later row's position.
        for (Iterator<?> it = mapping.getRows("AUDCustomReportColumnsMapping"); it.hasNext();) {
            Row row = (Row) it.next();
            Object position = row.get("COLUMN_INDEX");
            // A row without COLUMN_INDEX takes the count of ids so far, so a column listed third
            // without an index gets position 2.
            ids.put(toLong(row.get("COLUMN_ID")), position == null ? ids.size() : Integer.parseInt(position.toString()));
        }
        return ids;
    }

    private static ArrayList<Object> toList(JSONArray array) {
        ArrayList<Object> list = new ArrayList<>();
        // A null array gives an empty list.
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                list.add(array.get(i));
            }
        }
        return list;
    }

    private static JSONArray choices(AdventNetResourceBundle rb, String[] values, String[] keys) {
        JSONArray list = new JSONArray();
        for (int i = 0; i < values.length; i++) {
            // values and keys are paired by index; without a bundle the name is the raw value,
            // such as "pdf".
            list.put(new JSONObject().put("value", values[i]).put("name", rb == null ? values[i] : rb.getString(keys[i])));
        }
        return list;
    }

    private static Long toLong(Object value) {
        // Goes through the string form, so Integer 5, Long 5 and "5" all give 5L; a non-numeric
        // string throws NumberFormatException.
        return value == null ? null : Long.valueOf(value.toString());
    }
}
