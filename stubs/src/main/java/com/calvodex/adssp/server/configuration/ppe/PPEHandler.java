// Stands in for com.calvodex.adssp.server.configuration.ppe.PPEHandler (outside code): only the members that the callers in src/main/java use.
package com.calvodex.adssp.server.configuration.ppe;

public class PPEHandler {
}
