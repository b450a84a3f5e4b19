package com.adventnet.sym.adsm.common.server;
import com.adventnet.sym.adsm.auditing.server.eventcollection.FetchMsEventData;
import com.adventnet.sym.adsm.auditing.server.fileaudit.ExcludeFilesHandler;
import com.adventnet.sym.adsm.common.server.export.AuditGPOCsvWriter;
import com.adventnet.sym.adsm.common.server.impersonation.Impersonatable;
import com.adventnet.sym.adsm.common.server.model.NativeListener;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;
import com.adventnet.sym.adsm.common.server.util.MachineTypeUtil;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Properties;
import java.util.logging.Level;

import javax.security.auth.login.LoginException;

/**
 * Static entry points around native calls. Each wrapper gathers domain or workgroup properties,
 * gives the native side a fresh NativeError, and then reads errors keyed by domain, DC or machine
 * name.
 */
public final class ADHandler {
	private static java.util.logging.Logger nativeLogger = java.util.logging.Logger.getLogger("ADSMLogger");
	 private static java.util.logging.Logger logger = java.util.logging.Logger.getLogger(com.adventnet.sym.adsm.common.server.ADHandler.class.getName());

    public static native java.util.Hashtable FindDC(java.util.Properties properties,NativeError nativeError,java.util.ArrayList arrayList); 
	public static java.util.Hashtable findDC(String domainname, java.util.ArrayList list) throws Exception {
		
		 NativeError errHdlr=new NativeError();
		 
		 java.util.Properties domainDetails = ADHandler.getDomainDetails(domainname, Long.valueOf(1L));
		java.util.Hashtable map = new java.util.Hashtable();		 
		map = FindDC (domainDetails,errHdlr,list);
		String error="";
		// The domain-level error wins over the per-DC one. When no domain error is recorded, list
		// must be non-empty, because its last element is used as the error key.
		if(errHdlr.getErrorMessage(domainname)!=null){
			error=errHdlr.getErrorMessage(domainname);
			 }
			else if(errHdlr.getErrorMessage(list.get(list.size()-1))!=null){
                  error=errHdlr.getErrorMessage(list.get(list.size()-1));
		          }
		// "errorfromdc" is always set, as an empty string when neither lookup found an error, so
		// callers test for emptiness rather than absence.
		map.put("errorfromdc",error); 
		
		
        return map;
    }

