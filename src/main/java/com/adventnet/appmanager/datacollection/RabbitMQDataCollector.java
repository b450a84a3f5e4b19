/*
 * Connects RabbitMQ monitoring to the framework's custom data-collection and discovery interfaces
 * by delegating to RabbitMQAgentDC. discover reuses generic port discovery. CheckAuthentication
 * validates the discovery-filter settings before opening a test connection. callMain runs one
 * collection cycle and returns its result as a string, and it keeps a per-resource migration flag
 * in global config. While that flag is false, callMain hands the existing queue and exchange child
 * names to the collector and then stores the flag the collector reports.
 */
package com.adventnet.appmanager.datacollection;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.AgentUtil;
import com.adventnet.appmanager.server.framework.CustomDCInf;
import com.adventnet.appmanager.server.framework.DiscoveryInterface;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.ProxyUtil;
import com.adventnet.iam.security.SecurityUtil;
import com.calvodex.eum.DiscoveryFilters.framework.DiscoveryFilters;
import com.calvodex.eum.port.datacollection.PortDataCollector;
import com.calvodex.eum.rabbitmq.datacollection.RabbitMQAgentDC;
import com.calvodex.eum.rabbitmq.datacollection.RabbitMQConstants;

import java.util.HashMap;
import java.util.Properties;

public class RabbitMQDataCollector implements CustomDCInf, DiscoveryInterface{
    
    @Override
    public Properties discover(Properties config) {
        // Discovery only probes the host and port; AgentUtil converts the framework's result map
        // into Properties.
        PortDataCollector portDatacollector = new PortDataCollector();
        HashMap discoveryResult = portDatacollector.discover(config);
        Properties toreturn = AgentUtil.getInstance().getDiscoveryResultAsProps(discoveryResult);
        return toreturn;
    }

    @Override
    public String callMain(Properties props) {
        // Proxy settings derived from the host are added to props before the collector reads them.
        ProxyUtil.constructProxyProperties(String.valueOf(props.get("HostName")), props);
        HashMap reponse = null;
        String tableData = null;
        String resourceID = String.valueOf(props.get("resourceid"));
        try {
            RabbitMQAgentDC rabmqDC = new RabbitMQAgentDC();

            boolean isMigrationComplete = true;   // default value while creating for new resource
            // There is one key per resource; for example, resourceid 42 gives
            // am.rabbitmq.monitor.42.ismigrated.
            String migrationKey = String.format("am.rabbitmq.monitor.%s.ismigrated", resourceID);
            if (DBUtil.hasGlobalConfigValue(migrationKey)) {
                // value already there, will get true or false as flag
                isMigrationComplete = DBUtil.getGlobalConfigValueasBoolean(migrationKey);
            }
            // Stored in props as a Boolean object, not a string, so the collector receives the
            // flag either way.
            props.put("isMigrationComplete", isMigrationComplete);
            
            // Only an unmigrated resource loads the display names of its existing queue and
            // exchange child rows and passes them to the collector.
            if (!isMigrationComplete) {
            
                props.put("queueChildMOList", DBUtil.getChildMODisplayNames(resourceID, "RabbitMQ_Queues_ROW"));
                props.put("exchangeChildMOList", DBUtil.getChildMODisplayNames(resourceID, "RabbitMQ_Exchanges_ROW"));

                // if the migration value in database is false, then after migration success, the value will be set as true in DB
            }

            reponse = rabmqDC.startDatacollection(props);
            if (!isMigrationComplete) {
                // Writes back whatever flag the collector returned, as text; while it returns
                // false, the resource takes this path again on every cycle.
                DBUtil.updateGlobalConfigValue(migrationKey, String.valueOf(reponse.get("isMigrationComplete")));
            }
        } catch (Exception ex) {
            AMLog.debug("RabbiMQDataCollector :: callMain() :: Error while performing DC for resource: " + resourceID + ". Error Message: " + ex.getMessage());
            ex.printStackTrace();
        }finally {
                // Runs after both success and failure, so a failed collection still produces a
                // result string, built from a null response when startDatacollection threw.
                tableData = AgentUtil.getInstance().getResultString(reponse);
                AMLog.info("RabbiMQDataCollector :: callMain() :: Data from DC for resource " + resourceID + " after Data Collection from EUM - " + tableData);
            }
        return tableData;
    }
    
    @Override
    public Properties CheckAuthentication(Properties props) {
        try {
            boolean discoveryFailed = false;
            // String.valueOf turns a missing property into the text "null", which is neither true
            // nor false and so leads to the error branch below.
            String discoveryFilterEnabled = String.valueOf(props.getProperty("filterEnabled")).trim();
            String discoveryFilterRegex = String.valueOf(props.getProperty("DiscoveryFilterRegex")).trim();
            String errorMessage = null;
            if ( discoveryFilterEnabled != null && (discoveryFilterEnabled.equalsIgnoreCase("true") || discoveryFilterEnabled.equalsIgnoreCase("false")) ) {
                if (discoveryFilterEnabled.equalsIgnoreCase("true")) {
                    // An invalid regex still goes through the pattern check; if that check also
                    // fails, its message replaces this one.
                    if( ! SecurityUtil.isValid(discoveryFilterRegex) ) {
                        discoveryFailed = true;
                        errorMessage = FormatUtil.getString("am.webclient.discovery.filter.empty.regex");
                    }
                    DiscoveryFilters discoveryFilter = new DiscoveryFilters(discoveryFilterRegex, RabbitMQConstants.DISCOVERY_ATTRIBUTES);
                    Properties prop = discoveryFilter.isValidRegexPattern();
                    String status = prop.getProperty("Status");
                    if ("failed".equalsIgnoreCase(status)) {
                        discoveryFailed = true;
                        errorMessage = prop.getProperty("ErrorMessage");
                    }
                }
            } else {
                discoveryFailed = true;
                errorMessage = FormatUtil.getString("am.rabbitmq.container.discovery.error.msg");
            }
            if(discoveryFailed) {
                AMLog.debug("RabbitMQ : Child Monitor Discovery Failed :: Error Message - "+errorMessage);
                props.put("authentication", "failed");
                props.put("error", errorMessage);
            } else {
                // A test connection is opened only when the filter settings pass; getConnection
                // reports its problems by writing into props itself.
                ProxyUtil.constructProxyProperties(String.valueOf(props.get("HostName")), props);
                RabbitMQAgentDC rabmqDC = new RabbitMQAgentDC();
                rabmqDC.getConnection(props);
                String customError = props.getProperty("error");
                // A non-empty error that contains {0} is used as a message key and formatted with
                // the host name.
                if(SecurityUtil.isValid(customError) && !customError.isEmpty()) {
                    if(customError.contains("{0}")) {
                        customError = FormatUtil.getString(customError, new String[] {props.getProperty("HostName")});
                    }
                    props.put("error", customError);
                }
            }
        } catch (Exception e) {
            // Any exception, from the filter checks or the connection, ends in the generic
            // host/port message and overwrites any error already in props.
            props.put("authentication", "failed");
            props.put("error", FormatUtil.getString("am.webclient.rabbitmq.hostporterror"));
        }
        // Returns the same props instance it received, now carrying the result fields.
        return props;
    }
}
