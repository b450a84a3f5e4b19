/*
 * Caches analytics alert profiles in memory and raises alerts for event rows that match them. The
 * singleton's constructor fills two maps: one holds each profile's columns by profile id, and the
 * other holds each profile's report ids and domain name. process takes an event row and works out
 * its report id and domain. It then uses checkCriteria to pick the profiles whose report list
 * contains that id and whose domain matches by name, DNS name or flat name. For each match it
 * builds an alert row and runs the profile's actions, then adds all collected rows in one batch.
 * refreshAnalyticsAlertProfileMaps swaps in empty maps and reloads both.
 */
package com.adventnet.sym.adsm.auditing.server.alert.analytics;

import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.auditing.server.alert.FaultManager;
import com.adventnet.sym.adsm.auditing.server.alert.actions.AlertActionsManager;
import com.adventnet.sym.adsm.auditing.server.alert.processing.AlertProcessManager;
import com.adventnet.sym.adsm.auditing.server.alert.profilecache.AlertProfile;
import com.adventnet.sym.adsm.auditing.server.alert.profilecache.AlertProfileManager;
import com.adventnet.sym.adsm.common.server.DomainHandler;
import com.adventnet.sym.adsm.common.server.util.DBObjectUtil;
import com.adventnet.sym.adsm.common.server.util.FormatUtil;
import com.adventnet.sym.adsm.common.server.util.TimeUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Vector;
import java.util.logging.Logger;

/**
 * AnalyticsAlertListener.java This class checks for the criteria of all the
 * analytics alert profiles per domain and
 * decides which criteria are to be alerted and generates alerts accordingly .
 *
 **/
public class AnalyticsAlertListener {
	
	/**
	 * Volatile so that a thread passing the unlocked null check in getInstance sees a fully
	 * constructed instance.
	 */
	private static volatile AnalyticsAlertListener instance = null;
	private static Logger logger = Logger.getLogger("AnalyticsLogger");
	
	/**
	 * Profile id to a map with "reportIds" (report ids as decimal strings) and "domainName" (taken
	 * from the last criteria row read for that profile).
	 */
	public HashMap<Long, HashMap<String, Object>> alertAnalyticMap = new HashMap<Long, HashMap<String, Object>>();
	/**
	 * Profile id to a map of every AUDAlertProfile column name to its value for that profile.
	 */
	public HashMap<Long, HashMap<String, Object>> analyticAlertProfileMap = new HashMap<Long, HashMap<String, Object>>();
	
    /**
     * Event columns copied into the mail property map, with ACTIVITY_TYPE dropped for privilege
     * escalation rows.
     */
    static final String[] COLUMNNAMES  = new String[]{"ACTIVITY_TYPE", "MESSAGE"};	
	
	
	/**
	 * Double-checked locking: the outer check avoids taking the lock once the instance exists, and
	 * the inner check stops two threads that both saw null from each building one.
	 */
	public static AnalyticsAlertListener getInstance() {
		if (instance == null) {
			synchronized (AnalyticsAlertListener.class) {
				if (instance == null) {
					instance = new AnalyticsAlertListener();
				}
			}
		}
		return instance;
	}
	
	/**
	 * The loaders catch their own exceptions, so construction still succeeds if loading fails,
	 * leaving empty or partly filled maps.
	 */
	private AnalyticsAlertListener() {
		setAnalyticAlertProfileRowInMap();
		setAlertAnalyticsMap();
	}
	
