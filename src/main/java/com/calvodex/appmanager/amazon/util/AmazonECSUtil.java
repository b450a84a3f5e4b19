/*
 * Builds a "Service Events" table from the JSON event arrays held in each row of the "Services"
 * table, writing into the shared maps passed to the constructor. callMain must run first to set
 * resourceID from monitorProps, then fills the table and returns null. Each event becomes one row
 * keyed by its id.
 */
package com.calvodex.appmanager.amazon.util;

import com.adventnet.appmanager.logging.AMLog;
import com.google.common.collect.Sets;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class AmazonECSUtil {
    private final Map<String, String> configMetrics;
    private final Map<String, String> cwMetrics;
    private final Map<String, Map<String, Map<String, String>>> tabularMetrics;
    private final Map<String, Set<String>> tableHeaders;
    private final ErrorBuilder errorBuilder;
    private final Properties monitorProps;
    /**
     * Set only by callMain and used only in log lines; it stays 0 if getServiceEvents is called
     * directly.
     */
    private long resourceID;

    public AmazonECSUtil(Map<String, String> configMetrics, Map<String, String> cwMetrics,
                         Map<String, Map<String, Map<String, String>>> tabularMetrics,
                         Map<String, Set<String>> tableHeaders, ErrorBuilder errorBuilder, Properties monitorProps) {
        this.configMetrics = configMetrics;
        this.cwMetrics = cwMetrics;
        this.tabularMetrics = tabularMetrics;
        this.tableHeaders = tableHeaders;
        this.errorBuilder = errorBuilder;
        this.monitorProps = monitorProps;
    }
    public String callMain() {
        // A missing or non-numeric resourceid property throws NumberFormatException before any
        // table work.
        resourceID = Long.parseLong(monitorProps.getProperty("resourceid"));
        getServiceEvents();
        return null;
    }
    
    

    public void getServiceEvents()  {
    	Map<String, Map<String, String>> serviceEventsMap = new HashMap<>();
    	// The header set is registered even when there is no Services table, but the rows are
    	// added only inside the check below.
    	tableHeaders.put("Service Events", Sets.newHashSet("EventId", "Time", "Message", "Event_ServiceName"));
    	
        if (tabularMetrics.containsKey("Services") && tableHeaders.containsKey("Services")) {
        	tabularMetrics.get("Services").forEach((serviceName, monitorMap) -> {
        		// Absent values and the "N.D" placeholder are skipped.
        		if (monitorMap.containsKey("__ServiceEvents") && !"N.D".equals(monitorMap.get("__ServiceEvents"))) {
            		try {
        				JSONArray serviceEvents =  new JSONArray(monitorMap.get("__ServiceEvents"));
                		for(int i = 0; i<serviceEvents.length(); i++) {
                			JSONObject serviceEvent = serviceEvents.optJSONObject(i);
                			if(serviceEvent != null) {
                				try {
                					// createdAt is read as seconds and truncated before scaling,
                					// so "12.7" gives 12000 ms. Date.toString renders the time in
                					// the JVM's default zone.
                					String createdAt = (new Date((long)Double.parseDouble(serviceEvent.optString("createdAt")) * 1000L)).toString();
                					String eventID = serviceEvent.optString("id");
                					String message = serviceEvent.optString("message");
                					Map<String, String> row = new HashMap<>();
                					row.put("EventId", eventID);
                					row.put("Time", createdAt);
                					row.put("Message", message);
                					row.put("Event_ServiceName",serviceName);
                					// Rows are keyed by event id, so an id repeated across
                					// services keeps only the last row.
                					serviceEventsMap.put(eventID, row);
                				}catch(Exception e) {
                					e.printStackTrace();
                					AMLog.debug("AmazonECSUtil::" + resourceID + "::getServiceEvents()::Error in parsing service event for the service " + serviceName + "::" + e.getMessage());
                				}
                			}
                		}
        			}catch(Exception e) {
                		AMLog.debug("AmazonECSUtil::" + resourceID + "::getServiceEvents()::Error in parsing service events for the service " + serviceName + "::" + e.getMessage());
        			}
            	}
        	}); 		
         tabularMetrics.put("Service Events", serviceEventsMap);
        }
    }
}
