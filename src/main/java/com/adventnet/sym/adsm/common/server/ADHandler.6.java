package com.adventnet.sym.adsm.common.server;

import com.adventnet.sym.adsm.auditing.server.eventcollection.FetchMsEventData;
import com.adventnet.sym.adsm.auditing.server.fileaudit.ExcludeFilesHandler;
import com.adventnet.sym.adsm.auditing.server.printAudit.PrintServerEnabled;
import com.adventnet.sym.adsm.auditing.server.printAudit.PrinterEventUtil;
import com.adventnet.sym.adsm.common.server.export.AuditGPOCsvWriter;
import com.adventnet.sym.adsm.common.server.i18n.AdventNetResourceBundle;
import com.adventnet.sym.adsm.common.server.i18n.ResourceBundleMgr;
import com.adventnet.sym.adsm.common.server.model.NativeListener;
import com.adventnet.sym.adsm.common.server.util.ADSMPersUtil;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;
import com.adventnet.sym.adsm.common.server.util.MachineTypeUtil;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Wrappers that resolve domain details and call the native directory, event, policy,
 * printer and security-descriptor operations.
 */
public final class ADHandler
{
    /**
     * Resource bundle for localized messages.
     */
    private static AdventNetResourceBundle rb         = ResourceBundleMgr.getInstance().getBundle(); 

    /**
     * Logger for native call timings.
     */ 
    private static Logger                  nativeLogger     = Logger.getLogger("ADSMLogger");
    /**
     * General logger. Native call timings go to nativeLogger.
     */
    private static Logger logger = Logger.getLogger(ADHandler.class.getName());  
    
    /**
     * Results are returned only through aceList and the listener. adsPath is passed without DN
     * escaping.
     */
    public static void searchACE(String domainName,Long loginId,String adsPath, String trustee,ArrayList aceList,Properties dnSIDMap,NativeListener listener) throws Exception    
    {
        NativeError errHdlr = new NativeError();
        Properties domainDetails = getDomainDetails(domainName, loginId);
        Search(domainDetails,adsPath, trustee,aceList,listener, errHdlr);
    }
    
    /**
     * The distinguished name is escaped before the native call, and grpdName is passed as given.
     * Errors recorded under domainName go to handleError.
     */
    public static void getGroupBasedUsers(String domainName,Long loginId,String distinguishedName,String grpdName,ArrayList attrB,NativeListener listener) throws Exception 
    {
        NativeError errHdlr = new NativeError();
        Properties domainDetails = getDomainDetails(domainName, loginId);
        GetGroupBasedUsers(domainDetails, CommonUtil.escapeDN(distinguishedName),grpdName,attrB,listener, errHdlr);
        handleError(errHdlr,domainName);
    }
    
    public static void getOMAEnabledUsers(String domainName,Long loginId,String distinguishedName,ArrayList attributeList,NativeListener listener) throws Exception
    {
        NativeError errHdlr = new NativeError();
        Properties domainDetails = getDomainDetails(domainName, loginId);
        GetOMAEnabledUsers(domainDetails, CommonUtil.escapeDN(distinguishedName),attributeList, listener, errHdlr); 
        handleError(errHdlr,domainName);
    }
    
    public static void getOWAEnabledUsers(String domainName,Long loginId,String distinguishedName,ArrayList attributeList,NativeListener listener) throws Exception
    {
        NativeError errHdlr = new NativeError();
        Properties domainDetails = getDomainDetails(domainName, loginId);
        GetOWAEnabledUsers(domainDetails, CommonUtil.escapeDN(distinguishedName),attributeList, listener, errHdlr); 
        handleError(errHdlr,domainName);
    }
    
    public static void getOWADisabledUsers(String domainName,Long loginId,String distinguishedName,ArrayList attributeList,NativeListener listener) throws Exception
    {
        NativeError errHdlr = new NativeError();
        Properties domainDetails = getDomainDetails(domainName, loginId);
        GetOWADisabledUsers(domainDetails, CommonUtil.escapeDN(distinguishedName),attributeList, listener, errHdlr);
        handleError(errHdlr,domainName);
    }
    
