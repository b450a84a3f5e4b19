/*
 * Static helpers that read and write domain and login-attribute settings through the shared
 * persistence layer and turn the rows into Hashtable, Properties or list structures. Domain
 * queries start from getCriteriaForLicensedDomains, which getCritForLoggedInUser,
 * getContainersForExecuteReport and getDomainShowStatus reuse, and getDropDownDomains builds on
 * getDomainShowStatus. Every existence check on SSPLoginAttributes goes through
 * isLoginAttributePresent(Criteria). The write methods load the matching rows, change them in the
 * DataObject and save it with one update call. Many methods catch every exception, print it and
 * return whatever was built so far.
 */
package com.adventnet.sym.adsm.common.server;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.common.server.admin.authentication.ADAuthHandler;
import com.adventnet.sym.adsm.common.server.admin.authentication.ADMPRoleHandler;
import com.adventnet.sym.adsm.common.server.i18n.AdventNetResourceBundle;
import com.adventnet.sym.adsm.common.server.i18n.ResourceBundleMgr;
import com.adventnet.sym.adsm.common.server.mobile.MobileUtil;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;
import com.adventnet.sym.adsm.common.server.util.ADSMPersUtil;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Properties;

import javax.servlet.http.HttpServletRequest;

public class DomainUtil {
	
	/**
	 * Users for whom ADMPRoleHandler.isADSSPUser is true get the licensed-domains filter. Anyone
	 * else is limited to the single domain stored as LOGIN_DOMAIN_NAME in their login details.
	 */
	public static Criteria getCritForLoggedInUser(Long loginId) {
		Criteria crit = null;
		if(ADMPRoleHandler.isADSSPUser(loginId)) {
			crit = getCriteriaForLicensedDomains(); 
		}
		else {
			Properties logonUserProps = ADAuthHandler.getLoginUserDetails(loginId);
			String domainName = (String)logonUserProps.getProperty("LOGIN_DOMAIN_NAME");
			crit = new Criteria(Column.getColumn(DomainHandler.tableName, "DOMAIN_NAME"), domainName, QueryConstants.EQUAL);
		}
		return crit;
	}
	
