/*
 * Builds and sends alert e-mails for audit events matched by an alert profile. processMailAlerts
 * is the entry point: when the profile has throttling enabled it asks AlertEmailThrottle whether
 * to send, then checkDuplicateAlerts picks a property-map builder by alert type and tags the map
 * with EVENT_ROW, and a non-empty map is handed to alertMailProcess, which sends one mail per
 * configured e-mail notification. sendScriptMail is a separate path that sends a single HTML mail
 * to a comma-separated recipient list. Exceptions are caught and printed at each level, so a
 * failure ends in no mail rather than reaching the caller.
 */
package com.adventnet.sym.adsm.auditing.server.alert.actions;

import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.auditing.server.alert.AlertParamsHandler;
import com.adventnet.sym.adsm.auditing.server.alert.AudColumnConfig;
import com.adventnet.sym.adsm.auditing.server.alert.GPOAlertProfileListener;
import com.adventnet.sym.adsm.auditing.server.alert.PrintAlertProfileListener;
import com.adventnet.sym.adsm.auditing.server.alert.analytics.AnalyticsAlertListener;
import com.adventnet.sym.adsm.auditing.server.alert.notification.Notification;
import com.adventnet.sym.adsm.auditing.server.alert.notification.NotificationAPI;
import com.adventnet.sym.adsm.auditing.server.alert.profilecache.AlertProfile;
import com.adventnet.sym.adsm.auditing.server.category.ObjectAccessListener;
import com.adventnet.sym.adsm.auditing.server.gpo.GPSettingsHandler;
import com.adventnet.sym.adsm.auditing.server.monitor.Monitor;
import com.adventnet.sym.adsm.auditing.server.monitor.MonitorManager;
import com.adventnet.sym.adsm.auditing.server.reports.AUDCustomViewAPI;
import com.adventnet.sym.adsm.auditing.server.reports.ReportUtil;
import com.adventnet.sym.adsm.common.server.i18n.AdventNetResourceBundle;
import com.adventnet.sym.adsm.common.server.i18n.ResourceBundleMgr;
import com.adventnet.sym.adsm.common.server.mail.SendMailAPI;
import com.adventnet.sym.adsm.common.server.util.DBObjectUtil;
import com.adventnet.sym.adsm.common.server.util.FormatUtil;
import com.adventnet.sym.adsm.common.server.util.TimeUtil;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

public class AlertEmail {
	/**
	 * Shared instance, created lazily by getInstance and reused by processMailAlerts.
	 */
	private static AlertEmail alertEmail = null;
	private static Logger logger = Logger.getLogger(AlertEmail.class.getName());
    /**
     * Resource bundle used in getMailPropMap to build sub-report column lists and the localized
     * display names of placeholder columns.
     */
    private static final  AdventNetResourceBundle RB = ResourceBundleMgr.getInstance().getBundle();
	
	/**
	 * Creates the instance on the first call, when the field is still null, and afterwards returns
	 * the stored one.
	 */
	public static AlertEmail  getInstance()
	{
		if(alertEmail==null){
			synchronized (AlertEmail.class) {
				alertEmail = new AlertEmail();
			}
		}
		return alertEmail;		
	}
	
