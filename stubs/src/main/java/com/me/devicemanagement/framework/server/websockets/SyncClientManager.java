/* Stand-in for the framework class com.me.devicemanagement.framework.server.websockets.SyncClientManager: a client
   manager that reads its socket's messages itself (SyncSocket.readString). */
package com.me.devicemanagement.framework.server.websockets;

public abstract class SyncClientManager extends ClientManager {

    protected SyncClientManager(ClientDetails clientDetails) {
        super(clientDetails, new SyncSocket(clientDetails.socket));
    }
}
