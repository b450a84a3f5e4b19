/*
 * Gates a file transfer websocket client against the FTSession its session id names, then runs its
 * text commands and logs files the viewer sends. isValidClient must be called first. Until it sets
 * isValidClient, onTextMessage drops every message. Admitted commands refresh the session's
 * contact time and go to the subclass's processCommand. A close or an error removes the client
 * from the gateway session and then calls onClientClose, except for a client refused as a
 * duplicate.
 */
package com.adventnet.sym.server.toolsgateway.filetransfer;

import com.adventnet.sym.server.tools.FTSessionHandler;
import com.me.devicemanagement.framework.server.websockets.AsyncClientManager;
import com.me.devicemanagement.framework.server.websockets.ClientDetails;
import com.me.devicemanagement.framework.server.websockets.GatewaySessionManager;
import com.me.devicemanagement.framework.server.websockets.SocketFrameworkException;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Base of the file transfer websocket clients (viewer and agent) of one FTSession (session type
 * 20). They speak a line protocol (FTConstants.Commands): each text message is one command, handed
 * to processCommand.
 */
public abstract class FTClientManager extends AsyncClientManager {

	protected String sessionId;
	protected String uniqueId;
	protected FTSession ftSession;
	protected boolean isDuplicateClient;
	protected boolean isValidClient;
	protected Logger ftLogger = Logger.getLogger("FileTransferLogger");

	public FTClientManager(ClientDetails clientObj) {
		super(clientObj);
		this.sessionId = getSessionId();
		this.uniqueId = getClientType() + ":" + getClientId();
		this.ftSession = (FTSession) GatewaySessionManager.getInstance().getSessionObject(20, sessionId);
		ftLogger.log(Level.INFO, "FTClientManager : Client connection received : Unique ID - {0}", uniqueId);
	}

	/**
	 * A missing session, a duplicate id and an id not generated for the client's side each close
	 * the socket and return false. VIEWER ids are checked as web client ids, and any other type as
	 * native ids. A generated id is admitted exactly when isValidInitParams holds, and here that
	 * only needs a non-null session id.
	 */
	protected boolean isValidClient(String clientType) {
		if (ftSession == null) {
			closeSocket();
			ftLogger.log(Level.WARNING, "{0} - File transfer session is null. Closed the socket", uniqueId);
		} else if (ftSession.getParticipantsMap().get(getClientId()) != null) {
			isDuplicateClient = true;
			closeSocket();
			ftLogger.log(Level.WARNING, "{0} - Client already present in session. Duplicate client. Closed the socket", uniqueId);
		} else if (clientType.equals(FTConstants.ClientType.VIEWER) ? ftSession.isWebClientValid(getClientId()) : ftSession.isNativeClientValid(getClientId())) {
			isValidClient = isValidInitParams();
		} else {
			closeSocket();
			ftLogger.log(Level.WARNING, "{0} - Client ID is not generated for this session. Closed the socket", uniqueId);
		}
		return isValidClient;
	}

	@Override
	protected boolean isValidInitParams() {
		return sessionId != null;
	}

	@Override
	public void onSocketReady() {
		ftLogger.log(Level.INFO, "{0} - onSocketReady", uniqueId);
	}

	@Override
	public void onTextMessage(String textData) {
		// Messages from a client that was never admitted, or null text, are dropped before they
		// touch the session.
		if (!isValidClient || textData == null) {
			return;
		}
		ftSession.setLastSessionContactTime();
		// An exception from processCommand is logged with the command text and goes no further.
		try {
			processCommand(textData);
		} catch (Exception e) {
			ftLogger.log(Level.SEVERE, uniqueId + " - Exception while processing command : " + textData, e);
		}
	}

	/**
	 * Logs a file the viewer sent: "EVENT MESSAGE <file path> <size>" (the size may be left
	 * out).
	 */
	protected void addFileSentEventMessages(String command) {
		// The prefix is cut and the rest trimmed. For example, "C:\docs\report.txt 2048" has its
		// last space before 2048, and that piece is all digits, so size becomes 2048 and the path
		// becomes "C:\docs\report.txt".
		String details = command.substring(FTConstants.Commands.EVENT_MESSAGE.length()).trim();
		Long size = null;
		int lastSpace = details.lastIndexOf(' ');
		// When the last piece is not all digits, as in "C:\my file.txt", size stays null and the
		// whole text, spaces included, is kept as the path.
		if (lastSpace > 0 && details.substring(lastSpace + 1).matches("\\d+")) {
			size = Long.valueOf(details.substring(lastSpace + 1));
			details = details.substring(0, lastSpace);
		}
		// Takes whichever separator comes last, so mixed back and forward slashes both work; with
		// neither, the whole path is the file name, and "C:\docs\report.txt" gives "report.txt".
		int slash = Math.max(details.lastIndexOf('\\'), details.lastIndexOf('/'));
		String fileName = slash >= 0 ? details.substring(slash + 1) : details;
		FTSessionHandler.getInstance().addFTActionLogEntry(ftSession.getResourceId(), ftSession.getInitiatedUserName(), fileName, details, size, FTSessionHandler.eventLogActions.FILE_SENT);
	}

	@Override
	public void onSocketClose(String closeReason) {
		ftLogger.log(Level.INFO, "{0} - OnSocketClose with CloseReason : {1}", new Object[] {uniqueId, closeReason});
		leaveSession();
	}

	@Override
	public void onSocketError(Throwable error) {
		ftLogger.log(Level.INFO, "{0} - OnSocketError with Message : {1}", new Object[] {uniqueId, error.getMessage()});
		leaveSession();
	}

	private void leaveSession() {
		if (isDuplicateClient) {
			return;
		}
		try {
			// If the removal throws, onClientClose is not reached and the failure is only logged.
			GatewaySessionManager.getInstance().removeClientFromSession(20, sessionId, getClientId());
			onClientClose();
		} catch (SocketFrameworkException sfe) {
			ftLogger.log(Level.SEVERE, "{0} - Socket framework exception - {1}", new Object[] {uniqueId, sfe.getLocalizedMessage()});
		} catch (Exception e) {
			ftLogger.log(Level.SEVERE, uniqueId + " - Exception while performing client closing operations", e);
		}
	}

	protected abstract void processCommand(String command) throws Exception;

	protected abstract void onClientClose() throws Exception;
}
