// Stands in for com.calvodex.metrack.util.TrackerErrorUtil (outside code): only the members that the callers in src/main/java use.
package com.calvodex.metrack.util;

public class TrackerErrorUtil {
}
