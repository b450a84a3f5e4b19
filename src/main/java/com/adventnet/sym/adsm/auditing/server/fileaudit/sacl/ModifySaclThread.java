/*
 * Runs SACL (audit settings) configuration for a set of share locations on one file server in a
 * background thread, driven by the fsDetails table passed to the constructor. The thread first
 * removes locations that are already cached as in progress for the same domain and host. It then
 * resolves share names through FileServerHandler and sorts them by their stored SACL_STATUS in
 * AUDShareSaclDetails, marking rows as status 2 with the "being configured" message. Finally it
 * fetches access control entries and applies them through ADHandler. The static sharesMap is
 * shared by all instances and is filled before the work and released after it.
 */
package com.adventnet.sym.adsm.auditing.server.fileaudit.sacl;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.auditing.server.delegation.AuditDelegationUtil;
import com.adventnet.sym.adsm.auditing.server.fileaudit.FileServerHandler;
import com.adventnet.sym.adsm.common.server.ADHandler;
import com.adventnet.sym.adsm.common.server.db.util.CommonUtill;
import com.adventnet.sym.adsm.common.server.db.util.DataObjectUtill;
import com.adventnet.sym.adsm.common.server.i18n.AdventNetResourceBundle;
import com.adventnet.sym.adsm.common.server.i18n.ResourceBundleMgr;
import com.adventnet.sym.adsm.common.server.sql.QueryUtil;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * this class will be responsible for setting SACL depending on the parameters
 * passed in the hashtable fsDetails. Hashtable fsDetails should have the
 * following fields serverName = name of the computer on which share is present
 * LOCATIONS = share locations domainName = name of the domain to which computer
 * belongs setSACL / applySACL = optional flags to mark the shares for SACL
 * configuration
 */
public class ModifySaclThread extends Thread {
	/**
	 * Input table shared with FileServerHandler and mutated in place: LOCATIONS is pruned by the
	 * cache methods and SHARE_NAMES is read after getShareNames runs.
	 */
	private Hashtable<String, Object> fsDetails = null;
	private static Logger logger = Logger.getLogger("EventLogger");
	private static AdventNetResourceBundle rb = ResourceBundleMgr
			.getInstance().getBundle();
	/**
	 * HashMap to store shares in each servers requesting for SACL status
	 * Key : domainName;hostName
	 * Value : Shares list
	 */
	private static HashMap<String, ArrayList<String>> sharesMap = new HashMap<String, ArrayList<String>>();
	
	/**
	 * The constructor starts the thread itself, so callers only construct the object and must not
	 * call start() again.
	 */
	public ModifySaclThread(Hashtable<String, Object> fsDetails) {
		this.setName("ModifySaclThread");
		this.fsDetails = fsDetails;
		this.start();
	}

