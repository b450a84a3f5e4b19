/*
 * Finds a domain controller's or the local machine's Windows directory, OS name, version and
 * architecture. It reads them from the database first and falls back to a native
 * Win32_OperatingSystem query through ADHandler. getWindowsDirectory drives the remote path:
 * getWindowsDirFromDB reads the stored row, and when that row is missing or lacks an architecture,
 * the native result gets a fetch mode and FIM flag and is saved back by updateWindowsDir. The
 * local path keeps a single LOCAL_WIN_DIR entry in SystemParams, written on first use and read on
 * later calls. Table and column names for the remote path come from the propMap built by
 * EventDataUtil.
 */
package com.adventnet.sym.adsm.auditing.server.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.auditing.server.eventcollection.EventCollectionUtil;
import com.adventnet.sym.adsm.common.server.ADHandler;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Windows Directory Utility which gets the Windows Directory for the Local Machine as well as the 
 * remote Machines.
 *
 */
public final class WindowsDirUtil {

	private static Logger logger = Logger.getLogger("EventLogger");

	/**
	 * Method to get Windows Directory may it be from the database or native
	 * @param dcName
	 * @param domainDetails
	 * @return HashMap
	 * @throws Exception
	 */
	public static HashMap<String, Object> getWindowsDirectory(String dcName, Properties domainDetails) throws Exception {
		// propMap names the base table, event table, DC criteria column and join column used by
		// both the read and the update below.
		HashMap propMap = EventDataUtil.getComputerProperties(domainDetails.getProperty("DOMAIN_NAME"), dcName);
		HashMap<String, Object> properties = null;
		// A database failure is only printed, which leaves properties null so that the native
		// fetch below runs instead.
		try{
			properties = getWindowsDirFromDB(dcName, domainDetails.getProperty("DOMAIN_NAME"), propMap);
		}catch(Exception e){
			e.printStackTrace();
		}
		/**
		 * If no entry or no OS architecture is in the database, fetch from native
		 */
		try{
			if(properties==null || properties.get("OSArchitecture") == null){
				// A database row supplies an existing fetch mode that must be kept; only a
				// first-time entry gets one computed.
				boolean isFetchModeAlreadySet = true;
				String fetchMode = "0";

				if(properties == null){
					isFetchModeAlreadySet = false;
				} else {
					fetchMode = properties.get("EventFetchMode").toString();
				}

				String userName = null;
				String passwd = null;
				// Credentials are passed only when IS_AUTHENTICATION_REQUIRED is anything other
				// than "false" (ignoring case); otherwise a null user and password go to the
				// native call.
				if(!((String)domainDetails.getProperty("IS_AUTHENTICATION_REQUIRED")).equalsIgnoreCase("false")) {
					userName = (String)domainDetails.get("USER_NAME");
					passwd = (String)domainDetails.get("PASSWORD");
				}

				logger.log(Level.INFO, "Getting Windows Directory from Native for Domain Controller :"+dcName);
				String[] prop = new String[]{"Name", "WindowsDirectory", "Version", "OSArchitecture"};
				String domainName = domainDetails.getProperty("DOMAIN_NAME");
				logger.log(Level.FINE, "New invocation " + domainName);

				ArrayList<HashMap<String, Object>> list = ADHandler.getWindowsDirectory(dcName, domainName, userName, passwd, 
						prop, "select * from Win32_OperatingSystem", null, 0L, 0);

				// Only the first result row is used. With no rows, properties keeps its earlier
				// value, and if that is null the next access lands in the NullPointerException
				// handler below.
				if(list != null && list.size() > 0) {
					properties = list.get(0);
				}

				if(!isFetchModeAlreadySet) {

					// Example: with the local message DLL not in use, Version "6.1.7601" gets mode
					// "2" and "10.0.19041" gets "0". When the local DLL is used, the mode is "2"
					// whatever the version.
					if(!EventCollectionUtil.useLocalMessageDLL() && !properties.get("Version").toString().startsWith("6.1")) {
						properties.put("EventFetchMode", "0");
					} else {
						properties.put("EventFetchMode", "2");
					}

					logger.log(Level.INFO, "Fetch Mode Set for the 1st time");

				} else {
					properties.put("EventFetchMode", fetchMode);
				}

				// The native result carries no FIM flag, so it is set to "1" here before the map
				// is saved and returned.
				properties.put("IsFIMEnabled", "1");

				// Update the newly obtained Windows directory entry into the Database
				updateWindowsDir(dcName, domainDetails.getProperty("DOMAIN_NAME"), properties, propMap);

			}
		}catch(NullPointerException ex){
			logger.info("NullPointerException Occurred :: DCName :: "+dcName+" :: Properties :: "+properties+"  DomainName ::: "+domainDetails.getProperty("DOMAIN_NAME"));
			ex.printStackTrace();
		}
		return properties;
	}

