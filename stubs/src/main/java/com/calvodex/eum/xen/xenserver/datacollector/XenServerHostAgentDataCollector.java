// Stands in for com.calvodex.eum.xen.xenserver.datacollector.XenServerHostAgentDataCollector (outside code): only the members that the callers in src/main/java use.
package com.calvodex.eum.xen.xenserver.datacollector;

public class XenServerHostAgentDataCollector {
}