    public static void getAllGroups(String domainName,Long loginId,String distinguishedName,ArrayList attributeList,boolean allMembers, NativeListener listener) throws Exception
    {
        NativeError errHdlr = new NativeError();
        Properties domainDetails = getDomainDetails(domainName, loginId);
        GetAllGroups(domainDetails, CommonUtil.escapeDN(distinguishedName),attributeList,allMembers ,listener, errHdlr); 
        handleError(errHdlr,domainName);
    }
    
    public static void getMailEnabledGroups(String domainName,Long loginId,String distinguishedName,ArrayList attributeList,NativeListener listener) throws Exception
    {
        NativeError errHdlr = new NativeError();
        Properties domainDetails = getDomainDetails(domainName, loginId);
        GetMailEnabledGroups(domainDetails,CommonUtil.escapeDN(distinguishedName), attributeList, listener, errHdlr); 
        handleError(errHdlr,domainName);
    }
    
    public static void getPwdNeverExpireUsers(String domainName,Long loginId,String distinguishedName,ArrayList attributeList,NativeListener listener) throws Exception
    {
        NativeError errHdlr = new NativeError();
        Properties domainDetails = getDomainDetails(domainName, loginId);
        GetPwdNeverExpireUsers(domainDetails,CommonUtil.escapeDN(distinguishedName), attributeList, listener, errHdlr); 
        handleError(errHdlr,domainName);
    }
    
    /**
     * Takes already resolved domain details instead of a domain name and login id. The error
     * lookup uses the DOMAIN_NAME entry of those details.
     */
    public static void getNeverLogonUsers(Properties domainDetails,String distinguishedName,String dcName,ArrayList attributeList,NativeListener listener) throws Exception
    {
        NativeError errHdlr = new NativeError();
        GetNeverLoggedInUsers(domainDetails,CommonUtil.escapeDN(distinguishedName),dcName, attributeList, listener, errHdlr); 
        handleError(errHdlr,domainDetails.get("DOMAIN_NAME"));
    }

    /**
     * Only the search base is escaped. dnName is passed unchanged.
     */
    public static void getForwardToUsers(String domainName,Long loginId,String distinguishedName,String dnName,ArrayList attributeList,NativeListener listener) throws Exception
    {
        NativeError errHdlr = new NativeError();
        Properties domainDetails = getDomainDetails(domainName, loginId);
        GetForwardToBasedUsers(domainDetails,CommonUtil.escapeDN(distinguishedName), dnName,attributeList, listener, errHdlr);
        handleError(errHdlr,domainName);
    }
    
    public static void getUsersWithoutDefaultStorageLimit(String domainName,Long loginId,String distinguishedName,ArrayList attributeList,NativeListener listener) throws Exception
    {
        NativeError errHdlr = new NativeError();
        Properties domainDetails = getDomainDetails(domainName, loginId);
        GetUsersWithoutDefaultStorageLimit(domainDetails,CommonUtil.escapeDN(distinguishedName),attributeList, listener, errHdlr);
        handleError(errHdlr,domainName);
    }
    
    /**
     * The time string is passed unchanged to the native search. No search base is taken.
     */
    public static void getRecentlyDeletedUsers(String domainName,Long loginId,ArrayList attributeList,NativeListener listener,String time) throws Exception
    {
        NativeError errHdlr = new NativeError();
        Properties domainDetails = getDomainDetails(domainName, loginId);
        GetRecentlyDeletedUsers(domainDetails,time,attributeList, listener, errHdlr);
        handleError(errHdlr,domainName);
    }
    
    /**
     * Returns the SID list produced by the native delegation. Any error message recorded for the
     * domain throws, whatever its severity.
     */
    public static ArrayList delegateTemplate(String domainName,Long loginId,ArrayList aceList,ArrayList securityPrincipalList,String adsPath) throws Exception
    {
        NativeError errHdlr = new NativeError();
        Properties domainDetails = getDomainDetails(domainName, loginId);
        ArrayList excludedSIDList = DelegateTemplate(domainDetails, aceList, securityPrincipalList,CommonUtil.escapeDN(adsPath), errHdlr);
        String errMsg = errHdlr.getErrorMessage(domainName);
        if(errMsg != null)
        {
            throw new Exception(errMsg);
        }
        
        return excludedSIDList;
    }
    
