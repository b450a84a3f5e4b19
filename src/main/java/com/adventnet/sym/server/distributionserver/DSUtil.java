/*
 * Maps distribution servers between branch and resource ids through the DisServerResource table,
 * lists error codes, and keeps one XML file per server computer in a resources/ds folder under the
 * customer's domain directory. Writing flows from generateDSComputerXML, which resolves the
 * computer and domain names from the Resource table and checks whether the file exists, to
 * generateDSCompNameXML, which stores properties as AgentParams rows and then stamps the
 * DSServerDeleted master metadata parameter for the customer. generateDeletedDSComputerXML
 * rewrites the file with IS_DELETED true, while removeDSResource deletes it together with the AD
 * connector and live status.
 */
package com.adventnet.sym.server.distributionserver;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.activedir.connect.ADConnectorUtil;
import com.adventnet.sym.server.admin.SoMCoreUtil;
import com.adventnet.sym.server.util.DCMetaDataUtil;
import com.me.devicemanagement.framework.server.exception.SyMException;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.resource.ResourceDataProvider;
import com.me.devicemanagement.framework.server.util.DBUtil;
import com.me.devicemanagement.framework.server.util.SyMUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class DSUtil {

    /**
     * The logger is the only state of the class, so any DSUtil instance behaves the same as any
     * other.
     */
    private static Logger logger = Logger.getLogger("SoMLogger");

    /**
     * Reads BRANCH_OFFICE_ID from the DisServerResource row with this RESOURCE_ID; on any
     * exception it logs and returns null.
     */
    public static Long getBranchIDFromDSResourceID(Long resourceID) {
        try {
            Long branchID = (Long) DBUtil.getValueFromDB("DisServerResource", "RESOURCE_ID", resourceID, "BRANCH_OFFICE_ID");
            return branchID;
        } catch (Exception e) {
            logger.log(Level.WARNING, " Exception in getting branch id for resource id " + resourceID, e);
        }
        return null;
    }

    /**
     * Builds one Hashtable per ErrorCode row, with keys ERROR_CODE and DESCRIPTION (the latter
     * taken from SHORT_DESC); a null module leaves the criteria null, so no module filter is
     * applied.
     */
    public static List getErrorTypes(String module) {
        List alertTypes = new ArrayList();
        try {
            Criteria criteria = null;
            if(module != null) {
                criteria = new Criteria(Column.getColumn("ErrorCode", "MODULE"),module,QueryConstants.EQUAL);
            }
            DataObject dataObject = SyMUtil.getPersistence().get("ErrorCode", criteria);
            Iterator iterator = dataObject.getRows("ErrorCode");
            while (iterator.hasNext()) {
                // Hashtable does not accept null values, so a row with a null ERROR_CODE or
                // SHORT_DESC throws NullPointerException, which the DataAccessException handler
                // below does not catch.
                Hashtable alertTypeHash = new Hashtable();
                Row row = (Row) iterator.next();
                Integer alertType = (Integer) row.get("ERROR_CODE");
                String description = (String) row.get("SHORT_DESC");
                alertTypeHash.put("ERROR_CODE", alertType);
                alertTypeHash.put("DESCRIPTION", description);
                alertTypes.add(alertTypeHash);
            }
        } catch (DataAccessException ex) {
            // On a DataAccessException the list gathered so far is returned, which may be empty.
            logger.log(Level.WARNING, " Inventory Management : Exception while getting alert types.", ex);
        }

        return alertTypes;
    }

    /**
     * The reverse lookup of getBranchIDFromDSResourceID, reading RESOURCE_ID by BRANCH_OFFICE_ID;
     * it logs and returns null on any exception.
     */
    public static Long getDistServerResourceID(Long branchID) {
        try {
            Long resId = (Long) DBUtil.getValueFromDB("DisServerResource", "BRANCH_OFFICE_ID", branchID, "RESOURCE_ID");
            return resId;
        } catch (Exception e) {
            logger.log(Level.WARNING, " Exception in getting resource id for branch id " + branchID, e);
        }
        return null;
    }

    /**
     * Joins the customer's domain directory with resources, ds and computerName.xml, giving for
     * example .../resources/ds/pc01.xml for pc01. It creates the ds directory when absent, and a
     * failure there is only logged, so the path is still returned. Every caller in this class
     * lowercases computerName first, so names that differ only in case map to one file.
     */
    private String getDSCompNameXMLPath(String computerName, String domainName, Long customerId) {
        String dir = DCMetaDataUtil.getInstance().getDomainsPathWithParentDir(customerId, domainName)+ File.separator + "resources" + File.separator + "ds";
        try {
            if (!ApiFactoryProvider.getFileAccessAPI().isFileExists(dir)) {
                ApiFactoryProvider.getFileAccessAPI().createDirectory(dir);
            }
        } catch (Exception e) {
            logger.log(Level.WARNING, "Exception while creating directory : " + dir, e);
        }

        String fileName = dir + File.separator + computerName + ".xml";
        return fileName;
    }
    
        /**
     * Removes the resource XML, AD connector and live status of the distribution server in the given DataObject
     *
     * @param dataObject
     * @param customerId
     */
    public void removeDSResource(DataObject dataObject, Long customerId) {
        try {
            Row oldDisServerresRow = dataObject.getRow("DisServerResource");
            // Without a DisServerResource row nothing is removed, and only a SEVERE entry is
            // logged.
            if (oldDisServerresRow!= null) {
                // The names needed for the file path come from the Resource row, so that row must
                // still exist when this runs; if it is gone, the XML, the AD connector and the
                // live status are all left in place.
                Row oldResRow = ResourceDataProvider.getResourceRowAlone((Long) oldDisServerresRow.get("RESOURCE_ID"));
                if (oldResRow != null) {
                    String oldCompName = (String) oldResRow.get("NAME");
                    String oldDomainName = (String) oldResRow.get("DOMAIN_NETBIOS_NAME");
                    // The single catch covers all three steps, so an exception in an earlier step
                    // skips the later ones, such as the connector and live status removal.
                    this.removeDSResourceXML(oldCompName, oldDomainName, customerId);
                    Long resID = (Long)oldResRow.get("RESOURCE_ID");
                    ADConnectorUtil.removeADConnector(resID);
                    SoMCoreUtil.getInstance().deleteResourceLiveStatusExt(Collections.singletonList(resID));
                }
            } else {
                logger.log(Level.SEVERE, "DisServerResoruce doesn''t exist in the data object {0}", new Object[]{dataObject});
            }
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Exception in removing ds resource xml", ex);
        }
    }
    
    private void removeDSResourceXML(String computerName, String domainName,Long customerId) {
        String filePath = null;
        try {
            logger.log(Level.INFO, "Deleting Distribution Server Resource XML for customerId : {0} computerName : {1} domainName : {2}", new Object[]{customerId, computerName, domainName});
           
            // Both names are needed to rebuild the path, so without either no file is touched.
            if (computerName == null || domainName == null) {
                logger.log(Level.WARNING, "Computer name or domain name is null in removeDSResourceXML method ; So returning ");
                return;
            }

            // Lowercased to match the file name written by the generate methods.
            computerName = computerName.toLowerCase();
            filePath = getDSCompNameXMLPath(computerName, domainName, customerId);
            // Deleting only when the file exists means a missing file is not treated as an error;
            // the delete result is logged but not acted on.
            if (ApiFactoryProvider.getFileAccessAPI().isFileExists(filePath)) {
                boolean result = ApiFactoryProvider.getFileAccessAPI().deleteFile(filePath);
                logger.log(Level.INFO, "Deleted file: {0} Result: {1}", new Object[]{filePath, result});
            }
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception while removing XML file. File path : " + filePath, ex);
        }
    }

    /**
     * Generating distribution server computer XML with resource_id, based on the customer ID
     * @param dataObject
     * @param optional
     * @param customerId 
     */
    
    public void generateDSComputerXML(DataObject dataObject, boolean optional,Long customerId) {
        try {
            Long resourceId = null;
            String computerName = null;
            String domainName = null;
            // An empty DataObject, a missing RESOURCE_ID or an absent Resource row leaves the id
            // or names null, and the private overload then writes nothing.
            if(!dataObject.isEmpty()) 
            {
                resourceId = (Long) dataObject.getFirstValue("DisServerResource","RESOURCE_ID");
                if (resourceId != null) {
                    Criteria crit = new Criteria(Column.getColumn("Resource","RESOURCE_ID"),resourceId,QueryConstants.EQUAL);
                    DataObject resDO = SyMUtil.getPersistence().get("Resource",crit);
                    if(!resDO.isEmpty()) {
                        Row resRow = resDO.getRow("Resource");
                        if(resRow!=null) {
                            computerName = (String) resRow.get("NAME");
                            domainName = (String) resRow.get("DOMAIN_NETBIOS_NAME");
                        }
                    }
                }
            }
            this.generateDSComputerXML(resourceId, computerName, domainName, optional,customerId);
       } catch (Exception ex) {
            logger.log(Level.WARNING, "Given DataObject : {0} ", new Object[]{dataObject});
            logger.log(Level.SEVERE, "Exception in generateDSComputerXML : ", ex);
        }
      
    }
    
    private void generateDSComputerXML(Long resourceId, String computerName, String domainName,boolean optional,Long customerId) {

        // A null id ends the call before any path is built.
        if (resourceId == null) {
            logger.log(Level.INFO, "resourceId is null in generateManagedComputerXML, so returning ");
            return;
        }
        logger.log(Level.INFO, "in generateDSComputerXML resourceId : {0} computerName : {1} domain Name: {2} optional : {3}" ,new Object[]{resourceId,computerName,domainName,optional});
       
        String compNamePath = null;
        Properties props = null;
        boolean exists = false;
        if (computerName != null && domainName != null) {
            computerName = computerName.toLowerCase();
            compNamePath = getDSCompNameXMLPath(computerName, domainName,customerId);
            props = new Properties();
            props.put("RESOURCE_ID", resourceId);
            // IS_DELETED false marks a live server; generateDeletedDSComputerXML writes the same
            // two keys with true.
            props.put("IS_DELETED", Boolean.FALSE);

            exists = ApiFactoryProvider.getFileAccessAPI().isFileExists(compNamePath);
            // With optional true, an existing file is kept and only a missing one is written; with
            // optional false, the file is rewritten. For example, with pc01.xml present, optional
            // true writes nothing, while optional false regenerates the file.
            if (!exists || !optional) {
                this.generateDSCompNameXML(computerName, domainName, props,customerId);
            }
        }
    }

     /**
      * Package-private writer shared by the live and deleted paths; it needs non-empty props
      * holding a Long RESOURCE_ID, or it returns without writing.
      */
     void generateDSCompNameXML(String computerName, String domainName, Properties props,Long customerId) {
        String filePath = null;
        try {
            logger.log(Level.INFO, () -> "*********Generating DS Computer Name XML => computerName -> " + computerName + " domainName -> " + domainName + " customerId -> " + customerId + " properties -> " + props + "***********");
            if (props == null || props.isEmpty()) {
                logger.log(Level.WARNING, "Properties to generate xml is null or empty in generateDSCompNameXML method ; So returning ");
                return;
            }
            Long resourceId = (Long) props.get("RESOURCE_ID");
            if (resourceId == null) {
                logger.log(Level.WARNING, "Resource ID is null in generateDSCompNameXML method ; So returning ");
                return;
            }
            DataObject dataObject = SyMUtil.getPersistence().constructDataObject();
            int rowIndex = 1;
            // Rows are numbered from 1 in enumeration order, so the two keys used here become
            // AGENT_PARAM_ID 1 and 2 in whichever order propertyNames yields them. props.get is
            // used rather than getProperty so that non-String values, such as the Long and Boolean
            // here, are kept and turned into text by toString.
            Enumeration keys = props.propertyNames();
            while (keys.hasMoreElements()) {
                String key = (String) keys.nextElement();
                Object value = props.get(key);
                Row agentParamsRow = new Row("AgentParams");
                agentParamsRow.set("AGENT_PARAM_ID", new Integer(rowIndex));
                agentParamsRow.set("PARAM_NAME", key);
                agentParamsRow.set("PARAM_VALUE", value.toString());
                dataObject.addRow(agentParamsRow);
                rowIndex++;
            }
            filePath = getDSCompNameXMLPath(computerName, domainName,customerId);
            // The metadata stamp runs only after generateXML returns; if writing throws, the catch
            // below skips the stamp.
            DCMetaDataUtil.getInstance().generateXML(dataObject, filePath, "ResourceDetails");
            List domainList = new ArrayList();
            Properties domainProps = new Properties();
            domainProps.put("CUSTOMER_ID",customerId);
            // A one-entry list is built because the helper loops over a list of customer property
            // sets.
            domainList.add(domainProps);
            this.addOrUpdateMetaDataParamForDeletedDS(domainList);
            logger.log(Level.INFO, "{0} Resource XML generated at : {1}", new Object[]{computerName, filePath});
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception while generating XML file. File path : " + filePath, ex);
        }
    }
      
     
    
    private void addOrUpdateMetaDataParamForDeletedDS(List domainList) throws SyMException {
        // Whole seconds since the epoch, by integer division; for example, 5999 ms becomes 5.
        Long timeVal = new Long((System.currentTimeMillis() / 1000L));
        String mdParamName = "DSServerDeleted";
        String mdParamValue = timeVal.toString();
        DCMetaDataUtil metaDataUtil = DCMetaDataUtil.getInstance();
        Properties prop = null;
        int domainSize = domainList.size();
        // Every customer in the list gets the same value, and master metadata is regenerated after
        // each update. An exception ends the loop and reaches the caller's catch, after the XML
        // has already been written.
        for (int i = 0; i < domainSize; i++) {
            prop = (Properties) domainList.get(i);
            Long customerId = (Long) prop.get("CUSTOMER_ID");
            metaDataUtil.addOrUpdateMasterMetaDataParam(mdParamName, mdParamValue, customerId);
            logger.log(Level.INFO, "DS_SERVER_DELETED MasterMetaDataParam added/updated for customerId : {0}", customerId);
            metaDataUtil.generateMasterMetaData(customerId);
            logger.log(Level.FINE, "master-meta-data.xml generated for customer id : {0}", customerId);
        }
    }
    
    
    /**
     * Generating deleted distribution server computer XML with resource_id, based on the customer ID
     * @param resourceId
     * @param computerName
     * @param domainName 
     * @param customerId
     */
    
    public void generateDeletedDSComputerXML(Long resourceId, String computerName, String domainName,Long customerId) {
        // A null id ends the call before anything is built.
        if (resourceId == null) {
            logger.log(Level.INFO, "resourceId is null in generateDeletedComputerXML, so returning ");
            return;
        }
        Properties props = new Properties();
        props.put("RESOURCE_ID", resourceId);
        props.put("IS_DELETED", Boolean.TRUE);
        String compNamePath = null;
        boolean exists = false;
        // With a null computer or domain name, no file is removed or written.
        if (computerName != null && domainName != null) {
            computerName = computerName.toLowerCase();
            compNamePath = getDSCompNameXMLPath(computerName, domainName,customerId);
           
            exists = ApiFactoryProvider.getFileAccessAPI().isFileExists(compNamePath);
            // The old file is deleted before rewriting, so the new file holds only RESOURCE_ID and
            // IS_DELETED true; removeDSResourceXML lowercases again, which leaves the
            // already-lowercased name unchanged.
            if (exists) {
                 this.removeDSResourceXML(computerName, domainName,customerId);
            }
            this.generateDSCompNameXML(computerName, domainName, props,customerId);
        }
    }
    
    /**
     * THis method returns a DataObject with all the DS computer details
     * @param criteria
     * @return
     * @throws com.adventnet.persistence.DataAccessException
     */
    public static DataObject getAllDSComputer(Criteria criteria) throws DataAccessException {

        SelectQuery query = new SelectQueryImpl(Table.getTable("DisServerDetails"));
        // The inner join keeps only DisServerDetails rows that have a matching Resource row, and
        // the result is sorted by Resource.NAME.
        query.addJoin(new Join("DisServerDetails", "Resource", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
        query.addSortColumn(new SortColumn("Resource", "NAME", false));
        query.addSelectColumn(new Column(null, "*"));
        // A null criteria leaves the query unfiltered, so every joined row is returned.
        if (criteria != null) {
            query.setCriteria(criteria);
        }
        DataObject managedCompDO = SyMUtil.getPersistence().get(query);
        return managedCompDO;
    }
}
