/*
 * Resolves details of configured domains (DNS name, flat name, distinguished name, object GUID,
 * naming contexts, DNS zone partitions and domain controllers) from the persistence tables, plus
 * one directory search for zone partitions. Most getters keep a static Hashtable per mapping that
 * is created on first use and, when the requested key is absent, filled from every matching row in
 * one query. resetValues drops these maps so the next call reloads them. domainsList is a separate
 * lowercase-keyed index from any naming form to the domain name and is cleared only by
 * resetDomainsList. Most lookups catch exceptions, print them and return null, an empty value or a
 * fallback.
 */
package com.adventnet.sym.adsm.common.server;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;
import com.adventnet.sym.adsm.common.server.util.EscapeUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.logging.Logger;

/**
 * Domain specific lookups, such as DNS name, flat name, distinguished name
 * and naming contexts of the configured domains.
 */
public class DomainDetailsAPI {

    private static final Logger LOGGER = Logger.getLogger(DomainDetailsAPI.class.getName());

    /**
     * Domain name to DNS domain name, filled by getDomainDNSName; null until first use and after
     * resetValues.
     */
    private static Hashtable domainNameVsDNSDomainName = null;

    private static Hashtable domainNameVsFlatDomainName = null;

    /**
     * Keyed by default naming context rather than domain name, filled by getDnFlatName.
     */
    private static Hashtable defaultNamingContextVsFlatDomainName = null;

    private static Hashtable defaultNamingContextVsDomainName = null;

    private static Hashtable domainNameVsRDNC = null;
    
    /**
     * Domain name to the ArrayList of domain controller names built by getDNSServers.
     */
    private static Hashtable domainNameVsDNSServers = null;

    /**
     * Filled together with domainNameVsObjectGUID by getDomainGenDetails, which replaces both maps
     * on each load.
     */
    private static Hashtable domainNameVsDNName = null;
    
    private static Hashtable domainNameVsObjectGUID = null;
    
    /**
     * Starts empty rather than null, so resetValues leaves it alone; its keys are lowercased
     * naming forms and its values are domain names as stored.
     */
    private static Hashtable<String, String> domainsList = new Hashtable<String, String>();
    

    /**
     * Only nulls the cache references, and each getter recreates its map on its next call and then
     * reloads it from the database because the key is missing.
     */
    public static void resetValues() {
    	domainNameVsDNSDomainName = null;
    	domainNameVsFlatDomainName = null;
    	defaultNamingContextVsFlatDomainName = null;
    	defaultNamingContextVsDomainName = null;
    	domainNameVsRDNC = null;
    	domainNameVsDNSServers = null;
    	domainNameVsDNName = null;
    	domainNameVsObjectGUID = null;
    }
    
    /**
     * Swaps in a new map instead of clearing, because updateDomainsList only adds and would
     * otherwise keep entries of removed domains.
     */
    public static void resetDomainsList(){
    	domainsList = new Hashtable<String, String>();
    }
    
    /**
     * A domain that is absent even after the reload makes every later call query
     * ADSMDomainGeneralDetails again, and then null is returned.
     */
    public static String getDomainDNName(String domainName) {
    	String domainDNName = null;
    	try{
    		if(domainNameVsDNName == null) {
    			domainNameVsDNName = new Hashtable();
    		}
    		if(domainNameVsDNName.get(domainName) == null) {
        		getDomainGenDetails();
        	}
        	domainDNName = (String) domainNameVsDNName.get(domainName);
    	} catch (Exception ex) {
			ex.printStackTrace();
		}
    	return domainDNName;
    }
    
    /**
     * Shares its load with getDomainDNName, so a miss here also refreshes the distinguished name
     * map; compare getDomainObjectGuid, which always queries directly.
     */
    public static String getDomainObjectGUID(String domainName) {
    	String domainObjectGUID = null;
    	try{
    		if(domainNameVsObjectGUID == null) {
    			domainNameVsObjectGUID = new Hashtable();
    		}
    		if(domainNameVsObjectGUID.get(domainName) == null) {
        		getDomainGenDetails();
        	}
        	domainObjectGUID = (String) domainNameVsObjectGUID.get(domainName);
    	} catch (Exception ex) {
			ex.printStackTrace();
		}
    	return domainObjectGUID;
    }
    
