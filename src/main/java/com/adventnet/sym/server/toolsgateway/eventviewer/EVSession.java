package com.adventnet.sym.server.toolsgateway.eventviewer;

import com.adventnet.sym.server.toolsgateway.util.ToolConstants;
import com.adventnet.sym.server.toolsgateway.util.ToolSession;
import com.adventnet.sym.server.toolsgateway.util.ToolsJSONDataFormatter;
import com.me.devicemanagement.framework.server.websockets.ClientManager;

import java.util.logging.Logger;

/**
 * A remote event viewer session: who opened it, the last action asked for, and the request
 * formatter of the event viewer tool.
 */
public class EVSession extends ToolSession {

	private static Logger evLogger = Logger.getLogger("EventViewerLogger");

	private String initiatorName;
	private String lastAction;
	private final ToolsJSONDataFormatter evJsonFormatter = new ToolsJSONDataFormatter(ToolConstants.ToolID.EVENT_VIEWER);

	public EVSession(String sessionId) {
		super(sessionId, evLogger);
		startIdleSessionCheckThread();
	}

	public String getInitiatorName() {
		return initiatorName;
	}

	public void setInitiatorName(String initiatorName) {
		this.initiatorName = initiatorName;
	}

	public String getLastAction() {
		return lastAction;
	}

	public void setLastAction(String lastAction) {
		this.lastAction = lastAction;
	}

	public boolean isSessionStarted() {
		return isSessionStarted;
	}

	public ToolsJSONDataFormatter getEvJsonFormatter() {
		return evJsonFormatter;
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
