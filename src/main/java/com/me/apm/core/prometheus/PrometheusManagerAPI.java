/*
 * Looks up the rows a Prometheus collection needs, each by its id: a monitor's server id and
 * labels, and the server's host, port, protocol and data-collection mode. Each method binds the
 * id, reads one row, and closes the result set and statement in finally, whether it returns or
 * throws. A missing row raises IllegalArgumentException instead of returning null. The server id
 * that getMonitor returns is the kind of key getPrometheus takes.
 */
package com.me.apm.core.prometheus;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.me.apm.core.prometheus.model.Prometheus;
import com.me.apm.core.prometheus.model.PrometheusMonitor;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

/**
 * The Prometheus servers (AM_PROMETHEUS) and the monitors collected from them (AM_PROMETHEUS_MONITORS).
 */
public class PrometheusManagerAPI {

    /**
     * Columns are read by position, so the constructor's argument order (server id, job, instance,
     * endpoint) must match the SELECT list. A NULL label column comes back as null.
     */
    public PrometheusMonitor getMonitor(long resourceId) throws Exception {
        PreparedStatement ps = AMConnectionPool.getPreparedStatement("SELECT PROMETHEUSID, JOB, INSTANCE, ENDPOINT FROM AM_PROMETHEUS_MONITORS WHERE RESOURCEID=?");//No I18N
        ResultSet rs = null;
        try {
            ps.setLong(1, resourceId);
            rs = AMConnectionPool.executeQuery(ps);
            // Only the first matching row is used.
            if (!rs.next()) {
                throw new IllegalArgumentException("No Prometheus monitor " + resourceId);//No I18N
            }
            return new PrometheusMonitor(rs.getLong(1), rs.getString(2), rs.getString(3), rs.getString(4));
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
    }

    public Prometheus getPrometheus(long prometheusId) throws Exception {
        PreparedStatement ps = AMConnectionPool.getPreparedStatement("SELECT HOST, PORT, PROTOCOL, DCMODE FROM AM_PROMETHEUS WHERE PROMETHEUSID=?");//No I18N
        ResultSet rs = null;
        try {
            ps.setLong(1, prometheusId);
            rs = AMConnectionPool.executeQuery(ps);
            if (!rs.next()) {
                throw new IllegalArgumentException("No Prometheus server " + prometheusId);//No I18N
            }
            // PORT is read with getInt, so a NULL port becomes 0.
            return new Prometheus(new Prometheus.ApiParams(rs.getString(1), rs.getInt(2), rs.getString(3)), rs.getString(4));
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
    }
}
