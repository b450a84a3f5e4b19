/*
 * Reads a report's input elements by joining the mapping table to the element table, and turns
 * request inputs into the value map that report queries are filled from. rows is the shared query
 * behind getInputParams and getReportFormElements. getInputParamsValues builds on getInputParams:
 * it resolves List-valued multiple inputs through getObjectValues, copies the other inputs, then
 * derives FROM/TO and the domain's DNS and flat names. Database failures are logged and give empty
 * or partial results instead of exceptions.
 */
package com.adventnet.sym.adsm.auditing.server.reports;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.common.server.DomainDetailsAPI;
import com.adventnet.sym.adsm.common.server.i18n.AdventNetResourceBundle;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;
import com.adventnet.sym.adsm.common.server.util.EscapeUtil;
import com.adventnet.sym.adsm.common.server.util.TimeUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

/**
 * The input parameters of the reports and the values that their queries are filled with (with the
 * domain's DNS and flat names for the report's domainName).
 * AUDReportElementMap maps a report to its input elements (AudElement: NAME the parameter name,
 * INPUT_TYPE single or multiple, OBJECT_CLASS of the objects a multiple input selects, UI_CREATOR)
 * with the report's value of each (INPUT_VALUE, the default) in PRIORITY_ID order;
 * AUDReportFormElementAttributes (ELEMENT_ID, ATTRIBUTE_NAME, ATTRIBUTE_VALUE) and the options of a
 * select element (AudSelectElementAttr, as the lists serverValues and clientValues) the input form.
 * A period given by name (inputDays) becomes FROM and TO in seconds; "customPeriod" takes them from
 * startTime/startHour and endTime/endHour.
 */
public final class AuditReportParamsAPI {

    private static final Logger LOGGER = Logger.getLogger("ReportLogger");
    private static final String MAP = "AUDReportElementMap";
    private static final String ELEMENTS = "AudElement";
    private static final String OPTIONS = "AudSelectElementAttr";
    private static final String ATTRIBUTES = "AUDReportFormElementAttributes";

    /** The directory table of each object class, keyed by OBJECT_GUID. */
    private static final HashMap<String, String> OBJECT_TABLES = new HashMap<>();

    static {
        // Keys are lower case because getObjectValues lower-cases the object class before the
        // lookup; a class not listed here yields only objectGuidStr.
        OBJECT_TABLES.put("user", "ADSMUserGeneralDetails");
        OBJECT_TABLES.put("group", "ADSMGroupGeneralDetails");
        OBJECT_TABLES.put("computer", "ADSMComputerGeneralDetails");
        OBJECT_TABLES.put("organizationalunit", "ADSMOUDetails");
    }

    private AuditReportParamsAPI() {
    }

    /** The report's inputs: name, inputType, defaultValue, objectClass. */
    public static ArrayList<HashMap<String, String>> getInputParams(Long reportId) {
        ArrayList<HashMap<String, String>> params = new ArrayList<>();
        for (Row[] row : rows(reportId)) {
            // An element without a NAME has no parameter to fill and is left out of both the list
            // and the values.
            if (row[1].get("NAME") == null) {
                continue;
            }
            HashMap<String, String> param = new HashMap<>();
            param.put("name", (String) row[1].get("NAME"));
            // A missing INPUT_TYPE counts as single, so only elements marked multiple reach the
            // object lookup; row[0] is the mapping row, row[1] the element row.
            param.put("inputType", row[1].get("INPUT_TYPE") == null ? "single" : (String) row[1].get("INPUT_TYPE"));
            param.put("defaultValue", (String) row[0].get("INPUT_VALUE"));
            param.put("objectClass", (String) row[1].get("OBJECT_CLASS"));
            params.add(param);
        }
        return params;
    }

