/* Stand-in for the framework interface com.me.devicemanagement.framework.server.queue.DCQueueDataProcessor: takes
   the items of a queue. */
package com.me.devicemanagement.framework.server.queue;

public interface DCQueueDataProcessor {

    void processData(DCQueueData data) throws Exception;
}
