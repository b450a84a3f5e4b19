/*
 * Refreshes the stored audit-settings status of file shares for each configured domain. For each
 * domain, updateSACLTable first walks cluster access-point names and then server host names from
 * the database, and passes each host to checkAndUpdateSaclTable. That method loads the host's
 * share names unless a list is given, reads their security descriptors through ADHandler, and lets
 * checkSaclSet sort each share location into configured or unconfigured. It then writes a
 * localized message and status 3 or 1 back to AUDShareSaclDetails. Exceptions are printed and
 * swallowed inside checkAndUpdateSaclTable, so a failure for one host does not stop the others.
 */
package com.adventnet.sym.adsm.auditing.server.fileaudit.sacl;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.auditing.server.config.ServerConfigAPI;
import com.adventnet.sym.adsm.common.server.ADHandler;
import com.adventnet.sym.adsm.common.server.DomainHandler;
import com.adventnet.sym.adsm.common.server.db.util.CommonUtill;
import com.adventnet.sym.adsm.common.server.db.util.DataObjectUtill;
import com.adventnet.sym.adsm.common.server.i18n.AdventNetResourceBundle;
import com.adventnet.sym.adsm.common.server.i18n.ResourceBundleMgr;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Properties;

public class ShareSaclUpdate {
	/**
	 * Supplies the localized texts that checkAndUpdateSaclTable stores in the MESSAGE column.
	 */
	private static AdventNetResourceBundle rb =  ResourceBundleMgr.getInstance().getBundle();
	public static void updateSACLTable(){
		// Each element is a Properties whose DOMAIN_NAME drives one pass; clusters are handled
		// before standalone servers for the same domain.
		ArrayList domainList = DomainHandler.getConfiguredList(Long.valueOf(1L));
		String domainName =null;
		for (Object object : domainList) {
			Properties properties = (Properties) object;
			domainName = properties.getProperty("DOMAIN_NAME");
			updateClusterSACLEntries(domainName);
			updateServerSACLEntries(domainName);

		}
	}
	
	
	/**
	 * Returns the share names of one host in one domain whose rows are not deleted and whose
	 * SACL_STATUS is 3 or 1, the two values this class writes; the list is empty when nothing
	 * matches.
	 */
	private static ArrayList getShareNameList(String domainName,String hostName)throws Exception{
		Criteria criteria = DataObjectUtill.generateCriteria("AUDShareSaclDetails","DOMAIN_NAME",domainName, Integer.valueOf(0));
		criteria = criteria.and(DataObjectUtill.generateCriteria("AUDShareSaclDetails","HOST_COMPUTER",hostName, Integer.valueOf(0)));
		Criteria criteria1 = DataObjectUtill.generateCriteria("AUDShareSaclDetails","SACL_STATUS",3L, Integer.valueOf(0));
		criteria1 = criteria1.or(DataObjectUtill.generateCriteria("AUDShareSaclDetails","SACL_STATUS",1L, Integer.valueOf(0)));
		criteria = criteria.and(criteria1);
		criteria = criteria.and(DataObjectUtill.generateCriteria("AUDShareSaclDetails","IS_DELETED",Integer.valueOf(0), Integer.valueOf(0)));
		ArrayList<String> shareNameList = new ArrayList<String>();
		DataObject dataObj = CommonUtil.getPersistence().get("AUDShareSaclDetails", criteria);
		if(!dataObj.isEmpty()){
			Iterator<?> iterator= dataObj.getRows("AUDShareSaclDetails");
			while (iterator.hasNext()) {
				Row shareRow = (Row) iterator.next();
				String shareName = (String) shareRow.get("SHARE_NAME"); 
				shareNameList.add(shareName);
			}
		}
		return shareNameList;
	}
	
