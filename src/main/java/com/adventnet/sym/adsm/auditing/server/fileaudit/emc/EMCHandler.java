package com.adventnet.sym.adsm.auditing.server.fileaudit.emc;

import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.auditing.server.fileaudit.FileServerHandler;
import com.adventnet.sym.adsm.auditing.server.fileaudit.NasConfigRows;
import com.adventnet.sym.adsm.common.server.MSHandler;
import com.adventnet.sym.adsm.common.server.util.ADSMPersUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

/**
 * EMC (Celerra/VNX) CIFS servers: each configured CIFS server (AUDEMCCifsDetails by OBJECT_GUID:
 * control station, credentials, port) and its data mover's audit settings (AUDEMCDMDetails by
 * OBJECT_GUID: EMC_STATION_IP_ADDRESS, EMC_DM_ID, IS_VDM, evt file and message DLL shares,
 * IS_ARCHIVE_ENABLED, LAST_READ_EVT_FILE_TIME). The data mover's settings are read from the
 * control station through the native library.
 */
public final class EMCHandler {

    private static final Logger LOGGER = Logger.getLogger("FileAuditLogger");
    private static final long EMC_SERVER = 131072L;
    private static final String CIFS = "AUDEMCCifsDetails";
    private static final String DM = "AUDEMCDMDetails";

    /** Whether the product runs on the EMC control station's network segment (system parameter EMCLocalSetup). */
    public static boolean is_EMC_LOCAL_SETUP = Boolean.parseBoolean(ADSMPersUtil.getSyMParameter("EMCLocalSetup"));

    private EMCHandler() {
    }

    /** The data mover's audit settings as the control station reports them; errorMessage on failure. */
    private static native Hashtable<String, Object> GetDMAuditSettings(String controlStation, String userName, String password, int port,
                                                                       String cifsServer);

    /** The CIFS servers of the data mover. */
    private static native ArrayList<String> GetCIFSServers(String controlStation, Long dataMoverId, String userName, boolean isVdm);

    /** Stores the EMC details and configures the server as a file server; returns the outcome's text. */
    public static String addEMCServer(Hashtable fsDetails) throws Exception {
        Object guid = fsDetails.get("OBJECT_GUID");
        if (guid != null) {
            HashMap<String, Object> cifs = new HashMap<>();
            cifs.put("COMPUTER_NAME", fsDetails.get("serverName"));
            cifs.put("DOMAIN_NAME", fsDetails.get("domainName"));
            cifs.put("EMC_CONTROL_STATION_IP", fsDetails.get("EMC_CONTROL_STATION_IP"));
            cifs.put("USER_NAME", fsDetails.get("USER_NAME"));
            cifs.put("PASSWORD", fsDetails.get("PASSWORD"));
            cifs.put("PORT_NO", fsDetails.get("PORT_NO"));
            NasConfigRows.save(CIFS, "OBJECT_GUID", guid, cifs);
        }
        return FileServerHandler.addFileServer(fsDetails, (String) fsDetails.get("IS_SACL"));
    }

    public static void addEMCCIFSDetails(String objectGuid, String hostName, String domainName, String controlStation, String userName,
                                         String password, String portNo) throws Exception {
        HashMap<String, Object> cifs = new HashMap<>();
        cifs.put("COMPUTER_NAME", hostName);
        cifs.put("DOMAIN_NAME", domainName);
        cifs.put("EMC_CONTROL_STATION_IP", controlStation);
        cifs.put("USER_NAME", userName);
        cifs.put("PASSWORD", password);
        cifs.put("PORT_NO", portNo == null || portNo.isEmpty() ? null : Integer.valueOf(portNo));
        NasConfigRows.save(CIFS, "OBJECT_GUID", objectGuid, cifs);
    }

    /** Reads and stores the data mover settings for the CIFS server. */
    public static void addDMDetails(String objectGuid, String hostName, String domainName, String controlStation, String userName,
                                    String password, String portNo) throws Exception {
        addEMCCIFSDetails(objectGuid, hostName, domainName, controlStation, userName, password, portNo);
        getDMAuditSettings(objectGuid, hostName, domainName, true);
    }

