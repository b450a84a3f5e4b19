/* Stand-in for the framework class com.me.devicemanagement.framework.server.queue.DCQueue: a named queue. Items wait
   in order and one thread of the queue hands each to the queue's processor, the class named by the system property
   dcqueue.<queue name>.processor; while there is none, items wait. */
package com.me.devicemanagement.framework.server.queue;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.logging.Level;
import java.util.logging.Logger;

public class DCQueue {

    private static final Logger LOGGER = Logger.getLogger(DCQueue.class.getName());
    private final String name;
    private final LinkedBlockingQueue<DCQueueData> items = new LinkedBlockingQueue<DCQueueData>();

    DCQueue(String name) {
        this.name = name;
        Thread consumer = new Thread(this::handOn, "DCQueue-" + name);
        consumer.setDaemon(true);
        consumer.start();
    }

    public void addToQueue(DCQueueData data) {
        items.add(data);
    }

    private void handOn() {
        DCQueueDataProcessor processor = null;
        while (true) {
            try {
                while (processor == null) {
                    String cls = System.getProperty("dcqueue." + name + ".processor");
                    if (cls != null) {
                        processor = (DCQueueDataProcessor) Class.forName(cls).getDeclaredConstructor().newInstance();
                    } else {
                        Thread.sleep(1000L);
                    }
                }
                DCQueueData data = items.take();
                try {
                    processor.processData(data);
                } catch (Exception e) {
                    LOGGER.log(Level.WARNING, "Queue " + name + ": item " + data.fileName + " failed", e);
                }
            } catch (InterruptedException e) {
                return;
            } catch (ReflectiveOperationException e) {
                LOGGER.log(Level.SEVERE, "Queue " + name + ": processor can't be made", e);
                return;
            }
        }
    }
}