	public static native java.util.Hashtable RSOPPrintHandler(java.util.Properties properties,java.lang.String string,NativeError nativeError,int i); 
	public static java.util.Hashtable rsopPrintHandler(String domainname, String dcName,int pingId) throws Exception {
		
		 NativeError errHdlr=new NativeError();
		
		 java.util.Properties domainDetails = ADHandler.getDomainDetails(domainname, Long.valueOf(1L));
	
		java.util.Hashtable map = new java.util.Hashtable();		 
		map = RSOPPrintHandler(domainDetails,dcName,errHdlr,pingId);
        String error="";
        if(errHdlr.getErrorMessage(domainname)!=null)
						 {
						error=errHdlr.getErrorMessage(domainname);
					     }
		
		else if(errHdlr.getErrorMessage(dcName)!=null){
			  error=errHdlr.getErrorMessage(dcName);
		
		}
	     // "error" is always present: the domain error first, else the DC error, else an empty
	     // string.
	     map.put("error",error); 
		
        return map;
    }

    
	public static native java.util.ArrayList GetExchangeCallerUserName(java.util.Properties properties,NativeError nativeError,String computerName, String xmlQuery);
	public static java.util.ArrayList getExchangeCallerUserName(String domainName, String computerName, String xmlQuery) {
		java.util.ArrayList retList = new java.util.ArrayList();
        try {
			java.util.Properties domainDetails = ADHandler.getDomainDetails(domainName, Long.valueOf(1L));
			NativeError errHdlr=new NativeError();
			retList = GetExchangeCallerUserName(domainDetails, errHdlr, computerName, xmlQuery);
		} catch (Exception e) {
			e.printStackTrace();
		}

        // Returns an empty list when an exception is thrown before the native call returns.
        return retList;
    }

   
	private static native boolean AuthenticateUser(String dc_name,String domain,String userName,String passWord,String ldap_ssl, String defaultNamingContext);
	/**
	 * Synchronized on the class, so only one authentication runs at a time across all callers.
	 * isSSL must be non-null. Only the exact, case-sensitive "true" sets ldapSSL to true; any
	 * other value sets it to false. The caller's domainDetails is changed in place.
	 */
	public static synchronized boolean authenticateUser(java.util.Properties domainDetails, String domainName, String loginName, String password,String isSSL) throws Exception {

		boolean result = false;
		if(isSSL.equals("true"))
		{
			domainDetails.put("ldapSSL", "true");
		}else{
			domainDetails.put("ldapSSL", "false");
		}
			
		logger.log(Level.INFO, "authenticateUser invoked");
		
		String serverName = getValidDcName(domainDetails);
		String defaultNamingContext=domainDetails.getProperty("DEFAULT_NAMING_CONTEXT");
		if (serverName != null)
            result = ADHandler.AuthenticateUser(serverName,domainName, loginName, password,isSSL, defaultNamingContext);
		else {
			// The login credentials are written into the same Properties that GetValidDcName
			// receives below, so the caller's domainDetails keeps them after this call.
			domainDetails.put("USER_DISTINGUISHED_NAME", loginName);
			domainDetails.put("USER_NAME", loginName);
			domainDetails.put("PASSWORD", password);
			
			NativeError errHdlr=new NativeError();
			serverName = GetValidDcName(domainDetails,errHdlr);
			// if somehow dc is not pinged, trying for the first dc in the list
			if(serverName==null && domainDetails.get("DOMAIN_CONTROLLER_LIST")!=null){
				ArrayList dcList= (ArrayList)domainDetails.get("DOMAIN_CONTROLLER_LIST");
				serverName=(String)dcList.get(0);
			}
			// This is reached only when neither a pinged DC nor a DC list was available. The
			// message is the error recorded under the domain name.
			if (serverName == null) {
			  throw new LoginException(errHdlr.getErrorMessage(domainName));
			
			}
			
			result = ADHandler.AuthenticateUser(serverName,domainName, loginName, password,isSSL, defaultNamingContext);
		}
		
		return result;
		
    }

	public static native void CopyNetAppEvtFiles(java.util.Properties domainDetails,java.util.HashMap<String,Object> hm,Properties netAppDetails,NativeError ne) ;
	public static void copyNetAppEvtFiles(java.util.Properties domainDetails,String dcName, long recordNumber, int[] eventIDList, long machineType, String osVersion, long recentEventTime,Properties netAppDetails,String objectGuid,Integer count) throws Exception{
		HashMap<String, Object> eventDetails = new HashMap<String, Object>();
		NativeError ne =new NativeError();
		String domainName = domainDetails.getProperty("DOMAIN_NAME");
		// These key names match the ones evtEMCSequentialRead builds for its native call. The log
		// file is always "Security" and the system directory is fixed here.
		eventDetails.put("computerName", dcName);
		eventDetails.put("recordNumber", recordNumber);
		eventDetails.put("eventIDArray", eventIDList);
		eventDetails.put("machineType", machineType);
		eventDetails.put("osVersion", osVersion);
		eventDetails.put("recentEventTime", recentEventTime);
		eventDetails.put("logFileName", "Security");
		eventDetails.put("GUID", objectGuid);
		eventDetails.put("systemDir", "C:\\Windows");
		eventDetails.put("count", count);
        String dllName=FetchMsEventData.getDllName(osVersion, netAppDetails, machineType, "Security", null, dcName);
		eventDetails.put("dllName", dllName);
		CopyNetAppEvtFiles(domainDetails,eventDetails,netAppDetails,ne);
	}
	
