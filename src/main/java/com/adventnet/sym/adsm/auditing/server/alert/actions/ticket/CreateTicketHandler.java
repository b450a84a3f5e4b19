/*
 * Creates a ticket in the configured incident tool and records it locally. createTicket turns the
 * data map from AlertTicket into a macro object holding SHORTDESC and DESCRIPTION. It submits that
 * object through IncidentManagementUtil with the tool configuration from TicketDetailsHandler. On
 * a success status, it stores the response in the map so addRow can write an AUDTicketDetails row,
 * whose ticket fields setRowVal copies out of the response using TicketUtil's parsers.
 */
package com.adventnet.sym.adsm.auditing.server.alert.actions.ticket;

import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.common.server.i18n.AdventNetResourceBundle;
import com.adventnet.sym.adsm.common.server.i18n.ResourceBundleMgr;
import com.adventnet.sym.adsm.common.server.sql.FileWriterObject;
import com.calvodex.ads.fw.common.incident.IncidentManagementStatus;
import com.calvodex.ads.fw.common.incident.IncidentManagementTicketDetailsAdapter;
import com.calvodex.ads.fw.common.incident.IncidentManagementUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.logging.Logger;

import org.json.JSONObject;

public class CreateTicketHandler {

	private static CreateTicketHandler createTicketHandler = null;
	private static Logger logger = Logger.getLogger(CreateTicketHandler.class.getName());
	private static final AdventNetResourceBundle RB = ResourceBundleMgr.getInstance().getBundle();
	private CreateTicketHandler() {

	}

	public static CreateTicketHandler getInstance() {
		if (createTicketHandler == null) {
			synchronized (CreateTicketHandler.class) {
				createTicketHandler = new CreateTicketHandler();
			}
		}

		return createTicketHandler;
	}

	public void createTicket(HashMap dataMap, int numRetries) throws Exception {

		IncidentManagementTicketDetailsAdapter ticketDetailsHandler = new TicketDetailsHandler();

		// Passing null to getUserTicketConfigData loads the configuration of all tools rather than
		// that of a single tool id.
		JSONObject returnJson = IncidentManagementUtil.createTicket(getMacroMap(dataMap), "", ticketDetailsHandler,
				ticketDetailsHandler.getUserTicketConfigData(null), true);

		Object status = returnJson.opt("STATUS");

		// Any status other than success records nothing and raises no exception, so the caller
		// cannot tell a ticket that was not created from one that was stored.
		if (IncidentManagementStatus.IncidentManagementServerStatus.STATUS_SUCCESS == status && returnJson != null) {
			dataMap.put("returnJson", returnJson);
			addRow(dataMap);
		}

	}


	private void addRow(HashMap dataMap) throws Exception {
		if (dataMap != null) {
			JSONObject returnJson = (JSONObject) dataMap.get("returnJson");
			if (returnJson != null) {
				Row ticketRow = new Row("AUDTicketDetails");
				setRowVal(ticketRow, returnJson);

				ArrayList<Row> rowList = new ArrayList<Row>();
				// These values come from getDataMap and must be Long or null. Any other type fails
				// the cast, and the row is not written.
				ticketRow.set("TIME_GENERATED", (Long) dataMap.get("timeGenerated"));
				ticketRow.set("ALERT_ID", (Long) dataMap.get("alert_id"));
				ticketRow.set("UNIQUE_ID", (Long) dataMap.get("uniqueId"));
				ticketRow.set("ALERT_PROFILE_ID", (Long) dataMap.get("alertProfileId"));
				rowList.add(ticketRow);
				FileWriterObject.getInstance().addRows(rowList, null, null);
			}
		}
	}

	public JSONObject getMacroMap(HashMap dataMap) throws Exception {

		JSONObject macroMap = new JSONObject();
		String message = (String) dataMap.get("mailMessage");
		String domainName = (String) dataMap.get("domainName");
		String subject = (String) dataMap.get("alertProfileName");

		StringBuffer strBuff = new StringBuffer();

		// The short description is the profile's ticket text followed by the domain: Logon Failure
		// and CORP give Logon Failure - CORP.
		strBuff.append(subject);
		if (domainName != "") {
			strBuff.append(" - ");
			strBuff.append(domainName);
		}
		macroMap.put("SHORTDESC", strBuff.toString());
		macroMap.put("DESCRIPTION", message);

		return macroMap;
	}

	public void setRowVal(Row row, JSONObject returnJson) throws Exception {
		row.set("SYS_ID", TicketUtil.getInstance().getTicketId(returnJson));
		row.set("TOOL_ID", TicketUtil.getInstance().getToolId(returnJson));
		row.set("TICKET_DETAILS", TicketUtil.getInstance().getIntegDataDetails(returnJson));

		HashMap valMap = TicketUtil.getInstance().getValMap(returnJson);
		HashMap keyMap = TicketUtil.getInstance().getKeyMap(TicketUtil.getInstance().getIntegrationToolName(returnJson)
	);

		// keyMap maps each AUDTicketDetails column to a detail key of the response, and valMap
		// maps detail keys to values, so TICKET_SHORT_DESCRIPTION receives the subject detail. A
		// detail missing from the response sets its column to null.
		Set<String> keySet = keyMap.keySet();
		Iterator<String> keySetIt = keySet.iterator();
		while (keySetIt.hasNext()) {
			String key = (String) keySetIt.next();
			row.set(key, valMap.get(keyMap.get(key)));
		}

	}
}
