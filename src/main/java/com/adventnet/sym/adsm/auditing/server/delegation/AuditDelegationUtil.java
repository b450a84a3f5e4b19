/*
 * Reads and updates delegation records joined from AudDelegationDetails and AudSACL for a domain,
 * and builds access control entry property sets from AudFileSACL rows. The update methods load the
 * domain's rows once through getDomainDelegationDO, change IS_DELEGATED in memory for each
 * DELEGATION_ID supplied, and persist everything in one update call. getAccessControlEntries
 * resolves fixed ACL ids and copies typed columns into one Properties per row.
 */
package com.adventnet.sym.adsm.auditing.server.delegation;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.common.server.i18n.AdventNetResourceBundle;
import com.adventnet.sym.adsm.common.server.i18n.ResourceBundleMgr;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;
import com.adventnet.sym.adsm.common.server.util.DBObjectUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class AuditDelegationUtil {

	private static Logger logger = Logger.getLogger("DelegLogger");

	private static AdventNetResourceBundle rb = ResourceBundleMgr
			.getInstance().getBundle();

	/**
	 * Paired with audFileSACLDataType by index, so both arrays must stay the same length and
	 * order.
	 */
	private static String[] audFileSACLDBColumns = new String[] {
			"ACCESS_PERMISSION", "INHERITENCE", "ACCESS_MODE" };

	private static String[] audFileSACLDataType = new String[] { "LONG",
			"LONG", "LONG" };

	/**
	 * Resolved to ACL_ID values through DBObjectUtil.getUVHValues.
	 */
	private static String[] shareAuditACEIdsForWindows = new String[] {
			"AudFileSACL:acl_id:1003", "AudFileSACL:acl_id:1004",
			"AudFileSACL:acl_id:1005", "AudFileSACL:acl_id:1006",
			"AudFileSACL:acl_id:1007", "AudFileSACL:acl_id:1008",
			"AudFileSACL:acl_id:1009", };

	/**
	 * Returns true only when no row matches the domain and object class with IS_DELEGATED false; a
	 * query failure returns false.
	 */
	public static boolean getDelegationStatus(String domainName, String objectClass) {

		boolean isDelegated = false;

		try {
			Criteria criteria = new Criteria(Column.getColumn("AudSACL", "OBJECT_CLASS"), objectClass, 0);
			criteria = criteria.and(Column.getColumn("AudDelegationDetails", "IS_DELEGATED"),false, 0);
			criteria = criteria.and(Column.getColumn("AudDelegationDetails", "DOMAIN_NAME"),domainName, 0);

			ArrayList<String> tableList = new ArrayList<String>();
			tableList.add("AudDelegationDetails");
			tableList.add("AudSACL");

			DataObject dataObject = CommonUtil.getPersistence().get(tableList, criteria);

			logger.log(Level.INFO, "Delegation Status DO Size : {0}", new Object[] { dataObject.size("AudDelegationDetails")});
			logger.log(Level.INFO, "Delegation Status Check DO : {0}", new Object[] { dataObject });

			if (dataObject.isEmpty()) {
				isDelegated = true;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return isDelegated;
	}

	/**
	 * Loads every delegation row for the domain along with its AudSACL rows; the update methods
	 * change this DataObject and persist it.
	 */
	public static DataObject getDomainDelegationDO(String domainName) throws Exception{

		Criteria criteria = new Criteria(Column.getColumn("AudDelegationDetails", "DOMAIN_NAME"), domainName, 0);
		ArrayList<String> tableList = new ArrayList<String>();
		tableList.add("AudDelegationDetails");
		tableList.add("AudSACL");
		DataObject dataObject = CommonUtil.getPersistence().get(tableList, criteria);
		return dataObject;
	}

	/**
	 * Each element must be a HashMap holding DELEGATION_ID and IS_DELEGATED; ids with no row in
	 * the domain are skipped, and nothing is written until the single update at the end.
	 */
	public static void updateDelegationStatus(String domainName, ArrayList delegSacList) throws Exception {

		DataObject dataObject = getDomainDelegationDO(domainName);

		for (Object object : delegSacList) {

			HashMap sacMap = (HashMap) object;

			logger.log(Level.FINE, "sacMap : {0}", new Object[] { sacMap });

			Long delegationId = (Long) sacMap.get("DELEGATION_ID");

			logger.log(Level.FINE, "delegationId : {0}", new Object[] { delegationId });

			Criteria criteria = new Criteria(Column.getColumn("AudDelegationDetails", "DELEGATION_ID"), delegationId, 0);
			Row row = dataObject.getRow("AudDelegationDetails", criteria);
			if(row!=null){
				row.set("IS_DELEGATED", (Boolean) sacMap.get("IS_DELEGATED"));	
				dataObject.updateRow(row);
			}
		}

		CommonUtil.getPersistence().update(dataObject);
	}

	/**
	 * Same flow as updateDelegationStatus, but the elements must be Properties; because Properties
	 * is not a HashMap, the two lists cannot be passed to the wrong method.
	 */
	public static void updateSystemACLStatus(String domainName, ArrayList delegSacList) throws Exception {

		DataObject dataObject = getDomainDelegationDO(domainName);

		for (Object object : delegSacList) {

			Properties sacMap = (Properties) object;

			logger.log(Level.FINE, "sacMap : {0}", new Object[] { sacMap });

			Long delegationId = (Long) sacMap.get("DELEGATION_ID");

			logger.log(Level.FINE, "delegationId : {0}", new Object[] { delegationId });

			Criteria criteria = new Criteria(Column.getColumn("AudDelegationDetails", "DELEGATION_ID"), delegationId, 0);
			Row row = dataObject.getRow("AudDelegationDetails", criteria);
			if(row!=null){
				row.set("IS_DELEGATED", (Boolean) sacMap.get("IS_DELEGATED"));	
				dataObject.updateRow(row);
			}
		}

		CommonUtil.getPersistence().update(dataObject);
	}

	/**
	 * Returns an empty list when no rows match; any exception is printed and rethrown.
	 */
	public static ArrayList<Properties> getAccessControlEntries() throws Exception {

		ArrayList<Properties> ACEList = new ArrayList<Properties>();

		try {

			Long[] uvhValues = null;
	
			uvhValues = DBObjectUtil.getUVHValues("AudFileSACL",shareAuditACEIdsForWindows);

			// Comparator 8 matches ACL_ID against the whole array of resolved ids.
			Criteria criteria = new Criteria(Column.getColumn("AudFileSACL","ACL_ID"), uvhValues, 8);

			DataObject dataObject = CommonUtil.getPersistence().get("AudFileSACL",criteria);

			if (!dataObject.isEmpty()) {

				Iterator<?> iterator = dataObject.getRows("AudFileSACL");

				while (iterator.hasNext()) {

					Row ACERow = (Row) iterator.next();

					Properties ACEMap = new Properties();

					int i = 0;

					for (String string : audFileSACLDBColumns) {

						Object DBValue = ACERow.get(string);

						// The declared type decides the cast; a null column value makes
						// Properties.put throw, which is rethrown.
						if (audFileSACLDataType[i].equalsIgnoreCase("LONG")) {

							ACEMap.put(string, (Long) DBValue);

						} else if (audFileSACLDataType[i].equalsIgnoreCase("INTEGER")) {

							ACEMap.put(string, (Integer) DBValue);

						} else if (audFileSACLDataType[i].equalsIgnoreCase("STRING")) {

							ACEMap.put(string, (String) DBValue);
						}

						i++;
					}

					// Every entry gets the well-known Everyone SID and a trustee type of 5.
					ACEMap.put("TRUSTEE_SID", "S-1-1-0");

					ACEMap.put("TRUSTEE_TYPE", 5L);

					ACEList.add(ACEMap);
				}
			}

			return ACEList;

		} catch (Exception ex) {

			ex.printStackTrace();
			throw ex;
		}
	}
}
