package com.adventnet.sym.server.toolsgateway.registry;

import com.adventnet.sym.server.toolsgateway.util.ToolConstants;
import com.adventnet.sym.server.toolsgateway.util.ToolSession;
import com.adventnet.sym.server.toolsgateway.util.ToolsJSONDataFormatter;
import com.me.devicemanagement.framework.server.websockets.ClientManager;

import java.util.logging.Logger;

/**
 * A remote registry session on one computer: its customer, who opened it, and whether a registry
 * export it started has finished.
 */
public class RRSession extends ToolSession {

	private static Logger remRegLogger = Logger.getLogger("RemoteRegistryLogger");

	private final Long resourceId;
	private Long customerID;
	private String initiatedUserName;
	private boolean exportCompleted = true;
	private final ToolsJSONDataFormatter registryJsonFormatter = new ToolsJSONDataFormatter(ToolConstants.ToolID.REGISTRY);

	public RRSession(String sessionId, Long resourceId) {
		super(sessionId, remRegLogger);
		this.resourceId = resourceId;
		startIdleSessionCheckThread();
	}

	public Long getResourceId() {
		return resourceId;
	}

	public Long getCustomerID() {
		return customerID;
	}

	public void setNativeCustomerId(Long customerID) {
		this.customerID = customerID;
	}

	public String getInitiatedUserName() {
		return initiatedUserName;
	}

	public void setInitaitedUserName(String initiatedUserName) {
		this.initiatedUserName = initiatedUserName;
	}

	public boolean isExportCompleted() {
		return exportCompleted;
	}

	public void setExportCompletedStatus(boolean exportCompleted) {
		this.exportCompleted = exportCompleted;
	}

	public boolean isSessionStarted() {
		return isSessionStarted;
	}

	public ToolsJSONDataFormatter getRegistryJsonFormatter() {
		return registryJsonFormatter;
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
