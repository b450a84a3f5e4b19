// Stand-in for Google's GCM server library class com.google.android.gcm.server.Message (no registry
// serves it): one push message, built with Message.Builder.
package com.google.android.gcm.server;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public final class Message
{
    private final String collapseKey;
    private final Integer timeToLive;
    private final Boolean delayWhileIdle;
    private final Map<String, String> data;

    private Message(Builder b)
    {
        collapseKey = b.collapseKey;
        timeToLive = b.timeToLive;
        delayWhileIdle = b.delayWhileIdle;
        data = Collections.unmodifiableMap(new LinkedHashMap<>(b.data));
    }

    public String getCollapseKey() { return collapseKey; }
    public Integer getTimeToLive() { return timeToLive; }
    public Boolean isDelayWhileIdle() { return delayWhileIdle; }
    public Map<String, String> getData() { return data; }

    public static final class Builder
    {
        private String collapseKey;
        private Integer timeToLive;
        private Boolean delayWhileIdle;
        private final Map<String, String> data = new LinkedHashMap<>();

        public Builder collapseKey(String value) { collapseKey = value; return this; }
        public Builder timeToLive(int value) { timeToLive = value; return this; }
        public Builder delayWhileIdle(boolean value) { delayWhileIdle = value; return this; }
        public Builder addData(String key, String value) { data.put(key, value); return this; }
        public Message build() { return new Message(this); }
    }
}
