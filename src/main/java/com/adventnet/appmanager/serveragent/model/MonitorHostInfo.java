package com.adventnet.appmanager.serveragent.model;

/**
 * The host monitor that an agent upload belongs to: its id, name (target address), type and the
 * upload's collection time.
 */
public class MonitorHostInfo
{
    private long resourceId;
    private String resourceType;
    private String resourceName;
    private String collectionTime;

    public long getResourceId() { return resourceId; }
    public void setResourceId(long resourceId) { this.resourceId = resourceId; }
    public String getResourceType() { return resourceType; }
    public void setResourceType(String resourceType) { this.resourceType = resourceType; }
    public String getResourceName() { return resourceName; }
    public void setResourceName(String resourceName) { this.resourceName = resourceName; }
    public String getCollectionTime() { return collectionTime; }
    public void setCollectionTime(String collectionTime) { this.collectionTime = collectionTime; }
}