	public static native String DeleteGPO(String exeName,String DsPath, String DsPath1,String Uid, String Host, java.util.Properties domainDetails,NativeError nativeError,String advGPOReportsLogDir);
	public static boolean deleteGPO(String useGPOExe, String domainName, String gpoDsPath, String gpoDcDsPath, String gpoGuid, String pdc) throws Exception {
		boolean res=false;
		NativeError errHdlr=new NativeError();
		java.util.Properties domainDetails = ADHandler.getDomainDetails(domainName, Long.valueOf(1L));
		String advGPOReports = System.getProperty("server.dir");
		
		String r= DeleteGPO(useGPOExe, gpoDsPath, gpoDcDsPath, gpoGuid, pdc, domainDetails, errHdlr, advGPOReports);
		// Only the exact string "Success" counts as deleted. Every other native result returns
		// false.
		if(r.equals("Success")){
				res=true;
		}
		return res;
	}
	
	public static native java.util.Hashtable AddOrRemoveGroupMembers(java.util.Properties domainDetails,String uniqueId,java.util.ArrayList memList,int userType,NativeError errHdlr);
	
	public static java.util.ArrayList addOrRemoveMembers(java.util.Properties domainDetails,String uniqueId,java.util.ArrayList memList,int userType,int res){
			
		java.util.ArrayList<String> result = new java.util.ArrayList<String>();
		
        NativeError errHdlr=new NativeError();
		
		java.util.Hashtable memberMap = AddOrRemoveGroupMembers(domainDetails, uniqueId,memList, userType, errHdlr);
		
		if(memberMap!=null && !memberMap.isEmpty()){
				
			// res 1 selects added members, and any other value selects removed members. The cast
			// value is null when that key is missing. The result stays an empty list when the
			// native map is null or empty.
			if(res==1)
			{
				
			result = (java.util.ArrayList)memberMap.get("AddedMembers");
			
			}else{
			       
			result = (java.util.ArrayList)memberMap.get("RemovedMembers");
				}
		}
		
		return result;
        
		}

	public static ArrayList<Properties> securityLogInfo(String machineName,String domainName) throws Exception {
		ArrayList<Properties> securityProp = new ArrayList<Properties>();
		try {
			NativeError errHdlr=new NativeError();
			java.util.Properties domainDetails = ADHandler.getDomainDetails(domainName, Long.valueOf(1L));
 			securityProp = SecurityLogInfo(domainDetails,machineName,errHdlr);
			// Only the first Properties in the list gets an ErrorCode. An empty list throws here,
			// and the exception is printed, so the caller gets the list without any ErrorCode.
			Properties dcProp = securityProp.get(0);
			if(errHdlr.getErrorMessage(machineName)!=null)
					{
						 dcProp.put("ErrorCode",errHdlr.getErrorMessage(machineName));
					}
				else{
						// This path reports success as the message key
						// "adap.common.text.status_msg.success", while getAdditionalLogDetail uses
						// the literal "Success". Callers comparing ErrorCode must know which
						// method they called.
						dcProp.put("ErrorCode","adap.common.text.status_msg.success");
				}	
            }
        catch (Exception e) {
            e.printStackTrace();
		}
		return securityProp;
    }

    public static ArrayList<Properties> getAdditionalLogDetail(String machineName,String domainName,Properties domainDetails) throws Exception {
        ArrayList<Properties> addProp = new ArrayList<Properties>();
		try {
			NativeError errHdlr=new NativeError();
			addProp = GetAdditionalLogDetail(domainDetails,machineName,errHdlr);
			Properties dcProp = addProp.get(0);
			if(errHdlr.getErrorMessage(machineName)!=null)
					{
						 dcProp.put("ErrorCode",errHdlr.getErrorMessage(machineName));
					}
				else{
						dcProp.put("ErrorCode","Success");
				}

          }
        catch (Exception e) {
            e.printStackTrace();
		}
		return addProp;
     
    }
	private static native Hashtable GetRegistryParameterDetails(String serverName, java.util.Properties domainDetails, String softwareRegPath, String[] parameterNames,String[] parameterType,NativeError error);
	
