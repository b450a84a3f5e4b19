/*
 * Connects the monitoring framework's data collection and discovery interfaces to an Apache Solr
 * end-user-monitoring collector, and turns its error keys into localized messages.
 * CheckAuthentication checks the port, sets proxy details on the props, runs the collector's
 * discovery and then formats any error key it returned. callMain runs one collection pass and
 * converts the result map to the framework's result string. discover does not touch the Solr
 * collector and uses only generic port discovery. CheckAuthentication and callMain each put a new
 * collector into the shared field before using it.
 */
package com.adventnet.appmanager.server.framework.apacheSolr;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.AgentUtil;
import com.adventnet.appmanager.server.framework.CustomDCInf;
import com.adventnet.appmanager.server.framework.DiscoveryInterface;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.ProxyUtil;
import com.calvodex.eum.apacheSolr.datacollection.ApacheSolrEUMDataCollector;
import com.calvodex.eum.port.datacollection.PortDataCollector;

import java.util.HashMap;
import java.util.Properties;

import org.apache.commons.lang3.StringUtils;

public class ApacheSolrDataCollector implements CustomDCInf, DiscoveryInterface {
    
    /**
     * Holds the most recently created collector; each method that uses it assigns a new one first,
     * so nothing from an earlier call is read.
     */
    ApacheSolrEUMDataCollector solrEUMDC = null;
    
    @Override
    public Properties CheckAuthentication(Properties props) {
        // A non-numeric port marks the props failed and returns them without attempting
        // discovery.
        try {
            Integer.parseInt((String) props.get("Port"));
        } catch (NumberFormatException exc) {
            exc.printStackTrace();
            AMLog.debug("ApacheSolrDataCollector: CheckAuthentication() ...  authentication failed Host:port = " + props.get("HostName") + ":" + props.get("Port"));
            props.put("authentication", "failed");
            props.put("error", FormatUtil.getString("am.webclient.discovery.porterror.message", new String[] { (String) props.get("Port") }));
            return props;
        }
        try {
            solrEUMDC = new ApacheSolrEUMDataCollector();
            // Runs on the same props that are passed to discover on the next line, so the proxy
            // details reach the collector.
            ProxyUtil.setProxyDetails(props);
            // The returned Properties replace the local reference, so the failure checks below
            // read the collector's output.
            props = solrEUMDC.discover(props);
            if (props.get("authentication") != null && props.get("authentication").equals("failed")) {
                String errorStr = (String) props.get("error");
                String responseCode = (String) props.get("responsecode");
                // The generic HTTP error key takes the response code as its argument; for example,
                // that key with responsecode "401" is formatted with "401". Any other key, or the
                // HTTP key without a code, is formatted with no arguments.
                if ("am.webclient.apache.solr.common.http.errormsg".equals(errorStr) && StringUtils.isNotEmpty(responseCode)) {
                    props.put("error", FormatUtil.getString(errorStr, new String[]{responseCode}));
                } else {
                    props.put("error", FormatUtil.getString(errorStr));
                }
            }
        } catch (Exception e) {
            // Any exception from proxy setup or discovery is reported as the same generic
            // authentication failure.
            AMLog.debug("ApacheSolrDataCollector: CheckAuthentication() There is a connection error while discovering resource. host=" + props.get("HostName") + " Port=" + props.get("Port"));
            e.printStackTrace();
            props.put("authentication", "failed");
            props.put("error", FormatUtil.getString("am.webclient.discovery.host.authentication.text2"));
        }
        return props;
    }
    
    @Override
    public String callMain(Properties props) {
        solrEUMDC = new ApacheSolrEUMDataCollector();
        ProxyUtil.setProxyDetails(props);
        HashMap hm = solrEUMDC.startDatacollection(props);
        String tableData = AgentUtil.getInstance().getResultString(hm);
        // The result string can hold the raw HTTP error key; when the map has a response code,
        // each occurrence is replaced by the message formatted with that code.
        if (hm.containsKey("responsecode")) {
            tableData = tableData.replaceAll("am.webclient.apache.solr.common.http.errormsg", FormatUtil.getString("am.webclient.apache.solr.common.http.errormsg", new String[]{String.valueOf(hm.get("responsecode"))}));
        }
        AMLog.info("ApacheSolrDataCollector: callMain : " + tableData);
        return tableData;
    }

    @Override
    public Properties discover(Properties config) {
        HashMap discoveryResult = new PortDataCollector().discover(config);
        Properties toreturn = AgentUtil.getInstance().getDiscoveryResultAsProps(discoveryResult);
        return toreturn;
    }

}
