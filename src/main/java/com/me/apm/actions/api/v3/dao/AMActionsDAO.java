package com.me.apm.actions.api.v3.dao;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.DBUtil;
import com.me.apm.actions.api.v3.model.AMActionDTO;
import com.me.apm.actions.api.v3.model.ActionBHConfig;

/**
 * The rows every action has: AM_ACTIONPROFILE (ID, NAME, TYPE, ENABLE) and its business hours
 * (AM_ACTION_BUSINESSHOURMAPPER: ACTIONID, BUSINESSHOURID, TYPE).
 */
public class AMActionsDAO
{
    public void insertIntoActionProfileTable(AMActionDTO action)
    {
        update("INSERT INTO AM_ACTIONPROFILE (ID, NAME, TYPE, ENABLE) VALUES (?,?,?,1)", action.getActionId(), action.getDisplayName(), action.getType());//No I18N
    }

    /** Renames the action; false when there is no such action. */
    public boolean updateActionProfileTable(AMActionDTO action)
    {
        return update("UPDATE AM_ACTIONPROFILE SET NAME=? WHERE ID=?", action.getDisplayName(), action.getActionId()) > 0;//No I18N
    }

    public void insertBusinessHourConfigForAction(long actionID, ActionBHConfig config)
    {
        update("INSERT INTO AM_ACTION_BUSINESSHOURMAPPER (ACTIONID, BUSINESSHOURID, TYPE) VALUES (?,?,?)", actionID, config.getBusinessHourId(), config.getExecuteWhen());//No I18N
    }

    public void updateBusinessHourConfigForAction(long actionID, ActionBHConfig config)
    {
        update("UPDATE AM_ACTION_BUSINESSHOURMAPPER SET BUSINESSHOURID=?, TYPE=? WHERE ACTIONID=?", config.getBusinessHourId(), config.getExecuteWhen(), actionID);//No I18N
    }

    public void deleteBusinessHourConfigForAction(long actionID)
    {
        update("DELETE FROM AM_ACTION_BUSINESSHOURMAPPER WHERE ACTIONID=?", actionID);//No I18N
    }

    private static int update(String query, Object... params)
    {
        try
        {
            return DBUtil.update(query, params);
        }
        catch (Exception e)
        {
            AMLog.debug("AMActionsDAO : " + query + " : " + e.getMessage());//No I18N
            throw new IllegalStateException(e.getMessage(), e);
        }
    }
}
