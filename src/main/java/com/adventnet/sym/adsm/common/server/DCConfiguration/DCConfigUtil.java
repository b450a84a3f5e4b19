/*
 * Reads and deletes the domain controller records of a domain kept in the ADSMDCConfiguration
 * table, and picks which domain controllers a user's update should go to. Every lookup of a
 * domain's DCs filters on DOMAIN_NAME and sorts by PRIORITY_ID, so results come back in priority
 * order. getDCsToBeUpdated chains the other lookups in a fixed order of precedence, with OU
 * mappings read through getDCsForID and the domain fallback through getDCsOfDomain. Every method
 * catches its own exceptions and returns whatever it has gathered so far, or a default.
 */
package com.adventnet.sym.adsm.common.server.DCConfiguration;

import com.adventnet.db.api.RelationalAPI;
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
import com.adventnet.sym.adsm.common.server.util.CommonUtil;
import com.adventnet.sym.adsm.common.server.util.UserUtil;
import com.calvodex.adssp.server.admin.SiteBasedDCHandler;
import com.calvodex.adssp.server.configuration.policy.AdvancedPolicyHandler;
import com.calvodex.adssp.server.util.StringUtil;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;

public class DCConfigUtil {
	private static Logger logger = Logger.getLogger(DCConfigUtil.class.getName());
	public static final String DC_TABLE = "ADSMDCConfiguration";
	public static final String OU_DC_MAPPING_TABLE = "SSPOUDCMapping";
	public static final String OU_CONFIG_TABLE = "SSPOUConfiguration";
	/**
	 * Used by getDefaultDCsOfDomain as the size of the range, so at most three DC names are
	 * returned.
	 */
	public static final Integer DEF_DCS_COUNT = 3;
	/**
	 * Returns the DC names of the domain in PRIORITY_ID order, or an empty list when the domain
	 * has no rows or the query fails.
	 */
	public static ArrayList getDCNames(String domainName){
		ArrayList dcNameList = new ArrayList();
		try{
			SelectQuery selQuery = new SelectQueryImpl(Table.getTable(DC_TABLE));
			selQuery.addSelectColumn(Column.getColumn(DC_TABLE, "*"));
			/* Get DCs of the given domain */
			Criteria criteria = new Criteria(Column.getColumn(DC_TABLE, "DOMAIN_NAME"), domainName, 0);
			selQuery.setCriteria(criteria);
			SortColumn srtCol = new SortColumn(Column.getColumn(DC_TABLE,"PRIORITY_ID"),true);
			selQuery.addSortColumn(srtCol);
			DataObject dcDataObj = com.adventnet.sym.adsm.common.server.util.CommonUtil.getPersistence().get(selQuery);
			if(dcDataObj.isEmpty()){
				return dcNameList;
			}
			Iterator ite = dcDataObj.getRows(DC_TABLE);
			while(ite.hasNext()){
				Row rw = (Row)ite.next(); 
				dcNameList.add((String)rw.get("DOMAIN_CONTROLLER_NAME"));
			}
		}catch(Exception e){
			// On failure the rows already added stay in the returned list, so callers can get a
			// partial list rather than an error.
			e.printStackTrace();
		}
		return dcNameList;
	}