    /** The values of the report's query parameters from the given inputs. */
    public static HashMap getInputParamsValues(HashMap inputParams, Long reportId) {
        HashMap<String, Object> values = new HashMap<>();
        for (HashMap<String, String> param : getInputParams(reportId)) {
            String name = param.get("name");
            Object value = inputParams.get(name);
            // The mapping's default is used only when the input has no entry for the name; an
            // empty string given as input is kept.
            if (value == null) {
                value = param.get("defaultValue");
            }
            // A multiple input is resolved only when its value is a List; given as a plain string
            // it is stored under its name like a single input. Since objectInput carries no
            // inputValues, the call below sets objectGuidStr only.
            if ("multiple".equalsIgnoreCase(param.get("inputType")) && value instanceof List) {
                HashMap<String, Object> objectInput = new HashMap<>();
                objectInput.put("objectClass", param.get("objectClass"));
                objectInput.put("object_guid", value);
                getObjectValues(reportId == null ? 0L : reportId, objectInput, values);
            } else if (value != null) {
                values.put(name, value);
            }
        }
        // Inputs that are not report parameters, such as inputDays or startTime, are copied unless
        // already set; Lists are never copied here.
        for (Object key : inputParams.keySet()) {
            if (!values.containsKey(key) && !(inputParams.get(key) instanceof List)) {
                values.put((String) key, inputParams.get(key));
            }
        }
        Object inputDays = values.get("inputDays");
        // customPeriod recomputes FROM and TO in every case, while a named period leaves a FROM
        // the caller already supplied.
        if ("customPeriod".equals(inputDays)) {
            values.put("FROM", TimeUtil.getTimePeriod((String) values.get("startTime"), (String) values.get("startHour")).toString());
            values.put("TO", TimeUtil.getTimePeriod((String) values.get("endTime"), (String) values.get("endHour")).toString());
        } else if (inputDays != null && !values.containsKey("FROM")) {
            // The named period's bounds are stored as strings, the same form as the custom ones.
            HashMap<String, Long> period = TimeUtil.getTimePeriod(inputDays.toString());
            values.put("FROM", period.get("FROM").toString());
            values.put("TO", period.get("TO").toString());
        }
        Object domainName = values.get("domainName");
        // Skipped when domainDNSName is already present, so a supplied name is not overwritten.
        if (domainName != null && !values.containsKey("domainDNSName")) {
            // A domain without a configuration row (the WorkGroup) is named in its computers' events by its own name.
            String dnsName = DomainDetailsAPI.getDomainDNSName(domainName.toString());
            String flatName = DomainDetailsAPI.getDomainFlatName(domainName.toString(), true);
            // Only the fallback, which comes from the caller's input, goes through the SQL
            // escaping; looked-up names are used as returned.
            values.put("domainDNSName", dnsName != null ? dnsName : EscapeUtil.escSplCharsAsSQL(domainName.toString()));
            values.put("domainFlatName", flatName != null ? flatName : EscapeUtil.escSplCharsAsSQL(domainName.toString()));
        }
        return values;
    }

    public static void getObjectValues(HashMap inputParams, HashMap inputParamsMap, Long reportId) {
        // Same as the long overload with the first two arguments swapped; a null reportId becomes
        // 0.
        getObjectValues(reportId == null ? 0L : reportId, inputParams, inputParamsMap);
    }

