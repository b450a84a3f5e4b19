/*
 * Rebuilds custom-group files and metadata, then removes the isCGNewFlow parameter that marks this
 * rebuild as pending. deleteOldCGAndCreateNewFiles runs the steps in order. It collects custom
 * groups of type 1 or 2 that have member rows and regenerates a groups file for each, using the
 * customer and domain on the group's Resource row. It then gathers each customer's domains used by
 * grouped resources, writes per-domain group metadata, deletes each customer's old group files and
 * the shared client metadata, and writes master metadata. The four helper methods log and swallow
 * their own failures, while errors in the per-group loop are logged and rethrown.
 */
package com.adventnet.sym.server.admin;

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
import com.adventnet.sym.server.util.DCMetaDataUtil;
import com.me.devicemanagement.framework.server.customer.CustomerInfoUtil;
import com.me.devicemanagement.framework.server.exception.SyMException;
import com.me.devicemanagement.framework.server.util.SyMUtil;

import java.sql.Connection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.collections.MultiHashMap;

public class CGPPMHandler {

    private static Logger logger = Logger.getLogger("CustomGroupLogger");

    public void deleteOldCGAndCreateNewFiles() throws Exception {
        try {
            logger.log(Level.INFO, "Going to deleteOldCGAndCreateNewFiles.");
            
            Hashtable cgIdHash = getCGIDHash();
            Enumeration cgDetail = cgIdHash.keys();
            while (cgDetail.hasMoreElements()) {
                Long cgID = (Long)cgDetail.nextElement();
                // The group type stored by getCGIDHash is passed unchanged to the file generator.
                int grpType = (Integer) cgIdHash.get(cgID);
                // 0 = equal comparison
                Criteria criteria = new Criteria(Column.getColumn("Resource", "RESOURCE_ID"), cgID, 0);
                DataObject dataObject = SyMUtil.getPersistence().get("Resource", criteria);
                // A group id with no matching Resource row is skipped without any log entry.
                if (dataObject!=null && !dataObject.isEmpty()) {
                    Row row = dataObject.getFirstRow("Resource");
                    Long customerID = (Long) row.get("CUSTOMER_ID");
                    String domainName = row.get("DOMAIN_NETBIOS_NAME").toString();
                    Long domainId = DCMetaDataUtil.getInstance().getDomainId(domainName, customerID);
                    // The generator takes a domain-name-to-id map; here it always holds exactly
                    // one entry, the domain of this group's Resource row.
                    Map<String, Long> domainNameAndId = new HashMap<String, Long>();
                    domainNameAndId.put(domainName, domainId);
                    DCMetaDataUtil.getInstance().generateCustomGroupsFile(cgID, customerID, grpType, domainNameAndId, null);
                }
            }
            // Built once and reused by both metadata passes, so both cover the same customer and
            // domain pairs.
            MultiHashMap multiHashMap = getCGUsedCustomerAndDomain();
            this.generateMetadata("CGMetaData", multiHashMap);

            // Old files are deleted after the group files and CG metadata above are written and
            // before the master metadata pass.
            this.deleteOldCgFiles();
            this.generateMetadata("MetaData", multiHashMap);
            SyMUtil.deleteSyMParameter("isCGNewFlow");
            logger.log(Level.INFO, "Completed deleteOldCGAndCreateNewFiles.");
        }
        catch(Exception ex){
        	logger.log(Level.WARNING, "Exception occurred in deleteOldCGAndCreateNewFiles....",ex);
        	// Rethrown after logging; on this path the isCGNewFlow parameter is left in place
        	// because the delete at the end is never reached.
        	throw ex;
        }
    }
    
    /**
     * Maps each custom-group resource id to its group type, limited to type 1 or 2 groups that
     * appear as GROUP_RESOURCE_ID in CustomGroupMemberRel through the inner join. A group with
     * several members can yield several joined rows, but keying by id keeps one entry per group.
     * Despite the throws clause, any failure is logged and the map built so far, possibly empty,
     * is returned.
     */
    private Hashtable getCGIDHash() throws SyMException {
    	Hashtable cgIdHash = new Hashtable();
        try {

            SelectQuery query = new SelectQueryImpl(Table.getTable("CustomGroupMemberRel"));
            // 8 = IN comparison
            Criteria criteria = new Criteria(Column.getColumn("CustomGroup", "GROUP_TYPE"), new Integer[]{1,2}, 8);
            query.addJoin(new Join("CustomGroupMemberRel", "CustomGroup", new String[] {"GROUP_RESOURCE_ID"}, new String[] {"RESOURCE_ID"}, Join.INNER_JOIN));
            query.addSelectColumn(Column.getColumn("CustomGroup", "RESOURCE_ID"));
            query.addSelectColumn(Column.getColumn("CustomGroup", "GROUP_TYPE"));
            query.setCriteria(criteria);
            DataObject dataObject = SyMUtil.getPersistence().get(query);
            if (dataObject!=null && !dataObject.isEmpty()) {
                Iterator iterator = dataObject.getRows("CustomGroup");
                while (iterator.hasNext()) {
                	Row row = (Row) iterator.next();
                	cgIdHash.put((Long) row.get("RESOURCE_ID"),(Integer) row.get("GROUP_TYPE"));                	
                }
            }
        }
        catch(Exception ex){
        	logger.log(Level.WARNING, "Exception occurred in getting custom group Id list....",ex);
        }
        return cgIdHash;
    }
    
