/*
 * Creates, edits, copies, enables, disables and deletes audit alert profiles and their dependent
 * rows: monitor links, mail and SMS notifications, threshold, throttle and ticket settings, and
 * GPO, printer and filter criteria. It also answers the lookups the alert screens need. The
 * writing methods gather rows in a persistence DataObject, link each child to the profile through
 * the id taken from the profile row, and store the result either with one add or with a series of
 * delete-then-add steps. After writing, they refresh in-memory state held elsewhere:
 * AlertProfileManager's profile cache, NotificationAPI's notification map, MonitorManager's
 * monitors and the IS_PROFILE_ADDED monitor flag. The static notificationTableRow is the only
 * state kept between calls; addAudNotification writes it and saveAlertProfile reads it.
 */
package com.adventnet.sym.adsm.auditing.server.alert.client;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.internal.UniqueValueHolder;
import com.adventnet.sym.adsm.auditing.server.alert.GPOAlertProfileListener;
import com.adventnet.sym.adsm.auditing.server.alert.PrintAlertProfileHandler;
import com.adventnet.sym.adsm.auditing.server.alert.PrintAlertProfileListener;
import com.adventnet.sym.adsm.auditing.server.alert.analytics.AnalyticsAlertProfileApi;
import com.adventnet.sym.adsm.auditing.server.alert.notification.NotificationAPI;
import com.adventnet.sym.adsm.auditing.server.alert.profilecache.AlertProfile;
import com.adventnet.sym.adsm.auditing.server.alert.profilecache.AlertProfileManager;
import com.adventnet.sym.adsm.auditing.server.monitor.AuditCatgoryAPI;
import com.adventnet.sym.adsm.auditing.server.monitor.MonitorManager;
import com.adventnet.sym.adsm.auditing.server.reports.ReportUtil;
import com.adventnet.sym.adsm.common.server.DomainDetailsAPI;
import com.adventnet.sym.adsm.common.server.i18n.AdventNetResourceBundle;
import com.adventnet.sym.adsm.common.server.i18n.ResourceBundleMgr;
import com.adventnet.sym.adsm.common.server.model.ObjectClass;
import com.adventnet.sym.adsm.common.server.objects.DirectoryObjectAPI;
import com.adventnet.sym.adsm.common.server.sql.QueryUtil;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;
import com.adventnet.sym.adsm.common.server.util.DBObjectUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds only static methods. Most public methods catch and print their own exceptions and report
 * failure through a false, empty or null result instead of throwing. A caller therefore learns of
 * a failure only through the return value, and some calls do not report failure at all.
 */
public class AlertProfileHandler {

    /**
     * Resolves the display-name keys read from the column tables and the messages that
     * copyAlertProfile places in its result, so the returned labels follow the server's locale
     * bundle.
     */
    private static final AdventNetResourceBundle RB = ResourceBundleMgr.getInstance().getBundle();
    /**
     * Shares the named "QueryLogger" logger. updateAlertProfile and copyAlertProfile log to it at
     * INFO level when they delete filters or skip a profile.
     */
    private static Logger logger = Logger.getLogger("QueryLogger");


    /**
     * Last AUDNotification row built by addAudNotification, kept across calls and threads.
     * saveAlertProfile treats a non-null value as a sign that notifications must go into
     * NotificationAPI's map. Nothing in this class sets it back to null.
     */
    private static Row notificationTableRow = null;

    /**
     * Builds the whole new profile in one DataObject and stores it with a single add, then
     * refreshes the caches. The AlertProfileDetails, NotificationProfileDetails,
     * ThresholdProfileDetails and ThrottleProfileDetails entries must be present: a missing one
     * throws at its get(...).toString(), and the method returns false before anything is stored.
     * The criteria, printer, business-hour, filter and ticket entries are optional. The helper
     * methods catch their own errors, so a helper that fails leaves its rows out and the save
     * still goes ahead.
     */
    public static final boolean saveAlertProfile(HashMap<String, HashMap<String, Object>> map, ArrayList<Long> monitorIdList) {
        boolean status = false;
        try {
            // Each key of AlertProfileDetails is used directly as an AUDAlertProfile column name,
            // so every key must name a real column. ALERT_PROFILE_ID is left unset, so the row
            // hands out a generated id holder.
            HashMap<String, Object> propsMap = map.get("AlertProfileDetails");
            DataObject alertProfileDO = CommonUtil.getPersistence().constructDataObject();
            Row row = new Row("AUDAlertProfile");
            Set<String> keySet = propsMap.keySet();
            for (String string : keySet) {
                row.set(string, propsMap.get(string));
            }
            // The same UniqueValueHolder object is placed on every child row below (monitor map,
            // notification map, criteria, threshold, throttle and ticket), so all of them refer to
            // the one profile id that is stored with the batch.
            UniqueValueHolder uniqueValueHolder = (UniqueValueHolder) row.get("ALERT_PROFILE_ID");
            alertProfileDO.addRow(row);
            addAlertMonitorMap(uniqueValueHolder, monitorIdList, alertProfileDO); //one map row per monitor

            HashMap<String, Object> propsMap1 = map.get("NotificationProfileDetails");
            // Boolean.valueOf(toString()) accepts either a Boolean or the string "true" in any
            // case; any other value counts as false. Mail and SMS each get their own map row and
            // AUDNotification row, tied together through the map row's NOTIFICATION_ID holder.
            if (Boolean.valueOf(propsMap1.get("IS_MAIL_NOTIFICATION").toString())) {
                Row row1 = new Row("AUDAlertNotificationMap");
                row1.set("ALERTPROFILE_ID", uniqueValueHolder);
                alertProfileDO.addRow(row1);
                UniqueValueHolder notificationUniqueValueHolder = (UniqueValueHolder) row1.get("NOTIFICATION_ID");
                HashMap<String, Object> notificationMap = getNotification(notificationUniqueValueHolder, propsMap1, "IS_MAIL_NOTIFICATION");
                addAudNotification(notificationMap, alertProfileDO);
            }
            if (Boolean.valueOf(propsMap1.get("IS_SMS_NOTIFICATION").toString())) {
                Row row1 = new Row("AUDAlertNotificationMap");
                row1.set("ALERTPROFILE_ID", uniqueValueHolder);
                alertProfileDO.addRow(row1);
                UniqueValueHolder notificationUniqueValueHolder = (UniqueValueHolder) row1.get("NOTIFICATION_ID");
                HashMap<String, Object> notificationMap = getNotification(notificationUniqueValueHolder, propsMap1, "IS_SMS_NOTIFICATION");
                addAudNotification(notificationMap, alertProfileDO);
            }
            // GPO criteria and printer criteria are both optional and independent. Either one,
            // both or neither may be added to the same profile.
            if (map.get("AlertCriteriaDetails") != null) {
                HashMap<String, Object> gpoPropMap = map.get("AlertCriteriaDetails");
                addAlertCriteria(uniqueValueHolder, gpoPropMap, alertProfileDO);
            }
            if (map.get("PrinterCriteriaDetails") != null) {
                HashMap<String, Object> printerPropMap = map.get("PrinterCriteriaDetails");
                PrintAlertProfileHandler.addPrintAlertCriteria(uniqueValueHolder, printerPropMap, alertProfileDO);
            }
            // The threshold and throttle rows are added only when their flag is true. The map
            // itself must still be present, because its flag is read without a null check.
            HashMap<String, Object> thresholdMap = map.get("ThresholdProfileDetails");
            if (Boolean.valueOf(thresholdMap.get("IS_THRESHOLD_NOTIFICATION").toString())) {
                addAudThresholdNotification(getThresholdNotification(uniqueValueHolder, thresholdMap), alertProfileDO);
            }
            HashMap<String, Object> throttleMap = map.get("ThrottleProfileDetails");
            if (Boolean.valueOf(throttleMap.get("IS_THROTTLE_NOTIFICATION").toString())) {
                addAudThrottleNotification(getThrottleNotification(uniqueValueHolder, throttleMap), alertProfileDO);
            }
            
            // Must run after the profile row has been added at the top of the method, because
            // addBusinessHourAlert reads that row back from the DataObject and updates it there.
            if (map.get("BusinessHourAlert") != null) {
              addBusinessHourAlert(map.get("BusinessHourAlert"), alertProfileDO, uniqueValueHolder);
          }
            
            // addCriteriaRow(DataObject, ...) takes the profile id from the first AUDAlertProfile
            // row in alertProfileDO. It therefore depends on the row added at the start of the
            // method, and this call must stay after that add.
            if (map.get("filterDetails") != null) {
                addCriteriaRow(alertProfileDO, map.get("filterDetails"));  //Alert Analytics Criteria Row
            }
            // Unlike the threshold and throttle maps, the ticket map may be absent. It is
            // null-checked before its IS_ALERT_TICKET flag is read.
            HashMap<String, Object> ThrottleTicketdMap = map.get("AlertProfileTicketDetails");

            if (ThrottleTicketdMap != null && Boolean.valueOf(ThrottleTicketdMap.get("IS_ALERT_TICKET").toString())) {
                addAUDTicketAlertProfileConfig(getTicketAlertProfileConfig(uniqueValueHolder, ThrottleTicketdMap), alertProfileDO, uniqueValueHolder);
            }

            // Every row collected above is written in one add call. If the add throws, the cache
            // refreshes below do not run and the method returns false.
            CommonUtil.getPersistence().add(alertProfileDO); //DO added using Persistence.add
            // Because notificationTableRow is static and never cleared, this check is also true
            // when an earlier call added a notification, even if this profile has neither mail nor
            // SMS.
            if (notificationTableRow != null) {
                NotificationAPI.getInstance().addNotificationInMap(alertProfileDO);
            }

            // Runs only after the add, because it recomputes every monitor's IS_PROFILE_ADDED
            // value from the AUDAlertMonitorMap rows now in the database, including the rows just
            // written.
            setIsProfileAdded();
            // The in-memory profile cache and the monitor list are refreshed from the row just
            // stored.
            AlertProfileManager.getInstance().setAlertProfile(row, false);
            MonitorManager.getInstance().getMonitors(null);
            status = true;
        } catch (Exception e) {
            status = false;
            e.printStackTrace();
        }
        return status;
    }
    
