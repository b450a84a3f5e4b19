/*
 * Registers a newly reporting computer with the auditing product. newComputerArrival checks that
 * the computer is absent from ADSMComputerGeneralDetails. It then looks the computer up in Active
 * Directory through getServerInfo, stores a row with addServerIntoComputerTable, configures the
 * computer in configureServerIntoProduct and finally switches its event fetch mode in
 * changeFetchModeForConfiguredServer. The role string derived from userAccountControl decides
 * which path the configuration and fetch-mode steps take. The two public flags are read from agent
 * system parameters when the class loads and are not re-read here.
 */
package com.adventnet.sym.adsm.auditing.server.agent;

import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;
import com.adventnet.sym.adsm.auditing.server.config.ServerConfigAPI;
import com.adventnet.sym.adsm.auditing.server.eventcollection.realtime.RealTimeEventUtil;
import com.adventnet.sym.adsm.auditing.server.util.EventDataUtil;
import com.adventnet.sym.adsm.common.server.ADHandler;
import com.adventnet.sym.adsm.common.server.DCHandler;
import com.adventnet.sym.adsm.common.server.DomainHandler;
import com.adventnet.sym.adsm.common.server.MSHandler;
import com.adventnet.sym.adsm.common.server.db.util.DataObjectUtill;
import com.adventnet.sym.adsm.common.server.i18n.AdventNetResourceBundle;
import com.adventnet.sym.adsm.common.server.model.ObjectClass;
import com.adventnet.sym.adsm.common.server.objects.DirectoryObjectAPI;
import com.adventnet.sym.adsm.common.server.objects.ObjectAttributeHandler;
import com.adventnet.sym.adsm.common.server.validation.NonConfiguredDCDetails;
import com.calvodex.ads.fw.util.CommonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class AutoAddAgent {
	
	private static Logger agentLogger = Logger.getLogger("AgentLogger");
	/**
	 * Only when this is true does changeFetchModeForConfiguredServer change anything; otherwise it
	 * returns without action.
	 */
	public static boolean autoAddServerWithRealtime = Boolean.parseBoolean(AgentUtil.getAgentSystemParams("AUTO_ADD_SERVER_REALTIME_MODE"));
	public static boolean autoConfigureServer = Boolean.parseBoolean(AgentUtil.getAgentSystemParams("AUTO_CONFIGURE_ON_AGENT_INSTALL"));
	
	/*
	 * Adds the computer into ADSMComputerGeneralDetails and returns its role
	 */
	private static String addServerIntoComputerTable(Properties computerProps, String domainName)
	{
		// Returned as is when an exception occurs before the role is derived, so callers still get
		// a usable role after a failed insert.
		String serverRole = "WorkStation or Server";
		try
		{
			DataObject computerDetailsObject = new WritableDataObject();
			Row computerRow = new Row("ADSMComputerGeneralDetails");
			// Each AD attribute arrives as a list and only its first value is stored; a missing
			// attribute throws a NullPointerException that the catch below prints, so no row is
			// added.
			computerRow.set("OBJECT_GUID",((ArrayList)computerProps.get("objectGUID")).get(0));
			computerRow.set("CANONICAL_NAME", ((ArrayList)computerProps.get("canonicalName")).get(0));
			computerRow.set("NAME", ((ArrayList)computerProps.get("name")).get(0));
			computerRow.set("COMMON_NAME", ((ArrayList)computerProps.get("name")).get(0));
			computerRow.set("DNS_NAME", ((ArrayList)computerProps.get("dNSHostName")).get(0));
			computerRow.set("DISTINGUISHED_NAME", ((ArrayList)computerProps.get("distinguishedName")).get(0));
			computerRow.set("SID_STRING",((ArrayList)computerProps.get("objectSID")).get(0));
			computerRow.set("DOMAIN_NAME", domainName);
			computerRow.set("OPERATING_SYSTEM",((ArrayList)computerProps.get("operatingSystem")).get(0));
			computerRow.set("VERSION",((ArrayList)computerProps.get("operatingSystemVersion")).get(0));
			computerRow.set("SAM_ACCOUNT_NAME", ((ArrayList)computerProps.get("sAMAccountName")).get(0));
			computerRow.set("OU_NAME","-");
			// Example: 0x04000000 set gives "Read-only DomainController"; 4096 (0x1000) gives
			// "WorkStation or Server"; 532480 (0x82000) has neither bit, so it falls through to
			// "DomainController". The 0x04000000 test must stay first because it wins over 0x1000.
			int userAccountControl = Integer.valueOf((String)((ArrayList)computerProps.get("userAccountControl")).get(0));
			 if ((userAccountControl & 0x04000000) == 0x04000000)
			 {
				 serverRole = "Read-only DomainController";
			 }
			 else if((userAccountControl & 0x1000) == 0x1000)
			 {
				 serverRole = "WorkStation or Server";
			 }
			 else
			 {
				 serverRole = "DomainController";
			 }
			computerRow.set("ROLE",serverRole);
			computerRow.set("ACCOUNT_STATUS", "Enabled");
			computerDetailsObject.addRow(computerRow);
			// A failed add is only printed, and the role is still returned, so the caller goes on
			// to configure the computer.
			CommonUtil.getPersistence().add(computerDetailsObject);
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		return serverRole;
	}
	
	
	public static void newComputerArrival(String domainName,String computerDNSName,boolean isAvailable,AdventNetResourceBundle rb)
	{
		try
		{
			agentLogger.log(Level.INFO,"Going to get computerdetails to add into ComputerDetails table");
			// The caller's availability flag is only a hint; it is rechecked against the table by
			// DNS name and domain, and an empty result forces the add path.
			if(isAvailable)
			{
				Criteria crit = DataObjectUtill.generateCriteria("ADSMComputerGeneralDetails","DNS_NAME", computerDNSName, 0);
				crit = crit.and(DataObjectUtill.generateCriteria("ADSMComputerGeneralDetails","DOMAIN_NAME", domainName, 0));
				DataObject compuObject = DataObjectUtill.getDataObjectFromCriteria("ADSMComputerGeneralDetails",crit);
				if(compuObject.isEmpty())
				{
					isAvailable = false;
				}
			}
			if(!isAvailable)
			{
				agentLogger.info("Computer not available in ADSMComputerGeneralDetails computerName : "+
						computerDNSName + " : domainName "+domainName);
				Properties computerProps;
				// A null result means AD returned no usable match, and nothing is added.
				computerProps = getServerInfo(computerDNSName,domainName);
				if(computerProps != null)
				{
					String role = addServerIntoComputerTable(computerProps,domainName);
					// Reads the same first values that addServerIntoComputerTable stored, so the
					// product configuration and the table row refer to the same GUID.
					String objGuid = (String)((ArrayList)computerProps.get("objectGUID")).get(0);
					String osName = (String)((ArrayList)computerProps.get("operatingSystem")).get(0);
					// Exceptions rethrown here skip the fetch-mode change and land in the catch
					// below, which only prints them.
					configureServerIntoProduct(domainName,computerDNSName,objGuid,role,osName,rb);
					ComputerAgent computerObj = null;
					// Both domain controller roles build a DC agent object; every other role
					// builds a non-DC one. This flag decides which branch
					// changeFetchModeForConfiguredServer takes.
					if(role.equals("Read-only DomainController") || role.equals("DomainController"))
					{
						computerObj =  new ComputerAgent(objGuid,true,false,"guid");
					}
					else
					{
						computerObj =  new ComputerAgent(objGuid,false,false,"guid");
					}
					changeFetchModeForConfiguredServer(computerObj);
				}
				else
				{
					agentLogger.info("Not able to get server properties for computerName :"+computerDNSName + " domainName : "+domainName);
				}
			}
			else
			{
				agentLogger.info("Computer already available in ADSMComputerGeneralDetails table");
			}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}
	
	/*
	 * configure server into product 
	 */
	public static void configureServerIntoProduct(String domainName,String computerDNSName,String objGuid,String role,String osName,AdventNetResourceBundle rb) throws Exception
	{
		try
		{
			agentLogger.info("Going to configure server into product computerName : "+computerDNSName+ " DomainName : "+ domainName);
			long[] arr_machtypes = null; 
			ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
			HashMap<String, String> h_comp = new HashMap<String, String>();
			h_comp.put("OBJECT_GUID", objGuid);
			list.add(h_comp);
			String addMessage = null;
			
			// Member server needs both the generic role and an OS name containing "Server"
			// (case-sensitive). Example: "Windows Server Standard" takes this branch, while
			// "Windows 10 Pro" goes to the workstation branch below.
			if(role.equals("WorkStation or Server") && osName.contains("Server"))
			{
				agentLogger.info("Going to configure server as Member Server");
				arr_machtypes = ServerConfigAPI.getMachineTypes("16", "Enable"); 
				// Only the first machine type returned is used for the add.
				addMessage = MSHandler.addORUpdateServers(domainName,list,"yes",arr_machtypes[0],false,new boolean[]{false,true});
			}
			else if(role.equals("Read-only DomainController") || role.equals("DomainController"))
			{
				agentLogger.info("Going to configure server as DomainController");
				ArrayList<String> alDcList = new ArrayList<String>();
				alDcList.add(computerDNSName);
				// The new DC name is put into the domain's current configuration, and that
				// configuration is passed on to refresh the domain details and add the controller.
				// The message is then set directly because no result string is returned here.
				Properties props = DomainHandler.getConfiguredValuesForModify(domainName);
				props.put("DOMAIN_CONTROLLER_LIST",alDcList);
				DomainHandler.getDomainDetails(props,true,true,rb);
				DomainHandler.addDomainControllers(props);
				EventDataUtil.getComputerDetails(domainName,computerDNSName);
				NonConfiguredDCDetails.resetDCNameMap(domainName);
				addMessage = "Successfully added domain controller(s)";
			}
			else
			{
				agentLogger.info("Going to configure server as workstation");
				arr_machtypes = ServerConfigAPI.getMachineTypes("4096", "Enable"); 
				addMessage = MSHandler.addORUpdateServers(domainName,list,"yes",arr_machtypes[0],false,new boolean[]{false,true});
			}
		
			// Success and error are checked separately by substring; a message containing neither
			// is not logged at all.
			if(addMessage.contains("success") || addMessage.contains("Successfully"))
			{
				agentLogger.info("Server : "+computerDNSName + " was added successfully");
			}
			if(addMessage.contains("error") || addMessage.contains("Error"))
			{
				agentLogger.info("Adding of server : "+computerDNSName +" was failed with the error "+ addMessage);
			}
			
		}
		catch(Exception ex)
		{
			agentLogger.info("adding of server into product failed for server : "+ computerDNSName);
			// Rethrowing means the trailing getComputerDetails call is reached only on success.
			throw ex;
		}
		EventDataUtil.getComputerDetails(domainName,computerDNSName);
	}
	
	/*
	 * Changes the event fetch mode of a newly configured server
	 * when auto add with real-time mode is enabled
	 */
	public static void changeFetchModeForConfiguredServer(ComputerAgent computerObj)
	{
		try
		{
			if(autoAddServerWithRealtime)
			{
				if(computerObj.getServerIsDC())
				{
					// A nonzero return is taken as the mode to apply to this DC; zero leaves the
					// DC unchanged.
					int currentDCMode = DCHandler.isEventFetchChange(computerObj.getServerId(),3);
					if(currentDCMode != 0)
					{
					RealTimeEventUtil.getInstance().changeDcFetchMode(computerObj.getServerId(), currentDCMode);
					RealTimeEventUtil.getInstance().checkAndUpdate(computerObj.getServerId(), currentDCMode);	
					EventDataUtil.getComputerDetails(computerObj.getServerDomainName(),computerObj.getServerName());
					agentLogger.info("Event fetch mode changed for configured server : "+ computerObj.getServerName());
					}
				}
			// updating member servers
				else
				{
	                ArrayList<Long> serversList = new ArrayList<Long>();
	                serversList.add(computerObj.getServerId());					    
	                // Non-DC servers go through the member-server update path as a single-element
	                // list with their machine type.
	                String msg = MSHandler.updateMemberServers(computerObj.getServerDomainName(), "timePeriodChange", serversList, "180", Long.valueOf(computerObj.getServerMachineType()),3);
	                agentLogger.info("Event fetch mode changed for configured server : "+ computerObj.getServerName() + " :message :"+msg );
				}
			}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();	
		}	
	}
	
	/*
	 * Getting computer properties from AD
	 */
	public static Properties getServerInfo(String computerDNSName,String domainName)
	{
		Properties computerProps = null;
		try
		{
				ObjectClass objClass = DirectoryObjectAPI.getInstance().getObjectClass("computer");
				Integer reportID = objClass.getReportId();
				// The list of LDAP attributes to fetch comes from the computer report's configured
				// columns, plus pwdLastSet, which the selection below needs.
				ArrayList al = ObjectAttributeHandler.getInstance().getTotalColumn(reportID);
				ArrayList attrList = new ArrayList();
				Properties compProp=null;
				for (Object object : al) {
					compProp = (Properties) object;
					attrList.add(compProp.getProperty("ATTRIB_LDAP_NAME"));
				}
				attrList.add("pwdLastSet");
				// The escaped name is used in both alternatives, so the filter matches either an
				// account name of the value followed by "$" or the DNS host name.
				String filterName = escapeLdapFilterValue(computerDNSName);
				String searchString = "(&(objectClass=computer)(|(sAMAccountName="+filterName+"$)(dNSHostName="+filterName+")))";
				agentLogger.log(Level.INFO,"searchString getComputerPropFromAD: "+searchString);
				Properties domainDetails = DomainHandler.getConfiguredValues(domainName, 1L);
				agentLogger.log(Level.INFO,"attributeList getComputerPropFromAD: "+attrList);
				ArrayList objectsList = ADHandler.getObjectsWithOutListener(domainDetails,domainDetails.getProperty("DEFAULT_NAMING_CONTEXT"), attrList,searchString);
				agentLogger.log(Level.INFO,"objectsList getComputerPropFromAD: "+objectsList);
				if (objectsList != null && !objectsList.isEmpty()) {
					// When several accounts match, the one with the largest pwdLastSet wins.
					// Example: values 100 and 250 select the second. Because the comparison is
					// strict and starts at 0, matches whose values are all zero leave the result
					// null.
					Long longValue = 0L; 
					for (int i=0;i<objectsList.size();i++) {
						Properties prop = (Properties)objectsList.get(i);
						ArrayList list = (ArrayList)prop.get("pwdLastSet");
						String temp = (String)list.get(0);
						// A missing or non-numeric pwdLastSet throws; the catch prints it, and
						// whatever was selected before that point, possibly null, is returned.
						Long tempLong = Long.parseLong(temp);
						if(tempLong > longValue)
						{
							longValue = tempLong;
							computerProps = prop;
						}
					}
					agentLogger.log(Level.INFO,"final properties getComputerPropFromAD: "+computerProps);
				}
		} 
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		return computerProps;
	}
	
	/*
	 * Escapes characters that have a special meaning in an LDAP search filter
	 */
	private static String escapeLdapFilterValue(String value)
	{
		if(value == null)
		{
			return null;
		}
		StringBuilder sb = new StringBuilder();
		// Example: "a*b(c)" becomes "a\2ab\28c\29", so the value cannot change the filter's
		// structure.
		for(char c : value.toCharArray())
		{
			switch(c)
			{
				case '\\': sb.append("\\5c"); break;
				case '*': sb.append("\\2a"); break;
				case '(': sb.append("\\28"); break;
				case ')': sb.append("\\29"); break;
				case '\0': sb.append("\\00"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}
}
