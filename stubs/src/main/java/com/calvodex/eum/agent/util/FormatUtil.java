// Stands in for com.calvodex.eum.agent.util.FormatUtil (outside code): only the members that the callers in src/main/java use.
package com.calvodex.eum.agent.util;

public class FormatUtil {
}
