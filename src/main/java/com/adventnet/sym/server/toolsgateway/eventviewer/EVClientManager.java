/*
 * Admits or refuses an event viewer websocket client and binds it to the EVSession found by its
 * session id when it connects. A subclass calls isValidClient with its client type; only a client
 * that passes each check is marked valid. Text messages refresh the session's contact time. A
 * close or an error removes the client from the gateway session and then runs the subclass's
 * onClientClose, except for a refused duplicate.
 */
package com.adventnet.sym.server.toolsgateway.eventviewer;

import com.adventnet.sym.server.toolsgateway.util.ToolsJSONDataFormatter;
import com.me.devicemanagement.framework.server.websockets.AsyncClientManager;
import com.me.devicemanagement.framework.server.websockets.AsyncSocket;
import com.me.devicemanagement.framework.server.websockets.ClientDetails;
import com.me.devicemanagement.framework.server.websockets.GatewaySessionManager;
import com.me.devicemanagement.framework.server.websockets.SocketFrameworkException;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Base of the event viewer websocket clients (web client and agent) of one EVSession (session
 * type 5): admits only clients whose id the session generated, once, and leaves the session on
 * close or error.
 */
public abstract class EVClientManager extends AsyncClientManager {

    protected String sessionId;
    protected String uniqueId;
    protected AsyncSocket clientSocket;
    protected EVSession evSession;
    protected ToolsJSONDataFormatter evJsonFormatter;
    protected boolean isDuplicateClient;
    protected boolean isValidClient;
    protected Logger evLogger = Logger.getLogger("EventViewerLogger");

    /**
     * The session is looked up once, here. evSession stays null when no event viewer session has
     * this id, and isValidClient then refuses the client. uniqueId joins type and id, so a client
     * of type T with id 42 logs as T:42.
     */
    public EVClientManager(ClientDetails clientObj) {
        super(clientObj);
        this.sessionId = getSessionId();
        this.uniqueId = getClientType() + ":" + getClientId();
        this.clientSocket = (AsyncSocket) getClientSocket();
        this.evSession = (EVSession) GatewaySessionManager.getInstance().getSessionObject(5, sessionId);
        evLogger.log(Level.INFO, "EVClientManager : Client connection received : Unique ID - {0}", uniqueId);
    }

    /**
     * The checks run in a fixed order: a missing session, then an id already in the participants
     * map, then whether the session generated this id for the web client or the agent side, then
     * the init parameters. The duplicate test comes before the id test, so a second socket with an
     * admitted id is flagged. Its later close then leaves the first connection in the session.
     */
    protected boolean isValidClient(String clientType) {
        if (evSession == null) {
            closeSocket();
            evLogger.log(Level.WARNING, "{0} - Event Viewer session is null. Closed the socket", uniqueId);
        } else if (evSession.getParticipantsMap().get(getClientId()) != null) {
            isDuplicateClient = true;
            closeSocket();
            evLogger.log(Level.WARNING, "{0} - Client already present in session. Duplicate client. Closed the socket", uniqueId);
        } else if (clientType.equals(EVConstants.ClientType.WEBCLIENT) ? evSession.isWebClientValid(getClientId()) : evSession.isNativeClientValid(getClientId())) {
            if (isValidInitParams()) {
                isValidClient = true;
            } else {
                evLogger.log(Level.WARNING, "{0} - Invalid mandatory parameters", uniqueId);
            }
        } else {
            closeSocket();
            evLogger.log(Level.WARNING, "{0} - Client ID is not generated for this session. Closed the socket", uniqueId);
        }
        return isValidClient;
    }

    protected boolean isValidInitParams() {
        return sessionId != null;
    }

    @Override
    public void onSocketReady() {
        // Caches the formatter that EVSession creates once per session, so every client of a
        // session uses the same one.
        evJsonFormatter = evSession.getEvJsonFormatter();
    }

    @Override
    public void onTextMessage(String textData) {
        evSession.setLastSessionContactTime();
    }

    public void onBinaryMessage(byte[] binaryData) {
        if (isValidClient) {
            evLogger.log(Level.WARNING, "{0} - Binary data received", uniqueId);
        }
    }

    @Override
    public void onSocketClose(String closeReason) {
        evLogger.log(Level.INFO, "{0} - OnSocketClose with CloseReason : {1}", new Object[] {uniqueId, closeReason});
        leaveSession();
    }

    @Override
    public void onSocketError(Throwable error) {
        evLogger.log(Level.INFO, "{0} - OnSocketError with Message : {1}", new Object[] {uniqueId, error.getMessage()});
        leaveSession();
    }

    /**
     * Removal comes first. If it throws, onClientClose is skipped and only a log line is left.
     */
    private void leaveSession() {
        if (isDuplicateClient) {
            return;
        }
        try {
            GatewaySessionManager.getInstance().removeClientFromSession(5, sessionId, getClientId());
            onClientClose();
        } catch (SocketFrameworkException sfe) {
            evLogger.log(Level.SEVERE, "{0} - Socket framework exception - {1}", new Object[] {uniqueId, sfe.getLocalizedMessage()});
        } catch (Exception e) {
            evLogger.log(Level.SEVERE, uniqueId + " - Exception while performing client closing operations", e);
        }
    }

    protected abstract void onClientClose() throws Exception;
}
