package com.adventnet.appmanager.server.framework;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.ArrayList;
import java.util.Properties;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.DBUtil;

/**
 * Settings of monitors of the configuration-defined types, kept per type in AM_ARGS_&lt;type id&gt;.
 */
public class NewMonitorUtil
{
    /** The type id (the number in AM_ARGS_&lt;type id&gt;), -1 for an unknown type. */
    public static int getBaseId(String resourceType)
    {
        String typeId = Constants.getTypeId(resourceType);
        return typeId == null ? -1 : Integer.parseInt(typeId.trim());
    }

    /**
     * The monitor's settings (column name to value, empty values left out). Callers name the
     * settings as the monitor configuration spells them ("AccountType"); the database may give the
     * column names folded to lower case, so getProperty and get find a setting whatever its case.
     */
    public static Properties getArgsasProps(String resourceType, Object resourceId)
    {
        Properties props = new CaseInsensitiveProperties();
        int baseId = getBaseId(resourceType);
        if (baseId == -1)
        {
            return props;
        }
        PreparedStatement ps = null;
        ResultSet rs = null;
        try
        {
            ps = AMConnectionPool.getPreparedStatement("SELECT * FROM AM_ARGS_" + baseId + " WHERE RESOURCEID=?");//No I18N
            ps.setLong(1, Long.parseLong(String.valueOf(resourceId).trim()));
            rs = AMConnectionPool.executeQuery(ps);
            if (rs.next())
            {
                ResultSetMetaData meta = rs.getMetaData();
                for (int i = 1; i <= meta.getColumnCount(); i++)
                {
                    String value = rs.getString(i);
                    if (value != null)
                    {
                        props.setProperty(meta.getColumnName(i), value);
                    }
                }
            }
        }
        catch (Exception e)
        {
            AMLog.debug("NewMonitorUtil : getArgsasProps " + resourceType + " " + resourceId + " : " + e.getMessage());//No I18N
        }
        finally
        {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        return props;
    }

    /**
     * Whether a monitor of the type (its type name or display name in AM_ManagedResourceType) has
     * the "host", "port" and "instance" settings of props (host and instance in any case), other
     * than the monitor excludeResourceId (-1 for none); its id is then put in props as
     * EXISTING-RESID.
     */
    public static boolean checkIfMonitorAlreadyExists(Properties props, String type, boolean isEdit, boolean checkInstance, int excludeResourceId, boolean checkDisplayName, boolean checkCredential)
    {
        String resourceType = DBUtil.getSingleValue("SELECT RESOURCETYPE FROM AM_ManagedResourceType WHERE RESOURCETYPE=? OR DISPLAYNAME=?", type, type);//No I18N
        int baseId = getBaseId(resourceType == null ? type : resourceType);
        if (baseId == -1)
        {
            return false;
        }
        String query = "SELECT RESOURCEID FROM AM_ARGS_" + baseId + " WHERE LOWER(HOST)=? AND PORT=? AND RESOURCEID<>?";//No I18N
        String host = props.getProperty("host", "").toLowerCase();//No I18N
        String port = props.getProperty("port", "");//No I18N
        String id = checkInstance
                ? DBUtil.getSingleValue(query + " AND LOWER(INSTANCE)=?", host, port, (long) excludeResourceId, props.getProperty("instance", "").toLowerCase())//No I18N
                : DBUtil.getSingleValue(query, host, port, (long) excludeResourceId);
        if (id == null)
        {
            return false;
        }
        props.setProperty("EXISTING-RESID", id);//No I18N
        return true;
    }

    /** The setting names of a configuration-defined monitor type: the columns of its AM_ARGS_&lt;type id&gt; but RESOURCEID. */
    public static ArrayList<String> getArgsforConfMon(String resourceType)
    {
        ArrayList<String> args = new ArrayList<String>();
        int baseId = getBaseId(resourceType);
        if (baseId == -1)
        {
            return args;
        }
        PreparedStatement ps = null;
        ResultSet rs = null;
        try
        {
            ps = AMConnectionPool.getPreparedStatement("SELECT * FROM AM_ARGS_" + baseId + " WHERE 1=0");//No I18N
            rs = AMConnectionPool.executeQuery(ps);
            ResultSetMetaData meta = rs.getMetaData();
            for (int i = 1; i <= meta.getColumnCount(); i++)
            {
                if (!"RESOURCEID".equalsIgnoreCase(meta.getColumnName(i)))//No I18N
                {
                    args.add(meta.getColumnName(i));
                }
            }
        }
        catch (Exception e)
        {
            AMLog.debug("NewMonitorUtil : getArgsforConfMon " + resourceType + " : " + e.getMessage());//No I18N
        }
        finally
        {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        return args;
    }

    /** Properties whose look-ups fall back to a key differing only in case. */
    private static final class CaseInsensitiveProperties extends Properties
    {
        private static final long serialVersionUID = 1L;

        private Object findKey(Object key)
        {
            if (key instanceof String && !super.containsKey(key))
            {
                for (Object k : keySet())
                {
                    if (k instanceof String && ((String) k).equalsIgnoreCase((String) key))
                    {
                        return k;
                    }
                }
            }
            return key;
        }

        @Override
        public String getProperty(String key)
        {
            return super.getProperty((String) findKey(key));
        }

        @Override
        public synchronized Object get(Object key)
        {
            return super.get(findKey(key));
        }

        @Override
        public synchronized boolean containsKey(Object key)
        {
            return super.containsKey(findKey(key));
        }
    }
}