    /**
     * Only a SEVERE error throws. Any other severity still returns the properties the native call
     * produced. The lcid setting must be a decimal number, or Long.parseLong throws
     * NumberFormatException.
     */
    public static Properties getDisplaySpecifiers(String domainName,Long loginId) throws Exception
    {
        NativeError errHdlr = new NativeError();
        Properties languageProp = ADSMPersUtil.getLanguageSettings();
        String lcid = (String)languageProp.get("lcid");
        logger.log(Level.INFO, "Get display called with lcid" + Long.parseLong(lcid));
        Properties domainDetails = getDomainDetails(domainName, loginId);
        Properties displayProp = GetDisplaySpecifiers(domainDetails ,Long.parseLong(lcid),errHdlr);
        String severity = errHdlr.getSeverityLevel(domainName);

        if(severity != null && severity.equals("SEVERE"))
        {
             String errMsg = errHdlr.getErrorMessage(domainName);
            if(errMsg != null)
            {
                throw new Exception(errMsg);
            }
        }
        return displayProp;
    }
    
    /**
     * Same severity rule as getDisplaySpecifiers: only SEVERE errors with a message throw.
     */
    public static ArrayList getSchemaObjects(String domainName,Long loginId) throws Exception
    {
        NativeError errHdlr = new NativeError();
        Properties domainDetails = getDomainDetails(domainName, loginId);
        ArrayList schemaObjects = GetSchemaObjects(domainDetails,errHdlr);
        String severity = errHdlr.getSeverityLevel(domainName);        
        if(severity != null && severity.equals("SEVERE"))
        {
              String errMsg = errHdlr.getErrorMessage(domainName);
            if(errMsg != null)
            {
                throw new Exception(errMsg);
            }
        }
        return schemaObjects;
    } 
    
    public static ArrayList getSchemaObjectFromGuid(String domainName,Long loginId,String query) throws Exception
    {
        NativeError errHdlr = new NativeError();
        Properties domainDetails = getDomainDetails(domainName, loginId);
        ArrayList schemaObjects = GetSchemaObjectFromGuid(domainDetails,query,errHdlr);
        String severity = errHdlr.getSeverityLevel(domainName);        
        if(severity != null && severity.equals("SEVERE"))
        {
             String errMsg = errHdlr.getErrorMessage(domainName);
            if(errMsg != null)
            {
                throw new Exception(errMsg);
            }
        }
        return schemaObjects;
    }
    
    /**
     * The GPO wrappers resolve domain details and stream results to the listener. Only the
     * recently created and recently modified variants pass errors to handleError.
     */
    public static void getGPOs(String domainName, Long loginId, ArrayList attributeList, NativeListener listener) throws Exception
    {
        NativeError errHdlr = new NativeError();
        Properties domainDetails = getDomainDetails(domainName, loginId);
        GetGPOs(domainDetails, attributeList, listener, errHdlr);
    }
    
    public static void getDisabledGPOs(String domainName, Long loginId, ArrayList attributeList, NativeListener listener) throws Exception
    {
        NativeError errHdlr = new NativeError();
        Properties domainDetails = getDomainDetails(domainName, loginId);
        GetDisabledGPOs(domainDetails, attributeList, listener, errHdlr);
    }

    public static void getUnusedGPOs(String domainName, Long loginId, ArrayList attributeList, NativeListener listener) throws Exception
    {
        NativeError errHdlr = new NativeError();
        Properties domainDetails = getDomainDetails(domainName, loginId);
        GetUnusedGPOs(domainDetails, attributeList, listener, errHdlr);
    }

    public static void getDomainLinkedGPOs(String domainName, Long loginId,ArrayList attributeList, NativeListener listener) throws Exception
    {
        NativeError errHdlr = new NativeError();
        Properties domainDetails = getDomainDetails(domainName, loginId);
        GetDomainLinkedGPOs(domainDetails, attributeList, listener, errHdlr);
    }
    
    public static void getOULinkedGPOs(String domainName, Long loginId,ArrayList attributeList, NativeListener listener) throws Exception
    {
        NativeError errHdlr = new NativeError();
        Properties domainDetails = getDomainDetails(domainName, loginId);
        GetOULinkedGPOs(domainDetails, attributeList, listener, errHdlr);
    }
    
    public static void getSiteLinkedGPOs(String domainName, Long loginId,ArrayList attributeList, NativeListener listener) throws Exception
    {
        NativeError errHdlr = new NativeError();
        Properties domainDetails = getDomainDetails(domainName, loginId);
        GetSiteLinkedGPOs(domainDetails, attributeList, listener, errHdlr);
    }
    
