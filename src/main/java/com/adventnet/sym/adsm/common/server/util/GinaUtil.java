/*
 * Keeps per-computer login-agent records in AgentComputerDetails, keyed by object GUID, and pushes
 * install, reinstall, uninstall, customize or MFA-enforcement actions to client machines.
 * installPackage routes on the OS text in the machine Properties: Mac hosts get a shell script run
 * over SSH, Windows hosts get a remote msiexec uninstall and then an MSI install through
 * performAction and postAction, and supported Linux hosts go to AgentTaskExecutor. Each path
 * writes its outcome (status key, time, version, OS type) back into the caller's Properties, which
 * addOrUpdateComputer or addComputer can then persist through the strLdap-to-strColumn mapping.
 * Raw Windows executor output and codes become resource keys through the two
 * getLocalizedStringStatus overloads. Agent customization values come from
 * getAgentCustomizationParams, where licensing can switch off the link and tile settings.
 */
package com.adventnet.sym.adsm.common.server.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.UpdateQuery;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.common.server.DomainUtil;
import com.adventnet.sym.adsm.common.server.NativeException;
import com.adventnet.sym.adsm.common.server.i18n.AdventNetResourceBundle;
import com.adventnet.sym.adsm.common.server.i18n.ResourceBundleMgr;
import com.adventnet.sym.adsm.common.server.ssh.SSHUtil;
import com.calvodex.ads.fw.agent.installation.InstallationUtil;
import com.calvodex.ads.fw.agent.installation.WindowsHandler;
import com.calvodex.ads.fw.jni.ADSNativeHandler;
import com.calvodex.ads.fw.util.JSONUtil;
import com.calvodex.adssp.server.admin.AccessURLHandler;
import com.calvodex.adssp.server.agent.AgentTaskExecutor;
import com.calvodex.adssp.server.configuration.logonagent.util.LogonAgentUtils;
import com.calvodex.adssp.server.license.LicenseManager;
import com.calvodex.adssp.server.util.StringUtil;

import java.io.File;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Every member is static, so the class holds no per-instance state; the static fields below are
 * shared by all callers and threads.
 */
public class GinaUtil
{
	private static Class className = GinaUtil.class;
	/**
	 * A named logger rather than one tied to this class, so these messages go to the same logger
	 * as any other code that asks for this name.
	 */
	private static Logger logger = Logger.getLogger("ADSAgentInstall");//No I18N
	
	/**
	 * Parallel to strColumn: the Properties key at index i supplies the AgentComputerDetails
	 * column at the same index in strColumn, e.g. GENERATED_ACCESS_KEY fills ACCESS_KEY and
	 * installedTime fills AGENT_INSTALLED_ON. Both arrays hold 16 entries, and an entry added to
	 * one must go in at the same position in the other.
	 */
	public static String[] strLdap = new String[]{"objectGUID","sAMAccountName","computerIP","dNSHostName","domainName","distinguishedName",
                                                        "installedTime","version","installStatus","statusList","remoteExecId","isMachineMFAEnforced","osType","AGENT_ID","GENERATED_ACCESS_KEY","versionNumber"};//No I18N
	
	/**
	 * Also walked on its own by updateComputerTable, which reads these names straight from a Row,
	 * so they must match the table's column names exactly.
	 */
	public static String[] strColumn = new String[]{"OBJECT_GUID","COMPUTER_NAME","COMPUTER_IP","DNS_NAME","DOMAIN_NAME","COMPUTER_DN",
                                                      "AGENT_INSTALLED_ON","AGENT_VERSION","INSTALL_STATUS","STATUS_LIST","REMOTE_EXECUTOR_ID","IS_MFA_ENFORCED","OS_TYPE_ID","AGENT_ID","ACCESS_KEY","AGENT_VERSION_NUMBER"};//No I18N
	
	/**
	 * Callers' installAction values are compared with these names using equalsIgnoreCase, so
	 * "install" and "INSTALL" both match INSTALL_ACTION.
	 */
	public static final String INSTALL_ACTION = "Install";//No I18N
	public static final String REINSTALL_ACTION = "Reinstall";//No I18N
	public static final String UNINSTALL_ACTION = "Uninstall";//No I18N
	
