// Stands in for com.calvodex.adssp.server.util.TimeZoneUtil (outside code): only the members that the callers in src/main/java use.
package com.calvodex.adssp.server.util;

public class TimeZoneUtil {
}