	private void setAnalyticAlertProfileRowInMap() {
		try {
			final DataObject dataObject = AnalyticsAlertProfileApi.getAnalyticAlertProfileDO(null);
			if (dataObject != null && !dataObject.isEmpty()) {
				final Iterator iterator = dataObject.getRows("AUDAlertProfile");
				while (iterator.hasNext()) {
					final HashMap<String, Object> alertProfileMap = new HashMap<String, Object>();
					final Row alertProfileRow =  (Row) iterator.next();
					final Long alertProfileId = (Long) alertProfileRow.get("ALERT_PROFILE_ID");
					final List<?> columnList = alertProfileRow.getColumns();
					for (final Object columnName : columnList) {
						alertProfileMap.put((String) columnName, alertProfileRow.get((String) columnName));
					}
					analyticAlertProfileMap.put(alertProfileId, alertProfileMap);
				}
			}
		} catch (final Exception ex) {
			ex.printStackTrace();
		}
	}
	
	
	public void process(final Row alertProfileRow) {
		try {
			if (alertProfileRow != null) {
				final Vector<Row> alertRowVector = new Vector<Row>();
				final String alertReportTableName = alertProfileRow.getTableName();
				String reportId = null;
				String domainName = null;
				// Privilege escalation rows take their report id from a UVH lookup on AUDReports
				// and their domain from the caller's domain instead of REPORT_ID and DOMAIN_NAME.
				if (alertReportTableName.equalsIgnoreCase("AUDPrivilegeEscalationMgmt")) {
					final String value = "AUDReports:audit_report_id:30109";
					reportId = String.valueOf(DBObjectUtil.getUVHValues("AUDReports", value));
					domainName = (String) alertProfileRow.get("CALLER_USER_DOMAIN");
				} else {
					// Turned into a string to match the cached report ids, so a REPORT_ID of 42 is
					// compared as "42".
					reportId = ((Long) alertProfileRow.get("REPORT_ID")).toString();
					domainName = (String) alertProfileRow.get("DOMAIN_NAME");
				}
				final ArrayList<Long> alertProfileIdList = this.checkCriteria(reportId,domainName);
				for (final Long alertProfileId : alertProfileIdList) {
					final AlertProfile alertProfile = AlertProfileManager.getInstance().getAlertProfile(alertProfileId);
					final Row row = AlertProcessManager.getInstance().getAlertRow(alertProfileRow, alertProfile, domainName, 3);
					// Fills generated values such as ALERT_ID, which is read on the next line.
					DataAccess.generateValues(row);
					final Long alertId = (Long) row.get("ALERT_ID");
					alertRowVector.add(row);
					final Vector<HashMap<String,Object>> notificationVector = new Vector<HashMap<String,Object>>();
					notificationVector.add(this.getAnalyticsMailPropMap(alertProfile, alertProfileRow));
					// The generated alert id goes to the actions along with the profile and the
					// original event row.
					AlertActionsManager.getInstance().process (alertProfile, alertProfileRow, "", 3, alertId);
				}
				// Rows are saved together only after the actions for every matching profile have
				// run, and nothing is saved when no profile matched.
				if (!alertRowVector.isEmpty()) {
					FaultManager.addAlertRows(alertRowVector, false);
				}
			}
		} catch (final Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * Returns the cached column map, or null when the id is not cached.
	 */
	public HashMap<String, Object> getAlertProfileMap(final Long alertProfileId) {
		HashMap<String, Object> alertProfileMap = new HashMap<String, Object>();
		try {
			if (analyticAlertProfileMap == null) {
				this.setAnalyticAlertProfileRowInMap();
			}
			alertProfileMap = analyticAlertProfileMap.get(alertProfileId);
		} catch (final Exception ex) {
			ex.printStackTrace();
		}
		return alertProfileMap;
	}
	
	/**
	 * Example: a profile cached with reportIds ["42","43"] and domainName "A" is picked for report
	 * "42" when the event domain equals "A" or A's DNS or flat name, ignoring case. If no domain
	 * details are found for "A", the profile is never picked. An exception, such as a null event
	 * domain, ends the scan and returns only the profiles added so far.
	 */
	private ArrayList<Long> checkCriteria(final String reportId,final String domainName) {
		final ArrayList<Long> alertProfileIdList = new ArrayList<Long>();
		try {
			if (alertAnalyticMap == null) {
				this.setAlertAnalyticsMap();	
			}
			final Set<Long> keySet = alertAnalyticMap.keySet();
			for (final Long alertProfileId : keySet) {
				boolean isAlertDomain = false;
				final HashMap tempAnalyticsReportMap = alertAnalyticMap.get(alertProfileId);
				final ArrayList<String> reportIdList = (ArrayList<String>)tempAnalyticsReportMap.get("reportIds");
				final boolean canAlert = reportIdList.contains(reportId);
				final String alertDomainName = (String) tempAnalyticsReportMap.get("domainName");
				// Domain details are looked up again for every profile on every event.
				final HashMap<String,String> domainNameDetails =  DomainHandler.getDomainDetailsMap(alertDomainName);
				if (domainNameDetails != null && !domainNameDetails.isEmpty()) {
					final String alertDomainDNSName = domainNameDetails.get("DOMAIN_DNS_NAME");
					final String alertDomainFlatName = domainNameDetails.get("DOMAIN_FLAT_NAME");
					if (domainName.equalsIgnoreCase(alertDomainName) ||  domainName.equalsIgnoreCase(alertDomainDNSName) || domainName.equalsIgnoreCase(alertDomainFlatName)) {
						isAlertDomain = true;
					}
				}
				if (canAlert && isAlertDomain ) {
					alertProfileIdList.add(alertProfileId);
				}
			}
		} catch (final Exception ex) {
			 ex.printStackTrace();
		}
		return alertProfileIdList;
	}
	
	
	/**
	 * Folds the criteria rows into one entry per profile. Rows (7, 42, "A") and (7, 43, "A") give
	 * 7 → {reportIds ["42","43"], domainName "A"}. Because it appends to existing entries, running
	 * it again on a filled map would duplicate ids, so refresh replaces the map first.
	 */
	private void setAlertAnalyticsMap() {
		try {
			final DataObject dataObject = AnalyticsAlertProfileApi.getAlertCriteriaDO(null);
			if (dataObject != null && !dataObject.isEmpty()) {
				final Iterator iterator = dataObject.getRows("AUDAnalyticsAlertCriteria");
				HashMap analyticsReportListMap = null;
				while (iterator.hasNext()) {
					ArrayList<String> reportList = new  ArrayList<String>();
					final Row row =  (Row) iterator.next();
					final Long alertProfileId = (Long) row.get("ALERT_PROFILE_ID");
					final String reportIds = ((Long) row.get("REPORT_ID")).toString();
					final String domainName = (String) row.get("DOMAIN_NAME");
					// A profile seen before reuses its stored list, and the fresh list made above
					// is dropped.
					if (alertAnalyticMap.get(alertProfileId) == null) {
						analyticsReportListMap = new HashMap();
					} else {
						analyticsReportListMap = alertAnalyticMap.get(alertProfileId);
						reportList = (ArrayList<String>)analyticsReportListMap.get("reportIds");
					}
					reportList.add(reportIds);
					analyticsReportListMap.put("reportIds", reportList);
					analyticsReportListMap.put("domainName", domainName);
					alertAnalyticMap.put(alertProfileId,analyticsReportListMap);
				}
			}
		} catch (final Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * On an exception the partly filled map is returned.
	 */
	public HashMap<String, Object> getAnalyticsMailPropMap(final AlertProfile alertProfile, final Row alertProfileRow) {
		final HashMap<String,Object> newMailPropMap = new HashMap<String, Object>();
		try {
			newMailPropMap.put("ALERT_PROFILE_ID", alertProfile.getId());
			final String format = alertProfile.getAlertMessage();
			newMailPropMap.put("ALERT_MESSAGE", FormatUtil.getFormatMessage(alertProfileRow, format, false)); 
			newMailPropMap.put("SEVERITY", alertProfile.getSeverity());
			newMailPropMap.put("ALERT_PROFILE_NAME", alertProfile.getName());
		
			final HashMap<String, Object> map = new HashMap<String, Object>();
			final String alertReportTableName = alertProfileRow.getTableName();
			final String[] columnNames = COLUMNNAMES;
			for (final String columnName : columnNames) {
				// A column is skipped only when the row is from the privilege escalation table and
				// the column is ACTIVITY_TYPE.
				if ((!alertReportTableName.equalsIgnoreCase("AUDPrivilegeEscalationMgmt")) || (!columnName.equalsIgnoreCase("ACTIVITY_TYPE"))) {
					map.put(columnName, alertProfileRow.get(columnName));
				}
			}
             
			final Long timeGenerated = (Long) alertProfileRow.get("TIME_GENERATED");
			// TIME_GENERATED is treated as seconds and scaled to milliseconds for formatting, so
			// 1000 becomes 1000000.
			final String time = TimeUtil.formatDate(Long.valueOf(timeGenerated.longValue() * 1000L));
			map.put("TIME_GENERATED", time);
			newMailPropMap.put("Mail_PROP_MAP", map);
			newMailPropMap.put("EVENT_ROW", alertProfileRow);
		} catch (final Exception ex) {
			ex.printStackTrace();
		}
		return newMailPropMap;
	}
	
	
	/**
	 * Both maps are replaced before either is reloaded, so neither loader adds to stale entries.
	 */
	public void refreshAnalyticsAlertProfileMaps() {
		try {
			alertAnalyticMap = new HashMap<Long, HashMap<String, Object>>();
			analyticAlertProfileMap = new HashMap<Long, HashMap<String, Object>>();
			setAnalyticAlertProfileRowInMap();
			setAlertAnalyticsMap();
		} catch (final Exception ex) {
			ex.printStackTrace();
		}
	}
}
