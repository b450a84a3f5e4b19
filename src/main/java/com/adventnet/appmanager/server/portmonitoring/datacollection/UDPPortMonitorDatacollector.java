/*
 * Adapts UDPPortDataCollector to CustomDCInf. callMain copies the properties into a Hashtable,
 * runs data collection and turns the result map into a result string through AgentUtil.
 * CheckAuthentication first checks the timeout, then runs discovery and writes "authentication"
 * and "error" back into the same props object it returns.
 */
package com.adventnet.appmanager.server.portmonitoring.datacollection;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.AgentUtil;
import com.adventnet.appmanager.server.framework.CustomDCInf;
import com.adventnet.appmanager.util.FormatUtil;
import com.calvodex.eum.port.datacollection.UDPPortDataCollector;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Properties;

public class UDPPortMonitorDatacollector implements CustomDCInf {

	@Override
	public String callMain(Properties props) {
		Hashtable configTable = new Hashtable();
		configTable.putAll(props);
		HashMap dataCollectionResult = new UDPPortDataCollector().startDatacollection(configTable);
		String valueString = AgentUtil.getInstance().getResultString(dataCollectionResult);
		// A missing failedString becomes an empty string, which skips the replacement below.
		String availabilityFailedString = dataCollectionResult.get("failedString") != null? dataCollectionResult.get("failedString")+"": "";
		if (!"".equals(availabilityFailedString)) {
			// The message key text in the result is replaced by the localized message filled with
			// failedString.
			valueString = valueString.replaceAll("am.webclient.urlmonitor.proxymessage", FormatUtil.getString("am.webclient.urlmonitor.proxymessage", new String[]{availabilityFailedString}));
		}
		return valueString;
	}

	@Override
	public Properties CheckAuthentication(Properties props) {
		boolean isvalidTimeout = false;
		try {
			int timeout = Integer.parseInt(props.getProperty("timeout"));
			// Only whole numbers 1 to 45 pass; "46", "0", a missing value or non-numeric text all
			// leave it false.
			isvalidTimeout = (timeout > 0 && timeout < 46) ? true:false;
		} catch (Exception ex) {}

		if (!isvalidTimeout) {
			props.put("authentication", "failed");
			props.put("error", FormatUtil.getString("am.webclient.udp.timeout.error"));
			return props;
		}
		Hashtable configTable = new Hashtable();
		configTable.putAll(props);
		try {
			HashMap discoverResult = new UDPPortDataCollector().discover(configTable);
			// Concatenating with "" turns a missing value into the text "null".
			props.setProperty("authentication", discoverResult.get("authentication") + "" );
			// Error code 5101 is mapped to a UDP-specific key; any other message is copied as is.
			if("eum.dc.errorcode.5101".equals(discoverResult.get("script_message"))){
				props.setProperty("error", "eum.dc.udp.errorcode.5101");
			}else{
				props.setProperty("error", discoverResult.get("script_message") + "");
			}
		} catch (Exception e) {
			AMLog.debug("UDPPortMonitorDatacollector :: CheckAuthentication() :: Error in Data collection for Host="
					+ props.getProperty("host") + ", Port=" + props.getProperty("port"));
			// Any exception from discovery is reported as a failure naming the port.
			props.setProperty("authentication", "failed");
			props.setProperty("error", FormatUtil.getString("am.webclient.udp.service.unavailable", new String[]{props.getProperty("port")}));
		}
		return props;
	}

}