    public static void getGPOBlockedInheritanceContainers(String domainName, Long loginId,ArrayList attributeList, NativeListener listener) throws Exception
    {
        NativeError errHdlr = new NativeError();
        Properties domainDetails = getDomainDetails(domainName, loginId);
        GetGPOBlockedInheritanceContainers(domainDetails, attributeList, listener, errHdlr);
    }
     
    public static void getDisabledComputerGPOs(String domainName, Long loginId, ArrayList attributeList, NativeListener listener) throws Exception
    {
        NativeError errHdlr = new NativeError();
        Properties domainDetails = getDomainDetails(domainName, loginId);
        GetDisabledComputerGPOs(domainDetails, attributeList, listener, errHdlr);
    }
    
    public static void getDisabledUserGPOs(String domainName, Long loginId, ArrayList attributeList, NativeListener listener) throws Exception
    {
        NativeError errHdlr = new NativeError();
        Properties domainDetails = getDomainDetails(domainName, loginId);
        GetDisabledUserGPOs(domainDetails, attributeList, listener, errHdlr);
    }

    /**
     * createtime is passed unchanged to the native call.
     */
    public static void getRecentlyCreatedGPOs(String domainName, Long loginId, ArrayList attributeList, NativeListener listener,String createtime) throws Exception
    {    
        NativeError errHdlr = new NativeError();
        Properties domainDetails = getDomainDetails(domainName, loginId);
        GetRecentlyCreatedGPOs(domainDetails, attributeList, listener,createtime,errHdlr);
        handleError(errHdlr,domainName);
    }
    
    public static void getRecentlyModifiedGPOs(String domainName, Long loginId, ArrayList attributeList, NativeListener listener,String createtime) throws Exception
    {
        NativeError errHdlr = new NativeError();
        Properties domainDetails = getDomainDetails(domainName, loginId);
        GetRecentlyModifiedGPOs(domainDetails, attributeList, listener,createtime,errHdlr);
        handleError(errHdlr,domainName);
    }
    
    /**
     * Returns the native properties directly, and the error holder is not read afterwards.
     */
    public static Properties getPasswordPolicy(String domainName, Long loginId) throws Exception
    {
        NativeError errHdlr = new NativeError();
        Properties domainDetails = getDomainDetails(domainName, loginId);
        return GetPasswordPolicy(domainDetails, errHdlr);
    }
    
    public static Properties getAccountLockOutPolicy(String domainName, Long loginId) throws Exception
    {
        NativeError errHdlr = new NativeError();
        Properties domainDetails = getDomainDetails(domainName, loginId);
        return GetAccountLockOutPolicy(domainDetails, errHdlr);
    }


    /**
     * adsPath and guid are passed unescaped, unlike the wrappers that take a distinguished name.
     */
    public static Properties getPermissions(String domainName, Long loginId, String adsPath, String guid) throws Exception
    {
        NativeError errHdlr = new NativeError();
        Properties domainDetails = getDomainDetails(domainName, loginId);        
        return GetPermissions(domainDetails, adsPath, guid, errHdlr);
    }
    
    /**
     * The lcid must parse as a long. The distinguished name is escaped before the native call.
     */
    public static Properties getACLsFromDN(String domainName, Long loginId, String distinguishedName) throws Exception
    {
         NativeError errHdlr = new NativeError();
        Properties languageProp = ADSMPersUtil.getLanguageSettings();
        String lcid = (String)languageProp.get("lcid");
        logger.log(Level.INFO, "Get ACLsFromDN called with lcid" + Long.parseLong(lcid));
        Properties domainDetails = getDomainDetails(domainName, loginId);        
        return GetACLsFromDN(domainDetails, CommonUtil.escapeDN(distinguishedName),Long.parseLong(lcid), errHdlr);
    }
    
    /**
     * Only the search base is escaped. commonName is passed as given.
     */
    public static ArrayList searchADObjects(String domainName, Long loginId, String distinguishedName, String commonName) throws Exception
    {
        NativeError errHdlr = new NativeError();
        
        Properties domainDetails = getDomainDetails(domainName, loginId);
        return SearchADObjects(domainDetails, CommonUtil.escapeDN(distinguishedName), commonName, errHdlr);    
    }
    
