// Stands in for com.calvodex.itsf.common.alert.util.AlertUtil (outside code): only the members that the callers in src/main/java use.
package com.calvodex.itsf.common.alert.util;

public class AlertUtil {
}
