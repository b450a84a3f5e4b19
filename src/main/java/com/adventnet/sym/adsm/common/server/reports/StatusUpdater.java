package com.adventnet.sym.adsm.common.server.reports;

import java.util.ArrayList;
import java.util.Properties;

import org.json.JSONArray;

/**
 * Progress of a background job over many objects, as the page polls it: the columns it shows,
 * one status row per object done so far, and whether the job has ended.
 */
public class StatusUpdater {

    private JSONArray displayAttributes;
    private final ArrayList<Properties> statusList = new ArrayList<>();
    private volatile boolean completed;

    public JSONArray getDisplayAttributes() {
        return displayAttributes;
    }

    public void setDisplayAttributes(JSONArray displayAttributes) {
        this.displayAttributes = displayAttributes;
    }

    /** Adds the object's row (its shown columns and STATUS_MESSAGE); objectName and message add to it when given. */
    public synchronized void updateStatus(Properties status, String objectName, String message) {
        Properties row = new Properties();
        row.putAll(status);
        if (objectName != null) {
            row.setProperty("OBJECT_NAME", objectName);
        }
        if (message != null) {
            row.setProperty("STATUS_MESSAGE", message);
        }
        statusList.add(row);
    }

    public void setIsCompleted(boolean completed) {
        this.completed = completed;
    }
}
