package com.adventnet.appmanager.server.framework.credentialManager;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.NewMonitorUtil;
import com.adventnet.appmanager.util.DBUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.Savepoint;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * The credential manager: named sets of sign-in values (AM_CREDENTIALMANAGER_VALUES, one row per
 * value) that monitors take their settings from, and which monitors use which set.
 */
public class CredentialManagerUtil
{
    /** The stored values of the credential (value name to value); empty for -1 or an unknown id. */
    public Properties rowNameVsValue(long credentialId)
    {
        Properties values = new Properties();
        for (ArrayList<String> row : DBUtil.getRows("SELECT ROWNAME, ROWVALUE FROM AM_CREDENTIALMANAGER_VALUES WHERE CREDENTIALID=?", credentialId))//No I18N
        {
            if (row.get(0) != null && row.get(1) != null)
            {
                values.setProperty(row.get(0), row.get(1));
            }
        }
        return values;
    }

    /** The values of the credential chosen for a monitor, with its id as "cmValue". */
    public Properties getPropertiesFromCMSelected(String credentialId)
    {
        Properties values = rowNameVsValue(Long.parseLong(credentialId.trim()));
        values.setProperty("cmValue", credentialId.trim());
        return values;
    }

    /** Records that the monitor takes its settings from the credential. */
    public void addToCredentialToResourceMap(long credentialId, int resourceId)
    {
        try
        {
            DBUtil.update("INSERT INTO AM_CREDENTIALMANAGER_RESOURCE_MAPPING (CREDENTIALID, RESOURCEID) VALUES (?, ?) ON CONFLICT DO NOTHING", credentialId, (long) resourceId);//No I18N
        }
        catch (Exception e)
        {
            AMLog.debug("CredentialManagerUtil : addToCredentialToResourceMap " + credentialId + " " + resourceId + " : " + e.getMessage());//No I18N
        }
    }

    /**
     * Writes the monitor's settings (the type's argument names, values taken from values whatever
     * the case of their names) as its row of AM_ARGS_&lt;type id&gt;, on the given connection or,
     * for null, the pool's.
     */
    public void updateArgumentsforResource(Connection connection, ArrayList args, int resourceId, String resourceType, Properties values)
    {
        int baseId = NewMonitorUtil.getBaseId(resourceType);
        if (baseId == -1 || args == null || args.isEmpty())
        {
            AMLog.debug("CredentialManagerUtil : updateArgumentsforResource : no arguments for type " + resourceType);//No I18N
            return;
        }
        List<String> columns = new ArrayList<String>();
        for (Object arg : args)
        {
            if (String.valueOf(arg).matches("\\w+"))//No I18N
            {
                columns.add(String.valueOf(arg));
            }
        }
        StringBuilder names = new StringBuilder("RESOURCEID");//No I18N
        StringBuilder marks = new StringBuilder("?");
        for (String column : columns)
        {
            names.append(", ").append(column);
            marks.append(", ?");
        }
        PreparedStatement delete = null;
        PreparedStatement insert = null;
        Connection conn = null;
        boolean autoCommit = true;
        Savepoint savepoint = null;
        try
        {
            String deleteQuery = "DELETE FROM AM_ARGS_" + baseId + " WHERE RESOURCEID=?";//No I18N
            String insertQuery = "INSERT INTO AM_ARGS_" + baseId + " (" + names + ") VALUES (" + marks + ")";//No I18N
            delete = connection != null ? connection.prepareStatement(deleteQuery) : AMConnectionPool.getPreparedStatement(deleteQuery);
            insert = connection != null ? connection.prepareStatement(insertQuery) : AMConnectionPool.getPreparedStatement(insertQuery);
            conn = delete.getConnection();
            autoCommit = conn.getAutoCommit();
            if (autoCommit)
            {
                conn.setAutoCommit(false);
            }
            savepoint = conn.setSavepoint();
            delete.setLong(1, resourceId);
            delete.executeUpdate();
            insert.setLong(1, resourceId);
            for (int i = 0; i < columns.size(); i++)
            {
                insert.setString(i + 2, value(values, columns.get(i)));
            }
            insert.executeUpdate();
            if (autoCommit)
            {
                conn.commit();
            }
        }
        catch (Exception e)
        {
            if (savepoint != null)
            {
                try
                {
                    conn.rollback(savepoint);
                }
                catch (Exception re)
                {
                    AMLog.debug("CredentialManagerUtil : updateArgumentsforResource rollback " + resourceId + " : " + re.getMessage());//No I18N
                }
            }
            AMLog.debug("CredentialManagerUtil : updateArgumentsforResource " + resourceId + " : " + e.getMessage());//No I18N
        }
        finally
        {
            if (conn != null && autoCommit)
            {
                try
                {
                    conn.setAutoCommit(true);
                }
                catch (Exception ae)
                {
                    AMLog.debug("CredentialManagerUtil : updateArgumentsforResource autocommit " + resourceId + " : " + ae.getMessage());//No I18N
                }
            }
            AMConnectionPool.closePreparedStatement(delete);
            AMConnectionPool.closePreparedStatement(insert);
        }
    }

    private static String value(Properties values, String name)
    {
        if (values.getProperty(name) != null)
        {
            return values.getProperty(name);
        }
        for (String key : values.stringPropertyNames())
        {
            if (key.equalsIgnoreCase(name))
            {
                return values.getProperty(key);
            }
        }
        return null;
    }
}
