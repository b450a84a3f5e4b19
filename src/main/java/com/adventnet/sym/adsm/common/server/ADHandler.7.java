package com.adventnet.sym.adsm.common.server;
import com.adventnet.sym.adsm.auditing.server.delegation.GpoHandler;
import com.adventnet.sym.adsm.auditing.server.eventcollection.FetchMsEventData;
import com.adventnet.sym.adsm.auditing.server.fileaudit.ExcludeFilesHandler;
import com.adventnet.sym.adsm.auditing.server.fileaudit.nas.isilon.IsilonUtil;
import com.adventnet.sym.adsm.auditing.server.gpo.GPOManagementListener;
import com.adventnet.sym.adsm.auditing.server.gpo.PDCHandler;
import com.adventnet.sym.adsm.common.server.export.AuditGPOCsvWriter;
import com.adventnet.sym.adsm.common.server.syslog.parser.IsilonDataHandler;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;
import com.adventnet.sym.adsm.common.server.util.MachineTypeUtil;
import com.adventnet.sym.adsm.common.server.util.TimeUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

 /**
 * The ADHandler provides the handles to various JNI functions
 * which deal with Active Directory and GPO. 
 */

public final class ADHandler {

    /**
     * Log output for native calls goes to the shared "ADSMLogger" logger; the class logger is used
     * only for the Azure channel status.
     */
    private static Logger nativeLogger = Logger.getLogger("ADSMLogger");
    private static Logger logger = Logger.getLogger(ADHandler.class.getName());

    //native methods

    private static native ArrayList GetFolderSDString(Properties domainDetails, ArrayList shareDetails, String domController, boolean isIsilon, NativeError errHdlr);
    /*
     * This is the portable interface to the above native implementation.
     */

    public static ArrayList getFolderSDString(String domainName, ArrayList shareDetails, String machineName, Long machineType) throws Exception
    {
        NativeError errHdlr = new NativeError();
        Properties domainDetails = getDomainDetails(domainName, machineName);
        boolean isIsilon = false;
        // Cluster credentials are added only when the Isilon-user setting is on and this bit is
        // set in machineType. Without stored credentials the call goes ahead with isIsilon false.
        if(IsilonDataHandler.getisUseIsilonUser() && ((machineType & 0x1000000L) == 0x1000000L)) { 
        	Properties cred = IsilonUtil.getIsilonCredentials(machineName);
        	if(cred != null) {
        		domainDetails.put("CLUSTER_USERNAME", cred.get("CLUSTER_USERNAME"));
        		domainDetails.put("CLUSTER_PASSWORD", cred.get("CLUSTER_PASSWORD"));
        		isIsilon = true;
        	}
        }
        ArrayList result = GetFolderSDString(domainDetails, shareDetails, machineName, isIsilon, errHdlr);

        String errorSeverity = errHdlr.getSeverityLevel(machineName);
        // Only a SEVERE entry with a message throws; any other outcome returns the native result
        // as it is.
        if(errorSeverity != null && errorSeverity.equals("SEVERE")) {
            //The error has to be thrown out.
            String message = errHdlr.getErrorMessage(machineName);
            if( message != null) {
                throw new Exception(message);
            }
        }
        return result;
    }

    private static native ArrayList ApplySecurityFilterInGPO(Properties domainDetails, ArrayList aceList, ArrayList securityPrincipalList,
        String gpoGuid, String pdc, NativeError errHdlr);

    public static ArrayList applySecurityFilterInGPO(String domainName, ArrayList aceList,
                 ArrayList securityPrincipalList, String gpoGuid, String pdc) throws Exception
    {
        NativeError errHdlr = new NativeError();
        Properties domainDetails = getDomainDetails(domainName, 1L);
        ArrayList result = ApplySecurityFilterInGPO(domainDetails, aceList, securityPrincipalList, gpoGuid, pdc, errHdlr);
        try
        {
            String errorSeverity = errHdlr.getSeverityLevel(domainName);
            if(errorSeverity != null && errorSeverity.equals("SEVERE")) {
                errHdlr.getErrorMessage(domainName);
            }
        }
        catch(Exception ex) {
            ex.printStackTrace();
        }
        return result;
    }

   
    private static native Hashtable CreateAndUpdateGpo(Properties domainDetails, String gpoGuid,
                                                     String gpoName,String domainName,String pdc,long machineType,int gpoFlags ,NativeError errHdlr, String osPreference,AuditGPOCsvWriter writer, String useGPOExe,String advGPOExe);
    