    /**
     * Returns the native properties for the object identified by guid, using the terminal service
     * attributes in tsList.
     */
    public static Properties getUserTerminalObjects(String domainName, Long loginId, String guid, ArrayList tsList) throws Exception
    {
        NativeError errHdlr = new NativeError();
        Properties domainDetails = getDomainDetails(domainName, loginId);
        
        return GetUserObject(domainDetails, guid, tsList, errHdlr);
    }
    
    public static native boolean IsLocalDomain(String domainName);
    public static native boolean IsTrustedDomain(String domainName);
    
    /**
     * The native check receives the domain's DNS name, not the name passed in.
     */
    public static boolean isTrustedDomain(String domainName) throws Exception{
    	String domainDNSName = DomainDetailsAPI.getDomainDNSName(domainName);
    	return IsTrustedDomain(domainDNSName);
    }
    
    /**
     * Native entry points called by other classes with already resolved domain details and an
     * error holder.
     */
    public static native Hashtable GetEventData(Properties domainDetails,HashMap<String , Object> eventDetails,Properties netAppDetails,NativeError errHdlr);
    public static native int GetEventCount(Properties domainDetails,int recordNumber,NativeError errHdlr);
    public static native Hashtable GetPolicyStatus(Properties domainDetails,String location,String policyType,String agentGUID,NativeError errHdlr,String processType,AuditGPOCsvWriter listener,String isLocalDomain,String advGPOReports,String primaryDCName);
    public static native String GetAdvPolicyStatus(Properties domainDetails,String location,String policyType,NativeError errHdlr, Properties derivedValues);

    public static native HashMap GetSecurityDescriptorFromStringSD(Properties domainDetails,String stringSD,NativeError errHdlr);
    /**
     * Resolves domain details with login id 1. Errors are looked up under domainName.
     */
    public static HashMap getSecurityDescriptorFromStringSD(String domainName,String stringSD) throws Exception
    {
        NativeError errHdlr = new NativeError();
        HashMap aceMap = GetSecurityDescriptorFromStringSD(getDomainDetails(domainName,Long.valueOf(1)),stringSD,errHdlr);
        handleError(errHdlr,domainName);
        return aceMap;
    }
    /**
     * Domain details are resolved from the computer name, but errors are still looked up under
     * domainName.
     */
    public static HashMap getSecurityDescriptorFromStringSD(String domainName,String computerName, String stringSD) throws Exception
    {
        NativeError errHdlr = new NativeError();
        HashMap aceMap = GetSecurityDescriptorFromStringSD(getDomainDetails(domainName,computerName),stringSD,errHdlr);
        handleError(errHdlr,domainName);
        return aceMap;
    }
    public static native ArrayList GetSACLForObject(Properties domainDetails,String objectString,NativeError errHdlr);
    /**
     * Reads the SACL of a directory object through the first domain controller in the list. An
     * empty list makes get(0) throw IndexOutOfBoundsException.
     */
    public static ArrayList getSACLForObject(String domainName,String distinguishedName) throws Exception
    {
        NativeError errHdlr = new NativeError();
        Properties domainDetails = getDomainDetails(domainName,Long.valueOf(1));
        ArrayList dcList = (ArrayList)domainDetails.get("DOMAIN_CONTROLLER_LIST");
        String dcName = (String)dcList.get(0);
        distinguishedName = "LDAP://"+dcName+"/"+distinguishedName;
        ArrayList result = GetSACLForObject(domainDetails,distinguishedName,errHdlr);
        handleError(errHdlr,domainName);
        return result;
    }

