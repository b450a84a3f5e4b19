/*
 * Checks a DNS server by querying it with dnsjava and turns the outcome into the Properties
 * replies the monitoring framework expects. discover tests the host with a ping collector and,
 * when it answers, fills in default DNS monitor settings. callMain hands the configuration to the
 * DNS data collector and returns its result as a string. CheckAuthentication validates the
 * timeout, copies the settings into instance fields and queries through getRecords; it turns a
 * null answer, an unknown attribute or an exception into "authentication" = "failed" plus an
 * "error" text. getRecords stores its Lookup in the field l, and setSearchPath reads the
 * targetAddress and lookupAddress fields, so those fields must be set before getRecords runs;
 * handleDNSErrors reads l afterwards.
 */
package com.adventnet.appmanager.server.framework.dns;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.AgentUtil;
import com.adventnet.appmanager.server.framework.CustomDCInf;
import com.adventnet.appmanager.server.framework.DiscoveryInterface;
import com.adventnet.appmanager.util.FormatUtil;
import com.calvodex.eum.agent.dcframework.dcinterfaces.DataCollectorInterface;
import com.calvodex.eum.dns.datacollection.DNSDataCollector;
import com.calvodex.eum.ping.datacollection.PingDataCollector;
import com.calvodex.eum.util.Util;

import java.net.InetAddress;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Properties;

import org.apache.commons.lang3.StringUtils;
import org.xbill.DNS.AAAARecord;
import org.xbill.DNS.ARecord;
import org.xbill.DNS.CNAMERecord;
import org.xbill.DNS.Lookup;
import org.xbill.DNS.MXRecord;
import org.xbill.DNS.NSRecord;
import org.xbill.DNS.PTRRecord;
import org.xbill.DNS.Record;
import org.xbill.DNS.SOARecord;
import org.xbill.DNS.SRVRecord;
import org.xbill.DNS.SimpleResolver;
import org.xbill.DNS.Type;

public class DNSMonitorDataCollector implements CustomDCInf, DiscoveryInterface{
	
		/**
		 * DNS server that queries are sent to. setSearchPath also resolves it, and
		 * CheckAuthentication and handleDNSErrors look for it in error texts to tell which address
		 * failed.
		 */
		String targetAddress;
		/**
		 * Name queried on the server. setSearchPath also resolves it to extend the lookup's search
		 * path.
		 */
		String lookupAddress;
		/**
		 * Record type name from the settings; "-None-" makes CheckAuthentication query ANY and
		 * skip attribute checks.
		 */
		String recordType;
		/**
		 * Attribute name to check on the returned records; "-None-" skips the check.
		 */
		String searchField;
		String searchValue="-";
		/**
		 * Reset to "Failed" at the start of every CheckAuthentication call; the record loop stops
		 * early once it reads "Success".
		 */
		String searchValueStatus;
		boolean recordStatus;
		String availRecords;
		long tempStartTime;
		long tempEndTime;
		long responseTime;
		long searchTime;
		StringBuffer dnsData;
		/**
		 * Last Lookup built by getRecords, kept so callers can read its result code and error
		 * string after run returns.
		 */
		Lookup l = null;

		@Override
		public Properties discover(Properties inputProps) {
			// Reachability comes from the ping collector; its HashMap result is converted to
			// Properties before the DNS-specific keys are added.
			PingDataCollector pingDC = new PingDataCollector();
	        HashMap discoveryResult = pingDC.discover(inputProps);
	        Properties toreturn = AgentUtil.getInstance().getDiscoveryResultAsProps(discoveryResult);
	        // Only an available host gets defaults; "-None-" for Search Field and Record Type
	        // means a later check queries ANY and skips attribute matching.
	        if (toreturn.getProperty("availability").equals("1")) {
	            if (inputProps.containsKey("host")) {
	                toreturn.setProperty("Target Address", inputProps.getProperty("host"));
	                toreturn.setProperty("Search Field", "-None-");
	                toreturn.setProperty("Record Type", "-None-");
					try{
						// Lookup Address defaults to the host's canonical name; if resolution
						// throws, the key stays unset and discovery still returns.
						toreturn.setProperty("Lookup Address", InetAddress.getByName(inputProps.getProperty("host")).getCanonicalHostName());
					}catch(Exception e){AMLog.debug("Exception occurred while getting Canonical Host name");e.printStackTrace();}
	            }	            
	            // Set for every available host, whether or not a "host" key was supplied.
	            toreturn.setProperty("isParent","true");
	        }	        
	        return toreturn;	
		}
	
