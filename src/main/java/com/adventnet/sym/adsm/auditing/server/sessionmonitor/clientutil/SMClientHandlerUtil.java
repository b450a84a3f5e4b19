/*
 * Reads and updates the session-monitoring state of domain controllers and computers in the
 * AUDComputerEventRead, AUDDCEventRead and AUDSMServerDetails tables, and builds the JSON a UI
 * uses for server lists, tabs and session details. Most methods are static and run a
 * select-modify-update cycle: fetch a DataObject by criteria, set columns on each row, call
 * updateRow, then persist with one update call. updateSMServers turns a request's JSON into an
 * SMServerUpdater and hands it to SMServerUpdateHandler. deleteSMServers clears SM_STATUS in both
 * event-read tables through updateEventReadTable before deleting the AUDSMServerDetails rows. The
 * tab builders are instance methods, so they are reached through getInstance.
 */
package com.adventnet.sym.adsm.auditing.server.sessionmonitor.clientutil;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.auditing.server.agent.AgentUtil;
import com.adventnet.sym.adsm.auditing.server.sessionmonitor.clientutil.action.SMServerUpdateAction;
import com.adventnet.sym.adsm.auditing.server.sessionmonitor.clientutil.action.SMServerUpdateHandler;
import com.adventnet.sym.adsm.auditing.server.sessionmonitor.clientutil.action.SMServerUpdater;
import com.adventnet.sym.adsm.auditing.server.sessionmonitor.clientutil.toggle.SMEnabler;
import com.adventnet.sym.adsm.auditing.server.sessionmonitor.utill.SMConstants;
import com.adventnet.sym.adsm.auditing.server.sessionmonitor.utill.SMonitorUtil;
import com.adventnet.sym.adsm.common.server.db.util.DataObjectUtill;
import com.adventnet.sym.adsm.common.server.i18n.AdventNetResourceBundle;
import com.adventnet.sym.adsm.common.server.i18n.ResourceBundleMgr;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONArray;
import org.json.JSONObject;

public class SMClientHandlerUtil {
    /**
     * Lazily created shared instance; volatile so a thread in the unsynchronized first check of
     * getInstance sees a fully built object.
     */
    private static volatile SMClientHandlerUtil instance = null;
    private static Logger sMonitorLogger = Logger.getLogger("sMonitorLogger");
    /**
     * Static bundle that supplies the tab labels and search tooltips in the private tab builders.
     */
    private static AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle();

    /**
     * Double-checked locking: the lock is taken only while the instance is still null, and the
     * second check stops two racing threads from each creating one.
     */
    public static SMClientHandlerUtil getInstance() {
        if (instance == null) {
            synchronized (SMClientHandlerUtil.class) {
                if (instance == null) {
                    instance = new SMClientHandlerUtil();
                }
            }
        }
        return instance;
    }

    /*
    * This method will return a list of Servers where session monitoring is Configured
    * @return JSONObjectof Servers
    * @throws Exception
    * */
    public static ArrayList<JSONObject> getSMServers() throws Exception {
        // Returns one JSON object per AUDComputerEventRead row whose SM_STATUS is true, or an
        // empty list when no row matches.
        ArrayList<JSONObject> serverList = new ArrayList<>();

        // 0 = equal comparison
        DataObject dataObject = DataObjectUtill.getDataObject(
                "AUDComputerEventRead",
                "SM_STATUS",
                true,
                0);
        if (!dataObject.isEmpty()) {
            Iterator<Row> iterator = dataObject.getRows("AUDComputerEventRead");
            while (iterator.hasNext()) {
                JSONObject jsonObject = new JSONObject();
                Row row = iterator.next();
                jsonObject.put("UNIQUE_ID", row.get("COMPUTER_ID"));
                jsonObject.put("SERVER_NAME", row.get("OBJECT_GUID"));
                jsonObject.put("RECENT_EVENT_TIME", row.get("RECENT_EVENT_TIME"));
                jsonObject.put("TIME_READ", row.get("TIME_READ"));
                jsonObject.put("TIME_PERIOD", row.get("TIME_PERIOD"));
                jsonObject.put("STATUS", row.get("MESSAGE"));
                serverList.add(jsonObject);
            }
        }
        return serverList;
    }

