// Stands in for com.calvodex.eum.apacheSolr.datacollection.ApacheSolrEUMDataCollector (outside code): only the members that the callers in src/main/java use.
package com.calvodex.eum.apacheSolr.datacollection;

public class ApacheSolrEUMDataCollector {
}