	/**
	 * Returns null when no event-table row exists for the DC. Otherwise the map uses the same keys
	 * as the native query, so callers treat both sources alike.
	 */
	public static HashMap<String, Object> getWindowsDirFromDB(final String dcName, 
			final String domainName, final HashMap propMap) throws Exception {
		logger.log(Level.FINE, "propMap in getWindowsDirFromDB is "+propMap);
		HashMap<String, Object> windowsProps = null;

		String baseTableName = (String) propMap.get("BASE_TABLE_NAME");
		String tableName = (String)propMap.get("EVENT_TABLE_NAME");
		String dcColumnName = (String)propMap.get("CRITERIA_COLUMN_NAME");
		String joinColumnName = (String)propMap.get("JOIN_COLUMN_NAME");

		Criteria criteria = new Criteria(Column.getColumn(baseTableName, dcColumnName), dcName, 0);

		// Adds a second condition, on the event table's WINDOWS_DIR column against null, ANDed
		// with the DC name match.
		criteria = criteria.and(Column.getColumn(tableName, "WINDOWS_DIR"), null, 1);

		Table baseTable = Table.getTable(baseTableName);
		SelectQuery query = new SelectQueryImpl(baseTable);
		// The join is needed only when DC and event data live in separate tables; when the names
		// match (ignoring case), one table holds both.
		if(!(tableName.equalsIgnoreCase(baseTableName))){
			Join join = new Join(baseTableName, tableName,
					new String[] {joinColumnName}, new String[] {joinColumnName}, 2);
			query.addJoin(join);
		}
		query.setCriteria(criteria);
		query.addSelectColumn(Column.getColumn(null, "*"));



		DataObject dataObject = CommonUtil.getPersistence().get(query);

		Row row = null;
		// Only the first event-table row is read if several match.
		if(dataObject.size(tableName) > 0) {
			row = dataObject.getRow(tableName);
		}

		if(row != null) {
			windowsProps = new HashMap<String, Object>();
			windowsProps.put("WindowsDirectory", (String) row.get("WINDOWS_DIR"));
			windowsProps.put("Name", (String) row.get("OS_NAME"));
			windowsProps.put("Version", (String) row.get("OS_VERSION"));
			windowsProps.put("EventFetchMode", row.get("EVENT_FETCH_MODE").toString());
			windowsProps.put("IsFIMEnabled", row.get("IS_FIM_ENABLED").toString());
			// OSArchitecture is left out when the column is null, which makes getWindowsDirectory
			// fetch natively and rewrite the row.
			if((String) row.get("OS_ARCHITECTURE") != null) {
				windowsProps.put("OSArchitecture", (String) row.get("OS_ARCHITECTURE"));
			} else {
				logger.log(Level.WARNING, "Error while updating dc Windows Dir in DB");
			}
		}

		return windowsProps;
	}

	/**
	 * Method to update Windows Directory in the Database with the natively obtained details.
	 * 
	 * @param properties
	 */
	private static void updateWindowsDir(final String dcName, 
			final String domainName, final HashMap properties, final HashMap propMap) {
		// Loads the DC table by DC name, plus the event table when it differs. Only an existing
		// event-table row is updated, and nothing is inserted when none is found. Errors are
		// logged and swallowed, so the caller still returns its properties.
		try{
			String dcTable = (String)propMap.get("BASE_TABLE_NAME");
			String eventTable = (String)propMap.get("EVENT_TABLE_NAME");
			ArrayList tableList = new ArrayList();
			tableList.add(dcTable);
			if(!(dcTable.equalsIgnoreCase(eventTable))){
				tableList.add(eventTable);
			}
			Criteria criteria = new Criteria(Column.getColumn(dcTable, (String)propMap.get("CRITERIA_COLUMN_NAME")), dcName, 0);

			DataObject dataObject = CommonUtil.getPersistence().get(tableList, criteria);

			Row row = null;
			if(dataObject.size(eventTable) > 0) {
				row = dataObject.getRow(eventTable);
			}

			if(row != null) {
				row.set("OS_NAME", properties.get("Name"));
				row.set("WINDOWS_DIR", properties.get("WindowsDirectory"));
				row.set("OS_VERSION", properties.get("Version"));

				// Any stored mode other than "0" is written as 2; for example, "1" becomes 2.
				int eventFetchMode = 2;

				// The fetch mode is kept as a string in the properties map
				if("0".equals(String.valueOf(properties.get("EventFetchMode")))) {
					eventFetchMode = 0;
				}

				row.set("EVENT_FETCH_MODE", eventFetchMode);

				// Versions starting with "6." keep the natively reported architecture. Any other
				// version, including "10.0...", infers it from the OS name: a Name containing
				// "x64" gives "64-bit", and anything else gives "32-bit". The inferred value is
				// also put into properties, which the caller returns.
				if(properties.get("Version").toString().startsWith("6.")) {
					row.set("OS_ARCHITECTURE", properties.get("OSArchitecture"));
				} else if (properties.get("Name").toString().contains("x64")){
					properties.put("OSArchitecture", "64-bit");
					row.set("OS_ARCHITECTURE", "64-bit");
				}else{
					properties.put("OSArchitecture", "32-bit");
					row.set("OS_ARCHITECTURE", "32-bit");
				}

				dataObject.updateRow(row);

				// The row change reaches the database only through this persistence update.
				CommonUtil.getPersistence().update(dataObject);
			}
		} catch (Exception e) {
			logger.log(Level.WARNING, "Error while updating dc Windows Dir in DB");
			e.printStackTrace();
		}

	}