		@Override
		public String callMain(Properties inputprops) {
			String result ="";
			try{
				System.out.println("[DNS DC in APPSERVER ] ");
				Hashtable config = new Hashtable();
				// Working on a Hashtable copy leaves the caller's Properties unchanged while keys
				// are added and reformatted.
				config.putAll(inputprops);
			        if (config.containsKey("resourceid")) {
			            // resourceid is also passed as a String under "mid", so 10000031 becomes
			            // "10000031"; it is added before key formatting so the formatter sees it
			            // too.
			            config.put("mid", "" + config.get("resourceid"));
			        }
			        config = AgentUtil.getInstance().getFormattedKeys(config);
				System.out.println("[DNS DC in APPSERVER ] Config :"+config);
				DataCollectorInterface dcinf = new DNSDataCollector();
				HashMap res = dcinf.startDatacollection(config);
				result = AgentUtil.getInstance().getResultString(res);
				System.out.println("[DNS DC in APPSERVER ] Result :  "+result);
			}catch(Exception e){e.printStackTrace();}
			// Stays the empty string when any step throws, because the catch only prints the stack
			// trace.
			return result;	
		}

	@Override
	public Properties CheckAuthentication(Properties inputprops) {
		if(AMLog.getLogLevel() == 4){
			AMLog.info("DNSMonitorDataCollector.CheckAuthentication() | "+" props= "+inputprops.toString());
		}
		
		// A missing or blank Timeout skips this check and the default of 5 is used. A negative or
		// non-numeric value such as "-3" or "abc" fails at once with the timeout message, before
		// any field is set.
		if(inputprops.getProperty("Timeout") != null && !inputprops.getProperty("Timeout").trim().equals("")){
			boolean isValidTimeout = true;
			try{
				int timeOut = Integer.parseInt(inputprops.getProperty("Timeout").trim());
				if(timeOut < 0){
					isValidTimeout = false;
				}
			}catch(Exception ex){
				isValidTimeout = false;
			}
			if(!isValidTimeout){
				inputprops.put("authentication", "failed");
				inputprops.put("error", FormatUtil.getString("am.webclient.hostdiscovery.alert.conftimeout"));
				return inputprops;
			}	
		}
		
		// The settings go into instance fields because getRecords, setSearchPath and
		// handleDNSErrors read them later; Search Value overwrites the "-" default, even with
		// null.
		this.targetAddress=(String)inputprops.get("Target Address");
		this.lookupAddress=(String)inputprops.get("Lookup Address");
		this.recordType=(String)inputprops.get("Record Type");
		this.searchField=(String)inputprops.get("Search Field");
		this.searchValue=(String)inputprops.get("Search Value");		
		
		int timeOut = 5;
		this.searchValueStatus = "Failed";
		
		boolean attrStatus=false;
		try{
			
			String timeoutStr = (String)inputprops.get("Timeout");
			String tempRecordType="ANY";

			// Keep the default timeout when none is configured
			if(StringUtils.isNotBlank(timeoutStr)){
				// The value already passed validation above, so this parse succeeds; " 10 "
				// becomes 10.
				timeOut = Integer.parseInt(timeoutStr.trim());
			}
			
			// "-None-" in any letter case keeps ANY; any other name is passed through Type.value
			// to get the numeric type for the query.
			if(!"-None-".equalsIgnoreCase(recordType)){
				tempRecordType=this.recordType;
			}
			Record[] records = null;
			records = getRecords(this.targetAddress, this.lookupAddress, Type.value(tempRecordType), timeOut);			
			if(AMLog.getLogLevel() == 4){
				AMLog.info("DNSMonitorDataCollector.CheckAuthentication() | Trying with the recordtype="+this.recordType+" | Type.value(tempRecordType)="+Type.value(tempRecordType) + " | records1= "+records);
			}
			// A null answer means the lookup failed. A specific message from handleDNSErrors
			// replaces the generic connection error; if there is none, the generic text gets the
			// raw error string from l appended.
			if (records == null) {
				StringBuilder errmsg = new StringBuilder();	
				errmsg.append(FormatUtil.getString("am.dns.connection.error"));
				// l is the lookup that getRecords just built for this call.
				if(l!= null){
					String errorMsg = handleDNSErrors(l);
					if(StringUtils.isNotBlank(errorMsg)){
						errmsg = new StringBuilder(errorMsg);
					}else{
					errmsg.append(FormatUtil.getString("Error")).append(" : ").append(l.getErrorString());
					}
				}
				inputprops.put("authentication", "failed");
				inputprops.put("error", errmsg.toString());
				
				if(AMLog.getLogLevel() == 4){
					AMLog.info("DNSMonitorDataCollector.CheckAuthentication() | Records is null | "+" errmsg= "+errmsg.toString());
				}	
				return inputprops;
			}else{
				if(AMLog.getLogLevel() == 4){
					AMLog.info("DNSMonitorDataCollector.CheckAuthentication() | Records is not null | "+" Result= "+l.getResult()+" | Error string : "+l.getErrorString());
				}	
				// This means, successful connection with DNS server
				inputprops.put("authentication","passed");
				// With "-None-" the successful query alone is enough for "passed".
				if(!this.recordType.equals("-None-")) 
				{	
					if (records != null) 
					{ 
						if(AMLog.getLogLevel() == 4){
							AMLog.info("DNSMonitorDataCollector.CheckAuthentication() | Records is not null | "+" Result= "+l.getResult()+" | Error string : "+l.getErrorString());
						}	
						// Other than NONE is selected in the recordType then search attribute will be displayed
						// Verify the attribute in the particular record type
						for (int i = 0; i < records.length; i++) 
						{
							Record rec = records[i];
							if(!this.searchField.equals("-None-"))
							{	
								// The verdict depends only on the configured type and field: MX
								// with Priority passes, A with Target fails. A failure replaces
								// "passed" with "failed" and an error naming the field and the
								// type.
								attrStatus=isAttributeExists(this.recordType, this.searchField);
								if(!attrStatus){
									String msg=this.searchField+" "+FormatUtil.getString("am.dns.attribute.notavailable")+" "+this.recordType;
									inputprops.put("authentication","failed");
									inputprops.put("error",msg);
								}
								if(this.searchValueStatus.equals("Success")){
									break;
								}
							}
						}
					} 
					else 
					{
						// DNS Server response is successful and recordType not available in this server 
						//so it will display notavailable message.
						StringBuilder errmsg = new StringBuilder();
						errmsg.append(this.recordType+" "+FormatUtil.getString("am.dns.recordtpe.notavailable")+" "+URLEncoder.encode(this.lookupAddress));
						if(l!= null){
							errmsg.append(FormatUtil.getString("Error")).append(" : ").append(l.getErrorString());
						}
						inputprops.put("authentication","failed");
						inputprops.put("error", errmsg.toString());
						if(AMLog.getLogLevel() == 4){
							AMLog.info("DNSMonitorDataCollector.CheckAuthentication() | Records is null | "+" errmsg= "+errmsg.toString());
						}	
					}
				}
			}
		}catch(UnknownHostException uhe){
			AMLog.debug("DNSMonitorDataCollector.CheckAuthentication() | "+" UnknownHostException= "+uhe.getMessage());uhe.printStackTrace();
			inputprops.put("authentication","failed");
			// An exception message that contains the target address is blamed on the Target
			// Address; any other message is blamed on the Lookup Address.
			if(uhe.getMessage().contains(this.targetAddress)){
				String targetAddressString = FormatUtil.getString("Target Address");
				inputprops.put("error",FormatUtil.getString("am.dns.unknownhost",new String[]{targetAddressString}));
			}else{
				String lookupAddressString = FormatUtil.getString("Lookup Address");
				inputprops.put("error",FormatUtil.getString("am.dns.unknownhost",new String[]{lookupAddressString}));
			}
		}
		catch(Exception exc)
		{
			AMLog.debug("DNSMonitorDataCollector.CheckAuthentication() | "+" Exception= "+exc.getMessage());exc.printStackTrace();
			inputprops.put("authentication","failed");
			// Any other exception, including one from the query itself, is reported with its own
			// message as the error.
			inputprops.put("error", exc.getMessage());
			 
		}
		return inputprops;
	}
	
