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

/**
 * This class is used as an interface to the ADSMSecurity native library.
 * All calls to the library are made here.
 */

public final class  ADHandler {
    private static AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle();
    
    /**
     * Native, AD management and delegation messages each use their own named logger, so each can
     * be configured separately.
     */
    private static Logger nativeLogger = Logger.getLogger("ADSMLogger");
    private static Logger admangLogger = Logger.getLogger("ADMangLogger");
    private static Logger delegLogger = Logger.getLogger("DelegLogger");
    
    private static Logger logger = Logger.getLogger(ADHandler.class.getName());

    private static final String LIBRARY_NAME="ADSMSecurity";
    private static final String MANAGED_LIBRARY_NAME="ADSMManaged";

    private static ADHandler handler=null;
    
    private static boolean dllLoaded = false;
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
            // The library must be loaded before InitializeClassIDs runs, because that native call
            // needs the library to be linked first. The catch below takes only Exception, so a
            // load failure (UnsatisfiedLinkError is an Error) escapes the static initializer, and
            // the class then fails to initialise.
            System.loadLibrary(LIBRARY_NAME);
            logger.log(Level.INFO,"Calling Initialize classIDs from java in Static Block..");
            logger.log(Level.INFO,"Build Number : "+CommonUtil.getBuildNumber());
            // This must run once, before any native method calls back into Java, so that the
            // native side holds the member IDs it uses for those callbacks. CleanupClassIDs
            // releases them.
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
			// A null level from the store, or any other exception, is caught here, and the method
			// then returns false. The comparison ignores case, so "debug" also counts.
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
        Level l = null;
        
        // Native level codes are 1 for INFO, 2 for WARNING and 3 for FINE. Any other code leaves
        // the level null.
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
		Level l = null;
        
        // Same level mapping as log, but messages go to the AD management logger so they can be
        // configured apart from native messages.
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
		Level l = null;
        