    /**
     * For the selected objects (inputParams: objectClass, object_guid list, optional inputValues =
     * the columns wanted, escape = whether to double single quotes): puts into inputParamsMap, per
     * wanted column, the objects' values as a quoted list ('a','b'), and objectGuidStr, the quoted
     * GUIDs.
     */
    public static void getObjectValues(long reportId, HashMap inputParams, HashMap inputParamsMap) {
        Object guids = inputParams.get("object_guid");
        // A missing, non-list or empty GUID list writes nothing, so objectGuidStr stays absent
        // rather than empty.
        if (!(guids instanceof List) || ((List<?>) guids).isEmpty()) {
            return;
        }
        // Escaping is on unless escape is exactly Boolean.FALSE; a missing key or the string
        // "false" still escapes.
        boolean escape = !Boolean.FALSE.equals(inputParams.get("escape"));
        List<?> guidList = (List<?>) guids;
        // Set before the table lookup, so it exists even for an unknown class or no wanted
        // columns; e.g. GUIDs [a, b'c] give 'a','b''c'.
        inputParamsMap.put("objectGuidStr", quoted(guidList, escape));
        String objectClass = (String) inputParams.get("objectClass");
        String table = objectClass == null ? null : OBJECT_TABLES.get(objectClass.toLowerCase());
        // inputValues must be a String[]; a List there counts as no wanted columns.
        String[] wanted = inputParams.get("inputValues") instanceof String[] ? (String[]) inputParams.get("inputValues") : new String[0];
        if (table == null || wanted.length == 0) {
            return;
        }
        try {
            // One read for all selected objects, matching OBJECT_GUID against the whole list.
            DataObject dataObject = CommonUtil.getPersistence().get(table,
                    new Criteria(Column.getColumn(table, "OBJECT_GUID"), guidList.toArray(), 8));
            for (String column : wanted) {
                ArrayList<Object> values = new ArrayList<>();
                for (Iterator<?> it = dataObject.getRows(table); it.hasNext();) {
                    Object value = ((Row) it.next()).get(column);
                    // Null values are skipped, so a column's list can be shorter than the GUID
                    // list and need not line up with it by position.
                    if (value != null) {
                        values.add(value);
                    }
                }
                // A column that no selected object has a value for becomes an empty string.
                inputParamsMap.put(column, quoted(values, escape));
            }
        } catch (Exception e) {
            // After a failed read the map keeps objectGuidStr and any columns already written.
            LOGGER.log(Level.WARNING, "Unable to read the selected " + objectClass + " objects", e);
        }
    }

    public static ArrayList getReportFormElements(Long reportId, boolean isSchedulerInput) {
        ArrayList<HashMap<String, Object>> elements = new ArrayList<>();
        for (Row[] row : rows(reportId)) {
            // With isSchedulerInput only mappings whose IS_SCHEDULER_INPUT is TRUE are kept; null
            // counts as false.
            if (isSchedulerInput && !Boolean.TRUE.equals(row[0].get("IS_SCHEDULER_INPUT"))) {
                continue;
            }
            HashMap<String, Object> element = new HashMap<>();
            Object elementId = row[1].get("ELEMENT_ID");
            element.put("elementId", elementId);
            element.put("priorityId", row[0].get("PRIORITY_ID"));
            element.put("UICreator", row[1].get("UI_CREATOR"));
            element.put("new_row", Boolean.TRUE.equals(row[1].get("NEW_ROW")));
            Properties attributes = new Properties();
            try {
                // A failure in either of the two queries below is logged, and the element is still
                // added with the attributes read before it.
                DataObject attributeDO = CommonUtil.getPersistence().get(ATTRIBUTES,
                        new Criteria(Column.getColumn(ATTRIBUTES, "ELEMENT_ID"), elementId, 0));
                for (Iterator<?> it = attributeDO.getRows(ATTRIBUTES); it.hasNext();) {
                    Row attribute = (Row) it.next();
                    // Null values are skipped because Properties, a Hashtable, rejects null
                    // values.
                    if (attribute.get("ATTRIBUTE_VALUE") != null) {
                        attributes.put(attribute.get("ATTRIBUTE_NAME"), attribute.get("ATTRIBUTE_VALUE"));
                    }
                }
                SelectQuery query = new SelectQueryImpl(Table.getTable(OPTIONS));
                query.addSelectColumn(Column.getColumn(OPTIONS, "*"));
                query.setCriteria(new Criteria(Column.getColumn(OPTIONS, "ELEMENT_ID"), elementId, 0));
                // Ascending PRIORITY_ID keeps serverValues and clientValues in step, so index i of
                // both describes one option.
                query.addSortColumn(new SortColumn(Column.getColumn(OPTIONS, "PRIORITY_ID"), true));
                ArrayList<String> serverValues = new ArrayList<>();
                ArrayList<String> clientValues = new ArrayList<>();
                for (Iterator<?> it = CommonUtil.getPersistence().get(query).getRows(OPTIONS); it.hasNext();) {
                    Row option = (Row) it.next();
                    serverValues.add((String) option.get("SERVER_VALUE"));
                    clientValues.add((String) option.get("CLIENT_VALUE"));
                }
                // Elements without options get no serverValues or clientValues keys at all.
                if (!serverValues.isEmpty()) {
                    attributes.put("serverValues", serverValues);
                    attributes.put("clientValues", clientValues);
                }
            } catch (Exception e) {
                LOGGER.log(Level.WARNING, "Unable to read the attributes of form element " + elementId, e);
            }
            element.put("attributeProps", attributes);
            elements.add(element);
        }
        return elements;
    }