	public static HashMap getRegistryParameterDetails(String serverName, String domainName, String instanceName, String[] paramName,String[] isString)
	{
		HashMap resultMap = new HashMap();
		try 
		{
			NativeError nativeError = new NativeError();
			// Example: instanceName "Foo" gives System\CurrentControlSet\Services\Foo\Parameters.
			String regPath = "System\\CurrentControlSet\\Services\\"+instanceName+"\\Parameters";
			java.util.Properties domainDetails = ADHandler.getDomainDetails(domainName, serverName);
			// paramName and isString are passed as parallel arrays, one type entry per parameter
			// name.
			Hashtable result = GetRegistryParameterDetails(serverName, domainDetails, regPath, paramName, isString, nativeError);
			resultMap.put("result", result);
			Hashtable errors = nativeError.getErrors();
			// "errorMessage" is present only when the native call recorded errors. After an
			// exception the map may be empty.
			if(errors != null && errors.size()>0)
			{
				resultMap.put("errorMessage", nativeError.getErrors());
			}
		} catch (Exception ex) 
		{
			ex.printStackTrace();
		}
		return resultMap;
	}
	
	public static ArrayList getObjectsWithOutListener(String domainName,String serverName,Integer ldapPort,String objectDN,ArrayList attributeList,String searchString) 
	{ 
		ArrayList list = null;
		try 
		{
			NativeError errHdlr = new NativeError();
			java.util.Properties domainDetails = getDomainDetails(domainName,serverName);
			// ldapPort must be non-null. The port is stored as a string because Properties holds
			// it alongside the other string settings.
			domainDetails.put("LDAP_PORT",Integer.toString(ldapPort.intValue()));
			// The DN is escaped before it reaches the native search.
			list = ADHandler.GetObjectsWithOutListener(domainDetails,CommonUtil.escapeDN(objectDN),attributeList,searchString,errHdlr);
			if(errHdlr != null) {
				handleError(errHdlr,domainName);
			}
		} catch (Exception e) {
            e.printStackTrace();
		}
		// Null when an exception was thrown before the search returned.
		return list;
	}
	
	public static Properties getObjectProperties(String domainName, Integer ldapPort, String objDN,ArrayList attributeList,String serverName) throws Exception {
		NativeError errHdlr = new NativeError();
		java.util.Properties domainDetails = getDomainDetails(domainName,serverName);
		domainDetails.put("LDAP_PORT", Integer.toString(ldapPort.intValue()));
		domainDetails.put("SERVER_NAME", serverName);
		Properties properties = GetObjectProperties(domainDetails,CommonUtil.escapeDN(objDN),attributeList,errHdlr);
		if(errHdlr != null) {
			handleError(errHdlr,domainName);
		}
        return properties;
	}
	private static Properties getDomainDetails(String domainName,String serverName) throws Exception {
		java.util.Properties properties = new Properties();
		// "WorkGroup" is matched ignoring case. Workgroup machines get their own properties plus
		// SERVER_NAME. Any other name resolves through the domain overload.
		if(domainName.equalsIgnoreCase("WorkGroup")){
	     properties = WorkGroupHandler.getWorkGroupProps(serverName);
		 properties.put("SERVER_NAME", serverName);
		}else{
	     properties = getDomainDetails(domainName,1l);
		}
    	return properties;
    }
    

	private static native String LocalLookupAccountSid(java.util.Properties properties,String sidName, NativeError nativeError) ;
	public static String getLocalLookupAccountSid(String domainName, String serverName, String sidName) throws Exception{
		// "-" is returned when an exception stops the lookup. Native errors are only logged, never
		// thrown.
		String result="-";
		try 
		{
			NativeError nativeError = new NativeError();
			java.util.Properties domainDetails = getDomainDetails(domainName,serverName);
			if(serverName != null){
			domainDetails.put("SERVER_NAME", serverName);
			}
			result = LocalLookupAccountSid(domainDetails,sidName,nativeError);
			Hashtable errors = nativeError.getErrors();
			if(errors != null && errors.size()>0)
			{
				logger.log(Level.INFO,"Error Message while getting local lookupaccountsid :: " + nativeError.getErrors());
			}
		} catch (Exception ex) 
		{
			ex.printStackTrace();
		}
		return result;
	}

