// Stands in for com.calvodex.itsf.common.util.StringUtil (outside code): only the members that the callers in src/main/java use.
package com.calvodex.itsf.common.util;

public class StringUtil {
}
