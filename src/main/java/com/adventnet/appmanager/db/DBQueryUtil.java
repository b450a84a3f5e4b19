package com.adventnet.appmanager.db;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import com.adventnet.appmanager.logging.AMLog;

/**
 * SQL pieces that differ between the databases the server runs on (PostgreSQL, MS SQL, MySQL),
 * and small look-ups over the monitoring tables.
 */
public class DBQueryUtil
{
    private static String dbProduct = null;

    private static synchronized String getDBProduct()
    {
        if (dbProduct == null)
        {
            try
            {
                Connection con = AMConnectionPool.getConnection();
                dbProduct = con.getMetaData().getDatabaseProductName().toLowerCase();
            }
            catch (Exception e)
            {
                AMLog.debug("DBQueryUtil : unable to find the database product : " + e.getMessage());//No I18N
                return "postgresql";//No I18N
            }
        }
        return dbProduct;
    }

    public static boolean isPgsql()
    {
        return getDBProduct().contains("postgres");//No I18N
    }

    public static boolean isMssql()
    {
        return getDBProduct().contains("microsoft") || getDBProduct().contains("sql server");//No I18N
    }

    public static boolean isMysql()
    {
        return getDBProduct().contains("mysql");//No I18N
    }

    /** The quote that wraps a mixed-case column name. */
    public static String getSpecialCharToAppend()
    {
        return isMysql() ? "`" : "\"";//No I18N
    }

    /** The column name quoted so that its case (or a reserved word) is kept. */
    public static String escapeDBColumn(String column)
    {
        if (isMssql())
        {
            return "[" + column + "]";
        }
        String sc = getSpecialCharToAppend();
        return sc + column + sc;
    }

    /**
     * The column of an AM_ARGS table that holds an attribute's value: the column named by the
     * attribute id when there is one, else the column given.
     */
    public static String escapeColumn(String column, String attributeId)
    {
        if (attributeId != null && attributeId.trim().length() > 0 && !"-1".equals(attributeId.trim()))
        {
            return attributeId.trim();
        }
        return column;
    }

    /** Doubles the single quotes of a value written into SQL. */
    public static String addEscapeSequence(String value)
    {
        return value == null ? null : value.replace("'", "''");
    }

    /** " IN (?,?,...)" with count markers. */
    public static String getInPreparedStmt(int count)
    {
        return " IN (" + getMarkers(count) + ")";//No I18N
    }

    public static String getNotInPreparedStmt(int count)
    {
        return " NOT IN (" + getMarkers(count) + ")";//No I18N
    }