    public static ArrayList getReportFormElements(Long reportId, boolean isSchedulerInput, AdventNetResourceBundle rb) {
        // Returns the same list as the two-argument form.
        return getReportFormElements(reportId, isSchedulerInput);
    }

    public static ArrayList<HashMap<String, Object>> getReportFormElements(Long reportId, boolean isSchedulerInput, HttpServletRequest request) {
        // Returns the same list as the two-argument form.
        return getReportFormElements(reportId, isSchedulerInput);
    }

    /** The report's element mappings, each with its AudElement row, in PRIORITY_ID order. */
    private static ArrayList<Row[]> rows(Long reportId) {
        ArrayList<Row[]> rows = new ArrayList<>();
        try {
            SelectQuery query = new SelectQueryImpl(Table.getTable(MAP));
            query.addSelectColumn(Column.getColumn(MAP, "*"));
            query.addSelectColumn(Column.getColumn(ELEMENTS, "*"));
            // An inner join, so a mapping whose element row is missing is left out.
            query.addJoin(new Join(MAP, ELEMENTS, new String[]{"ELEMENT_ID"}, new String[]{"ELEMENT_ID"}, Join.INNER_JOIN));
            query.setCriteria(new Criteria(Column.getColumn(MAP, "AUDIT_REPORT_ID"), reportId, 0));
            query.addSortColumn(new SortColumn(Column.getColumn(MAP, "PRIORITY_ID"), true));
            DataObject dataObject = CommonUtil.getPersistence().get(query);
            for (Iterator<?> it = dataObject.getRows(MAP); it.hasNext();) {
                Row map = (Row) it.next();
                // The element row is found again inside the fetched DataObject by ELEMENT_ID,
                // pairing the mapping (index 0) with its element (index 1).
                rows.add(new Row[]{map, dataObject.getRow(ELEMENTS, new Criteria(Column.getColumn(ELEMENTS, "ELEMENT_ID"), map.get("ELEMENT_ID"), 0))});
            }
        } catch (Exception e) {
            // A failed read gives the rows collected before the failure, so callers see fewer
            // inputs rather than an exception.
            LOGGER.log(Level.WARNING, "Unable to read the input elements of report " + reportId, e);
        }
        return rows;
    }

    private static String quoted(List<?> values, boolean escape) {
        // Each value is wrapped in single quotes and joined by commas, inner quotes doubled when
        // escape is set; e.g. [x, it's] gives 'x','it''s', and an empty list gives an empty
        // string.
        StringBuilder sb = new StringBuilder();
        for (Object value : values) {
            if (sb.length() > 0) {
                sb.append(',');
            }
            String text = String.valueOf(value);
            sb.append('\'').append(escape ? text.replace("'", "''") : text).append('\'');
        }
        return sb.toString();
    }
}
