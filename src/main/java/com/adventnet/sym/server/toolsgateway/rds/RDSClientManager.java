/*
 * Handles one remote-desktop client connection on the gateway. This abstract base checks the
 * client's opening GWADDR handshake, sends the initial session lines and runs two background
 * threads for each connection. The constructor starts the idle-time checker at once. The reader
 * thread is started separately by startIncomingDataListener and passes each string it reads to the
 * subclass's processCommand. The checker sends periodic echoes and, when the client stays idle
 * past the limit, marks the shared session inactive and closes the socket. Socket close and socket
 * error run the same teardown: record the disconnection time, stop both threads, leave the session
 * and release any TURN credentials.
 */
package com.adventnet.sym.server.toolsgateway.rds;

import com.adventnet.sym.server.tools.RDSUtil;
import com.adventnet.sym.server.toolsgateway.call.RTCConstants;
import com.adventnet.sym.server.toolsgateway.call.RTCTurnServerManager;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.websockets.ClientDetails;
import com.me.devicemanagement.framework.server.websockets.Constants;
import com.me.devicemanagement.framework.server.websockets.GatewaySession;
import com.me.devicemanagement.framework.server.websockets.GatewaySessionManager;
import com.me.devicemanagement.framework.server.websockets.KeyGenerator;
import com.me.devicemanagement.framework.server.websockets.SocketFrameworkException;
import com.me.devicemanagement.framework.server.websockets.SyncClientManager;
import com.me.devicemanagement.framework.server.websockets.SyncSocket;

import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.logging.Logger;

public abstract class RDSClientManager extends SyncClientManager {

	/**
	 * Field initializers run after the superclass constructor, so getSessionId, getClientSocket,
	 * getClientType and getClientId already see the client details passed to super. meetingKey is
	 * the decoded key, used both to check the handshake and to look up the shared session.
	 */
	protected String meetingKey = RDSGatewayUtil.getOriginalMeetingKey(getSessionId());
	private boolean runIncomingDataThread;
	private boolean runIdleTimeoutThread;
	private boolean isClientRemovedFromSession;

	/**
	 * The idle checker waits on this monitor between checks, and stopIdleTimeCheckerThread
	 * notifies it so the checker wakes before its interval ends.
	 */
	private Object idleTimeoutWaitObj;

	protected SyncSocket clientSocket = (SyncSocket) getClientSocket();

	/**
	 * The idle checker sets this once the client has been idle past the limit. If it is still set
	 * on a later check while the client is still idle, the connection is closed.
	 */
	protected boolean waitingForEchoResponse = false;
	/**
	 * Recorded just before each echo is sent.
	 */
	protected long pingStartTime;
	
	// Turn credentials
	private String turnUserName;
	/**
	 * The username and this password are set only when an RTC accept was sent while the TURN
	 * server was running. They are kept so that teardown can unregister the username.
	 */
	private String turnPassword;

	/**
	 * Passed as the blocking flag by the sends in this class that do not take one from their
	 * caller.
	 */
	protected static final boolean NON_BLOCKING_SEND = false;

	private static Logger rdsGatewayLogger = Logger.getLogger("RDSGatewayLogger");

	/**
	 * Client type and id joined with a colon, for example RDS_AGENT:42, used to tag this
	 * connection's log lines.
	 */
	String uniqueId = getClientType() + ":" + getClientId();
	
	/**
	 * Counts the characters sent through sendString and builds the PERFORMANCE report that agents
	 * broadcast with their echoes.
	 */
	protected RDSPerformanceStatistics rdsPerformanceStatistics = new RDSPerformanceStatistics();
		
	RDSClientManager(ClientDetails clientObj) {
		super(clientObj);
		// Must be created before the checker thread starts below, because that thread synchronizes
		// on it.
		idleTimeoutWaitObj = new Object();
		runIncomingDataThread = true;
		turnUserName = null;
		turnPassword = null;
		isClientRemovedFromSession = false;
		rdsGatewayLogger.log(Level.INFO, "RDSClientManager: Client Connection received - Unique Id - {0}", uniqueId);
		// Because it starts from the constructor, idle checking runs even before the handshake is
		// checked or the reader thread starts.
		startIdleTimeCheckerThread();
	}
	
