// Stands in for com.calvodex.eum.port.datacollection.PortDataCollector (outside code): only the members that the callers in src/main/java use.
package com.calvodex.eum.port.datacollection;

public class PortDataCollector {
}
