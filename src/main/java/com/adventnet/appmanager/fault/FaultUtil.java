package com.adventnet.appmanager.fault;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.nms.eventdb.Event;

/**
 * The alarms of monitors, one per entity "resourceid_attributeid" (Alert: ENTITY, SOURCE the
 * resource, CATEGORY the attribute, SEVERITY 1 critical / 4 warning / 5 clear, MMESSAGE, WHO,
 * MODTIME, GROUPNAME).
 */
public class FaultUtil
{
    static final int CRITICAL = 1;
    static final int CLEAR = 5;

    /** The error attributes (AM_ATTRIBUTES named "... Error"), whose alarms are set by actions, not thresholds. */
    public static final List<Integer> ERROR_IDS = loadErrorIds();

    private static List<Integer> loadErrorIds()
    {
        List<Integer> ids = new ArrayList<>();
        for (ArrayList<String> row : DBUtil.getRows("SELECT ATTRIBUTEID FROM AM_ATTRIBUTES WHERE ATTRIBUTE LIKE '%Error'"))//No I18N
        {
            ids.add(Integer.valueOf(row.get(0)));
        }
        return ids;
    }

    /** The event group of the monitor type's alarms: its type, "Server" for servers. */
    public static String getEventGroup(String resourceType, String type)
    {
        return "server".equalsIgnoreCase(type) || "SYS".equalsIgnoreCase(type) ? "Server" : resourceType;//No I18N
    }

    /** Records the event as the entity's alarm (the event's properties entity, source, category, severity, text, time, groupName). */
    public static void addEvent(Event event, String type, String resourceType)
    {
        Properties p = event.getProperties();
        PreparedStatement ps = null;
        try
        {
            String entity = p.getProperty("entity");//No I18N
            ps = AMConnectionPool.getPreparedStatement("INSERT INTO Alert (ENTITY, SOURCE, CATEGORY, SEVERITY, MMESSAGE, WHO, MODTIME, GROUPNAME) VALUES (?,?,?,?,?,?,?,?)");//No I18N
            ps.setString(1, entity);
            ps.setString(2, p.getProperty("source"));//No I18N
            ps.setString(3, p.getProperty("category"));//No I18N
            ps.setInt(4, Integer.parseInt(p.getProperty("severity", String.valueOf(CLEAR)).trim()));//No I18N
            ps.setString(5, p.getProperty("text"));//No I18N
            ps.setString(6, p.getProperty("who", "System"));//No I18N
            ps.setLong(7, Long.parseLong(p.getProperty("time", String.valueOf(System.currentTimeMillis())).trim()));//No I18N
            ps.setString(8, p.getProperty("groupName", getEventGroup(resourceType, type)));//No I18N
            deleteAlertsForEntity(entity);
            AMConnectionPool.executeUpdateStmt(ps);
        }
        catch (Exception e)
        {
            AMLog.debug("FaultUtil : addEvent : " + e.getMessage());//No I18N
        }
        finally
        {
            AMConnectionPool.closePreparedStatement(ps);
        }
    }

    /** SEVERITY, MESSAGE and MODTIME of the entity's alarm (as text), null when it has none. */
    public static HashMap<String, String> getEventFromCache(String entity)
    {
        PreparedStatement ps = null;
        ResultSet rs = null;
        try
        {
            ps = AMConnectionPool.getPreparedStatement("SELECT SEVERITY, MMESSAGE, MODTIME FROM Alert WHERE ENTITY=?");//No I18N
            ps.setString(1, entity);
            rs = AMConnectionPool.executeQuery(ps);
            if (!rs.next())
            {
                return null;
            }
            HashMap<String, String> event = new HashMap<>();
            event.put("SEVERITY", rs.getString(1));//No I18N
            event.put("MESSAGE", rs.getString(2));//No I18N
            event.put("MODTIME", rs.getString(3));//No I18N
            return event;
        }
        catch (Exception e)
        {
            AMLog.debug("FaultUtil : getEventFromCache " + entity + " : " + e.getMessage());//No I18N
            return null;
        }
        finally
        {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
    }

    private static void run(String sql, String value)
    {
        try
        {
            DBUtil.update(sql, value);
        }
        catch (Exception e)
        {
            AMLog.debug("FaultUtil : " + sql + " " + value + " : " + e.getMessage());//No I18N
        }
    }

    /** Sets the entity's alarm to clear. */
    public static void clearAlert(String entity)
    {
        run("UPDATE Alert SET SEVERITY=" + CLEAR + " WHERE ENTITY=?", entity);//No I18N
    }

    public static void deleteAlertsForEntity(String entity)
    {
        run("DELETE FROM Alert WHERE ENTITY=?", entity);//No I18N
    }

    public static void deleteAlertsForResource(String resourceId)
    {
        run("DELETE FROM Alert WHERE SOURCE=?", resourceId);//No I18N
    }

    /**
     * The monitor's health from its attributes' alarms (root-cause analysis over AM_ATTRIBUTES of
     * the type, leaving out availability and health): the worst severity, clear when none.
     */
    public static int getHealthAfterRCA(int resourceId, String resourceType, long time)
    {
        PreparedStatement ps = null;
        ResultSet rs = null;
        try
        {
            ps = AMConnectionPool.getPreparedStatement("SELECT MIN(a.SEVERITY) FROM Alert a JOIN AM_ATTRIBUTES att ON CAST(a.CATEGORY AS BIGINT)=att.ATTRIBUTEID WHERE a.SOURCE=? AND att.RESOURCETYPE=? AND att.TYPE NOT IN (1,2)");//No I18N
            ps.setString(1, String.valueOf(resourceId));
            ps.setString(2, resourceType);
            rs = AMConnectionPool.executeQuery(ps);
            if (rs.next() && rs.getString(1) != null)
            {
                return rs.getInt(1);
            }
        }
        catch (Exception e)
        {
            AMLog.debug("FaultUtil : getHealthAfterRCA " + resourceId + " : " + e.getMessage());//No I18N
            throw new IllegalStateException("FaultUtil : getHealthAfterRCA " + resourceId, e);//No I18N
        }
        finally
        {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        return CLEAR;
    }
}
