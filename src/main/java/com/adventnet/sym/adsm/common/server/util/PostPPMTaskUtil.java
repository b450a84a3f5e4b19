/*
 * Recreates a missing file-audit import table by probing it and matching the database's error
 * text, writes the product version into a Windows uninstall registry entry, and decides the
 * machine's bitness. recreateFileAuditImportTable counts rows of AUDFileAuditInfo_0 and hands any
 * exception message to chkExAndRecreateTable, which picks a table-not-found pattern for the active
 * database and asks MoveRecreateTableHandler to create the table on a match. updateProductVersion
 * writes through getProductRegistryPath, which asks is64BitMachine whether to use the WOW6432Node
 * path or the native one.
 */
package com.adventnet.sym.adsm.common.server.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.auditing.server.util.MoveRecreateTableHandler;

import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PostPPMTaskUtil {

	private static final Logger REPORT_LOGGER = Logger.getLogger("ReportLogger");

	/**
	 * Returns true when the count succeeds, otherwise whatever chkExAndRecreateTable reports.
	 */
	public static Boolean recreateFileAuditImportTable() {
		
		
		Boolean isSuccess=true;
		try {
			
			DBObjectUtil.getTableCount("AUDFileAuditInfo_0");
		}
		catch(Exception e){
			String message=e.getMessage();
			REPORT_LOGGER.info("message "+message);
			isSuccess=chkExAndRecreateTable(message,"AUDFileAuditInfo_0");

		}

		return isSuccess;
	}
	/**
	 * Defaults to true, so an error that matches no pattern reports success without creating
	 * anything. The default pattern expects text like Table 'adap.X' doesn't exist, while postgres
	 * and mssql get their own wording; a null message throws from the matcher.
	 */
	public static boolean chkExAndRecreateTable(String message,String tableName){
		Boolean isTableCreated=true;

		String dbName = CommonUtil.getDBServerName();					

		String patternStr = ".*Table.*'adap.(.*)'.*doesn't.*exist";
		if(dbName.equalsIgnoreCase("postgres")){
			patternStr = ".*relation.*\"(.*)\".*does not.*exist";
		}
		else if(dbName.equalsIgnoreCase("mssql")){
			patternStr = ".*object.*\"(.*)\".*does not.*exist";
		}
		Pattern tableNotFoundPattern = Pattern.compile(patternStr);
		Matcher match =  tableNotFoundPattern.matcher(message);
		if(match.find()){
			REPORT_LOGGER.info("Table is missing : "+tableName );
			isTableCreated = MoveRecreateTableHandler.getInstance().createTable(tableName);
			
		}
		// For mssql a second pattern also accepts Invalid object name messages; the tableName
		// argument, not any captured group, names the table that gets created.
		if(!match.find() && dbName.equalsIgnoreCase("mssql")){
			patternStr = ".*Invalid object name .*(.*).*";
			tableNotFoundPattern = Pattern.compile(patternStr);
			match =  tableNotFoundPattern.matcher(message);
			if(match.find()){
				REPORT_LOGGER.info("Table is missing : "+tableName );
				isTableCreated = MoveRecreateTableHandler.getInstance().createTable(tableName);
				
			}
		}
		return isTableCreated;
	}

	public static Boolean updateProductVersion() {
		Boolean isSuccess = true;

		try{

			String productVersion = CommonUtil.getProductVersion();
			REPORT_LOGGER.log(Level.INFO, "Current product Version: " + productVersion);

			// 0x80000002 is HKEY_LOCAL_MACHINE
			int returnCode = WinRegistry.writeStringValue(0x80000002, 
					getProductRegistryPath(), "DisplayVersion", productVersion);
			REPORT_LOGGER.log(Level.INFO, "Return Code: " + returnCode);

			// Return codes 0 and 2 both count as success; any other code makes the result false.
			if(returnCode != 0 && returnCode != 2){
				REPORT_LOGGER.log(Level.INFO, "Error While Updating Product Version in Registry!!! Error Code : "+returnCode);
				isSuccess = false;
			}
		}
		catch(Exception e){
			isSuccess = false;
			e.printStackTrace();
		}

		return isSuccess;
	}

	/**
	 * Starts from the WOW6432Node path and switches to the native path only when is64BitMachine
	 * returns false.
	 */
	public static String getProductRegistryPath(){
		String regPath = "SOFTWARE\\WOW6432Node\\Microsoft\\Windows\\CurrentVersion\\Uninstall\\"
				+ "{B4E87CC6-F195-4CFE-92A2-8439FC3716C9}";

		if(!is64BitMachine()){
			regPath = "SOFTWARE\\Microsoft\\Windows\\CurrentVersion\\Uninstall\\{B4E87CC6-F195-4CFE-92A2-8439FC3716C9}";
		}

		return regPath;
	}

	/**
	 * Prefers OS_ARCHITECTURE from the first ADAPInstalledMachineDetails row, then the os.arch
	 * system property; an empty value or any exception counts as 64-bit. For example amd64
	 * contains 64 and gives true, while x86 gives false.
	 */
	public static Boolean is64BitMachine() {
		Boolean is64Bit = true;

		try{
			String osArch = "";

			Table table = Table.getTable("ADAPInstalledMachineDetails");
			SelectQuery query = new SelectQueryImpl(table);
			query.addSelectColumn(Column.getColumn("ADAPInstalledMachineDetails", "UNIQUE_ID"));
			query.addSelectColumn(Column.getColumn("ADAPInstalledMachineDetails", "OS_ARCHITECTURE"));

			DataObject dObj = CommonUtil.getPersistence().get(query);
			if(dObj.size("ADAPInstalledMachineDetails") > 0){
				Row row = dObj.getRow("ADAPInstalledMachineDetails");
				REPORT_LOGGER.log(Level.INFO, "ADAPINSTALLEDMACHINEDETAILS row: "+row);

				osArch = (row.get("OS_ARCHITECTURE") != null) ? (String)row.get("OS_ARCHITECTURE") : System.getProperty("os.arch");
			}
			else{
				osArch = System.getProperty("os.arch");
			}

			REPORT_LOGGER.log(Level.INFO, "OS Architecture: "+osArch);
			return (osArch.isEmpty()) ? true : osArch.contains("64");
		}
		catch(Exception e){
			e.printStackTrace();
		}

		return is64Bit;
	}
}
