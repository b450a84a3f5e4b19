/*
 * Tracks which client is the agent and pairs viewers with it in whichever order they arrive. An
 * agent that joins picks up every viewer already present, and a viewer that joins is paired only
 * if an agent is there. Adding and removing run under the session's lock. The agent field is
 * volatile, so the unlocked checks in isAgentConnected and closeAgentSocket see its latest value.
 * RDSAgentManager calls closeAgentSocket before a second agent of the meeting joins, so the older
 * agent is removed before the new one is added.
 */
package com.adventnet.sym.server.toolsgateway.rds;

import com.adventnet.sym.server.toolsgateway.util.ToolSession;
import com.me.devicemanagement.framework.server.websockets.ClientManager;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * A remote desktop session: one agent and the viewers of its meeting. Joining clients are linked
 * with each other, told of each other, and start reading their sockets; leaving clients are
 * announced to the rest.
 */
public class RDSSession extends ToolSession {

    private static Logger rdsGatewayLogger = Logger.getLogger("RDSGatewayLogger");

    /** What happened last to the session's connections. */
    public enum WsSessionStatus {
        AGENT_CONNECTED, VIEWER_CONNECTED, CLIENT_HANDSHAKE_ERROR, AGENT_INACTIVE, VIEWER_INACTIVE
    }

    private volatile RDSAgentManager agent;
    private volatile WsSessionStatus sessionTrackingStatus;
    /**
     * Set by the first RTC signal and never cleared in this class, so each session forwards that
     * signal once.
     */
    private volatile boolean rtcAvoidAcknowledged;

    public RDSSession(String sessionId) {
        super(sessionId, rdsGatewayLogger);
    }

    @Override
    public synchronized void addClient(Long clientId, ClientManager newClient) {
        // This runs before the role-specific steps, so the client is already in participantsMap.
        // When an agent joins, the loop below meets the agent too, but the instanceof check skips
        // it.
        addParticipantAndListeners(clientId, newClient);
        try {
            if (newClient instanceof RDSAgentManager) {
                agent = (RDSAgentManager) newClient;
                agent.sendInitResponse();
                agent.startIncomingDataListener();
                for (ClientManager participant : participantsMap.values()) {
                    if (participant instanceof RDSViewerManager) {
                        joinViewerToAgent((RDSViewerManager) participant);
                    }
                }
                updateSessionTrackingStatus(WsSessionStatus.AGENT_CONNECTED);
            } else if (newClient instanceof RDSViewerManager) {
                RDSViewerManager viewer = (RDSViewerManager) newClient;
                viewer.sendWsViewerInitInfo();
                viewer.startIncomingDataListener();
                if (agent != null) {
                    joinViewerToAgent(viewer);
                }
                updateSessionTrackingStatus(WsSessionStatus.VIEWER_CONNECTED);
            }
        } catch (Exception ex) {
            // Failures are logged, not thrown. A client that fails halfway stays in
            // participantsMap with only the steps before the failure done.
            rdsGatewayLogger.log(Level.SEVERE, getSessionId() + " - Exception while adding client " + clientId, ex);
        }
    }

    private void joinViewerToAgent(RDSViewerManager viewer) throws Exception {
        // Each pairing marks the session started. The agent id is set first because the viewer's
        // sendToAgent drops input while agentClientId is null. Then the viewer gets AGENTSTATUS
        // CONNECTED and a session-started status, and the agent gets a VIEWER UP line with the
        // viewer's id, type, IP address and user name.
        isSessionStarted = true;
        viewer.setAgentClientId(agent.getClientId());
        viewer.sendViewerConnectionInfo();
        viewer.sendSessionInfo(true);
        agent.sendViewerEventMessage(true, viewer.getClientId(), viewer.viewerType, viewer.getRequestParameter("IP_ADDRESS"), viewer.getUsername());
    }

    @Override
    public synchronized void removeClient(Long clientId) {
        // An id that is not in the map gives null, which matches neither branch, so nothing is
        // sent.
        ClientManager leaving = participantsMap.remove(clientId);
        try {
            if (leaving != null && leaving == agent) {
                agent = null;
                // The remaining viewers are told the sharing ended. They stay in the session and
                // are paired again when the next agent's addClient loops over them.
                for (ClientManager participant : participantsMap.values()) {
                    if (participant instanceof RDSViewerManager) {
                        ((RDSViewerManager) participant).sendSessionInfo(false);
                    }
                }
            } else if (leaving instanceof RDSViewerManager && agent != null) {
                agent.sendViewerEventMessage(false, clientId, ((RDSViewerManager) leaving).viewerType, null, ((RDSViewerManager) leaving).getUsername());
            }
        } catch (Exception ex) {
            rdsGatewayLogger.log(Level.SEVERE, getSessionId() + " - Exception while removing client " + clientId, ex);
        }
    }

    public boolean isAgentConnected() {
        return agent != null;
    }

    public void closeAgentSocket() {
        // The field is copied to a local so that the null check and both calls use the same agent
        // even if another thread clears the field in between. removeClient then takes the lock and
        // sets agent to null.
        RDSAgentManager current = agent;
        if (current != null) {
            current.closeSocket();
            removeClient(current.getClientId());
        }
    }

    /** True once for each viewer id that was issued for this session. */
    public boolean isViewerIdValid(Long clientId) {
        return clientId != null && isWebClientValid(clientId);
    }

    /**
     * A client gave up the direct (WebRTC) channel: every participant is told once, so that all of
     * them stay on the gateway's channel.
     */
    public synchronized void checkAndSendRtcAckSignal(String signal) {
        if (rtcAvoidAcknowledged) {
            return;
        }
        rtcAvoidAcknowledged = true;
        // Every participant in the map gets the signal. A failed send is logged and the loop goes
        // on to the rest.
        for (ClientManager participant : participantsMap.values()) {
            try {
                ((RDSClientManager) participant).sendString(signal.trim() + "\n", false);
            } catch (Exception ex) {
                rdsGatewayLogger.log(Level.WARNING, getSessionId() + " - Unable to send the RTC signal to " + participant.getClientId(), ex);
            }
        }
    }

    public void updateSessionTrackingStatus(WsSessionStatus status) {
        sessionTrackingStatus = status;
        rdsGatewayLogger.log(Level.INFO, "{0} - Session status : {1}", new Object[]{getSessionId(), status});
    }
}
