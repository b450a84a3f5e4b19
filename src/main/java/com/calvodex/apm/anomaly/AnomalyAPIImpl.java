package com.calvodex.apm.anomaly;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.DBUtil;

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
        return DBUtil.getSingleValue("SELECT 1 FROM AM_ANOMALY_MODELS WHERE RESOURCEID=? AND ATTRIBUTEID=?" + (univariate ? " AND MODELTYPE='univariate'" : ""), resourceId, attributeId) != null;//No I18N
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
        try
        {
            DBUtil.update(sql, params);
        }
        catch (Exception e)
        {
            AMLog.debug("AnomalyAPIImpl : " + sql + " : " + e.getMessage());//No I18N
        }
    }
}
