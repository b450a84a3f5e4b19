package com.adventnet.sym.server.toolsgateway.rcp;

import com.adventnet.sym.server.toolsgateway.util.ToolConstants;
import com.adventnet.sym.server.toolsgateway.util.ToolSession;
import com.adventnet.sym.server.toolsgateway.util.ToolsJSONDataFormatter;

import com.me.devicemanagement.framework.server.websockets.ClientManager;

import java.util.logging.Logger;

import org.json.JSONObject;

/**
 * A remote command prompt session: the computer, who opened it, whether it runs PowerShell, and
 * the agent's first (connected) answer, which later web clients are sent when they join.
 */
public class RCPSession extends ToolSession {

	private static Logger rcpLogger = Logger.getLogger("RCPGatewayLogger");

	public boolean isPowerShell;
	private final String rcpInitiatorName;
	private final ToolsJSONDataFormatter rcpJsonFormatter = new ToolsJSONDataFormatter(ToolConstants.ToolID.RCP);
	private String resourceId;
	private JSONObject agentConnectedInfo;

	public RCPSession(String sessionId, String rcpInitiatorName, boolean isPowerShell) {
		super(sessionId, rcpLogger);
		this.rcpInitiatorName = rcpInitiatorName;
		this.isPowerShell = isPowerShell;
	}

	public String getRcpInitiatorName() {
		return rcpInitiatorName;
	}

	public ToolsJSONDataFormatter getRcpJsonFormatter() {
		return rcpJsonFormatter;
	}

	public String getResourceId() {
		return resourceId;
	}

	public void setResourceId(String resourceId) {
		this.resourceId = resourceId;
	}

	public JSONObject getAgentConnectedInfo() {
		return agentConnectedInfo;
	}

	public void setAgentConnectedInfo(JSONObject agentConnectedInfo) {
		this.agentConnectedInfo = agentConnectedInfo;
	}

	/** Links the new client with the clients of the other side; the session starts with the first pair. */
	@Override
	public void addClient(Long clientId, ClientManager newClient) {
		addParticipantAndListeners(clientId, newClient);
		if (!newClient.getListenerClientIdSet().isEmpty()) {
			isSessionStarted = true;
		}
	}
}
