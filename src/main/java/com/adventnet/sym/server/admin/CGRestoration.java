/*
 * Repairs custom group data in the database and in the JSON files that back it.
 * restoreDeletedUserCG finds manual user groups that have no member rows and reads each group's
 * JSON file from disk. It resolves the listed user names to resource ids through
 * getResourceIdByName and adds them back as members. restoreDomainChangedCG collects groups whose
 * metadata domain differs from their resource's domain, using getDomainMovedCGList topped up by
 * addFirstCGBasedOnDomain, and hands them to CustomGroupingHandler for regeneration.
 * regenerateAllCGMetaData rebuilds metadata files for every distinct customer and domain pair,
 * then creates the isDsSyncFixNeeded system parameter; each query helper opens and closes its own
 * connection.
 */
package com.adventnet.sym.server.admin;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;
import com.adventnet.sym.server.util.DCMetaDataUtil;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.util.SyMUtil;

import java.io.File;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 *
 * <p>
 *     This class will contains all methods to handle the restoration of CustomGroups
 * </p>
 */
public class CGRestoration {
    /**
     * All methods write to this one named logger, and because it is static every instance of the
     * class shares it.
     */
    private static Logger logger = Logger.getLogger("CustomGroupLogger");

    /**
     * Restores the members of manual user CGs that currently have no members.
     * Only CGs whose domain is an AD domain are handled.
     *
     * This method will get all such manual CGs and add members to that CG by checking CG json file
     */
    public void restoreDeletedUserCG() {
        try {
            logger.log(Level.INFO, "Restoring User CG started");
            // The left join to CustomGroupMemberRel, combined with the null criteria on both of
            // its columns, keeps only groups that have no member row at all; an inner join here
            // would drop exactly the groups this method is looking for.
            SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("CustomGroup"));
            selectQuery.addJoin(new Join("CustomGroup", "Resource", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
            selectQuery.addJoin(new Join("CustomGroup", "CGMetaData", new String[]{"RESOURCE_ID"}, new String[]{"GROUP_RESOURCE_ID"}, Join.INNER_JOIN));
            selectQuery.addJoin(new Join("CustomGroup", "CustomGroupMemberRel", new String[] { "RESOURCE_ID" }, new String[] { "GROUP_RESOURCE_ID" },Join.LEFT_JOIN));
            Criteria crt = new Criteria(Column.getColumn("CustomGroupMemberRel", "GROUP_RESOURCE_ID"), null, QueryConstants.EQUAL);
            crt = crt.and(new Criteria(Column.getColumn("CustomGroupMemberRel", "MEMBER_RESOURCE_ID"), null, QueryConstants.EQUAL));
            // category 1: manual group
            crt = crt.and(new Criteria(Column.getColumn("CustomGroup", "GROUP_CATEGORY"), 1,QueryConstants.EQUAL));
            // type 2: user group
            crt = crt.and(new Criteria(Column.getColumn("CustomGroup", "GROUP_TYPE"), 2,QueryConstants.EQUAL));
            // Comparing two columns rather than a literal keeps only groups whose metadata domain
            // matches the domain on the group's own Resource row, which leaves the mismatched
            // groups to restoreDomainChangedCG.
            crt = crt.and(new Criteria(Column.getColumn("CGMetaData", "DOMAIN_NETBIOS_NAME"), Column.getColumn("Resource", "DOMAIN_NETBIOS_NAME"), QueryConstants.EQUAL,false));
            selectQuery.setCriteria(crt);
            // Only CGMetaData columns are selected, which is why the loop below reads the result
            // through the CGMetaData rows.
            selectQuery.addSelectColumn(Column.getColumn("CGMetaData", "GROUP_RESOURCE_ID"));
            selectQuery.addSelectColumn(Column.getColumn("CGMetaData", "CG_FILE_PATH"));
            selectQuery.addSelectColumn(Column.getColumn("CGMetaData", "DOMAIN_NETBIOS_NAME"));
            selectQuery.addSelectColumn(Column.getColumn("CGMetaData", "CUSTOMER_ID"));
            DataObject DO = SyMUtil.getPersistence().get(selectQuery);
            if (DO != null && !DO.isEmpty()) {
                Iterator item = DO.getRows("CGMetaData");
                logger.log(Level.WARNING,"Count of affected resources",DO.size("CustomGroup"));
                while (item.hasNext()) {
                    Row row = (Row) item.next();
                    // These casts unbox the values, so a null GROUP_RESOURCE_ID or CUSTOMER_ID
                    // throws here; the throw is outside the per-file try, so it reaches the outer
                    // catch and ends the loop for all remaining groups.
                    long cgId = (long) row.get("GROUP_RESOURCE_ID");
                    String path = (String) row.get("CG_FILE_PATH");

                    logger.log(Level.INFO,()->"Processing CG :" + cgId + " Path: " + path);

                    String domain = (String) row.get("DOMAIN_NETBIOS_NAME");
                    long customerId = (long) row.get("CUSTOMER_ID");
                    // A group whose domain SoMHandler does not report as an AD domain is skipped
                    // with a warning, and none of its rows change.
                    if(SoMHandler.getInstance().isADDomain(domain,customerId)) {
                        // CG_FILE_PATH is relative; it is joined under the server.home system
                        // property, then webapps, then a fixed application folder, using the
                        // platform separator.
                        String fullPath =
                                System.getProperty("server.home") + File.separator + "webapps" + File.separator + "DesktopCentral" + File.separator + path;
                        File f = new File(fullPath);
                        if (f.exists()) {
                            // A set is used so that two names resolving to the same resource id
                            // add that member only once; add returns false on the repeat, and that
                            // repeat is logged.
                            Set<Long> resourceIds = new HashSet<>();
                            try {
                                // The file must hold a JSON object keyed by the group id as a
                                // string, each value an object keyed by domain name that maps to
                                // an array of user names, e.g. {"101":{"CORP":["user1","user2"]}}
                                // gives user1 and user2 for group 101 in domain CORP.
                                JSONObject cgJson = new JSONObject(new String(ApiFactoryProvider.getFileAccessAPI().readFileContentAsArray(f.getAbsolutePath())));
                                if (cgJson.has(cgId+"")) {
                                    JSONObject cgIdData = cgJson.getJSONObject(cgId+"");
                                    // A missing group key or domain key leaves the set empty,
                                    // which leads to the severe log below rather than an
                                    // exception.
                                    if (cgIdData != null && cgIdData.has(domain)) {
                                        JSONArray cgjUser = cgIdData.getJSONArray(domain);
                                        if (cgjUser != null) {
                                            for (int i = 0; i < cgjUser.length(); i++) {
                                                String userName = cgjUser.getString(i);
                                                // Empty names are skipped silently; a name that
                                                // resolves to no resource (-1) is logged and
                                                // skipped, so one unknown user does not stop the
                                                // rest.
                                                if (userName != null && !userName.isEmpty()) {
                                                    long resourceId = getResourceIdByName(userName, domain);
                                                    if (resourceId > -1) {
                                                        if (!resourceIds.add(resourceId)) {
                                                            logger.log(Level.WARNING, () -> "Duplicate entire found while getting resource id " + resourceId + " by name" + userName + " domain" + domain);
                                                        }
                                                    } else {
                                                        logger.log(Level.WARNING, () -> "unable to found resource by name" + userName + " domain" + domain);
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                // Read and parse failures are caught here, so ids resolved before
                                // the failure are still written by the step below.
                                logger.log(Level.WARNING, "Custom group json, Path: {0}", new Object[]{fullPath});
                                logger.log(Level.SEVERE, "Exception while reading Custom group json..", e);
                            }

                            // Members are written only when at least one id was resolved; with an
                            // empty set the group stays empty and only an error is logged.
                            int sizeOfResources = resourceIds.size();
                            if (sizeOfResources > 0) {
                                Long[] resIds = resourceIds.toArray(new Long[0]);
                                // All resolved ids are added in a single call, using a new
                                // WritableDataObject.
                                CustomGroupFactory.getCGObject().addGroupMemberRel(new WritableDataObject(), cgId, resIds);
                                logger.log(Level.INFO, "Added resources: {0}", new Object[]{Arrays.toString(resIds)});
                            } else {
                                logger.log(Level.SEVERE, "Unable to find resourece for the custom group: {0}", cgId);
                            }
                        } else {
                            logger.log(Level.WARNING, "json File not exist {0}", fullPath);
                        }
                    }else{
                        logger.log(Level.WARNING,"domain {0} not a AD Domain",domain);
                    }

                }
            }else{
                logger.log(Level.INFO,"No Data found. hence no data affected");
            }
        }catch(Exception e){
            logger.log(Level.SEVERE,"Exception while restoring Custom group data",e);
        }
        logger.log(Level.INFO, "Restoring User CG ends");
    }

    /**
     * This method will return Resource id based on user name and domain, or -1 if none is found.
     * When more than one matches, the most recently updated one is used.
     */
    private long getResourceIdByName(String userName, String domain) {
        // Stays -1 when nothing matches or the query fails, and the caller reads -1 as not found.
        long resosurceId = -1;
        try {
            SelectQuery resourceSelect = new SelectQueryImpl(Table.getTable("Resource"));
            // The inner join to ResourceToGUID limits matches to resources that have a row in that
            // table.
            resourceSelect.addJoin(new Join("Resource","ResourceToGUID",new String[]{"RESOURCE_ID"},new String[]{"RESOURCE_ID"},Join.INNER_JOIN));
            // resource type 2: AD user
            Criteria crt = new Criteria(Column.getColumn("Resource", "RESOURCE_TYPE"), 2,QueryConstants.EQUAL);
            crt = crt.and(new Criteria(Column.getColumn("Resource", "NAME"), userName, QueryConstants.EQUAL,false));
            crt = crt.and(new Criteria(Column.getColumn("Resource", "DOMAIN_NETBIOS_NAME"), domain, QueryConstants.EQUAL,false));
            resourceSelect.setCriteria(crt);
            // Sorting DB_UPDATED_TIME in descending order puts the newest match first, which is
            // the row getFirstRow returns below.
            resourceSelect.addSortColumn(new SortColumn(Column.getColumn("Resource","DB_UPDATED_TIME"),false));
            resourceSelect.addSelectColumn(Column.getColumn("Resource", "RESOURCE_ID"));
            DataObject dataObject = SyMUtil.getPersistence().get(resourceSelect);
            if (dataObject != null && !dataObject.isEmpty() && dataObject.size("Resource") > 0) {
                if(dataObject.size("Resource") > 1){
                    logger.log(Level.WARNING,"More then one resouce id found so using latest {0}",new Object[]{dataObject});
                }
                Row r = dataObject.getFirstRow("Resource");
                if(r != null){
                    resosurceId = (long) r.get("RESOURCE_ID");
                }
            }
        } catch (Exception e) {
            // The error is logged and swallowed so one bad lookup does not stop the caller's loop;
            // the result then stays -1.
            logger.log(Level.SEVERE,  "Error while retriving resource id for Username: " + userName + " and domain: " + domain, e);
        }
        return resosurceId;
    }

    /**
     * Restores the custom groups whose meta data points to a domain other than the domain of their resources.
     * @throws Exception 
     */
    public void restoreDomainChangedCG() throws Exception{
        logger.log(Level.INFO, "Entering restore Domainchanged CG");
        //Get all the Custom group data where the  domain name of custom group metadata is different the resource domain name.
        List cgDetailsList = getDomainMovedCGList();
        // An empty list means no group needs regeneration, and the method only logs.
        if(cgDetailsList.size() > 0){
               try{
                   logger.log(Level.INFO, "List of CG domain name changed in metadata are below {0}", new Object[]{cgDetailsList});
                   String isCGNewFlow = SyMUtil.getSyMParameter("isCGNewFlow");
                   // Regeneration runs when isCGNewFlow is unset or equals true in any letter
                   // case; any other value skips it.
                   if((isCGNewFlow == null || isCGNewFlow.equalsIgnoreCase("true"))){ // In Old flow CGMetaData files need not to be regenerated again
                       new CustomGroupingHandler().generateJSONAndMetaDataForCGIds(cgDetailsList);
                   }
               }      
               catch(Exception e){
                   // The exception is logged and rethrown so the caller sees the failure.
                   logger.log(Level.SEVERE, "Exception while Closing Connection : ", e);
                   throw e;   
               }
    	}
        else
        	logger.log(Level.INFO, "No CG has domain change in metadata");
        logger.log(Level.INFO, "Leaving restore Domainchanged CG");
        }
    
/**
    * to get list of Custom Group data where domain of custom group mismatches domain of associated resources
    */
    	
    private List getDomainMovedCGList(){
    	// Returns Hashtables keyed CGID, GRP_TYPE, CUSTOMER_ID and DOMAIN_NAME, where DOMAIN_NAME
    	// is the resource's domain rather than the metadata one; if the query fails, whatever was
    	// collected so far is returned.
    	RelationalAPI relationalAPI = RelationalAPI.getInstance();
     	Connection connection = null;
    	DataSet dataSet = null;
    	ArrayList cgDetailsList = new ArrayList();
    	// otherDomains gathers metadata domains and affectedDomains gathers resource domains;
    	// after the loop, their difference names metadata domains that no returned group has as
    	// its resource domain.
    	Set<String> otherDomains = new HashSet<>();
    	Set<String> affectedDomains = new HashSet<>();
    	try{
    					
    		 SelectQuery query = new SelectQueryImpl(Table.getTable("CustomGroup"));
    		 query.addJoin(new Join("CustomGroup","Resource",new String[] {"RESOURCE_ID"},new String[] {"RESOURCE_ID"},Join.INNER_JOIN));
 			 query.addJoin(new Join("CustomGroup","CGMetaData",new String[] {"RESOURCE_ID"},new String[] {"GROUP_RESOURCE_ID"},Join.INNER_JOIN));
 			 query.addSelectColumn(new Column("Resource", "DOMAIN_NETBIOS_NAME"));
 			 query.addSelectColumn(new Column("Resource", "CUSTOMER_ID"));
 			 query.addSelectColumn(new Column("CustomGroup", "GROUP_TYPE"));
 			 query.addSelectColumn(new Column("CustomGroup", "RESOURCE_ID"));
 			 Column cgmetaDomain = new Column("CGMetaData", "DOMAIN_NETBIOS_NAME");
 			 // The alias lets the loop read the metadata domain apart from the Resource column,
 			 // which has the same name.
 			 cgmetaDomain.setColumnAlias("CGDOMAIN_NETBIOS_NAME");
 			 query.addSelectColumn(cgmetaDomain);
 			 // group type 1, group categories 1 (manual) and 5
 			 Criteria compTypeCri = new Criteria(Column.getColumn("CustomGroup", "GROUP_TYPE"), 1,QueryConstants.EQUAL);
 			 Criteria categoryCri = new Criteria(Column.getColumn("CustomGroup", "GROUP_CATEGORY"), new Integer[]{ 1, 5 }, QueryConstants.IN);
 			 // The column-to-column NOT_EQUAL keeps only groups whose resource domain differs from
 			 // the domain stored in their metadata.
 			 Criteria domainNotEqual = new Criteria(Column.getColumn("Resource", "DOMAIN_NETBIOS_NAME"),cgmetaDomain,QueryConstants.NOT_EQUAL);
 			 query.setCriteria(compTypeCri.and(categoryCri).and(domainNotEqual));
 			 
    		connection = relationalAPI.getConnection();
    		dataSet = relationalAPI.executeQuery(query, connection); 
    		while(dataSet.next()){
    			Hashtable cgDetailsHash = new Hashtable();
    			cgDetailsHash.put("CGID",dataSet.getValue("RESOURCE_ID"));
    			cgDetailsHash.put("GRP_TYPE",dataSet.getValue("GROUP_TYPE"));
    			cgDetailsHash.put("CUSTOMER_ID",dataSet.getValue("CUSTOMER_ID"));
    			cgDetailsHash.put("DOMAIN_NAME",dataSet.getValue("DOMAIN_NETBIOS_NAME"));
    			affectedDomains.add((String) dataSet.getValue("DOMAIN_NETBIOS_NAME"));
    			otherDomains.add((String) dataSet.getValue("CGDOMAIN_NETBIOS_NAME"));
    			cgDetailsList.add(cgDetailsHash);
    		}
    		// Example: rows (resource A, metadata B) and (resource B, metadata C) give affected
    		// {A,B} and other {B,C}; removal leaves {C}, so one group from domain C is appended.
    		otherDomains.removeAll(affectedDomains);		    		
    		//for the domain not present in CG at all will not get CG details. which need to be handled
    		if(otherDomains.size() > 0){
    			logger.log(Level.WARNING, "Potential issue of json missing, adding one cg per domain for regeneration");
    			// The same list is passed in and extended in place, so the appended entries share
    			// the key layout built above.
    			addFirstCGBasedOnDomain(cgDetailsList,otherDomains);
    		}
    		
		} catch(Exception ex){
			logger.log(Level.SEVERE,"Exception in getting CG Ids for resource Ids",ex);
		}
    	finally{
			try
			{
			  if(connection != null)
			  {
				// Each handle is null-checked because a failure before it was assigned leaves it
				// null.
				connection.close();
			  }
			  if(dataSet != null)
			  {
				dataSet.close();
			  }
   	    	}
			catch(Exception ex)
			{
			 logger.log(Level.SEVERE,"Exception while Closing Connection : ", ex);
			}
    	}
    	return cgDetailsList;
    }   	
    
    /**
     * Get first CG based on the domain for the passed in list
     * @param cgDetailsList
     * @param otherDomains
     */
    private void addFirstCGBasedOnDomain(ArrayList cgDetailsList, Set<String> otherDomains) {
    	RelationalAPI relationalAPI = RelationalAPI.getInstance();
     	Connection connection = null;
    	DataSet dataSet = null;
    	try{
					
    		 // Unlike the query in getDomainMovedCGList, this one has no type, category or
    		 // domain-mismatch filter: any group whose resource domain is in otherDomains
    		 // qualifies.
    		 SelectQuery query = new SelectQueryImpl(Table.getTable("CustomGroup"));
    		 query.addJoin(new Join("CustomGroup","Resource",new String[] {"RESOURCE_ID"},new String[] {"RESOURCE_ID"},Join.INNER_JOIN));
 			 query.addJoin(new Join("CustomGroup","CGMetaData",new String[] {"RESOURCE_ID"},new String[] {"GROUP_RESOURCE_ID"},Join.INNER_JOIN));
 			 query.addSelectColumn(new Column("Resource", "DOMAIN_NETBIOS_NAME"));
 			 query.addSelectColumn(new Column("Resource", "CUSTOMER_ID"));
 			 query.addSelectColumn(new Column("CustomGroup", "GROUP_TYPE"));
 			 query.addSelectColumn(new Column("CustomGroup", "RESOURCE_ID"));
 			 Criteria domainNotEqual = new Criteria(Column.getColumn("Resource", "DOMAIN_NETBIOS_NAME"),otherDomains.toArray(),QueryConstants.IN);
 			 query.setCriteria(domainNotEqual);
    		connection = relationalAPI.getConnection();
    		dataSet = relationalAPI.executeQuery(query, connection); 
    		Set<String> availabledomain = new HashSet<>();
    		while(dataSet.next()){
    			// Set.add returns true only the first time a domain appears, so one group per
    			// domain is appended; the query has no sort, so the database's result order
    			// decides which group that is.
    			if(availabledomain.add((String) dataSet.getValue("DOMAIN_NETBIOS_NAME"))){
	    			Hashtable cgDetailsHash = new Hashtable();
	    			cgDetailsHash.put("CGID",dataSet.getValue("RESOURCE_ID"));
	    			cgDetailsHash.put("GRP_TYPE",dataSet.getValue("GROUP_TYPE"));
	    			cgDetailsHash.put("CUSTOMER_ID",dataSet.getValue("CUSTOMER_ID"));
	    			cgDetailsHash.put("DOMAIN_NAME",dataSet.getValue("DOMAIN_NETBIOS_NAME"));
	    			cgDetailsList.add(cgDetailsHash);
    			}
    		}
    		// The count equals the number of domains that had at least one group, which can be
    		// smaller than the size of otherDomains.
    		logger.log(Level.WARNING, "Count of extra cg added is {0}", availabledomain.size());			    		
		} catch(Exception ex){
			// Failures are logged and swallowed; entries appended before the failure stay in the
			// caller's list.
			logger.log(Level.WARNING,"CG Ids for domain..{0}", new Object[]{otherDomains});
			logger.log(Level.SEVERE,"Exception in getting CG Ids for domain..", ex);
		}
    	finally{
			try
			{
			  if(connection != null)
			  {
				connection.close();
			  }
			  if(dataSet != null)
			  {
				dataSet.close();
			  }
   	    	}
			catch(Exception ex)
			{
			 logger.log(Level.SEVERE,"Exception while Closing Connection : ", ex);
			}
    	}
	}
    
    /**
     * generate the CGMetaData json files for every customer and domain found in CGMetaData
     * @throws Exception 
     */
    public void regenerateAllCGMetaData() throws Exception {
        logger.log(Level.INFO,"Entering regenerateAllCGMetaData");
        
        // Unlike restoreDomainChangedCG, this returns early only on an explicit false in any
        // letter case; an unset parameter or any other value proceeds.
        String isCGNewFlow = SyMUtil.getSyMParameter("isCGNewFlow");
        if(isCGNewFlow != null && isCGNewFlow.equalsIgnoreCase("false")){
        	logger.log(Level.INFO,"CG Meta Data files not in Json flow");
        	return;
        }
    	
    	// getAllCGDetails rethrows query failures, so they leave this method before any file is
    	// generated and before the parameter is created.
    	List<Hashtable<String,Object>> cgDetailsList = getAllCGDetails();
        if(cgDetailsList.size() > 0){
           try{
        	for(Object cgDetails:cgDetailsList) {
				Hashtable<String, Object> cgDetailsHash = (Hashtable<String, Object>) cgDetails;
				String domainName = (String) cgDetailsHash.get("DOMAIN_NAME");
				Long customerID = (Long) cgDetailsHash.get("CUSTOMER_ID");
				// For each pair, the domain id is looked up and passed with CG_ACTIVE to write
				// that domain's metadata file, and then the master metadata for the same customer
				// and domain is written.
				Long domainId = DCMetaDataUtil.getInstance().getDomainId(domainName, customerID);
				DCMetaDataUtil.getInstance().generateCGMetaData(customerID, domainName, domainId,
						"CGMetaData", DCMetaDataUtil.CG_ACTIVE);
				DCMetaDataUtil.getInstance().generateCGMasterMetaData(customerID, domainName,
						"CGMetaData");
				logger.log(Level.INFO, "Completed regenerateAllCGMetaData");
			}
           }      
           catch(Exception e){
              // A failure on one pair stops the loop, is rethrown, and skips
              // updateDsSyncIssueSyMParam.
              logger.log(Level.SEVERE,"Exception in regenerateAllCGMetaData",e);
              throw e;   
           }
        }else{
            logger.log(Level.INFO,"No CGs found");
        }
        // Reached only when every pair was generated or there were no pairs at all.
        updateDsSyncIssueSyMParam();
        logger.log(Level.INFO,"Leaving regenerateAllCGMetaData");
    }
    
    
    /**
     * this method will create the SymParam isDsSyncFixNeeded with value true if it does not exist yet.
     */
    private void updateDsSyncIssueSyMParam() {
    	DataObject dataObject = null;
    	try{
    	// The lookup matches on PARAM_NAME only, so an existing row is left unchanged whatever its
    	// value, and later calls find it and do nothing.
    	Criteria criteria = new Criteria(Column.getColumn("SystemParams", "PARAM_NAME"),"isDsSyncFixNeeded",QueryConstants.EQUAL,false);
        dataObject = DataAccess.get("SystemParams",criteria);
        if(dataObject == null || dataObject.isEmpty()){
        	Row row = new Row("SystemParams");
            row.set("PARAM_NAME","isDsSyncFixNeeded");
            row.set("PARAM_VALUE", "true");
            dataObject = DataAccess.constructDataObject();
            dataObject.addRow(row);
            DataAccess.add(dataObject);
            logger.log(Level.INFO, "isDsSyncFixNeeded value created in DB successfully");
        }
    	}
    	catch(Exception e){
    		// Failures are only logged; the caller never sees them.
    		logger.log(Level.WARNING,"Exception in updateDsSyncIssueSyMParam ",e);
    	}
        
	}

	/**
	 * Returns one entry per distinct row of the selection, ordered by customer id and keyed
	 * CUSTOMER_ID and DOMAIN_NAME; the inner join to CustomerInfo drops metadata rows whose
	 * customer has no CustomerInfo row.
	 */
	private List<Hashtable<String,Object>> getAllCGDetails() throws Exception {
        RelationalAPI relapi = RelationalAPI.getInstance();
        Connection conn = null;
        DataSet ds = null;
        List<Hashtable<String,Object>> cgDetailsList = new ArrayList<Hashtable<String,Object>>();
        try {
            SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("CGMetaData"));
            Join customerInfoJoin = new Join("CGMetaData", "CustomerInfo",
                    new String[] { "CUSTOMER_ID" }, new String[] { "CUSTOMER_ID" },Join.INNER_JOIN);
            selectQuery.addJoin(customerInfoJoin);
            selectQuery.addSelectColumn(Column.getColumn("CustomerInfo","CUSTOMER_ID"));
            selectQuery.addSelectColumn(Column.getColumn("CGMetaData","CUSTOMER_ID"));
            selectQuery.addSelectColumn(Column.getColumn("CGMetaData","DOMAIN_NETBIOS_NAME"));
            selectQuery.setDistinct(true);
            selectQuery.addSortColumn(new SortColumn(Column.getColumn("CGMetaData","CUSTOMER_ID"),true));
            
            conn = relapi.getConnection();
            ds = relapi.executeQuery(selectQuery, conn);
            while (ds.next()) {
            	Hashtable<String, Object> cgDetailsHash = new Hashtable<String,Object>();
                cgDetailsHash.put("CUSTOMER_ID", ds.getValue("CUSTOMER_ID"));
                cgDetailsHash.put("DOMAIN_NAME", ds.getValue("DOMAIN_NETBIOS_NAME"));
                cgDetailsList.add(cgDetailsHash);
            }
        } catch (Exception e) {
            logger.log(Level.WARNING,"Exception in getAllCGDetails ",e);
			// Rethrown after logging, unlike the other query helpers in this class, which swallow
			// their errors.
			throw e;
		} finally {
			closeConnection(ds, conn);
		}
        return cgDetailsList;
    }
	/**
	 * Closes the data set before the connection, each in its own try so that a failure closing one
	 * still lets the other close; nothing is thrown to the caller.
	 */
	private void closeConnection(DataSet ds, Connection conn) {
		try {
			if (ds != null) {
				try {
					ds.close();
				} catch (SQLException ex) {
					logger.log(Level.WARNING,"Exception while closing DataSet  ", ex);
				}
			}

			if (conn != null) {
				try {
					conn.close();
				} catch (SQLException ex) {
					logger.log(Level.WARNING,"Exception while closing Connection  ", ex);
				}								
			}
		} catch(Exception e){
			logger.log(Level.WARNING,"Exception in closeConnection....",e);
			}
	}
}
