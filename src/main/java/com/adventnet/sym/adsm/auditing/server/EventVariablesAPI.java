/*
 * Variables are read from AUDRuleVariables on first use into one map by variable id, with their
 * names resolved through the resource bundle. On each cache miss, an event's rows of
 * AUDEvtVarActionMapping are read and reduced in two ways. One is per category, into report table
 * to column and variable id. The other is into the names, taken through getVariable, of the
 * variables behind the key columns. Each result is cached once its read succeeds, and nothing in
 * this class clears these caches. The code texts come from fixed tables that the static block
 * fills.
 */
package com.adventnet.sym.adsm.auditing.server;

import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.auditing.server.monitor.RuleVariable;
import com.adventnet.sym.adsm.common.server.db.util.DataObjectUtill;
import com.adventnet.sym.adsm.common.server.i18n.AdventNetResourceBundle;
import com.adventnet.sym.adsm.common.server.i18n.ResourceBundleMgr;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Cache of the event variables (AUDRuleVariables) and of the mapping of each event's variables to
 * the report tables' columns per category (AUDEvtVarActionMapping), read from the database on
 * first use; plus the texts of the Kerberos error codes and logon types that events carry.
 */
public class EventVariablesAPI {

    private static final Logger LOGGER = Logger.getLogger("EventLogger");
    private static final AdventNetResourceBundle RB = ResourceBundleMgr.getInstance().getBundle();
    private static final EventVariablesAPI INSTANCE = new EventVariablesAPI();

    /**
     * Report-table columns that identify the object an event is about (see Monitor criteria); USERNAME for the users a profile
     * names without a directory object (the object picker's custom users, such as a WorkGroup computer's local users).
     */
    private static final String[] KEY_COLUMNS = {"SID_STRING", "OBJECT_GUID", "USERNAME"};

    private static final HashMap<String, String> KERBEROS_ERROR_CODES = new HashMap<>();
    private static final HashMap<String, String> LOGON_TYPES = new HashMap<>();

    static {
        // Keys are lower-case hex with no leading zeros, the form that getKerberosErrorCodeText
        // gives its input before a lookup.
        String[][] kerberos = {
            {"0x0", "Success"}, {"0x6", "Client not found in Kerberos database"}, {"0x7", "Server not found in Kerberos database"},
            {"0x9", "Client or server has a null key"}, {"0xc", "Requested start time is later than end time / KDC policy rejects request"},
            {"0xd", "KDC cannot accommodate requested option"}, {"0xe", "KDC has no support for encryption type"},
            {"0xf", "KDC has no support for checksum type"}, {"0x10", "KDC has no support for padata type"},
            {"0x12", "Clients credentials have been revoked"}, {"0x17", "Password has expired"},
            {"0x18", "Pre-authentication information was invalid"}, {"0x19", "Additional pre-authentication required"},
            {"0x1f", "Integrity check on decrypted field failed"}, {"0x20", "Ticket expired"},
            {"0x21", "Ticket not yet valid"}, {"0x22", "Request is a replay"}, {"0x25", "Clock skew too great"},
            {"0x29", "Message stream modified"}, {"0x3c", "Generic error"}
        };
        for (String[] pair : kerberos) {
            KERBEROS_ERROR_CODES.put(pair[0], pair[1]);
        }
        String[][] logonTypes = {
            {"2", "Interactive"}, {"3", "Network"}, {"4", "Batch"}, {"5", "Service"}, {"7", "Unlock"},
            {"8", "NetworkCleartext"}, {"9", "NewCredentials"}, {"10", "RemoteInteractive"}, {"11", "CachedInteractive"}
        };
        for (String[] pair : logonTypes) {
            LOGON_TYPES.put(pair[0], pair[1]);
        }
    }

    /**
     * getVariables builds this once under the instance lock and publishes it through the volatile
     * field.
     */
    private volatile HashMap<Long, RuleVariable> variables;
    /**
     * Keyed by event number and category id joined with "_"; a null category has its own key, such
     * as "100_null".
     */
    private final ConcurrentHashMap<String, HashMap<String, ArrayList<HashMap<String, Object>>>> eventVarMappings = new ConcurrentHashMap<>();
    /**
     * Keyed by event number alone, because the key columns are found across all categories.
     */
    private final ConcurrentHashMap<Integer, HashMap<String, String>> eventKeyVariables = new ConcurrentHashMap<>();

    private EventVariablesAPI() {
    }

    public static EventVariablesAPI getInstance() {
        return INSTANCE;
    }

    public RuleVariable getVariable(Long variableId) {
        return getVariables().get(variableId);
    }

    private HashMap<Long, RuleVariable> getVariables() {
        HashMap<Long, RuleVariable> map = variables;
        if (map == null) {
            synchronized (this) {
                if (variables == null) {
                    // loadVariables catches its own failures, so whatever it returns is stored, a
                    // partial map included, and the table is not read again.
                    variables = loadVariables();
                }
                map = variables;
            }
        }
        return map;
    }