    private static String getMarkers(int count)
    {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < count; i++)
        {
            sb.append(i == 0 ? "?" : ",?");
        }
        return sb.length() == 0 ? "NULL" : sb.toString();//No I18N
    }

    /** Binds the values to the markers from the index given on; the index after the last. */
    public static int setLongListInPrepStmt(PreparedStatement ps, Collection<?> values, int startIndex) throws SQLException
    {
        int index = startIndex;
        for (Object value : values)
        {
            ps.setLong(index++, Long.parseLong(String.valueOf(value).trim()));
        }
        return index;
    }

    public static void setNString(PreparedStatement ps, int index, String value) throws SQLException
    {
        if (isMssql())
        {
            ps.setNString(index, value);
        }
        else
        {
            ps.setString(index, value);
        }
    }

    /** "COLUMN IN (a,b,...)" with the values written as they are. */
    public static String getConditionWithoutQuotes(String column, Collection<?> values)
    {
        if (values == null || values.isEmpty())
        {
            return "1=2";//No I18N
        }
        StringBuilder sb = new StringBuilder(column).append(" IN (");
        Iterator<?> it = values.iterator();
        while (it.hasNext())
        {
            sb.append(it.next());
            if (it.hasNext())
            {
                sb.append(',');
            }
        }
        return sb.append(')').toString();
    }

    /** The query limited to its first n rows. */
    public static String getTopNValues(String query, Object n)
    {
        int limit = Integer.parseInt(String.valueOf(n).trim());
        if (isMssql())
        {
            return query.replaceFirst("(?i)^\\s*SELECT\\s+(DISTINCT\\s+)?", "SELECT $1TOP " + limit + " ");//No I18N
        }
        return query + " LIMIT " + limit;//No I18N
    }

    public static String getAlterColumnQuery(String table, String column, String definition)
    {
        if (isPgsql())
        {
            String[] parts = definition.trim().split("\\s+", 2);
            String q = "ALTER TABLE " + table + " ALTER COLUMN " + column + " TYPE " + parts[0];//No I18N
            if (parts.length > 1 && parts[1].toUpperCase().contains("NOT NULL"))
            {
                q += ", ALTER COLUMN " + column + " SET NOT NULL";//No I18N
            }
            return q;
        }
        if (isMysql())
        {
            return "ALTER TABLE " + table + " MODIFY " + column + " " + definition;//No I18N
        }
        return "ALTER TABLE " + table + " ALTER COLUMN " + column + " " + definition;//No I18N
    }

    public static void addPrimaryKeyConstraint(String table, String columns) throws SQLException
    {
        AMConnectionPool.executeUpdateStmt("ALTER TABLE " + table + " ADD PRIMARY KEY (" + columns + ")");//No I18N
    }

    /** Drops the primary key of the table, whatever its name. */
    public static void dropPrimayKeyConstraint(String table) throws SQLException
    {
        String name = null;
        for (String t : new String[] {table, table.toLowerCase(), table.toUpperCase()})
        {
            try (ResultSet rs = AMConnectionPool.getConnection().getMetaData().getPrimaryKeys(null, null, t))
            {
                if (rs.next())
                {
                    name = rs.getString("PK_NAME");//No I18N
                    break;
                }
            }
        }
        if (name == null)
        {
            return;
        }
        if (isMysql())
        {
            AMConnectionPool.executeUpdateStmt("ALTER TABLE " + table + " DROP PRIMARY KEY");//No I18N
        }
        else
        {
            AMConnectionPool.executeUpdateStmt("ALTER TABLE " + table + " DROP CONSTRAINT " + name);//No I18N
        }
    }

    // ---------------------------------------------------------------- stored secrets

    /** The SQL that stores the value (a marker or an expression) in encoded form. */
    public static String encode(String value)
    {
        if (isPgsql())
        {
            return "encode(convert_to(" + value + ",'UTF8'),'base64')";//No I18N
        }
        if (isMssql())
        {
            return "CAST(N'' AS XML).value('xs:base64Binary(xs:hexBinary(sql:column(\"bin\")))','VARCHAR(MAX)') FROM (SELECT CAST(" + value + " AS VARBINARY(MAX)) AS bin) AS enc";//No I18N
        }
        return "TO_BASE64(" + value + ")";//No I18N
    }

    /** As encode(value), for a column of the data type given (the stored form is text either way). */
    public static String encode(String value, String key, String charset, boolean binary, String dataType)
    {
        return encode(value);
    }

    /** The SQL that reads an encoded column back as text. */
    public static String decodeToString(String column)
    {
        if (isPgsql())
        {
            return "convert_from(decode(" + column + ",'base64'),'UTF8')";//No I18N
        }
        if (isMssql())
        {
            return "CAST(CAST(N'' AS XML).value('xs:base64Binary(sql:column(\"" + column + "\"))','VARBINARY(MAX)') AS VARCHAR(MAX))";//No I18N
        }
        return "CAST(FROM_BASE64(" + column + ") AS CHAR)";//No I18N
    }

    /** As decodeToString(column), for a column of the data type given. */
    public static String decodeToString(String column, String dataType)
    {
        return decodeToString(column);
    }

    public static String decode(String column)
    {
        return decodeToString(column) + " ";
    }

    public static String decodeBytes(String column)
    {
        return decodeToString(column) + " AS " + column;//No I18N
    }

    // ---------------------------------------------------------------- look-ups

    public static String getStringResponseForQuery(String query)
    {
        ResultSet rs = null;
        try
        {
            rs = AMConnectionPool.executeQueryStmt(query);
            if (rs.next())
            {
                return rs.getString(1);
            }
        }
        catch (Exception e)
        {
            AMLog.debug("DBQueryUtil : getStringResponseForQuery : " + query + " : " + e.getMessage());//No I18N
        }
        finally
        {
            AMConnectionPool.closeResultSet(rs);
        }
        return null;
    }

    public static Vector<String> getVectorResponseForQuery(String query)
    {
        Vector<String> values = new Vector<String>();
        ResultSet rs = null;
        try
        {
            rs = AMConnectionPool.executeQueryStmt(query);
            while (rs.next())
            {
                values.add(rs.getString(1));
            }
        }
        catch (Exception e)
        {
            AMLog.debug("DBQueryUtil : getVectorResponseForQuery : " + query + " : " + e.getMessage());//No I18N
        }
        finally
        {
            AMConnectionPool.closeResultSet(rs);
        }
        return values;
    }

    public static long getCountValue(String query)
    {
        String value = getStringResponseForQuery(query);
        return value == null ? 0 : Long.parseLong(value.trim());
    }

    private static String joinQuery(String query)
    {
        return String.join(", ", getVectorResponseForQuery(query));
    }

    private static String idList(String ids)
    {
        StringBuilder sb = new StringBuilder();
        for (String id : ids.split(","))
        {
            if (id.trim().length() > 0)
            {
                sb.append(sb.length() == 0 ? "" : ",").append(Long.parseLong(id.trim()));
            }
        }
        return sb.length() == 0 ? "NULL" : sb.toString();//No I18N
    }

    /** The display names of the monitors with the ids given (comma separated), comma separated. */
    public static String getDisplayNameFromIds(String ids)
    {
        return joinQuery("SELECT DISPLAYNAME FROM AM_ManagedObject WHERE RESOURCEID IN (" + idList(ids) + ")");//No I18N
    }

    /** The display names of the attributes with the ids given (comma separated). */
    public static String getAttributeNameForAttributeIds(String ids, String resourceType)
    {
        return joinQuery("SELECT DISPLAYNAME FROM AM_ATTRIBUTES WHERE ATTRIBUTEID IN (" + idList(ids) + ")");//No I18N
    }

    public static String getActionNameForActionIds(String ids)
    {
        return joinQuery("SELECT NAME FROM AM_ACTIONPROFILE WHERE ID IN (" + idList(ids) + ")");//No I18N
    }

    /** Whether the attribute child already depends on the attribute parent. */
    public static boolean checkIfAttributeExists(int parentId, int childId)
    {
        return getCountValue("SELECT COUNT(*) FROM AM_ATTRIBUTESDEPENDENCY WHERE PARENTID=" + parentId + " AND CHILDID=" + childId) > 0;//No I18N
    }

    /** One above the largest value of the column. */
    public static int getIncrementedID(String column, String table)
    {
        String max = getStringResponseForQuery("SELECT MAX(" + column + ") FROM " + table);//No I18N
        return max == null ? 1 : Integer.parseInt(max.trim()) + 1;
    }

    /** The children of the monitor's children. */
    public static Vector<String> getThirdLevelMOResourceIDs(int resourceId)
    {
        return getVectorResponseForQuery("SELECT p2.CHILDID FROM AM_PARENTCHILDMAPPER p1 JOIN AM_PARENTCHILDMAPPER p2 ON p2.PARENTID=p1.CHILDID WHERE p1.PARENTID=" + resourceId);//No I18N
    }

    /** The children of the monitor's children that are of the given type. */
    public static Vector<String> getThirdLevelMOResourceIDs(int resourceId, String resourceType)
    {
        return getVectorResponseForQuery("SELECT p2.CHILDID FROM AM_PARENTCHILDMAPPER p1 JOIN AM_PARENTCHILDMAPPER p2 ON p2.PARENTID=p1.CHILDID JOIN AM_ManagedObject mo ON mo.RESOURCEID=p2.CHILDID WHERE p1.PARENTID=" + resourceId + " AND mo.TYPE='" + addEscapeSequence(resourceType) + "'");//No I18N
    }

    /** The sub group (the server kind) that a monitor type belongs to. */
    public static String getMonitorSubGroupType(String resourceType)
    {
        String subGroup = getStringResponseForQuery("SELECT SUBGROUP FROM AM_ManagedResourceType WHERE RESOURCETYPE='" + addEscapeSequence(resourceType) + "'");//No I18N
        return subGroup != null ? subGroup : resourceType;
    }

    /** The id of the monitor type's template (AM_MONITOR_TYPES.TYPEID), -1 when there is none. */
    public static long getMonitorTypeTemplateId(String resourceType)
    {
        String id = getStringResponseForQuery("SELECT TYPEID FROM AM_MONITOR_TYPES WHERE TYPENAME='" + addEscapeSequence(resourceType) + "'");//No I18N
        return id == null ? -1 : Long.parseLong(id.trim());
    }

    /**
     * The servers (monitors of group SYS) that the user may see: all of them for an administrator,
     * else those assigned to the user. Id to display name.
     */
    public static Map<Long, String> getAllHostDetails(String userName)
    {
        Map<Long, String> hosts = new LinkedHashMap<Long, String>();
        String query = "SELECT mo.RESOURCEID, mo.DISPLAYNAME FROM AM_ManagedObject mo JOIN AM_ManagedResourceType mrt ON mo.TYPE=mrt.RESOURCETYPE WHERE mrt.RESOURCEGROUP='SYS'";//No I18N
        boolean admin = getCountValue("SELECT COUNT(*) FROM AM_UserGroupTable WHERE USERNAME='" + addEscapeSequence(userName) + "' AND GROUPNAME='ADMIN'") > 0;//No I18N
        if (!admin)
        {
            query += " AND mo.RESOURCEID IN (SELECT urt.RESOURCEID FROM AM_USERRESOURCESTABLE urt JOIN AM_UserPasswordTable upt ON upt.USERID=urt.USERID WHERE upt.USERNAME='" + addEscapeSequence(userName) + "')";//No I18N
        }
        ResultSet rs = null;
        try
        {
            rs = AMConnectionPool.executeQueryStmt(query);
            while (rs.next())
            {
                hosts.put(rs.getLong(1), rs.getString(2));
            }
        }
        catch (Exception e)
        {
            AMLog.debug("DBQueryUtil : getAllHostDetails : " + e.getMessage());//No I18N
        }
        finally
        {
            AMConnectionPool.closeResultSet(rs);
        }
        return hosts;
    }

    /** Renames "Admin Server" to "Central Server" at the end of the column's values. */
    public static String getUpdateQueryForEndsWithCondition(String table, String column)
    {
        return "UPDATE " + table + " SET " + column + "=REPLACE(" + column + ",'Admin Server','Central Server') WHERE " + column + " LIKE '%Admin Server'";//No I18N
    }

    /** Renames "Admin Server" to "Central Server" at the start or the end of the column's values. */
    public static String getUpdateQueryForStartsWithEndsWithCondition(String table, String column)
    {
        return "UPDATE " + table + " SET " + column + "=REPLACE(" + column + ",'Admin Server','Central Server') WHERE " + column + " LIKE 'Admin Server%' OR " + column + " LIKE '%Admin Server'";//No I18N
    }
}
