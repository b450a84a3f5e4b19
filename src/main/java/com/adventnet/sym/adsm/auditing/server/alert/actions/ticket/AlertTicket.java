/*
 * Turns an audit alert into an external ticket when a ticketing tool is configured. The singleton
 * reads the IS_TICKET_TOOL_CONFIGURE flag from AUDAlertParams once, at construction, into
 * paramCash. processTicketAlerts checks that flag, asks AlertTicketThrottle whether the profile's
 * throttle allows another ticket, then builds a data map with getDataMap and hands it to
 * CreateTicketHandler. Each step catches and prints its own exceptions, so a failure is not passed
 * back to the caller.
 */
package com.adventnet.sym.adsm.auditing.server.alert.actions.ticket;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.auditing.server.alert.processing.AlertProcessManager;
import com.adventnet.sym.adsm.auditing.server.alert.profilecache.AlertProfile;
import com.adventnet.sym.adsm.auditing.server.monitor.Monitor;
import com.adventnet.sym.adsm.auditing.server.monitor.MonitorManager;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;

import java.util.HashMap;
import java.util.logging.Logger;

public class AlertTicket {

	private static AlertTicket alertTicket = null;
	private static Logger logger = Logger.getLogger(AlertTicket.class.getName());
	/**
	 * Holds parameter values read from AUDAlertParams. It is filled by the constructor and by
	 * later calls to setParamValue, and is not reloaded otherwise.
	 */
	public HashMap<String, String> paramCash = new HashMap<String, String>();

	private AlertTicket() {
		try {
			setParamValue();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public static AlertTicket getInstance() {

		if (alertTicket == null) {
			synchronized (AlertTicket.class) {
				alertTicket = new AlertTicket();
			}
		}
		return alertTicket;
	}

	public void processTicketAlerts(AlertProfile alertProfile, Row eventRow,
			int alertType, Long alertId) {

		try {
			// Tickets go out only when the cached flag is the text true in any letter case. A
			// missing parameter row leaves the key absent, and ticketing is skipped.
			if ((paramCash.get("IS_TICKET_TOOL_CONFIGURE") != null)
					&& (paramCash.get("IS_TICKET_TOOL_CONFIGURE").equalsIgnoreCase("true"))) {
				Boolean isThrottleEnabled = alertProfile.getIsTicketThrottleEnabled();
				Boolean sendTicket = true;
				// Throttling is consulted only when the profile flag is true. A null flag counts
				// as disabled, and the ticket is sent.
				if (isThrottleEnabled != null && isThrottleEnabled) {
					sendTicket = AlertTicketThrottle.getInstance().checkThrottle(alertProfile, eventRow);
				}
				if (sendTicket) {
					HashMap dataMap = getDataMap(alertProfile, eventRow, alertType, alertId);
					process(dataMap);
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * CreateTicketHandler reads the keys set here. mailMessage, domainName and alertProfileName
	 * build the ticket text, while timeGenerated, alert_id, uniqueId and alertProfileId are cast
	 * to Long when the ticket row is stored.
	 */
	public HashMap getDataMap(AlertProfile alertProfile, Row eventRow,
			int alertType, Long alertId) throws Exception {
		HashMap dataMap = new HashMap();
		String alertMessage = AlertProcessManager.getInstance().getAlertMessage(alertProfile, eventRow, alertType, true);
		String domainName = getDomainFromEventRow(eventRow);
		dataMap.put("alertProfileName", alertProfile.getTicketShortDesc());
		dataMap.put("alertProfileId", alertProfile.getId());
		dataMap.put("uniqueId", eventRow.get("UNIQUE_ID"));
		dataMap.put("timeGenerated", eventRow.get("TIME_GENERATED"));
		dataMap.put("mailMessage", alertMessage);
		dataMap.put("alertType", alertType);
		dataMap.put("alert_id", alertId);
		dataMap.put("domainName", domainName);
		return dataMap;
	}

	private void process(HashMap dataMap) {
		try {
			CreateTicketHandler.getInstance().createTicket(dataMap, 3);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public void setParamValue() {
		try {
			DataObject sysParamDO = CommonUtil.getPersistence().get("AUDAlertParams", new Criteria(Column.getColumn("AUDAlertParams", "PARAM_NAME"), "IS_TICKET_TOOL_CONFIGURE", 0));

			// When no row matches, any value cached earlier stays in place.
			if (!sysParamDO.isEmpty()) {
				String value = (String) sysParamDO.getFirstRow("AUDAlertParams").get("PARAM_VALUE");
				paramCash.put("IS_TICKET_TOOL_CONFIGURE", value);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	private String getDomainFromEventRow(Row eventRow) {
		String domainName = "";
		try {
			if (eventRow != null) {
				// Takes the first non-null value among DOMAIN, ACCOUNT_DOMAIN and DOMAIN_NAME that
				// is present in the row, else "-". For a row with DOMAIN null and ACCOUNT_DOMAIN
				// set to CORP, this yields CORP. A null row leaves the empty string.
				domainName = eventRow.getColumns().contains("DOMAIN")
						&& eventRow.get("DOMAIN") != null ? (String) eventRow
								.get("DOMAIN") : eventRow.getColumns().contains(
										"ACCOUNT_DOMAIN")
										&& eventRow.get("ACCOUNT_DOMAIN") != null ? (String) eventRow
												.get("ACCOUNT_DOMAIN") : eventRow.getColumns()
												.contains("DOMAIN_NAME")
												&& eventRow.get("DOMAIN_NAME") != null ? (String) eventRow
														.get("DOMAIN_NAME") : "-";

			}
			// Events logged under the NT AUTHORITY built-in domain are given the domain of the
			// monitor that collected them, looked up by MONITOR_ID.
			if (domainName != null && domainName.equalsIgnoreCase("NT AUTHORITY")) {
				Long monitorId = (Long) eventRow.get("MONITOR_ID");
				Monitor monitor = MonitorManager.getInstance().getMonitor(monitorId);
				domainName = monitor.getDomainName();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return domainName;
	}

}