	/**
	 * Shared base filter, a NOT_EQUAL test of DOMAIN_NAME against the empty-string literal, which
	 * the report and show-status queries combine with further conditions.
	 */
	public static Criteria getCriteriaForLicensedDomains() {
		return new Criteria(Column.getColumn(DomainHandler.tableName, "DOMAIN_NAME"), "", QueryConstants.NOT_EQUAL);
	}
	
	
	/**
	 * Returns a table keyed by domain name whose value is a one-element list holding that domain's
	 * DEFAULT_NAMING_CONTEXT, plus a reverse map from context to domain name under the key
	 * "dnDomainNameMap". Example: a row with DOMAIN_NAME "corp.local" and context
	 * "DC=corp,DC=local" gives {"corp.local": ["DC=corp,DC=local"], "dnDomainNameMap":
	 * {"DC=corp,DC=local": "corp.local"}}. With no matching row, only the empty reverse map is
	 * present.
	 */
	public static Hashtable getContainersForExecuteReport(String domain){

        Hashtable domainContainer = new Hashtable();

        try {
        	Criteria criteria = getCriteriaForLicensedDomains();
        	// The requested domain is ANDed onto the base filter, so a name that fails it or has
        	// no row yields nothing.
        	criteria = criteria.and(new Criteria(Column.getColumn(DomainHandler.tableName, "DOMAIN_NAME"),domain, QueryConstants.EQUAL));
            DataObject dataObj = CommonUtil.getPersistence().get(DomainHandler.tableName, criteria);
            Iterator it = dataObj.getRows(DomainHandler.tableName);

            Hashtable hash = new Hashtable();
            while (it.hasNext()) {
                ArrayList containerList = new ArrayList();
                Row r = (Row) it.next();
                String dn = (String) r.get("DEFAULT_NAMING_CONTEXT");
                String domainName = (String) r.get("DOMAIN_NAME");
                hash.put(dn, domainName);
                containerList.add(dn);
                domainContainer.put(domainName,containerList);
            }
            domainContainer.put("dnDomainNameMap", hash);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return domainContainer;
	}
	
	/**
	 * Inserts the SSPLogonDomains row for domainName, or updates its first existing row. Each
	 * column named in displayStatusKeys is set to the value at the same index of showStatus, so
	 * showStatus must be at least as long. Example: keys
	 * {"DISPLAY_STATUS","MOBILE_DISPLAY_STATUS"} with {1,0} make getDropDownDomains list the
	 * domain on the regular list but not on the mobile one.
	 */
	public static void addUpdateLogonDomains(String domainName, String[] displayStatusKeys, int []showStatus){
		String tableName = "SSPLogonDomains";
		try{
			Criteria crit = new Criteria(Column.getColumn(tableName, "DOMAIN_NAME"), domainName, QueryConstants.EQUAL);
		    DataObject dObj = CommonUtil.getPersistence().get(tableName, crit);
		    if(dObj.isEmpty()){
		    	Row row = new Row(tableName);
		    	row.set("DOMAIN_NAME", domainName);
		    	for(int index=0;index<displayStatusKeys.length;index++){
		    		row.set(displayStatusKeys[index], showStatus[index]);
		    	}
		    	dObj.addRow(row);
		    }else{
		    	Row row = (Row)dObj.getFirstRow(tableName);
		    	for(int index=0;index<displayStatusKeys.length;index++){
		    		row.set(displayStatusKeys[index], showStatus[index]);
		    	}
		    	dObj.updateRow(row);
		    }
		    // One update call persists either the added row or the changed one.
		    CommonUtil.getPersistence().update(dObj);
		}catch(Exception e){
			e.printStackTrace();
		}	
	}
	
	/**
	 * Lists licensed domains sorted by display name. Each entry is a Properties that joins the
	 * domain's own columns with DISPLAY_STATUS and MOBILE_DISPLAY_STATUS from its SSPLogonDomains
	 * row.
	 */
	public static ArrayList getDomainShowStatus() {
		ArrayList logonList = new ArrayList();		
		String tableName = "SSPLogonDomains";
		Table baseTable = Table.getTable(DomainHandler.tableName);
		Table joinTable = Table.getTable(tableName);	
		try {
			// Joining on DOMAIN_NAME lets one query return both the domain rows and their
			// logon-display rows in a single DataObject.
			Join join = new Join(baseTable, joinTable, new String[] { "DOMAIN_NAME" },
			  new String[] { "DOMAIN_NAME" }, 2);
			SelectQuery sq = new SelectQueryImpl(baseTable);
			sq.addSelectColumn(Column.getColumn(DomainHandler.tableName, "DOMAIN_NAME"));
			sq.addSelectColumn(Column.getColumn(DomainHandler.tableName, "IS_DEFAULT_DOMAIN"));
			sq.addSelectColumn(Column.getColumn(DomainHandler.tableName, "DOMAIN_DISPLAY_NAME"));
			sq.addSelectColumn(Column.getColumn(DomainHandler.tableName, "DOMAIN_FLAT_NAME"));
			sq.addSelectColumn(Column.getColumn(DomainHandler.tableName, "DOMAIN_DNS_NAME"));
			sq.addSelectColumn(Column.getColumn(tableName, "DOMAIN_ID"));
			sq.addSelectColumn(Column.getColumn(tableName, "DOMAIN_NAME"));
			sq.addSelectColumn(Column.getColumn(tableName, "DISPLAY_STATUS"));
			sq.addSelectColumn(Column.getColumn(tableName, "MOBILE_DISPLAY_STATUS"));
		    sq.addJoin(join);
		    sq.addSortColumn(new SortColumn(Column.getColumn(DomainHandler.tableName, "DOMAIN_DISPLAY_NAME"), true));
		    sq.setCriteria(getCriteriaForLicensedDomains());
			DataObject obj = CommonUtil.getPersistence().get(sq);
			Iterator it = obj.getRows(DomainHandler.tableName);
			while (it.hasNext()) {
			    Row r = (Row) it.next();
			    String domName = (String) r.get("DOMAIN_NAME");
			    String domDisplayName = (String) r.get("DOMAIN_DISPLAY_NAME");
			    String domFlatName = (String) r.get("DOMAIN_FLAT_NAME");
			    String isDefault  = (String) r.get("IS_DEFAULT_DOMAIN");
			    String domDnsName = (String) r.get("DOMAIN_DNS_NAME");
			    Criteria crit = new Criteria(Column.getColumn(tableName, "DOMAIN_NAME"), domName, QueryConstants.EQUAL);
			    // The matching logon row is looked up in the same DataObject, and domains without
			    // one are left out of the result.
			    Row lR = obj.getRow(tableName, crit);
			    if (lR != null) {
			    	Properties p = new Properties();
			    	p.put("DOMAIN_NAME", domName);
			    	p.put("DOMAIN_DISPLAY_NAME", domDisplayName);
			    	p.put("DOMAIN_FLAT_NAME", domFlatName);
			    	p.put("DOMAIN_DNS_NAME", domDnsName);
			    	p.put("DISPLAY_STATUS", (Integer) lR.get("DISPLAY_STATUS"));
			    	// A missing mobile status counts as 1, so getDropDownDomains treats such
			    	// domains as shown on mobile.
			    	p.put("MOBILE_DISPLAY_STATUS", lR.get("MOBILE_DISPLAY_STATUS") == null ? 1 : (Integer)lR.get("MOBILE_DISPLAY_STATUS"));
			    	p.put("IS_DEFAULT_DOMAIN", isDefault);
			    	logonList.add(p);
			    }
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return logonList;
	}
	
	public static ArrayList getDropDownDomains() {
		return getDropDownDomains(false);
	}
	
	public static ArrayList getDropDownDomains(boolean isMobileShow, HttpServletRequest request) {
		AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle(request);
		return getDropDownDomains(isMobileShow, rb);
	}
	
	public static ArrayList getDropDownDomains(boolean isMobileShow){
		AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle();
		return getDropDownDomains(isMobileShow, rb);
	}
	
	/**
	 * Builds the login-page domain list from getDomainShowStatus. When the select-domain option is
	 * "true", a placeholder entry with DOMAIN_NAME "--" and SELECT_DOMAIN "true" comes first, and
	 * every real domain gets SELECT_DOMAIN "false". Otherwise each domain's IS_DEFAULT_DOMAIN
	 * becomes its SELECT_DOMAIN.
	 */
	public static ArrayList getDropDownDomains(boolean isMobileShow, AdventNetResourceBundle rb) {
		ArrayList logonDomainList = new ArrayList();
		try {		
			ArrayList showList = getDomainShowStatus();		
			// Mobile reads the option from MobileUtil and the regular list reads the stored
			// "selectDomainOption" parameter; both are compared as text to "true".
			String showSelectDom = isMobileShow ? String.valueOf(MobileUtil.getSelectDomainOption()) : ADSMPersUtil.getSyMParameter("selectDomainOption");
			if("true".equalsIgnoreCase(showSelectDom)){
				Properties domProps = new Properties();		
				domProps.put("DOMAIN_DISPLAY_NAME",rb.getString("adssp.admin.general.custom_disp_settgs.select_domain_disp"));
				domProps.put("SELECT_DOMAIN", "true");
				domProps.put("DOMAIN_NAME", "--");
				logonDomainList.add(domProps);
			}	
			String displayStatus = "DISPLAY_STATUS";
			if(isMobileShow){
				displayStatus = "MOBILE_DISPLAY_STATUS";
			}
			for (int i=0; i < showList.size(); i++) {
				Properties p = (Properties)showList.get(i);
				String domName = (String)p.get("DOMAIN_NAME");
				// isMobileShow picks which status column decides visibility, and any nonzero value
				// shows the domain. Example: DISPLAY_STATUS 1 with MOBILE_DISPLAY_STATUS 0 lists
				// the domain only when isMobileShow is false.
				int show = (Integer)p.get(displayStatus);
				if(show != 0){
					Properties domProps = new Properties();			
					domProps.put("DOMAIN_DISPLAY_NAME",(String)p.get("DOMAIN_DISPLAY_NAME"));
					// The domain name leaves this method only after passing through encryptAES128,
					// while the placeholder's "--" is left as is.
					domProps.put("DOMAIN_NAME", com.calvodex.adssp.server.util.CommonUtil.encryptAES128((String)p.get("DOMAIN_NAME")));
					String selectDomain = "true".equalsIgnoreCase(showSelectDom) ? "false" : (String)p.get("IS_DEFAULT_DOMAIN");
					domProps.put("SELECT_DOMAIN",selectDomain );
					logonDomainList.add(domProps);
				}
			}
		}catch (Exception e) {
			e.printStackTrace();
		}	
		return logonDomainList;	
	}
	
	
	/**
	 * Reads DOMAIN_FLAT_NAME from the first ADSMDomainConfiguration row for domainName. Any
	 * failure, including a missing row, is printed and leaves the result null.
	 */
	public static String getDnFlatName(String domainName) {
		String dnFlat = null;
		try {
			String tableName = "ADSMDomainConfiguration";
			Criteria crit = new Criteria(Column.getColumn(tableName, "DOMAIN_NAME"), domainName, QueryConstants.EQUAL);
			DataObject obj = CommonUtil.getPersistence().get(tableName, crit);
			Row r = (Row)obj.getFirstRow(tableName);
			dnFlat = (String)r.get("DOMAIN_FLAT_NAME");
		}catch (Exception ex) {
			ex.printStackTrace();
		}
		return dnFlat;
	}
	


		
	/**
	 * Returns the DEFAULT_NAMING_CONTEXT of the first Properties whose DOMAIN_NAME equals
	 * domainName ignoring case, or null when none matches. domainName must not be null.
	 */
	public static String getDomainDN(ArrayList domainList, String domainName) {
	
		for (int i=0; i < domainList.size(); i++) {
			Properties p = (Properties)domainList.get(i);
			String domain = p.getProperty("DOMAIN_NAME");
			if (domainName.equalsIgnoreCase(domain)) {
				return p.getProperty("DEFAULT_NAMING_CONTEXT");
			}
		}
		return null;
    }
    
    
    /**
     * Reads through the DomainDatas cache; on a miss, the value is fetched with
     * DomainHandler.getDomainData and stored back for later calls.
     */
    public static String getDomainData(String domainName, String domainData) {
    	String domainDataValue = (String) DomainDatas.getInstance().getValue(domainName, domainData);
    	if(domainDataValue == null) {
    		domainDataValue = DomainHandler.getDomainData("DOMAIN_NAME", domainName, domainData);
    		DomainDatas.getInstance().setValue(domainName, domainData, domainDataValue);
    	}
    	return domainDataValue;
    }
    
       
    
  
    /**
     * Takes the first ADSMDomainGeneralDetails row where inputColumn equals inputValue and copies
     * each of outputColumns into the result as a String. No matching row gives an empty table.
     */
    public static Hashtable getDomainGenDetails(String inputColumn,String inputValue, String[] outputColumns) {
		Hashtable outData = new Hashtable();
		try{
			String domGenTable = "ADSMDomainGeneralDetails";
			Criteria domGencrit = new Criteria(Column.getColumn(domGenTable,inputColumn),inputValue,QueryConstants.EQUAL);
			DataObject domGenDObj = CommonUtil.getPersistence().get(domGenTable, domGencrit);
			if (!domGenDObj.isEmpty()) {
				Row domGenRow = domGenDObj.getFirstRow(domGenTable);
				for(String column : outputColumns) {
					outData.put(column, (String)domGenRow.get(column));
				}
			}
		}
		catch(Exception e) {
			e.printStackTrace();
		}
		return outData;
    }
    
    
    /**
     * Edits the Properties in place. The last entry of its objectGUID list is removed and, when
     * wrapped in braces, put back at the same index without them, so "{1a2b}" becomes "1a2b". The
     * list must not be empty.
     */
    public static void changeGuidFormat(Properties userProp) {
		ArrayList guidList = (ArrayList)userProp.get("objectGUID");
		int listSize = guidList.size();
		String objectGUID = (String)guidList.remove(listSize - 1);
		int length = objectGUID.length() - 1;
		if(objectGUID.charAt(0) == '{' && objectGUID.charAt(length) == '}') {
			guidList.add(listSize - 1, objectGUID.substring(1,length));
		}
	}
    
    /**
     * The null criteria reads every SSPLoginAttributes row.
     */
    public static ArrayList getLoginAttrPropList() {
    	ArrayList loginAttrList = new ArrayList();
    	
    	try {
    	    DataObject obj = CommonUtil.getPersistence().get("SSPLoginAttributes", ( Criteria ) null);
    	    Iterator it = obj.getRows("SSPLoginAttributes");
    	    while (it.hasNext()) {
    		Row r = (Row) it.next();
    		Properties p = new Properties();
    		p.put("LDAP_NAME", (String)r.get("LDAP_NAME"));
    		p.put("ENABLE_STATUS", (Boolean)r.get("ENABLE_STATUS"));
    		p.put("PREDEFINED", (Boolean)r.get("PREDEFINED"));
    		loginAttrList.add(p);
    	    }
    	}   catch(Exception e) {
    		e.printStackTrace();
    	}
    	
    	return loginAttrList;
    }
    
    /**
     * Returns only the names of rows with ENABLE_STATUS true.
     */
    public static ArrayList<String> getEnabledLoginAttrLDAPList() {
    	ArrayList<String> loginAttrLDAPList = new ArrayList<String>();
    	String tableName = "SSPLoginAttributes";
    	try {
    		Criteria crit = new Criteria(new Column(tableName, "ENABLE_STATUS"), true, QueryConstants.EQUAL);
    		DataObject obj = CommonUtil.getPersistence().get(tableName, crit);
    		Iterator it = obj.getRows(tableName);
    		while(it.hasNext()) {
    			Row r = (Row) it.next();
    			loginAttrLDAPList.add((String)r.get("LDAP_NAME"));
    		}
    	} catch(Exception e) {
    		e.printStackTrace();
    	}
    	
    	return loginAttrLDAPList;
    }
    
    /**
     * True when at least one SSPLoginAttributes row meets crit. False when none does or the read
     * fails.
     */
    public static Boolean isLoginAttributePresent(Criteria crit) {
    	
    	String tableName = "SSPLoginAttributes";
		
		try {
			DataObject dObj = CommonUtil.getPersistence().get(tableName, crit);
			if(!dObj.isEmpty()) {
				return true;
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
		
		return false;
    }
    
    /**
     * All three values must match, so an attribute stored with another status or predefined flag
     * gives false.
     */
    public static Boolean isLoginAttributePresent(String ldapName, Boolean enableStatus, Boolean isPredefined) {
    	Criteria crit = new Criteria(Column.getColumn("SSPLoginAttributes","LDAP_NAME"), ldapName, QueryConstants.EQUAL);
		crit = crit.and(new Criteria(Column.getColumn("SSPLoginAttributes", "PREDEFINED"), isPredefined, QueryConstants.EQUAL));
		crit = crit.and(new Criteria(Column.getColumn("SSPLoginAttributes","ENABLE_STATUS"), enableStatus, QueryConstants.EQUAL));
		
		return isLoginAttributePresent(crit);
    }
    
    public static Boolean isLoginAttributePresent(String ldapName) {
    	Criteria crit = new Criteria(Column.getColumn("SSPLoginAttributes","LDAP_NAME"), ldapName, QueryConstants.EQUAL);
		
		return isLoginAttributePresent(crit);
    }
    
    /**
     * True only for a stored attribute whose PREDEFINED is false.
     */
    public static Boolean isCustomLoginAttribute(String ldapName) {
    	Criteria crit = new Criteria(Column.getColumn("SSPLoginAttributes","LDAP_NAME"), ldapName, QueryConstants.EQUAL);
		crit = crit.and(new Criteria(Column.getColumn("SSPLoginAttributes", "PREDEFINED"), false, QueryConstants.EQUAL));
		
		return isLoginAttributePresent(crit);
    }
    
    /**
     * Saves attributes given as Properties with LDAP_NAME, ENABLE_STATUS and PREDEFINED. Stored
     * rows for all listed names are loaded with one IN query. Names not found are added with both
     * flags, while found ones get only ENABLE_STATUS changed, so an existing row's PREDEFINED is
     * never rewritten here. An empty list does nothing.
     */
    public static void setLoginAttributeList(ArrayList loginAttrList) {
		String tableName = "SSPLoginAttributes";
		ArrayList<String> ldapNameList = new ArrayList<String>();
		DataObject dObj = null;
		
		for(int j=0; j<loginAttrList.size(); j++) {
			Properties p = (Properties)loginAttrList.get(j);
			String ldapName = (String)p.get("LDAP_NAME");
			ldapNameList.add(ldapName);
		}
		
		if(ldapNameList.size() > 0) {
			try {
				String []ldapNameArr = ldapNameList.toArray(new String[ldapNameList.size()]);
				Criteria crit = new Criteria(Column.getColumn(tableName, "LDAP_NAME"), ldapNameArr, QueryConstants.IN);
				dObj = (DataObject) CommonUtil.getPersistence().get(tableName, crit);
				if(!dObj.isEmpty()) {
					for(int j=0; j<loginAttrList.size(); j++) {
						Properties p = (Properties)loginAttrList.get(j);
						String ldapName = (String)p.get("LDAP_NAME");
						Boolean enableStatus = (Boolean)p.get("ENABLE_STATUS");
						Boolean isPredefined = (Boolean)p.get("PREDEFINED");
						// sAMAccountName is always saved as enabled, whatever the caller passed.
						if(ldapName.equals("sAMAccountName")) {
							enableStatus = true;
						}
						Criteria crit1 = new Criteria(Column.getColumn(tableName, "LDAP_NAME"), ldapName, QueryConstants.EQUAL);
						Row row = dObj.getRow(tableName, crit1);
						if(row == null) {
							Row newRow = new Row(tableName);
						    newRow.set("LDAP_NAME", ldapName);
						    newRow.set("ENABLE_STATUS", enableStatus);
						    newRow.set("PREDEFINED", isPredefined);
						    dObj.addRow(newRow);
						} else {
							row.set("ENABLE_STATUS", enableStatus);
							dObj.updateRow(row);
						}
					}
				} else {
					Properties p = (Properties)loginAttrList.get(0);
					String ldapName = (String)p.get("LDAP_NAME");
					Boolean enableStatus = (Boolean)p.get("ENABLE_STATUS");
					Boolean isPredefined = (Boolean)p.get("PREDEFINED");
					Row row = new Row(tableName);
					row.set("LDAP_NAME", ldapName);
					row.set("ENABLE_STATUS", enableStatus);
					row.set("PREDEFINED", isPredefined);
					dObj.addRow(row);
				}
				CommonUtil.getPersistence().update(dObj);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
    
    /**
     * Removes the first SSPLoginAttributes row whose LDAP_NAME matches the given Properties; when
     * none matches, the update has nothing to save.
     */
    public static void deleteFromLoginAttributeList(Properties attrProperty) {
    	String tableName = "SSPLoginAttributes";
		String ldapName = (String)attrProperty.get("LDAP_NAME"); 
		try {
			Criteria crit = new Criteria(Column.getColumn(tableName, "LDAP_NAME"), ldapName, QueryConstants.EQUAL);
			DataObject dObj = (DataObject) CommonUtil.getPersistence().get(tableName, crit);
			if(!dObj.isEmpty()) {
				Row row = dObj.getFirstRow(tableName);
				dObj.deleteRow(row);
			}
		    CommonUtil.getPersistence().update(dObj);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
