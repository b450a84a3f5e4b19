/*
 * Holds the database table names, alias names and column names used by the file-integrity code,
 * plus the fixed values that FIMExcludeManager matches and rewrites configuration with.
 * FIMExcludeManager implements this interface, so it reads these names without a class prefix. The
 * configuration types are compared case-insensitively in FIMExcludeManager.manipulateInput, and
 * the system-variable arrays drive its folder-path rewriting.
 */
package com.adventnet.sym.adsm.auditing.server.fileintegrity;

/**
 * Every field of an interface is implicitly public, static and final, so the explicit final
 * changes nothing.
 */
public interface FIMConstants
{
	/* AUD Constants*/
	final String TABLE_AUDDCEVENTREAD = "AUDDCEventRead";
	final String TABLE_AUDDCEVENTREAD_ALIAS = "AUDDCEventRead_Alias";

	final String TABLE_AUDCOMPUTEREVENTREAD = "AUDComputerEventRead";
	final String TABLE_AUDCOMPUTEREVENTREAD_ALIAS = "AUDComputerEventRead_Alias";

	final String TABLE_ADSMDCCONFIGURATION = "ADSMDCConfiguration";
	final String TABLE_ADSMDCCONFIGURATION_ALIAS = "ADSMDCConfiguration_Alias";

	final String TABLE_AUDCOMPUTERGENERALDETAILS = "ADSMComputerGeneralDetails";
	final String TABLE_AUDCOMPUTERGENERALDETAILS_ALIAS = "ADSMComputerGeneralDetails_Alias";
	
	final String DEFAULT_FIM_FOLDER_TABLE = "AUDDefaultFIMFolders";
	final String DEFAULT_FIM_FILE_TABLE = "AUDDefaultFIMFileTypes";
	final String FIM_FOLDER_CONF_TABLE = "AUDFIMFolderConf";   
	final String FIM_FILE_CONF_TABLE = "AUDFIMFileConf";
	final String FIM_SERVER_CONF_TABLE = "AUDFIMSeverConf";
	final String FIM_DOMAIN_CONF_TABLE = "AUDFIMDomainConfiguration";
	
	//files and folders columns
	final String COL_DOMAIN_NAME = "DOMAIN_NAME";
	final String COL_FOLDER_PATH = "FOLDER_PATH";
	final String COL_FILE_TYPE = "FILE_TYPE";
	final String COL_IS_SELECTED = "IS_SELECTED";
	final String COL_CONF_TYPE = "CONF_TYPE";
	final String COL_IS_EXCLUDE = "IS_EXCLUDE";
	
	//domain config columns
	final String COL_UNIQUE_ID = "UNIQUE_ID";
	final String COL_MACHINE_TYPE = "MACHINE_TYPE";
	/**
	 * The column read through this name is GPO_CREATION, not a column called STATUS.
	 */
	final String COL_STATUS = "GPO_CREATION";
	final String COL_IS_FIM_ENABLED = "IS_FIM_ENABLED";
	/**
	 * The column read through this name is IS_CONFIGURED.
	 */
	final String COL_IS_ENABLED = "IS_CONFIGURED";
	final String COL_DC_ID = "DOMAIN_CONTROLLER_ID";
	final String COL_NAME = "NAME";
	final String COL_DNS_NAME = "DNS_NAME";
	final String COL_COMMON_NAME = "COMMON_NAME";
	final String COL_DOMAIN_CONTROLLER_NAME = "DOMAIN_CONTROLLER_NAME";
	final String COL_ROLE = "ROLE";
	final String COL_OPERATING_SYSTEM = "OPERATING_SYSTEM";
	final String COL_OBJECT_GUID = "OBJECT_GUID";
	final String COL_COMPUTER_ID = "COMPUTER_ID";
	final String COL_CANONICAL_NAME = "CANONICAL_NAME";
	
	final String[] MACHINE_TYPES_STRING = {"adap.FIM.Enabled_On_Domain_Controllers","adap.FIM.Enabled_On_Member_Servers","adap.FIM.Enabled_On_Work_Stations"};
	final Long[] MACHINE_TYPE_CONSTANTS = {1L, 16L, 4096L};
	/**
	 * Paired by index with SYSTEM_VARIABLES_REPLACE_STRING, so both arrays must keep the same
	 * order and length. Both are lowercased before use, so "%ProgramFiles%\x" becomes
	 * "%systemdrive%\program files\x".
	 */
	final CharSequence[] SYSTEM_VARIABLES = {"%SystemRoot%","%ProgramFiles%"};
	/**
	 * isFIMIncludeMatches lowercases this token and swaps it for the event's drive.
	 */
	final String SYSTEM_DRIVE = "%SystemDrive%";
	final CharSequence[] SYSTEM_VARIABLES_REPLACE_STRING = {"%SystemDrive%\\Windows","%SystemDrive%\\Program Files"};
	/**
	 * Compared with equalsIgnoreCase against the configuration type, so "FOLDER" and "folder" pick
	 * the same branch.
	 */
	final String FILE_TYPE = "fileType";
	final String FOLDER = "folder";
	final String PROCESS = "process";
	final String REGEX = "regex";
	final String USER = "user";
	
	
}
