/*
 * Reads fields out of the JSON response that the incident framework returns after creating a
 * ticket. Most values live in its integration_data object, which holds id, tool_id and a details
 * array of key and value pairs, while the tool name comes from TICKET_REQUEST_BODY. Each getter
 * re-parses the member it needs from its string form, so members stored either as JSON objects or
 * as JSON text are accepted.
 */
package com.adventnet.sym.adsm.auditing.server.alert.actions.ticket;

import com.adventnet.sym.adsm.common.server.i18n.AdventNetResourceBundle;
import com.adventnet.sym.adsm.common.server.i18n.ResourceBundleMgr;

import java.util.HashMap;
import java.util.Iterator;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public class TicketUtil {

	private static TicketUtil ticketUtil = null;
	private static Logger logger = Logger.getLogger(TicketUtil.class.getName());
	private static final AdventNetResourceBundle RB = ResourceBundleMgr.getInstance().getBundle();

	private TicketUtil() {

	}

	public static TicketUtil getInstance() {
		if (ticketUtil == null) {
			synchronized (CreateTicketHandler.class) {
				ticketUtil = new TicketUtil();
			}
		}

		return ticketUtil;
	}

	/**
	 * Builds a map from detail key to value out of the details array. A repeated key keeps its
	 * last value, and an entry lacking key or value makes getString throw.
	 */
	public HashMap getValMap(JSONObject returnJson) throws Exception {
		HashMap valMap = new HashMap();

		JSONObject integrationDataObj = getIntegDataObj(returnJson);
		JSONArray dataJsonArray = new JSONArray(integrationDataObj.get("details").toString());
		Iterator iterator = dataJsonArray.iterator();
		while (iterator.hasNext()) {
			JSONObject dataJsonObj = new JSONObject(iterator.next().toString());
			String key = dataJsonObj.getString("key");
			String val = dataJsonObj.getString("value");
			valMap.put(key, val);
		}
		return valMap;
	}

	public HashMap getKeyMap(String toolName) {

		HashMap keyMap = new HashMap();
		try {
			keyMap.put("CREATED_TIME", "created_time");
			keyMap.put("TICKET_SHORT_DESCRIPTION", "subject");
			keyMap.put("TICKET_DESCRIPTION", "description");
			keyMap.put("CREATED_TIME", "created_time");

			// Only the ticket number column depends on the tool: the two named tools read
			// ticket_number or alarm_id, and every other tool reads ticket_id. A null tool name
			// throws here and is caught, and the map is returned without TASK_EFFECTIVE_NUMBER.
			if (toolName.equalsIgnoreCase("SERVICE_NOW_CLOUD")) {
				keyMap.put("TASK_EFFECTIVE_NUMBER", "ticket_number");
			} else if (toolName.equalsIgnoreCase("ALARMS_ONE_CLOUD")) {
				keyMap.put("TASK_EFFECTIVE_NUMBER", "alarm_id");
			} else {
				keyMap.put("TASK_EFFECTIVE_NUMBER", "ticket_id");
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return keyMap;
	}

	public String getIntegrationToolName(JSONObject returnJson) throws Exception {
		JSONObject requestBody = new JSONObject(returnJson.get("TICKET_REQUEST_BODY").toString());
		String integrationTool = requestBody.getString("integration_tool");
		return integrationTool;
	}

	public String getTicketId(JSONObject returnJson) throws Exception {
		JSONObject integrationDataObj = getIntegDataObj(returnJson);
		String ticketId = integrationDataObj.get("id").toString();
		return ticketId;
	}

	public Long getToolId(JSONObject returnJson) throws Exception {
		JSONObject integrationDataObj = getIntegDataObj(returnJson);
		// tool_id is read through its text, so both a numeric and a string value work. Text that
		// is not a whole number throws NumberFormatException.
		Long toolId = new Long(integrationDataObj.get("tool_id").toString());
		return toolId;
	}

	public String getIntegDataDetails(JSONObject returnJson) throws Exception {
		JSONObject integrationDataObj = getIntegDataObj(returnJson);
		JSONArray dataJsonArray = new JSONArray(integrationDataObj.get("details").toString());
		return dataJsonArray.toString();
	}

	public JSONObject getIntegDataObj(JSONObject returnJson) throws Exception {
		JSONObject integrationDataObj = new JSONObject(returnJson.get("integration_data").toString());
		return integrationDataObj;
	}

}
