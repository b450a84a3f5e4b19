package com.adventnet.sym.server.toolsgateway.rds;

import com.me.devicemanagement.framework.server.websockets.ClientDetails;
import com.me.devicemanagement.framework.server.websockets.GatewaySessionManager;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Gateway end of an agent (the computer whose desktop is shared) on the GWADDR protocol. What the
 * agent sends goes to the session's viewers; resolution and forwarded commands through the viewer's
 * own handlers.
 */
public class RDSAgentManager extends RDSClientManager {

    private static Logger rdsGatewayLogger = Logger.getLogger("RDSGatewayLogger");

    public RDSAgentManager(ClientDetails clientObj) {
        super(clientObj);
    }

    /** The agent joins its meeting's session once its GWADDR command is valid; without a session the socket is closed. */
    @Override
    public void onSocketReady() {
        rdsGatewayLogger.log(Level.INFO, "{0} - OnSocketReady Event Obtained", uniqueId);
        try {
            if (validateGatewayInitCommand()) {
                RDSSession rdsSession = (RDSSession) GatewaySessionManager.getInstance().getSessionObject(1, meetingKey);
                if (rdsSession == null) {
                    closeSocket();
                    rdsGatewayLogger.log(Level.WARNING, "{0} - RDS Session is null. Closed the socket", uniqueId);
                    return;
                }
                if (rdsSession.isAgentConnected()) {
                    rdsSession.closeAgentSocket();
                }
                GatewaySessionManager.getInstance().addClientToSession(1, meetingKey, this);
            }
        } catch (Exception ex) {
            rdsGatewayLogger.log(Level.SEVERE, uniqueId + " - Exception while joining the session", ex);
            closeSocket();
        }
    }

    /** Sends one line to this agent. */
    void sendMessage(String message) throws Exception {
        sendString(new SendMessage(message).toString(), NON_BLOCKING_SEND);
    }

    /** Told when the agent has joined its session. */
    void sendInitResponse() throws Exception {
        sendInitInfo();
    }

    /** Tells the agent that a viewer came or left. */
    protected void sendViewerEventMessage(boolean isConnected, Long id, String type, String ipAddress, String username) throws Exception {
        if (isConnected) {
            sendMessage(String.format("VIEWER UP %d %s %s %s", id, type, ipAddress, username));
        } else {
            sendMessage(String.format("VIEWER DOWN %d", id));
        }
    }

    @Override
    protected void processCommand(String command) throws Exception {
        String trimmed = command.trim();
        rdsPerformanceStatistics.setUploadData(command.length());
        if (trimmed.equals(RDSConstants.CommonCommands.ECHO)) {
            waitingForEchoResponse = false;
            rdsPerformanceStatistics.setLatency(System.currentTimeMillis() - pingStartTime);
            return;
        }
        for (Long cliId : getListenerClientIdSet()) {
            Object listener = getListener(cliId);
            if (!(listener instanceof RDSViewerManager)) {
                continue;
            }
            RDSViewerManager viewer = (RDSViewerManager) listener;
            if (trimmed.startsWith(RDSConstants.AgentCommands.RESOLUTION)) {
                viewer.sendResolutionCommand(trimmed);
            } else if (trimmed.startsWith(RDSConstants.CommonCommands.FWD)) {
                viewer.sendForwardCommand(trimmed);
            } else {
                viewer.sendString(new SendMessage(trimmed).toString(), NON_BLOCKING_SEND);
            }
        }
    }
}
