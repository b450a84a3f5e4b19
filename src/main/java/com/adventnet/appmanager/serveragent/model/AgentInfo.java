/*
 * Holds one agent's registration fields as plain mutable values. Status and the two keys have
 * setters but no getters here. Fields that are never set keep Java defaults: 0 for numbers and
 * null for strings.
 */
package com.adventnet.appmanager.serveragent.model;

/**
 * One registered server agent (a row of AM_SERVER_AGENT_INFO, with its keys from
 * AM_SERVER_AGENT_KEY_INFO when they were asked for).
 */
public class AgentInfo
{
    /**
     * Numeric identifier of the agent, held as a long.
     */
    private long agentKey;
    private String resourceType;
    private String hostName;
    private String ipaddress;
    private String version;
    /**
     * Kept as a long number, not a date object.
     */
    private long lastUpdatedTime;
    private int status;
    private String sessionKey;
    private String secretKey;

    public long getAgentKey() { return agentKey; }
    public void setAgentKey(long agentKey) { this.agentKey = agentKey; }
    public String getResourceType() { return resourceType; }
    public void setResourceType(String resourceType) { this.resourceType = resourceType; }
    public String getHostName() { return hostName; }
    public void setHostName(String hostName) { this.hostName = hostName; }
    public String getIpaddress() { return ipaddress; }
    public void setIpaddress(String ipaddress) { this.ipaddress = ipaddress; }
    public String getVersion() { return version; }
    public void setVersion(String version) { this.version = version; }
    public long getLastUpdatedTime() { return lastUpdatedTime; }
    public void setLastUpdatedTime(long lastUpdatedTime) { this.lastUpdatedTime = lastUpdatedTime; }
    public void setStatus(int status) { this.status = status; }
    /**
     * Both keys stay null unless the key details were loaded.
     */
    public void setSessionKey(String sessionKey) { this.sessionKey = sessionKey; }
    public void setSecretKey(String secretKey) { this.secretKey = secretKey; }
}