	/**
	 * Maps each supported record type to the field names searchAttribute can read from it. "Record
	 * Name" is accepted for any type, even an unlisted one. Every other pair, or an unlisted type,
	 * gives false. Matching is case-sensitive, so "mx" with "Priority" gives false.
	 */
	public boolean isAttributeExists(String recType,String searchField)
	{
		boolean attributeStatus=false;
		
		if(searchField.equals("Record Name"))
		{
			attributeStatus=true;
		}
		else if(recType.equals("A"))
	   	{
	   		if(searchField.equals("Address"))
	   		{
	   			attributeStatus=true;
	   		}
	   	}
		else if(recType.equals("AAAA")){
			if(searchField.equals("Address")){
				attributeStatus=true;
			}
		}
	   	else if(recType.equals("MX"))
	   	{
	   		if(searchField.equals("Additional Name") || searchField.equals("Target") || searchField.equals("Priority"))
	   		{
	   			attributeStatus=true;
	   		}
	   	}
	   	else if(recType.equals("NS"))
	   	{
	   		if(searchField.equals("Additional Name") || searchField.equals("Target"))
	   		{
	   			attributeStatus=true;
	   		}
	   	}
	   	else if(recType.equals("SOA"))
	   	{
	   		if(searchField.equals("Admin") || searchField.equals("Host"))
	   		{
	   			attributeStatus=true;
	   		}
	   	}
	   	else if(recType.equals("CNAME"))
	   	{
	   		if(searchField.equals("Alias") || searchField.equals("Target"))
	   		{
	   			attributeStatus=true;
	   		}
	   	}
	   	else if(recType.equals("PTR"))
	   	{
	   		if(searchField.equals("Target"))
	   		{
	   			attributeStatus=true;
	   		}
	   	}
	   	else if(recType.equals("SRV"))
	   	{
	   		if(searchField.equals("Additional Name") || searchField.equals("Port") || searchField.equals("Target"))
	   		{
	   			attributeStatus=true;
	   		}
	   	}
		return attributeStatus;
	}	
	
