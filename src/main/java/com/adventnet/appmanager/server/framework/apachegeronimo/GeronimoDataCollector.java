/*
 * Hands Geronimo data collection and authentication to an end-user-monitoring collector, creating
 * a new one for each call, and uses generic port discovery for discover. Exceptions in collection
 * or authentication are printed, and the method returns null.
 */
package com.adventnet.appmanager.server.framework.apachegeronimo;

import com.adventnet.appmanager.server.framework.AgentUtil;
import com.adventnet.appmanager.server.framework.CustomDCInf;
import com.adventnet.appmanager.server.framework.DiscoveryInterface;
import com.calvodex.eum.geronimo.datacollection.GeronimoEUMDataCollector;
import com.calvodex.eum.port.datacollection.PortDataCollector;

import java.util.HashMap;
import java.util.Properties;

public class GeronimoDataCollector implements CustomDCInf, DiscoveryInterface {

    @Override
    public String callMain(Properties props) {
        // Stays null if collection throws, so the caller gets null instead of a result string.
        String tableData = null;
        try {
            GeronimoEUMDataCollector eumDataCollector = new GeronimoEUMDataCollector();
            HashMap map = eumDataCollector.startDatacollection(props);
            tableData = AgentUtil.getInstance().getResultString(map);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return tableData;
    }

    @Override
    public Properties CheckAuthentication(Properties props) {
        try {
            GeronimoEUMDataCollector eumDataCollector = new GeronimoEUMDataCollector();
            // The collector's Properties are returned as they are, without the error localization
            // done in the other collectors.
            Properties p = eumDataCollector.CheckAuthentication(props, true);
            return p;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached only when the collector threw, so callers must handle a null result.
        return null;
    }
    
    @Override
    public Properties discover(Properties config) {
        // Uses only generic port discovery and converts its result map into Properties.
        HashMap discoveryResult = new PortDataCollector().discover(config);
        Properties toreturn = AgentUtil.getInstance().getDiscoveryResultAsProps(discoveryResult);
        return toreturn;
    }
    
}
