/*
 * Collects monitoring data for a Kingbase database through the shared PgSQLUtil helper, and runs
 * port-based discovery for it. callMain is the polling entry point. It records the resource id,
 * then has CheckAuthentication load the connection settings into dbprops and open a connection. It
 * fetches data only when that check neither failed nor reported a non-Kingbase server. The dbprops
 * and pgSQLUtil fields last as long as the instance, so settings written in one call stay for
 * later calls unless they are overwritten.
 */
package com.adventnet.appmanager.server.framework.Postgres;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.AgentUtil;
import com.adventnet.appmanager.server.framework.CustomDCInf;
import com.adventnet.appmanager.server.framework.DiscoveryInterface;
import com.adventnet.appmanager.util.FormatUtil;
import com.calvodex.appmanager.pgsql.PgSQLUtil;
import com.calvodex.eum.port.datacollection.PortDataCollector;

import java.sql.Connection;
import java.util.HashMap;
import java.util.Properties;

public class KingbaseDataCollector implements CustomDCInf,DiscoveryInterface {

    /**
     * Connection settings handed to PgSQLUtil. Each setProperties call overwrites only its own
     * keys, so other keys, such as Call, stay from earlier calls.
     */
    Properties dbprops = new Properties();
    public Connection connection =  null;
    public boolean ispolling = false;
    PgSQLUtil pgSQLUtil = new PgSQLUtil();
    String kingbaseData = "";
    long resourceid = -1L;

    public Properties discover(Properties config) {
        PortDataCollector pdc=new PortDataCollector();
        HashMap discoveryResult  = pdc.discover(config);
        Properties toreturn = AgentUtil.getInstance().getDiscoveryResultAsProps(discoveryResult);
        // The configuration hint is set only when discovery reports status 1 together with a
        // response time of -1.
        if ("1".equals(toreturn.getProperty("dcstatus")) && "-1".equals(toreturn.getProperty("script_responsetime"))) {
            toreturn.setProperty("script_message", FormatUtil.getString("am.webclient.kingbase.errmsg.checkIpInCongifuration"));
        }
        return toreturn;
    }

    public String callMain(Properties props) {
        // This is parsed before the try, so a missing or non-numeric resourceid throws
        // NumberFormatException out of callMain instead of producing an empty result.
        resourceid = Long.valueOf(props.getProperty("resourceid"));
        Properties postProp = new Properties();
        try {
            ispolling = true;
            postProp = this.CheckAuthentication(props);
            String authentication = postProp.getProperty("authentication");
            if ("failed".equalsIgnoreCase(authentication)) {
                return postProp.getProperty("postgresData");
            }
            // A server that connects but does not report itself as Kingbase gets health value 1
            // and a localized message instead of data.
            if (!"true".equalsIgnoreCase(postProp.getProperty("isKingbaseDB"))) {
                StringBuffer postgresData = new StringBuffer();
                String error = FormatUtil.getString("am.webclient.kingbase.notvaliddb.text");
                postgresData.append("script_health=1\n");
                postgresData.append("script_health_message=").append(error).append("\n");
                return postgresData.toString();
            }
            // Reapplies the settings before the data fetch; the Call entry set during the check
            // stays in dbprops.
            this.setProperties(props);
            kingbaseData = pgSQLUtil.getPGSQLData(resourceid, dbprops);
        } catch (Exception e) {
            // After a failure, "" is returned rather than the value from an earlier poll.
            kingbaseData = "";
            AMLog.debug("Not able to make connection to the Postgres Server as connection is null for Postgres ResourceID :"+resourceid);
            e.printStackTrace();
        }
        return kingbaseData;
    }


    public void setProperties(Properties props) {
        if (props.containsKey("DCComponents")) {
            Properties DCComponents = (Properties) props.get("DCComponents");
            dbprops.put("DCComponents", DCComponents);
        }
        // Properties.setProperty rejects null values, so an absent HostName, DBname, Port,
        // UserName or Password throws NullPointerException here.
        dbprops.setProperty("HostName", props.getProperty("HostName"));
        // Any value other than a case-insensitive true, including an absent one, is stored as
        // false.
        String isSSLEnabled = "true".equalsIgnoreCase(props.getProperty("SSLEnabled")) ? "true" : "false";
        dbprops.setProperty("SSLEnabled", isSSLEnabled);
        dbprops.setProperty("DBHost", props.getProperty("HostName"));
        dbprops.setProperty("DBname", props.getProperty("DBname"));
        dbprops.setProperty("Port", props.getProperty("Port"));
        dbprops.setProperty("UserName", props.getProperty("UserName"));
        dbprops.setProperty("Password", props.getProperty("Password"));
        dbprops.setProperty("isKingbaseDB", "true");
    }


    public Properties CheckAuthentication(Properties props) {
        this.setProperties(props);
        String hostStr = dbprops.getProperty("DBHost");
        String host = hostStr;
        // A colon marks an IPv6 literal, which is bracketed inside the key: host fe80::1, port
        // 54321 and database test give [fe80::1]_54321_test.
        if (hostStr.indexOf(":") != -1) {
            host = "[" + hostStr + "]";
        }
        String host_port_dbname = host + "_" + dbprops.getProperty("Port") + "_" + dbprops.getProperty("DBname");
        // Kingbase mode and the Call tag are set before getPGSQLConnection, so both are in place
        // when the connection is made.
        pgSQLUtil.isKingbaseDBMonitor = true;
        dbprops.setProperty("Call", "kingbaseMonitor");
        pgSQLUtil.getPGSQLConnection(resourceid,dbprops);
        Properties p = pgSQLUtil.getPGSQLDataAsStringBuilder(host_port_dbname);
        return p;
    }
}
