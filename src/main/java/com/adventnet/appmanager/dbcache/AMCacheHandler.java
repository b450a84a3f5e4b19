package com.adventnet.appmanager.dbcache;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;

/**
 * Threshold settings held in memory: which threshold profile an attribute of a monitor uses
 * (AM_ATTRIBUTETHRESHOLDMAPPER), the profiles (AM_THRESHOLDCONFIG) and the expressions of the
 * adaptive ones (AM_ADAPTIVECONFIG). Entries are read from the database on first use.
 */
public class AMCacheHandler
{
    /** Set once the caches may be used. */
    public static volatile boolean isCache = true;

    private static final Map<String, String> thresholdIds = new ConcurrentHashMap<String, String>();
    private static final Map<String, HashMap<String, String>> thresholdProfiles = new ConcurrentHashMap<String, HashMap<String, String>>();
    private static final Map<Integer, HashMap<String, String>> adaptiveDetails = new ConcurrentHashMap<Integer, HashMap<String, String>>();

    /** The threshold profile id that the attribute of the monitor uses, or null. */
    public static String getThresholdId(String resourceId, String attributeId)
    {
        String entity = resourceId + "_" + attributeId;
        String id = thresholdIds.get(entity);
        if (id == null)
        {
            id = queryValue("SELECT THRESHOLDCONFIGURATIONID FROM AM_ATTRIBUTETHRESHOLDMAPPER WHERE ID=? AND ATTRIBUTE=?", Long.parseLong(resourceId), Long.parseLong(attributeId));//No I18N
            if (id != null)
            {
                thresholdIds.put(entity, id);
            }
        }
        return id;
    }

    /** Forgets the threshold of the entity (resourceid_attributeid). */
    public static void removeThresholdConfiguration(String entity)
    {
        String id = thresholdIds.remove(entity);
        if (id != null)
        {
            thresholdProfiles.remove(id);
        }
    }

    /** The columns of the threshold profile by name (CRITICALTHRESHOLDCONDITION ...), or null. */
    public static HashMap<String, String> getThresholdProfile(String thresholdId)
    {
        HashMap<String, String> profile = thresholdProfiles.get(thresholdId);
        if (profile == null)
        {
            profile = queryRow("SELECT * FROM AM_THRESHOLDCONFIG WHERE ID=?", Long.parseLong(thresholdId));//No I18N
            if (profile != null)
            {
                profile.remove("#first");//No I18N
                profile.remove("#values");//No I18N
                // a pattern profile keeps its texts in AM_PATTERNMATCHERCONFIG
                HashMap<String, String> patterns = queryRow("SELECT CRITICALTHRESHOLDVALUE, WARNINGTHRESHOLDVALUE, INFOTHRESHOLDVALUE FROM AM_PATTERNMATCHERCONFIG WHERE ID=?", Long.parseLong(thresholdId));//No I18N
                if (patterns != null)
                {
                    patterns.remove("#first");//No I18N
                    patterns.remove("#values");//No I18N
                    profile.putAll(patterns);
                }
                thresholdProfiles.put(thresholdId, profile);
            }
        }
        return profile;
    }

    /** Reads the adaptive profile's expressions into the cache. */
    public static void addAdaptiveDetailsIntoCache(int profileId)
    {
        HashMap<String, String> row = queryRow("SELECT * FROM AM_ADAPTIVECONFIG WHERE ID=?", (long) profileId);//No I18N
        if (row == null)
        {
            adaptiveDetails.remove(profileId);
            return;
        }
        HashMap<String, String> details = new HashMap<String, String>(row);
        String[] values = row.get("#values").split("\u0000", -1);//No I18N
        // the last three columns hold the critical, warning and clear expressions
        int n = values.length;
        if (n >= 3)
        {
            details.put("critical", values[n - 3]);//No I18N
            details.put("warning", values[n - 2]);//No I18N
            details.put("info", values[n - 1]);//No I18N
        }
        details.remove("#values");//No I18N
        adaptiveDetails.put(profileId, details);
    }

    /** The adaptive profile's expressions: "critical", "warning", "info". */
    public static HashMap<String, String> getAdaptiveDetailsFromCache(int profileId)
    {
        if (!adaptiveDetails.containsKey(profileId))
        {
            addAdaptiveDetailsIntoCache(profileId);
        }
        HashMap<String, String> details = adaptiveDetails.get(profileId);
        return details != null ? details : new HashMap<String, String>();
    }

    private static String queryValue(String query, long... params)
    {
        HashMap<String, String> row = queryRow(query, params);
        return row == null ? null : row.get("#first");//No I18N
    }

    private static HashMap<String, String> queryRow(String query, long... params)
    {
        PreparedStatement ps = null;
        ResultSet rs = null;
        try
        {
            ps = AMConnectionPool.getPreparedStatement(query);
            for (int i = 0; i < params.length; i++)
            {
                ps.setLong(i + 1, params[i]);
            }
            rs = AMConnectionPool.executeQuery(ps);
            if (!rs.next())
            {
                return null;
            }
            ResultSetMetaData meta = rs.getMetaData();
            HashMap<String, String> row = new HashMap<String, String>();
            StringBuilder values = new StringBuilder();
            for (int i = 1; i <= meta.getColumnCount(); i++)
            {
                String value = rs.getString(i);
                if (value != null)
                {
                    row.put(meta.getColumnName(i).toUpperCase(), value);
                }
                values.append(i > 1 ? "\u0000" : "").append(value == null ? "" : value);
            }
            row.put("#first", rs.getString(1));//No I18N
            row.put("#values", values.toString());//No I18N
            return row;
        }
        catch (Exception e)
        {
            AMLog.debug("AMCacheHandler : " + query + " : " + e.getMessage());//No I18N
            return null;
        }
        finally
        {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
    }
}
