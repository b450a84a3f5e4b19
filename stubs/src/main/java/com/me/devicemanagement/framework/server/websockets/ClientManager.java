/* Stand-in for the framework class com.me.devicemanagement.framework.server.websockets.ClientManager: the server's
   side of one gateway client. The gateway's websocket endpoint calls onSocketReady, onTextMessage, onSocketClose and
   onSocketError; the manager answers on the client's socket and keeps the ids of the clients that listen to it. */
package com.me.devicemanagement.framework.server.websockets;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public abstract class ClientManager {

    protected final ClientDetails clientDetails;
    private final ClientSocket clientSocket;
    private final Set<Long> listenerClientIds = ConcurrentHashMap.newKeySet();
    private volatile int clientStatus = Constants.ClientStatus.CONNECTING.ordinal();
    private volatile long lastContactTime = System.currentTimeMillis();
    private static final Map<Long, ClientManager> CLIENTS = new ConcurrentHashMap<Long, ClientManager>();

    protected ClientManager(ClientDetails clientDetails, ClientSocket clientSocket) {
        this.clientDetails = clientDetails;
        this.clientSocket = clientSocket;
        CLIENTS.put(clientDetails.clientId, this);
    }

    public String getSessionId() {
        return clientDetails.sessionId;
    }

    public String getRequestParameter(String name) {
        return clientDetails.requestParams == null ? null : clientDetails.requestParams.get(name);
    }

    public long getLastContactTime() {
        return lastContactTime;
    }

    protected void touch() {
        lastContactTime = System.currentTimeMillis();
    }

    public void closeSocket() {
        clientSocket.closeSocket();
        CLIENTS.remove(getClientId());
    }

    /** Sends the text to the listening client with that id, if it is still connected. */
    public void sendToListener(Long listenerClientId, String data, boolean blocking) throws SocketFrameworkException {
        ClientManager listener = CLIENTS.get(listenerClientId);
        if (listener != null && listenerClientIds.contains(listenerClientId)) {
            listener.getClientSocket().sendString(data, blocking);
        }
    }

    /** The listening client with that id; null when it is not listening or no longer connected. */
    public ClientManager getListener(Long listenerClientId) {
        return listenerClientIds.contains(listenerClientId) ? CLIENTS.get(listenerClientId) : null;
    }

    /** Sends the bytes to the listening client with that id, if it is still connected. */
    public void sendToListener(Long listenerClientId, byte[] data, boolean blocking) throws SocketFrameworkException {
        ClientManager listener = getListener(listenerClientId);
        if (listener != null) {
            listener.getClientSocket().sendBinary(data, blocking);
        }
    }

    /** Sends the bytes to every listening client still connected. */
    public void broadcastToListeners(byte[] data, boolean blocking) throws SocketFrameworkException {
        for (Long id : listenerClientIds) {
            sendToListener(id, data, blocking);
        }
    }

    public Long getClientId() {
        return clientDetails.clientId;
    }

    public String getClientType() {
        return clientDetails.clientType;
    }

    public String getClientName() {
        return clientDetails.clientName;
    }

    public ClientSocket getClientSocket() {
        return clientSocket;
    }

    public int getClientStatus() {
        return clientStatus;
    }

    protected void setClientStatus(Constants.ClientStatus status) {
        this.clientStatus = status.ordinal();
    }

    public Set<Long> getListenerClientIdSet() {
        return listenerClientIds;
    }

    public void addListenerClient(ClientManager listener) {
        listenerClientIds.add(listener.getClientId());
    }

    /** Sends the text to every listening client still connected. */
    public void broadcastToListeners(String data, boolean blocking) throws SocketFrameworkException {
        for (Long id : listenerClientIds) {
            sendToListener(id, data, blocking);
        }
    }

    public void onSocketReady() {
        setClientStatus(Constants.ClientStatus.READY);
    }

    public void onTextMessage(String textData) {
    }

    public void onSocketClose(String closeReason) {
        setClientStatus(Constants.ClientStatus.CLOSED);
        CLIENTS.remove(getClientId());
    }

    public void onSocketError(Throwable error) {
    }

    protected boolean isValidInitParams() {
        return true;
    }
}
