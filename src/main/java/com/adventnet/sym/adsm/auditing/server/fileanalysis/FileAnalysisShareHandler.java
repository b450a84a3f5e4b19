/*
 * Keeps track of file-share locations chosen for file analysis, linking general share records
 * (ADSMShareGeneralDetails) to SACL detail rows (AUDShareSACLDetails) and to per-server share rows
 * (AUDFileAnalysisShare). Most methods work in two steps: they first gather LOCATION strings from
 * the SACL table, often joined on SACL_ID to the share table and filtered by a server ID, and then
 * use that list as a criterion against the general share table. addSaclDetails creates missing
 * SACL rows, getShareLocationsIds creates missing share rows and returns their IDs, and
 * deleteFileShares removes share rows and their file rows. The remaining methods build the
 * share-selection wizard page and serve its counts and pages, with the count and the page
 * filtering on the same gathered locations.
 */
package com.adventnet.sym.adsm.auditing.server.fileanalysis;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.Range;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.common.server.i18n.AdventNetResourceBundle;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public class FileAnalysisShareHandler {
	/**
	 * Logger named by the simple class name; most methods log failures here, and others print the
	 * stack trace instead.
	 */
	private static Logger logger = Logger.getLogger(FileAnalysisShareHandler.class.getSimpleName());

    /**
     * Inserts one AUDShareSACLDetails row for each requested location that has no SACL row yet for
     * this domain and host; failures are logged and swallowed, so the caller cannot tell whether
     * anything was added.
     */
    public static void addSaclDetails(String domainName, ArrayList<String> shares, String serverName) {
        try {
            // Works on a shallow copy so that the removeAll below does not shrink the caller's
            // list.
            ArrayList<String> shareLocations = (ArrayList<String>) shares.clone();
            SelectQuery query = new SelectQueryImpl(Table.getTable("AUDShareSACLDetails"));
            query.addSelectColumn(Column.getColumn("AUDShareSACLDetails", "SACL_ID"));
            query.addSelectColumn(Column.getColumn("AUDShareSACLDetails", "LOCATION"));
            Criteria criteria = new Criteria(Column.getColumn("AUDShareSACLDetails", "DOMAIN_NAME"), domainName, 0);
            criteria = criteria.and(new Criteria(Column.getColumn("AUDShareSACLDetails", "HOST_COMPUTER"), serverName, 0));
            query.setCriteria(criteria);
            DataObject dataObject = CommonUtil.getPersistence().get(query);
            ArrayList<String> locations = new ArrayList<String>();
            if(!dataObject.isEmpty()) {
            	Iterator rows = dataObject.getRows("AUDShareSACLDetails");
            	while(rows.hasNext()) {
            		Row row = (Row)rows.next();
            		locations.add((String)row.get("LOCATION"));
            	}
            }
            // Drops every entry that already has a SACL row, duplicates included. Example: shares
            // [A, B, C] with an existing row for B leaves [A, C], so only A and C are looked up
            // and inserted.
            shareLocations.removeAll(locations);
            if (!shareLocations.isEmpty()) {
                query = new SelectQueryImpl(Table.getTable("ADSMShareGeneralDetails"));
                query.addSelectColumn(Column.getColumn("ADSMShareGeneralDetails", "SHARE_ID"));
                query.addSelectColumn(Column.getColumn("ADSMShareGeneralDetails", "SHARE_NAME"));
                query.addSelectColumn(Column.getColumn("ADSMShareGeneralDetails", "HOST_COMPUTER"));
                query.addSelectColumn(Column.getColumn("ADSMShareGeneralDetails", "LOCATION"));
                // This lookup is filtered by domain and the remaining locations only, and the host
                // written into each new row comes from the general share row, not from serverName.
                criteria = new Criteria(Column.getColumn("ADSMShareGeneralDetails", "DOMAIN_NAME"), domainName, 0);
                criteria = criteria.and(Column.getColumn("ADSMShareGeneralDetails", "LOCATION"), shareLocations.toArray(), 8);
                query.setCriteria(criteria);
                dataObject = CommonUtil.getPersistence().get(query);
                if(!dataObject.isEmpty()) {
                	Iterator rows = dataObject.getRows("ADSMShareGeneralDetails");
                	DataObject dataObject1 = CommonUtil.getPersistence().constructDataObject();
                	while(rows.hasNext()) {
                		Row row = (Row)rows.next();
                		String shareName = (String)row.get("SHARE_NAME");
                		String hostComputer = (String)row.get("HOST_COMPUTER");
                		String location = (String)row.get("LOCATION");
                		Row newRow = new Row("AUDShareSACLDetails");
                		newRow.set("SHARE_NAME", shareName);
	                    newRow.set("HOST_COMPUTER", hostComputer);
	                    newRow.set("DOMAIN_NAME", domainName);
	                    newRow.set("LOCATION", location);
	                    // New rows start with SACL_STATUS 0 and IS_DELETED 1; these literals are
	                    // the values the rest of the program reads for a freshly added row.
	                    newRow.set("SACL_STATUS", Integer.valueOf(0));
	                    newRow.set("IS_DELETED", Integer.valueOf(1));
	                    dataObject1.addRow(newRow);
                	}
                	// All new rows go into one DataObject and are written in a single add call.
                	CommonUtil.getPersistence().add(dataObject1);
                }
            }
        }
        catch (Exception e) {
        	logger.log(Level.SEVERE, "Exception while adding SACL details ", e);
        }
    }
    
    /**
     * Returns one map of LOCATION and SHARE_ID for each SACL row in the domain whose location is
     * in the list, and creates an AUDFileAnalysisShare row for serverId wherever none is found.
     * Unlike most methods here, exceptions propagate to the caller.
     */
    public static ArrayList<HashMap<String, Object>> getShareLocationsIds(String domainName, ArrayList<String> shareLocations, Long serverId) throws Exception {
        ArrayList<HashMap<String, Object>> shareLocationsIds = new ArrayList<HashMap<String, Object>>();
        SelectQuery query = new SelectQueryImpl(Table.getTable("AUDShareSACLDetails"));
        query.addSelectColumn(Column.getColumn("AUDShareSACLDetails", "SACL_ID"));
        query.addSelectColumn(Column.getColumn("AUDShareSACLDetails", "LOCATION"));
        query.addSelectColumn(Column.getColumn("AUDFileAnalysisShare", "*"));
        // The join is made with type 1 and the code below allows for a SACL row that has no
        // matching share row.
        Join join = new Join("AUDShareSACLDetails", "AUDFileAnalysisShare", new String[] { "SACL_ID" }, new String[] { "SACL_ID" }, 1);
        query.addJoin(join);
        Criteria criteria = new Criteria(Column.getColumn("AUDShareSACLDetails", "DOMAIN_NAME"), domainName, 0);
        criteria = criteria.and(new Criteria(Column.getColumn("AUDShareSACLDetails", "LOCATION"), shareLocations.toArray(), 8));
        query.setCriteria(criteria);
        DataObject dataObject = CommonUtil.getPersistence().get(query);
        if(!dataObject.isEmpty()) {
        	Iterator saclRows = dataObject.getRows("AUDShareSACLDetails");
        	while(saclRows.hasNext()) {
        		Row saclRow = (Row)saclRows.next();
        		Long saclId = (Long) saclRow.get("SACL_ID");
            	String location = (String) saclRow.get("LOCATION");
            	// The share row is found in the DataObject already fetched, filtered by this
            	// SACL_ID, so there is no extra query per location.
            	Row shareRow = dataObject.getRow("AUDFileAnalysisShare" , new Criteria(Column.getColumn("AUDFileAnalysisShare", "SACL_ID") , saclId , 0));
            	// 0 stands for "no share yet"; it stays 0 when no share row was found, which sends
            	// the loop into the insert branch.
            	Long shareId = 0l;
            	if(shareRow != null) {
            		shareId = (Long) shareRow.get("SHARE_ID");
            	}
            	if(shareId == 0l) {
            		Row row = new Row("AUDFileAnalysisShare");
     	            row.set("SERVER_ID", serverId);
     	            row.set("SACL_ID", saclId);
     	            DataObject dataObject1 = CommonUtil.getPersistence().constructDataObject();
     	            dataObject1.addRow(row);
     	            // Each missing share is inserted with its own add call, so an exception
     	            // partway through leaves the earlier inserts in place.
     	            CommonUtil.getPersistence().add(dataObject1);
     	            // SHARE_ID is read back from the same Row object after the add, and that value
     	            // is what goes into the result map.
     	            shareId = (Long) row.get("SHARE_ID");
            	}
            	HashMap<String, Object> hashMap = new HashMap<String, Object>();
            	hashMap.put("LOCATION", location);
            	hashMap.put("SHARE_ID", shareId);
            	shareLocationsIds.add(hashMap);
        	}
        }
        return shareLocationsIds;
    }
    
    /**
     * Lists the general share records (name, location, local path) that belong to hostName in
     * domainName and whose location has a SACL row joined to a share row of serverId. The result
     * is a list of JSONObject in LOCATION sort order, and on any exception it holds whatever was
     * collected before the failure.
     */
    public static ArrayList<Object> getConfiguredShares(Long serverId, String domainName, String hostName) {
        ArrayList<Object> retList = new ArrayList<Object>();
        try {
            SelectQuery query = new SelectQueryImpl(Table.getTable("AUDShareSACLDetails"));
            query.addSelectColumn(Column.getColumn("AUDShareSACLDetails", "SACL_ID"));
            query.addSelectColumn(Column.getColumn("AUDShareSACLDetails", "LOCATION"));
            Join join = new Join("AUDShareSACLDetails", "AUDFileAnalysisShare", new String[] {"SACL_ID"}, new String[] {"SACL_ID"}, 2);
            query.addJoin(join);
            // This step gathers only the LOCATION values of SACL rows linked to this server; the
            // second query turns them back into general share records.
            Criteria criteria = new Criteria(Column.getColumn("AUDFileAnalysisShare", "SERVER_ID"), serverId, 0);
            query.setCriteria(criteria);
            DataObject dataObject = CommonUtil.getPersistence().get(query);
            ArrayList<String> shareLocations = new ArrayList<String>();
            if(!dataObject.isEmpty()) {
            	Iterator rows = dataObject.getRows("AUDShareSACLDetails");
            	while(rows.hasNext()) {
            		Row row = (Row)rows.next();
            		shareLocations.add((String)row.get("LOCATION"));
            	}
            }
            query = new SelectQueryImpl(Table.getTable("ADSMShareGeneralDetails"));
            query.addSelectColumn(Column.getColumn("ADSMShareGeneralDetails", "SHARE_ID"));
            query.addSelectColumn(Column.getColumn("ADSMShareGeneralDetails", "SHARE_NAME"));
            query.addSelectColumn(Column.getColumn("ADSMShareGeneralDetails", "LOCATION"));
            query.addSelectColumn(Column.getColumn("ADSMShareGeneralDetails", "LOCAL_PATH"));
            criteria = new Criteria(Column.getColumn("ADSMShareGeneralDetails", "LOCATION"), shareLocations.toArray(), 8);
            criteria = criteria.and(new Criteria(Column.getColumn("ADSMShareGeneralDetails", "HOST_COMPUTER"), hostName, 0));
            criteria = criteria.and(new Criteria(Column.getColumn("ADSMShareGeneralDetails", "DOMAIN_NAME"), domainName, 0));
            query.setCriteria(criteria);
            // Sorted on LOCATION so the list is shown in a stable order.
            query.addSortColumn(new SortColumn(Column.getColumn("ADSMShareGeneralDetails", "LOCATION"), true));
            dataObject = CommonUtil.getPersistence().get(query);
            if(!dataObject.isEmpty()) {
            	Iterator rows = dataObject.getRows("ADSMShareGeneralDetails");
            	while(rows.hasNext()) {
            		Row row = (Row)rows.next();
            		JSONObject json = new JSONObject();
            		json.put("SHARE_NAME", (String)row.get("SHARE_NAME"));
            		json.put("LOCATION", (String)row.get("LOCATION"));
            		json.put("LOCAL_PATH", (String)row.get("LOCAL_PATH"));
            		retList.add(json);
            	}
            }
        }
        catch (Exception e) {
        	logger.log(Level.SEVERE, "Exception while getting configured shares ", e);
        }
        return retList;
    }
    
    /**
     * Fills pageInputParams with the settings of the share-selection wizard and returns only the
     * one-page list; callers must read the buttons and action names from the mutated
     * pageInputParams.
     */
    public static JSONArray getSharePageInputParams(JSONObject pageInputParams, AdventNetResourceBundle rb) throws Exception {
        JSONArray pageList = new JSONArray();
        JSONObject page = new JSONObject();
        page.put("displayName", rb.getString("adap_ServerConfig.select_shares"));
        // pageNo holds an HTML icon snippet rather than a number, so the client renders it as
        // markup.
        page.put("pageNo", (Object)"<i class=\"inline-icon icn-tick\"></i>");
        page.put("headingClass", (Object)"active");
        pageList.put((Object)page);
        JSONArray buttonList = new JSONArray();
        JSONObject button1 = new JSONObject();
        JSONObject button2 = new JSONObject();
        button1.put("displayName", rb.getString("adap.NetAppDetails.Quit"));
        button1.put("actionName", "cancelAction");
        // Button order matters for display: the quit button is added first and the OK button
        // second.
        button1.put("controllerAction", "quitFSModal");
        button2.put("displayName", rb.getString("adap.common.button.ok"));
        button2.put("actionName", "okAction");
        button2.put("controllerAction", "addShares");
        // The same action name "addShares" is set on the OK button and at the top level, so both
        // must be changed together.
        pageInputParams.put("okAction", "addShares");
        buttonList.put((Object)button1);
        buttonList.put((Object)button2);
        pageInputParams.put("buttonList", (Object)buttonList);
        pageInputParams.put("pageList", (Object)pageList);
        pageInputParams.put("modalName", "fileServerWizard");
        // Both changeAction and emptyTableAction point at getFileSharesData, so the table reloads
        // through the same action whether the input changes or the table is empty.
        pageInputParams.put("changeAction", "getFileSharesData");
        pageInputParams.put("emptyTableAction", "getFileSharesData");
        pageInputParams.put("cancelAction", "quitFSModal");
        pageInputParams.put("isFileAnalysis", true);
        return pageList;
    }

    /**
     * Counts general share rows for the domain and for pageInputParams' hostName, filtered by
     * comparator 9 against shareLocations and, when searchData is present, by a pattern on its
     * LOCATION value. Any failure, including a missing hostName, prints the stack trace and
     * returns 0.
     */
    public static int getSharesCount(ArrayList<String> shareLocations, String domainName, JSONObject pageInputParams) {
        int count = 0;
        Table table = Table.getTable("ADSMShareGeneralDetails");
        SelectQuery sq = new SelectQueryImpl(table);
        DataSet dataset = null;
        Connection conn = null;
        try {
            // COUNT over SHARE_ID is given an alias and the INTEGER type so the value can be read
            // by name and as a Number below.
            Column function = Column.createFunction("COUNT", new Object[] { "SHARE_ID" });
            function.setDataType("INTEGER");
            function.setColumnAlias("count_alias");
            sq.addSelectColumn(function);
            Criteria crit = new Criteria(Column.getColumn("ADSMShareGeneralDetails", "DOMAIN_NAME"), (Object)domainName, 0);
            if (pageInputParams.has("searchData")) {
                JSONObject searchData = pageInputParams.getJSONObject("searchData");
                if (searchData != null) {
                    // The search text is sanitized and wrapped in asterisks; a missing LOCATION
                    // key gives "**". Only the LOCATION key of searchData is used here, while
                    // getNotConfiguredShares applies every key as a column, so the count and the
                    // page agree only when searchData holds LOCATION alone.
                    crit = crit.and(new Criteria(Column.getColumn("ADSMShareGeneralDetails", "LOCATION"), (Object)("*" + CommonUtil.sanitizeInputUsingCrit(searchData.optString("LOCATION", ""), true, false, false) + "*"), 2));
                }
            }
            crit = crit.and(new Criteria(Column.getColumn("ADSMShareGeneralDetails", "LOCATION"), (Object)shareLocations.toArray(new String[shareLocations.size()]), 9));
            crit = crit.and(new Criteria(Column.getColumn("ADSMShareGeneralDetails", "HOST_COMPUTER"), pageInputParams.getString("hostName"), 0));
            sq.setCriteria(crit);
            // Uses a raw connection from RelationalAPI instead of the persistence layer, so the
            // finally block below must close it.
            conn = RelationalAPI.getInstance().getConnection();
            dataset = RelationalAPI.getInstance().executeQuery(sq, conn);
            // The aggregate has no grouping, so the loop keeps the value of the last row read;
            // with no rows, count stays 0.
            while (dataset.next()) {
                count = ((Number)dataset.getValue("count_alias")).intValue();
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            // The dataset and the connection are closed in separate try blocks, so a failure
            // closing the dataset still lets the connection close.
            try {
                if (dataset != null) {
                    dataset.close();
                }
            }
            catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (conn != null) {
                    conn.close();
                }
            }
            catch (SQLException se) {
                se.printStackTrace();
            }
        }
        return count;
    }

    /**
     * Resolves the server row by the page's hostGuid, gathers the locations of the SACL rows
     * linked to that server's shares, and passes them to getSharesCount as the exclusion list.
     * Failures are logged and give 0.
     */
    public static int getNotConfiguredSharesCount(JSONObject pageInputParams, String domainName) {
        int count = 0;
        try {
            String hostGuid = pageInputParams.getString("hostGuid");
            SelectQuery query = new SelectQueryImpl(Table.getTable("AUDFileAnalysisServer"));
            query.addSelectColumn(Column.getColumn("AUDFileAnalysisServer", "SERVER_ID"));
            Criteria criteria = new Criteria(Column.getColumn("AUDFileAnalysisServer", "OBJECT_GUID"), hostGuid, 0);
            query.setCriteria(criteria);
            DataObject dataObject = CommonUtil.getPersistence().get(query);
            Long serverId = null;
            // Only the first matching server row is used; with none, serverId stays null and is
            // passed into the next criterion as is.
            if(!dataObject.isEmpty()) {
            	Row row = dataObject.getRow("AUDFileAnalysisServer");
            	serverId = (Long) row.get("SERVER_ID");
            }
            query = new SelectQueryImpl(Table.getTable("AUDShareSACLDetails"));
            query.addSelectColumn(Column.getColumn("AUDShareSACLDetails", "SACL_ID"));
            query.addSelectColumn(Column.getColumn("AUDShareSACLDetails", "LOCATION"));
            Join join = new Join("AUDShareSACLDetails", "AUDFileAnalysisShare", new String[] {"SACL_ID"}, new String[] {"SACL_ID"}, 2);
            query.addJoin(join);
            criteria = new Criteria(Column.getColumn("AUDFileAnalysisShare", "SERVER_ID"), serverId, 0);
            query.setCriteria(criteria);
            dataObject = CommonUtil.getPersistence().get(query);
            ArrayList<String> shareLocations = new ArrayList<String>();
            if(!dataObject.isEmpty()) {
            	Iterator rows = dataObject.getRows("AUDShareSACLDetails");
            	while(rows.hasNext()) {
            		Row row = (Row)rows.next();
            		shareLocations.add((String)row.get("LOCATION"));
            	}
            }
            // Must build shareLocations exactly as getNotConfiguredShares does, or the total shown
            // for paging will not match the rows listed.
            count = FileAnalysisShareHandler.getSharesCount(shareLocations, domainName, pageInputParams);
        }
        catch (Exception e) {
        	logger.log(Level.SEVERE, "Exception while getting not configured shares count ", e);
        }
        return count;
    }

    /**
     * Returns one page of general share records for the host and domain, filtered by comparator 9
     * against the locations linked to the server found by hostGuid, under the key "fileShares".
     * That key is always present; on failure its list holds what was gathered before the
     * exception.
     */
    public static Hashtable<String, Object> getNotConfiguredShares(JSONObject pageInputParams, String domainName) throws Exception {
        Hashtable<String, Object> hashtable = new Hashtable<String, Object>();
        ArrayList<HashMap<String, String>> shareList = new ArrayList<HashMap<String, String>>();
        try {
            String hostGuid = pageInputParams.getString("hostGuid");
            String hostName = pageInputParams.getString("hostName");
            SelectQuery query = new SelectQueryImpl(Table.getTable("AUDFileAnalysisServer"));
            query.addSelectColumn(Column.getColumn("AUDFileAnalysisServer", "SERVER_ID"));
            Criteria criteria = new Criteria(Column.getColumn("AUDFileAnalysisServer", "OBJECT_GUID"), hostGuid, 0);
            query.setCriteria(criteria);
            DataObject dataObject = CommonUtil.getPersistence().get(query);
            Long serverId = null;
            if(!dataObject.isEmpty()) {
            	Row row = dataObject.getRow("AUDFileAnalysisServer");
            	serverId = (Long) row.get("SERVER_ID");
            }
            query = new SelectQueryImpl(Table.getTable("AUDShareSACLDetails"));
            query.addSelectColumn(Column.getColumn("AUDShareSACLDetails", "SACL_ID"));
            query.addSelectColumn(Column.getColumn("AUDShareSACLDetails", "LOCATION"));
            Join join = new Join("AUDShareSACLDetails", "AUDFileAnalysisShare", new String[] {"SACL_ID"}, new String[] {"SACL_ID"}, 2);
            query.addJoin(join);
            criteria = new Criteria(Column.getColumn("AUDFileAnalysisShare", "SERVER_ID"), serverId, 0);
            query.setCriteria(criteria);
            dataObject = CommonUtil.getPersistence().get(query);
            ArrayList<String> shareLocations = new ArrayList<String>();
            if(!dataObject.isEmpty()) {
            	Iterator rows = dataObject.getRows("AUDShareSACLDetails");
            	while(rows.hasNext()) {
            		Row row = (Row)rows.next();
            		shareLocations.add((String)row.get("LOCATION"));
            	}
            }
            query = new SelectQueryImpl(Table.getTable("ADSMShareGeneralDetails"));
            query.addSelectColumn(Column.getColumn("ADSMShareGeneralDetails", "SHARE_ID"));
            query.addSelectColumn(Column.getColumn("ADSMShareGeneralDetails", "LOCATION"));
            query.addSelectColumn(Column.getColumn("ADSMShareGeneralDetails", "LOCAL_PATH"));
            // This filter mirrors the one in getSharesCount so that the listed rows and the count
            // come from the same set.
            criteria = new Criteria(Column.getColumn("ADSMShareGeneralDetails", "LOCATION"), shareLocations.toArray(), 9);
            criteria = criteria.and(new Criteria(Column.getColumn("ADSMShareGeneralDetails", "DOMAIN_NAME"), domainName, 0));
            criteria = criteria.and(new Criteria(Column.getColumn("ADSMShareGeneralDetails", "HOST_COMPUTER"), hostName, 0));
            if (pageInputParams.has("searchData")) {
                JSONObject searchData = pageInputParams.getJSONObject("searchData");
                // Each searchData key is used directly as a column name of
                // ADSMShareGeneralDetails, and its sanitized value is wrapped in asterisks as a
                // pattern.
                Iterator searchColumns = searchData.keys();
                while (searchColumns.hasNext()) {
                    String searchColumn = (String)searchColumns.next();
                    String searchKey = "*" + CommonUtil.sanitizeInputUsingCrit(searchData.getString(searchColumn), true, false, false) + "*";
                    criteria = criteria.and(new Criteria(Column.getColumn("ADSMShareGeneralDetails", searchColumn), (Object)searchKey, 2));
                }
            }
            query.setCriteria(criteria);
            query.addSortColumn(new SortColumn(Column.getColumn("ADSMShareGeneralDetails", "LOCATION"), true));
            // startValue and rangeValue come from the client and set the page window; a missing
            // key throws and ends with an empty list.
            int rangeValue = pageInputParams.getInt("rangeValue");
            int startValue = pageInputParams.getInt("startValue");
            query.setRange(new Range(startValue, rangeValue));
            dataObject = CommonUtil.getPersistence().get(query);
            if(!dataObject.isEmpty()) {
            	Iterator rows = dataObject.getRows("ADSMShareGeneralDetails");
            	while(rows.hasNext()) {
            		Row row = (Row)rows.next();
            		String location = (String) row.get("LOCATION");
                    String localPath = (String) row.get("LOCAL_PATH");
                    HashMap<String, String> share = new HashMap<String, String>();
                    share.put("LOCATION", location);
                    share.put("LOCAL_PATH", localPath);
                    // OBJECT_GUID is filled with the location itself, so the client uses the
                    // location as each row's identifier.
                    share.put("OBJECT_GUID", location);
                    shareList.add(share);
            	}
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        hashtable.put("fileShares", (Object)shareList);
        return hashtable;
    }
    
    /**
     * Removes the file-analysis share rows for the selected locations on this host and domain,
     * together with their AUDFileAnalysisFile rows, and then stamps the matching server's
     * LAST_UPDATED. The SACL detail rows are not touched. Failures print the stack trace and are
     * not reported to the caller.
     */
    public static void deleteFileShares(ArrayList<Object> selectedShares, String hostName, String domainName) {
        try {
            SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("AUDFileAnalysisShare"));
            Join join = new Join("AUDFileAnalysisShare", "AUDShareSACLDetails", new String[] { "SACL_ID" }, new String[] { "SACL_ID" }, 2);
            selectQuery.addJoin(join);
            // selectedShares holds location strings, which are matched against the SACL LOCATION
            // column.
            Criteria criteria = new Criteria(Column.getColumn("AUDShareSACLDetails", "LOCATION"), selectedShares.toArray(), 8);
            criteria = criteria.and(new Criteria(Column.getColumn("AUDShareSACLDetails", "HOST_COMPUTER"), hostName, 0));
            criteria = criteria.and(new Criteria(Column.getColumn("AUDShareSACLDetails", "DOMAIN_NAME"), domainName, 0));
            selectQuery.setCriteria(criteria);
            selectQuery.addSelectColumn(Column.getColumn("AUDFileAnalysisShare", "SHARE_ID"));
            DataObject dataObject1 = CommonUtil.getPersistence().get(selectQuery);
            ArrayList<Long> shareIds = new ArrayList<Long>();
            if (!dataObject1.isEmpty()) {
            	Iterator rows = dataObject1.getRows("AUDFileAnalysisShare");
            	while(rows.hasNext()) {
            		Row row = (Row)rows.next();
            		shareIds.add((Long)row.get("SHARE_ID"));
            	}
            }
            // File rows that reference the share IDs are deleted, through the persistence-lite
            // handle, before the share rows themselves.
            CommonUtil.getPersistenceLite().delete(new Criteria(Column.getColumn("AUDFileAnalysisFile", "SHARE_ID"), shareIds.toArray(), 8));
            CommonUtil.getPersistence().delete(new Criteria(Column.getColumn("AUDFileAnalysisShare", "SHARE_ID"), shareIds.toArray(), 8));
            selectQuery = new SelectQueryImpl(Table.getTable("AUDFileAnalysisServer"));
            selectQuery.addSelectColumn(Column.getColumn("AUDFileAnalysisServer", "*"));
            join = new Join("AUDFileAnalysisServer", "ADSMComputerGeneralDetails", new String[] { "OBJECT_GUID" }, new String[] { "OBJECT_GUID" }, 2);
            selectQuery.addJoin(join);
            // The server is found through its computer record by host NAME and domain, not through
            // the share rows deleted above.
            criteria = new Criteria(Column.getColumn("ADSMComputerGeneralDetails", "NAME"), hostName, 0);
            criteria = criteria.and(new Criteria(Column.getColumn("ADSMComputerGeneralDetails", "DOMAIN_NAME"), domainName, 0));
            selectQuery.setCriteria(criteria);
            DataObject dataObject = CommonUtil.getPersistence().get(selectQuery);
            if(!dataObject.isEmpty()) {
            	Row row = dataObject.getFirstRow("AUDFileAnalysisServer");
            	// LAST_UPDATED is stored in whole seconds. Example: 12,345,678 ms divided by 1000
            	// gives 12,345, because the integer division drops the remainder.
            	row.set("LAST_UPDATED", (Object)(System.currentTimeMillis() / 1000L));
            	dataObject.updateRow(row);
            	CommonUtil.getPersistence().update(dataObject);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Maps SACL IDs to their LOCATION strings in the order the query returns them, which need not
     * match the input order. Unknown IDs are skipped, and any failure yields the list gathered so
     * far.
     */
    public static ArrayList<String> getShareLocationsFromSaclIds(ArrayList<Long> saclIds) {
        ArrayList<String> shareLocations = new ArrayList<String>();
        try {
            SelectQuery query = new SelectQueryImpl(Table.getTable("AUDShareSACLDetails"));
            Criteria criteria = new Criteria(Column.getColumn("AUDShareSACLDetails", "SACL_ID"), saclIds.toArray(), 8);
            query.setCriteria(criteria);
            query.addSelectColumn(Column.getColumn("AUDShareSACLDetails", "SACL_ID"));
            query.addSelectColumn(Column.getColumn("AUDShareSACLDetails", "LOCATION"));
            DataObject dataObject = CommonUtil.getPersistence().get(query);
            if(!dataObject.isEmpty()) {
            	Iterator rows = dataObject.getRows("AUDShareSACLDetails");
            	while(rows.hasNext()) {
            		Row row = (Row)rows.next();
            		shareLocations.add((String)row.get("LOCATION"));
            	}
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return shareLocations;
    }

    /**
     * Strips every location that already has a SACL row linked to a file-analysis share for this
     * domain and host, and returns the same list object it was given, mutated in place. Example:
     * [A, B, C] with A configured returns the caller's list as [B, C].
     */
    public static ArrayList<String> removeConfiguredShares(ArrayList<String> shareLocations, String domainName, String serverName) {
        try {
            SelectQuery query = new SelectQueryImpl(Table.getTable("AUDShareSACLDetails"));
            Join join = new Join("AUDShareSACLDetails", "AUDFileAnalysisShare", new String[] { "SACL_ID" }, new String[] { "SACL_ID" }, 2);
            query.addJoin(join);
            Criteria criteria = new Criteria(Column.getColumn("AUDShareSACLDetails", "DOMAIN_NAME"), domainName, 0);
            criteria = criteria.and(new Criteria(Column.getColumn("AUDShareSACLDetails", "HOST_COMPUTER"), serverName, 0));
            criteria = criteria.and(new Criteria(Column.getColumn("AUDShareSACLDetails", "LOCATION"), shareLocations.toArray(), 8));
            query.setCriteria(criteria);
            query.addSelectColumn(Column.getColumn("AUDShareSACLDetails", "SACL_ID"));
            query.addSelectColumn(Column.getColumn("AUDShareSACLDetails", "LOCATION"));
            DataObject dataObject = CommonUtil.getPersistence().get(query);
            ArrayList<String> configuredShares = new ArrayList<String>();
            if(!dataObject.isEmpty()) {
            	Iterator rows = dataObject.getRows("AUDShareSACLDetails");
            	while(rows.hasNext()) {
            		Row row = (Row)rows.next();
            		configuredShares.add((String)row.get("LOCATION"));
            	}
            }
            shareLocations.removeAll(configuredShares);
        }
        catch (Exception e) {
            e.printStackTrace();
            // On failure the caller receives a new empty list, which means no shares are left to
            // add. removeAll is the last step, so the caller's own list is still unchanged at that
            // point.
            shareLocations = new ArrayList<String>();
        }
        return shareLocations;
    }
}
