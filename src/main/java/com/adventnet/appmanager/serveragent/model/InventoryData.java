/*
 * Exposes one inventory report through getters only; this class assigns none of its fields, so any
 * field not filled elsewhere reads as 0 or null.
 */
package com.adventnet.appmanager.serveragent.model;

/**
 * The server inventory an agent reports (system, OS, memory, CPU and address), stored as the host's
 * configuration details.
 */
public class InventoryData
{
    private String hostName;
    private String manufacturer;
    private String model;
    private String domainName;
    private String biosVersion;
    private String osName;
    private String osVersion;
    /**
     * Whole number held as a long.
     */
    private long ramsizeMb;
    private String cpuProcessor;
    private String ipaddress;
    /**
     * Time of collection, held as a long rather than a date object.
     */
    private long collectionTime;

    public String getHostName() { return hostName; }
    public String getManufacturer() { return manufacturer; }
    public String getModel() { return model; }
    public String getDomainName() { return domainName; }
    public String getBiosVersion() { return biosVersion; }
    public String getOsName() { return osName; }
    public String getOsVersion() { return osVersion; }
    public long getRamsizeMb() { return ramsizeMb; }
    public String getCpuProcessor() { return cpuProcessor; }
    public String getIpaddress() { return ipaddress; }
    public long getCollectionTime() { return collectionTime; }
}