	/**
	 * Appends one Properties entry per DC row to the caller's dcsList and returns the name of the
	 * first row whose PRIORITY_ID is 1, or null if none has it.
	 */
	public static String getDCDetails(String domainName , ArrayList dcsList){
		String firstDC=null;
		 
		try{
			SelectQuery selQuery = new SelectQueryImpl(Table.getTable(DC_TABLE));
			selQuery.addSelectColumn(Column.getColumn(DC_TABLE, "*"));
			/* Get DCs of the given domain */
			Criteria criteria = new Criteria(Column.getColumn(DC_TABLE, "DOMAIN_NAME"), domainName, 0);
			selQuery.setCriteria(criteria);
			SortColumn srtCol = new SortColumn(Column.getColumn(DC_TABLE,"PRIORITY_ID"),true);
			selQuery.addSortColumn(srtCol);
			DataObject dcDataObj = com.adventnet.sym.adsm.common.server.util.CommonUtil.getPersistence().get(selQuery);
			// The same criteria is applied again while reading rows out of the fetched DataObject.
			Iterator ite = dcDataObj.getRows(DC_TABLE,criteria); 
			while(ite.hasNext()){
				Row rw = (Row)ite.next(); 
				String dcName=(String)rw.get("DOMAIN_CONTROLLER_NAME");
				if(firstDC == null && (long)rw.get("PRIORITY_ID")==1){
					firstDC=dcName;
				}
				Properties dcProps=new Properties();
				String msg=(String)rw.get("MESSAGE");
				// Properties is a Hashtable and rejects null values, so a missing message is
				// stored as the text "null" instead.
				if(msg==null){
					dcProps.put("MESSAGE","null");
				}else{
					dcProps.put("MESSAGE",msg);
				}
				dcProps.put("DCS",dcName);
				// PRIORITY_ID and DC_ID keep their raw column objects rather than being turned
				// into strings.
				dcProps.put("PRIORITY_ID",rw.get("PRIORITY_ID"));
				dcProps.put("DC_ID",rw.get("DOMAIN_CONTROLLER_ID"));
				dcsList.add(dcProps);
			}

		}catch(Exception e){
			e.printStackTrace();
		}
		return firstDC;
	}

 
	/**
	 * Removes every ADSMDCConfiguration row of the domain; failures are only printed, so the
	 * caller cannot tell whether the rows are gone.
	 */
	public static void deleteDCDetails(String domainName){
		try{
			Criteria dcCriteria = new Criteria(Column.getColumn(DC_TABLE, "DOMAIN_NAME"),domainName, 0);
			CommonUtil.getPersistence().delete(dcCriteria);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Get only the default number of DCs (DEF_DCS_COUNT) of the domain
	 * @param domainName
	 * @return
	 */
	
	public static JSONArray getDefaultDCsOfDomain(String domainName) {
		
		// Limits the shared query to the first DEF_DCS_COUNT rows in priority order.
		Range range = new Range(0, DEF_DCS_COUNT);
		return DCConfigUtil.getDCsOfDomain(domainName, range);
	}
	
	/**
	 * Get the first DC name of the domain
	 * 
	 * @param domainName
	 * @return
	 */
	
	public static String getFirstDC(String domainName){
		
		String dcName = null;
		try {
			
		Range range = new Range(0,1);            //Set Range for first fetched DC
		JSONArray dcArray =  DCConfigUtil.getDCsOfDomain(domainName,range);
		// On a domain with no DCs the array is empty, get(0) throws, and the catch below leaves
		// the result null.
		dcName = (String) dcArray.get(0);
		}
		catch(Exception e){
			e.printStackTrace();
		}
		return dcName;
	}
	
	/**
	 * Get DCs of the domain either all DCs (if range is null) or Range of DCs
	 * 
	 * @param domainName and range
	 * @return JSONArray of dcNames
	 */
	
	public static JSONArray getDCsOfDomain (String domainName, Range range) {
		
		JSONArray dcList = new JSONArray();
		
		try {
			SelectQuery dcQuery = new SelectQueryImpl(Table.getTable(DC_TABLE));
			Criteria crit = new Criteria(Column.getColumn(DC_TABLE, "DOMAIN_NAME"), domainName, 0,false);
			dcQuery.setCriteria(crit);
			dcQuery.addSortColumn(new SortColumn(Column.getColumn(DC_TABLE, "PRIORITY_ID"),true));
			dcQuery.addSelectColumn(Column.getColumn(DC_TABLE, "*"));
			
			// With a null range every DC of the domain is returned; otherwise only the rows inside
			// the range.
			if(range != null){
				dcQuery.setRange(range);
			}
			
			logger.log(Level.FINE, "SEL QUERY TO GET ALL DCS :: "+ RelationalAPI.getInstance().getSelectSQL(dcQuery));
			
			DataObject dObj = CommonUtil.getPersistence().get(dcQuery);	
			if(!dObj.isEmpty()) {
				
				// Iterating Each DCs which are fetched
				
				Iterator iter = dObj.getRows(DC_TABLE);
				while(iter.hasNext()){
					Row row = (Row) iter.next();
					String dcName = (String) row.get("DOMAIN_CONTROLLER_NAME");
					dcList.put(dcName);
				}
			}	
		}
		catch(Exception e) {
			e.printStackTrace();
		}
		return dcList;
	}
    /**
    * Gets the List of DCs in which the user's details are to be updated
    * @return JSONArray
    * 
    * @param dcList
    * @param userDetails
    * @param updateInAllDCs
    * 
    * @description : Policy Based DC Configuration is done here
    *                Checks the OU based DC settings first (if overwrite is enabled), then all DCs (if updateInAllDCs is "1"),
    *                then the DCs from Advanced Policy Settings, then the OU based DC settings, and finally the priority DC from DC Configuration(ADSMDCConfiguration)
    */
	
	public static JSONArray getDCsToBeUpdated(ArrayList dcList,Hashtable userDetails,String updateInAllDCs) {
		
		// Sources are tried in order, and the first one that yields DCs wins: OU-mapped DCs when
		// overwrite is enabled, then the whole caller-supplied dcList when updateInAllDCs is "1",
		// then the policy's advanced settings, then OU-mapped DCs again, and finally the domain's
		// single top-priority DC.
		JSONArray dcsToBeUpdated = new JSONArray();
		try{
				//Get policy used for reset update action
			    Long policyId = (Long)userDetails.get("POLICY_ID");
			    String domainName=(String)userDetails.get("DOMAIN_NAME");
			    String userName=(String)userDetails.get("USER_NAME");
				String userDN = "";
				String userOUDN = "";
			    String ouName=UserUtil.getReqUserAttribute(userName,domainName,"OU_NAME");
			    // userOUDN stays empty when the stored OU_NAME is found, so the lookup by OU DN
			    // further down can only run when the DN was read here.
			    if(ouName==null || ouName.equals("")){
				Properties userProerties=UserUtil.getUserObjectDetails(userName, domainName, new String[]{"distinguishedName"}, true);
				userDN=(String)((ArrayList<String>) userProerties.get("distinguishedName")).get(0);
				// Drops the first RDN of the DN to get the parent container, e.g.
				// "CN=Ann,OU=Sales,DC=x,DC=com" becomes "OU=Sales,DC=x,DC=com".
				userOUDN = userDN.substring(userDN.indexOf(",")+1,userDN.length());
				String ou = StringUtil.getOUName(userOUDN);
				// When no separate OU name comes back, or it equals the whole DN, the user is
				// treated as sitting at the domain root and ouName is just the domain.
				if (ou != null && !userOUDN.equalsIgnoreCase(ou)) {
					ouName = domainName + "/" + ou; 
				}
				else{
					ouName = domainName;
				}
			    }
				String ouObjectGuid = SiteBasedDCHandler.getOuObjectGuid(domainName,ouName);
			    boolean isOverwriteDcUpdater=SiteBasedDCHandler.isOverWriteEnabled(domainName);
			    Long configID = null;
			    // With overwrite enabled, the OU mapping takes precedence even over
			    // updateInAllDCs; an empty mapping falls through to the later steps.
			    if(isOverwriteDcUpdater){
				if(ouObjectGuid != null){
				    configID = SiteBasedDCHandler.getConfigIdForOU(ouObjectGuid,domainName);
				}else if(!userOUDN.equals("")){
					configID = SiteBasedDCHandler.getConfigIdForOUDN(userOUDN,domainName);
				}
					if(configID!=null){
						dcsToBeUpdated = DCConfigUtil.getDCsForID(configID);
					if (dcsToBeUpdated != null && dcsToBeUpdated.length() != 0) {
					    return dcsToBeUpdated;
					}
				     }
			    }
            //If updateInAllDCs is true then add all dcs of this domain
            if(updateInAllDCs != null && (updateInAllDCs.equals("1"))){
            	// Returns every DC the caller passed in, without checking it against the database.
            	dcsToBeUpdated = new JSONArray(dcList);
            	return dcsToBeUpdated;
            }

			// get advanced settings
			
			
			dcsToBeUpdated = AdvancedPolicyHandler.getDCsToBeUpdatedForRU(policyId);
			
			//If not available then get the Prority ID DC
			
			if(dcsToBeUpdated.length() == 0){
				// When overwrite is disabled this is the first OU lookup; when it is enabled the
				// lookup is repeated and gives the same config as before.
				if (ouObjectGuid != null) {
				    configID = SiteBasedDCHandler.getConfigIdForOU(ouObjectGuid, domainName);
				} else if (!userOUDN.equals("")) {
					configID = SiteBasedDCHandler.getConfigIdForOUDN(userOUDN,domainName);
				}
				if (configID != null) {
				dcsToBeUpdated = DCConfigUtil.getDCsForID(configID);
				if (dcsToBeUpdated != null && dcsToBeUpdated.length() != 0) {
				    return dcsToBeUpdated;
				}
			 }
		     // Last resort: only the first DC of the domain in PRIORITY_ID order.
		     Range range = new Range(0, 1);   						//Get Range which is used to limit DCs
		     dcsToBeUpdated = DCConfigUtil.getDCsOfDomain((String)userDetails.get("DOMAIN_NAME"),range);
			}
	   
		}catch(Exception e){
			e.printStackTrace();
		}
		
		return dcsToBeUpdated;
	}
	
	/**
	 * Returns the DC_NAME values mapped to the given OU configuration, in the mapping's own
	 * PRIORITY_ID order, or an empty array when nothing is mapped or the query fails.
	 */
	public static JSONArray getDCsForID(Long configId) {
		JSONArray dcsList = new JSONArray();
		try {
			SelectQuery selQuery = new SelectQueryImpl(Table.getTable(OU_DC_MAPPING_TABLE));
			selQuery.addSelectColumn(Column.getColumn(OU_DC_MAPPING_TABLE, "*"));
			SortColumn srtCol = new SortColumn(Column.getColumn(OU_DC_MAPPING_TABLE,"PRIORITY_ID"),true);
			selQuery.addSortColumn(srtCol);
			// Links each mapping row to the ADSMDCConfiguration row whose DOMAIN_CONTROLLER_NAME
			// equals its DC_NAME.
			Join join = new Join(OU_DC_MAPPING_TABLE, DC_TABLE, new String[] {"DC_NAME"}, new String[] {"DOMAIN_CONTROLLER_NAME"}, 2);
			selQuery.addJoin(join);
			Criteria crit = new Criteria(Column.getColumn(OU_DC_MAPPING_TABLE, "CONFIG_ID"), configId, 0);
			selQuery.setCriteria(crit);
			DataObject dObj = CommonUtil.getPersistence().get(selQuery);	
			if(!dObj.isEmpty()) {
				Iterator iter = dObj.getRows(OU_DC_MAPPING_TABLE);
				while(iter.hasNext()){
					Row row = (Row) iter.next();
					String dcName = (String) row.get("DC_NAME");
					dcsList.put(dcName);
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return dcsList;
	
	}
	
	/**
	 * Returns true if at least one row of the domain matches the DC-name criteria built from
	 * dcList.
	 */
	public static boolean isDCExistInDomain(String domainName, ArrayList dcList){
		boolean isDCPresent = false;
		try {
			Criteria c = new Criteria(Column.getColumn(DC_TABLE, "DOMAIN_NAME"), domainName, 0);
			c = c.and(new Criteria(Column.getColumn(DC_TABLE, "DOMAIN_CONTROLLER_NAME"), dcList.toArray(), 8));
			 
			isDCPresent = !CommonUtil.getPersistence().get(DC_TABLE, c).isEmpty();
		} catch (Exception ex) {
			// Query errors are logged and reported as false, the same result as finding no
			// matching DC.
			logger.log(Level.SEVERE, "Exception in isDCExistInDomain "+ex.getMessage());
		}
		return isDCPresent;
		
	}
}
