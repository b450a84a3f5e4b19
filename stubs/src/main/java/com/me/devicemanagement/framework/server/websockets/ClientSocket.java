/* Stand-in for the framework class com.me.devicemanagement.framework.server.websockets.ClientSocket: the websocket
   (javax.websocket Session of the servlet container) of a gateway client. */
package com.me.devicemanagement.framework.server.websockets;

import java.io.IOException;
import javax.websocket.CloseReason;
import javax.websocket.Session;

public class ClientSocket {

    protected final Session session;

    public ClientSocket(Session session) {
        this.session = session;
    }

    /** Sends the text; blocking waits until it is written. */
    public void sendString(String data, boolean blocking) throws SocketFrameworkException {
        try {
            if (blocking) {
                session.getBasicRemote().sendText(data);
            } else {
                session.getAsyncRemote().sendText(data);
            }
        } catch (IOException | RuntimeException e) {
            throw new SocketFrameworkException("Send failed on socket " + session.getId(), e);
        }
    }

    /** Sends the bytes as one binary message; blocking waits until it is written. */
    public void sendBinary(byte[] data, boolean blocking) throws SocketFrameworkException {
        try {
            if (blocking) {
                session.getBasicRemote().sendBinary(java.nio.ByteBuffer.wrap(data));
            } else {
                session.getAsyncRemote().sendBinary(java.nio.ByteBuffer.wrap(data));
            }
        } catch (IOException | RuntimeException e) {
            throw new SocketFrameworkException("Send failed on socket " + session.getId(), e);
        }
    }

    public void closeSocket() {
        try {
            if (session.isOpen()) {
                session.close(new CloseReason(CloseReason.CloseCodes.NORMAL_CLOSURE, "closed"));
            }
        } catch (IOException ignored) {
            // the peer is gone already
        }
    }
}
