/*
 * Bridges Java callers to the ADSMSecurity native library for directory, file-share, event-log,
 * GPO and agent work on remote Windows machines. The static initializer loads the library and
 * registers class IDs before any other call. Nearly every public wrapper follows one path: resolve
 * connection Properties through getDomainDetails (DomainHandler for a domain, WorkGroupHandler for
 * "WorkGroup"), create a fresh NativeError, call a native method, then read the errors it recorded
 * under an object, computer or domain name. handleError throws only for SEVERE entries, while many
 * event-log and status wrappers copy messages into their returned maps instead. Report natives
 * push rows to a caller-supplied NativeListener rather than returning them.
 */
package com.adventnet.sym.adsm.common.server;
import com.adventnet.sym.adsm.auditing.server.fileaudit.ExcludeFilesHandler;
import com.adventnet.sym.adsm.common.server.i18n.AdventNetResourceBundle;
import com.adventnet.sym.adsm.common.server.i18n.ResourceBundleMgr;
import com.adventnet.sym.adsm.common.server.impersonation.Impersonatable;
import com.adventnet.sym.adsm.common.server.model.NativeListener;
import com.adventnet.sym.adsm.common.server.util.ADSMPersUtil;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.common.server.objects.DirectoryObjectAPI;
import javax.naming.ldap.LdapName;
import java.util.Enumeration;
import com.adventnet.sym.adsm.common.server.objects.ADAPObjectCacheAPI;
import com.adventnet.sym.adsm.common.server.util.StrUtil;
import com.adventnet.sym.adsm.auditing.server.eventcollection.FetchMsEventData;
import com.adventnet.sym.adsm.auditing.server.printAudit.PrintServerEnabled;
import com.adventnet.sym.adsm.auditing.server.printAudit.PrinterEventUtil;
import com.adventnet.sym.adsm.common.server.export.AuditGPOCsvWriter;
import com.adventnet.sym.adsm.common.server.util.MachineTypeUtil;
import java.io.File;
import java.util.Arrays;
import com.adventnet.sym.adsm.auditing.server.delegation.GpoHandler;
import com.adventnet.sym.adsm.auditing.server.fileaudit.nas.isilon.IsilonUtil;
import com.adventnet.sym.adsm.auditing.server.gpo.GPOManagementListener;
import com.adventnet.sym.adsm.auditing.server.gpo.PDCHandler;
import com.adventnet.sym.adsm.common.server.syslog.parser.IsilonDataHandler;
import com.adventnet.sym.adsm.common.server.util.TimeUtil;
import java.io.BufferedReader;
import java.io.FileReader;
import java.text.SimpleDateFormat;
import java.util.Date;
import com.adventnet.sym.adsm.auditing.server.accountLockout.AccountLockoutUtil;
import javax.security.auth.login.LoginException;

/**
 * This class is used as an interface to the ADSMSecurity native library.
 * All calls to the library are made here.
 */

public final class  ADHandler {
    /**
     * Localized message bundle; in the code shown it supplies the text thrown by getPolicyStatus
     * when no primary domain controller can be found for the domain.
     */
    private static AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle();
    
    /**
     * Target of log(), which native code calls to write its own messages, and of the timing,
     * row-count and WMI error traces that the event-log and WMI wrappers below write after each
     * native call.
     */
    private static Logger nativeLogger = Logger.getLogger("ADSMLogger");
    /**
     * Separate loggers for admanglog and deleglog, so directory-management and delegation messages
     * that come from native code can be routed apart from the general native log.
     */
    private static Logger admangLogger = Logger.getLogger("ADMangLogger");
    private static Logger delegLogger = Logger.getLogger("DelegLogger");
    
    /**
     * Logger for messages raised on the Java side of this class, such as lcid traces, mailbox
     * creation and authentication steps.
     */
    private static Logger logger = Logger.getLogger(ADHandler.class.getName());

    /**
     * Name given to System.loadLibrary in the static block; the runtime maps it to the platform
     * file name, for example ADSMSecurity.dll on Windows.
     */
    private static final String LIBRARY_NAME="ADSMSecurity";
    /**
     * Name of the second library; createMailBox2007 and createMailEnabled2007 load it by the same
     * literal, lazily and only once, with dllLoaded as the guard.
     */
    private static final String MANAGED_LIBRARY_NAME="ADSMManaged";

    private static ADHandler handler=null;
    
    /**
     * Set to true after the first successful load of the second library, so later mailbox calls
     * skip System.loadLibrary; it stays false if the load throws, so the next call tries again.
     */
    private static boolean dllLoaded = false;
    /**
     * Operation codes for ManageAgentService; startService, stopService, deleteService and
     * queryService near the end pass the same values 1 to 4 as literals.
     */
    private static final int START_SERVICE= 1;
    private static final int STOP_SERVICE= 2;
    private static final int DELETE_SERVICE= 3;
    private static final int QUERY_SERVICE= 4;
    
    /**
     * Loading of the native library is done in this static block
     * In order to link the native references with the Java objects, the InitializeClassIDs
     * is called.
     */
    static{
        try{
            logger.log(Level.INFO,"Thread.....");
            // The load must come before InitializeClassIDs because that native method lives in
            // this library. The catch only covers Exception: UnsatisfiedLinkError is an Error, so
            // a missing library propagates out of class initialization and later uses of the class
            // fail with NoClassDefFoundError.
            System.loadLibrary(LIBRARY_NAME);
            logger.log(Level.INFO,"Calling Initialize classIDs from java in Static Block..");
            // Logged once per class load so native-log entries can be matched to the build that
            // produced them.
            logger.log(Level.INFO,"Build Number : "+CommonUtil.getBuildNumber());
            // Runs once, after the load and before any native method calls back into Java through
            // the cached IDs; CleanupClassIDs is the counterpart that releases them.
            InitializeClassIDs();
        }
        catch(Exception e){
            logger.log(Level.INFO,"Exception.....");
            e.printStackTrace();
        }
    }
    /**
     * 
     * Method to check whether the current log level is DEBUG
     * 
     */
    
