package com.me.apm.server.messages;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.DBUtil;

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
        try
        {
            if (DBUtil.update("UPDATE AM_MESSAGES SET STATUS=? WHERE MESSAGEID=?", status, messageId) == 0)//No I18N
            {
                DBUtil.update("INSERT INTO AM_MESSAGES (MESSAGEID, STATUS) VALUES (?,?)", messageId, status);//No I18N
            }
        }
        catch (Exception e)
        {
            AMLog.debug("AMMessagesProvider : " + messageId + " : " + e.getMessage());//No I18N
        }
    }
}