	/*
	 * sends the alert mail for each e-mail notification configured in the alert profile
	 */
	public void alertMailProcess(AlertProfile alertProfile,Row eventRow,HashMap<String, Object> map) {
		try {
			// One mail is attempted per notification id; an empty list sends nothing.
			ArrayList<Long> notificationIdList = alertProfile.getEmailNotificationIdList();
			for(int i=0;i<notificationIdList.size();i++) {
				// A fresh property map per notification, so the subject and recipients of one
				// notification are not carried into the next.
				HashMap<String, Object> mailProperties = new HashMap<String, Object>();
				Long notificationId = notificationIdList.get(i);
				Notification notification = NotificationAPI.getInstance().getNotification(notificationId);
				// Recipients are resolved from the notification's address setting against the
				// event row in "mail" mode; if none result, the check below skips this
				// notification without building a message.
				ArrayList<String> toAddress = AlertActionsManager.getAlertMailToAddress(notification.getToAddress(), eventRow, "mail");
				String bodyContentType = notification.getBodyContentType();
				Boolean isAlertMsgNeeded = notification.getAlertMsgNeeded();
				Boolean isAlertProfileNameNeeded = notification.getAlertProfileNameNeeded();
				Boolean isEvtDetailsNeeded = notification.getEvtDetailsNeeded();
				String mailAlertLink = AlertParamsHandler.getAlertParameter("MAIL_LINK");
				// When MAIL_LINK is not configured, the local host's canonical name is used and
				// written back through setAlertParameter, so the lookup is not repeated while the
				// parameter stays set.
				if(mailAlertLink == null){
					mailAlertLink = InetAddress.getLocalHost().getCanonicalHostName();
					AlertParamsHandler.setAlertParameter("MAIL_LINK",mailAlertLink, true);
				}
				if(toAddress.size()>0) {
					String subject=notification.getMailSubject();
					// A non-blank subject is formatted against the event row and, when the profile
					// name is wanted, prefixed with "name : "; for a profile "Logons" and a
					// formatted subject "User locked" the result is "Logons : User locked". A null
					// or blank subject becomes the bare profile name whatever the flag says.
					if(subject!=null && !subject.trim().equals("")) {
						String alertProfileName = "";
						if (isAlertProfileNameNeeded) {
							alertProfileName = alertProfile.getName() + " : ";
						}
						subject =  alertProfileName + FormatUtil.getFormatMessage(eventRow, subject, Boolean.FALSE);
					} else {
						subject = alertProfile.getName();
					}
					// Builders other than the GPO one may leave IS_GPO out of the map, so a
					// missing value means a normal alert.
					Boolean isGPOAlert = (Boolean) map.get("IS_GPO");
					if(isGPOAlert == null) {
						isGPOAlert = false;
					}
					String message = "";
					if (isGPOAlert != null && isGPOAlert) {
						// For GPO alerts the event's UNIQUE_ID from the map selects the
						// settings-change rows, which are rendered into the message instead of the
						// generic alert text.
						String columnName = "UNIQUE_ID";
						Long uniqueId = (Long) map.get(columnName);
						HashMap<String, ArrayList<HashMap<String, Object>>> settingsMap = GPSettingsHandler.getSettingsChangeRow(columnName, uniqueId.toString());
						message = NotificationAPI.getInstance().getGPOSettingsMessage(settingsMap, map, bodyContentType, isAlertMsgNeeded, isEvtDetailsNeeded, isAlertProfileNameNeeded, mailAlertLink);
					}else{
						message = NotificationAPI.getInstance().getAlertMessage(map, bodyContentType, isAlertMsgNeeded, isEvtDetailsNeeded, isAlertProfileNameNeeded, mailAlertLink);
					}
					mailProperties.put("subject", subject);
					mailProperties.put("message", message);
					// Recipients are passed as a String array under "toAddress", the same key and
					// type sendScriptMail uses.
					mailProperties.put("toAddress", toAddress.toArray(new String[toAddress.size()]));
					mailProperties.put("isGPOAlert", isGPOAlert);
					mailProperties.put("contentType", bodyContentType);
					// The inner try keeps a failed send for one notification from stopping the
					// loop; the failure is logged with the profile id and name and the next
					// notification is tried.
					try {
						SendMailAPI.getInstance().sendMail(mailProperties);
					} catch (Exception e) {
						logger.log(Level.INFO, "failed to send mail for alert profile "+alertProfile.getId()+" "+alertProfile.getName());
						e.printStackTrace();
					}
				}
			}
		}catch(Exception ex) {
			ex.printStackTrace();
		}
	}
	/**
	 * for script action
	 */
	public void sendScriptMail(String recipientName ,String subject , String body)
	{
		try{
			HashMap<String,Object> mailPropMap=new HashMap<String,Object>();
			mailPropMap.put("subject",subject);
			mailPropMap.put("message", body);
            String mailList[] = recipientName.split ( "," );
			mailPropMap.put("toAddress", mailList);
			mailPropMap.put("isGPOAlert", false);
            // Script mails are always HTML and carry an empty event-details map and no GPO flag.
            mailPropMap.put("contentType", "html");
            mailPropMap.put("eventDetailsMap",new HashMap());
			// Send failures are only printed; the caller gets no signal that the mail was not
			// sent.
			try {
				SendMailAPI.getInstance().sendMail(mailPropMap);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * process the alert mail 
	 * @param alertProfile alerprofile cache object
	 * @param eventRow current event
	 * @param thresholdMailMessage 
	 * @param alertType 1-GPO 2-PRINT 3-ANALYTICS others-Rest
	 */
	public void processMailAlerts(AlertProfile alertProfile, Row eventRow, String thresholdMailMessage, int alertType){
		// Throttling is consulted only when the flag is explicitly true; a null flag counts as
		// disabled and the mail proceeds.
		Boolean isThrottleEnabled = alertProfile.getIsThrottleEnabled();
		Boolean sendMail = true;
		if(isThrottleEnabled != null && isThrottleEnabled){
			sendMail = AlertEmailThrottle.getInstance().checkThrottle(alertProfile, eventRow);
		}
		if(sendMail){
			// An exception in the chosen builder leaves the initial empty map, so the isEmpty
			// check skips mailing in that case.
			HashMap<String, Object> newMailPropMap = checkDuplicateAlerts(eventRow,alertProfile, thresholdMailMessage, alertType);
			if(!newMailPropMap.isEmpty()){
				getInstance().alertMailProcess(alertProfile, eventRow, newMailPropMap);
			}
		}
	}	
	
	/**
	 * Builds the mail property map for the given alert type.
	 */
	public HashMap<String, Object> checkDuplicateAlerts(Row eventRow, AlertProfile alertProfile, String thresMessage, int alertType){
		HashMap<String,Object> newMailPropMap = new HashMap<String, Object>();
		try{
			// Types 1, 2 and 3 delegate to the GPO, print and analytics listeners; every other
			// value uses getMailPropMap, the only builder that receives the threshold message.
			if(alertType == 1){
				newMailPropMap = GPOAlertProfileListener.getInstance().getGPOMap(alertProfile, eventRow);
			} else if (alertType == 2){
				newMailPropMap = PrintAlertProfileListener.getInstance().getPrinterMailPropMap(alertProfile, eventRow);
			} else if (alertType == 3){
				newMailPropMap = AnalyticsAlertListener.getInstance().getAnalyticsMailPropMap(alertProfile, eventRow);
			} else {
				newMailPropMap = getMailPropMap(eventRow, alertProfile, thresMessage);
			}
			// EVENT_ROW is added to every map that was built without an exception, which also
			// makes that map non-empty.
			newMailPropMap.put("EVENT_ROW", eventRow);
		}catch(Exception e){
			e.printStackTrace();
		}
		return newMailPropMap;
	}
	
	public HashMap<String, Object> getMailPropMap(final Row eventRow, final AlertProfile alertProfile,final String thresMessage)
	{
        HashMap<String,Object> newMailPropMap = new HashMap<String, Object>();
        HashMap<String, Object>  eventDetailsMap1 = null;
		try{
            // The event's MONITOR_ID selects the Monitor, whose audit report id decides which
            // columns appear in the mail's detail table.
            Long monitorId = ( Long ) eventRow.get( "MONITOR_ID" );
            Monitor monitor = MonitorManager.getInstance().getMonitor(monitorId);
            Long reportId = monitor.getAuditReportId();
            // Profile id, name, formatted alert message and severity are always set before any
            // report-specific details.
            newMailPropMap.put("ALERT_PROFILE_ID", alertProfile.getId());
            newMailPropMap.put("ALERT_PROFILE_NAME", alertProfile.getName());
			String format = alertProfile.getAlertMessage();
			newMailPropMap.put("ALERT_MESSAGE", FormatUtil.getFormatMessage(eventRow, format, false));
			newMailPropMap.put("SEVERITY", alertProfile.getSeverity());
	 		// thresMessage must be non-null here; an empty string simply leaves THRESDETAILS out.
	 		if(thresMessage.length() > 0) {
	 			newMailPropMap.put("THRESDETAILS", thresMessage);
	 		}
            // Without a report id, Mail_PROP_MAP is never added; with a report id but no view id
            // or column map it is added with a null value, since the details map is only created
            // inside these checks.
            if (reportId != null) {
                Long cvId = AUDCustomViewAPI.getInstance().getReportCVIdInMap(reportId);
                if (cvId != null) {
                    // Column alias to display name for the report's view; the details map built
                    // below goes the other way, from display name to the value shown in the mail.
                    HashMap<String, String> eventDetailsMap = AudColumnConfig.getInstance().getColumnAliasDisplayName(cvId);
                    if (eventDetailsMap != null) {
                        Set<String> keySet = eventDetailsMap.keySet();
                        eventDetailsMap1 = new HashMap();
                        // Cleared when a REMARKS_PT key is rendered as a permission table; it only
                        // affects keys visited after that key in the key set's iteration order,
                        // turning their old/new value and descriptor cells into "-".
                        Boolean flag = true;
                        // Compares the monitor's category id with the id DBObjectUtil resolves for
                        // this category key; when equal, the ADCS branch below handles every
                        // non-null, non-time, non-REMARKS_PT column.
                        boolean isADCSEvent = Objects.equals(monitor.getCategoryId(),
                                (Long) DBObjectUtil.getUVHValues("AUDCategories", "AUDCategories:category_id:38"));
                        Iterator<String> keySetIt = keySet.iterator();
                        while (keySetIt.hasNext()) {
                            String key = keySetIt.next();
                            // Any non-REMARKS_PT column with a null value in the row shows "-", so
                            // the later branches see non-null values except for REMARKS_PT keys.
                            if ((!key.startsWith("REMARKS_PT"))

                                    && (eventRow.get(key) == null)) {
                                eventDetailsMap1.put(eventDetailsMap.get(key), "-");

                            } else if (key.equals("TIME_GENERATED") || key.equals("CREATION_TIME")) {
                                Long ctMST = (Long) eventRow.get(key);
                                String time = TimeUtil.formatDate(ctMST * 1000);
                                eventDetailsMap1.put(eventDetailsMap.get(key), time);
                            } else if (key.startsWith("REMARKS_PT")) {
                                String attributeText = "";
                                Boolean isFolderPerm = true;
                                // A row without an ATTRIBUTES_TEXT column is treated as a
                                // folder-permission event; a row with the column counts as an
                                // attribute event even when its value is null.
                                if (eventRow.getColumns().contains("ATTRIBUTES_TEXT")) {
                                    attributeText = eventRow.get("ATTRIBUTES_TEXT") != null ? (String) eventRow.get("ATTRIBUTES_TEXT") :
                                            null;
                                    isFolderPerm = false;
                                }

                                // Attribute events whose text is null or not one of the two
                                // security-descriptor names show the plain REMARKS value;
                                // folder-permission events and descriptor changes get a permission
                                // table instead.
                                if ((!isFolderPerm) && ((attributeText == null) || (!attributeText.equalsIgnoreCase("NT-Security-Descriptor") && !attributeText.equalsIgnoreCase("ms-Exch-Mailbox-Security-Descriptor")))) {
                                    eventDetailsMap1.put(eventDetailsMap.get(key), eventRow.get("REMARKS"));
                                } else {
                                    flag = false;
                                    // Folder permissions are correlated by UNIQUE_ID with action
                                    // "fileAudit", attribute events by CORRELATION_ID with
                                    // "userAttribute"; these are used only by the older-format
                                    // fallback lookup.
                                    String correlationId = eventRow.get("UNIQUE_ID").toString();

                                    String action = "fileAudit";
                                    if (!isFolderPerm) {
                                        correlationId = (String) eventRow.get("CORRELATION_ID");
                                        action = "userAttribute";
                                    }
                                    // The table alias is the text after the last underscore of the
                                    // key, so "REMARKS_PT_FA" gives "FA".
                                    String tableAlias = key.substring(key.lastIndexOf("_") + 1);
                                    String popUpDataColumn = "";
                                    String uvhString = "AUDCVConfig:cv_id:15033";
                                    Long cvIdSubReport = (Long) DBObjectUtil.getUVHValues("AUDCVConfig", uvhString);
                                    ArrayList<HashMap<String, Object>> tableAllColumnList = ReportUtil.getInstance().getVisibleColumnList(cvIdSubReport, true, true, true, null, null, RB);
                                    // The ACL column lookup returns either a list, whose first
                                    // element is used, or a single value used through toString.
                                    Object columnName = ObjectAccessListener.getACLColumnName(tableAlias);
                                    if (columnName instanceof List) {
                                        popUpDataColumn = (String) ((ArrayList) columnName).get(0);
                                    } else {
                                        popUpDataColumn = columnName.toString();
                                    }
                                    String popUpData = (String) eventRow.get(popUpDataColumn);
                                    // The newer encoded format is parsed first; only when it
                                    // yields no rows and the data is not "no_change" is the older
                                    // correlation-based lookup tried.
                                    ArrayList<HashMap<String, Object>> reportList = ReportUtil.getInstance().getPermissionChangesListNew(popUpData, tableAllColumnList);
                                    if ((reportList.size() == 0) && (!popUpData.equals("no_change"))) {
                                        reportList = ReportUtil.getInstance().getPermissionChangesListOld(correlationId, action, tableAllColumnList);
                                    }
                                    // Table heading and rows sit under fixed keys, so a later
                                    // table in the same map replaces an earlier one.
                                    eventDetailsMap1.put("REMARKS_TABLE_HEADING", eventDetailsMap.get(key));
                                    eventDetailsMap1.put("REMARKS_TABLE", reportList);
                                    // The pair of value columns whose content now lives in the
                                    // table is shown as "-" under its localized display names.
                                    if (isFolderPerm) {
                                        eventDetailsMap1.put(RB.getString("adap.AUDColumnConfiguration.displayname.Original_Permission"), "-");
                                        eventDetailsMap1.put(RB.getString("adap.AUDColumnConfiguration.displayname.New_Permission"), "-");
                                    } else {
                                        eventDetailsMap1.put(RB.getString("adap.AUDColumnConfiguration.displayname.Old_Value"), "-");
                                        eventDetailsMap1.put(RB.getString("adap.AUDColumnConfiguration.displayname.New_value"), "-");
                                    }
                                }

                            } else {

                                // For ADCS events the raw value is copied first, then selected
                                // value columns may be replaced by "-" or " " or joined by a table
                                // built from their content.
                                if (isADCSEvent) {
                                    String tableAlias = eventRow.getTableName();
                                    String attributeText = "";
                                    if (eventRow.getColumns().contains("ATTRIBUTES_TEXT")) {
                                        attributeText = (eventRow.get("ATTRIBUTES_TEXT") != null ? (String) eventRow.get("ATTRIBUTES_TEXT") : "");
                                    }

                                    eventDetailsMap1.put(eventDetailsMap.get(key), eventRow.get(key));
                                    if ((key.equals("ATTRIBUTES_OLD_VALUE") || key.equals("ATTRIBUTES_NEW_VALUE")) || key.equals("ACTUAL_ATTR_OLD_VALUE") || key.equals("ACTUAL_ATTR_NEW_VALUE") || key.equals("NEW_HANDLE_ID") || key.equals("ATTRIBUTES_VALUE") || key.equals("REMARKS")) {

                                        // For security-descriptor and certificate-template
                                        // changes, REMARKS is rendered as a table and the other
                                        // listed value columns become "-"; the template case uses
                                        // its own view config and getCertificateChangesList.
                                        if (attributeText.equals("NT-Security-Descriptor") || attributeText.equals("PKI-Certificate-Template")) {
                                            if (key.equals("REMARKS")) {
                                                String uvhString = "AUDCVConfig:cv_id:15033";
                                                if (attributeText.equalsIgnoreCase("PKI-Certificate-Template")) {
                                                    uvhString = "AUDCVConfig:cv_id:55159";
                                                }
                                                Long cvIdSubReport = (Long) DBObjectUtil.getUVHValues("AUDCVConfig", uvhString);
                                                ArrayList<HashMap<String, Object>> tableAllColumnList = ReportUtil.getInstance().getVisibleColumnList(cvIdSubReport, true, true, true, null, null, RB);
                                                Object columnName = ObjectAccessListener.getACLColumnName(tableAlias);
                                                String popUpDataColumn = "";
                                                if (columnName instanceof List) {
                                                    popUpDataColumn = (String) ((ArrayList) columnName).get(0);
                                                } else {
                                                    popUpDataColumn = columnName.toString();
                                                }
                                                // The ACL column must hold a value here, since
                                                // toString is called on it directly.
                                                String popUpData = eventRow.get(popUpDataColumn).toString();
                                                ArrayList<HashMap<String, Object>> reportList = null;
                                                if (attributeText.equalsIgnoreCase("PKI-Certificate-Template")) {
                                                    reportList = ReportUtil.getInstance().getCertificateChangesList(popUpData, tableAllColumnList);
                                                } else {
                                                    reportList = ReportUtil.getInstance().getPermissionChangesListNew(popUpData, tableAllColumnList);
                                                }

                                                // When parsing gives no rows, the raw REMARKS value
                                                // copied above stays in place.
                                                if (!reportList.isEmpty()) {
                                                    eventDetailsMap1.put("REMARKS_TABLE_HEADING", eventDetailsMap.get(key));
                                                    eventDetailsMap1.put("REMARKS_TABLE", reportList);
                                                }
                                            } else {
                                                eventDetailsMap1.put(eventDetailsMap.get(key), "-");
                                            }

                                        } else {

                                            // Key-Value attributes are parsed into property
                                            // name/value rows; on success the cell is set to " "
                                            // so the raw value is not shown beside the table, and
                                            // with no rows it becomes "-".
                                            if (key.equals("ATTRIBUTES_VALUE") && (attributeText.equals("Key-Value"))) {
                                                String uvhString = "AUDCVConfig:cv_id:55160";
                                                Long cvIdSubReport = (Long) DBObjectUtil.getUVHValues("AUDCVConfig", uvhString);
                                                ArrayList<HashMap<String, Object>> tableAllColumnList = ReportUtil.getInstance().getVisibleColumnList(cvIdSubReport, true, true, true, null, null, RB);
                                                String popUpData = eventRow.get(key).toString();
                                                ArrayList<HashMap<String, Object>> reportList = ReportUtil.getInstance().getPropertyNameValueList(popUpData, tableAllColumnList);
                                                if (reportList.isEmpty()) {
                                                    eventDetailsMap1.put(eventDetailsMap.get(key), "-");
                                                } else {
                                                    eventDetailsMap1.put("REMARKS_TABLE_HEADING", eventDetailsMap.get(key));
                                                    eventDetailsMap1.put("REMARKS_TABLE", reportList);
                                                    eventDetailsMap1.put(eventDetailsMap.get(key), " ");
                                                }
                                            } else if (key.equals("ATTRIBUTES_VALUE") && (attributeText.equalsIgnoreCase("Certificate-Permissions"))) {
                                                Object columnName = ObjectAccessListener.getACLColumnName(tableAlias);
                                                String columnNameStr = "";
                                                if (columnName instanceof List) {
                                                    columnNameStr = (String) ((ArrayList) columnName).get(0);
                                                } else {
                                                    columnNameStr = columnName.toString();
                                                }
                                                // The permission type read from the table's ACL
                                                // column chooses both the view config and the
                                                // parser; "Manager_Setting" uses
                                                // getManagerPermission, anything else the generic
                                                // permission parser, and a null type would throw at
                                                // the comparison.
                                                String certPermissionType = (String) eventRow.get(columnNameStr);
                                                String uvhString = "AUDCVConfig:cv_id:55161";
                                                if (certPermissionType.equalsIgnoreCase("Manager_Setting")) {
                                                    uvhString = "AUDCVConfig:cv_id:55158";
                                                }
                                                Long cvIdSubReport = (Long) DBObjectUtil.getUVHValues("AUDCVConfig", uvhString);
                                                ArrayList<HashMap<String, Object>> tableAllColumnList = ReportUtil.getInstance().getVisibleColumnList(cvIdSubReport, true, true, true, null, null, RB);
                                                String popUpData = eventRow.get(key).toString();
                                                ArrayList<HashMap<String, Object>> reportList = null;
                                                if (certPermissionType.equalsIgnoreCase("Manager_Setting")) {
                                                    reportList = ReportUtil.getInstance().getManagerPermission(popUpData, tableAllColumnList);
                                                } else {
                                                    reportList = ReportUtil.getInstance().getPermissionChangesListNew(popUpData, tableAllColumnList);
                                                }
                                                if (reportList.isEmpty()) {
                                                    eventDetailsMap1.put(eventDetailsMap.get(key), "-");
                                                } else {
                                                    eventDetailsMap1.put("REMARKS_TABLE_HEADING", eventDetailsMap.get(key));
                                                    eventDetailsMap1.put("REMARKS_TABLE", reportList);
                                                    eventDetailsMap1.put(eventDetailsMap.get(key), " ");
                                                }
                                            }
                                        }
                                    }

                                } else if (!flag && (key.equals("ATTRIBUTES_OLD_VALUE") || key.equals("ATTRIBUTES_NEW_VALUE") || key.equals("ORIGINAL_SEC_DESC") || key.equals("NEW_SEC_DESC"))) {
                                    eventDetailsMap1.put(eventDetailsMap.get(key), "-");
                                    eventDetailsMap1.put(eventDetailsMap.get(key), "-");
                                } else {
                                    // All remaining columns show the row's raw value under their
                                    // display name.
                                    eventDetailsMap1.put(eventDetailsMap.get(key), eventRow.get(key));
                                }
                            }
                        }
                    }
                }
                // The details are stored under the mixed-case key Mail_PROP_MAP, and only when the
                // event's monitor has a report id.
                newMailPropMap.put("Mail_PROP_MAP", eventDetailsMap1);
            }
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return newMailPropMap;
	}
}
