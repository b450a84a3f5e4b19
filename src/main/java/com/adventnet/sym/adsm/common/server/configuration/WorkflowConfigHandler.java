/*
 * Reads the workflow provider rows that handle a policy's request action and returns them as JSON.
 * getWorkflowConfiguration matches rows on both POLICY_ID and REQUEST_ACTION and adds the
 * configurations key only when at least one row matched. isWorkflowConfigured relies on that, so
 * the key's presence is its whole answer. Read failures are logged and yield an empty object,
 * which callers see as no workflow.
 */
package com.adventnet.sym.adsm.common.server.configuration;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;

import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The workflow providers that a policy hands a self-service action to (WFProviderActionConfig: one row a
 * provider action, WF_PROVIDER_ACTION_ID, POLICY_ID, REQUEST_ACTION, PROVIDER_CLASS, PROVIDER_ACTION_CLASS).
 */
public class WorkflowConfigHandler
{
    public static final String TABLE = "WFProviderActionConfig";

    private static final Logger LOGGER = Logger.getLogger("ADSLogger");

    /**
     * {"configurations": [{providerActionId, providerClass, providerActionClass}, ...]} for the policy's
     * action; empty when the action has no workflow or the configuration can't be read.
     */
    public static JSONObject getWorkflowConfiguration(Long policyId, String requestAction)
    {
        JSONObject workflowConfiguration = new JSONObject();
        try
        {
            Criteria criteria = new Criteria(Column.getColumn(TABLE, "POLICY_ID"), policyId, QueryConstants.EQUAL)
                    .and(new Criteria(Column.getColumn(TABLE, "REQUEST_ACTION"), requestAction, QueryConstants.EQUAL));
            DataObject dObj = CommonUtil.getPersistence().get(TABLE, criteria);
            JSONArray configurations = new JSONArray();
            // getRows is called only for a non-empty result; a null iterator ends the loop at
            // once, leaving an empty array.
            Iterator rows = dObj.isEmpty() ? null : dObj.getRows(TABLE);
            while (rows != null && rows.hasNext())
            {
                Row row = (Row) rows.next();
                JSONObject configuration = new JSONObject();
                configuration.put("providerActionId", row.get("WF_PROVIDER_ACTION_ID"));
                configuration.put("providerClass", row.get("PROVIDER_CLASS"));
                configuration.put("providerActionClass", row.get("PROVIDER_ACTION_CLASS"));
                configurations.put(configuration);
            }
            // An empty array is left out rather than put, so the key means at least one provider
            // action; for example, two matching rows give an array of two objects.
            if (configurations.length() > 0)
            {
                workflowConfiguration.put("configurations", configurations);
            }
        }
        catch (Exception e)
        {
            // The exception is logged and swallowed. Because the put is the last step in the try,
            // the returned object holds no configurations.
            LOGGER.log(Level.WARNING, "Workflow configuration of policy " + policyId + " not read", e);
        }
        return workflowConfiguration;
    }

    public static Boolean isWorkflowConfigured(Long policyId, String requestAction)
    {
        // True only when one or more provider rows matched; a failed read counts as false.
        return getWorkflowConfiguration(policyId, requestAction).has("configurations");
    }
}
