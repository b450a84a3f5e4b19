package com.calvodex.appmanager.amazon.constants;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Facts about ECS answers.
 */
public class ElasticContainerServiceConstants
{
    /**
     * Whether a DescribeClusters answer says the cluster asked for is gone: no clusters, and a
     * failure with reason MISSING.
     */
    public static boolean checkIfECSClusterIsDeleted(Object payload, String response)
    {
        try
        {
            JSONObject answer = new JSONObject(response);
            JSONArray clusters = answer.optJSONArray("clusters");//No I18N
            JSONArray failures = answer.optJSONArray("failures");//No I18N
            if ((clusters != null && clusters.length() > 0) || failures == null)
            {
                return false;
            }
            for (int i = 0; i < failures.length(); i++)
            {
                if ("MISSING".equalsIgnoreCase(failures.getJSONObject(i).optString("reason")))//No I18N
                {
                    return true;
                }
            }
        }
        catch (Exception e)
        {
            return false;
        }
        return false;
    }
}