    /**
     * Both maps are replaced before the query, so if the query fails they stay empty and the
     * callers return null. Rows with an empty NAME are excluded. Hashtable rejects null values, so
     * a row with a null distinguished name or GUID ends the loop; that exception is printed and
     * the rows read so far remain.
     */
    private static void getDomainGenDetails() {
    	try{
    		domainNameVsDNName = new Hashtable();
    		domainNameVsObjectGUID = new Hashtable();
    		Criteria crit = new Criteria(Column.getColumn("ADSMDomainGeneralDetails", "NAME"), "", QueryConstants.NOT_EQUAL);
    		DataObject obj = CommonUtil.getPersistence().get("ADSMDomainGeneralDetails", crit);
    		Iterator it = obj.getRows("ADSMDomainGeneralDetails");
    		while (it.hasNext()) {
    			Row r = (Row) it.next();
    			domainNameVsDNName.put(r.get("NAME"), r.get("DISTINGUISHED_NAME"));
    			domainNameVsObjectGUID.put(r.get("NAME"), r.get("OBJECT_GUID"));
    		}
    	} catch (Exception ex) {
			ex.printStackTrace();
		}
    }

    /**
     * On a miss the whole domain configuration table is reloaded into the map; existing entries
     * are overwritten, not cleared.
     */
    public static String getDomainDNSName(String domainName) {
        String domainDNSName = null;
        try {
        	if(domainNameVsDNSDomainName == null) {
        		domainNameVsDNSDomainName = new Hashtable();
        	}
        	if(domainNameVsDNSDomainName.get(domainName) == null) {
        		Criteria crit = new Criteria(Column.getColumn(DomainHandler.tableName, "DOMAIN_NAME"), "", QueryConstants.NOT_EQUAL);
        		DataObject obj = CommonUtil.getPersistence().get("ADSMDomainConfiguration", crit);
        		Iterator it = obj.getRows("ADSMDomainConfiguration");
        		while (it.hasNext()) {
        			Row r = (Row) it.next();
        			domainNameVsDNSDomainName.put(r.get("DOMAIN_NAME"), r.get("DOMAIN_DNS_NAME"));
        		}
        	}
        	domainDNSName = (String) domainNameVsDNSDomainName.get(domainName);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return domainDNSName;
    }

    /**
     * The cached value is always the raw flat name; escaping is applied to the returned copy only,
     * so callers with and without escapeForQuery share one cache.
     */
    public static String getDomainFlatName(String domainName, boolean escapeForQuery) {
        String domainFlatName = null;
        try {
        	if(domainNameVsFlatDomainName == null) {
        		domainNameVsFlatDomainName = new Hashtable();
        	}
        	if(domainNameVsFlatDomainName.get(domainName) == null) {
        		Criteria crit = new Criteria(Column.getColumn(DomainHandler.tableName, "DOMAIN_NAME"), "", QueryConstants.NOT_EQUAL);
        		DataObject obj = CommonUtil.getPersistence().get("ADSMDomainConfiguration", crit);
        		Iterator it = obj.getRows("ADSMDomainConfiguration");
        		while (it.hasNext()) {
        			Row r = (Row) it.next();
        			domainNameVsFlatDomainName.put(r.get("DOMAIN_NAME"), r.get("DOMAIN_FLAT_NAME"));
        		}
        	}
        	domainFlatName = (String) domainNameVsFlatDomainName.get(domainName);
        	// A null flat name is returned unescaped, so an unknown domain yields null either way.
        	if(escapeForQuery && (domainFlatName != null)) {
        		domainFlatName = EscapeUtil.escSplCharsAsSQL(domainFlatName);
        	}
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return domainFlatName;
    }
    
    /**
     * Lookup is by default naming context, such as a DN of the form DC=corp,DC=local, matched
     * exactly, since Hashtable keys are case sensitive; use getDomainName for case-insensitive
     * matching.
     */
    public static String getDnFlatName(String defaultNamingContext) {
    	String domainFlatName = null;
        try {
        	if(defaultNamingContextVsFlatDomainName == null) {
        		defaultNamingContextVsFlatDomainName = new Hashtable();
        	}
        	if(defaultNamingContextVsFlatDomainName.get(defaultNamingContext) == null) {
        		Criteria crit = new Criteria(Column.getColumn(DomainHandler.tableName, "DEFAULT_NAMING_CONTEXT"), "", QueryConstants.NOT_EQUAL);
        		DataObject obj = CommonUtil.getPersistence().get("ADSMDomainConfiguration", crit);
        		Iterator it = obj.getRows("ADSMDomainConfiguration");
        		while (it.hasNext()) {
        			Row r = (Row) it.next();
        			defaultNamingContextVsFlatDomainName.put(r.get("DEFAULT_NAMING_CONTEXT"), r.get("DOMAIN_FLAT_NAME"));
        		}
        	}
        	domainFlatName = (String) defaultNamingContextVsFlatDomainName.get(defaultNamingContext);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return domainFlatName;
    }
    
    /**
     * Same load pattern as getDnFlatName but maps the naming context to the domain name.
     */
    public static String getDNCDomainName(String defaultNamingContext) {
    	String domainName = null;
        try {
        	if(defaultNamingContextVsDomainName == null) {
        		defaultNamingContextVsDomainName = new Hashtable();
        	}
        	if(defaultNamingContextVsDomainName.get(defaultNamingContext) == null) {
        		Criteria crit = new Criteria(Column.getColumn(DomainHandler.tableName, "DEFAULT_NAMING_CONTEXT"), "", QueryConstants.NOT_EQUAL);
        		DataObject obj = CommonUtil.getPersistence().get("ADSMDomainConfiguration", crit);
        		Iterator it = obj.getRows("ADSMDomainConfiguration");
        		while (it.hasNext()) {
        			Row r = (Row) it.next();
        			defaultNamingContextVsDomainName.put(r.get("DEFAULT_NAMING_CONTEXT"), r.get("DOMAIN_NAME"));
        		}
        	}
        	domainName = (String) defaultNamingContextVsDomainName.get(defaultNamingContext);
        	
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return domainName;
	}

    /**
     * Uncached counterpart of getDomainObjectGUID; when no row matches, the failure is caught and
     * null is returned.
     */
    public static String getDomainObjectGuid(String domainName) {
    	String guid = null;
        try {
        	Criteria crit = new Criteria(Column.getColumn("ADSMDomainGeneralDetails", "NAME"), domainName, QueryConstants.EQUAL);
    		DataObject dataObject = CommonUtil.getPersistence().get("ADSMDomainGeneralDetails", crit);
    		Row r = dataObject.getFirstRow("ADSMDomainGeneralDetails");
    		guid = (String) r.get("OBJECT_GUID");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return guid;
    }
    
    /**
     * Indexes each configured domain under three lowercased keys. A row with default naming
     * context DC=Corp,DC=Local, DNS name corp.local and flat name CORP adds dc=corp,dc=local,
     * corp.local and corp, all mapping to that row's DOMAIN_NAME. A null column becomes the key
     * "null" through String.valueOf.
     */
    public static void updateDomainsList(){
    	try {
			DataObject dataObject = CommonUtil.getPersistence().get("ADSMDomainConfiguration", (Criteria) null);
			Iterator iter = dataObject.getRows("ADSMDomainConfiguration");
			while (iter.hasNext()) {
				Row r = (Row)iter.next(); 
				domainsList.put(String.valueOf(r.get("DEFAULT_NAMING_CONTEXT")).toLowerCase(),(String)r.get("DOMAIN_NAME"));
				domainsList.put(String.valueOf(r.get("DOMAIN_DNS_NAME")).toLowerCase(),(String)r.get("DOMAIN_NAME"));
				domainsList.put(String.valueOf(r.get("DOMAIN_FLAT_NAME")).toLowerCase(),(String)r.get("DOMAIN_NAME"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
    
    /**
     * Lookup is case-insensitive because both the stored keys and the argument are lowercased. A
     * null name throws here, outside any catch. An unknown name triggers one reload, and null is
     * returned if it is still unknown.
     */
    public static String getDomainName(String name){
    	name = name.toLowerCase();
    	String ret = domainsList.get(name);
    	if(ret == null){
    		updateDomainsList();
    		ret = domainsList.get(name);
    	}
    	return ret;
    }
    
    public static String getDomainDNSZone(String domainName) {
    	return getDNSZone(domainName, false);
    }
    
    public static String getForestDNSZone(String domainName) {
    	return getDNSZone(domainName, true);
    }
    
    /**
     * Searches the Partitions container for the crossRef whose dnsRoot starts with the zone name
     * and whose msDS-SDReferenceDomain is the domain's default naming context, or the forest root
     * context when isForestZone is true. For DC=corp,DC=local the filter becomes
     * (&(objectClass=crossRef)(dnsRoot=DomainDNSZones*)(msDS-SDReferenceDomain=DC=corp,DC=local)).
     */
    public static String getDNSZone(String domainName, boolean isForestZone) {
    	// Stays empty when the search returns no objects; only an exception leads to the fallback
    	// DN below.
    	String dnsZone = "";
    	String zoneType = isForestZone ? "ForestDNSZones" : "DomainDNSZones";
    	String namingContext = isForestZone ? DomainDetailsAPI.getRootDomainNamingContext(domainName) : DomainDetailsAPI.getDefaultNamingContext(domainName);
    	String searchFilter = "(&(objectClass=crossRef)(dnsRoot=" + zoneType + "*)(msDS-SDReferenceDomain=" + namingContext +"))";
    	String searchBase = "CN=Partitions," + DomainDetailsAPI.getConfigurationNamingContext(domainName);
    	List attributeList = Arrays.asList(new String[] { "distinguishedName", "msDS-SDReferenceDomain", "dnsRoot", "nCName" });
    	
    	try {
			ArrayList objectsList = ADHandler.getObjectsWithOutListener(DomainHandler.getConfiguredValues(domainName, 1L), searchBase, new ArrayList(attributeList), searchFilter);
			
			if(objectsList != null && !(objectsList.isEmpty())) {
				Properties properties = (Properties) objectsList.get(0);
				LOGGER.info("DNS Zone properties for domain/forest :" + properties);

				// The attribute comes back as a list, and only its first value, the partition DN,
				// is used.
				ArrayList l = (ArrayList)properties.get("nCName");
				dnsZone = (String)l.get(0);
				LOGGER.info("DNS Zone properties for domain/forest ncName:" + dnsZone);
			}
			
		} catch (Exception e) {
			e.printStackTrace();
			// fall back to the conventional DN of the zone partition
			dnsZone = "DC=" + zoneType + "," + namingContext;
		}
    	
    	return dnsZone;
    }

    /**
     * Unlike the map-backed getters this queries on every call. If no row matches, the failure is
     * caught and null is returned.
     */
    public static String getDefaultNamingContext(String domainName) {
    	String defaultNamingContext = null;
        try {
        	Criteria crit = new Criteria(Column.getColumn("ADSMDomainConfiguration", "DOMAIN_NAME"), domainName, QueryConstants.EQUAL);
    		DataObject dataObject = CommonUtil.getPersistence().get("ADSMDomainConfiguration", crit);
    		Row r = dataObject.getFirstRow("ADSMDomainConfiguration");
    		defaultNamingContext = (String) r.get("DEFAULT_NAMING_CONTEXT");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return defaultNamingContext;
    }
    
    public static String getSchemaNamingContext(String domainName) {
    	String schemaNamingContext = null;
        try {
        	Criteria crit = new Criteria(Column.getColumn("ADSMDomainConfiguration", "DOMAIN_NAME"), domainName, QueryConstants.EQUAL);
    		DataObject dataObject = CommonUtil.getPersistence().get("ADSMDomainConfiguration", crit);
    		Row r = dataObject.getFirstRow("ADSMDomainConfiguration");
    		schemaNamingContext = (String) r.get("SCHEMA_NAMING_CONTEXT");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return schemaNamingContext;
    }
    
    /**
     * Supplies the configuration naming context that getDNSZone uses to build its search base
     * under CN=Partitions.
     */
    public static String getConfigurationNamingContext(String domainName) {
    	String schemaNamingContext = null;
        try {
        	Criteria crit = new Criteria(Column.getColumn("ADSMDomainConfiguration", "DOMAIN_NAME"), domainName, QueryConstants.EQUAL);
    		DataObject dataObject = CommonUtil.getPersistence().get("ADSMDomainConfiguration", crit);
    		Row r = dataObject.getFirstRow("ADSMDomainConfiguration");
    		schemaNamingContext = (String) r.get("CONFIGURATION_NAMING_CONTEXT");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return schemaNamingContext;
    }
    
    /**
     * Exceptions are not caught here and reach the caller. It returns true as soon as any row's
     * MESSAGE equals the success message key, and false if no row matches. A row with a null
     * MESSAGE throws.
     */
    public static boolean isDomainPrivileged(String domainName) throws Exception{
        boolean status=false;
        String msg = null;
    
        DataObject obj = CommonUtil.getPersistence().get(DomainHandler.tableName, (new Criteria(Column.getColumn(DomainHandler.tableName, "DOMAIN_NAME"), domainName, QueryConstants.EQUAL)));
        Iterator ite = obj.getRows(DomainHandler.tableName);
    
        while(ite.hasNext()){
            Row r = (Row) ite.next();
            msg = (String) r.get("MESSAGE");
            if(msg.equals("adap.common.text.status_msg.success")){
                status = true;
                break;
            }
        }
    return status;
    }
    
     /**
      * Scans every configured domain without stopping, so if several rows have IS_DEFAULT_DOMAIN
      * "true" the last one read wins. If none does, the empty string is returned. Exceptions,
      * including one from a null flag, propagate.
      */
     public static String getDefaultDomainName() throws Exception{
            String defaultDomainName = "";
            String msg = null;
            String defaultDomain=null;
    
            DataObject obj = CommonUtil.getPersistence().get(DomainHandler.tableName, (new Criteria(Column.getColumn(DomainHandler.tableName, "DOMAIN_NAME"), "", QueryConstants.NOT_EQUAL)));
            Iterator ite = obj.getRows(DomainHandler.tableName);
    
            while(ite.hasNext()){
                Row r = (Row) ite.next();
                defaultDomain = (String)r.get("IS_DEFAULT_DOMAIN");
                if(defaultDomain.equals("true")){
                    defaultDomainName= (String)r.get("DOMAIN_NAME");
                }
            }
     return defaultDomainName;
  }
     
     /**
      * Loads the root naming context of every domain that has one, keyed by domain name;
      * getForestDNSZone uses it as the msDS-SDReferenceDomain value.
      */
     public static String getRootDomainNamingContext(String domainName) {
    	 String rootDNC = null;
         try {
         	if(domainNameVsRDNC == null) {
         		domainNameVsRDNC = new Hashtable();
         	}
         	if(domainNameVsRDNC.get(domainName) == null) {
         		Criteria crit = new Criteria(Column.getColumn(DomainHandler.tableName, "ROOT_DOMAIN_NAMING_CONTEXT"), "", QueryConstants.NOT_EQUAL);
         		DataObject obj = CommonUtil.getPersistence().get("ADSMDomainConfiguration", crit);
         		Iterator it = obj.getRows("ADSMDomainConfiguration");
         		while (it.hasNext()) {
         			Row r = (Row) it.next();
         			domainNameVsRDNC.put(r.get("DOMAIN_NAME"), r.get("ROOT_DOMAIN_NAMING_CONTEXT"));
         		}
         	}
         	rootDNC = (String) domainNameVsRDNC.get(domainName);
         } catch (Exception ex) {
             ex.printStackTrace();
         }
         return rootDNC;
     }
     /**
      * @param domainName
      * @return The names of the domain controllers of the domain, used as
      * its DNS servers
      */
     public static ArrayList<String> getDNSServers(String domainName){
    	 // Also the value returned if the query fails before caching, so callers get an empty or
    	 // partial list rather than null.
    	 ArrayList<String> dnsServersList = new ArrayList<String>();
    	 try {
         	if(domainNameVsDNSServers == null) {
         		domainNameVsDNSServers = new Hashtable();
         	}
         	// Controllers are rows of this domain whose ROLE matches DomainController with LIKE.
         	// The list is cached even when empty, so a domain without controllers is not queried
         	// again until resetValues.
         	if(domainNameVsDNSServers.get(domainName) == null) {
         		Criteria crit = new Criteria(Column.getColumn("ADSMComputerGeneralDetails","DOMAIN_NAME"),domainName,QueryConstants.EQUAL);
         		crit = crit.and(Column.getColumn("ADSMComputerGeneralDetails","ROLE"),"DomainController",QueryConstants.LIKE);
         		DataObject obj = CommonUtil.getPersistence().get("ADSMComputerGeneralDetails", crit);
         		Iterator<Row> it = obj.getRows("ADSMComputerGeneralDetails");
         		while (it.hasNext()) {
         			Row r = it.next();
         			dnsServersList.add(r.get("NAME").toString());
         		}
         		domainNameVsDNSServers.put(domainName, dnsServersList);
         	}
         	// The returned list is the cached instance itself, so changes a caller makes to it
         	// persist for later callers.
         	dnsServersList = (ArrayList<String>) domainNameVsDNSServers.get(domainName);
         } catch (Exception ex) {
             ex.printStackTrace();
         }
         return dnsServersList;
     }
     
     /**
      * Only rows with DOMAIN_TYPE "DOMAIN" are listed. Only DataAccessException is caught; other
      * runtime failures propagate.
      */
     public static ArrayList<String> getConfiguredDomainList(){
    	 ArrayList<String> domainList = new ArrayList<String>();
    	 try{
    		 Criteria criteria = new Criteria(Column.getColumn("ADSMDomainConfiguration", "DOMAIN_TYPE"),"DOMAIN",QueryConstants.EQUAL);
    		 DataObject dataObject = CommonUtil.getPersistence().get("ADSMDomainConfiguration", criteria);
    		 Iterator<Row> rowIterator = dataObject.getRows("ADSMDomainConfiguration");
    		 while(rowIterator.hasNext()){
    			 Row row = rowIterator.next();
    			 domainList.add((String) row.get("DOMAIN_NAME"));
    		 }
    	 } catch(DataAccessException e){
    		 e.printStackTrace();
    	 }
    	 return domainList;
     }
     
     /**
      * Maps placeholder tokens such as ${defaultNamingContext} or ${RDNC} to the matching lookup,
      * ignoring case. An unrecognized token yields null, and a null contextType throws.
      */
     public static String getContext(String domainName, String contextType){	
    	 if(contextType.equalsIgnoreCase("${defaultNamingContext}")) { 
    		 return getDefaultNamingContext(domainName);
    	 }
    	 else if(contextType.equalsIgnoreCase("${schemaNamingContext}")) {
    		 return getSchemaNamingContext(domainName);
    	 }
    	 else if(contextType.equalsIgnoreCase("${configurationNamingContext}")) {
    		 return getConfigurationNamingContext(domainName);
    	 }
    	 else if(contextType.equalsIgnoreCase("${domainDNSZones}")) {
    		 return getDomainDNSZone(domainName);
    	 }
    	 else if(contextType.equalsIgnoreCase("${forestDNSZones}")) {
    		 return getForestDNSZone(domainName);
    	 }
    	 else if(contextType.equalsIgnoreCase("${RDNC}")) {
    		 return getRootDomainNamingContext(domainName);
    	 }
    	 
    	 return null;
     }
     
     /**
      * Starts with the input so that, if no row has this flat name or the query fails, the flat
      * name itself is returned unchanged.
      */
     public static String getDomainNameFromFlatName(String domainFlatName) {
    	 String domainName = domainFlatName;
    	 try {
    		 Criteria crit = new Criteria(Column.getColumn(DomainHandler.tableName, "DOMAIN_FLAT_NAME"), domainFlatName, QueryConstants.EQUAL);
    		 DataObject obj = CommonUtil.getPersistence().get(DomainHandler.tableName, crit);
    		 Row row = obj.getFirstRow(DomainHandler.tableName);
    		 domainName = (String) row.get("DOMAIN_NAME");
    	 } catch (Exception ex) {
    		 ex.printStackTrace();
    	 }
    	return domainName;
     }
     
     /**
      * Same DOMAIN_TYPE filter as the no-argument overload, but collects the given column, which
      * is cast to String, so the column must hold string values.
      */
     public static ArrayList<String> getConfiguredDomainList(String colName){
    	 ArrayList<String> domainList = new ArrayList<String>();
    	 try{
    		 Criteria criteria = new Criteria(Column.getColumn("ADSMDomainConfiguration", "DOMAIN_TYPE"),"DOMAIN",QueryConstants.EQUAL);
    		 DataObject dataObject = CommonUtil.getPersistence().get("ADSMDomainConfiguration", criteria);
    		 Iterator<Row> rowIterator = dataObject.getRows("ADSMDomainConfiguration");
    		 while(rowIterator.hasNext()){
    			 Row row = rowIterator.next();
    			 domainList.add((String) row.get(colName));
    		 }
    	 } catch(DataAccessException e){
    		 e.printStackTrace();
    	 }
    	 return domainList;
     }
}