    /**
     * Like getSMServers, but builds maps and takes SERVER_NAME from the NAME column of
     * ADSMComputerGeneralDetails, joined to the event-read rows on OBJECT_GUID.
     */
    public static ArrayList<HashMap<String, Object>> getSMServerList() throws Exception {
        ArrayList<HashMap<String, Object>> serverList = new ArrayList<>();

        SelectQuery query = new SelectQueryImpl(Table.getTable("AUDComputerEventRead"));
        query.addSelectColumn(Column.getColumn("AUDComputerEventRead", "*"));
        query.addSelectColumn(Column.getColumn("ADSMComputerGeneralDetails", "*"));
        Criteria criteria = DataObjectUtill.generateCriteria(
                "AUDComputerEventRead",
                "SM_STATUS",
                true,
                0);
        Join join = new Join("AUDComputerEventRead", "ADSMComputerGeneralDetails", new String[]{"OBJECT_GUID"}, new String[]{"OBJECT_GUID"}, 2);
        query.addJoin(join);
        query.setCriteria(criteria);

        DataObject dataObject = CommonUtil.getPersistence().get(query);
        if (!dataObject.isEmpty()) {
            Iterator<Row> iterator = dataObject.getRows("AUDComputerEventRead");
            Iterator<Row> iterator1 = dataObject.getRows("ADSMComputerGeneralDetails");
            // Walks both row sets in step and stops as soon as either runs out.
            while (iterator.hasNext() && iterator1.hasNext()) {
                HashMap<String, Object> hashMap = new HashMap<>();
                Row row = iterator.next();
                Row witerator1 = iterator1.next();
                hashMap.put("UNIQUE_ID", row.get("COMPUTER_ID"));
                hashMap.put("SERVER_NAME", witerator1.get("NAME"));
                hashMap.put("RECENT_EVENT_TIME", row.get("RECENT_EVENT_TIME"));
                hashMap.put("TIME_READ", row.get("TIME_READ"));
                hashMap.put("TIME_PERIOD", row.get("TIME_PERIOD"));
                hashMap.put("STATUS", row.get("MESSAGE"));
                serverList.add(hashMap);
            }
        }
        return serverList;
    }

