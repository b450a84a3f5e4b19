package com.adventnet.appmanager.serveragent.model;

import org.json.JSONObject;

/**
 * One upload of a server agent (a row of AM_SERVER_AGENT_RAWDATA): the monitor, the time of
 * collection and the data.
 */
public class AgentBulkDataInfo
{
    private long resourceId;
    private long collectionTime;
    private JSONObject jsonData;

    public long getResourceId()
    {
        return resourceId;
    }

    public void setResourceId(long resourceId)
    {
        this.resourceId = resourceId;
    }

    public long getCollectionTime()
    {
        return collectionTime;
    }

    public void setCollectionTime(long collectionTime)
    {
        this.collectionTime = collectionTime;
    }

    public JSONObject getJsonData()
    {
        return jsonData;
    }

    public void setJsonData(JSONObject jsonData)
    {
        this.jsonData = jsonData;
    }
}
