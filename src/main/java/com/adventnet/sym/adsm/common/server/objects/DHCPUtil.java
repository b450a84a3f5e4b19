/*
 * Reads DHCP server entries for a domain from Active Directory, stores new ones in the
 * AUDDHCPDetails table, and keeps an in-memory map from each domain to its servers' flat names.
 * updateDHCPServers drives this: it calls getDHCPServersFromAD, adds rows not yet stored for that
 * server and domain, saves them, and then rebuilds the domain's map entry from the table through
 * updateDHCPServerMap. getDHCPServers and isDHCPServer read only that map, so for a domain they
 * give null or false until an update has run for it. isDNSServer does not use the map and asks
 * DomainDetailsAPI for the domain's DNS servers instead.
 */
package com.adventnet.sym.adsm.common.server.objects;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.common.server.ADHandler;
import com.adventnet.sym.adsm.common.server.DomainDetailsAPI;
import com.adventnet.sym.adsm.common.server.DomainHandler;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This class utilizes to perform DHCP server related operations 
 */
public class DHCPUtil {

    /**
     * Volatile so the double-checked locking in getInstance publishes a fully constructed instance
     * to other threads.
     */
    private static volatile DHCPUtil dhcpUtil = null;
    
    /**
     * This hash map contains ad domain vs. dhcp server names list in order to avoid multiple db requests for this info
     */
    private static HashMap<String, ArrayList<String>> domainDHCPMap = new HashMap<String, ArrayList<String>>();
    private static Logger logger = Logger.getLogger(DHCPUtil.class.getName());
    
    /**
     * This method would return the instance of this class
     * @return
     */
    public static DHCPUtil getInstance(){
        if(dhcpUtil==null){
            synchronized(DHCPUtil.class){
                if (dhcpUtil==null){
                    dhcpUtil = new DHCPUtil();
                }
            }
        }
        return dhcpUtil;
    }

    private DHCPUtil(){
    }

    /**
     * This method would return list of DHCP server names for the domain passed
     * @param domainName
     * @return
     */
    public ArrayList<String> getDHCPServers(String domainName) {
    	// Returns the list object held in the map, so a caller that changes it also changes the
    	// cached entry. An unknown domain gives null.
    	return domainDHCPMap.get(domainName) != null ? domainDHCPMap.get(domainName) : null;
    }
    
    /**
     * This method would update the DHCP server list from AD to DB
     * @param domainName
     */
    public void updateDHCPServers(String domainName){
    	ArrayList<Properties> dhcpServerList = getDHCPServersFromAD(domainName);
    	logger.info("DHCP Servers List for the domain " + domainName + " --> " + dhcpServerList );
    	DataObject dataObject = null;
    	try {
			// Loads every AUDDHCPDetails row for all domains, because the check for an existing
			// row below runs against this DataObject rather than a fresh query for each server.
			dataObject = CommonUtil.getPersistence().get("AUDDHCPDetails", (Criteria)null);
			for (Properties properties : dhcpServerList) {
				String serverName = properties.getProperty("SERVER_NAME");
				
				// If the directory holds a computer object for this server, its stored NAME is
				// used for the existing-row check. A new row still stores the name exactly as read
				// from AD.
				Row row = DirectoryObjectAPI.getInstance().getComputerObjectRow("computer",null,serverName,domainName);
				if (row != null) {
					serverName = (String) row.get("NAME");
				}
				Criteria criteria = new Criteria(Column.getColumn("AUDDHCPDetails", "SERVER_NAME"), serverName , 0);
				criteria = criteria.and(new Criteria(Column.getColumn("AUDDHCPDetails", "DOMAIN_NAME"), domainName, 0));
				
				Row dhcpRow = dataObject.getRow("AUDDHCPDetails", criteria);
				// A row is added only when the check finds none for this server name and domain,
				// so servers already stored are not inserted again on later runs.
				if(dhcpRow == null) {
					Row row2 = new Row("AUDDHCPDetails");
					row2.set("SERVER_NAME", properties.getProperty("SERVER_NAME"));
					row2.set("SERVER_IP_ADDRESS", properties.getProperty("SERVER_IP_ADDRESS"));
					row2.set("REL_ADS_PATH", properties.getProperty("REL_ADS_PATH"));
					row2.set("SERVER_FLAT_NAME", properties.getProperty("SERVER_FLAT_NAME"));
					row2.set("DOMAIN_NAME", domainName);
					
					dataObject.addRow(row2);
				}
			}
			// Saves the added rows, then refreshes the cached list from the table so it holds both
			// the earlier rows and the new ones for the domain.
			CommonUtil.getPersistenceLite().update(dataObject);
			updateDHCPServerMap(domainName);
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure skips both the save and the map refresh, so getDHCPServers keeps
			// whatever list the domain had before.
			logger.log(Level.INFO,"Not able to update DHCP servers for domain:"+domainName);
		}
	}

