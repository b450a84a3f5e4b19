package com.adventnet.appmanager.util;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;

/**
 * Reads and writes the application-monitoring tables: the global and server settings
 * (AM_GLOBALCONFIG, AM_SERVERCONFIG, both NAME/VALUE), the monitors (AM_ManagedObject) and their
 * tree (AM_PARENTCHILDMAPPER), and the schema changes that the upgrade steps make.
 */
public class DBUtil
{
    /** The configuration details of monitors, by resource id, as the data collection keeps them. */
    public static Map<String, HashMap<String, String>> configdetailsCache = new ConcurrentHashMap<String, HashMap<String, String>>();
    /** The operating system of each EC2 instance monitor, by resource id, as AM_Amazon_EC2InstanceOSMAPPING holds it. */
    public static Map<String, String> ec2InstanceOSMapping = loadEc2InstanceOSMapping();
    /** Values of AM_GLOBALCONFIG read so far, by name. */
    private static Map<String, String> globalConfigCache = new ConcurrentHashMap<String, String>();

    private static Map<String, String> loadEc2InstanceOSMapping()
    {
        Map<String, String> mapping = new ConcurrentHashMap<String, String>();
        for (ArrayList<String> row : getRows("SELECT RESOURCEID, INSTANCEOS FROM AM_Amazon_EC2InstanceOSMAPPING"))//No I18N
        {
            if (row.get(0) != null && row.get(1) != null)
            {
                mapping.put(row.get(0), row.get(1));
            }
        }
        return mapping;
    }

    // ---------------------------------------------------------------- plain queries

    /** The first column of the first row, or null. */
    public static String getSingleDataFromDB(String query)
    {
        return DBQueryUtil.getStringResponseForQuery(query);
    }

    /** Binds the parameters to the statement in order. */
    private static void bind(PreparedStatement ps, Object... params) throws SQLException
    {
        for (int i = 0; i < params.length; i++)
        {
            ps.setObject(i + 1, params[i]);
        }
    }

    /** The first column of the first row the query gives for the parameters, null when none or on error. */
    public static String getSingleValue(String query, Object... params)
    {
        List<String> values = getColumnValues(query, params);
        return values.isEmpty() ? null : values.get(0);
    }