    /**
     * Returns each customer id mapped to the domain names of resources referenced as
     * GROUP_RESOURCE_ID in CustomGroupMemberRel. MultiHashMap keeps every value put under a key in
     * a list, so customer 5 with domains A and B yields 5 -> [A, B]. On a query failure the error
     * is logged and the entries read so far are returned.
     */
    private MultiHashMap getCGUsedCustomerAndDomain() throws Exception {
    	MultiHashMap multiHashMap = new MultiHashMap();
    	RelationalAPI relationalAPI = RelationalAPI.getInstance();
        Connection connection = null;
        DataSet dataSet = null;
        try{
            SelectQuery query = new SelectQueryImpl(Table.getTable("CustomGroupMemberRel"));
            query.addJoin(new Join("CustomGroupMemberRel", "Resource", new String[] {"GROUP_RESOURCE_ID"}, new String[] {"RESOURCE_ID"}, Join.INNER_JOIN));
            query.addSelectColumn(new Column("Resource", "DOMAIN_NETBIOS_NAME").distinct());
            query.addSelectColumn(new Column("Resource","CUSTOMER_ID"));
            connection = relationalAPI.getConnection();
            dataSet = relationalAPI.executeQuery(query,connection);
            while(dataSet.next())
            {
            	// DataSet indexes follow the select order starting at 1: column 1 is
            	// DOMAIN_NETBIOS_NAME and column 2 is CUSTOMER_ID.
            	multiHashMap.put((Long)dataSet.getValue(2), (String)dataSet.getValue(1));                                               
            }
        }
        catch(Exception ex){
        	logger.log(Level.WARNING, "Exception occurred in getting CG used customer and domain....",ex);
        }
        finally{
            // Cleanup errors are only logged, so the collected map is still returned to the
            // caller.
            try {
                if(connection!=null){
                    connection.close();
                }
                if(dataSet!=null){
                    dataSet.close();
                }
            }
            catch (Exception e) {
            	logger.log(Level.WARNING, "Exception while Closing Connection : ", e);
            }
        }
    	return multiHashMap;
    	
    }
    /**
     * Walks every customer key and each of its domain names, with the value argument choosing the
     * branch (compared ignoring case). With CGMetaData it resolves each domain id and writes
     * per-domain metadata marked CG_ACTIVE; any other value writes master metadata per customer
     * and domain. The first failure is logged, is not rethrown, and ends the pass, so later
     * entries are not processed.
     */
    private void generateMetadata(String value,MultiHashMap multiHashMap) throws Exception{
    	try {
			List list = null;
			Set set = multiHashMap.entrySet();
			Iterator iterator = set.iterator();
			while (iterator.hasNext()) {
				Map.Entry mapEntry = (Map.Entry) iterator.next();
				// For a MultiHashMap, get returns the list of all domain names stored under this
				// customer id.
				list = (List) multiHashMap.get(mapEntry.getKey());
				for (Object object : list) {
					if (value.equalsIgnoreCase("CGMetaData")) {
						String domainName = object.toString();
						Long domainId = DCMetaDataUtil.getInstance().getDomainId(domainName,(Long) mapEntry.getKey());
						DCMetaDataUtil.getInstance().generateCGMetaData((Long) mapEntry.getKey(),domainName,domainId,"CGMetaData",DCMetaDataUtil.CG_ACTIVE);
					} else {
						DCMetaDataUtil.getInstance().generateCGMasterMetaData((Long) mapEntry.getKey(), object.toString(),"CGMetaData");
					}
				}
			}
		} catch (Exception ex) {
			logger.log(Level.WARNING, "Exception occurred in generating CG And Metadata....", ex);
		}
	}

    /**
     * Deletes the group file of every customer id read from the database, then the
     * CustomGroupsMetaData client metadata. A failure is logged rather than rethrown, and it stops
     * the remaining deletions.
     */
    public void deleteOldCgFiles() throws Exception {
        try {
            Long[] customerIds = CustomerInfoUtil.getInstance().getCustomerIdsFromDB();
            for (Long customerID : customerIds) {
                DCMetaDataUtil.getInstance().deleteCGFileForCustomer(customerID, false);
            }
            DCMetaDataUtil.getInstance().deleteClientMetaData("CustomGroupsMetaData");
            logger.log(Level.INFO, "Deleted custom-groups.xml files");
        }
        catch (Exception ex) {
            logger.log(Level.WARNING, "Exception occurred while deleting old cg files....", ex);
        }
    }
}
