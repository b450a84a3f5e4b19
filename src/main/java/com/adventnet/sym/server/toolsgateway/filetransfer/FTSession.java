package com.adventnet.sym.server.toolsgateway.filetransfer;

import com.adventnet.sym.server.toolsgateway.util.ToolSession;
import com.me.devicemanagement.framework.server.websockets.ClientManager;

import java.util.logging.Logger;

/** A file transfer session to one computer and the user who started it from the viewer. */
public class FTSession extends ToolSession {

	private static Logger ftLogger = Logger.getLogger("FileTransferLogger");

	private final Long resourceId;
	private String initiatedUserName;

	public FTSession(String sessionId, Long resourceId) {
		super(sessionId, ftLogger);
		this.resourceId = resourceId;
		startIdleSessionCheckThread();
	}

	public Long getResourceId() {
		return resourceId;
	}

	public String getInitiatedUserName() {
		return initiatedUserName;
	}

	public void setInitiatedUserName(String initiatedUserName) {
		this.initiatedUserName = initiatedUserName;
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
