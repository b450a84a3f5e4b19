// Stands in for com.calvodex.adssp.server.configuration.technician.TechnicianUtil (outside code): only the members that the callers in src/main/java use.
package com.calvodex.adssp.server.configuration.technician;

public class TechnicianUtil {
}
