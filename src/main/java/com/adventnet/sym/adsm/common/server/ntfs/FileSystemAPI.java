/*
 * Reads network-share and server rows from the ADSMShareGeneralDetails and
 * ADSMComputerGeneralDetails tables and hands them to callers as rows, maps or iterators. The
 * share lookups check the table first; when it has no rows or a refresh is requested, they fetch
 * live share data through ADHandler, a storage-account lookup or a NAS-device helper, store it
 * with ShareHandler.updateSharesForServer, and then read again. A single lazily created instance
 * serves the instance methods, and the count and lookup helpers are static. Most methods catch
 * their own exceptions, print them and return an empty list, null, zero or a "message" entry
 * instead of throwing.
 */
package com.adventnet.sym.adsm.common.server.ntfs;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.Range;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.auditing.azure.core.fileshare.client.AzureFsConfigHandler;
import com.adventnet.sym.adsm.auditing.server.cloudaudit.CDSManager;
import com.adventnet.sym.adsm.auditing.server.fileaudit.FileServerHandler;
import com.adventnet.sym.adsm.auditing.server.fileaudit.nas.huawei.FetchHuaweiData;
import com.adventnet.sym.adsm.auditing.server.fileaudit.nas.huawei.HuaweiNASType;
import com.adventnet.sym.adsm.auditing.server.fileaudit.nas.huawei.HuaweiObj;
import com.adventnet.sym.adsm.common.server.ADHandler;
import com.adventnet.sym.adsm.common.server.DomainHandler;
import com.adventnet.sym.adsm.common.server.sql.QueryUtil;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;
import com.adventnet.sym.adsm.common.server.util.EscapeUtil;
import com.adventnet.sym.adsm.common.server.util.MachineTypeUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public class FileSystemAPI {
	/**
	 * Created on the first getInstance call and shared by every later caller.
	 */
	private static FileSystemAPI api = null;
	private static Logger logger = Logger.getLogger("ReportLogger");

	/**
	 * Checks for null before and inside the class lock, so only the first callers ever take the
	 * lock, and callers racing on the first call still end up with one instance.
	 */
	public static FileSystemAPI getInstance() {
		if (api == null) {
			synchronized (FileSystemAPI.class) {
				if (api == null) {
					api = new FileSystemAPI();
				}
			}
		}
		return api;
	}

	/**
	 * Private so that getInstance is the only way to get an instance.
	 */
	private FileSystemAPI() {
	}

	/**
	 * Returns raw Row objects for servers in the given domain whose OPERATING_SYSTEM is matched
	 * against "Server". If the query fails, the exception is printed and an empty list is
	 * returned.
	 */
	public ArrayList getConfiguredFileServers(final String domainName, final String searchPattern,
			final int startIndex, final int numOfObjects) {
		final ArrayList serverList = new ArrayList();
		try {
			String tableName = "ADSMComputerGeneralDetails";
			Criteria criteria = new Criteria(Column.getColumn(tableName, "DOMAIN_NAME"), (Object) domainName, 0);
			criteria = criteria.and(new Criteria(Column.getColumn(tableName, "OPERATING_SYSTEM"), (Object) "Server", 12));
			// A null pattern skips the name filter, but an empty string is still added as a
			// criterion.
			if (searchPattern != null) {
				criteria = criteria.and(new Criteria(Column.getColumn(tableName, "NAME"), (Object) searchPattern, 12));
			}
			final DataObject dataObject = CommonUtil.getPersistence().get(tableName, criteria);
			if (dataObject.isEmpty()) {
			}
			final Iterator iterator = dataObject.getRows(tableName);
			while (iterator.hasNext()) {
				final Row serverRow = (Row) iterator.next();
				serverList.add(serverRow);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return serverList;
	}

	/**
	 * Serves shares from the table when rows exist. When there are none, or refresh is "true", it
	 * fetches the live list and uses the DataObject that updateSharesForServer returns. A null
	 * refresh is only reached when rows already exist; the resulting exception is caught and an
	 * empty list is returned.
	 */
	public ArrayList<Row> getSharesForServer(final String domainName, final String computerName, final String refresh) {
		ArrayList<Row> shareList = new ArrayList<Row>();
		try {
			Criteria criteria = new Criteria(Column.getColumn("ADSMShareGeneralDetails", "HOST_COMPUTER"),
					(Object) computerName, 0);
			criteria = criteria.and(new Criteria(Column.getColumn("ADSMShareGeneralDetails", "DOMAIN_NAME"), (Object) domainName,
					0));
			DataObject dataObject = CommonUtil.getPersistence().get("ADSMShareGeneralDetails", criteria);
			if (dataObject.isEmpty() || refresh.equals("true")) {
				final Properties shareProperties = ADHandler.getSharesForServer(domainName, computerName);
				dataObject = ShareHandler.updateSharesForServer(domainName, shareProperties, computerName);
			}
			Iterator iterator = dataObject.getRows("ADSMShareGeneralDetails");
			while (iterator.hasNext()) {
				final Row shareRow = (Row) iterator.next();
				shareList.add(shareRow);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return shareList;
	}

	/**
	 * Builds a paged and sorted query and returns a Hashtable with the rows under "Shares" and, on
	 * failure, the exception text under "message". SHARE_ACTION must be present in shareMap;
	 * without it the call fails before any query runs and returns an empty list with a message.
	 */
	public Hashtable<String, Object> getSharesForServer(final HashMap params, final HashMap shareMap,
			final String searchString, final Integer count) {
		Hashtable<String, Object> result = new Hashtable<String, Object>();
		ArrayList<Row> shareList = new ArrayList<Row>();
		String message = null;
		String shareAction = "";
		try {
			boolean isSearch = false;
			SelectQuery query = (SelectQuery) new SelectQueryImpl(Table.getTable("ADSMShareGeneralDetails"));
			final Column column = Column.getColumn("ADSMShareGeneralDetails", "*");
			query.addSelectColumn(column);
			Criteria criteria = new Criteria(Column.getColumn("ADSMShareGeneralDetails", "HOST_COMPUTER"),
					(String) shareMap.get("HOST_NAME"), 0);
			Criteria criteria3 = new Criteria(Column.getColumn("ADSMShareGeneralDetails", "DOMAIN_NAME"),
					(String) shareMap.get("DOMAIN_NAME"), 0);
			criteria = criteria.and(criteria3);
			// A non-empty search adds a SHARE_NAME criterion and sets isSearch, which later stops
			// a search with no results from starting a live fetch.
			if (searchString != null && !"".equalsIgnoreCase(searchString)) {
				Criteria criteria1 = new Criteria(Column.getColumn("ADSMShareGeneralDetails", "SHARE_NAME"),
						(Object) searchString, 12, false);
				criteria = criteria.and(criteria1);
				isSearch = true;
			}
			logger.log(Level.INFO, "SHARE_ACTION is:" + (String) shareMap.get("SHARE_ACTION"));
			// For the ADD action, the locations already configured for this host become a LOCATION
			// criterion. Setting shareAction means an empty result here is not taken as an empty
			// table.
			if (((String) shareMap.get("SHARE_ACTION")).equalsIgnoreCase("ADD")) {
				final ArrayList conShareList = FileServerHandler.getConfiguredShares((String) shareMap.get("HOST_NAME"),
						(String) shareMap.get("DOMAIN_NAME"), null);
				if (!conShareList.isEmpty() && ((String) shareMap.get("SHARE_ACTION")).equalsIgnoreCase("ADD")) {
					final Criteria criteria2 = new Criteria(Column.getColumn("ADSMShareGeneralDetails", "LOCATION"),
							(Object) conShareList.toArray(new String[conShareList.size()]), 9, false);
					criteria = criteria.and(criteria2);
					shareAction = "ADD";
				}
			}
			query.setCriteria(criteria);
			// FROM_INDEX and RANGE must both be Integers once params is non-empty. For example,
			// FROM_INDEX 21 and RANGE 10 give innerTopVal 30. With count 25, range becomes 25 % 10
			// = 5, so the page covers rows 21 to 25. With count 0 or 30, range stays 10.
			if (params != null && !params.isEmpty()) {
				final Integer fromIndex = (Integer) params.get("FROM_INDEX");
				Integer range = (Integer) params.get("RANGE");
				final Integer innerTopVal = fromIndex - 1 + range;
				if (count > 0 && count < innerTopVal) {
					range = count % range;
				}
				final Range rangeObj = new Range((int) fromIndex, (int) range);
				query.setRange(rangeObj);
			}
			// Sorting on SHARE_NAME keeps the paged windows in a fixed order from one call to the
			// next.
			query.addSortColumn(new SortColumn(Column.getColumn("ADSMShareGeneralDetails", "SHARE_NAME"), true));
			DataObject dataObject = CommonUtil.getPersistence().get(query);
			try {
				// Because && binds tighter than ||, a live fetch runs when this is not a search
				// and either the page is empty outside ADD or REFRESH is "true". After the update,
				// the same query runs again so that the page range and filters still apply.
				// REFRESH is only read when the first alternative is false.
				if (!isSearch && (dataObject.isEmpty() && !shareAction.equals("ADD")
						|| ((String) shareMap.get("REFRESH")).equals("true"))) {
					final String domainName = (String) shareMap.get("DOMAIN_NAME");
					final Properties shareProperties = ADHandler.getSharesForServer(domainName,
							(String) shareMap.get("HOST_NAME"));
					dataObject = ShareHandler.updateSharesForServer(domainName, shareProperties,
							(String) shareMap.get("HOST_NAME"));
					dataObject = CommonUtil.getPersistence().get(query);
				}
			} catch (Exception ex) {
				ex.printStackTrace();
				message = ex.getMessage();
			}
			Iterator iterator = dataObject.getRows("ADSMShareGeneralDetails");
			while (iterator.hasNext()) {
				final Row shareRow = (Row) iterator.next();
				shareList.add(shareRow);
			}

		} catch (Exception e) {
			e.printStackTrace();
			message = e.getMessage();
		}

		// Added only when set, because a Hashtable rejects null values.
		if (message != null) {
			result.put("message", message);
		}
		result.put("Shares", shareList);
		return result;
	}

	/**
	 * Follows the same flow as the method above, with four differences: the search matches
	 * LOCATION, the action keyword is "addshare", the live source depends on machine type or
	 * whether the domain is cloud, and each share comes back as a map under "fileShares".
	 */
	public Hashtable<String, Object> getSharesForServerEmber(final HashMap params, final HashMap shareMap,
			final String searchString, final Integer count, Properties domainDetails) {
		Hashtable<String, Object> result = new Hashtable<String, Object>();
		ArrayList<HashMap<String, String>> shareList = new ArrayList<HashMap<String, String>>();
		String message = null;
		String shareAction = "";
		// objectGuid names the same LOCATION column, so the OBJECT_GUID entry of each map equals
		// its LOCATION.
		String columnName = "LOCATION";
		String canonicalName = "LOCAL_PATH";
		String objectGuid = columnName;
		try {
			boolean isSearch = false;
			SelectQuery query = (SelectQuery) new SelectQueryImpl(Table.getTable("ADSMShareGeneralDetails"));
			final Column column = Column.getColumn("ADSMShareGeneralDetails", "*");
			query.addSelectColumn(column);
			Criteria criteria = new Criteria(Column.getColumn("ADSMShareGeneralDetails", "HOST_COMPUTER"),
					(String) shareMap.get("HOST_NAME"), 0);
			Criteria criteria3 = new Criteria(Column.getColumn("ADSMShareGeneralDetails", "DOMAIN_NAME"),
					(String) shareMap.get("DOMAIN_NAME"), 0);
			criteria = criteria.and(criteria3);
			if (searchString != null && !"".equalsIgnoreCase(searchString)) {
				Criteria criteria1 = new Criteria(Column.getColumn("ADSMShareGeneralDetails", "LOCATION"),
						(Object) searchString, 12, false);
				criteria = criteria.and(criteria1);
				isSearch = true;
			}
			logger.log(Level.INFO, "SHARE_ACTION is:" + (String) shareMap.get("SHARE_ACTION"));
			if (((String) shareMap.get("SHARE_ACTION")).equalsIgnoreCase("addshare")) {
				final ArrayList conShareList = FileServerHandler.getConfiguredShares((String) shareMap.get("HOST_NAME"),
						(String) shareMap.get("DOMAIN_NAME"), null);
				if (!conShareList.isEmpty() && ((String) shareMap.get("SHARE_ACTION")).equalsIgnoreCase("addshare")) {
					final Criteria criteria2 = new Criteria(Column.getColumn("ADSMShareGeneralDetails", "LOCATION"),
							(Object) conShareList.toArray(new String[conShareList.size()]), 9, false);
					criteria = criteria.and(criteria2);
					shareAction = "addshare";
				}
			}
			query.setCriteria(criteria);
			if (params != null && !params.isEmpty()) {
				final Integer fromIndex = (Integer) params.get("FROM_INDEX");
				Integer range = (Integer) params.get("RANGE");
				final Integer innerTopVal = fromIndex - 1 + range;
				if (count > 0 && count < innerTopVal) {
					range = count % range;
				}
				final Range rangeObj = new Range((int) fromIndex, (int) range);
				query.setRange(rangeObj);
			}
			query.addSortColumn(new SortColumn(Column.getColumn("ADSMShareGeneralDetails", "SHARE_NAME"), true));
			DataObject dataObject = CommonUtil.getPersistence().get(query);
			try {
				if (!isSearch && (dataObject.isEmpty() && !shareAction.equals("addshare")
						|| ((String) shareMap.get("REFRESH")).equals("true"))) {
					final String domainName = (String) shareMap.get("DOMAIN_NAME");
					logger.log(Level.INFO, "domain name  in FileSystemAPI for cloud check: " + domainName);
					Properties shareProperties = null;
					// A missing MACHINE_TYPE defaults to 0. Going through toString and then
					// parseLong accepts either a Long or a numeric String. A match against the
					// single listed type sends the lookup to the NAS-device helper, with
					// domainDetails passed along.
					if (MachineTypeUtil.machineTypeEquals(
							Long.parseLong(shareMap.getOrDefault("MACHINE_TYPE", 0L).toString()),
							Arrays.asList(new Long[] { 17179869184L }))) {
						shareProperties = getHuaweiHMShareDetails(shareMap, domainDetails);
					}
					else if (CDSManager.getInstance().isCloud(domainName)) {
						String storageAccountName = (String) shareMap.get("HOST_NAME");
						shareProperties = AzureFsConfigHandler.getSharesForStorageAccount(domainName, storageAccountName);
					} else {
						// Uses the supplied domainDetails when present; otherwise ADHandler
						// resolves the domain by name alone.
						if(domainDetails == null)
						{
							shareProperties = ADHandler.getSharesForServer(domainName,
									(String) shareMap.get("HOST_NAME"));	
						}
						else{
							shareProperties = ADHandler.getSharesForServer(domainDetails, domainName, (String) shareMap.get("HOST_NAME"));	
						}
						
					}
					// The DataObject returned here is replaced straight away by the re-query on
					// the next line.
					dataObject = ShareHandler.updateSharesForServer(domainName, shareProperties,
							(String) shareMap.get("HOST_NAME"));
					dataObject = CommonUtil.getPersistence().get(query);
				}
			} catch (Exception ex) {
				ex.printStackTrace();
				message = ex.getMessage();
			}
			
			// Rows are copied into plain String maps, so callers get no Row objects from this
			// variant.
			Iterator iterator = dataObject.getRows("ADSMShareGeneralDetails");
				while (iterator.hasNext()) {
					final Row shareRow = (Row) iterator.next();
					HashMap<String,String> valueMap = new HashMap<String,String>();
					valueMap.put("LOCATION", (String) shareRow.get(columnName));
					valueMap.put("LOCAL_PATH", (String) shareRow.get(canonicalName));
					valueMap.put("OBJECT_GUID", (String) shareRow.get(objectGuid));
					shareList.add(valueMap);
				}

		} catch (Exception e) {
			e.printStackTrace();
			message = e.getMessage();
		}

		if (message != null) {
			result.put("message", message);
		}
		result.put("fileShares", shareList);
		return result;
	}

	/**
	 * Finds the device record by joining computer, event-read and device-detail rows on
	 * OBJECT_GUID for the given NAME and DOMAIN_NAME. Versions other than V6 use a plain ADHandler
	 * lookup. For V6, it opens a device session, lists the logical IPs, closes the session and
	 * gathers the shares seen on each IP. Any failure in the outer block, including a missing
	 * device row, falls back to ADHandler on the current serverName.
	 */
	private static Properties getHuaweiHMShareDetails(HashMap shareMap, Properties domainDetails) throws Exception 
	{
		Properties shareProperties = new Properties();
		String domainName = (String) shareMap.get("DOMAIN_NAME");
		String serverName = (String) shareMap.get("HOST_NAME");
		try 
		{
			SelectQuery sq = (SelectQuery) new SelectQueryImpl(Table.getTable("ADSMComputerGeneralDetails"));
			Criteria criteria = new Criteria(Column.getColumn("ADSMComputerGeneralDetails", "NAME"), serverName,
					0);
			criteria = criteria.and(new Criteria(Column.getColumn("ADSMComputerGeneralDetails", "DOMAIN_NAME"),
					domainName, 0));
			Join join = new Join("ADSMComputerGeneralDetails", "AUDComputerEventRead",
					new String[] { "OBJECT_GUID" }, new String[] { "OBJECT_GUID" }, 2);
			sq.addJoin(join);
			Join join2 = new Join("AUDComputerEventRead", "AUDHuaweiServerDetails",
					new String[] { "OBJECT_GUID" }, new String[] { "OBJECT_GUID" }, 2);
			sq.addJoin(join2);
			ArrayList<Column> colList = new ArrayList<Column>();
			colList.add(Column.getColumn("AUDHuaweiServerDetails", "*"));
			sq.addSelectColumns(colList);
			sq.setCriteria(criteria);
			DataObject dataObject = CommonUtil.getPersistenceLite().get(sq);
			Row eventRow = dataObject.getRow("AUDHuaweiServerDetails");
			String version = eventRow.get("VERSION").toString();
			// From here on, serverName holds DEVICE_NAME instead of HOST_NAME, so every fallback
			// and every rewritten share uses the device name.
			serverName = (String) eventRow.get("DEVICE_NAME");
			String userName = (String) eventRow.get("USER_NAME");
			String password = (String) eventRow.get("PASSWORD");
			// A local user gives scope "0" and a domain user gives "1"; the value is passed to the
			// session object through setScope.
			String scope = (boolean) eventRow.get("IS_LOCAL_USER") ? "0" : "1";
			if(!version.equalsIgnoreCase(HuaweiNASType.V6.versionCode))
			{
				return ADHandler.getSharesForServer(domainName, serverName);
			}
			else
			{	//V6
				// A domain-scope device with no stored user borrows the domain's credentials from
				// DomainHandler.
				if((userName == null || userName.equals("")) && scope.equalsIgnoreCase("1"))
				{
					JSONObject domainObj = DomainHandler.getDomainDetails(domainName);
					userName = domainObj.getString("USER_NAME");
					password = domainObj.getString("PASSWORD");
					scope = "1"; //this will be for checking local or domain users
				}
				// A local-scope device with no user cannot open a session, so it uses the plain
				// lookup.
				if(scope.equals("0") && (userName == null || userName.equals("")))
				{
					return ADHandler.getSharesForServer(domainName, serverName);
				}
				HuaweiObj obj = new HuaweiObj(serverName, null, userName, password, domainName, null, null, null, version, null, null);
				obj.setScope(scope);
				FetchHuaweiData fObj = new FetchHuaweiData(obj);
				// createSession has to run before getAllLogicalIps, and exitSesssion closes the
				// session before the per-IP share lookups begin.
				fObj.createSession();
				List<String> hostIPs = fObj.getAllLogicalIps();
				fObj.exitSesssion();
				// If no IPs come back there is nothing to query, so the plain lookup is used
				// instead.
				if(hostIPs.isEmpty())
				{
					logger.log(Level.WARNING, "Huawei NAS: No host IPs found");
					return ADHandler.getSharesForServer(domainName, serverName);
				}
				Properties newShareProperties;
				ArrayList<Properties> shareListData;
				ArrayList shareList = new ArrayList();
				String location;
				for(String hostIP :  hostIPs)
				{
					// Failures are caught per IP, so one unreachable address only drops its own
					// shares.
					try 
					{
						newShareProperties = ADHandler.getSharesForServer(domainName, hostIP);
						shareListData = (ArrayList<Properties>) newShareProperties.get("shares");
						for(Properties share : shareListData)
						{
							((ArrayList)share.get("Host Computer")).set(0, serverName);
							location = (String) ((ArrayList) share.get("Location")).get(0);
							((ArrayList)share.get("Location")).set(0, location.replace("\\\\" + hostIP, "\\\\" + serverName));
							// Properties compares by content, so a share reached through several
							// IPs collapses into one entry once the rewrite makes the copies
							// identical.
							if (!shareList.contains(share)) {
								shareList.add(share);
							}
						}
						logger.log(Level.INFO, hostIP, shareListData);
					} catch (Exception e) {
						logger.log(Level.SEVERE, hostIP, e.getMessage());
					}
				}
				// The result holds only the "shares" key, in the same shape that ADHandler
				// returns.
				shareProperties.put("shares", shareList);
			}
		}
		catch (Exception ex) 
		{
			ex.printStackTrace();
			shareProperties = ADHandler.getSharesForServer(domainName, serverName);
		}	
		return shareProperties;
	}

	/**
	 * Returns an iterator over the chosen share rows for one host and domain. It returns null when
	 * nothing matches or on error, so callers must check for null. An empty selection fails on
	 * shareNames[0], which is caught, and null is returned.
	 */
	public Iterator getShareRows(final String domainName, final ArrayList selectedSharesList, final String objClassName,
			final String machineName) throws Exception {
		Iterator iterator = null;
		try {
			System.out.println("***************Inside getShareRows of FileSystemAPI*****************");
			final String[] shareNames = new String[selectedSharesList.size()];
			final String dbName = CommonUtil.getDBServerName();
			for (int k = 0; k < selectedSharesList.size(); ++k) {
				String selectedShareName = (String) selectedSharesList.get(k);
				logger.log(Level.INFO, "selectedShareName in FileSystemAPI " + selectedShareName);

				// Names are escaped only when the database server name is mssql; other databases
				// get them unchanged.
				if (dbName.equalsIgnoreCase("mssql")) {
					selectedShareName = EscapeUtil.escSplCharsAsMSSQL(selectedShareName);
				}
				shareNames[k] = selectedShareName;
			}

			String tableName = "ADSMShareGeneralDetails";
			Criteria crit = new Criteria(Column.getColumn(tableName, "HOST_COMPUTER"), (Object) machineName, 0);
			crit = crit.and(new Criteria(Column.getColumn(tableName, "DOMAIN_NAME"), (Object) domainName, 0));
			// A first entry of "allObjects" means every share on the host, so no SHARE_NAME filter
			// is added.
			if (!shareNames[0].equals("allObjects")) {
				crit = crit.and(new Criteria(Column.getColumn(tableName, "SHARE_NAME"), (Object) shareNames, 8));
			}
			final DataObject dataObj = CommonUtil.getPersistence().get(tableName, crit);
			if (!dataObj.isEmpty()) {
				iterator = dataObj.getRows(tableName);
			}
			System.out.println("***************Leaving getShareRows of FileSystemAPI*****************");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return iterator;
	}

	/**
	 * Loads every matching row and counts them one by one.
	 */
	private static int countShareRows(final Criteria criteria) throws Exception {
		final DataObject dataObject = CommonUtil.getPersistence().get("ADSMShareGeneralDetails", criteria);
		int count = 0;
		final Iterator iterator = dataObject.getRows("ADSMShareGeneralDetails");
		while (iterator.hasNext()) {
			iterator.next();
			++count;
		}
		return count;
	}

	/**
	 * Matches on HOST_COMPUTER only, so shares with that host name in any domain are counted.
	 * Errors give 0.
	 */
	public static int getSharesCount(final String hostName) {
		int count = 0;
		try {
			final Criteria criteria = new Criteria(Column.getColumn("ADSMShareGeneralDetails", "HOST_COMPUTER"),
					(Object) hostName, 0);
			count = countShareRows(criteria);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return count;
	}

	/**
	 * When the host has no rows in any domain, the live list is fetched and stored first. An
	 * exception from that fetch is thrown to the caller, because it happens outside the try. The
	 * count afterwards is filtered by host and by the optional SHARE_NAME pattern.
	 */
	public static int getSharesCount(final HashMap params, final String searchPattern) throws Exception {
		System.out.println("***************Inside getSharesCount*****************");
		if (getSharesCount((String) params.get("HOST_NAME")) == 0) {
			final String domainName = (String) params.get("DOMAIN_NAME");
			final Properties shareProperties = ADHandler.getSharesForServer(domainName,
					(String) params.get("HOST_NAME"));
			ShareHandler.updateSharesForServer(domainName, shareProperties, (String) params.get("HOST_NAME"));
		}
		int count = 0;
		try {
			Criteria criteria = new Criteria(Column.getColumn("ADSMShareGeneralDetails", "HOST_COMPUTER"),
					(Object) params.get("HOST_NAME"), 0);
			if (searchPattern != null) {
				criteria = criteria.and(new Criteria(Column.getColumn("ADSMShareGeneralDetails", "SHARE_NAME"),
						(Object) searchPattern, 2));
			}
			count = countShareRows(criteria);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		System.out.println("***************Leaving getSharesCount*****************");
		return count;
	}

	/**
	 * Returns the share rows whose value in the caller-chosen column matches shareIds, or null if
	 * the query fails.
	 */
	public static DataObject getShareDO(final Object[] shareIds, final String columnName) {
		DataObject dataObject = null;
		try {
			final Criteria criteria = new Criteria(Column.getColumn("ADSMShareGeneralDetails", columnName),
					(Object) shareIds, 8);
			dataObject = CommonUtil.getPersistence().get("ADSMShareGeneralDetails", criteria);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return dataObject;
	}
}