	public static native Hashtable GetSAPolicyStatus(java.util.Properties properties,String string,String string2, NativeError nativeError,String serverType,AuditGPOCsvWriter auditWriter,String isNTFSEnabled, String sysOrNtFolderPath, String serverName);
	
	public static Hashtable getSAPolicyStatus(String machineNameObject, String saSection, String saSubSection, AuditGPOCsvWriter auditWriter) throws Exception{
		Hashtable ret = null;
		Long domainId = 1l;
		NativeError nativeError = new NativeError();
		String serverType="FS";
		String advGPOReports = System.getProperty("server.dir");
		Properties domainDetails = WorkGroupHandler.getWorkGroupProps(machineNameObject);
		domainDetails.put("SERVER_NAME", machineNameObject);
		// Example: with server.dir "/srv" and machine "FS1", the file is
		// /srv/logs/advGPOReportsLog_FS1.txt. createNewFile leaves an existing file untouched. The
		// file exists before the native call and is passed to handleExeTextFile only after it.
		String textFile = System.getProperty("server.dir")+ File.separator + "logs" + File.separator + "advGPOReportsLog_"+machineNameObject+".txt" ;
		File file = new File(textFile);
		file.createNewFile();
		ret = GetSAPolicyStatus(domainDetails, saSection, saSubSection, nativeError, serverType, auditWriter, "false", advGPOReports, machineNameObject);
		handleExeTextFile(textFile,machineNameObject,nativeError, false);
		if(nativeError.getErrorMessage(machineNameObject)!=null){
			// The machine's error is attached to the result under "Errors" before handleError sees
			// the same NativeError under the "PolicyStatus" key.
			ret.put("Errors",nativeError.getErrorMessage(machineNameObject));
		}
		handleError(nativeError,"PolicyStatus");
		return ret;
	}
	
	
	public static boolean isObjectDeleted(java.util.Properties domainDetails, String distinguishedName,ArrayList attributeList,String searchString) 
	{ 
		boolean status = false;
		ArrayList list = null;
		try 
		{
			NativeError errHdlr=new NativeError();
			 list = ADHandler.GetObjectsWithOutListener(domainDetails,CommonUtil.escapeDN(distinguishedName),attributeList,searchString,errHdlr);
			 logger.log(Level.INFO,"Error Message while getting objectDebug :: " + errHdlr.getErrors());
			 // Any error recorded under the domain name makes the answer false, even when the list
			 // came back empty.
			 if(errHdlr.getErrorMessage(domainDetails.get("DOMAIN_NAME"))!=null){
				return false;
			}
			// The object counts as deleted only when the search ran without a domain error and
			// found nothing. Exceptions also yield false.
			if((list == null) || (list.isEmpty())){
				status = true;
			}
		} catch (Exception e) {
            e.printStackTrace();
		}
		return status;
	}
	 
	 public static native Hashtable<String,Object> ManageAgentService(String ComputerNameArg, String UserNameArg,String PassWordArg,String ServiceName,String DomainName,int servicetype) ;
	 public static int startService(String computerName, String userName, String password, String serviceName,String domainName) throws Exception
	  {
		// ManageAgentService action codes are taken from these wrappers: 1 start, 2 stop, 3
		// delete, 4 query.
		Hashtable<String,Object> startServiceMap = ManageAgentService(computerName, userName, password, serviceName,domainName, 1);
		 // Returns -1 when no map or no "Error" entry comes back. A non-numeric "Error" value
		 // throws NumberFormatException.
		 if(null != startServiceMap && startServiceMap.containsKey("Error"))
			 return Integer.parseInt(startServiceMap.get("Error").toString());
		 else
			 return -1;
	  }

