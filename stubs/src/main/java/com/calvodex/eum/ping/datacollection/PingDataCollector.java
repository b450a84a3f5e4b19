// Stands in for com.calvodex.eum.ping.datacollection.PingDataCollector (outside code): only the members that the callers in src/main/java use.
package com.calvodex.eum.ping.datacollection;

public class PingDataCollector {
}
