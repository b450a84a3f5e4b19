/* Stand-in for the framework class com.me.devicemanagement.framework.server.websockets.AsyncSocket: a client's
   websocket whose messages are handed to its manager as they arrive. */
package com.me.devicemanagement.framework.server.websockets;

import javax.websocket.Session;

public class AsyncSocket extends ClientSocket {

    public AsyncSocket(Session session) {
        super(session);
    }
}
