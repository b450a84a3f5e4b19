/* Stand-in for the framework class com.me.devicemanagement.framework.server.websockets.SocketFrameworkException: a
   websocket of the gateway failed. */
package com.me.devicemanagement.framework.server.websockets;

public class SocketFrameworkException extends Exception {

    public SocketFrameworkException(String message, Throwable cause) {
        super(message, cause);
    }
}
