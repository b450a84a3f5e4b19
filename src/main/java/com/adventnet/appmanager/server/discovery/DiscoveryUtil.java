package com.adventnet.appmanager.server.discovery;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Helpers of the network discovery.
 */
public class DiscoveryUtil
{
    /** Monitor types whose credentials are taken over from the discovering plug-in host. */
    public static final List<String> CRED_SYNC_MONITORS = Arrays.asList("MYSQL-DB-server", "MSSQL-DB-server", "ORACLE-DB-server", "PostgreSQL", "Linux", "Windows");//No I18N

    /** The address ranges ("from-to") of the discovery's IPRange list. */
    public List<String> getRangeList(JSONObject networkDetails)
    {
        List<String> ranges = new ArrayList<>();
        JSONArray list = networkDetails.optJSONArray("IPRange");//No I18N
        if (list == null)
        {
            return ranges;
        }
        for (int i = 0; i < list.length(); i++)
        {
            Object range = list.get(i);
            if (range instanceof JSONObject)
            {
                ranges.add(((JSONObject) range).optString("fromAddress") + "-" + ((JSONObject) range).optString("toAddress"));//No I18N
            }
            else
            {
                ranges.add(String.valueOf(range));
            }
        }
        return ranges;
    }
}
