/* Stand-in for the framework class com.me.devicemanagement.framework.server.websockets.AsyncSocket: written from its callers in this tree. */
package com.me.devicemanagement.framework.server.websockets;

public class AsyncSocket {
}
