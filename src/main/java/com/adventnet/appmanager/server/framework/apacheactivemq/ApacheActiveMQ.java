/*
 * Checks and collects Apache ActiveMQ data over JMX through an end-user-monitoring collector, and
 * offers port-based discovery. CheckAuthentication checks the port and opens an MBean server
 * connection. When failover is enabled, it closes that connection and connects again with failover
 * properties. It then maps each kind of failure to a localized error in the props. The dcInf field
 * is shared: CheckAuthentication reads its jmxcon to close connections, and callMain replaces it
 * with a new collector. callMain collects only when a resource id is present.
 */
package com.adventnet.appmanager.server.framework.apacheactivemq;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.AgentUtil;
import com.adventnet.appmanager.server.framework.CustomDCInf;
import com.adventnet.appmanager.server.framework.DiscoveryInterface;
import com.adventnet.appmanager.util.FormatUtil;
import com.calvodex.eum.activemq.datacollection.ApacheActiveMQEUMDataCollector;
import com.calvodex.eum.port.datacollection.PortDataCollector;

import java.rmi.ConnectException;
import java.util.HashMap;
import java.util.Properties;

public class ApacheActiveMQ implements CustomDCInf , DiscoveryInterface{

	/**
	 * Shared collector whose jmxcon is read in CheckAuthentication, both between the two
	 * connection attempts and in the finally block.
	 */
	ApacheActiveMQEUMDataCollector dcInf = null;
	
	public String callMain(Properties props) {
		StringBuffer ActiveMQ = new StringBuffer();
		String resourceID = (String) props.get("resourceid");
		// A null or empty resource id returns a failed-availability result as key=value lines, and
		// no collector is created.
		if (resourceID == null || resourceID.length()==0) { 
			AMLog.debug("Apache ActiveMQ Datacollector : Error in Resource ID. Resource ID="+resourceID);
			ActiveMQ.append("script_availability=0\n");
			ActiveMQ.append("script_message=" + "Resource ID is not available\n");
			ActiveMQ.append("custom_dc_error_message=" + "Resource ID is not available\n");
			ActiveMQ.append("custom_dc_error_code=" + "error\n");
			return ActiveMQ.toString();
		} else {
			dcInf = new ApacheActiveMQEUMDataCollector();
			HashMap hm = dcInf.startDatacollection(props);
			String tableData = AgentUtil.getInstance().getResultString(hm);
			return tableData;
		}
	}

	public Properties CheckAuthentication(Properties props) {
		try {
			// The collector is created before the port check, and the finally block, which also
			// runs on that early return, reads dcInf.jmxcon.
			dcInf = new ApacheActiveMQEUMDataCollector();
			// A bad port is recorded as a failure and ends the method; no connection is attempted.
			try{
			Integer.parseInt((String) props.get("Port"));
			}catch(NumberFormatException exc){
				exc.printStackTrace();				
				props.put("authentication", "failed");
				props.put("error", FormatUtil.getString("am.webclient.discovery.porterror.message",new String[] {(String) props.get("Port")}));
				AMLog.debug("Apache ActiveMQ Datacollector :  Number Format Exception. Message="+exc.getMessage()+", Host Name ="+props.get("HostName")+", Port ="+props.get("Port"));
				return props;
			}
			// If this throws, "passed" is never set and the catch blocks below record the failure.
			dcInf.getMBeanServerConnection(props);
			// Set once the primary connection succeeds; a failed failover connection below
			// overwrites it with "failed".
			props.put("authentication","passed");
			if ("true".equalsIgnoreCase(props.getProperty("failoverEnabled"))){
				// The primary connection is closed first because the failover connection is made
				// on the same collector.
				if(dcInf.jmxcon != null){ 
					try{
						dcInf.jmxcon.close();
						}catch(Exception ex){
							AMLog.debug("Apache ActiveMQ Datacollector : Error While closing connection. Message="+ex.getMessage());
						}
				}
				try{
					// A failure here gets a failover-specific message and is handled here, so the
					// outer catch blocks do not see it.
					dcInf.getMBeanServerConnection(dcInf.failoverProperties(props));
				} catch (Exception e) {
					e.printStackTrace();
					props.put("authentication", "failed");
					props.put("error", FormatUtil.getString("am.webclient.ActiveMQ.error.failoverinauthentication"));
					AMLog.debug("Apache ActiveMQ Datacollector :  Failover Connection Failed. Message="+e.getMessage()+", Host Name ="+props.get("HostName")+", Port ="+props.get("Port"));
				}
			}
		} catch (ConnectException exc) {
			exc.printStackTrace();
			props.put("authentication", "failed");
			props.put("error", FormatUtil.getString("am.webclient.discovery.rmiservererror.message"));
			AMLog.debug("Apache ActiveMQ Datacollector :  RMI Connection Exception. Message="+exc.getMessage()+", Host Name ="+props.get("HostName")+", Port ="+props.get("Port"));
		} catch (Exception exc) {
			exc.printStackTrace();
			props.put("authentication", "failed");
			// The raw message is stored first, and then each of the three branches below replaces
			// it with a localized message; a null message falls through to the unable-to-connect
			// branch.
			props.put("error", exc.getMessage());
				if(exc.getMessage() != null && exc.getMessage().startsWith("Failed to retrieve RMIServer stub: javax.naming.NameNotFoundException")){
					AMLog.debug("Apache ActiveMQ Datacollector :  JNDI Error. Message="+exc.getMessage()+", Host Name ="+props.get("HostName")+", Port ="+props.get("Port"));
					props.put("error", FormatUtil.getString("am.webclient.discovery.jndierror.message"));
				}else if(exc.getMessage() != null && exc.getMessage().indexOf("LoginException") != -1){
					AMLog.debug("Apache ActiveMQ Datacollector :  Login Failure Exception. Message="+exc.getMessage()+", Host Name ="+props.get("HostName")+", Port ="+props.get("Port"));
					props.put("error", FormatUtil.getString("am.webclient.discovery.host.authentication.text"));
				}
				else{
					AMLog.debug("Apache ActiveMQ Datacollector : Unable to Connect Exception. Message="+exc.getMessage()+", Host Name ="+props.get("HostName")+", Port ="+props.get("Port"));
					props.put("error", FormatUtil.getString("am.webclient.discovery.unabletoconnect.message",new String[] {(String) props.get("HostName"), (String) props.get("Port")}));
				}
			} finally{
				// Closes whatever connection is left on the collector, including a failover
				// connection; the outer catch ignores any other error, so cleanup never changes
				// the returned props.
				try{
				if(dcInf.jmxcon != null){
					try{
					dcInf.jmxcon.close();
					}catch(Exception ex){
						AMLog.debug("Apache ActiveMQ Datacollector : Error While closing connection. Message="+ex.getMessage());
					}
				}
				}catch(Exception e){}
			}
		return props;
	}
	
	public Properties discover(Properties config) {
        // Uses only generic port discovery and converts its result map into Properties.
        HashMap discoveryResult = new PortDataCollector().discover(config);
        Properties toreturn = AgentUtil.getInstance().getDiscoveryResultAsProps(discoveryResult);
        return toreturn;
    }
}
