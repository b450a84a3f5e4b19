package com.calvodex.apm.anomaly;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;

/**
 * The anomaly-detection models kept for attributes of monitors (AM_ANOMALY_MODELS: RESOURCEID,
 * ATTRIBUTEID, MODELTYPE (univariate ...), PARAMS, CREATEDTIME); the adaptive thresholds learn on
 * them.
 */
public class AnomalyAPIImpl
{
    private static final AnomalyAPIImpl INSTANCE = new AnomalyAPIImpl();

    public static AnomalyAPIImpl getInstance()
    {
        return INSTANCE;
    }

    /** Whether the attribute of the monitor has a model (univariate ones only when asked). */
    public boolean isModelExistForResource(long resourceId, long attributeId, boolean univariate)
    {
        PreparedStatement ps = null;
        ResultSet rs = null;
        try
        {
            ps = AMConnectionPool.getPreparedStatement("SELECT 1 FROM AM_ANOMALY_MODELS WHERE RESOURCEID=? AND ATTRIBUTEID=?" + (univariate ? " AND MODELTYPE='univariate'" : ""));//No I18N
            ps.setLong(1, resourceId);
            ps.setLong(2, attributeId);
            rs = AMConnectionPool.executeQuery(ps);
            return rs.next();
        }
        catch (Exception e)
        {
            AMLog.debug("AnomalyAPIImpl : isModelExistForResource " + resourceId + "_" + attributeId + " : " + e.getMessage());//No I18N
            return false;
        }
        finally
        {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
    }

    /** Starts a univariate model for the attribute of the monitor with the parameters given. */
    public void addAnomalyDetailsForUnivariate(long resourceId, long attributeId, String params)
    {
        update("INSERT INTO AM_ANOMALY_MODELS (RESOURCEID, ATTRIBUTEID, MODELTYPE, PARAMS, CREATEDTIME) VALUES (?,?,'univariate',?,?)", resourceId, attributeId, params, System.currentTimeMillis());//No I18N
    }

    public void deleteAnomaly(long resourceId, long attributeId)
    {
        update("DELETE FROM AM_ANOMALY_MODELS WHERE RESOURCEID=? AND ATTRIBUTEID=?", resourceId, attributeId);//No I18N
    }

    private static void update(String sql, Object... params)
    {
        PreparedStatement ps = null;
        try
        {
            ps = AMConnectionPool.getPreparedStatement(sql);
            for (int i = 0; i < params.length; i++)
            {
                ps.setObject(i + 1, params[i]);
            }
            AMConnectionPool.executeUpdateStmt(ps);
        }
        catch (Exception e)
        {
            AMLog.debug("AnomalyAPIImpl : " + sql + " : " + e.getMessage());//No I18N
        }
        finally
        {
            AMConnectionPool.closePreparedStatement(ps);
        }
    }
}
