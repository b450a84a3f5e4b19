// Stands in for com.calvodex.adssp.server.configuration.logonagent.LogonAgentAPIHandler (outside code): only the members that the callers in src/main/java use.
package com.calvodex.adssp.server.configuration.logonagent;

public class LogonAgentAPIHandler {
}
