package com.calvodex.appmanager.pgsql;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.FormatUtil;

/**
 * Connects to a PostgreSQL (or PostgreSQL-compatible Kingbase) server over JDBC and reads its
 * figures for the monitor: connections, database sizes, transactions, cache hits. Connections are
 * kept per host_port_dbname and opened again when lost.
 */
public class PgSQLUtil
{
    private static final Map<String, Connection> connections = new ConcurrentHashMap<String, Connection>();
    private static final Map<String, Properties> authResults = new ConcurrentHashMap<String, Properties>();

    /** Set by the Kingbase monitor: the server must then be a Kingbase one. */
    public boolean isKingbaseDBMonitor = false;

    private static String getKey(Properties props)
    {
        String host = props.getProperty("DBHost");//No I18N
        if (host.indexOf(':') != -1)
        {
            host = "[" + host + "]";
        }
        return host + "_" + props.getProperty("Port") + "_" + props.getProperty("DBname");//No I18N
    }

    /**
     * Opens (or checks) the connection for the settings (DBHost, Port, DBname, UserName, Password,
     * SSLEnabled) and records the outcome, which getPGSQLDataAsStringBuilder gives back.
     */
    public void getPGSQLConnection(long resourceid, Properties props)
    {
        String key = getKey(props);
        Properties result = new Properties();
        long start = System.currentTimeMillis();
        try
        {
            Connection con = connections.get(key);
            if (con == null || con.isClosed() || !con.isValid(10))
            {
                String host = props.getProperty("DBHost");//No I18N
                if (host.indexOf(':') != -1)
                {
                    host = "[" + host + "]";
                }
                String url = "jdbc:postgresql://" + host + ":" + props.getProperty("Port") + "/" + props.getProperty("DBname");//No I18N
                Properties info = new Properties();
                info.setProperty("user", props.getProperty("UserName", ""));//No I18N
                info.setProperty("password", props.getProperty("Password", ""));//No I18N
                info.setProperty("connectTimeout", "30");//No I18N
                if ("true".equalsIgnoreCase(props.getProperty("SSLEnabled")))//No I18N
                {
                    info.setProperty("ssl", "true");//No I18N
                    info.setProperty("sslmode", "require");//No I18N
                }
                con = DriverManager.getConnection(url, info);
                connections.put(key, con);
            }
            String version = null;
            try (Statement stmt = con.createStatement(); ResultSet rs = stmt.executeQuery("SELECT version()"))//No I18N
            {
                if (rs.next())
                {
                    version = rs.getString(1);
                }
            }
            long responseTime = System.currentTimeMillis() - start;
            result.setProperty("authentication", "passed");//No I18N
            result.setProperty("script_responsetime", String.valueOf(responseTime));//No I18N
            result.setProperty("isKingbaseDB", String.valueOf(version != null && version.toLowerCase().contains("kingbase")));//No I18N
            if (version != null)
            {
                result.setProperty("Version", version);//No I18N
            }
        }
        catch (Exception e)
        {
            AMLog.debug("PgSQLUtil : connection to " + key + " for resource " + resourceid + " failed : " + e.getMessage());//No I18N
            connections.remove(key);
            String error = FormatUtil.getString("am.webclient.postgres.connection.error", new String[] {String.valueOf(e.getMessage())});//No I18N
            result.setProperty("authentication", "failed");//No I18N
            result.setProperty("error", error);//No I18N
            result.setProperty("postgresData", "script_availability=1\nscript_message=" + error.replace('\n', ' ') + "\n");//No I18N
        }
        authResults.put(key, result);
    }

    /** The outcome of the last getPGSQLConnection for host_port_dbname. */
    public Properties getPGSQLDataAsStringBuilder(String hostPortDbName)
    {
        Properties result = authResults.get(hostPortDbName);
        return result != null ? (Properties) result.clone() : new Properties();
    }

    /**
     * The monitor's figures as "key=value" lines and the "Database Details" table, over the
     * connection that getPGSQLConnection opened for the settings.
     */
    public String getPGSQLData(long resourceid, Properties props) throws Exception
    {
        String key = getKey(props);
        Connection con = connections.get(key);
        if (con == null || con.isClosed())
        {
            throw new IllegalStateException("No connection for " + key);//No I18N
        }
        Properties auth = getPGSQLDataAsStringBuilder(key);
        StringBuilder data = new StringBuilder();
        data.append("script_availability=0\n");//No I18N
        data.append("script_responsetime=").append(auth.getProperty("script_responsetime", "0")).append('\n');//No I18N
        if (auth.getProperty("Version") != null)
        {
            data.append("Version=").append(auth.getProperty("Version").replace('\n', ' ')).append('\n');//No I18N
        }
        try (Statement stmt = con.createStatement())
        {
            try (ResultSet rs = stmt.executeQuery("SELECT COUNT(*), COUNT(*) FILTER (WHERE state = 'active'), COUNT(*) FILTER (WHERE state = 'idle') FROM pg_stat_activity"))//No I18N
            {
                if (rs.next())
                {
                    data.append("TotalConnections=").append(rs.getLong(1)).append('\n');//No I18N
                    data.append("ActiveConnections=").append(rs.getLong(2)).append('\n');//No I18N
                    data.append("IdleConnections=").append(rs.getLong(3)).append('\n');//No I18N
                }
            }
            try (ResultSet rs = stmt.executeQuery("SELECT setting FROM pg_settings WHERE name = 'max_connections'"))//No I18N
            {
                if (rs.next())
                {
                    data.append("MaxConnections=").append(rs.getString(1)).append('\n');//No I18N
                }
            }
            try (ResultSet rs = stmt.executeQuery("SELECT SUM(xact_commit), SUM(xact_rollback), SUM(blks_hit), SUM(blks_read), SUM(deadlocks) FROM pg_stat_database"))//No I18N
            {
                if (rs.next())
                {
                    long hit = rs.getLong(3);
                    long read = rs.getLong(4);
                    data.append("TransactionsCommitted=").append(rs.getLong(1)).append('\n');//No I18N
                    data.append("TransactionsRolledBack=").append(rs.getLong(2)).append('\n');//No I18N
                    data.append("CacheHitRatio=").append(hit + read == 0 ? 100 : Math.round(hit * 10000.0 / (hit + read)) / 100.0).append('\n');//No I18N
                    data.append("Deadlocks=").append(rs.getLong(5)).append('\n');//No I18N
                }
            }
            data.append("<--table Database Details starts-->\n");//No I18N
            data.append("DatabaseName\t|DatabaseSize\t|Connections\n");//No I18N
            try (ResultSet rs = stmt.executeQuery("SELECT d.datname, pg_database_size(d.datname) / 1048576.0, (SELECT COUNT(*) FROM pg_stat_activity a WHERE a.datname = d.datname) FROM pg_database d WHERE NOT d.datistemplate ORDER BY d.datname"))//No I18N
            {
                while (rs.next())
                {
                    data.append(rs.getString(1)).append("\t|").append(Math.round(rs.getDouble(2) * 100) / 100.0).append("\t|").append(rs.getLong(3)).append('\n');
                }
            }
            data.append("<--table Database Details ends-->\n");//No I18N
        }
        data.append("script_message=am.datacollection.success\n");//No I18N
        return data.toString();
    }
}