    private static native Hashtable EnableAuditPolicy(Properties domainDetails, String gpoGuid,
            String gpoName,String domainName,String pdc,long machineType,int gpoFlags ,NativeError errHdlr, String osPreference,AuditGPOCsvWriter writer, String useGPOExe,String advGPOExe);
            
       
        
    public static Hashtable createAndUpdateGpo(String domainName, String gpoGuid, String gpoName,
                                               String pdc,Long machineType,Integer gpoFlags,String useGPOExe) throws Exception
    {
        NativeError errHdlr = new NativeError();
        Properties domainDetails = getDomainDetails(domainName, 1L);
        nativeLogger.log(Level.INFO, "machineType adHandler:"+machineType);
        nativeLogger.log(Level.INFO, "gpoFlags adHandler:"+gpoFlags);
        Hashtable result = null;
        // The server directory itself, not an executable path, is passed to the native calls as
        // advGPOExe.
        String advGPOExe = System.getProperty("server.dir");
        String gpoPathTxt = System.getProperty("server.dir")+File.separator+"logs"+File.separator+"advGPOReportsLog.txt";
        File file = new File(gpoPathTxt);
        // The file is created before the native call and afterwards read and deleted by
        // handleExeTextFile. Errors it contains are recorded in errHdlr, so they appear in MESSAGE
        // below.
        file.createNewFile();
        Boolean useGPMApi = GpoHandler.isUseGPMCApi();
        nativeLogger.log(Level.INFO, "useGPOExe:"+useGPOExe);
        nativeLogger.log(Level.INFO, "useGPMApi:"+useGPMApi);
        // useGPMApi selects between the two native entry points; both take the same arguments.
        if (!useGPMApi)
        {
        	// Machine types with the 4096 bit pass "WS" as the OS preference, all others "FS".
        	result = CreateAndUpdateGpo(domainDetails, gpoGuid, gpoName, domainName, pdc, machineType, gpoFlags, errHdlr, MachineTypeUtil.checkMachineTypeExists(machineType, Arrays.asList(4096L))?"WS":"FS",AuditGPOCsvWriter.getInstance(),useGPOExe,advGPOExe);
        }
        else
        {
        	result = EnableAuditPolicy(domainDetails, gpoGuid, gpoName, domainName, pdc, machineType, gpoFlags, errHdlr, MachineTypeUtil.checkMachineTypeExists(machineType, Arrays.asList(4096L))?"WS":"FS",AuditGPOCsvWriter.getInstance(),useGPOExe,advGPOExe);
        }

        nativeLogger.log(Level.INFO, "createAndUpdateGpo:Result list from Native:"+result);
        handleExeTextFile(gpoPathTxt,domainName,errHdlr,false);
        try
        {
            // The returned table is never null, so callers can always read MESSAGE.
            if(result == null)
            {
            	result = new Hashtable();
            }
            String errorSeverity = errHdlr.getSeverityLevel(domainName);
            // Any recorded severity, not only SEVERE, replaces success with the error message.
            // "SUCCESS" is set only when nothing was recorded.
            if(errorSeverity != null) {
                String message = errHdlr.getErrorMessage(domainName);
                if(message != null) {
                    result.put("MESSAGE", message);
                }
            }
            else
            {
            	result.put("MESSAGE", "SUCCESS");
            }
        }
        catch(Exception ex) {
            ex.printStackTrace();
        }
        return result;
    }