    /** The first column of every row the query gives for the parameters, none on error. */
    public static List<String> getColumnValues(String query, Object... params)
    {
        List<String> values = new ArrayList<String>();
        PreparedStatement ps = null;
        ResultSet rs = null;
        try
        {
            ps = AMConnectionPool.getPreparedStatement(query);
            bind(ps, params);
            rs = AMConnectionPool.executeQuery(ps);
            while (rs.next())
            {
                values.add(rs.getString(1));
            }
        }
        catch (Exception e)
        {
            AMLog.debug("DBUtil : " + query + " : " + e.getMessage());//No I18N
        }
        finally
        {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        return values;
    }

    public static int update(String query, Object... params) throws SQLException
    {
        PreparedStatement ps = null;
        try
        {
            ps = AMConnectionPool.getPreparedStatement(query);
            bind(ps, params);
            return AMConnectionPool.executeUpdateStmt(ps);
        }
        finally
        {
            AMConnectionPool.closePreparedStatement(ps);
        }
    }

    /** The number that a count query gives, 0 on error. */
    public static int getCount(String query)
    {
        String value = getSingleDataFromDB(query);
        return value == null ? 0 : (int) Double.parseDouble(value);
    }

    /** Each row of the query as a list of its column values. */
    public static ArrayList<ArrayList<String>> getRows(String query)
    {
        ArrayList<ArrayList<String>> rows = new ArrayList<ArrayList<String>>();
        ResultSet rs = null;
        try
        {
            rs = AMConnectionPool.executeQueryStmt(query);
            addRows(rs, rows);
        }
        catch (Exception e)
        {
            AMLog.debug("DBUtil : getRows : " + query + " : " + e.getMessage());//No I18N
        }
        finally
        {
            AMConnectionPool.closeResultSet(rs);
        }
        return rows;
    }

    /** Each row the query gives for the parameters, as a list of its column values; none on error. */
    public static ArrayList<ArrayList<String>> getRows(String query, Object... params)
    {
        ArrayList<ArrayList<String>> rows = new ArrayList<ArrayList<String>>();
        PreparedStatement ps = null;
        ResultSet rs = null;
        try
        {
            ps = AMConnectionPool.getPreparedStatement(query);
            bind(ps, params);
            rs = AMConnectionPool.executeQuery(ps);
            addRows(rs, rows);
        }
        catch (Exception e)
        {
            AMLog.debug("DBUtil : getRows : " + query + " : " + e.getMessage());//No I18N
        }
        finally
        {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        return rows;
    }

    private static void addRows(ResultSet rs, ArrayList<ArrayList<String>> rows) throws SQLException
    {
        int columns = rs.getMetaData().getColumnCount();
        while (rs.next())
        {
            ArrayList<String> row = new ArrayList<String>();
            for (int i = 1; i <= columns; i++)
            {
                row.add(rs.getString(i));
            }
            rows.add(row);
        }
    }

    /** "COLUMN IN (a,b,...)" for the values given, or a condition that holds for no row when there are none. */
    public static String getCondition(String column, Collection<?> values)
    {
        return DBQueryUtil.getConditionWithoutQuotes(column, values);
    }

    /** "('a','b',...)" for the names given. */
    public static String getInConditonQueryfromList(List<String> values)
    {
        StringBuilder sb = new StringBuilder("(");
        for (int i = 0; i < values.size(); i++)
        {
            if (i > 0)
            {
                sb.append(',');
            }
            sb.append('\'').append(values.get(i).replace("'", "''")).append('\'');
        }
        if (values.isEmpty())
        {
            sb.append("''");
        }
        return sb.append(')').toString();
    }

    /** Escapes the LIKE wildcards of a search text. */
    public static String escapeDBWildChars(String text)
    {
        if (text == null)
        {
            return null;
        }
        return text.replace("\\", "\\\\").replace("%", "\\%").replace("_", "\\_").replace("'", "''");
    }

    // ---------------------------------------------------------------- AM_GLOBALCONFIG

    public static boolean hasGlobalConfigValue(String name)
    {
        return getGlobalConfigValuesFromDB(name) != null;
    }

    public static String getGlobalConfigValue(String name)
    {
        String value = getGlobalConfigValuesFromDB(name);
        if (value != null)
        {
            globalConfigCache.put(name, value);
        }
        return value;
    }

    /** The value as stored, null when the name has no row. */
    public static String getGlobalConfigValuesFromDB(String name)
    {
        return getSingleValue("SELECT VALUE FROM AM_GLOBALCONFIG WHERE NAME=?", name);//No I18N
    }

    public static boolean getGlobalConfigValueasBoolean(String name)
    {
        return Boolean.parseBoolean(getGlobalConfigValue(name));
    }

    public static boolean getGlobalConfigValueAsBooleanFromDB(String name)
    {
        return Boolean.parseBoolean(getGlobalConfigValuesFromDB(name));
    }

    public static boolean getGlobalConfigValueasBooleanFromCache(String name)
    {
        String value = globalConfigCache.get(name);
        if (value == null)
        {
            value = getGlobalConfigValue(name);
        }
        return Boolean.parseBoolean(value);
    }

    public static void insertIntoGlobalConfig(String name, String value)
    {
        try
        {
            update("INSERT INTO AM_GLOBALCONFIG (NAME, VALUE) VALUES (?, ?)", name, value);//No I18N
            globalConfigCache.put(name, value);
        }
        catch (Exception e)
        {
            AMLog.debug("DBUtil : insertIntoGlobalConfig : " + name + " : " + e.getMessage());//No I18N
        }
    }

    public static void updateGlobalConfigValue(String name, String value)
    {
        try
        {
            update("UPDATE AM_GLOBALCONFIG SET VALUE=? WHERE NAME=?", value, name);//No I18N
            globalConfigCache.put(name, value);
        }
        catch (Exception e)
        {
            AMLog.debug("DBUtil : updateGlobalConfigValue : " + name + " : " + e.getMessage());//No I18N
        }
    }

    public static void insertOrUpdateGlobalConfigValue(String name, String value)
    {
        if (hasGlobalConfigValue(name))
        {
            updateGlobalConfigValue(name, value);
        }
        else
        {
            insertIntoGlobalConfig(name, value);
        }
    }

    /** Inserts the value only when the name has no row yet. */
    public static void checkAndInsertGlobalConfigValue(String name, String value)
    {
        if (!hasGlobalConfigValue(name))
        {
            insertIntoGlobalConfig(name, value);
        }
    }

    public static void deleteGlobalConfigValue(String name)
    {
        try
        {
            update("DELETE FROM AM_GLOBALCONFIG WHERE NAME=?", name);//No I18N
        }
        catch (Exception e)
        {
            AMLog.debug("DBUtil : deleteGlobalConfigValue : " + name + " : " + e.getMessage());//No I18N
        }
        globalConfigCache.remove(name);
    }

    // ---------------------------------------------------------------- AM_SERVERCONFIG

    public static String getServerConfigValue(String name)
    {
        return getSingleValue("SELECT VALUE FROM AM_SERVERCONFIG WHERE NAME=?", name);//No I18N
    }

    public static boolean getServerConfigValueasBoolean(String name)
    {
        return Boolean.parseBoolean(getServerConfigValue(name));
    }

    /** Sets the value, adding the row when the name has none. */
    public static void updateServerConfigValue(String name, String value)
    {
        try
        {
            if (update("UPDATE AM_SERVERCONFIG SET VALUE=? WHERE NAME=?", value, name) == 0)//No I18N
            {
                update("INSERT INTO AM_SERVERCONFIG (NAME, VALUE) VALUES (?, ?)", name, value);//No I18N
            }
        }
        catch (Exception e)
        {
            AMLog.debug("DBUtil : updateServerConfigValue : " + name + " : " + e.getMessage());//No I18N
        }
    }

    public static void deleteServerConfigValue(String name)
    {
        try
        {
            update("DELETE FROM AM_SERVERCONFIG WHERE NAME=?", name);//No I18N
        }
        catch (Exception e)
        {
            AMLog.debug("DBUtil : deleteServerConfigValue : " + name + " : " + e.getMessage());//No I18N
        }
    }

    // ---------------------------------------------------------------- schema

    public static boolean isTableExists(String tableName)
    {
        try
        {
            DatabaseMetaData meta = AMConnectionPool.getConnection().getMetaData();
            for (String name : new String[] {tableName, tableName.toLowerCase(), tableName.toUpperCase()})
            {
                try (ResultSet rs = meta.getTables(null, null, name, new String[] {"TABLE", "PARTITIONED TABLE"}))//No I18N
                {
                    if (rs.next())
                    {
                        return true;
                    }
                }
            }
        }
        catch (Exception e)
        {
            AMLog.debug("DBUtil : isTableExists : " + tableName + " : " + e.getMessage());//No I18N
        }
        return false;
    }

    public static boolean isColumnExists(String tableName, String columnName)
    {
        ResultSet rs = null;
        try
        {
            rs = AMConnectionPool.executeQueryStmt("SELECT * FROM " + tableName + " WHERE 1=2");//No I18N
            java.sql.ResultSetMetaData meta = rs.getMetaData();
            for (int i = 1; i <= meta.getColumnCount(); i++)
            {
                if (meta.getColumnName(i).equalsIgnoreCase(columnName))
                {
                    return true;
                }
            }
        }
        catch (Exception e)
        {
            AMLog.debug("DBUtil : isColumnExists : " + tableName + "." + columnName + " : " + e.getMessage());//No I18N
        }
        finally
        {
            AMConnectionPool.closeResultSet(rs);
        }
        return false;
    }

    public static void addColumn(String tableName, String columnName, String type, String size, String defaultValue)
    {
        addColumn(tableName, columnName, type, size, defaultValue, false);
    }

    /**
     * Adds a column: type, size in brackets when given, then the default clause as written. With
     * checkExists the column is added only when the table does not have it yet.
     */
    public static void addColumn(String tableName, String columnName, String type, String size, String defaultValue, boolean checkExists)
    {
        try
        {
            addColumn(tableName, columnName, type, size, defaultValue, checkExists, false);
        }
        catch (SQLException e)
        {
            // not thrown when throwError is false
        }
    }

    /** As above; with throwError a failing ALTER is thrown to the caller rather than logged. */
    public static void addColumn(String tableName, String columnName, String type, String size, String defaultValue, boolean checkExists, boolean throwError) throws SQLException
    {
        if (checkExists && isColumnExists(tableName, columnName))
        {
            return;
        }
        StringBuilder sql = new StringBuilder("ALTER TABLE ").append(tableName).append(" ADD ");//No I18N
        sql.append(DBQueryUtil.escapeDBColumn(columnName)).append(' ').append(type);
        if (size != null && size.trim().length() > 0)
        {
            sql.append('(').append(size).append(')');
        }
        if (defaultValue != null && defaultValue.trim().length() > 0)
        {
            sql.append(' ').append(defaultValue.trim());
        }
        try
        {
            AMConnectionPool.executeUpdateStmt(sql.toString());
        }
        catch (SQLException e)
        {
            AMLog.debug("DBUtil : addColumn : " + sql + " : " + e.getMessage());//No I18N
            if (throwError)
            {
                throw e;
            }
        }
    }

    public static void dropColumn(String tableName, String columnName)
    {
        dropColumns(tableName, new String[] {columnName});
    }

    /** Drops the columns that the table has; returns whether all went. */
    public static boolean dropColumns(String tableName, String[] columns)
    {
        boolean dropped = true;
        for (String column : columns)
        {
            if (!isColumnExists(tableName, column))
            {
                continue;
            }
            try
            {
                AMConnectionPool.executeUpdateStmt("ALTER TABLE " + tableName + " DROP COLUMN " + DBQueryUtil.escapeDBColumn(column));//No I18N
            }
            catch (Exception e)
            {
                dropped = false;
                AMLog.debug("DBUtil : dropColumns : " + tableName + "." + column + " : " + e.getMessage());//No I18N
            }
        }
        return dropped;
    }

    /** The names of the foreign-key constraints of the table. */
    public static List<String> getTableForeignConstraints(String tableName)
    {
        List<String> constraints = new ArrayList<String>();
        try
        {
            DatabaseMetaData meta = AMConnectionPool.getConnection().getMetaData();
            for (String name : new String[] {tableName, tableName.toLowerCase(), tableName.toUpperCase()})
            {
                try (ResultSet rs = meta.getImportedKeys(null, null, name))
                {
                    while (rs.next())
                    {
                        String fk = rs.getString("FK_NAME");//No I18N
                        if (fk != null && !constraints.contains(fk))
                        {
                            constraints.add(fk);
                        }
                    }
                }
                if (!constraints.isEmpty())
                {
                    break;
                }
            }
        }
        catch (Exception e)
        {
            AMLog.debug("DBUtil : getTableForeignConstraints : " + tableName + " : " + e.getMessage());//No I18N
        }
        return constraints;
    }

    /**
     * Sets the column of the AM_ARGS table of the type for every monitor of it, once: the global
     * config key records that it was done.
     */
    public static void updateARGSColumnValue(String resourceType, String columnName, String value, String globalConfigKey)
    {
        if (hasGlobalConfigValue(globalConfigKey))
        {
            return;
        }
        try
        {
            String typeId = Constants.getTypeId(resourceType);
            if (typeId == null)
            {
                return;
            }
            update("UPDATE AM_ARGS_" + typeId + " SET " + DBQueryUtil.escapeDBColumn(columnName) + "=?", value);//No I18N
            insertIntoGlobalConfig(globalConfigKey, "true");//No I18N
        }
        catch (Exception e)
        {
            AMLog.debug("DBUtil : updateARGSColumnValue : " + resourceType + "." + columnName + " : " + e.getMessage());//No I18N
        }
    }

    // ---------------------------------------------------------------- monitors

    public static String getResourceType(String resourceId)
    {
        return getSingleValue("SELECT TYPE FROM AM_ManagedObject WHERE RESOURCEID=?", Long.parseLong(resourceId));//No I18N
    }

    public static String getMonitorTypeforResourceID(int resourceId)
    {
        return getSingleValue("SELECT TYPE FROM AM_ManagedObject WHERE RESOURCEID=?", resourceId);//No I18N
    }

    public static String getDisplaynameforResourceID(String resourceId)
    {
        return getSingleValue("SELECT DISPLAYNAME FROM AM_ManagedObject WHERE RESOURCEID=?", Long.parseLong(resourceId));//No I18N
    }

    public static String getResourceIdForResourceName(String resourceName)
    {
        return getSingleValue("SELECT RESOURCEID FROM AM_ManagedObject WHERE RESOURCENAME=?", resourceName);//No I18N
    }

    /** "resourcename", "displayname", "type" and "targetAddress" (the resource name) of the monitor. */
    public static Properties getResourceNameandType(long resourceId)
    {
        Properties props = new Properties();
        PreparedStatement ps = null;
        ResultSet rs = null;
        try
        {
            ps = AMConnectionPool.getPreparedStatement("SELECT RESOURCENAME, DISPLAYNAME, TYPE FROM AM_ManagedObject WHERE RESOURCEID=?");//No I18N
            ps.setLong(1, resourceId);
            rs = AMConnectionPool.executeQuery(ps);
            if (rs.next())
            {
                putIfNotNull(props, "resourcename", rs.getString(1));//No I18N
                putIfNotNull(props, "targetAddress", rs.getString(1));//No I18N
                putIfNotNull(props, "displayname", rs.getString(2));//No I18N
                putIfNotNull(props, "type", rs.getString(3));//No I18N
            }
        }
        catch (Exception e)
        {
            AMLog.debug("DBUtil : getResourceNameandType : " + resourceId + " : " + e.getMessage());//No I18N
        }
        finally
        {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        return props;
    }

    private static void putIfNotNull(Properties props, String key, String value)
    {
        if (value != null)
        {
            props.setProperty(key, value);
        }
    }

    /** The id of the monitor type (AM_MONITOR_TYPES.TYPEID) as text, "-1" when unknown. */
    public static String getBaseId(String resourceType)
    {
        String typeId = Constants.getTypeId(resourceType);
        return typeId == null ? "-1" : typeId;
    }

    /** The DCSTARTED state of the monitor, -1 when unknown. */
    public static int getDCStarted(int resourceId)
    {
        String value = getSingleValue("SELECT DCSTARTED FROM AM_ManagedObject WHERE RESOURCEID=?", resourceId);//No I18N
        return value == null ? -1 : Integer.parseInt(value.trim());
    }

    public static boolean isUnManaged(String resourceId)
    {
        return getSingleValue("SELECT RESID FROM AM_UnManagedNodes WHERE RESID=?", Long.parseLong(resourceId.trim())) != null;//No I18N
    }

    /** The latest COLLECTIONTIME of the monitor's AM_ManagedObjectData rows, 0 when it has none. */
    public static Long getMonitorLastDataCollectionTime(int resourceId)
    {
        String value = getSingleValue("SELECT MAX(COLLECTIONTIME) FROM AM_ManagedObjectData WHERE RESID=?", resourceId);//No I18N
        return value == null ? 0L : Long.valueOf(value);
    }

    public static Vector<String> getResIdsOfGivenResTypes(List<String> resourceTypes)
    {
        Vector<String> ids = new Vector<String>();
        for (String type : resourceTypes)
        {
            ids.addAll(getColumnValues("SELECT RESOURCEID FROM AM_ManagedObject WHERE TYPE=?", type));//No I18N
        }
        return ids;
    }

    public static Vector<String> getResIdsOfGivenResTypes(String resourceType)
    {
        return new Vector<String>(getColumnValues("SELECT RESOURCEID FROM AM_ManagedObject WHERE TYPE=?", resourceType));//No I18N
    }

    public static ArrayList<String> getChildIdsFromParentChildMapper(int parentId)
    {
        return new ArrayList<String>(getColumnValues("SELECT CHILDID FROM AM_PARENTCHILDMAPPER WHERE PARENTID=?", parentId));//No I18N
    }

    public static Vector<String> getChildMonitors(int parentId)
    {
        return new Vector<String>(getColumnValues("SELECT CHILDID FROM AM_PARENTCHILDMAPPER WHERE PARENTID=?", parentId));//No I18N
    }

    /** The children of all the monitors given. */
    public static Vector<String> getChildMonitors(Vector<?> parentIds)
    {
        Vector<String> children = new Vector<String>();
        for (Object parentId : parentIds)
        {
            children.addAll(getChildMonitors(Integer.parseInt(String.valueOf(parentId).trim())));
        }
        return children;
    }

    /** The children of the monitor that are of the given type. */
    public static Vector<String> getChildMonitorsMatchingType(String parentId, String childType)
    {
        return new Vector<String>(getColumnValues("SELECT pcm.CHILDID FROM AM_PARENTCHILDMAPPER pcm JOIN AM_ManagedObject mo ON mo.RESOURCEID=pcm.CHILDID WHERE pcm.PARENTID=? AND mo.TYPE=?", Long.parseLong(parentId), childType));//No I18N
    }

    /** The display names of the children of the given type, comma separated. */
    public static String getChildMODisplayNames(String parentId, String childType)
    {
        List<String> names = getColumnValues("SELECT mo.DISPLAYNAME FROM AM_PARENTCHILDMAPPER pcm JOIN AM_ManagedObject mo ON mo.RESOURCEID=pcm.CHILDID WHERE pcm.PARENTID=? AND mo.TYPE=?", Long.parseLong(parentId), childType);//No I18N
        return String.join(",", names);
    }

    /**
     * Adds to ids every monitor under the group (sub-groups walked down), of the given type when one
     * is named.
     */
    public static void getAllChildsinTree(Vector<Integer> ids, int groupId, String resourceType)
    {
        getAllChildsinTree(ids, groupId, resourceType, new java.util.HashSet<Integer>());
    }

    private static void getAllChildsinTree(Vector<Integer> ids, int groupId, String resourceType, java.util.Set<Integer> seen)
    {
        if (!seen.add(groupId))
        {
            return;
        }
        PreparedStatement ps = null;
        ResultSet rs = null;
        List<Integer> subGroups = new ArrayList<Integer>();
        try
        {
            ps = AMConnectionPool.getPreparedStatement("SELECT mo.RESOURCEID, mo.TYPE FROM AM_PARENTCHILDMAPPER pcm JOIN AM_ManagedObject mo ON mo.RESOURCEID=pcm.CHILDID WHERE pcm.PARENTID=?");//No I18N
            ps.setInt(1, groupId);
            rs = AMConnectionPool.executeQuery(ps);
            while (rs.next())
            {
                int id = rs.getInt(1);
                String type = rs.getString(2);
                if ("HAI".equals(type))//No I18N
                {
                    subGroups.add(id);
                }
                else if ((resourceType == null || resourceType.isEmpty() || resourceType.equals(type)) && !ids.contains(id))
                {
                    ids.add(id);
                }
            }
        }
        catch (Exception e)
        {
            AMLog.debug("DBUtil : getAllChildsinTree : " + groupId + " : " + e.getMessage());//No I18N
        }
        finally
        {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        for (Integer sub : subGroups)
        {
            getAllChildsinTree(ids, sub, resourceType, seen);
        }
    }

    public static boolean isParentChildMapped(int parentId, int childId)
    {
        return getSingleValue("SELECT CHILDID FROM AM_PARENTCHILDMAPPER WHERE PARENTID=? AND CHILDID=?", parentId, childId) != null;//No I18N
    }

    public static void insertParentChildMapper(int parentId, int childId)
    {
        try
        {
            update("INSERT INTO AM_PARENTCHILDMAPPER (PARENTID, CHILDID) VALUES (?, ?)", parentId, childId);//No I18N
        }
        catch (Exception e)
        {
            AMLog.debug("DBUtil : insertParentChildMapper : " + parentId + "," + childId + " : " + e.getMessage());//No I18N
        }
    }

    /** Adds the AM_RCAMAPPER rows that tie each attribute of each monitor to the monitor's health. */
    public static void addEntriesInRCAMapper(List<?> resourceIds, List<?> attributeIds, int healthId)
    {
        PreparedStatement ps = null;
        try
        {
            ps = AMConnectionPool.getPreparedStatement("INSERT INTO AM_RCAMAPPER (PARENTRESOURCEID, PARENT_RESOURCEATTRIBUTEMAPPERID, CHILDRESOURCEID, CHILD_RESOURCEATTRIBUTEMAPPERID) VALUES (?, ?, ?, ?)");//No I18N
            for (Object resourceId : resourceIds)
            {
                long resId = Long.parseLong(String.valueOf(resourceId));
                for (Object attributeId : attributeIds)
                {
                    ps.setLong(1, resId);
                    ps.setInt(2, healthId);
                    ps.setLong(3, resId);
                    ps.setInt(4, Integer.parseInt(String.valueOf(attributeId)));
                    ps.addBatch();
                }
            }
            AMConnectionPool.executeBatch(ps);
        }
        catch (Exception e)
        {
            AMLog.debug("DBUtil : addEntriesInRCAMapper : " + e.getMessage());//No I18N
        }
        finally
        {
            AMConnectionPool.closePreparedStatement(ps);
        }
    }

    /**
     * Writes the host's configuration values into AM_HOST_CONFIG_INFO, one row per attribute (named
     * in AM_ATTRIBUTES). With markLatest the earlier rows of the attribute lose the LATEST flag.
     */
    public static void insertHostConfigurationDetails(Map<String, String> details, int resourceId, long collectionTime, boolean markLatest)
    {
        PreparedStatement clear = null;
        PreparedStatement insert = null;
        try
        {
            clear = AMConnectionPool.getPreparedStatement("UPDATE AM_HOST_CONFIG_INFO SET LATEST=0 WHERE RESOURCEID=? AND ATTRIBUTEID=? AND LATEST=1");//No I18N
            insert = AMConnectionPool.getPreparedStatement("INSERT INTO AM_HOST_CONFIG_INFO (RESOURCEID, ATTRIBUTEID, VALUE, COLLECTIONTIME, LATEST) VALUES (?, ?, ?, ?, ?)");//No I18N
            for (Map.Entry<String, String> entry : details.entrySet())
            {
                String attributeId = getSingleValue("SELECT ATTRIBUTEID FROM AM_ATTRIBUTES WHERE ATTRIBUTE=?", entry.getKey());//No I18N
                if (attributeId == null || entry.getValue() == null)
                {
                    continue;
                }
                int attId = Integer.parseInt(attributeId);
                if (markLatest)
                {
                    clear.setInt(1, resourceId);
                    clear.setInt(2, attId);
                    clear.executeUpdate();
                }
                insert.setInt(1, resourceId);
                insert.setInt(2, attId);
                insert.setString(3, entry.getValue());
                insert.setLong(4, collectionTime);
                insert.setInt(5, markLatest ? 1 : 0);
                insert.executeUpdate();
            }
        }
        catch (Exception e)
        {
            AMLog.debug("DBUtil : insertHostConfigurationDetails : " + resourceId + " : " + e.getMessage());//No I18N
        }
        finally
        {
            AMConnectionPool.closePreparedStatement(clear);
            AMConnectionPool.closePreparedStatement(insert);
        }
    }

    // ---------------------------------------------------------------- users, actions, thresholds

    public static String getUserID(String userName)
    {
        return getSingleValue("SELECT USERID FROM AM_UserPasswordTable WHERE USERNAME=?", userName);//No I18N
    }

    /** Whether the user is in the DELEGATEDADMIN group. */
    public static boolean isDelegatedAdmin(String userName)
    {
        return getSingleValue("SELECT USERNAME FROM AM_UserGroupTable WHERE USERNAME=? AND GROUPNAME='DELEGATEDADMIN'", userName) != null;//No I18N
    }

    public static String returnThresholdName(long thresholdId)
    {
        return getSingleValue("SELECT NAME FROM AM_THRESHOLDCONFIG WHERE ID=?", thresholdId);//No I18N
    }

    public static String getBusinessHourName(Object businessHourId)
    {
        return getSingleValue("SELECT NAME FROM AM_BUSINESSHOURSDETAILS WHERE ID=?", Long.parseLong(String.valueOf(businessHourId)));//No I18N
    }

    /** Of the action ids given, those whose action profile is of one of the types given. */
    public static List<String> getSpecificActionIds(String[] actionIds, Collection<?> actionTypes)
    {
        List<String> ids = new ArrayList<String>();
        if (actionIds.length == 0 || actionTypes == null || actionTypes.isEmpty())
        {
            return ids;
        }
        List<String> typeList = new ArrayList<String>();
        for (Object type : actionTypes)
        {
            typeList.add(String.valueOf(type));
        }
        List<Long> idList = new ArrayList<Long>();
        for (String id : actionIds)
        {
            idList.add(Long.parseLong(id.trim()));
        }
        return getColumnValues("SELECT ID FROM AM_ACTIONPROFILE WHERE " + getCondition("ID", idList) + " AND " + getCondition("TYPE", typeList));//No I18N
    }

    /** The link to the product's help that error messages point to. */
    public static String getHelpLink()
    {
        String link = getServerConfigValue("am.help.link");//No I18N
        return link != null ? link : "/help/index.html";//No I18N
    }
}
