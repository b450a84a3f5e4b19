// Stands in for com.calvodex.eum.geronimo.datacollection.GeronimoEUMDataCollector (outside code): only the members that the callers in src/main/java use.
package com.calvodex.eum.geronimo.datacollection;

public class GeronimoEUMDataCollector {
}
