// Stands in for com.calvodex.eum.activemq.datacollection.ApacheActiveMQEUMDataCollector (outside code): only the members that the callers in src/main/java use.
package com.calvodex.eum.activemq.datacollection;

public class ApacheActiveMQEUMDataCollector {
}