    /*
    * Handles Enable, Disable, Delete methods of UI Operations
    * Parses the objects received from the Request
    * returns the result Object
    * */
    public static JSONObject updateSMServers(HttpServletRequest request, HttpServletResponse response) {
        SMServerUpdater smServerUpdater = null;
        try {
            // The request parameter JSONString must hold actionName, selectedIdList and
            // domainName; selectedNameList and machineType are optional.
            JSONObject smDetailsObject = new JSONObject(request.getParameter("JSONString"));
            String actionName = smDetailsObject.getString("actionName");
            JSONArray selectedIdArray = smDetailsObject.getJSONArray("selectedIdList");
            JSONArray selectedNameArray = smDetailsObject.optJSONArray("selectedNameList");
            String domainName = smDetailsObject.getString("domainName");
            ArrayList<String> objectGuidList = new ArrayList<>();
            ArrayList<String> nameList = new ArrayList<>();
            // When selectedNameList is present it must have at least as many entries as
            // selectedIdList, since it is read at the same index.
            for (int i = 0; i < selectedIdArray.length(); i++) {
                objectGuidList.add(selectedIdArray.getString(i));
                if (selectedNameArray != null) {
                    nameList.add(selectedNameArray.getString(i));
                }
            }
            // machineType defaults to 1 when the request omits it.
            long machineType = smDetailsObject.optInt("machineType", 1);
            // delete and the two recording actions match case-insensitively, while timePeriod must
            // match exactly; each branch differs only in the action passed and, for timePeriod,
            // the period value.
            if (actionName.equalsIgnoreCase("delete")) {
                // The last argument is the time period, which only the MODIFY_TIME_PERIOD_SM
                // branch sets; the others pass 0.
                smServerUpdater = new SMServerUpdater(objectGuidList, nameList, domainName, SMServerUpdateAction.DELETE_SM, machineType, (long) 0);
                SMServerUpdateHandler.updateSMServers(smServerUpdater);
            } else if (actionName.equalsIgnoreCase("enableSessionRecording")) {
                smServerUpdater = new SMServerUpdater(objectGuidList, nameList, domainName, SMServerUpdateAction.ENABLE_SM, machineType, (long) 0);
                SMServerUpdateHandler.updateSMServers(smServerUpdater);
            } else if (actionName.equalsIgnoreCase("disableSessionRecording")) {
                smServerUpdater = new SMServerUpdater(objectGuidList, nameList, domainName, SMServerUpdateAction.DISABLE_SM, machineType, (long) 0);
                SMServerUpdateHandler.updateSMServers(smServerUpdater);
            } else if (actionName.equals("timePeriod")) {
                Long timePeriod = smDetailsObject.getLong("timePeriod");
                smServerUpdater = new SMServerUpdater(objectGuidList, nameList, domainName, SMServerUpdateAction.MODIFY_TIME_PERIOD_SM, machineType, timePeriod);
                SMServerUpdateHandler.updateSMServers(smServerUpdater);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return smServerUpdater.getResultObject();
    }

    /*
    * This method Updates Session Monitor Time period
    * @parameters ArrayList<String>, String, boolean, Long
    * */

    public static void updateSMScheduleTime(ArrayList<String> objectGuidList, String action, boolean isEnableDisable, Long timePeriod) throws Exception {
        // 8 = "in" comparison
        DataObject schedulerTimeObject = DataObjectUtill.getDataObject(
                "AUDSMServerDetails",
                "OBJECT_GUID",
                objectGuidList.toArray(),
                8);
        if (!schedulerTimeObject.isEmpty()) {
            Iterator<Row> iterator = schedulerTimeObject.getRows("AUDSMServerDetails");
            while (iterator.hasNext()) {
                Row row = iterator.next();
                if (action.equals("timePeriod")) {
                    row.set("SCHEDULE_TIME", timePeriod);
                } else if (action.equals("enableSessionRecording") || action.equals("disableSessionRecording")) {
                    row.set("IS_ENABLED", isEnableDisable);
                }
                schedulerTimeObject.updateRow(row);
            }
            // One update call persists every changed row; nothing is written when no row matches.
            CommonUtil.getPersistence().update(schedulerTimeObject);
        }
    }

    /*
    * This method deletes the server from AUDSMServerDetails table
    * and sets SM_STATUS as False in AUDComputerEventRead / AUDDCEventRead table
    * */
    public static void deleteSMServers(ArrayList<String> objectGuidList) throws Exception {
        updateEventReadTable(objectGuidList, true, false);
        updateEventReadTable(objectGuidList, false, false);
        Criteria criteria = DataObjectUtill.generateCriteria(
                "AUDSMServerDetails",
                "OBJECT_GUID",
                objectGuidList.toArray(),
                8);
        CommonUtil.getPersistenceLite().delete(criteria);
    }

    /**
     * Sets SM_STATUS to ifConfigure on every row of the chosen table whose OBJECT_GUID is in the
     * list, and returns a map of the row IDs under SeverList plus a MachineType value. ifDCFlag
     * picks AUDDCEventRead and DOMAIN_CONTROLLER_ID, otherwise AUDComputerEventRead and
     * COMPUTER_ID.
     */
    public static HashMap<String, Object> updateEventReadTable(ArrayList<String> objectGuidList, boolean ifDCFlag, boolean ifConfigure) throws Exception {
        DataObject dataObject = null;
        String tablename = null;
        HashMap<String, Object> serverDetails = new HashMap<>();
        ArrayList<Long> serverIdList = new ArrayList<>();
        if (ifDCFlag) {
            Criteria criteria = DataObjectUtill.generateCriteria(
                    "AUDDCEventRead",
                    "OBJECT_GUID",
                    objectGuidList.toArray(),
                    8);
            dataObject = DataObjectUtill.getDataObjectFromCriteria("AUDDCEventRead", criteria);
            tablename = "AUDDCEventRead";
            // The domain-controller path always reports MachineType 1, even when no row matches.
            serverDetails.put("MachineType", 1L);
        } else {
            Criteria criteria = DataObjectUtill.generateCriteria(
                    "AUDComputerEventRead",
                    "OBJECT_GUID",
                    objectGuidList.toArray(),
                    8);
            dataObject = DataObjectUtill.getDataObjectFromCriteria("AUDComputerEventRead", criteria);
            tablename = "AUDComputerEventRead";
        }
        if (!dataObject.isEmpty()) {
            Iterator<Row> iterator = dataObject.getRows(tablename);
            while (iterator.hasNext()) {
                Row row = iterator.next();
                row.set("SM_STATUS", ifConfigure);
                if (ifDCFlag) {
                    serverIdList.add((Long) row.get("DOMAIN_CONTROLLER_ID"));
                } else {
                    serverIdList.add((Long) row.get("COMPUTER_ID"));
                    // Rewritten for each row, so the returned MachineType is the last computer
                    // row's MACHINE_TYPE; when no computer row matches, the key is absent.
                    serverDetails.put("MachineType", (Long) row.get("MACHINE_TYPE"));
                }
                dataObject.updateRow(row);
            }
            CommonUtil.getPersistence().update(dataObject);
        }
        // SeverList is always present, as an empty list when nothing matched.
        serverDetails.put("SeverList", serverIdList);
        return serverDetails;
    }

    /**
     * Returns every AUDSMServerDetails row for the exact domain name as a map, renaming
     * SCHEDULE_TIME to TIME_PERIOD and IS_ENABLED to SM_STATUS for callers.
     */
    public static ArrayList<HashMap<String, Object>> getSMServerListFromTable(String domainName) throws Exception {
        ArrayList<HashMap<String, Object>> serverList = new ArrayList<>();

        DataObject dataObject = DataObjectUtill.getDataObject(
                "AUDSMServerDetails",
                "DOMAIN_NAME",
                domainName,
                0);
        if (!dataObject.isEmpty()) {
            Iterator<Row> iterator = dataObject.getRows("AUDSMServerDetails");
            while (iterator.hasNext()) {
                HashMap<String, Object> hashMap = new HashMap<>();
                Row row = iterator.next();
                hashMap.put("UNIQUE_ID", row.get("UNIQUE_ID"));
                hashMap.put("SERVER_NAME", row.get("SERVER_NAME"));
                hashMap.put("SCREENSHOT_TIME_INTERVAL", row.get("SCREENSHOT_TIME_INTERVAL"));
                hashMap.put("TIME_READ", row.get("TIME_READ"));
                hashMap.put("TIME_PERIOD", row.get("SCHEDULE_TIME"));
                hashMap.put("STATUS", row.get("STATUS"));
                hashMap.put("DOMAIN_NAME", row.get("DOMAIN_NAME"));
                hashMap.put("OBJECT_GUID", row.get("OBJECT_GUID"));
                hashMap.put("ARCHIVE_OLDER_FRAMES", row.get("ARCHIVE_OLDER_FRAMES"));
                hashMap.put("SM_STATUS", row.get("IS_ENABLED"));
                hashMap.put("MACHINE_TYPE", row.get("MACHINE_TYPE"));
                serverList.add(hashMap);
            }
        }
        return serverList;
    }

    /**
     * Splits the chosen GUIDs by the ROLE column of ADSMComputerGeneralDetails: any role
     * containing DomainController goes to the domain-controller list, every other GUID to the
     * server list.
     */
    public static void addSMServers(ArrayList<String> selectedGuidList, ArrayList<Long> selectedIDList) throws Exception {
        ArrayList<String> dcGuidList = new ArrayList<>();
        ArrayList<String> serverGuidList = new ArrayList<>();

        // selectedIDList is not read; computer IDs are looked up again from the split GUID lists.
        DataObject dataObject = DataObjectUtill.getDataObject(
                "ADSMComputerGeneralDetails",
                "OBJECT_GUID",
                selectedGuidList.toArray(),
                8);
        if (!dataObject.isEmpty()) {
            Iterator<Row> iterator = dataObject.getRows("ADSMComputerGeneralDetails");
            while (iterator.hasNext()) {
                Row temp = iterator.next();
                String objectGuid = (String) temp.get("OBJECT_GUID");
                String role = (String) temp.get("ROLE");
                if (role.contains("DomainController")) {
                    dcGuidList.add(objectGuid);
                    continue;
                }
                serverGuidList.add(objectGuid);
            }
        }
        if (dcGuidList.size() > 0) {
            // The boolean arguments passed to getComputerIdFromObjectGuid and
            // enableSessionMonitoring match the group: true for domain controllers, false for
            // servers.
            ArrayList<Long> selectedDCIDList = AgentUtil.getComputerIdFromObjectGuid(dcGuidList, true, false);
            SMEnabler.enableSessionMonitoring(dcGuidList, selectedDCIDList, 1L, true);
        } else if (serverGuidList.size() > 0) {
            ArrayList<Long> selectedServerIDList = AgentUtil.getComputerIdFromObjectGuid(serverGuidList, false, false);
            SMEnabler.enableSessionMonitoring(serverGuidList, selectedServerIDList, 16L, false);
        }
    }

    /**
     * Re-enables GUIDs that already have an AUDSMServerDetails row and removes them from the
     * caller's list, so afterwards the list holds only GUIDs with no row. Example: input [a, b, c]
     * with rows for a and c sets IS_ENABLED on a and c and leaves the list as [b].
     */
    public static void updateExistingSMServerStatus(ArrayList<String> objectGuidList) throws Exception {
        ArrayList<String> configuredList = new ArrayList<>();
        Row row = null;
        DataObject dataObject = DataObjectUtill.getDataObject(
                "AUDSMServerDetails",
                "OBJECT_GUID",
                objectGuidList.toArray(),
                8);
        if (!dataObject.isEmpty()) {
            Iterator<Row> iterator = dataObject.getRows("AUDSMServerDetails");
            while (iterator.hasNext()) {
                row = iterator.next();
                row.set("IS_ENABLED", true);
                configuredList.add((String) row.get("OBJECT_GUID"));
                dataObject.updateRow(row);
            }
            CommonUtil.getPersistence().update(dataObject);
        }
        // remove(Object) drops only the first match, so a GUID listed twice in the input keeps one
        // copy.
        for (int i = 0; i < configuredList.size(); i++) {
            objectGuidList.remove(configuredList.get(i));
        }
    }

    /**
     * Appends one tab descriptor whose id and name are built from its cvId, e.g. tabId_55060,
     * #tabId_55060 and tabName_55060; the three tab builders differ only in cvId and display
     * label.
     */
    private void updateMSParams(JSONArray tabList) {
        Long cvId = 55060L;
        JSONObject tabObject = new JSONObject();
        JSONObject tabInputParams = new JSONObject();
        tabInputParams.put("tabDisplayName", rb.getString("adap.reports.view_computers.tab_heading.member_servers"));
        tabInputParams.put("cvId", cvId);
        tabInputParams.put("objectClass", "computer");
        tabInputParams.put("tabId", "tabId_" + cvId);
        // tabIdh is tabId with a leading #, the form of an element-id selector.
        tabInputParams.put("tabIdh", "#tabId_" + cvId);
        tabInputParams.put("tabName", "tabName_" + cvId);
        tabInputParams.put("showSearch", true);
        tabInputParams.put("showSearchMethod", "searchAction");
        tabInputParams.put("showSearchTooltip", rb.getString("adap.actions.search"));
        tabObject.put("tabInputParams", tabInputParams);
        tabList.put(tabObject);
    }

    /**
     * Same layout as the member-server tab, with cvId 55061 and the Workstations label.
     */
    private void updateWSParams(JSONArray tabList) {
        Long cvId = 55061L;
        JSONObject tabObject = new JSONObject();
        JSONObject tabInputParams = new JSONObject();
        tabInputParams.put("tabDisplayName", rb.getString("Workstations"));
        tabInputParams.put("cvId", cvId);
        tabInputParams.put("objectClass", "computer");
        tabInputParams.put("tabId", "tabId_" + cvId);
        tabInputParams.put("tabIdh", "#tabId_" + cvId);
        tabInputParams.put("tabName", "tabName_" + cvId);
        tabInputParams.put("showSearch", true);
        tabInputParams.put("showSearchMethod", "searchAction");
        tabInputParams.put("showSearchTooltip", rb.getString("adap.actions.search"));
        tabObject.put("tabInputParams", tabInputParams);
        tabList.put(tabObject);
    }

    /**
     * Same layout again, with cvId 55062 and the Domaincontrollers label.
     */
    private void updateDCParams(JSONArray tabList) {
        Long cvId = 55062L;
        JSONObject tabObject = new JSONObject();
        JSONObject tabInputParams = new JSONObject();
        tabInputParams.put("tabDisplayName", rb.getString("Domaincontrollers"));
        tabInputParams.put("cvId", cvId);
        tabInputParams.put("objectClass", "computer");
        tabInputParams.put("tabId", "tabId_" + cvId);
        tabInputParams.put("tabIdh", "#tabId_" + cvId);
        tabInputParams.put("tabName", "tabName_" + cvId);
        tabInputParams.put("showSearch", true);
        tabInputParams.put("showSearchMethod", "searchAction");
        tabInputParams.put("showSearchTooltip", rb.getString("adap.actions.search"));
        tabObject.put("tabInputParams", tabInputParams);
        tabList.put(tabObject);
    }

    /**
     * Adds one tab per bit set in machineType, always in the order domain controllers, member
     * servers, workstations. Example: 0x11 (17) gives the domain-controller tab then the
     * member-server tab; 0x1000 gives only the workstation tab; 0 gives an empty list.
     */
    public JSONObject getServerInputModalList(Integer machineType, AdventNetResourceBundle rb) throws Exception {
        JSONArray tabList = new JSONArray();
        JSONObject serverTabMap = new JSONObject();
        JSONObject tabObject = new JSONObject();
        // machineType bits: 0x1 domain controllers, 0x10 member servers, 0x1000 workstations
        if ((machineType & 0x1) == 0x1) {
            updateDCParams(tabList);
        }
        if ((machineType & 0x10) == 0x10) {
            updateMSParams(tabList);
        }
        if ((machineType & 0x1000) == 0x1000) {
            updateWSParams(tabList);
        }
        // The tabs are returned under inputModalList.
        serverTabMap.put("inputModalList", tabList);
        return serverTabMap;
    }

    /*
    * sets TIME_READ as the last polled time in AUDSMServerDetails table
    * @parameter JSONObject,String
    * @return boolean
    * */
    public static boolean updateSMScheduledRunTime(JSONObject readObject, String objectGuid) {
        boolean isUpdated = false;
        try {
            JSONObject sMonitorObject = readObject.getJSONObject("SessionMonitoring");
            DataObject dataObject = DataObjectUtill.getDataObject(
                    "AUDSMServerDetails",
                    "OBJECT_GUID",
                    objectGuid,
                    0);
            if (!dataObject.isEmpty()) {
                Row row = dataObject.getRow("AUDSMServerDetails");
                row.set("TIME_READ", sMonitorObject.get("TIME_MILLIS"));
                dataObject.updateRow(row);
                CommonUtil.getPersistence().update(dataObject);
                isUpdated = true;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return isUpdated;
    }

    /**
     * Builds five name/value pairs in a fixed order: start time, end time, user name, duration and
     * session ID. Both times are passed to formatDate as the decimal string of their millisecond
     * values. If a step throws, the pairs already added are still returned.
     */
    public static JSONArray updateSessionData(long startTime, long endTime, long sessionId, String userName, String duration) {
        JSONArray sessionDetails = new JSONArray();
        try {
            sessionDetails.put(sessionDataUpdater(SMConstants.START_TIME_INTER, SMonitorUtil.formatDate(String.valueOf(startTime))));
            sessionDetails.put(sessionDataUpdater(SMConstants.END_TIME_INTER, SMonitorUtil.formatDate(String.valueOf(endTime))));
            sessionDetails.put(sessionDataUpdater(SMConstants.USER_NAME_INTER, userName));
            sessionDetails.put(sessionDataUpdater(SMConstants.DURATION_INTER, duration));
            sessionDetails.put(sessionDataUpdater(SMConstants.SESSION_ID_INTER, sessionId));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return sessionDetails;
    }

    /**
     * Wraps one field as {"name": key, "value": value}, the shape each entry of the session
     * details array takes.
     */
    private static JSONObject sessionDataUpdater(String key, Object value) throws Exception {
        JSONObject sessionData = new JSONObject();
        sessionData.put("name",key);
        sessionData.put("value",value);
        return sessionData;
    }

    /**
     * Returns the subset of the given GUIDs that already have an AUDSMServerDetails row, in the
     * order the rows come back; an empty result means none are configured.
     */
    public static ArrayList<String> getExistingSMServers(ArrayList<String> objectGuidList) throws Exception {
        ArrayList<String> existList = new ArrayList<>();
        DataObject dataObject = DataObjectUtill.getDataObject(
                "AUDSMServerDetails",
                "OBJECT_GUID",
                objectGuidList.toArray(),
                8);
        if (!dataObject.isEmpty()) {
            Iterator<Row> iterator = dataObject.getRows("AUDSMServerDetails");
            while (iterator.hasNext()) {
                Row row = iterator.next();
                existList.add((String) row.get("OBJECT_GUID"));
            }
        }
        return existList;
    }
    /**
     * Returns true when the GUID has an AUDSMServerDetails row and, in that case, also sets
     * IS_ENABLED to true on the first row and persists it; with no row nothing is written and
     * false is returned.
     */
    public static boolean getSMStatus(String objectGuid) throws Exception {
        boolean smStatus=false;
        DataObject dataObject=DataObjectUtill.getDataObject("AUDSMServerDetails","OBJECT_GUID",objectGuid,0);
        if(!dataObject.isEmpty()){
            Row row = dataObject.getRow("AUDSMServerDetails");
            smStatus=true;
            row.set("IS_ENABLED",true);
            dataObject.updateRow(row);
            CommonUtil.getPersistence().update(dataObject);
        }
        return smStatus;

    }

}
