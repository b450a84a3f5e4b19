/*
 * A gateway session that hands out one-time client ids, keeps the agent's first connection status
 * and relays error statuses to its participants, and links participants of different client types
 * as listeners of each other. Two background threads guard its lifetime: one waits a single
 * interval and ends the session if isSessionStarted is still false, the other polls idle time
 * every interval and calls the pre-idle hook before the timeout hook. Subclasses set
 * isSessionStarted, call setLastSessionContactTime on activity to reset the idle clock, and
 * override the two protected hooks; participantsMap comes from GatewaySession.
 */
package com.adventnet.sym.server.toolsgateway.util;

import com.me.devicemanagement.framework.server.websockets.ClientManager;
import com.me.devicemanagement.framework.server.websockets.GatewaySession;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public class ToolSession extends GatewaySession {
	
	private Logger toolLogger;
	/**
	 * Loop flag of the idle checker; set true when the loop starts and cleared only just before
	 * the idle timeout hook runs, which ends the loop.
	 */
	private boolean runIdleSessionCheckThread;
	/**
	 * Monitor for the idle loop's timed wait; notifyIdleSessionCheckThread signals it to run a
	 * check before the interval ends.
	 */
	private Object idleTimeoutWaitObj;
	private Object sessionCheckWaitObj;
	/**
	 * Epoch milliseconds of the last activity; each idle check computes idle time as now minus
	 * this value.
	 */
	private long lastSessionContactTime;
	/**
	 * True once the pre-idle hook has run, so the next check that still finds the session idle or
	 * not started calls the timeout hook; reset when activity is seen.
	 */
	private boolean isPreIdleSessionHandled;
	/**
	 * Read by both checker threads; while false, the start check times the session out and the
	 * idle loop treats the session as idle whatever its idle time.
	 */
	protected boolean isSessionStarted;
	
	private String connectionStatusInfo = null;
	/**
	 * -1 means no status has been recorded yet; once set, later statuses are not stored.
	 */
	private int connectionStatusCode = -1;
	/**
	 * Each id is accepted once by isWebClientValid and removed as it is accepted.
	 */
	private List<Long> generatedWebClientIds; 
	private Long generatedNativeClientId;
	private int initiatedServer;
	

	public ToolSession(final String sessionId, final Logger logger) {
		super(sessionId, logger);
		this.toolLogger = logger;
		this.idleTimeoutWaitObj = new Object();
		this.sessionCheckWaitObj = new Object();
		this.isPreIdleSessionHandled = false;
		this.isSessionStarted = false;
		
		this.generatedWebClientIds = new ArrayList<Long>();
		this.generatedNativeClientId = null;
		
		// Starts the idle clock at creation; a zero value would make the first idle check see an
		// idle time as large as the current epoch time.
		setLastSessionContactTime();
		this.initiatedServer = 0;
	}
	
	public void addGeneratedWebClientId(final long webClientId) {
		// Skips duplicates so the list holds each id once and a single successful check removes it
		// completely.
		if (!generatedWebClientIds.contains(webClientId)) {
			generatedWebClientIds.add(webClientId);
		}
	}
	
	public boolean isWebClientValid(final long webClientId) {
		if (generatedWebClientIds.contains(webClientId)) {
			// Boxing to Long removes the matching value rather than an element at an index.
			generatedWebClientIds.remove(Long.valueOf(webClientId));
			return true;
		}
		
		return false;
	}
	
	public void addGeneratedNativeClientId(final long nativeClientId) {
		generatedNativeClientId = nativeClientId;
	}
	
	/**
	 * Clears the stored id on every call, matched or not: after addGeneratedNativeClientId(42),
	 * checking 42 gives true and a second check of 42 gives false, while checking 7 first gives
	 * false and also discards 42.
	 */
	public boolean isNativeClientValid(final long nativeClientId) {
		boolean isValid = (generatedNativeClientId != null) && generatedNativeClientId.longValue() == nativeClientId;
		generatedNativeClientId = null;
		return isValid;
	}
	
	public void setLastSessionContactTime() {
		this.lastSessionContactTime = System.currentTimeMillis();
	}
	
	public void setSessionConnectionStatus(final JSONObject statusInfo) {
		final String sourceMethod = "ToolSession::setSessionConnectionStatus";
		try {
			// Keeps only the first status; later calls still resend that first stored status to
			// every participant.
			if (connectionStatusCode == -1) {
				this.connectionStatusInfo = statusInfo.toString(); 
				this.connectionStatusCode = Integer.parseInt(statusInfo.get(ToolConstants.ConnectionStatusKeys.STATUS_CODE).toString());

			}
			// If the status value is missing or not numeric, the parse above throws, the exception
			// is logged at INFO, and nothing is sent.
			sendAgentErrorStatusToWebClient();
		}
		catch(Exception ex) {
			toolLogger.log(Level.INFO, sourceMethod + " - Exception while setting session connection status. JSON data : "
					+ statusInfo, ex);
		}
	}
	
	public int getSessionConnectionStatus(){
		return this.connectionStatusCode;
	}
	
	public String getSessionConnectionStatusInfo(){
		return this.connectionStatusInfo;
	}

	public int getInitiatedServer() {
		return initiatedServer;
	}

	public void setInitiatedServer(int initiatedServer) {
		this.initiatedServer = initiatedServer;
	}

	private void sendAgentErrorStatusToWebClient() {
		if (!participantsMap.isEmpty()) {
			// The per-client overload catches its own exceptions, so a failing socket does not
			// stop delivery to the remaining participants.
			for (final Long cliId : participantsMap.keySet()) {
				final ClientManager clientMgr = (ClientManager) participantsMap.get(cliId);
				sendAgentErrorStatusToWebClient(clientMgr);
			}
		}
	}
	
	protected void sendAgentErrorStatusToWebClient(final ClientManager clientMgr) {
		String sourceMethod = "sendAgentCommunicationStatusToWebClient";
		
		try {
			// Sends only for codes 0 and 3, using a blocking send; codes 1 and 2, and the unset
			// -1, send nothing.
			if (connectionStatusInfo != null && ( connectionStatusCode == ToolConstants.ConnectionStatus.GATEWAY_NOT_REACHABLE_FROM_AGENT 
																					|| connectionStatusCode == ToolConstants.ConnectionStatus.AGENT_INIT_FAILURE)) {
				boolean blockingSend = true;
				toolLogger.log(Level.INFO, "{0} - Sending agent connection status to WebClient ({1})", new Object[] { sourceMethod, clientMgr.getClientId() });
				clientMgr.getClientSocket().sendString(connectionStatusInfo, blockingSend);
			}
		}
		catch(Exception ex) {
			toolLogger.log(Level.SEVERE, sourceMethod + " - Exception while sending agent connection status to WebClient (" + clientMgr.getClientId() +")", ex);
		}
	}
	
	/**
	 * Pairs the new client both ways with each existing participant of a different client type, so
	 * a web client and an agent hear each other while two clients of the same type are not linked;
	 * the put then replaces any earlier entry under the same id.
	 */
	protected void addParticipantAndListeners(final Long clientId, final ClientManager newClient) {
		final String uniqueId = newClient.getClientType() + ":" + clientId;
		if (participantsMap.size() > 0) {
			for (final Long cliId : participantsMap.keySet()) {
				final ClientManager existingClient = (ClientManager) participantsMap.get(cliId);
				if (!newClient.getClientType().equals(existingClient.getClientType())) {
					newClient.addListenerClient(existingClient);
					existingClient.addListenerClient(newClient);
				}
			}
		}
		participantsMap.put(clientId, newClient);
		toolLogger.log(Level.INFO, "{0} - Listener handling has been completed and client added as participant in session", uniqueId);
	}
	
	/**
	 * Runs checkSessionStatus once on a new thread named after the session id; a failure to start
	 * the thread is logged and not rethrown.
	 */
	protected void startSessionStatusCheckThread() {
		final String threadName = getSessionId() + ":SessionStatusChecker";

		try {
			toolLogger.log(Level.INFO, "{0} - Starting session status checker thread.", threadName);
			final Thread sessionStatusChecker = new Thread(new Runnable() {
				@Override
				public void run() {
					checkSessionStatus();
				}
			}, threadName);
			sessionStatusChecker.start();
		}
		catch(Exception ex) {
			toolLogger.log(Level.SEVERE, threadName + " - Exception while starting session status check thread", ex);
		}
	}
	
	/**
	 * Runs the checkIdleSession loop on a new thread named after the session id; it keeps running
	 * until the idle timeout hook is reached or an exception ends it.
	 */
	protected void startIdleSessionCheckThread() {
		final String threadName = getSessionId() + ":IdleSessionChecker";

		try {
			toolLogger.log(Level.INFO, "{0} - Starting Idle time listener thread.", threadName);
			final Thread idleSessionChecker = new Thread(new Runnable() {
				@Override
				public void run() {
					checkIdleSession();
				}
			}, threadName);
			idleSessionChecker.start();
		}
		catch(Exception ex) {
			toolLogger.log(Level.SEVERE, threadName + " - Exception while starting idle session check thread", ex);
		}
	}
	
	/**
	 * This method will be called to check the session status after a minute. In case the other listeners has not joined the session within a minute, the session will be terminated
	 */
	private void checkSessionStatus() {
		
		try {
			synchronized (sessionCheckWaitObj) {
				// Waits up to 60000 ms; a notify or spurious wakeup on this monitor ends the wait
				// early, and the check below then runs only once, with no retry.
				sessionCheckWaitObj.wait(ToolConstants.IdleSessionCheck.IDLE_TIME_OUT_CHECK_INTERVAL);
			}
			
			if (!isSessionStarted) {
				toolLogger.log(Level.INFO, "{0} - Listeners have not joined for a minute. Terminating the session...", getSessionId()); //NO I18N
				handleIdleSessionTimeout();
			}
		}
		catch(Exception ex) {
			toolLogger.log(Level.SEVERE, getSessionId() + " - Exception in session status checker thread", ex);
		}
	}
	
	/**
	 * This method checks the time difference between current and last message receiving time every minute.
	 * Once the idle timeout is crossed, the pre idle timeout is handled first and the session is timed out on the next check.
	 */
	private void checkIdleSession() {

		try {
			runIdleSessionCheckThread = true;
			while (runIdleSessionCheckThread) {

				synchronized (idleTimeoutWaitObj) {
					idleTimeoutWaitObj.wait(ToolConstants.IdleSessionCheck.IDLE_TIME_OUT_CHECK_INTERVAL);
				}

				if (runIdleSessionCheckThread) {
					final long idleTime = System.currentTimeMillis() - lastSessionContactTime;
					// Example with last contact at 0 ms: a check at 660000 ms finds the session
					// idle, so the pre-idle hook runs and the flag is set; if no activity follows,
					// the next check calls the timeout hook and ends the loop. A session that
					// never starts reaches the pre-idle hook on the first check and the timeout
					// hook on the second.
					if (((idleTime < ToolConstants.IdleSessionCheck.IDLE_TIMEOUT) && isSessionStarted) || (isPreIdleSessionHandled == true)) {
						if ((idleTime < ToolConstants.IdleSessionCheck.IDLE_TIMEOUT) && isSessionStarted) {
							final long seconds = idleTime/1000;
							toolLogger.log(Level.INFO, "{0} - Session has been idle for {1}  seconds...", new Object[] { getSessionId(), seconds });
							isPreIdleSessionHandled = false;
						}
						else {
							runIdleSessionCheckThread = false;
							handleIdleSessionTimeout();
						}
					}
					else {
						// The long idle time is boxed to match the hook's Long parameter.
						handlePreIdleSessionTimeout(idleTime);
						isPreIdleSessionHandled = true;
					}
				}
			}
			toolLogger.log(Level.INFO, "{0} - Idle session checker thread stopped!", getSessionId());
		}
		catch(Exception ex) {
			toolLogger.log(Level.SEVERE, getSessionId() + " - Exception in idle session checker thread", ex);
		}
	}
	
	/**
	 * Base version only logs; a subclass override can throw, and the exception ends the idle loop
	 * through the catch below.
	 */
	protected void handlePreIdleSessionTimeout(final Long idleTime) throws Exception {
		toolLogger.log(Level.INFO, "{0} - Entered into handlePreIdleSessionTimeout", getSessionId());
	}
	
	/**
	 * Reached from both checker threads; the base version only logs.
	 */
	protected void handleIdleSessionTimeout() throws Exception {
		toolLogger.log(Level.INFO, "{0} - Entered into handleIdleSessionTimeout", getSessionId());
	}
	
	/**
	 * This method wakes up the idle session check thread
	 */
	protected void notifyIdleSessionCheckThread() {
		final String sourceMethod = "ToolSession::notifyIdleSessionCheckThread";
		try {
			// notify must be called while holding the monitor, otherwise Java throws
			// IllegalMonitorStateException; it wakes at most one thread waiting on it, the idle
			// checker.
			synchronized (idleTimeoutWaitObj) {
				idleTimeoutWaitObj.notify();
				toolLogger.log(Level.INFO, "{0} - Idle session checker thread notified...", sourceMethod);
			}
		}
		catch(Exception ex) {
			toolLogger.log(Level.SEVERE, sourceMethod + " - Exception while notifying idle session checker thread", ex);
		}
	}
}