        // Same level mapping as log, routed to the delegation logger.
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
   public static native String GetOWAMetabasePath(String serverName,Properties domainProperties,ArrayList<String> list,String userName,NativeError err);
   public static native  Properties GetOWALoggingInfo(String serverName,Properties domainProperties,ArrayList list,NativeError err);
   public static native void SetLogProperty(String serverName, Properties domainProperties,ArrayList list,String editPath,NativeError err);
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
       // Any native error is left in the caller-supplied err, and this wrapper does not check it.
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
       SetLogProperty(serverName,domainProperties,list,editPath,err);
   }
   /**
	 * Get error message from native call
	 * @param int error code
	 * @return String
	 */
   public static String getErrorMessage(int ecode)
   {
    String strerror = GetErrorMessage(ecode);
    return strerror;
   }
   
   /**
    * <p>This will fetch the log file names from server</p>
    * @return ArrayList : each index will contain the details of a log file
    */
   public static ArrayList<HashMap<Object,Object>> getLogFileNamesNative(String dcName,String dataBaseServerName,String dbName,String name,String password,String folderName,boolean readfilesize,NativeError ne)
   {              
     // Returns the native list as is. Each element holds the details of one log file, and errors
     // are recorded in ne.
     ArrayList arrLogfileNames = GetLogFileNamesNative(dcName,dataBaseServerName,dbName,name,password,folderName,readfilesize,ne);
   	  return arrLogfileNames;   
   	 }
   
   /**
    * <p>This will copy a log file from server</p>
    */
  public static void copyLogFileNative(String strlogFileName,String domainserver,String dlogin,String dpswd,String innerFolderName,String outerFolderName, NativeError ne) throws Exception
  {
	  // Errors may arrive both as a thrown exception and as entries in ne, and the caller must
	  // check both.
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
		String type = null;
		// Exceptions are only printed, and the method then returns null. The error holder is never
		// read, so native errors do not reach the caller.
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
		// Exceptions and native errors are not passed on to the caller, even though throws is
		// declared.
		try{
			NativeError errHdlr = new NativeError();
			SetServiceStartupType(serviceName,type,errHdlr);
		}
		catch(Exception e){
			e.printStackTrace();
		}
	}

    public static native ArrayList GetWindowsDirectory(String machineName,Properties userCredentailsMap,String[] attribute,String wmiClassname,Hashtable tabel,long direcFlag,int isGPO,String removeneededString[][],int[][] excludeKeyValue,boolean exclude_flag,NativeError errHdlr);

    public static native ArrayList SecurityLogInfo(Properties domainProperties,String machineName,NativeError nh);

	public static native ArrayList GetAdditionalLogDetail(Properties domainProperties,String machineName,NativeError nh);

	private static native Properties GetSharesForServer(Properties domainProperties, NativeError nh,String machineName, boolean hidden);

	public static Properties getSharesForServer(String machineName, String dcName)throws Exception
	{
		// Domain details are looked up with the fixed entity ID 1.
		Properties domainDetails = getDomainDetails(machineName, Long.valueOf(1L));
		return getSharesForServer(domainDetails, machineName, dcName);
	}
	public static Properties getSharesForServer(Properties domainDetails,String machineName, String dcName) throws Exception {
        
        NativeError errHdlr = new NativeError();
        
        String takeHiddenShares = ADSMPersUtil.getSyMParameter("TakeHiddenShares");
        Boolean hiddenShares = false; 
        
        // Hidden shares are read only when the parameter is exactly "true", which is
        // case-sensitive. A missing parameter or any other value leaves them excluded.
        if(takeHiddenShares != null && "true".equals(takeHiddenShares)){
            hiddenShares = true;
        }
        
        Properties shareList = GetSharesForServer(domainDetails, errHdlr, dcName,hiddenShares);
        // The native call was given dcName as its machine. If an error was recorded under
        // machineName, it is handled under that key. Otherwise the error holder is handled under
        // dcName.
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
        // Errors are not raised here. The first message found goes into the result under
        // "errorCode". Lookup order is machineName, then dcName, then the UNC form: the Java
        // literal "\\\\" is two backslashes, so dcName "dc1" is looked up as \\dc1.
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
        String returnCode = "";
        try {
            Properties domainDetails = null;
            NativeError err = new NativeError();
            // A workgroup has no domain controller. Its properties come from the workgroup record,
            // with an empty DC list and the machine name standing in as DOMAIN_NAME.
            if(isWorkgroup){
            	domainDetails = WorkGroupHandler.getWorkGroupProps(domainId);
            	domainDetails.put("DOMAIN_CONTROLLER_LIST",new ArrayList());
            	domainDetails.put("DOMAIN_NAME",machineName);

            }else
            {
            	domainDetails = getDomainDetails(domainName, Long.valueOf(1L));
            }

            boolean success = AgentInstallUninstall(domainDetails, machineName, commandStr, isWorkgroup, err);
            
            if (success) {
                returnCode = "0";
            } else {
                // The return codes are "0" on success, the literal string "null" when no error was
                // recorded for machineName, and otherwise that machine's ERROR_CODE. If an
                // exception is thrown, the method returns the initial empty string.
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
            // Any native error stays in err and is not reported. The caller only sees false, both
            // on failure and on any exception.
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
            // As with copyFile, the error details are dropped, and both failure and exception
            // yield false.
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
	            osType = getOsType(domainDetails, machineName,isWorkgroup, err);
	            result.put("OSType", osType);
	            // The error code prefers the one recorded under domainName, then the one under
	            // machineName, and otherwise the string "null". If an exception is thrown before
	            // these puts, the returned map is empty.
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
		// The exclude filter supplies two parallel arrays, read under "excludeMap" and
		// "excludeOperators". They go to the native call together with the global exclude flag.
		HashMap excludefileFilter = ExcludeFilesHandler.getInstance().constructExcludeString(domainName,direcFlag);
    	String [][]removeneededString = (String[][]) excludefileFilter.get("excludeMap");
		int[][] excludeKeyValue= (int[][])excludefileFilter.get("excludeOperators");
		Boolean exclude_flag = ExcludeFilesHandler.getInstance().getExcludeFlag();
    	// Time taken and row count of the WMI data collection are logged below.
    	long x = System.currentTimeMillis();
				
		ArrayList arrWinProp = GetWindowsDirectory(machineName,domainDetails,attribute,wmiClassname,tabel,direcFlag,isGPO,removeneededString,excludeKeyValue,exclude_flag,errHdlr);   							
	
    	long y = System.currentTimeMillis();
    	if(arrWinProp != null){
    	nativeLogger.log(Level.INFO,"Total rows count ["+machineName+"] WMI Mode----> "+arrWinProp.size()+".");
    	}
    	// Integer division truncates to whole seconds, so 1999 ms is logged as 1. The row count
    	// above is logged only when the native call returned a list.
    	nativeLogger.log(Level.INFO,"Time Taken by["+machineName+"] WMI Mode----> "+ ((y-x)/1000)+".");
    	
		nativeLogger.log(Level.INFO,"WMI ERROR -> "+errHdlr);
    	// This runs after the timing and error logging, so those entries are written whatever
    	// handleError does.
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
		// The error holder is created locally and never read, so native errors do not reach the
		// caller.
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
	    // The Properties created above is replaced by the native result. Errors are only logged,
	    // never raised.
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
		// Errors recorded while creating the folder are handled under domainEntity before the
		// result is returned.
		handleError(nH,domainEntity);
	    return retVal;
	}
	
	public static NativeError createFolder(String domainEntity,Long domainEntityID,String domainDN,String sid,String uid,ArrayList aceList,long flag) throws Exception
	{
		NativeError nH = new NativeError();
		Properties prop=getDomainDetails(domainEntity,domainEntityID);
		boolean retVal = CreateFolderAll(prop,domainDN,aceList,flag,nH);
		if(retVal){
			// Permissions are applied only after the folder was created, here with a null ACE
			// list. Errors from both native calls build up in the same NativeError, which goes
			// back to the caller unchecked.
			SetFolderPermission(prop,null,flag,domainDN,nH);
		}
		return nH;
	}
	public static void createFileFolder(String domainEntity,Long domainEntityID,String domainDN,String sid,String uid) throws Exception
	{
		// Creates the folder with an empty ACE list and a fixed inherit flag. Any error the holder
		// collected is handled under domainEntity.
		NativeError nH = createFolder(domainEntity, domainEntityID, domainDN, sid, uid,new ArrayList(),536870912);
		handleError(nH,domainEntity);
	}
	
	public static boolean moveFolder(String domainEntity,Long domainEntityID,String oldName,String newName) throws Exception
	{
		NativeError nH = new NativeError();
	    boolean retVal = false;
	    Properties prop=getDomainDetails(domainEntity,domainEntityID);	    
	    retVal = MoveFolder(prop,oldName,newName,nH);
	    // Errors recorded during the move are handled under domainEntity before the result is
	    // returned.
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
	    // The returned NativeError is not inspected here, so the caller has to check it for share
	    // failures.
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
	    // As with shareFolder, the caller must inspect the returned error holder.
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
	    NativeError errHdlr = new NativeError();
		logger.log(Level.INFO,"ADHandler ADHandler ADHandler ADHandler ");
    	// The error holder is local and discarded, so only the returned ID is visible.
    	return GetLocaleID(primarylangId, sublangId, errHdlr);
	}

	private static native Properties GetObjectProperties(Properties userCredentailsMap,String objectDN, ArrayList objectAttributes,NativeError nh);

	public static Properties getObjectProperties(String domainEntity, Long domainEntityID,String objectDN, ArrayList objectAttributes,String dcName) throws Exception
	{
	    NativeError errHdlr = new NativeError();
	  // The DN is escaped before the native lookup. Passing dcName makes DomainHandler pick the
	  // configuration for that specific domain controller. The error holder is always handled
	  // under domainEntity.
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
	    // Same lookup as above, but using the default domain configuration rather than a chosen
	    // DC.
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
	    // Unlike the DN variants, the GUID is passed through without escaping.
	    Properties properties = GetObjectFromGUID(DomainHandler.getConfiguredValues(domainEntity, domainEntityID,dcName),objectGUID, objectAttributes,errHdlr);
		if(errHdlr != null){
			handleError(errHdlr,domainEntity);
		}
		return properties;
	}
	
	public static void getValidDomains() throws Exception
	{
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
		// Every domain-detail lookup in this class that takes an entity name and ID goes through
		// this method.
		return DomainHandler.getConfiguredValues(domainEntity,domainEntityID);
	}

}
