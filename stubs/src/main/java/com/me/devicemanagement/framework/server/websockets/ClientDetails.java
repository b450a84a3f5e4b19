/* Stand-in for the framework class com.me.devicemanagement.framework.server.websockets.ClientDetails: one client
   connected to the gateway over a websocket of the servlet container (javax.websocket): its id, type, name, session
   id, request parameters and socket. */
package com.me.devicemanagement.framework.server.websockets;

import java.util.Map;
import javax.websocket.Session;

public class ClientDetails {

    public final Long clientId;
    public final String clientType;
    public final String clientName;
    public final String sessionId;
    public final Map<String, String> requestParams;
    public final Session socket;

    public ClientDetails(Long clientId, String clientType, String clientName, String sessionId, Map<String, String> requestParams, Session socket) {
        this.clientId = clientId;
        this.clientType = clientType;
        this.clientName = clientName;
        this.sessionId = sessionId;
        this.requestParams = requestParams;
        this.socket = socket;
    }
}
