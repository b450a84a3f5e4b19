/* Stand-in for the framework class com.me.devicemanagement.framework.server.websockets.AsyncClientManager: a client
   manager whose socket hands it each message as it arrives. */
package com.me.devicemanagement.framework.server.websockets;

public abstract class AsyncClientManager extends ClientManager {

    protected AsyncClientManager(ClientDetails clientDetails) {
        super(clientDetails, new AsyncSocket(clientDetails.socket));
        clientDetails.socket.addMessageHandler(String.class, text -> {
            touch();
            onTextMessage(text);
        });
    }
}