    private static native ArrayList ManageSystemACL(Properties domainDetails, ArrayList aceList,  ArrayList securityPrincipalList, String adsPath, NativeError errHdlr);
    public static ArrayList manageSystemACL(String domainName, Long loginId, ArrayList aceList,  ArrayList securityPrincipalList, String adsPath) throws Exception
    {
        NativeError errHdlr = new NativeError();
        // The DN is escaped before it reaches the native call. Any error message, whatever its
        // severity, is thrown.
        ArrayList result = ManageSystemACL(getDomainDetails(domainName, loginId), aceList, securityPrincipalList, CommonUtil.escapeDN(adsPath), errHdlr);
        String message = errHdlr.getErrorMessage(domainName);
        if(message != null) {
            throw new Exception(message);
        }
        return result;
    }

    /**
     * The native function to check the Azure AD Password Protection log channel of a DC.
     *
     */

    public static native boolean CheckAzurePwdProtection(Properties domainDetails,
                                                             HashMap<String, Object> eventDetails,
                                                             Properties netAppDetails, NativeError errHdlr);

    /**
     * A wrapper method for accessing CheckAzurePwdProtection native method
     *
     * @param domainDetails		 Properties for NTLM authentication
     * @param dcName 			 Name of the domain controller to fetch the dll details
     * @param recordNumber 		 Latest event recorded (not used)
     * @param eventIDList 		 Set of eventIDs to fetch
     * @param machineType 		 Type of the machine to be monitored (not used)
     * @param osVersion			 Operating system version
     * @param recentEventTime	 Recent event's time (not used)
     * @param netAppDetails 	 MsEvent properties (not used)
     * @param source		 	 Log channel (not used; the Azure AD Password Protection channel is always queried)
     * @param prevStatus        Previously stored log channel status for the DC
     *
     * @return boolean status of log channel
     */


    public static boolean checkAzurePwdProtection(Properties domainDetails, String dcName, long recordNumber,
                                                    int[] eventIDList, long machineType, String osVersion,
                                                    long recentEventTime, Properties netAppDetails, String source, boolean prevStatus)
    {
        NativeError errHdlr = new NativeError();
        HashMap<String, Object> eventDetails = new HashMap<>();
        
        // recordNumber, machineType, recentEventTime and the log channel are fixed here, and the
        // caller's values for them are ignored. machineType is boxed as an Integer, unlike the
        // long used by the other event calls.
        eventDetails.put("computerName", dcName);
        eventDetails.put("recordNumber", 0L);
        eventDetails.put("eventIDArray", eventIDList);
        eventDetails.put("machineType", 1);
        eventDetails.put("osVersion", osVersion);
        eventDetails.put("recentEventTime", 0L);
        eventDetails.put("systemDir", "C:\\Windows");
        eventDetails.put("logFileName", "Microsoft-AzureADPasswordProtection-DCAgent/Admin");
        eventDetails.put("dllName","azurepwdprotectionmsg.dll");
        eventDetails.put("previousStatus", prevStatus);

        // netAppDetails is passed as null, and errors left in errHdlr are not inspected; only the
        // boolean result is returned.
        boolean result = CheckAzurePwdProtection(domainDetails, eventDetails, null, errHdlr);
        logger.info("LOG_CHANNEL_STATUS for DC " + dcName + " is: " + result);
        return result;
    }

    /**
     * The native function to read events from the target NetApp and return the details.
     *
     */

    public static native Hashtable GetNetAppEventData(Properties domainDetails, HashMap<String, Object> eventDetails, Properties netAppDetails, NativeError ne);

    /**
     * A wrapper method for accessing GetNetAppEventData native method
     *
     *
     *
     * @param domainDetails Properties for NTLM authentication
     * @param dcName Name of the domain controller to fetch the dll details
     * @param recordNumber Latest event recorded
     * @param eventIDList Set of eventIDs to fetch
     * @param machineType Type of the machine to be monitored
     * @param osVersion Operating system version(used for extracting the dll details)
     * @param recentEventTime Recent event's time
     * @param netAppDetails MsEvent properties
     *
     * @return Hashtable which contains event data
     */

