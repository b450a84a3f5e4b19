/*
 * Keeps the settings of NetApp 7-mode filers in two tables and talks to the filer through the
 * NetApp manage API. addNetAppFilerEmber stores the details and registers the filer as a file
 * server. getNetAppOptions returns the settings a log read needs, and updateLastReadEvtFileTime
 * records how far that read got. SetAuditSettings, getAuditSettings and generateEvtFile each build
 * a server through connect, send their requests and close it in a finally block, so the server is
 * closed even when a request throws.
 */
package com.adventnet.sym.adsm.auditing.server.fileaudit.nas.netapp;

import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.auditing.server.fileaudit.FileServerHandler;
import com.adventnet.sym.adsm.auditing.server.fileaudit.NasConfigRows;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.Properties;

import netapp.manage.NaElement;
import netapp.manage.NaServer;

import org.json.JSONObject;

/**
 * NetApp filers in 7-mode: their connection and log settings (AUDNetAppFilerDetails by
 * OBJECT_GUID: PFILER_NAME, VFILER_NAME, IS_VFILER, USER_NAME, PASSWORD, IS_HTTP, PORT_NO, the evt
 * file and message DLL shares, LAST_READ_EVT_FILE_TIME) and their CIFS audit options
 * (AUDNetAppFilerAuditOptions: OBJECT_GUID, OPTION_NAME, OPTION_VALUE), set and read through the
 * filer's management API (ONTAPI options).
 */
public final class NetappFilerHandler {

    private static final String TABLE = "AUDNetAppFilerDetails";
    private static final String OPTIONS = "AUDNetAppFilerAuditOptions";
    /** The options that make a 7-mode filer log CIFS file access and logons to its evt file. */
    private static final String[][] AUDIT_OPTIONS = {
        {"cifs.audit.enable", "on"}, {"cifs.audit.file_access_events.enable", "on"}, {"cifs.audit.logon_events.enable", "on"},
        {"cifs.audit.saveas", "/etc/log/adtlog.evt"}, {"cifs.audit.autosave.onsize.enable", "on"}
    };

    private NetappFilerHandler() {
    }

    /** Stores the filer's settings and configures it as a file server; msgTxt and msgType of the outcome. */
    public static HashMap addNetAppFilerEmber(Hashtable fsDetails) throws Exception {
        // Details are saved before the file server is added, so they stay stored even when
        // addFileServer reports a failure or throws.
        addNetAppDetails(fsDetails);
        String message = FileServerHandler.addFileServer(fsDetails, (String) fsDetails.get("IS_SACL"));
        HashMap<String, Object> result = new HashMap<>();
        result.put("msgTxt", message);
        // msgType is success only when the message contains "success" in any letter case. A null
        // message counts as failure.
        result.put("msgType", message != null && message.toLowerCase().contains("success") ? "success" : "failure");
        return result;
    }

    public static void addNetAppDetails(Hashtable netApp) throws Exception {
        HashMap<String, Object> values = new HashMap<>();
        for (Object key : netApp.keySet()) {
            String column = key.toString();
            // Only all-uppercase keys are taken as column names, so camel-case keys such as
            // serverName are left out. OBJECT_GUID is the row key, and LOCATIONS is not stored.
            // For the keys PFILER_NAME, serverName and LOCATIONS, only PFILER_NAME is saved.
            if (column.equals(column.toUpperCase()) && !column.equals("OBJECT_GUID") && !column.equals("LOCATIONS")) {
                values.put(column, netApp.get(key));
            }
        }
        // save skips null values among these keys, so they do not clear a stored column.
        NasConfigRows.save(TABLE, "OBJECT_GUID", netApp.get("OBJECT_GUID"), values);
    }

    public static Properties getNetAppDetails(String objectGuid) throws Exception {
        Row row = NasConfigRows.get(TABLE, "OBJECT_GUID", objectGuid);
        return row == null ? null : NasConfigRows.toProperties(row);
    }

    public static JSONObject getNetAppDetailsEmber(String objectGuid) throws Exception {
        JSONObject json = NasConfigRows.toJSON(NasConfigRows.get(TABLE, "OBJECT_GUID", objectGuid));
        // The password is dropped from the JSON returned for display. A filer with no row gives an
        // empty object.
        json.remove("PASSWORD");
        return json;
    }

    /** The settings that reading the filer's log needs; null when it is not configured. */
    public static Properties getNetAppOptions(String objectGuid) throws Exception {
        return getNetAppDetails(objectGuid);
    }

    /** The stored audit options as table rows (NAME, VALUE). */
    public static ArrayList<HashMap<String, Object>> getNetAppAuditSettings(String objectGuid) throws Exception {
        ArrayList<HashMap<String, Object>> rows = new ArrayList<>();
        for (Row row : NasConfigRows.list(OPTIONS, "OBJECT_GUID", objectGuid)) {
            HashMap<String, Object> map = new HashMap<>();
            map.put("NAME", row.get("OPTION_NAME"));
            // Options stored without a value show as a dash.
            map.put("VALUE", row.get("OPTION_VALUE") == null ? "-" : row.get("OPTION_VALUE"));
            rows.add(map);
        }
        return rows;
    }