	public static final String RESPONSE_CODE = "RESPONSE_CODE";//No I18N
	/**
	 * Key of the status string in the JSON built by getLocalizedResponse, read again by
	 * performAction and postAction.
	 */
	public static final String INSTALLATION_STATUS = "INSTALLATION_STATUS";//No I18N
	/**
	 * File name of the Windows installer: taken from the server's bin folder, copied to the
	 * target's ADMIN$\system32 share and passed as the install file location.
	 */
	public static final String WINDOWS_MSI_AGENT = "ADSelfServicePlusClientSoftware.msi";//No I18N
	private static String installRemoteLocation = "C" + ":\\" + "\\" + "windows" + "\\" + "installer" + "\\" + "ADSelfServicePlusClientSoftware.msi";//No I18N
	/**
	 * Label handed to InstallationUtil.getAgentDetails when the class loads; the Properties it
	 * returns supply the AGENT_ID used by performAction.
	 */
	public static final String WINDOWS_CLIENT_SOFTWARE = "Windows Client Software";//No I18N
	/**
	 * Filled once in the static block and only read afterwards, so all Windows pushes share the
	 * same agent details.
	 */
	private static Properties winAgentProperties = null;
	/**
	 * Matched as lowercase substrings of the OS text, so "CentOS Linux 7" matches through
	 * "centos".
	 */
	public static final String[] SUPPORTED_LINUX_DISTROS = {"ubuntu","centos","fedora","redhat"}; //No I18N
	static
	{
		// Runs once when the class is first initialized; an exception thrown here makes the class
		// fail to initialize, which Java reports as ExceptionInInitializerError.
		winAgentProperties = InstallationUtil.getAgentDetails(WINDOWS_CLIENT_SOFTWARE);
	}
	/**
 	  * Method to add a row to the AgentAuditActions table
 	  * @return Long, AGENT_ACTION_ID
 	  */
	public static Long addToAgentAuditActions(Long loginId, String installType)
	{
		// Stays null when persisting fails, because every exception is only printed, so callers
		// must cope with a null action ID.
		Long ret = null;
		try
		{
			DataObject dataObj = CommonUtil.getPersistenceLite().constructDataObject();
			Row r = new Row("AgentAuditActions");//No I18N
			r.set("TYPE",installType);//No I18N
			// TIME is stored as epoch milliseconds taken at the moment of the call.
			r.set("TIME",new Long(System.currentTimeMillis()));//No I18N
			r.set("LOGIN_ID",loginId);//No I18N
			dataObj.addRow(r);
			CommonUtil.getPersistenceLite().add(dataObj);
			// AGENT_ACTION_ID is never set here; it is read back from the same Row after add, so
			// the result is whatever the persistence layer put into that row.
			ret = (Long)r.get("AGENT_ACTION_ID");//No I18N
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
		return ret;
	}
	/**
 	  * Method to retrieve the most recent report Generation Id
 	  * @return Long, REPORT_GENERATION_ID
 	  */
	public static Long getRecentGenerationId()
	{
		// Null is returned both when the table is empty and when the query fails.
		Long ret = null;
		SelectQuery sq = null;
		try
		{
			sq = new SelectQueryImpl(Table.getTable("AgentComputerReports"));//No I18N
			sq.addSelectColumn(Column.getColumn("AgentComputerReports","REPORT_GENERATION_ID"));//No I18N
			Column column = Column.getColumn("AgentComputerReports","REPORT_GENERATION_TIME");//No I18N
			// The second argument is the sort direction flag applied to REPORT_GENERATION_TIME;
			// getRow then takes a single row from the sorted result.
			SortColumn sortCol = new SortColumn(column,false);
			sq.addSortColumn(sortCol);
			DataObject dataObj = CommonUtil.getPersistenceLite().get(sq);
			if(!dataObj.isEmpty())
			{
				Row r = dataObj.getRow("AgentComputerReports");//No I18N
				ret = (Long)r.get("REPORT_GENERATION_ID");//No I18N
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
		return ret;
	}
	/**
 	  * Method to add or update the entry to the AgentComputerDetails table
 	  * @param Properties
 	  */
	public static void addOrUpdateComputer(Properties prop)
	{
		String tableName = "AgentComputerDetails";//No I18N
		try
		{
			// Looks for an existing record with the GUID held under objectGUID in prop.
			Criteria c = new Criteria(Column.getColumn(tableName,"OBJECT_GUID"),(String)prop.get("objectGUID"),0);//No I18N
			DataObject obj = CommonUtil.getPersistenceLite().get(tableName,c);
			// No match inserts every mapped attribute into the empty DataObject just fetched; a
			// match refreshes only status, install time and agent version, so changes to other
			// attributes such as IP or DN are not written on this path.
			if(obj.isEmpty())
			{
				addComputer(prop,obj);
			}
			else
			{
				// The os value decides which agent version updateComputer records; if os is
				// absent, os.equalsIgnoreCase throws inside updateComputer's try and the row stays
				// as it was.
				updateComputer((String)prop.get("objectGUID"),(String)prop.get("installStatus"),(String)prop.get("os"));//No I18N
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}



	public static void removeComputer(String objectGuid)
	{
		try
		{
			// A null criteria loads every row of the table; deleteRows then removes the rows whose
			// OBJECT_GUID matches in that object, and DataAccess.update writes the deletions.
			DataObject d = DataAccess.get("AgentComputerDetails",(Criteria)null);
			Criteria c = new Criteria(Column.getColumn("AgentComputerDetails","OBJECT_GUID"),objectGuid,0);//No I18N
			d.deleteRows("AgentComputerDetails",c);//No I18N
			DataAccess.update(d);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}


    /**
     * Updates the InstallStatus, Installed time and agent version for the given object GUID
     * @param objectGuid
     * @param installStatus
     * @param os
     */
	public static void updateComputer(String objectGuid,String installStatus,String os)
	{
		logger.log(Level.FINE,"updateComputer:: Updating the installStatus for the given ObjectGuid :: AgentComputerDetails");//No I18N
		
		try
		{
			HashMap packageDetails = com.calvodex.adssp.server.util.CommonUtil.getAgentVersionDetails();
			// The version is picked from the OS text: an exact case-insensitive match of "Mac OS
			// X" takes MacAgentVersion, a supported Linux distro takes LinuxAgentVersion, and
			// anything else takes WindowsAgentVersion. For example "Ubuntu 22.04" gives the Linux
			// version, while "macOS 13" is not an exact match here and falls through to the
			// Windows version.
			String agentVersion =  os.equalsIgnoreCase("Mac OS X") ? (String) packageDetails.get("MacAgentVersion") : isSupportedLinuxDistro(os) ? (String) packageDetails.get("LinuxAgentVersion") : (String)packageDetails.get("WindowsAgentVersion");     //No I18N
			// The install time is set to now whatever the status is, failures included.
			Long currentTime = System.currentTimeMillis();
			UpdateQuery query = new UpdateQueryImpl("AgentComputerDetails");//No I18N
			// Only rows whose OBJECT_GUID equals the given GUID are touched; when none match,
			// nothing changes.
			query.setCriteria(new Criteria(Column.getColumn("AgentComputerDetails","OBJECT_GUID"),objectGuid,0));//No I18N
			query.setUpdateColumn("INSTALL_STATUS",installStatus);//No I18N
			query.setUpdateColumn("AGENT_INSTALLED_ON",currentTime);//No I18N
			query.setUpdateColumn("AGENT_VERSION",agentVersion);//No I18N
			DataAccess.update(query);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}



	/**
     * Add Row to AgentComputerDetails Table
     * @param prop
     * @param dataObj
     */
	public static void addComputer(Properties prop, DataObject dataObj)
	{
		logger.log(Level.FINE,"addComputer :: Add Row :: AgentComputerDetails");//No I18N
		try
		{
			
			Row r = new Row("AgentComputerDetails");//No I18N
			// The loop is bounded by strLdap and indexes strColumn at the same position; a
			// Properties key that is missing gives a null value for its column, and values such as
			// the Long installedTime are stored as they are.
			for(int j = 0; j < strLdap.length; j++)
			{
				String ldapName = strLdap[j];
				String columnName = strColumn[j];
				r.set(columnName,prop.get(ldapName));
			}
			// The row is added to the caller's DataObject and written with update rather than add,
			// so dataObj should be the result of a query on this table, as addOrUpdateComputer
			// passes it.
			dataObj.addRow(r);
			CommonUtil.getPersistenceLite().update(dataObj);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
     * Update AgentComputerDetails Table with the non-null values of the given row
     * @param objectGuid
     * @param r
     */
	public static void updateComputerTable(String objectGuid,Row r)
	{
		try
		{
			logger.log(Level.FINE,"Updating AgentComputerDetails table");//No I18N
			UpdateQuery query = new UpdateQueryImpl("AgentComputerDetails");//No I18N
			query.setCriteria(new Criteria(Column.getColumn("AgentComputerDetails","OBJECT_GUID"),objectGuid,0));//No I18N
			// Each column in strColumn is copied from the Row except OBJECT_GUID, which is the
			// match key, and IS_MFA_ENFORCED, which this method never changes. Null values are
			// skipped, so they cannot clear a column: a Row holding only INSTALL_STATUS updates
			// that one column.
			for(int i = 0 ; i < strColumn.length; i++)
			{
				if(!strColumn[i].equalsIgnoreCase("OBJECT_GUID") && !strColumn[i].equalsIgnoreCase("IS_MFA_ENFORCED") && r.get(strColumn[i]) != null) //No I18N
				{
					query.setUpdateColumn(strColumn[i],r.get(strColumn[i]));
				}
			}
			DataAccess.update(query);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * get Version In Server
	 * @param machineName
	 * @param domainName
	 * @return version
	 */
	public static String getVersionInServer(String machineName,String domainName)
	{
		String version = null;
		try
		{
			Table table = Table.getTable("AgentComputerDetails");//No I18N
			SelectQuery query = new SelectQueryImpl(table);
			// Selects every column, although only AGENT_VERSION is read.
			query.addSelectColumn(Column.getColumn(null, "*"));//No I18N
			Criteria criteria = new Criteria(Column.getColumn("AgentComputerDetails", "COMPUTER_NAME"),machineName,0);//No I18N
			// The computer name and the domain name must both match.
			criteria = criteria.and(new Criteria(Column.getColumn("AgentComputerDetails", "DOMAIN_NAME"),domainName,0));//No I18N
			query.setCriteria(criteria);
			DataObject dataObject = CommonUtil.getPersistenceLite().get(query);
			if(dataObject.size("AgentComputerDetails") != -1)//No I18N
			{
				Row row = dataObject.getRow("AgentComputerDetails");//No I18N
				version = (String)row.get("AGENT_VERSION");//No I18N
		
			}
			
			// Any exception in the lookup leads to the null return below.
			return version;
			
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Retrieve computer OS Information from the domain's computer table by given computer and domain name
	 * @param computerName
	 * @param domainName
	 * @return
	 */
	public static String getOSByCompNameAndDomain(String computerName, String domainName){
		
		String os = null;
		// Each domain has its own computer table, whose name is looked up from the upper-cased
		// domain name; a null domainName throws here, before the try, and so reaches the caller.
		String domainCompTableName = CommonUtil.getDomainComputerTableName(domainName.toUpperCase());
		domainCompTableName = domainCompTableName.trim();
		
		try{
			Criteria criteria = new Criteria(Column.getColumn(domainCompTableName, "NAME"), computerName , 0);//No I18N
			DataObject dataObject = CommonUtil.getPersistenceLite().get(domainCompTableName, criteria);
			if(!dataObject.isEmpty()){
				Row row = dataObject.getFirstRow(domainCompTableName);
				// OS text is read by column position 6 of the first matching row, so this depends
				// on the column order of the per-domain table, not on a column name.
				os = (String)row.get(6);				
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
		
		return os;
	}
	
	public static boolean isMac(String os){
		
		boolean isMac = false;
		try{
			// Null or empty text gives false; otherwise this is a case-insensitive substring test,
			// so both "Mac OS X 10.15" and "macOS Ventura" return true.
			isMac = os != null && !os.equals("")  //No I18N	
				&&	( 
					os.toLowerCase().indexOf("macos") != -1 //No I18N
					|| os.toLowerCase().indexOf("mac os x") != -1 //No I18N
				);
		
		}catch(Exception e){
			
			e.printStackTrace();
		}
		return isMac;
		
	}
	
	public static boolean isWindows(String os){
		
		boolean isWindows = false;
		try{
			// Case-insensitive substring test: "Windows 10 Enterprise" is true, and null or empty
			// text is false.
			isWindows = os != null && !os.equals("") && //No I18N	
				os.toLowerCase().indexOf("windows") != -1;	//No I18N
		
		}catch(Exception e){
			
			e.printStackTrace();
		}
		return isWindows;
		
	}

	public static boolean isSupportedLinuxDistro(String os)
	{
		// Text that StringUtil.isEmpty rejects gives false; otherwise the first
		// SUPPORTED_LINUX_DISTROS entry found in the lowercased text returns true.
		if(!StringUtil.isEmpty(os))
		{
			for(String distro: SUPPORTED_LINUX_DISTROS)
			{
				if(os.toLowerCase().contains(distro))
				{
					return true;
				}
			}
		}
		return false;
	}
	/**
	 * Based on OS, specific handler is called
	 * @param machineProp
	 * @param userName
	 * @param passWord
	 * @param installWith
	 */
	public static void installPackage(Properties machineProp, String userName, String passWord, String installWith) {
		// Keep the agent access key out of the log
		Properties loggedProp = (Properties) machineProp.clone();
		loggedProp.remove("ACCESS_KEY");
		loggedProp.remove("GENERATED_ACCESS_KEY");
		logger.log(Level.FINE, "Gina installation" + loggedProp);//No I18N
		// When os is absent the empty string matches none of the three checks, so the push ends in
		// the unsupported-OS branch.
		String os = "";
		if(machineProp.containsKey("os")) //No I18N
		{
			os = machineProp.getProperty("os"); //No I18N
		}
		// Mac is tested before Windows, so OS text that contains both markers goes to the Mac
		// handler.
		if (isMac(os))
		{		
			installMacPackage(machineProp, userName, passWord, installWith);
		}
		else if(isWindows(os))
		{
			installWindowsPackage(machineProp, userName, passWord, installWith);
		}
		else if(isSupportedLinuxDistro(os))
		{
			// Supported Linux hosts are handed over whole; no status is written into machineProp
			// here.
			AgentTaskExecutor.handleRemoteTask(machineProp,userName,passWord,installWith);
		}
		else
		{
			logger.log(Level.INFO, "Unknown OS, skipping push with failure status"); //No I18N
			// In this branch only installStatus is set; install time, version and OS type are left
			// as they were in machineProp.
			machineProp.put("installStatus","adssp_configuration_gina_mac_error_unsupported_os");
		}
	}
	/**
	 * To install or uninstall Mac package
	 * @param machineProp
	 * @param userName
	 * @param passWord
	 * @param installWith
	 */
    public static void installMacPackage(Properties machineProp, String userName, String passWord, String installWith)
    {
    	// output stays empty unless the remote command runs; the status classification further
    	// down is chosen from its text.
    	String output = "";
    	String domainFlatName = "";
		// Starts as success and is overwritten on each failure path; the finally block then
		// normalizes whatever value is left.
		String installStatus = "adssp_admin_gina_install_success";
		SSHUtil ssh = null;
		String installAction = (String) machineProp.get("installAction");
		HashMap packageDetails = com.calvodex.adssp.server.util.CommonUtil.getAgentVersionDetails();
		String macPackageVersion = (String) packageDetails.get("MacAgentVersion");
    	
    	try
    	{
    		AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle();
    		// A missing or empty user name skips all remote work and goes to the no-domain-auth
    		// error below.
    		if (userName != null && !userName.equals(""))
    		{
        		// installWith "dNSHostName" connects by DNS name; any other value, or null,
        		// connects by sAMAccountName.
        		String host = (installWith !=null && installWith.equalsIgnoreCase("dNSHostName")? (String)machineProp.getProperty("dNSHostName") : (String)machineProp.getProperty("sAMAccountName"));
        		
        		logger.log(Level.INFO,"GinaUtil : installMacPackage - host : "+ host + "\t| installAction : "+installAction+" | domainName : "+machineProp.get("domainName"));
        		
        		domainFlatName = DomainUtil.getDomainData((String)machineProp.getProperty("domainName"), "DOMAIN_FLAT_NAME");
        		
        		userName = domainFlatName+"\\"+userName;
        		
        		ssh = new SSHUtil(userName, passWord, host);
        		// A non-empty connection error text is thrown as the status; the finally block
        		// turns any text that does not start with "adssp_" into the generic Mac failure
        		// key.
        		if (!ssh.connectionError.equals(""))
        		{
        			throw new Exception(ssh.connectionError);
        		}
        		if (!ssh.isAuthenticated())
        		{
        			throw new Exception("adssp_config_gina_err_logon_failure_unknow_user_bad_pwd");
        		}
        		
        		StringBuilder tmpDir = new StringBuilder();
        		
        		try
        		{
        			// The remote TMPDIR is read from the login shell, and /tmp/ is used if that
        			// command throws. File names are appended directly to this value below, so it
        			// is expected to end with a separator, as the fallback does.
        			tmpDir.append(ssh.executeCommand("echo $TMPDIR"));
        		}
        		catch(Exception e)
        		{
        			tmpDir.append("/tmp/");
        		}
        		
        		// Output containing "warning" is taken as a login problem: password-expiry phrases
        		// give the authentication-failed key and anything else gives the generic failure.
        		if(tmpDir.toString().toLowerCase().indexOf("warning") != -1)
        		{
        			String exceptionMsg = "adssp_config_gina_mac_err_failed";
        			if(tmpDir.toString().toLowerCase().indexOf("password has expired") != -1 || tmpDir.toString().toLowerCase().indexOf("password change required") != -1)
        			{
        				exceptionMsg = "adssp_configuration_gina_mac_error_authentication_failed";
        			}
					throw new Exception(exceptionMsg);
        		}
        		
        		StringBuilder binDir = new StringBuilder();
        		// The local bin folder is built with Windows separators from the server.dir system
        		// property; the script and the package are both copied from there.
        		binDir.append(System.getProperty("server.dir")).append("\\bin\\"); //No I18N
        		
        		//Copying shell script
        		if (!ssh.copyTo(binDir + "\\installMacAgent.sh", tmpDir + "installMacAgent.sh"))
        		{
        			throw new Exception("adssp_config_gina_mac_err_couldnt_copy_install_sh");
        		}
        		
        		// The password is escaped for a single-quoted shell string, because the next line
        		// wraps it in single quotes and pipes it to sudo -S.
        		String sshEscapedPassword = StringUtil.escapeSingleQuotedShellString(passWord);
        		
        		// Each action runs the same script with -remoteInstall; the flags appended below
        		// choose what the script does.
        		StringBuilder cmd = new StringBuilder().append("echo '").append(sshEscapedPassword).append("' | sudo -S -u root sh ").append(tmpDir).append("installMacAgent.sh -remoteInstall"); //No I18N
        		
        		// Stays empty for enforce_mfa and for the uninstall branch, so the icon and logo
        		// copy after success finds nothing to copy in those cases.
        		Properties customProps = new Properties();
        		// Install, Reinstall, customize and enforce_mfa build an install-type command; any
        		// other action, Uninstall included, goes to the uninstall branch.
        		if(installAction.equalsIgnoreCase(INSTALL_ACTION) || installAction.equalsIgnoreCase(REINSTALL_ACTION) || installAction.equalsIgnoreCase("customize") || installAction.equalsIgnoreCase("enforce_mfa"))
        		{
        			//Copying MacLoginAgent.pkg file
        			if (!installAction.equalsIgnoreCase("customize") && !installAction.equalsIgnoreCase("enforce_mfa"))
        			{
        				if (!ssh.copyTo(binDir + "\\ADSelfServicePlusMacLoginAgent.pkg", tmpDir + "ADSelfServicePlusMacLoginAgent.pkg"))
                		{
                			throw new Exception("adssp_config_gina_mac_err_couldnt_copy_pkg");
                		}
        				cmd.append(" -install -pkg ").append(tmpDir).append("ADSelfServicePlusMacLoginAgent.pkg");
        			}
        			else
        			{
        				cmd.append(" -customize");
        			}
        			
        			if(!installAction.equalsIgnoreCase("enforce_mfa"))
                	{
        				// Parallel arrays: a non-empty value under macCustomProps[i] is passed as
        				// script flag "-" plus macAgentInstallParams[i], its value first looked up
        				// in the resource bundle. For example a BUTTON_TEXT value becomes
        				// -buttonText with the localized text in double quotes.
        				String macCustomProps[] = {"SERVER_NAME","PROD_TITLE","CONTEXT","RESTRICT_BAD_CERT","WINDOWS_LOGON_TFA","BYPASS_ADSSPSERVER_UNREACH","SHOW_ADSSP_LINK","BUTTON_TEXT","IS_MFA_ENFORCED","OFFLINE_MFA"}; //No I18N
                		String macAgentInstallParams[] = {"serverName","prodTitle","contextPath","restrictBadCert","loginMFA","bypassMFAServerUnreach","showRPUALink","buttonText","isMFAEnforced","offlineMFA"}; //No I18N
                		customProps = getAgentCustomizationParams();
                		// The per-machine MFA flag replaces the global IS_MFA_ENFORCED value
                		// before the flags are built.
                		customProps.put("IS_MFA_ENFORCED",machineProp.getProperty("isMachineMFAEnforced"));
                		for(int i=0;i<macCustomProps.length;i++)
                		{
                			String param = StrUtil.sshEscape((String)customProps.get(macCustomProps[i]));
                			if(param != null && !param.equals(""))
                			{
                				cmd.append(" -").append(macAgentInstallParams[i]).append(" \"").append(rb.getString(param)+"\""); //No I18N
                			}
                		}
                		// Only the presence of ICON is checked here; the script always gets the
                		// fixed name reset_icon.png, and the file itself is copied after a
                		// successful run.
                		String param = (String) customProps.get("ICON"); //No I18N
                		if(param != null && !param.equals(""))
                		{
                			cmd.append(" -imagePath \"reset_icon.png\""); //No I18N
                		}
                		param = StrUtil.sshEscape(rb.getString("adssp.configuration.gina.system_mfa.server_unreach"));
                		if(param != null && !param.equals(""))
                		{
                			cmd.append(" -serverUnreachMsg \"").append(param+"\""); //No I18N
                		}
                		// String.valueOf turns a missing PORT_NO into the text "null", which is
                		// why that text is tested for as well as empty.
                		param=StrUtil.sshEscape(String.valueOf(customProps.get("PORT_NO"))); //No I18N
                		if(param!=null && !param.equals("") && !param.equals("null")) //No I18N
                		{
                			cmd.append(" -portNumber \"").append(param+"\""); //No I18N
                		}
                		param=StrUtil.sshEscape((String)customProps.get("OFFLINE_WEB_LOGO_NAME")); //No I18N
                		if(param!=null && !param.equals("")) //No I18N
                		{
                			cmd.append(" -offlineWebLogoName \"").append(param+"\""); //No I18N
                		}
                		// The agent ID and the access key are appended in this branch even when
                		// they are absent from machineProp.
                		cmd.append(" -agentId \"").append(StrUtil.sshEscape((String)machineProp.getProperty("AGENT_ID"))+"\""); //No I18N
                		cmd.append(" -accessKey \"").append(StrUtil.sshEscape((String)machineProp.getProperty("ACCESS_KEY"))+"\""); //No I18N
                	}
                	else
                	{
                		// enforce_mfa sends only the per-machine MFA flag, without the
                		// customization settings.
                		cmd.append(" -isMFAEnforced \"").append(rb.getString(StrUtil.sshEscape((String)machineProp.getProperty("isMachineMFAEnforced"))+"\"")); //No I18N
                	}
        		}
        		else
        		{
        			// Uninstall passes the version recorded for this computer; when nothing is
        			// recorded, the Mac package version on the server is used instead.
        			String versionInServer = getVersionInServer((String) machineProp.getProperty("sAMAccountName"), (String) machineProp.getProperty("domainName"));
                	if(versionInServer == null || versionInServer.equals(""))
                	{
                		versionInServer = macPackageVersion;
                	}
                	versionInServer = StrUtil.sshEscape(versionInServer);
                	// Set ahead of the run; output without "success" replaces it below.
                	installStatus = "adssp_admin_gina_uninstall_success";
                	cmd.append(" -version \"").append(versionInServer+"\""); //No I18N
                	cmd.append(" -uninstall"); //No I18N
        		}
        		
        		try
        		{
        			output = ssh.executeCommand(cmd.toString());
        		}
        		catch(Exception e)
        		{
        			// An exception's message becomes the output, so the failure classification
        			// below runs on it as it would on command output.
        			output = e.getMessage();
        			e.printStackTrace();
        		}
        		
        		logger.log(Level.INFO, host + " : " + installAction +" : result : " + output);
        		
        		/*
				 * If success, when installing,reinstalling or executing customize task,
				 * copy the custom icon and logo files to the agent's folder
				 */
        		
        		if((output != null && !output.equals("")) && (output.indexOf("success") != -1) && (installAction.equalsIgnoreCase(INSTALL_ACTION) || installAction.equalsIgnoreCase(REINSTALL_ACTION) || installAction.equalsIgnoreCase("customize"))) //No I18N
        		{
        			String srcPath = (String) customProps.get("ICON"); //No I18N
        			if (srcPath != null && !srcPath.equals(""))
        			{
        				if(ssh.copyTo(srcPath, tmpDir.toString()))
        				{
        					String sshEscapedPWD = StringUtil.escapeSingleQuotedShellString(passWord);
        					// The move expects a file named reset_icon.bmp in the temp folder
        					// after the copy and installs it as reset_icon.png, the name given to
        					// -imagePath.
        					ssh.executeCommand("echo '" + sshEscapedPWD + "' | sudo -S -u root mv " + tmpDir + "reset_icon.bmp /Library/Application\\ Support/ADSSPLoginAgent/reset_icon.png");		//No I18N
        				}
        			}

        			srcPath = (String) customProps.get("CUSTOM_LOGO");
        			if(srcPath != null && !srcPath.equals(""))
        			{
        				if(ssh.copyTo(srcPath, tmpDir.toString()))
        				{
        					String sshEscapedPWD = StringUtil.escapeSingleQuotedShellString(passWord);
        					// The logo name is escaped and wrapped in single quotes on both sides
        					// of mv, so names with spaces survive the shell.
        					String logoName = StringUtil.escapeSingleQuotedShellString(String.valueOf(customProps.get("OFFLINE_WEB_LOGO_NAME")));	//No I18N
        					ssh.executeCommand("echo '" + sshEscapedPWD + "' | sudo -S -u root mv " + tmpDir + "'" + logoName + "' /Library/Application\\ Support/ADSSPLoginAgent/'" + logoName + "'");		//No I18N
        				}
        			}
        		}
        		else if((output != null && !output.equals("")) && (output.indexOf("success") == -1)) //No I18N
        		{
    				// Checks are tried in order on the lowercased output, and the first match
    				// decides the key; text matching none gives the generic failure.
    				if (output.toLowerCase().indexOf("permission denied") !=-1 || output.toLowerCase().indexOf("sudoers file") != -1 || output.toLowerCase().indexOf("password:sudo") != -1)
        			{
        				installStatus = "adssp_config_gina_mac_err_permission_denied";
        			}
        			else if (output.toLowerCase().indexOf("not allowed to execute") != -1 || output.toLowerCase().indexOf("password:sorry") != -1)
        			{
        				installStatus = "adssp_configuration_gina_mac_error_authorization_failed";
        			}
        			else if (output.toLowerCase().indexOf("insufficient install permissions") != -1)
        			{
        				installStatus = "adssp_configuration_gina_mac_error_insufficient_permissions";
        			}
        			else
        			{
        				installStatus = "adssp_config_gina_mac_err_failed";
        			}
        		}
    		}
    		else
    		{
    			throw new Exception("adssp_configuration_gina_mac_error_no_domain_auth_found");
    		}
    	}
    	catch (Exception e)
    	{
    		// The exception message becomes the status; connection-reset, IO-error and EOF texts
    		// are mapped to the timed-out key.
    		installStatus = e.getMessage();
    		if(installStatus.toLowerCase().indexOf("remoteconnection reset") != -1 || installStatus.toLowerCase().indexOf("io error") != -1 || installStatus.toLowerCase().indexOf("eof received") != -1)//No I18N
    		{
    			installStatus = "adssp_connection_error_timed_out";//No I18N
    		}
    		e.printStackTrace();
		}
    	finally
    	{
    		 // A successful Reinstall gets its own key here, because the run itself only ever sets
    		 // the install success key.
    		 if (installAction.equalsIgnoreCase(REINSTALL_ACTION) && installStatus.equals("adssp_admin_gina_install_success"))
    		 {
    			 installStatus = "adssp_admin_gina_reinstall_success";
    		 }
    		 // Any status that is not a resource key, such as raw SSH error text or a null
    		 // message, is replaced with the generic Mac failure key.
    		 installStatus =  installStatus.startsWith("adssp_") ? installStatus : "adssp_config_gina_mac_err_failed";
    		 machineProp.put("installedTime",new Long(System.currentTimeMillis()));//No I18N
    		 // The Mac package version on the server is recorded for every action and outcome,
    		 // uninstall and failures included.
    		 machineProp.put("version",macPackageVersion);//No I18N
    		 machineProp.put("versionNumber", LogonAgentUtils.getAgentVersionNumber(macPackageVersion));//No I18N
    		 machineProp.put("installStatus",installStatus);//No I18N
			 machineProp.put("osType", LogonAgentUtils.getOsType("mac"));//No I18N
    		 try
    		 {
    		 	// The SSH session is closed only if it was opened; an error while closing is
    		 	// printed and does not change the status.
    		 	if (ssh != null)
    		 	{
    		 	ssh.exit();
    		 	}
			 }
    		 catch(Exception e)
    		 {
    			 e.printStackTrace();
    		 }
    	}
    }
    
    /**
     * To install or uninstall Windows package
     * @param machineProp
     * @param userName
     * @param passWord
     * @param installWith
     */
    public static void installWindowsPackage(Properties machineProp, String userName, String passWord, String installWith){
    	Properties customProps = new Properties();
    	try
    	{
    		// Settings renamed to the Windows install parameter names; a null result is replaced
    		// with an empty set so the puts below still work.
    		customProps = getAccessURLRegistryValues();
    		if(customProps == null)
    		{
    			customProps = new Properties();
    		}
    		if(customProps.get("CONTEXT") != null)	//No I18N
    		{
    			// CONTEXT is copied under SERVERCONTEXTPATH and also kept under its own name.
    			customProps.put("SERVERCONTEXTPATH", customProps.get("CONTEXT"));	//No I18N	
    		}
    		String clientMachine = (String) (installWith !=null && installWith.equalsIgnoreCase("dNSHostName")? (String)machineProp.getProperty("dNSHostName") : (String)machineProp.getProperty("sAMAccountName"));
    		// Unlike the Mac path, the full domain name prefixes the user, and only when the user
    		// name is not blank; a blank name is passed on unchanged.
    		if(userName != null && !userName.trim().equalsIgnoreCase("")){
    			userName = machineProp.get("domainName")+ "\\" + userName;
    		}
    		String installAction = (String) machineProp.get("installAction");
			// Per-machine agent ID, access key and MFA flag are added to customProps, which
			// performAction turns into MSI parameters.
			customProps.put("ACCESS_KEY",machineProp.getProperty("ACCESS_KEY"));//No I18N
			customProps.put("AGENT_ID",machineProp.getProperty("AGENT_ID"));//No I18N
			customProps.put("ISMACHINEMFAENFORCED",machineProp.getProperty("isMachineMFAEnforced"));//No I18N
    		// performAction returns null when its own steps fail; postAction then throws, the
    		// exception is printed below, and machineProp gets none of the result fields.
    		JSONObject executionResponse = performAction(clientMachine, userName, passWord, machineProp, customProps, installAction); 
    		postAction(executionResponse, machineProp,customProps,userName, passWord);
    	}
    	catch(NativeException ne)
    	{
    		// A NativeException is only logged; machineProp keeps whatever it held before.
    		logger.log(Level.INFO,"Native Exception Thrown By GinaUtil while copy file to client........");//No I18N
    	}
    	catch(Exception e)
    	{
    		e.printStackTrace();
    	}
    }
   
	public static String getExcludedHosts()
	{
		String excludeHostName = "";
		try
		{
			// Reads every LOGIN_URL parameter row.
			Criteria c = new Criteria(Column.getColumn("ADSIAMIDPAuthConfigParams","PARAM_NAME"),"LOGIN_URL",0);//No I18N
			DataObject dO = CommonUtil.getPersistenceLite().get("ADSIAMIDPAuthConfigParams",c);
			if(!dO.isEmpty())
			{
				Iterator it = dO.getRows("ADSIAMIDPAuthConfigParams"); //No I18N
				while(it.hasNext())
				{
					Row r = (Row)it.next();
					String loginUrl = (String)r.get("PARAM_VALUE");//No I18N
					URI uri = new URI(loginUrl);
					String hostName = uri.getHost();
					hostName = hostName.startsWith("www.") ? hostName.substring(4) : hostName;//No I18N
					excludeHostName+=hostName+",";//No I18N
				}
			}
			// Three fixed host names close the list, so the result never ends in a comma.
			excludeHostName+="okta,onelogin,duo";//No I18N
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return excludeHostName;
	}

	private static Properties getAccessURLRegistryValues() throws Exception
	{
		// Parallel arrays that rename settings keys to Windows install parameter names, e.g.
		// BYPASS_ADSSPSERVER_UNREACH becomes BYPASS; both hold 16 entries, and SHOW_SELECTED_TILE,
		// PROD_TITLE and PPE_POPUP keep their own names.
		String[] ginaCustomProps = new String[]{"FRAME_TEXT", "BUTTON_TEXT", "SHOW_ADSSP_TILE","SHOW_ADSSP_LINK", "SHOW_SELECTED_TILE", "RESTRICT_BAD_CERT", "WINDOWS_LOGON_TFA", "BYPASS_ADSSPSERVER_UNREACH", "SERVER_UNREACH", "PROD_TITLE", "GINA_HOST_EXCLUDE", "PPE_POPUP", "MFA_WINDOW_TITLE", "MFA_ENROLLMENT_WINDOW_TITLE","MACHINE_MFA_USAGE_SCENARIO_MASK","OFFLINE_MFA"};	//No I18N
		String[] ginaAgentInstallParams = new String[]{"FRAMETEXT", "BUTTONTEXT", "SHOWADSSPTILE","SHOWADSSPLINK", "SHOW_SELECTED_TILE", "RESTRICTBADCERT", "WINDOWSLOGONTFA", "BYPASS", "SERVERUNREACH", "PROD_TITLE", "GINAHOSTEXCLUDE", "PPE_POPUP", "MFAWINDOWTITLE", "MFAENROLLMENTWINDOWTITLE","MACHINEMFAUSAGESCENARIO","OFFLINEMFA"}; //No I18N
		
		// TITLE_ICON is not renamed; it gives rise to a CUSTOMTITLEICON true/false flag and stays
		// for copyResourcesToMachine.
		String[] ginaPropsKey = new String[]{"TITLE_ICON"}; //No I18N
		String[] ginaPropsNewKey = new String[]{"CUSTOMTITLEICON"}; //No I18N
		
		JSONObject prop = AccessURLHandler.getAccessURLProperties();
		Properties customProps = getAgentCustomizationParams();
		for(int i=0; i < ginaCustomProps.length; i++)
		{
			if(customProps.get(ginaCustomProps[i]) !=null)
			{
				// Each key is removed and put back under its new name only when the value is
				// non-empty, so an empty setting disappears from the result.
				String customPropValue = (String)customProps.remove(ginaCustomProps[i]);
				if(!StringUtil.isEmpty(customPropValue))
				{
					customProps.put(ginaAgentInstallParams[i], customPropValue);
				}
			}
			
		}
		
		for(int i=0; i < ginaPropsKey.length; i++)
		{
			String customPropValue = customProps.getProperty(ginaPropsKey[i]);
			// An empty or missing TITLE_ICON gives "false"; any other value gives "true".
			String customPropNewValue = (customPropValue == null || customPropValue.equalsIgnoreCase("")) ? "false":"true";//No I18N
			customProps.setProperty(ginaPropsNewKey[i], customPropNewValue);
		}
		
		if(prop != null)
		{
			customProps.put("SERVERNAME",prop.opt("SERVER_NAME"));	//No I18N
			// Joining with an empty string makes the port a String; a missing PORT becomes the
			// text "null".
			customProps.put("PORTNO",prop.opt("PORT") + "");	//No I18N
		}
		
		return customProps;
	}

	private static void postAction(JSONObject executionResponse,Properties machineProp, Properties customProps, String userName, String password) throws Exception
	{
		String installStatus = executionResponse.optString(INSTALLATION_STATUS, null);
		// Custom resources are copied and the remote executor ID recorded only after an install or
		// reinstall success.
		if(installStatus.equals("adssp_admin_gina_install_success") || installStatus.equals("adssp_admin_gina_reinstall_success"))
		{
			copyResourcesToMachine(machineProp, customProps, userName, password);
			machineProp.put("remoteExecId", executionResponse.opt("REMOTE_EXEC_ID"));
		}
		
		String productInstallPath = System.getProperty("server.home");	//No I18N
		Hashtable packageDetails = CommonUtil.getPackageDetails(productInstallPath);
		// The version comes from the package details under the server.home folder, not from the
		// target machine.
		String agentVersion = (String) packageDetails.get("GinaAgentVersion");
		// These fields are written for every outcome, so a failed push still gets a fresh install
		// time and the server's agent version.
		machineProp.put("installedTime",new Long(System.currentTimeMillis()));  //No I18N
        machineProp.put("version",agentVersion);  //No I18N
		machineProp.put("versionNumber",LogonAgentUtils.getAgentVersionNumber(agentVersion));//No I18N
        machineProp.put("installStatus",installStatus);  //No I18N
        // statusList keeps the whole response as text, including the per-method STATUS list when
        // one was built.
        machineProp.put("statusList",executionResponse.toString());  //No I18N
		machineProp.put("osType", LogonAgentUtils.getOsType("windows"));	//No I18N
		return;
	}

	/**
	 * Synchronized on the class, so resource copies from concurrent pushes run one at a time.
	 */
	private synchronized static void copyResourcesToMachine(Properties machineProp, Properties customProps, String userName, String password)
	{
		try
		{

			String[] copyingResourcesList = new String[]{"ICON", "TITLE_ICON", "CUSTOM_LOGO"};		//No I18N
			// Maps each resource key to its file name on the target; CUSTOM_LOGO gets
			// LOGO_EXTENSION appended, so "customLogo." plus "png" gives customLogo.png.
			JSONObject copyingResourcesMapping = new JSONObject("{\"ICON\":\"reset_icon.bmp\",\"TITLE_ICON\":\"ADSSPDesktop.ico\",\"CUSTOM_LOGO\":\"customLogo.\"}");	//No I18N

			for(String copyingResource : copyingResourcesList)
			{
				String srcPath = (String) customProps.get(copyingResource); //No I18N
				if (srcPath != null && !srcPath.equals(""))
				{
					String machineName = machineProp.getProperty("sAMAccountName");  //No I18N
					String fileName = copyingResourcesMapping.optString(copyingResource, null);

					if(copyingResource.equals("CUSTOM_LOGO"))	//No I18N
					{
						fileName = fileName + customProps.getProperty("LOGO_EXTENSION");	//No I18N
					}
					// The destination is the ADMIN$ share reached through sAMAccountName, even
					// when the install itself used the DNS name.
					String destPath = "\\\\" + machineName + "\\ADMIN$\\System32\\" + fileName;  //No I18N
					// Null credentials become empty strings before they go to the native copy.
					userName = (userName == null) ? "" : userName;  //No I18N
					password = (password == null) ? "" : password;  //No I18N
					logger.log(Level.FINE, "The source path is " + srcPath + " and the destination is " + destPath); //No I18N
					// A failed copy throws out of the loop, so the resources after it are not
					// copied and only a log line records the failure.
					ADSNativeHandler.copyFile(srcPath,destPath, machineName,userName,password,false);
				}
			}
		}
		catch(Exception e)
		{
			logger.log(Level.INFO, " Exception while copying resources to machine :: " +  machineProp.getProperty("sAMAccountName"),e.getMessage());                
		}
	}

	public static JSONObject performAction(String machineName, String userName, String password, Properties machineProp, Properties customProps, String installAction)
	{
		JSONObject executionResponse=null;
		
		try
		{
			// The agent ID comes from the details loaded when the class initialized; a missing or
			// non-numeric value throws and the method returns null.
			Long agentID = Long.parseLong((String)winAgentProperties.getProperty("AGENT_ID"));
			// Every action first runs msiexec /x for the current product code, so an install or
			// reinstall first removes an existing copy.
			JSONObject responseObj=WindowsHandler.executeCommand(agentID, machineName, userName, password, constructWindowUninstallCommand(false, installAction), true);
			executionResponse=getLocalizedResponse(installAction, responseObj);
			// The status text contains "1605(0x645)" only when that result string came back
			// unmapped from the text overload of getLocalizedStringStatus; the uninstall is then
			// repeated with the alternate product code.
			if(executionResponse.optString(INSTALLATION_STATUS).contains("1605(0x645)")){
				logger.log(Level.INFO,"Uninstalling the client software in 4300 branch "+machineName);
				responseObj=WindowsHandler.executeCommand(agentID, machineName, userName, password, constructWindowUninstallCommand(true, installAction), true);
				executionResponse=getLocalizedResponse(installAction, responseObj);
			}
			// After a successful uninstall step in a reinstall, machineProp is marked as no longer
			// having the agent.
			if(installAction.equalsIgnoreCase(REINSTALL_ACTION))
			{
				if(executionResponse.optString(INSTALLATION_STATUS).equalsIgnoreCase("adssp_admin_gina_reinstall_success"))
				{
					machineProp.put("COMPUTER_HAS_AGENT", "false");
				}
			}
			// Install and Reinstall send an MSI install with every custom setting plus the
			// installer file name, source path and share destination; its response replaces the
			// uninstall result. For Uninstall the uninstall response is returned.
			if((installAction.equalsIgnoreCase(INSTALL_ACTION) || installAction.equalsIgnoreCase(REINSTALL_ACTION)))
			{
				HashMap additonalParameters=new HashMap();
				Iterator customPropIterator=customProps.keySet().iterator();
				while(customPropIterator.hasNext())
				{
					String customPropKey=(String)customPropIterator.next();
					additonalParameters.put(customPropKey, customProps.getProperty(customPropKey));
				}
				additonalParameters.put("INSTALLATION_FILE_LOCATION", WINDOWS_MSI_AGENT);
				String agentSrcPath = System.getProperty("server.home")+File.separator+"bin"+File.separator+WINDOWS_MSI_AGENT; // No I18N 
				String destPath = new StringBuilder().append("\\\\").append(machineName).append("\\ADMIN$\\system32\\").append(WINDOWS_MSI_AGENT).toString(); //No I18N
				additonalParameters.put("SOURCE_PATH", agentSrcPath);
				additonalParameters.put("DESTINATION_PATH", destPath);
				// These parameter names are passed to installMsi as a separate list beside the
				// parameter map.
				ArrayList<String> sensitiveParams=new ArrayList<String>();
				sensitiveParams.add("ACCESS_KEY");
				sensitiveParams.add("INSTALLATION_KEY");
				sensitiveParams.add("AGENT_ID");
				responseObj=WindowsHandler.installMsi(agentID,machineName, userName, password, additonalParameters, true, sensitiveParams);
				executionResponse=getLocalizedResponse(installAction, responseObj);
			}
			
		}
		catch (Exception e) 
		{
			// The response stays null if the first remote call failed, or holds the last step that
			// finished.
			logger.log(Level.INFO, " Exception - MachineName :: "+machineName + " - Action :: "+installAction,e);
		}
		
		return executionResponse;
		
	}
	
	private static JSONObject getLocalizedResponse(String installAction,JSONObject commandResponse) throws Exception
	{
		JSONObject localizedResponse = new JSONObject();
		// A response without EXECUTION_STATUS gives an empty object, so later optString calls on
		// INSTALLATION_STATUS get "" or the given default.
		if(commandResponse.has("EXECUTION_STATUS"))
		{
			String installationStatus = null;
			// Each executor present (REMCOM, WMI, PAExec) adds a STATUS entry with its method
			// label key, message and priority; the overall status is the message of the one named
			// in EXECUTOR_NAME.
			String executorName = commandResponse.optString("EXECUTOR_NAME",null);
			int executionStatus = commandResponse.getInt("EXECUTION_STATUS");
			JSONArray statusArr = new JSONArray();
			if(commandResponse.has("REMCOM"))
			{
				JSONObject remcomStatus = commandResponse.getJSONObject("REMCOM");
				String errorMessage = remcomStatus.optString("ERROR_MESSAGE",null);
				String outputMessage = remcomStatus.optString("OUTPUT_MESSAGE",null);
				// REMCOM is judged from its error and output text; WMI and PAExec below are judged
				// from numeric codes.
				String remcomStatusMsg = getLocalizedStringStatus(installAction, errorMessage, outputMessage);
				
				JSONObject currentMethod = new JSONObject();
				currentMethod.put("METHOD_NAME", "adssp.admin.gina.method_name.remcom").put("STATUS_MESSAGE", remcomStatusMsg).put("PRIORITY",remcomStatus.getLong("PRIORITY"));	//No I18N
				statusArr.put(currentMethod);
				if(executorName.equalsIgnoreCase("REMCOM"))
				{
					installationStatus = remcomStatusMsg;
				}
			}
			if(commandResponse.has("WMI"))
			{
				JSONObject wmiStatus = commandResponse.getJSONObject("WMI");
				int wmiExecStatus = wmiStatus.getInt("EXECUTION_STATUS");
				String wmiStatusMsg = getLocalizedStringStatus(wmiExecStatus, installAction);
				JSONObject currentMethod = new JSONObject().put("METHOD_NAME", "adssp.admin.gina.method_name.wmi").put("STATUS_MESSAGE", wmiStatusMsg).put("PRIORITY",wmiStatus.getLong("PRIORITY"));	//No I18N
				statusArr.put(currentMethod);
				if(executorName.equalsIgnoreCase("WMI"))
				{
					installationStatus = wmiStatusMsg;
				}
			}
			if(commandResponse.has("PAExec"))
			{
				JSONObject paExeStatus = commandResponse.getJSONObject("PAExec");
				int paExeExecStatus = paExeStatus.getInt("EXECUTION_STATUS");
				String paExeStatusMsg = getLocalizedStringStatus(paExeExecStatus, installAction);
				// A PAExec fatal error whose message mentions "RemoteExec" keeps that raw message
				// instead of the fatal-error key.
				if(paExeStatusMsg.equals("adssp_admin_gina_err_fatal_error") && paExeStatus.optString("ERROR_MESSAGE").indexOf("RemoteExec") != -1){
				
					paExeStatusMsg = paExeStatus.optString("ERROR_MESSAGE");
				}
				JSONObject currentMethod = new JSONObject().put("METHOD_NAME", "adssp.admin.gina.method_name.paexec").put("STATUS_MESSAGE", paExeStatusMsg).put("PRIORITY",paExeStatus.getLong("PRIORITY"));	//No I18N
				statusArr.put(currentMethod);
				if(executorName.equalsIgnoreCase("PAExec"))
				{
					installationStatus = paExeStatusMsg;
				}
			}
			// If EXECUTOR_NAME matches none of the executors, installationStatus is null and
			// org.json's put with a null value leaves the key out.
			localizedResponse.put(INSTALLATION_STATUS, installationStatus);
			// The per-method list is attached only when the top-level status is not 16, the code
			// the numeric overload treats as success; it is sorted on PRIORITY by JSONUtil.
			if(executionStatus != 16)
			{
				localizedResponse.put("STATUS", JSONUtil.sortJSONArray(statusArr, "PRIORITY", true));	//No I18N
			}
			// REMOTE_EXEC_ID is read from the sub-object of the executor that decided the status.
			JSONObject executorObj = commandResponse.optJSONObject(commandResponse.optString("EXECUTOR_NAME"));
			localizedResponse.put("REMOTE_EXEC_ID", executorObj != null ? executorObj.opt("REMOTE_EXEC_ID") : null);	//No I18N
		}
		logger.log(Level.INFO," LocalizedResponse :: "+localizedResponse);
		return localizedResponse;
	}

	/**
	 * Maps a numeric execution status to a resource key. 16 gives the success key for Install,
	 * Reinstall or Uninstall and null for other actions; 69 counts as success only for Uninstall,
	 * so 69 with Install falls through to the fatal-error key, as any unlisted code does.
	 */
	private static String getLocalizedStringStatus(int responseCode,String installAction){
		String installStatus=null;
		if(responseCode == 16){
			if(installAction.equalsIgnoreCase(INSTALL_ACTION)){
				installStatus="adssp_admin_gina_install_success";
			}
			else if(installAction.equalsIgnoreCase(REINSTALL_ACTION)){
				installStatus="adssp_admin_gina_reinstall_success";
			}
			else if(installAction.equalsIgnoreCase(UNINSTALL_ACTION)){
				installStatus="adssp_admin_gina_uninstall_success";
			}
		}
		else if(responseCode == 17 || responseCode == 73){
			installStatus="adssp_admin_gina_network_path_invalid_cred";
		}
		else if (responseCode == 69 && installAction.equalsIgnoreCase(UNINSTALL_ACTION)){
			installStatus="adssp_admin_gina_uninstall_success";
		}
		else if(responseCode == 70){
			installStatus="adssp_admin_gina_couldnt_copy_client_software";
		}
		else if(responseCode == 75 || responseCode == 65){
			installStatus = "adssp_admin_gina_access_denied_invalid_cred";
		} 
		else if(responseCode==76){
			installStatus="adssp_config_gina_err_could_not_copy_paexe";
		}
		else if(responseCode==78){
			installStatus="adssp_config_gina_err_paexe_install_or_start_failure";
		}
		else if(responseCode==66){
			installStatus="adssp_config_gina_err_wmi_obj_not_found";
		}
		else if(responseCode==74){
			installStatus="adssp_config_gina_err_wmi_server_unavailable";
		}
		else if(responseCode==72){
			installStatus="adssp_config_gina_err_logon_session_exists";
		}
		else if(responseCode==71){
			installStatus="adssp_config_gina_err_rpc_server_unavailable";
		}
		else{
			installStatus="adssp_admin_gina_err_fatal_error";
		}
		
		return installStatus;
		
	}
	public static String getLocalizedStringStatus(String installAction,String systemStatus,String systemOutput)
	{
		
		
		String installStatus = null;
		// While systemStatus is empty, the output text decides: "Remote command returned 0(0x0)"
		// gives the success key for the action, a connection with no returned line gives
		// could-not-install, and any other returned line keeps the text from that phrase onward.
		// Otherwise no "Failed" marker gives the network-path key and a marker gives
		// could-not-connect; a non-empty systemStatus is used trimmed.
		if (((systemStatus == null) || (systemStatus.equals(""))) && (systemOutput.indexOf("Remote command returned 0(0x0)") != -1)) 
		{
			if (installAction.equalsIgnoreCase(INSTALL_ACTION)) 
			{
				installStatus = "adssp_admin_gina_install_success";
			}
			else if (installAction.equalsIgnoreCase(REINSTALL_ACTION)) 
			{
				installStatus = "adssp_admin_gina_reinstall_success";
			}
			else if (installAction.equalsIgnoreCase(UNINSTALL_ACTION)) 
			{
				installStatus = "adssp_admin_gina_uninstall_success";
			}
		} 
		else if (((systemStatus == null) || (systemStatus.equals(""))) && (systemOutput.indexOf("Initiating Connection to Remote Service . . .  Ok") != -1) && (systemOutput.indexOf("Remote command returned") == -1)) 
		{
			installStatus = "adssp_admin_gina_err_could_not_install_client_software";
		}
		else if (((systemStatus == null) || (systemStatus.equals(""))) && (systemOutput.indexOf("Remote command returned") != -1)) 
		{
			installStatus = systemOutput.substring(systemOutput.indexOf("Remote command returned"));
		}
		else if (((systemStatus == null) || (systemStatus.equals(""))) && (systemOutput.indexOf("Initiating Connection to Remote Service . . .  Failed") == -1)) 
		{
			installStatus = "adssp_admin_gina_network_path_invalid_cred";
		}
		else if ((systemStatus == null) || (systemStatus.equals(""))) 
		{
			installStatus = "adssp_admin_gina_err_couldnotconnect";
		}
		else
		{
			installStatus = systemStatus.trim();
		}
		// Newlines become dots, so multi-line messages can match the single-line phrases below
		// such as "ADMIN$.Access is denied".
		if (installStatus.indexOf("\n") != -1) 
		{
			Pattern pattern = Pattern.compile("\n");
			Matcher matcher = pattern.matcher(installStatus);
			String newStatus = matcher.replaceAll(".");
			installStatus = newStatus;
		}
		// Known message phrases are replaced with keys, and the first match wins; text that
		// matches none, including keys set above, is returned unchanged.
		if (installStatus.equalsIgnoreCase("Initiating Connection to Remote Service . . .  Failed"))
		{
			installStatus = "adssp_admin_gina_err_remote_connection";
		}
		else if ((installStatus.indexOf("network path was not found") != -1)
				|| (installStatus.indexOf("network path was either typed incorrectly") != -1))
		{
			installStatus="adssp_admin_gina_network_path_not_found";
		}
		else if (installStatus.indexOf("Couldn't copy ADSelfServicePlusClientSoftware.msi") != -1) 
		{
			installStatus = "adssp_admin_gina_couldnt_copy_client_software";
		}
		else if ((installStatus.indexOf("Couldn't connect to") != -1) && (installStatus.indexOf("ADMIN$.Access is denied") != -1)) 
		{
			installStatus = "adssp_config_gina_err_could_not_connect_adminshare_enable";
		}
		else if (installStatus.indexOf("Logon Failure: The target account name is incorrect") != -1)
		{
			installStatus = "adssp_config_gina_err_logon_failure_target_ac_incorrect";
		} 
		else if (installStatus.indexOf("Logon failure: unknown user name or bad password") != -1) 
		{
			installStatus = "adssp_config_gina_err_logon_failure_unknow_user_bad_pwd";
		} 
		else if (installStatus.equalsIgnoreCase("Install action is Null")) 
		{
			installStatus = "adssp_admin_gina_no_install_action";
		} 
		else if (installStatus.equalsIgnoreCase("Couldn't start remote service.Access is denied.")) 
		{
			installStatus = "adssp_admin_gina_couldnot_start_remote_service";
		} 
		else if (installStatus.equalsIgnoreCase("Could not parse server install path")) 
		{
			installStatus = "adssp_admin_gina_couldnot_parse_server_install_path";
		} 
		else if (installStatus.indexOf("Remote command returned") != -1) 
		{
			if (installStatus.indexOf("(0x1)") != -1) 
			{
				installStatus = "adssp_admin_gina_err_incorrect";
			} 
			else if (installStatus.indexOf("(0x666)") != -1) 
			{
				installStatus = "adssp_admin_gina_another_ver";
			} 
			else if (installStatus.indexOf("(0x64E)") != -1) 
			{
				installStatus = "adssp_admin_gina_no_product";
			} 
			else if (installStatus.indexOf("(0x652)") != -1) 
			{
				installStatus = "adssp_admin_gina_err_in_progress";
			} 
			else if (installStatus.indexOf("(0x2)") != -1) 
			{
				installStatus = "adssp_admin_gina_no_file";
			} 
			else if (installStatus.indexOf("(0x643)") != -1) 
			{
				installStatus = "adssp_admin_gina_err_fatal_error";
			}
		}
		return installStatus;
	}
		
	
	
/**
 * Builds a quiet msiexec /x uninstall without restart for one of two fixed product codes;
 * isLowerVersion picks the one used for the retry, and Reinstall adds IS_REINSTALL="true" before
 * the trailing switches.
 */
private static String constructWindowUninstallCommand(boolean isLowerVersion,String installAction){
	ArrayList<String> ginaInputParams=new ArrayList<String>();
	ginaInputParams.add("msiexec");//No I18N
	ginaInputParams.add("/x");//No I18N
	String msiId=null;
	if(isLowerVersion){
		
	msiId="{43930BEA-C935-42A4-AD18-B2BC11C9D4BC}";		//No I18N
		
	}
	else{

		msiId="{E451B224-C4E6-452E-BB61-2EFD4DC79A9C}";	//No I18N
		
	}
	ginaInputParams.add(msiId);
	if(installAction.equalsIgnoreCase(REINSTALL_ACTION)){
		ginaInputParams.add("IS_REINSTALL=\"true\"");//No I18N
	}
	ginaInputParams.add("/norestart REBOOT=ReallySuppress /qn");//No I18N
	return constructCommandAsString(ginaInputParams);//No I18N
}

/**
 * Each element is followed by one space, so the command ends with a trailing space and an empty
 * list gives an empty string.
 */
private static String constructCommandAsString(ArrayList ginaInputParams){
	String[] commandToExecutes=new String[ginaInputParams.size()];
	ginaInputParams.toArray(commandToExecutes);
	StringBuilder commandToExecute=new StringBuilder();
	for(String eachCommand:commandToExecutes){
		commandToExecute.append(eachCommand+" ");//No I18N
	}
	
	return commandToExecute.toString();
}
	
	public static Properties getAgentCustomizationParams() {
		
		// Settings stored under ID -1; without the "GINA_SSPR" module license, SHOW_ADSSP_LINK and
		// SHOW_ADSSP_TILE are forced to "false" whatever is stored, for both the Mac and the
		// Windows paths.
		Properties customProps = AgentSchedulerUtil.getCustomProps(new Long(-1));
		LicenseManager licenseManager = LicenseManager.getInstance();

		if (!licenseManager.isModuleLicensed("GINA_SSPR")) {
			customProps.put("SHOW_ADSSP_LINK", "false"); // NO I18N
			customProps.put("SHOW_ADSSP_TILE", "false"); // NO I18N
		}
		return customProps;

	}
}