    public static Hashtable<String, Object> getNetAppEventData(Properties domainDetails, String dcName, long
            recordNumber, int[] eventIDList, long machineType, String osVersion, long recentEventTime, Properties
                                                                       netAppDetails) throws Exception
    {
        HashMap<String, Object> eventDetails = new HashMap<>();
        NativeError ne = new NativeError();
        String domainName = domainDetails.getProperty("DOMAIN_NAME");

        HashMap filter = ExcludeFilesHandler.getInstance().constructExcludeString(domainName, machineType);
        String[][] excludeRules = (String[][]) filter.get("excludeMap"); //2D Array
        int [][] excludeOpList = (int[][]) filter.get("excludeOperators");
        Boolean exclude_flag = ExcludeFilesHandler.getInstance().getExcludeFlag();

        eventDetails.put("computerName", dcName);
        eventDetails.put("recordNumber", recordNumber);
        eventDetails.put("eventIDArray", eventIDList);
        eventDetails.put("machineType", machineType);
        eventDetails.put("osVersion", osVersion);
        eventDetails.put("recentEventTime", recentEventTime);
        eventDetails.put("logFileName", "Security");
        eventDetails.put("excludeRules", excludeRules);
        eventDetails.put("excludeFlag", exclude_flag);
        eventDetails.put("excludeOpList", excludeOpList);
        eventDetails.put("dllName",FetchMsEventData.getDllName(osVersion, netAppDetails,machineType,"Security",null,dcName));
        Hashtable<String, Object> l = GetNetAppEventData(domainDetails, eventDetails, netAppDetails,ne);

        // For machine types with any of these bits, errors are returned in the map as
        // ERROR_MESSAGE, plus ERROR_CODE for a DC error, instead of going to handleError. The
        // domain-level message is checked first.
        if(MachineTypeUtil.checkMachineTypeExists(machineType, Arrays.asList(256L, 131072L, 524288L)))
        {
            if(ne.getErrorMessage(domainName) != null) {
                l.put("ERROR_MESSAGE", ne.getErrorMessage(domainName));
            }
            else if(ne.getErrorMessage(dcName) != null) {
                l.put("ERROR_MESSAGE", ne.getErrorMessage(dcName));
                Hashtable error = ne.getError(dcName);
                l.put("ERROR_CODE", error.get("ERROR_CODE"));
            }
            else {
                return l;
            }
        }
        else {
            // All other machine types pass the domain's errors to handleError when it has a
            // message, and otherwise the DC's.
            if(ne.getErrorMessage(domainName) != null) {
                handleError(ne, domainName);
            }
            else{
                handleError(ne, dcName);
            }
        }
        return l;
    }

    /**
     *
     * The native function to read Win32 events from MS DC and return the details.
     *
     * @param domainDetails hashtable which contains domainDetails
     * @param eventDetails hashtable which contains eventDetails
     * @param netAppDetails hashtable which contains NetAppDetails
     * @param ne NativeError object
     *
     * @return Hashtable of event data
     */
    public static native Hashtable Get2k8EventData(Properties domainDetails, HashMap<String, Object> eventDetails, Properties netAppDetails, NativeError ne);

