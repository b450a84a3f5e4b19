/*
 * Collects monitoring data for a PostgreSQL database through PgSQLUtil, and runs port-based
 * discovery for it. callMain records the resource id and calls CheckAuthentication, which fills
 * dbprops, opens a connection and returns the helper's result properties. Data is fetched only
 * when authentication did not fail and the server was not reported as Kingbase. Settings in
 * dbprops persist across calls on the same instance.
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

public class PostgresDataCollector implements CustomDCInf,DiscoveryInterface {

    /**
     * Shared by CheckAuthentication and the data fetch; keys not rewritten by setProperties, such
     * as DCComponents, keep their earlier values.
     */
    Properties dbprops = new Properties();
    public Connection connection =  null;
    public boolean ispolling = false;
    PgSQLUtil pgSQLUtil = new PgSQLUtil();
    String postgresData = "";
    long resourceid = -1L;
    
    public Properties discover(Properties config) {
        PortDataCollector pdc=new PortDataCollector();
        HashMap discoveryResult  = pdc.discover(config);
        Properties toreturn = AgentUtil.getInstance().getDiscoveryResultAsProps(discoveryResult);
        // The configuration hint is added only when status is 1 and the response time is -1.
        if ("1".equals(toreturn.getProperty("dcstatus")) && "-1".equals(toreturn.getProperty("script_responsetime"))) {
            toreturn.setProperty("script_message", FormatUtil.getString("am.webclient.postgres.errmsg.checkIpInCongifuration"));
          }
        return toreturn;
    }

    public String callMain(Properties props) {
        // Parsed outside the try, so a missing or non-numeric resourceid escapes as
        // NumberFormatException.
        resourceid = Long.valueOf(props.getProperty("resourceid"));
        Properties postProp = new Properties();
        try {
            ispolling = true;
            postProp = this.CheckAuthentication(props);
            String authentication = postProp.getProperty("authentication");
            if ("failed".equalsIgnoreCase(authentication)) {
                // On failure, the error text that the helper stored under postgresData is returned
                // as the poll result.
                return postProp.getProperty("postgresData");
            }
            // This check rejects a Kingbase server, which is the reverse of the Kingbase
            // collector's test.
            if ("true".equalsIgnoreCase(postProp.getProperty("isKingbaseDB"))) {
                // This local shadows the field, so the field keeps its previous value on this
                // path.
                StringBuffer postgresData = new StringBuffer();
                String error = FormatUtil.getString("am.webclient.postgres.notvaliddb.text");
                postgresData.append("script_health=1\n");
                postgresData.append("script_health_message=").append(error).append("\n");
                return postgresData.toString();
            }
            this.setProperties(props);
            postgresData = pgSQLUtil.getPGSQLData(resourceid, dbprops);
        } catch (Exception e) {
            // After a failure, "" is returned.
            postgresData = "";
            AMLog.debug("Not able to make connection to the Postgres Server as connection is null for Postgres ResourceID :"+resourceid);
            e.printStackTrace();
        }
        return postgresData;
    }


    public void setProperties(Properties props) {
        // DCComponents is copied only when it is present; otherwise any earlier value stays.
        if (props.containsKey("DCComponents")) {
            Properties DCComponents = (Properties) props.get("DCComponents");
            dbprops.put("DCComponents", DCComponents);
        }
        dbprops.setProperty("HostName", props.getProperty("HostName"));
        // Only a case-insensitive true becomes "true"; null or any other value becomes "false".
        String isSSLEnabled = "true".equalsIgnoreCase(props.getProperty("SSLEnabled")) ? "true" : "false";
        dbprops.setProperty("SSLEnabled", isSSLEnabled);
        dbprops.setProperty("DBHost", props.getProperty("HostName"));
        dbprops.setProperty("DBname", props.getProperty("DBname"));
        dbprops.setProperty("Port", props.getProperty("Port"));
        dbprops.setProperty("UserName", props.getProperty("UserName"));
        dbprops.setProperty("Password", props.getProperty("Password"));
    }


    public Properties CheckAuthentication(Properties props) {
        this.setProperties(props);
        String hostStr = dbprops.getProperty("DBHost");
        String host = hostStr;
        // IPv6 hosts are bracketed so their colons stay apart from the underscore-separated port
        // and database name.
        if (hostStr.indexOf(":") != -1) {
            host = "[" + hostStr + "]";
        }
        String host_port_dbname = host + "_" + dbprops.getProperty("Port") + "_" + dbprops.getProperty("DBname");
        // No Kingbase mode or Call tag is set before this connection.
        pgSQLUtil.getPGSQLConnection(resourceid,dbprops);
        Properties p = pgSQLUtil.getPGSQLDataAsStringBuilder(host_port_dbname);
        return p;
    }
}
