/*
 * Checks whether a Resin server's JMX endpoint can be reached, collects its metrics, and discovers
 * its port. CheckAuthentication opens and then closes a JMX connection, and records the outcome
 * and a localized error in the caller's Properties. callMain builds a new ResinASDataCollector on
 * each poll and turns its result map into a string. discover adds the fixed JNDI path to the port
 * discovery result.
 */
package com.adventnet.appmanager.server.framework.Resin;

import com.adventnet.appmanager.server.framework.AgentUtil;
import com.adventnet.appmanager.server.framework.CustomDCInf;
import com.adventnet.appmanager.server.framework.DiscoveryInterface;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.calvodex.eum.port.datacollection.PortDataCollector;
import com.calvodex.eum.resin.datacollection.ResinASDataCollector;

import java.rmi.ConnectException;
import java.util.HashMap;
import java.util.Properties;

public class ResinDataCollector implements CustomDCInf,DiscoveryInterface{
  
	ResinASDataCollector dcInf = null;
	
	@Override
	public Properties CheckAuthentication(Properties props) {
		try {
			dcInf=new ResinASDataCollector();
			try {
				// A port that is not numeric records failed and a port error but does not stop;
				// the connection attempt still runs, and its outcome then sets authentication.
				Integer.parseInt((String)props.get("Port"));
			}
			  catch(NumberFormatException exc){
				   exc.printStackTrace();
				   props.put("authentication","failed");
			   	   props.put("error", FormatUtil.getString("am.webclient.discovery.porterror.message",new String[]{(String)props.get("Port")}));
			   }
			dcInf.getMBeanServerConnection(props);
			props.put("authentication","passed");
		}catch(ConnectException exc){
			   exc.printStackTrace();
			   props.put("authentication","failed");
			   props.put("error", FormatUtil.getString("am.webclient.discovery.rmiservererror.message"));
		  }
		   catch(Exception exc){
			   exc.printStackTrace();
			   props.put("authentication","failed");
			   // The raw message is stored first and then replaced by a matching localized
			   // message. A null message falls through to the generic host-and-port message.
			   props.put("error", exc.getMessage());
			   if(exc.getMessage()!=null && exc.getMessage().startsWith("Failed to retrieve RMIServer stub: javax.naming.NameNotFoundException")){
				   props.put("error", FormatUtil.getString("am.webclient.discovery.jndierror.message"));
			   }else if(exc.getMessage()!=null && exc.getMessage().indexOf("LoginException")!=-1){
				   props.put("error", FormatUtil.getString("am.webclient.discovery.host.authentication.text"));
			   }else if(exc.getMessage()!=null && exc.getMessage().indexOf("PKIX path building failed")!=-1){
				   props.put("error", FormatUtil.getString("am.webclient.discovery.host.importCertificate.text",new String[]{DBUtil.getHelpLink()}));
			   }else{
				   props.put("error", FormatUtil.getString("am.webclient.discovery.unabletoconnect.message",new String[]{(String)props.get("HostName"),(String)props.get("Port")}));
			   }
		  }finally{
			  // Closes the JMX connection whether the check passed or failed and ignores close
			  // errors. The outer try also covers a null dcInf.
			  try{
	  				if (dcInf.jmxcon != null) {
	  					try {
	  						dcInf.jmxcon.close();
	  					} catch (Exception e) {
	  					}
	  				}
	  			} catch (Exception e) {
	  			}
		  }
	    // The same Properties object the caller passed in is returned, with authentication and
	    // error added to it.
	    return props;
	    
	  }

	public String callMain(Properties props)  {
		// Each poll replaces dcInf, and this method handles no exceptions.
		dcInf=new ResinASDataCollector();
		HashMap hm = dcInf.startDatacollection(props);
		String tableData=AgentUtil.getInstance().getResultString(hm);
	    return tableData;
	}
	
	@Override
	public Properties discover(Properties config) {
		PortDataCollector pdc=new PortDataCollector();
		HashMap discoveryResult  = pdc.discover(config);
		Properties toreturn = AgentUtil.getInstance().getDiscoveryResultAsProps(discoveryResult);
		// Every discovery result gets the JNDI path /jmxrmi.
		toreturn.setProperty("JNDIPath","/jmxrmi");
		return toreturn;
	}
}