    /**
     *
     * The wrapper function to get Win32 events from MS DC.
     * Puts the values of the different param inputs into the event details passed to the native call.
     *
     * @param domainDetails hashtable which contains domainDetails
     * @param dcName String
     * @param recordNumber long value of record number
     * @param eventIDList int[] array of eventIDs
     * @param machineType long value of machineType
     * @param osVersion String
     * @param recentEventTime long value of recentEventTime
     * @param netAppDetails hashtable which contains NetAppDetails
     * @param source the log name
     * @param dllFileName dllFileName for creating new property with other properties to query the evt
     *
     * @return Hashtable of event data
     */
    public static Hashtable<String, Object> get2k8EventData(Properties domainDetails, String dcName, long recordNumber, int[] eventIDList, long machineType, String osVersion, long recentEventTime, Properties netAppDetails, String source,String dllFileName) throws Exception
    {
        NativeError ne = new NativeError();
    	HashMap<String, Object> eventDetails = new HashMap<>();
        String domainName = domainDetails.getProperty("DOMAIN_NAME");

        HashMap filter = ExcludeFilesHandler.getInstance().constructExcludeString(domainName, machineType);
        String[][] excludeRules = (String[][]) filter.get("excludeMap"); //2D Array
        int [][] excludeOpList = (int[][]) filter.get("excludeOperators");
        Boolean exclude_flag = ExcludeFilesHandler.getInstance().getExcludeFlag();

        // Scales recentEventTime by 1000 and moves it one unit later before formatting the query
        // time, e.g. 1700000000 becomes 1700000000001.
        long evtQueryt = Long.valueOf(recentEventTime * 1000 + 1);
        String evtTime = TimeUtil.getEVTQueryEventTime(evtQueryt);

        long x = System.currentTimeMillis();

        eventDetails.put("computerName", dcName);
        eventDetails.put("recordNumber", recordNumber);
        eventDetails.put("eventIDArray", eventIDList);
        eventDetails.put("machineType", machineType);
        eventDetails.put("osVersion", osVersion);
        eventDetails.put("recentEventTime", recentEventTime);
        eventDetails.put("logFileName", source);
        eventDetails.put("systemDir", "C:\\Windows");
        eventDetails.put("excludeRules", excludeRules);
        eventDetails.put("excludeFlag", exclude_flag);
        eventDetails.put("evtQueryTime", evtTime);
        eventDetails.put("excludeOpList", excludeOpList);
        // Any log name containing "PrintService" is looked up under the key "ps" for its message
        // DLL.
        eventDetails.put("dllName",FetchMsEventData.getDllName(osVersion, netAppDetails,machineType,source.contains("PrintService")?"ps":source,dllFileName,dcName));

        Hashtable<String, Object> l = Get2k8EventData(domainDetails, eventDetails, netAppDetails, ne);
        
        long y = System.currentTimeMillis();
        // Integer division logs whole seconds only, so 1999 ms is logged as 1.
        nativeLogger.log(Level.INFO, "Time Taken by["+dcName+"]::LogName:"+source+"::EvtQuery mode: "+(y-x)/1000+".");
        // An error recorded for the domain takes precedence over one for the DC. Errors whose code
        // equals "3a9f" (ignoring case), or that carry no code, are not passed to handleError, so
        // the events read so far are still returned.
        if(ne.getErrorMessage(domainName) != null) {
        	String str =ne.getErrorCode(domainName);
        	if(str != null && !str.equalsIgnoreCase("3a9f"))
                handleError(ne, domainName);
        }
        else{
        	String str =ne.getErrorCode(dcName);
        	if(str != null && !str.equalsIgnoreCase("3a9f"))
        		handleError(ne, dcName);
        }
        return l;
    }
    
    
    
    public static native ArrayList GetAdvancedGPOevt(Properties domainDetails, HashMap<String, Object> eventDetails, NativeError ne);
    

    /**
     *
     * Reads the GPO related Security events of a DC that match the given query.
     *
     * @param domainDetails hashtable which contains domainDetails
     * @param dcName name of the domain controller
     * @param evtQueryGPO the event query
     * @param osVersion operating system version of the DC
     *
     * @return list of event data
     */

    public static ArrayList getAdvancedGPOevt(Properties domainDetails, String dcName, String evtQueryGPO, String osVersion) throws Exception
    {
        NativeError ne = new NativeError();
        String domainName = domainDetails.getProperty("DOMAIN_NAME");
        long x = System.currentTimeMillis();
        HashMap<String, Object> eventDetails = new HashMap<>();
        
        eventDetails.put("computerName", dcName);
        eventDetails.put("evtQueryGPO", evtQueryGPO);
        // Fixed placeholder values; the events are selected by evtQueryGPO, and eventIDArray is a
        // one-element array holding 0.
        eventDetails.put("machineType", 0L);
        eventDetails.put("systemDir", "C:\\Windows");
        eventDetails.put("osVersion", osVersion);
        eventDetails.put("recentEventTime", 0L);
        eventDetails.put("eventIDArray", new int[1]);
        eventDetails.put("logFileName","security");
        eventDetails.put("dllName",FetchMsEventData.getDllName(osVersion, null,0L,"Security",null,dcName));


        ArrayList l = GetAdvancedGPOevt(domainDetails, eventDetails, ne);
        
        long y = System.currentTimeMillis();
        // handleError always runs, for the domain when it has a message and otherwise for the DC.
        if(ne.getErrorMessage(domainName) != null) {
        	handleError(ne, domainName);
        }
        else{
        	handleError(ne, dcName);
        }
        nativeLogger.log(Level.INFO, "Time Taken by["+dcName+"] EvtQuery mode GPO----> "+(y-x)/1000+".");
        return l;
    }


