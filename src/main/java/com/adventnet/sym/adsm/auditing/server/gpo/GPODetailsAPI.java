/*
 * Caches Group Policy object data from the ADSMGPODetails table, per domain, in three static maps:
 * LDAP GPO name to object GUID, object GUID to display name, and object GUID to user, computer and
 * XML version numbers. Building the singleton fills all three for every configured domain through
 * setAllGPODetails, which runs setGPODetails, setGPOObjectGUIDMap and setGPONameMap per domain.
 * updateGPO handles a GPO missing from the table by reading it from Active Directory with an LDAP
 * search, storing a new row and adding it to all three maps. The getters read these maps, and
 * getGPOName reloads the name map when a lookup misses.
 */
package com.adventnet.sym.adsm.auditing.server.gpo;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.GroupByClause;
import com.adventnet.ds.query.GroupByColumn;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstructionException;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.common.server.ADHandler;
import com.adventnet.sym.adsm.common.server.DomainDetailsAPI;
import com.adventnet.sym.adsm.common.server.DomainHandler;
import com.adventnet.sym.adsm.common.server.i18n.AdventNetResourceBundle;
import com.adventnet.sym.adsm.common.server.i18n.ResourceBundleMgr;
import com.adventnet.sym.adsm.common.server.objects.ObjectAttributeHandler;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class GPODetailsAPI
{
	/**
	 * Single shared instance, created on the first getInstance call; the constructor loads the
	 * caches.
	 */
	private static GPODetailsAPI detailsAPI = null;
	/**
	 * Domain name to a map from lowercased GPO_NAME, the LDAP "name" attribute, to OBJECT_GUID;
	 * filled by setGPOObjectGUIDMap and updateGPO.
	 */
	private static HashMap<String, HashMap<String,String>> gpoGUIDMap = null;
	/**
	 * Lowercased OBJECT_GUID to the NAME column, which updateGPO fills from the LDAP "displayName"
	 * attribute; not split by domain.
	 */
	private static HashMap<String, String> gpoNameGUIDMap = null;
	private static HashMap<String, HashMap<String, HashMap<String, Object>>>  gpoDetailsMap = null; //  domain =>  objectguid => USER VERSION, VERSION, COMPUTER_VERSION 
	protected static final AdventNetResourceBundle RB = ResourceBundleMgr.getInstance().getBundle();
    
	private static final Logger EVENT_LOGGER = Logger.getLogger("EventLogger");
	
	public static GPODetailsAPI getInstance()
	{
		if(detailsAPI == null)
		{
			synchronized (GPODetailsAPI.class) {
				detailsAPI = new GPODetailsAPI();
			}
		}
		return detailsAPI;
	}
	/**
	 * Load failures are only printed, so the instance is still created and its maps may be partly
	 * filled.
	 */
	private GPODetailsAPI()
	{
		try 
		{
			setAllGPODetails();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Reads the table directly rather than the caches and returns DOMAIN_NAME and GPO_NAME for the
	 * GUID; the map is empty when no row matches or the read throws.
	 */
	public HashMap<String, String> getGPODetails(String objectGUID)
	{
		Row row = null;
		HashMap<String, String> gpoDetailsMap = new HashMap<String, String>();
		try
		{
			SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("ADSMGPODetails"));
			selectQuery.addSelectColumn(Column.getColumn("ADSMGPODetails", "*"));
			Criteria crit = new Criteria(Column.getColumn("ADSMGPODetails", "OBJECT_GUID"),objectGUID,0);
			DataObject obj = CommonUtil.getPersistence().get("ADSMGPODetails",crit);
			row = obj.getRow("ADSMGPODetails");
			if(row != null)
			{
				gpoDetailsMap = new HashMap<String, String>();
				String domainName=(String)row.get("DOMAIN_NAME");
				String gpoName = (String)row.get("GPO_NAME");
				gpoDetailsMap.put("DOMAIN_NAME", domainName);
				gpoDetailsMap.put("GPO_NAME", gpoName);
				
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		return gpoDetailsMap;
	}
	
	/**
	 * Only acts when no stored row has this GPO_NAME in this domain; an existing row is left as it
	 * is. The new GPO is then read from Active Directory, saved and added to all three caches.
	 */
	public void updateGPO(String domainName, String gpoNameGUID)
	{
		EVENT_LOGGER.log(Level.INFO, "Update Single GPO for domain {0} : GPO {1} ", new String[]{domainName, gpoNameGUID});
		try
		{
			Criteria criteria = new Criteria(Column.getColumn("ADSMGPODetails", "GPO_NAME"), gpoNameGUID, 0);
			criteria = criteria.and(new Criteria(Column.getColumn("ADSMGPODetails", "DOMAIN_NAME"), domainName, 0));
			DataObject dataObject = (DataObject) CommonUtil.getPersistence().get("ADSMGPODetails", criteria);
			String objectGuid="";
			if(dataObject.getRow("ADSMGPODetails") == null)
			{
				// LDAP attributes to fetch come from the configured attribute list for this object
				// type.
				ArrayList<String> attributeList =new ArrayList<String>();
				for(Object entry : ObjectAttributeHandler.getInstance().getTotalColumn(503))
				{
						Properties properties = (Properties) entry;
						attributeList.add(properties.getProperty("ATTRIB_LDAP_NAME"));
			    }
				
				Properties domainDetails = DomainHandler.getConfiguredValues(domainName,1L);
				String searchString ="(&(objectClass=groupPolicyContainer)(name="+gpoNameGUID+"))";
				// The search starts at the domain's default naming context, and only the first
				// result is used.
				ArrayList<Properties> objectsList = ADHandler.getObjectsWithOutListener(domainDetails,domainDetails.getProperty("DEFAULT_NAMING_CONTEXT"),attributeList,searchString);
				
				// The two arrays are parallel: each LDAP attribute at index i fills the column at
				// the same index, and an attribute missing from the result leaves its column
				// unset.
				String propertyKey[] = new String[]{"name","canonicalName","displayName"};
				String columnName[] = new String[]{"GPO_NAME", "CANONICAL_NAME", "NAME"};
				if(objectsList!=null && !objectsList.isEmpty())
				{
					Properties prop = objectsList.get(0);
					objectGuid = ((ArrayList)prop.get("objectGUID")).get(0).toString();
					Row row = new Row("ADSMGPODetails");
					row.set("OBJECT_GUID", objectGuid);
					row.set("DOMAIN_NAME", domainName);
					for (int i = 0; i < propertyKey.length; i++) 
					{
						ArrayList<Object> list = (ArrayList) prop.get( propertyKey[i]);
						if(list!=null && !list.isEmpty())
							row.set(columnName[i], list.get(0));
					}
					ArrayList<Object> list =(ArrayList) prop.get("whenCreated");
					// whenCreated and whenChanged are expected as numeric strings here, and a
					// non-numeric value throws into the catch below, so nothing is saved.
					row.set("WHEN_CREATED", Long.parseLong((String)list.get(0)));
					
					list =(ArrayList) prop.get("whenChanged");
					row.set("WHEN_CHANGED", Long.parseLong((String)list.get(0)));
					
					list =(ArrayList) prop.get("versionNumber");
					Long version = Long.parseLong((String)list.get(0));
					// versionNumber packs both versions; getVersionDetails splits it into user and
					// computer parts.
					int[] versions = getVersionDetails(version);
					
					row.set("USER_VERSION", versions[0]);
					row.set("COMPUTER_VERSION", versions[1]);
					
					list =(ArrayList) prop.get("flags");
					int flags = Integer.parseInt((String)list.get(0));
					String[] flagString = getFlags(flags);
					row.set("USER_CONFIG", flagString[0]);
					row.set("COMP_CONFIG", flagString[1]);
					dataObject.addRow(row);
					CommonUtil.getPersistence().update(dataObject);
					// Caches are updated only after the row is stored, and only for a non-blank
					// GUID; name and GUID keys go in lowercased, but the details map is keyed by
					// the GUID as read.
					if(!objectGuid.trim().equals(""))
					{
						gpoNameGUIDMap.put(objectGuid.toLowerCase(), row.get("NAME").toString());
						EVENT_LOGGER.info("Update gpoNameGUIDMap"+gpoNameGUIDMap);
						HashMap hmap =gpoGUIDMap.get(domainName);
						hmap.put(gpoNameGUID.toLowerCase(), objectGuid);
						gpoGUIDMap.put(domainName, hmap);
						EVENT_LOGGER.info("Update gpoGUIDMap"+gpoGUIDMap);
						HashMap<String, Object> objectHashMap = new HashMap<String, Object>();
						// Creates the domain's inner map when this is the domain's first GPO in
						// the details cache.
						HashMap domainMap=gpoDetailsMap.get(domainName)==null? new HashMap() : gpoDetailsMap.get(domainName);
						objectHashMap.put("USER_VERSION", versions[0]);
						objectHashMap.put("COMPUTER_VERSION", versions[1]);
						objectHashMap.put("VERSION", version);
						domainMap.put(objectGuid, objectHashMap);
						gpoDetailsMap.put(domainName, domainMap);
						EVENT_LOGGER.info("Update gpoDetailsMap"+gpoDetailsMap);
					}
					
				
				}
			}
		}
		catch (Exception e) {
			e.printStackTrace();;
			
		}
	}

	/**
	 * Returns user configuration text at index 0 and computer configuration text at index 1, taken
	 * from the resource bundle.
	 */
	public String[] getFlags(int flags) 
	{
		String compConfig, userConfig;
		switch(flags){
		case 0:{
			userConfig = RB.getString("adap.AUDComplianceReports.title.Computers_Enabled");
			compConfig = RB.getString("adap.common.text.filter_link.disabled");
		}
		case 1:{
			userConfig = RB.getString("adap.common.text.filter_link.disabled");
			compConfig = RB.getString("adap.AUDComplianceReports.title.Computers_Enabled");
		}
		case 2:{
			userConfig = RB.getString("adap.common.text.filter_link.disabled");
			compConfig = RB.getString("adap.AUDComplianceReports.title.Computers_Enabled");
		}
		case 3:{
			userConfig = RB.getString("adap.common.text.filter_link.disabled");
			compConfig = RB.getString("adap.common.text.filter_link.disabled");
			break;
		}
		default:
			break;
		}
		// Both configurations are always reported as enabled, whatever the flags
		userConfig = RB.getString("adap.AUDComplianceReports.title.Computers_Enabled");
		compConfig = RB.getString("adap.AUDComplianceReports.title.Computers_Enabled");
		return new String[]{userConfig,compConfig};
	}

	/**
	 * Splits a version number in hex: the low four hex digits (16 bits) are the computer version
	 * and any higher digits the user version. Example: 196613 is hex 30005, giving user 3 and
	 * computer 5; 7 is hex 7, four digits or fewer, giving user 0 and computer 7. Returns {user,
	 * computer}.
	 */
	public int[] getVersionDetails(Long version) 
	{
		String hexString = Long.toHexString(version);
		
		int userVer = 0;
		int compVer=0;
		if(hexString.length()<=4) {
			compVer = Integer.parseInt(hexString,16);
		} else {
			userVer = Integer.parseInt(hexString.substring(0, (hexString.length()-4)),16);
			compVer = Integer.parseInt(hexString.substring((hexString.length()-4)),16);
		}
			
		return new int[]{userVer,compVer};
	}

	/**
	 * Loads one domain's version cache from non-deleted GPO rows joined to AudGPOXMLDetails on
	 * OBJECT_GUID, one result row per GUID.
	 */
	private void setGPODetails(String domainName) 
	{
		Join join = new Join("ADSMGPODetails","AudGPOXMLDetails",new String[]{"OBJECT_GUID"},new String[]{"OBJECT_GUID"},1);
		Criteria criteria = new Criteria(Column.getColumn("ADSMGPODetails", "IS_DELETED"),false,0);
		criteria = criteria.and(Column.getColumn("ADSMGPODetails","DOMAIN_NAME"),domainName,0);
		SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("ADSMGPODetails"));
		selectQuery.addJoin(join);
		List<GroupByColumn> groupByColumns = new ArrayList<GroupByColumn>();
		groupByColumns.add(new GroupByColumn(Column.getColumn("ADSMGPODetails", "OBJECT_GUID"),false));
		GroupByClause groupByClause = new GroupByClause(groupByColumns);
		selectQuery.setGroupByClause(groupByClause);
		
		
		// Grouping by OBJECT_GUID makes each version an aggregate, so the maximum of each is
		// selected under its own column name as alias, which the reading loop uses.
		for(String columnName : new String[]{"COMPUTER_VERSION", "USER_VERSION"})
		{
			Column versionColumn = new Column("ADSMGPODetails", columnName).maximum();
			versionColumn.setColumnAlias(columnName);
			selectQuery.addSelectColumn(versionColumn);
		}
		Column column = new Column("AudGPOXMLDetails","VERSION").maximum();
		column.setColumnAlias("VERSION");
		selectQuery.addSelectColumn(column);
		selectQuery.addSelectColumn(Column.getColumn("ADSMGPODetails", "OBJECT_GUID"));
		try {
			// try-with-resources closes the DataSet and then the connection, even when reading a
			// row throws.
			try (Connection connection = RelationalAPI.getInstance().getConnection();
					DataSet dataset = RelationalAPI.getInstance().executeQuery(selectQuery,connection)) {
				if(gpoDetailsMap == null)
					gpoDetailsMap = new HashMap<String, HashMap<String, HashMap<String, Object>>>();
				while(dataset.next())
				{
					String guid = dataset.getAsString("OBJECT_GUID");
					int uver = Integer.parseInt(dataset.getValue("USER_VERSION").toString());
					int cver = Integer.parseInt(dataset.getValue("COMPUTER_VERSION").toString());
					// -1 marks a GPO with no XML version: a null or blank VERSION value.
					Long ver=-1L;
					if(dataset.getValue("VERSION") != null) {
						String vers = dataset.getValue("VERSION").toString().trim();
						ver =vers.equals("")? -1L : Long.parseLong(vers);
					}
						
					HashMap<String, Object> objectHashMap = new HashMap<String, Object>();
					objectHashMap.put("USER_VERSION", uver);
					objectHashMap.put("COMPUTER_VERSION", cver);
					objectHashMap.put("VERSION", ver);
					// Rows are merged into any existing domain map, so GUIDs already cached but
					// absent from this query stay in the map.
					HashMap domainMap=gpoDetailsMap.get(domainName)==null? new HashMap() : gpoDetailsMap.get(domainName);
					domainMap.put(guid, objectHashMap);
					gpoDetailsMap.put(domainName, domainMap);
				}
			}
		} 
		catch (SQLException e) 
		{
			
			e.printStackTrace();
		}
		catch (QueryConstructionException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Builds the cache for only this domain when the whole GUID map is missing. After an exception
	 * the empty map made here is returned; otherwise a domain with no entry gives null.
	 */
	public HashMap<String, String> getGPOObjectGUIDMap(String domainName) 
	{
		HashMap<String, String> domainGUIDMap = new HashMap<String, String>();
		try
		{
			if(gpoGUIDMap == null)
				setGPOObjectGUIDMap(domainName);
			domainGUIDMap = gpoGUIDMap.get(domainName);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return domainGUIDMap;
	}

	/**
	 * Replaces all three caches with new empty maps and then reloads every configured domain, so a
	 * domain dropped from the configuration loses its entries.
	 */
	public void setAllGPODetails()
	{
		gpoGUIDMap = new HashMap<String,HashMap<String,String>>();
		gpoNameGUIDMap = new HashMap<String, String>();
		gpoDetailsMap = new HashMap<String, HashMap<String, HashMap<String,Object>>>();
		List<String> configuredDomains = DomainDetailsAPI.getConfiguredDomainList();
		for(String domainName : configuredDomains)
			setAllGPODetails(domainName);
	}
	
	/**
	 * Refreshes one domain, merging into the current maps; setGPOObjectGUIDMap needs gpoGUIDMap to
	 * exist already.
	 */
	public void setAllGPODetails(String domainName)
	{
		setGPODetails(domainName);
		setGPOObjectGUIDMap(domainName);
		setGPONameMap(domainName);
	}

	/**
	 * Reads every row of the domain, deleted or not, and adds lowercased GPO_NAME to OBJECT_GUID
	 * to the domain's existing map; entries are added or overwritten, never removed.
	 */
	private void setGPOObjectGUIDMap(String domainName)
	{
		try
		{
			SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("ADSMGPODetails"));
			selectQuery.addSelectColumn(Column.getColumn("ADSMGPODetails", "*"));
			Criteria criteria = new Criteria(Column.getColumn("ADSMGPODetails","DOMAIN_NAME"),domainName,0);
			DataObject obj = CommonUtil.getPersistence().get("ADSMGPODetails",criteria);
			Iterator<?> iterator = obj.getRows("ADSMGPODetails");
			
			HashMap<String,String> gpoNameMap = gpoGUIDMap.get(domainName);
			if(gpoNameMap == null)
				gpoNameMap = new HashMap<String, String>();
			
			while(iterator.hasNext())
			{
				Row row = (Row)iterator.next();
				String gpoName = (String) row.get("GPO_NAME");
				String objectGuId=(String)row.get("OBJECT_GUID");
				gpoNameMap.put(gpoName.toLowerCase(), objectGuId);
			}
			// The count logged is the size of the merged map, not the number of rows just read.
			EVENT_LOGGER.log(Level.INFO, "Initializing domain gpo map for {0}, GPOs count is {1} : ", new Object[]{domainName, gpoNameMap.size()});
			gpoGUIDMap.put(domainName,gpoNameMap);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * domainName is not used; the name map is shared across domains. Nothing is stored while the
	 * map is null.
	 */
	public void updateGPONameMap(String domainName, String guid, String gpoName)
	{
		if(gpoNameGUIDMap!=null)
		{
			gpoNameGUIDMap.put(guid.toLowerCase(),gpoName);
		}
	}
	
	/**
	 * With a null domain no criteria is passed, so the read is not limited to one domain;
	 * getGPOName uses this to reload names for all domains.
	 */
	private void setGPONameMap(String domainName)
	{
		try
		{
			SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("ADSMGPODetails"));
			selectQuery.addSelectColumn(Column.getColumn("ADSMGPODetails", "*"));
			Criteria criteria = null;
			if(domainName != null)
				criteria = new Criteria(Column.getColumn("ADSMGPODetails","DOMAIN_NAME"),domainName,0);
			DataObject obj = CommonUtil.getPersistence().get("ADSMGPODetails",criteria);
			Iterator<?> iterator = obj.getRows("ADSMGPODetails");
			if(gpoNameGUIDMap == null)
				gpoNameGUIDMap = new HashMap<String, String>();
			while(iterator.hasNext())
			{
				Row row = (Row)iterator.next();
				String objectGUID = (String) row.get("OBJECT_GUID");
				String gpoName=(String)row.get("NAME");
				gpoNameGUIDMap.put(objectGUID.toLowerCase(), gpoName);
			}
		}
		catch (Exception e) 
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Keys in the name map are lowercased GUIDs and the argument is used as given, so a GUID in
	 * another case misses and causes a full reload. The result is null when the GUID is still
	 * unknown.
	 */
	public String getGPOName(String gpoGUID)
	{
		String gpoName="-";
		try 
		{
			gpoName = gpoNameGUIDMap.get(gpoGUID);
			if(gpoNameGUIDMap == null || gpoName == null)
			{
				setGPONameMap(null);
			}
			gpoName = gpoNameGUIDMap.get(gpoGUID);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return gpoName;
	}

	private HashMap<String, HashMap<String, Object>> getGPODetailsDomainMap(String domainName) {
		
		return gpoDetailsMap.get(domainName);
	}
	
	/**
	 * Returns the version map with USER_VERSION, COMPUTER_VERSION and VERSION for one GPO. The
	 * domain must already be in the details cache, and the GUID must match its case there.
	 */
	public HashMap<String, Object> getGPODetailsMap(String domainName, String objectGuid) 
	{
		return (HashMap<String, Object>) getGPODetailsDomainMap(domainName).get(objectGuid);
	}

	/**
	 * Counts AudGPOXMLDetails rows joined to the domain's non-deleted GPOs; it returns 0 when the
	 * read fails.
	 */
	public int getXMLCount(String domainName) 
	{
		int xmlCount=0;
		Join join = new Join("ADSMGPODetails","AudGPOXMLDetails",new String[]{"OBJECT_GUID"},new String[]{"OBJECT_GUID"},2);
		Criteria criteria = new Criteria(Column.getColumn("ADSMGPODetails", "IS_DELETED"),false,0);
		criteria = criteria.and(Column.getColumn("ADSMGPODetails","DOMAIN_NAME"),domainName,0);
		SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("ADSMGPODetails"));
		selectQuery.addJoin(join);
		
		selectQuery.addSelectColumn(Column.getColumn("ADSMGPODetails", "OBJECT_GUID"));
		selectQuery.addSelectColumn(Column.getColumn("AudGPOXMLDetails", "GPO_XML_ID"));
		DataObject dataObject;
		try {
			dataObject = CommonUtil.getPersistence().get(selectQuery);
			xmlCount = dataObject.size("AudGPOXMLDetails");
		} catch (DataAccessException e) {
			e.printStackTrace();
		}
		EVENT_LOGGER.log(Level.INFO, "XML count for domain {0} is {1}:", new String[]{domainName, String.valueOf(xmlCount)});
		return xmlCount;
	}
	
}
