/*
 * Stores and reads webhook actions across two tables written together: each add or update first
 * checks that headers and parameters parse as JSON objects, then writes the AM_WEBHOOKACTION row
 * through the shared bind helper, and after it the execute-status row. Reading joins both with
 * AM_ACTIONPROFILE to rebuild whole DTOs. Notification IDs that are null in the DTO are stored as
 * 0 and read back as null, so both directions agree; write failures surface as ActionException
 * tagged with the action ID.
 */
package com.me.apm.actions.webhook.dao;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.me.apm.actions.ActionException;
import com.me.apm.actions.api.v3.ActionsErrorCodesImpl;
import com.me.apm.actions.webhook.model.WebHookActionDTO;

/**
 * The webhook actions: AM_WEBHOOKACTION and, for the e-mail actions told of the outcome,
 * AM_EXECUTE_ACTION_STATUS (ID, SUCCESS_EMAIL_ACTION_ID, ERROR_EMAIL_ACTION_ID, RESPONSETYPE).
 */
public class WebHookActionDAO
{
    /**
     * Order must match bind() and the UPDATE SET list; the INSERT puts ID in front of these ten.
     */
    private static final String COLUMNS = "URL, HTTPMETHOD, HEADERS, PARAMS, PAYLOAD, AUTHTYPE, USERNAME, PASSWORD, OAUTHPROVIDERID, TIMEOUT";//No I18N

    /** Headers and parameters must be JSON objects when given. */
    private static void checkJSON(WebHookActionDTO action)
    {
        // Runs before any SQL, so invalid JSON leaves no rows behind; headers are checked first,
        // so when both are bad only the header error is reported. Null or blank text is skipped.
        try
        {
            if (action.getHeaders() != null && !action.getHeaders().trim().isEmpty())
            {
                new JSONObject(action.getHeaders());
            }
        }
        catch (Exception e)
        {
            throw new ActionException(ActionsErrorCodesImpl.WEBHOOK_HEADERS_PARSE_ERROR, e);
        }
        try
        {
            if (action.getParams() != null && !action.getParams().trim().isEmpty())
            {
                new JSONObject(action.getParams());
            }
        }
        catch (Exception e)
        {
            throw new ActionException(ActionsErrorCodesImpl.WEBHOOK_PARAMS_PARSE_ERROR, e);
        }
    }

    /**
     * Binds the ten COLUMNS values starting at index first: 2 for the INSERT, where ID takes 1,
     * and 1 for the UPDATE, where ID takes 11.
     */
    private static void bind(PreparedStatement ps, WebHookActionDTO action, int first) throws Exception
    {
        ps.setString(first, action.getUrl());
        ps.setString(first + 1, action.getHttpMethod());
        ps.setString(first + 2, action.getHeaders());
        ps.setString(first + 3, action.getParams());
        ps.setString(first + 4, action.getPayload());
        ps.setString(first + 5, action.getAuthType());
        ps.setString(first + 6, action.getUserName());
        ps.setString(first + 7, action.getPassword());
        // setObject lets a null provider ID go in as SQL NULL, which setLong could not take.
        ps.setObject(first + 8, action.getOauthProviderId());
        ps.setInt(first + 9, action.getTimeout());
    }

    public void addWebHookActionEntry(WebHookActionDTO action)
    {
        // Called outside the try so its own ActionException reaches the caller without being
        // rewrapped as an insert error.
        checkJSON(action);
        PreparedStatement ps = null;
        try
        {
            ps = AMConnectionPool.getPreparedStatement("INSERT INTO AM_WEBHOOKACTION (ID, " + COLUMNS + ") VALUES (?,?,?,?,?,?,?,?,?,?,?)");//No I18N
            ps.setLong(1, action.getActionId());
            bind(ps, action, 2);
            AMConnectionPool.executeUpdateStmt(ps);
            // The first statement is closed here because the finally only closes whichever one ps
            // holds last.
            AMConnectionPool.closePreparedStatement(ps);
            ps = AMConnectionPool.getPreparedStatement("INSERT INTO AM_EXECUTE_ACTION_STATUS (ID, SUCCESS_EMAIL_ACTION_ID, ERROR_EMAIL_ACTION_ID, RESPONSETYPE) VALUES (?,?,?,?)");//No I18N
            ps.setLong(1, action.getActionId());
            // A missing notification is stored as 0, which getWebHookActionDetails turns back into
            // null.
            ps.setLong(2, action.getSuccessNotificationId() == null ? 0 : action.getSuccessNotificationId());
            ps.setLong(3, action.getFailureNotificationId() == null ? 0 : action.getFailureNotificationId());
            // RESPONSETYPE is always written as 2 and is not touched by the update below.
            ps.setInt(4, 2);
            AMConnectionPool.executeUpdateStmt(ps);
        }
        catch (Exception e)
        {
            // Any SQL or pool error, from either insert, becomes one insert error tagged with the
            // action ID.
            throw new ActionException(ActionsErrorCodesImpl.WEBHOOK_ACTION_INSERT_DB_ERROR.setInfo("actionID", action.getActionId()), e);//No I18N
        }
        finally
        {
            AMConnectionPool.closePreparedStatement(ps);
        }
    }