	/** This method will check the record attribute value matches or not which is given in the user interface. 
	 */
	public boolean searchAttribute(Record rec, String searchField, String searchValue)
	{
		boolean searchValueStatus=false;
		String tempstr="";
		
		// Record Name is tested before the type dispatch, so it works for every record class.
		if(searchField.equals("Record Name")){
			// dnsjava prints absolute names with a trailing dot, so the search value must include
			// it, for example "mail.example.com.".
			tempstr=rec.getName().toString();
			if(searchValue.trim().equals(tempstr)){
				searchValueStatus=true;
			}
		}
		else if(rec instanceof ARecord) 
		{
			ARecord a = (ARecord) rec;
			tempstr = a.getAddress().getHostAddress();
			if(searchValue.trim().equals(tempstr))
			{
				searchValueStatus=true;
			}
		}
		else if(rec instanceof AAAARecord) 
		{
			AAAARecord a = (AAAARecord) rec;
			tempstr = a.getAddress().getHostAddress();
			if(searchValue.trim().equals(tempstr))
			{
				searchValueStatus=true;
			}
		}
		else if(rec instanceof MXRecord) {
			MXRecord a = (MXRecord) rec;
			if(searchField.equals("Additional Name")){
				tempstr=a.getAdditionalName().toString();
				if(searchValue.trim().equals(tempstr)){
					searchValueStatus=true;
				}
			}
			else if(searchField.equals("Target")){
				tempstr=a.getTarget().toString();
				if(searchValue.trim().equals(tempstr)){
					searchValueStatus=true;
				}
			}
			else if(searchField.equals("Priority")){
				// The number is compared as a decimal string, so "10" matches a priority of 10 but
				// "010" does not.
				tempstr=String.valueOf(a.getPriority());
				if(searchValue.trim().equals(tempstr)){
					searchValueStatus=true;
				}
			}
		}
		else if(rec instanceof NSRecord) {
			NSRecord a = (NSRecord) rec;
			if(searchField.equals("Additional Name")){
				tempstr=a.getAdditionalName().toString();
				if(searchValue.trim().equals(tempstr)){
					searchValueStatus=true;
				}
			}
			else if(searchField.equals("Target")){
				tempstr=a.getTarget().toString();
				if(searchValue.trim().equals(tempstr)){
					searchValueStatus=true;
				}
			}
		}
		else if(rec instanceof SOARecord) {
			SOARecord a = (SOARecord) rec;
			if(searchField.equals("Admin")){
				tempstr=a.getAdmin().toString();
				if(searchValue.trim().equals(tempstr)){
					searchValueStatus=true;
				}
			}
			else if(searchField.equals("Host")){
				tempstr=a.getHost().toString();
				if(searchValue.trim().equals(tempstr)){
					searchValueStatus=true;
				}
			}
		}
		else if(rec instanceof CNAMERecord) {
			CNAMERecord a = (CNAMERecord) rec;
			if(searchField.equals("Alias")){
				tempstr=a.getAlias().toString();
				if(searchValue.trim().equals(tempstr)){
					searchValueStatus=true;
				}
			}
			else if(searchField.equals("Target")){
				tempstr=a.getTarget().toString();
				if(searchValue.trim().equals(tempstr)){
					searchValueStatus=true;
				}
			}
		}
		else if(rec instanceof PTRRecord) {
			PTRRecord a = (PTRRecord) rec;
			if(searchField.equals("Target")){
				tempstr=a.getTarget().toString();
				if(searchValue.trim().equals(tempstr)){
					searchValueStatus=true;
				}
			}
		}
		else if(rec instanceof SRVRecord) {
			SRVRecord a = (SRVRecord) rec;
			
			// These are separate ifs rather than else-ifs, but the field names differ, so at most
			// one branch can set the flag.
			if(searchField.equals("Additional Name")){
				tempstr=a.getAdditionalName().toString();
				if(searchValue.trim().equals(tempstr)){
					searchValueStatus=true;
				}
			}
			if(searchField.equals("Port")){
				tempstr=String.valueOf(a.getPort());
				if(searchValue.trim().equals(tempstr)){
					searchValueStatus=true;
				}
			}
			if(searchField.equals("Target")){
				tempstr=a.getTarget().toString();
				if(searchValue.trim().equals(tempstr)){
					searchValueStatus=true;
				}
			}
		}
		// Also false when the record class is not handled or the field does not belong to that
		// class.
		return searchValueStatus;
	}

