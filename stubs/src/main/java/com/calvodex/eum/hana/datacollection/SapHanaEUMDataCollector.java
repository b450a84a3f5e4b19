// Stands in for com.calvodex.eum.hana.datacollection.SapHanaEUMDataCollector (outside code): only the members that the callers in src/main/java use.
package com.calvodex.eum.hana.datacollection;

public class SapHanaEUMDataCollector {
}
