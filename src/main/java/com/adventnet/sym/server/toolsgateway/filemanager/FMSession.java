package com.adventnet.sym.server.toolsgateway.filemanager;

import com.adventnet.sym.server.toolsgateway.util.ToolSession;
import com.me.devicemanagement.framework.server.websockets.ClientManager;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.logging.Logger;

/**
 * A remote file manager session on one computer: its customer, who opened it, and the file the
 * agent is sending (size, whether it is complete, and the received chunks in order).
 */
public class FMSession extends ToolSession {

	private static Logger fmLogger = Logger.getLogger("FileManagerLogger");

	private Long resourceId;
	private Long customerID;
	private final String initiatorName;
	private long fileSize;
	private boolean fileTransferCompleted = true;
	private final Queue<byte[]> byteArrayQueue = new ConcurrentLinkedQueue<>();

	public FMSession(String sessionId, String initiatorName) {
		super(sessionId, fmLogger);
		this.initiatorName = initiatorName;
		startIdleSessionCheckThread();
	}

	public Long getResourceId() {
		return resourceId;
	}

	public void setResourceId(Long resourceId) {
		this.resourceId = resourceId;
	}

	public Long getCustomerID() {
		return customerID;
	}

	public void setNativeCustomerId(Long customerID) {
		this.customerID = customerID;
	}

	public String getInitiatorName() {
		return initiatorName;
	}

	public long getFileSize() {
		return fileSize;
	}

	public void setFileSize(Long fileSize) {
		this.fileSize = fileSize;
	}

	public boolean isFileTransferCompleted() {
		return fileTransferCompleted;
	}

	/** A new transfer (false) starts with no chunks queued. */
	public void setFileTransferCompleted(boolean fileTransferCompleted) {
		if (!fileTransferCompleted && this.fileTransferCompleted) {
			byteArrayQueue.clear();
		}
		this.fileTransferCompleted = fileTransferCompleted;
	}

	public void addByteArrayToQueue(byte[] chunk) {
		byteArrayQueue.add(chunk);
	}

	public Queue<byte[]> getByteArrayQueue() {
		return byteArrayQueue;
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
