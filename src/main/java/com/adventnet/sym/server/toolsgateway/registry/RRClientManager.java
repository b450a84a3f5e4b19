/*
 * Checks a connecting registry client against its session and takes it out again when its socket
 * ends. The session is looked up once, in the constructor, by the session id the connection
 * carries. isValidClient sets the two flags that onBinaryMessage and leaveSession later read.
 * Closing and errors both go through leaveSession, which runs the subclass's own clean-up in
 * onClientClose after the gateway has removed the client.
 */
package com.adventnet.sym.server.toolsgateway.registry;

import com.adventnet.sym.server.toolsgateway.util.ToolsJSONDataFormatter;
import com.me.devicemanagement.framework.server.websockets.AsyncClientManager;
import com.me.devicemanagement.framework.server.websockets.AsyncSocket;
import com.me.devicemanagement.framework.server.websockets.ClientDetails;
import com.me.devicemanagement.framework.server.websockets.GatewaySessionManager;
import com.me.devicemanagement.framework.server.websockets.SocketFrameworkException;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Base of the remote registry websocket clients (web client and agent) of one RRSession (session
 * type 9): admits only clients whose id the session generated, once, and leaves the session on
 * close or error.
 */
public abstract class RRClientManager extends AsyncClientManager {

    protected String sessionId;
    protected String uniqueId;
    protected Long webClientID;
    protected AsyncSocket clientSocket;
    protected RRSession remRegSession;
    protected ToolsJSONDataFormatter registryJsonFormatter;
    protected boolean isDuplicateClient;
    protected boolean isValidClient;
    protected Logger remRegLogger = Logger.getLogger("RemoteRegistryLogger");

    public RRClientManager(ClientDetails clientObj) {
        super(clientObj);
        this.sessionId = getSessionId();
        // Log tag of the form "<client type>:<client id>".
        this.uniqueId = getClientType() + ":" + getClientId();
        this.webClientID = getClientId();
        this.clientSocket = (AsyncSocket) getClientSocket();
        // Null when no registry session has this id; isValidClient then closes the socket.
        this.remRegSession = (RRSession) GatewaySessionManager.getInstance().getSessionObject(9, sessionId);
        remRegLogger.log(Level.INFO, "RRClientManager : Client connection received : Unique ID - {0}", uniqueId);
    }

    /**
     * The checks run in a fixed order: no session, an id already in participantsMap, then an id
     * not issued for the given side. RR_WEBCLIENT asks isWebClientValid and any other type asks
     * isNativeClientValid. Each of these three failures closes the socket. A failing
     * isValidInitParams only returns false, without closing the socket here.
     */
    protected boolean isValidClient(String clientType) {
        if (remRegSession == null) {
            closeSocket();
            remRegLogger.log(Level.WARNING, "{0} - Registry session is null. Closed the socket", uniqueId);
        } else if (remRegSession.getParticipantsMap().get(getClientId()) != null) {
            // Flagged so that closing this socket does not make leaveSession remove the client
            // that already joined with the same id.
            isDuplicateClient = true;
            closeSocket();
            remRegLogger.log(Level.WARNING, "{0} - Client already present in session. Duplicate client. Closed the socket", uniqueId);
        } else if (clientType.equals("RR_WEBCLIENT") ? remRegSession.isWebClientValid(getClientId()) : remRegSession.isNativeClientValid(getClientId())) {
            if (isValidInitParams()) {
                isValidClient = true;
            } else {
                remRegLogger.log(Level.WARNING, "{0} - Invalid mandatory parameters", uniqueId);
            }
        } else {
            closeSocket();
            remRegLogger.log(Level.WARNING, "{0} - Client ID is not generated for this session. Closed the socket", uniqueId);
        }
        return isValidClient;
    }

    protected boolean isValidInitParams() {
        return sessionId != null;
    }

    @Override
    public void onSocketReady() {
        // All clients of a session share one formatter, and with it one count of request ids.
        registryJsonFormatter = remRegSession.getRegistryJsonFormatter();
    }

    @Override
    public void onTextMessage(String textData) {
        remRegSession.setLastSessionContactTime();
    }

    public void onBinaryMessage(byte[] binaryData) {
        // Binary frames carry no data here. They are only logged, and only for admitted clients.
        if (isValidClient) {
            remRegLogger.log(Level.WARNING, "{0} - Binary data received", uniqueId);
        }
    }

    @Override
    public void onSocketClose(String closeReason) {
        remRegLogger.log(Level.INFO, "{0} - OnSocketClose with CloseReason : {1}", new Object[] {uniqueId, closeReason});
        leaveSession();
    }

    @Override
    public void onSocketError(Throwable error) {
        remRegLogger.log(Level.INFO, "{0} - OnSocketError with Message : {1}", new Object[] {uniqueId, error.getMessage()});
        leaveSession();
    }

    private void leaveSession() {
        // A duplicate never joined, and removing by its id would take out the client that did.
        if (isDuplicateClient) {
            return;
        }
        try {
            GatewaySessionManager.getInstance().removeClientFromSession(9, sessionId, getClientId());
            // This runs after the removal, so the subclass sees the session without this client.
            // It is skipped when the removal throws.
            onClientClose();
        } catch (SocketFrameworkException sfe) {
            remRegLogger.log(Level.SEVERE, "{0} - Socket framework exception - {1}", new Object[] {uniqueId, sfe.getLocalizedMessage()});
        } catch (Exception e) {
            remRegLogger.log(Level.SEVERE, uniqueId + " - Exception while performing client closing operations", e);
        }
    }

    protected abstract void onClientClose() throws Exception;
}
