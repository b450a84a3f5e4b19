package com.me.apm.server.messages;

import java.sql.PreparedStatement;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;

/**
 * The notices shown to users in the web client, switched on and off by id (AM_MESSAGES:
 * MESSAGEID, STATUS 1 shown / 0 hidden).
 */
public class AMMessagesProvider
{
    public static void enableMessageStatus(String messageId)
    {
        setStatus(messageId, 1);
    }

    public static void disableMessageStatus(String messageId)
    {
        setStatus(messageId, 0);
    }

    private static void setStatus(String messageId, int status)
    {
        PreparedStatement ps = null;
        try
        {
            ps = AMConnectionPool.getPreparedStatement("UPDATE AM_MESSAGES SET STATUS=? WHERE MESSAGEID=?");//No I18N
            ps.setInt(1, status);
            ps.setString(2, messageId);
            if (AMConnectionPool.executeUpdateStmt(ps) == 0)
            {
                AMConnectionPool.closePreparedStatement(ps);
                ps = AMConnectionPool.getPreparedStatement("INSERT INTO AM_MESSAGES (MESSAGEID, STATUS) VALUES (?,?)");//No I18N
                ps.setString(1, messageId);
                ps.setInt(2, status);
                AMConnectionPool.executeUpdateStmt(ps);
            }
        }
        catch (Exception e)
        {
            AMLog.debug("AMMessagesProvider : " + messageId + " : " + e.getMessage());//No I18N
        }
        finally
        {
            AMConnectionPool.closePreparedStatement(ps);
        }
    }
}
