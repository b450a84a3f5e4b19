/*
 * Static helpers around the AUDShareSaclDetails table that track per-share SACL configuration.
 * updateSaclStatusForShare records the native result of an attempt. Status 0 becomes status 3 with
 * a success message, and any other value becomes status 4 with the native error text.
 * getShareSACLFilterBox reads those statuses back to colour share filter values in the UI.
 * applySACL collects pending rows (status 2, or status 1 with SET_SACL) and starts one
 * ModifySaclThread per host. updateShareSetFlag resets rows left at status 2 back to 1, and
 * removeSaclDetails soft-deletes rows through IS_DELETED.
 */
package com.adventnet.sym.adsm.auditing.server.fileaudit.sacl;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.UpdateQuery;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.auditing.server.util.ADAPFilterBox;
import com.adventnet.sym.adsm.common.server.ADHandler;
import com.adventnet.sym.adsm.common.server.i18n.AdventNetResourceBundle;
import com.adventnet.sym.adsm.common.server.i18n.ResourceBundleMgr;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;
import com.adventnet.sym.adsm.common.server.util.EscapeUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public class SaclUtil {
	// Log used store exceptions and audit information related to delegation of audit
	private static Logger logger= Logger.getLogger("DelegLogger");
	private static AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle();
	/**
	 * Updates Share SACL status in SACL details table
	 */
	public static void updateSaclStatusForShare(Object saclDetails1) {
		Hashtable<String, Object> saclDetails = (Hashtable<String, Object>)(saclDetails1);
		logger.log(Level.INFO, "SACL Details :: " + saclDetails);
		try{
			DataObject dataObj = CommonUtil.getPersistence().constructDataObject();
			String shareName = (String)saclDetails.get("SHARE_NAME");
			// On MSSQL the share name is escaped so it matches the stored escaped form.
			if(CommonUtil.getDBServerName().equalsIgnoreCase("mssql")){
				shareName = EscapeUtil.escSplCharsAsMSSQL(shareName);
			}
			logger.log(Level.INFO, "Name in SaclUtil :: " + shareName);
			String hostName = (String)saclDetails.get("HOST_NAME");
			String domainName = (String)saclDetails.get("DOMAIN_NAME");
			// A domain equal to the host name, in any case, is treated as a workgroup machine and
			// looked up under "WorkGroup".
			domainName = domainName.equalsIgnoreCase(hostName)?"WorkGroup":domainName;
			
			Criteria c1 = new Criteria(Column.getColumn("AUDShareSaclDetails", "HOST_COMPUTER"), hostName , 0);
			Criteria c2 = new Criteria(Column.getColumn("AUDShareSaclDetails", "SHARE_NAME"), shareName , 0);
			Criteria c3 = new Criteria(Column.getColumn("AUDShareSaclDetails", "DOMAIN_NAME"), domainName , 0);
			c1 =c1.and(c2);
			c1 = c1.and(c3);
			dataObj = CommonUtil.getPersistence().get("AUDShareSaclDetails", c1);
			Row shareRow = dataObj.getRow("AUDShareSaclDetails");
			Long status = ((Integer)saclDetails.get("SACL_STATUS")).longValue();
			Long saclStatus = (Long)shareRow.get("SACL_STATUS");
			// A row already at status 3 keeps its status and STRING_SD; only its message is
			// rewritten below.
			if(saclStatus.longValue() != 3L) {
				shareRow.set("STRING_SD", (String)saclDetails.get("STRING_SD"));
				if(status.compareTo(0L) == 0) {
					shareRow.set("SACL_STATUS", Long.valueOf(3L));
				} else {
					shareRow.set("SACL_STATUS", Long.valueOf(4L));
				}
			}
			if(status.compareTo(0L) == 0){
				shareRow.set("MESSAGE", rb.getString("adap_serverconfig_successfully_enabled_audit_settings"));
			}else{
				String message = ADHandler.getErrorMessage(status.intValue());
				// For native status 5 the message reads "<error text for 5> -<Error_Code
				// label>:5".
				shareRow.set("MESSAGE", message + " -"+rb.getString("adap.NativeError.Error_Code")+":"+status);
			}
			
			dataObj.updateRow(shareRow);
			CommonUtil.getPersistence().update(dataObj);
		}catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Updates the SACL details table through ShareSaclUpdate
	 * @see com.adventnet.sym.adsm.auditing.server.fileaudit.sacl.ShareSaclUpdate#updateSACLTable()
	 */
	public static void getSAClForFileObject() {
		ShareSaclUpdate.updateSACLTable();
	}
	
	/**
	 * Add filter details with respect to Share SACL to the property
	 */
	public static HashMap getShareSACLFilterBox(HashMap prop,String hostName, String domainName, ArrayList<String> shareList) throws Exception{
		
		if(shareList.size()>0){

			Criteria cri1 = new Criteria(Column.getColumn("AUDShareSaclDetails", "LOCATION"), shareList.toArray(new String[shareList.size()]) , 8);
			Criteria cri2 = new Criteria(Column.getColumn("AUDShareSaclDetails", "HOST_COMPUTER"), hostName , 0);
			Criteria cri3 = new Criteria(Column.getColumn("AUDShareSaclDetails", "DOMAIN_NAME"), domainName , 0);
			cri1 = cri2.and(cri1);
			cri1 = cri3.and(cri1);
			
			DataObject dataObj = CommonUtil.getPersistence().get("AUDShareSaclDetails", cri1);
			try {
				if(!dataObj.isEmpty()) {
					ArrayList<String> status = new ArrayList<String>();
					ArrayList<String> status0 = new ArrayList<String>();
					ArrayList<String> status1 = new ArrayList<String>();
					ArrayList<String> status2 = new ArrayList<String>();
					ArrayList<String> status3 = new ArrayList<String>();
					JSONObject saclMsg = new JSONObject();
					
					Iterator iterator = dataObj.getRows("AUDShareSaclDetails");
					while(iterator.hasNext()){
						Row shareSACLRow= (Row)iterator.next();
						Long saclStatus = (Long) shareSACLRow.get("SACL_STATUS");
						// saclMsg maps every returned location to its stored message and is sent
						// with every group, not only the group the location belongs to.
						saclMsg.put((String) shareSACLRow.get("LOCATION"), (String) shareSACLRow.get("MESSAGE"));
						if(saclStatus.compareTo(3L) == 0) {
							status0.add((String) shareSACLRow.get("LOCATION"));
						} else if (saclStatus.compareTo(4L) == 0) {
							status1.add((String) shareSACLRow.get("LOCATION"));
						} else if (saclStatus.compareTo(2L) == 0) {
							status2.add((String) shareSACLRow.get("LOCATION"));
						} else {
							Boolean setSacl=(Boolean) shareSACLRow.get("SET_SACL");
							// SET_SACL must be non-null here, because the Boolean is unboxed.
							if(setSacl) {
								status3.add((String) shareSACLRow.get("LOCATION"));
							} else {
								status.add((String) shareSACLRow.get("LOCATION"));
							}
						}
					}
					
					JSONObject objects = (JSONObject) prop.get("objects");
					// One saclObj is reused for all groups and only saclClass is overwritten, so
					// each setFilterValue call sees the class of its own group.
					JSONObject saclObj = new JSONObject();
					saclObj.put("saclMsg", saclMsg);
					String share = rb.getString("adap.ADMPObjects.display_text.Share");
					if(!status.isEmpty()) {
						saclObj.put("saclClass", "text-trouble");
						objects = ADAPFilterBox.setFilterValue("fileShare", objects, status.toArray(new String[status.size()]), share, false, null, (Integer) prop.get("totalCount"), saclObj);
					}
					if(!status0.isEmpty()) {
						saclObj.put("saclClass", "text-primary");
						objects = ADAPFilterBox.setFilterValue("fileShare", objects, status0.toArray(new String[status0.size()]), share, false, null, (Integer) prop.get("totalCount"), saclObj);
					}
					if(!status1.isEmpty()) {
						saclObj.put("saclClass", "text-critical");
						objects = ADAPFilterBox.setFilterValue("fileShare", objects, status1.toArray(new String[status1.size()]), share, false, null, (Integer) prop.get("totalCount"), saclObj);
					}
					if(!status2.isEmpty()) {
						saclObj.put("saclClass", "text-attention");
						objects = ADAPFilterBox.setFilterValue("fileShare", objects, status2.toArray(new String[status2.size()]), share, false, null, (Integer) prop.get("totalCount"), saclObj);
					}
					if(!status3.isEmpty()) {
						saclObj.put("saclClass", "text-warning");
						objects = ADAPFilterBox.setFilterValue("fileShare", objects, status3.toArray(new String[status3.size()]), share, false, null, (Integer) prop.get("totalCount"), saclObj);
					}
					
					prop.put("objects", objects);
					// The popup flag is set only when at least one row matched.
					prop.put("showFilterPopup", true);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return prop;

	}
	/**
	 * Marks share SACL details as deleted in DB
	 */
	public static void removeSaclDetails(String domainName ,String hostName,String [] list) throws Exception{
		try{
			String tableSACL = "AUDShareSaclDetails";
			UpdateQuery query = new UpdateQueryImpl(tableSACL);
			Criteria criteria = new Criteria(Column.getColumn(tableSACL, "DOMAIN_NAME"), domainName , 0);
			if(hostName!=null){
				criteria = criteria.and(new Criteria(Column.getColumn(tableSACL, "HOST_COMPUTER"), hostName , 0)) ;
				criteria = criteria.and(new Criteria(Column.getColumn(tableSACL, "LOCATION"), list , 8)) ;
			}else{
				criteria = criteria.and(new Criteria(Column.getColumn(tableSACL, "HOST_COMPUTER"), list , 8)) ;
			}
			logger.log(Level.INFO, "Criteria  in removeSaclDetails" + criteria);
			query.setCriteria(criteria);
		
			query.setUpdateColumn("IS_DELETED", 1);
			CommonUtil.getPersistence().update(query);
		}catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * Resets shares still marked as being configured (status 2) to status 1 with the midnight crash message.
	 */
	public static void updateShareSetFlag(){
		try{
			AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle();
			Criteria crit = new Criteria(Column.getColumn("AUDShareSaclDetails", "SACL_STATUS"), Long.valueOf(2L), 0);
			UpdateQuery s = new UpdateQueryImpl("AUDShareSaclDetails");
			s.setCriteria(crit);
			s.setUpdateColumn("SACL_STATUS", 1L);
			s.setUpdateColumn("MESSAGE", rb.getString("adap_serverconfig_audit_settings_config_midnight_crash"));
			// This update goes through getPersistenceLite rather than getPersistence.
			CommonUtil.getPersistenceLite().update(s);
		}catch (Exception ex) {
			ex.printStackTrace();
		}	
	}
	
	/**
	 * setSACL is passed as the string "true", which getSaclDataObj accepts case-insensitively. No
	 * applySACL key is set, so SET_SACL is not changed by these threads.
	 */
	private static void callSACLThread(String compName, String domainName, ArrayList locations) {
		Hashtable<String, Object> fsDetails = new Hashtable<String, Object>();
		fsDetails.put("LOCATIONS",locations);
		fsDetails.put("serverName", compName);
		fsDetails.put("domainName", domainName);
		fsDetails.put("setSACL", "true");
		new ModifySaclThread(fsDetails);
	}

	/**
	 * Starts a SACL thread per host for shares that are pending configuration.
	 */
	public static void applySACL(){
		try{
			// Selected rows are (status 1 with SET_SACL true) or status 2, limited to IS_DELETED =
			// 0.
			Criteria crit1 = new Criteria(Column.getColumn("AUDShareSaclDetails", "SACL_STATUS"), Long.valueOf(2L), 0);
			Criteria crit = new Criteria(Column.getColumn("AUDShareSaclDetails", "SACL_STATUS"), Long.valueOf(1L), 0);
			crit = crit.and(new Criteria(Column.getColumn("AUDShareSaclDetails", "SET_SACL"), Boolean.valueOf(true), 0));
			crit1=crit.or(crit1);
			crit1 = crit1.and(new Criteria(Column.getColumn("AUDShareSaclDetails", "IS_DELETED"), Integer.valueOf(0), 0));
			DataObject d = CommonUtil.getPersistence().get("AUDShareSaclDetails", crit1);
			SortColumn sortCol = new SortColumn("AUDShareSaclDetails","HOST_COMPUTER",false);
			// Sorting by HOST_COMPUTER keeps rows of one host adjacent, which the grouping loop
			// below relies on.
			d.sortRows("AUDShareSaclDetails",new SortColumn[]{sortCol});
			if(!d.isEmpty()){
				Iterator iter = d.getRows("AUDShareSaclDetails");
				String compName="";
				ArrayList locations=new ArrayList();
				String domainName1="";
				while(iter.hasNext()){
					Row r = (Row) iter.next();
					String hostName = (String)r.get("HOST_COMPUTER");
					// A thread is started for the previous group when the host changes, compared
					// without regard to case, and skipped on the first row while compName is
					// empty. Rows h1/a, h1/b, h2/c start a thread for h1 with [a, b] here and one
					// for h2 with [c] after the loop.
					if(!compName.equalsIgnoreCase(hostName)&&!compName.isEmpty()){
						callSACLThread(compName, domainName1, locations);
						locations = new ArrayList();					
					}
					String domainName = (String) r.get("DOMAIN_NAME");
					compName = hostName;
					// The domain passed for a group is the one from its last row.
					domainName1 = domainName;
					locations.add((String)r.get("LOCATION"));
				}
				// The final group is never followed by a host change inside the loop, so it is
				// flushed here.
				if(!locations.isEmpty()){
					callSACLThread(compName, domainName1, locations);	
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
}