    public void updateWebHookActionEntry(WebHookActionDTO action)
    {
        checkJSON(action);
        PreparedStatement ps = null;
        try
        {
            ps = AMConnectionPool.getPreparedStatement("UPDATE AM_WEBHOOKACTION SET URL=?, HTTPMETHOD=?, HEADERS=?, PARAMS=?, PAYLOAD=?, AUTHTYPE=?, USERNAME=?, PASSWORD=?, OAUTHPROVIDERID=?, TIMEOUT=? WHERE ID=?");//No I18N
            bind(ps, action, 1);
            // ID is the eleventh placeholder, after the ten bound from index 1.
            ps.setLong(11, action.getActionId());
            AMConnectionPool.executeUpdateStmt(ps);
            AMConnectionPool.closePreparedStatement(ps);
            // Only the two notification IDs change; an action without a status row gets none from
            // this UPDATE.
            ps = AMConnectionPool.getPreparedStatement("UPDATE AM_EXECUTE_ACTION_STATUS SET SUCCESS_EMAIL_ACTION_ID=?, ERROR_EMAIL_ACTION_ID=? WHERE ID=?");//No I18N
            ps.setLong(1, action.getSuccessNotificationId() == null ? 0 : action.getSuccessNotificationId());
            ps.setLong(2, action.getFailureNotificationId() == null ? 0 : action.getFailureNotificationId());
            ps.setLong(3, action.getActionId());
            AMConnectionPool.executeUpdateStmt(ps);
        }
        catch (Exception e)
        {
            throw new ActionException(ActionsErrorCodesImpl.WEBHOOK_ACTION_UPDATE_DB_ERROR.setInfo("actionID", action.getActionId()), e);//No I18N
        }
        finally
        {
            AMConnectionPool.closePreparedStatement(ps);
        }
    }

    /** Every webhook action. */
    public List<WebHookActionDTO> getWebHookActionDetails() throws Exception
    {
        List<WebHookActionDTO> actions = new ArrayList<>();
        ResultSet rs = null;
        try
        {
            // The LEFT JOIN keeps actions that have no status row, while the inner JOIN with
            // AM_ACTIONPROFILE drops webhook rows without a profile; read errors are not wrapped
            // and go to the caller.
            rs = AMConnectionPool.executeQueryStmt("SELECT p.ID, p.NAME, w.URL, w.HTTPMETHOD, w.HEADERS, w.PARAMS, w.PAYLOAD, w.AUTHTYPE, w.USERNAME, w.PASSWORD, w.OAUTHPROVIDERID, w.TIMEOUT, s.SUCCESS_EMAIL_ACTION_ID, s.ERROR_EMAIL_ACTION_ID "//No I18N
                    + "FROM AM_ACTIONPROFILE p JOIN AM_WEBHOOKACTION w ON w.ID=p.ID LEFT JOIN AM_EXECUTE_ACTION_STATUS s ON s.ID=p.ID");//No I18N
            while (rs.next())
            {
                WebHookActionDTO action = new WebHookActionDTO();
                action.setActionId(rs.getLong(1));
                action.setDisplayName(rs.getString(2));
                action.setUrl(rs.getString(3));
                action.setHttpMethod(rs.getString(4));
                action.setHeaders(rs.getString(5));
                action.setParams(rs.getString(6));
                action.setPayload(rs.getString(7));
                action.setAuthType(rs.getString(8));
                action.setUserName(rs.getString(9));
                action.setPassword(rs.getString(10));
                long provider = rs.getLong(11);
                // wasNull keeps a NULL provider apart from a stored 0; the notification IDs below
                // instead map both 0 and NULL to null.
                action.setOauthProviderId(rs.wasNull() ? null : provider);
                action.setTimeout(rs.getInt(12));
                long success = rs.getLong(13);
                action.setSuccessNotificationId(success == 0 ? null : success);
                long failure = rs.getLong(14);
                action.setFailureNotificationId(failure == 0 ? null : failure);
                actions.add(action);
            }
        }
        finally
        {
            AMConnectionPool.closeResultSet(rs);
        }
        return actions;
    }
}
