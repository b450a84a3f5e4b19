/*
 * Stores and reads named business-hour definitions in the ADAPBusinessHours table and turns the
 * current selection into day-number lists for report queries. saveBusinessHourSettings adds a row,
 * getBusinessHourSettingsList lists rows, and updateBusinessHours deletes, changes the default,
 * edits, or changes the status of the rows picked by id. getBusinessHourSettings copies one row's
 * times and days into the static businessAlertValues map. getQueryDays and getDEQueryDays read
 * only that map, so one of the getBusinessHourSettings overloads must run before them. Day names
 * are turned into numbers through two lookup maps built from the resource bundle when the class
 * loads.
 */
package com.adventnet.sym.adsm.common.server.admin;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.auditing.server.reports.ReportUtil;
import com.adventnet.sym.adsm.common.server.i18n.AdventNetResourceBundle;
import com.adventnet.sym.adsm.common.server.i18n.ResourceBundleMgr;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * It contains all the Business Hour (Reporting based ) Settings of Server
 */
public class BusinessServerSettings {
    public static final String BUSINESS_HOUR_TABLE = "ADAPBusinessHours";
    /**
     * Shared static map that getBusinessHourSettings fills and the two day-list methods read; each
     * load overwrites its keys, and nothing in this class clears it.
     */
    public static HashMap<String, String> businessAlertValues = new HashMap<String, String>();
    private static AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle();
    /**
     * Maps localized day names from the bundle to Sunday=1 through Saturday=7. A stored Days value
     * only converts if its names match these bundle strings exactly.
     */
    public static HashMap<String, Integer> days = new HashMap();
    /**
     * Same localized names numbered from Monday=1 through Sunday=7, used by getDEQueryDays.
     */
    public static HashMap<String, Integer> deDays = new HashMap();

    static {
        days.put(rb.getString("reports.logonhours.sunday"), 1);
        days.put(rb.getString("reports.logonhours.monday"), 2);
        days.put(rb.getString("reports.logonhours.tuesday"), 3);
        days.put(rb.getString("reports.logonhours.wednesday"), 4);
        days.put(rb.getString("reports.logonhours.thursday"), 5);
        days.put(rb.getString("reports.logonhours.friday"), 6);
        days.put(rb.getString("reports.logonhours.saturday"), 7);

        deDays.put(rb.getString("reports.logonhours.monday"), 1);
        deDays.put(rb.getString("reports.logonhours.tuesday"), 2);
        deDays.put(rb.getString("reports.logonhours.wednesday"), 3);
        deDays.put(rb.getString("reports.logonhours.thursday"), 4);
        deDays.put(rb.getString("reports.logonhours.friday"), 5);
        deDays.put(rb.getString("reports.logonhours.saturday"), 6);
        deDays.put(rb.getString("reports.logonhours.sunday"), 7);
    }

    /**
     * Inserts one new business-hour row and returns a localized message. The message starts as the
     * success text and is swapped for the failure text if any step throws, so callers get a string
     * rather than an exception.
     */
    public static String saveBusinessHourSettings(String bhName, String fromTime, String toTime, String days, Long loginId, String daysinNumbers) {
        String message = rb.handleGetObject("adap.BusinessHourSettings.successfully_saved_new_business_hours", new String[]{bhName});
        try {
            DataObject dObj = null;
            Boolean isDefault = false;
            dObj = CommonUtil.getPersistence().get(BUSINESS_HOUR_TABLE, (Criteria) null);
            DataObject dataObject = null;
            // The new row becomes the default only when the table has no rows yet, so the first
            // definition saved is the default.
            if (dObj.size(BUSINESS_HOUR_TABLE) <= 0) {
                isDefault = true;
            }
            dataObject = CommonUtil.getPersistence().constructDataObject();
            Row row = new Row(BUSINESS_HOUR_TABLE);

            // The internal name replaces spaces with underscores, so "Office Hours" becomes
            // "Office_Hours", while the display name keeps the text as typed.
            row.set("BH_NAME", bhName.replaceAll(" ", "_"));
            row.set("BH_DISPLAY_NAME", bhName);
            // A non-numeric time makes parseInt throw; the catch below turns this into the failure
            // message and nothing is inserted.
            row.set("FROM_TIME", Integer.parseInt(fromTime));
            row.set("TO_TIME", Integer.parseInt(toTime));
            row.set("SELECTED_DAYS", days);
            row.set("LOGIN_ID", loginId);
            row.set("IS_DEFAULT", isDefault);
            row.set("ADDN_TIME", System.currentTimeMillis());
            row.set("SELECTED_DAYS_NUMBERS", daysinNumbers);
            dataObject.addRow(row);
            CommonUtil.getPersistence().add(dataObject);
        } catch (Exception ex) {
            ex.printStackTrace();
            message = rb.handleGetObject("adap.BusinessHourSettings.Problem_while_adding_new_business_hours", new String[]{bhName, ex.getMessage()});

        }
        return message;
    }