    /**
     * Turns the stored IS_BUSINESS_HOUR_ENABLED code into a flag. The value 2 or any higher value
     * gives included=true, 1 gives included=false, and 0 or a negative value leaves the map empty.
     * For example, a profile saved with an "included" entry stores 2 and is returned as
     * {included=true}.
     */
    public static HashMap<String, Boolean> getBusinessAlertDetails(Object alertProfileId) {
        HashMap<String, Boolean> BusinessHourMap = new HashMap<String, Boolean>();
        try {
            Criteria criteria = new Criteria(Column.getColumn("AUDAlertProfile", "ALERT_PROFILE_ID"), alertProfileId, QueryConstants.EQUAL);
            DataObject dataObject = CommonUtil.getPersistence().get("AUDAlertProfile", criteria);
            if (dataObject != null) {
                Row row = dataObject.getRow("AUDAlertProfile");
                // The cast needs the column to hold an Integer. A null value throws, the exception
                // is caught, and the caller receives an empty map.
                int included = (int) row.get("IS_BUSINESS_HOUR_ENABLED");
                if (included > 1) { //2=YES
                    BusinessHourMap.put("included", true);
                } else if (included == 1) { //1=NO
                    BusinessHourMap.put("included", false);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return BusinessHourMap;
    }

    /**
     * Lists the users and groups chosen as user criteria for a profile. Each stored OBJECT_GUID is
     * resolved against the directory to get its current NAME. The "user" key is present only when
     * at least one user resolved, and the "group" key only when at least one non-user object
     * resolved.
     */
    public static HashMap<String, ArrayList<HashMap<String, Object>>> getAlertDetails(Object alertProfileId) {
        HashMap<String, ArrayList<HashMap<String, Object>>> selectedObjectsMap2 = new HashMap<String, ArrayList<HashMap<String, Object>>>();
        try {
            ArrayList<HashMap<String, Object>> userList = new ArrayList<HashMap<String, Object>>();
            ArrayList<HashMap<String, Object>> groupList = new ArrayList<HashMap<String, Object>>();

            Criteria criteria = new Criteria(Column.getColumn("AUDAlertUserCriteria", "ALERTPROFILE_ID"), alertProfileId, QueryConstants.EQUAL);
            DataObject dataObject = CommonUtil.getPersistence().get("AUDAlertUserCriteria", criteria);
            Iterator<?> iterator = dataObject.getRows("AUDAlertUserCriteria");
            while (iterator.hasNext()) {
                Row row = (Row) iterator.next();
                String guid = (String) row.get("OBJECT_GUID");
                String className = (String) row.get("OBJECT_CLASS");
                String DomainName = (String) row.get("DOMAIN_NAME");
                // A criterion whose directory object can no longer be found in that domain is
                // skipped, so deleted objects do not show up in the lists.
                Row dirObjectRow = DirectoryObjectAPI.getInstance().getObjectRow(DomainName, guid, className);
                if (dirObjectRow != null) {
                    HashMap<String, Object> objectMap = new HashMap<String, Object>();
                    objectMap.put("OBJECT_GUID", guid);
                    objectMap.put("NAME", dirObjectRow.get("NAME"));
                    objectMap.put("username_id", (Long) row.get("USERNAME_ID"));
                    objectMap.put("domain_name", (String) row.get("DOMAIN_NAME"));
                    objectMap.put("object_class", (String) row.get("OBJECT_CLASS"));
                    // The class test ignores case. Any class other than "User", such as group or
                    // organizationalUnit, goes to the "group" list.
                    if (className.equalsIgnoreCase("User")) {
                        userList.add(objectMap);
                    } else {
                        groupList.add(objectMap);
                    }
                }
            }
            if (userList.size() > 0) {
                selectedObjectsMap2.put("user", userList);
            }
            if (groupList.size() > 0) {
                selectedObjectsMap2.put("group", groupList);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return selectedObjectsMap2;
    }

    /**
     * Returns one category id per monitor id, in the order of the input. Because categoryId is
     * declared outside the loop, a monitor with no AUDMonitor row repeats the previous entry's
     * value, or 0 if it is the first. For example, input [5, 9] with no row for 9 gives [c5, c5].
     */
    public static final ArrayList<Long> getCategoryList(ArrayList<Long> monitorIdList) {
        ArrayList<Long> categoryIdList = new ArrayList<Long>();
        try {
            Long categoryId = 0L;
            for (Long object : monitorIdList) {
                Criteria idCriteria = new Criteria(Column.getColumn("AUDMonitor", "MONITOR_ID"), object, QueryConstants.EQUAL);
                DataObject dataObject1 = CommonUtil.getPersistence().get("AUDMonitor", idCriteria);
                Iterator<?> iterator = dataObject1.getRows("AUDMonitor");
                while (iterator.hasNext()) {
                    Row row = (Row) iterator.next();
                    categoryId = (Long) row.get("CATEGORY_ID");
                }
                // Each input id adds exactly one element, so the result always has the same size
                // as monitorIdList unless an exception stops the loop early.
                categoryIdList.add(categoryId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return categoryIdList;
    }

    /**
     * Returns the DOMAIN_NAME of a monitor. If no row exists, getRow yields null, the next line
     * throws, the exception is caught, and the method returns null.
     */
    public static String getDomainName(Long monitorId) {
        String domainName = null;
        try {
            Criteria criteria = new Criteria(Column.getColumn("AUDMonitor", "MONITOR_ID"), monitorId, QueryConstants.EQUAL);
            DataObject dataObject = CommonUtil.getPersistence().get("AUDMonitor", criteria);
            Row row = dataObject.getRow("AUDMonitor"); //get avoids dataObject.getRows("...").hasNext();
            domainName = (String) row.get("DOMAIN_NAME"); //Column value from this row
        } catch (Exception e) {
            e.printStackTrace();
        }
        return domainName;
    }

    /**
     * Sets IS_PROFILE_ADDED to one value for the given monitors. All of their rows are loaded with
     * one IN query, each row is picked out of that DataObject and changed in memory, and one
     * update stores the whole batch.
     */
    public static final void setIsProfileAdded(ArrayList<Long> monitorIdList, boolean isProfileAdded) {
        try {
            Long[] objectArray = monitorIdList.toArray(new Long[monitorIdList.size()]);
            Criteria criteria = new Criteria(Column.getColumn("AUDMonitor", "MONITOR_ID"), objectArray, QueryConstants.IN);
            DataObject dataObject = CommonUtil.getPersistence().get("AUDMonitor", criteria);
            for (Long object : monitorIdList) {
                Criteria idCriteria = new Criteria(Column.getColumn("AUDMonitor", "MONITOR_ID"), object, QueryConstants.EQUAL);
                // The row is looked up inside the DataObject already loaded, not in the database.
                // An id with no AUDMonitor row yields null, and the set call then throws, which
                // ends the whole batch before anything is stored.
                Row row = dataObject.getRow("AUDMonitor", idCriteria);
                row.set("IS_PROFILE_ADDED", isProfileAdded);
                dataObject.updateRow(row); //Updating new row to dataObj
            }
            CommonUtil.getPersistence().update(dataObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Recomputes IS_PROFILE_ADDED for every monitor: true when at least one AUDAlertMonitorMap row
     * points at the monitor, false otherwise. For example, map rows (p1,m3), (p2,m3) and (p2,m7)
     * give the list [3, 7], so monitors 3 and 7 become true and all others false.
     */
    public static final void setIsProfileAdded() {
        try {
            ArrayList<Long> monitorList = new ArrayList<Long>();
            DataObject dataObject = CommonUtil.getPersistence().get("AUDAlertMonitorMap", (Row) null); //Get All rows
            Iterator<?> iterator = dataObject.getRows("AUDAlertMonitorMap");
            while (iterator.hasNext()) { //monitor is added for each row
                Row row = (Row) iterator.next();
                Long monitorId = (Long) row.get("MONITOR_ID");
                // Keeps each monitor id only once, so a monitor shared by several profiles is
                // counted a single time.
                if (!monitorList.contains(monitorId)) {
                    monitorList.add(monitorId);
                }
            }
            DataObject monitorDO = CommonUtil.getPersistence().get("AUDMonitor", (Row) null); //ALL rows from AUDMonitor
            Iterator<?> iterator1 = monitorDO.getRows("AUDMonitor");
            // Every monitor row is written, including rows whose flag did not change. This resets
            // any flag that an earlier, narrower update left out of step with the map table.
            while (iterator1.hasNext()) { //Is profile Added or not
                Row row = (Row) iterator1.next();
                Long monitorId = (Long) row.get("MONITOR_ID");
                if (monitorList.contains(monitorId)) {
                    row.set("IS_PROFILE_ADDED", true); //Profile added successfully
                } else {
                    row.set("IS_PROFILE_ADDED", false); ///Profile not added
                }
                monitorDO.updateRow(row);
                CommonUtil.getPersistence().update(monitorDO);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds one AUDAlertMonitorMap row per monitor id, all with the same profile id, to the
     * caller's DataObject without storing them. An empty list adds nothing, which leaves the
     * profile linked to no monitor.
     */
    public static final void addAlertMonitorMap(Object alertProfileId, ArrayList<Long> monitorIdList, DataObject alertProfileDO) {
        try {
            for (Long object : monitorIdList) { //For loop for accepting multiple monitors
                Row alertMonitorMapRow = new Row("AUDAlertMonitorMap");
                alertMonitorMapRow.set("ALERT_PROFILE_ID", alertProfileId);
                alertMonitorMapRow.set("MONITOR_ID", object);
                alertProfileDO.addRow(alertMonitorMapRow); //For loop for multiple monitor association
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
	/**
	 * Reloads the cached filter details of the profiles that run on monitors in the given domain
	 * and whose filters may depend on directory data. These are filters on group or
	 * organizationalUnit objects and custom conditions that contain ";". Profiles not in the cache
	 * are skipped.
	 */
	public static final void updateFilterDetailsMap(String domainName) {
		Connection con = null;
		DataSet dataSet = null;
		try {
			Table table = Table.getTable("AUDAlertProfileFilterMapping");
			SelectQuery selectQuery = new SelectQueryImpl(table);
			// The first condition excludes filter rows without a profile id. The domain condition
			// refers to AUDMonitor, which is reachable only through the joins added below.
			Criteria criteria = new Criteria(
					Column.getColumn("AUDAlertProfileFilterMapping", "ALERT_PROFILE_ID"), null, QueryConstants.NOT_EQUAL);
			criteria = criteria.and(new Criteria(Column.getColumn("AUDMonitor", "DOMAIN_NAME"),
					domainName, QueryConstants.EQUAL));
			// The three alternatives are combined with OR, and then with AND onto the profile and
			// domain conditions. A row therefore qualifies when any one of them holds.
			Criteria crit = new Criteria(
					Column.getColumn("AUDAlertProfileFilterMapping", "OBJECT_CLASS"), "group", QueryConstants.EQUAL);
			crit = crit.or(new Criteria(
					Column.getColumn("AUDAlertProfileFilterMapping", "OBJECT_CLASS"), "organizationalUnit", QueryConstants.EQUAL));
			crit = crit.or(new Criteria(
					Column.getColumn("AUDAlertProfileFilterMapping", "CUSTOM_QUERY_CONDITION"), ";", QueryConstants.CONTAINS));
			criteria = criteria.and(crit);
			selectQuery.addSelectColumn(Column.getColumn("AUDAlertProfileFilterMapping", "*"));
			// The chain of inner joins from filter mapping to profile, to monitor map, to monitor
			// drops filters of profiles that have no monitor.
			selectQuery.addJoin(new Join("AUDAlertProfileFilterMapping", "AUDAlertProfile", new String[] {
					"ALERT_PROFILE_ID" }, new String[] { "ALERT_PROFILE_ID" }, Join.INNER_JOIN));
			selectQuery.addJoin(new Join("AUDAlertProfile", "AUDAlertMonitorMap", new String[] {
					"ALERT_PROFILE_ID" }, new String[] { "ALERT_PROFILE_ID" }, Join.INNER_JOIN));
			selectQuery.addJoin(new Join("AUDAlertMonitorMap", "AUDMonitor", new String[] {
					"MONITOR_ID" }, new String[] { "MONITOR_ID" },Join.INNER_JOIN));
			selectQuery.setCriteria(criteria);
			RelationalAPI relationalAPI = RelationalAPI.getInstance();
			con = relationalAPI.getConnection();
			dataSet = relationalAPI.executeQuery(selectQuery, con);
			// One result row arrives per matching filter row and monitor pair. A profile with
			// several such filters or monitors is therefore reloaded several times, which gives
			// the same end state each time.
			while (dataSet.next()) {
				Long alertProfileId = (Long) dataSet.getValue("ALERT_PROFILE_ID");
			    AlertProfile alertProfile = AlertProfileManager.getInstance().getAlertProfile(alertProfileId);
				if (alertProfile != null) {
					alertProfile.setFilterDetails(
							AlertProfileManager.getInstance().getFilterDetails(alertProfileId, false));
			    }
	        }		
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			try {
				if (dataSet != null) {
					dataSet.close();
					dataSet = null;
				}
			} catch (SQLException se) {
				se.printStackTrace();
			}
			try {
				if (con != null) {
					con.close();
					con = null;
				}
			} catch (SQLException se) {
				se.printStackTrace();
			}
		}
	}

    /**
     * Copies every map entry into a new AUDNotification row whose column names are the map keys,
     * and adds the row to the caller's DataObject without storing it. The row is also kept in the
     * static notificationTableRow field.
     */
    public static final void addAudNotification(HashMap<String, Object> notificationMap, DataObject alertProfileDO) { //AUDNotification from Hashmap is added as a DO
        try {
            notificationTableRow = new Row("AUDNotification");
            Set<String> keySet = notificationMap.keySet();
            for (String object : keySet) {
                notificationTableRow.set(object, notificationMap.get(object));  //one column per map entry
            }
            alertProfileDO.addRow(notificationTableRow);//Row added to Data Object
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds an AUDAlertThresold row from the map that getThresholdNotification produces and adds
     * it to the caller's DataObject. It is stored only when that DataObject is added.
     */
    public static final void addAudThresholdNotification(HashMap<String, Object> thresholdMap, DataObject alertProfileDO) {
        try {
            Row thresholdRow = new Row("AUDAlertThresold");   //New threshold row initalization
            Set<String> keySet = thresholdMap.keySet();
            for (String object : keySet) {
                thresholdRow.set(object, thresholdMap.get(object));  //one column per map entry
            }
            alertProfileDO.addRow(thresholdRow);//Row added to Data Object
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds an AUDTicketAlertProfileConfig row from the map that getTicketAlertProfileConfig
     * produces. The profile id comes from that map's ALERT_PROFILE_ID entry, not from the third
     * parameter.
     */
    public static final void addAUDTicketAlertProfileConfig(HashMap<String, Object> ticketThresholdMap, DataObject alertProfileDO, Object alertProfileId) {
        try {

            Row ticketThresholdRow = new Row("AUDTicketAlertProfileConfig");
            Set<String> keySet = ticketThresholdMap.keySet();
            for (String object : keySet) {
                ticketThresholdRow.set(object, ticketThresholdMap.get(object));
            }
            alertProfileDO.addRow(ticketThresholdRow);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds an AUDAlertThrottle row from the map that getThrottleNotification produces and adds
     * it to the caller's DataObject without storing it.
     */
    public static final void addAudThrottleNotification(HashMap<String, Object> throttleMap, DataObject alertProfileDO) {
        try {
            Row throttleRow = new Row("AUDAlertThrottle");
            Set<String> keySet = throttleMap.keySet();
            for (String object : keySet) {
                throttleRow.set(object, throttleMap.get(object));  //one column per map entry
            }
            alertProfileDO.addRow(throttleRow);//Row added to Data Object
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Takes the profile id from the first AUDAlertProfile row already in the DataObject, so the
     * profile row must be added before this call. Without it, getFirstRow yields nothing and the
     * call throws to the caller.
     */
    public static final void addCriteriaRow(DataObject alertProfileDO, HashMap criteriaMap) throws Exception {
        Row alertProfRow = alertProfileDO.getFirstRow("AUDAlertProfile");
        addCriteriaRow(alertProfRow.get("ALERT_PROFILE_ID"), alertProfileDO, criteriaMap);
    }

    /**
     * Adds one AUDAlertProfileFilterMapping row per entry of criteriaMap. PRIORITY_ID counts 1, 2,
     * 3 and so on in the order the key set is iterated. If a later entry fails, the rows already
     * added stay in the DataObject and the remaining entries are skipped.
     */
    public static final void addCriteriaRow(Object alertProfileId, DataObject alertProfileDO, HashMap criteriaMap) {
        try {
            Set<String> keys = criteriaMap.keySet(); //Criteria added
            int priorityId = 1;
            for (Iterator<?> iterator = keys.iterator(); iterator.hasNext();) {
                // Keys must be Integer objects. Any other key type throws ClassCastException,
                // which is caught and ends the loop.
                Integer obj = (Integer) iterator.next(); //Get key and values of map
                HashMap<String, Object> detailsMap = (HashMap) criteriaMap.get(obj);
                // COLUMN_ID and RELATIONAL_OPERATOR arrive as strings and are parsed to Long, so
                // "12" becomes 12L. A non-numeric or missing value throws and stops the loop at
                // that entry.
                Row row = ReportUtil.formRow("AUDAlertProfileFilterMapping", new String[]{"ALERT_PROFILE_ID", "COLUMN_ID", "RELATIONAL_OPERATOR", "LOGICAL_OPERATOR", "PRIORITY_ID", "CUSTOM_QUERY_CONDITION"}, new Object[]{alertProfileId, Long.parseLong((String) detailsMap.get("columnField")), Long.parseLong((String) detailsMap.get("relOper")), detailsMap.get("logicalOper"), priorityId, detailsMap.get("customQueryCondition")});
                String objectClass = (String) detailsMap.get("objectClass");
                // A filter on a directory object stores the object GUID string in VALUE, together
                // with its class and optional custom values. A plain filter stores the typed names
                // in VALUE and leaves OBJECT_CLASS unset.
                if (objectClass != null && !"".equalsIgnoreCase(objectClass)) {
                    row.set("VALUE", detailsMap.get("objectGuidStr"));//Setting OBjectGuid to VALUE : object guid
                    row.set("OBJECT_CLASS", objectClass); //setting class value
                    if (detailsMap.containsKey("customValues")) {
                        row.set("CUSTOM_VALUE", detailsMap.get("customValues"));
                    }
                } else {
                    row.set("VALUE", detailsMap.get("names"));
                }
                alertProfileDO.addRow(row);
                priorityId++;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
    /**
     * Sets IS_BUSINESS_HOUR_ENABLED on the AUDAlertProfile row already in the DataObject, using
     * the codes that getBusinessAlertDetails reads back: 2 for yes and 1 for no. The apId
     * parameter is not read.
     */
    public static final void addBusinessHourAlert(HashMap<String, Object> businessAlertMap, DataObject alertProfileDO,Object apId) {
        try {
      	  Row BusinessAlertRow =  alertProfileDO.getRow("AUDAlertProfile");
              int businessHourValue = 0;
              if (businessAlertMap != null) {
                  // Only the presence of a non-null "included" entry counts. {included=on} gives 2
                  // and {} gives 1. A null map leaves the value at 0.
                  businessHourValue = businessAlertMap.get("included") != null ? 2:1;
              }
              BusinessAlertRow.set("IS_BUSINESS_HOUR_ENABLED",businessHourValue);
              alertProfileDO.updateRow(BusinessAlertRow);
          } catch (Exception e) {
              e.printStackTrace();
          }
      }

    /**
     * Builds unsaved AUDCallerUserNameMap rows that name the accounts a criterion covers. A group
     * or container criterion is expanded into one row per child object of the category's result
     * class, and a user criterion becomes a single row. All rows carry criteriaId in USERNAME_ID.
     */
    public static ArrayList<Row> getCriteriaResult(String domainName, Object criteriaId, String guid, String objectClass, Object categoryId, String userNames) {
        ArrayList<Row> rowList = new ArrayList<Row>();
        try {

            // The category decides which class of child object to collect. For example, a category
            // whose result class is user gathers only user objects under the chosen group.
            ObjectClass resultObject = AuditCatgoryAPI.getInstance().getCategoryObject(categoryId).getResultObjectClass();
            String resultObjectClass = resultObject.getObjectClass();
            ArrayList<HashMap<String, String>> criteiaResultObjectList = DirectoryObjectAPI.getInstance().getChildObjects(domainName, objectClass, resultObjectClass, guid, false);
            // The class check ignores case. Any class other than "user" takes the expansion
            // branch, and a null objectClass throws here, which returns an empty list.
            if (!objectClass.equalsIgnoreCase("user")) {
                for (HashMap<String, String> hashMap : criteiaResultObjectList) {
                    Row monitorCriteriaResultRow = new Row("AUDCallerUserNameMap");
                    monitorCriteriaResultRow.set("USERNAME_ID", criteriaId);
                    monitorCriteriaResultRow.set("CRITERIA_OBJECT", hashMap.get("SAM_ACCOUNT_NAME"));
                    rowList.add(monitorCriteriaResultRow);
                }
            } else {
                Row monitorCriteriaResultRow = new Row("AUDCallerUserNameMap");
                monitorCriteriaResultRow.set("USERNAME_ID", criteriaId);
                monitorCriteriaResultRow.set("CRITERIA_OBJECT", getSamAccountName(domainName, userNames));
                rowList.add(monitorCriteriaResultRow);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rowList;
    }

    /**
     * Looks the name up as the NAME of a user in the domain and returns its SAM_ACCOUNT_NAME. If
     * the lookup fails or finds no object, the given name is returned unchanged.
     */
    public static String getSamAccountName(String domainName, String userName) {
        Row row = null;
        try {
            row = DirectoryObjectAPI.getInstance().getObjectRow(domainName, userName, "NAME", "user");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return (row == null) ? userName : (String) row.get("SAM_ACCOUNT_NAME");
    }

    /**
     * Unlinks every monitor from the profile. The linked monitors are first marked
     * IS_PROFILE_ADDED=false, and then their map rows are deleted. The flags must be changed
     * first, because the same map criteria is needed to find those monitors. Monitors also used by
     * other profiles are corrected only by a later setIsProfileAdded() call, as updateAlertProfile
     * makes.
     */
    public static final boolean deleteAlertMonitorMap(Object alertProfileId) {
        boolean status = false;
        try {
            Criteria criteria = new Criteria(Column.getColumn("AUDAlertMonitorMap", "ALERT_PROFILE_ID"), alertProfileId, QueryConstants.EQUAL);
            ArrayList<String> tablesList = new ArrayList<String>();
            tablesList.add("AUDAlertMonitorMap");
            tablesList.add("AUDMonitor");
            // Loading both tables with a criteria on the map table brings in the AUDMonitor rows
            // reached from the matching map rows.
            DataObject dataObject = CommonUtil.getPersistence().get(tablesList, criteria);
            Iterator<?> iterator = dataObject.getRows("AUDMonitor");
            while (iterator.hasNext()) {
                Row row = (Row) iterator.next();  //AUDMonitor option set as false
                row.set("IS_PROFILE_ADDED", false);
                dataObject.updateRow(row);
            }
            CommonUtil.getPersistence().update(dataObject);
            // The delete is driven by a Criteria and not by loaded rows, so it removes all map
            // rows of the profile, including any added after the get above.
            CommonUtil.getPersistenceLite().delete(criteria);  //delete the alert monitor map rows
            MonitorManager.getInstance().getMonitors(null);
            status = true;
        } catch (Exception e) {
            status = false;
            e.printStackTrace();
        }
        return status;
    }

    /**
     * Removes every threshold row of the profile. It returns true even when no row existed and
     * false only when the delete throws.
     */
    public static final boolean deleteThresholdNotification(Object alertProfileId) {
        boolean deletestatus = true;
        try {
            Criteria thresholdCriteria = new Criteria(Column.getColumn("AUDAlertThresold", "ALERTPROFILE_ID"), alertProfileId, QueryConstants.EQUAL);
            CommonUtil.getPersistenceLite().delete(thresholdCriteria);
        } catch (Exception e) {
            deletestatus = false;
            e.printStackTrace();
        }
        return deletestatus;
    }

    public static final boolean deleteThrottleNotification(Object alertProfileId) {
        boolean deletestatus = true;
        try {
            Criteria throttleCriteria = new Criteria(Column.getColumn("AUDAlertThrottle", "ALERTPROFILE_ID"), alertProfileId, QueryConstants.EQUAL);
            CommonUtil.getPersistenceLite().delete(throttleCriteria);
        } catch (Exception e) {
            deletestatus = false;
            e.printStackTrace();
        }
        return deletestatus;
    }
    
    /**
     * Removes the profile's ticket configuration row or rows. Like the other delete helpers, it
     * returns true when nothing matched.
     */
    public static final boolean deleteTicketThrottleNotification(Object alertProfileId) {
        boolean deletestatus = true;
        try {
            Criteria throttleCriteria = new Criteria(Column.getColumn("AUDTicketAlertProfileConfig", "ALERT_PROFILE_ID"), alertProfileId, QueryConstants.EQUAL);
            CommonUtil.getPersistenceLite().delete(throttleCriteria);
        } catch (Exception e) {
            deletestatus = false;
            e.printStackTrace();
        }
        return deletestatus;
    }
    
    /**
     * The criteria matches the AUDAlertProfile row itself, so a successful call deletes the
     * profile rows with that id.
     */
    public static final boolean deleteBusinessNotification(Object alertProfileId) {
    	boolean deletestatus = true;
    	try {
    		Criteria BusinessAlertCriteria = new Criteria(Column.getColumn("AUDAlertProfile", "ALERT_PROFILE_ID"), alertProfileId, QueryConstants.EQUAL);
    		if(BusinessAlertCriteria != null) {
    			CommonUtil.getPersistenceLite().delete(BusinessAlertCriteria);
    		}
    	}catch (Exception e) {
    		deletestatus = false;
    		e.printStackTrace();
    	}
    	return deletestatus;
    }

    /**
     * Deletes the AUDNotification rows with the given NOTIFICATIONID. It leaves the
     * AUDAlertNotificationMap rows and the NotificationAPI map unchanged, so callers handle those
     * themselves.
     */
    public static final boolean deleteAlertNotification(Object notificationId) {  //delete notification
        boolean deletestatus = true;
        try {
            Criteria criteria = new Criteria(Column.getColumn("AUDNotification", "NOTIFICATIONID"), notificationId, QueryConstants.EQUAL);
            CommonUtil.getPersistenceLite().delete(criteria);
        } catch (Exception e) {
            deletestatus = false;
            e.printStackTrace();
        }
        return deletestatus;
    }

    /**
     * Applies one bulk action to several profiles. "mailCheck" sets or clears the mail recipients,
     * "Enable" and "Disable" switch IS_ENABLED, and "Delete" removes the notifications and then
     * the profiles. Any other action does nothing and returns false, as does any exception.
     */
    public static final boolean updateAlertProfileByOptions(Long[] alertProfileId, String action, String values) {
        boolean status = false;
        String isMailNotification;
        // values carries the recipient list with the mail flag appended. For example,
        // "abc,isMailNotification=true" gives isMailNotification "true" and values "abc", while
        // "abc,isMailNotification=false" gives "false" and "abc". Text with neither suffix gives
        // "false" and stays unchanged.
        if (values.contains(",isMailNotification=true")) {
            isMailNotification = "true";
            values = values.replace(",isMailNotification=true", "");
        } else {
            isMailNotification = "false";
            values = values.replace(",isMailNotification=false", "");
        }
        try {
            if (action.equals("mailCheck")) {
                Criteria criteria = new Criteria(Column.getColumn("AUDAlertNotificationMap", "ALERTPROFILE_ID"), alertProfileId, QueryConstants.IN);//criteria using the alertnotificationmap table
                // Java evaluates the receiver before the argument, so the combined criteria is
                // "profile IN ids AND type = E-Mail", even though criteria is reassigned inside
                // the call.
                criteria = criteria.and(criteria = new Criteria(Column.getColumn("AUDNotification", "NOTIFICATION_TYPE"), "E-Mail", QueryConstants.EQUAL));
                SelectQuery query = new SelectQueryImpl(Table.getTable("AUDAlertNotificationMap"));
                query.addSelectColumn(Column.getColumn("AUDAlertNotificationMap", "*"));
                query.addJoin(new Join("AUDAlertNotificationMap", "AUDNotification", new String[]{"NOTIFICATION_ID"}, new String[]{"NOTIFICATIONID"}, Join.LEFT_JOIN));

                query.setCriteria(criteria);
                DataObject dataObject = CommonUtil.getPersistence().get(query);  //get
                // When none of the profiles has a mail notification, each one gets a new map row
                // whose NOTIFICATION_ID is generated when the DataObject is updated.
                if (dataObject.isEmpty()) {
                    for (int i = 0; i < alertProfileId.length; i++) {
                        Row row = new Row("AUDAlertNotificationMap");
                        row.set("ALERTPROFILE_ID", alertProfileId[i]);
                        dataObject.addRow(row);
                        CommonUtil.getPersistence().update(dataObject);  //Persistencce update
                    }
                } else {
                    // When some profiles already have a mail link, only the profiles without one
                    // get a new map row, so each profile ends up with at least one map row to work
                    // on.
                    for (int i = 0; i < alertProfileId.length; i++) {
                        Criteria criteria1 = new Criteria(Column.getColumn("AUDAlertNotificationMap", "ALERTPROFILE_ID"), alertProfileId[i], QueryConstants.EQUAL);
                        Row row = dataObject.getRow("AUDAlertNotificationMap", criteria1);
                        if (row == null) {
                            row = new Row("AUDAlertNotificationMap");
                            row.set("ALERTPROFILE_ID", alertProfileId[i]);
                            dataObject.addRow(row);
                        }
                        CommonUtil.getPersistence().update(dataObject);  //Persistencce update
                    }
                }
                Long notificationId = 0L;
                HashMap<String, Object> notificationMap = null;
                DataObject alertNotificationDO = CommonUtil.getPersistence().constructDataObject();  //New data object
                Iterator<?> itr = dataObject.getRows("AUDAlertNotificationMap");
                while (itr.hasNext()) {
                    Row notificationRow = (Row) itr.next();  //looping the notification rows
                    // The new recipient list replaces TO_ADDRESS. The other mail settings are
                    // copied from the existing notification so that they are kept.
                    HashMap<String, Object> propsMap1 = new HashMap<String, Object>();
                    propsMap1.put("IS_MAIL_NOTIFICATION", isMailNotification);
                    propsMap1.put("TO_ADDRESS", values);
                    Criteria criteriaforMail = new Criteria(Column.getColumn("AUDNotification", "NOTIFICATIONID"), notificationRow.get("NOTIFICATION_ID"), QueryConstants.EQUAL);
                    DataObject dataObjectforMail = CommonUtil.getPersistence().get("AUDNotification", criteriaforMail);
                    Row r = dataObjectforMail.getRow("AUDNotification");
                    if (r != null) {
                        propsMap1.put("MAIL_SUBJECT", (String) r.get("MAIL_SUBJECT"));
                        propsMap1.put("BODY_CONTENT_TYPE", (String) r.get("BODY_CONTENT_TYPE"));
                        propsMap1.put("ALERT_MSG_NEEDED", (Boolean) r.get("ALERT_MSG_NEEDED"));
                        propsMap1.put("ALERT_PROFILE_NAME_NEEDED", (Boolean) r.get("ALERT_PROFILE_NAME_NEEDED"));
                        propsMap1.put("EVT_DETAILS_NEEDED", (Boolean) r.get("EVT_DETAILS_NEEDED"));
                        propsMap1.put("ADDNL_MAIL_ADDRESSES", (String) r.get("ADDNL_MAIL_ADDRESSES"));
                    } else {
                        propsMap1.put("MAIL_SUBJECT", "");
                        propsMap1.put("BODY_CONTENT_TYPE", "html");
                        propsMap1.put("ALERT_MSG_NEEDED", true);
                        propsMap1.put("ALERT_PROFILE_NAME_NEEDED", true);
                        propsMap1.put("EVT_DETAILS_NEEDED", true);
                        propsMap1.put("ADDNL_MAIL_ADDRESSES", "");
                    }
                    Criteria criterianew = new Criteria(Column.getColumn("AUDAlertNotificationMap", "ALERTPROFILE_ID"), notificationRow.get("ALERTPROFILE_ID"), QueryConstants.EQUAL);
                    notificationId = (Long) notificationRow.get("NOTIFICATION_ID");
                    // Turning mail off deletes the notification, then removes every map row of
                    // that profile, then updates the cached entry. Each step runs only if the
                    // notification delete succeeded.
                    if (isMailNotification.equals("false")) { //Delete the old Mail Notification
                        if (deleteAlertNotification(notificationId)) {
                            CommonUtil.getPersistenceLite().delete(criterianew);  //Persistence update(delete alertnotification map)
                            NotificationAPI.getInstance().updateNotificationMap(notificationId, propsMap1, "IS_MAIL_NOTIFICATION");
                        }
                    } else {  //Add the new Mail Notification
                        if (deleteAlertNotification(notificationId)) {
                            notificationMap = getNotification(notificationId, propsMap1, "IS_MAIL_NOTIFICATION");
                            addAudNotification(notificationMap, alertNotificationDO);
                            CommonUtil.getPersistence().update(alertNotificationDO);  //Persistence update
                            notificationMap.put("IS_MAIL_NOTIFICATION", isMailNotification);
                            NotificationAPI.getInstance().updateNotificationMap(notificationId, notificationMap, "IS_MAIL_NOTIFICATION");
                        }
                    }
                }
                // Every profile in the list gets a new MODIFICATION_TIME, and its cached
                // notification settings are rebuilt from the stored row.
                Criteria criteria2 = new Criteria(Column.getColumn("AUDAlertProfile", "ALERT_PROFILE_ID"), alertProfileId, QueryConstants.IN);
                DataObject dataObject1 = CommonUtil.getPersistence().get("AUDAlertProfile", criteria2); //from alertprofile table get the profile id
                Iterator<?> itr1 = dataObject1.getRows("AUDAlertProfile");
                while (itr1.hasNext()) {
                    Row alertProfileRow = (Row) itr1.next();
                    alertProfileRow.set("MODIFICATION_TIME", System.currentTimeMillis());
                    dataObject1.updateRow(alertProfileRow);
                    CommonUtil.getPersistence().update(dataObject1);
                    Long alertProfileid = (Long) alertProfileRow.get("ALERT_PROFILE_ID");
                    AlertProfile alertProfile = AlertProfileManager.getInstance().getAlertProfile(alertProfileid);
                    AlertProfileManager.getInstance().setAlertNotificationProfile(alertProfileRow, alertProfile);
                }
                status = true;
            } else if (action.equals("Disable") || action.equals("Enable")) { //Check if it is enable or disable option
                enableDisableAlertProfile(alertProfileId, action);
                status = true;
            } else if (action.equals("Delete")) {
                if (deleteNotificationAndMap(alertProfileId)) {
                    status = deleteAlertProfile(alertProfileId);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return status;
    }

    /**
     * Rewrites an existing profile by keeping its identity fields, replacing its monitor links,
     * criteria and filters, and then deciding case by case for threshold, throttle, ticket and
     * notifications whether to rewrite, delete or add them. The writes happen in several separate
     * persistence calls, so a failure partway keeps the steps already done, and the method returns
     * false.
     */
    public static final boolean updateAlertProfile(Object alertProfileId, HashMap<String, HashMap<String, Object>> map, ArrayList<Long> monitorIdList) {
        boolean status = false;
        try {
            Row row = CommonUtil.getPersistence().get("AUDAlertProfile", new Criteria(Column.getColumn("AUDAlertProfile", "ALERT_PROFILE_ID"),
                    alertProfileId, QueryConstants.EQUAL)).getRow("AUDAlertProfile");  //old Alert Profile
            Row DomaineNamerow = CommonUtil.getPersistence().get("AUDAlertMonitorMap", new Criteria(Column.getColumn("AUDAlertMonitorMap", "ALERT_PROFILE_ID"),
                    alertProfileId, QueryConstants.EQUAL)).getRow("AUDAlertMonitorMap"); //Domain name
            // domainName is empty when any criteria entry is present. Otherwise it is the domain
            // of the first monitor currently linked. That link must exist, because DomaineNamerow
            // is used without a null check.
            String domainName = (map.get("AlertCriteriaDetails") != null) ? "" : ((map.get("PrinterCriteriaDetails") != null) ? ""
                    : ((map.get("AnalyticsCriteriaDetails") != null) ? "" : getDomainName((Long) DomaineNamerow.get("MONITOR_ID"))));
            // CREATION_TIME, LOGIN_ID and ALERT_UNIQUE_ID are read before anything changes, so the
            // rewritten row keeps them.
            Long creationTime = (Long) row.get("CREATION_TIME");  //original creation time
            Long loginId = (Long) row.get("LOGIN_ID");  //original login id while creating the monitor
            Integer uniqueId = (Integer) row.get("ALERT_UNIQUE_ID");  //original unique id while creating the monitor
            DataObject alertMonitorDO = null;
            // The new monitor links are only collected here. They are stored near the end, after
            // the profile row update, and setIsProfileAdded() then recomputes the flags that
            // deleteAlertMonitorMap cleared.
            if (deleteAlertMonitorMap(alertProfileId)) { //Received monitor list get added with new DO using addAlertMonitorMap
                alertMonitorDO = CommonUtil.getPersistence().constructDataObject();
                addAlertMonitorMap(alertProfileId, monitorIdList, alertMonitorDO);
            }
            DataObject alertProfileDO = null;
            // The GPO criteria are deleted and rebuilt in full, and their DOMAIN_NAME becomes the
            // domain that is passed on to the printer and analytics updates below.
            if (map.get("AlertCriteriaDetails") != null) { //Replaces the old criteria using addAlertCriteria()
                HashMap<String, Object> gpoPropMap = map.get("AlertCriteriaDetails");
                if (deleteAlertCriteria(alertProfileId)) {
                    alertProfileDO = CommonUtil.getPersistence().constructDataObject();
                    addAlertCriteria(alertProfileId, gpoPropMap, alertProfileDO);
                }
                domainName = (String) gpoPropMap.get("DOMAIN_NAME");
            }
            /**
             * updating for printer criteria
             */
            if (map.get("PrinterCriteriaDetails") != null && map.get("PrinterCriteriaDetails").size() > 0) {
                // The printer update and the analytics update each return the DataObject that is
                // stored later. When both entries are present, the analytics result replaces the
                // printer result in alertProfileDO.
                alertProfileDO = PrintAlertProfileHandler.updatePrintAlertProfile(alertProfileId, map.get("PrinterCriteriaDetails"), domainName);
            }
            if (map.get("AnalyticsCriteriaDetails") != null && map.get("AnalyticsCriteriaDetails").size() > 0) {
                    alertProfileDO = AnalyticsAlertProfileApi.updateAnalyticsAlertProfile(alertProfileId,map.get("AnalyticsCriteriaDetails"), domainName);
            }
            HashMap<String, Object> propsMap = map.get("AlertProfileDetails");
            // The stored row takes the new values (a new row under its key would be a second one).
            DataObject dataObj = CommonUtil.getPersistence().get("AUDAlertProfile", new Criteria(Column.getColumn("AUDAlertProfile", "ALERT_PROFILE_ID"),
                    alertProfileId, QueryConstants.EQUAL));
            Row alertProfileRow = dataObj.getRow("AUDAlertProfile");  //assign new values to the alert profile row using setter function
            Set<String> keySet = propsMap.keySet();
            // The identity fields are restored before the caller's values are applied, so a key in
            // propsMap still overrides any of them.
            alertProfileRow.set("ALERT_PROFILE_ID", alertProfileId);
            alertProfileRow.set("CREATION_TIME", creationTime);
            alertProfileRow.set("LOGIN_ID", loginId);
            alertProfileRow.set("ALERT_UNIQUE_ID", uniqueId);

            // A profile created from a built-in template, which has a non-zero ALERT_UNIQUE_ID, is
            // marked as not custom. A null uniqueId throws here when it is unboxed.
            if (uniqueId != 0) {
                alertProfileRow.set("IS_CUSTOM_ALERT", false);
            }
            for (String string : keySet) { //assigning new valus to alertprofile
                alertProfileRow.set(string, propsMap.get(string));
            }
            
            // The business-hour entry is read under "BusinessHourMap", and a missing entry stores
            // 0. In saveAlertProfile, a missing "BusinessHourAlert" entry leaves the column
            // untouched instead.
            HashMap<String, Object> businessAlertMap = map.get("BusinessHourMap");
            int businessHourValue = 0;
                if (businessAlertMap != null) {
                    businessHourValue = businessAlertMap.get("included") != null ? 2 : 1;
                }
            alertProfileRow.set("IS_BUSINESS_HOUR_ENABLED",businessHourValue);
            dataObj.updateRow(alertProfileRow);
            CommonUtil.getPersistence().update(dataObj);
            HashMap<String, Object> thresholdMap = map.get("ThresholdProfileDetails");
            DataObject thresholdNotificationDO = CommonUtil.getPersistence().constructDataObject();
            Criteria thresholdCriteria = new Criteria(Column.getColumn("AUDAlertThresold", "ALERTPROFILE_ID"), alertProfileId, QueryConstants.EQUAL);
            DataObject thresholdDataObject = CommonUtil.getPersistence().get("AUDAlertThresold", thresholdCriteria); //get the stored threshold rows

            DataObject throttleNotificationDO = CommonUtil.getPersistence().constructDataObject();
            Criteria throttleCriteria = new Criteria(Column.getColumn("AUDAlertThrottle", "ALERTPROFILE_ID"), alertProfileId, QueryConstants.EQUAL);
            DataObject throttleDataObject = CommonUtil.getPersistence().get("AUDAlertThrottle", throttleCriteria); //get that stored value

            HashMap<String, Object> throttleMap = map.get("ThrottleProfileDetails");
            // There are four cases. Stored rows exist and the flag is on: delete, then add a fresh
            // row. Stored rows exist and the flag is off, or the delete failed: delete only. No
            // stored rows and the flag is on: add. No stored rows and the flag is off: nothing
            // happens. A null map leaves the stored rows untouched.
            if (thresholdMap != null) {
                if (!thresholdDataObject.isEmpty()) {
                    if (Boolean.valueOf(thresholdMap.get("IS_THRESHOLD_NOTIFICATION").toString()) && deleteThresholdNotification(alertProfileId)) {
                        addAudThresholdNotification(getThresholdNotification(alertProfileId, thresholdMap), thresholdNotificationDO);
                        CommonUtil.getPersistence().add(thresholdNotificationDO);
                    } else {
                        deleteThresholdNotification(alertProfileId);
                    }
                } else if (Boolean.valueOf(thresholdMap.get("IS_THRESHOLD_NOTIFICATION").toString())) {
                    addAudThresholdNotification(getThresholdNotification(alertProfileId, thresholdMap), thresholdNotificationDO);
                    CommonUtil.getPersistence().add(thresholdNotificationDO);
                }
            }
            ///Erase and Rewrites
            if (throttleMap != null) {
                // Throttle follows the same four cases as threshold: rewrite, delete, add or leave
                // alone, depending on whether rows are stored and whether IS_THROTTLE_NOTIFICATION
                // is true.
                if (!throttleDataObject.isEmpty()) {
                    if (Boolean.valueOf(throttleMap.get("IS_THROTTLE_NOTIFICATION").toString()) && deleteThrottleNotification(alertProfileId)) {
                        addAudThrottleNotification(getThrottleNotification(alertProfileId, throttleMap), throttleNotificationDO);
                        CommonUtil.getPersistence().add(throttleNotificationDO);
                    } else {
                        deleteThrottleNotification(alertProfileId);
                    }
                } else if (Boolean.valueOf(throttleMap.get("IS_THROTTLE_NOTIFICATION").toString())) {
                    addAudThrottleNotification(getThrottleNotification(alertProfileId, throttleMap), throttleNotificationDO);
                    CommonUtil.getPersistence().add(throttleNotificationDO);
                }
            }
            HashMap<String, Object> ticketThrottleMap = map.get("AlertProfileTicketDetails");

            Criteria ticketThrottleCriteria = new Criteria(Column.getColumn("AUDTicketAlertProfileConfig", "ALERT_PROFILE_ID"), alertProfileId, QueryConstants.EQUAL);
            DataObject ticketThrottleDataObject = CommonUtil.getPersistence().get("AUDTicketAlertProfileConfig", ticketThrottleCriteria);
            DataObject ticketThrottleDO = CommonUtil.getPersistence().constructDataObject();

            // Ticket settings follow the same four cases, driven by IS_ALERT_TICKET and by whether
            // an AUDTicketAlertProfileConfig row is stored.
            if (ticketThrottleMap != null) {
                if (!ticketThrottleDataObject.isEmpty()) {
                    if (Boolean.valueOf(ticketThrottleMap.get("IS_ALERT_TICKET").toString()) && deleteTicketThrottleNotification(alertProfileId)) {
                        addAUDTicketAlertProfileConfig(getTicketAlertProfileConfig(alertProfileId, ticketThrottleMap), ticketThrottleDO, alertProfileId);
                        CommonUtil.getPersistence().add(ticketThrottleDO);
                    } else {
                        deleteTicketThrottleNotification(alertProfileId);
                    }
                } else if (Boolean.valueOf(ticketThrottleMap.get("IS_ALERT_TICKET").toString())) {
                    addAUDTicketAlertProfileConfig(getTicketAlertProfileConfig(alertProfileId, ticketThrottleMap), ticketThrottleDO, alertProfileId);
                    CommonUtil.getPersistence().add(ticketThrottleDO);
                }
            }
            HashMap<String, Object> propsMap1 = map.get("NotificationProfileDetails");
            Criteria criteria = new Criteria(Column.getColumn("AUDAlertNotificationMap", "ALERTPROFILE_ID"), alertProfileId, QueryConstants.EQUAL);
            SelectQuery query = new SelectQueryImpl(Table.getTable("AUDAlertNotificationMap"));
            query.addSelectColumn(Column.getColumn("AUDNotification", "*")); //Select all from notification table
            query.addJoin(new Join("AUDAlertNotificationMap", "AUDNotification",
                    new String[]{"NOTIFICATION_ID"}, new String[]{"NOTIFICATIONID"}, Join.LEFT_JOIN));
            query.setCriteria(criteria);
            DataObject dataObject = CommonUtil.getPersistence().get(query);
            Long notificationId = 0L;
            DataObject alertNotificationDO = CommonUtil.getPersistence().constructDataObject();
            HashMap<String, Object> notificationMap = null;

            // When notifications exist, each one is handled by its own type: a type whose flag is
            // still on is rebuilt under its old id, and a type switched off is deleted. A type
            // that is newly switched on while the other type already exists is not added in this
            // branch.
            if (!dataObject.isEmpty()) {
                Iterator<?> itr = dataObject.getRows("AUDNotification");
                while (itr.hasNext()) { //check if notification type is mail or sms
                    Row notificationRow = (Row) itr.next();
                    notificationId = (Long) notificationRow.get("NOTIFICATIONID");
                    String notificationType = (String) notificationRow.get("NOTIFICATION_TYPE");
                    // Removes the alertProfileId entry from the caller's map itself, so the change
                    // is visible to the caller after the call.
                    propsMap1.remove("alertProfileId");
                    String notification = "IS_SMS_NOTIFICATION";
                    if (notificationType.equalsIgnoreCase("E-Mail")) {
                        notification = "IS_MAIL_NOTIFICATION";
                    }
                    // A row whose type is not "E-Mail" (case-insensitive) is treated as SMS and
                    // controlled by IS_SMS_NOTIFICATION.
                    if (Boolean.valueOf(propsMap1.get(notification).toString())) {
                        if (deleteAlertNotification(notificationId)) {
                            notificationMap = getNotification(notificationId, propsMap1, notification);
                            addAudNotification(notificationMap, alertNotificationDO);
                        }
                    } else {
                        // The criteria selects every AUDAlertNotificationMap row of this profile,
                        // so turning one type off also removes the map row of the other type.
                        if (deleteAlertNotification(notificationId)) {
                            CommonUtil.getPersistenceLite().delete(criteria);
                        }
                    }
                }
            } else {
                // With no notification stored, a new map row and notification are built for each
                // enabled type. The notification takes the map row's generated NOTIFICATION_ID
                // holder, which links the two when they are added together.
                if (Boolean.valueOf(propsMap1.get("IS_MAIL_NOTIFICATION").toString())) {
                    Row row1 = new Row("AUDAlertNotificationMap");
                    row1.set("ALERTPROFILE_ID", alertProfileId);
                    UniqueValueHolder uniqueValueHolder = (UniqueValueHolder) row1.get("NOTIFICATION_ID");
                    notificationMap = getNotification(uniqueValueHolder, propsMap1, "IS_MAIL_NOTIFICATION");
                    addAudNotification(notificationMap, alertNotificationDO);
                    alertNotificationDO.addRow(row1);
                }
                if (Boolean.valueOf(propsMap1.get("IS_SMS_NOTIFICATION").toString())) {
                    Row row1 = new Row("AUDAlertNotificationMap");
                    row1.set("ALERTPROFILE_ID", alertProfileId);
                    UniqueValueHolder uniqueValueHolder = (UniqueValueHolder) row1.get("NOTIFICATION_ID");
                    notificationMap = getNotification(uniqueValueHolder, propsMap1, "IS_SMS_NOTIFICATION");
                    addAudNotification(notificationMap, alertNotificationDO);
                    alertNotificationDO.addRow(row1);
                }
            }
            // setIsProfileAdded() must follow the add, so that the flags are recomputed from the
            // new AUDAlertMonitorMap rows.
            if(alertMonitorDO != null) {
                CommonUtil.getPersistence().add(alertMonitorDO);
                setIsProfileAdded();
            }
            // Filters are replaced in full: all old mapping rows are deleted, and the new ones are
            // numbered again from priority 1.
            if(map.get("filterDetails") != null){
                logger.log(Level.INFO, "Going to delete Alert Filter");
                CommonUtil.getPersistenceLite().delete(new Criteria(Column.getColumn("AUDAlertProfileFilterMapping", "ALERT_PROFILE_ID"), alertProfileId, QueryConstants.EQUAL));
                DataObject alertFilterDO = CommonUtil.getPersistence().constructDataObject();
                addCriteriaRow(alertProfileId, alertFilterDO, map.get("filterDetails"));//Alert Analytics Criteria Row
                CommonUtil.getPersistence().add(alertFilterDO); 
            }
            MonitorManager.getInstance().getMonitors(null);
            // The criteria rows and the rebuilt or new notifications are stored only now, after
            // the monitor and filter steps.
            if (alertProfileDO != null) {
                CommonUtil.getPersistence().add(alertProfileDO);
            }
            if (!alertNotificationDO.isEmpty()) {
                CommonUtil.getPersistence().add(alertNotificationDO);
            }

            // Running the same query again returns the notifications as they are now stored, and
            // NotificationAPI's map is updated from them with the caller's settings for each type.
            DataObject d = CommonUtil.getPersistence().get(query);
            if (!d.isEmpty()) {
                Iterator<?> i = d.getRows("AUDNotification");
                while (i.hasNext()) { //check if notification type is mail or SMS and update in the same
                    Row notificationRow = (Row) i.next();
                    notificationId = (Long) notificationRow.get("NOTIFICATIONID");
                    String notificationType = (String) notificationRow.get("NOTIFICATION_TYPE");
                    String notification = "IS_SMS_NOTIFICATION";
                    if (notificationType.equalsIgnoreCase("E-Mail")) {
                        notification = "IS_MAIL_NOTIFICATION";
                    }
                    NotificationAPI.getInstance().updateNotificationMap(notificationId, propsMap1, notification);
                }
            }
            AlertProfileManager.getInstance().setAlertProfile(alertProfileRow, false);
            status = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return status;
    }

    /**
     * Turns form values into AUDNotification column values. Mail gets default values for any
     * missing optional setting: html body, and true for the three detail flags. Any other
     * notification value is treated as SMS, which stores the phone numbers and sets only
     * NOTIFICATION_TYPE, TO_ADDRESS and ADDNL_MAIL_ADDRESSES.
     */
    public static final HashMap<String, Object> getNotification(Object notificationId, HashMap<String, Object> propsMap, String notification) {
        HashMap<String, Object> notificationMap = new HashMap<String, Object>();
        try {
            String addnl = "";
            String toAddress = null;
            notificationMap.put("NOTIFICATIONID", notificationId);
            // The id may be a generated holder for a new notification or the Long id of an
            // existing one that is being rebuilt. Either way it is stored as NOTIFICATIONID.
            if (notification.equalsIgnoreCase("IS_MAIL_NOTIFICATION")) {
                toAddress = (String) propsMap.get("TO_ADDRESS");
                notificationMap.put("NOTIFICATION_TYPE", "E-Mail");
                notificationMap.put("TO_ADDRESS", propsMap.get("TO_ADDRESS"));
                notificationMap.put("MAIL_SUBJECT", propsMap.get("MAIL_SUBJECT"));
                notificationMap.put("BODY_CONTENT_TYPE", (propsMap.get("BODY_CONTENT_TYPE") == null) ? "html" : propsMap.get("BODY_CONTENT_TYPE"));
                notificationMap.put("ALERT_MSG_NEEDED", (propsMap.get("ALERT_MSG_NEEDED") == null) ? true : propsMap.get("ALERT_MSG_NEEDED"));
                notificationMap.put("ALERT_PROFILE_NAME_NEEDED", (propsMap.get("ALERT_PROFILE_NAME_NEEDED") == null) ? true : propsMap.get("ALERT_PROFILE_NAME_NEEDED"));
                notificationMap.put("EVT_DETAILS_NEEDED", (propsMap.get("EVT_DETAILS_NEEDED") == null) ? true : propsMap.get("EVT_DETAILS_NEEDED"));
                notificationMap.put("ADDNL_MAIL_ADDRESSES", propsMap.get("ADDNL_MAIL_ADDRESSES"));
            } else {
                // SMS rows reuse the mail columns, so TO_ADDRESS holds the phone number.
                toAddress = (String) propsMap.get("PHONE_NUMBER");
                notificationMap.put("NOTIFICATION_TYPE", "SMS");
                notificationMap.put("TO_ADDRESS", propsMap.get("PHONE_NUMBER"));
                notificationMap.put("ADDNL_MAIL_ADDRESSES", propsMap.get("ADDNL_PHONE_NUMBERS")); //additional phone numbers stored in the additional mail address column
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return notificationMap;
    }

    /**
     * Copies the interval and grouping columns from the form values. A missing value becomes null
     * in the map and is set as a null column.
     */
    public static final HashMap<String, Object> getThrottleNotification(Object alertProfileId, HashMap<String, Object> propsMap) {
        HashMap<String, Object> throttleMap = new HashMap<String, Object>();
        try {
            throttleMap.put("ALERTPROFILE_ID", alertProfileId);
            throttleMap.put("TIME_INTERVAL", propsMap.get("TIME_INTERVAL"));
            throttleMap.put("THROTTLE_GROUPING_COLUMNS", propsMap.get("THROTTLE_GROUPING_COLUMNS")); //get all the values from propsmap
        } catch (Exception e) {
            e.printStackTrace();
        }
        return throttleMap;
    }

    /**
     * Builds the ticket configuration. Throttling is enabled only when IS_THROTTLE_ALERT_TICKET is
     * a Boolean true. Otherwise it is stored as disabled, with interval 0 and an empty grouping
     * list.
     */
    public static final HashMap<String, Object> getTicketAlertProfileConfig(Object alertProfileId, HashMap<String, Object> propsMap) {

        HashMap<String, Object> ticketThrottleMap = new HashMap<String, Object>();
        try {
            ticketThrottleMap.put("ALERT_PROFILE_ID", alertProfileId);
            ticketThrottleMap.put("TICKET_SHORT_DESCRIPTION", (String) propsMap.get("TICKET_SHORT_DESCRIPTION"));
            ticketThrottleMap.put("TICKET_DESCRIPTION", (String) propsMap.get("TICKET_DESCRIPTION"));
            // The cast needs a Boolean. A String value throws ClassCastException, which is caught,
            // and the map is returned without the three throttle entries.
            if (propsMap.get("IS_THROTTLE_ALERT_TICKET") != null && (boolean) propsMap.get("IS_THROTTLE_ALERT_TICKET")) {
                ticketThrottleMap.put("IS_TICKET_THROTTLE_ENABLED", true);
                ticketThrottleMap.put("TICKET_THROTTLE_TIME_INTERVAL", propsMap.get("TIME_INTERVAL"));
                ticketThrottleMap.put("TICKET_THROTTLE_GROUPING_COLUMNS", propsMap.get("THROTTLE_GROUPING_COLUMNS"));
            } else {
                ticketThrottleMap.put("IS_TICKET_THROTTLE_ENABLED", false);
                ticketThrottleMap.put("TICKET_THROTTLE_TIME_INTERVAL", 0);
                ticketThrottleMap.put("TICKET_THROTTLE_GROUPING_COLUMNS", "");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ticketThrottleMap;
    }

    /**
     * Copies the count, period, interval and grouping columns from the form values into
     * AUDAlertThresold column names.
     */
    public static final HashMap<String, Object> getThresholdNotification(Object alertProfileId, HashMap<String, Object> propsMap) {
        HashMap<String, Object> thresholdMap = new HashMap<String, Object>();
        try {
            thresholdMap.put("ALERTPROFILE_ID", alertProfileId);
            thresholdMap.put("TIME_INTERVAL", propsMap.get("TIME_INTERVAL"));
            thresholdMap.put("THRES_COUNT", propsMap.get("THRES_COUNT"));
            thresholdMap.put("THRES_PERIOD", propsMap.get("THRES_PERIOD"));
            // GROUP_BY_USER is always stored as false, whatever the input. Grouping is expressed
            // through THRESHOLD_GROUPING_COLUMNS instead.
            thresholdMap.put("GROUP_BY_USER", false);
            thresholdMap.put("THRESHOLD_GROUPING_COLUMNS", propsMap.get("THRESHOLD_GROUPING_COLUMNS")); //set all the values
        } catch (Exception e) {
            e.printStackTrace();
        }
        return thresholdMap;
    }

    /**
     * Removes the notification map rows of the given profiles, drops their cached profile rows,
     * and removes their notifications from NotificationAPI's map. It returns true when there was
     * nothing to remove, and false only when an exception occurs.
     */
    public static final boolean deleteNotificationAndMap(Long[] alertProfileId) {
        boolean deletestatus = false;
        ArrayList<Long> notificationIdList = new ArrayList<Long>();
        try {

            Criteria criteria = new Criteria(Column.getColumn("AUDAlertNotificationMap", "ALERTPROFILE_ID"), alertProfileId, QueryConstants.IN);
            DataObject dataObject = CommonUtil.getPersistence().get("AUDAlertNotificationMap", criteria);
            Long notificationId = 0L;
            if (!dataObject.isEmpty()) {
                Iterator<?> itr = dataObject.getRows("AUDAlertNotificationMap");
                while (itr.hasNext()) { //go through all the notification ids
                    Row notificationRow = (Row) itr.next();
                    notificationId = (Long) notificationRow.get("NOTIFICATION_ID");
                    notificationIdList.add(notificationId);
                    Long alertProfileid = (Long) notificationRow.get("ALERTPROFILE_ID");
                    // A profile with several map rows is removed from the cache once per row,
                    // which leaves the same end state.
                    AlertProfileManager.getInstance().deleteAlertProfileRowInMap(alertProfileid); //remove the cached alert profile row
                }
                deletestatus = true;
                CommonUtil.getPersistenceLite().delete(criteria);
                NotificationAPI.getInstance().deleteNotificationInMap(notificationIdList);
            } else {
                deletestatus = true;
            }
        } catch (Exception e) {
            deletestatus = false;
            e.printStackTrace();
        }
        return deletestatus;
    }

    /**
     * Copies every column of a child row into the new row and points its profile id at the new
     * profile. Generated id columns are left unset so the copy receives a fresh id. The row is
     * then added to copyAPDO.
     */
    private static void setRowDetails(DataObject copyAPDO, Row oldRow, Row alertProfileRow, Row row) throws Exception {
        List<String> columnList = oldRow.getColumns();
        for (String columnName : columnList) { //look for every column name in the old row
            // Both spellings appear as profile id columns in the child tables, so both are
            // redirected to the new profile's id.
            if (columnName.equalsIgnoreCase("ALERT_PROFILE_ID") || columnName.equalsIgnoreCase("ALERTPROFILE_ID")) {  //check whether it is alert profile id or nor
                row.set(columnName, alertProfileRow.get("ALERT_PROFILE_ID")); // set row with new alert profile id
            } else if (columnName.equalsIgnoreCase("ALERT_THRESHOLD_ID") || columnName.equalsIgnoreCase("NOTIFICATION_ID") || columnName.equalsIgnoreCase("ALERT_THROTTLE_ID") || columnName.equalsIgnoreCase("CRITERIA_ID") || columnName.equalsIgnoreCase("FILTER_ID") || columnName.equalsIgnoreCase("TICKET_PROFILE_ID")) {  //check whether it is autoIncrement column of table
                continue;
            } else {
                row.set(columnName, oldRow.get(columnName)); //set with same value as old to the row
            }
        }
        copyAPDO.addRow(row);  //Add row to dataobject
    }

    /**
     * Copies each given profile and all of its child rows into one DataObject, stored with a
     * single add. When the domain changes, monitors are re-matched by UNIQUE_ID, criteria are
     * retargeted to the new domain, and copies whose criteria cannot apply there are disabled.
     * Profiles linked to a custom monitor are skipped when the domain changes. The result holds
     * "status" and may hold "addnlMessage".
     */
    public static final JSONObject copyAlertProfile(JSONArray alertProfileIds, String alertProfileName, String alertProfileDescription, String domainName, Boolean isDomainChanged, String oldDomainName) throws Exception {
        boolean status = true;
        JSONObject statusObj = new JSONObject();
        try {
            DataObject copyAPDO = CommonUtil.getPersistence().constructDataObject();
            Boolean notificationFlag = false;
            Boolean printerAlert = false;
            Boolean gpoAlert = false;
            ArrayList<Row> alertProfileRowList = new ArrayList<Row>(); //to add alert profiles to AlertProfileManager
            ArrayList<Long> newMonitorIdList = new ArrayList<Long>();
            for (int j = 0; j < alertProfileIds.length(); j++) { //loop through all profiles
                Long alertProfileId = alertProfileIds.getLong(j);
                Criteria crit = new Criteria(Column.getColumn("AUDAlertProfile", "ALERT_PROFILE_ID"), alertProfileId, QueryConstants.EQUAL);  //per alertprofile
                // All ten tables are left-joined on the profile id, so one fetch returns the
                // profile with whatever child rows it has. Index 0 must stay AUDAlertProfile,
                // because the child loop starts at index 1.
                String[] tableNames = {"AUDAlertProfile", "AUDAlertMonitorMap", "AUDAlertNotificationMap", "AUDAlertThresold",
                    "AUDAlertThrottle", "AUDPrinterAlertCriteria", "AUDAlertProfileFilterMapping","AUDAnalyticsAlertCriteria", "AUDAlertCriteria", "AUDTicketAlertProfileConfig"};
                boolean[] isLeftJoins = {true, true, true, true, true, true, true,true, true, true}; 
                DataObject dObj = CommonUtil.getPersistence().get(ReportUtil.getSelectQuery(tableNames, isLeftJoins, crit)); //The join table is executed
                Row alertProfileRow = new Row("AUDAlertProfile");
                Row oldAPRow = dObj.getFirstRow("AUDAlertProfile");
                List<String> columnList = oldAPRow.getColumns();
                for (String columnName : columnList) {
                    if (!columnName.equalsIgnoreCase("CREATION_TIME") && !columnName.equalsIgnoreCase("MODIFICATION_TIME")) {
                        if (columnName.equalsIgnoreCase("ALERT_PROFILE_NAME")) {
                            // With several profiles the given name and description are ignored,
                            // and each copy keeps the original's values. With one profile a null
                            // name or description also falls back to the original's.
                            if (alertProfileIds.length() > 1 || alertProfileName == null) {
                                alertProfileName = (String) oldAPRow.get("ALERT_PROFILE_NAME");
                            }
                            alertProfileRow.set(columnName, alertProfileName);
                        } else if (columnName.equalsIgnoreCase("ALERT_PROFILE_DESCRIPTION")) {
                            if (alertProfileIds.length() > 1 || alertProfileDescription == null) {
                                alertProfileDescription = (String) oldAPRow.get("ALERT_PROFILE_DESCRIPTION");
                            }
                            // The description is changed to refer to the new domain. For example,
                            // "Logons in alpha" with oldDomainName "alpha" and domainName "beta"
                            // becomes "Logons in beta". Without "alpha" in it, the text becomes
                            // "... in domain beta". replaceAll treats oldDomainName as a regular
                            // expression, so a dot in it matches any character.
                            if (alertProfileDescription.contains(oldDomainName)) {
                                alertProfileDescription = alertProfileDescription.replaceAll(oldDomainName, domainName);
                            } else {
                                alertProfileDescription = alertProfileDescription + " in domain " + domainName;
                            }
                            alertProfileRow.set(columnName, alertProfileDescription);
                        } else if (columnName.equalsIgnoreCase("IS_ENABLED")) {
                            // A copy starts enabled as a custom profile with ALERT_UNIQUE_ID 0.
                            // The domain checks below may disable it again.
                            alertProfileRow.set(columnName, 1L);
                        } else if (columnName.equalsIgnoreCase("ALERT_UNIQUE_ID")) {
                            alertProfileRow.set(columnName, 0);
                        } else if (columnName.equalsIgnoreCase("IS_CUSTOM_ALERT")) {
                            alertProfileRow.set(columnName, true);
                        } else if (!columnName.equalsIgnoreCase("ALERT_PROFILE_ID")) {
                            alertProfileRow.set(columnName, oldAPRow.get(columnName));
                        }
                    } else {
                        // CREATION_TIME and MODIFICATION_TIME are set to the time of the copy, not
                        // the original's.
                        alertProfileRow.set(columnName, System.currentTimeMillis());
                    }
                }
                Boolean customMonitorFlag = false;
                Boolean gpoFlag = false;
                Boolean printerFlag = false;
                // These flags are reset for each profile, so gpoFlag and printerFlag limit GPO and
                // printer criteria to one row per copied profile.
                for (int i = 1; i < tableNames.length; i++) {
                    if (dObj.size(tableNames[i]) > 0) {
                        // Monitor links are not copied as they are when the domain changes.
                        // Monitors in another domain are different rows, so they are matched by
                        // UNIQUE_ID instead.
                        if (isDomainChanged && tableNames[i].equalsIgnoreCase("AUDAlertMonitorMap")) { //Only for monitors, check for custom monitor and for domain change
                            ArrayList<Long> monitorIdList = new ArrayList<Long>();
                            Iterator iter = dObj.getRows(tableNames[i]);
                            while (iter.hasNext()) {
                                Row oldRow = (Row) iter.next();
                                monitorIdList.add((Long) oldRow.get("MONITOR_ID"));//monitor id added to monlistids
                            }
                            Criteria crit1 = new Criteria(Column.getColumn("AUDMonitor", "MONITOR_ID"), monitorIdList.toArray(new Long[monitorIdList.size()]), QueryConstants.IN);
                            DataObject d = CommonUtil.getPersistence().get("AUDMonitor", crit1);
                            ArrayList<Integer> uniqueIdList = new ArrayList<Integer>();
                            if (!d.isEmpty()) {
                                Iterator iter1 = d.getRows("AUDMonitor");
                                while (iter1.hasNext()) {
                                    Row row = (Row) iter1.next();
                                    // UNIQUE_ID 0 marks a custom monitor, which has no counterpart
                                    // in another domain. A single custom monitor makes the whole
                                    // profile impossible to copy.
                                    int uniqueId = (int) row.get("UNIQUE_ID");//to check with the dafault constant value 0-custom monitor
                                    if (uniqueId == 0) {
                                        customMonitorFlag = true;
                                        break;
                                    } else {
                                        uniqueIdList.add(uniqueId); //unique ids of the monitors of the copied alert profile
                                    }
                                }
                                // This break leaves the loop over tables. AUDAlertMonitorMap is at
                                // index 1, so no child row of this profile has entered copyAPDO
                                // yet.
                                if (customMonitorFlag) {
                                    break;
                                }
                            }
                            // For example, original monitors with UNIQUE_ID 12 and 40, in a target
                            // domain that has only monitor 88 with UNIQUE_ID 12, give a single
                            // link to 88. If nothing matches, the copy is stored with no monitor.
                            crit1 = new Criteria(Column.getColumn("AUDMonitor", "UNIQUE_ID"), uniqueIdList.toArray(new Integer[uniqueIdList.size()]), QueryConstants.IN);
                            crit1 = crit1.and(new Criteria(Column.getColumn("AUDMonitor", "DOMAIN_NAME"), domainName, QueryConstants.EQUAL));
                            d = CommonUtil.getPersistence().get("AUDMonitor", crit1);
                            Iterator iter1 = d.getRows("AUDMonitor");
                            while (iter1.hasNext()) { //map the matching monitors of the new domain to the new alert profile
                                Row monitorRow = (Row) iter1.next();
                                Long monitorId = (Long) monitorRow.get("MONITOR_ID");
                                Row newRow = new Row(tableNames[i]);
                                newRow.set("ALERT_PROFILE_ID", alertProfileRow.get("ALERT_PROFILE_ID"));
                                newRow.set("MONITOR_ID", monitorId);
                                // newMonitorIdList collects each monitor once across all copied
                                // profiles, so setIsProfileAdded(list, true) marks it a single
                                // time after the add.
                                if (!newMonitorIdList.contains(monitorId)) {
                                    newMonitorIdList.add(monitorId);
                                }
                                copyAPDO.addRow(newRow);
                            }
                        } else {
                            Iterator iter = dObj.getRows(tableNames[i]);
                            while (iter.hasNext()) { //loop for each of the tables other than monitor
                                Row oldRow = (Row) iter.next();
                                // The adjustments change the fetched oldRow in memory before it is
                                // copied. The original profile's rows in the database stay
                                // unchanged.
                                if (isDomainChanged) {
                                    if (tableNames[i].equalsIgnoreCase("AUDAlertProfileFilterMapping")) {
                                        String objectClass = (String) oldRow.get("OBJECT_CLASS");
                                        // A filter on a directory object keeps OBJECT_CLASS but
                                        // loses its values, because object GUIDs from one domain
                                        // do not exist in another. The copy is disabled until the
                                        // filter is filled in again. A class of "-" is treated as
                                        // no object.
                                        if (objectClass != null && !objectClass.isEmpty() && !objectClass.equalsIgnoreCase("-")) {
                                            oldRow.set("VALUE", "");
                                            oldRow.set("CUSTOM_VALUE", "");
                                            alertProfileRow.set("IS_ENABLED",0L);
                                            statusObj.put("addnlMessage",RB.getString("adap.CopyAlertProfile.disabled_filter_empty_bec_domain_change"));
                                        }
                                    } else if (tableNames[i].equalsIgnoreCase("AUDAlertCriteria")) {
                                        // Only the first GPO criteria row is copied. It is
                                        // retargeted to the whole domain object, so further GPO
                                        // rows of the same profile would repeat it.
                                        if (gpoFlag) {
                                            continue;
                                        }
                                        String domainGuid = DomainDetailsAPI.getDomainObjectGuid(domainName);
                                        String defaultNamingContext = DomainDetailsAPI.getDefaultNamingContext(domainName);
                                        Long cvId = DBObjectUtil.getUVHValues("AUDCVConfig", "AUDCVConfig:cv_id:10000001");
                                        Long count = (long)DirectoryObjectAPI.getInstance().getObjectsCount(domainName, defaultNamingContext, "groupPolicyContainer", null, cvId);
                                        if(count == 0){
                                            alertProfileRow.set("IS_ENABLED",0L);
                                            statusObj.put("addnlMessage",RB.getString("adap.CopyAlertProfile.disabled_no_gpo_configured_in_domain"));
                                        }
                                        // The criterion points at the target domain's own object
                                        // with class domainDNS, instead of the original GPO GUIDs.
                                        oldRow.set("OBJECT_GUID", domainGuid);
                                        oldRow.set("OBJECT_CLASS", "domainDNS");
                                        oldRow.set("DOMAIN_NAME", domainName);
                                        gpoFlag = true;
                                        gpoAlert = true;
                                    } /**
                                     * setting printer values for new
                                     * domain while copying alert
                                     */
                                    else if (tableNames[i].equalsIgnoreCase("AUDPrinterAlertCriteria")) {
                                        // As with GPO, only one printer row is copied, widened to
                                        // every printer ("allobjects") in the target domain. The
                                        // copy is disabled if the domain has no printer objects.
                                        if (printerFlag) {
                                            continue;
                                        }
                                        String defaultNamingContext = DomainDetailsAPI.getDefaultNamingContext(domainName);
                                        Long cvId = DBObjectUtil.getUVHValues("AUDCVConfig", "AUDCVConfig:cv_id:100005");
                                        Long count = (long)DirectoryObjectAPI.getInstance().getObjectsCount(domainName, defaultNamingContext, "printer", null, cvId);
                                        if(count == 0){
                                            alertProfileRow.set("IS_ENABLED",0L);
                                            statusObj.put("addnlMessage",RB.getString("adap.CopyAlertProfile.disabled_no_printer_configured_in_domain"));
                                        }
                                        oldRow.set("PRINTER_NAME", "allobjects");
                                        oldRow.set("DOMAIN_NAME", domainName);
                                        printerFlag = true;
                                        printerAlert = true;
                                    }
                                }
                                // Notification map rows copied here get a new NOTIFICATION_ID
                                // holder from setRowDetails, and the code below clones the
                                // matching notification under that id.
                                Row newRow = new Row(tableNames[i]);
                                setRowDetails(copyAPDO, oldRow, alertProfileRow, newRow);  //Sending values for new row initializaiton 
                                if (tableNames[i].equalsIgnoreCase("AUDAlertNotificationMap")) {
                                    Criteria criteria = new Criteria(Column.getColumn("AUDNotification", "NOTIFICATIONID"), oldRow.get("NOTIFICATION_ID"), QueryConstants.EQUAL);
                                    DataObject d = CommonUtil.getPersistence().get("AUDNotification", criteria);
                                    if (!d.isEmpty()) {
                                        notificationFlag = true;
                                        Row oldNotificationRow = d.getFirstRow("AUDNotification");
                                        // The cloned notification keeps every setting of the
                                        // original and takes the new map row's id, so it stays
                                        // distinct from the original notification.
                                        Row newNotificationRow = (Row) oldNotificationRow.clone();
                                        newNotificationRow.set("NOTIFICATIONID", newRow.get("NOTIFICATION_ID"));
                                        copyAPDO.addRow(newNotificationRow);
                                    }
                                }
                            }
                        }
                    }
                }
                // A skipped profile contributes neither its profile row nor its cache entry, and
                // the overall status becomes false, although the other profiles are still copied.
                if (!customMonitorFlag) {
                    copyAPDO.addRow(alertProfileRow); //added through add row method
                    alertProfileRowList.add(alertProfileRow);
                } else {
                    logger.log(Level.INFO, "Alert Profile contains custom report profiles. So it cannot be copied to other domain: " + alertProfileId + " " + alertProfileName);
                    status = false;
                }
            }
            // All copies are stored together. The notification, profile and monitor caches are
            // updated only after the add succeeds.
            if (!copyAPDO.isEmpty()) {
                CommonUtil.getPersistence().add(copyAPDO); //add all th Dataobject to data base
                if (notificationFlag) {
                    NotificationAPI.getInstance().addNotificationInMap(copyAPDO);   //All the notifications are in the notificationmap
                }
                for (int i = 0; i < alertProfileRowList.size(); i++) { //Adding each Alert Profile to hash map
                    AlertProfileManager.getInstance().setAlertProfile(alertProfileRowList.get(i), false);
                }
                if (!newMonitorIdList.isEmpty()) {
                    setIsProfileAdded(newMonitorIdList, true);
                    MonitorManager.getInstance().getMonitors(null);
                }
                // Printer and GPO alert maps are refreshed only when a copy changed such criteria
                // for a new domain.
                if (printerAlert) {
                   PrintAlertProfileListener.getInstance().refreshAlertProfileMaps();
                   AlertAPI.getInstance().getPrinterAlertProfile();
                }
                if (gpoAlert) {
                    GPOAlertProfileListener.getInstance().refreshGPOAlertMaps();
                }
            }

        } catch (Exception e) {
            // An exception, such as a null description, stops the copy before anything is added,
            // and status keeps its current value.
            e.printStackTrace();
        }
        // addnlMessage holds only the last message set, so with several disabled copies only one
        // reason is reported.
        statusObj.put("status",status);
        return statusObj;
    }

    /**
     * Deletes the profiles and their AUDAlert rows, then recomputes monitor flags and refreshes
     * the monitors the profiles used. The monitor ids are collected before the delete, because
     * afterwards they can no longer be read from the map.
     */
    public static final boolean deleteAlertProfile(Long[] alertProfileId) {
        boolean status = false;
        try {
            Criteria criteria = new Criteria(Column.getColumn("AUDAlertProfile", "ALERT_PROFILE_ID"), alertProfileId, QueryConstants.IN);//Table name  and column name
            Criteria criteria1 = new Criteria(Column.getColumn("AUDAlertMonitorMap", "ALERT_PROFILE_ID"), alertProfileId, QueryConstants.IN);
            DataObject dObj = CommonUtil.getPersistence().get("AUDAlertMonitorMap", criteria1); //data object
            ArrayList<Long> monitorIdList = new ArrayList<Long>(); //monitor profile ids
            if (!dObj.isEmpty()) {
                Iterator<?> it = dObj.getRows("AUDAlertMonitorMap");
                while (it.hasNext()) { //loop for alert monitor map
                    Row alertMonRow = (Row) it.next();
                    AlertProfileManager.getInstance().getAlertProfiles((Long) alertMonRow.get("ALERT_PROFILE_ID"));
                    monitorIdList.add((Long) alertMonRow.get("MONITOR_ID"));
                }
            }
            // The profile rows are deleted by criteria. setIsProfileAdded() must run after this so
            // that the flags no longer count the removed links.
            CommonUtil.getPersistenceLite().delete(criteria);
            setIsProfileAdded();
            MonitorManager.getInstance().getMonitors(monitorIdList);
            // The result reflects only the AUDAlert delete. An earlier exception returns false
            // before it.
            status = deleteAlerts(alertProfileId);
        } catch (Exception e) {
            status = false;
            e.printStackTrace();
        }
        return status;
    }

    /**
     * Deletes all AUDAlert rows of the given profiles in one criteria delete. It returns true even
     * when none matched.
     */
    public static final boolean deleteAlerts(Long[] alertProfileId) {
        boolean status = false;
        try {
            Criteria criteria = new Criteria(Column.getColumn("AUDAlert", "ALERT_PROFILE_ID"), alertProfileId, QueryConstants.IN);
            CommonUtil.getPersistenceLite().delete(criteria);
            status = true;
        } catch (Exception e) {
            status = false;
            e.printStackTrace();
        }
        return status;
    }

    /**
     * Returns only the profile's AUDAlertMonitorMap rows, not its AUDAlertProfile row, or null if
     * the fetch throws.
     */
    public static final DataObject getAlertProfileDO(Long alertProfileId) {
        DataObject alertProfileDO = null;
        try {
            Criteria criteria = new Criteria(Column.getColumn("AUDAlertMonitorMap", "ALERT_PROFILE_ID"), alertProfileId, QueryConstants.EQUAL);
            alertProfileDO = CommonUtil.getPersistence().get("AUDAlertMonitorMap", criteria);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return alertProfileDO;
    }

    /**
     * Lists each distinct column alias with its localized display name. GROUP BY removes duplicate
     * alias and display-name pairs that repeat across categories.
     */
    public static final ArrayList<HashMap<String, String>> getAlertVariables() {
        Statement stmt = null;
        Connection con = null;
        ResultSet resultSet = null;
        ArrayList<HashMap<String, String>> variableList = new ArrayList<HashMap<String, String>>();
        try {
            String query = "SELECT DISPLAYNAME,COLUMNALIAS FROM AUDColumnConfiguration GROUP BY DISPLAYNAME,COLUMNALIAS";
            con = RelationalAPI.getInstance().getConnection();
            stmt = con.createStatement();
            resultSet = QueryUtil.executeQuery("Alert Variables", stmt, query); //All the configuration columns taken
            while (resultSet.next()) {
                HashMap<String, String> map = new HashMap<String, String>(); //returns a list of map
                map.put("columnAlias", resultSet.getString("COLUMNALIAS"));
                // DISPLAYNAME is a resource key, so the label shown follows the bundle's locale.
                map.put("displayName", RB.getString(resultSet.getString("DISPLAYNAME")));
                variableList.add(map);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The result set, statement and connection are closed in that order, each in its own
            // try block, so a failure closing one does not keep the others open.
            try {
                if (resultSet != null) {
                    resultSet.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (stmt != null) {
                    stmt.close();
                }
            } catch (Exception exp) {
                stmt = null;
                exp.printStackTrace();
            }
            try {
                if (con != null) {
                    con.close();
                }
            } catch (Exception ex) {
                con = null;
                ex.printStackTrace();
            }
        }
        return variableList;
    }

    /**
     * Returns the report columns of the given monitors' categories as alert variables, plus in
     * "value" at most one default user column. A null objectClass adds no class filter. An empty
     * category string gives empty lists without a query.
     */
    public static final JSONObject getAlertVariables2(ArrayList<Long> reportProfileIds, String objectClass) {
        PreparedStatement stmt = null;
        Connection con = null;
        ResultSet resultSet = null;
        JSONObject variablesObject = new JSONObject();
        JSONArray variableList = new JSONArray();
        try {
            String categoryId = getCategoryIdsFromMonitor(reportProfileIds); //category ids from the monitor
            JSONArray value = new JSONArray();
            if (!"".equals(categoryId)) {
                StringBuilder sb = new StringBuilder();
                String qMark = "?";
                // One placeholder is made per category id. For example, "3,7,9" gives "?,?,?",
                // bound in order to 3, 7 and 9. Duplicate ids become extra placeholders that do
                // not change the IN result.
                String catIds[] = categoryId.split(",");
                for (int i = 1; i < catIds.length; i++) {
                    qMark += ",?";
                }
                sb.append("SELECT COLUMN_DISPLAY_NAME,ELEMENT_ID,COLUMN_NAME,COLUMN_DATA_TYPE,MIN(COLUMN_ID) as COLUMN_ID,EXPECTED_OBJECT_CLASS,HINT FROM AUDReportColumns WHERE CATEGORY_ID IN (");
                sb.append(qMark).append(")");
                if (objectClass != null) {
                    sb.append(" AND EXPECTED_OBJECT_CLASS IN (?)");
                }
                sb.append("AND COLUMN_NAME NOT IN ('TIME_GENERATED') GROUP BY COLUMN_DISPLAY_NAME,COLUMN_NAME,COLUMN_DATA_TYPE,ELEMENT_ID,EXPECTED_OBJECT_CLASS,HINT");
                
                con = RelationalAPI.getInstance().getConnection();
                stmt = con.prepareStatement(sb.toString());
                for (int i = 0; i < catIds.length; i++) {
                    stmt.setLong(i + 1, Long.parseLong(catIds[i]));
                }
                if (objectClass != null) {
                    // The class filter takes the parameter after the last category, index 4 when
                    // there are three categories.
                    stmt.setString(catIds.length + 1, objectClass);
                }
                resultSet = stmt.executeQuery();
                String selectedCol = "";
                while (resultSet.next()) {
                    JSONObject map = new JSONObject();
                    // The default column is chosen only when objectClass is not "user". A null
                    // objectClass also takes that branch.
                    if (objectClass != null && objectClass.equalsIgnoreCase("user")) {
                        map.put("value", resultSet.getLong("COLUMN_ID"));
                        map.put("COLUMN_NAME", resultSet.getString("COLUMN_NAME"));
                   } else {
                        map.put("value", resultSet.getLong("COLUMN_ID"));
                        map.put("COLUMN_NAME", resultSet.getString("COLUMN_NAME"));
                        // Priority is CALLER_USER_NAME, then USERNAME, then CLIENT_USER_NAME, then
                        // PRIMARY_USER_NAME. put(0, ...) replaces the single entry. For example,
                        // rows in the order PRIMARY (5), CLIENT (8), CALLER (2) set value to 5,
                        // then 8, then 2.
                        if (resultSet.getString("COLUMN_NAME").equalsIgnoreCase("CALLER_USER_NAME")) {
                            value.put(0, resultSet.getLong("COLUMN_ID"));
                            selectedCol = resultSet.getString("COLUMN_NAME");
                        } else if (resultSet.getString("COLUMN_NAME").equalsIgnoreCase("USERNAME")) {
                            if(selectedCol.isEmpty() || selectedCol.equalsIgnoreCase("CLIENT_USER_NAME") || selectedCol.equalsIgnoreCase("PRIMARY_USER_NAME")) {
                                value.put(0, resultSet.getLong("COLUMN_ID"));
                                selectedCol = resultSet.getString("COLUMN_NAME");
                            }
                        } else if (resultSet.getString("COLUMN_NAME").equalsIgnoreCase("CLIENT_USER_NAME")) {
                            if(selectedCol.isEmpty() || selectedCol.equalsIgnoreCase("PRIMARY_USER_NAME")) {
                                value.put(0, resultSet.getLong("COLUMN_ID"));
                                selectedCol = resultSet.getString("COLUMN_NAME");
                            }
                        } else if (resultSet.getString("COLUMN_NAME").equalsIgnoreCase("PRIMARY_USER_NAME") && selectedCol.isEmpty()) {
                            value.put(0, resultSet.getLong("COLUMN_ID"));
                            selectedCol = resultSet.getString("COLUMN_NAME");
                        }
                    }
                    // MIN(COLUMN_ID) with the GROUP BY gives one id per distinct column
                    // description, so a column shared by several categories appears once.
                    map.put("name", RB.getString(resultSet.getString("COLUMN_DISPLAY_NAME")));
                    map.put("COLUMN_ID", resultSet.getLong("COLUMN_ID"));
                    map.put("ELEMENT_ID", resultSet.getLong("ELEMENT_ID"));
                    map.put("COLUMN_DATA_TYPE", resultSet.getLong("COLUMN_DATA_TYPE"));
                    map.put("EXPECTED_OBJECT_CLASS", resultSet.getString("EXPECTED_OBJECT_CLASS"));
                    map.put("HINT", resultSet.getString("HINT"));
                    variableList.put(map);
                }
            }
            variablesObject.put("variableList", variableList);
            variablesObject.put("value", value);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            QueryUtil.closePrep(resultSet, stmt, con);
        }
        return variablesObject;
    }
    
    /**
	 * Returns the extra variables other than the configured report columns.
	 */
    public static final JSONArray getExtraVariables() {
    	JSONArray extraVariables = new JSONArray();
    	String extraColumnID[] = {"TIME_GENERATED"};
    	String extraColumnNames[] = {"Time Generated"};
    	for (int i = 0; i < extraColumnID.length; i++) {
    		JSONObject newColumn = new JSONObject();
    		newColumn.put("COLUMN_NAME", extraColumnID[i]);
    		newColumn.put("name", extraColumnNames[i]);
    		// The extra variables' value is their array index, starting at 0, not a report
    		// COLUMN_ID.
    		newColumn.put("value", i);
    		extraVariables.put(newColumn);
    	}
    	return extraVariables;
    }
    
    /**
     * Adds one AUDAlertCriteria row per GPO GUID, all with the same class and domain, to the
     * caller's DataObject without storing them. A missing GPO_GUIDS list throws, which is caught,
     * and no row is added.
     */
    public static final void addAlertCriteria(Object alertProfileId, HashMap<String, Object> gpoPropMap, DataObject alertProfileDO) {
        try {
            ArrayList<String> objectGuidList = (ArrayList) gpoPropMap.get("GPO_GUIDS");
            String objectClass = (String) gpoPropMap.get("OBJECT_CLASS");
            String domainName = (String) gpoPropMap.get("DOMAIN_NAME");
            for (String object : objectGuidList) {
                Row alertCritRow = new Row("AUDAlertCriteria");
                alertCritRow.set("ALERT_PROFILE_ID", alertProfileId);
                alertCritRow.set("OBJECT_GUID", object);
                alertCritRow.set("OBJECT_CLASS", objectClass);
                alertCritRow.set("DOMAIN_NAME", domainName);
                alertProfileDO.addRow(alertCritRow);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes every GPO criteria row of the profile. updateAlertProfile rebuilds the criteria only
     * when this returns true.
     */
    public static final boolean deleteAlertCriteria(Object alertProfileId) {
        boolean status = false;
        try {
            Criteria criteria = new Criteria(Column.getColumn("AUDAlertCriteria", "ALERT_PROFILE_ID"), alertProfileId, QueryConstants.EQUAL);
            CommonUtil.getPersistenceLite().delete(criteria);
            status = true;
        } catch (Exception e) {
            status = false;
            e.printStackTrace();
        }
        return status;
    }

    /**
     * Returns the comma separated category ids of the given monitors.
     */
    private static String getCategoryIdsFromMonitor(ArrayList<Long> reportProfileIds) throws Exception {
        StringBuilder sb = new StringBuilder();
        // Returns the category ids joined by commas in row order. For example, monitors with
        // categories 2, 2 and 5 give "2,2,5". No monitors give "", which getAlertVariables2 treats
        // as no categories.
        Criteria crit = new Criteria(Column.getColumn("AUDMonitor", "MONITOR_ID"), reportProfileIds.toArray(), QueryConstants.IN);
        DataObject dObj = CommonUtil.getPersistence().get("AUDMonitor", crit);//MonitorProfile data
        int i = 0;
        Iterator<?> iter = dObj.getRows("AUDMonitor");
        while (iter.hasNext()) {
            if (i != 0) {
                sb.append(",");
            }
            Row row = (Row) iter.next();
            sb.append(Long.toString((Long) row.get("CATEGORY_ID"))); //category id extracted in sb
            i++;
        }
        return sb.toString(); //returning a string
    }

    /**
     * Any non-null action other than "Enable" disables the profiles. A null action changes nothing
     * and still returns true. The monitor map is refreshed only after the update succeeds.
     */
    public static boolean enableDisableAlertProfile(Long[] alertProfileId, String action) {
        boolean b = true;
        try {
            if (action != null) {
                String tableName = "AUDAlertProfile";
                Criteria crit = new Criteria(Column.getColumn(tableName, "ALERT_PROFILE_ID"), alertProfileId, QueryConstants.IN);
                DataObject dataObject = CommonUtil.getPersistence().get(tableName, crit);
                Iterator<?> itr = dataObject.getRows(tableName);
                while (itr.hasNext()) {
                    Row row = (Row) itr.next();
                    if (action.equals("Enable")) {
                        row.set("IS_ENABLED", true);
                    } else {
                        row.set("IS_ENABLED", false);
                    }
                    dataObject.updateRow(row);
                }
                CommonUtil.getPersistence().update(dataObject);
                b = true;
                MonitorManager.getInstance().updateAlertProfileInMonitorMap(alertProfileId);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            b = false;
        }
        return b;
    }

    /**
     * Returns true when the profile has at least one notification of the given type, for example
     * "E-Mail", and false when it has none. If the query throws, the method returns its initial
     * value, true.
     */
    public static boolean isNotificationEnabled(Long alertProfileId, String notificationType) {
        boolean isMailEnabled = true;
        try {
            Table alertNotificationMapTable = Table.getTable("AUDAlertNotificationMap");
            SelectQuery sq = new SelectQueryImpl(alertNotificationMapTable);
            sq.addJoin(new Join("AUDAlertNotificationMap", "AUDNotification",
            		new String[]{"NOTIFICATION_ID"}, new String[]{"NOTIFICATIONID"}, Join.LEFT_JOIN));
            Criteria crit = new Criteria(Column.getColumn("AUDAlertNotificationMap", "ALERTPROFILE_ID"), alertProfileId, QueryConstants.EQUAL);
            crit = crit.and(new Criteria(Column.getColumn("AUDNotification", "NOTIFICATION_TYPE"), notificationType, QueryConstants.EQUAL));
            sq.setCriteria(crit);
            sq.addSelectColumn(Column.getColumn("AUDAlertNotificationMap", "*"));
            DataObject notificationMapDataObject = CommonUtil.getPersistence().get(sq);
            isMailEnabled = notificationMapDataObject.isEmpty();
            if (isMailEnabled) {
                isMailEnabled = false;
            } else {
                isMailEnabled = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isMailEnabled;
    }

    /**
     * Returns true when the profile has a ticket configuration row and false when it has none. If
     * the query throws, it returns true.
     */
    public static boolean isTicketNotificationEnabled(Long alertProfileId) {
        boolean isTicketEnabled = true;
        try {
            Table alertTicketProfileTable = Table.getTable("AUDTicketAlertProfileConfig");
            SelectQuery sq = new SelectQueryImpl(alertTicketProfileTable);
            Criteria crit = new Criteria(Column.getColumn("AUDTicketAlertProfileConfig", "ALERT_PROFILE_ID"), alertProfileId, QueryConstants.EQUAL);
            sq.setCriteria(crit);
            sq.addSelectColumn(Column.getColumn("AUDTicketAlertProfileConfig", "*"));
            DataObject notificationMapDataObject = CommonUtil.getPersistence().get(sq);
            isTicketEnabled = notificationMapDataObject.isEmpty();
            if (isTicketEnabled) {
                isTicketEnabled = false;
            } else {
                isTicketEnabled = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isTicketEnabled;
    }
}
