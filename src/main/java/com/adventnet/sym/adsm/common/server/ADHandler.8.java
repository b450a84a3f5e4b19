package com.adventnet.sym.adsm.common.server;

import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.auditing.server.accountLockout.AccountLockoutUtil;
import com.adventnet.sym.adsm.auditing.server.eventcollection.FetchMsEventData;
import com.adventnet.sym.adsm.auditing.server.fileaudit.ExcludeFilesHandler;
import com.adventnet.sym.adsm.common.server.objects.DirectoryObjectAPI;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;
import com.adventnet.sym.adsm.common.server.util.TimeUtil;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public final class ADHandler {
	
  	private static Logger nativeLogger = Logger.getLogger("ADSMLogger");
  
	private static Logger logger = Logger.getLogger(ADHandler.class.getName());
	
	/**
	 * Returns null if anything throws. The exception is only printed. handleError runs after the
	 * native call so that errors it recorded are processed for this domain.
	 */
	public static Hashtable<String, Object> getPrimaryDC(String domainName) 
	{		
		Hashtable<String, Object> result = null;
		try{
			NativeError errHdlr = new NativeError();
			Properties domainDetails = getDomainDetails(domainName,Long.valueOf(1));
			result = GetPrimaryDC(domainDetails, errHdlr);
			handleError(errHdlr,domainName);
		}catch(Exception ex){
			ex.printStackTrace();
		}
		return result;
	}
	
	public static native boolean IsGpmcInstalled(NativeError errHdlr);

	/**
	 * Returns false both when the native check says so and when it throws.
	 */
	public static boolean isGpmcInstalled() {
		Boolean b = false;
		try{
		NativeError errHdlr = new NativeError();
		b = IsGpmcInstalled(errHdlr);
		}catch(Exception ex){
			ex.printStackTrace();
		}
		return b;
	}
	
	public static native Hashtable GetEventFromCollector(Properties domainDetails, HashMap<String, Object> eventDetails,Properties netAppDetails, NativeError errHdlr);
	
	public static Hashtable<String, Object> getEventFromCollector(Properties domainDetails,String dcName, long recordNumber,int[] eventIDList, long machineType, String winVersion, long recentEventTime,String systemDir, Properties netAppDetails) throws Exception
	{
		HashMap<String, Object> eventDetails = new HashMap<String, Object> ();
		NativeError ne = new NativeError();
		String domainName = domainDetails.getProperty("DOMAIN_NAME");
		
		// The exclusion rules depend on both the domain and the machine type, so they are rebuilt
		// on every call.
		HashMap filter = ExcludeFilesHandler.getInstance().constructExcludeString(domainName, machineType);
		String[][] excludeRules = (String[][]) (String[][]) filter
				.get("excludeMap");
		int[][] excludeOpList = (int[][]) (int[][]) filter
				.get("excludeOperators");
		
		Boolean exclude_flag = ExcludeFilesHandler.getInstance().getExcludeFlag();
		
		
		eventDetails.put("computerName", dcName);
		eventDetails.put("recordNumber", recordNumber);
		eventDetails.put("eventIDArray", eventIDList);
		eventDetails.put("machineType", machineType);
		eventDetails.put("osVersion", winVersion);
		eventDetails.put("recentEventTime", recentEventTime);
		eventDetails.put("logFileName", "Security");
		eventDetails.put("excludeRules", excludeRules);
		eventDetails.put("excludeFlag", exclude_flag);
		eventDetails.put("excludeOpList", excludeOpList);
		eventDetails.put("systemDir", systemDir);
		eventDetails.put("dllName",FetchMsEventData.getDllName(winVersion, netAppDetails,machineType,"Security",null,dcName));
		// The event details map is the only way these values reach the native collector. A key
		// left out here is simply absent on that side.
		Hashtable<String, Object> l = GetEventFromCollector(domainDetails, eventDetails,netAppDetails,ne);
		// A message keyed by the domain name wins over one keyed by the DC name. Only one of them
		// is copied into the result.
		if(ne.getErrorMessage(domainName) != null)
		{
			l.put("ERROR_MESSAGE", ne.getErrorMessage(domainName));
		}
		else if(ne.getErrorMessage(dcName) != null)
		{
			l.put("ERROR_MESSAGE", ne.getErrorMessage(dcName));
		}
		return l;
	}
	
	public static native Properties SearchGpo(Properties domainDetails, String gpoName,String pdc,ArrayList attrList,NativeError errHdlr);
	
	public static Properties searchGpo(String domainName,String gpoName,String pdc,ArrayList attrList) throws Exception
	{
		Properties result = null;
		Properties domainDetails = getDomainDetails(domainName,Long.valueOf(1));
		NativeError errHdlr = new NativeError();
		result = SearchGpo(domainDetails,gpoName,pdc,attrList, errHdlr);
		nativeLogger.log(Level.INFO, "result SearchGpo" + result);
		// The result is logged before handleError, so it is recorded even when error handling then
		// throws.
		handleError(errHdlr, domainName);
		return result;
	}
	
	
	private static native boolean IsFileExists(Properties domainDetails,String filePath,NativeError errHdlr);
	
	public static boolean isFileExits(String domainName,Long loginId,String filePath, String computerName)throws Exception{
		NativeError errHdlr = new NativeError();
		return IsFileExists(getDomainDetails(domainName,computerName),filePath,errHdlr);
	}
	
	
	private static native String GetFileCreatedTime(Properties domainDetails,String filePath,NativeError errHdlr);
	
	public static String getFileCreatedTime(String domainName,Long loginId,String filePath, String serverName)throws Exception{
		NativeError errHdlr = new NativeError();
		return GetFileCreatedTime(getDomainDetails(domainName,serverName),filePath,errHdlr);
	}

	
	/**
 * This method is used to get the Owa status of a user (enabled or disabled) 
 	* @param domainDetails,userName,workstationName, isCAS, errHdlr
 	* @return Status Of Owa 
	 */
	public static ArrayList getOwaEnabled(Properties domainDetails,String userName,String workstationName, boolean isCAS, NativeError errHdlr)
	{
		ArrayList resultMap = new ArrayList();
		if(isCAS)
		{
			
			ArrayList attributeList = new ArrayList( Arrays.asList(new String[] {"cn","name","distinguishedName","protocolSettings","objectGUID","msExchOmaAdminWirelessEnable","mailNickName"}) );

			// The user name is escaped so that *, parentheses or backslashes in it match literally
			// instead of changing the filter's structure.
			String searchString = "(&(objectCategory=person)(objectClass=user)(sAMAccountName="+escapeLdapFilterValue(userName)+"))";
			String ou = (String) domainDetails.get("DEFAULT_NAMING_CONTEXT");
			ArrayList<Properties> testResult = GetObjectsWithOutListener(domainDetails, CommonUtil.escapeDN(ou), attributeList, searchString, errHdlr);
			
			// Only the first matching entry is examined. An empty result leaves resultMap empty,
			// and callers receive an empty list.
			if(testResult.size()>0)
	 		{
				Properties test = testResult.get(0);
				if(test.containsKey("protocolSettings"))
				{
					ArrayList protocols = (ArrayList) test.get("protocolSettings");
					// Enabled is added only when protocolSettings holds neither of these exact
					// entries. When protocolSettings is absent but mailNickName is present, the
					// result is also Enabled. Otherwise the list stays empty.
					if(!protocols.contains("HTTP§0§1§§§§§§") && !protocols.contains("OWA§0"))
					{
						resultMap.add("Enabled");
					}
				}
				else if(test.containsKey("mailNickName"))
				resultMap.add("Enabled");				
	 				
	 		}
	 	}
		return resultMap;
	}
	
	/**
	 * This method is used to get the ActiveSync Devices of a user  
	 	* @param domainDetails,userName,workstationName, isCAS, errHdlr
	 	* @return ActiveSync Devices 
	 */
	
	public static ArrayList getActiveSyncDevices(Properties domainDetails, String userName, String workstationName, boolean isCAS, NativeError errHdlr)
	{
		ArrayList resultList = new ArrayList();
		if(isCAS)
		{
			ArrayList attributeList = new ArrayList( Arrays.asList(new String[] {"cn","name","distinguishedName","protocolSettings","objectGUID","msExchOmaAdminWirelessEnable"}) );

			String searchString = "(&(objectCategory=person)(objectClass=user)(sAMAccountName="+escapeLdapFilterValue(userName)+"))";
			String ou = (String) domainDetails.get("DEFAULT_NAMING_CONTEXT");
			ArrayList<Properties> testResult = GetObjectsWithOutListener(domainDetails, CommonUtil.escapeDN(ou), attributeList, searchString, errHdlr);
			if(testResult.size()>0)
	 		{
				Properties test = testResult.get(0);
				// When msExchOmaAdminWirelessEnable contains "4", no device search runs and an
				// empty list is returned.
				if(test.containsKey("msExchOmaAdminWirelessEnable") &&  ((ArrayList) test.get("msExchOmaAdminWirelessEnable")).contains("4") )
				{
				}
				else
				{
					searchString = "(objectclass=msexchactivesyncdevice)";				
					
					try 
					{
						// The device search base is the DN stored in the object row, not the DN
						// from the LDAP lookup above. A null row skips the search and leaves the
						// list empty.
						Row objectRow = DirectoryObjectAPI.getInstance().getObjectRow((String) domainDetails.get("DOMAIN_NAME"), userName, "SAM_ACCOUNT_NAME", "user" );
						if ( objectRow != null) 
						{
		                    String base_dn = (String) objectRow.get("DISTINGUISHED_NAME");
							attributeList = new ArrayList(Arrays.asList(new String[] {"msExchDeviceFriendlyName","msExchDeviceID"}) );
							ArrayList result = GetObjectsWithOutListener(domainDetails, CommonUtil.escapeDN(base_dn), attributeList, searchString, errHdlr);
							if(result != null)
							{
								for (int i = 0; i < result.size(); i++)
								{
							 		Properties resultMap = new Properties();
							 		Properties device = (Properties)result.get(i);
							 		// A device missing either attribute is still added, possibly
							 		// as an empty Properties. So the list size always equals the
							 		// number of objects found.
							 		if(device.containsKey("msExchDeviceFriendlyName"))
							 			resultMap.put("Device Name", device.get("msExchDeviceFriendlyName"));
							 		if(device.containsKey("msExchDeviceID"))
							 			resultMap.put("Device ID", device.get("msExchDeviceID"));
							 	
							 		resultList.add(resultMap);
							    }
							}
						}
	                }
					catch (Exception e){
	                   e.printStackTrace();
	                }
				}		
	 		}
		}
		return resultList;
	}
	
	// Escapes LDAP filter special characters (RFC 4515) in a value placed inside a search filter
	private static String escapeLdapFilterValue(String value)
	{
		if(value == null)
		{
			return null;
		}
		StringBuilder sb = new StringBuilder();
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
	
	public static native ArrayList GetServices(Properties domainDetails, String userName, String workstationName, NativeError errHdlr, int serviceType);
	
	public static native ArrayList GetScheduleName(Properties domainDetails, String userName, String sid, String workstationName, NativeError errHdlr);
	
	public static native ArrayList GetNetworkMapDrive(Properties domainDetails, String userName, String workstationName, NativeError errHdlr);
	
	public static native ArrayList GetLogonSession(Properties domainDetails,String userName, String workstationName, NativeError errHdlr);
	
	public static HashMap getComponentList(String domainName, String userName,String workstationName, String analyzeName, boolean isCAS) throws Exception
	{
		int component = 0;
		HashMap resultMap = new HashMap();
		Properties domainDetails = getDomainDetails(domainName,Long.valueOf(1));
		NativeError errHdlr = new NativeError();
		ArrayList result = null;
        // analyzeName is compared case-insensitively and must not be null. The component codes
        // are: 0 for services (types 1 to 3), 1 schedule, 2 network map, 3 logon session, 5
        // process list, 6 applications, 7 owa, 8 activeSync. Any other name falls through to the
        // WMI query with code 4.
        if(analyzeName.equalsIgnoreCase("service"))
        {
	     result = GetServices(domainDetails,userName, workstationName, errHdlr, 1);
	     component = 0;
        }
        else if(analyzeName.equalsIgnoreCase("service2"))
        {
	     result = GetServices(domainDetails,userName, workstationName, errHdlr, 2);
	     component = 0;
        }
        else if(analyzeName.equalsIgnoreCase("service3"))
        {
	     result = GetServices(domainDetails,userName, workstationName, errHdlr, 3);
	     component = 0;
	    }
        else if(analyzeName.equalsIgnoreCase("schedule"))
        {
        	// Starts with the user name as the SID argument. It is replaced by SID_STRING only
        	// when the stored row is found.
        	String sid = userName;
        	Row r= DirectoryObjectAPI.getInstance().getObjectRowFromDB((String) domainDetails.get("DOMAIN_NAME"), userName,"SAM_ACCOUNT_NAME","user");
        	if(r!=null){
        		sid=(String) r.get("SID_STRING");
        	}
	     result = GetScheduleName(domainDetails,userName, sid, workstationName, errHdlr);
	     component = 1;
	    }
       else if(analyzeName.equalsIgnoreCase("networkMap"))
       {
	     result = GetNetworkMapDrive(domainDetails,userName, workstationName, errHdlr);
	     component = 2;
	   }
       else if(analyzeName.equalsIgnoreCase("logonSession"))
       {
	     result = GetLogonSession(domainDetails,userName, workstationName, errHdlr);
	     component = 3;
       }
       else if(analyzeName.equalsIgnoreCase("owa"))
       {
	     result = getOwaEnabled(domainDetails,userName, workstationName, isCAS, errHdlr);
	     component = 7;
       }
       else if(analyzeName.equalsIgnoreCase("activeSync"))
       {
	     result = getActiveSyncDevices(domainDetails,userName, workstationName, isCAS, errHdlr);
	     component = 8;
       }
		else if(analyzeName.equalsIgnoreCase("processList"))
       {
    	   result = enumerateProcessList(domainDetails,userName, workstationName,errHdlr);
    	   component = 5;
       }
		else if(analyzeName.equalsIgnoreCase("applications"))
       {
	        // No native call is made here. This branch always yields an empty list with component
	        // 6.
	        result = new ArrayList();
        	component = 6;
       }
       else
       {
    	   // Every unrecognised analyzeName ends up here, so a misspelled name runs this WMI query
    	   // and does not fail.
    	   String wmiQuery = AccountLockoutUtil.getInstance().getWMIQuery(domainName, userName);
    	   String domainUserName = null;
           String password = null;
           if(!domainDetails.getProperty("IS_AUTHENTICATION_REQUIRED").equalsIgnoreCase("false"))
           {
        	   domainUserName = (String)domainDetails.get("USER_NAME");
        	   password = (String)domainDetails.get("PASSWORD");
           }
           String[] properties = {"Caption","RunAsUser"};
	       result = GetWindowsDirectory(workstationName, domainDetails, properties, wmiQuery, null, 0, 0, null, null, false,errHdlr); 
	       component = 4;
        }
		resultMap.put("result", result);
		resultMap.put("component", component);
		// A message keyed by the domain takes precedence over one keyed by the workstation. At
		// most one message is reported.
		if(errHdlr.getErrorMessage(domainName)!=null){
			logger.log(Level.INFO,"Error Messahe is "+errHdlr.getErrorMessage(domainName));
			resultMap.put("errorMessage", errHdlr.getErrorMessage(domainName));
		}else if(errHdlr.getErrorMessage(workstationName)!=null){
			logger.log(Level.INFO,"Error Messahe is "+errHdlr.getErrorMessage(workstationName));
			resultMap.put("errorMessage", errHdlr.getErrorMessage(workstationName));
		}
		return resultMap;
	}
	
	public static native Hashtable GetLockoutEventData(Properties domainDetails, HashMap<String, Object> eventDetails,NativeError errHdlr);
	
	public static HashMap getLockoutEventData(Properties domainDetails,String dcName, long fromTimeGenerated,long toTimeGenerated, int[] eventIDList, long machineType, String osVersion) throws Exception
	{
		NativeError nativeError = new NativeError();
		HashMap<String, Object> eventDetails = new HashMap<String, Object>();
		HashMap resultMap = new HashMap();
		String domainName = domainDetails.getProperty("DOMAIN_NAME");
		Hashtable table; 
		long x = System.currentTimeMillis();
		
		eventDetails.put("computerName", dcName);
		eventDetails.put("fromTimeGenerated", fromTimeGenerated);
		eventDetails.put("eventIDArray", eventIDList);
		eventDetails.put("machineType", machineType);
		eventDetails.put("osVersion", osVersion);
		eventDetails.put("toTimeGenerated", toTimeGenerated);
		// recentEventTime reuses fromTimeGenerated. The exclusion rules and operator list are
		// empty and the flag is false, so lockout events skip the file-exclusion filtering.
		eventDetails.put("recentEventTime", fromTimeGenerated);
		eventDetails.put("logFileName", "Security");
		eventDetails.put("excludeRules", new String[][]{});
		eventDetails.put("excludeFlag", false);
		eventDetails.put("excludeOpList", new int[][]{});
		eventDetails.put("dllName",FetchMsEventData.getDllName(osVersion,null,machineType,"Security",null,dcName));
		eventDetails.put("systemDir", "C:\\Windows\\System32\\");
			
			table = GetLockoutEventData(domainDetails, eventDetails,nativeError);
			resultMap.put("result", table);
			long y = System.currentTimeMillis();
			// Integer division truncates the elapsed time to whole seconds, so 2999 ms is logged
			// as 2.
			nativeLogger.log(Level.INFO,"Time Taken by["+dcName+"] Native Mode ----> "+(y-x)/1000 +"."); 
			// A domain-keyed error takes precedence over a DC-keyed one.
			if(nativeError.getErrorMessage(domainName)!=null){
				resultMap.put("errorMessage", nativeError.getErrorMessage(domainName));
			}else if(nativeError.getErrorMessage(dcName)!=null){
				resultMap.put("errorMessage", nativeError.getErrorMessage(dcName));
			}
		
		return resultMap;
	}
	
	private static native Hashtable GetEMCAuditSettings(Properties domainDetails, String cifsServer, NativeError errHdlr);
	
	/**
	 * Failures are printed and swallowed. The caller then gets an empty map, without "result".
	 */
	public static HashMap<String,Object> getEMCAuditSettings(String domainName, String cifsServer)
	{
		HashMap<String,Object> resultMap = new HashMap<String,Object>();
		try{
			NativeError nativeError = new NativeError();		
			Properties domainDetails = getDomainDetails(domainName,Long.valueOf(1));
			Hashtable result = GetEMCAuditSettings(domainDetails, cifsServer, nativeError);
			resultMap.put("result", result);
			// A domain-keyed error takes precedence over a cifsServer-keyed one.
			if(nativeError.getErrorMessage(domainName)!=null){
				resultMap.put("errorMessage", nativeError.getErrorMessage(domainName));
			}else if(nativeError.getErrorMessage(cifsServer)!=null){
				resultMap.put("errorMessage", nativeError.getErrorMessage(cifsServer));
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}
		return resultMap;
	}
	
	
	public static native ArrayList SearchFile(Properties domainDetails, String uncName,String fileName, String extension, long timeGenerated,NativeError errHdlr);
	
	public static ArrayList searchFile(String uncName,String fileName, String extension, Long timeGenerated,String domainName, String computerName) throws Exception
	{
		ArrayList result = null;
		Properties domainDetails = getDomainDetails(domainName,computerName);
		NativeError errHdlr = new NativeError();
		result = SearchFile(domainDetails, uncName, fileName, extension, timeGenerated, errHdlr);
		// handleError runs only after the native search returns, so errors recorded during the
		// search are handled before the result is given back.
		handleError(errHdlr,domainName);
		return result;
	}
	
	
	
	// For 2k8
	public static  native Hashtable GetArchiveEventData2k8(Properties domainDetails, HashMap<String, Object> eventDetails,NativeError errHdle);
    
    // For 2k3
    public static  native Hashtable GetArchiveEventData2k3(Properties domainDetails, HashMap<String, Object> eventDetails,NativeError errHdle);
 

	public static HashMap getArchiveEventLog(String domainName,String machineName, int[] eventIDList,String filePath) throws Exception {
		HashMap resultMap = new HashMap();
		HashMap<String, Object> eventDetails = new HashMap<String, Object>();
		NativeError nativeError = new NativeError();
		Properties domainDetails = getDomainDetails(domainName,Long.valueOf(1));		
		// The exclusion filter is built with machine type 0, independent of the fixed machine type
		// passed in eventDetails below.
		HashMap filter = ExcludeFilesHandler.getInstance().constructExcludeString(domainName, 0L);
		String[][] excludeRules = (String[][]) (String[][]) filter.get("excludeMap");
		int[][] excludeOpList = (int[][]) (int[][]) filter.get("excludeOperators");
		Boolean exclude_flag = ExcludeFilesHandler.getInstance().getExcludeFlag();
		
		Hashtable table = new Hashtable();
		long x = System.currentTimeMillis();
		String localWinVer = System.getProperty("os.version");
		
		eventDetails.put("computerName", machineName);
		eventDetails.put("recordNumber", 0L);
		eventDetails.put("eventIDArray", eventIDList);
		eventDetails.put("machineType", 65536L);
		eventDetails.put("recentEventTime", 0L);
		eventDetails.put("logFileName", "Security");
		eventDetails.put("excludeRules", excludeRules);
		eventDetails.put("excludeFlag", exclude_flag);
		eventDetails.put("filePath", filePath);
		eventDetails.put("excludeOpList", excludeOpList);
		// The branch depends on the OS version of the local JVM host, not of machineName.
		// osVersion, dllName and the native call are always chosen together so they stay
		// consistent.
		if(CommonUtil.isEvtQueryAble(localWinVer) ){
			eventDetails.put("osVersion", "2k8r2");
			eventDetails.put("dllName",FetchMsEventData.getDllName("2k8r2", null,65536L,"Security",null,machineName));
			table = GetArchiveEventData2k8(domainDetails, eventDetails, nativeError);
		}else{
			eventDetails.put("osVersion", "2k3");
			eventDetails.put("dllName",FetchMsEventData.getDllName("2k3", null,65536L,"Security",null,machineName));
			table = GetArchiveEventData2k3(domainDetails, eventDetails, nativeError);
		}
		resultMap.put("result", table);
		long y = System.currentTimeMillis();
		// Integer division truncates to whole seconds, so any run under 1000 ms logs as 0.
		nativeLogger.log(Level.INFO,"Time Taken by[" + machineName + "] Native Mode ----> " + (y-x)/1000+"."); 
		// A domain-keyed error takes precedence over a machine-keyed one.
		if (nativeError.getErrorMessage(domainName) != null) {
			resultMap.put("errorMessage", nativeError.getErrorMessage(domainName));
		} else if (nativeError.getErrorMessage(machineName) != null) {
			resultMap.put("errorMessage", nativeError.getErrorMessage(machineName));
		}

		return resultMap;
	}
	
	public static native ArrayList GetArchiveFiles(Properties domainDetails, String machineName,String filePath, boolean files,NativeError errHdlr);
	
	public static HashMap getArchiveFiles(String domainName,String machineName, String filePath, boolean permCheck)throws Exception {
		HashMap resultMap = new HashMap();
		NativeError nativeError = new NativeError();
		Properties domainDetails = getDomainDetails(domainName,Long.valueOf(1));
		ArrayList list = new ArrayList();
		long x = System.currentTimeMillis();
		list = GetArchiveFiles(domainDetails, machineName,filePath, permCheck,nativeError);
		resultMap.put("result", list);
		long y = System.currentTimeMillis();
		// Integer division truncates to whole seconds, so 1500 ms logs as 1.
		nativeLogger.log(Level.INFO,"Time Taken by["+machineName+"] Native Mode ----> "+(y-x)/1000 +".");
		// A domain-keyed error takes precedence over a machine-keyed one.
		if (nativeError.getErrorMessage(domainName) != null) {
			resultMap.put("errorMessage", nativeError.getErrorMessage(domainName));
		} 
		else if (nativeError.getErrorMessage(machineName) != null) {
			resultMap.put("errorMessage", nativeError.getErrorMessage(machineName));
		}
		return resultMap;
	}

	// For getting the events in new Evt Format Real Time Events
	public static native Hashtable Watch2k8EventLog(Properties domainDetails, HashMap<String, Object> eventDetails,Properties netAppDetails,NativeError errHdle);

    
    public static HashMap<String,Object> watch2k8EventLog(Properties domainDetails,String computerName,long recordNumber,int[] eventIDList,long machineType,String osVersion,long recentEventTime, String uniqueId, String logName) throws Exception
	{
		NativeError nativeError = new NativeError();
		HashMap<String, Object> eventDetails = new HashMap<String, Object>();
		String domainName = (String)domainDetails.getProperty("DOMAIN_NAME");
		HashMap filter = ExcludeFilesHandler.getInstance().constructExcludeString(domainName, machineType);
		String[][] excludeRules = (String[][]) (String[][]) filter.get("excludeMap");
		int[][] excludeOpList = (int[][]) (int[][]) filter.get("excludeOperators");
		Boolean exclude_flag = (Boolean) ExcludeFilesHandler.getInstance().getExcludeFlag();
		// Scales recentEventTime by 1000 and adds 1, so the query time lands one unit past the
		// scaled value. For example, 1700000000 becomes 1700000000001.
		long evtTime = recentEventTime * 1000+1;	
		String evtQueryTime= TimeUtil.getEVTQueryEventTime(evtTime);
		long x = System.currentTimeMillis();
		
		eventDetails.put("computerName", computerName);
		eventDetails.put("recordNumber", recordNumber);
		eventDetails.put("eventIDArray", eventIDList);
		eventDetails.put("machineType", machineType);
		eventDetails.put("osVersion",osVersion);
		eventDetails.put("recentEventTime", recentEventTime);
	
		eventDetails.put("logFileName", logName);
		eventDetails.put("evtQueryTime", evtQueryTime);
		eventDetails.put("excludeRules", excludeRules);
		eventDetails.put("excludeFlag", exclude_flag);
		eventDetails.put("uniqueId", uniqueId);
		eventDetails.put("systemDir", "C:\\Windows");
		eventDetails.put("excludeOpList", excludeOpList);
		// The DLL is resolved with "ps" when uniqueId starts with "ps", otherwise with "Security".
		// uniqueId must not be null.
		eventDetails.put("dllName",FetchMsEventData.getDllName(osVersion,null,machineType,uniqueId.startsWith("ps")?"ps":"Security",null,computerName));
		// No NetApp details are passed here, which matches the null given to getDllName above.
		Hashtable table = Watch2k8EventLog(domainDetails, eventDetails,null,nativeError);
		long y = System.currentTimeMillis();		
		HashMap<String,Object> resultMap = new HashMap<String, Object>();
		resultMap.put("result", table);
		// A domain-keyed error takes precedence over a computer-keyed one. At most one message is
		// reported.
		if(nativeError.getErrorMessage(domainName)!=null){
			resultMap.put("errorMessage", nativeError.getErrorMessage(domainName));
		}else if(nativeError.getErrorMessage(computerName)!=null){
			resultMap.put("errorMessage", nativeError.getErrorMessage(computerName));
		}
		// Integer division truncates to whole seconds. The timing covers only the native call,
		// because x is taken after the filter and query time are built.
		nativeLogger.log(Level.INFO,"Time Taken by["+computerName+"] Real Time in ADHandler ----> "+(y-x)/1000 +".");
		return resultMap;
	}
	
}