	/**
	 * When shareNameList is null the names come from getShareNameList; a supplied list can lose
	 * entries, because checkSaclSet removes the name of each share it finds configured.
	 */
	public static void checkAndUpdateSaclTable (String domainName, String hostName,ArrayList shareNameList){
		try {
			if(shareNameList == null){
				shareNameList = getShareNameList(domainName, hostName);
			}
			ArrayList<Hashtable<String, Object>> saclList = ADHandler.getSAClForFileObject(domainName, shareNameList, hostName);
			ArrayList<String> configuredLocation = new ArrayList();
			ArrayList<String> unConfiguredLocation = new ArrayList();
			if(saclList!=null){
				for(int i = 0 ;i<saclList.size();i++){
					Hashtable<String,Object> shareSaclTable = saclList.get(i) ;
					// Only entries with status 0 are examined; others go into neither location
					// list, so their rows are not updated here.
					Long status = ((Integer)shareSaclTable.get("SACL_STATUS")).longValue(); 
					if(status.compareTo(0L)==0){
						String string_sd = (String)shareSaclTable.get("STRING_SD") ; 
						checkSaclSet(string_sd,configuredLocation,unConfiguredLocation,shareNameList,shareSaclTable);
					}
				}	
			}
			if(configuredLocation.size()>0){
				String[] cols = {"MESSAGE","SACL_STATUS"};
				Object [] vals = {rb.getString("adap_serverconfig_successfully_enabled_audit_settings"),3L}; 
				// Each update sets MESSAGE and SACL_STATUS on the AUDShareSaclDetails rows whose
				// LOCATION is among the collected locations, and runs only when that list is
				// non-empty.
				CommonUtill.updateQuery("AUDShareSaclDetails","LOCATION",configuredLocation.toArray(new String[configuredLocation.size()]),8,cols,vals);
			}
			if(unConfiguredLocation.size()>0){
				String[] cols = {"MESSAGE","SACL_STATUS"};
				Object [] vals = {rb.getString("adap_serverconfig_audit_settings_not_configured"),1L}; 
				CommonUtill.updateQuery("AUDShareSaclDetails","LOCATION",unConfiguredLocation.toArray(new String[unConfiguredLocation.size()]),8,cols,vals);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	// Counts the audit entries for Everyone found in the SDDL; any other entry sets the count to -1
	private static void checkSaclSet(String string_sd,ArrayList configuredLocation,ArrayList unConfiguredLocation,ArrayList shareNameList,Hashtable<String,Object> shareSaclTable){
		// Entry k of the success, failure and both arrays pairs with entry k of the permission and
		// mask arrays; only the failure array has a fourth entry, which repeats the permission and
		// mask of index 1, and only it is tried at k == 3.
		String[] access_mask_success = {"CISA","OIIOSA","OICISA"};	
		String[] access_mask_failure = {"CIFA","OIIOFA","OICIFA","CIFA"};
		String[] access_mask_both = {"CISAFA","OIIOSAFA","OICISAFA"};
		
		String[] access_flag_permission = {"0x10c0000","0x1000001","0x1010156","0x1000001"};
		String[] access_flag_mask={"WDWO","CC","DCLCRPDTCRSD","CC"};
		
		if(string_sd != null  && string_sd.indexOf("(")!= -1 ){
			int flag = 0 ;
			// Text before the first '(' is dropped and the rest is split on ')', so each piece
			// looks like "(AU;CIFA;0x10c0000;;;WD"; split discards trailing empty pieces.
			string_sd = string_sd.substring(string_sd.indexOf("("));
			String[] string_sd1 = string_sd.split("\\)");
			for(int j=0;j<string_sd1.length;j++){
				String sdString = string_sd1[j];
				int k;
				for(k=0;k<4 ; k++){
					// A piece matches either exactly, ignoring case and including its leading '(',
					// against the hex permission, or by a case-sensitive contains test against the
					// letter mask.
					if(sdString.equalsIgnoreCase("(AU;" + access_mask_failure[k]+";"+access_flag_permission[k]+";;;WD") || sdString.contains("AU;" + access_mask_failure[k]+";"+access_flag_mask[k]+";;;WD")){
						flag ++;
						break;
					}if(k != 3){
						if(sdString.equalsIgnoreCase("(AU;" + access_mask_success[k]+";"+access_flag_permission[k]+";;;WD") || sdString.contains("AU;" + access_mask_success[k]+";"+access_flag_mask[k]+";;;WD")){
							flag ++;
							break;
						}else if(sdString.equalsIgnoreCase("(AU;" + access_mask_both[k]+";"+access_flag_permission[k]+";;;WD") || sdString.contains("AU;" + access_mask_both[k]+";"+access_flag_mask[k]+";;;WD")){
							// An entry that audits both success and failure counts twice.
							flag += 2;
							break;
						}
					}
				}
				// k reaches 4 only when the piece matched none of the patterns for any index.
				if(k==4){
					flag =-1;
				}
			}
			// For example, three success-and-failure entries for k = 0, 1, 2 give 2 + 2 + 2 = 6,
			// and the fourth failure entry adds 1 to reach 7; seven single-kind entries also reach
			// 7.
			if(flag==7){
				configuredLocation.add((String)shareSaclTable.get("LOCATION"));
				shareNameList.remove((String)shareSaclTable.get("SHARE_NAME"));				
			}else{
				unConfiguredLocation.add((String)shareSaclTable.get("LOCATION"));
			}
		}else{
			// A null descriptor or one with no '(' counts as unconfigured.
			unConfiguredLocation.add((String)shareSaclTable.get("LOCATION"));
		}
	}
	
	private static void updateClusterSACLEntries(String domainName){
		try{
			SelectQuery query = new SelectQueryImpl(Table.getTable("AUDClusterConfiguration"));
			query.addSelectColumn(Column.getColumn(null, "*"));
			// Each cluster configuration is joined to its details on CLUSTER_ID so rows can be
			// filtered by the details' DOMAIN_NAME.
			Join clusterConfigJoin = new Join("AUDClusterConfiguration", "AUDClusterDetails", new String[] {"CLUSTER_ID"}, new String[] {"CLUSTER_ID"},2);
			query.addJoin(clusterConfigJoin);
			Criteria cri = new Criteria(Column.getColumn("AUDClusterDetails", "DOMAIN_NAME"), domainName,0);
			query.setCriteria(cri);
			DataObject dataObject = CommonUtil.getPersistence().get(query);
			Iterator<?> it = dataObject.getRows("AUDClusterDetails");
			while(it.hasNext()){
				Row r = (Row) it.next();
				Long clusterId =(Long)r.get("CLUSTER_ID");
				Criteria cri2 = new Criteria(Column.getColumn("AUDClusterCAPConfiguration", "CLUSTER_ID"), clusterId,0);
				DataObject capDataObj =  CommonUtil.getPersistence().get("AUDClusterCAPConfiguration", cri2);
				Iterator<?> ite = capDataObj.getRows("AUDClusterCAPConfiguration", cri2);
				while(ite.hasNext()){
					Row rw = (Row)ite.next();
					String clusterCapName = (String)rw.get("CLUSTER_CAP_NAME");
					// Each cluster access-point name is treated as a host; passing null makes the
					// share names load from the table.
					checkAndUpdateSaclTable(domainName,clusterCapName,null);
				}
			}



		}catch (Exception e) {
			e.printStackTrace();
		}

		
	}
	private static void updateServerSACLEntries(String domainName){
		
		// The query selects machines of these type values in the domain, and each returned NAME is
		// checked as a host.
		long[] machineTypes = {4, 8, 256, 512, 131072, 262144, 524288, 1048576};		
		SelectQuery sq = ServerConfigAPI.buildQuery(domainName, null, null,null, null, machineTypes, null,false, "All");
		Connection connection = null;
		DataSet dataSet = null;
		try{
			connection = RelationalAPI.getInstance().getConnection();
			dataSet = RelationalAPI.getInstance().executeQuery(sq,connection);
			while(dataSet.next()){
				String name = (String)dataSet.getValue("NAME");
				checkAndUpdateSaclTable(domainName, name, null);
			}
		}catch (Exception e) {
			e.printStackTrace();
		}finally {
			// The data set and the connection are closed in separate try blocks so a failure
			// closing one still lets the other close.
			try {
				if(dataSet != null ){
					dataSet.close();
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}
			try {
				if(connection != null){
					connection.close();
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}
}
