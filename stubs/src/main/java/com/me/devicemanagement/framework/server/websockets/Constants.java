/* Stand-in for the framework class com.me.devicemanagement.framework.server.websockets.Constants. */
package com.me.devicemanagement.framework.server.websockets;

public class Constants {

    public enum ClientStatus {
        CONNECTING, READY, CLOSED
    }
}
