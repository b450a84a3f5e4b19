package com.adventnet.sym.server.toolsgateway.systemmanager;

import com.adventnet.sym.server.toolsgateway.util.ToolConstants;
import com.adventnet.sym.server.toolsgateway.util.ToolSession;
import com.adventnet.sym.server.toolsgateway.util.ToolsJSONDataFormatter;

import com.me.devicemanagement.framework.server.websockets.ClientManager;

import java.util.logging.Logger;

/**
 * A System Manager session on one computer, with a request formatter for each of its tools
 * (shares and sessions, device manager, startup programs, computer rename).
 */
public class SMSession extends ToolSession {

	private static Logger smLogger = Logger.getLogger("SystemManagerLogger");

	private String initiatorName;
	private final ToolsJSONDataFormatter sharesJsonFormatter = new ToolsJSONDataFormatter(ToolConstants.ToolID.SHARES_SESSIONS);
	private final ToolsJSONDataFormatter devMgrJsonFormatter = new ToolsJSONDataFormatter(ToolConstants.ToolID.DEVICE_MANAGER);
	private final ToolsJSONDataFormatter startupJsonFormatter = new ToolsJSONDataFormatter(ToolConstants.ToolID.STARTUP_PROGRAMS);
	private final ToolsJSONDataFormatter cmpRenameJsonFormatter = new ToolsJSONDataFormatter(ToolConstants.ToolID.COMPUTER_RENAME);

	public SMSession(String sessionId) {
		super(sessionId, smLogger);
	}

	public String getInitiatorName() {
		return initiatorName;
	}

	public void setInitiatorName(String initiatorName) {
		this.initiatorName = initiatorName;
	}

	public ToolsJSONDataFormatter getSharesJsonFormatter() {
		return sharesJsonFormatter;
	}

	public ToolsJSONDataFormatter getDevMgrJsonFormatter() {
		return devMgrJsonFormatter;
	}

	public ToolsJSONDataFormatter getStartupJsonFormatter() {
		return startupJsonFormatter;
	}

	public ToolsJSONDataFormatter getCmpRenameJsonFormatter() {
		return cmpRenameJsonFormatter;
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
