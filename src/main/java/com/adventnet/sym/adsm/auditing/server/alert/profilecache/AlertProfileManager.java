/*
 * Caches alert profiles read from the AUDAlertProfile table in one static map keyed by profile id,
 * behind a lazily created singleton. A lookup through getAlertProfile that misses the cache loads
 * that profile's row. setAlertProfile then builds the AlertProfile from the row plus
 * business-hour, threshold, e-mail and SMS notification, throttle, ticket and filter data, and
 * stores it. Loading with a null id instead rebuilds every enabled profile and resets the shared
 * counters and name list. Profiles flagged during loading are disabled in bulk, then reported by
 * mail and an audit entry.
 */
package com.adventnet.sym.adsm.auditing.server.alert.profilecache;

import com.adventnet.authentication.Credential;
import com.adventnet.authentication.util.AuthUtil;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.auditing.server.alert.GPOAlertProfileAPI;
import com.adventnet.sym.adsm.auditing.server.alert.PrintAlertProfileAPI;
import com.adventnet.sym.adsm.auditing.server.alert.actions.AlertActionsManager;
import com.adventnet.sym.adsm.auditing.server.alert.actions.AlertScript;
import com.adventnet.sym.adsm.auditing.server.alert.analytics.AnalyticsAlertProfileApi;
import com.adventnet.sym.adsm.auditing.server.alert.client.AlertProfileHandler;
import com.adventnet.sym.adsm.auditing.server.reports.ReportUtil;
import com.adventnet.sym.adsm.common.server.admin.EventErrorAlert;
import com.adventnet.sym.adsm.common.server.admin.delegation.TDConstants;
import com.adventnet.sym.adsm.common.server.admin.delegation.TDHandler;
import com.adventnet.sym.adsm.common.server.i18n.AdventNetResourceBundle;
import com.adventnet.sym.adsm.common.server.i18n.ResourceBundleMgr;
import com.adventnet.sym.adsm.common.server.mail.SendMailAPI;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public final class AlertProfileManager {

    /**
     * Static cache shared by every caller, keyed by ALERT_PROFILE_ID. It stays null until
     * setAlertProfile first runs, and an entry is replaced whenever the same id is loaded again.
     */
    private static HashMap<Long, AlertProfile> alertProfilesMap = null;
    private static final AdventNetResourceBundle RB = ResourceBundleMgr.getInstance().getBundle();

    /**
     * Reset to false for each row by setAlertProfile and read by getAlertProfiles right after that
     * call. Nothing in this class sets it to true, so a true value comes from code that is handed
     * this instance, as getFilterDetails does.
     */
    Boolean disableAlertProfile = false;
    /**
     * Public counters shared across loads. getAlertProfiles zeroes count and totalCount only when
     * it loads all profiles, and logs totalCount and totalRCount afterwards.
     */
    public Integer count = 0;
    public Integer totalCount = 0;
    public Integer totalRCount = 0;
    private static Logger logger = Logger.getLogger(AlertProfileManager.class.getName());
    /**
     * Localized names of the profiles flagged for disabling, used to build the notification mail
     * and the audit entry. It is replaced with a new list only on a full load, so single-profile
     * loads keep appending to it.
     */
    public static ArrayList<String> alertProfiles = new ArrayList();
    /**
     * Declared volatile so that the unsynchronized first check in getInstance sees a fully
     * constructed instance.
     */
    private static volatile AlertProfileManager alertProfileManager = null;

    /**
     * Runs once per singleton. The additional mail map is set up only while the profile cache is
     * still unbuilt, and a failure there is printed rather than stopping construction.
     */
    private AlertProfileManager() {
        try {
            if (alertProfilesMap == null) {
                AlertActionsManager.setAddnMailMap();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Double-checked locking. The lock is taken only while no instance exists, and the second
     * check stops two racing threads from each creating one.
     */
    public static AlertProfileManager getInstance() {
        if (alertProfileManager == null) {
            synchronized (AlertProfileManager.class) {
                if (alertProfileManager == null) {
                    alertProfileManager = new AlertProfileManager();
                }
            }
        }
        return alertProfileManager;
    }

    /**
     * Returns the cached profile and loads just this one id on a miss. The map is created only
     * inside setAlertProfile, so if no row matches while the map is still null, the final get
     * throws the declared NullPointerException; an unknown id with an existing map returns null.
     */
    public AlertProfile getAlertProfile(Long alertProfileId) throws DataAccessException, NullPointerException {

        if (alertProfilesMap == null) {
            logger.log(Level.INFO, "AlertProfileMap empty");
            this.getAlertProfiles(alertProfileId);
        } else if (alertProfilesMap.get(alertProfileId) == null) {
            logger.log(Level.INFO, "AlertProfileMap does not contain the alert profile " + alertProfileId);
            this.getAlertProfiles(alertProfileId);
        }
        return alertProfilesMap.get(alertProfileId);
    }

    /**
     * Drops one cached entry, so the next getAlertProfile for that id reloads it from the
     * database. When nothing has been cached yet, this does nothing.
     */
    public void deleteAlertProfileRowInMap(Long alertProfileId) {
        try {
            if (alertProfilesMap != null) {
                alertProfilesMap.remove(alertProfileId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills the shared cache instead of returning a profile. A null id loads every row with
     * IS_ENABLED true and also passes true as addFilterCount, while a non-null id loads only that
     * row, whatever its enabled state.
     */
    public AlertProfile getAlertProfiles(Long alertProfileid) throws DataAccessException {
        int alertProfileCount = 0;
        AlertProfile alertProfile = null;
        Criteria criteria = new Criteria(Column.getColumn("AUDAlertProfile", "IS_ENABLED"), true, 0);
        if (alertProfileid != null) {
            criteria = new Criteria(Column.getColumn("AUDAlertProfile", "ALERT_PROFILE_ID"), alertProfileid, 0);
        } else {
            // A full load starts the filter counters and the disabled-name list afresh.
            count = 0;
            totalCount = 0;
            alertProfiles = new ArrayList();
        }
        DataObject alertProfileDataObject = CommonUtil.getPersistence().get("AUDAlertProfile", criteria);
        Iterator alertProfileIterator = alertProfileDataObject.getRows("AUDAlertProfile");
        ArrayList<Long> alertProfileIds = new ArrayList();
        while (alertProfileIterator.hasNext()) {
            Row alertProfileRow = (Row) alertProfileIterator.next();
            Long alertProfileId = (Long) alertProfileRow.get("ALERT_PROFILE_ID");
            // Each row is cached before the flag is checked, so a profile that gets disabled below
            // stays in the map until deleteAlertProfileRowInMap removes it.
            this.setAlertProfile(alertProfileRow, (alertProfileid == null) ? true : false);
            if (this.disableAlertProfile) {
                alertProfileIds.add(alertProfileId);
                String alertProfileName = RB.getString((String) alertProfileRow.get("ALERT_PROFILE_NAME"));
                alertProfiles.add(alertProfileName);
            } else {
                // Only profiles that were not flagged count toward the enabled total in the log.
                alertProfileCount++;
            }
        }
        // All flagged profiles are disabled in a single call. For example, two flagged ids produce
        // one "Disable" request with both ids, and the report is sent only when that request
        // returns true.
        if (!alertProfileIds.isEmpty()) {
            Boolean disabled = AlertProfileHandler.enableDisableAlertProfile(alertProfileIds.toArray(new Long[alertProfileIds.size()]), "Disable");
            if (disabled) {
                alertDisabledProfilesInfo();
            }
        }
        if (alertProfileid == null) {
            logger.log(Level.INFO, "Total number of enabled alert Profiles: " + alertProfileCount + " Total Filter Count for all Alert Profiles: " + totalCount + " Total Filter Resultant Count for all Alert Profiles: " + totalRCount);
        }
        return alertProfile;
    }

    /**
     * Builds an HTML message that numbers the names in alertProfiles. For example, ["A","B"] gives
     * "Hi,<br>" plus the localized notice, then "<br>1. A<br>2. B<br>". The message is logged even
     * when mailing or auditing fails.
     */
    public void alertDisabledProfilesInfo() {
        String message = "Hi,<br>";
        message = message + RB.getString("adap.notification.disabled_alert_profile_big_filter_value") + "<br>";
        for (int i = 0; i < alertProfiles.size(); i++) {
            message = message + (i + 1) + ". " + alertProfiles.get(i) + "<br>";
        }
        try {
            DataObject dObj = EventErrorAlert.getDataObj();
            if (!dObj.isEmpty()) {
                HashMap sendMailMap = new HashMap();
                // The first SystemParams row holds the recipients as a comma-separated list. The
                // value "no" means no mail is sent, but the audit entry is still written.
                Row row = dObj.getRow("SystemParams");
                String toAddress = (String) row.get("PARAM_VALUE");
                if (!toAddress.equals("no")) {
                    sendMailMap.put("toAddress", toAddress.split(","));
                    sendMailMap.put("subject", RB.getString("adap.notification.disabled_alert_profile_big_filter_value"));
                    sendMailMap.put("message", message);
                    SendMailAPI.getInstance().sendMail(sendMailMap);
                }
            }
            // Records the bulk disable in the audit trail under the current user's credential,
            // listing the names as one string.
            Credential cred = AuthUtil.getUserCredential();
            TDHandler.addAuditEntries(ReportUtil.formMap(TDConstants.AUDIT_COLUMNS, new Object[]{cred, 4, "Configuration", RB.getString("adap.EnableDisableAlertProfile.Successfully_disabled_alert_profile"), 8, 8, "adap.ADAPUserAuditSeverities.audit_name.changed_alert_profiles", RB.handleGetObject("adap.EnableDisableAlertProfile.audit_entry.Alert_Profiles", new String[]{alertProfiles.toString()})}));
        } catch (Exception e) {
            e.printStackTrace();
        }
        logger.log(Level.INFO, message);
    }

    /**
     * Fills the e-mail, SMS and script flags. Notification ids and throttle values are looked up
     * only for channels that are enabled, so a disabled channel leaves them unset on the profile.
     */
    public void setAlertNotificationProfile(Row alertProfileRow, AlertProfile alertProfile) {
        Boolean isScriptNotify = AlertScript.getInstance().isAlertScript((String) alertProfileRow.get("SCRIPT_LOCATION"));
        Long alertProfileId = (Long) alertProfileRow.get("ALERT_PROFILE_ID");
        Boolean mailNotify = AlertProfileHandler.isNotificationEnabled(alertProfileId, "E-Mail"); //No I18N
        alertProfile.setIsMailEnabled(mailNotify);
        if (mailNotify) {
            ArrayList<Long> notificationIdList = this.getNotificationIdList(alertProfileId, "E-Mail"); //No I18N
            alertProfile.setEmailNotificationIdList(notificationIdList);
            // A profile without a throttle row keeps the AlertProfile's default throttle values.
            Row throttleRow = this.getThrottleRow((Long) alertProfileRow.get("ALERT_PROFILE_ID")); //No I18N
            if (throttleRow != null) {
                alertProfile.setThrottleValues(throttleRow);
            }
        }
        Boolean smsNotify = AlertProfileHandler.isNotificationEnabled(alertProfileId, "sms"); //No I18N
        alertProfile.setIsSMSEnabled(smsNotify);
        if (smsNotify) {
            alertProfile.setSMSNotificationIdList(this.getNotificationIdList(alertProfileId, "sms"));
        }
        alertProfile.setIsScriptEnabled(isScriptNotify);
    }

    /**
     * Sets the ticket flag and ticket texts. The config row is fetched even when tickets are off,
     * because the short description and description are filled in either case.
     */
    public void setAlertTicketProfile(Row alertProfileRow, AlertProfile alertProfile) {
        Long alertProfileId = (Long) alertProfileRow.get("ALERT_PROFILE_ID");
        Boolean ticketNotify = AlertProfileHandler.isTicketNotificationEnabled(alertProfileId);
        alertProfile.setIsTicketEnabled(ticketNotify);

        Row ticketProfileRow = this.getTicketProfileRow((Long) alertProfileRow.get("ALERT_PROFILE_ID"));
        if (ticketNotify) {
            // Throttling counts as enabled only when a config row exists and its
            // IS_TICKET_THROTTLE_ENABLED column is true.
            boolean ticketThEnable = ticketProfileRow != null && (Boolean) ticketProfileRow.get("IS_TICKET_THROTTLE_ENABLED");
            alertProfile.setIsTicketThrottleEnabled(ticketThEnable);
            if (ticketProfileRow != null && ticketThEnable) {
                alertProfile.setTicketThrottleValues(ticketProfileRow);
            }
        }
        // Null ticket texts fall back to the profile data: the short description to the localized
        // profile name, and the description to ALERT_MESSAGE.
        if (ticketProfileRow != null) {
            String ticketShortDesc = (String) ticketProfileRow.get("TICKET_SHORT_DESCRIPTION");
            if (ticketShortDesc != null) {
                alertProfile.setTicketShortDesc(ticketShortDesc);
            } else {
                alertProfile.setTicketShortDesc(RB.getString((String) alertProfileRow.get("ALERT_PROFILE_NAME")));
            }
            String ticketDesc = (String) ticketProfileRow.get("TICKET_DESCRIPTION");
            if (ticketDesc != null) {
                alertProfile.setTicketDesc(ticketDesc);
            } else {
                alertProfile.setTicketDesc((String) alertProfileRow.get("ALERT_MESSAGE"));
            }
        } else {
            alertProfile.setTicketDesc((String) alertProfileRow.get("ALERT_MESSAGE"));
            alertProfile.setTicketShortDesc(RB.getString((String) alertProfileRow.get("ALERT_PROFILE_NAME")));
        }
    }

    /**
     * Builds one AlertProfile from a profile row and its related tables, then stores it in the
     * cache under its id. addFilterCount is passed straight to the filter lookup.
     */
    public void setAlertProfile(Row alertProfileRow, Boolean addFilterCount) {
        if (alertProfilesMap == null) {
            alertProfilesMap = new HashMap();
        }
        // Cleared before the filter lookup, so the value getAlertProfiles reads afterwards
        // reflects only this row.
        disableAlertProfile = false;
        AlertProfile alertProfile = new AlertProfile();
        Long alertProfileId = (Long) alertProfileRow.get("ALERT_PROFILE_ID");
        alertProfile.setId(alertProfileId);
        String alertProfileName = RB.getString((String) alertProfileRow.get("ALERT_PROFILE_NAME"));
        alertProfile.setName(alertProfileName);
        String description = RB.getString((String) alertProfileRow.get("ALERT_PROFILE_DESCRIPTION"));
        alertProfile.setDescription(description);
        alertProfile.setScriptLocation((String) alertProfileRow.get("SCRIPT_LOCATION"));
        alertProfile.setSeverity((int) alertProfileRow.get("SEVERITY"));
        alertProfile.setAlertMessage((String) alertProfileRow.get("ALERT_MESSAGE"));
        alertProfile.setIsBusinessHourEnabled(this.getBusinessHourValue((Long) alertProfileRow.get("ALERT_PROFILE_ID")));

        Row thresholdRow = this.getThresholdRow((Long) alertProfileRow.get("ALERT_PROFILE_ID"));
        if (thresholdRow != null) {
            alertProfile.setThresholdValues(thresholdRow);
        }
        this.setAlertNotificationProfile(alertProfileRow, alertProfile);
        this.setAlertTicketProfile(alertProfileRow, alertProfile);


        // A missing criteria pattern is stored as "-" rather than null.
        alertProfile.setFilterPattern(alertProfileRow.get("CRITERIA_PATTERN") != null ? (String) alertProfileRow.get("CRITERIA_PATTERN") : "-");

        LinkedHashMap<Integer,HashMap<String,Object>> filterDetails = this.getFilterDetails((Long) alertProfileRow.get("ALERT_PROFILE_ID"),addFilterCount); //No I18N
        alertProfile.setFilterDetails(filterDetails);

        alertProfilesMap.put(alertProfileId, alertProfile);
    }

    /**
     * Joins the notification map to AUDNotification on NOTIFICATION_ID = NOTIFICATIONID and keeps
     * only mappings of this profile with the given type, such as "E-Mail" or "sms". Any failure
     * yields an empty or partial list rather than an exception.
     */
    public ArrayList<Long> getNotificationIdList(Long alertProfileId, String notificationType) {
        ArrayList<Long> notificationIdList = new ArrayList();
        try {

            Table alertNotificationMapTable = Table.getTable("AUDAlertNotificationMap"); //No I18N
            SelectQuery sq = new SelectQueryImpl(alertNotificationMapTable);
            sq.addJoin(new Join("AUDAlertNotificationMap", "AUDNotification", new String[]{"NOTIFICATION_ID"}, new String[]{"NOTIFICATIONID"}, 1)); //No I18N
            Criteria crit = new Criteria(Column.getColumn("AUDAlertNotificationMap", "ALERTPROFILE_ID"), alertProfileId, 0); //No I18N
            crit = crit.and(new Criteria(Column.getColumn("AUDNotification", "NOTIFICATION_TYPE"), notificationType, 0)); //No I18N

            sq.setCriteria(crit);
            sq.addSelectColumn(Column.getColumn("AUDAlertNotificationMap", "*")); //No I18N

            DataObject notificationMapDataObject = CommonUtil.getPersistence().get(sq);
            Iterator notificationMapIterator = notificationMapDataObject.getRows("AUDAlertNotificationMap"); //No I18N
            while (notificationMapIterator.hasNext()) {
                Row notificationMapRow = (Row) notificationMapIterator.next();
                Long notificationId = (Long) notificationMapRow.get("NOTIFICATION_ID"); //No I18N
                notificationIdList.add(notificationId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return notificationIdList;
    }

    /**
     * Queries the profile row again to read IS_BUSINESS_HOUR_ENABLED as an int. A null column or
     * any exception gives 0.
     */
    public int getBusinessHourValue(Long alertProfileId) {
        int businessHrValue = 0;
        try {
            Criteria criteria = new Criteria(Column.getColumn("AUDAlertProfile", "ALERT_PROFILE_ID"), alertProfileId, 0);
            DataObject dataObject = CommonUtil.getPersistence().get("AUDAlertProfile", criteria);
            if (dataObject != null) {
                Row row = dataObject.getRow("AUDAlertProfile");
                businessHrValue = (row.get("IS_BUSINESS_HOUR_ENABLED") == null) ? 0 : (int) (int) row.get("IS_BUSINESS_HOUR_ENABLED");
            }
        } catch (Exception e) {
            businessHrValue = 0;
            e.printStackTrace();
        }
        return businessHrValue;
    }

    /**
     * Returns the last matching threshold row, or null when there is none or the query fails. The
     * same pattern is used for the throttle and ticket config lookups below.
     */
    public Row getThresholdRow(Long alertProfileId) {
        Row thresholdRow = null;
        try {
            Criteria criteria = new Criteria(Column.getColumn("AUDAlertThresold", "ALERTPROFILE_ID"), alertProfileId, 0);
            DataObject dataObject = CommonUtil.getPersistence().get("AUDAlertThresold", criteria);
            Iterator iterator = dataObject.getRows("AUDAlertThresold");
            while (iterator.hasNext()) {
                thresholdRow = (Row) iterator.next();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return thresholdRow;
    }

    public Row getThrottleRow(Long alertProfileId) {
        Row throttleRow = null;
        try {
            Criteria criteria = new Criteria(Column.getColumn("AUDAlertThrottle", "ALERTPROFILE_ID"), alertProfileId, 0);
            DataObject dataObject = CommonUtil.getPersistence().get("AUDAlertThrottle", criteria);
            Iterator iterator = dataObject.getRows("AUDAlertThrottle");
            while (iterator.hasNext()) {
                throttleRow = (Row) iterator.next();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return throttleRow;
    }

    public Row getTicketProfileRow(Long alertProfileId) {
        Row ticketProfileRow = null;
        try {
            Criteria criteria = new Criteria(Column.getColumn("AUDTicketAlertProfileConfig", "ALERT_PROFILE_ID"), alertProfileId, 0);
            DataObject dataObject = CommonUtil.getPersistence().get("AUDTicketAlertProfileConfig", criteria);
            Iterator iterator = dataObject.getRows("AUDTicketAlertProfileConfig");
            while (iterator.hasNext()) {
                ticketProfileRow = (Row) iterator.next();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ticketProfileRow;
    }

    /**
     * Chooses which column names the machine for an event row: SERVERNAME for print-queue tables,
     * otherwise EVENT_MACHINE_NAME if the row has it, else SOURCE.
     */
    public String getColumnNameFromRow(Row eventRow){
        List<String> columnsList = eventRow.getColumns();
        String colName = eventRow.getTableName().contains("AudPrintJobsInQueue") ? "SERVERNAME" : (columnsList.contains("EVENT_MACHINE_NAME") ? "EVENT_MACHINE_NAME" : "SOURCE");
        return colName;
    }

    /**
     * Delegates to AlertFilterManager and hands this instance over, so the filter code can reach
     * this manager's public counters, flag and helper methods.
     */
    public LinkedHashMap<Integer,HashMap<String,Object>> getFilterDetails(Long alertProfileId,Boolean addFilterCount){
        LinkedHashMap<Integer,HashMap<String,Object>> filterDetails = AlertFilterManager.getInstance().getFilterDetails(alertProfileId,addFilterCount,this);
        return filterDetails;
    }
    /**
     * Collects DOMAIN_NAME values for the given alert ids from the first source that returns rows.
     * The order is monitors linked through AUDAlertMonitorMap, then GPO, printer and analytics
     * alert criteria. Duplicates are kept, and no data or a failure gives an empty list.
     */
    public static ArrayList<String> getAlertDomainName(Long[] alertIds)
	{
                    ArrayList<String> domainNames = new ArrayList();
		try {
			// tableName always follows the source that was last queried, so the rows below are
			// read from the table that actually returned them.
			String tableName = "AUDMonitor";
			Criteria crit = new Criteria(Column.getColumn("AUDAlertMonitorMap","ALERT_PROFILE_ID"), alertIds,8);
			Join join =  new Join("AUDMonitor","AUDAlertMonitorMap",new String[]{"MONITOR_ID"},new String[]{"MONITOR_ID"},2);
			SelectQuery query = new SelectQueryImpl(Table.getTable("AUDMonitor"));
			query.addJoin(join);
			query.setCriteria(crit);
			query.addSelectColumn(Column.getColumn("AUDMonitor", "*"));
			DataObject dataObject = DataAccess.get(query);
			if((dataObject == null) || dataObject.isEmpty() ){
			dataObject = (GPOAlertProfileAPI.getAlertCriteriaDO(alertIds));
			tableName = "AUDAlertCriteria";
			}
			if((dataObject == null) || dataObject.isEmpty() ){
				dataObject = PrintAlertProfileAPI.getAlertCriteriaDO(alertIds);
				tableName = "AUDPrinterAlertCriteria";
			}
			if((dataObject == null) || dataObject.isEmpty() ){
				dataObject = AnalyticsAlertProfileApi.getAlertCriteriaDO(alertIds);
				tableName = "AUDAnalyticsAlertCriteria";
			}

			if ((dataObject!= null) && !dataObject.isEmpty()) {
                            Iterator<Row> it = dataObject.getRows(tableName);
                            while(it.hasNext()){
                                Row r = it.next();
                                domainNames.add(r.getString("DOMAIN_NAME"));
                            }
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
                return domainNames;
	}

}
