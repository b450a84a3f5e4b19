package com.adventnet.sym.adsm.auditing.server.reports;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.common.server.i18n.AdventNetResourceBundle;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

/**
 * The input parameters of the reports and the values that their queries are filled with.
 * AUDReportInputParams holds each report's inputs (PARAM_NAME, INPUT_TYPE single or multiple,
 * DEFAULT_VALUE, OBJECT_CLASS of the objects a multiple input selects); AUDReportFormElements
 * (ELEMENT_ID, PRIORITY_ID, UI_CREATOR, NEW_ROW, IS_SCHEDULER_INPUT) and
 * AUDReportFormElementAttributes (ELEMENT_ID, ATTRIBUTE_NAME, ATTRIBUTE_VALUE) the input form.
 */
public final class AuditReportParamsAPI {

    private static final Logger LOGGER = Logger.getLogger("ReportLogger");
    private static final String PARAMS = "AUDReportInputParams";
    private static final String ELEMENTS = "AUDReportFormElements";
    private static final String ATTRIBUTES = "AUDReportFormElementAttributes";

    /** The directory table of each object class, keyed by OBJECT_GUID. */
    private static final HashMap<String, String> OBJECT_TABLES = new HashMap<>();

    static {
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
        for (Row row : rows(PARAMS, reportId)) {
            HashMap<String, String> param = new HashMap<>();
            param.put("name", (String) row.get("PARAM_NAME"));
            param.put("inputType", row.get("INPUT_TYPE") == null ? "single" : (String) row.get("INPUT_TYPE"));
            param.put("defaultValue", (String) row.get("DEFAULT_VALUE"));
            param.put("objectClass", (String) row.get("OBJECT_CLASS"));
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
            if (value == null) {
                value = param.get("defaultValue");
            }
            if ("multiple".equalsIgnoreCase(param.get("inputType")) && value instanceof List) {
                HashMap<String, Object> objectInput = new HashMap<>();
                objectInput.put("objectClass", param.get("objectClass"));
                objectInput.put("object_guid", value);
                getObjectValues(reportId == null ? 0L : reportId, objectInput, values);
            } else if (value != null) {
                values.put(name, value);
            }
        }
        for (Object key : inputParams.keySet()) {
            if (!values.containsKey(key) && !(inputParams.get(key) instanceof List)) {
                values.put((String) key, inputParams.get(key));
            }
        }
        return values;
    }

    public static void getObjectValues(HashMap inputParams, HashMap inputParamsMap, Long reportId) {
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
        if (!(guids instanceof List) || ((List<?>) guids).isEmpty()) {
            return;
        }
        boolean escape = !Boolean.FALSE.equals(inputParams.get("escape"));
        List<?> guidList = (List<?>) guids;
        inputParamsMap.put("objectGuidStr", quoted(guidList, escape));
        String objectClass = (String) inputParams.get("objectClass");
        String table = objectClass == null ? null : OBJECT_TABLES.get(objectClass.toLowerCase());
        String[] wanted = inputParams.get("inputValues") instanceof String[] ? (String[]) inputParams.get("inputValues") : new String[0];
        if (table == null || wanted.length == 0) {
            return;
        }
        try {
            DataObject dataObject = CommonUtil.getPersistence().get(table,
                    new Criteria(Column.getColumn(table, "OBJECT_GUID"), guidList.toArray(), 8));
            for (String column : wanted) {
                ArrayList<Object> values = new ArrayList<>();
                for (Iterator<?> it = dataObject.getRows(table); it.hasNext();) {
                    Object value = ((Row) it.next()).get(column);
                    if (value != null) {
                        values.add(value);
                    }
                }
                inputParamsMap.put(column, quoted(values, escape));
            }
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Unable to read the selected " + objectClass + " objects", e);
        }
    }

    public static ArrayList getReportFormElements(Long reportId, boolean isSchedulerInput) {
        ArrayList<HashMap<String, Object>> elements = new ArrayList<>();
        for (Row row : rows(ELEMENTS, reportId)) {
            if (isSchedulerInput && Boolean.FALSE.equals(row.get("IS_SCHEDULER_INPUT"))) {
                continue;
            }
            HashMap<String, Object> element = new HashMap<>();
            Object elementId = row.get("ELEMENT_ID");
            element.put("elementId", elementId);
            element.put("priorityId", row.get("PRIORITY_ID"));
            element.put("UICreator", row.get("UI_CREATOR"));
            element.put("new_row", Boolean.TRUE.equals(row.get("NEW_ROW")));
            Properties attributes = new Properties();
            try {
                DataObject attributeDO = CommonUtil.getPersistence().get(ATTRIBUTES,
                        new Criteria(Column.getColumn(ATTRIBUTES, "ELEMENT_ID"), elementId, 0));
                for (Iterator<?> it = attributeDO.getRows(ATTRIBUTES); it.hasNext();) {
                    Row attribute = (Row) it.next();
                    if (attribute.get("ATTRIBUTE_VALUE") != null) {
                        attributes.put(attribute.get("ATTRIBUTE_NAME"), attribute.get("ATTRIBUTE_VALUE"));
                    }
                }
            } catch (Exception e) {
                LOGGER.log(Level.WARNING, "Unable to read the attributes of form element " + elementId, e);
            }
            element.put("attributeProps", attributes);
            elements.add(element);
        }
        elements.sort((a, b) -> Long.compare(toLong(a.get("priorityId")), toLong(b.get("priorityId"))));
        return elements;
    }

    public static ArrayList getReportFormElements(Long reportId, boolean isSchedulerInput, AdventNetResourceBundle rb) {
        return getReportFormElements(reportId, isSchedulerInput);
    }

    public static ArrayList<HashMap<String, Object>> getReportFormElements(Long reportId, boolean isSchedulerInput, HttpServletRequest request) {
        return getReportFormElements(reportId, isSchedulerInput);
    }

    private static ArrayList<Row> rows(String table, Long reportId) {
        ArrayList<Row> rows = new ArrayList<>();
        try {
            CommonUtil.getPersistence().get(table, new Criteria(Column.getColumn(table, "AUDIT_REPORT_ID"), reportId, 0))
                    .getRows(table).forEachRemaining(r -> rows.add((Row) r));
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Unable to read " + table + " of report " + reportId, e);
        }
        return rows;
    }

    private static String quoted(List<?> values, boolean escape) {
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

    private static long toLong(Object value) {
        return value == null ? 0L : Long.parseLong(value.toString());
    }
}