	public Record[] getRecords(String targetAddress, String lookupAddress, int recordType, int dnsTimeOut) throws Exception {
		if (AMLog.getLogLevel() == 4) {
			AMLog.info("DNSMonitorDataCollector.getRecords() | " + " targetAddress= " + targetAddress + " | lookupAddress=" + lookupAddress + " | recordType=" + recordType + " | dnsTimeOut=" + dnsTimeOut);
		}
		// Building the resolver from the server name can throw UnknownHostException, which
		// CheckAuthentication reports against one of the two addresses.
		SimpleResolver resolver = new SimpleResolver(targetAddress);
		resolver.setTimeout(dnsTimeOut);
		// Stored in the field before it runs, so CheckAuthentication and handleDNSErrors can read
		// its result and error string afterwards.
		l = new Lookup(lookupAddress, recordType);
		l.setResolver(resolver);
		// A null cache keeps this lookup from reusing answers cached by earlier lookups, so each
		// check asks the server afresh.
		l.setCache(null);
		setSearchPath(l);
		// dnsjava returns null here when the lookup fails, with the reason left in l.
		Record[] records = l.run();
		return records;
	}
	
	/**
	 * Builds a search path from the domain part of every canonical name of the server and the
	 * lookup address, so a relative lookup name can be completed. Every failure is only printed,
	 * leaving the lookup's default search path.
	 */
	private void setSearchPath(Lookup lookup){
		ArrayList<String> searchPathList = new ArrayList<String>();
		try{
			// Uses the fields rather than getRecords' parameters; CheckAuthentication passes those
			// same fields, so both agree in that call.
			InetAddress[] inetAddressArray = InetAddress.getAllByName(targetAddress);
			for(int i=0; i < inetAddressArray.length; i++){
				try{
					String canName = inetAddressArray[i].getCanonicalHostName();
					if(AMLog.getLogLevel() == 4){
						AMLog.info("DNSMonitorDataCollector.setSearchPath() canName is "+canName+" for targetAddress "+targetAddress+" and lookupAddress "+lookupAddress);	
					}	
					// Keeps the text after the first dot, so "ns1.example.com" adds "example.com";
					// a name with no dot gives an index of 0 and is kept whole.
					searchPathList.add(canName.substring(canName.indexOf(".")+1));
				}catch(Exception e){
					e.printStackTrace();
				}
			}
			// Reached only if the server name resolved; otherwise the outer catch skips the lookup
			// address's names as well.
			inetAddressArray = InetAddress.getAllByName(lookupAddress);
			for(int i=0; i < inetAddressArray.length; i++){
				try{
					String canName = inetAddressArray[i].getCanonicalHostName();
					if(AMLog.getLogLevel() == 4){
						AMLog.info("DNSMonitorDataCollector.setSearchPath() canName is "+canName+" for targetAddress "+targetAddress+" and lookupAddress "+lookupAddress);	
					}	
					searchPathList.add(canName.substring(canName.indexOf(".")+1));
				}catch(Exception e){
					e.printStackTrace();
				}
			}
			if(AMLog.getLogLevel() == 4){
				AMLog.info("DNSMonitorDataCollector.setSearchPath() searchPathList :: "+searchPathList);
			}
			if(!searchPathList.isEmpty()){
				String[] searchPath = searchPathList.toArray(new String[0]);
				// Sets the search path on this lookup only. An empty list leaves the lookup's
				// default search path in place.
				lookup.setSearchPath(searchPath);
			}
		}catch(Exception e2){
			e2.printStackTrace();
		}
	}
	