    public static HashMap getBusinessHourSettings() {
        // An id of 0 makes the overload below load the default definition instead of a specific
        // one.
        return getBusinessHourSettings(0l);
    }

    /**
     * Loads the default row when bhId is 0, otherwise the row whose BUSINESS_HOUR_ID equals bhId,
     * and copies its fields into the shared map. It returns that static map itself, not a copy. If
     * no row matches, or an exception is printed, the map comes back unchanged and still holds the
     * values from any earlier load.
     */
    public static HashMap getBusinessHourSettings(Long bhId) {
        try {
            Criteria criteria = new Criteria(Column.getColumn(BUSINESS_HOUR_TABLE, "IS_DEFAULT"), true, 0);
            if (bhId != 0) {
                criteria = new Criteria(Column.getColumn(BUSINESS_HOUR_TABLE, "BUSINESS_HOUR_ID"), bhId, 0);
            }
            DataObject dObj = CommonUtil.getPersistence().get(BUSINESS_HOUR_TABLE, criteria);
            if (dObj.size(BUSINESS_HOUR_TABLE) > 0) {
                Row row = dObj.getFirstRow(BUSINESS_HOUR_TABLE);
                businessAlertValues.put("FromTime", ((Integer) row.get("FROM_TIME")).toString());
                businessAlertValues.put("ToTime", ((Integer) row.get("TO_TIME")).toString());
                businessAlertValues.put("Days", (String) row.get("SELECTED_DAYS"));
                businessAlertValues.put("DaysInNumbers", (String) row.get("SELECTED_DAYS_NUMBERS"));
                businessAlertValues.put("BH_DISPLAY_NAME", (String) row.get("BH_DISPLAY_NAME"));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return businessAlertValues;
    }


    /**
     * Returns one map per business-hour row; a null searchString lists every row, otherwise the
     * display name is matched against the search text. The admin status appears under the key
     * STATUS, and SELECTED_DAYS_NUMBERS is not included. No rows or a failure gives an empty list.
     */
    public static ArrayList<HashMap> getBusinessHourSettingsList(String searchString) {
        ArrayList<HashMap> businessHourList = new ArrayList<HashMap>();
        try {
            DataObject dObj = null;
            Criteria criteria = null;
            if (searchString != null)
                criteria = new Criteria(Column.getColumn(BUSINESS_HOUR_TABLE, "BH_DISPLAY_NAME"), searchString, 2);
            dObj = CommonUtil.getPersistence().get(BUSINESS_HOUR_TABLE, criteria);
            if (dObj.size(BUSINESS_HOUR_TABLE) > 0) {
                Iterator iter = dObj.getRows(BUSINESS_HOUR_TABLE);
                while (iter.hasNext()) {
                    Row row = (Row) iter.next();
                    HashMap businessHourValues = ReportUtil.formMap(
                            new String[]{"BH_DISPLAY_NAME", "BH_NAME", "BUSINESS_HOUR_ID", "FROM_TIME", "IS_DEFAULT", "SELECTED_DAYS", "TO_TIME","STATUS"},
                            new Object[]{row.get("BH_DISPLAY_NAME"), row.get("BH_NAME"), row.get("BUSINESS_HOUR_ID"), row.get("FROM_TIME"), row.get("IS_DEFAULT"), row.get("SELECTED_DAYS"), row.get("TO_TIME"),row.get("ADMIN_STATUS")});
                    businessHourList.add(businessHourValues);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return businessHourList;
    }

    /**
     * Applies one action to the rows whose ids are in bhId and returns a message from the rb
     * argument, which hides the static bundle. "delete" and "setAsDefault" match in any case,
     * "update" must match exactly, and any other action goes to the status branch. Unlike the
     * other methods here, exceptions pass out to the caller.
     */
    public static String updateBusinessHours(ArrayList bhId, String action, AdventNetResourceBundle rb, JSONObject inputs) throws Exception {
        String message = null;
        Criteria crit = new Criteria(Column.getColumn(BUSINESS_HOUR_TABLE, "BUSINESS_HOUR_ID"), bhId.toArray(), 8);
        DataObject dObj = null;
        Iterator iter = null;
        Row row = null;
        Long bhID;
        if (action.equalsIgnoreCase("delete")) {
            CommonUtil.getPersistence().delete(crit);
            message = rb.getString("adap.BusinessServerSettings.successfully_deleted_business_hours");
        }
        else if (action.equalsIgnoreCase("setAsDefault")) {
            // Every row is loaded so that rows not chosen are reset to false. If several ids are
            // given, all of them become default and the message names the last one matched.
            dObj = CommonUtil.getPersistence().get(BUSINESS_HOUR_TABLE, (Criteria) null);
            iter = dObj.getRows(BUSINESS_HOUR_TABLE);
            String bussHrName = null;
            while (iter.hasNext()) {
                row = (Row) iter.next();
                bhID = (Long) row.get("BUSINESS_HOUR_ID");
                // contains relies on equals, so bhId must hold Long values. An Integer 5 does not
                // equal the Long 5, so that row would be set to false.
                if (bhId.contains(bhID)) {
                    row.set("IS_DEFAULT", true);
                    bussHrName = (String) row.get("BH_DISPLAY_NAME");
                } else {
                    row.set("IS_DEFAULT", false);
                }
                dObj.updateRow(row);
            }
            CommonUtil.getPersistence().update(dObj);
            // bussHrName stays null when no stored id is in the list.
            message = rb.handleGetObject("adap.BusinessServerSettings.successfully_set_default_business_hours", new String[]{bussHrName});

        } else if (action.equals("update")) {
            Criteria criteria = new Criteria(Column.getColumn(BUSINESS_HOUR_TABLE, "BUSINESS_HOUR_ID"), bhId.toArray(), 8);
            dObj = CommonUtil.getPersistence().get(BUSINESS_HOUR_TABLE, criteria);
            iter = dObj.getRows(BUSINESS_HOUR_TABLE);
            while (iter.hasNext()) {
                row = (Row) iter.next();
                // optString gives "" for a missing key, and parseInt("") throws out of this
                // method. All selected rows receive the same times and days.
                row.set("TO_TIME", Integer.parseInt(inputs.optString("toTime")));
                row.set("FROM_TIME", Integer.parseInt(inputs.optString("fromTime")));
                row.set("SELECTED_DAYS", inputs.optString("days"));
                row.set("SELECTED_DAYS_NUMBERS", inputs.optString("daysinNumber"));
                dObj.updateRow(row);
            }
            CommonUtil.getPersistence().update(dObj);
            message = rb.getString("adap.BusinessServerSettings.successfully_updated_business_hours");

        } else {
            // The status written is 3 unless the action is exactly "Disable", in which case it is
            // 4. For example, "disable" in lower case still writes 3.
            int actionId = 3;
            if (action.equals("Disable")) {
                actionId = 4;
            }

            String bussHrName = null;
            dObj = CommonUtil.getPersistence().get(BUSINESS_HOUR_TABLE, crit);
            iter = dObj.getRows(BUSINESS_HOUR_TABLE);
            while (iter.hasNext()) {
                row = (Row) iter.next();
                bussHrName = bussHrName == null ? (String) row.get("BH_DISPLAY_NAME") : bussHrName + " , " + (String) row.get("BH_DISPLAY_NAME");
                row.set("ADMIN_STATUS", actionId);
                dObj.updateRow(row);
            }
            message= rb.getString("adap.BusinessServerSettings.successfully_updated_business_hours");
            CommonUtil.getPersistence().update(dObj);
        }
        return message;
    }

    /**
     * Builds a parenthesized day list from the loaded settings. DaysInNumbers is used as stored
     * when present; otherwise each name in Days is looked up in days, so "Monday,Wednesday" gives
     * "(2,4)". An empty map gives "()".
     */
    public static String getQueryDays() {

        String s = "(";
        try {
            if (!businessAlertValues.isEmpty()) {
                String dayOfWeekInNumbers = businessAlertValues.get("DaysInNumbers");
                if (dayOfWeekInNumbers != null) {
                    s = s + dayOfWeekInNumbers;
                } else {
                    // The names are split on commas without trimming, so "Monday, Wednesday" would
                    // look up " Wednesday" with a leading space.
                    String[] dayOfWeek = businessAlertValues.get("Days").split(",");
                    for (int i = 0; i < dayOfWeek.length; i++) {
                        s = s + days.get(dayOfWeek[i]);
                        if (i != dayOfWeek.length - 1) {
                            s = s + ",";
                        }
                    }
                }
            }
            s = s + ")";
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return s;
    }

    /**
     * Returns the loaded days as a JSON array numbered Monday=1 through Sunday=7, reading the same
     * shared map as getQueryDays.
     */
    public static JSONArray getDEQueryDays() {
        JSONArray dayList = new JSONArray();
        try {
            if (!businessAlertValues.isEmpty()) {
                String dayOfWeekInNumbers = businessAlertValues.get("DaysInNumbers");
                if (dayOfWeekInNumbers != null) {
                    String[] dayOfWeekNumbers = dayOfWeekInNumbers.split(",");
                    int dayOfWeek = 0;
                    for (int i = 0; i < dayOfWeekNumbers.length; i++) {
                        dayOfWeek = Integer.parseInt(dayOfWeekNumbers[i]);
                        // Stored numbers use Sunday=1, so each one is shifted down by one and 0
                        // wraps to 7: 1 (Sunday) gives 7, 2 (Monday) gives 1, and 7 (Saturday)
                        // gives 6.
                        dayList.put(((dayOfWeek - 1) == 0) ? 7 : (dayOfWeek - 1));
                    }
                } else {
                    String[] dayOfWeek = businessAlertValues.get("Days").split(",");
                    for (int i = 0; i < dayOfWeek.length; i++) {
                        dayList.put(deDays.get(dayOfWeek[i]));
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return dayList;
    }
}
