package com.adventnet.appmanager.server.discovery;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.DBUtil;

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

    /**
     * The monitor type (one of Constants.server_windows) of a Windows version as the host names it
     * over WMI or SNMP ("Microsoft Windows Server 2019 Standard" gives "Windows 2019"); "Windows"
     * when the version is not a type of its own, null for a null name.
     */
    public String convertWindowsTypeToAPMSupportedType(String mode, String osName)
    {
        if (osName == null)
        {
            return null;
        }
        Matcher m = Pattern.compile("Windows\\s+(?:Server\\s+)?(\\d{4}|XP|Vista|\\d+)\\b", Pattern.CASE_INSENSITIVE).matcher(osName);//No I18N
        while (m.find())
        {
            for (String type : Constants.server_windows)
            {
                if (type.equalsIgnoreCase("Windows " + m.group(1)))//No I18N
                {
                    return type;
                }
            }
        }
        return "Windows";//No I18N
    }

    /** Sets the monitor's description (how it was added). */
    public static void updateDescriptionForAM_ManagedObjectTable(long resourceId, String description)
    {
        try
        {
            DBUtil.update("UPDATE AM_ManagedObject SET DESCRIPTION=? WHERE RESOURCEID=?", description, resourceId);//No I18N
        }
        catch (Exception e)
        {
            AMLog.logDiscoveryInfo("DiscoveryUtil : updateDescriptionForAM_ManagedObjectTable " + resourceId + " : " + e.getMessage());//No I18N
        }
    }
}
