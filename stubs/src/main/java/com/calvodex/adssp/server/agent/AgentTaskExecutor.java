// Stands in for com.calvodex.adssp.server.agent.AgentTaskExecutor (outside code): only the members that the callers in src/main/java use.
package com.calvodex.adssp.server.agent;

public class AgentTaskExecutor {
}
