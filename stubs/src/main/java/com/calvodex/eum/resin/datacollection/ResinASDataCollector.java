// Stands in for com.calvodex.eum.resin.datacollection.ResinASDataCollector (outside code): only the members that the callers in src/main/java use.
package com.calvodex.eum.resin.datacollection;

public class ResinASDataCollector {
}
