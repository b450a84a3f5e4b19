package com.adventnet.sym.adsm.auditing.server.category;

import com.adventnet.persistence.Row;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Turns an event that a monitor of the category matched into the rows of the category's report
 * tables. Each category names its listener class (AUDCategories); ProcessMonitor stores the rows.
 */
public interface EventCategoryListener {

    ArrayList<Row> getEventRowList(String domainName, HashMap<String, Object> eventTbl, Long monitorId, String objectClass, Long categoryId) throws Exception;

    /** The category's report row for the event; null when the event gives none. */
    Row getEventRow(String domainName, HashMap<String, Object> eventTbl, Long monitorId, String objectClass, Long categoryId) throws Exception;
}