    public static boolean isdebugLogLevel(){
    	String loglevel = "";
    	boolean isdebug = false;
		try {
			// The comparison ignores case, so "debug" counts as well. Any exception from the
			// persistence lookup, including a null level, is printed and the result stays false.
			loglevel = ADSMPersUtil.getCurrentLogLevel();
			if(loglevel.equalsIgnoreCase("DEBUG"))
				isdebug = true;
			else
				isdebug = false;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isdebug;
    }
	/**
	 * Used for logging messages from the native code
	 *@access public
	 *@param int level, String message
	 *@return void
	 */
	public static void log(int level,String message) {
        // Native callers pass numeric levels: 1 becomes INFO, 2 WARNING and 3 FINE. admanglog and
        // deleglog repeat this mapping and differ only in the logger they write to.
        Level l = null;
        
        if(level ==1){
            l = Level.INFO;
        }else if(level ==2){
            l = Level.WARNING;    
        }else if(level ==3){
            l = Level.FINE;
        }
	    nativeLogger.log(l,message);
	}
	/**
	 * Used for logging AD Mgmt Operations
	 *@access public
	 *@param int level, String message
	 *@return void
	 */
	public static void admanglog(int level,String message) {
		// Same numeric level mapping as log(), sent to the directory-management logger.
		Level l = null;
        
        if(level ==1){
            l = Level.INFO;
        }else if(level ==2){
            l = Level.WARNING;    
        }else if(level ==3){
            l = Level.FINE;
        }
        admangLogger.log(l,message);
	}
	
	/**
	 * Used for logging delegation operations
	 *@access public
	 *@param int level, String message
	 *@return void
	 */
	public static void deleglog(int level,String message) {
		// Same numeric level mapping as log(), sent to the delegation logger.
		Level l = null;
        
        if(level ==1){
            l = Level.INFO;
        }else if(level ==2){
            l = Level.WARNING;    
        }else if(level ==3){
            l = Level.FINE;
        }
        delegLogger.log(l,message);
	}
	 /**
     * <p>This will fetch the log file names from server</p>
     * @return ArrayList : each index will contain the details of a log file
     */

    private static native ArrayList<HashMap<Object,Object>> GetLogFileNamesNative(String dcName,String dataBaseServerName,String dbName,String name,String password,String folderName,boolean readfilesize,NativeError ne);
    
    /**
     * <p>This will copy a log file from server</p>
     */
   private static native void CopyLogFileNative(String strlogFileName,String domainserver,String dlogin,String dpswd,String innerFolderName,String outerFolderName, NativeError ne) throws Exception;
   /**
    * These natives are public and also have lowercase wrappers just below that forward the same
    * arguments unchanged; errors stay in the NativeError for the caller to read.
    */
   public static native String GetOWAMetabasePath(String serverName,Properties domainProperties,ArrayList<String> list,String userName,NativeError err);
   public static native  Properties GetOWALoggingInfo(String serverName,Properties domainProperties,ArrayList list,NativeError err);
   public static native void SetLogProperty(String serverName, Properties domainProperties,ArrayList list,String editPath,NativeError err);
   /**
    * Turns a numeric error code into message text on the native side; getErrorMessage forwards to
    * it without further processing.
    */
   public static native  String GetErrorMessage(int ecode);
   
   /**
    * This method helps to create and use the impersonated thread by passing the user credentials.
    */
   private static native void  ImpersonateAndCallDoAction(Properties userCredentials,Impersonatable action,NativeError ne);
   /**
	 * Returns the OWA metabase path
	 * @param String server DN
	 * @param Properties user creds
	 * @param ArrayList arraylist of attributes
	 * @param String search string
	 * @param NativeError native error
	 * @return String
	 */
   public static String getOWAMetabasePath(String serverName,Properties domainProperties,ArrayList<String> list,String userName,NativeError err)
   {
       // Plain pass-through: the metabase path is returned as the native side produced it and err
       // is left for the caller to inspect.
       String metaBasePath = GetOWAMetabasePath(serverName,domainProperties,list,userName,err);
       return metaBasePath;
   }
   /**
	 * Returns the OWA details as Properties
	 * @param String metabase path
	 * @param Properties user creds
	 * @param ArrayList arraylist of attributes
	 * @param NativeError native error
	 * @return Properties
	 */
   public static Properties getOWALoggingInfo(String serverName,Properties domainProperties,ArrayList list,NativeError err)
   {
       // Plain pass-through of the logging details for the given server; err is not read here.
       Properties loggingInfo = GetOWALoggingInfo(serverName,domainProperties,list,err);
       return loggingInfo;
   }
   /**
	 * Sets OWA Logging property
	 * @param String metabase path
	 * @param Properties user creds
	 * @param ArrayList arraylist of attributes
	 * @param editPath the value
	 * @param NativeError native error
	 * @return void
	 */
   public static void setLogProperty(String serverName,Properties domainProperties,ArrayList list,String editPath,NativeError err)
   {      
       // Plain pass-through that writes editPath through the native side; success or failure is
       // only visible in err.
       SetLogProperty(serverName,domainProperties,list,editPath,err);
   }
   /**
	 * Get error message from native call
	 * @param int error code
	 * @return String
	 */
   public static String getErrorMessage(int ecode)
   {
    // Plain pass-through; no NativeError is involved, so the text is whatever the native side
    // finds for the code.
    String strerror = GetErrorMessage(ecode);
    return strerror;
   }
   
   /**
    * <p>This will fetch the log file names from server</p>
    * @return ArrayList : each index will contain the details of a log file
    */
   public static ArrayList<HashMap<Object,Object>> getLogFileNamesNative(String dcName,String dataBaseServerName,String dbName,String name,String password,String folderName,boolean readfilesize,NativeError ne)
   {              
     // The native result is a raw ArrayList returned under the generic type without element
     // checks; each element is whatever map native code built for a log file, and readfilesize is
     // passed through unchanged.
     ArrayList arrLogfileNames = GetLogFileNamesNative(dcName,dataBaseServerName,dbName,name,password,folderName,readfilesize,ne);
   	  return arrLogfileNames;   
   	 }
   
   /**
    * <p>This will copy a log file from server</p>
    */
  public static void copyLogFileNative(String strlogFileName,String domainserver,String dlogin,String dpswd,String innerFolderName,String outerFolderName, NativeError ne) throws Exception
  {
	  // Declares throws Exception because the native declaration does; failures can also arrive
	  // through ne instead of being thrown.
	  CopyLogFileNative(strlogFileName,domainserver,dlogin,dpswd,innerFolderName,outerFolderName,ne);
  }	
	
	/**
	 * Get the startup type of the service
	 * @param serviceName serviceName
	 * @return type String
	 */
	public static native String GetServiceStartupType(String serviceName, NativeError errHdlr);

	/**
	 * Sets the startup type of the service
	 * @param serviceName serviceName
	 * @param type startup type
	 */
	public static native void SetServiceStartupType(String serviceName, boolean type,NativeError errHdlr);
	
	/**
	 * Get the startup type of the service
	 * @param 	serviceName serviceName
	 * @return 	String type
	 * @throws 	Exception
	 */	
	public static String getServiceStartupType(String serviceName) throws Exception{
		// The NativeError is local and never read, so native-reported failures do not reach the
		// caller; a thrown exception is printed and the method returns null.
		String type = null;
		try{
			NativeError errHdlr = new NativeError();
			type = GetServiceStartupType(serviceName,errHdlr);
		}
		catch(Exception e){
			e.printStackTrace();
		}
		return type;
	}
	/**
	 * Sets the startup type of the service
	 * @param 	serviceName serviceName
	 * @param 	type startup type
	 * @throws 	Exception
	 */	
	public static void setServiceStartupType(String serviceName, boolean type) throws Exception{
		// As in getServiceStartupType, exceptions are printed and swallowed and the local
		// NativeError is discarded, so a failed change is silent.
		try{
			NativeError errHdlr = new NativeError();
			SetServiceStartupType(serviceName,type,errHdlr);
		}
		catch(Exception e){
			e.printStackTrace();
		}
	}

    /**
     * removeneededString and excludeKeyValue are the exclusion rule and operator tables built by
     * ExcludeFilesHandler, and exclude_flag switches them on; getComponentList passes nulls, zeros
     * and false here to run a plain WMI query.
     */
    public static native ArrayList GetWindowsDirectory(String machineName,Properties userCredentailsMap,String[] attribute,String wmiClassname,Hashtable tabel,long direcFlag,int isGPO,String removeneededString[][],int[][] excludeKeyValue,boolean exclude_flag,NativeError errHdlr);

    public static native ArrayList SecurityLogInfo(Properties domainProperties,String machineName,NativeError nh);

	public static native ArrayList GetAdditionalLogDetail(Properties domainProperties,String machineName,NativeError nh);

	/**
	 * Private native behind both getSharesForServer overloads; hidden selects whether hidden
	 * shares are included.
	 */
	private static native Properties GetSharesForServer(Properties domainProperties, NativeError nh,String machineName, boolean hidden);

	public static Properties getSharesForServer(String machineName, String dcName)throws Exception
	{
		// Looks up the domain with id 1, as most wrappers here do when the caller gives no id.
		Properties domainDetails = getDomainDetails(machineName, Long.valueOf(1L));
		return getSharesForServer(domainDetails, machineName, dcName);
	}
	public static Properties getSharesForServer(Properties domainDetails,String machineName, String dcName) throws Exception {
        
        NativeError errHdlr = new NativeError();
        
        // Hidden shares are requested only when the TakeHiddenShares parameter is exactly "true";
        // null, "TRUE" or any other value leaves them out.
        String takeHiddenShares = ADSMPersUtil.getSyMParameter("TakeHiddenShares");
        Boolean hiddenShares = false; 
        
        if(takeHiddenShares != null && "true".equals(takeHiddenShares)){
            hiddenShares = true;
        }
        
        // The native query is aimed at dcName, not machineName; machineName only serves as an
        // error key below.
        Properties shareList = GetSharesForServer(domainDetails, errHdlr, dcName,hiddenShares);
        // An entry under machineName takes precedence; otherwise the dcName entry is passed to
        // handleError. Either way handleError throws only if that entry is SEVERE with a message,
        // and returns silently when nothing was recorded.
        if(errHdlr.getErrorMessage(machineName)!= null){
            
            handleError(errHdlr, machineName);
        }
        else{
            handleError(errHdlr,dcName);
        }
        return shareList;
    }
	
	private static native  Properties GetPrinterNames(Properties userCredentailsMap,NativeError nh,String machinename);

	/**
	 * Returns the list of printers shared on the given server.
	 * @access public
	 * @throws Exception
	 * @return Properties
	 */
	public static Properties GetPrinterNames(String machineName, String dcName) throws Exception
	{
	    NativeError errHdlr = new NativeError();
        Properties domainDetails = getDomainDetails(machineName, Long.valueOf(1L));
        Properties shareList = GetPrinterNames(domainDetails, errHdlr, dcName);
        // Nothing is thrown here: the first message found, trying machineName, then dcName, then
        // dcName with two leading backslashes (a UNC-style name such as \\DC1), is stored under
        // errorCode in the returned Properties.
        if(errHdlr.getErrorMessage(machineName)!= null){
         shareList.put("errorCode",errHdlr.getErrorMessage(machineName));
        }
        else if(errHdlr.getErrorMessage(dcName)!= null){
            shareList.put("errorCode",errHdlr.getErrorMessage(dcName));
        }
        else if(errHdlr.getErrorMessage("\\\\"+dcName)!= null){
            shareList.put("errorCode",errHdlr.getErrorMessage("\\\\"+dcName));
        }
        
        return shareList;

	}

	/**
	 * Returns the oldest record number in the event log.
	 *@param long recordNumber, String dcName, Properties userCredentailsMap,boolean fromFirstFetch
	 * @access public, static
	 * @return long		-- returns the oldest record number
	 */
	public static native long GetOldestRecordNumber(long recordNumber, String dcName, Properties userCredentailsMap,boolean fromFirstFetch, NativeError ne);
	
	/**
	 * Agent deployment natives: these take plain credentials and report only a boolean, without a
	 * NativeError; copyFile, deleteFile, AgentInstallUninstall and getOsType are the domain-aware
	 * variants that take details and a NativeError.
	 */
	public static native boolean InstallAgent(String mac_ip,String uName,String pwd,String sourcePath,String destPath,String exeName);
	
	public static native boolean UninstallAgent(String mac_ip,String uName,String pwd,String destPath);
	
	public static native boolean StartService(String machineName,String srcPath);
	
	public static native boolean copyFile(Properties domainProps,String srcPath,String destPath,String machine_ip,NativeError err);
	public static native boolean deleteFile(Properties domainProps,String srcPath,String machine_ip,NativeError err);
	
	public static native boolean StartServiceWithAuthentication(String mac_ip,String serviceName,String uName,String pwd);
	public static native boolean AgentInstallUninstall(Properties userCredentailsMap,String machineName,String commandStr, boolean isWg,NativeError err); 
    public static native String getOsType(Properties userCredentailsMap,String iniFile, boolean isWg, NativeError err);
    public static native long GetSystemRAMSizeInBytes();
    
    public static boolean uninstallAgent(String macIP, String userName, String password, String destAgentDirectory) throws Exception {
        return UninstallAgent(macIP, userName, password, destAgentDirectory);
    }
    
    public static String wmiAgentInstallUninstall(String commandStr, String domainName, String machineName, Long domainId, boolean isWorkgroup) {
        // Return values: "0" on success, the native ERROR_CODE for machineName as text on failure,
        // the literal string "null" when the failure left no entry for the machine, and "" when
        // building details or the call threw.
        String returnCode = "";
        try {
            Properties domainDetails = null;
            NativeError err = new NativeError();
            if(isWorkgroup){
            	// Workgroup machines have no domain controllers, so the list is set empty and the
            	// machine's own name stands in as DOMAIN_NAME; copyFile, deleteFile and getOsType
            	// prepare workgroup details the same way.
            	domainDetails = WorkGroupHandler.getWorkGroupProps(domainId);
            	domainDetails.put("DOMAIN_CONTROLLER_LIST",new ArrayList());
            	domainDetails.put("DOMAIN_NAME",machineName);

            }else
            {
            	// Domain machines use the configured details for the domain with id 1.
            	domainDetails = getDomainDetails(domainName, Long.valueOf(1L));
            }

            boolean success = AgentInstallUninstall(domainDetails, machineName, commandStr, isWorkgroup, err);
            
            if (success) {
                returnCode = "0";
            } else {
                returnCode = (err.getError(machineName) == null) ? "null" : err.getError(machineName).get("ERROR_CODE").toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        return returnCode;
    }
    
    public static boolean copyFile(String srcPath, String destPath, String machineName,String domainName, Long domainId, boolean isWorkgroup) {
        try {
            NativeError err = new NativeError();
            Properties domainDetails = null;
            if(isWorkgroup){
            	domainDetails = WorkGroupHandler.getWorkGroupProps(domainId);
            	domainDetails.put("DOMAIN_CONTROLLER_LIST",new ArrayList());
            	domainDetails.put("DOMAIN_NAME",machineName);

            }else
            {
            	domainDetails = getDomainDetails(domainName, Long.valueOf(1L));
            }
            // Calls the native copyFile overload that takes details; false is returned both when
            // the copy fails and when preparing details throws, so callers cannot tell the two
            // apart, and err is not read.
            boolean success = copyFile(domainDetails, srcPath, destPath, machineName, err);
            return success;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
    public static boolean deleteFile(String srcPath,String machineName,String domainName, Long domainId, boolean isWorkgroup) {
        try {
            NativeError err = new NativeError();
            Properties domainDetails = null;
            if(isWorkgroup){
            	domainDetails = WorkGroupHandler.getWorkGroupProps(domainId);
            	domainDetails.put("DOMAIN_CONTROLLER_LIST",new ArrayList());
            	domainDetails.put("DOMAIN_NAME",machineName);

            }else
            {
            	domainDetails = getDomainDetails(domainName, Long.valueOf(1L));
            }
            // As in copyFile, only the boolean reaches the caller; any entries in err are dropped
            // with it.
            boolean success = deleteFile(domainDetails, srcPath, machineName, err);
            return success;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
	}
	public static boolean installAgent(String macIP, String userName, String password, String sourceFolder, String destFolder, String exeFile) throws Exception{
	    boolean result = false;
	    result = InstallAgent(macIP, userName, password, sourceFolder, destFolder, exeFile);
	    return result;
	}
	
	public static HashMap<String,String> getOsType(String domainName, String machineName, Long domainId, boolean isWorkgroup){
	       
	       String osType = "";
	       HashMap<String,String> result = new HashMap<String,String>();
	       try {
	    	   NativeError err = new NativeError();
	    	   Properties domainDetails = null;
	            if(isWorkgroup){
	            	domainDetails = WorkGroupHandler.getWorkGroupProps(domainId);
	            	domainDetails.put("DOMAIN_CONTROLLER_LIST",new ArrayList());
	            	domainDetails.put("DOMAIN_NAME",machineName);

	            }else
	            {
	            	domainDetails = getDomainDetails(domainName, Long.valueOf(1L));
	            }
	            // Resolves to the native getOsType overload taking Properties; the Java method
	            // shares its name and differs only by parameter list.
	            osType = getOsType(domainDetails, machineName,isWorkgroup, err);
	            result.put("OSType", osType);
	            // errorCode prefers an entry under domainName, then machineName, else the text
	            // "null". If an exception occurs before this line, the map comes back empty, with
	            // neither OSType nor errorCode.
	            result.put("errorCode",(err.getErrorCode(domainName) != null)?
	            		err.getErrorCode(domainName) : (err.getErrorCode(machineName) != null)?err.getErrorCode(machineName):"null");
           } catch (Exception e) {
               e.printStackTrace();
           }
           
	       return result;
	}
	public static boolean startServiceWithAuthentication(String macIP, String srcPath, String userName, String password) throws Exception{
	    boolean result = false;
	    result = StartServiceWithAuthentication(macIP, srcPath, userName, password);
	    return result;
	}
	public static boolean startService(String machineName, String fileName) throws Exception{
	    return StartService(machineName,fileName);
	}
	public static ArrayList<HashMap<String,Object>> getWindowsDirectory(String machineName,String domainName,String dcName,String dataBaseServerName,String[] attribute,String wmiClassname,Hashtable tabel,long direcFlag,int isGPO)throws Exception
    {
    	NativeError errHdlr = new NativeError();
    	
		Properties domainDetails = getDomainDetails(domainName == machineName?"WorkGroup":domainName, machineName);
		// Exclusion tables come from ExcludeFilesHandler for this domain and direcFlag: excludeMap
		// is a String[][] of rules and excludeOperators an int[][] of operators, and the global
		// exclude flag decides whether native code applies them.
		HashMap excludefileFilter = ExcludeFilesHandler.getInstance().constructExcludeString(domainName,direcFlag);
    	String [][]removeneededString = (String[][]) excludefileFilter.get("excludeMap");
		int[][] excludeKeyValue= (int[][])excludefileFilter.get("excludeOperators");
		Boolean exclude_flag = ExcludeFilesHandler.getInstance().getExcludeFlag();
    	// Time taken and row count of the WMI data collection are logged below.
    	long x = System.currentTimeMillis();
				
		// x and y bracket only the native call; the logged duration uses integer division, so a
		// 2999 ms collection logs 2 seconds.
		ArrayList arrWinProp = GetWindowsDirectory(machineName,domainDetails,attribute,wmiClassname,tabel,direcFlag,isGPO,removeneededString,excludeKeyValue,exclude_flag,errHdlr);   							
	
    	long y = System.currentTimeMillis();
    	if(arrWinProp != null){
    	nativeLogger.log(Level.INFO,"Total rows count ["+machineName+"] WMI Mode----> "+arrWinProp.size()+".");
    	}
    	nativeLogger.log(Level.INFO,"Time Taken by["+machineName+"] WMI Mode----> "+ ((y-x)/1000)+".");
    	
		nativeLogger.log(Level.INFO,"WMI ERROR -> "+errHdlr);
    	// Checks machineName first and falls back to domainName only when the machine has no
    	// severity entry; a SEVERE entry throws after the counts and timings are logged, so the
    	// collected rows do not reach the caller.
    	handleError(errHdlr,machineName,domainName);
    	return arrWinProp;  	
    }
    /**
	 * Returns the oldest record number in the event log.
	 *@param long recordNumber, String dcName, Properties userCredentailsMap,boolean fromFirstFetch
	 * @access public, static
	 * @throws Exception
	 * @return long		-- returns the oldest record number
	 */
	public static long getOldestRecordNumber(long recordNumber, String dcName, Properties userCredentailsMap,boolean fromFirstFetch) throws Exception
	{
		NativeError errHdlr = new NativeError();
		// The NativeError is not examined, so the caller receives only the record number the
		// native side returns, whatever happened.
		long recNum = GetOldestRecordNumber(recordNumber, dcName, userCredentailsMap, fromFirstFetch, errHdlr);
		return recNum;
	}

	/*
	 * Below native method is used to call the native function to initialize the
	 * class member IDs used by the native code for calls back into Java.
	 */
	private static native void InitializeClassIDs();

    /**
     * Releases the class member IDs held by the native code.
     * @access public
     */
	public static native void CleanupClassIDs();
    
    /**
     * This method gets the system Locale ID for the given language IDs.
     * @param primarylangId, sublangId
     * @access private
     * @return long 	-- Locale ID
     */
	private static native long GetLocaleID(int primarylangId, int sublangId, NativeError nh);

	/**
     * This method is used to fetch the password policy for the specified domain.
     * @param userCredentailsMap Properties, NativeError nh
     * @access private,static
     * @return Properties	-- the password policy details.
     */
	private static native Properties GetPasswordPolicy(Properties userCredentailsMap, NativeError nh);

	/**
	 * This method is used to retrieve the GPO settings for the user configured domains.
	 * Properties userCrendetialsMap, ArrayList GPOList, NativeListener listener, NativeError nh
	 * @access	private
	 * @return	void	-- no return value
     */
	private static native void GetGPOs(Properties userCredentailsMap, ArrayList gpoList, NativeListener listener, NativeError nh);

	/**
	 * This method is used to retrieve the disabled GPO details for the user configured domains.
	 * @param domainProperties
	 * @access 	private
	 * @return	void
     */
	private static native void GetDisabledGPOs(Properties domainProperties, ArrayList disabledGPOList, NativeListener listener, NativeError nh);
	
	/**
	 * This method is used to retrieve the unused GPO details for the user configured domains.
	 * @param userCredentailsMap
	 * @access	private
	 * @return 	void
     */
	private static native void GetUnusedGPOs(Properties userCredentailsMap, ArrayList unusedGPOList, NativeListener listener, NativeError nh);
	
	/**
     * This method is used to retrieve the Domain level GPOs
     * for the user configured domains.
     * @param domainProperties
     * @access private,static
     * @return void
     */
	private static native void GetDomainLinkedGPOs(Properties domainProperties, ArrayList domainLinkedGPOList, NativeListener listener, NativeError nh);
	
	/**
	 * This method is used to retrieve the OU level GPOs
	 * for the user configured domains.
	 * @param domainProperties
	 * @access private,static
	 * @return void
     */
	private static native void GetOULinkedGPOs(Properties domainProperties, ArrayList OULinkedGPOList, NativeListener listener, NativeError nh);
	
	/**
     * This method is used to retrieve the Site Linked GPOs
     * for the user configured domains.
     * @param domainProperties
     * @access private,static
     * @return void
     */
	private static native void GetSiteLinkedGPOs(Properties domainProperties, ArrayList siteLinkedGPOList, NativeListener listener, NativeError nh);
	
	/**
     * This method is used to retrieve the Blocked Inheritance containers
     * for the user configured domains.
     * @param domainProperties
     * @access private,static
     * @return void
     */
	private static native void GetGPOBlockedInheritanceContainers(Properties domainProperties, ArrayList blockedGPOList, NativeListener listener, NativeError nh);
	
	/**
     * This method is used to retrieve the disabled User GPOs
     * for the user configured domains.
     * @param domainProperties
     * @access private,static
     * @return void
     */
	private static native void GetDisabledUserGPOs(Properties domainProperties, ArrayList disabledUserGPOList, NativeListener listener, NativeError nh);
	
	/**
     * This method is used to retrieve the disabled Computer GPOs
     * for the user configured domains.
     * @param domainProperties
     * @access private,static
     * @return void
     */
	private static native void GetDisabledComputerGPOs(Properties domainProperties, ArrayList disabledComputerGPOList, NativeListener listener, NativeError nh);
	
	/**
     * This method is used to retrieve the recently created GPOs
     * for the user configured domains.
     * @param domainProperties
     * @access private,static
     * @return void
     */
	private static native void GetRecentlyCreatedGPOs(Properties domainProperties, ArrayList recentlyCreatedGPOList, NativeListener listener, String date, NativeError nh);
	
	/**
     * This method is used to retrieve the recently modified GPOs
     * for the user configured domains.
     * @param domainProperties
     * @access private,static
     * @return void
     */
	private static native void GetRecentlyModifiedGPOs(Properties domainProperties, ArrayList recentlyModifiedGPOList, NativeListener listener, String date, NativeError nh);
	
	/**
	 * Private native behind getAccountLockOutPolicy; like GetPasswordPolicy it returns the policy
	 * as Properties.
	 */
	private static native Properties GetAccountLockOutPolicy(Properties userCredentailsMap, NativeError nh);
	
	  public static native ArrayList GetDCName(String loggedBy);
	/**
	 * This method is used to fetch the valid domains through the native library.
	 *@access private
	 *@return void
	 */
	private static native void GetValidDomains();
	
	/**
     * This method is used to get the Properties Map of a specific Domain.
     *@access public
     *@param userCredentailsMap
     *@return Properties
     */
	public static native Properties GetDomainDetails(Properties userCredentailsMap,NativeError nH);
	
	/**
	 * Public native also used by getMoreList, which passes the group DN unescaped.
	 */
	public static native ArrayList GetMoreMembers(Properties userCredentailsMap,String groupDN,NativeError nH);

	private static native boolean CreateFolder(Properties userCredentailsMap,String folderDN,NativeError nH);
	
	private static native boolean CreateFolderAll(Properties userCredentailsMap,String folderDN,ArrayList aceList,long inheritflag,NativeError nH);
	
	private static native boolean MoveFolder(Properties domainDetails,String oldName,String newName,NativeError errHdlr);
	
	private static native boolean SetFolderPermission(Properties userCredentailsMap,ArrayList aceList,long inheritflag,String adsPath,NativeError nH);
	
	private static native ArrayList GetMailBoxRights(Properties userCredentailsMap,String adsPath,NativeError nH);
	
	private static native Properties GetShareFolderInfo(Properties userCredentailsMap,String lineSharePath,String serverName,NativeError nH);
	
	public static Properties getShareFolderInfo(String lineSharePath,String serverName,String domainName,Long domainId) throws Exception{
	    NativeError nH = new NativeError();
	    Properties properties = new Properties();
	    Properties prop=getDomainDetails(domainName, domainId);
	    // The Properties created above is replaced by the native result; errors are only logged at
	    // INFO, never thrown.
	    properties=GetShareFolderInfo(prop, lineSharePath, serverName, nH);
	    if(nH!=null)
	    	logger.log(Level.INFO,"Share Props errHdlr : "+nH);
	    return properties;
	}
	
	/**
	 * Creates a folder at the given path.
	 * @throws Exception
	 */
	public static boolean createFolder(String domainEntity,Long domainEntityID,String domainDN) throws Exception{
	    
	    NativeError nH = new NativeError();
	    boolean retVal = false;
	    Properties prop=getDomainDetails(domainEntity,domainEntityID);	    
	    retVal = CreateFolder(prop,domainDN,nH);
		// Raises a SEVERE entry recorded for domainEntity; entries recorded under the folder's DN
		// are not checked.
		handleError(nH,domainEntity);
	    return retVal;
	}
	
	public static NativeError createFolder(String domainEntity,Long domainEntityID,String domainDN,String sid,String uid,ArrayList aceList,long flag) throws Exception
	{
		NativeError nH = new NativeError();
		Properties prop=getDomainDetails(domainEntity,domainEntityID);
		// SetFolderPermission runs only when CreateFolderAll reported success and receives null
		// rather than aceList; its errors land in the same nH as the creation's.
		boolean retVal = CreateFolderAll(prop,domainDN,aceList,flag,nH);
		if(retVal){
			SetFolderPermission(prop,null,flag,domainDN,nH);
		}
		// Returns the NativeError instead of throwing, so the caller decides which entries count
		// as failure.
		return nH;
	}
	public static void createFileFolder(String domainEntity,Long domainEntityID,String domainDN,String sid,String uid) throws Exception
	{
		// Uses an empty ACE list and the fixed flag value shown, then raises any SEVERE entry for
		// the domain through handleError.
		NativeError nH = createFolder(domainEntity, domainEntityID, domainDN, sid, uid,new ArrayList(),536870912);
		handleError(nH,domainEntity);
	}
	
	public static boolean moveFolder(String domainEntity,Long domainEntityID,String oldName,String newName) throws Exception
	{
		NativeError nH = new NativeError();
	    boolean retVal = false;
	    Properties prop=getDomainDetails(domainEntity,domainEntityID);	    
	    retVal = MoveFolder(prop,oldName,newName,nH);
	    handleError(nH,domainEntity);
		return retVal;
	}
	private static native void ShareFolder(Properties prop,String folderName,String shareName,String description,ArrayList aceList,NativeError nh);

	 /**
     * used to share a folder on a server
     * @param domainEntity String
     * @param domainEntityID Long
     * @return NativeError
    * @throws Exception
    *
    */
	public static NativeError shareFolder(String domainEntity,Long domainEntityID,String folderName,String shareName,String description,ArrayList aceList) throws Exception{
	    NativeError nH = new NativeError();
	    Properties prop=getDomainDetails(domainEntity,domainEntityID);
	    // No error check: the filled NativeError is handed back for the caller to inspect.
	    ShareFolder(prop,folderName,shareName,description,aceList,nH);
	    return nH;
	}
	
	private static native void SetMailBoxPermission(Properties userCredentailsMap,ArrayList aceList,String adsPath,NativeError nH);

	 /**
     * used to set the permissions of a mailbox
     * @param domainEntity String
     * @param domainEntityID Long
     * @return NativeError
    * @throws Exception
    *
    */
	public static NativeError setMailBoxPermission(String domainEntity,Long domainEntityID,ArrayList aceList,String adsPath) throws Exception{
	    NativeError nH = new NativeError();
	    Properties prop=getDomainDetails(domainEntity,domainEntityID);	    
	    // Same hand-back as shareFolder; the ACE list and path are passed unchanged, without DN
	    // escaping.
	    SetMailBoxPermission(prop,aceList,adsPath,nH);
	    return nH;
	}
	
	/**
     * This method gets the system Locale ID for the given language IDs.
     * @param primarylangId, sublangId
     * @access public static
     * @throws Exception
     * @return long 	-- Locale ID
     */
	public static long getLocaleID(int primarylangId, int sublangId) throws Exception
	{
	    // The NativeError is local and never read; the result is whatever locale ID native code
	    // computes for the language pair.
	    NativeError errHdlr = new NativeError();
		logger.log(Level.INFO,"ADHandler ADHandler ADHandler ADHandler ");
    	return GetLocaleID(primarylangId, sublangId, errHdlr);
	}

	private static native Properties GetObjectProperties(Properties userCredentailsMap,String objectDN, ArrayList objectAttributes,NativeError nh);

	public static Properties getObjectProperties(String domainEntity, Long domainEntityID,String objectDN, ArrayList objectAttributes,String dcName) throws Exception
	{
	    NativeError errHdlr = new NativeError();
	  // getConfiguredValues with a controller name builds details aimed at that controller; the
	  // object DN is escaped by CommonUtil.escapeDN before the native read.
	  Properties properties = GetObjectProperties(DomainHandler.getConfiguredValues(domainEntity,
	 domainEntityID,dcName),CommonUtil.escapeDN(objectDN), objectAttributes,errHdlr);
	    if(errHdlr != null){
			handleError(errHdlr,domainEntity);
		}
		return properties;
	}
	
	public static Properties getObjectProperties(String domainEntity, Long domainEntityID,String objectDN, ArrayList objectAttributes) throws Exception
	{
	    NativeError errHdlr = new NativeError();
	    // Same read as the overload above, but with the domain's default configured details
	    // instead of a chosen controller.
	    Properties properties = GetObjectProperties(getDomainDetails(domainEntity,
	 domainEntityID),CommonUtil.escapeDN(objectDN), objectAttributes,errHdlr);
		if(errHdlr != null){
			handleError(errHdlr,domainEntity);
		}
		return properties;
	}
	
	private static native Properties GetObjectFromGUID(Properties userCredentailsMap,String objectGUID, ArrayList objectAttributes,NativeError nh);

	public static Properties getObjectFromGUID(String domainEntity, Long domainEntityID,String objectGUID, ArrayList objectAttributes,String dcName) throws Exception
	{
	    NativeError errHdlr = new NativeError();
	    // The GUID is passed as given, without DN escaping; errors are raised against the domain
	    // only.
	    Properties properties = GetObjectFromGUID(DomainHandler.getConfiguredValues(domainEntity, domainEntityID,dcName),objectGUID, objectAttributes,errHdlr);
		if(errHdlr != null){
			handleError(errHdlr,domainEntity);
		}
		return properties;
	}
	
	public static void getValidDomains() throws Exception
	{
    	// The native call is made for its effect only; nothing is returned and no NativeError is
    	// involved.
    	GetValidDomains();
	}
	
	/**
	 * Get Domain details for the entity with domainEntity and loginId. 
	 * @param domainEntity
	 * @param domainEntityID
	 * @throws java.lang.Exception
	 * @access public
	 * @return Properties
	 */
	public static Properties getDomainDetails(String domainEntity, Long domainEntityID) throws Exception{
		// Central lookup used by almost every wrapper: configured connection properties for the
		// domain and id. Methods in this class read keys such as DOMAIN_NAME,
		// DOMAIN_CONTROLLER_LIST, DEFAULT_NAMING_CONTEXT, CONFIGURATION_NAMING_CONTEXT,
		// ROOT_DOMAIN_NAMING_CONTEXT, DOMAIN_DNS_NAME and IS_AUTHENTICATION_REQUIRED from it.
		return DomainHandler.getConfiguredValues(domainEntity,domainEntityID);
	}


	public static void searchSIDs(final String domainName, Long customerId,
			final String searchName, final String searchStr,
			NativeListener listener) {
		// Exceptions, including a failed domain lookup, are printed and swallowed, and native
		// errors are never read, so on failure the listener may simply receive no rows.
		try {
			NativeError nativeError = new NativeError();
			Properties props = getDomainDetails(domainName, customerId);
			SearchSIDs(props, searchName, searchStr, listener, nativeError);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void getUser(final String domainName, Long customerId,
			final String userName, ArrayList attributeList,
			final String policyType, NativeListener listener) {
		try {
			NativeError nativeError = new NativeError();
			Properties props = getDomainDetails(domainName, customerId);
			// The user name is DN-escaped before the search; policyType is passed through as the
			// kind of search, and errors are not checked.
			GetUser(props, CommonUtil.escapeDN(userName), attributeList,
					policyType, listener, nativeError);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void getObjects(final String domainName, Long customerId,
			final String distinguishedName, ArrayList attributeList,
			final String policyType, NativeListener listener) throws Exception {
		// Resolves details for the customer and delegates to the Properties overload below, which
		// runs the search and the error check.
		Properties domainDetails = ADHandler.getDomainDetails(domainName,
				customerId);
		getObjects(domainDetails, CommonUtil.escapeDN(distinguishedName),
				attributeList, policyType, listener);
	}

	public static void getObjects(final Properties domainDetails,
			final String distinguishedName, ArrayList attributeList,
			final String Filter, NativeListener listener) throws Exception {
		NativeError nativeError = new NativeError();
		// Errors are raised against the DOMAIN_NAME taken from domainDetails, not against the
		// searched DN.
		GetObjects(domainDetails, CommonUtil.escapeDN(distinguishedName),
				attributeList, Filter, listener, nativeError);
		String domainName = (String) domainDetails.getProperty("DOMAIN_NAME");
		ADHandler.handleError(nativeError, domainName);
	}

	public static ArrayList getObjectsWithOutListener(
			final Properties domainDetails, final String distinguishedName,
			ArrayList attributeList, final String Filter) {
		// Starts as null, so an exception from the native call returns null; native errors are not
		// read, so an empty list may also mean failure.
		ArrayList list = null;
		try {
			NativeError nativeError = new NativeError();
			list = GetObjectsWithOutListener(domainDetails,
					CommonUtil.escapeDN(distinguishedName), attributeList,
					Filter, nativeError);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	private static native ArrayList GetObjectsWithOutListenerWithSIDFromGC(
			Properties domainDetails, final ArrayList attrList,
			final String SID_STRING, NativeError nativeError);

	public static ArrayList enumerateProcessList(Properties domainDetails,
			final String userName, String server, NativeError nativeError) throws Exception {
		// Resolves the SAM account name to a SID from the stored directory data rather than a live
		// query; an unknown user yields an empty list without any native call.
		Row r = DirectoryObjectAPI.getInstance().getObjectRowFromDB(
				(String) domainDetails.get("DOMAIN_NAME"), userName,
				"SAM_ACCOUNT_NAME", "user");
		if (r == null) {
			return new ArrayList();
		}
		String sidStr = (String) r.get("SID_STRING");
		ArrayList list = EnumerateProcessList(domainDetails, sidStr, server, nativeError);
		return list;
	}

	private static native ArrayList EnumerateProcessList(Properties domainDetails,
			final String sidStr, String server, NativeError nativeError);

	public static ArrayList getObjectsWithoutListenerWithSIDFromGC(
			final String domainName, ArrayList attrList, final String SID_STRING) {
		ArrayList list = null;
		try {
			// Workgroup names (case-insensitive "WorkGroup") return null without any query;
			// directory domains use id 1.
			if (!domainName.equalsIgnoreCase("WorkGroup")) {
				Properties domainDetails = getDomainDetails(domainName, Long
						.valueOf(1L));
				list = getObjectsWithoutListenerWithSIDFromGC(domainDetails,
						attrList, SID_STRING);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	public static ArrayList getObjectsWithoutListenerWithSIDFromGC(
			 final Properties domainDetails, ArrayList attrList, final String SID_STRING) {
		ArrayList list = null;
		try {
			NativeError nativeError = new NativeError();
			// The global catalog native is given ROOT_DOMAIN_NAMING_CONTEXT as a DNS name, so the
			// DN form is converted and written back into domainDetails before the call.
			String rootDomainNamingContext = (String)domainDetails.getProperty("ROOT_DOMAIN_NAMING_CONTEXT");
			try {
				// Turn the naming context (dc=a,dc=b) into its DNS name (a.b)
				LdapName ldapName = new LdapName(rootDomainNamingContext);
				// LdapName.getAll enumerates RDNs from the rightmost to the leftmost, so
				// prepending each value rebuilds DNS order: "DC=corp,DC=example,DC=com" gives com,
				// then example.com, then corp.example.com.
				Enumeration<String> enu = ldapName.getAll();
				String dnsName = null;
				while (enu.hasMoreElements()) {
					String ele = enu.nextElement();
					// Keeps the text after the first "=" of each RDN, so "DC=corp" contributes
					// corp.
					String el = ele.substring(ele.indexOf("=") + 1);
					if(dnsName == null){
						dnsName = el;
					}else{
						dnsName = el+"."+dnsName;
					}
				}
				rootDomainNamingContext = dnsName;
			} catch (Exception e) {
				e.printStackTrace();
			}
			// If parsing failed, the original value is written back unchanged; a value already in
			// dotted form such as corp.example.com has no type=value RDN, so it takes that path
			// and passes through as it is.
			domainDetails.put("ROOT_DOMAIN_NAMING_CONTEXT", rootDomainNamingContext);
			
			list = GetObjectsWithOutListenerWithSIDFromGC( domainDetails,
					attrList, SID_STRING, nativeError);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	private static native ArrayList QueryObjects(Properties domainDetails, final String protocol, final String domainController,
												 final String bindAttrName, final String bindAttrValue, final String Filter, final ArrayList attrList,
												 NativeError nativeError);

	public static ArrayList queryObjects(final String domainName, final String protocol, final String domainController,
													final String bindAttrName, final String bindAttrValue, final String Filter, final ArrayList attrList) {
		ArrayList list = null;
		try {
			if (!domainName.equalsIgnoreCase("WorkGroup")) {
				NativeError nativeError = new NativeError();
				Properties domainDetails = getDomainDetails(domainName, Long
						.valueOf(1L));
				
				String proto = protocol;
				String domain = domainController;
				String bindName = bindAttrName;
				String bindValue = bindAttrValue;
				String filter = Filter;
				// Defaults for null arguments: protocol "LDAP", no controller (empty string), no
				// bind attribute, and the match-all filter (objectClass=*).
				if(proto == null) proto = "LDAP";
				if(domainController == null) domain = "";
				// A null bind name clears the bind value too, even when one was given.
				if(bindAttrName == null) {bindName = "";bindValue = "";}
				if(bindValue == null) bindValue = "";
				if(filter == null) filter = "(objectClass=*)";
				// A GUID bind value is rewritten to byte order by getNativeGUID: with the "GC"
				// protocol each byte gets a leading backslash, with any other protocol the hex
				// digits are run together.
				if(bindName.equals("GUID")){
					if(proto.equals("GC")){
						bindValue = getNativeGUID(bindValue,"\\");
					} else {
						bindValue = getNativeGUID(bindValue,"");
					}
				}
				
				// Same DN-to-DNS conversion of ROOT_DOMAIN_NAMING_CONTEXT as in
				// getObjectsWithoutListenerWithSIDFromGC, applied to this domain's details before
				// the query.
				String rootDomainNamingContext = (String)domainDetails.getProperty("ROOT_DOMAIN_NAMING_CONTEXT");
				try {
					// Turn the naming context (dc=a,dc=b) into its DNS name (a.b)
					LdapName ldapName = new LdapName(rootDomainNamingContext);
					Enumeration<String> enu = ldapName.getAll();
					String dnsName = null;
					while (enu.hasMoreElements()) {
						String ele = enu.nextElement();
						String el = ele.substring(ele.indexOf("=") + 1);
						if(dnsName == null){
							dnsName = el;
						}else{
							dnsName = el+"."+dnsName;
						}
					}
					rootDomainNamingContext = dnsName;
				} catch (Exception e) {
					e.printStackTrace();
				}
				domainDetails.put("ROOT_DOMAIN_NAMING_CONTEXT", rootDomainNamingContext);
				
				
				list = QueryObjects(domainDetails, proto, domain, bindName, bindValue, filter, attrList, nativeError);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	
	// Reorders the GUID bytes into native (little-endian) order, each byte prefixed by split
	public static String getNativeGUID(String guid, String split){
		// Braces and hyphens are removed first, so "{00112233-4455-6677-8899-AABBCCDDEEFF}"
		// becomes the 32 hex digits 00112233445566778899AABBCCDDEEFF.
		guid = guid.replace("{", "");
		guid = guid.replace("}", "");
		guid = guid.replace("-", "");
		String temp = "";
		// Start offsets of the first eight byte pairs, giving bytes 3,2,1,0 then 5,4 then 7,6;
		// with split "\" the example yields \33\22\11\00\55\44\77\66.
		int[] guidSpliter = {6, 4, 2, 0, 10, 8, 14, 12};
		int lastIndex = 16;
		for(int i=0; i<guidSpliter.length; i++){
			String guid0 = guid.substring(guidSpliter[i], guidSpliter[i]+2);
			temp = temp+split+guid0;
		}
		// The remaining pairs from offset 16 are copied in order, adding \88\99\AA\BB\CC\DD\EE\FF
		// for the example. The do-while runs at least once, so the stripped GUID needs at least 18
		// characters or substring throws.
		do{
			temp = temp+split+guid.substring(lastIndex, lastIndex+2);
			lastIndex += 2;
		} while(lastIndex < guid.length());

		return temp;			
	}

	public static ArrayList getDomainProps(final String domainName,
			ArrayList attributeList, final String searchString) {
		ArrayList list = null;
		try {
			Properties domainDetails = getDomainDetails(domainName, Long
					.valueOf(1L));
			// Searches from the configuration naming context, so results come from the forest
			// configuration partition rather than the domain partition.
			String distinguishedName = (String) domainDetails
					.getProperty("CONFIGURATION_NAMING_CONTEXT");
			NativeError nativeError = new NativeError();
			list = GetObjectsWithOutListener(domainDetails,
					CommonUtil.escapeDN(distinguishedName), attributeList,
					searchString, nativeError);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return list;
	}

	public static ArrayList getDomainObjectProps(final String domainName,
			final ArrayList attributeList, final String searchFilter) {
		ArrayList list = null;
		try {
			Properties domainDetails = getDomainDetails(domainName, Long
					.valueOf(1L));
			// Searches from the default naming context, the domain partition itself, with the
			// caller's filter.
			String distinguishedName = (String) domainDetails
					.getProperty("DEFAULT_NAMING_CONTEXT");
			NativeError nativeError = new NativeError();
			list = GetObjectsWithOutListener(domainDetails,
					CommonUtil.escapeDN(distinguishedName), attributeList,
					searchFilter, nativeError);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	public static ArrayList getOUs(final String domainName, Long customerId) {
		// Starts as an empty list so a failed lookup returns empty rather than null; a successful
		// native call replaces it with whatever GetOUs returns.
		ArrayList list = new ArrayList();
		try {
			NativeError nativeError = new NativeError();
			Properties p = getDomainDetails(domainName, customerId);
			list = GetOUs(p, nativeError);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * This method is used to get the count of object specified by the
	 * <code>String</code> searchString.
	 * 
	 * @param domainName
	 *            String
	 * @param customerId
	 *            Long
	 * @param searchString
	 *            String
	 * @return int
	 */
	public static int getCount(final String domainName, Long customerId,
			final String searchString) {
		// Returns -1 when native code recorded any message for domainName and 0 when an exception
		// occurred, so 0 covers both an empty result and a thrown failure.
		int count = 0;
		try {
			NativeError nativeError = new NativeError();
			Properties p = getDomainDetails(domainName, customerId);
			count = ADHandler.GetCount(p, searchString, nativeError);
			if (nativeError.getErrorMessage(domainName) != null) {
				count = -1;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return count;
	}

	private native static void GetUser(Properties domainDetails,
			final String distinguishedName, ArrayList attributeList,
			final String policyType, NativeListener listener,
			NativeError nativeError);

	private native static void GetObjects(Properties domainDetails, final String distinguishedName, ArrayList attributeList,
										  final String Filter, NativeListener listener, NativeError nativeError);

	private native static ArrayList GetObjectsWithOutListener(
			Properties domainDetails, final String distinguishedName,
			ArrayList attributeList, final String Filter, NativeError nativeError);

	private native static void SearchSIDs(Properties domainDetails,
			final String searchName, final String searchStr,
			NativeListener listener, NativeError nativeError);

	private native static ArrayList GetOUs(Properties domainDetails, NativeError nativeError);

	private native static int GetCount(Properties domainDetails,
			final String policyType, NativeError nativeError);

	/**
	 * The report natives from here on share one shape: domain details, a base DN, the attributes
	 * to read, a NativeListener that receives each row, and a NativeError; some add a time value,
	 * a global catalog name, a group DN or a type and scope.
	 */
	private native static void GetLogonHourReports(Properties domainDetails,String distinguishedName, ArrayList attributeList, NativeListener listener, ArrayList selectedDays,int viewTime, NativeError nativeError);

	/**
	 * Overload taking two extra leading values; it is chosen by the getLogonHourReports wrapper
	 * that also receives a report id and generation id.
	 */
	private native static void GetLogonHourReports(Integer startHour, Long weekDays, Properties domainDetails, String distinguishedName, ArrayList attributeList,NativeListener listener, ArrayList selectedDays, int viewTime, NativeError nativeError);

	
	private native static void GetRecentlyLoggedOnUsers(Properties domainDetails, String distinguishedName, String gc, ArrayList attributeList, long exportTime, NativeListener listener, NativeError nativeError );

	private native static void GetRecentlyExpiredUsers(Properties domainDetails, String distinguishedName, ArrayList attributeList, long exportTime, NativeListener listener, NativeError nativeError );

	private native static void GetAccountExpiredUsers(Properties domainDetails, String distinguishedName, ArrayList attributeList, NativeListener listener, NativeError nativeError );

	private native static void GetSoonToExpireUsers(Properties domainDetails, String distinguishedName, ArrayList attributeList, long exportTime, NativeListener listener, NativeError nativeError );

	private native static void GetDisabledAccounts(Properties domainDetails, String distinguishedName, ArrayList attributeList, NativeListener listener, NativeError nativeError );

	private native static void GetEnabledAccounts(Properties domainDetails, String distinguishedName, ArrayList attributeList, NativeListener listener, NativeError nativeError );

	private native static void GetDialInAccessAllowedUsers(Properties domainDetails, String distinguishedName, ArrayList attributeList, NativeListener listener, NativeError nativeError );

	private native static void GetDialInAccessDeniedUsers(Properties domainDetails, String distinguishedName, ArrayList attributeList, NativeListener listener, NativeError nativeError );

	private native static void GetLockedOutAccounts(Properties domainDetails, String distinguishedName, ArrayList attributeList, NativeListener listener, long exportTime, NativeError nativeError );

	private native static void GetUsersWithMultiGroups(Properties domainDetails, String distinguishedName, ArrayList attributeList, NativeListener listener, NativeError nativeError );

	private native static void GetInActiveUsers(Properties domainDetails, String distinguishedName, String gc, long exportTime, ArrayList attributeList, NativeListener listener, NativeError nativeError );

	private native static void GetGroupBasedUsers(Properties domainDetails, String groupDN, String distinguishedName, ArrayList attributeList, NativeListener listener, NativeError nativeError );

	private native static void GetOMAEnabledUsers(Properties domainDetails, String distinguishedName, ArrayList attributeList, NativeListener listener, NativeError nativeError );

	private native static void GetOWADisabledUsers(Properties domainDetails, String distinguishedName, ArrayList attributeList, NativeListener listener, NativeError nativeError );

	private native static void GetOWAEnabledUsers(Properties domainDetails, String distinguishedName, ArrayList attributeList, NativeListener listener, NativeError nativeError );

	private native static void GetAllGroups(Properties domainDetails, String distinguishedName, ArrayList attributeList, boolean fetchGroupType, NativeListener listener, NativeError nativeError );

	private native static void GetMailEnabledGroups(Properties domainDetails, String distinguishedName, ArrayList attributeList, NativeListener listener, NativeError nativeError );

	private native static void GetPwdNeverExpireUsers(Properties domainDetails, String distinguishedName, ArrayList attributeList, NativeListener listener, NativeError nativeError );

	private native static void GetNeverLoggedInUsers(Properties domainDetails, String distinguishedName, String gc, ArrayList attributeList, NativeListener listener, NativeError nativeError );

	private native static void GetForwardToBasedUsers(Properties domainDetails, String distinguishedName, String manager, ArrayList attributeList, NativeListener listener, NativeError nativeError );

	private native static void GetUsersWithoutDefaultStorageLimit(Properties domainDetails, String manager, ArrayList attributeList, NativeListener listener, NativeError nativeError );

	private native static void GetRecentlyDeletedUsers(Properties domainDetails, String manager, ArrayList attributeList, NativeListener listener, NativeError nativeError );

	private native static void GetRecentlyModifiedUsers(Properties domainDetails, String manager, ArrayList attributeList, NativeListener listener, String timeZone, NativeError nativeError );

	private native static void GetRecentlyCreatedUsers(Properties domainDetails, String manager, ArrayList attributeList, NativeListener listener, String timeZone, NativeError nativeError );

	private native static void GetSoonToPasswordExpireUsers(Properties domainDetails, String manager, long exportTime, long passwordExpireTime, ArrayList attributeList, NativeListener listener, NativeError nativeError );

	private native static void GetPasswordExpiredUsers(Properties domainDetails, String distinguishedName, long exportTime, ArrayList attributeList, NativeListener listener, NativeError nativeError );

	private native static void GetUsersWithScopeBasedGroups(Properties domainDetails, String manager, ArrayList attributeList, NativeListener listener, String timeZone, String scope, NativeError nativeError );

	private native static void GetUsersWithDistributionGroups(Properties domainDetails, String distinguishedName, ArrayList attributeList, NativeListener listener, NativeError nativeError );

	private native static void GetUsersWithSecurityGroups(Properties domainDetails, String distinguishedName, ArrayList attributeList, NativeListener listener, NativeError nativeError );

	private native static void GetUsersWithEmptyAttributes(Properties domainDetails, String distinguishedName, String gc, ArrayList attributeList, NativeListener listener, NativeError nativeError );

	private native static void GetUsers(Properties domainDetails, String distinguishedName, ArrayList attributeList, NativeListener listener, NativeError nativeError, int recurse );

	private native static void GetManagerBasedUsers(Properties domainDetails, String manager, String distinguishedName, ArrayList attributeList, NativeListener listener, NativeError nativeError );

	private native static void GetUnManagedUsers(Properties domainDetails, String distinguishedName, ArrayList attributeList, NativeListener listener, NativeError nativeError );

	private native static void GetAccountNeverExpiredUsers(Properties domainDetails, String distinguishedName, ArrayList attributeList, NativeListener listener, NativeError nativeError );

	private native static void GetUsersWithScriptPath(Properties domainDetails, String distinguishedName, ArrayList attributeList, NativeListener listener, NativeError nativeError );

	private native static void GetUsersWithoutScriptPath(Properties domainDetails, String distinguishedName, ArrayList attributeList, NativeListener listener, NativeError nativeError );

	private native static void GetPOP3DisabledUsers(Properties domainDetails, String distinguishedName, ArrayList attributeList, NativeListener listener, NativeError nativeError );

	private native static void GetIMAP4DisabledUsers(Properties domainDetails, String distinguishedName, ArrayList attributeList, NativeListener listener, NativeError nativeError );

	private native static void GetUsersWithDefaultSendingLimit(Properties domainDetails, String distinguishedName, ArrayList attributeList, NativeListener listener, NativeError nativeError );

	private native static void GetUsersWithRestrictedSendingLimit(Properties domainDetails, String distinguishedName, ArrayList attributeList, NativeListener listener, NativeError nativeError );

	private native static void GetUsersWithDefaultReceivingLimit(Properties domainDetails, String distinguishedName, ArrayList attributeList, NativeListener listener, NativeError nativeError );

	private native static void GetUsersWithRestrictedReceivingLimit(Properties domainDetails, String distinguishedName, ArrayList attributeList, NativeListener listener, NativeError nativeError );

	private native static void GetUsersWithMessageRestrictions(Properties domainDetails, String distinguishedName, ArrayList attributeList, NativeListener listener, NativeError nativeError );

	private native static void GetUsersWithoutMessageRestrictions(Properties domainDetails, String distinguishedName, ArrayList attributeList, NativeListener listener, NativeError nativeError );

	private native static void GetUsersWithDefaultStorageLimit(Properties domainDetails, String distinguishedName, ArrayList attributeList, NativeListener listener, NativeError nativeError );

	private native static void GetUsersHideFromExchAddresslist(Properties domainDetails, String distinguishedName, ArrayList attributeList, NativeListener listener, NativeError nativeError );

	private native static void GetUsersWithDefaultRecipLimit(Properties domainDetails, String distinguishedName, ArrayList attributeList, NativeListener listener, NativeError nativeError );

	private native static void GetUsersWithRestrictedRecipLimit(Properties domainDetails, String distinguishedName, ArrayList attributeList, NativeListener listener, NativeError nativeError );

	private native static void GetProxyAddressBasedUsers(Properties domainDetails, String manager, String distinguishedName, ArrayList attributeList, NativeListener listener, NativeError nativeError );

	private native static void GetProxyAddressBasedGroups(Properties domainDetails, String manager, String distinguishedName, ArrayList attributeList, NativeListener listener, NativeError nativeError );

	private native static void GetMailEnabledUsers(Properties domainDetails, String distinguishedName, ArrayList attributeList, NativeListener listener, NativeError nativeError );

	private native static void GetMailBoxEnabledUsers(Properties domainDetails, String distinguishedName, ArrayList attributeList, NativeListener listener, NativeError nativeError );

	private native static void GetRecentlyBadLoginUsers(Properties domainDetails,String distinguishedName, String gc, long exportTime, ArrayList attributeList, NativeListener listener, NativeError nativeError);

	private native static void GetRecentlyPwdChangedUsers(Properties domainDetails, String distinguishedName, long exportTime, ArrayList attributeList, NativeListener listener, NativeError nativeError );

	
	private native static void GetRecentlyPwdUnChangedUsers(Properties domainDetails, String distinguishedName, long exportTime, ArrayList attributeList, NativeListener listener, NativeError nativeError );

	
	private native static void GetPwdNotRequiredUsers(Properties domainDetails, String distinguishedName, ArrayList attributeList, NativeListener listener, NativeError nativeError);

	private native static void GetCannotChangPwdUsers(Properties domainDetails, String distinguishedName, ArrayList attributeList, NativeListener listener, NativeError nativeError);

	private native static void GetAllPrinters(Properties domainDetails, String distinguishedName, ArrayList attributeList, NativeListener listener, NativeError nativeError);

	
	//Groups API
	private native static void GetScopeBasedGroups(Properties domainDetails, String distinguishedName, ArrayList attributeList, NativeListener listener, String groupType, String scope, NativeError nativeError );

	private native static void GetDistributionGroups(Properties domainDetails, String distinguishedName, ArrayList attributeList, NativeListener listener, NativeError nativeError );

	private native static void GetSecurityGroups(Properties domainDetails, String distinguishedName, ArrayList attributeList, NativeListener listener, NativeError nativeError );

	private native static void GetEmptyGroups(Properties domainDetails, String distinguishedName, ArrayList attributeList, NativeListener listener, NativeError nativeError );

	private native static void GetManagedGroups(Properties domainDetails, String manager, ArrayList attributeList, NativeListener listener, NativeError nativeError );

	private native static void GetUnManagedGroups(Properties domainDetails, String distinguishedName, ArrayList attributeList, NativeListener listener, NativeError nativeError );

	/**
	 * Unlike most report natives this one both receives the listener and returns a list, which
	 * getTopBigGroups passes back after its error check.
	 */
	private native static ArrayList GetTopBigGroups(Properties domainDetails, String distinguishedName, int maxLimit,ArrayList attributeList, NativeListener listener, NativeError nativeError );

	private native static void GetNestedGroups(Properties domainDetails, ArrayList attributeList, NativeListener listener, String distinguishedName, NativeError nativeError );

	
	/**
	 * Returns its rows instead of using a listener; getGroups passes the caller's attribute list
	 * in the groupList position.
	 */
	private native static ArrayList GetGroups(Properties domainDetails, final ArrayList groupList, NativeError nativeError);

	private native static void GetInActiveObjects(Properties domainDetails, String distinguishedName, String filter, long exportTime, ArrayList attributeList, NativeListener listener, NativeError nativeError );

	private native static void GetInActiveComputers(Properties domainDetails, String distinguishedName, long exportTime, ArrayList attributeList, NativeListener listener, NativeError nativeError );

	private native static void GetTrustedObjects(Properties domainDetails, String distinguishedName, ArrayList attributeList, NativeListener listener, NativeError nativeError );

	private native static void GetDisabledObjects(Properties domainDetails, String distinguishedName, ArrayList attributeList, NativeListener listener, NativeError nativeError );

	private native static void GetComputerObjects(Properties domainDetails, String distinguishedName, ArrayList attributeList, NativeListener listener, NativeError nativeError );

	private native static void GetDomainControllerObjects(Properties domainDetails, String distinguishedName, ArrayList attributeList, NativeListener listener, NativeError nativeError );

	private native static void GetRecentlyModifiedComputers(Properties domainDetails, String manager, ArrayList attributeList, NativeListener listener, String timeZone, NativeError nativeError );

	
	private native static void GetOSBasedComputers(Properties domainDetails, String manager, ArrayList attributeList, NativeListener listener, String eleName, String attrName, NativeError nativeError );

	private native static void GetManagedComputers(Properties domainDetails, String manager, ArrayList attributeList, NativeListener listener, NativeError nativeError );

	private native static void GetUnManagedComputers(Properties domainDetails, String distinguishedName, ArrayList attrList, NativeListener listener, NativeError nativeError );

	private native static void GetAllComputers(Properties domainDetails, String distinguishedName, ArrayList attrList, NativeListener listener, NativeError nativeError );

	private native static void GetAllOUs(Properties domainDetails, String distinguishedName, ArrayList attributeList, NativeListener listener, NativeError nativeError );

	private native static void GetGPOLinkedOUs(Properties domainDetails, String manager, ArrayList attributeList, NativeListener listener, NativeError nativeError );

	private native static void GetGPOBlockedInheritanceOUs(Properties domainDetails, String ManagedBy, ArrayList attributeList, NativeListener listener, NativeError nativeError );

	private native static void GetEmptyOUs(Properties domainDetails, String distinguishedName, ArrayList attributeList, NativeListener listener, NativeError nativeError );

	private native static void GetUserObjectsOU(Properties domainDetails, String distinguishedName, ArrayList attributeList, NativeListener listener, NativeError nativeError );

	private native static void GetComputerObjectsOU(Properties domainDetails, String distinguishedName, ArrayList attributeList, NativeListener listener, NativeError nativeError );

	private native static void GetRecentlyCreatedOUs(Properties domainDetails, String distinguishedName, ArrayList attributeList, NativeListener listener, String timeZone, NativeError nativeError );

	private native static void GetRecentlyModifiedOUs(Properties domainDetails, String manager, ArrayList attributeList, NativeListener listener, String timeZone, NativeError nativeError );

	
	//Folder & Files
	private native static void GetFilesAndFolders(Properties domainDetails, String server, String manager, String filter, long minTime, ArrayList attributeList, NativeListener listener, NativeError nativeError);

	private native static Hashtable GetFolderPermissions(String path, Properties domainDetails, NativeError nativeError);

	private native static void GetUsersWithFullControl(Properties domainDetails, String distinguishedName, NativeListener listener, NativeError nativeError );


    private static native void GetObjectsWithPermission(Properties domainDetails,
            String distinguishedName, ArrayList attributeList, NativeListener listener,
            String permission, NativeError errHdlr);

    private static native void GetObjectsWithFullPermission(Properties domainDetails,
            String distinguishedName, ArrayList attributeList, NativeListener listener,
            String permission, NativeError errHdlr);

    private static native void GetNonInheritableobjects(Properties domainDetails,
            String distinguishedName, ArrayList attributeList, NativeListener listener,
            NativeError errHdlr);

    private static native void GetNonDistributionlist(Properties domainDetails,
            String distinguishedName, ArrayList attributeList, NativeListener listener,
            NativeError errHdlr);

    private static native void GetDistributionlist(Properties domainDetails,
            String distinguishedName, ArrayList attributeList, NativeListener listener,
            NativeError errHdlr);

    private static native Properties GetPasswordPolicyReport(Properties domainDetails, NativeError errHdlr);

    private static native Properties GetAccountLockOutPolicyReport(Properties domainDetails, NativeError errHdlr);

    /**
     * The wrappers load the second library before calling these two; neither takes a NativeError,
     * so failures surface only as exceptions.
     */
    private static native void CreateMailBox2007(String domainName, String dcName,
            String distinguishedName, String mailAlias, String homeMDB);

    private static native void CreateMailEnabled2007(String domainName, String dcName,
            String distinguishedName, String alias, String externalEmail);

    private static native String GetValidDcName(Properties domainDetails, NativeError errHdlr);

    private static native String GetHostName(String ipAddress, NativeError errHdlr);

    public static String getHostName(String ipAddress) throws Exception {
        NativeError errHdlr         = new NativeError();
        // The NativeError is not read; a failed lookup shows only in what the native side returns.
        String      domainController = GetHostName(ipAddress, errHdlr);
        return domainController;
    }

    public static void createMailBox2007(String domainName, long loginId, String distinguishedName,
            String mailAlias, String homeMDB) throws Exception {
        try {
            // Loaded lazily so the rest of the class works without the second library; if loading
            // fails, the UnsatisfiedLinkError is caught below and dllLoaded stays false, so the
            // next call tries again.
            if (!dllLoaded) {
                System.loadLibrary("ADSMManaged");
                dllLoaded = true;
            }
            // The mailbox call uses a fully qualified controller name. getValidDcFQDN can return
            // null when GetValidDcName yields null and the follow-up search throws, which the null
            // check below handles.
            String dcName = getValidDcFQDN(domainName, loginId);
            logger.log(Level.INFO, "Creating Exchange 2007 MailBox: username=" + distinguishedName + " && HomeMDB=:" + homeMDB + " && DC=:" + dcName);
            // Any "@" in the alias becomes "_", so "j.doe@corp" turns into "j.doe_corp";
            // replaceAll treats "@" as a regex, which matches it literally.
            if (mailAlias.contains("@")) {
                mailAlias = mailAlias.replaceAll("@", "_");
            }
            if (dcName != null) {
                // Only homeMDB is DN-escaped; the user's distinguished name and alias are passed
                // as given.
                CreateMailBox2007(domainName, dcName, distinguishedName, mailAlias, CommonUtil.escapeDN(homeMDB));
            } else {
                logger.log(Level.INFO, "Valid DC not Found.Not created 2007 mailBox ");
            }
        } catch (UnsatisfiedLinkError e) {
            // A missing or unloadable library is logged at INFO and not rethrown, so callers see
            // the mailbox step as completed.
            logger.log(Level.INFO, "UnsatisfiedLinkError :ADSMManaged");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static String getValidDcName(Properties domainDetails) {
        String dcName = null;
        try {
            NativeError errHdlr = new NativeError();
            // Returns null when the native call throws; native errors are discarded.
            dcName = GetValidDcName(domainDetails, errHdlr);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return dcName;
    }

    public static String getValidDcFQDN(String domainName, long loginId) {
        String dcName = "";
        try {
            NativeError errHdlr      = new NativeError();
            Properties domainDetails = ADHandler.getDomainDetails(domainName, loginId);
            // First gets a reachable controller's name from native code, which may be a short host
            // name.
            dcName = GetValidDcName(domainDetails, errHdlr);
            ArrayList attributeList = new ArrayList<>();
            attributeList.add("dNSHostName");
            // Matches the computer by name, dNSHostName or cn, so a short name such as DC01 and a
            // full name both find the same object; the first hit's dNSHostName then replaces
            // dcName.
            String searchString = "(&(objectCategory=computer)(objectClass=computer)(|(name=" + dcName + ")(dNSHostName=" + dcName + ")(cn=" + dcName + ")))";
            ArrayList result = ADHandler.getObjectsWithOutListener(domainDetails,  (String) domainDetails.get("DEFAULT_NAMING_CONTEXT"), attributeList, searchString);
            // With no hit, the name from GetValidDcName is kept; on an exception, whatever dcName
            // held at that point is returned, "" if the failure came before the native call.
            if (result.size() > 0) {
                Properties dCDetails = (Properties) result.get(0);
                dcName = StrUtil.getString(dCDetails, "dNSHostName");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dcName;
    }

    public static void createMailEnabled2007(String domainName, long loginId,
            String distinguishedName, String alias, String externalEmail) throws Exception {
        try {
            if (!dllLoaded) {
                System.loadLibrary("ADSMManaged");
                dllLoaded = true;
            }
            // Same flow as createMailBox2007: resolve the full controller name, replace "@" in the
            // alias, then make the native call only when a controller was found.
            String dcName = getValidDcFQDN(domainName, loginId);
            logger.log(Level.INFO, "Creating Exchange 2007 Mail User: username=" + distinguishedName + " && externalEmail=:" + externalEmail);
            if (alias.contains("@")) {
                alias = alias.replaceAll("@", "_");
            }
            if (dcName != null) {
                CreateMailEnabled2007(domainName, dcName, distinguishedName, alias, externalEmail);
            } else {
                logger.log(Level.INFO, "Valid DC not Found.Not created 2007 mail User ");
            }
        } catch (UnsatisfiedLinkError e) {
            logger.log(Level.INFO, "UnsatisfiedLinkError :ADSMManaged");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Short form without a domain fallback: only the entry recorded under jOBJECT_NAME is
     * considered.
     */
    private static void handleError(NativeError errHdlr, Object jOBJECT_NAME)throws Exception {
        handleError(errHdlr, jOBJECT_NAME, null);
    }

    /**
     * Central error gate after native calls. It reads the severity for jOBJECT_NAME and, only when
     * none is recorded and jDomainName is given, switches to the domain's entry. It throws an
     * Exception carrying the native message only for severity "SEVERE" with a non-null message;
     * WARNING or other severities, missing entries and null messages return quietly. Example:
     * object has no entry, domain holds SEVERE with "access denied", so the Exception says "access
     * denied".
     */
    private static void handleError(NativeError errHdlr, Object jOBJECT_NAME, Object jDomainName) throws Exception {
        nativeLogger.log(Level.FINE, "NativeLogger ErrorHandler -> " + errHdlr);
        Object objectName   = null;
        String errorMessage = null;
        String severityLevel = errHdlr.getSeverityLevel(jOBJECT_NAME);
        if ((severityLevel == null) && (jDomainName != null)) {
            severityLevel = errHdlr.getSeverityLevel(jDomainName);
            // The key is swapped so the message is read from the same entry the severity came
            // from.
            jOBJECT_NAME = jDomainName;
        }
        if (severityLevel != null) {
            if (severityLevel.equals("SEVERE")) {
                objectName = jOBJECT_NAME;
                nativeLogger.log(Level.FINE, "ObjectName -> " + objectName);
                errorMessage = errHdlr.getErrorMessage(objectName);
                nativeLogger.log(Level.FINE, "Message -> " + errorMessage);
                if (errorMessage != null) {
                    throw new Exception(errorMessage);
                }
            }
        }
    }

    public static ArrayList getMailBoxRights(String domainName, Long loginId, String distinguishedName) throws Exception {
        NativeError errHdlr    = new NativeError();
        Properties domainDetails    = ADHandler.getDomainDetails(domainName, loginId);
        ArrayList  rightsList = GetMailBoxRights(domainDetails, CommonUtil.escapeDN(distinguishedName), errHdlr);
        // Checks the domain, then the unescaped DN; the first SEVERE entry with a message throws.
        handleError(errHdlr, domainName);
        handleError(errHdlr, distinguishedName);
        return rightsList;
    }

    public static void getInActiveUsers(Properties domainDetails, String distinguishedName,
            String QualifiedDN, ArrayList attrB,
            NativeListener listener, long timeStamp) throws Exception {
        NativeError errHdlr = new NativeError();
        // QualifiedDN fills the native's global catalog argument and timeStamp its time argument;
        // errors are raised against the details' DOMAIN_NAME.
        GetInActiveUsers(domainDetails, CommonUtil.escapeDN(distinguishedName), QualifiedDN, timeStamp, attrB, listener, errHdlr);
        handleError(errHdlr, domainDetails.get(("DOMAIN_NAME")));
    }

    public static void getPasswordExpiredUsers(String domainName, Long loginId, String distinguishedName,
            ArrayList attrB, NativeListener listener, long maxpwdtime) throws Exception {

        // Pattern shared by the report wrappers that follow: a fresh NativeError, details for the
        // domain and loginId, an escaped base DN, the native call feeding the listener, then
        // handleError on the domain name. Only a SEVERE entry for the domain throws; entries under
        // other keys, such as the DN, are ignored.
        NativeError errHdlr     = new NativeError();
        Properties domainDetails = ADHandler.getDomainDetails(domainName, loginId);
        GetPasswordExpiredUsers(domainDetails, CommonUtil.escapeDN(distinguishedName), maxpwdtime, attrB, listener, errHdlr);
        handleError(errHdlr, domainName);
    }

    public static void getSoonToPasswordExpireUsers(String domainName,
            Long loginId, String distinguishedName, ArrayList attrB,
            NativeListener listener, long maxpwdtime, long expiretime)
            throws Exception {

        NativeError errHdlr     = new NativeError();
        Properties domainDetails = ADHandler.getDomainDetails(domainName, loginId);
        // maxpwdtime and expiretime are passed in that order, after the escaped DN and before the
        // attribute list.
        GetSoonToPasswordExpireUsers(domainDetails, CommonUtil.escapeDN(distinguishedName), maxpwdtime, expiretime,
                attrB, listener, errHdlr);
        handleError(errHdlr, domainName);
    }

    public static void getRecentlyCreatedUsers(String domainName, Long loginId,
            String distinguishedName, ArrayList attrB,
            NativeListener listener, String createtime) throws Exception {

        NativeError errHdlr     = new NativeError();
        Properties domainDetails = ADHandler.getDomainDetails(domainName, loginId);
        GetRecentlyCreatedUsers(domainDetails, CommonUtil.escapeDN(distinguishedName), attrB, listener, createtime,
                errHdlr);
        handleError(errHdlr, domainName);
    }

    public static void getRecentlyModifiedUsers(String domainName, Long loginId,
            String distinguishedName, ArrayList attrB,
            NativeListener listener, String modifytime) throws Exception {

        NativeError errHdlr     = new NativeError();
        Properties domainDetails = ADHandler.getDomainDetails(domainName, loginId);
        GetRecentlyModifiedUsers(domainDetails, CommonUtil.escapeDN(distinguishedName), attrB, listener, modifytime,
                errHdlr);
        handleError(errHdlr, domainName);
    }

    public static void getUsersWithScopeBasedGroups(String domainName,
            Long loginId, String distinguishedName, ArrayList attrB,
            NativeListener listener, String grouptype, String groupscope)
            throws Exception {

        NativeError errHdlr     = new NativeError();
        Properties domainDetails = ADHandler.getDomainDetails(domainName, loginId);
        GetUsersWithScopeBasedGroups(domainDetails, CommonUtil.escapeDN(distinguishedName), attrB, listener, grouptype,
                groupscope, errHdlr);
        handleError(errHdlr, domainName);
    }

    public static void getUsersWithDistributionGroups(String domainName,
            Long loginId, String distinguishedName, ArrayList attrB,
            NativeListener listener) throws Exception {

        NativeError errHdlr     = new NativeError();
        Properties domainDetails = ADHandler.getDomainDetails(domainName, loginId);
        GetUsersWithDistributionGroups(domainDetails, CommonUtil.escapeDN(distinguishedName), attrB, listener, errHdlr);
        handleError(errHdlr, domainName);
    }

    public static void getUsersWithSecurityGroups(String domainName,
            Long loginId, String distinguishedName, ArrayList attrB,
            NativeListener listener) throws Exception {

        NativeError errHdlr     = new NativeError();
        Properties domainDetails = ADHandler.getDomainDetails(domainName, loginId);
        GetUsersWithSecurityGroups(domainDetails, CommonUtil.escapeDN(distinguishedName), attrB, listener, errHdlr);
        handleError(errHdlr, domainName);
    }

    public static ArrayList getMoreList(String domainName, Long loginId, String groupDN) throws Exception {
        NativeError errHdlr     = new NativeError();
        Properties domainDetails = ADHandler.getDomainDetails(domainName, loginId);
        // No handleError call: native failures show only as an empty or null list, and the group
        // DN is passed without escaping.
        ArrayList  attList      = GetMoreMembers(domainDetails, groupDN, errHdlr);
        return attList;
    }

    public static void getUsers(String domainName, Long loginId,
            String distinguishedName, ArrayList attrB, NativeListener listener,int isUser) throws Exception {

        NativeError errHdlr     = new NativeError();
        Properties domainDetails = ADHandler.getDomainDetails(domainName, loginId);
        GetUsers(domainDetails, CommonUtil.escapeDN(distinguishedName), attrB, listener, errHdlr, isUser);
        handleError(errHdlr, domainName);

    }

    private native static void GetServiceAccounts(Properties domainDetails, String distinguishedName, ArrayList attributeList, ArrayList computerList, NativeListener listener, NativeError nativeError );

    /**
     * Gives the listener the accounts under the DN that the services of the listed computers
     * run as.
     */
    public static void getServiceAccounts(String domainName, Long loginId,
            String distinguishedName, ArrayList attrB, ArrayList computerList, NativeListener listener) throws Exception {

        NativeError errHdlr     = new NativeError();
        Properties domainDetails = ADHandler.getDomainDetails(domainName, loginId);
        // Unlike the other report natives, this one also receives computerList between the
        // attributes and the listener.
        GetServiceAccounts(domainDetails, CommonUtil.escapeDN(distinguishedName), attrB, computerList, listener, errHdlr);
        handleError(errHdlr, domainName);
    }

    public static void getUsersWithEmptyAttributes(String domainName, Long loginId,
            String distinguishedName, String specifiedAttribute,
            ArrayList attrB, NativeListener listener) throws Exception {

        NativeError errHdlr     = new NativeError();
        Properties domainDetails = ADHandler.getDomainDetails(domainName, loginId);
        GetUsersWithEmptyAttributes(domainDetails, CommonUtil.escapeDN(distinguishedName), specifiedAttribute, attrB,
                listener, errHdlr);
        handleError(errHdlr, domainName);
    }

    public static void getDistributionList(String domainName, Long loginId,
            String distinguishedName, ArrayList attrB, NativeListener listener)
            throws Exception {

        NativeError errHdlr     = new NativeError();
        Properties domainDetails = ADHandler.getDomainDetails(domainName, loginId);
        GetDistributionlist(domainDetails, CommonUtil.escapeDN(distinguishedName), attrB, listener, errHdlr);
        handleError(errHdlr, domainName);
    }

    public static void getNonDistributionList(String domainName, Long loginId,
            String distinguishedName, ArrayList attrB, NativeListener listener)
            throws Exception {

        NativeError errHdlr     = new NativeError();
        Properties domainDetails = ADHandler.getDomainDetails(domainName, loginId);
        GetNonDistributionlist(domainDetails, CommonUtil.escapeDN(distinguishedName), attrB, listener, errHdlr);
        handleError(errHdlr, domainName);
    }

    public static void getRecentlyBadLoginUsers(String domainName, Long loginId,
            String distinguishedName, String QualifiedDN, ArrayList attrB,
            NativeListener listener, long maxlogotime) throws Exception {

        NativeError errHdlr     = new NativeError();
        Properties domainDetails = ADHandler.getDomainDetails(domainName, loginId);
        // QualifiedDN is the global catalog argument and maxlogotime the time argument, both
        // placed before the attribute list.
        GetRecentlyBadLoginUsers(domainDetails, CommonUtil.escapeDN(distinguishedName), QualifiedDN, maxlogotime, attrB,
                listener, errHdlr);
        handleError(errHdlr, domainName);
    }

    public static void getRecentlyPwdChangedUsers(String domainName, Long loginId,
            String distinguishedName, ArrayList attrB,
            NativeListener listener, long maxpwdtime) throws Exception {

        NativeError errHdlr     = new NativeError();
        Properties domainDetails = ADHandler.getDomainDetails(domainName, loginId);
        GetRecentlyPwdChangedUsers(domainDetails, CommonUtil.escapeDN(distinguishedName), maxpwdtime, attrB, listener,
                errHdlr);
        handleError(errHdlr, domainName);
    }

    public static void getRecentlyPwdUnChangedUsers(String domainName,
            Long loginId, String distinguishedName, ArrayList attrB,
            NativeListener listener, long maxpwdtime) throws Exception {

        NativeError errHdlr     = new NativeError();
        Properties domainDetails = ADHandler.getDomainDetails(domainName, loginId);
        GetRecentlyPwdUnChangedUsers(domainDetails, CommonUtil.escapeDN(distinguishedName), maxpwdtime, attrB,
                listener, errHdlr);
        handleError(errHdlr, domainName);
    }

    public static void getPwdNotRequiredUsers(String domainName, Long loginId,
            String distinguishedName, ArrayList attrB, NativeListener listener)
            throws Exception {

        NativeError errHdlr     = new NativeError();
        Properties domainDetails = ADHandler.getDomainDetails(domainName, loginId);
        GetPwdNotRequiredUsers(domainDetails, CommonUtil.escapeDN(distinguishedName), attrB, listener, errHdlr);
        handleError(errHdlr, domainName);
    }

    public static void getCannotChangPwdUsers(String domainName, Long loginId,
            String distinguishedName, ArrayList attrB, NativeListener listener)
            throws Exception {

        NativeError errHdlr     = new NativeError();
        Properties domainDetails = ADHandler.getDomainDetails(domainName, loginId);
        GetCannotChangPwdUsers(domainDetails, CommonUtil.escapeDN(distinguishedName), attrB, listener, errHdlr);
        handleError(errHdlr, domainName);
    }

    public static void getAllPrinters(String domainName, Long loginId,
            String distinguishedName, ArrayList attrB, NativeListener listener)
            throws Exception {

        NativeError errHdlr     = new NativeError();
        Properties domainDetails = ADHandler.getDomainDetails(domainName, loginId);
        GetAllPrinters(domainDetails, CommonUtil.escapeDN(distinguishedName), attrB, listener, errHdlr);
        handleError(errHdlr, domainName);
    }

    public static void getScopeBasedGroups(String domainName, Long loginId,
            String distinguishedName, ArrayList attrB,
            NativeListener listener, String grouptype, String groupscope)
            throws Exception {

        NativeError errHdlr     = new NativeError();
        Properties domainDetails = ADHandler.getDomainDetails(domainName, loginId);
        GetScopeBasedGroups(domainDetails, CommonUtil.escapeDN(distinguishedName), attrB, listener, grouptype,
                groupscope, errHdlr);
        // grouptype and groupscope are passed after the listener in that order, matching the
        // native's groupType and scope parameters.
        handleError(errHdlr, domainName);
    }

    public static void getDistributionGroups(String domainName, Long loginId,
            String distinguishedName, ArrayList attrB, NativeListener listener)
            throws Exception {

        NativeError errHdlr     = new NativeError();
        Properties domainDetails = ADHandler.getDomainDetails(domainName, loginId);
        GetDistributionGroups(domainDetails, CommonUtil.escapeDN(distinguishedName), attrB, listener, errHdlr);
        handleError(errHdlr, domainName);
    }

    public static void getSecurityGroups(String domainName, Long loginId,
            String distinguishedName, ArrayList attrB, NativeListener listener)
            throws Exception {

        NativeError errHdlr     = new NativeError();
        Properties domainDetails = ADHandler.getDomainDetails(domainName, loginId);
        GetSecurityGroups(domainDetails, CommonUtil.escapeDN(distinguishedName), attrB, listener, errHdlr);
        handleError(errHdlr, domainName);
    }

    public static void getEmptyGroups(String domainName, Long loginId,
            String distinguishedName, ArrayList attrB, NativeListener listener)
            throws Exception {

        NativeError errHdlr     = new NativeError();
        Properties domainDetails = ADHandler.getDomainDetails(domainName, loginId);
        GetEmptyGroups(domainDetails, CommonUtil.escapeDN(distinguishedName), attrB, listener, errHdlr);
        handleError(errHdlr, domainName);
    }

    public static void getManagedGroups(String domainName, Long loginId,
            String distinguishedName, ArrayList attrB, NativeListener listener)
            throws Exception {

        NativeError errHdlr     = new NativeError();
        Properties domainDetails = ADHandler.getDomainDetails(domainName, loginId);
        GetManagedGroups(domainDetails, CommonUtil.escapeDN(distinguishedName), attrB, listener, errHdlr);
        handleError(errHdlr, domainName);
    }

    public static void getUnManagedGroups(String domainName, Long loginId,
            String distinguishedName, ArrayList attrB, NativeListener listener)
            throws Exception {

        NativeError errHdlr     = new NativeError();
        Properties domainDetails = ADHandler.getDomainDetails(domainName, loginId);
        GetUnManagedGroups(domainDetails, CommonUtil.escapeDN(distinguishedName), attrB, listener, errHdlr);
        handleError(errHdlr, domainName);
    }

    public static ArrayList getTopBigGroups(String domainName, Long loginId,
            String distinguishedName, int jTopCount, ArrayList attrB,
            NativeListener listener) throws Exception {

        NativeError errHdlr     = new NativeError();
        Properties domainDetails = ADHandler.getDomainDetails(domainName, loginId);
        // jTopCount is passed as the native's maxLimit; the returned list comes back only if the
        // domain has no SEVERE entry.
        ArrayList list          = GetTopBigGroups(domainDetails, CommonUtil.escapeDN(distinguishedName), jTopCount,
                attrB, listener, errHdlr);
        handleError(errHdlr, domainName);
        return list;
    }

    public static void getNestedGroups(String domainName, Long loginId,
            ArrayList attrB, NativeListener listener, String maindN)
            throws Exception {

        NativeError errHdlr     = new NativeError();
        Properties domainDetails = ADHandler.getDomainDetails(domainName, loginId);
        // This native takes no escaped base DN; maindN is passed as given, after the listener.
        GetNestedGroups(domainDetails, attrB, listener, maindN, errHdlr);
        handleError(errHdlr, domainName);
    }

    public static ArrayList getGroups(String domainName, Long loginId,
            ArrayList attrB) throws Exception {

        NativeError errHdlr     = new NativeError();
        Properties domainDetails = ADHandler.getDomainDetails(domainName, loginId);
        // Returns the native list after the domain error check; no listener is involved.
        ArrayList list          = GetGroups(domainDetails, attrB, errHdlr);
        handleError(errHdlr, domainName);
        return list;
    }

    public static void getInActiveComputers(Properties domainDetails, String distinguishedName,
            String QualifiedDN,ArrayList attrB,NativeListener listener,
            long timeStamp) throws Exception {

        NativeError errHdlr = new NativeError();
        // Overload on ready-made details: calls GetInActiveObjects with QualifiedDN as its filter
        // and reports errors against DOMAIN_NAME from domainDetails.
        GetInActiveObjects(domainDetails, CommonUtil.escapeDN(distinguishedName), QualifiedDN, timeStamp, attrB, listener, errHdlr);
        handleError(errHdlr, domainDetails.get("DOMAIN_NAME"));
    }

    public static void getInActiveComputers(String domainName, Long loginId,
            String distinguishedName, ArrayList attrB,
            NativeListener listener, long timeStamp) throws Exception {

        NativeError errHdlr     = new NativeError();
        Properties domainDetails = ADHandler.getDomainDetails(domainName, loginId);
        // The id-based overload calls a different native, GetInActiveComputers, which takes no
        // filter argument.
        GetInActiveComputers(domainDetails, CommonUtil.escapeDN(distinguishedName), timeStamp, attrB, listener, errHdlr);
        handleError(errHdlr, domainName);
    }

    public static void getDisabledComputers(String domainName, Long loginId,
            String distinguishedName, ArrayList attrB, NativeListener listener)
            throws Exception {

        NativeError errHdlr     = new NativeError();
        Properties domainDetails = ADHandler.getDomainDetails(domainName, loginId);
        GetDisabledObjects(domainDetails, CommonUtil.escapeDN(distinguishedName), attrB, listener, errHdlr);
        handleError(errHdlr, domainName);
    }

    public static void getTrustedComputers(String domainName, Long loginId,
            String distinguishedName, ArrayList attrB, NativeListener listener)
            throws Exception {

        NativeError errHdlr     = new NativeError();
        Properties domainDetails = ADHandler.getDomainDetails(domainName, loginId);
        GetTrustedObjects(domainDetails, CommonUtil.escapeDN(distinguishedName), attrB, listener, errHdlr);
        handleError(errHdlr, domainName);
    }

    public static void getComputerObjects(String domainName, Long loginId,
            String distinguishedName, ArrayList attrB, NativeListener listener)
            throws Exception {

        NativeError errHdlr     = new NativeError();
        Properties domainDetails = ADHandler.getDomainDetails(domainName, loginId);
        GetComputerObjects(domainDetails, CommonUtil.escapeDN(distinguishedName), attrB, listener, errHdlr);
        handleError(errHdlr, domainName);
    }

    public static void getDomainControllerObjects(String domainName,
            Long loginId, String distinguishedName, ArrayList attrB,
            NativeListener listener) throws Exception {

        NativeError errHdlr     = new NativeError();
        Properties domainDetails = ADHandler.getDomainDetails(domainName, loginId);
        GetDomainControllerObjects(domainDetails, CommonUtil.escapeDN(distinguishedName), attrB, listener, errHdlr);
        handleError(errHdlr, domainName);
    }

    public static void getRecentlyModifiedComputers(String domainName,
            Long loginId, String distinguishedName, ArrayList attrB,
            NativeListener listener, String modifytime) throws Exception {

        NativeError errHdlr     = new NativeError();
        Properties domainDetails = ADHandler.getDomainDetails(domainName, loginId);
        GetRecentlyModifiedComputers(domainDetails, CommonUtil.escapeDN(distinguishedName), attrB, listener, modifytime,
                errHdlr);
        handleError(errHdlr, domainName);
    }

    public static void getOSBasedComputers(String domainName, Long loginId,
            String distinguishedName, ArrayList attrB,
            NativeListener listener, String os, String sp) throws Exception {

        NativeError errHdlr     = new NativeError();
        Properties domainDetails = ADHandler.getDomainDetails(domainName, loginId);
        GetOSBasedComputers(domainDetails, CommonUtil.escapeDN(distinguishedName), attrB, listener, os, sp, errHdlr);
        handleError(errHdlr, domainName);
    }

    public static void getManagedComputers(String domainName, Long loginId,
            String distinguishedName, ArrayList attrB, NativeListener listener)
            throws Exception {

        NativeError errHdlr     = new NativeError();
        Properties domainDetails = ADHandler.getDomainDetails(domainName, loginId);
        GetManagedComputers(domainDetails, CommonUtil.escapeDN(distinguishedName), attrB, listener, errHdlr);
        handleError(errHdlr, domainName);
    }

    public static void getUnManagedComputers(String domainName, Long loginId,
            String distinguishedName, ArrayList attrB, NativeListener listener)
            throws Exception {

        NativeError errHdlr     = new NativeError();
        Properties domainDetails = ADHandler.getDomainDetails(domainName, loginId);
        GetUnManagedComputers(domainDetails, CommonUtil.escapeDN(distinguishedName), attrB, listener, errHdlr);
        handleError(errHdlr, domainName);
    }

    public static void getAllComputers(String domainName, Long loginId,
            String distinguishedName, ArrayList attrB, NativeListener listener)
            throws Exception {

        NativeError errHdlr     = new NativeError();
        Properties domainDetails = ADHandler.getDomainDetails(domainName, loginId);
        GetAllComputers(domainDetails, CommonUtil.escapeDN(distinguishedName), attrB, listener, errHdlr);
        // The OS-version cache is cleared after the enumeration and before the error check, so it
        // is cleared even when handleError then throws.
        ADAPObjectCacheAPI.clearOsversionMap();
        handleError(errHdlr, domainName);
    }


    // Native entry points; errors are reported through the NativeError handler.
    private native static boolean CheckObjectExist(Properties Domain_details, String strDNString, String strDC, NativeError p_ErrHandler);

    private native static boolean CheckServerStatus(Properties Domain_details, NativeError p_ErrHandler);

    private native static Object GetADObjects(Properties Domain_details, String strDNString, NativeError p_ErrHandler);

    private native static Properties GetACLs(Properties Domain_details, String strDNString, long iMask, NativeError p_ErrHandler);

    private native static Properties GetUserObject(Properties Domain_details, String strDNString, ArrayList attr, NativeError p_ErrHandler);

    private native static Properties GetUserObjectForNTFormat(Properties Domain_details, String strDNString, ArrayList attr, NativeError p_ErrHandler);

    private native static Properties GetGroupObject(Properties Domain_details, String strDNString, ArrayList attr, NativeError p_ErrHandler);

    private native static Properties GetSharedFolderObject(Properties Domain_details, String strDNString, ArrayList attr, NativeError p_ErrHandler);

    private native static Properties GetPrinterObject(Properties Domain_details, String strDNString, ArrayList attr, NativeError p_ErrHandler);

    private native static Properties GetOUObject(Properties Domain_details, String strDNString, ArrayList attr, NativeError p_ErrHandler);

    private native static Properties GetContactObject(Properties Domain_details, String strDNString, ArrayList attr, NativeError p_ErrHandler);

    private native static Properties GetComputerObject(Properties Domain_details, String strDNString, ArrayList attr, NativeError p_ErrHandler);

    private native static Properties GetDomainDNSObject(Properties Domain_details, String strDNString, ArrayList attr, NativeError p_ErrHandler);

    private native static Properties GetObject(Properties Domain_details, String strDNString, ArrayList attr, NativeError p_ErrHandler);

    private native static long CreateObject(Properties Domain_details, String strDNString, String strClass, String strDomainName, NativeError p_ErrHandler);

    private native static long AddContact(Properties Domain_details, String strParentdn, String strChildDn, ArrayList attr, ArrayList values, ArrayList mvAttr, NativeError p_ErrHandler);

    private native static long AddUser(Properties Domain_details, String strParentdn, String strChildDn, String strUserName, String strpasswd, ArrayList attr, ArrayList values, ArrayList mvattr, ArrayList mvvalues, ArrayList uacctrlFlag, String strpasswdabbrName, NativeError p_ErrHandler);

    private native static long SearchAndModifyUser(Properties Domain_details, String strBaseDN, String strObjectName, String strAttrName, ArrayList deviceNameVal, ArrayList compNameVal, ArrayList attr, ArrayList values, ArrayList mvattr, NativeError p_ErrHandler);

    private native static long SearchAndModifyContact(Properties Domain_details, String strBaseDN, String strObjectName, ArrayList attr, ArrayList values, NativeError p_ErrHandler);

    private native static long ModifyUser(Properties Domain_details, String strDNString, String strDomainName, ArrayList operations, ArrayList attr, ArrayList mvOperations, ArrayList mvattr, NativeListener eclipsePublisher, NativeError p_ErrHandler);

    
    
    
    /**
     * Overload that adds reportId and generationId ahead of the details; otherwise it matches the
     * overload below, escaping the DN and raising SEVERE domain errors.
     */
    public static void getLogonHourReports(Integer reportId, Long generationId, String sDomainName, Long customerID, String strDNString, ArrayList attrB, NativeListener eclipsePublisher, ArrayList bitString, int adOrRadius)
                                                                                                                throws Exception{
        Properties domainProp = getDomainDetails(sDomainName,customerID);
        NativeError errHdlr = new NativeError();
        strDNString=CommonUtil.escapeDN(strDNString);
        GetLogonHourReports(reportId,generationId,domainProp,strDNString,attrB,eclipsePublisher, bitString, adOrRadius,errHdlr);
        handleError(errHdlr, sDomainName);
    }

    
    public static void getLogonHourReports(String sDomainName, Long customerID, String strDNString, ArrayList attrB, NativeListener eclipsePublisher, ArrayList bitString, int adOrRadius)
                                                                                                                throws Exception{
        Properties domainProp = getDomainDetails(sDomainName,customerID);
        NativeError errHdlr = new NativeError();
        strDNString=CommonUtil.escapeDN(strDNString);
        GetLogonHourReports(domainProp,strDNString,attrB,eclipsePublisher, bitString, adOrRadius,errHdlr);
        handleError(errHdlr, sDomainName);
    }

    public static void getRecentlyLoggedOnUsers(Properties domainDetails,String strDNString, String domainControllerName, ArrayList attr,NativeListener eclipsePublisher,long timeFilter) throws Exception{
        NativeError errHdlr = new NativeError();
        strDNString=CommonUtil.escapeDN(strDNString);
        // Argument order differs from the Java signature: timeFilter goes before the listener in
        // the native call.
        GetRecentlyLoggedOnUsers(domainDetails,strDNString,domainControllerName,attr,timeFilter,eclipsePublisher,errHdlr);
        handleError(errHdlr, domainDetails.get("DOMAIN_NAME"));
    }

    public static void getAccountExpiredUsers(String domainName, Long customerID, String strDNString, ArrayList attr,NativeListener eclipsePublisher) throws Exception{
        Properties domainDetails = getDomainDetails(domainName,customerID);
        NativeError errHdlr = new NativeError();
        strDNString=CommonUtil.escapeDN(strDNString);
        GetAccountExpiredUsers(domainDetails,strDNString,attr,eclipsePublisher,errHdlr);
        handleError(errHdlr, domainName);
    }

    
    public static void getRecentlyExpiredUsers(String domainName, Long customerID, String strDNString, ArrayList attr, NativeListener eclipsePublisher, long timeFilter) throws Exception{
        Properties domainDetails = getDomainDetails(domainName,customerID);
        NativeError errHdlr = new NativeError();
        strDNString=CommonUtil.escapeDN(strDNString);
        GetRecentlyExpiredUsers(domainDetails,strDNString,attr,timeFilter,eclipsePublisher,errHdlr);
        handleError(errHdlr, domainName);
    }

    
    public static void getSoonToExpireUsers(String domainName, Long customerID, String strDNString, ArrayList attr,NativeListener eclipsePublisher,long timeFilter) throws Exception{
        Properties domainDetails = getDomainDetails(domainName,customerID);
        NativeError errHdlr = new NativeError();
        strDNString=CommonUtil.escapeDN(strDNString);
        GetSoonToExpireUsers(domainDetails,strDNString,attr,timeFilter,eclipsePublisher,errHdlr);
        handleError(errHdlr, domainName);
    }

    
    public static void getDisabledAccounts(String domainName, Long customerID, String strDNString, ArrayList attr,NativeListener eclipsePublisher) throws Exception{
        Properties domainDetails = getDomainDetails(domainName,customerID);
        NativeError errHdlr = new NativeError();
        strDNString=CommonUtil.escapeDN(strDNString);
        GetDisabledAccounts(domainDetails,strDNString,attr,eclipsePublisher,errHdlr);
        handleError(errHdlr, domainName);
    }

    public static void getEnabledAccounts(String domainName, Long customerID, String strDNString, ArrayList attr,NativeListener eclipsePublisher) throws Exception{
        Properties domainDetails = getDomainDetails(domainName,customerID);
        NativeError errHdlr = new NativeError();
        strDNString=CommonUtil.escapeDN(strDNString);
        GetEnabledAccounts(domainDetails,strDNString,attr,eclipsePublisher,errHdlr);
        handleError(errHdlr, domainName);
    }

    public static void getDialInAccessAllowedUsers(String domainName, Long customerID, String strDNString, ArrayList attr,NativeListener eclipsePublisher) throws Exception{
        Properties domainDetails = getDomainDetails(domainName,customerID);
        NativeError errHdlr = new NativeError();
        strDNString=CommonUtil.escapeDN(strDNString);
        GetDialInAccessAllowedUsers(domainDetails,strDNString,attr,eclipsePublisher,errHdlr);
        handleError(errHdlr, domainName);
    }

    public static void getDialInAccessDeniedUsers(String domainName, Long customerID, String strDNString, ArrayList attr,NativeListener eclipsePublisher) throws Exception{
        Properties domainDetails = getDomainDetails(domainName,customerID);
        NativeError errHdlr = new NativeError();
        strDNString=CommonUtil.escapeDN(strDNString);
        GetDialInAccessDeniedUsers(domainDetails,strDNString,attr,eclipsePublisher,errHdlr);
        handleError(errHdlr, domainName);
    }

    public static void getLockedOutAccounts(String domainName, Long customerID, String strDNString, ArrayList attr,long lockPeriod,NativeListener eclipsePublisher) throws Exception{
        Properties domainDetails = getDomainDetails(domainName,customerID);
        NativeError errHdlr = new NativeError();
        strDNString=CommonUtil.escapeDN(strDNString);
        // lockPeriod is passed after the listener, where the native expects its time value.
        GetLockedOutAccounts(domainDetails,strDNString,attr,eclipsePublisher,lockPeriod,errHdlr);
        handleError(errHdlr, domainName);
    }

    public static void getUsersWithMultiGroups(String domainName, Long customerID, String strDNString, ArrayList attr,NativeListener eclipsePublisher) throws Exception{
        Properties domainDetails = getDomainDetails(domainName,customerID);
        NativeError errHdlr = new NativeError();
        strDNString=CommonUtil.escapeDN(strDNString);
        GetUsersWithMultiGroups(domainDetails,strDNString,attr,eclipsePublisher,errHdlr);
        handleError(errHdlr, domainName);
    }

    public static void getUnManagedUsers(String domainName, Long customerID, String strDNString, ArrayList attrB,NativeListener eclipsePublisher) throws Exception{
        Properties domainDetails = getDomainDetails(domainName,customerID);
        NativeError errHdlr = new NativeError();
        strDNString=CommonUtil.escapeDN(strDNString);
        GetUnManagedUsers(domainDetails,strDNString,attrB,eclipsePublisher,errHdlr);
        handleError(errHdlr, domainName);
    }

    public static void getManagerBasedUsers(String domainName, Long customerID, String strDNString, String grpdName, ArrayList attrB,NativeListener eclipsePublisher) throws Exception{
        Properties domainDetails = getDomainDetails(domainName,customerID);
        NativeError errHdlr = new NativeError();
        strDNString=CommonUtil.escapeDN(strDNString);
        GetManagerBasedUsers(domainDetails,strDNString,grpdName,attrB,eclipsePublisher,errHdlr);
        handleError(errHdlr, domainName);
    }

    public static void getAllOUs(String domainName, Long customerID, String strDNString, ArrayList attrB,NativeListener eclipsePublisher) throws Exception{
        Properties domainDetails = getDomainDetails(domainName,customerID);
        NativeError errHdlr = new NativeError();
        strDNString=CommonUtil.escapeDN(strDNString);
        GetAllOUs(domainDetails,strDNString,attrB,eclipsePublisher,errHdlr);
        handleError(errHdlr, domainName);
    }

    public static void getGPOLinkedOUs(String domainName, Long customerID, String strDNString, ArrayList attrB,NativeListener eclipsePublisher) throws Exception{
        Properties domainDetails = getDomainDetails(domainName,customerID);
        NativeError errHdlr = new NativeError();
        strDNString=CommonUtil.escapeDN(strDNString);
        GetGPOLinkedOUs(domainDetails,strDNString,attrB,eclipsePublisher,errHdlr);
        handleError(errHdlr, domainName);
    }

    public static void getGPOBlockedInheritanceOUs(String domainName, Long customerID, String strDNString, ArrayList attrB,NativeListener eclipsePublisher) throws Exception{
        Properties domainDetails = getDomainDetails(domainName,customerID);
        NativeError errHdlr = new NativeError();
        strDNString=CommonUtil.escapeDN(strDNString);
        GetGPOBlockedInheritanceOUs(domainDetails,strDNString,attrB,eclipsePublisher,errHdlr);
        handleError(errHdlr, domainName);
    }

    public static void getEmptyOUs(String domainName, Long customerID, String strDNString, ArrayList attrB,NativeListener eclipsePublisher) throws Exception{
        Properties domainDetails = getDomainDetails(domainName,customerID);
        NativeError errHdlr = new NativeError();
        strDNString=CommonUtil.escapeDN(strDNString);
        GetEmptyOUs(domainDetails,strDNString,attrB,eclipsePublisher,errHdlr);
        handleError(errHdlr, domainName);
    }

    public static void getUserObjectsOU(String domainName, Long customerID, String strDNString, ArrayList attrB,NativeListener eclipsePublisher) throws Exception{
        Properties domainDetails = getDomainDetails(domainName,customerID);
        NativeError errHdlr = new NativeError();
        strDNString=CommonUtil.escapeDN(strDNString);
        GetUserObjectsOU(domainDetails,strDNString,attrB,eclipsePublisher,errHdlr);
        handleError(errHdlr, domainName);
    }

    public static void getComputerObjectsOU(String domainName, Long customerID, String strDNString, ArrayList attrB,NativeListener eclipsePublisher) throws Exception{
        Properties domainDetails = getDomainDetails(domainName,customerID);
        NativeError errHdlr = new NativeError();
        strDNString=CommonUtil.escapeDN(strDNString);
        GetComputerObjectsOU(domainDetails,strDNString,attrB,eclipsePublisher,errHdlr);
        handleError(errHdlr, domainName);
    }

    
    public static void getRecentlyCreatedOUs(String domainName, Long customerID, String strDNString, ArrayList attrB,NativeListener eclipsePublisher,String timeFilter) throws Exception{
        Properties domainDetails = getDomainDetails(domainName,customerID);
        NativeError errHdlr = new NativeError();
        strDNString=CommonUtil.escapeDN(strDNString);
        // The time filter here is a string and is passed after the listener, as in the other
        // recently created and modified wrappers.
        GetRecentlyCreatedOUs(domainDetails,strDNString,attrB,eclipsePublisher,timeFilter,errHdlr);
        handleError(errHdlr, domainName);
    }

    
    public static void getRecentlyModifiedOUs(String domainName, Long customerID, String strDNString, ArrayList attrB,NativeListener eclipsePublisher,String timeFilter) throws Exception{
        Properties domainDetails = getDomainDetails(domainName,customerID);
        NativeError errHdlr = new NativeError();
        strDNString=CommonUtil.escapeDN(strDNString);
        GetRecentlyModifiedOUs(domainDetails,strDNString,attrB,eclipsePublisher,timeFilter,errHdlr);
        handleError(errHdlr, domainName);
    }

    
    public static void getFilesAndFolders(String domainName,String strFolderPath, String strLocalFolderPath, Long timeFilter, long remainingDepth, Long customerId, ArrayList listArr,NativeListener listener) throws Exception{
        Properties domDetails = getDomainDetails(domainName,customerId);
        NativeError errHdlr = new NativeError();
        // timeFilter is converted with toString, so a null Long throws NullPointerException before
        // the native call; the folder paths are passed without escaping.
        GetFilesAndFolders(domDetails, strFolderPath,strLocalFolderPath,timeFilter.toString(),remainingDepth,listArr,listener,errHdlr);
        handleError(errHdlr, domainName);
    }

    public static Hashtable getFolderPermissions(String strPath, String domainName, String serverName) throws Exception{
        // Uses the String overload of getDomainDetails, so a "WorkGroup" domain gets the server's
        // workgroup properties.
        Properties domDetails = getDomainDetails(domainName,serverName);
        NativeError errHdlr = new NativeError();
        Hashtable ht=GetFolderPermissions(strPath,domDetails,errHdlr);
        handleError(errHdlr, domainName);
        return ht;
    }

    public static void getUsersWithFullControl(String domainName, Long customerId, String strDNString, NativeListener eclipsePublisher) throws Exception{
        Properties domDetails = getDomainDetails(domainName,customerId);
        NativeError errHdlr = new NativeError();
        strDNString=CommonUtil.escapeDN(strDNString);
        GetUsersWithFullControl(domDetails,strDNString,eclipsePublisher,errHdlr);
        handleError(errHdlr, domainName);
    }

    
    public static void getObjectsWithPermission(String domainName, Long customerId, String strDNString, String trustee, ArrayList attr,NativeListener eclipsePublisher) throws Exception{
        Properties domDetails = getDomainDetails(domainName,customerId);
        NativeError errHdlr = new NativeError();
        strDNString=CommonUtil.escapeDN(strDNString);
        GetObjectsWithPermission(domDetails,strDNString,attr,eclipsePublisher,trustee,errHdlr);
        handleError(errHdlr, domainName);
    }

    public static void getObjectsWithFullPermission(String domainName, Long customerId, String strDNString, String trustee, ArrayList attr,NativeListener eclipsePublisher) throws Exception{
        Properties domDetails = getDomainDetails(domainName,customerId);
        NativeError errHdlr = new NativeError();
        strDNString=CommonUtil.escapeDN(strDNString);
        GetObjectsWithFullPermission(domDetails,strDNString,attr,eclipsePublisher,trustee,errHdlr);
        handleError(errHdlr, domainName);
    }

    public static void getNonInheritableobjects(String domainName, Long customerId, String strDNString, ArrayList attr,NativeListener eclipsePublisher) throws Exception{
        Properties domDetails = getDomainDetails(domainName,customerId);
        NativeError errHdlr = new NativeError();
        strDNString=CommonUtil.escapeDN(strDNString);
        GetNonInheritableobjects(domDetails,strDNString,attr,eclipsePublisher,errHdlr);
        handleError(errHdlr, domainName);
    }

 
    public static Properties getPasswordPolicyReport(String domainName, Long customerId) throws Exception{
        Properties domDetails = getDomainDetails(domainName,customerId);
        NativeError errHdlr = new NativeError();
        // The two policy report wrappers return the native Properties without reading the
        // NativeError.
        return GetPasswordPolicyReport(domDetails,errHdlr);
    }

    public static Properties getAccountLockOutPolicyReport(String domainName, Long customerId) throws Exception{
        Properties domDetails = getDomainDetails(domainName,customerId);
        NativeError errHdlr = new NativeError();
        return GetAccountLockOutPolicyReport(domDetails,errHdlr);
    }

    public static void getAccountNeverExpiredUsers(String domainName, Long customerId, String strDNString, ArrayList attrB,NativeListener eclipsePublisher) throws Exception{
        Properties domDetails = getDomainDetails(domainName,customerId);
        NativeError errHdlr = new NativeError();
        strDNString=CommonUtil.escapeDN(strDNString);
        GetAccountNeverExpiredUsers(domDetails,strDNString,attrB,eclipsePublisher,errHdlr);
        handleError(errHdlr, domainName);
    }

    public static void getUsersWithScriptPath(String domainName, Long customerId, String strDNString, ArrayList attrB,NativeListener eclipsePublisher) throws Exception{
        Properties domDetails = getDomainDetails(domainName,customerId);
        NativeError errHdlr = new NativeError();
        strDNString=CommonUtil.escapeDN(strDNString);
        GetUsersWithScriptPath(domDetails,strDNString,attrB,eclipsePublisher,errHdlr);
        handleError(errHdlr, domainName);
    }

    public static void getUsersWithoutScriptPath(String domainName, Long customerId, String strDNString, ArrayList attrB,NativeListener eclipsePublisher) throws Exception{
        Properties domDetails = getDomainDetails(domainName,customerId);
        NativeError errHdlr = new NativeError();
        strDNString=CommonUtil.escapeDN(strDNString);
        GetUsersWithoutScriptPath(domDetails,strDNString,attrB,eclipsePublisher,errHdlr);
        handleError(errHdlr, domainName);
    }

	
	public static void getPOP3DisabledUsers(String domainName, Long customerId, String strDNString, ArrayList attrB,NativeListener eclipsePublisher) throws Exception{
        Properties domDetails = getDomainDetails(domainName,customerId);
        NativeError errHdlr = new NativeError();
        strDNString=CommonUtil.escapeDN(strDNString);
        GetPOP3DisabledUsers(domDetails,strDNString,attrB,eclipsePublisher,errHdlr);
        handleError(errHdlr, domainName);
    }

    public static void getIMAP4DisabledUsers(String domainName, Long customerId, String strDNString, ArrayList attrB,NativeListener eclipsePublisher) throws Exception{
        Properties domDetails = getDomainDetails(domainName,customerId);
        NativeError errHdlr = new NativeError();
        strDNString=CommonUtil.escapeDN(strDNString);
        GetIMAP4DisabledUsers(domDetails,strDNString,attrB,eclipsePublisher,errHdlr);
        handleError(errHdlr, domainName);
    }

    public static void getUsersWithDefaultSendingLimit(String domainName, Long customerId, String strDNString, ArrayList attrB,NativeListener eclipsePublisher) throws Exception{
        Properties domDetails = getDomainDetails(domainName,customerId);
        NativeError errHdlr = new NativeError();
        strDNString=CommonUtil.escapeDN(strDNString);
        GetUsersWithDefaultSendingLimit(domDetails,strDNString,attrB,eclipsePublisher,errHdlr);
        handleError(errHdlr, domainName);
    }

    public static void getUsersWithRestrictedSendingLimit(String domainName, Long customerId, String strDNString, ArrayList attrB,NativeListener eclipsePublisher) throws Exception{
        Properties domDetails = getDomainDetails(domainName,customerId);
        NativeError errHdlr = new NativeError();
        strDNString=CommonUtil.escapeDN(strDNString);
        GetUsersWithRestrictedSendingLimit(domDetails,strDNString,attrB,eclipsePublisher,errHdlr);
        handleError(errHdlr, domainName);
    }

    public static void getUsersWithDefaultReceivingLimit(String domainName, Long customerId, String strDNString, ArrayList attrB,NativeListener eclipsePublisher) throws Exception{
        Properties domDetails = getDomainDetails(domainName,customerId);
        NativeError errHdlr = new NativeError();
        strDNString=CommonUtil.escapeDN(strDNString);
        GetUsersWithDefaultReceivingLimit(domDetails,strDNString,attrB,eclipsePublisher,errHdlr);
        handleError(errHdlr, domainName);
    }

    public static void getUsersWithRestrictedReceivingLimit(String domainName, Long customerId, String strDNString, ArrayList attrB,NativeListener eclipsePublisher) throws Exception{
        Properties domDetails = getDomainDetails(domainName,customerId);
        NativeError errHdlr = new NativeError();
        strDNString=CommonUtil.escapeDN(strDNString);
        GetUsersWithRestrictedReceivingLimit(domDetails,strDNString,attrB,eclipsePublisher,errHdlr);
        handleError(errHdlr, domainName);
    }

    public static void getUsersWithMessageRestrictions(String domainName, Long customerId, String strDNString, ArrayList attrB,NativeListener eclipsePublisher) throws Exception{
        Properties domDetails = getDomainDetails(domainName,customerId);
        NativeError errHdlr = new NativeError();
        strDNString=CommonUtil.escapeDN(strDNString);
        GetUsersWithMessageRestrictions(domDetails,strDNString,attrB,eclipsePublisher,errHdlr);
        handleError(errHdlr, domainName);
    }

    public static void getUsersWithoutMessageRestrictions(String domainName, Long customerId, String strDNString, ArrayList attrB,NativeListener eclipsePublisher) throws Exception{
        Properties domDetails = getDomainDetails(domainName,customerId);
        NativeError errHdlr = new NativeError();
        strDNString=CommonUtil.escapeDN(strDNString);
        GetUsersWithoutMessageRestrictions(domDetails,strDNString,attrB,eclipsePublisher,errHdlr);
        handleError(errHdlr, domainName);
    }

    public static void getUsersWithDefaultStorageLimit(String domainName, Long customerId, String strDNString, ArrayList attrB,NativeListener eclipsePublisher) throws Exception{
        Properties domDetails = getDomainDetails(domainName,customerId);
        NativeError errHdlr = new NativeError();
        strDNString=CommonUtil.escapeDN(strDNString);
        GetUsersWithDefaultStorageLimit(domDetails,strDNString,attrB,eclipsePublisher,errHdlr);
        handleError(errHdlr, domainName);
    }

    public static void getUsersHideFromExchAddresslist(String domainName, Long customerId, String strDNString, ArrayList attrB,NativeListener eclipsePublisher) throws Exception{
        Properties domDetails = getDomainDetails(domainName,customerId);
        NativeError errHdlr = new NativeError();
        strDNString=CommonUtil.escapeDN(strDNString);
        GetUsersHideFromExchAddresslist(domDetails,strDNString,attrB,eclipsePublisher,errHdlr);
        handleError(errHdlr, domainName);
    }

    public static void getUsersWithDefaultRecipLimit(String domainName, Long customerId, String strDNString, ArrayList attrB,NativeListener eclipsePublisher) throws Exception{
        Properties domDetails = getDomainDetails(domainName,customerId);
        NativeError errHdlr = new NativeError();
        strDNString=CommonUtil.escapeDN(strDNString);
        GetUsersWithDefaultRecipLimit(domDetails,strDNString,attrB,eclipsePublisher,errHdlr);
        handleError(errHdlr, domainName);
    }

    public static void getUsersWithRestrictedRecipLimit(String domainName, Long customerId, String strDNString, ArrayList attrB,NativeListener eclipsePublisher) throws Exception{
        Properties domDetails = getDomainDetails(domainName,customerId);
        NativeError errHdlr = new NativeError();
        strDNString=CommonUtil.escapeDN(strDNString);
        GetUsersWithRestrictedRecipLimit(domDetails,strDNString,attrB,eclipsePublisher,errHdlr);
        handleError(errHdlr, domainName);
    }

    public static void getProxyAddressBasedUsers(String domainName, Long customerId, String strDNString,String emailType, ArrayList attrB,NativeListener eclipsePublisher) throws Exception{
        Properties domDetails = getDomainDetails(domainName,customerId);
        NativeError errHdlr = new NativeError();
        strDNString=CommonUtil.escapeDN(strDNString);
        GetProxyAddressBasedUsers(domDetails,strDNString,emailType,attrB,eclipsePublisher,errHdlr);
        handleError(errHdlr, domainName);
    }

    public static void getProxyAddressBasedGroups(String domainName, Long customerId, String strDNString,String emailType, ArrayList attrB,NativeListener eclipsePublisher) throws Exception{
        Properties domDetails = getDomainDetails(domainName,customerId);
        NativeError errHdlr = new NativeError();
        strDNString=CommonUtil.escapeDN(strDNString);
        GetProxyAddressBasedGroups(domDetails,strDNString,emailType,attrB,eclipsePublisher,errHdlr);
        handleError(errHdlr, domainName);
    }

    public static void getMailEnabledUsers(Properties domDetails, String strDNString, ArrayList attr,NativeListener eclipsePublisher) throws Exception{
        NativeError errHdlr = new NativeError();
        strDNString=CommonUtil.escapeDN(strDNString);
        GetMailEnabledUsers(domDetails,strDNString,attr,eclipsePublisher,errHdlr);
        // Details come from the caller; errors are raised against their DOMAIN_NAME.
        handleError(errHdlr, domDetails.get("DOMAIN_NAME"));
    }

    public static void getMailBoxEnabledUsers(Properties domDetails, String strDNString, ArrayList attr,NativeListener eclipsePublisher) throws Exception{
        NativeError errHdlr = new NativeError();
        strDNString=CommonUtil.escapeDN(strDNString);
        GetMailBoxEnabledUsers(domDetails,strDNString,attr,eclipsePublisher,errHdlr);
        handleError(errHdlr, domDetails.get("DOMAIN_NAME"));
    }


	private static native long ModifyContact(java.util.Properties msgDoc,String contactSid,ArrayList attributeList,ArrayList groupList,NativeListener notifyObject,NativeError errHdlr);

	private static native long ModifyInheritanceFlag(java.util.Properties msgDoc,String objectSid, int modInheritFlag,NativeError errHdlr);

	private static native long ModifyUserFullName(java.util.Properties msgDoc,String userDN,String newName,ArrayList attributeList,NativeListener notifyObject,NativeError errHdlr);

	private static native long MoveObject(java.util.Properties msgDoc,String objectSid,String parentADSPath,NativeError errHdlr);

	private static native void DeleteUser(java.util.Properties msgDoc,String objectSid,NativeError errHdlr);

	private static native long SetPassword(java.util.Properties msgDoc,String objectSid,String password,NativeError errHdlr);

	private static native long RestoreDefaultSecurityDescriptor(java.util.Properties msgDoc,String parentDN,NativeError errHdlr);

	private static native void SearchUser(java.util.Properties msgDoc,String UserName,NativeListener nativeListener,NativeError errHdlr);

	private static native boolean CheckUserMustChangePassword(java.util.Properties msgDoc,String UserName,NativeError errHdlr);

	private static native boolean CheckCantChangePassword(java.util.Properties msgDoc,String UserName,NativeError errHdlr);

	private static native boolean CheckPasswordNeverExpires(java.util.Properties msgDoc,String UserName,NativeError errHdlr);

	private static native long AddGroup(java.util.Properties msgDoc,String groupName,String parentADSPath,ArrayList attributeList,ArrayList groupList,NativeError errHdlr);

	private static native long ModifyGroup(java.util.Properties msgDoc,String groupDN,ArrayList attributeList,NativeError errHdlr);

	private static native long DeleteGroup(java.util.Properties msgDoc,String groupDN,NativeError errHdlr);

	private static native void CreateMailBox(java.util.Properties msgDoc,String userName,String objectSid,NativeError errHdlr);

	private static native void SetTerminalServiceProps(java.util.Properties msgDoc,String userName,ArrayList attributeList,NativeError errHdlr);

	private static native void SetDialInProps(java.util.Properties msgDoc,String domainName,String userName,ArrayList attributeList,String modifiedDate,NativeError errHdlr);

	public static void getObjectsWithSid(String  userDomain,String sid,String objectCategory,ArrayList attributeList,NativeListener nativeListener) throws Exception {
		NativeError errHdlr=new NativeError();
		Properties msgDoc=getDomainDetails(userDomain,1l);
		  // Builds a single-category filter, so "user" gives (objectcategory=user); the category
		  // is inserted as given, and native errors are not checked.
		  String filter="(objectcategory="+objectCategory+")";
		GetObjectsWithSid(msgDoc,sid,attributeList,filter,nativeListener,errHdlr);
	}

	private static native void GetObjectsWithSid(java.util.Properties msgDoc,String userDomainSID,ArrayList attributeList,String filter,NativeListener nativeListener,NativeError errHdlr);

	public static void getObjectsWithSid(String  userDomain,String sid,String[] objectCategory,ArrayList attributeList,NativeListener nativeListener) throws Exception {
		NativeError errHdlr=new NativeError();
		Properties msgDoc=getDomainDetails(userDomain,1l);
		// Starts an OR filter. One category yields the plain form; several are wrapped, so
		// {"user","group"} gives (|(objectcategory=user)(objectcategory=group)). An empty array
		// takes the else branch and yields (|).
		String filter="(|";
		  if(objectCategory.length==1){
			  filter="(objectcategory="+objectCategory[0]+")";
		  }else{
			  for(String category:objectCategory){
				  filter=filter+"(objectcategory="+category+")";	  
			  }
			  filter=filter+")";  
		  }logger.log(Level.INFO, "filter is :"+filter);
		  
		GetObjectsWithSid(msgDoc,sid,attributeList,filter,nativeListener,errHdlr);
	}

	public static boolean checkObjectExist(String userDomain,Long loginID,String pwd, String adsPath){
		NativeError errHdlr=new NativeError();
		boolean ret=false;
		try {
			// Returns false when the details lookup or the native call throws; errHdlr is not
			// read.
			ret=CheckObjectExist(getDomainDetails(userDomain,loginID),pwd,CommonUtil.escapeDN(adsPath),errHdlr);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return ret;
	}

	public static boolean checkServerStatus(String userDomain,Long loginID){
		NativeError errHdlr=new NativeError();
		// Starts as true, so an exception leaves the server reported as reachable.
		boolean ret=true;
		try {
			ret=CheckServerStatus(getDomainDetails(userDomain, loginID),errHdlr);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return ret;
	}

	public static void deleteUser(String userDomain,Long loginID, String objectSid) throws Exception{
		NativeError errHdlr=new NativeError();
		// Errors are checked under the SID first, then under the domain; a SEVERE entry for either
		// throws.
		DeleteUser(getDomainDetails(userDomain, loginID),objectSid,errHdlr);
		handleError(errHdlr,objectSid);
		handleError(errHdlr,userDomain);

	}

	public static long createObject(String userDomain, Long loginID, String objectClass,String objectName, String containerName) throws Exception{
		NativeError errHdlr=new NativeError();
		long objID=CreateObject(getDomainDetails(userDomain, loginID),objectClass,objectName,containerName,errHdlr);
		// An entry under objectName throws whatever its severity; only then is the domain checked
		// through handleError, which requires SEVERE.
		String errMsg=errHdlr.getErrorMessage(objectName);
		if(errMsg!=null)
			throw new Exception(errMsg);
		handleError(errHdlr,userDomain);
		return objID;

	}

	public static NativeError addContact(String userDomain, Long login, String parentADSPath, String userName,
			ArrayList attributeList, ArrayList extraAttrs, ArrayList groupList) throws Exception {
		NativeError errHdlr = new NativeError();
		// Returns the NativeError without reading it, so callers must check it; the native long
		// result is dropped.
		AddContact(getDomainDetails(userDomain, login), parentADSPath, userName, attributeList, extraAttrs, groupList, errHdlr);
		return errHdlr;
	}

	
	public static NativeError addUser(String userDomain, Long loginID, String parentADSPath, String userName,String samAccountName, String password, 
			ArrayList attributeList, ArrayList extraAttrs, ArrayList termServerAttrs,ArrayList otherAttrs, ArrayList groupList,String mdbPath) throws Exception {
		NativeError errHdlr = new NativeError();
		// Only parentADSPath is DN-escaped; the NativeError is handed back unread, as in
		// addContact.
		AddUser(getDomainDetails(userDomain, loginID), CommonUtil.escapeDN(parentADSPath), userName, samAccountName,password, attributeList, extraAttrs, termServerAttrs, otherAttrs, groupList,mdbPath, errHdlr);
		return errHdlr;
	}

	public static long modifyUser(String userDomain, Long loginID,String domainSid, ArrayList attributeList, ArrayList extraAttrs, ArrayList groupList,NativeListener notifyObject) throws Exception {
		// Delegates with no user name and an empty list for the other extra attributes, so the
		// short form never sends that group.
		return modifyUser(userDomain, loginID, domainSid, null, attributeList, extraAttrs, new ArrayList(), groupList, notifyObject);
	}

	public static long modifyUser(String userDomain, Long loginID, String objectSid, String userName, ArrayList attributeList, ArrayList extraAttrs, ArrayList otherExtraAttrs, ArrayList groupList, NativeListener notifyObject) throws Exception {

		long val = 0;
		NativeError errHdlr = new NativeError();
		// Checks the object's SID, then the domain; the first SEVERE entry throws, after the
		// native change has already been attempted.
		val = ModifyUser(getDomainDetails(userDomain, loginID), objectSid, userName, attributeList, extraAttrs, otherExtraAttrs, groupList, notifyObject, errHdlr);
		handleError(errHdlr, objectSid);
		handleError(errHdlr, userDomain);
		return val;

	}

	public static long modifyContact(String userDomain, Long loginID,String objectSID, ArrayList attrList, ArrayList extraAttrList, NativeListener notifyObject) throws Exception {
		long val = 0;
		NativeError errHdlr = new NativeError();
		val = ModifyContact(getDomainDetails(userDomain, loginID),objectSID, attrList, extraAttrList, notifyObject, errHdlr);
		handleError(errHdlr, objectSID);
		handleError(errHdlr, userDomain);
		return val;

	}

	public static NativeError searchAndModifyUser(String userDomain,Long loginID,String distinguishedName,String searchString, String pwd,
			ArrayList attributeList, ArrayList extraAttrs, ArrayList termServerAttrs,ArrayList otherAttrs, ArrayList groupList) throws Exception {
		NativeError errHdlr = new NativeError();
		// Like addUser, the NativeError comes back unread; only the base DN is escaped.
		SearchAndModifyUser(getDomainDetails(userDomain,loginID),CommonUtil.escapeDN(distinguishedName),searchString, pwd, attributeList, extraAttrs, termServerAttrs,otherAttrs, groupList, errHdlr);
		return errHdlr;
	}

	public static NativeError searchAndModifyContact(String userDomain,Long loginID,String distinguishedName,String searchString,ArrayList attrs,ArrayList groupList) throws Exception {
		NativeError errHdlr = new NativeError();
		SearchAndModifyContact(getDomainDetails(userDomain,loginID),CommonUtil.escapeDN(distinguishedName),searchString, attrs, groupList, errHdlr);
		return errHdlr;
	}

	
	public static long modifyInheritanceFlag(String userDomain, Long loginID,String domainSID, String objectSid, int inheritFlag) throws Exception {
		long val = 0;
		NativeError errHdlr = new NativeError();
		// Errors are looked up under domainSID and then under the domain, not under objectSid.
		val = ModifyInheritanceFlag(getDomainDetails(userDomain, loginID), objectSid, inheritFlag,errHdlr);
		handleError(errHdlr, domainSID);
		handleError(errHdlr, userDomain);
		return val;

	}

	public static boolean checkUserMustChangePassword(String userDomain, Long loginID,String UserName) throws Exception {
		NativeError errHdlr = new NativeError();
		// The NativeError is ignored, so a native failure appears only through the returned
		// boolean; the two checks below behave the same.
		boolean val = CheckUserMustChangePassword(getDomainDetails(userDomain, loginID), UserName,errHdlr);
		return val;
	}

	public static boolean checkCantChangePassword(String userDomain, Long loginID,String UserName) throws Exception {
		NativeError errHdlr = new NativeError();
		boolean val = CheckCantChangePassword(getDomainDetails(userDomain, loginID), UserName,errHdlr);
		return val;
	}

	public static boolean checkPasswordNeverExpires(String userDomain, Long loginID,String UserName) throws Exception {
		NativeError errHdlr = new NativeError();
		boolean val = CheckPasswordNeverExpires(getDomainDetails(userDomain, loginID), UserName,errHdlr);
		return val;

	}

	public static void moveObject(String userDomain,Long loginID , String objectSid, String parentADSPath) throws Exception {
		NativeError errHdlr = new NativeError();
		// Both SID and parent path go through escapeDN, and the error is read under the escaped
		// SID, the same value the native call received.
		MoveObject(getDomainDetails(userDomain, loginID), CommonUtil.escapeDN(objectSid),CommonUtil.escapeDN(parentADSPath), errHdlr);
		String errMsg=errHdlr.getErrorMessage(CommonUtil.escapeDN(objectSid));
		if(errMsg!=null)
			throw new Exception(errMsg);
		handleError(errHdlr,userDomain);



	}

	public static void setPassword(String userDomain,Long loginID , String objectSid, String password) throws Exception {
		NativeError errHdlr = new NativeError();
		SetPassword(getDomainDetails(userDomain, loginID), objectSid, password, errHdlr);
		// An entry under the SID throws whatever its severity; the domain is then checked for
		// SEVERE only.
		String errMsg=errHdlr.getErrorMessage(objectSid);
		if(errMsg!=null)
			throw new Exception(errMsg);
		handleError(errHdlr,userDomain);
	}

	/**
	 * The domain's details for a change made by the self-service portal: one set on the first
	 * domain controller, or, when updateInAllDCs is "1" or "true", one set per domain controller
	 * with that controller first.
	 */
	private static ArrayList<Properties> getDomainDetailsForUpdate(String userDomain, Long loginID, String updateInAllDCs) throws Exception {
		ArrayList<Properties> detailsList = new ArrayList<Properties>();
		Properties details = getDomainDetails(userDomain, loginID);
		detailsList.add(details);
		// Only "1" or a case-insensitive "true" enables the fan-out; null or anything else keeps
		// one entry. Example: DOMAIN_CONTROLLER_LIST [dc1, dc2, dc3] with "true" gives three
		// entries: the base details, then details for dc2 and dc3.
		if ("1".equals(updateInAllDCs) || "true".equalsIgnoreCase(updateInAllDCs)) {
			ArrayList dcList = (ArrayList) details.get("DOMAIN_CONTROLLER_LIST");
			// Index 0 is skipped because the base details already cover the first controller; a
			// missing list leaves only the base entry.
			for (int i = 1; dcList != null && i < dcList.size(); i++) {
				detailsList.add(DomainHandler.getConfiguredValues(userDomain, loginID, (String) dcList.get(i)));
			}
		}
		return detailsList;
	}

	private static String getUserSid(Hashtable userDetails) {
		// Prefers USER_SID; without it the SID is looked up by UserUtil from DOMAIN_NAME and
		// USER_NAME.
		String sid = (String) userDetails.get("USER_SID");
		return sid != null ? sid : com.adventnet.sym.adsm.common.server.util.UserUtil.getSID((String) userDetails.get("DOMAIN_NAME"), (String) userDetails.get("USER_NAME"));
	}

	/**
	 * The self-service portal's reset of the user's password (userDetails: DOMAIN_NAME, USER_NAME,
	 * USER_SID, PASSWORD) by the domain's account, on one or all domain controllers.
	 */
	public static void setPassword(Long loginID, Hashtable userDetails, String updateInAllDCs) throws Exception {
		String userDomain = (String) userDetails.get("DOMAIN_NAME");
		String objectSid = getUserSid(userDetails);
		// Each controller gets its own NativeError so one controller's entries do not carry into
		// the next; the first failure throws and stops the loop, leaving later controllers
		// unchanged.
		for (Properties details : getDomainDetailsForUpdate(userDomain, loginID, updateInAllDCs)) {
			NativeError errHdlr = new NativeError();
			SetPassword(details, objectSid, (String) userDetails.get("PASSWORD"), errHdlr);
			String errMsg = errHdlr.getErrorMessage(objectSid);
			if (errMsg != null)
				throw new Exception(errMsg);
			handleError(errHdlr, userDomain);
		}
	}

	private static native void ChangeUserPassword(java.util.Properties msgDoc, String userName, String oldPassword, String newPassword, NativeError errHdlr);

	/**
	 * The user's own change of password from OLD_PASSWORD to NEW_PASSWORD (userDetails also
	 * DOMAIN_NAME, USER_NAME, USER_SID), made on the first domain controller; with updateInAllDCs
	 * the new password is then set on the other controllers too.
	 */
	public static void changePassword(Long loginID, String updateInAllDCs, Hashtable userDetails) throws Exception {
		String userDomain = (String) userDetails.get("DOMAIN_NAME");
		String userName = (String) userDetails.get("USER_NAME");
		ArrayList<Properties> detailsList = getDomainDetailsForUpdate(userDomain, loginID, updateInAllDCs);
		NativeError errHdlr = new NativeError();
		// The old password is checked by the change on the first controller only, and its error is
		// keyed by user name.
		ChangeUserPassword(detailsList.get(0), userName, (String) userDetails.get("OLD_PASSWORD"), (String) userDetails.get("NEW_PASSWORD"), errHdlr);
		String errMsg = errHdlr.getErrorMessage(userName);
		if (errMsg != null)
			throw new Exception(errMsg);
		handleError(errHdlr, userDomain);
		String objectSid = getUserSid(userDetails);
		// Remaining controllers get the new password through SetPassword, which takes no old
		// password; errors there throw only if SEVERE under the domain.
		for (int i = 1; i < detailsList.size(); i++) {
			NativeError dcErrHdlr = new NativeError();
			SetPassword(detailsList.get(i), objectSid, (String) userDetails.get("NEW_PASSWORD"), dcErrHdlr);
			handleError(dcErrHdlr, userDomain);
		}
	}

	/** The change of password of a user who must change it at logon: the same change as changePassword. */
	public static void userMustChangePassword(Long loginID, String updateInAllDCs, Hashtable userDetails) throws Exception {
		changePassword(loginID, updateInAllDCs, userDetails);
	}

	/** Unlocks the user's account (lockoutTime set to 0) on one or all domain controllers. */
	public static void unlockUser(Long loginID, String updateInAllDCs, Hashtable userDetails) throws Exception {
		String userDomain = (String) userDetails.get("DOMAIN_NAME");
		String objectSid = getUserSid(userDetails);
		ArrayList attributeList = new ArrayList();
		Properties lockoutTime = new Properties();
		// DATA_HANDLER_TYPE and ATTRIB_VALUE_COUNT describe the single value to native code;
		// ATTRIB_LDAP_NAME and ATTRIB_VALUE carry the change itself.
		lockoutTime.put("DATA_HANDLER_TYPE", Long.valueOf(10L));
		lockoutTime.put("ATTRIB_VALUE_COUNT", Long.valueOf(1L));
		lockoutTime.put("ATTRIB_LDAP_NAME", "lockoutTime");
		lockoutTime.put("ATTRIB_VALUE", Long.valueOf(0L));
		attributeList.add(lockoutTime);
		for (Properties details : getDomainDetailsForUpdate(userDomain, loginID, updateInAllDCs)) {
			NativeError errHdlr = new NativeError();
			// ModifyUser runs once per controller with empty lists for the extra, other and group
			// attributes and no listener; the first SEVERE entry stops the loop.
			ModifyUser(details, objectSid, (String) userDetails.get("USER_NAME"), attributeList, new ArrayList(), new ArrayList(), new ArrayList(), null, errHdlr);
			handleError(errHdlr, objectSid);
			handleError(errHdlr, userDomain);
		}
	}

	/** As modifyUser, made on one or all domain controllers (updateInAllDCs "1" or "true"). */
	public static long modifyUser(String userDomain, Long loginID, String objectSid, String userName, ArrayList attributeList, ArrayList extraAttrs, ArrayList otherExtraAttrs, ArrayList groupList, NativeListener notifyObject, String updateInAllDCs) throws Exception {
		long val = 0;
		for (Properties details : getDomainDetailsForUpdate(userDomain, loginID, updateInAllDCs)) {
			NativeError errHdlr = new NativeError();
			// val keeps only the last controller's result; a null otherExtraAttrs becomes an empty
			// list for every call.
			val = ModifyUser(details, objectSid, userName, attributeList, extraAttrs, otherExtraAttrs == null ? new ArrayList() : otherExtraAttrs, groupList, notifyObject, errHdlr);
			handleError(errHdlr, objectSid);
			handleError(errHdlr, userDomain);
		}
		return val;
	}

	public static void restoreDefaultSecurityDescriptor(String userDomain,Long loginID , String parentDN) throws Exception {
		NativeError errHdlr=new NativeError();
		RestoreDefaultSecurityDescriptor(getDomainDetails(userDomain, loginID),parentDN,errHdlr);
		// An entry under parentDN throws whatever its severity; the domain is then checked for
		// SEVERE only.
		String errMsg=errHdlr.getErrorMessage(parentDN);
		if(errMsg!=null)
			throw new Exception(errMsg);
		handleError(errHdlr,userDomain);

	}

	public static NativeError addGroup(String userDomain, Long loginID, String parentADSPath,  String groupName, 
			ArrayList attributeList, ArrayList extraAttrs) throws Exception {
		NativeError errHdlr = new NativeError();
		Properties p =getDomainDetails(userDomain, loginID);
		Hashtable table = getPrimaryDC(userDomain);
		// The group is created on the primary controller alone: a flat name such as "\\PDC01 "
		// loses its double backslash and spaces, becoming "PDC01", and replaces
		// DOMAIN_CONTROLLER_LIST as its only entry.
		String pdc=(String)table.get("PDC_FLAT_NAME");
		if(pdc==null)throw new Exception("Not able to find PDC");
		
		pdc=pdc.replace("\\\\", "");
		pdc=pdc.trim();
		ArrayList list=new ArrayList();
		list.add(pdc);
		p.put("DOMAIN_CONTROLLER_LIST",list);
		
		AddGroup(p, parentADSPath, groupName, attributeList, extraAttrs, errHdlr);
		// An entry under the group name throws before the domain check; on success the NativeError
		// is still returned so callers can read non-fatal entries.
		String errMsg=errHdlr.getErrorMessage(groupName);
		if(errMsg!=null)
			throw new Exception(errMsg);
		handleError(errHdlr,userDomain);
		return errHdlr;
	}

	public static long modifyGroup(String userDomain, Long loginID,String groupSID, ArrayList attrList) throws Exception {
		long val = 0;
		NativeError errHdlr = new NativeError();
		val = ModifyGroup(getDomainDetails(userDomain, loginID),groupSID, attrList, errHdlr);
		String errMsg=errHdlr.getErrorMessage(groupSID);
		if(errMsg!=null)
			throw new Exception(errMsg);
		handleError(errHdlr, userDomain);
		return val;
	}

	public static void deleteGroup(String userDomain,Long loginID , String objectSid) throws Exception {
		NativeError errHdlr = new NativeError();
		DeleteGroup(getDomainDetails(userDomain, loginID),objectSid,errHdlr);
		// Only the SID key is checked; an entry recorded under the domain does not throw here.
		handleError(errHdlr,objectSid);
	}

	public static long modifyUserFullName(String userDomain, Long loginID, String oldName, String newName,ArrayList groupList) throws Exception {
		long val = 0;
		NativeError errHdlr = new NativeError();
		NativeListener notifyObject=null;
		oldName=CommonUtil.escapeDN(oldName);
		// oldName is DN-escaped and also serves as the error key; newName goes through
		// escapeString with an empty array of extra characters.
		val = ModifyUserFullName(getDomainDetails(userDomain, loginID), oldName, CommonUtil.escapeString(newName,new String[0]), groupList, notifyObject, errHdlr);
		String errMsg=errHdlr.getErrorMessage(oldName);
		if(errMsg!=null)
			throw new Exception(errMsg);
		handleError(errHdlr, userDomain);
		return val;
	}

	public static void createMailBox(String userDomain, Long loginId,String objectSid, String mailBoxStore)throws Exception {
		NativeError errHdlr=new NativeError();
		CreateMailBox(getDomainDetails(userDomain, loginId),objectSid,mailBoxStore,errHdlr);
		String errMsg=errHdlr.getErrorMessage(objectSid);
		if(errMsg!=null)
			throw new Exception(errMsg);
		handleError(errHdlr,userDomain);
	}

	public static void setTerminalServiceProps(String userDomain, Long loginId,String userName, ArrayList prop) throws Exception {
		NativeError errHdlr=new NativeError();
		SetTerminalServiceProps(getDomainDetails(userDomain, loginId),userName,prop,errHdlr);
		String errMsg=errHdlr.getErrorMessage(userName);
		if(errMsg!=null)
			throw new Exception(errMsg);
		handleError(errHdlr,userDomain);
	}

	public static void setDialInProps(String domainName, Long loginId,String adsPath,String userDomain, ArrayList prop,String allowOrDeny) throws Exception {
		NativeError errHdlr=new NativeError();
		SetDialInProps(getDomainDetails(domainName, loginId),adsPath ,userDomain,prop ,allowOrDeny ,errHdlr);
		String errMsg=errHdlr.getErrorMessage(adsPath);
		if(errMsg!=null)
			throw new Exception(errMsg);
		handleError(errHdlr,domainName);
	}

	private static native long UpdateUser(java.util.Properties msgDoc,String userName, ArrayList attributeList,NativeListener notifyObject,NativeError errHdlr);

	public static long updateUser(String userDomain, Long loginID,String objectSID, ArrayList attributeList,NativeListener notificationObject) throws Exception {
		// updateUser, updateContact and updateComputer share one pattern: an entry under the
		// identifying value throws whatever its severity, then the domain is checked for SEVERE.
		long val=0;
		NativeError errHdlr=new NativeError();
		val=UpdateUser(getDomainDetails(userDomain, loginID),objectSID,attributeList,notificationObject,errHdlr);
		String errMsg=errHdlr.getErrorMessage(objectSID);
		if(errMsg!=null)
			throw new Exception(errMsg);
		handleError(errHdlr, userDomain);
		return val;
	}

	private static native long UpdateContact(java.util.Properties msgDoc,String adsPath,ArrayList attributeList, NativeListener notificationObject, NativeError errHdlr);

	public static long updateContact(String userDomain, Long loginID,String adsPath, ArrayList attributeList,NativeListener notificationObject) throws Exception {
		long val=0;
		NativeError errHdlr=new NativeError();
		val=UpdateContact(getDomainDetails(userDomain, loginID),adsPath,attributeList,notificationObject,errHdlr);
		String errMsg=errHdlr.getErrorMessage(adsPath);
		if(errMsg!=null)
			throw new Exception(errMsg);
		handleError(errHdlr, userDomain);
		return val;
	}

	private static native long UpdateComputer(java.util.Properties msgDoc,String computerName, ArrayList attributeList,NativeListener notificationObject,NativeError errHdlr);

	public static long updateComputer(String userDomain, Long loginID,String objectSID, ArrayList attributeList,NativeListener notificationObject) throws Exception {
		long val=0;
		NativeError errHdlr=new NativeError();
		val=UpdateComputer(getDomainDetails(userDomain, loginID),objectSID,attributeList,notificationObject,errHdlr);
		String errMsg=errHdlr.getErrorMessage(objectSID);
		if(errMsg!=null)
			throw new Exception(errMsg);
		handleError(errHdlr, userDomain);
		return val;
	}

	/*
	 * Searches the given domain with the search string; the results are passed
	 * to the given listener.
	 */
	public static void searchUser(String userDomain, Long loginID,String searchString,NativeListener nativeListener) throws Exception{
		NativeError errHdlr=new NativeError();
		// Results go to the listener; native errors are not read, so a failed search just yields
		// no rows.
		SearchUser(getDomainDetails(userDomain, loginID),searchString, nativeListener,errHdlr);
	}

	public static Properties getUserObject(String userDomain, Long loginID,String objectSID) throws Exception {
		NativeError errHdlr=new NativeError();
		ArrayList attributeList=new ArrayList();
		// Names of attribute groups; the returned Properties holds one nested Properties per
		// group, which the read of "Account" below relies on.
		attributeList.add("General");
		attributeList.add("Address");
		attributeList.add("Account");
		attributeList.add("Profile");
		attributeList.add("Telephones");
		attributeList.add("Organization");
		attributeList.add("Groups");
		attributeList.add("TerminalService");
		attributeList.add("ExchangeServer");
		attributeList.add("DialIn");
		attributeList.add("Object");
		attributeList.add("LogonHours");
		Properties p=GetUserObject(getDomainDetails(userDomain, loginID),objectSID,attributeList,errHdlr);
		try{
			// expiration dates before 2005 are shown as "Never"
			Properties accountProps=(Properties)p.get("Account");
			String accountExpirationDate=accountProps.getProperty("accountExpirationDate");
			// A missing accountExpirationDate is set to Never as well. Any lookup or parse
			// failure, such as a missing Account group or a non-numeric year, is printed and p is
			// returned with whatever changes were made before it.
			if(accountProps.containsKey("accountExpirationDate")){
				// With a time part, the date is the text before the first space; its year follows
				// the last "/", or the last "-" when one is present. Example: "12/31/1601
				// 00:00:00" gives 1601, so the value becomes Never.
				int index=accountExpirationDate.indexOf(" ");
				if(index>0){
					String str=accountExpirationDate.substring(0, index);
					String yr=str.substring(str.lastIndexOf("/")+1);
					if(str.contains("-")){
						yr=str.substring(str.lastIndexOf("-")+1);
					}
					int year=Integer.parseInt(yr);
					if(year<2005){
						accountProps.setProperty("accountExpirationDate", "Never");
					}
				}
				else{
					// Without a space the whole value is parsed the same way, unless it starts
					// with "/"; "31-12-1601" yields year 1601.
					if(accountExpirationDate.indexOf("/")!=0){
						String yr=accountExpirationDate.substring(accountExpirationDate.lastIndexOf("/")+1);
						if(accountExpirationDate.contains("-")){
							yr=accountExpirationDate.substring(accountExpirationDate.lastIndexOf("-")+1);
						}
						int year=Integer.parseInt(yr);
						if(year<2005){
							accountProps.setProperty("accountExpirationDate", "Never");
						}
					}
				}
			}else
				accountProps.setProperty("accountExpirationDate", "Never");
		}catch(Exception e){e.printStackTrace();}
		
		return p;

	}

	public static Properties getGroupObject(String userDomain, Long loginID,String objectSID) throws Exception {
		// The object getters from here down pass errHdlr to native code but never read it, so
		// failures show only in the returned Properties.
		NativeError errHdlr=new NativeError();
		ArrayList attributeList=new ArrayList();
		attributeList.add("General");
		attributeList.add("Members");
		attributeList.add("Object");
		attributeList.add("Groups");
		attributeList.add("ManagedBy");
		return GetGroupObject(getDomainDetails(userDomain, loginID),objectSID,attributeList, errHdlr);


	}

	public static Properties getSharedFolderObject(String userDomain, Long loginID,String objectSID) throws Exception {
		NativeError errHdlr=new NativeError();
		ArrayList attributeList=new ArrayList();
		attributeList.add("General");
		attributeList.add("Object");
		attributeList.add("ManagedBy");
		return GetSharedFolderObject(getDomainDetails(userDomain, loginID),objectSID,attributeList, errHdlr);
	}

	public static Properties getPrinterObject(String userDomain, Long loginID,String objectSID) throws Exception {
		NativeError errHdlr=new NativeError();
		ArrayList attributeList=new ArrayList();
		attributeList.add("General");
		attributeList.add("Object");
		attributeList.add("ManagedBy");
		return GetPrinterObject(getDomainDetails(userDomain, loginID),objectSID,attributeList, errHdlr);
	}

	public static Properties getComputerObject(String userDomain, Long loginID,String objectSID) throws Exception {
		NativeError errHdlr=new NativeError();
		ArrayList attributeList=new ArrayList();
		attributeList.add("General");
		attributeList.add("OperatingSystem");
		attributeList.add("Location");
		attributeList.add("Groups");
		attributeList.add("Object");
		attributeList.add("ManagedBy");
		return GetComputerObject(getDomainDetails(userDomain, loginID),objectSID,attributeList, errHdlr);

	}

	public static Properties getOUObject(String userDomain, Long loginID,String objectSID) throws Exception {
		NativeError errHdlr=new NativeError();
		ArrayList attributeList=new ArrayList();
		attributeList.add("General");
		attributeList.add("Object");
		attributeList.add("ManagedBy");
		return GetOUObject(getDomainDetails(userDomain, loginID),objectSID,attributeList, errHdlr);
	}

	public static Properties getDomainDNSObject(String userDomain, Long loginID,String objectSID) throws Exception {
		NativeError errHdlr=new NativeError();
		ArrayList attributeList=new ArrayList();
		attributeList.add("General");
		attributeList.add("Object");
		attributeList.add("ManagedBy");
		return GetDomainDNSObject(getDomainDetails(userDomain, loginID),objectSID,attributeList, errHdlr);
	}

	public static Properties getContactObject(String userDomain, Long loginID,String objectSID) throws Exception {
		NativeError errHdlr=new NativeError();
		ArrayList attributeList=new ArrayList();
		attributeList.add("General");
		attributeList.add("Object");
		attributeList.add("Address");
		attributeList.add("Telephones");
		attributeList.add("Organization");
		attributeList.add("Groups");
		return GetContactObject(getDomainDetails(userDomain, loginID),objectSID,attributeList, errHdlr);
	}

	public static Properties getObject(String userDomain, Long loginID,String objectSID) throws Exception {
		NativeError errHdlr=new NativeError();
		ArrayList attributeList=new ArrayList();
		attributeList.add("Object");
		return GetObject(getDomainDetails(userDomain, loginID),objectSID,attributeList, errHdlr);
	}

	public static Properties getACLs(String objectADSPath,Long loginId,String guid) throws Exception {
		NativeError errHdlr=new NativeError();
		// The lcid from language settings must parse as a long; a missing or non-numeric value
		// throws before the native call.
		Properties language=ADSMPersUtil.getLanguageSettings();
		String lcid=(String)language.get("lcid");
		logger.log(Level.INFO, "Get ACLs called with lcid"+Long.parseLong(lcid));
		return GetACLs(getDomainDetails(objectADSPath, loginId),guid,Long.parseLong(lcid),errHdlr);
	}

	private static native ArrayList SearchADObjects(java.util.Properties msgDoc,String searchString,String attributeList,NativeError errHdlr);

	public static Object getDomainObject(String objectADSPath, Long loginId,String path) throws Exception {
		NativeError errHdlr=new NativeError();
		Object object=GetADObjects(getDomainDetails(objectADSPath, loginId),CommonUtil.escapeDN(path),errHdlr);
		// Raises a SEVERE entry recorded under the value used for the domain lookup.
		handleError(errHdlr,objectADSPath);
		return object;
	}

	private static native Properties GetDisplaySpecifiers(java.util.Properties msgDoc,long lcid,NativeError errHdlr);

	private static native ArrayList GetSchemaObjects(java.util.Properties msgDoc,NativeError errHdlr);

	private static native ArrayList GetSchemaObjectFromGuid(java.util.Properties msgDoc,String guid,NativeError errHdlr);

	private static native Properties GetPermissions(java.util.Properties msgDoc,String parentADSPath,String attrib,NativeError errHdlr);

	private static native ArrayList DelegateTemplate(java.util.Properties msgDoc,ArrayList SpecifyACL,ArrayList AceList,String TemplatePath,NativeError errHdlr);

	private static native void GetSecurityPrincipals(java.util.Properties msgDoc,NativeListener nativeListener,NativeError errHdlr);

	public static void getSecurityPrincipals(String objectADSPath,Long loginId,NativeListener nativeListener) throws Exception {
		NativeError errHdlr=new NativeError();
		Properties p= getDomainDetails(objectADSPath, loginId);
		// Principals go to the listener; native errors are not read.
		GetSecurityPrincipals(p,nativeListener,errHdlr);
	}


	private static native void Search(java.util.Properties msgDoc, String adsPath,String searchCriteria, ArrayList searchAttributes, NativeListener nativeListener, NativeError errHdlr);

	
	private static native java.util.Properties GetACLsFromDN(java.util.Properties msgDoc,String dn,long lcid,NativeError errHdlr);


    
    public static void searchACE(String domainName,Long loginId,String adsPath, String trustee,ArrayList aceList,Properties dnSIDMap,NativeListener listener) throws Exception    
    {
        NativeError errHdlr = new NativeError();
        Properties domainDetails = getDomainDetails(domainName, loginId);
        // The search results go to the listener; dnSIDMap is not passed on and native errors are
        // not read.
        Search(domainDetails,adsPath, trustee,aceList,listener, errHdlr);
    }

    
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

    
    public static void getNeverLogonUsers(Properties domainDetails,String distinguishedName,String dcName,ArrayList attributeList,NativeListener listener) throws Exception
    {
        NativeError errHdlr = new NativeError();
        // dcName fills the native's global catalog argument; errors are raised against the
        // details' DOMAIN_NAME.
        GetNeverLoggedInUsers(domainDetails,CommonUtil.escapeDN(distinguishedName),dcName, attributeList, listener, errHdlr); 
        handleError(errHdlr,domainDetails.get("DOMAIN_NAME"));
    }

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

    
    public static void getRecentlyDeletedUsers(String domainName,Long loginId,ArrayList attributeList,NativeListener listener,String time) throws Exception
    {
        NativeError errHdlr = new NativeError();
        Properties domainDetails = getDomainDetails(domainName, loginId);
        // No base DN is passed: the time string takes the native's second position.
        GetRecentlyDeletedUsers(domainDetails,time,attributeList, listener, errHdlr);
        handleError(errHdlr,domainName);
    }

    
    public static ArrayList delegateTemplate(String domainName,Long loginId,ArrayList aceList,ArrayList securityPrincipalList,String adsPath) throws Exception
    {
        NativeError errHdlr = new NativeError();
        Properties domainDetails = getDomainDetails(domainName, loginId);
        ArrayList excludedSIDList = DelegateTemplate(domainDetails, aceList, securityPrincipalList,CommonUtil.escapeDN(adsPath), errHdlr);
        // Any message under the domain throws whatever its severity; the returned list is named
        // excludedSIDList by this method.
        String errMsg = errHdlr.getErrorMessage(domainName);
        if(errMsg != null)
        {
            throw new Exception(errMsg);
        }
        
        return excludedSIDList;
    }

    
    public static Properties getDisplaySpecifiers(String domainName,Long loginId) throws Exception
    {
        NativeError errHdlr = new NativeError();
        Properties languageProp = ADSMPersUtil.getLanguageSettings();
        String lcid = (String)languageProp.get("lcid");
        logger.log(Level.INFO, "Get display called with lcid" + Long.parseLong(lcid));
        Properties domainDetails = getDomainDetails(domainName, loginId);
        Properties displayProp = GetDisplaySpecifiers(domainDetails ,Long.parseLong(lcid),errHdlr);
        // Unlike handleError, these schema and display methods read severity and message under the
        // domain directly and throw only for SEVERE.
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

    
    public static void getGPOs(String domainName, Long loginId, ArrayList attributeList, NativeListener listener) throws Exception
    {
        NativeError errHdlr = new NativeError();
        Properties domainDetails = getDomainDetails(domainName, loginId);
        // The GPO wrappers down to getDisabledUserGPOs do not read errors; only the recently
        // created and modified variants call handleError.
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

    public static void getRecentlyCreatedGPOs(String domainName, Long loginId, ArrayList attributeList, NativeListener listener,String createtime) throws Exception
    {    
        NativeError errHdlr = new NativeError();
        Properties domainDetails = getDomainDetails(domainName, loginId);
        GetRecentlyCreatedGPOs(domainDetails, attributeList, listener,createtime,errHdlr);
        // createtime is passed before the NativeError as the native's date string; errors throw
        // only if SEVERE under the domain.
        handleError(errHdlr,domainName);
    }

    
    public static void getRecentlyModifiedGPOs(String domainName, Long loginId, ArrayList attributeList, NativeListener listener,String createtime) throws Exception
    {
        NativeError errHdlr = new NativeError();
        Properties domainDetails = getDomainDetails(domainName, loginId);
        GetRecentlyModifiedGPOs(domainDetails, attributeList, listener,createtime,errHdlr);
        handleError(errHdlr,domainName);
    }

    
    public static Properties getPasswordPolicy(String domainName, Long loginId) throws Exception
    {
        NativeError errHdlr = new NativeError();
        Properties domainDetails = getDomainDetails(domainName, loginId);
        // Returns the native Properties without reading the NativeError; the lockout policy
        // wrapper below does the same.
        return GetPasswordPolicy(domainDetails, errHdlr);
    }

    
    public static Properties getAccountLockOutPolicy(String domainName, Long loginId) throws Exception
    {
        NativeError errHdlr = new NativeError();
        Properties domainDetails = getDomainDetails(domainName, loginId);
        return GetAccountLockOutPolicy(domainDetails, errHdlr);
    }

    public static Properties getPermissions(String domainName, Long loginId, String adsPath, String guid) throws Exception
    {
        NativeError errHdlr = new NativeError();
        Properties domainDetails = getDomainDetails(domainName, loginId);        
        // guid is passed as the native's attrib argument; errors are not read.
        return GetPermissions(domainDetails, adsPath, guid, errHdlr);
    }

    
    public static Properties getACLsFromDN(String domainName, Long loginId, String distinguishedName) throws Exception
    {
         NativeError errHdlr = new NativeError();
        Properties languageProp = ADSMPersUtil.getLanguageSettings();
        String lcid = (String)languageProp.get("lcid");
        logger.log(Level.INFO, "Get ACLsFromDN called with lcid" + Long.parseLong(lcid));
        Properties domainDetails = getDomainDetails(domainName, loginId);        
        // Same lcid handling as getACLs; the DN is escaped before the native call.
        return GetACLsFromDN(domainDetails, CommonUtil.escapeDN(distinguishedName),Long.parseLong(lcid), errHdlr);
    }

    
    public static ArrayList searchADObjects(String domainName, Long loginId, String distinguishedName, String commonName) throws Exception
    {
        NativeError errHdlr = new NativeError();
        
        Properties domainDetails = getDomainDetails(domainName, loginId);
        // Native errors are not read; the escaped DN and commonName are passed as given.
        return SearchADObjects(domainDetails, CommonUtil.escapeDN(distinguishedName), commonName, errHdlr);    
    }

    
    public static Properties getUserTerminalObjects(String domainName, Long loginId, String guid, ArrayList tsList) throws Exception
    {
        NativeError errHdlr = new NativeError();
        Properties domainDetails = getDomainDetails(domainName, loginId);
        
        // Reuses GetUserObject with the caller's tsList instead of the fixed group list
        // getUserObject builds, and without its expiration-date handling.
        return GetUserObject(domainDetails, guid, tsList, errHdlr);
    }

    
    public static native boolean IsLocalDomain(String domainName);

    public static native boolean IsTrustedDomain(String domainName);

    
    public static boolean isTrustedDomain(String domainName) throws Exception{
    	// The native check receives the DNS name resolved by DomainDetailsAPI, not the name as
    	// passed.
    	String domainDNSName = DomainDetailsAPI.getDomainDNSName(domainName);
    	return IsTrustedDomain(domainDNSName);
    }

    
    public static native Hashtable GetEventData(Properties domainDetails,HashMap<String , Object> eventDetails,Properties netAppDetails,NativeError errHdlr);

    public static native int GetEventCount(Properties domainDetails,int recordNumber,NativeError errHdlr);

    public static native Hashtable GetPolicyStatus(Properties domainDetails,String location,String policyType,String agentGUID,NativeError errHdlr,String processType,AuditGPOCsvWriter listener,String isLocalDomain,String advGPOReports,String primaryDCName);

    public static native String GetAdvPolicyStatus(Properties domainDetails,String location,String policyType,NativeError errHdlr, Properties derivedValues);

    public static native HashMap GetSecurityDescriptorFromStringSD(Properties domainDetails,String stringSD,NativeError errHdlr);

    public static HashMap getSecurityDescriptorFromStringSD(String domainName,String stringSD) throws Exception
    {
        NativeError errHdlr = new NativeError();
        HashMap aceMap = GetSecurityDescriptorFromStringSD(getDomainDetails(domainName,Long.valueOf(1)),stringSD,errHdlr);
        handleError(errHdlr,domainName);
        return aceMap;
    }

    public static HashMap getSecurityDescriptorFromStringSD(String domainName,String computerName, String stringSD) throws Exception
    {
        NativeError errHdlr = new NativeError();
        // Computer-aware overload: getDomainDetails(String,String) resolves "WorkGroup" to the
        // computer's workgroup properties.
        HashMap aceMap = GetSecurityDescriptorFromStringSD(getDomainDetails(domainName,computerName),stringSD,errHdlr);
        handleError(errHdlr,domainName);
        return aceMap;
    }

    public static native ArrayList GetSACLForObject(Properties domainDetails,String objectString,NativeError errHdlr);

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

    public static native void GetPrinterData(Properties domainDetails,NativeError errHdlr,String mappingType,Object[] list,PrintServerEnabled objRef);

    public static void getPrinterData(String domainName ,String printServer, String guid, PrintServerEnabled objRef) throws Exception
    {
        NativeError errHdlr = new NativeError();
        Properties domainDetails = getDomainDetails(domainName,Long.valueOf(1));
        String domain = (String)domainDetails.get("DOMAIN_DNS_NAME");
        ArrayList psdnList = new ArrayList();
        // Both the bare server name and its FQDN, such as PS1 and PS1.corp.example.com, are passed
        // as candidates; the list is built before backslashes are stripped.
        psdnList.add(printServer);
        psdnList.add(printServer+"."+domain);
        // Removes double backslashes, so "\\PS1" becomes "PS1" for the native call and for the
        // error key.
        printServer = printServer.replace("\\\\", "");
        GetPrinterData(domainDetails,errHdlr, printServer, psdnList.toArray(), objRef);
        // Errors are not thrown; the message becomes the print server's stored status through
        // PrinterEventUtil.
        if((errHdlr.getErrorMessage(printServer)) != null)
        {
            String statusErrorMessage = errHdlr.getErrorMessage(printServer);
            PrinterEventUtil.updateStatusMessage(statusErrorMessage, domainName, printServer);
        }
    }

    
    public static Hashtable<String,Object> getEventData(Properties domainDetails,String computerName,long recordNumber, long recentEventTime,int IdList[],String systemDir,long machineType, String osVersion,Properties netapp, String logFileName) throws Exception
    {
        Hashtable<String,Object> l;
        NativeError ne = new NativeError();
        // Parameter block for the native reader; the other event wrappers fill the same keys, with
        // variations such as evtQueryTime, uniqueId or filePath.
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
        // The message DLL is chosen by FetchMsEventData from the OS version, netapp properties,
        // machine type, log name and computer.
        eventList.put("dllName", FetchMsEventData.getDllName(osVersion, netapp, machineType, logFileName,null,computerName));
        eventList.put("systemDir", systemDir);
        
        l = (Hashtable<String,Object>)GetEventData(domainDetails,eventList,netapp,ne);
        long y = System.currentTimeMillis();
        // Integer division, so durations are logged in whole seconds.
        nativeLogger.log(Level.INFO,"Time Taken by["+computerName+"] Native Mode ----> "+(y-x)/1000+".");
        // For these machine types errors are returned in the result instead of being raised
        if(MachineTypeUtil.checkMachineTypeExists(machineType, Arrays.asList(new Long[]{256L, 131072L}))){
        	// The domain's entry is checked first; only a computer-level entry also copies
        	// ERROR_CODE into the result.
        	if(ne.getErrorMessage(domain)!=null)
        		l.put("ERROR_MESSAGE", ne.getErrorMessage(domain));
        	else if(ne.getErrorMessage(computerName)!=null){   
        		 l.put("ERROR_MESSAGE", ne.getErrorMessage(computerName));
        		 l.put("ERROR_CODE", ne.getError(computerName).get("ERROR_CODE"));
        	}
        }else{
	        if(ne.getErrorMessage(domain)!=null){
	            handleError(ne,domain);        
	        }else{
	            handleError(ne,computerName);        
	        }
        }
        return l;
    }

    
    public static Hashtable getPolicyStatus(String domainName,String location,String policyType,String agentGUID,AuditGPOCsvWriter listener,String isLocalDomain) throws Exception
    {
        Long lid = 1L;
        NativeError errHdlr = new NativeError();
        Hashtable primaryDC = getPrimaryDC(domainName);
        Hashtable l;
        
        String pdcName = null;
        // Requires a primary controller: without PDC_FLAT_NAME the localized not-found message is
        // thrown and no native call is made.
        if((primaryDC != null) && (primaryDC.get("PDC_FLAT_NAME") != null))
        {
            pdcName = (String)primaryDC.get("PDC_FLAT_NAME");
            // Strips double backslashes and whitespace, so "\\PDC01" becomes "PDC01", which also
            // names the log file.
            pdcName = pdcName.replace("\\\\", "");
            pdcName = pdcName.trim();
            String advGPOReports = System.getProperty("server.dir");
            // The log file, e.g. server.dir/logs/advGPOReportsLog_PDC01.txt, is created empty
            // before the native call and afterwards read into errHdlr under the domain and deleted
            // by handleExeTextFile.
            String graceGPOLogsFile = System.getProperty("server.dir")+File.separator+"logs"+File.separator+"advGPOReportsLog_"+pdcName+".txt";
            File txtFile = new File(graceGPOLogsFile);
            txtFile.createNewFile();
            // server.dir itself is passed as the report tool directory, and "DC" as the process
            // type.
            l = GetPolicyStatus(getDomainDetails(domainName,lid),location,policyType,agentGUID,errHdlr,"DC",listener,isLocalDomain,advGPOReports,pdcName);
            handleExeTextFile(graceGPOLogsFile,domainName,errHdlr,false);
            if(errHdlr.getErrorMessage(domainName) != null)
            {
                // Domain entries, including those parsed from the log file, are attached under
                // Errors before the final check.
                l.put("Errors", errHdlr.getErrorMessage(domainName));
            }
            // The final check uses the literal key "PolicyStatus", so only an entry recorded under
            // that key throws.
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

    public static ArrayList setSAClForObject(String domainName,ArrayList nObject,ArrayList aceList,String logicalPath) throws Exception
    {
        NativeError errHdlr = new NativeError();
        // getDomainDetails(String,String) is given logicalPath as the server, which matters only
        // for a "WorkGroup" domain.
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
        // The native list is returned only for a WARNING severity; with no entry at all the method
        // returns null.
        if(severity != null && severity.equals("WARNING"))
        {
            return result;
        }
        return null;
    }

    private native static ArrayList GetSACLForFileObject(Properties domainDetails,ArrayList nObject,String logicalPath,NativeError errHdlr);

    public static ArrayList getSAClForFileObject(String domainName,ArrayList nObject, String logicalPath) throws Exception
    {
        NativeError errHdlr = new NativeError();
        Properties domainDetails = getDomainDetails(domainName,logicalPath);
        // Returns the list unless a SEVERE entry with a message exists for the logical path.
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
        // Cluster credentials are added only when the IsilonDataHandler switch is on and
        // machineType has the 0x1000000 bit set; with no stored credentials isIsilon stays false.
        if(IsilonDataHandler.getisUseIsilonUser() && ((machineType & 0x1000000L) == 0x1000000L)) { 
        	Properties cred = IsilonUtil.getIsilonCredentials(machineName);
        	if(cred != null) {
        		domainDetails.put("CLUSTER_USERNAME", cred.get("CLUSTER_USERNAME"));
        		domainDetails.put("CLUSTER_PASSWORD", cred.get("CLUSTER_PASSWORD"));
        		isIsilon = true;
        	}
        }
        ArrayList result = GetFolderSDString(domainDetails, shareDetails, machineName, isIsilon, errHdlr);

        // Errors are read under machineName; only SEVERE with a message throws.
        String errorSeverity = errHdlr.getSeverityLevel(machineName);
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
            // The domain's message is fetched for SEVERE entries but neither thrown nor returned,
            // so callers get result in every case.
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
        // server.dir is passed as advGPOExe, and a shared log file under server.dir/logs is
        // created empty before the call and consumed by handleExeTextFile after it.
        String advGPOExe = System.getProperty("server.dir");
        String gpoPathTxt = System.getProperty("server.dir")+File.separator+"logs"+File.separator+"advGPOReportsLog.txt";
        File file = new File(gpoPathTxt);
        file.createNewFile();
        Boolean useGPMApi = GpoHandler.isUseGPMCApi();
        nativeLogger.log(Level.INFO, "useGPOExe:"+useGPOExe);
        nativeLogger.log(Level.INFO, "useGPMApi:"+useGPMApi);
        // The GPMC-API switch selects the native: CreateAndUpdateGpo when off, EnableAuditPolicy
        // when on. Both receive "WS" when MachineTypeUtil finds type 4096 in machineType,
        // otherwise "FS".
        if (!useGPMApi)
        {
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
            // A null native result becomes an empty table so MESSAGE can always be set.
            if(result == null)
            {
            	result = new Hashtable();
            }
            // Any recorded severity for the domain, not only SEVERE, puts its message under
            // MESSAGE; no entry gives "SUCCESS". Nothing is thrown from here.
            String errorSeverity = errHdlr.getSeverityLevel(domainName);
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
        // Any message under the domain throws, whatever its severity.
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
        // Only the controller, event IDs, OS version and previous status vary; record number and
        // event time are 0, machine type 1, and the DLL and log channel fixed. Errors in errHdlr
        // are not examined.
        NativeError errHdlr = new NativeError();
        HashMap<String, Object> eventDetails = new HashMap<>();
        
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
        // Unlike getEventData, no timing is logged and the log file is always "Security".
        Hashtable<String, Object> l = GetNetAppEventData(domainDetails, eventDetails, netAppDetails,ne);

        // For the three listed machine types errors go into the result and a clean run returns
        // early; for other types, domain then controller errors go through handleError.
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

        // Scaled by 1000 plus one before conversion: recentEventTime 1500 becomes 1500001, which
        // TimeUtil turns into the query time string.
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
        // Log names containing PrintService select the "ps" DLL family; any other log name is
        // passed as given.
        eventDetails.put("dllName",FetchMsEventData.getDllName(osVersion, netAppDetails,machineType,source.contains("PrintService")?"ps":source,dllFileName,dcName));

        Hashtable<String, Object> l = Get2k8EventData(domainDetails, eventDetails, netAppDetails, ne);
        
        long y = System.currentTimeMillis();
        nativeLogger.log(Level.INFO, "Time Taken by["+dcName+"]::LogName:"+source+"::EvtQuery mode: "+(y-x)/1000+".");
        // The error code "3a9f" is never raised, for the domain or the controller; any other code
        // goes to handleError, which throws only for SEVERE. The controller is checked only when
        // the domain has no message.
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
        // The GPO query sends fixed values for the remaining keys: machine type 0, event time 0
        // and a one-element event ID array of zero.
        eventDetails.put("machineType", 0L);
        eventDetails.put("systemDir", "C:\\Windows");
        eventDetails.put("osVersion", osVersion);
        eventDetails.put("recentEventTime", 0L);
        eventDetails.put("eventIDArray", new int[1]);
        eventDetails.put("logFileName","security");
        eventDetails.put("dllName",FetchMsEventData.getDllName(osVersion, null,0L,"Security",null,dcName));


        // Domain errors go through handleError before controller errors; a SEVERE entry throws
        // before the timing line is logged.
        ArrayList l = GetAdvancedGPOevt(domainDetails, eventDetails, ne);
        
        long y = System.currentTimeMillis();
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
            // A success row is stored before the watcher starts; it is rewritten only when the
            // domain has a SEVERE entry, and STATUS turns false only if that entry carries a
            // message.
            HashMap rowDataMap = new HashMap();
            rowDataMap.put("DOMAIN_NAME",domainName);
            rowDataMap.put("MESSAGE",message);
            rowDataMap.put("STATUS",true);
            NativeError errHdlr = new NativeError();
            // The watcher is pointed at the primary controller, resolved by PDCHandler and passed
            // to getConfiguredValues.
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
    	Hashtable result = null;
        try
        {
            PDCHandler.getInstance();
            // Nothing runs unless PDCHandler reports GPMC installed; otherwise null is returned.
            if(PDCHandler.isGPMCInstalled()){
                NativeError errHdlr = new NativeError();
                String pdcName = PDCHandler.getInstance().getPDCName(domainName, true);
                Properties domainDetails = DomainHandler.getConfiguredValues(domainName, 1L, pdcName);
                String domainFlatName = (String)domainDetails.get("DOMAIN_FLAT_NAME");
                String errorSeverity = "";
                boolean IsLocalDomain = true;
                // With a flat name the domain is tested for being local. A non-local domain skips
                // the direct call and is given the first listed code, which forces the retry
                // branch below; without a flat name the direct call is made.
                if(domainFlatName != null)
                {
                	IsLocalDomain = IsLocalDomain(domainFlatName);
                	if(IsLocalDomain)
                	{
                		result = (Hashtable)GenerateGpoReport(domainDetails, gpoName, dirPath, errHdlr);
                		// Despite its name, errorSeverity holds the domain's message text or null;
                		// the branch below matches code substrings within it.
                		errorSeverity = errHdlr.getErrorMessage(domainName);
                	}
                	else
                	{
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
                if(errorSeverity!=null)
                {
                	// Case-insensitive substring match against four listed codes; any other
                	// message skips the retries and reaches handleError.
                	if(errorSeverity.toLowerCase().contains("80070005") || errorSeverity.toLowerCase().contains("8007200f") || errorSeverity.toLowerCase().contains("8007200a") || errorSeverity.toLowerCase().contains("8007052e"))
                	{
                		String IsAuthenticate = (String) domainDetails.get("IS_AUTHENTICATION_REQUIRED");
                		// For a non-local domain that needs no authentication the direct native
                		// call is retried; otherwise the report is produced by the external
                		// AdvGPOReports.exe.
                		if(IsAuthenticate.equalsIgnoreCase("false") && !IsLocalDomain) 
                		{
                			result = (Hashtable)GenerateGpoReport(domainDetails, gpoName, dirPath, errHdlr);
                        	 errorSeverity = errHdlr.getErrorMessage(domainName);
                		}
                		else
                		{
		                	String gpoPath = System.getProperty("server.dir")+File.separator+"webapps"+File.separator+"adap"+File.separator+"GPODetails"+File.separator;
		                	String date="";
		            		SimpleDateFormat format = new SimpleDateFormat("yyyy.MM.dd.HH.mm.ss.SSS");
		            		date = format.format(new Date());
		                	String gpoPathTxt = gpoPath;
		                	// The text file name is gpoName plus the time and .txt; for a name
		                	// containing "cnf:", only the part before the character preceding it
		                	// is kept, so "Policy#cnf:abc" gives "Policy".
		                	if(gpoName.indexOf("cnf:")==-1)
		                		gpoPathTxt +=gpoName+date+".txt";
		                	else
		                		gpoPathTxt +=gpoName.substring(0,gpoName.indexOf("cnf:")-1)+date+".txt";
		                	File file = new File(gpoPathTxt);
		                    file.createNewFile();
		                	String domName = (String) domainDetails.get("DOMAIN_DNS_NAME");
		                	// Each argument is quoted by quoteArgument so paths and names with
		                	// spaces or quotes survive the command line: generate, text file,
		                	// domain DNS name, primary controller, GPO name, directory and domain
		                	// name.
		                	String advGPOReport = "\""+System.getProperty("server.dir")+File.separator+"lib"+File.separator+"native"+File.separator+"AdvGPOReports.exe\" generate "+quoteArgument(gpoPathTxt)+" "+quoteArgument(domName)+" "+quoteArgument(pdcName)+" "+quoteArgument(gpoName)+" "+quoteArgument(dirPath)+" "+quoteArgument(domainName);
		                	nativeLogger.log(Level.INFO, "Going to generate report using AdvGpoReports.Exe: domainName: "+domName+" dcName: "+pdcName+" gpoName: "+gpoName);
		                	result = (Hashtable)GenerateGpoReportOtherDomain(advGPOReport,domainDetails, errHdlr);
		                	// The native result is replaced by what handleExeTextFile parses from
		                	// the file; a non-empty map means the tool produced the report, and
		                	// any errors it wrote go into errHdlr.
		                	result = handleExeTextFile(gpoPathTxt,domainName,errHdlr,true);
		                	if(!result.isEmpty()){generatedByExe = true;}
                		}
                	}
                }
                // When the tool's output was used, errors recorded by the earlier native attempt
                // are not raised.
                if(!generatedByExe) {
                    handleError(errHdlr,domainName);
                }
            }
        }
        catch(Exception ex) {
            ex.printStackTrace();
            // The exception is printed and rethrown, so callers still see the failure.
            throw ex;
        }
        return result;
    }

    /**
     * Parses the ##-separated output written by native code or AdvGPOReports.exe and always
     * deletes the file afterwards. A field containing "Error: " is followed by severity, target,
     * code and message, stored in errHdlr under domainName with target and message joined. If that
     * line has fewer than four fields, the next line continues the target. With forRprt, an error
     * returns an empty map at once, while a data line yields DOMAIN_NAME, GPO_TARGET_PATH,
     * VER_FILE_NAME, GPO_VERSION and IS_HTML_GENERATED.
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

            // An empty file means nothing was written; the empty map is returned and the file
            // deleted in finally.
            if (file.length() == 0){
            	nativeLogger.log(Level.INFO, "AdvGpoReports.Exe: error file not filled");
            }
            else
            {
            	String s = bb.readLine();
            	// Example: "Error: ##SEVERE##GPO1##5##failed" splits into five fields and records
            	// severity SEVERE, code 5 and message "GPO1failed".
            	String[] error = s.split("##");
            	for(int i=0 ; i < error.length;i++)
        		{
        			if(error[i].contains("Error: "))
        			{
        				nativeLogger.log(Level.INFO, "AdvGpoReports.Exe: "+s);
        				// ++i inside the index consumes fields in place, so i ends on the last
        				// field read and the loop's own i++ moves past it.
        				String errorSeverity = error[++i];
        				String errorIn = error[++i];
        				// A short first line means the target text wraps: the second line is split
        				// and its first field appended, and reading continues in that line.
        				if(error.length < 4){
        					s = bb.readLine();
        					nativeLogger.log(Level.INFO, s);
        					error = s.split("##");
        					i = 0;
        					errorIn += error[i];
        				}
               				
        					// A missing code or message becomes "-", so a truncated line still
        					// yields an entry.
        					String errorCode = (i+1) < error.length ? error[++i] : "-";
        					String errorMessage = (i+1) < error.length ? error[++i] : "-";
        					errHdlr.setErrorList(domainName, errorSeverity, errorCode, errorIn+errorMessage);  
        					if(forRprt){
        						return errMap;
        					}
        			}
        			// Report data is read from the current position in five fixed fields; without
        			// forRprt, non-error fields are skipped.
        			if(forRprt){
            			errMap = new Hashtable<String, Object>();
                        errMap.put("DOMAIN_NAME",error[i++]);
                        errMap.put("GPO_TARGET_PATH",error[i++]);
                        errMap.put("VER_FILE_NAME",error[i++]);
                        // GPO_VERSION must be numeric; a parse failure is printed by the catch
                        // below and the partly filled map is returned.
                        errMap.put("GPO_VERSION",Integer.parseInt(error[i++]));
                        errMap.put("IS_HTML_GENERATED", error[i]);
                        // When IS_HTML_GENERATED is False, the next field, holding the reason, is
                        // logged.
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
       	 // The file is removed even after a parse failure, so each run reads only the file its
       	 // caller just created.
       	 if(file.exists())
       	 {
       		file.delete();
       	 }
        }
        return errMap;
    }

    /**
     * Wraps one argument in double quotes following the Windows command-line rules for
     * backslashes: those before a quote are doubled and the quote escaped, others stay as they
     * are, and trailing ones are doubled so they cannot escape the closing quote. Examples: a\"b
     * becomes "a\\\"b"; C:\dir\ becomes "C:\dir\\"; null becomes "null".
     */
    private static String quoteArgument(String arg) {
        String value = String.valueOf(arg);
        StringBuilder sb = new StringBuilder("\"");
        int backslashes = 0;
        for (char c : value.toCharArray()) {
            if (c == '\\') {
                // Backslashes are only counted here; how many get written depends on the character
                // that follows them.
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
        // Doubling the trailing run keeps the final quote unescaped: one trailing backslash is
        // written as two.
        for (int j = 0; j < backslashes * 2; j++) {
            sb.append('\\');
        }
        sb.append('"');
        return sb.toString();
    }

    private static native Hashtable<String, Object> GetPrimaryDC(Properties domainDetails, NativeError ne);


	
	public static Hashtable<String, Object> getPrimaryDC(String domainName) 
	{		
		Hashtable<String, Object> result = null;
		try{
			NativeError errHdlr = new NativeError();
			Properties domainDetails = getDomainDetails(domainName,Long.valueOf(1));
			// Returns null when the lookup or native call throws or handleError raises a SEVERE
			// domain entry; getPolicyStatus tests for null and for PDC_FLAT_NAME.
			result = GetPrimaryDC(domainDetails, errHdlr);
			handleError(errHdlr,domainName);
		}catch(Exception ex){
			ex.printStackTrace();
		}
		return result;
	}

	
	public static native boolean IsGpmcInstalled(NativeError errHdlr);

	public static boolean isGpmcInstalled() {
		// False when the native call throws; the NativeError is not read.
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
		Hashtable<String, Object> l = GetEventFromCollector(domainDetails, eventDetails,netAppDetails,ne);
		// Errors are only copied under ERROR_MESSAGE, domain first; nothing is thrown, unlike
		// getEventData.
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
		// The result is logged in full before the SEVERE check, so it appears in the log even when
		// the call then throws.
		handleError(errHdlr, domainName);
		return result;
	}

	
	
	private static native boolean IsFileExists(Properties domainDetails,String filePath,NativeError errHdlr);

	
	public static boolean isFileExits(String domainName,Long loginId,String filePath, String computerName)throws Exception{
		NativeError errHdlr = new NativeError();
		// Details come from the domain and computer name, so "WorkGroup" picks the computer's
		// workgroup properties; errors are not read.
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
		// The lookup runs only when isCAS is true; otherwise an empty list is returned.
		if(isCAS)
		{
			
			ArrayList attributeList = new ArrayList( Arrays.asList(new String[] {"cn","name","distinguishedName","protocolSettings","objectGUID","msExchOmaAdminWirelessEnable","mailNickName"}) );

			// The user name is escaped for the filter, so a name like a*b becomes a\2ab and cannot
			// widen the match.
			String searchString = "(&(objectCategory=person)(objectClass=user)(sAMAccountName="+escapeLdapFilterValue(userName)+"))";
			String ou = (String) domainDetails.get("DEFAULT_NAMING_CONTEXT");
			// The search starts at the default naming context, and only the first match is used
			// below.
			ArrayList<Properties> testResult = GetObjectsWithOutListener(domainDetails, CommonUtil.escapeDN(ou), attributeList, searchString, errHdlr);
			
			if(testResult.size()>0)
	 		{
				Properties test = testResult.get(0);
				// "Enabled" is added when protocolSettings exists and holds neither of the two
				// listed values, or when protocolSettings is absent but mailNickName is present;
				// the result is a one-element or empty list.
				if(test.containsKey("protocolSettings"))
				{
					ArrayList protocols = (ArrayList) test.get("protocolSettings");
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
				// The device search is skipped when msExchOmaAdminWirelessEnable holds "4";
				// otherwise devices are searched under the user's own DN.
				if(test.containsKey("msExchOmaAdminWirelessEnable") &&  ((ArrayList) test.get("msExchOmaAdminWirelessEnable")).contains("4") )
				{
				}
				else
				{
					searchString = "(objectclass=msexchactivesyncdevice)";				
					
					try 
					{
						// The user's DN comes from the stored object row rather than from the
						// directory search above; with no row the list stays empty.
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
							 		// Each device becomes a Properties holding Device Name and
							 		// Device ID where present.
							 		Properties resultMap = new Properties();
							 		Properties device = (Properties)result.get(i);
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
		// A null value stays null, and concatenating it into a filter yields the text "null".
		if(value == null)
		{
			return null;
		}
		StringBuilder sb = new StringBuilder();
		// Example: "a*(b)" becomes "a\2a\28b\29"; all other characters are copied unchanged.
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
		// analyzeName selects the query and the component number stored with the result: service,
		// service2 and service3 give 0 (service types 1 to 3), schedule 1, networkMap 2,
		// logonSession 3, processList 5, applications 6 with an empty list, owa 7, activeSync 8;
		// any other name runs a WMI query and gives 4.
		int component = 0;
		HashMap resultMap = new HashMap();
		Properties domainDetails = getDomainDetails(domainName,Long.valueOf(1));
		NativeError errHdlr = new NativeError();
		ArrayList result = null;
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
        	// The task lookup needs a SID; it comes from the stored user row and falls back to the
        	// user name itself when no row exists.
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
	        result = new ArrayList();
        	component = 6;
       }
       else
       {
    	   // The WMI query text comes from AccountLockoutUtil for this user; only Caption and
    	   // RunAsUser are read, with no exclusion rules.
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
		// Domain entry first, then workstation; the message goes under errorMessage and nothing is
		// thrown.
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
		// recentEventTime repeats fromTimeGenerated, and empty rule tables with the flag off mean
		// no exclusion rules are sent.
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
			nativeLogger.log(Level.INFO,"Time Taken by["+dcName+"] Native Mode ----> "+(y-x)/1000 +"."); 
			// Errors never throw here; the domain's message wins over the controller's under
			// errorMessage.
			if(nativeError.getErrorMessage(domainName)!=null){
				resultMap.put("errorMessage", nativeError.getErrorMessage(domainName));
			}else if(nativeError.getErrorMessage(dcName)!=null){
				resultMap.put("errorMessage", nativeError.getErrorMessage(dcName));
			}
		
		return resultMap;
	}

	
	private static native Hashtable GetEMCAuditSettings(Properties domainDetails, String cifsServer, NativeError errHdlr);

	
	public static HashMap<String,Object> getEMCAuditSettings(String domainName, String cifsServer)
	{
		// Errors and exceptions never propagate: a message goes under errorMessage, and an
		// exception leaves the map without a result entry.
		HashMap<String,Object> resultMap = new HashMap<String,Object>();
		try{
			NativeError nativeError = new NativeError();		
			Properties domainDetails = getDomainDetails(domainName,Long.valueOf(1));
			Hashtable result = GetEMCAuditSettings(domainDetails, cifsServer, nativeError);
			resultMap.put("result", result);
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
		// Only a SEVERE entry under the domain throws; entries under the UNC name are ignored.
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
		HashMap filter = ExcludeFilesHandler.getInstance().constructExcludeString(domainName, 0L);
		String[][] excludeRules = (String[][]) (String[][]) filter.get("excludeMap");
		int[][] excludeOpList = (int[][]) (int[][]) filter.get("excludeOperators");
		Boolean exclude_flag = ExcludeFilesHandler.getInstance().getExcludeFlag();
		
		Hashtable table = new Hashtable();
		long x = System.currentTimeMillis();
		// The OS version of the machine running this code, not of machineName, chooses between the
		// 2k8 and 2k3 readers through CommonUtil.isEvtQueryAble.
		String localWinVer = System.getProperty("os.version");
		
		eventDetails.put("computerName", machineName);
		eventDetails.put("recordNumber", 0L);
		eventDetails.put("eventIDArray", eventIDList);
		// A fixed machine type 65536 and record number 0 are sent, while the exclusion rules are
		// built for machine type 0.
		eventDetails.put("machineType", 65536L);
		eventDetails.put("recentEventTime", 0L);
		eventDetails.put("logFileName", "Security");
		eventDetails.put("excludeRules", excludeRules);
		eventDetails.put("excludeFlag", exclude_flag);
		eventDetails.put("filePath", filePath);
		eventDetails.put("excludeOpList", excludeOpList);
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
		nativeLogger.log(Level.INFO,"Time Taken by[" + machineName + "] Native Mode ----> " + (y-x)/1000+"."); 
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
		nativeLogger.log(Level.INFO,"Time Taken by["+machineName+"] Native Mode ----> "+(y-x)/1000 +".");
		// The domain's message wins over the machine's under errorMessage; nothing is thrown.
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
		// Same query-time scaling as get2k8EventData: 1500 becomes 1500001.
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
		// A uniqueId starting with "ps" selects the print-service DLL family; anything else uses
		// Security's.
		eventDetails.put("dllName",FetchMsEventData.getDllName(osVersion,null,machineType,uniqueId.startsWith("ps")?"ps":"Security",null,computerName));
		Hashtable table = Watch2k8EventLog(domainDetails, eventDetails,null,nativeError);
		long y = System.currentTimeMillis();		
		HashMap<String,Object> resultMap = new HashMap<String, Object>();
		resultMap.put("result", table);
		// netApp details are passed as null above; errors are returned under errorMessage, domain
		// first.
		if(nativeError.getErrorMessage(domainName)!=null){
			resultMap.put("errorMessage", nativeError.getErrorMessage(domainName));
		}else if(nativeError.getErrorMessage(computerName)!=null){
			resultMap.put("errorMessage", nativeError.getErrorMessage(computerName));
		}
		nativeLogger.log(Level.INFO,"Time Taken by["+computerName+"] Real Time in ADHandler ----> "+(y-x)/1000 +".");
		return resultMap;
	}


    public static native java.util.Hashtable FindDC(java.util.Properties properties,NativeError nativeError,java.util.ArrayList arrayList);

	public static java.util.Hashtable findDC(String domainname, java.util.ArrayList list) throws Exception {
		
		 NativeError errHdlr=new NativeError();
		 
		 java.util.Properties domainDetails = ADHandler.getDomainDetails(domainname, Long.valueOf(1L));
		java.util.Hashtable map = new java.util.Hashtable();		 
		map = FindDC (domainDetails,errHdlr,list);
		String error="";
		// errorfromdc is "" when nothing was recorded; the last element of list is consulted only
		// when the domain has no message, and an empty list then throws.
		if(errHdlr.getErrorMessage(domainname)!=null){
			error=errHdlr.getErrorMessage(domainname);
			 }
			else if(errHdlr.getErrorMessage(list.get(list.size()-1))!=null){
                  error=errHdlr.getErrorMessage(list.get(list.size()-1));
		          }
		map.put("errorfromdc",error); 
		
		
        return map;
    }

	public static native java.util.Hashtable RSOPPrintHandler(java.util.Properties properties,java.lang.String string,NativeError nativeError,int i);

	public static java.util.Hashtable rsopPrintHandler(String domainname, String dcName,int pingId) throws Exception {
		
		 NativeError errHdlr=new NativeError();
		
		 java.util.Properties domainDetails = ADHandler.getDomainDetails(domainname, Long.valueOf(1L));
	
		java.util.Hashtable map = new java.util.Hashtable();		 
		// pingId is passed as the native's int argument; the error text goes under "error", ""
		// when none.
		map = RSOPPrintHandler(domainDetails,dcName,errHdlr,pingId);
        String error="";
        if(errHdlr.getErrorMessage(domainname)!=null)
						 {
						error=errHdlr.getErrorMessage(domainname);
					     }
		
		else if(errHdlr.getErrorMessage(dcName)!=null){
			  error=errHdlr.getErrorMessage(dcName);
		
		}
	     map.put("error",error); 
		
        return map;
    }

    
	public static native java.util.ArrayList GetExchangeCallerUserName(java.util.Properties properties,NativeError nativeError,String computerName, String xmlQuery);

	public static java.util.ArrayList getExchangeCallerUserName(String domainName, String computerName, String xmlQuery) {
		java.util.ArrayList retList = new java.util.ArrayList();
        // Returns an empty list when the lookup or native call throws; native errors are not read.
        try {
			java.util.Properties domainDetails = ADHandler.getDomainDetails(domainName, Long.valueOf(1L));
			NativeError errHdlr=new NativeError();
			retList = GetExchangeCallerUserName(domainDetails, errHdlr, computerName, xmlQuery);
		} catch (Exception e) {
			e.printStackTrace();
		}

        return retList;
    }

   
	private static native boolean AuthenticateUser(String dc_name,String domain,String userName,String passWord,String ldap_ssl, String defaultNamingContext);

	/**
	 * Checks a sign-in against a reachable domain controller; synchronized, so one check runs at a
	 * time across the class. It records the SSL choice as ldapSSL, tries getValidDcName, then
	 * retries the controller search with the user's credentials in domainDetails, then falls back
	 * to the first listed controller. With no controller it throws LoginException carrying the
	 * domain's native message; otherwise it returns the native result.
	 */
	public static synchronized boolean authenticateUser(java.util.Properties domainDetails, String domainName, String loginName, String password,String isSSL) throws Exception {

		boolean result = false;
		// Only the exact string "true" enables SSL; "TRUE" or any other value gives false, and a
		// null isSSL throws NullPointerException.
		if(isSSL.equals("true"))
		{
			domainDetails.put("ldapSSL", "true");
		}else{
			domainDetails.put("ldapSSL", "false");
		}
			
		logger.log(Level.INFO, "authenticateUser invoked");
		
		// getValidDcName prints and swallows its own exceptions, returning null, which leads to
		// the credential-based retry below.
		String serverName = getValidDcName(domainDetails);
		String defaultNamingContext=domainDetails.getProperty("DEFAULT_NAMING_CONTEXT");
		if (serverName != null)
            result = ADHandler.AuthenticateUser(serverName,domainName, loginName, password,isSSL, defaultNamingContext);
		else {
			// The user's name and password are written into domainDetails before the second search
			// and remain there afterwards.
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
			if (serverName == null) {
			  throw new LoginException(errHdlr.getErrorMessage(domainName));
			
			}
			
			result = ADHandler.AuthenticateUser(serverName,domainName, loginName, password,isSSL, defaultNamingContext);
		}
		
		return result;
		
    }

	/**
	 * A directory user's sign-in check, as authenticateUser, with its outcome as Properties:
	 * IsAuthenticated "true" or "false", and on failure Status, the resource key of the reason
	 * (no domain controller reachable, or a wrong name or password). Without domainDetails the
	 * domain's configuration is read; without isSSL the domain's ISSSL setting is used.
	 */
	public static Properties DomainUserADAuth(Properties domainDetails, String domainName, String loginName, String password, String isSSL) throws Exception {
		Properties details = domainDetails != null ? domainDetails : DomainHandler.getUnAuthenticatedDomainDetails(domainName, "DOMAIN_DNS_NAME", "DOMAIN_FLAT_NAME");
		// Without isSSL the ISSSL entry decides: only a Boolean TRUE gives "true", so a String
		// "true" or a missing entry gives "false".
		String ssl = isSSL != null ? isSSL : String.valueOf(Boolean.TRUE.equals(details.get("ISSSL")));
		Properties status = new Properties();
		boolean authenticated = false;
		// A false result sets the invalid-login key; a true result leaves Status unset.
		try {
			authenticated = authenticateUser(details, domainName, loginName, password, ssl);
			if (!authenticated) {
				status.setProperty("Status", "adssp.login.common.error.invalid_login");
			}
		} catch (LoginException e) {
			status.setProperty("Status", "adssp.error.native.domainutil.servers_not_operational");
		}
		status.setProperty("IsAuthenticated", String.valueOf(authenticated));
		return status;
	}

	public static native void CopyNetAppEvtFiles(java.util.Properties domainDetails,java.util.HashMap<String,Object> hm,Properties netAppDetails,NativeError ne) ;

	public static void copyNetAppEvtFiles(java.util.Properties domainDetails,String dcName, long recordNumber, int[] eventIDList, long machineType, String osVersion, long recentEventTime,Properties netAppDetails,String objectGuid,Integer count) throws Exception{
		HashMap<String, Object> eventDetails = new HashMap<String, Object>();
		NativeError ne =new NativeError();
		String domainName = domainDetails.getProperty("DOMAIN_NAME");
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
		// The copy gets the record number, GUID and count along with the usual event keys; errors
		// recorded by native code are not read.
		CopyNetAppEvtFiles(domainDetails,eventDetails,netAppDetails,ne);
	}

	
	public static native String DeleteGPO(String exeName,String DsPath, String DsPath1,String Uid, String Host, java.util.Properties domainDetails,NativeError nativeError,String advGPOReportsLogDir);

	public static boolean deleteGPO(String useGPOExe, String domainName, String gpoDsPath, String gpoDcDsPath, String gpoGuid, String pdc) throws Exception {
		boolean res=false;
		NativeError errHdlr=new NativeError();
		java.util.Properties domainDetails = ADHandler.getDomainDetails(domainName, Long.valueOf(1L));
		String advGPOReports = System.getProperty("server.dir");
		
		String r= DeleteGPO(useGPOExe, gpoDsPath, gpoDcDsPath, gpoGuid, pdc, domainDetails, errHdlr, advGPOReports);
		// Only the exact result "Success" counts; a null result throws NullPointerException.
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
				
			// res 1 selects AddedMembers, any other value RemovedMembers; a null or empty native
			// map gives an empty list.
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
			// Status goes into the first entry only: the machine's message, or the success
			// resource key. An empty result makes get(0) throw; that is printed and the list
			// returned as it stands.
			Properties dcProp = securityProp.get(0);
			if(errHdlr.getErrorMessage(machineName)!=null)
					{
						 dcProp.put("ErrorCode",errHdlr.getErrorMessage(machineName));
					}
				else{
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
			// Registry path of a service's parameters: instanceName Foo gives
			// System\CurrentControlSet\Services\Foo\Parameters.
			String regPath = "System\\CurrentControlSet\\Services\\"+instanceName+"\\Parameters";
			java.util.Properties domainDetails = ADHandler.getDomainDetails(domainName, serverName);
			Hashtable result = GetRegistryParameterDetails(serverName, domainDetails, regPath, paramName, isString, nativeError);
			resultMap.put("result", result);
			Hashtable errors = nativeError.getErrors();
			// Every error entry, whatever its key, is returned as one table under errorMessage.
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
			// LDAP_PORT is stored as text, so 636 becomes "636"; a null ldapPort throws and the
			// method returns null.
			domainDetails.put("LDAP_PORT",Integer.toString(ldapPort.intValue()));
			list = ADHandler.GetObjectsWithOutListener(domainDetails,CommonUtil.escapeDN(objectDN),attributeList,searchString,errHdlr);
			if(errHdlr != null) {
				handleError(errHdlr,domainName);
			}
		} catch (Exception e) {
            e.printStackTrace();
		}
		return list;
	}

	
	public static Properties getObjectProperties(String domainName, Integer ldapPort, String objDN,ArrayList attributeList,String serverName) throws Exception {
		NativeError errHdlr = new NativeError();
		java.util.Properties domainDetails = getDomainDetails(domainName,serverName);
		// Both port and server are set on the details, so the read targets that server and port;
		// SEVERE domain entries throw.
		domainDetails.put("LDAP_PORT", Integer.toString(ldapPort.intValue()));
		domainDetails.put("SERVER_NAME", serverName);
		Properties properties = GetObjectProperties(domainDetails,CommonUtil.escapeDN(objDN),attributeList,errHdlr);
		if(errHdlr != null) {
			handleError(errHdlr,domainName);
		}
        return properties;
	}

	/**
	 * Case-insensitive "WorkGroup" gives the server's workgroup properties plus SERVER_NAME; any
	 * other domain ignores serverName and uses the configured details with id 1. A null domainName
	 * throws NullPointerException.
	 */
	private static Properties getDomainDetails(String domainName,String serverName) throws Exception {
		java.util.Properties properties = new Properties();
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
		// "-" is returned when the lookup throws; native errors are only logged.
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
		// Always treats the machine as a workgroup computer; the log file carries its name, e.g.
		// advGPOReportsLog_FS1.txt, and is parsed and deleted after the native call as in
		// getPolicyStatus.
		Properties domainDetails = WorkGroupHandler.getWorkGroupProps(machineNameObject);
		domainDetails.put("SERVER_NAME", machineNameObject);
		String textFile = System.getProperty("server.dir")+ File.separator + "logs" + File.separator + "advGPOReportsLog_"+machineNameObject+".txt" ;
		File file = new File(textFile);
		file.createNewFile();
		// Fixed arguments: server type "FS", the NTFS flag "false" and server.dir as the folder
		// path.
		ret = GetSAPolicyStatus(domainDetails, saSection, saSubSection, nativeError, serverType, auditWriter, "false", advGPOReports, machineNameObject);
		handleExeTextFile(textFile,machineNameObject,nativeError, false);
		if(nativeError.getErrorMessage(machineNameObject)!=null){
			ret.put("Errors",nativeError.getErrorMessage(machineNameObject));
		}
		// As in getPolicyStatus, only an entry under the literal key "PolicyStatus" can throw
		// here.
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
			 // A native error for the domain returns false, so a failed search is not reported as
			 // a deletion.
			 if(errHdlr.getErrorMessage(domainDetails.get("DOMAIN_NAME"))!=null){
				return false;
			}
			// Only a clean search that finds no rows reports the object as deleted; an exception
			// also returns false.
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
		// Returns the native "Error" value as an int, or -1 when the map is null or has no Error
		// entry; a non-numeric value throws NumberFormatException. stopService and deleteService
		// below work the same way.
		Hashtable<String,Object> startServiceMap = ManageAgentService(computerName, userName, password, serviceName,domainName, 1);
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
		// Returns the raw native map for a query, without interpreting its Error entry.
		return ManageAgentService(computerName, userName, password, serviceName,domainName, 4);
	  }

	  
	  public static ArrayList getAgentRegistry(String computerName, String userName, String password,String registryPath, String domainName) 
	  { 
		// Returns null when the native call throws; no NativeError is passed to native code.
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

	/**
	 * Writes the logon agent's customization (customProps: server, port, images and their
	 * destinations on the computer's ADMIN$ share) into the registry of the computer of the domain;
	 * gives the status's resource key. The customization task passes false for the flag.
	 */
	public static native String UpdateRegistry(String computerName, Properties customProps, String domainName, boolean flag);

	public static native void SetMail(String string);

   	public static void setMail(String directory){
		try
		 {
			 // Only Exception is caught, and it is logged without its details; the directory is
			 // passed through unchanged.
			 SetMail(directory);
		 }catch(Exception ex){
			 logger.log(Level.INFO,"exception while writing file");
		 }
	}

	
	public static native void RemoveConf(String string);

   	public static void removeConf(String directory){
		try
		 {
			 RemoveConf(directory);
		 }catch(Exception ex){
			 logger.log(Level.INFO,"exception while removing conf");
		 }
	}

    
    /**
     * Every member is static, so the private constructor keeps the class from being instantiated.
     */
    private ADHandler() {
        super();
    }

	
    public static native java.util.Hashtable EvtEMCSequentialRead(java.util.Properties properties,java.util.HashMap<String, Object> hm, Properties netAppDetails,NativeError ne);

	
	public static java.util.Hashtable<String, Object> evtEMCSequentialRead(java.util.Properties domainDetails, String dcName, long recordNumber, long timeGenerated, int[] eventIDList, String windowsFolder , long machineType, String osVersion, Properties netAppDetails) throws Exception{
		NativeError ne =new NativeError();
		HashMap<String, Object> eventDetails = new HashMap<String, Object>();
		String domainName = domainDetails.getProperty("DOMAIN_NAME");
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
		nativeLogger.log(java.util.logging.Level.INFO, "Time Taken by["+dcName+"] Native Mode ----> "+(y-x)/1000+".");
		// Same error split as getEventData for the two listed types; timeGenerated is sent as
		// recentEventTime and windowsFolder as systemDir.
		if(MachineTypeUtil.checkMachineTypeExists(machineType,Arrays.asList(256L, 131072L))){
			if(ne.getErrorMessage(domainName)!=null){
				l.put("ERROR_MESSAGE",ne.getErrorMessage(domainName));
			}else if(ne.getErrorMessage(dcName)!=null){
				l.put("ERROR_MESSAGE",ne.getErrorMessage(dcName));
				Hashtable error=ne.getError(dcName);
				l.put("ERROR_CODE",error.get("ERROR_CODE"));
			}
		}else{
			if(ne.getErrorMessage(domainName)!=null){
				handleError(ne,domainName);
			}else{
				handleError(ne,dcName);
			}
		}
		return l;
	}

	
	 public static NativeError impersonateAndCalldoAction(Impersonatable impersonatable) throws Exception{
		 NativeError errHdlr=new NativeError();
		 Properties domainDetails = ADHandler.getDomainDetails(impersonatable.getDomainName(), Long.valueOf(1L));
		 // Details for the impersonatable's domain with id 1 supply the credentials; the
		 // NativeError is returned unread for the caller.
		 ADHandler.ImpersonateAndCallDoAction(domainDetails, impersonatable,errHdlr);
		 return errHdlr;
	 }

	
	 public static void getFilesAndFoldersWithoutImpersonation(String domainName,String directoryPath,NativeListener listener) throws Exception{
		 NativeError errHdlr=new NativeError();
		 // Uses id 0 for the details lookup, while most wrappers here use 1 or a caller-supplied
		 // id.
		 GetFilesAndFoldersWithoutImpersonation(getDomainDetails(domainName, 0L),directoryPath,listener,errHdlr);
		 handleError(errHdlr,domainName);
	 }

	 public static native void GetFilesAndFoldersWithoutImpersonation(java.util.Properties domainDetails, String path,NativeListener listener,NativeError ne);

	 public static Hashtable getFolderPermissionsWithoutImpersonation(String folderPath) throws Exception{
		 NativeError errHdlr=new NativeError();
		 Hashtable ht=GetFolderPermissionsWithoutImpersonation(folderPath,errHdlr);
		 handleError(errHdlr,null);
		 return ht;
	 }

	 public static native Hashtable GetFolderPermissionsWithoutImpersonation(String path, NativeError ne);

	 public static native boolean IsDomainJoined(String machineName, String userName, String password, NativeError errHdlr);

	 public static boolean isDomainJoined(Object machineNameObject, String userName,String password, NativeError errHdlr){
		 // The machine name must be a String; any other type throws ClassCastException, and
		 // getComputerVersion below casts the same way.
		 String machineName =(String)machineNameObject;
		 boolean isDomainJoined = IsDomainJoined(machineName, userName,password, errHdlr);
		 return isDomainJoined;
	 }

	 public static native String GetComputerVersion(String machineName, String userName, String password, NativeError errHdlr);

	 public static String getComputerVersion(Object machineNameObject, String userName,String password, NativeError errHdlr){
		 String machineName =(String)machineNameObject;
		 String version = GetComputerVersion(machineName,userName,password, errHdlr);
		 return version;
	 }
}
