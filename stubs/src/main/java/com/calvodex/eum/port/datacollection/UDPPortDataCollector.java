// Stands in for com.calvodex.eum.port.datacollection.UDPPortDataCollector (outside code): only the members that the callers in src/main/java use.
package com.calvodex.eum.port.datacollection;

public class UDPPortDataCollector {
}
