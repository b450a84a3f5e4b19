/* Stand-in for the framework class com.me.devicemanagement.framework.server.queue.DCQueueData: one item of a queue. */
package com.me.devicemanagement.framework.server.queue;

public class DCQueueData {

    public Long postTime;
    public String fileName;
    public int queueDataType;
    public Object queueData;
}
