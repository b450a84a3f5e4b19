/* Stand-in for the framework class com.me.devicemanagement.framework.server.queue.DCQueueHandler: the server's
   queues by name, made when first asked for. */
package com.me.devicemanagement.framework.server.queue;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DCQueueHandler {

    private static final Map<String, DCQueue> QUEUES = new ConcurrentHashMap<String, DCQueue>();

    public static DCQueue getQueue(String queueName) {
        return QUEUES.computeIfAbsent(queueName, DCQueue::new);
    }
}
