/* Stand-in for the framework class com.me.devicemanagement.framework.server.websockets.GatewaySession: written from its callers in this tree. */
package com.me.devicemanagement.framework.server.websockets;

public abstract class GatewaySession {
}
