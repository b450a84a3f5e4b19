/* Stand-in for the framework class com.adventnet.mfw.message.Messenger: the topics that listeners subscribe to.
   Only one server runs here, so no other node publishes on them. */
package com.adventnet.mfw.message;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class Messenger {

    private static final Map<String, List<Object>> TOPICS = new ConcurrentHashMap<String, List<Object>>();

    /** Subscribes the listener to the topic. */
    public static void subscribe(String topic, Object listener, boolean asynchronous, Object filter) {
        TOPICS.computeIfAbsent(topic, t -> new CopyOnWriteArrayList<Object>()).add(listener);
    }
}
