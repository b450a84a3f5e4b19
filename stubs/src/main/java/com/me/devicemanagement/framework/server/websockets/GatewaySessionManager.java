/* Stand-in for the framework class com.me.devicemanagement.framework.server.websockets.GatewaySessionManager: the
   open gateway sessions by session type and session id. */
package com.me.devicemanagement.framework.server.websockets;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class GatewaySessionManager {

    private static final GatewaySessionManager INSTANCE = new GatewaySessionManager();
    private final Map<String, GatewaySession> sessions = new ConcurrentHashMap<String, GatewaySession>();

    public static GatewaySessionManager getInstance() {
        return INSTANCE;
    }

    private static String key(int sessionType, String sessionId) {
        return sessionType + ":" + sessionId;
    }

    public void addSession(int sessionType, GatewaySession session) {
        sessions.put(key(sessionType, session.getSessionId()), session);
    }

    public GatewaySession getSessionObject(int sessionType, String sessionId) {
        return sessions.get(key(sessionType, sessionId));
    }

    public void addClientToSession(int sessionType, String sessionId, ClientManager client) {
        GatewaySession session = getSessionObject(sessionType, sessionId);
        if (session != null) {
            session.addClient(client.getClientId(), client);
        }
    }

    public void removeClientFromSession(int sessionType, String sessionId, Long clientId) {
        GatewaySession session = getSessionObject(sessionType, sessionId);
        if (session != null) {
            session.removeClient(clientId);
        }
    }

    public void terminateSession(int sessionType, String sessionId) {
        GatewaySession session = sessions.remove(key(sessionType, sessionId));
        if (session != null) {
            session.terminate();
        }
    }
}
