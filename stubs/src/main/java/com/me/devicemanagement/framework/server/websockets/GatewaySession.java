/* Stand-in for the framework class com.me.devicemanagement.framework.server.websockets.GatewaySession: a session of
   the gateway (a chat, a remote control ...) and the clients taking part in it, by client id. */
package com.me.devicemanagement.framework.server.websockets;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Logger;

public abstract class GatewaySession {

    protected final String sessionId;
    protected final Logger logger;
    protected final Map<Long, ClientManager> participantsMap = new ConcurrentHashMap<Long, ClientManager>();

    protected GatewaySession(String sessionId, Logger logger) {
        this.sessionId = sessionId;
        this.logger = logger;
    }

    public String getSessionId() {
        return sessionId;
    }

    public Map<Long, ClientManager> getParticipantsMap() {
        return participantsMap;
    }

    public int getParticipantsCount() {
        return participantsMap.size();
    }

    public void addClient(Long clientId, ClientManager client) {
        participantsMap.put(clientId, client);
    }

    public void removeClient(Long clientId) {
        participantsMap.remove(clientId);
    }

    /** Closes the sockets of every participant. */
    public void terminate() {
        for (ClientManager client : participantsMap.values()) {
            client.getClientSocket().closeSocket();
        }
        participantsMap.clear();
    }
}
