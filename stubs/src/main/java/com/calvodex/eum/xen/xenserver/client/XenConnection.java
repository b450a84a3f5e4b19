// Stands in for com.calvodex.eum.xen.xenserver.client.XenConnection (outside code): only the members that the callers in src/main/java use.
package com.calvodex.eum.xen.xenserver.client;

public class XenConnection {
}
