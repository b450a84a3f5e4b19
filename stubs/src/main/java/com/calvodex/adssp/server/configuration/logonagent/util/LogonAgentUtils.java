// Stands in for com.calvodex.adssp.server.configuration.logonagent.util.LogonAgentUtils (outside code): only the members that the callers in src/main/java use.
package com.calvodex.adssp.server.configuration.logonagent.util;

public class LogonAgentUtils {
}
