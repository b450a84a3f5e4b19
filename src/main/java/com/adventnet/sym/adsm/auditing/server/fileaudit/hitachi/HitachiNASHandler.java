package com.adventnet.sym.adsm.auditing.server.fileaudit.hitachi;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.auditing.server.fileaudit.FileServerHandler;
import com.adventnet.sym.adsm.auditing.server.fileaudit.NasConfigRows;
import com.adventnet.sym.adsm.common.server.MSHandler;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Properties;

import org.json.JSONObject;

/**
 * Hitachi NAS servers: the evt-file and message-DLL settings by which their security logs are read
 * (AUDHitachiNASDetails by OBJECT_GUID: PFILER_NAME, EVT_FILE_SHARE_PATH, EVT_FILE_NAME,
 * MSG_DLL_SHARE_PATH, MSG_DLL_NAME, LAST_READ_EVT_FILE_TIME).
 */
public final class HitachiNASHandler {

    static final String TABLE = "AUDHitachiNASDetails";
    private static final long HITACHI_NAS = 4294967296L;
    private static final String[] COLUMNS = {"PFILER_NAME", "EVT_FILE_SHARE_PATH", "EVT_FILE_NAME", "MSG_DLL_SHARE_PATH", "MSG_DLL_NAME"};

    private HitachiNASHandler() {
    }

    /** Stores the settings and configures the server as a file server; msgTxt and msgType of the outcome. */
    public static HashMap addHitachiNAS(Hashtable fsDetails) throws Exception {
        HashMap<String, Object> settings = new HashMap<>();
        for (String column : COLUMNS) {
            settings.put(column, fsDetails.get(column));
        }
        settings.put("COMPUTER_NAME", fsDetails.get("serverName"));
        settings.put("DOMAIN_NAME", fsDetails.get("domainName"));
        NasConfigRows.save(TABLE, "OBJECT_GUID", fsDetails.get("OBJECT_GUID"), settings);
        String message = FileServerHandler.addFileServer(fsDetails, (String) fsDetails.get("IS_SACL"));
        HashMap<String, Object> result = new HashMap<>();
        result.put("msgTxt", message);
        result.put("msgType", message != null && message.toLowerCase().contains("success") ? "success" : "failure");
        return result;
    }

    /** The settings that reading the server's log needs; null when it is not configured. */
    public static Properties getHitachiOptions(String objectGuid) throws Exception {
        Row row = NasConfigRows.get(TABLE, "OBJECT_GUID", objectGuid);
        return row == null ? null : NasConfigRows.toProperties(row);
    }

    /** The settings of the configured server (AUDComputerEventRead COMPUTER_ID). */
    public static JSONObject getHitachiNASDetails(Long computerId) throws Exception {
        DataObject server = CommonUtil.getPersistence().get("AUDComputerEventRead",
                new Criteria(Column.getColumn("AUDComputerEventRead", "COMPUTER_ID"), computerId, 0));
        if (server.isEmpty()) {
            return new JSONObject();
        }
        Object guid = server.getFirstValue("AUDComputerEventRead", "OBJECT_GUID");
        JSONObject json = NasConfigRows.toJSON(NasConfigRows.get(TABLE, "OBJECT_GUID", guid));
        json.put("OBJECT_GUID", guid);
        return json;
    }

    /** Stores the edited settings (objectGuid and the setting columns); success and message. */
    public static JSONObject setHitachiNASDetails(JSONObject data) throws Exception {
        HashMap<String, Object> settings = new HashMap<>();
        for (String column : COLUMNS) {
            if (data.has(column)) {
                settings.put(column, data.get(column));
            }
        }
        NasConfigRows.save(TABLE, "OBJECT_GUID", data.getString("objectGuid"), settings);
        return new JSONObject().put("success", true).put("message", "adap.common.text.status_msg.success");
    }

    public static String updateHitachiNAS(String domainName, String action, ArrayList ids, String timePeriod) throws Exception {
        return MSHandler.updateMemberServers(domainName, action, ids, timePeriod, HITACHI_NAS, 1);
    }
}
