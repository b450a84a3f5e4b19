// Stands in for com.calvodex.eum.dns.datacollection.DNSDataCollector (outside code): only the members that the callers in src/main/java use.
package com.calvodex.eum.dns.datacollection;

public class DNSDataCollector {
}