	  public static int stopService(String computerName, String userName, String password, String serviceName,String domainName) throws Exception
	  {
		Hashtable<String,Object> stopServiceMap = ManageAgentService(computerName, userName, password, serviceName,domainName, 2);
		 if(null != stopServiceMap && stopServiceMap.containsKey("Error"))
			 return Integer.parseInt(stopServiceMap.get("Error").toString());
		 else
			 return -1;
	  }

	  public static int deleteService(String computerName, String userName, String password, String serviceName,String domainName) throws Exception
	  {
		Hashtable<String,Object> deleteServiceMap = ManageAgentService(computerName, userName, password, serviceName,domainName, 3);
		 if(null != deleteServiceMap && deleteServiceMap.containsKey("Error"))
			 return Integer.parseInt(deleteServiceMap.get("Error").toString());
		 else
			 return -1;
	  }

	  public static Hashtable<String,Object> queryService(String computerName, String userName, String password, String serviceName,String domainName) throws Exception
	  {
		return ManageAgentService(computerName, userName, password, serviceName,domainName, 4);
	  }
	  
	  public static ArrayList getAgentRegistry(String computerName, String userName, String password,String registryPath, String domainName) 
	  { 
		ArrayList list = null;
		try 
		{
			NativeError errHdlr = new NativeError();
			list = ADHandler.GetAgentRegistry(computerName, userName, password,registryPath,domainName);
		} catch (Exception e) {
            e.printStackTrace();
		}
		return list;
	  }
	  
	public static native ArrayList GetAgentRegistry(String computerName, String userName, String password,String registryPath, String domainName);
	public static native void SetMail(String string);
   	public static void setMail(String directory){
		// Exceptions are only logged, so callers cannot tell whether the write happened.
		try
		 {
			 SetMail(directory);
		 }catch(Exception ex){
			 logger.log(Level.INFO,"exception while writing file");
		 }
	}
	
	public static native void RemoveConf(String string);
   	public static void removeConf(String directory){
		// Exceptions are only logged, so callers cannot tell whether the removal happened.
		try
		 {
			 RemoveConf(directory);
		 }catch(Exception ex){
			 logger.log(Level.INFO,"exception while removing conf");
		 }
	}
    
    /**
     * No instances. Every member is static.
     */
    private ADHandler() {
        super();
    }
	
    public static native java.util.Hashtable EvtEMCSequentialRead(java.util.Properties properties,java.util.HashMap<String, Object> hm, Properties netAppDetails,NativeError ne);
	
	public static java.util.Hashtable<String, Object> evtEMCSequentialRead(java.util.Properties domainDetails, String dcName, long recordNumber, long timeGenerated, int[] eventIDList, String windowsFolder , long machineType, String osVersion, Properties netAppDetails) throws Exception{
		NativeError ne =new NativeError();
		HashMap<String, Object> eventDetails = new HashMap<String, Object>();
		String domainName = domainDetails.getProperty("DOMAIN_NAME");
		// Exclusion rules and their operators are built per domain and machine type, and passed
		// alongside the flag.
		HashMap filter = ExcludeFilesHandler.getInstance().constructExcludeString(domainName,machineType);
        String[][] excludeRules = (String[][])filter.get("excludeMap");
        int[][] excludeOpList=(int[][])filter.get("excludeOperators");
        Boolean exclude_flag = ExcludeFilesHandler.getInstance().getExcludeFlag();
		long x=System.currentTimeMillis();

		eventDetails.put("computerName", dcName);
		eventDetails.put("recordNumber", recordNumber);
		eventDetails.put("eventIDArray", eventIDList);
		eventDetails.put("machineType", machineType);
		eventDetails.put("osVersion", osVersion);
		eventDetails.put("recentEventTime", timeGenerated);
		eventDetails.put("logFileName", "Security");
		eventDetails.put("systemDir",windowsFolder);
        eventDetails.put("excludeRules",excludeRules);
	    eventDetails.put("excludeFlag",exclude_flag);
		eventDetails.put("excludeOpList",excludeOpList);
		String dllName=FetchMsEventData.getDllName(osVersion, netAppDetails, machineType, "Security", null, dcName);		
        eventDetails.put("dllName",dllName);
		Hashtable<String,Object> l = EvtEMCSequentialRead(domainDetails,eventDetails,netAppDetails,ne); 
		long y=System.currentTimeMillis();
		// The integer division truncates to whole seconds. For example, 2500 ms is logged as "2.".
		nativeLogger.log(java.util.logging.Level.INFO, "Time Taken by["+dcName+"] Native Mode ----> "+(y-x)/1000+".");
		// For the machine types listed here, errors are returned in the result map under
		// ERROR_MESSAGE and ERROR_CODE instead of going through handleError. ERROR_CODE is copied
		// only for a per-DC error, not a domain error.
		if(MachineTypeUtil.checkMachineTypeExists(machineType,Arrays.asList(256L, 131072L))){
			if(ne.getErrorMessage(domainName)!=null){
				l.put("ERROR_MESSAGE",ne.getErrorMessage(domainName));
			}else if(ne.getErrorMessage(dcName)!=null){
				l.put("ERROR_MESSAGE",ne.getErrorMessage(dcName));
				Hashtable error=ne.getError(dcName);
				l.put("ERROR_CODE",error.get("ERROR_CODE"));
			}
		}else{
			// handleError is given the domain name when a domain-level error exists, otherwise the
			// DC name.
			if(ne.getErrorMessage(domainName)!=null){
				handleError(ne,domainName);
			}else{
				handleError(ne,dcName);
			}
		}
		return l;
	}
	