	/**
	 * Sends an echo as soon as the socket is ready. sendEchoCommand sends it only if the client
	 * status is already READY, and any failure is printed rather than thrown.
	 */
	public void onSocketReady() {
		boolean isSchedulesWaiting = ApiFactoryProvider.getSchedulerAPI().isSchedulesWaiting("wsOutgoingDataPool");
		rdsGatewayLogger.log(Level.INFO, "{0} - Is schedules waiting : {1}", new Object[]{uniqueId, isSchedulesWaiting});
		try {
			sendEchoCommand();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Decodes the key the client sent and compares it with this connection's decoded meeting key.
	 * A key that decodes to null is rejected.
	 */
	boolean validateMeetingKey(String encKey) {

		boolean validationResult = false;
		String decodedKey = RDSGatewayUtil.getOriginalMeetingKey(encKey);
		if (decodedKey != null && decodedKey.equals(meetingKey)) {
			validationResult = true;
		}
		return validationResult;
	}

	/**
	 * Reads one string and accepts it only as GWADDR followed by exactly two more tokens: the
	 * client type, which must equal this connection's type, and the encoded meeting key. For
	 * example, GWADDR RDS_AGENT and a matching key is answered with GWADDR, the host name and
	 * SAMECONN. A wrong type or key gets INVALID KEY, and any other shape gets the invalid
	 * protocol reply. Failures go through sendError, which also closes the socket. Read and send
	 * exceptions are logged and rethrown.
	 */
	boolean validateGatewayInitCommand() throws Exception {

		boolean validationResult = false;
		String responseString;

		try {

			String data = clientSocket.readString();
			data = data.trim();

			// The string is trimmed first, and GATEWAY_ADDR ends in a space, so a bare GWADDR with
			// nothing after it fails this check.
			if (data.length() > 0 && data.startsWith(RDSConstants.InitializeGateway.GATEWAY_ADDR)) {

				StringTokenizer strTok = new StringTokenizer(data);
				if (strTok.countTokens() == 3) {

					// Skips the GWADDR token itself.
					strTok.nextToken();
					String cmdClientType = strTok.nextToken();
					String encodedKey = strTok.nextToken();

					if (cmdClientType.equals(getClientType()) && validateMeetingKey(encodedKey)) {
						validationResult = true;
						responseString = RDSConstants.InitializeGateway.GATEWAY_ADDR + RDSGatewayUtil.getHostName() + " SAMECONN\n";
					} else {
						rdsGatewayLogger.log(Level.WARNING, "{0} - Invalid meeting key or client type", uniqueId);
						validationResult = false;
						responseString = RDSConstants.ClientResponse.INVALID_KEY;
					}
				} else {
					rdsGatewayLogger.log(Level.WARNING, "{0} - Invalid protocol", uniqueId);
					validationResult = false;
					responseString = RDSConstants.ClientResponse.INVALID_PROTOCOL;
				}
			} else {
				rdsGatewayLogger.log(Level.WARNING, "{0} - Invalid gateway command", uniqueId);
				validationResult = false;
				responseString = RDSConstants.ClientResponse.INVALID_PROTOCOL;
			}

			if (validationResult) {
				clientSocket.sendString(responseString, NON_BLOCKING_SEND);
			} else {
				sendError(responseString);
			}

			rdsGatewayLogger.log(Level.INFO, "{0} - Gateway command received : {1}", new Object[]{uniqueId, data});
			rdsGatewayLogger.log(Level.INFO, "{0} - Response sent : {1}", new Object[]{uniqueId, responseString});

		} catch (Exception ex) {
			rdsGatewayLogger.log(Level.SEVERE, uniqueId + " - Exception during gateway command validation", ex);
			throw ex;
		}
		return validationResult;
	}

	/**
	 * Marks the session as a handshake error before sending, then closes the socket whether or not
	 * the send succeeded.
	 */
	protected void sendError(String response) {
		try {
			updateSessionTrackingStatus(RDSSession.WsSessionStatus.CLIENT_HANDSHAKE_ERROR);
			clientSocket.sendString(response, NON_BLOCKING_SEND);
			closeSocket();
		} catch (Exception ex) {
			rdsGatewayLogger.log(Level.SEVERE, "{0} - sendError - Exception while sending error response{1}", new Object[]{uniqueId, ex});
			closeSocket();
		}
	}
	
	/**
	 * Records the message length in the statistics before sending. The other sends in this class
	 * write to clientSocket directly, so they are not counted.
	 */
	public void sendString(String msgString, boolean isBlocking) throws Exception {
		rdsPerformanceStatistics.setDownloadData(msgString.length());
		clientSocket.sendString(msgString, isBlocking);
	}
	
	/**
	 * Sends five lines in order: OK, the system id (the decoded meeting key), the client's role,
	 * then the fixed chat and WMS server names. A failure is logged and rethrown after whatever
	 * lines were already sent.
	 */
	protected void sendInitInfo() throws Exception {

		try {

			clientSocket.sendString("OK\n", NON_BLOCKING_SEND);
			clientSocket.sendString(String.format("SYSTEM_ID %s\n", meetingKey), NON_BLOCKING_SEND);
			clientSocket.sendString(String.format("ROLE %s\n", getClientType()), NON_BLOCKING_SEND);
			clientSocket.sendString("CHAT_SERVER chatserver\n", NON_BLOCKING_SEND);
			clientSocket.sendString("WMS_SERVER wmsserver\n", NON_BLOCKING_SEND);

			rdsGatewayLogger.log(Level.INFO, "{0} - Sent Init Info", uniqueId);

		} catch (Exception ex) {
			rdsGatewayLogger.log(Level.SEVERE, uniqueId + " - Exception while sending init info", ex);
			throw ex;
		}
	}

	/**
	 * Passes an RTC signal to the shared session for this meeting key, which decides whether to
	 * send an acknowledgement. Nothing happens when no session is found.
	 */
	protected void handleRtcRequestAvoid(String signal) {

		rdsGatewayLogger.log(Level.INFO, "{0} - RTC signal received - {1}", new Object[]{uniqueId, signal});

		RDSSession rdsSession = (RDSSession) GatewaySessionManager.getInstance().getSessionObject(1, meetingKey);

		if (rdsSession != null) {
			rdsSession.checkAndSendRtcAckSignal(signal);
		}
	}

	void sendRtcAcceptSignal() throws Exception {

		SendMessage rtcAcceptMsg = null;

		String rtcAcceptSignal;
		
		// If the TURN server is running, a fresh random username and password are registered and
		// appended, giving RTC_ACCEPT followed by the two. Otherwise the bare RTC_ACCEPT is sent.
		if (RTCTurnServerManager.getInstance().getTurnServerStatus() == RTCConstants.RTCTurnServerStatus.STARTED) {

			turnUserName = KeyGenerator.generateRandomID();
			turnPassword = KeyGenerator.generateRandomID();
			
			RTCTurnServerManager.getInstance().registerCredentials(turnUserName, turnPassword);
			rtcAcceptSignal = String.format("%s %s %s", RDSConstants.RTC.ACCEPT, turnUserName, turnPassword);
			
		} else {
			rtcAcceptSignal = RDSConstants.RTC.ACCEPT;
		}

		rtcAcceptMsg = new SendMessage(rtcAcceptSignal);
		getClientSocket().sendString(rtcAcceptMsg.toString(), NON_BLOCKING_SEND);
	}
	

	/**
	 * Starts a named thread that runs the read loop. A SocketFrameworkException only logs its
	 * message, while any other exception also closes the socket.
	 */
	void startIncomingDataListener() {

		String listenerName = getClientType() + ":IncomingDataListener" + ":" + getClientId();
		Thread incomingDataListener = new Thread(new Runnable() {

			@Override
			public void run() {
				try {

					rdsGatewayLogger.log(Level.INFO, "{0} - Started listening incoming data", uniqueId);

					RDSClientManager.this.listenIncomingData();
				} catch (SocketFrameworkException sfEx) {
					rdsGatewayLogger.log(Level.SEVERE, uniqueId + " - Socket Framework Exception - ", sfEx.getMessage());

				} catch (Exception e) {
					rdsGatewayLogger.log(Level.SEVERE, uniqueId + " - Exception in incoming Data thread", e);
					RDSClientManager.this.closeSocket();
				}
				rdsGatewayLogger.log(Level.INFO, "{0} - Incoming Data thread Quitting.", uniqueId);
			}
		}, listenerName);
		incomingDataListener.start();
	}

	/**
	 * Reads and dispatches one string at a time. Clearing runIncomingDataThread stops the loop
	 * only after the current readString returns.
	 */
	private void listenIncomingData() throws Exception {
		while (runIncomingDataThread) {
			String replyFromClient = clientSocket.readString();
			processCommand(replyFromClient);
		}
		rdsGatewayLogger.log(Level.INFO, "{0} - Incoming data thread stopped", uniqueId);
	}
	
	private void startIdleTimeCheckerThread() {

		try {
			String threadName = getClientType() + ":IdleTimeListener" + ":" + getClientId();
			Thread idleTimeListener = new Thread(new Runnable() {

				@Override
				public void run() {
					rdsGatewayLogger.log(Level.INFO, "{0} - Starting Idle time listener thread.", uniqueId);
					RDSClientManager.this.checkIdleTime();
				}
			}, threadName);
			idleTimeListener.start();
		} catch (Exception ex) {
			rdsGatewayLogger.log(Level.SEVERE, uniqueId + " - Exception while starting Idle time out thread.", ex);
		}
	}

	/**
	 * One pass runs per check interval. With the two-minute limit and one-minute interval, a pass
	 * that sees 130 s of idle time sets waitingForEchoResponse. If the next pass a minute later
	 * still sees the limit passed with the flag set, it marks the session inactive, closes the
	 * socket and ends the loop. The first pass sends no echo; each later pass sends one. Any
	 * exception ends the thread and marks the session inactive.
	 */
	private void checkIdleTime() {

		try {

			runIdleTimeoutThread = true;
			long idleTime;
			long seconds;
			boolean isPerfMetricsEchoStarted=false;

			while (runIdleTimeoutThread) {

				idleTime = System.currentTimeMillis() - getLastContactTime();
				seconds = idleTime / 1000;

				if (idleTime >= RDSConstants.IdleTimeoutSettings.IDLE_TIME_OUT && !waitingForEchoResponse) {

					waitingForEchoResponse = true;
					rdsGatewayLogger.log(Level.INFO, "{0} - Sent ECHO command", uniqueId);
                                        
				} else if (idleTime >= RDSConstants.IdleTimeoutSettings.IDLE_TIME_OUT && waitingForEchoResponse) {

					rdsGatewayLogger.log(Level.WARNING, "{0} - Client has been idle for {1} seconds.", new Object[]{uniqueId, seconds});
					rdsGatewayLogger.log(Level.SEVERE, "{0} - Closing Client's Socket Connection", uniqueId);

					updateSessionTrackingStatus(getClientBasedInactiveStatus());
					clientSocket.closeSocket();
					break;
				} else {
					rdsGatewayLogger.log(Level.FINE, "{0} - Client is Active. Idle for {1}  seconds. Idle Time Checker thread Waiting starts", new Object[]{uniqueId, seconds});
				}
				if(isPerfMetricsEchoStarted){// Send Echo every minute, for updating performance statistics
					sendEchoCommand();
				} else{
                    isPerfMetricsEchoStarted=true;// Start sending Echo after a minute
                }
				synchronized (idleTimeoutWaitObj) {
					idleTimeoutWaitObj.wait(RDSConstants.IdleTimeoutSettings.IDLE_TIME_OUT_CHECK_INTERVAL);
				}
			}
		} catch (Exception ex) {
			rdsGatewayLogger.log(Level.SEVERE, uniqueId + " - Exception in Idle Time Checker thread.", ex);
			updateSessionTrackingStatus(getClientBasedInactiveStatus());
		}
	}
	/**
	 * RDS_NEW_AGENT and RDS_NEW_VIEWER clients get ATT ECHO CHECK GW, and all other types get
	 * plain ECHO.
	 */
	void sendEchoCommand() throws Exception {
		String echoCommand;

		if (getClientType().equals(RDSConstants.ClientType.NEW_AGENT) || getClientType().equals(RDSConstants.ClientType.NEW_VIEWER)) {
			echoCommand = RDSConstants.CommonCommands.ATT_ECHO_GW;
		} else {
			echoCommand = RDSConstants.CommonCommands.ECHO;
		}
		// Only send ECHO once the client is READY; sending on a closed/disconnected socket throws
		if (getClientStatus() == Constants.ClientStatus.READY.ordinal()) {
			SendMessage echoMsg = new SendMessage(echoCommand);
			this.pingStartTime = System.currentTimeMillis();
			this.clientSocket.sendString(echoMsg.toString(), NON_BLOCKING_SEND);
			// Agent connections, old or new, also broadcast a PERFORMANCE line to listeners after
			// each echo.
			if ((getClientType().equals(RDSConstants.ClientType.NEW_AGENT) || getClientType().equals(RDSConstants.ClientType.AGENT))) {
				sendPerformanceStatsData();
			}
		}
	}
	/**
	 * Builds the statistics from this connection's counters and the shared session, then
	 * broadcasts PERFORMANCE followed by them as one newline-terminated line.
	 */
	void sendPerformanceStatsData() throws Exception {
		RDSSession rdsSession = (RDSSession) GatewaySessionManager.getInstance().getSessionObject(1, meetingKey);
		String performanceStatistics=rdsPerformanceStatistics.getPerformanceStatistics(rdsSession).toString();	
		broadcastToListeners(RDSConstants.CommonCommands.PERFORMANCE+performanceStatistics + "\n", NON_BLOCKING_SEND);
	}
	/**
	 * Agent managers report AGENT_INACTIVE, and any other subclass is treated as a viewer.
	 */
	private RDSSession.WsSessionStatus getClientBasedInactiveStatus() {
		RDSSession.WsSessionStatus status;
		if (this instanceof RDSAgentManager) {
			status = RDSSession.WsSessionStatus.AGENT_INACTIVE;
		} else {
			status = RDSSession.WsSessionStatus.VIEWER_INACTIVE;
		}
		return status;
	}

	/**
	 * Looks up the session by meeting key. If no session is found, the status change is only
	 * logged.
	 */
	private void updateSessionTrackingStatus(RDSSession.WsSessionStatus status) {

		GatewaySession session = GatewaySessionManager.getInstance().getSessionObject(1, meetingKey);
		if (session != null) {
			((RDSSession) session).updateSessionTrackingStatus(status);
		} else {
			rdsGatewayLogger.log(Level.SEVERE, "{0} - Unable to obtain session object for session Id - {1}", new Object[]{uniqueId, meetingKey});
		}
	}

	/**
	 * Clears the flag and wakes the checker, so it leaves its loop at once instead of after the
	 * rest of its wait.
	 */
	private void stopIdleTimeCheckerThread() {

		try {
			runIdleTimeoutThread = false;
			synchronized (idleTimeoutWaitObj) {
				idleTimeoutWaitObj.notify();
			}
		} catch (Exception ex) {
			rdsGatewayLogger.log(Level.SEVERE, uniqueId + " - Exception while stopping Idle Time checker thread.", ex);
		}
	}

	private void stopIncomingDataThread() {
		runIncomingDataThread = false;
	}
	
	/**
	 * Called by the reader thread for each string read. A thrown exception ends the reader thread,
	 * and any exception other than SocketFrameworkException also closes the socket.
	 */
	protected abstract void processCommand(String replyFromClient) throws Exception;
	
	/**
	 * Uses the same teardown as onSocketError. A failure to record the disconnection time is only
	 * printed, so the remaining steps still run.
	 */
	@Override
	public void onSocketClose(String closeReason) {
		
		rdsGatewayLogger.log(Level.INFO, "{0} - OnSocketClose with CloseReason : {1}", new Object[]{uniqueId, closeReason});
		
		Long resourceID = getClientId();
		String clientType = getClientType();
		try {
			RDSUtil.updateDisconnectionTime(clientType, resourceID);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		this.stopIncomingDataThread();
		this.stopIdleTimeCheckerThread();
		this.removeClientFromSession();
		this.unregisterTurnCredentials();
	}

	/**
	 * The flag keeps removal to a single call even when both the close and the error callbacks
	 * run.
	 */
	private void removeClientFromSession() {
		if (!isClientRemovedFromSession) {
			GatewaySessionManager.getInstance().removeClientFromSession(1, meetingKey, getClientId());
			isClientRemovedFromSession = true;
		}
	}

	/**
	 * Clears the username after unregistering, so a second teardown does nothing.
	 */
	private void unregisterTurnCredentials(){
		if (turnUserName != null) {
			RTCTurnServerManager.getInstance().unregisterCredentials(turnUserName);
			turnUserName = null;
		}
	}

	public void onSocketError(Throwable t) {
		
		rdsGatewayLogger.log(Level.INFO, "{0} - OnSocketError - {1}", new Object[]{uniqueId, t.getMessage()});
		
		Long resourceID = getClientId();
		String clientType = getClientType();
		try {
			RDSUtil.updateDisconnectionTime(clientType, resourceID);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		this.stopIncomingDataThread();
		this.stopIdleTimeCheckerThread();
		this.removeClientFromSession();
		this.unregisterTurnCredentials();
	}
	
	/**
	 * Outgoing text frames whose toString gives the exact line to send, ending in a newline.
	 */
	protected abstract class Data {
		@Override
		public abstract String toString();
	}

	protected class SendMessage extends Data {

		private String command;

		SendMessage(String command) {
			this.command = command;
		}

		@Override
		public String toString() {
			return command + "\n";
		}
	}

	/**
	 * Renders as the line SESSION STARTED or SESSION ENDED.
	 */
	protected class SessionStatus extends Data {

		private boolean sessionStarted;//false -> SESSION ENDED

		SessionStatus(boolean sessionStarted) {
			this.sessionStarted = sessionStarted;
		}

		@Override
		public String toString() {

			if (sessionStarted) {
				return "SESSION STARTED\n";
			} else {
				return "SESSION ENDED\n";
			}
		}
	}

}