    public static native Object WatchGpoFilePath(Properties domainDetails, NativeError ne);
    /**
     *
     * Starts the native watcher on the GPO files of the domain and records its status
     *
     * @param domainName name of the domain
     *
     */
    public static void watchGpoFilePath(String domainName)
    {
        try
        {
            String message="adap.common.text.status_msg.success";
            HashMap rowDataMap = new HashMap();
            rowDataMap.put("DOMAIN_NAME",domainName);
            rowDataMap.put("MESSAGE",message);
            // The status row is written as success before the watcher starts. It is rewritten only
            // when a SEVERE error is recorded, and stays a success row if that error has no
            // message.
            rowDataMap.put("STATUS",true);
            NativeError errHdlr = new NativeError();
            String pdcName = PDCHandler.getInstance().getPDCName(domainName, true);
            Properties domainDetails = DomainHandler.getConfiguredValues(domainName, 1L, pdcName);
            GPOManagementListener.getInstance().updateGPOFileWatcherDetails(rowDataMap);
            WatchGpoFilePath(domainDetails, errHdlr);
            String errorSeverity = errHdlr.getSeverityLevel(domainName);
            if(errorSeverity != null && errorSeverity.equals("SEVERE")) {
                message = errHdlr.getErrorMessage(domainName);
                if(message != null) {
                    rowDataMap.put("MESSAGE",message);
                    rowDataMap.put("STATUS",false);
                }
                GPOManagementListener.getInstance().updateGPOFileWatcherDetails(rowDataMap);
            }
        }
        catch(Exception ex) {
            ex.printStackTrace();
        }
    }

    public static native Object GenerateGpoReport(Properties domainDetails, String gpoName, String dirPath, NativeError errHdlr);
    public static native Object GenerateGpoReportOtherDomain(String advGPOExe,Properties domainDetails, NativeError errHdlr);