    /** Replaces the stored audit options of the filer. */
    public static void updateAuditOptions(String objectGuid, HashMap auditOptions) throws Exception {
        // All stored options of the filer are removed first, so keys missing from the new map
        // disappear. An empty map leaves the filer with no stored options.
        NasConfigRows.delete(OPTIONS, "OBJECT_GUID", objectGuid);
        DataObject dataObject = CommonUtil.getPersistence().constructDataObject();
        for (Object entryObj : auditOptions.entrySet()) {
            Map.Entry<?, ?> entry = (Map.Entry<?, ?>) entryObj;
            Row row = new Row(OPTIONS);
            row.set("OBJECT_GUID", objectGuid);
            row.set("OPTION_NAME", entry.getKey().toString());
            // Values are stored as text, so a null value becomes the string "null".
            row.set("OPTION_VALUE", String.valueOf(entry.getValue()));
            dataObject.addRow(row);
        }
        // The add is skipped when the map held no options.
        if (!dataObject.isEmpty()) {
            CommonUtil.getPersistence().add(dataObject);
        }
    }

    /** Turns on the CIFS audit options on the filer (or its vFiler). */
    public static void SetAuditSettings(String pFilerName, String vFilerName, String userName, String password, Boolean isVFiler, Boolean isHttp,
                                        Integer portNo) throws Exception {
        NaServer server = connect(pFilerName, vFilerName, userName, password, isVFiler, isHttp, portNo);
        try {
            // Sends one options-set request per pair in AUDIT_OPTIONS, in order. A request that
            // throws stops the remaining options from being sent, but the server is still closed.
            for (String[] option : AUDIT_OPTIONS) {
                NaElement request = new NaElement("options-set");
                request.addNewChild("name", option[0]);
                request.addNewChild("value", option[1]);
                server.invokeElem(request);
            }
        } finally {
            server.close();
        }
    }

    /** The filer's current cifs.audit options. */
    public static HashMap getAuditSettings(String objectGuid, String pFilerName, String vFilerName, String userName, String password, Boolean isVFiler,
                                           Boolean isHttp, Integer portNo) throws Exception {
        HashMap<String, String> options = new HashMap<>();
        NaServer server = connect(pFilerName, vFilerName, userName, password, isVFiler, isHttp, portNo);
        try {
            NaElement result = server.invokeElem(new NaElement("options-list-info"));
            NaElement list = result.getChildByName("options");
            if (list != null) {
                for (NaElement option : list.getChildren()) {
                    String name = option.getChildContent("name");
                    // Only options whose names begin with cifs.audit are kept. A reply without an
                    // options element gives an empty map.
                    if (name != null && name.startsWith("cifs.audit")) {
                        options.put(name, option.getChildContent("value"));
                    }
                }
            }
        } finally {
            server.close();
        }
        return options;
    }

    /** Has the filer write its current audit log to the evt file now. */
    public static void generateEvtFile(String objectGuid) throws Exception {
        Properties details = getNetAppDetails(objectGuid);
        // An unconfigured filer is skipped silently, without connecting.
        if (details == null) {
            return;
        }
        // IS_VFILER, IS_HTTP and PORT_NO are cast from the stored values, so they must be held as
        // Boolean and Integer.
        NaServer server = connect(details.getProperty("PFILER_NAME"), details.getProperty("VFILER_NAME"), details.getProperty("USER_NAME"),
                details.getProperty("PASSWORD"), (Boolean) details.get("IS_VFILER"), (Boolean) details.get("IS_HTTP"), (Integer) details.get("PORT_NO"));
        try {
            server.invokeElem(new NaElement("cifs-audit-save-log"));
        } finally {
            server.close();
        }
    }

    public static void updateLastReadEvtFileTime(String objectGuid, String evtFileTime) throws Exception {
        // A null time leaves the stored time unchanged. Otherwise save creates the filer's row if
        // there is none.
        if (evtFileTime == null) {
            return;
        }
        HashMap<String, Object> values = new HashMap<>();
        values.put("LAST_READ_EVT_FILE_TIME", evtFileTime);
        NasConfigRows.save(TABLE, "OBJECT_GUID", objectGuid, values);
    }

    public static void deleteNetAppAuditDetails(String[] objectGuids) throws Exception {
        // Both deletes take the whole GUID array at once, and the audit options are removed before
        // the filer details.
        NasConfigRows.delete(OPTIONS, "OBJECT_GUID", objectGuids);
        NasConfigRows.delete(TABLE, "OBJECT_GUID", objectGuids);
    }

    private static NaServer connect(String pFilerName, String vFilerName, String userName, String password, Boolean isVFiler, Boolean isHttp,
                                    Integer portNo) {
        NaServer server = new NaServer(pFilerName, 1, 3);
        server.setServerType(0);
        // HTTP is used only when isHttp is TRUE; null or false selects HTTPS.
        server.setTransportType(Boolean.TRUE.equals(isHttp) ? NaServer.TRANSPORT_TYPE_HTTP : NaServer.TRANSPORT_TYPE_HTTPS);
        // A null or non-positive port leaves the library's default port in place.
        if (portNo != null && portNo > 0) {
            server.setPort(portNo);
        }
        server.setStyle(1);
        server.setAdminUser(userName, password);
        // Requests are sent to the vFiler only when isVFiler is TRUE and a vFiler name is given.
        // Otherwise they go to the filer named by pFilerName.
        if (Boolean.TRUE.equals(isVFiler) && vFilerName != null && !vFilerName.isEmpty()) {
            server.setVserver(vFilerName);
        }
        return server;
    }
}