    /** The data mover settings; with refresh they are read from the control station and stored first. */
    public static Hashtable<String, Object> getDMAuditSettings(String objectGuid, String hostName, String domainName, boolean refresh) throws Exception {
        if (refresh) {
            Row cifs = NasConfigRows.get(CIFS, "OBJECT_GUID", objectGuid);
            if (cifs != null) {
                try {
                    Hashtable<String, Object> settings = GetDMAuditSettings((String) cifs.get("EMC_CONTROL_STATION_IP"), (String) cifs.get("USER_NAME"),
                            (String) cifs.get("PASSWORD"), cifs.get("PORT_NO") == null ? 22 : ((Number) cifs.get("PORT_NO")).intValue(), hostName);
                    if (settings != null && !settings.containsKey("errorMessage")) {
                        NasConfigRows.save(DM, "OBJECT_GUID", objectGuid, settings);
                    }
                } catch (UnsatisfiedLinkError e) {
                    LOGGER.log(Level.WARNING, "Reading EMC data mover settings needs the native library: {0}", e.getMessage());
                }
            }
        }
        Row dm = NasConfigRows.get(DM, "OBJECT_GUID", objectGuid);
        return dm == null ? null : NasConfigRows.toHashtable(dm);
    }

    public static ArrayList<String> getCIFSServerDetails(String domainName, String controlStation, Long dataMoverId, String userName, Boolean isVdm) {
        try {
            ArrayList<String> servers = GetCIFSServers(controlStation, dataMoverId, userName, Boolean.TRUE.equals(isVdm));
            return servers == null ? new ArrayList<>() : servers;
        } catch (UnsatisfiedLinkError e) {
            return new ArrayList<>();
        }
    }

    public static Hashtable getCifsDetails(String objectGuid, String objectName, String domainName) throws Exception {
        return NasConfigRows.toHashtable(NasConfigRows.get(CIFS, "OBJECT_GUID", objectGuid));
    }

    public static JSONObject getCifsDetailsEmber(String objectGuid, String objectName, String domainName) throws Exception {
        JSONObject json = NasConfigRows.toJSON(NasConfigRows.get(CIFS, "OBJECT_GUID", objectGuid));
        json.remove("PASSWORD");
        return json;
    }

    /** Adds the data mover settings of the CIFS server to its details. */
    public static void getCifsDMDetails(Hashtable<String, Object> cifsTable) throws Exception {
        Row dm = NasConfigRows.get(DM, "OBJECT_GUID", cifsTable.get("OBJECT_GUID"));
        cifsTable.putAll(NasConfigRows.toHashtable(dm));
    }

    /** The data mover settings as table rows (setting, value). */
    public static ArrayList<HashMap<String, Object>> getCifsDMDetailsEmber(Hashtable cifsTable) throws Exception {
        ArrayList<HashMap<String, Object>> rows = new ArrayList<>();
        Row dm = NasConfigRows.get(DM, "OBJECT_GUID", cifsTable.get("OBJECT_GUID"));
        for (java.util.Map.Entry<String, Object> entry : NasConfigRows.toHashtable(dm).entrySet()) {
            HashMap<String, Object> row = new HashMap<>();
            row.put("SETTING", entry.getKey());
            row.put("VALUE", entry.getValue());
            rows.add(row);
        }
        return rows;
    }

    public static void updateLastReadEvtFileTime(Hashtable<String, Object> dmTable, String readEvtFileTime) throws Exception {
        if (dmTable == null || readEvtFileTime == null) {
            return;
        }
        HashMap<String, Object> values = new HashMap<>();
        values.put("LAST_READ_EVT_FILE_TIME", readEvtFileTime);
        NasConfigRows.save(DM, "OBJECT_GUID", dmTable.get("OBJECT_GUID"), values);
        dmTable.put("LAST_READ_EVT_FILE_TIME", readEvtFileTime);
    }

    /** Stores the data mover's evt-file settings as they stand after a read. */
    public static void updateEFROnDM(Hashtable<String, Object> dmTable) throws Exception {
        if (dmTable != null && dmTable.get("OBJECT_GUID") != null) {
            NasConfigRows.save(DM, "OBJECT_GUID", dmTable.get("OBJECT_GUID"), dmTable);
        }
    }

    /** Enables, disables, deletes or reschedules EMC servers (the member-server action for their type). */
    public static String updateEMCServers(String domainName, String action, ArrayList ids, String timePeriod) throws Exception {
        return MSHandler.updateMemberServers(domainName, action, ids, timePeriod, EMC_SERVER, 1);
    }
}