    /**
     * generate the report of a GPO
     * @param domainName domain name
     * @param gpoName GPO name
     * @param dirPath directory path of GPO
     */
    public static Object generateGpoReport(String domainName, String gpoName, String dirPath) throws Exception
    {
    	// Stays null, and is returned as null, when GPMC is not installed.
    	Hashtable result = null;
        try
        {
            PDCHandler.getInstance();
            // getInstance is called before the static isGPMCInstalled check.
            if(PDCHandler.isGPMCInstalled()){
                NativeError errHdlr = new NativeError();
                String pdcName = PDCHandler.getInstance().getPDCName(domainName, true);
                Properties domainDetails = DomainHandler.getConfiguredValues(domainName, 1L, pdcName);
                String domainFlatName = (String)domainDetails.get("DOMAIN_FLAT_NAME");
                String errorSeverity = "";
                boolean IsLocalDomain = true;
                if(domainFlatName != null)
                {
                	IsLocalDomain = IsLocalDomain(domainFlatName);
                	if(IsLocalDomain)
                	{
                		result = (Hashtable)GenerateGpoReport(domainDetails, gpoName, dirPath, errHdlr);
                		errorSeverity = errHdlr.getErrorMessage(domainName);
                	}
                	else
                	{
                		// A non-local domain skips the native call and is given this code on
                		// purpose, so it goes straight to the fallback below.
                		errorSeverity = "80070005";
                	}
                }
                else
                {
                	result=(Hashtable)GenerateGpoReport(domainDetails, gpoName, dirPath, errHdlr);
                	errorSeverity = errHdlr.getErrorMessage(domainName);
                }
                // set once AdvGPOReports.exe has produced the report
                boolean generatedByExe = false;
                // This variable holds the error message text, not a severity. The listed codes are
                // matched as substrings of it.
                if(errorSeverity!=null)
                {
                	if(errorSeverity.toLowerCase().contains("80070005") || errorSeverity.toLowerCase().contains("8007200f") || errorSeverity.toLowerCase().contains("8007200a") || errorSeverity.toLowerCase().contains("8007052e"))
                	{
                		String IsAuthenticate = (String) domainDetails.get("IS_AUTHENTICATION_REQUIRED");
                		// When no authentication is required and the domain is not local, the
                		// native report is simply retried. Otherwise AdvGPOReports.exe is run with
                		// its output sent to a text file.
                		if(IsAuthenticate.equalsIgnoreCase("false") && !IsLocalDomain) 
                		{
                			result = (Hashtable)GenerateGpoReport(domainDetails, gpoName, dirPath, errHdlr);
                        	 errorSeverity = errHdlr.getErrorMessage(domainName);
                		}
                		else
                		{
		                	String gpoPath = System.getProperty("server.dir")+File.separator+"webapps"+File.separator+"adap"+File.separator+"GPODetails"+File.separator;
		                	String date="";
		            		// A millisecond timestamp keeps the text file name distinct for
		            		// repeated reports on the same GPO.
		            		SimpleDateFormat format = new SimpleDateFormat("yyyy.MM.dd.HH.mm.ss.SSS");
		            		date = format.format(new Date());
		                	String gpoPathTxt = gpoPath;
		                	// For a name containing "cnf:", the name is cut before the character
		                	// preceding "cnf:", e.g. "Policy_cnf:1" gives "Policy".
		                	if(gpoName.indexOf("cnf:")==-1)
		                		gpoPathTxt +=gpoName+date+".txt";
		                	else
		                		gpoPathTxt +=gpoName.substring(0,gpoName.indexOf("cnf:")-1)+date+".txt";
		                	File file = new File(gpoPathTxt);
		                    file.createNewFile();
		                	String domName = (String) domainDetails.get("DOMAIN_DNS_NAME");
		                	// Every argument except the executable path goes through
		                	// quoteArgument, so spaces and quotes in names stay single arguments.
		                	String advGPOReport = "\""+System.getProperty("server.dir")+File.separator+"lib"+File.separator+"native"+File.separator+"AdvGPOReports.exe\" generate "+quoteArgument(gpoPathTxt)+" "+quoteArgument(domName)+" "+quoteArgument(pdcName)+" "+quoteArgument(gpoName)+" "+quoteArgument(dirPath)+" "+quoteArgument(domainName);
		                	nativeLogger.log(Level.INFO, "Going to generate report using AdvGpoReports.Exe: domainName: "+domName+" dcName: "+pdcName+" gpoName: "+gpoName);
		                	result = (Hashtable)GenerateGpoReportOtherDomain(advGPOReport,domainDetails, errHdlr);
		                	// Replaces the native call's result with what was parsed from the
		                	// exe's output file.
		                	result = handleExeTextFile(gpoPathTxt,domainName,errHdlr,true);
		                	if(!result.isEmpty()){generatedByExe = true;}
                		}
                	}
                }
                // handleError is skipped only when the exe produced a report, so its recorded
                // error does not mask that success.
                if(!generatedByExe) {
                    handleError(errHdlr,domainName);
                }
            }
        }
        catch(Exception ex) {
            ex.printStackTrace();
            throw ex;
        }
        return result;
    }


