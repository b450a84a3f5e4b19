package com.adventnet.appmanager.util;

import java.sql.PreparedStatement;
import java.util.Map;

import org.json.JSONObject;

import com.adventnet.appmanager.db.AMConnectionPool;

/**
 * The queue of changes that the admin server sends to its managed servers (AM_MAS_SYNC_TASKS):
 * each task names the server ("all" for every one), the request (URI and method) and its data.
 */
public class MASSyncUtil
{
    /** Queues the data (text, or a map sent as JSON) for the servers. */
    public static void addTasktoSync(Object data, String uri, String serverId, String method, int taskType, int priority) throws Exception
    {
        String body = data instanceof Map ? new JSONObject((Map<?, ?>) data).toString() : String.valueOf(data);
        PreparedStatement ps = AMConnectionPool.getPreparedStatement("INSERT INTO AM_MAS_SYNC_TASKS (SERVERID, URI, METHOD, DATA, TASKTYPE, PRIORITY, STATUS, CREATEDTIME) VALUES (?,?,?,?,?,?,?,?)");//No I18N
        try
        {
            ps.setString(1, serverId);
            ps.setString(2, uri);
            ps.setString(3, method);
            ps.setString(4, body);
            ps.setInt(5, taskType);
            ps.setInt(6, priority);
            ps.setString(7, "PENDING");//No I18N
            ps.setLong(8, System.currentTimeMillis());
            AMConnectionPool.executeUpdateStmt(ps);
        }
        finally
        {
            AMConnectionPool.closePreparedStatement(ps);
        }
    }
}
