/* Stand-in for the framework class com.me.devicemanagement.framework.server.websockets.SyncSocket: a client's
   websocket whose messages are queued and read one by one (readString waits for the next). */
package com.me.devicemanagement.framework.server.websockets;

import java.util.concurrent.LinkedBlockingQueue;
import javax.websocket.Session;

public class SyncSocket extends ClientSocket {

    private final LinkedBlockingQueue<String> received = new LinkedBlockingQueue<String>();

    public SyncSocket(Session session) {
        super(session);
        session.addMessageHandler(String.class, received::add);
    }

    /** The next message; null once the socket is closed and nothing is left. */
    public String readString() throws InterruptedException {
        String s;
        while ((s = received.poll(1, java.util.concurrent.TimeUnit.SECONDS)) == null) {
            if (!session.isOpen()) {
                return received.poll();
            }
        }
        return s;
    }
}
