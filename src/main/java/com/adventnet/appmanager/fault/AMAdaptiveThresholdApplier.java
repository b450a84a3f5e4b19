/*
 * Finds which kind of adaptive threshold a profile uses by reading its BASETYPE from
 * AM_ADAPTIVECONFIG. Each public check runs that query again, as nothing is cached, and compares
 * the result with one of the type constants.
 */
package com.adventnet.appmanager.fault;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;

/**
 * Adaptive threshold profiles (AM_ADAPTIVECONFIG: ID, BASETYPE ...): type 1 follows a baseline,
 * type 2 a custom expression, type 3 a learned model.
 */
public class AMAdaptiveThresholdApplier
{
    static final int BASELINE = 1;
    static final int CUSTOM_EXPRESSION = 2;
    static final int MACHINE_LEARNING = 3;

    private static int getAdaptiveType(int profileId)
    {
        PreparedStatement ps = null;
        ResultSet rs = null;
        try
        {
            ps = AMConnectionPool.getPreparedStatement("SELECT BASETYPE FROM AM_ADAPTIVECONFIG WHERE ID=?");//No I18N
            ps.setLong(1, profileId);
            rs = AMConnectionPool.executeQuery(ps);
            // A profile with no row gives -1, the same value a failed query gives, so both read as
            // not adaptive.
            return rs.next() ? rs.getInt(1) : -1;
        }
        catch (Exception e)
        {
            AMLog.debug("AMAdaptiveThresholdApplier : " + profileId + " : " + e.getMessage());//No I18N
            return -1;
        }
        finally
        {
            // This runs on the return path and on the exception path alike, so the result set and
            // statement are always released.
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
    }

    /** Whether the profile is adaptive at all. */
    public static boolean isAdaptiveProfile(int profileId)
    {
        // Any positive BASETYPE counts here, not only 1 to 3.
        return getAdaptiveType(profileId) > 0;
    }

    public static boolean isCustomExpAdaptiveProfile(int profileId)
    {
        return getAdaptiveType(profileId) == CUSTOM_EXPRESSION;
    }

    public static boolean isAdaptiveMLProfile(int profileId)
    {
        return getAdaptiveType(profileId) == MACHINE_LEARNING;
    }
}