	 /**
	  * The NativeError is returned without handleError, so the caller decides how to react to
	  * recorded errors.
	  */
	 public static NativeError impersonateAndCalldoAction(Impersonatable impersonatable) throws Exception{
		 NativeError errHdlr=new NativeError();
		 Properties domainDetails = ADHandler.getDomainDetails(impersonatable.getDomainName(), Long.valueOf(1L));
		 ADHandler.ImpersonateAndCallDoAction(domainDetails, impersonatable,errHdlr);
		 return errHdlr;
	 }
	
	 public static void getFilesAndFoldersWithoutImpersonation(String domainName,String directoryPath,NativeListener listener) throws Exception{
		 NativeError errHdlr=new NativeError();
		 GetFilesAndFoldersWithoutImpersonation(getDomainDetails(domainName, 0L),directoryPath,listener,errHdlr);
		 handleError(errHdlr,domainName);
	 }
	 public static native void GetFilesAndFoldersWithoutImpersonation(java.util.Properties domainDetails, String path,NativeListener listener,NativeError ne);

	 public static Hashtable getFolderPermissionsWithoutImpersonation(String folderPath) throws Exception{
		 NativeError errHdlr=new NativeError();
		 Hashtable ht=GetFolderPermissionsWithoutImpersonation(folderPath,errHdlr);
		 // There is no domain here, so errors are handled under a null key.
		 handleError(errHdlr,null);
		 return ht;
	 }
	 public static native Hashtable GetFolderPermissionsWithoutImpersonation(String path, NativeError ne);

	 public static native boolean IsDomainJoined(String machineName, String userName, String password, NativeError errHdlr);

	 /**
	  * machineNameObject must be a String or the cast throws. Errors stay in the caller's errHdlr.
	  */
	 public static boolean isDomainJoined(Object machineNameObject, String userName,String password, NativeError errHdlr){
		 String machineName =(String)machineNameObject;
		 boolean isDomainJoined = IsDomainJoined(machineName, userName,password, errHdlr);
		 return isDomainJoined;
	 }

	 public static native String GetComputerVersion(String machineName, String userName, String password, NativeError errHdlr);

	 /**
	  * machineNameObject must be a String or the cast throws. Errors stay in the caller's errHdlr.
	  */
	 public static String getComputerVersion(Object machineNameObject, String userName,String password, NativeError errHdlr){
		 String machineName =(String)machineNameObject;
		 String version = GetComputerVersion(machineName,userName,password, errHdlr);
		 return version;
	 }

	 }