    /**
     * Native side reads both candidate names from the list and reports errors into errHdlr.
     */
    public static native void GetPrinterData(Properties domainDetails,NativeError errHdlr,String mappingType,Object[] list,PrintServerEnabled objRef);
    /**
     * Looks up printer data for one print server. Native errors are not raised; they only update
     * the printer status message for the domain and server.
     */
    public static void getPrinterData(String domainName ,String printServer, String guid, PrintServerEnabled objRef) throws Exception
    {
        NativeError errHdlr = new NativeError();
        Properties domainDetails = getDomainDetails(domainName,Long.valueOf(1));
        String domain = (String)domainDetails.get("DOMAIN_DNS_NAME");
        // The candidate list is built before the backslashes are stripped, so its entries keep the
        // name as given. For "\\PS1" in domain corp.local, the list is "\\PS1" and
        // "\\PS1.corp.local", while the native call receives "PS1".
        ArrayList psdnList = new ArrayList();
        psdnList.add(printServer);
        psdnList.add(printServer+"."+domain);
        printServer = printServer.replace("\\\\", "");
        GetPrinterData(domainDetails,errHdlr, printServer, psdnList.toArray(), objRef);
        // The error is looked up under the stripped server name, the same name passed to the
        // native call.
        if((errHdlr.getErrorMessage(printServer)) != null)
        {
            String statusErrorMessage = errHdlr.getErrorMessage(printServer);
            PrinterEventUtil.updateStatusMessage(statusErrorMessage, domainName, printServer);
        }
    }
    
    /**
     * Fills the request map read by the native event reader and returns its result table. The
     * exclude rules, operators and flag come from ExcludeFilesHandler for this domain and machine
     * type. Errors found under the domain name take precedence over errors found under the
     * computer name.
     */
    public static Hashtable<String,Object> getEventData(Properties domainDetails,String computerName,long recordNumber, long recentEventTime,int IdList[],String systemDir,long machineType, String osVersion,Properties netapp, String logFileName) throws Exception
    {
        Hashtable<String,Object> l;
        NativeError ne = new NativeError();
        HashMap<String , Object> eventList = new HashMap<String , Object>();
        String domain = domainDetails.getProperty("DOMAIN_NAME");
        HashMap excludeStringMap = ExcludeFilesHandler.getInstance().constructExcludeString(domain, machineType);
        String excludeArray[][] = (String[][])excludeStringMap.get("excludeMap");
        int excludeOperators[][] = (int[][])excludeStringMap.get("excludeOperators");
        Boolean excludeFlag =  ExcludeFilesHandler.getInstance().getExcludeFlag();
        long x = System.currentTimeMillis();
        eventList.put("computerName", computerName);
        eventList.put("recordNumber",recordNumber);
        eventList.put("eventIDArray", IdList);
        eventList.put("machineType", machineType);
        eventList.put("osVersion", osVersion);
        eventList.put("recentEventTime", recentEventTime);
        eventList.put("logFileName",logFileName);
        eventList.put("excludeRules", excludeArray);
        eventList.put("excludeFlag",excludeFlag);
        eventList.put("excludeOpList", excludeOperators);
        eventList.put("dllName", FetchMsEventData.getDllName(osVersion, netapp, machineType, logFileName,null,computerName));
        eventList.put("systemDir", systemDir);
        
        l = (Hashtable<String,Object>)GetEventData(domainDetails,eventList,netapp,ne);
        long y = System.currentTimeMillis();
        // The elapsed time uses whole-second integer division, so 2500 ms logs as "2" and anything
        // under 1000 ms logs as "0".
        nativeLogger.log(Level.INFO,"Time Taken by["+computerName+"] Native Mode ----> "+(y-x)/1000+".");
        // For these machine types errors are returned in the result instead of being raised
        if(MachineTypeUtil.checkMachineTypeExists(machineType, Arrays.asList(new Long[]{256L, 131072L}))){
        	// A domain-level message is copied alone. ERROR_CODE is added only when the message
        	// came from the computer-name entry.
        	if(ne.getErrorMessage(domain)!=null)
        		l.put("ERROR_MESSAGE", ne.getErrorMessage(domain));
        	else if(ne.getErrorMessage(computerName)!=null){   
        		 l.put("ERROR_MESSAGE", ne.getErrorMessage(computerName));
        		 l.put("ERROR_CODE", ne.getError(computerName).get("ERROR_CODE"));
        	}
        }else{
	        // Only one key is handed to handleError, so a computer-level error is not looked at
	        // when a domain-level one exists.
	        if(ne.getErrorMessage(domain)!=null){
	            handleError(ne,domain);        
	        }else{
	            handleError(ne,computerName);        
	        }
        }
        return l;
    }
    