    private HashMap<Long, RuleVariable> loadVariables() {
        HashMap<Long, RuleVariable> map = new HashMap<>();
        try {
            DataObject dataObject = DataObjectUtill.getDataObjectFromCriteria("AUDRuleVariables", null);
            Iterator<?> rows = dataObject.getRows("AUDRuleVariables");
            while (rows.hasNext()) {
                Row row = (Row) rows.next();
                Long id = (Long) row.get("VARIABLE_ID");
                String key = (String) row.get("VARIABLE_NAME");
                Object multi = row.get("IS_MULTIVALUED");
                Object dataType = row.get("VARIABLE_DATATYPE");
                // The stored name is a resource key, so the variable carries the bundle's text.
                // IS_MULTIVALUED is true only when its text is "true" in any case, and a missing
                // data type stays null.
                map.put(id, new RuleVariable(id, RB.getString(key), multi != null && Boolean.parseBoolean(multi.toString()),
                        dataType == null ? null : Integer.valueOf(dataType.toString())));
            }
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Unable to read the event variables", e);
        }
        return map;
    }

    /**
     * For one event and category: report table name to the list of {COLUMN_NAME, VARIABLE_ID} that
     * fill it.
     */
    public HashMap<String, ArrayList<HashMap<String, Object>>> getEventVarMapping(Integer eventNumber, Long categoryId) {
        String key = eventNumber + "_" + categoryId;
        HashMap<String, ArrayList<HashMap<String, Object>>> mapping = eventVarMappings.get(key);
        // The cached map itself is returned, so a change a caller makes to it shows in later
        // calls.
        if (mapping != null) {
            return mapping;
        }
        mapping = new HashMap<>();
        try {
            Iterator<Row> rows = getMappingRows(eventNumber);
            while (rows.hasNext()) {
                Row row = rows.next();
                // A null category keeps every row of the event; otherwise the row's CATEGORY_ID
                // must equal it.
                if (categoryId != null && !categoryId.equals(row.get("CATEGORY_ID"))) {
                    continue;
                }
                HashMap<String, Object> columnMap = new HashMap<>();
                columnMap.put("COLUMN_NAME", row.get("COLUMN_NAME"));
                columnMap.put("VARIABLE_ID", row.get("VARIABLE_ID"));
                mapping.computeIfAbsent((String) row.get("TABLE_NAME"), t -> new ArrayList<>()).add(columnMap);
            }
            // Only a complete read is cached. After a failure, the rows gathered so far are
            // returned and the next call reads the table again.
            eventVarMappings.put(key, mapping);
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Unable to read the variable mapping of event " + eventNumber, e);
        }
        return mapping;
    }

    /**
     * The event-table names of the variables that the event's report rows store as SID_STRING,
     * OBJECT_GUID and USERNAME: key column name to variable name.
     */
    public HashMap<String, String> getEvtVarSID(Integer eventNumber) {
        HashMap<String, String> keyMap = eventKeyVariables.get(eventNumber);
        if (keyMap != null) {
            return keyMap;
        }
        keyMap = new HashMap<>();
        try {
            Iterator<Row> rows = getMappingRows(eventNumber);
            while (rows.hasNext()) {
                Row row = rows.next();
                String columnName = (String) row.get("COLUMN_NAME");
                for (String keyColumn : KEY_COLUMNS) {
                    // The column name matches in any case, but the map key is the upper-case name
                    // from KEY_COLUMNS. The first row for a column fills it, and a row whose
                    // variable is unknown leaves the column for a later row.
                    if (keyColumn.equalsIgnoreCase(columnName) && !keyMap.containsKey(keyColumn)) {
                        RuleVariable variable = getVariable((Long) row.get("VARIABLE_ID"));
                        if (variable != null) {
                            keyMap.put(keyColumn, variable.getName());
                        }
                    }
                }
            }
            // Category is not checked here, so a key column mapped in any category of the event
            // counts.
            eventKeyVariables.put(eventNumber, keyMap);
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Unable to read the key variables of event " + eventNumber, e);
        }
        return keyMap;
    }

    private Iterator<Row> getMappingRows(Integer eventNumber) throws Exception {
        DataObject dataObject = DataObjectUtill.getDataObject("AUDEvtVarActionMapping", "EVENT_ID", eventNumber, 0);
        return dataObject.getRows("AUDEvtVarActionMapping");
    }

    /** "0x18" gives "Pre-authentication information was invalid"; an unknown code is returned as it is. */
    public String getKerberosErrorCodeText(String errorCode) {
        if (errorCode == null) {
            return null;
        }
        String code = errorCode.trim().toLowerCase();
        if (!code.startsWith("0x")) {
            try {
                // A plain number is read as decimal and turned into hex, so "24" looks up "0x18"
                // and "18" looks up "0x12".
                code = "0x" + Integer.toHexString(Integer.parseInt(code));
            } catch (NumberFormatException e) {
                return errorCode;
            }
        }
        // Leading zeros after the prefix are dropped but one digit is kept: "0x00000018" becomes
        // "0x18" and "0x00" becomes "0x0".
        code = "0x" + code.substring(2).replaceFirst("^0+(?=.)", "");
        String text = KERBEROS_ERROR_CODES.get(code);
        // An unknown code gives back the argument as passed, untrimmed and in its own case.
        return text == null ? errorCode : text;
    }

    /** "10" gives "RemoteInteractive"; an unknown type is returned as it is. */
    public String getLogonTypeCodeText(String logonType) {
        if (logonType == null) {
            return null;
        }
        // Only the trimmed text is looked up, so " 3 " gives "Network", while "03" is not found
        // and is returned as it is.
        String text = LOGON_TYPES.get(logonType.trim());
        return text == null ? logonType : text;
    }
}