	/**
	 * Method to get the Local machine's architecture from the database
	 * @return String
	 */
	public static String getLocalMachineArch() {
		// This default is returned only when the lookup throws; otherwise the stored PARAM_VALUE
		// of LOCAL_MC_ARCH is returned as is.
		String localmcarch = "32-bit";
		try {
			Criteria criteria = new Criteria(Column.getColumn("SystemParams", "PARAM_NAME"), "LOCAL_MC_ARCH", 0);
			DataObject dataObject = CommonUtil.getPersistence().get("SystemParams", criteria);
			Row row = dataObject.getRow("SystemParams");
			localmcarch = (String) row.get("PARAM_VALUE");
		} catch (Exception e) {
			e.printStackTrace();
		}

		return localmcarch;
	}

	/**
	 * Method to get the Local machine's windows directory, if it's already available in
	 * the Database then get it from the database else from the local machine natively
	 * @return String
	 */
	public static String getLocalWindowsDir(Properties domainDetails) {
		// Stays empty if anything fails before the directory is read, so callers may receive an
		// empty string.
		String localWindowsDir = "";
		HashMap<String, Object> properties = null;
		String osArch = null;
		String osName = null;
		try {
			Criteria criteria = new Criteria(Column.getColumn("SystemParams", "PARAM_NAME"), "LOCAL_WIN_DIR", 0);
			DataObject dataObject = CommonUtil.getPersistence().get("SystemParams", criteria);
			// On first use with no stored entry, the local machine is queried natively with no
			// credentials and the directory is derived and then stored, so later calls take the
			// else branch.
			if(dataObject.isEmpty()) {

				String userName = null;
				String passwd = null;

				logger.log(Level.INFO, "Getting Windows Directory for Local machine");
				String[] prop = new String[]{"Name", "WindowsDirectory", "Version", "OSArchitecture"};
				String domainName = domainDetails.getProperty("DOMAIN_NAME");
				ArrayList<HashMap<String, Object>> list = ADHandler.getWindowsDirectory("localhost", domainName, 
						userName, passwd, prop, "select * from Win32_OperatingSystem", null, 0L , 0);

				if(list != null && list.size() > 0) {
					properties = list.get(0);
				}

				logger.log(Level.INFO, "Local Windows Properties "+properties);
				localWindowsDir = properties.get("WindowsDirectory").toString();
				osArch = properties.get("OSArchitecture").toString();
				osName = properties.get("Name").toString();

				// Example: WindowsDirectory "C:\Windows" with OSArchitecture "64-bit" gives
				// "C:\Windows\syswow64", and with "32-bit" gives "C:\Windows\system32". The OS
				// name decides only when the architecture names neither, with "x64" choosing
				// syswow64.
				if (osArch != null && (osArch.contains("64") || osArch.contains("32"))) {
					if (osArch.contains("64")) {
						localWindowsDir = localWindowsDir.concat("\\syswow64");
					} else if(osArch.contains("32")) {
						localWindowsDir = localWindowsDir.concat("\\system32");
					}
				}else if (osName.contains("x64")) {
					localWindowsDir = localWindowsDir.concat("\\syswow64");
				}else {
					localWindowsDir = localWindowsDir.concat("\\system32");
				}

				// The derived path, not the bare WindowsDirectory, is stored under LOCAL_WIN_DIR.
				Row row = new Row("SystemParams");

				row.set("PARAM_NAME", "LOCAL_WIN_DIR");
				row.set("PARAM_VALUE", localWindowsDir);

				DataObject newDataObject = CommonUtil.getPersistence().constructDataObject();
				newDataObject.addRow(row);

				CommonUtil.getPersistence().add(newDataObject);
			}else{
				// The stored value is returned as is, without checking the local machine again.
				Row row = dataObject.getRow("SystemParams");
				localWindowsDir = (String) row.get("PARAM_VALUE");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		logger.log(Level.INFO, "Local windows Dir "+localWindowsDir);

		return localWindowsDir;
	}
}
