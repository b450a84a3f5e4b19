/* Stand-in for the framework class com.me.devicemanagement.framework.server.queue.DCQueue: written from its callers in this tree. */
package com.me.devicemanagement.framework.server.queue;

public class DCQueue {
}
