/*
 * Persists and reads NetApp vserver settings and their volume junction paths in two tables keyed
 * by OBJECT_GUID, through the CommonUtil persistence layer. The writers merge NetAppVserver fields
 * or an option map into the single vserver row, or move the last-read event-file time forward. The
 * readers turn that row into a display list, a JSON object or Properties. Most methods clear and
 * then set the static errMessage, and updateEntry and updateVserverName also copy it onto the
 * NetAppVserver they were given. deleteEntry removes rows from both tables, and getNaVserverRow
 * builds the generic file-server row for a vserver.
 */
package com.adventnet.sym.adsm.auditing.server.fileaudit.nas.netapp;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.UpdateQuery;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.auditing.server.fileaudit.FileServerHandler;
import com.adventnet.sym.adsm.common.server.i18n.AdventNetResourceBundle;
import com.adventnet.sym.adsm.common.server.i18n.ResourceBundleMgr;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public class NetAppVserverDBHandler {

    /**
     * Shared by every caller: most methods reset it to null and then leave either a success
     * message or the caught exception's message, so it holds the outcome of whichever call ran
     * last.
     */
    public static String errMessage = null;
    private static Logger logger = Logger.getLogger(NetAppVserver.class.getName());
    private static AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle();
    private static String netappVserverTableName = "AUDNetAppVserverDetails";
    private static String netappVolumeTableName = "AUDNetappVolumeDetails";

    /**
     * Upserts the vserver row for naServer.guid. It loads the row, or creates a new Row when none
     * exists and sets OBJECT_GUID only in that case, copies the connection fields, and writes with
     * add or update. It returns false on any exception, and in both cases stores errMessage on
     * naServer.
     */
    public static boolean updateEntry(NetAppVserver naServer) {
        errMessage = null;
        boolean isSuccess = true;
        try {
            Criteria criteria = new Criteria(Column.getColumn(netappVserverTableName, "OBJECT_GUID"), (Object) naServer.guid, 0);
            DataObject navObj = CommonUtil.getPersistence().get(netappVserverTableName, criteria);
            Row row = navObj.isEmpty() ? new Row(netappVserverTableName) : navObj.getRow(netappVserverTableName);
            row.set("USER_NAME", (Object) naServer.username);
            row.set("PASSWORD", (Object) naServer.password);
            // The stored UNC path is replaced only when one already exists, a new one is given,
            // and either the stored path points at a c$ share or the junction path has changed
            // (compared ignoring case); e.g. stored \\h\vol\log with stored junction /a and a new
            // junction /a keeps the stored path.
            if(row.get("EVT_FILE_UNC_PATH") != null && naServer.evtFileUncPath != null) {
                String oldVal = row.getString("EVT_FILE_UNC_PATH");
                // Read before the junction is overwritten below, so the comparison uses the stored
                // value rather than the new one.
                String oldJunctionVal = row.getString("EVT_FILE_JUNCTION_PATH");
                if((oldVal.contains("c$") || oldVal.contains("C$")) || ( oldJunctionVal != null && !oldJunctionVal.equalsIgnoreCase(naServer.evtFileJunctionPath)) ) {
                    row.set("EVT_FILE_UNC_PATH", (Object) naServer.evtFileUncPath);
                }
            }
            // A null junction path or aggregate name keeps the stored value, while the other
            // fields here are overwritten even with null.
            if(naServer.evtFileJunctionPath != null) {
                row.set("EVT_FILE_JUNCTION_PATH", (Object) naServer.evtFileJunctionPath);
            }
            row.set("MSG_DLL_FILE", (Object) naServer.evtMsgDllFileName);
            row.set("MANAGEMENT_IP", (Object) naServer.mgntIp);
            row.set("MANAGEMENT_IP_TYPE", (Object) naServer.mgntIpType);
            row.set("PORT_NO", (Object) naServer.portNo);
            row.set("IS_HTTP", (Object) naServer.isHttp);
            row.set("VSERVER_NAME", (Object) naServer.vserverName);
            if (naServer.aggrName != null) {
                row.set("EVT_AGGREGATE_NAME", (Object) naServer.aggrName);
            }
            if (navObj.isEmpty()) {
                row.set("OBJECT_GUID", (Object) naServer.guid);
                navObj.addRow(row);
            } else {
                navObj.updateRow(row);
            }
            CommonUtil.getPersistence().update(navObj);
            errMessage = "Updated in DB successfully";
        }
        catch (Exception e) {
            errMessage = e.getMessage();
            isSuccess = false;
            e.printStackTrace();
        }
        naServer.errMessage = errMessage;
        return isSuccess;
    }

    /**
     * Updates only VSERVER_NAME for the row matching naServer.guid with a direct update query,
     * without loading the row first. A null or empty name returns false at once and leaves
     * errMessage and naServer.errMessage untouched.
     */
    public static boolean updateVserverName(NetAppVserver naServer) {
        if ((naServer.vserverName == null || naServer.vserverName.isEmpty())) {
            return false;
        }
        errMessage = null;
        boolean isSuccess = true;
        logger.log(Level.INFO, "Going to update vserver details for vserver:" + naServer.cifsHostName);
        try {
            UpdateQuery query = new UpdateQueryImpl(netappVserverTableName);
            Criteria criteria = new Criteria(Column.getColumn(netappVserverTableName, "OBJECT_GUID"), (Object) naServer.guid, 0);
            query.setCriteria(criteria);
            query.setUpdateColumn("VSERVER_NAME", (Object) naServer.vserverName);
            CommonUtil.getPersistenceLite().update(query);
            errMessage = "Updated in DB successfully";
        }
        catch (Exception e) {
            errMessage = e.getMessage();
            isSuccess = false;
            e.printStackTrace();
        }
        naServer.errMessage = errMessage;
        if(!isSuccess) {
            logger.log(Level.INFO, "Error updating vserver name for vserver:" + naServer.cifsHostName);
        } else {
            logger.log(Level.INFO, "Successfully updated vserver name for vserver:" + naServer.cifsHostName);
        }
        return isSuccess;
    }

    /**
     * Builds NAME/VALUE maps for showing a vserver's audit settings. Labels come from the resource
     * bundle, except the fixed first entry, and null columns show as "-". It gives seven entries
     * when ROTATE_BASED_ON is exactly "size", ending with the rotate size. Otherwise it gives
     * eleven, ending with the month, day of week, day, hour and minute schedule. No matching row
     * gives an empty list, and on an exception the stack trace is printed and the entries already
     * added are returned.
     */
    public static ArrayList<HashMap<String, Object>> getNetAppAuditSettings(String filerGUID) throws Exception {
        ArrayList<HashMap<String, Object>> rowList = new ArrayList<HashMap<String, Object>>();
        try {
            Criteria criteria2 = new Criteria(Column.getColumn(netappVserverTableName, "OBJECT_GUID"), (Object) filerGUID, 0);
            DataObject nfObj = CommonUtil.getPersistence().get(netappVserverTableName, criteria2);
            if (!nfObj.isEmpty()) {
                HashMap<String, Object> row0 = new HashMap<String, Object>();
                HashMap<String, Object> row1 = new HashMap<String, Object>();
                HashMap<String, Object> row2 = new HashMap<String, Object>();
                HashMap<String, Object> row3 = new HashMap<String, Object>();
                HashMap<String, Object> row4 = new HashMap<String, Object>();
                HashMap<String, Object> row5 = new HashMap<String, Object>();
                HashMap<String, Object> row6 = new HashMap<String, Object>();
                Row row = nfObj.getRow(netappVserverTableName);

                row0.put("NAME", (Object) "CIFS SERVER TYPE");
                row0.put("VALUE", (Object) "CLUSTER MODE(VSERVER)");

                row1.put("NAME", (Object) rb.getString("adap.NetAppEventLogViewer.IS_FILE_AUDIT_ENABLED"));
                row1.put("VALUE", (row.get("IS_FILE_AUDIT_ENABLED") == null) ? "-" : row.get("IS_FILE_AUDIT_ENABLED"));

                row2.put("NAME", (Object) rb.getString("adap.NetAppEventLogViewer.EVT_FILE_JUNCTION_PATH"));
                row2.put("VALUE", (row.get("EVT_FILE_JUNCTION_PATH") == null) ? "-" : row.get("EVT_FILE_JUNCTION_PATH"));

                row3.put("NAME", (Object) rb.getString("adap.NetAppEventLogViewer.EVT_FILE_FORMAT"));
                row3.put("VALUE", (row.get("EVT_FILE_FORMAT") == null) ? "-" : row.get("EVT_FILE_FORMAT"));

                row4.put("NAME", (Object) rb.getString("adap.NetAppEventLogViewer.ROTATE_LIMIT"));
                row4.put("VALUE", (row.get("ROTATE_LIMIT") == null) ? "-" : row.get("ROTATE_LIMIT"));

                row5.put("NAME", (Object) rb.getString("adap.NetAppEventLogViewer.ROTATE_BASED_ON"));
                row5.put("VALUE", (row.get("ROTATE_BASED_ON") == null) ? "-" : row.get("ROTATE_BASED_ON"));

                rowList.add(row0);
                rowList.add(row1);
                rowList.add(row2);
                rowList.add(row3);
                rowList.add(row4);
                rowList.add(row5);
                // The match is case-sensitive, so any other value, including "Size", falls to the
                // schedule branch, which reuses row6 for the month.
                if (row.get("ROTATE_BASED_ON") != null && row.get("ROTATE_BASED_ON").equals("size")) {
                    row6.put("NAME", (Object) rb.getString("adap.NetAppEventLogViewer.ROTATE_SIZE"));
                    row6.put("VALUE", (row.get("ROTATE_SIZE") == null) ? "-" : row.get("ROTATE_SIZE"));
                    rowList.add(row6);
                } else {
                    HashMap<String, Object> row7 = new HashMap<String, Object>();
                    HashMap<String, Object> row8 = new HashMap<String, Object>();
                    HashMap<String, Object> row9 = new HashMap<String, Object>();
                    HashMap<String, Object> row10 = new HashMap<String, Object>();

                    row6.put("NAME", (Object) rb.getString("adap.NetAppEventLogViewer.ROTATE_SCHEDULE_MONTH"));
                    row6.put("VALUE", (row.get("ROTATE_SCHEDULE_MONTH") == null) ? "-" : row.get("ROTATE_SCHEDULE_MONTH"));

                    row7.put("NAME", (Object) rb.getString("adap.NetAppEventLogViewer.ROTATE_SCHEDULE_DAYOFWEEK"));
                    row7.put("VALUE", (row.get("ROTATE_SCHEDULE_DAYOFWEEK") == null) ? "-" : row.get("ROTATE_SCHEDULE_DAYOFWEEK"));

                    row8.put("NAME", (Object) rb.getString("adap.NetAppEventLogViewer.ROTATE_SCHEDULE_DAY"));
                    row8.put("VALUE", (row.get("ROTATE_SCHEDULE_DAY") == null) ? "-" : row.get("ROTATE_SCHEDULE_DAY"));

                    row9.put("NAME", (Object) rb.getString("adap.NetAppEventLogViewer.ROTATE_SCHEDULE_HOUR"));
                    row9.put("VALUE", (row.get("ROTATE_SCHEDULE_HOUR") == null) ? "-" : row.get("ROTATE_SCHEDULE_HOUR"));

                    row10.put("NAME", (Object) rb.getString("adap.NetAppEventLogViewer.ROTATE_SCHEDULE_MINUTE"));
                    row10.put("VALUE", (row.get("ROTATE_SCHEDULE_MINUTE") == null) ? "-" : row.get("ROTATE_SCHEDULE_MINUTE"));

                    rowList.add(row6);
                    rowList.add(row7);
                    rowList.add(row8);
                    rowList.add(row9);
                    rowList.add(row10);
                }
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        return rowList;
    }

    /**
     * Copies each option onto the existing vserver row, using the key as the column name. With no
     * matching row nothing is written, yet true is returned with the success message. Unlike the
     * other updateEntry, it sets errMessage on no NetAppVserver.
     */
    public static boolean updateEntry(String hostGuid, HashMap<String, String> auditOptions) throws Exception {
        errMessage = null;
        boolean isSuccess = true;
        try {
            Criteria criteria = new Criteria(Column.getColumn(netappVserverTableName, "OBJECT_GUID"), (Object) hostGuid, 0);
            DataObject nfObj = CommonUtil.getPersistence().get(netappVserverTableName, criteria);
            if (!nfObj.isEmpty()) {
                Row row = nfObj.getRow(netappVserverTableName);
                if (row != null) {
                    Set keyValueSet = auditOptions.keySet();
                    Iterator iterator = keyValueSet.iterator();
                    while (iterator.hasNext()) {
                        String key = (String)iterator.next();
                        // A stored UNC path is kept unless it points at a c$ share; e.g. stored
                        // \\h\c$\log is replaced while stored \\h\audit\log is not. A row with no
                        // stored path takes the new value.
                        if(key.equalsIgnoreCase("EVT_FILE_UNC_PATH") && row.get(key) != null ) {
                            String oldVal = row.getString(key);
                            if (!oldVal.contains("c$") && !oldVal.contains("C$"))
                                continue;
                        }
                        Object keyValue = auditOptions.get(key);
                        row.set(key, (Object)keyValue);
                    }
                    nfObj.updateRow(row);
                }
                CommonUtil.getPersistence().update(nfObj);
            }
            errMessage = "Updated in DB successfully";
        }
        catch (Exception e) {
            errMessage = e.getMessage();
            isSuccess = false;
            e.printStackTrace();
        }
        return isSuccess;
    }

    /**
     * Moves LAST_READ_EVT_FILE_TIME forward only: with 1000 stored, "1500" is written, while "900"
     * is skipped and still returns true. A null stored time or a non-numeric evtFileTime ends in
     * the catch and returns false.
     */
    public static boolean updateLastReadEvtFileTime(String hostGuid, String evtFileTime) {
        errMessage = null;
        boolean isSuccess = true;
        try {
            Criteria criteria = new Criteria(Column.getColumn(netappVserverTableName, "OBJECT_GUID"), (Object) hostGuid, 0);
            DataObject nfObj = CommonUtil.getPersistence().get(netappVserverTableName, criteria);
            if (!nfObj.isEmpty()) {
                Row row = nfObj.getRow(netappVserverTableName);
                logger.log(Level.INFO, "Existing Time is " + row.get("LAST_READ_EVT_FILE_TIME"));
                Long time = (Long)row.get("LAST_READ_EVT_FILE_TIME");
                Long lastReadFileTime = Long.parseLong(evtFileTime);
                if (lastReadFileTime > time) {
                    row.set("LAST_READ_EVT_FILE_TIME", (Object)lastReadFileTime);
                    nfObj.updateRow(row);
                    CommonUtil.getPersistence().update(nfObj);
                }
            }
            errMessage = "Updated in DB successfully";
        }
        catch (Exception e) {
            errMessage = e.getMessage();
            isSuccess = false;
            e.printStackTrace();
        }
        return isSuccess;
    }

    /**
     * Removes the vserver rows first and then the volume rows whose OBJECT_GUID matches any of the
     * given GUIDs. Any exception is caught and returns false with errMessage set, so the throws
     * clause is never used.
     */
    public static boolean deleteEntry(String[] hostGuid) throws Exception {
        errMessage = null;
        boolean isSuccess = true;
        try {
            Criteria criteria = new Criteria(Column.getColumn(netappVserverTableName, "OBJECT_GUID"), (Object) hostGuid, 8);
            CommonUtil.getPersistenceLite().delete(criteria);
            criteria = new Criteria(Column.getColumn(netappVolumeTableName, "OBJECT_GUID"), (Object) hostGuid, 8);
            CommonUtil.getPersistenceLite().delete(criteria);
            errMessage = "Deleted entries from DB successfully";
        }
        catch (Exception e) {
            errMessage = e.getMessage();
            isSuccess = false;
            e.printStackTrace();
        }
        return isSuccess;
    }

    /**
     * Builds a JSON view of the vserver row. Named columns go under camelCase keys, the password
     * is always sent empty, protocol is "http" when IS_HTTP is true and "https" otherwise, and
     * fixed rotation defaults are added. An empty object comes back when no row matches. On an
     * exception the partly filled object is returned with errMessage set.
     */
    public static JSONObject getPropertiesEmber(String hostGuid) {
		errMessage = null;
		JSONObject netApp = null;
		ArrayList<String> bigintCols = new ArrayList<String>(Arrays.asList("ROTATE_LIMIT"));
		ArrayList<String> intCols = new ArrayList<String>(Arrays.asList("EVT_FILE_FETCH_MODE"));
		// Columns listed here are already sent under their own keys, so the loop below skips them;
		// because PASSWORD is listed, the stored password is never copied by that loop.
		ArrayList<String> filledCols = new ArrayList<String>(Arrays.asList("USER_NAME", "PASSWORD", "EVT_FILE_UNC_PATH", "EVT_FILE_JUNCTION_PATH", "MSG_DLL_FILE", "MANAGEMENT_IP", "MANAGEMENT_IP_TYPE", "PORT_NO", "IS_HTTP", "EVT_AGGREGATE_NAME"));
		try {
			netApp = new JSONObject();
			Criteria criteria = new Criteria(Column.getColumn(netappVserverTableName, "OBJECT_GUID"), (Object) hostGuid, 0);
			DataObject nfObj = CommonUtil.getPersistence().get(netappVserverTableName, criteria);
			if (!nfObj.isEmpty()) {
				Row row = nfObj.getRow(netappVserverTableName);
				netApp.put("userName", (String)row.get("USER_NAME"));
				netApp.put("password", ""); // do not fill password
				netApp.put("evtFileUncPath", (String)row.get("EVT_FILE_UNC_PATH"));
				netApp.put("evtFileJunctionPath", (String)row.get("EVT_FILE_JUNCTION_PATH"));
				netApp.put("evtMsgDllFileName", (String)row.get("MSG_DLL_FILE"));
				netApp.put("mgntIp", (String)row.get("MANAGEMENT_IP"));
				netApp.put("cifsVserverMgntIpType", (String)row.get("MANAGEMENT_IP_TYPE"));
				netApp.put("portNo", (Integer)row.get("PORT_NO"));
				// Unboxing a null IS_HTTP throws, which ends in the catch with only the keys put
				// so far.
				boolean isHttp = (Boolean)row.get("IS_HTTP");
				if(isHttp) {
					netApp.put("protocol", "http");
				} else {
					netApp.put("protocol", "https");
				}
				netApp.put("aggrName", (Object)row.get("EVT_AGGREGATE_NAME"));
				netApp.put("naVserverDefRotType", "size");
				netApp.put("naVserverDefFileCnt", "10");
				netApp.put("naVserverDefFileSize", "200MB");
				netApp.put("naVserverDefFilePath", "/cifs_audit_log");

				// Every other non-null column, OBJECT_GUID and VSERVER_NAME included, goes in
				// under its raw name: EVT_FILE_FETCH_MODE as Integer, ROTATE_LIMIT as Long and the
				// rest as strings.
				ArrayList<String> colList = new ArrayList<String>(row.getColumns());
				for (String col : colList) {					
					if(row.get(col) != null && !filledCols.contains(col)) {
						if(intCols.contains(col)) {
							netApp.put(col, (Integer) row.get(col));
						} else if(bigintCols.contains(col)) {
							netApp.put(col, (Long) row.get(col));
						} else {
							netApp.put(col, row.get(col).toString());
						}					
					}
				}
				
			}
		}
		catch (Exception ex) {
			errMessage = ex.getMessage();
			ex.printStackTrace();
		}
		return netApp;
	}
    
    /**
     * Returns the vserver row's non-null columns under their raw column names. IS_HTTP stays
     * Boolean, PORT_NO and EVT_FILE_FETCH_MODE stay Integer, ROTATE_LIMIT stays Long, and all
     * other values become strings. Properties.getProperty returns null for non-String values, so
     * callers read those typed columns with get. Unlike getPropertiesEmber, the password is
     * included. The result is empty when no row matches.
     */
    public static Properties getProperties(String hostGuid) {
        errMessage = null;
        Properties netApp = null;
        ArrayList<String> booleanCols = new ArrayList<String>(Arrays.asList("IS_HTTP"));
        ArrayList<String> bigintCols = new ArrayList<String>(Arrays.asList("ROTATE_LIMIT"));
        ArrayList<String> intCols = new ArrayList<String>(Arrays.asList("PORT_NO", "EVT_FILE_FETCH_MODE"));
        try {
            netApp = new Properties();
            Criteria criteria = new Criteria(Column.getColumn(netappVserverTableName, "OBJECT_GUID"), (Object) hostGuid, 0);
            DataObject nfObj = CommonUtil.getPersistence().get(netappVserverTableName, criteria);
            if (!nfObj.isEmpty()) {
                Row row = nfObj.getRow(netappVserverTableName);
                ArrayList<String> colList = new ArrayList<String>(row.getColumns());
                for (String col : colList) {
                    // Skipping nulls also matters because Properties, being a Hashtable, rejects
                    // null values.
                    if(row.get(col) != null) {
                        if(booleanCols.contains(col)) {
                            netApp.put(col, (Boolean) row.get(col));
                        }else if(intCols.contains(col)) {
                            netApp.put(col, (Integer) row.get(col));
                        } else if(bigintCols.contains(col)) {
                            netApp.put(col, (Long) row.get(col));
                        }else {
                            netApp.put(col, row.get(col).toString());
                        }
                    }
                }
            }
        }
        catch (Exception ex) {
            errMessage = ex.getMessage();
            ex.printStackTrace();
        }
        return netApp;
    }

    /**
     * Syncs volume junction paths for a vserver. Stored volumes found in volumeDetails get their
     * JUNCTION_PATH updated and are removed from the map, then the remaining entries are inserted
     * as new rows, while stored volumes absent from the map are left as they are. E.g. stored vol1
     * and vol2 with a map of vol1 and vol3 updates vol1, keeps vol2, inserts vol3, and leaves only
     * vol3 in the caller's map.
     */
    public static void updateVolumes(String objectGUID, HashMap<String, HashMap<String, Object>> volumeDetails) throws DataAccessException {
        SelectQuery query = new SelectQueryImpl(Table.getTable("AUDNetappVolumeDetails"));
        query.addSelectColumn(Column.getColumn("AUDNetappVolumeDetails", "*"));
        query.setCriteria(new Criteria(Column.getColumn("AUDNetappVolumeDetails", "OBJECT_GUID"), (Object)objectGUID, 2, false));
        DataObject dataObject = CommonUtil.getPersistence().get(query);
        Iterator rows = dataObject.getRows("AUDNetappVolumeDetails");
        while (rows.hasNext()) {
            Row row = (Row)rows.next();
            String volumeName = (String)row.get("VOLUME_NAME");
            if (volumeDetails.containsKey(volumeName)) {
                row.set("JUNCTION_PATH", (Object)volumeDetails.get(volumeName).get("JUNCTION_PATH"));
                dataObject.updateRow(row);
                // Removing matched names keeps the insert loop below from adding them a second
                // time.
                volumeDetails.remove(volumeName);
            }
        }
        CommonUtil.getPersistence().update(dataObject);
        // A fresh DataObject holds only the new rows, so the rows already updated are not written
        // again by the add.
        dataObject = CommonUtil.getPersistence().constructDataObject();
        for (String volumeName : volumeDetails.keySet()) {
            Row row = new Row("AUDNetappVolumeDetails");
            row.set("OBJECT_GUID", (Object)objectGUID);
            row.set("VOLUME_NAME", (Object)volumeName);
            row.set("JUNCTION_PATH", (Object)volumeDetails.get(volumeName).get("JUNCTION_PATH"));
            dataObject.addRow(row);
        }
        CommonUtil.getPersistence().add(dataObject);
    }

    /**
     * Fills the generic file-server row from the vserver's hashtable. It then overrides the OS
     * name, version and fetch mode with fixed values and points WINDOWS_DIR at the host's c$
     * share; e.g. a cifsHostName of svm1 gives \\svm1\c$\.
     */
    public static Row getNaVserverRow(DataObject dataObj, NetAppVserver naVserver) throws Exception {
        Row fsRow = FileServerHandler.getFileServerRow(dataObj, naVserver.getHashtable(), 524288L);
        fsRow.set("OS_NAME", (Object)"Data ONTAP Cluster");
        fsRow.set("WINDOWS_DIR", (Object)("\\\\" + naVserver.cifsHostName + "\\c$\\"));
        fsRow.set("OS_VERSION", (Object)"6.0");
        fsRow.set("EVENT_FETCH_MODE", (Object)1);
        return fsRow;
    }
}
