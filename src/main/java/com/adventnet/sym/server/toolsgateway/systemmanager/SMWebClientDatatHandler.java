package com.adventnet.sym.server.toolsgateway.systemmanager;

import com.adventnet.sym.server.tools.RDSUtil;
import com.adventnet.sym.server.toolsgateway.util.ToolsJSONDataFormatter;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns a System Manager web client message (dataHash: TEXT_DATA, the message; JSON_FORMATTER, the
 * tool's formatter) into the request sent to the agent: the web client's requestMessage
 * (requestCode, requestData) in a new request of the tool, and counts the use of the operation.
 */
public class SMWebClientDatatHandler {

	private static SMWebClientDatatHandler instance;

	public static synchronized SMWebClientDatatHandler getInstance() {
		if (instance == null) {
			instance = new SMWebClientDatatHandler();
		}
		return instance;
	}

	public JSONObject handleSharesSessWebClientData(Map dataHash) throws JSONException {
		return toAgentRequest(dataHash, "SharesSessions_");
	}

	public JSONObject handleDeviceMgrWebClientData(Map dataHash) throws JSONException {
		return toAgentRequest(dataHash, "DeviceManager_");
	}

	public JSONObject handleStartupProgWebClientData(Map dataHash) throws JSONException {
		return toAgentRequest(dataHash, "StartupPrograms_");
	}

	public JSONObject handleCmpRenameWebClientData(Map dataHash) throws JSONException {
		return toAgentRequest(dataHash, "ComputerRename_");
	}

	private JSONObject toAgentRequest(Map dataHash, String trackPrefix) throws JSONException {
		JSONObject webData = new JSONObject((String) dataHash.get("TEXT_DATA"));
		JSONObject requestMessage = webData.getJSONObject("requestMessage");
		int requestCode = requestMessage.getInt("requestCode");
		JSONObject requestData = requestMessage.optJSONObject("requestData");
		ToolsJSONDataFormatter formatter = (ToolsJSONDataFormatter) dataHash.get("JSON_FORMATTER");
		RDSUtil.incrementMETrackParamValues(trackPrefix + requestCode);
		return formatter.createRequestJson(webData.optInt("messageVersion", 1), requestCode, requestData == null ? new JSONObject() : requestData);
	}
}
