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
    private long ramsizeMb;
    private String cpuProcessor;
    private String ipaddress;
    private long collectionTime;

    public String getHostName() { return hostName; }
    public void setHostName(String hostName) { this.hostName = hostName; }
    public String getManufacturer() { return manufacturer; }
    public void setManufacturer(String manufacturer) { this.manufacturer = manufacturer; }
    public String getModel() { return model; }
    public void setModel(String model) { this.model = model; }
    public String getDomainName() { return domainName; }
    public void setDomainName(String domainName) { this.domainName = domainName; }
    public String getBiosVersion() { return biosVersion; }
    public void setBiosVersion(String biosVersion) { this.biosVersion = biosVersion; }
    public String getOsName() { return osName; }
    public void setOsName(String osName) { this.osName = osName; }
    public String getOsVersion() { return osVersion; }
    public void setOsVersion(String osVersion) { this.osVersion = osVersion; }
    public long getRamsizeMb() { return ramsizeMb; }
    public void setRamsizeMb(long ramsizeMb) { this.ramsizeMb = ramsizeMb; }
    public String getCpuProcessor() { return cpuProcessor; }
    public void setCpuProcessor(String cpuProcessor) { this.cpuProcessor = cpuProcessor; }
    public String getIpaddress() { return ipaddress; }
    public void setIpaddress(String ipaddress) { this.ipaddress = ipaddress; }
    public long getCollectionTime() { return collectionTime; }
    public void setCollectionTime(long collectionTime) { this.collectionTime = collectionTime; }
}
