/*
 * Queues the discovery-enabled process definitions of type-0 templates to be pushed to a managed
 * server. addScheduledTask collects them through getDiscoveryConfigAsJson, wraps them with the
 * PUSH_TO_NEW_MAS operation and passes the JSON to MASSyncUtil.addTasktoSync for the process
 * discovery path on that server.
 */
package com.adventnet.appmanager.server.framework.comm;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.MASSyncUtil;
import com.adventnet.appmanager.util.SynchScheduledTask;

import java.sql.ResultSet;

import org.json.JSONArray;
import org.json.JSONObject;

public class PushProcessTemplateConfigToMAS implements SynchScheduledTask{
	@Override
	public boolean addScheduledTask(String serverid, int tasktype) {
		boolean scheduleStatus = false;
		try {
			JSONArray processArray = getDiscoveryConfigAsJson();
			JSONObject dataToSynch = new JSONObject();
			dataToSynch.put("operation", "PUSH_TO_NEW_MAS");
			dataToSynch.put("configuredProcesses", processArray);
			MASSyncUtil.addTasktoSync(dataToSynch.toString(), "/AppManager/xml/process/discovery", serverid, "POST", 7, 1);
			AMLog.logSyncDebug("PushProcessTemplateConfigToMAS : addScheduledTask - Discovery process template synched success");
			scheduleStatus = true;
		} catch (Exception e) {
			AMLog.logSyncDebug("PushProcessTemplateConfigToMAS : addScheduledTask - Exception in synching process template !!! ::Msg:"+e.getMessage());
			e.printStackTrace();
		}
		return scheduleStatus;
	}
	
	private JSONArray getDiscoveryConfigAsJson() {
		JSONArray processArray = new JSONArray();
		ResultSet rs = null;
		try {
			// Joins definitions to their templates and keeps only TEMPLATETYPE 0 templates whose
			// definition has DISCOVERY set to 1.
			String query = "SELECT DEF.* FROM AM_PROCESS_TEMPLATE TEMPLATE, AM_TEMPLATE_PROCESS_DEFINITION DEF "
					+ "WHERE DEF.TEMPLATEID=TEMPLATE.TEMPLATEID AND TEMPLATE.TEMPLATETYPE=0 AND DEF.DISCOVERY=1";

			rs = AMConnectionPool.executeQueryStmt(query);
			while (rs.next()) {
				JSONObject processObj = new JSONObject();
				// Each row becomes one object whose keys differ from the column names, e.g.
				// PROCESSCMD is sent as processArgs and ISCMDREGEX as isProcessArgsRegex.
				processObj.put("templateProcessId", rs.getInt("TEMPLATEPROCESSID"));
				processObj.put("templateId", rs.getInt("TEMPLATEID"));
				processObj.put("processName", rs.getString("PROCESSNAME"));
				processObj.put("processArgs", rs.getString("PROCESSCMD"));
				processObj.put("processDisplayName", rs.getString("DISPLAYNAME"));
				processObj.put("isProcessNameRegex", rs.getInt("ISPROCESSREGEX"));
				processObj.put("isProcessArgsRegex", rs.getInt("ISCMDREGEX"));
				processObj.put("processType", rs.getInt("PROCESSTYPE"));
				processObj.put("discovery", rs.getInt("DISCOVERY"));
				processArray.put(processObj);
			}
		} catch (Exception e) {
			AMLog.logSyncDebug("PushProcessTemplateConfigToMAS : getDiscoveryConfigAsJson - Exception while fetching process template config !!! ::Msg:"+e.getMessage());
			e.printStackTrace();
			// Rethrown so that addScheduledTask reports failure instead of queuing a partial or
			// empty list.
			throw new RuntimeException(e);
		} finally {
			AMConnectionPool.closeResultSet(rs);
		}
		return processArray;
	}

}
