package com.calvodex.appmanager.util;

import java.util.Vector;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.DBUtil;

/**
 * What a delegated administrator owns: the configurations (actions, thresholds ...) each one made,
 * in AM_DELEGATEDADMIN_CONFIG (CONFIGID, USERID, RESOURCEID, CONFIGTYPE; type 2 is an action).
 */
public class DelegatedUserRoleUtil
{
    public static void addEntryToConfigUserTable(int configID, int userID, int resourceID, int configType)
    {
        try
        {
            DBUtil.update("INSERT INTO AM_DELEGATEDADMIN_CONFIG (CONFIGID, USERID, RESOURCEID, CONFIGTYPE) VALUES (?,?,?,?)", configID, userID, resourceID, configType);//No I18N
        }
        catch (Exception e)
        {
            AMLog.debug("DelegatedUserRoleUtil : addEntryToConfigUserTable " + configID + " : " + e.getMessage());//No I18N
        }
    }

    /** The ids of the configurations the user made. */
    public static Vector<String> getConfigIDsforDelegatedAdmin(int userID)
    {
        return new Vector<>(DBUtil.getColumnValues("SELECT CONFIGID FROM AM_DELEGATEDADMIN_CONFIG WHERE USERID=?", userID));//No I18N
    }
}