	/**
	 * Turns a failed lookup into a localized message, first by searching the lookup's error string
	 * for known texts, then by its result code.
	 */
	private String handleDNSErrors(Lookup lookup) {
		String errorMsg= "";
		try {
			int resultCode = -1;
			String lookupError = "";
			if(lookup != null) {
				resultCode = lookup.getResult();
				lookupError = lookup.getErrorString();
			}
			// The order matters, since the first matching text wins: an error string containing
			// both "timed" and "SERVFAIL" gives the timeout message.
			if(lookupError.contains("timed")) {
				errorMsg = FormatUtil.getString(Util.getApmErrKey(5614));
			} else if (lookupError.contains("network error")) {
				errorMsg = FormatUtil.getString(Util.getApmErrKey(5615));
			} else if (lookupError.contains("FORMERR")){
				errorMsg = FormatUtil.getString(Util.getApmErrKey(5604));
			} else if (lookupError.contains("SERVFAIL")) {
				errorMsg = FormatUtil.getString(Util.getApmErrKey(5605));
			} else if (lookupError.contains("NXDOMAIN")) {
				errorMsg = FormatUtil.getString(Util.getApmErrKey(5606));
			} else if (lookupError.contains("NOTIMP")) {
				errorMsg = FormatUtil.getString(Util.getApmErrKey(5607));
			} else if (lookupError.contains("REFUSED")) {
				errorMsg = FormatUtil.getString(Util.getApmErrKey(5608));
			} else if (lookupError.contains("YXDOMAIN")) {
				errorMsg = FormatUtil.getString(Util.getApmErrKey(5609));
            } else if (lookupError.contains("YXRRSET")) {
            	errorMsg = FormatUtil.getString(Util.getApmErrKey(5610));
            } else if (lookupError.contains("NXRRSET")) {
            	errorMsg = FormatUtil.getString(Util.getApmErrKey(5611));
            } else if (lookupError.contains("NOTAUTH")) {
            	errorMsg = FormatUtil.getString(Util.getApmErrKey(5612));
            } else if (lookupError.contains("NOTZONE")) {
            	errorMsg = FormatUtil.getString(Util.getApmErrKey(5613));
            } else if (lookupError.contains("oneElement")) {
            	errorMsg = FormatUtil.getString(Util.getApmErrKey(5616));
            } else if(resultCode == 3) {
           	 // Same rule as the UnknownHostException handler: the target address in the error text
           	 // blames the Target Address, otherwise the Lookup Address.
           	 if(lookupError.contains(this.targetAddress)){
         		String targetAddressString = FormatUtil.getString("Target Address");
         		errorMsg = FormatUtil.getString("am.dns.unknownhost",new String[]{targetAddressString});
         	 }else{
         		String lookupAddressString = FormatUtil.getString("Lookup Address");
         		errorMsg = FormatUtil.getString("am.dns.unknownhost",new String[]{lookupAddressString});
         	 }
            } else if(resultCode == 4) {
           	 	errorMsg = FormatUtil.getString(Util.getApmErrKey(5601));
            } else if(resultCode == 1) {
            	errorMsg = FormatUtil.getString(Util.getApmErrKey(5602));
            }
		} catch(Exception ex) {
			ex.printStackTrace();
		}
		// Empty when nothing matched, when lookup is null or when an exception was caught; the
		// caller then keeps its generic message with the raw error string appended.
		return errorMsg;
	}
}
