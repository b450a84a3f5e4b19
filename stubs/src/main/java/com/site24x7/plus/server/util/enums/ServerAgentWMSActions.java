// Stand-in for com.site24x7.plus.server.util.enums.ServerAgentWMSActions of the server agent
// library (no registry serves it): the actions the server sends its monitoring agents. Each action
// is stored and sent under its name as request type.
package com.site24x7.plus.server.util.enums;

import java.util.Map;

import org.json.JSONObject;

public enum ServerAgentWMSActions
{
    START_MONITORING,
    STOP_MONITORING,
    DELETE_MONITORING,
    UPDATE_CONFIG,
    START_SERVICE,
    STOP_SERVICE,
    FETCH_FAILOVER_CONFIG;

    public String getRequestType()
    {
        return name();
    }

    /**
     * The request for the agent: its key, the request type and id, and the extra parameters of the
     * action (may be null).
     */
    public JSONObject getActionJSON(String agentKey, long requestId, Map<String, String> additionalParams)
    {
        JSONObject json = new JSONObject();
        json.put("agent_key", agentKey);
        json.put("request_type", getRequestType());
        json.put("request_id", requestId);
        if (additionalParams != null)
        {
            for (Map.Entry<String, String> param : additionalParams.entrySet())
            {
                json.put(param.getKey(), param.getValue());
            }
        }
        return json;
    }
}
