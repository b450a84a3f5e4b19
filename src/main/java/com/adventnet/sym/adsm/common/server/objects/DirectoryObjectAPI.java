/*
 * Resolves directory objects to rows of their database tables, and lists or counts them for
 * reports. On first use the singleton loads one ObjectClass per ADMPObjects row into a map keyed
 * by the lowercased class name, and lookups use that ObjectClass to find the base table to query.
 * The row lookups read the base table first and, if no row is found, call ObjectUpdateUtil or
 * UserObjectUtil with the same key and then query again. Listing and counting methods build SQL
 * from custom-view rows (getSQLQuery, getCountSqlQuery), bind the domain name into each
 * DOMAIN_NAME= placeholder, and may first start runObjectUpdate when ObjectUpdateHandler has no
 * recent generation for the class's report. Exceptions are caught inside the methods, which then
 * return null, an empty collection or zero.
 */
package com.adventnet.sym.adsm.common.server.objects;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.Range;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.auditing.server.cloudaudit.CDSManager;
import com.adventnet.sym.adsm.auditing.server.reports.AUDCustomViewAPI;
import com.adventnet.sym.adsm.auditing.server.reports.ReportUtil;
import com.adventnet.sym.adsm.auditing.server.util.EventDataUtil;
import com.adventnet.sym.adsm.common.server.ADHandler;
import com.adventnet.sym.adsm.common.server.DomainDetailsAPI;
import com.adventnet.sym.adsm.common.server.DomainHandler;
import com.adventnet.sym.adsm.common.server.model.ObjectClass;
import com.adventnet.sym.adsm.common.server.sql.ADAPSQLQueryUtil;
import com.adventnet.sym.adsm.common.server.sql.QueryUtil;
import com.adventnet.sym.adsm.common.server.sql.query.QueryBuilderAPI;
import com.adventnet.sym.adsm.common.server.util.ADSMPersUtil;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;
import com.adventnet.sym.adsm.common.server.util.DBObjectUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class DirectoryObjectAPI {

	/**
	 * Lazily created shared instance; getInstance is the only place that assigns it.
	 */
	private static DirectoryObjectAPI api = null;
	/**
	 * Maps lowercased class name to its ObjectClass; filled only by the constructor and read by
	 * every lookup afterwards.
	 */
	private Hashtable objectClasses = null;
	private static Logger reportLogger = Logger.getLogger("ReportLogger");
	private static Logger queryLogger = Logger.getLogger("QueryLogger");

	/**
	 * Double-checked creation: the first caller runs the constructor, which reads ADMPObjects, and
	 * later callers get the same instance without locking.
	 */
	public static DirectoryObjectAPI getInstance() {
		if(api == null){
			synchronized(DirectoryObjectAPI.class){
				if(api == null) {
					api = new DirectoryObjectAPI();
				}
			}
		}
		return api;
	}

	/**
	 * Builds the class map from the ADMPObjects rows chosen by a criterion on OBJECT_CLASS against
	 * an empty string. Each ObjectClass receives both its class name and the whole fetched
	 * DataObject.
	 */
	private DirectoryObjectAPI() {
		try {
			// The map is created before the query, so if the read throws the instance still works
			// and every getObjectClass call returns null instead of failing.
			objectClasses = new Hashtable();
			ArrayList tablesList = new ArrayList();
			tablesList.add("ADMPObjects");
			DataObject obj = CommonUtil.getPersistence().get(tablesList, new Criteria(Column.getColumn("ADMPObjects", "OBJECT_CLASS"), "", 1));
			Iterator iterator = obj.getRows("ADMPObjects");	
			while(iterator.hasNext()) {
				Row r1 = (Row)iterator.next();
				String objectClass = (String)r1.get("OBJECT_CLASS");
				// Keys are lowercased, so two rows whose class names differ only in case share a
				// key and the later one replaces the earlier.
				objectClasses.put(objectClass.toLowerCase(), new ObjectClass(objectClass, obj));
			}
		}
		catch(Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Lookup is case-insensitive: "User" and "user" give the same entry. An unknown class returns
	 * null, which callers check; a null argument throws NullPointerException here.
	 */
	public ObjectClass getObjectClass(String objClass) {
		return (ObjectClass)objectClasses.get(objClass.toLowerCase());
	}

	/**
	 * Linear scan of the map values, comparing base table names without regard to case. If several
	 * classes share one base table, which one is returned depends on Hashtable iteration order;
	 * null when none match.
	 */
	public ObjectClass getObjectClassFromBaseTableName(String baseTableName) {
		for (Object objClass : objectClasses.values()) {
			if (baseTableName.equalsIgnoreCase(((ObjectClass) objClass).getBaseTable())) {
				return (ObjectClass) objClass;
			}
		}
		return null;
	}

	/**
	 * Looks up one object by a single key in its class's base table, creating the entry through
	 * ObjectUpdateUtil when missing. Returns null for an unknown class, when still not found, or
	 * on any exception.
	 */
	public Row getObjectRow(String domainName, String guid, String objClassName) throws Exception {
		Row r = null;
		try {
			ObjectClass object = getObjectClass(objClassName);
			if(object != null) {
				String tableName = object.getBaseTable();
				Criteria crit = null;
				// The key column depends on the class: a share is matched on LOCATION, the printer
				// table on PRINTER_NAME, and everything else on OBJECT_GUID. For example class
				// "share" with a path value searches LOCATION for that path.
				if(objClassName.equalsIgnoreCase("share")) {
					crit = new Criteria(Column.getColumn(tableName,"LOCATION"),guid,0,false);
				}else if(tableName.equalsIgnoreCase("ADSMPrinterGeneralDetails")){
					crit = new Criteria(Column.getColumn(tableName,"PRINTER_NAME"),guid,0,false);
				}
				else {
					crit = new Criteria(Column.getColumn(tableName,"OBJECT_GUID"),guid,0,false);
				}
				DataObject dataObj = CommonUtil.getPersistence().get(tableName, crit);
				// The update call is made only when the first read is empty and both domainName
				// and guid are given; otherwise the empty result stands and null is returned.
				if(dataObj.isEmpty() && (domainName != null && guid != null)) {
					ObjectUpdateUtil.updateObjectFromGUID(domainName,guid,object,null,false);
					dataObj = CommonUtil.getPersistence().get(tableName, crit);
				}
				if(!dataObj.isEmpty()) {
					// When several rows match, getRow yields the first row of the table from the
					// DataObject.
					r = dataObj.getRow(tableName);
				}
			}
		}
		catch(Exception e) {
			e.printStackTrace();
		}
		return r;
	}
	
	/**
	 * Queries the directory for a computer by name, keeps the entry with the latest pwdLastSet
	 * and, if the name is also a domain controller recorded for the domain, stores its
	 * operatingSystemVersion in the event-DC-read row and returns it. In every other case it
	 * returns null.
	 */
	public static String getComputerPropFromAD(String domainName, String name)
	{
	  String osVersion = null;
	 try
	 {
	   ObjectClass object = DirectoryObjectAPI.getInstance().getObjectClass("computer");
	   Integer reportId = object.getReportId();
	   // The attributes requested are the LDAP names of all columns of the computer report, so the
	   // directory entry carries the same fields the report shows.
	   ArrayList arrayList = ObjectAttributeHandler.getInstance().getTotalColumn(reportId);
       ArrayList attributeList = new ArrayList();
       for(Object object2 : arrayList){
               Properties properties = (Properties) object2;
       attributeList.add(properties.getProperty("ATTRIB_LDAP_NAME"));
       }
      // pwdLastSet is always requested because the loop below uses it to choose between several
      // matching entries.
      attributeList.add("pwdLastSet");
      // Matches either the account name with a trailing dollar sign or the DNS host name. For name
      // "WS01" the filter is (&(objectClass=computer)(|(sAMAccountName=WS01$)(dNSHostName=WS01))).
      String searchString = 
   "(&(objectClass=computer)(|"
    		   +"(sAMAccountName="+name+"$)"
    		   +"("+"dNSHostName="+name+")))";
    		  reportLogger.log(Level.INFO, "searchString getComputerPropFromAD: "+searchString);
       Properties domainDetails = DomainHandler.getConfiguredValues(domainName, 1L);
       reportLogger.log(Level.INFO, "attributeList getComputerPropFromAD: "+ attributeList);
       // The search starts at the domain's DEFAULT_NAMING_CONTEXT, using the configuration loaded
       // for the domain just above.
       ArrayList objectsList   = ADHandler.getObjectsWithOutListener(domainDetails, domainDetails.getProperty("DEFAULT_NAMING_CONTEXT"), attributeList, searchString);
       reportLogger.log(Level.INFO, "objectsList getComputerPropFromAD: "+ objectsList);
       if(objectsList != null && !objectsList.isEmpty())
       {
        Properties properties = null;
        Long pwdLastSet = 0L;
        // Picks the entry with the largest pwdLastSet. The comparison is strict, so on a tie the
        // earlier entry wins, and an entry whose value is not above zero is never picked.
        for(int i =0;i<objectsList.size();i++){
        Properties prop = (Properties) objectsList.get(i);
        ArrayList list=(ArrayList)prop.get("pwdLastSet");
        String temp= (String)((String) list.get(0));
        Long pwdLastSet1 = Long.parseLong(temp);
        if(pwdLastSet1>pwdLastSet){
         pwdLastSet = pwdLastSet1;
         properties = prop;
        }      
        }
        reportLogger.log(Level.INFO, "final properties getComputerPropFromAD: "+ properties);
        // The domain controller is found by DOMAIN_NAME and DOMAIN_CONTROLLER_NAME equal to the
        // given name; only when that row and its event-read row both exist is anything written or
        // returned.
        Criteria criteria1 =new Criteria(Column.getColumn(DomainHandler.tableDCName, "DOMAIN_NAME"),domainName, 0);
        Criteria criteria2 =criteria1.and(new Criteria(Column.getColumn(DomainHandler.tableDCName, "DOMAIN_CONTROLLER_NAME"),name, 0));
        DataObject dataObject = CommonUtil.getPersistence().get(DomainHandler.tableDCName,criteria2);
        if(!dataObject.isEmpty()){
        Row dcRow = dataObject.getRow(DomainHandler.tableDCName);
        Long dcId=(Long)dcRow.get("DOMAIN_CONTROLLER_ID");
        Criteria criteria3 = new Criteria(Column.getColumn(DomainHandler.tableEventDCRead, "DOMAIN_CONTROLLER_ID"), dcId, 0);
        DataObject dcEventObj = CommonUtil.getPersistence().get(DomainHandler.tableEventDCRead,criteria3);
        if(!dcEventObj.isEmpty()){
        Row dcEventRow = dcEventObj.getRow(DomainHandler.tableEventDCRead);
        // Takes the first value of operatingSystemVersion from the chosen entry, writes it to
        // OS_VERSION and saves the row before returning the same string.
        ArrayList list=(ArrayList)properties.get("operatingSystemVersion");
        dcEventRow.set("OS_VERSION", (String) list.get(0));
        dcEventObj.updateRow(dcEventRow);
        CommonUtil.getPersistence().update(dcEventObj);
        osVersion = (String) list.get(0);
        
        }
       }
     } 
	 }
	 catch (Exception e) {
       e.printStackTrace();
     }
	 return osVersion;
	}

	/**
	 * Reads VERSION from the row found by getComputerObjectRow without storing it anywhere;
	 * returns null when no row is found or the row has no version.
	 */
	public String getObjectOsVersion(String domainName, String guid, String name, String objClassName) throws Exception {
		Row row = null;
		String osVersion = null;
		try {
			row =  getComputerObjectRow(objClassName,guid, name,domainName);
			if(row!=null)
			{
				osVersion = (String)row.get("VERSION");
				
			}
			
			
			reportLogger.log(Level.INFO, "Os Version for [{0}]:[{1}]",new Object[]{name,osVersion});
		}
		catch(Exception e) {
			e.printStackTrace();
		}
		return osVersion;
	}
	
	/**
	 * Resolves a computer's OS version in two steps and records the result through EventDataUtil.
	 * With no GUID, the directory is asked first through getComputerPropFromAD; if that gives
	 * nothing, or a GUID was given, the VERSION column of the computer row is used.
	 */
	public String getComputerOsVersion(String domainName, String guid, String name, String objClassName) throws Exception {
		Row row = null;
		String osVersion = null;
		try {
		    if(guid==null||guid.equals("")){
		    	osVersion = getComputerPropFromAD(domainName,name);
		    	
		    }
		    if(osVersion==null){

			row =  getComputerObjectRow(objClassName,guid, name,domainName);
			if(row!=null)
			{
				osVersion = (String)row.get("VERSION");
				
			}
		    }
			// The version is passed to EventDataUtil only when one was found, so a failed lookup
			// does not overwrite a stored value with null.
			if(osVersion!=null){
				EventDataUtil.setComputerOsVersion(name,domainName,osVersion);
				
			}
			
			reportLogger.log(Level.INFO, "Os Version for getComputerOsVersion [{0}]:[{1}]",new Object[]{name,osVersion});
		}
		catch(Exception e) {
			e.printStackTrace();
		}
		return osVersion;
	}
	
	/**
	 * Finds a computer row by GUID or, without one, by name, and calls an update when the row is
	 * missing or has no VERSION.
	 */
	public Row getComputerObjectRow(String objClassName, String guid, String name,String domainName)  {
			Row row = null;
		try {
			ObjectClass object = getObjectClass(objClassName);
			if(object != null) {
				String tableName = object.getBaseTable();
				Criteria crit = null;
				// A non-empty GUID is matched on OBJECT_GUID alone; otherwise the name is matched
				// on NAME or DNS_NAME, narrowed to DOMAIN_NAME when a domain is given.
				if(guid!=null && !guid.equals(""))
					crit = new Criteria(Column.getColumn(tableName,"OBJECT_GUID"),guid,0, false);
				else
				{
					crit = new Criteria(Column.getColumn(tableName,"NAME"),name,0, false);
					Criteria crit2 = new Criteria(Column.getColumn(tableName,"DNS_NAME"),name,0, false);
					crit = crit.or(crit2);
					if(domainName!=null){
					  Criteria domainCrit = new Criteria(Column.getColumn(tableName,"DOMAIN_NAME"),domainName,0, false);	
					  crit = crit.and(domainCrit);
					}
				} 
				DataObject dataObj = CommonUtil.getPersistence().get(tableName, crit);
				String osVersion=null;
				if(!dataObj.isEmpty())
				{
					 row = dataObj.getRow(tableName);
					 if(row.get("VERSION")!=null)
						 osVersion =row.get("VERSION").toString();
				}
				// The update runs when no row was found or VERSION is null or empty, but only if
				// domainName is known. The GUID variant is used when a GUID was given, otherwise
				// the name variant, and the same criteria are then queried again.
				if((dataObj.isEmpty() || osVersion==null || osVersion.equals("")) && domainName!=null) {
					if(guid!=null&&!guid.equals(""))
					{
						ObjectUpdateUtil.updateObjectFromGUID(domainName,guid,object,null,true);
					}
					else
					{
						ObjectUpdateUtil.updateComputerFromName(domainName,name,true);
					}
				
					dataObj = CommonUtil.getPersistence().get(tableName, crit);
				}
				// After a re-query the row is taken from the new DataObject, so the result
				// reflects the second read.
				row = dataObj.getRow(tableName);
			}
		}
		catch(Exception ex) {
			ex.printStackTrace();
		}
		return row;
	}
	

	/**
	 * Reads a row through getObjectRowFromTable with the given key column and domain; when none
	 * exists, calls the update routine matching that column and reads once more.
	 */
	public Row getObjectRow(String domainName, String guid, String queryColumnName, String objClassName, String dcName) throws Exception {
		Row row = null;
		try {
			ObjectClass object = getObjectClass(objClassName);
			// The ObjectClass fetched above is only passed to the GUID update; the first read does
			// not need it.
			row =  getObjectRowFromTable(domainName, guid, queryColumnName, objClassName, dcName);
			if(row == null) {
				// Chooses the update by key column: OBJECT_GUID, SID_STRING, SAM_ACCOUNT_NAME or
				// LOGON_NAME for users, and NAME for computers. Other combinations make no update
				// call, and the second read repeats the first.
				if(queryColumnName.equalsIgnoreCase("OBJECT_GUID")) {
					ObjectUpdateUtil.updateObjectFromGUID(domainName,guid,object,dcName,false);
				}
				else if(queryColumnName.equalsIgnoreCase("SID_STRING")) {
					reportLogger.log(Level.INFO, "For domainName (getObjectRow-One) [{0}], getting [{1}] with sid [{2}].",new Object[]{domainName,objClassName,guid});
					ObjectUpdateUtil.updateObjectFromSID(domainName,guid,objClassName);
				}else if((queryColumnName.equalsIgnoreCase("SAM_ACCOUNT_NAME") || queryColumnName.equalsIgnoreCase("LOGON_NAME")) && objClassName.equalsIgnoreCase("user")) {
					String ldapStr = "sAMAccountName";
					boolean checkForObject = true;
					if(queryColumnName.equalsIgnoreCase("LOGON_NAME") ) {
						ldapStr = "userPrincipalName";
						// A value with no "@" makes index 1 out of bounds; the exception is caught
						// below and null is returned.
						if(!guid.split("@")[1].equalsIgnoreCase(DomainDetailsAPI.getDomainDNSName(domainName))){
							checkForObject = false;
						}
					}
					if(checkForObject) {
						reportLogger.log(Level.INFO, "For domainName (getObjectRow-One) [{0}], getting [{1}] with samaccountname [{2}] ",new Object[]{domainName,objClassName,guid});
						UserObjectUtil.updateUserFromAccountName(domainName,guid,dcName,ldapStr);
					}
					else {
						reportLogger.log(Level.INFO, "For domainName (getObjectRow-One) [{0}], [{1}] [{2}] may be from another trusted domain, skipping LDAP Query ",new Object[]{domainName,objClassName,guid});
					}
				}else if(queryColumnName.equalsIgnoreCase("NAME") && objClassName.equalsIgnoreCase("computer")) {
					ObjectUpdateUtil.updateComputerFromName(domainName,guid,false);
				}
				
				// The second read uses the same arguments as the first, so its result, found or
				// not, is what the method returns.
				row = getObjectRowFromTable(domainName, guid, queryColumnName, objClassName, dcName);
			}
		}
		catch(Exception e) {
			e.printStackTrace();
		}
		return row;
	}

	/**
	 * Reads a row by an arbitrary key column, adding a DOMAIN_NAME criterion only when domainName
	 * is non-null, and updates on a miss. Unlike the five-argument overload it has no GUID branch
	 * and always uses sAMAccountName for users.
	 */
	public Row getObjectRow(String domainName, String guid, String queryColumnName, String objClassName) throws Exception {
		Row r = null;
		try {
			ObjectClass object = getObjectClass(objClassName);
			if(object != null) {
				String tableName = object.getBaseTable();
				Criteria crit = new Criteria(Column.getColumn(tableName,queryColumnName),guid,0);
				if(domainName!=null){
					crit = crit.and(new Criteria(Column.getColumn(tableName,"DOMAIN_NAME"),domainName,0));
				}
				DataObject dataObj = CommonUtil.getPersistence().get(tableName, crit);
				if(dataObj.isEmpty()) {
					if(queryColumnName.equalsIgnoreCase("SID_STRING")) {
						reportLogger.log(Level.INFO, "For domainName (getObjectRow-Two) [{0}], getting [{1}] with sid [{2}].",new Object[]{domainName,objClassName,guid});
						ObjectUpdateUtil.updateObjectFromSID(domainName,guid,objClassName);
					}
					else if(queryColumnName.equalsIgnoreCase("SAM_ACCOUNT_NAME") && objClassName.equalsIgnoreCase("user")) {
						reportLogger.log(Level.INFO, "For domainName (getObjectRow-Two) [{0}], getting [{1}] with samaccountname [{2}] ",new Object[]{domainName,objClassName,guid});
						UserObjectUtil.updateUserFromAccountName(domainName,guid,null,"sAMAccountName");
					} else if(queryColumnName.equalsIgnoreCase("NAME") && objClassName.equalsIgnoreCase("computer")) {
						ObjectUpdateUtil.updateComputerFromName(domainName,guid,false);
					}
					dataObj = CommonUtil.getPersistence().get(tableName, crit);
				}
				r = dataObj.getRow(tableName);
			}
		}
		catch(Exception e) {
			e.printStackTrace();
		}
		return r;
	}
	
	/**
	 * Reads from the database only and never calls an update routine, so a missing object gives
	 * null.
	 */
	public Row getObjectRowFromDB(String domainName, String guid, String queryColumnName, String objClassName) throws Exception {
		Row r = null;
		try {
			if(AdObjectCache.printDebugLog)
				reportLogger.log(Level.INFO, "Query Objects DB :: "+domainName+" :: "+guid+" :: "+queryColumnName+" :: "+objClassName);
			ObjectClass object = getObjectClass(objClassName);
			if(object != null) {
				String tableName = object.getBaseTable();
				Criteria crit = new Criteria(Column.getColumn(tableName,queryColumnName),guid,0);
				// LOGON_NAME, SID_STRING and OBJECT_GUID are matched without a domain filter; any
				// other key column is also restricted to domainName.
				if(!(queryColumnName.equalsIgnoreCase("LOGON_NAME") || queryColumnName.equalsIgnoreCase("SID_STRING") || queryColumnName.equalsIgnoreCase("OBJECT_GUID"))) {
					crit = crit.and(new Criteria(Column.getColumn(tableName,"DOMAIN_NAME"),domainName,0));
					//Adding is_deleted check for OU and Container to avoid Deleted objects
					if(objClassName.equalsIgnoreCase("organizationalUnit") || objClassName.equalsIgnoreCase("container")) {
						 crit = crit.and(new Criteria(Column.getColumn(tableName,"IS_DELETED"),0, 0));
					}
				}
				DataObject dataObj = CommonUtil.getPersistence().get(tableName, crit);
				if(dataObj.isEmpty()){
					// This early return skips the result log below, so only lookups that reach
					// that point are logged with their outcome.
					return r;
				}
				else
					r = dataObj.getRow(tableName);
			}
			
			Boolean result = (r == null) ? Boolean.FALSE : Boolean.TRUE;
			reportLogger.log(Level.INFO, "Query Objects DB :: "+domainName+" :: "+guid+" :: "+queryColumnName+" :: "+objClassName+" :: "+result);
		}
		catch(Exception e) {
			e.printStackTrace();
		}
		return r;
	}
	
	/**
	 * Same as the five-argument form with no domain controller name.
	 */
	public Row getObjectRowFromAD(String domainName, String guid, String queryColumnName, String objClassName) throws Exception {
		return getObjectRowFromAD(domainName, guid, queryColumnName, objClassName, null);
	}

	/**
	 * Unlike the other lookups, calls the update routine before querying, whether or not the row
	 * already exists, then reads the row by key column and domain.
	 */
	public Row getObjectRowFromAD(String domainName, String guid, String queryColumnName, String objClassName, String dcName) throws Exception {
		Row r = null;
		try {
			ObjectClass object = getObjectClass(objClassName);
			if(object != null) {
				String tableName = object.getBaseTable();
				Criteria crit = new Criteria(Column.getColumn(tableName,queryColumnName),guid,0);
				crit = crit.and(new Criteria(Column.getColumn(tableName,"DOMAIN_NAME"),domainName,0));
				if(queryColumnName.equalsIgnoreCase("SID_STRING")) {
					reportLogger.log(Level.INFO, "For domainName (getObjectRowFromAD) [{0}], getting [{1}] with sid [{2}].",new Object[]{domainName,objClassName,guid});
					ObjectUpdateUtil.updateObjectFromSID(domainName,guid,objClassName);
				}
				else if(queryColumnName.equalsIgnoreCase("SAM_ACCOUNT_NAME") && objClassName.equalsIgnoreCase("user")) {
					reportLogger.log(Level.INFO, "For domainName ((getObjectRowFromAD) [{0}], getting [{1}] with samaccountname [{2}] ",new Object[]{domainName,objClassName,guid});
					UserObjectUtil.updateUserFromAccountName(domainName,guid,null,"SAM_ACCOUNT_NAME");
				} else if(queryColumnName.equalsIgnoreCase("NAME") && objClassName.equalsIgnoreCase("computer")) {
					ObjectUpdateUtil.updateComputerFromName(domainName,guid,false);
				} else if(objClassName.equalsIgnoreCase("groupPolicyContainer") && queryColumnName.equalsIgnoreCase("OBJECT_GUID")) {
					ObjectUpdateUtil.updateObjectFromGUID(domainName,guid,object,dcName,true);
				}
				DataObject dataObj = CommonUtil.getPersistence().get(tableName, crit);
				r = dataObj.getRow(tableName);
			}
		}
		catch(Exception e) {
			e.printStackTrace();
		}
		return r;
	}

	public Hashtable<String,String> getObjectRowFromWGWithoutListener(String domainName, String sidString)
	{
		Hashtable<String,String> retHash = new Hashtable<String,String>();
		try
		{
			ArrayList<String> attributeList = new ArrayList<String>(Arrays.asList("canonicalName","cn","distinguishedName","objectGUID","objectSID","objectClass","name"));
			reportLogger.log(Level.INFO, "Getting Object From AD (GC Bind) , SID is "+ sidString);
			ADHandler.getObjectsWithoutListenerWithSIDFromGC(domainName, attributeList,sidString);
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		return retHash;
	}

	/**
	 * Looks an object up in the global catalog by SID, stores the directory entry through
	 * ObjectUpdateUtil when its domain is configured, and returns the object's class and name. The
	 * table stays empty when the query returns null or anything fails.
	 */
	public Hashtable<String,String> getObjectRowFromADWithoutListener(String domainName, String sidString)
	{
		Hashtable<String,String> retHash = new Hashtable<String,String>();
		try
		{
			ArrayList<String> attributeList = new ArrayList<String>(Arrays.asList("canonicalName","cn","distinguishedName","objectGUID","objectSID","objectClass","name","sAMAccountName","userPrincipalName"));
			String objClassName = "";
			reportLogger.log(Level.INFO, "Getting Object From AD (GC Bind) , SID is "+ sidString);
			ArrayList ret = (ArrayList) ADHandler.queryObjects(domainName, "GC", null, "SID", sidString, null, attributeList);
			if (ret != null) {
				Properties p = (Properties)ret.get(0);

				ArrayList objClass = (ArrayList) p.get("objectClass");
				// Classes are tested in the order computer, group, user, foreignSecurityPrincipal.
				// Computer comes first because a computer's objectClass list also contains user.
				if (objClass.contains("computer"))
					objClassName = "computer";
				
				else if (objClass.contains("group"))
					objClassName = "group";
				
				else if (objClass.contains("user"))
					objClassName = "user";
				
				else if (objClass.contains("foreignSecurityPrincipal")) {
					// A foreign security principal is also read through getObjectRowFromAD with
					// its SID before the class name is set.
					getInstance().getObjectRowFromAD(domainName, sidString, "SID_STRING", "foreignSecurityPrincipal");
					objClassName = "foreignSecurityPrincipal";
				}

				// If none of the four classes matched, the class name stays empty, getObjectClass
				// returns null, and the next line throws; the catch then logs that the SID was not
				// found.
				ObjectClass object = getObjectClass(objClassName);
				Integer reportId = object.getReportId();
								
				ArrayList tempList = (ArrayList) p.get("name"); 
				retHash.put("objectClass", objClassName);
				retHash.put("name", (String) tempList.get(0));

				tempList = (ArrayList) p.get("distinguishedName");
				String name = (String) tempList.get(0);
				String[] dnParts = name.split(",");
				
				// build the DNS domain name from the DC= parts of the DN
				String domainNameBuilder = "";
				for(int i = 0; i < dnParts.length; i++){
					if(dnParts[i].contains("DC"))
						domainNameBuilder += dnParts[i].replace("DC=", "")+".";
				}
				// Removes the trailing dot. For distinguishedName "CN=PC1,OU=Lab,DC=corp,DC=local"
				// the loop builds "corp.local." and this gives "corp.local".
				domainNameBuilder = domainNameBuilder.substring(0, domainNameBuilder.length() - 1);

				// The DNS name built from the DN selects the configured domain the object actually
				// belongs to, which may differ from the domain the query was sent to.
				DataObject d = CommonUtil.getPersistence().get("ADSMDomainConfiguration", new Criteria(Column.getColumn("ADSMDomainConfiguration","DOMAIN_DNS_NAME"),domainNameBuilder,0));

				// Only objects of a configured domain that are not foreign security principals are
				// passed to updateObjects, and then with the configured DOMAIN_NAME in place of
				// the argument.
				if (!d.isEmpty() && !objClassName.equals("foreignSecurityPrincipal")) {
					domainName = (String) d.getFirstRow("ADSMDomainConfiguration").get("DOMAIN_NAME");
					reportLogger.log(Level.INFO, "Properties (getObjectRowFromADWithoutListener) of Objects For sidString [{0}]:[{1}]",new Object[]{sidString,p});
					ObjectUpdateUtil.updateObjects(reportId,p,domainName,false);
				}	

			}
		}
		catch(Exception ex)
		{
		reportLogger.log(Level.INFO,"Unable to find Object with sid "+sidString+" in domain "+domainName);
		}
		return retHash;
	}

	/**
	 * Runs a directory query with the given protocol, server, bind attribute and filter, and
	 * returns one table per entry holding the first value of each attribute plus a class name.
	 * Entries of configured domains are also stored through ObjectUpdateUtil.
	 */
	public ArrayList<Hashtable<String,String>> queryObjects(String domainName, String protocol, String serverName, String bindAttrKey, String bindAttrValue, String filter)
	{
		ArrayList<Hashtable<String,String>> retArr = new ArrayList<Hashtable<String,String>>();
		try
		{
			ArrayList<String> attributeList = new ArrayList<String>(Arrays.asList("canonicalName","cn","distinguishedName","objectGUID","objectSID","objectClass","name","sAMAccountName","userPrincipalName", "displayName"));
			reportLogger.log(Level.INFO, "Query Objects Native :: "+domainName+" :: "+protocol+" :: "+serverName+" :: "+bindAttrKey+" :: "+bindAttrValue+" :: "+filter);
			ArrayList ret = (ArrayList) ADHandler.queryObjects(domainName, protocol, serverName, bindAttrKey, bindAttrValue, filter, attributeList);
			if (ret != null && ret.size() > 0) {
				for(int j=0;j<ret.size();j++){
					Hashtable<String,String> retHash = new Hashtable<String,String>();
					Properties p = (Properties)ret.get(j);

					// Same class precedence as the SID lookup, with one addition: an entry of any
					// other class is labelled with the last value of its objectClass list.
					ArrayList objClass = (ArrayList) p.get("objectClass");
					String objClassName = "";
					if (objClass.contains("computer"))
						objClassName = "computer";
					
					else if (objClass.contains("group"))
						objClassName = "group";
					
					else if (objClass.contains("user"))
						objClassName = "user";
					
					else if (objClass.contains("foreignSecurityPrincipal")) {
						ArrayList sid = (ArrayList) p.get("objectSID");
						// For a foreign security principal the SID taken from the entry itself
						// drives the getObjectRowFromAD call.
						getInstance().getObjectRowFromAD(domainName, (String)sid.get(0), "SID_STRING", "foreignSecurityPrincipal");
						objClassName = "foreignSecurityPrincipal";
					}
					else {
						objClassName = (String)objClass.get(objClass.size()-1);
					}
									
					ArrayList tempList = (ArrayList) p.get("name"); 
					Enumeration<?> en = p.keys();
					while(en.hasMoreElements()) {
						String key = (String) en.nextElement();
						// Copies only the first value of every attribute; multi-valued attributes
						// lose their other values. The objectClass entry is then overwritten with
						// the chosen class name.
						retHash.put(key,(String)((ArrayList)p.get(key)).get(0));
					}
					retHash.put("objectClass", objClassName);

					tempList = (ArrayList) p.get("distinguishedName");
					String name = (String) tempList.get(0);
					String[] dnParts = name.split(",");
					
					// build the DNS domain name from the DC= parts of the DN
					String domainNameBuilder = "";
					for(int i = 0; i < dnParts.length; i++){
						if(dnParts[i].contains("DC"))
							domainNameBuilder += dnParts[i].replace("DC=", "")+".";
					}
					domainNameBuilder = domainNameBuilder.substring(0, domainNameBuilder.length() - 1);
	
					DataObject d = CommonUtil.getPersistence().get("ADSMDomainConfiguration", new Criteria(Column.getColumn("ADSMDomainConfiguration","DOMAIN_DNS_NAME"),domainNameBuilder,0));
	
					// domainDNS entries are returned but not stored, like foreign security
					// principals; a class with no ObjectClass entry is also skipped by the null
					// check below.
					if (!d.isEmpty() && !objClassName.equals("foreignSecurityPrincipal") && !objClassName.equals("domainDNS")) {
						domainName = (String) d.getFirstRow("ADSMDomainConfiguration").get("DOMAIN_NAME");
						ObjectClass object = getObjectClass(objClassName);
						if(object!=null){
							Integer reportId = object.getReportId();
							ObjectUpdateUtil.updateObjects(reportId,p,domainName,false);
						}
					}	
					// Each entry is added after its own processing, so an exception part-way
					// through returns the entries already handled.
					retArr.add(retHash);
				}
			}else {
				reportLogger.log(Level.INFO, "Query Objects Failed");
			}
		}
		catch(Exception e)
		{
			// A failed global catalog query clears ADAPObjectCacheAPI.isLocalCallNeeded; failures
			// with other protocols only log.
			if(protocol.equalsIgnoreCase("GC"))
				ADAPObjectCacheAPI.isLocalCallNeeded = false;
			reportLogger.log(Level.INFO, "Query Objects Failed " + e.getMessage());
		}
		return retArr;
	}

	/**
	 * Maps an LDAP attribute name to its table column for one class. ATTRIB_ID is bounded by the
	 * class's start and end range, so the same LDAP name defined for several classes resolves to
	 * the column of the requested class. Returns null when the class or attribute is unknown.
	 */
	public String getColumnName(String objClassName, String ldapName) {
		String columnName = null;
		try {
			ObjectClass objClass = getObjectClass(objClassName);
			if(objClass != null) {
				Criteria crit = new Criteria(Column.getColumn("ADSMAttributeDetails","ATTRIB_LDAP_NAME"),ldapName,0);
				crit = crit.and(new Criteria(Column.getColumn("ADSMAttributeDetails","ATTRIB_ID"),objClass.getStartRange(),4));
				crit = crit.and(new Criteria(Column.getColumn("ADSMAttributeDetails","ATTRIB_ID"),objClass.getEndRange(),6));
				DataObject dataObj = CommonUtil.getPersistence().get("ADSMAttributeDetails", crit);
				if(!dataObj.isEmpty()) {
					Row r = dataObj.getRow("ADSMAttributeDetails");
					columnName = (String)r.get("ATTRIB_COLUMN_NAME");
				}
			}
		}
		catch(Exception e) {
			e.printStackTrace();
		}
		return columnName;
	}
	
	/**
	 * Lists child objects of an OU or group; any other parent class yields an empty list.
	 */
	public ArrayList getChildObjects(String domainName, String objectClass, String childObjectClass, String guid,Boolean checkForName) {
		ArrayList objectsList = new ArrayList();
		try {
			if(objectClass.equalsIgnoreCase("organizationalUnit")) {
				Row objectRow = null;
				// With checkForName the OU is found by NAME, otherwise the value is treated as a
				// GUID; children are then looked up under the OU's DISTINGUISHED_NAME.
				if(checkForName) {
					objectRow = getObjectRow(domainName, guid, "NAME", "organizationalUnit");
				} else{
					objectRow = DirectoryObjectAPI.getInstance().getObjectRow(domainName, guid, "organizationalUnit");		
				}
				if(objectRow != null) {
					String distinguishedName = (String)objectRow.get("DISTINGUISHED_NAME");
					objectsList = OUHandler.getChildObjects(childObjectClass, distinguishedName);
				}
			}
			else if(objectClass.equalsIgnoreCase("group")) {
				String columnName = "OBJECT_GUID";
				// A group given by name is converted to its OBJECT_GUID first; if no row is found,
				// the original value is passed on as if it were a GUID.
				if(checkForName){
					Row objectRow = DirectoryObjectAPI.getInstance().getObjectRow(domainName, guid, "NAME", "group");
					if(objectRow!=null)
						guid = (String)objectRow.get("OBJECT_GUID");
				}
				objectsList = GroupHandler.getChildObjects(domainName, childObjectClass, guid, columnName);
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return objectsList;
	}

	/**
	 * Resolves the domain's default naming context and delegates to the custom-view count query.
	 */
	public  int getDomainObjectsCount(String domainName,String objectClass,String searchPattern,Long cvId){
		int ret1 = 0;
		String defaultNamingContext = DomainDetailsAPI.getDefaultNamingContext(domainName);
		ret1 = getObjectsCount(domainName,defaultNamingContext,objectClass,searchPattern,cvId);
		return ret1;
	}
		
	/**
	 * Counts a class's rows in the domain whose naming context is given, optionally filtered by
	 * name pattern and by OU distinguished names, and runs an object update first when no recent
	 * report generation exists.
	 */
	public int getObjectsCount(String defaultNamingContext, String objectClass, String searchPattern, Long loginId, ArrayList ouList){
		Connection connection = null;
		Integer ret = null;
		DataSet dataSet = null;
		try {
			ObjectClass objectClass2 = DirectoryObjectAPI.getInstance().getObjectClass(objectClass);
			Integer reportId = objectClass2.getReportId();
			loginId = 1L;
			Long ret1 = ObjectUpdateHandler.getRecentlyGeneratedReports(reportId, loginId);
			String domainName = DomainDetailsAPI.getDomainName(defaultNamingContext);
			// A null result from getRecentlyGeneratedReports means no recent generation, so the
			// table is filled by runObjectUpdate before counting.
			if(ret1==null) {
				runObjectUpdate(domainName,defaultNamingContext,reportId);
			}
			String tableName = objectClass2.getBaseTable();
			Column column = Column.getColumn(tableName,"NAME");
			Criteria criteria = new Criteria(Column.getColumn(tableName,"DOMAIN_NAME"), domainName, 0);
			if(searchPattern != null)  {
				criteria = criteria.and(new Criteria(column,searchPattern,2,false));
			}
			Criteria ouCrit = null;
			if(ouList != null && !ouList.isEmpty()) {
				// Each OU gives one DISTINGUISHED_NAME criterion; they are joined with OR, and the
				// group is then ANDed with the domain criterion so an object under any listed OU
				// is counted.
				for(int i=0;i<ouList.size();i++) {
					String ouDN = (String)ouList.get(i);
					Criteria crite = new Criteria(Column.getColumn(tableName,"DISTINGUISHED_NAME"),ouDN,11);
					if(ouCrit == null) {
						ouCrit = crite;
					}
					else {
						ouCrit = ouCrit.or(crite);
					}
				}
				criteria = criteria.and(ouCrit);
			}
			SelectQuery sq = new SelectQueryImpl(Table.getTable(tableName));
			if(criteria != null) {
				sq.setCriteria(criteria);
			}
			sq.addSortColumn(new SortColumn(tableName,"NAME",true));
			
			Column countColumn = Column.getColumn(null, "*");
			sq.addSelectColumn(countColumn.count());
			RelationalAPI relationalAPI = RelationalAPI.getInstance();
			connection = relationalAPI.getConnection();
			dataSet = relationalAPI.executeQuery(sq, connection);
			// The count query returns one row; the value of its first column is the result.
			while(dataSet.next()){
				ret = (Integer)dataSet.getValue(1);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			try{
				if(dataSet!=null){
					dataSet.close();
				}
			}catch(Exception se){
				se.printStackTrace();
			}
			try{
				if(connection!=null){
					connection.close();
				}
			}catch(SQLException se){
				se.printStackTrace();
			}
		}
		return ret;
	}

	/**
	 * Runs the update task configured for a report over one container. The task class named in
	 * ADSMReports.CLASS_NAME is loaded by reflection, so it must have a public no-argument
	 * constructor and be an ObjectUpdateTask. init must be called with the report row before
	 * executeTask.
	 */
	public static void runObjectUpdate(String domainName,String defaultNamingContext,Integer reportId) {
		try {
			DataObject obj = ObjectUpdateHandler.getReportDetails(reportId);
			Row r = obj.getFirstRow("ADSMReports");
			String className = (String)r.get("CLASS_NAME");
			Class classToInvoke = Class.forName(className.trim());
			ObjectUpdateTask listener = (ObjectUpdateTask)classToInvoke.newInstance();	
			listener.init(r);
			ArrayList containerList = new ArrayList();
			containerList.add(defaultNamingContext);
			// The task receives a single container and a map from that container's DN to the
			// domain name.
			Hashtable dnDomainNameMap = new Hashtable();
			dnDomainNameMap.put(defaultNamingContext,domainName);
			listener.executeTask(containerList,dnDomainNameMap,null,null,null,false);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	/**
	 * Returns one page of a class's rows as a DataObject, running an object update first when no
	 * recent generation exists.
	 */
	public DataObject getObjects(String domainName, String defaultNamingContext, String objectClass, String searchPattern, int startIndex, int numOfObjects,Criteria c) {
		ObjectClass objectClass2 = getObjectClass(objectClass);
		Integer reportId = objectClass2.getReportId();
		Long loginId = 1L;
		Long ret = ObjectUpdateHandler.getRecentlyGeneratedReports(reportId, loginId);
		if(ret==null) {
			runObjectUpdate(domainName,defaultNamingContext,reportId);
		}
		return getObjectProps(domainName, objectClass, searchPattern, startIndex, numOfObjects,c,loginId,null);
	}
	
	/**
	 * Builds a select on the class's base table filtered by domain, optional name pattern, an
	 * extra criterion and optional OU DNs, sorted by NAME.
	 */
	public DataObject getObjectProps(String domainName, String objectClass, String searchPattern, int startIndex, int numOfObjects,Criteria c,Long loginId,ArrayList ouList){
		DataObject dataObj = null;
		try {
			ObjectClass objectClass2 = DirectoryObjectAPI.getInstance().getObjectClass(objectClass);
			String tableName = objectClass2.getBaseTable();
			Column column = Column.getColumn(tableName,"NAME");
			Criteria criteria = new Criteria(Column.getColumn(tableName,"DOMAIN_NAME"), domainName, 0);
			if(searchPattern != null)  {
				criteria = criteria.and(new Criteria(column,searchPattern,2,false));
			}
			if(c!=null){
				criteria = criteria.and(c);
			}
			
			Criteria ouCrit = null;
			if(ouList != null && !ouList.isEmpty()) {
				for(int i=0;i<ouList.size();i++) {
					String ouDN = (String)ouList.get(i);
					Criteria crite = new Criteria(Column.getColumn(tableName,"DISTINGUISHED_NAME"),ouDN,11);
					if(ouCrit == null) {
						ouCrit = crite;
					}
					else {
						ouCrit = ouCrit.or(crite);
					}
				}
				criteria = criteria.and(ouCrit);
			}
			
			SelectQuery sq = new SelectQueryImpl(Table.getTable(tableName));
			if(criteria != null) {
				sq.setCriteria(criteria);
			}
			sq.addSortColumn(new SortColumn(tableName,"NAME",true));
			
			// A startIndex of -1 turns paging off and returns every matching row; otherwise Range
			// limits the result to numOfObjects rows starting at startIndex.
			if(startIndex != -1) {
				sq.setRange(new Range(startIndex,numOfObjects));
			}
			
			sq.addSelectColumn(Column.getColumn(tableName,"*"));
			sq.addSelectColumn(column);
			dataObj = CommonUtil.getPersistence().get(sq);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return dataObj;
	}
	
	public ArrayList getObjectsGenerationId(String objectClass, String searchPattern, Long generationId, Long objectType,boolean newUi) throws Exception {
		return getObjectsGenerationId(objectClass, searchPattern, generationId, objectType, newUi,null);
	}
	/**
	 * Flattens the rows of one report generation into maps for display. NAME, CANONICAL_NAME and
	 * OBJECT_GUID are always present; users and groups add SAM_ACCOUNT_NAME and only users add
	 * DISPLAY_NAME.
	 */
	public ArrayList getObjectsGenerationId(String objectClass, String searchPattern, Long generationId, Long objectType,boolean newUi,HashMap inputParamsMap) throws Exception {
		Iterator iterator = null;
		ArrayList rowsList = new ArrayList();
		String columnName = "NAME";
		String canonicalName="CANONICAL_NAME";
		String samAccountName = "SAM_ACCOUNT_NAME";
		String displayName = "DISPLAY_NAME";
		String objectGuid = "OBJECT_GUID";
	
		try {
			ObjectClass object = getObjectClass(objectClass);
			if(object != null) {
				String tableName = object.getBaseTable();
				// The list is built from getObjectRowsGenerationId with no preselected objects, so
				// every row of the generation matching the filters is included.
				DataObject dataObj = getObjectRowsGenerationId(null,objectClass, generationId,objectType,searchPattern,newUi,inputParamsMap);
				if(dataObj!= null && !dataObj.isEmpty())
					iterator = dataObj.getRows(tableName);
			}
			HashMap valueMap = null;
			if(iterator!=null)
			{
				while(iterator.hasNext()) {
						Row row = (Row)iterator.next();
						valueMap = new HashMap();
						valueMap.put("NAME",(String)row.get(columnName));
						valueMap.put("CANONICAL_NAME",(String)row.get(canonicalName));
						if(objectClass.equalsIgnoreCase("user")||objectClass.equalsIgnoreCase("group")){
							valueMap.put("SAM_ACCOUNT_NAME", (String)row.get(samAccountName));
							if(objectClass.equalsIgnoreCase("user"))
								valueMap.put("DISPLAY_NAME", (String)row.get(displayName));
						}
						valueMap.put("OBJECT_GUID",(String)row.get(objectGuid));
						rowsList.add(valueMap);
					}
			   }
			}catch(Exception e) {
				e.printStackTrace();
			}
			return rowsList;
		}
	
	public ArrayList getObjects(String domainName, String defaultNamingContext, String objectClass, String searchPattern, int startIndex, int numOfObjects,Long cvId, Long count) {
		return getObjects(domainName, defaultNamingContext, objectClass, searchPattern, startIndex, numOfObjects, cvId, count,new HashMap());
	}
	
	/**
	 * Runs the custom view's SQL for one page of objects and converts each result row into a map
	 * whose keys depend on the object class and view.
	 */
	public ArrayList getObjects(String domainName, String defaultNamingContext, String objectClass, String searchPattern, int startIndex, int numOfObjects,Long cvId, Long count,HashMap inputParamsMap) {
		Connection connection = null;
		PreparedStatement pstatement = null;
		ResultSet resultSet = null;
		ArrayList rowsList = new ArrayList();
		String columnName="NAME";
		String canonicalName="CANONICAL_NAME";
		String samAccountName = "SAM_ACCOUNT_NAME";
		String objectGuid = "OBJECT_GUID";
		String displayName = "DISPLAY_NAME";
		String osName = "OPERATING_SYSTEM";
		try {
			// Some views read other columns: one takes the name from MSA_NAME, one uses LOCATION
			// and LOCAL_PATH with LOCATION doubling as the identifier, and one uses PRINTER_NAME
			// as the identifier.
			if(cvId.equals(DBObjectUtil.getUVHValues("AUDCVConfig", "AUDCVConfig:cv_id:55075"))) {
				columnName = "MSA_NAME";
			}
			if(cvId.equals(DBObjectUtil.getUVHValues("AUDCVConfig", "AUDCVConfig:cv_id:897"))) {
				columnName = "LOCATION";
				canonicalName = "LOCAL_PATH";
				objectGuid = columnName;
			}
			if(cvId.equals(DBObjectUtil.getUVHValues("AUDCVConfig", "AUDCVConfig:cv_id:100005"))) {
				objectGuid = "PRINTER_NAME";
			}
			CommonUtil.getDBServerName();
			if(!objectClass.equals("Services")){
				ObjectClass objectClass2 = DirectoryObjectAPI.getInstance().getObjectClass(objectClass);
				Integer reportId = objectClass2.getReportId();
				Long loginId = 1L;
				Long ret = ObjectUpdateHandler.getRecentlyGeneratedReports(reportId, loginId);	
				// The update runs only for domains not marked cloud, when no recent generation
				// exists and when the view is not one of the three excluded keys.
				if(CDSManager.getInstance().isCloud(domainName)==false){
					if(ret == null && !cvId.equals(DBObjectUtil.getUVHValues("AUDCVConfig", "AUDCVConfig:cv_id:897")) && !cvId.equals(DBObjectUtil.getUVHValues("AUDCVConfig", "AUDCVConfig:cv_id:28")) && !cvId.equals(DBObjectUtil.getUVHValues("AUDCVConfig", "AUDCVConfig:cv_id:29"))) //No I18N
						runObjectUpdate(domainName,defaultNamingContext,reportId);
				}
			}
			String sqlQuery = getSQLQuery(cvId, startIndex, numOfObjects, domainName, searchPattern, count,inputParamsMap);
			// The deleted-object filter is removed by exact text match, so a query written with
			// other spacing or case keeps the filter.
			boolean showDeleted = ADSMPersUtil.getSyMParameter("SHOW_DELETED_OBJECTS").equalsIgnoreCase("true");
			if(showDeleted){
				sqlQuery = sqlQuery.replace(" AND IS_DELETED in(0,2)" , "");
			}			
			queryLogger.info("Object Query is "+sqlQuery);
			RelationalAPI relationalAPI = RelationalAPI.getInstance();
			connection = relationalAPI.getConnection();
			pstatement = connection.prepareStatement(sqlQuery);
			
			if(!cvId.equals(DBObjectUtil.getUVHValues("AUDCVConfig", "AUDCVConfig:cv_id:28")) && !cvId.equals(DBObjectUtil.getUVHValues("AUDCVConfig", "AUDCVConfig:cv_id:29"))){ //No I18N
				// bind the domain name once for every DOMAIN_NAME= placeholder in the query
				int i = 1;
				// The copy of the query is shortened after preparing the statement, so each
				// occurrence increments the parameter index. A query with two union parts each
				// holding DOMAIN_NAME=? binds domainName to parameters 1 and 2.
				while(sqlQuery.contains("DOMAIN_NAME=")){
					pstatement.setString(i, domainName);
					i++;
					sqlQuery = sqlQuery.replaceFirst("DOMAIN_NAME=","");
				}
			}
			
			resultSet = pstatement.executeQuery();
			while(resultSet.next()) {
				HashMap valueMap = new HashMap();
				if(objectClass.equalsIgnoreCase("printer")){
					valueMap.put("NAME", resultSet.getString("PRINTER_NAME"));
					valueMap.put("PRINTER_NAME", resultSet.getString("PRINTER_NAME"));
					valueMap.put("OBJECT_GUID", resultSet.getString(objectGuid));
				}
				else if(objectClass.equalsIgnoreCase("activity")){
					valueMap.put("NAME",resultSet.getString("ACTIVITY_ID"));
					valueMap.put("CANONICAL_NAME",resultSet.getString("ACTIVITY_TYPE"));
					valueMap.put("OBJECT_GUID",resultSet.getString("ACTIVITY_ID"));
					valueMap.put("ACTIVITY_ID",resultSet.getString("ACTIVITY_ID"));
					valueMap.put("ACTIVITY_TYPE",resultSet.getString("ACTIVITY_TYPE"));
					reportLogger.log(Level.INFO, "Analytics:DirectoryObjectAPI:object class activity:valueMap"+valueMap);
				}
				else {
					if(cvId.equals(DBObjectUtil.getUVHValues("AUDCVConfig", "AUDCVConfig:cv_id:55105")) || cvId.equals(DBObjectUtil.getUVHValues("AUDCVConfig", "AUDCVConfig:cv_id:55071"))) {
						// UNIQUE_ID is the Java hash code of the user name, an int that can be
						// negative and can be the same for two names.
						valueMap.put("UNIQUE_ID", resultSet.getString("USERNAME").hashCode());
						valueMap.put("USERNAME", resultSet.getString("USERNAME"));
					}else {
						// Other classes read the column names chosen above, so the view
						// adjustments at the start of the method decide where NAME and OBJECT_GUID
						// come from.
						valueMap.put("NAME",resultSet.getString(columnName));
						valueMap.put("CANONICAL_NAME",resultSet.getString(canonicalName));
						if(objectClass.equalsIgnoreCase("user")||objectClass.equalsIgnoreCase("group")|| objectClass.equalsIgnoreCase("msDS-ManagedServiceAccount")){
							valueMap.put("SAM_ACCOUNT_NAME", resultSet.getString(samAccountName));
							if(!objectClass.equalsIgnoreCase("group"))
								valueMap.put("DISPLAY_NAME", resultSet.getString(displayName));
						}
						valueMap.put("OBJECT_GUID",resultSet.getString(objectGuid));	
						if(cvId.equals(DBObjectUtil.getUVHValues("AUDCVConfig", "AUDCVConfig:cv_id:895"))) {
							valueMap.put("OPERATING_SYSTEM", resultSet.getString(osName));
						}
					}
				}
				rowsList.add(valueMap);
			}
		}catch(Exception ex) {
			ex.printStackTrace();
		}finally{
			QueryUtil.closePrep(resultSet, pstatement, connection);
		}
		return rowsList;
	}

	public static String getSQLQuery(Long cvId, Integer startIndex, Integer range, String domainName, String searchPattern, Long count){
		return getSQLQuery(cvId, startIndex, range, domainName, searchPattern, count, new HashMap());
	}
	
	/**
	 * Builds the page query for a custom view. Every union part gets its OU-delegation pattern,
	 * search pattern and a ? for ${domainName}; the parts are joined with " union all " and put
	 * into the outer SQL_STRING together with the range values. If the view has no union parts,
	 * SQL_STRING is returned unchanged.
	 */
	public static String getSQLQuery(Long cvId, Integer startIndex, Integer range, String domainName, String searchPattern, Long count,HashMap inputParamsMap){
		String sqlQuery = "";
		try{
			DataObject cvDO = AUDCustomViewAPI.getInstance().getCustomViewDO(cvId);
			if(cvDO != null && cvDO.size("AUDSQLQuery") > 0){
				Row row = cvDO.getRow("AUDSQLQuery");
				sqlQuery = row.get("SQL_STRING").toString();
				if(cvDO.size("AUDUnionQuery") > 0){
					String unionQuery = "";
					Iterator iter = cvDO.getRows("AUDUnionQuery");
					int i=0;
					while(iter.hasNext()){
						if(i != 0){
							unionQuery += " union all ";
						}
						Row uQRow = (Row)iter.next();
						String query = uQRow.get("UNION_QUERY").toString();
						query = ADAPSQLQueryUtil.ouDelegPatternReplace(query, (Long)uQRow.get("UNION_QUERY_ID"), inputParamsMap);
						query = replaceSearchPattern(query,searchPattern,cvId);
						query = query.replace("${domainName}","?");
						// Parts are bracketed only when there are two or more; a single part is
						// added as it stands.
						if(cvDO.size("AUDUnionQuery")> 1){
							unionQuery += "("+query+")";
						}
						else{
							unionQuery += query;
						}
						i++;
					}
					// innerTopVal is the last row number of the requested page: startIndex 51 and
					// range 25 give 75.
					Integer innerTopVal = (startIndex-1) + range;
					Integer countValue = count.intValue();
					
					// When the total count ends before the end of the page, range becomes count
					// modulo range. With count 60 the page 51 to 75 gets range 10, the rows 51 to
					// 60; with count 50 it gets 0.
					if(countValue > 0 && countValue < innerTopVal)
					{
						range = countValue % range;
					}
					// A count of zero means no paging: the bare union query is used, the outer
					// SQL_STRING is dropped and all range placeholders are erased.
					if(countValue == 0){
						sqlQuery = unionQuery;
						sqlQuery = ADAPSQLQueryUtil.removeCharSequence(sqlQuery, new String[]{"${TOPVAL}","${INNERTOPVAL}","${LIMIT}","${INNERLIMIT}"});
					}
					else{
						sqlQuery = sqlQuery.replace("${UNION_QUERY}",unionQuery);
						sqlQuery = QueryBuilderAPI.getInstance().getQueryBuilder().replaceRangeValues(sqlQuery, range.toString(), innerTopVal.toString());
					}
				}
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}
		return sqlQuery;
	}
	
	public int getObjectsCountGenerationId(String objectClass, String searchPattern, Long generationId, Long objectType,boolean newUi) throws Exception {
		return getObjectsCountGenerationId(objectClass,searchPattern,generationId,objectType,newUi,null);
	}
	/**
	 * Counts the rows of one report generation by fetching them all through
	 * getObjectRowsGenerationId and taking the size of the base table; 0 when the class is unknown
	 * or nothing matches.
	 */
	public int getObjectsCountGenerationId(String objectClass, String searchPattern, Long generationId, Long objectType,boolean newUi,HashMap inputParamsMap) throws Exception {
		int count = 0;
		try {
			ObjectClass object = getObjectClass(objectClass);
			if(object != null) {
				String tableName = object.getBaseTable();
				DataObject dataObj = getObjectRowsGenerationId(null,objectClass, generationId,objectType,searchPattern,newUi,inputParamsMap);
				if(dataObj!=null && !dataObj.isEmpty())
					count = dataObj.size(tableName);
			}
		}
		catch(Exception e) {
			e.printStackTrace();
		}
		return count;
	}
	
	public int getObjectsCount(String domainName,String defaultNamingContext, String objectClass, String searchPattern,Long cvId) {
		return getObjectsCount(domainName, defaultNamingContext, objectClass, searchPattern, cvId,new HashMap());
	}
	
	/**
	 * Runs the custom view's count query with the same update and parameter-binding rules as the
	 * page query, returning the first column of the last result row, or 0 on failure.
	 */
	public int getObjectsCount(String domainName,String defaultNamingContext, String objectClass, String searchPattern,Long cvId,HashMap inputParamsMap) {
		int ret1=0;
		Connection connection = null;
		PreparedStatement pstatement = null;
		ResultSet resultSet = null;
		CommonUtil.getDBServerName();
		String countQuery = null;
		try {
			if(!objectClass.equals("Services")){
				ObjectClass objectClass2 = DirectoryObjectAPI.getInstance().getObjectClass(objectClass);
				Integer reportId = objectClass2.getReportId();
				Long loginId = 1L;
				Long ret = ObjectUpdateHandler.getRecentlyGeneratedReports(reportId, loginId);	
				if(CDSManager.getInstance().isCloud(domainName) == false){
					// The list of views that skip the update is longer than in the page query and
					// also includes the cv_id:100005 key.
					if(ret == null && !cvId.equals(DBObjectUtil.getUVHValues("AUDCVConfig", "AUDCVConfig:cv_id:897")) && !cvId.equals(DBObjectUtil.getUVHValues("AUDCVConfig", "AUDCVConfig:cv_id:28"))  && !cvId.equals(DBObjectUtil.getUVHValues("AUDCVConfig", "AUDCVConfig:cv_id:29")) && !cvId.equals(DBObjectUtil.getUVHValues("AUDCVConfig", "AUDCVConfig:cv_id:100005")))
						runObjectUpdate(domainName,defaultNamingContext,reportId);
				}
			}
			countQuery = getCountSqlQuery(cvId, searchPattern, domainName,inputParamsMap);
			boolean showDeleted = ADSMPersUtil.getSyMParameter("SHOW_DELETED_OBJECTS").equalsIgnoreCase("true");
			if(showDeleted){
				countQuery = countQuery.replace(" AND IS_DELETED in(0,2)" , "");
			}			
			RelationalAPI relationalAPI = RelationalAPI.getInstance();
			connection = relationalAPI.getConnection();
			pstatement = connection.prepareStatement(countQuery);
			if( !cvId.equals(DBObjectUtil.getUVHValues("AUDCVConfig", "AUDCVConfig:cv_id:28")) && !cvId.equals(DBObjectUtil.getUVHValues("AUDCVConfig", "AUDCVConfig:cv_id:29"))){ //No I18N
				// bind the domain name once for every DOMAIN_NAME= placeholder in the query
				int i = 1;
				while(countQuery.contains("DOMAIN_NAME=")){
					pstatement.setString(i, domainName);
					i++;
					countQuery = countQuery.replaceFirst("DOMAIN_NAME=","");
				}
			}
			
			resultSet = pstatement.executeQuery();
			while(resultSet.next()) {
				ret1 = resultSet.getInt(1);
			}
		}catch(Exception ex) {
			// The failure log includes the built count query so the SQL that failed can be seen
			// next to the inputs.
			reportLogger.info("getObjectsCount: "+cvId+", "+domainName+", "+searchPattern+", "+inputParamsMap+", count query: "+countQuery);
			ex.printStackTrace();
		}finally{
			QueryUtil.closePrep(resultSet, pstatement, connection);
		}
		return ret1;
	}
	
	/**
	 * Applies a search pattern to one union part. A non-null pattern replaces ${SCRITERIA} as
	 * literal text; with none, the clauses that hold the placeholder are removed so the query
	 * stays valid.
	 */
	private static String replaceSearchPattern(String query, String searchPattern, Long cvId) throws Exception{
		if(searchPattern!=null) {
			query = query.replace("${SCRITERIA}",searchPattern);
		}else{
			 // Each pattern needs one or more spaces, not tabs or newlines, between the keywords;
			 // "AND NAME LIKE '${SCRITERIA}'" is removed, while the same clause with other
			 // whitespace stays.
			 query=query.replaceAll("AND[ ]{1,}NAME[ ]{1,}LIKE[ ]{1,}'\\$\\{SCRITERIA}'","");
			 query=query.replaceAll("AND[ ]{1,}LOCATION[ ]{1,}LIKE[ ]{1,}'\\$\\{SCRITERIA}'","");
			 query=query.replaceAll("AND[ ]{1,}CANONICAL_NAME[ ]{1,}LIKE[ ]{1,}'\\$\\{SCRITERIA}'","");
			 query=query.replaceAll("AND[ ]{1,}PRINTER_NAME[ ]{1,}LIKE[ ]{1,}'\\$\\{SCRITERIA}'","");
			 // The qualified column needs its own pattern, because the CANONICAL_NAME pattern
			 // above requires the column name straight after the spaces.
			 query=query.replaceAll("AND[ ]{1,}ADSMComputerGeneralDetails.CANONICAL_NAME[ ]{1,}LIKE[ ]{1,}'\\$\\{SCRITERIA}'","");
			 query=query.replaceAll("WHERE[ ]{1,}NAME[ ]{1,}LIKE[ ]{1,}'\\$\\{SCRITERIA}'","");
			 // The last two patterns remove a bare placeholder after AND or WHERE, for parts
			 // written without a LIKE clause.
			 query = query.replaceAll("AND[ ]{1,}\\$\\{SCRITERIA}","");
			 query = query.replaceAll("WHERE[ ]{1,}\\$\\{SCRITERIA}","");
		}
		return query;
	}
	
	public static String getCountSqlQuery(Long cvId,String searchPattern, String domainName){
		return getCountSqlQuery(cvId, searchPattern, domainName,new HashMap());
	}
	
	
	/**
	 * Builds the count query like getSQLQuery, from COUNT_SQL_STRING and UNION_COUNT_QUERY, with
	 * no paging. Every part is bracketed, even when there is only one.
	 */
	public static String getCountSqlQuery(Long cvId,String searchPattern,String domainName,HashMap inputParamsMap){
		String countQuery = "";
		try{
			DataObject cvDO = AUDCustomViewAPI.getInstance().getCustomViewDO(cvId);
			if(cvDO != null && cvDO.size("AUDSQLQuery") > 0){
				Row row = cvDO.getRow("AUDSQLQuery");
				countQuery = row.get("COUNT_SQL_STRING").toString();
				if(cvDO.size("AUDUnionQuery") > 0){
					String unionCountQuery = "";
					Iterator iter = cvDO.getRows("AUDUnionQuery");
					int i = 0;
					while(iter.hasNext()){
						if(i != 0){
							unionCountQuery += " union all ";
						}
						Row uQRow = (Row)iter.next();
						String query = uQRow.get("UNION_COUNT_QUERY").toString();
						query = ADAPSQLQueryUtil.ouDelegPatternReplace(query, (Long)uQRow.get("UNION_QUERY_ID"), inputParamsMap);
						query = replaceSearchPattern(query,searchPattern,cvId);
						query = query.replace("${domainName}","?");
						unionCountQuery += "("+query+")";
						i++;
					}
					countQuery = countQuery.replace("${UNION_COUNT_QUERY}",unionCountQuery);
				}
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}
		return countQuery;
	}
	
	public DataObject getObjectRowsGenerationId(ArrayList selectedObjectsList,String objClassName, Long generationId, Long objectType,String searchPattern,boolean newUi) throws Exception {
		return getObjectRowsGenerationId(selectedObjectsList, objClassName, generationId, objectType, searchPattern, newUi,null);
	}
	
	/**
	 * Selects base-table rows that have a result row of the given report generation, joined on
	 * OBJECT_GUID and sorted by NAME, then narrows them by search pattern, OU, selected GUIDs and
	 * computer type.
	 */
	public DataObject getObjectRowsGenerationId(ArrayList selectedObjectsList,String objClassName, Long generationId, Long objectType,String searchPattern,boolean newUi,HashMap inputParamsMap) throws Exception {
		DataObject dataObj = null;
		try {
			String[] guid = null;
			int k=0;
			if(selectedObjectsList!=null)
			{
				guid = new String[selectedObjectsList.size()];
				for(k=0;k<selectedObjectsList.size();k++)
				{
					guid[k] = (String)selectedObjectsList.get(k);
				}
			}
			ObjectClass object = getObjectClass(objClassName);
			if(object != null) {
				String tableName = object.getBaseTable();
				Criteria crit =null;
				String resultTable = object.getResultTable();
				SelectQuery query = new SelectQueryImpl(Table.getTable(tableName));
				query.addSelectColumn(Column.getColumn(tableName,"*"));
				query.addJoin(new Join(tableName,resultTable,new String[] {"OBJECT_GUID"},new String[] {"OBJECT_GUID"},1));
				SortColumn sortColumn = new SortColumn(tableName,"NAME",true);
				query.addSortColumn(sortColumn);
				Criteria criteria = new Criteria(Column.getColumn(resultTable, "REPORT_GENERATION_ID"), generationId, 0);
				if(searchPattern != null )  {
					// The pattern is split on " AND " and each segment read as column LIKE
					// 'value'. "ADSMUserGeneralDetails.NAME LIKE '*adm*'" gives column NAME and
					// value *adm*; a segment without " LIKE" throws, so null is returned.
					String[] searchString = searchPattern.split(" AND ");
					for(int i=0;i<searchString.length;i++){
						String columnName = searchString[i].substring(0, searchString[i].indexOf(" LIKE"));
						if(columnName.contains("."))
							columnName = columnName.substring(columnName.indexOf(".")+1);
						String value = searchString[i].substring(searchString[i].indexOf("'")+1, searchString[i].lastIndexOf("'"));
						crit = new Criteria(Column.getColumn(tableName, columnName),value,2);
						criteria = criteria.and(crit);
					}
				}
				
				// A non-empty map must hold OU_DN, a ";;;"-separated DN list. Each DN is prefixed
				// with "*" and the criteria are joined with OR, so an object under any of them
				// matches.
				if(inputParamsMap != null && !inputParamsMap.isEmpty()){
					Criteria crit1 = null;
					String ouDN = (String)inputParamsMap.get("OU_DN");
					
					String[] ouDNs = ouDN.split(";;;");
					for(int j=0;j<ouDNs.length;j++){
						Criteria tempCrit = new Criteria(Column.getColumn(tableName, "DISTINGUISHED_NAME"),"*"+ouDNs[j],2);
						crit1 = (crit1 == null) ? tempCrit : crit1.or(tempCrit);
					}
					criteria = criteria.and(crit1);
				}
				if(guid!=null)
				{
					// Selected GUIDs are added as a single criterion holding the whole array,
					// ANDed with the rest.
					crit = new Criteria(Column.getColumn(tableName, "OBJECT_GUID"),guid,8);
					criteria = criteria.and(crit);
				}
				// objectType chooses the computer filter. Type 5, or the cv_id:9 value in the old
				// UI, gets the ROLE and OPERATING_SYSTEM filters of the final else branch; other
				// types go through the branches below, and a type matching none of them adds no
				// filter.
				if(objectType != 5L  && (objectType !=  DBObjectUtil.getUVHValues("AUDCVConfig", "AUDCVConfig:cv_id:9") || newUi))
				{
					if(objectType == 7L || objectType == 9L || ((objectType == DBObjectUtil.getUVHValues("AUDCVConfig", "AUDCVConfig:cv_id:10") || objectType == DBObjectUtil.getUVHValues("AUDCVConfig", "AUDCVConfig:cv_id:18")) && !newUi))
					{
						if(objectType == 7L){
							// Types 7 and 6 also join AUDComputerEventRead and add a criterion on
							// its OBJECT_GUID against null, plus, for type 7, an OPERATING_SYSTEM
							// criterion with the pattern *windows*.
							query.addJoin(new Join(tableName, "AUDComputerEventRead",new String[] {"OBJECT_GUID"},new String[] {"OBJECT_GUID"},1));
							criteria  = criteria.and(new Criteria(Column.getColumn("AUDComputerEventRead","OBJECT_GUID"),null,0));
							criteria = criteria.and(new Criteria(Column.getColumn(tableName,"OPERATING_SYSTEM"),"*windows*", 2));
						}
						criteria = criteria.and(new Criteria(Column.getColumn(tableName,"ROLE"),"*Server*", 2));
						criteria = criteria.and(new Criteria(Column.getColumn(tableName,"OPERATING_SYSTEM"),"*Server*", 3));
					}
					else if(objectType == 6L || objectType == 8L  || (objectType == DBObjectUtil.getUVHValues("AUDCVConfig", "AUDCVConfig:cv_id:11") && !newUi))
					{
						if(objectType == 6L){
							query.addJoin(new Join(tableName, "AUDComputerEventRead",new String[] {"OBJECT_GUID"},new String[] {"OBJECT_GUID"},1));
							criteria  = criteria.and(new Criteria(Column.getColumn("AUDComputerEventRead","OBJECT_GUID"),null,0));
						}
						criteria = criteria.and(new Criteria(Column.getColumn(tableName,"ROLE"), "*Server*", 2));
						criteria = criteria.and(new Criteria(Column.getColumn(tableName,"OPERATING_SYSTEM"), "*Server*", 2));
						criteria = criteria.and(new Criteria(Column.getColumn(tableName,"OPERATING_SYSTEM"), "*EMC*", 3));
						
					}
					else if(objectType == DBObjectUtil.getUVHValues("AUDCVConfig", "AUDCVConfig:cv_id:19")  && !newUi)
					{
						criteria = criteria.and(new Criteria(Column.getColumn(tableName,"OPERATING_SYSTEM"), "*Server*", 2));
						criteria = criteria.and(new Criteria(Column.getColumn(tableName,"OPERATING_SYSTEM"), "*EMC*", 3));
					}
					else if(objectType == DBObjectUtil.getUVHValues("AUDCVConfig", "AUDCVConfig:cv_id:20") && !newUi)
					{
						Criteria cr = new Criteria(Column.getColumn(tableName,"OPERATING_SYSTEM"), "*netapp*", 2);
						cr = cr.or(new Criteria(Column.getColumn(tableName,"OPERATING_SYSTEM"), "*OnTap*", 2));
						criteria = criteria.and(cr);
					}
					else if(objectType == DBObjectUtil.getUVHValues("AUDCVConfig", "AUDCVConfig:cv_id:21") && !newUi)
					{
						criteria = criteria.and(new Criteria(Column.getColumn(tableName,"OPERATING_SYSTEM"), "*EMC*", 2));
					}	
				}
				else
				{
					criteria = criteria.and(new Criteria(Column.getColumn(tableName,"ROLE"), "*DomainController*", 2));
					criteria = criteria.and(new Criteria(Column.getColumn(tableName,"OPERATING_SYSTEM"), "*Server*", 2));
				}
				// The criteria are applied once, after every branch, so the order in which they
				// were ANDed does not change the rows returned.
				query.setCriteria(criteria);
				dataObj = CommonUtil.getPersistence().get(query);
			}
		}catch(Exception e) {
			e.printStackTrace();
		}
		return dataObj;
	}
	
	
	
	
	/**
	 * Returns an iterator over the base-table rows of the selected objects, or null when none
	 * match or the list is null.
	 */
	public Iterator getObjectRows(String domainName,ArrayList selectedObjectsList,String objClassName) throws Exception {
		Iterator iterator = null;
		try {
			String[] guid = new String[selectedObjectsList.size()];
			int k=0;
			for(k=0;k<selectedObjectsList.size();k++)
			{
				guid[k] = (String)selectedObjectsList.get(k);
			}
			ObjectClass object = getObjectClass(objClassName);
			if(object != null) {
				String tableName = object.getBaseTable();
				Criteria crit =null;
				// The key column follows the table: LOCATION for shares, PRINTER_NAME for
				// printers, ACTIVITY_ID for the analytics table and OBJECT_GUID for the rest.
				if(tableName.equalsIgnoreCase("ADSMShareGeneralDetails")){
					crit = new Criteria(Column.getColumn(tableName,"LOCATION"),guid,8);
				}else if (tableName.equalsIgnoreCase("ADSMPrinterGeneralDetails")){
					crit = new Criteria(Column.getColumn(tableName,"PRINTER_NAME"),guid,8);
				} else if(tableName.equalsIgnoreCase("AUDAnalyticsInitialConf")) {
					crit = new Criteria(Column.getColumn(tableName,"ACTIVITY_ID"),guid,8);
				}else{
					crit = new Criteria(Column.getColumn(tableName, "OBJECT_GUID"),guid,8);
				}
				if(domainName!=null){
					crit = crit.and(new Criteria(Column.getColumn(tableName, "DOMAIN_NAME"),domainName,8));
				}
				
				DataObject dataObj = CommonUtil.getPersistence().get(tableName, crit);
				if(!dataObj.isEmpty()){
					iterator = dataObj.getRows(tableName);
				}
			}
		}catch(Exception e) {
			e.printStackTrace();
		}
		return iterator;
	}
	
	/**
	 * Counts a class's rows for the domain mapped to the first container only; an empty container
	 * list throws and gives 0.
	 */
	public int getObjectRowsCount(ArrayList containerList, Hashtable dnDomainNameMap,String objClassName) {
		int doSize = 0;
		try{
			String domainName = (String)dnDomainNameMap.get(containerList.get(0));
			ObjectClass object = getObjectClass(objClassName);
			if(object != null) {
				String tableName = object.getBaseTable();
				Criteria crit = new Criteria(Column.getColumn(tableName, "DOMAIN_NAME"),domainName,0);
				DataObject dataObj = CommonUtil.getPersistence().get(tableName, crit);
				if(!dataObj.isEmpty()){
					doSize = dataObj.size(tableName);
				}
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}
		return doSize;
	}

	/**
	 * Maps each value of queryColumnName to the row's NAME for every row chosen by a criterion on
	 * that column against null. A repeated key keeps the last NAME; a null key or name makes
	 * Hashtable throw, and the map built so far is returned.
	 */
	public Hashtable<String,String> getMapFromDB(String queryColumnName, String objClassName) throws Exception {
		Hashtable<String,String> uniqueKeyMap = new Hashtable<String,String>();
		try {
			ObjectClass object = getObjectClass(objClassName);
			if(object != null) {
				String tableName = object.getBaseTable();
				Criteria crit = new Criteria(Column.getColumn(tableName,queryColumnName),null,1);
				DataObject dataObj = CommonUtil.getPersistence().get(tableName, crit);
				Iterator iterator = dataObj.getRows(tableName);
				while(iterator.hasNext()) {
					Row r = (Row)iterator.next();
					String key = (String)r.get(queryColumnName);
					String value = (String)r.get("NAME");
					uniqueKeyMap.put(key, value);
				}
			}
		}
		catch(Exception e) {
			e.printStackTrace();
		}
		return uniqueKeyMap;
	}

	/**
	 * Returns at most one GUID: that of the first row matching the name in the domain.
	 */
	public ArrayList getObjectGuid(String domainName, String objClassName, String objectName) {
		ArrayList guidList = new ArrayList();
		try {
			ObjectClass object = getObjectClass(objClassName);
			if(object != null) {
				String tableName = object.getBaseTable();
				Criteria crit = new Criteria(Column.getColumn(tableName,"NAME"),objectName,0);
				crit = crit.and(new Criteria(Column.getColumn(tableName,"DOMAIN_NAME"),domainName,0));
				DataObject dataObj = CommonUtil.getPersistence().get(tableName, crit);
				Row row = dataObj.getFirstRow(tableName);
				guidList.add(row.get("OBJECT_GUID"));
			}
		}catch(Exception ex) {
			ex.printStackTrace();
		}
		return guidList;
	}

	/**
	 * Reads a row by key column and domain without any update. The domain table keeps its domain
	 * in NAME, so that column replaces DOMAIN_NAME there. dnsNode and dnsZone have no ObjectClass
	 * and use AUDDNSObjectDetails; any other unknown class returns null.
	 */
	public Row getObjectRowFromTable(String domainName, String guid, String queryColumnName, String objClassName, String dcName) throws Exception {
		Row row = null;
		try {
			ObjectClass object = getObjectClass(objClassName);
			String tableName = null;
			String domainNameColumn="DOMAIN_NAME";
			if(object != null) {
				tableName = object.getBaseTable();
				if(tableName.equalsIgnoreCase("ADSMDomainGeneralDetails")){
					domainNameColumn="NAME";
				}
			}else if(objClassName.equalsIgnoreCase("dnsNode") || objClassName.equalsIgnoreCase("dnsZone")) {
				tableName = "AUDDNSObjectDetails";
			}
			if(tableName != null) {
				Criteria crit = new Criteria(Column.getColumn(tableName,queryColumnName),guid,0);
				crit = crit.and(new Criteria(Column.getColumn(tableName,domainNameColumn),domainName,0));
				DataObject dataObj = CommonUtil.getPersistence().get(tableName, crit);
				if(!dataObj.isEmpty()) {
					row = dataObj.getRow(tableName);
				}
			}
		}catch(Exception ex) {
			ex.printStackTrace();
		}
		return row;
	}

	/**
	 * Reads an object's attributes from an ADAM server. The server name and LDAP port come from
	 * the ADAM details row, the attribute list from the class's report columns, and the DN from
	 * the event's "Object DN", or "Object Old DN" when that is missing.
	 */
	public Properties getObjectProps(String dirServiceName, String domainName, String serverName, String objectClass, HashMap<String,Object> eventTbl) {
		Properties prop = new Properties();
		try {
			Row rowADAM = ReportUtil.getADAMDetails(serverName,dirServiceName,domainName);
			ObjectClass object = DirectoryObjectAPI.getInstance().getObjectClass(objectClass);
			Integer reportId = object.getReportId();
			ArrayList arrayList = ObjectAttributeHandler.getInstance().getTotalColumn(reportId);
			ArrayList attributeList = new ArrayList();
			for(Object object2 : arrayList){
				Properties properties = (Properties) object2;
				attributeList.add(properties.getProperty("ATTRIB_LDAP_NAME"));
			}
			String objectDN = eventTbl.get("Object DN") != null?(String)eventTbl.get("Object DN"):(String)eventTbl.get("Object Old DN");
			prop = ADHandler.getObjectProperties(domainName,(Integer)rowADAM.get("LDAP_PORT_NUMBER"),objectDN, attributeList,(String)rowADAM.get("SERVER_NAME"));
		}catch(Exception ex){
			ex.printStackTrace();
		}
		return prop;
	}
	
	/**
	 * Returns an iterator over the rows whose SID_STRING is in the list and whose domain matches,
	 * or null when there are none.
	 */
	public Iterator getObjectRows(String domainName, String objectClass, ArrayList sidList) throws Exception{
		Iterator iter = null;
		try{
			ObjectClass objClass = DirectoryObjectAPI.getInstance().getObjectClass(objectClass);
			String tableName = objClass.getBaseTable();
			Criteria crit = new Criteria(Column.getColumn(tableName, "SID_STRING"), sidList.toArray(new String[sidList.size()]), 8);
			crit = crit.and(new Criteria(Column.getColumn(tableName,"DOMAIN_NAME"),domainName,0));
			DataObject dObj = CommonUtil.getPersistence().get(tableName, crit);
			if(dObj.size(tableName) > 0){
				iter = dObj.getRows(tableName);
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}
		return iter;
	}
	/**
	 * Finds a computer by NAME or DNS_NAME in the domain among rows with IS_DELETED equal to 0,
	 * returning the first match or null; no update is attempted.
	 */
	public static Row getCompObjectRow(String domainName, String name){
		Row row=null;
		try{
			Criteria crit=new Criteria(Column.getColumn("ADSMComputerGeneralDetails","NAME"),name,0);
			crit=crit.or(new Criteria(Column.getColumn("ADSMComputerGeneralDetails","DNS_NAME"),name,0));
			crit=crit.and(new Criteria(Column.getColumn("ADSMComputerGeneralDetails","DOMAIN_NAME"),domainName,0));
			crit=crit.and(new Criteria(Column.getColumn("ADSMComputerGeneralDetails","IS_DELETED"),0,0));
			DataObject dObj=CommonUtil.getPersistence().get("ADSMComputerGeneralDetails", crit);
			if(dObj != null && !dObj.isEmpty()){
				row=dObj.getFirstRow("ADSMComputerGeneralDetails");
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}
		return row;
	}
}