    /**
     * This method would update Map with fresh dhcp server details for the specified domain  
     * @param domainName
     */
	private void updateDHCPServerMap(String domainName) {
		ArrayList<String> dhCPServerList = new ArrayList<String>();
		Criteria criteria = new Criteria(Column.getColumn("AUDDHCPDetails", "DOMAIN_NAME"), domainName, 0);
		DataObject dataObject;
		try {
			dataObject = CommonUtil.getPersistence().get("AUDDHCPDetails", criteria);
			Iterator<Row> iterator = dataObject.getRows("AUDDHCPDetails");
			while (iterator.hasNext()) {
				Row row = iterator.next();
				// The cache holds SERVER_FLAT_NAME values, so isDHCPServer matches callers' names
				// against flat names, not SERVER_NAME.
				dhCPServerList.add((String)row.get("SERVER_FLAT_NAME"));
			}
		}catch(DataAccessException e){
			e.printStackTrace();
		}
		// Runs even when the query failed, so in that case the domain's earlier list is replaced
		// by an empty one.
		domainDHCPMap.put(domainName, dhCPServerList);
	}
	
	/**
	 * This method would return the DHCP server details read from AD for the specified domain
	 * @param domainName
	 * @return
	 */
    public ArrayList<Properties> getDHCPServersFromAD(String domainName){
        ArrayList<Properties> dhcpServerList = new ArrayList<Properties>();
        try {
            // The search runs under the configuration naming context, where AD keeps the dHCPClass
            // objects.
            String configurationNamingContext =
                    DomainDetailsAPI.getConfigurationNamingContext(domainName);
            Properties domainDetails = DomainHandler.getConfiguredValues(domainName, 1L);
            // Matches every dHCPClass object except the one named DhcpRoot.
            String searchString = "(&(objectClass=dHCPClass)(!name=DhcpRoot))";
            ArrayList attributeList = new ArrayList();
            attributeList.add("distinguishedName");
            attributeList.add("cn");
            attributeList.add("dhcpServers");
            ArrayList dhcpClassList = ADHandler.getObjectsWithOutListener(domainDetails,
                                                          configurationNamingContext,
                                                          attributeList, searchString);
            logger.log(Level.INFO,"DHCP Serves {0}",dhcpClassList);
            if (!dhcpClassList.isEmpty()) {
                for (int i = 0; i < dhcpClassList.size(); i++) {
                    Properties properties = (Properties)dhcpClassList.get(i);
                    // Each value of the multi-valued dhcpServers attribute describes one server
                    // and yields one Properties entry.
                    ArrayList dhcpServerListNative = ((ArrayList)properties.get("dhcpServers"));
                    Iterator iterator = dhcpServerListNative.iterator();
                    while (iterator.hasNext()) {
                        String serverDetail = (String)iterator.next();
                        // split takes a regular expression, so the dollar sign is escaped. For
                        // example, "iX$rY$sZ" splits into "iX", "rY" and "sZ".
                        String[] dsArray = serverDetail.split("\\$");
                        Properties dhcpServerProperty = new Properties();
                        // The first letter tags each field, and the rest of the field becomes the
                        // value. In the example, this gives SERVER_IP_ADDRESS X, REL_ADS_PATH Y
                        // and SERVER_NAME Z. Fields with any other first letter are ignored, and a
                        // repeated tag keeps its last value.
                        for (String detail : dsArray) {
                            if (detail.startsWith("i")) {
                                dhcpServerProperty.setProperty("SERVER_IP_ADDRESS", detail.substring(1));
                            } else if (detail.startsWith("r")) {
                                dhcpServerProperty.setProperty("REL_ADS_PATH", detail.substring(1));
                            } else if (detail.startsWith("f")) {
                                dhcpServerProperty.setProperty("FLAGS", detail.substring(1));
                            } else if (detail.startsWith("s")) {
                                dhcpServerProperty.setProperty("SERVER_NAME", detail.substring(1));
                            }
                        }
                        dhcpServerList.add(dhcpServerProperty);
                    }
                }
            }
        } catch (Exception e) {
            // On failure the method returns the entries parsed so far, possibly none. It never
            // returns null.
            e.printStackTrace();
        }
        return dhcpServerList;
    }
    
    /**
     * This method would return true if server is DHCP server otherwise false
     * @param serverName
     * @param domainName
     * @return
     */
    public boolean isDHCPServer(String serverName, String domainName){
    	// Gives false when the domain has no cached entry. contains uses String.equals, so the
    	// match is exact and case-sensitive.
    	return getDHCPServers(domainName) != null ? getDHCPServers(domainName).contains(serverName) : false;
    }

    /**
     * This method would return true if server passed is DNS server otherwise false
     * @param serverName
     * @param domainName
     * @return
     */
    public boolean isDNSServer(String serverName, String domainName) {
		boolean isDNSServer = false;
		try {
			DataObject dataObject = DomainHandler.getDomainDetailsDO(domainName);
			if (dataObject != null && !dataObject.isEmpty()) {
				Row row = dataObject.getRow(DomainHandler.tableName);
				// The DNS lookup uses the DOMAIN_NAME stored in the domain's details row, not the
				// name the caller passed.
				domainName = (String) row.get("DOMAIN_NAME");
				ArrayList<String> dnsServersList = DomainDetailsAPI.getDNSServers(domainName);
				if (dnsServersList != null && !dnsServersList.isEmpty()) {
					isDNSServer = dnsServersList.contains(serverName);
				}
			}
		} catch (Exception e) {
			// Any failure is swallowed and reported as not a DNS server.
			e.printStackTrace();
		}
		return isDNSServer;
	}
}
