package com.adventnet.sym.server.toolsgateway.util;

import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the requests a tool sends to the agent and checks the agent's answers, in the message
 * layout of ToolConstants: a request is {messageVersion, toolId, requestId, requestMessage:
 * {requestCode, requestData}}; an answer is {messageVersion, toolId, responseId, isSuccess,
 * responseMessage: {responseCode, responseData, ...}}. Request ids count up per formatter.
 */
public class ToolsJSONDataFormatter {

	private final int toolId;
	private final AtomicLong requestId = new AtomicLong();

	public ToolsJSONDataFormatter(int toolId) {
		this.toolId = toolId;
	}

	public JSONObject createRequestJson(int messageVersion, int requestCode, JSONObject requestData) throws JSONException {
		JSONObject requestMessage = new JSONObject();
		requestMessage.put(ToolConstants.ServerRequestParams.REQUEST_CODE, requestCode);
		requestMessage.put(ToolConstants.ServerRequestParams.REQUEST_DATA, requestData);
		JSONObject request = new JSONObject();
		request.put(ToolConstants.ServerRequestParams.MESSAGE_VERSION, messageVersion);
		request.put(ToolConstants.ServerRequestParams.TOOL_ID, toolId);
		request.put(ToolConstants.ServerRequestParams.REQUEST_ID, requestId.incrementAndGet());
		request.put(ToolConstants.ServerRequestParams.REQUEST_MESSAGE, requestMessage);
		return request;
	}

	/** An answer of this tool that carries a response message with its response code. */
	public boolean isValidResponse(JSONObject response) {
		if (response == null || response.optInt(ToolConstants.AgentResponseParams.TOOL_ID, -1) != toolId) {
			return false;
		}
		JSONObject message = response.optJSONObject(ToolConstants.AgentResponseParams.RESPONSE_MESSAGE);
		return message != null && message.has(ToolConstants.AgentResponseParams.RESPONSE_CODE);
	}
}