    /**
     * Parses the first line of the text file written by the native side, splits it on "##", and
     * always deletes the file afterwards. A field containing "Error: " is followed by severity,
     * location, code and message, and the error is recorded in errHdlr under domainName. With
     * forRprt the fields are instead read in order as DOMAIN_NAME, GPO_TARGET_PATH, VER_FILE_NAME,
     * GPO_VERSION and IS_HTML_GENERATED. An empty file, an error line, or any exception (printed,
     * not rethrown) gives back an empty map.
     */
    private static Hashtable<String, Object> handleExeTextFile(String gpoPathTxt,String domainName,NativeError errHdlr,boolean forRprt) throws Exception{
        Hashtable<String, Object> errMap = new Hashtable<String, Object>(); 
    	
        File file = null;
        FileReader ff = null;
        BufferedReader bb = null;
        try
        {
        	file = new File(gpoPathTxt);
            ff = new FileReader(gpoPathTxt);
            bb = new BufferedReader(ff);

            if (file.length() == 0){
            	nativeLogger.log(Level.INFO, "AdvGpoReports.Exe: error file not filled");
            }
            else
            {
            	String s = bb.readLine();
            	String[] error = s.split("##");
            	for(int i=0 ; i < error.length;i++)
        		{
        			if(error[i].contains("Error: "))
        			{
        				nativeLogger.log(Level.INFO, "AdvGpoReports.Exe: "+s);
        				String errorSeverity = error[++i];
        				String errorIn = error[++i];
        				// Fewer than four fields means the error text continues on the next line.
        				// That line's first field is appended to the location, and the code and
        				// message are read after it.
        				if(error.length < 4){
        					s = bb.readLine();
        					nativeLogger.log(Level.INFO, s);
        					error = s.split("##");
        					i = 0;
        					errorIn += error[i];
        				}
               				
        					// A missing code or message is stored as "-" rather than left out.
        					String errorCode = (i+1) < error.length ? error[++i] : "-";
        					String errorMessage = (i+1) < error.length ? error[++i] : "-";
        					errHdlr.setErrorList(domainName, errorSeverity, errorCode, errorIn+errorMessage);  
        					// In report mode an error ends parsing at once with an empty map,
        					// which the caller reads as "not generated".
        					if(forRprt){
        						return errMap;
        					}
        			}
        			if(forRprt){
            			errMap = new Hashtable<String, Object>();
                        errMap.put("DOMAIN_NAME",error[i++]);
                        errMap.put("GPO_TARGET_PATH",error[i++]);
                        errMap.put("VER_FILE_NAME",error[i++]);
                        // GPO_VERSION must be numeric; a NumberFormatException lands in the catch
                        // and the partly filled map is still returned.
                        errMap.put("GPO_VERSION",Integer.parseInt(error[i++]));
                        errMap.put("IS_HTML_GENERATED", error[i]);
                        // When no HTML was generated, the following field is only logged.
                        if(error[i++].equalsIgnoreCase("False")){
                        	nativeLogger.log(Level.INFO, "AdvGpoReports.Exe: "+error[i++]);
                        }
                        nativeLogger.log(Level.INFO, "Gpos collected using AdvGPOReports.exe");
            		  }
        		}
            }
        }catch (Exception e){
        	e.printStackTrace();
        }
        finally {
       	 if(bb != null){
       		 bb.close();
       	 }
       	 if(ff != null){
       		 ff.close();
       	 }
       	 if(file.exists())
       	 {
       		file.delete();
       	 }
        }
        return errMap;
    }
    /**
     * Quotes one argument for a Windows command line, following the usual backslash-and-quote
     * parsing rules. Backslashes are counted and emitted only once the next character is known.
     * Before a quote they are doubled and one more is added to escape the quote, so a\"b becomes
     * "a\\\"b". Before any other character they are copied unchanged. A trailing run is doubled so
     * it cannot escape the closing quote, so C:\dir\ becomes "C:\dir\\". A null argument becomes
     * the quoted text "null" through String.valueOf.
     */
    private static String quoteArgument(String arg) {
        String value = String.valueOf(arg);
        StringBuilder sb = new StringBuilder("\"");
        int backslashes = 0;
        for (char c : value.toCharArray()) {
            if (c == '\\') {
                backslashes++;
                continue;
            }
            if (c == '"') {
                for (int j = 0; j < backslashes * 2 + 1; j++) {
                    sb.append('\\');
                }
            } else {
                for (int j = 0; j < backslashes; j++) {
                    sb.append('\\');
                }
            }
            backslashes = 0;
            sb.append(c);
        }
        for (int j = 0; j < backslashes * 2; j++) {
            sb.append('\\');
        }
        sb.append('"');
        return sb.toString();
    }
    private static native Hashtable<String, Object> GetPrimaryDC(Properties domainDetails, NativeError ne);
}
