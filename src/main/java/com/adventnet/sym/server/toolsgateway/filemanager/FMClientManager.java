/*
 * Admits or refuses a file manager websocket client and binds it to the FMSession found by its
 * session id at connect time. After connecting, a subclass calls isValidClient with its client
 * type, and the isValidClient flag stays false unless every check passes. Each text message
 * touches the session's contact time. Closing or failing sockets are taken out of the gateway
 * session before the subclass's onClientClose runs, but a refused duplicate skips both.
 */
package com.adventnet.sym.server.toolsgateway.filemanager;

import com.me.devicemanagement.framework.server.websockets.AsyncClientManager;
import com.me.devicemanagement.framework.server.websockets.AsyncSocket;
import com.me.devicemanagement.framework.server.websockets.ClientDetails;
import com.me.devicemanagement.framework.server.websockets.GatewaySessionManager;
import com.me.devicemanagement.framework.server.websockets.SocketFrameworkException;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Base of the file manager websocket clients (web client and agent) of one FMSession (session
 * type 12): admits only clients whose id the session generated, once, and leaves the session on
 * close or error.
 */
public abstract class FMClientManager extends AsyncClientManager {

    protected String sessionId;
    protected String uniqueId;
    protected AsyncSocket clientSocket;
    protected FMSession fmSession;
    protected boolean isDuplicateClient;
    protected boolean isValidClient;
    protected Logger fmLogger = Logger.getLogger("FileManagerLogger");

    public FMClientManager(ClientDetails clientObj) {
        super(clientObj);
        this.sessionId = getSessionId();
        this.uniqueId = getClientType() + ":" + getClientId();
        this.clientSocket = (AsyncSocket) getClientSocket();
        // fmSession is null when no type 12 session matches sessionId; isValidClient closes such a
        // socket.
        this.fmSession = (FMSession) GatewaySessionManager.getInstance().getSessionObject(12, sessionId);
        fmLogger.log(Level.INFO, "FMClientManager : Client connection received : Unique ID - {0}", uniqueId);
    }

    /**
     * Order matters: the null-session test guards the later calls on fmSession. The participants
     * test marks a second socket for an id that is already admitted as a duplicate before the
     * generated-id test runs. That way, closing the duplicate cannot remove the first client. The
     * WEBCLIENT type is checked against web client ids, and any other type against native ids.
     */
    protected boolean isValidClient(String clientType) {
        if (fmSession == null) {
            closeSocket();
            fmLogger.log(Level.WARNING, "{0} - File Manager session is null. Closed the socket", uniqueId);
        } else if (fmSession.getParticipantsMap().get(getClientId()) != null) {
            isDuplicateClient = true;
            closeSocket();
            fmLogger.log(Level.WARNING, "{0} - Client already present in session. Duplicate client. Closed the socket", uniqueId);
        } else if (clientType.equals(FMConstants.ClientType.WEBCLIENT) ? fmSession.isWebClientValid(getClientId()) : fmSession.isNativeClientValid(getClientId())) {
            if (isValidInitParams()) {
                isValidClient = true;
            } else {
                fmLogger.log(Level.WARNING, "{0} - Invalid mandatory parameters", uniqueId);
            }
        } else {
            closeSocket();
            fmLogger.log(Level.WARNING, "{0} - Client ID is not generated for this session. Closed the socket", uniqueId);
        }
        return isValidClient;
    }

    protected boolean isValidInitParams() {
        return sessionId != null;
    }

    @Override
    public void onSocketReady() {
        fmLogger.log(Level.INFO, "{0} - onSocketReady", uniqueId);
    }

    @Override
    public void onTextMessage(String textData) {
        // Records contact for every text message from the client, whether or not it was admitted.
        fmSession.setLastSessionContactTime();
    }

    public void onBinaryMessage(byte[] binaryData) {
        if (isValidClient) {
            fmLogger.log(Level.WARNING, "{0} - Binary data received", uniqueId);
        }
    }

    @Override
    public void onSocketClose(String closeReason) {
        fmLogger.log(Level.INFO, "{0} - OnSocketClose with CloseReason : {1}", new Object[] {uniqueId, closeReason});
        leaveSession();
    }

    @Override
    public void onSocketError(Throwable error) {
        fmLogger.log(Level.INFO, "{0} - OnSocketError with Message : {1}", new Object[] {uniqueId, error.getMessage()});
        leaveSession();
    }

    /**
     * A duplicate shares its client id with the admitted connection, so removing by that id here
     * would evict the other one.
     */
    private void leaveSession() {
        if (isDuplicateClient) {
            return;
        }
        try {
            GatewaySessionManager.getInstance().removeClientFromSession(12, sessionId, getClientId());
            onClientClose();
        } catch (SocketFrameworkException sfe) {
            fmLogger.log(Level.SEVERE, "{0} - Socket framework exception - {1}", new Object[] {uniqueId, sfe.getLocalizedMessage()});
        } catch (Exception e) {
            fmLogger.log(Level.SEVERE, uniqueId + " - Exception while performing client closing operations", e);
        }
    }

    protected abstract void onClientClose() throws Exception;
}