    /**
     * Needs a primary DC flat name; otherwise a localized exception is thrown and the native call
     * is never made. Domain details are always resolved with login id 1.
     */
    public static Hashtable getPolicyStatus(String domainName,String location,String policyType,String agentGUID,AuditGPOCsvWriter listener,String isLocalDomain) throws Exception
    {
        Long lid = 1L;
        NativeError errHdlr = new NativeError();
        Hashtable primaryDC = getPrimaryDC(domainName);
        Hashtable l;
        
        String pdcName = null;
        if((primaryDC != null) && (primaryDC.get("PDC_FLAT_NAME") != null))
        {
            pdcName = (String)primaryDC.get("PDC_FLAT_NAME");
            // Drops a leading pair of backslashes and surrounding blanks, so "\\DC1 " becomes
            // "DC1". That name is used in the log file name and passed to the native call.
            pdcName = pdcName.replace("\\\\", "");
            pdcName = pdcName.trim();
            String advGPOReports = System.getProperty("server.dir");
            // Gives, for example, <server.dir>/logs/advGPOReportsLog_DC1.txt. One file exists per
            // PDC name.
            String graceGPOLogsFile = System.getProperty("server.dir")+File.separator+"logs"+File.separator+"advGPOReportsLog_"+pdcName+".txt";
            File txtFile = new File(graceGPOLogsFile);
            // Creates the file before the native call so it exists when the call and
            // handleExeTextFile use it. An existing file is kept as it is, not truncated.
            txtFile.createNewFile();
            l = GetPolicyStatus(getDomainDetails(domainName,lid),location,policyType,agentGUID,errHdlr,"DC",listener,isLocalDomain,advGPOReports,pdcName);
            // Must run after GetPolicyStatus, because it handles the file the native call has just
            // written.
            handleExeTextFile(graceGPOLogsFile,domainName,errHdlr,false);
            if(errHdlr.getErrorMessage(domainName) != null)
            {
                // Copies the domain's error text into the result under "Errors" before handleError
                // runs, so callers receiving the table can still see it.
                l.put("Errors", errHdlr.getErrorMessage(domainName));
            }
            // Errors are looked up here under the fixed key "PolicyStatus", not under the domain
            // name.
            handleError(errHdlr,"PolicyStatus");
            return l;  
        }
        else
        {
            String errormsg = rb.getString("adap.GPOHandler.Not_able_to_find_PDC");
            throw new Exception(errormsg);
        }
    }

    private native static ArrayList SetSACLForObject(Properties domainDetails,ArrayList nObject,ArrayList aceList,String logicalPath,NativeError errHdlr);
    /**
     * Returns the native result only when the severity is WARNING. It returns null when there is
     * no error or the severity is anything else. A SEVERE entry with a message throws.
     */
    public static ArrayList setSAClForObject(String domainName,ArrayList nObject,ArrayList aceList,String logicalPath) throws Exception
    {
        NativeError errHdlr = new NativeError();
        // Both domain details and error lookups are keyed by logicalPath, not by domainName.
        Properties domainDetails = getDomainDetails(domainName,logicalPath);
        ArrayList result = SetSACLForObject(domainDetails,nObject,aceList,logicalPath,errHdlr);
        String severity = errHdlr.getSeverityLevel(logicalPath);
        if(severity != null && severity.equals("SEVERE"))
        {
             String errMsg = errHdlr.getErrorMessage(logicalPath);
            if(errMsg != null)
            {
                throw new Exception(errMsg);
            }
        }
        if(severity != null && severity.equals("WARNING"))
        {
            return result;
        }
        return null;
    }

    private native static ArrayList GetSACLForFileObject(Properties domainDetails,ArrayList nObject,String logicalPath,NativeError errHdlr);
    /**
     * Unlike setSAClForObject, this returns the native result whenever the call does not end in a
     * SEVERE error with a message.
     */
    public static ArrayList getSAClForFileObject(String domainName,ArrayList nObject, String logicalPath) throws Exception
    {
        NativeError errHdlr = new NativeError();
        Properties domainDetails = getDomainDetails(domainName,logicalPath);
        ArrayList result = GetSACLForFileObject(domainDetails,nObject,logicalPath,errHdlr);
        String severity = errHdlr.getSeverityLevel(logicalPath);
        if(severity != null && severity.equals("SEVERE"))
        {
             String errMsg = errHdlr.getErrorMessage(logicalPath);
            if(errMsg != null)
            {
                throw new Exception(errMsg);
            }
        }
        return result;
    }


}