	public void run() {
		try {
			// Exceptions are printed and swallowed, so a failure leaves no result other than the
			// log and whatever DB updates already ran.
			setSACLForShares();				
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Adds this request's locations to the static cache under the key "domainName;serverName" and
	 * drops from LOCATIONS any location already cached. For example, cached [A] and requested [A,
	 * B] leaves LOCATIONS as [B] and the cache as [A, B].
	 */
	public synchronized void addSharesCache(Hashtable<String, Object> fsDetails) {
		String domainName = (String) fsDetails.get("domainName");
		String hostName = (String) fsDetails.get("serverName");
		String domHost = domainName + ";" + hostName;
		ArrayList<String> locations = (ArrayList<String>) fsDetails
				.get("LOCATIONS");
		ArrayList<String> shares = sharesMap.get(domHost);
		if (shares == null) {
			shares = new ArrayList<String>();
		}
		// The index advances only when an element is kept, because remove(i) shifts the next
		// element into slot i.
		for (int i = 0; i < locations.size();) {
			if (shares.contains((String) locations.get(i))) {
				locations.remove(i);
			} else {
				shares.add((String) locations.get(i));
				i++;
			}
		}
		sharesMap.put(domHost, shares);
		fsDetails.put("LOCATIONS", locations);
}

	
	/**
	 * Undoes addSharesCache by removing this request's (already pruned) locations from the cached
	 * list for the same domain;host key, so only the locations this thread claimed are released.
	 */
	public synchronized void removeSharesCache(Hashtable<String, Object> fsDetails) {
		String domainName = (String) fsDetails.get("domainName");
		String hostName = (String) fsDetails.get("serverName");
		String domHost = domainName + ";" + hostName;
		ArrayList<String> locations = (ArrayList<String>) fsDetails
				.get("LOCATIONS");
		ArrayList<String> shares = sharesMap.get(domHost);
		
		for (int i = 0; i < locations.size(); i++) {
			if (shares.contains((String) locations.get(i))) {
				shares.remove((String) locations.get(i));
			}
		}
		sharesMap.put(domHost, shares);
		fsDetails.put("LOCATIONS", locations);
	}
	
	/**
	 * Returns true when at least one AUDComputerEventRead row joined by OBJECT_GUID to a computer
	 * with this NAME has bit 256 or bit 512 set in MACHINE_TYPE_LONG.
	 */
	public static boolean isNetAppFiler(String serverName)
	{
		boolean isNetAppFiler = false;
		// Escape single quotes so the name cannot break out of the SQL literal
		String safeServerName = serverName == null ? null : serverName.replace("'", "''");
		String query = "SELECT COUNT(*) FROM AUDComputerEventRead " +
						"JOIN ADSMComputerGeneralDetails on AUDComputerEventRead.OBJECT_GUID = ADSMComputerGeneralDetails.OBJECT_GUID " +
						"WHERE ADSMComputerGeneralDetails.NAME='"+safeServerName+"' AND (AUDComputerEventRead.MACHINE_TYPE_LONG&256=256 " +
						"OR AUDComputerEventRead.MACHINE_TYPE_LONG&512=512)";
		if(QueryUtil.getRowsCount(query)>0)
		{				
			isNetAppFiler=true;
		}
		return isNetAppFiler;
	}
	
	/**
	 * Narrows the caller's host/domain criteria to the given share names and returns every column
	 * of the matching AUDShareSaclDetails rows. When setSACL is the string "true" in any case, it
	 * first sets SET_SACL if applySACL is a Boolean true. It then adds a SACL_STATUS condition on
	 * value 3 and moves those rows to status 2 with the "being configured" message. The returned
	 * rows are read with that narrowed criteria.
	 */
	private DataObject getSaclDataObj(Criteria criteria, ArrayList<String> shareNamesList) throws Exception{
		Criteria criteria1 = criteria.and(DataObjectUtill
				.generateCriteria("AUDShareSaclDetails", "SHARE_NAME", shareNamesList
						.toArray(new Object[shareNamesList.size()]), Integer.valueOf(8)));
		Object setSACL = fsDetails.get("setSACL");
		if(setSACL!=null && setSACL.toString().equalsIgnoreCase("true")) {
			// applySACL must be stored as a Boolean, since the value is cast before comparing.
			if(fsDetails.containsKey("applySACL") && (Boolean)fsDetails.get("applySACL") == true) {
				CommonUtill.updateQueryCritBased("AUDShareSaclDetails", criteria1, new String[] { "SET_SACL" }, new Object[] {true});
			}
			criteria1 = criteria1.and(new Criteria(Column.getColumn("AUDShareSaclDetails", "SACL_STATUS"), Long.valueOf(3L), 1));
			CommonUtill.updateQueryCritBased("AUDShareSaclDetails", criteria1, new String[] { "SACL_STATUS", "MESSAGE" }, new Object[] {2L, rb.getString("adap_serverconfig_audit_settings_being_configured")});
		}
		
		SelectQuery query = new SelectQueryImpl(Table
				.getTable("AUDShareSaclDetails"));
		Column column = Column.getColumn("AUDShareSaclDetails", "*");
		query.addSelectColumn(column);
		query.setCriteria(criteria1);
		DataObject dataObj = CommonUtil.getPersistence().get(query);
		return dataObj;
	}

	/**
	 * Update the corresponding SaclStatus, Message & SaclSettings in DB
	 */
	private void updateShareNameList(ArrayList<String> getshareNameList, ArrayList<String> shareNameList, ArrayList<String> shareNamesList) throws Exception {
		Criteria criteria = DataObjectUtill.generateSingleTableMultipleCriteria(
				"AUDShareSaclDetails", new String[] { "HOST_COMPUTER", "DOMAIN_NAME" },
				new String[] {
						(String) fsDetails.get("serverName"),
						(String) fsDetails.get("domainName") },
				new int[] { 0, 0 }, "and");
		DataObject dataObj = getSaclDataObj(criteria, shareNamesList);
		
		if (!dataObj.isEmpty()) {
			Iterator<?> iterator = dataObj.getRows("AUDShareSaclDetails");
			while (iterator.hasNext()) {
				Row shareRow = (Row) iterator.next();
				String shareName = (String) shareRow.get("SHARE_NAME");
				Long saclStatus = (Long) shareRow.get("SACL_STATUS");

				if (saclStatus.longValue() != 3L
						&& saclStatus.longValue() != 1L)
					shareNameList.add(shareName);
				else
					getshareNameList.add(shareName);
				// Removing each matched name is what leaves only unmatched names in shareNamesList
				// for the step below; this also mutates the SHARE_NAMES list held in fsDetails.
				shareNamesList.remove(shareName);
			}
		}
		if(!shareNamesList.isEmpty() ) // Shares not available in the table are processed as well
		{
			shareNameList.addAll(shareNamesList); 
		}
	
		if (getshareNameList.size() > 0)
			ShareSaclUpdate.checkAndUpdateSaclTable((String) fsDetails.get("domainName"), (String) fsDetails.get("serverName"), getshareNameList);
		
		// The status-1/3 shares are refreshed through ShareSaclUpdate first and only then flagged
		// as status 2, so the refresh sees their earlier status.
		if (getshareNameList.size() > 0) {
			criteria = criteria.and(DataObjectUtill
					.generateCriteria("AUDShareSaclDetails", "SHARE_NAME", getshareNameList
							.toArray(new Object[getshareNameList.size()]), Integer.valueOf(8)));
			CommonUtill.updateQueryCritBased("AUDShareSaclDetails", criteria, new String[] { "SACL_STATUS", "MESSAGE" }, new Object[] {2L, rb.getString("adap_serverconfig_audit_settings_being_configured")});
		}
	}
	
	/**
	 * Order matters here: the cache claim happens before share names are resolved, so two threads
	 * for the same host never process the same location twice. Release runs only after a non-empty
	 * share list has been processed without an exception.
	 */
	private void setSACLForShares() throws Exception {
		// Skip shares already requested for this server by another thread
		addSharesCache(fsDetails); 
		
		FileServerHandler.getShareNames(fsDetails);
		ArrayList<String> shareNamesList = (ArrayList<String>) fsDetails
				.get("SHARE_NAMES");
		try {
			if (shareNamesList.size() > 0) {
				ArrayList<String> getshareNameList = new ArrayList<String>();
				ArrayList<String> shareNameList = new ArrayList<String>();
				this.updateShareNameList(getshareNameList, shareNameList, shareNamesList);
				if (getshareNameList.size()>0 || shareNameList.size()>0) {
					
					// Both lists are merged into a fresh list with doubled quotes reduced to
					// single quotes, so ADHandler receives the plain share names rather than the
					// SQL-escaped form.
					ArrayList<String> tmpList = new ArrayList<String>();
					addShareList(shareNameList, tmpList);
					addShareList(getshareNameList, tmpList);
					
					shareNameList=tmpList;
					
					logger
							.log(Level.INFO, "Server:"
									+ (String) fsDetails.get("serverName"));
					ArrayList<Properties> aceList = AuditDelegationUtil
							.getAccessControlEntries();
					logger.log(Level.INFO, "aceList :" + aceList);
					// SACL is written only when at least one access control entry exists;
					// otherwise the rows stay in the status set above.
					if (aceList.size() > 0) {
						ADHandler.setSAClForObject(
								(String) fsDetails.get("domainName"),
								shareNameList, aceList, (String) fsDetails
										.get("serverName"));
					}
				}
				removeSharesCache(fsDetails);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			
		}
		logger.log(Level.INFO, "*****Leaving setSACLForShares *******");

	}

	/**
	 * Copies the share names into tmpList, turning doubled single quotes back into single ones
	 */
	private void addShareList(ArrayList<String> shareNameList, ArrayList<String> tmpList) {
		for(int size=0; size<shareNameList.size(); size++){
			tmpList.add(shareNameList.get(size).replaceAll("''", "'"));
		}
	}

}
