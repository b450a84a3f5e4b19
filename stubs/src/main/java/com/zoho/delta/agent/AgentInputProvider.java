/* Stand-in for the framework class com.zoho.delta.agent.AgentInputProvider: written from its callers in this tree. */
package com.zoho.delta.agent;

public interface AgentInputProvider {
}
