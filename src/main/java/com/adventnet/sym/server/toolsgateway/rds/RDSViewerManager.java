package com.adventnet.sym.server.toolsgateway.rds;

import com.me.devicemanagement.framework.server.websockets.ClientDetails;
import com.me.devicemanagement.framework.server.websockets.GatewaySessionManager;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Gateway end of a viewer on the GWADDR protocol. Its input goes to the session's agent; the
 * agent's screen and state come back through the send methods.
 */
public class RDSViewerManager extends RDSClientManager {

    private static Logger rdsGatewayLogger = Logger.getLogger("RDSGatewayLogger");

    protected String viewerType = RDSConstants.ViewerType.ACTIVEX;
    protected String username;
    /** Client id of the session's agent, set when both are in the session. */
    protected Long agentClientId;

    public RDSViewerManager(ClientDetails clientObj) {
        super(clientObj);
        this.username = getClientName();
    }

    public String getUsername() {
        return username;
    }

    /** A viewer joins when its GWADDR command is valid and its id was issued for the session. */
    @Override
    public void onSocketReady() {
        rdsGatewayLogger.log(Level.INFO, "{0} - OnSocketReady Event Obtained", uniqueId);
        try {
            if (validateGatewayInitCommand()) {
                RDSSession rdsSession = (RDSSession) GatewaySessionManager.getInstance().getSessionObject(1, meetingKey);
                if (rdsSession != null && rdsSession.isViewerIdValid(getClientId()) && rdsSession.getParticipantsMap().get(getClientId()) == null) {
                    GatewaySessionManager.getInstance().addClientToSession(1, meetingKey, this);
                } else {
                    rdsGatewayLogger.log(Level.WARNING, "{0} - No session, or the client id is not issued for it. Closed the socket", uniqueId);
                    closeSocket();
                }
            }
        } catch (Exception ex) {
            rdsGatewayLogger.log(Level.SEVERE, uniqueId + " - Exception while joining the session", ex);
            closeSocket();
        }
    }

    void setAgentClientId(Long agentClientId) {
        this.agentClientId = agentClientId;
    }

    /** Told when the viewer has joined its session. */
    void sendWsViewerInitInfo() throws Exception {
        sendInitInfo();
    }

    /** Tells the viewer that the agent's sharing started or ended. */
    void sendSessionInfo(boolean isSessionStarted) throws Exception {
        sendString(new SessionStatus(isSessionStarted).toString(), NON_BLOCKING_SEND);
    }

    /** Tells the viewer that the agent is connected. */
    protected void sendViewerConnectionInfo() throws Exception {
        sendString(new SendMessage(RDSConstants.AgentCommands.AGENTSTATUS + " CONNECTED").toString(), NON_BLOCKING_SEND);
    }

    void sendResolutionCommand(String command) throws Exception {
        sendString(new SendMessage(command).toString(), NON_BLOCKING_SEND);
    }

    void sendForwardCommand(String command) throws Exception {
        sendString(new SendMessage(command).toString(), NON_BLOCKING_SEND);
    }

    /** Sends one line to the session's agent; dropped while no agent is connected. */
    void sendToAgent(String command) throws Exception {
        if (agentClientId == null) {
            rdsGatewayLogger.log(Level.FINE, "{0} - No agent to send to", uniqueId);
            return;
        }
        rdsPerformanceStatistics.setUploadData(command.length());
        sendToListener(agentClientId, new SendMessage(command).toString(), NON_BLOCKING_SEND);
    }

    @Override
    protected void processCommand(String command) throws Exception {
        String trimmed = command.trim();
        if (trimmed.equals(RDSConstants.CommonCommands.ECHO)) {
            waitingForEchoResponse = false;
            rdsPerformanceStatistics.setLatency(System.currentTimeMillis() - pingStartTime);
        } else if (trimmed.length() > 0) {
            sendToAgent(trimmed);
        }
    }
}
