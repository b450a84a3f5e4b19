/*
 * Static helpers that read and write name/value rows in several settings tables keyed on
 * PARAM_NAME, manage per-account UserSettings rows and the UI language and locale tables, and edit
 * server XML files in place. The per-table parameter readers turn a missing row or any exception
 * into null, while the parameter writers insert a row when none matches and otherwise update the
 * first match. The XML editors parse a file with the DocumentBuilder from SecurityUtil, change
 * attributes or text in the DOM, and call writeToFile2 to overwrite the file, but only when
 * something changed. Security-level and log-level changes combine a parameter saved in the
 * database with a config-file or runtime-logger change. Class loading caches the web and SSL ports
 * and the ExportReport graph flag, and getFileElement, setFileElement and writeToFile share the
 * static rootElement and fileName, so they must run in that order.
 */
package com.adventnet.sym.adsm.common.server.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.iam.security.SecurityUtil;
import com.adventnet.mfw.logging.LoggerUtil;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.QueryConstructor;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.common.server.ADHandler;
import com.adventnet.sym.adsm.start.util.SDInstallUtil;
import com.me.tools.zcutil.METrack;

import java.io.File;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Every member is static and the private constructor below blocks instantiation, so all state
 * lives in the static fields and is shared by every caller in the JVM.
 */
public class ADSMPersUtil {

    private static Logger logger = Logger.getLogger(ADSMPersUtil.class.getName());
    /**
     * Filled once by loadPortValues from the static initializer and returned by getWebServerPort
     * and getSSLPort without re-reading; each stays -1 if its lookup threw before being assigned.
     */
    private static int httpPort = -1;
    private static int sslPort = -1;
    /**
     * Written by getFileElement and read by setFileElement and writeToFile, which is why those
     * three must run in that order; the other XML methods declare locals with these same names
     * that shadow the fields and leave them untouched.
     */
    static Element rootElement = null;
    static String fileName = null;
    /**
     * Relative Windows-style paths: setSecurityLevel, enableSSLPort and disableSSLPort prefix them
     * with ..\\ while the no-argument addconfidential uses them as they stand, so the two groups
     * resolve to different locations relative to the working directory.
     */
    public static String webFile = "conf\\web.xml";
    public static String adapWebFile = "webapps\\adap\\WEB-INF\\web.xml";
	/**
	 * True when the SystemParams ExportReport value equals "graph" ignoring case; set at class
	 * load through getGraphValue and refreshed by setGraphValue after a successful database
	 * update.
	 */
	public static boolean graphValue;

	static {
        // Runs once at class load, so the cached ports and graph flag reflect install and database
        // state at that moment; both callees catch their own exceptions, so a failure leaves -1
        // ports or a false flag instead of failing class initialisation.
        loadPortValues();
        graphValue = getGraphValue();
    } 

    private ADSMPersUtil() {
    }
    
    /**
     * Builds a join over the four authentication tables with QueryConstructor, filtered on the
     * AaaLogin NAME column with loginName, and returns the NAME value from the first AaaService
     * row in the result.
     */
    public static String getServiceName(String loginName) throws Exception {
        try {
            List tables = new ArrayList();
            tables.add("AaaLogin");
            tables.add("AaaUser");
            tables.add("AaaAccount");
            tables.add("AaaService");
            SelectQuery query = QueryConstructor.get(tables, new Criteria(Column.getColumn("AaaLogin", "NAME"), loginName, 0));
            DataObject dataObject = CommonUtil.getPersistence().get(query);
            String serviceName = (String) dataObject.getFirstValue("AaaService", "NAME");
            return serviceName;
        }
        catch (Exception e) {
            // The original exception reaches only this log entry; callers receive a new Exception
            // carrying just the generic message and no cause.
            logger.log(Level.WARNING, "Exception while getting serviceName for loginName: "+loginName, e);
            throw new Exception("Exception while getting serviceName");
        }

    }

    /*
    *Returns Parameter Value for the Parameter Name specified from
    *SystemParams Table
     */
    public static String getSyMParameter(String paramKey) {
        // Returns null both when no SystemParams row has this name and when the read throws, so
        // callers cannot tell a missing parameter from a database failure; when several rows share
        // the name only the first is read.
        try {
            Column col = Column.getColumn("SystemParams", "PARAM_NAME");
            Criteria criteria = new Criteria(col, paramKey, 0);
            DataObject sharefolderDO = CommonUtil.getPersistence().get("SystemParams", criteria);
            if (sharefolderDO.isEmpty()) {
                return null;
            }
            Row sfrow = sharefolderDO.getFirstRow("SystemParams");
            String paramValue = (String) sfrow.get("PARAM_VALUE");
            return paramValue;
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Caught exception while retrieving Parameter:" + paramKey + " from DB.", ex);
            return null;
        }
    }

      /*
    *Returns Parameter Value for the Parameter Name specified from
    *SystemParams Table, reading through DataAccess when the cached
    *persistence is not requested
     */
    public static String getSyMParameter(String paramKey, Boolean useCachedPersistence) {
        try {
            // A true flag delegates to the single-argument form; false reads through DataAccess
            // instead of CommonUtil's persistence object. A null flag fails the unboxing in this
            // comparison and the catch turns that into a null result.
            if(useCachedPersistence==true){
                return getSyMParameter(paramKey);
            }
            Column col = Column.getColumn("SystemParams", "PARAM_NAME");
            Criteria criteria = new Criteria(col, paramKey, 0);
            DataObject sharefolderDO = DataAccess.get("SystemParams", criteria);
            if (sharefolderDO.isEmpty()) {
                return null;
            }
            Row sfrow = sharefolderDO.getFirstRow("SystemParams");
            String paramValue = (String) sfrow.get("PARAM_VALUE");
            return paramValue;
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Caught exception while retrieving Parameter:" + paramKey + " from DB.", ex);
            return null;
        }
    }

/*
    *Returns Parameter Value for the Parameter Name specified from
    *AUDAlertParams Table
     */
    public static String getAlertParameter(String paramKey) {
        // Same lookup shape as getSyMParameter, against AUDAlertParams: null on a missing key or
        // any exception, otherwise the first matching row's PARAM_VALUE.
        try {
            Column col = Column.getColumn("AUDAlertParams", "PARAM_NAME");
            Criteria criteria = new Criteria(col, paramKey, 0);
            DataObject sharefolderDO = CommonUtil.getPersistence().get("AUDAlertParams", criteria);
            if (sharefolderDO.isEmpty()) {
                return null;
            }
            Row sfrow = sharefolderDO.getFirstRow("AUDAlertParams");
            String paramValue = (String) sfrow.get("PARAM_VALUE");
            return paramValue;
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Caught exception while retrieving Parameter:" + paramKey + " from DB.", ex);
            return null;
        }
    }
    
     
   /*
    *Returns Parameter Value for the Parameter Name specified from
    *AUDDashboardParams Table
     */
    public static String getDashboardParameter(String paramKey) {
        // Reads AUDDashboardParams through the cached persistence; pairs with
        // updateDashboardParameter, which writes the same table and columns.
        try {
            Column col = Column.getColumn("AUDDashboardParams", "PARAM_NAME");
            Criteria criteria = new Criteria(col, paramKey, 0);
            DataObject dashboardParamsDO = CommonUtil.getPersistence().get("AUDDashboardParams", criteria);
            if (dashboardParamsDO.isEmpty()) {
                return null;
            }
            Row row = dashboardParamsDO.getFirstRow("AUDDashboardParams");
            String paramValue = (String) row.get("PARAM_VALUE");
            return paramValue;
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Caught exception while retrieving Parameter:" + paramKey + " from DB.", ex);
            return null;
        }
    }
    
      /*
    *Returns Parameter Value for the Parameter Name specified from
    *ExportParams Table
     */
    public static String getExportParameter(String paramKey) {
        // Reads ExportParams; like the other readers it logs and returns null on failure rather
        // than propagating, so a null here may also mean the query failed.
        try {
            Column col = Column.getColumn("ExportParams", "PARAM_NAME");
            Criteria criteria = new Criteria(col, paramKey, 0);
            DataObject exportParamsDO = CommonUtil.getPersistence().get("ExportParams", criteria);
            if (exportParamsDO.isEmpty()) {
                return null;
            }
            Row row = exportParamsDO.getFirstRow("ExportParams");
            String paramValue = (String) row.get("PARAM_VALUE");
            return paramValue;
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Caught exception while retrieving Parameter:" + paramKey + " from DB.", ex);
            return null;
        }
    }
     
    
     /*
    *Returns Parameter Value for the Parameter Name specified from
    *AUDDiskSpaceMonitorParams Table
     */
    public static String getDiskSpaceMonitorParameter(String paramKey) {
        // Reads AUDDiskSpaceMonitorParams; pairs with updateDiskSpaceMonitorParameter, which
        // writes rows with the same PARAM_NAME and PARAM_VALUE columns.
        try {
            Column col = Column.getColumn("AUDDiskSpaceMonitorParams", "PARAM_NAME");
            Criteria criteria = new Criteria(col, paramKey, 0);
            DataObject diskSpaceMonitorParamsDO = CommonUtil.getPersistence().get("AUDDiskSpaceMonitorParams", criteria);
            if (diskSpaceMonitorParamsDO.isEmpty()) {
                return null;
            }
            Row row = diskSpaceMonitorParamsDO.getFirstRow("AUDDiskSpaceMonitorParams");
            String paramValue = (String) row.get("PARAM_VALUE");
            return paramValue;
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Caught exception while retrieving Parameter:" + paramKey + " from DB.", ex);
            return null;
        }
    }

    /*
    *Returns Parameter Value for the Parameter Name specified from
    *AUDFileServerParams Table
     */
    public static String getFileSyMParameter(String paramKey) {
        // Reads AUDFileServerParams, the table written by updateFileSyMParameter through the
        // four-argument updateSyMParameter.
        try {
            Column col = Column.getColumn("AUDFileServerParams", "PARAM_NAME");
            Criteria criteria = new Criteria(col, paramKey, 0);
            DataObject sharefolderDO = CommonUtil.getPersistence().get("AUDFileServerParams", criteria);
            if (sharefolderDO.isEmpty()) {
                return null;
            }
            Row sfrow = sharefolderDO.getFirstRow("AUDFileServerParams");
            String paramValue = (String) sfrow.get("PARAM_VALUE");
            return paramValue;
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Caught exception while retrieving Parameter:" + paramKey + " from DB.", ex);
            return null;
        }
    }
 /*
    *Returns Paramter Value for the Parameter Name specified from
    *ArchiveParams Table
    */

      public static String getArchiveParams(String paramKey) {
        // Reads ArchiveParams; no updater for this table exists in this class, though the
        // four-argument updateSyMParameter accepts any table with PARAM_NAME and PARAM_VALUE
        // columns.
        try {
            Column col = Column.getColumn("ArchiveParams", "PARAM_NAME");
            Criteria criteria = new Criteria(col, paramKey, 0);
            DataObject  archiveParamsDO = CommonUtil.getPersistence().get("ArchiveParams",criteria);
            if(archiveParamsDO.isEmpty()){
                            return null;
            }
            Row  archiveRow = archiveParamsDO.getFirstRow("ArchiveParams");
            String paramValue = (String) archiveRow.get("PARAM_VALUE");
            return paramValue;
            }
          catch (Exception ex) {
            logger.log(Level.WARNING, "Caught exception while retrieving Paramter:" + paramKey +" from DB.", ex); 
            return null;
            }
   }
   /*
    *Returns Parameter Value for the Parameter Name specified from
    *AUDADObjectCacheParams Table
     */
    public static String getAdObjectCacheParams(String paramKey) {
        // Reads AUDADObjectCacheParams with the same null-on-missing and null-on-failure rule as
        // the other readers.
        try {
            Column col = Column.getColumn("AUDADObjectCacheParams", "PARAM_NAME");
            Criteria criteria = new Criteria(col, paramKey, 0);
            DataObject sharefolderDO = CommonUtil.getPersistence().get("AUDADObjectCacheParams", criteria);
            if (sharefolderDO.isEmpty()) {
                return null;
            }
            Row sfrow = sharefolderDO.getFirstRow("AUDADObjectCacheParams");
            String paramValue = (String) sfrow.get("PARAM_VALUE");
            return paramValue;
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Caught exception while retrieving Parameter:" + paramKey + " from DB.", ex);
            return null;
        }
    }

    /*
    *Update/Add a parameter in the SystemParams Table
     */
    public static void updateSyMParameter(String paramName, String paramValue){
        // Delegates with the cached persistence selected, so the insert or update goes through
        // CommonUtil's persistence object.
        updateSyMParameter("SystemParams",paramName,paramValue,true);
    }
    
    /**
     * The alert table shares the generic insert-or-update path, because it has the same PARAM_NAME
     * and PARAM_VALUE columns.
     */
    public static void updateAlertParameter(String paramName, String paramValue){
        updateSyMParameter("AUDAlertParams",paramName,paramValue,true);
    }


    /**
     * Delegates to the three-argument overload, which behaves like the four-argument
     * updateSyMParameter with the cached persistence fixed.
     */
    public static void updateDashboardParameter(String paramName, String paramValue) {
        updateDashboardParameter("AUDDashboardParams", paramName, paramValue);
    }
    
      /**
       * Delegates to the table-taking overload with the disk-space monitor table name fixed.
       */
      public static void updateDiskSpaceMonitorParameter(String paramName, String paramValue) {
        updateDiskSpaceMonitorParameter("AUDDiskSpaceMonitorParams", paramName, paramValue);
    }

    /**
     * Writes AUDFileServerParams through the generic updater, the table read by
     * getFileSyMParameter.
     */
    public static void updateFileSyMParameter(String paramName, String paramValue){
        updateSyMParameter("AUDFileServerParams",paramName,paramValue,true);

    }
    
    /**
     * Insert-or-update keyed on PARAM_NAME: the read always goes through CommonUtil's persistence
     * and only the write is switched by useCachedPersistence between that object and DataAccess.
     * Failures are logged and swallowed, so callers get no signal that nothing was stored.
     */
    public static void updateSyMParameter(String tableName, String paramName, String paramValue,Boolean  useCachedPersistence){
        try {
            Column col = Column.getColumn(tableName, "PARAM_NAME");
            Criteria criteria = new Criteria(col, paramName, 0);
            DataObject symParamDO = CommonUtil.getPersistence().get(tableName,criteria);
            if(symParamDO.isEmpty()){
                // No row matched, so the new row is added to the empty DataObject the query
                // returned and that whole object is inserted.
                Row symParamRow=new Row(tableName);
                symParamRow.set("PARAM_NAME",paramName);
                symParamRow.set("PARAM_VALUE",paramValue);
                symParamDO.addRow(symParamRow);
                if(useCachedPersistence){
                    CommonUtil.getPersistence().add(symParamDO);
                }
                else{
                    DataAccess.add(symParamDO);
                }
                logger.log(Level.INFO,"Parameter added in DB:- param name: "+paramName+"  param value: "+paramValue+" in table "+tableName);
            }
            else{
                // Only the first matching row gets the new value; any further rows with the same
                // PARAM_NAME keep their old values.
                Row symParamRow= symParamDO.getFirstRow(tableName);
                symParamRow.set("PARAM_VALUE",paramValue);
                symParamDO.updateRow(symParamRow);
                if(useCachedPersistence){
                    CommonUtil.getPersistence().update(symParamDO);
                }
                else{
                    DataAccess.update(symParamDO);
                }
                logger.log(Level.INFO,"Parameter updated in DB:- param name: "+paramName+"  param value: "+paramValue+" in table "+tableName);
            }
        }catch(Exception ex){
            logger.log(Level.WARNING, "Caught exception while updating Parameter:"+paramName+" in DB.", ex);
        }
    }

      /**
       * Same insert-or-update as the four-argument updateSyMParameter with the cached persistence
       * fixed; it accepts any table name that has PARAM_NAME and PARAM_VALUE columns, and errors
       * are logged and swallowed.
       */
      public static void updateDashboardParameter(String tableName, String paramName, String paramValue) {
        try {
            Column col = Column.getColumn(tableName, "PARAM_NAME");
            Criteria criteria = new Criteria(col, paramName, 0);
            DataObject dashboardParamDO = CommonUtil.getPersistence().get(tableName,criteria);
            if(dashboardParamDO.isEmpty()){
                 Row dashboardParamRow=new Row(tableName);
                 dashboardParamRow.set("PARAM_NAME",paramName);
                 dashboardParamRow.set("PARAM_VALUE",paramValue);
                 dashboardParamDO.addRow(dashboardParamRow);
                 CommonUtil.getPersistence().add(dashboardParamDO);
                 logger.log(Level.INFO,"Parameter added in DB:- param name: "+paramName+"  param value: "+paramValue+" in table "+tableName);
             }
             else{
                 Row dashboardParamRow= dashboardParamDO.getFirstRow(tableName);
                 dashboardParamRow.set("PARAM_VALUE",paramValue);
                 dashboardParamDO.updateRow(dashboardParamRow);
                 CommonUtil.getPersistence().update(dashboardParamDO);
                 logger.log(Level.INFO,"Parameter updated in DB:- param name: "+paramName+"  param value: "+paramValue+" in table "+tableName);
             }
        }catch(Exception ex){
            logger.log(Level.WARNING, "Caught exception while updating Parameter:"+paramName+" in DB.", ex);
        }
    }
      
        /**
         * Identical insert-or-update logic to updateDashboardParameter, called with the disk-space
         * monitor table by the two-argument overload.
         */
        public static void updateDiskSpaceMonitorParameter(String tableName, String paramName, String paramValue) {
        try {
            Column col = Column.getColumn(tableName, "PARAM_NAME");
            Criteria criteria = new Criteria(col, paramName, 0);
            DataObject diskSpaceMonitorParamDO = CommonUtil.getPersistence().get(tableName,criteria);
            if(diskSpaceMonitorParamDO.isEmpty()){
                 Row diskSpaceMonitorParamRow=new Row(tableName);
                 diskSpaceMonitorParamRow.set("PARAM_NAME",paramName);
                 diskSpaceMonitorParamRow.set("PARAM_VALUE",paramValue);
                 diskSpaceMonitorParamDO.addRow(diskSpaceMonitorParamRow);
                 CommonUtil.getPersistence().add(diskSpaceMonitorParamDO);
                 logger.log(Level.INFO,"Parameter added in DB:- param name: "+paramName+"  param value: "+paramValue+" in table "+tableName);
             }
             else{
                 Row diskSpaceMonitorParamRow= diskSpaceMonitorParamDO.getFirstRow(tableName);
                 diskSpaceMonitorParamRow.set("PARAM_VALUE",paramValue);
                 diskSpaceMonitorParamDO.updateRow(diskSpaceMonitorParamRow);
                 CommonUtil.getPersistence().update(diskSpaceMonitorParamDO);
                 logger.log(Level.INFO,"Parameter updated in DB:- param name: "+paramName+"  param value: "+paramValue+" in table "+tableName);
             }
        }catch(Exception ex){
            logger.log(Level.WARNING, "Caught exception while updating Parameter:"+paramName+" in DB.", ex);
        }
    }
    /*
    *Returns UserAccount Row with the UserAccountId specified
    */
    public static Row getUserAccountSettings(Long userAccId) throws Exception{
        // Returns null when no UserSettings row has this account id; a lookup failure is logged
        // and replaced by a generic Exception, so callers must handle both outcomes.
        try {
            String tableName = "UserSettings";
            Column col = Column.getColumn(tableName, "USER_ACCOUNT_ID");
            Criteria criteria = new Criteria(col, userAccId, 0);
            DataObject settingsDO = CommonUtil.getPersistence().get(tableName,criteria);
            Row userAccRow = null;
            if(!settingsDO.isEmpty()){
                userAccRow = settingsDO.getRow(tableName);
            }
            return userAccRow;
        }
        catch(Exception ex){
            logger.log(Level.WARNING, "Caught exception while retrieving user settings for user account id: "+userAccId, ex);
            throw new Exception("Exception while retrieving user settings");
        }
    }
   /*
    *Adds or updates the Row with the UserAccountId specified
    */
    public static Row addOrUpdateUserAccountSettings(Row userAccRow) throws Exception{
        // Looks up by the row's own USER_ACCOUNT_ID, so the caller must set that column before
        // calling; a null row makes the get call throw, which surfaces as the generic Exception
        // below.
        try {
            String tableName = "UserSettings";
            Column col = Column.getColumn(tableName, "USER_ACCOUNT_ID");
            Criteria criteria = new Criteria(col, userAccRow.get("USER_ACCOUNT_ID"), 0);
            DataObject settingsDO = CommonUtil.getPersistence().get(tableName,criteria);
            if(settingsDO.isEmpty()){
                // Insert path: the caller's row is stored and returned unchanged.
                settingsDO.addRow(userAccRow);
                CommonUtil.getPersistence().add(settingsDO);
                logger.log(Level.FINEST, "Adding User Account Settings: "+userAccRow);
            }
            else{
                // Update path: the caller's row replaces the stored one and the row returned is
                // the one read back from the DataObject that update returns, not the caller's
                // instance.
                settingsDO.updateRow(userAccRow);
                settingsDO = CommonUtil.getPersistence().update(settingsDO);
                userAccRow = settingsDO.getRow(tableName);
                logger.log(Level.FINER, "Updating User Account Settings: "+userAccRow);
            }
            return userAccRow;
        }
        catch(Exception ex){
            logger.log(Level.WARNING, "Caught exception while add/update user account settings: "+userAccRow, ex);
            throw new Exception("Exception while add/update user account settings");
        }
    }
    public static Properties getLanguageList() throws Exception
    {
    	// Two parallel lists are filled from ADSMLanguageList so that index i in "label" and index
    	// i in "value" describe the same language.
    	Properties language = new Properties();
    	String Label = null;
    	String Value = null;
    	ArrayList labelList = new ArrayList();
    	ArrayList valueList = new ArrayList();
    	
    	try
    	{		
        	logger.log(Level.INFO, "getting language list");
           	// The table is read with a null row argument and every row it returns is iterated.
           	DataObject languageDo = CommonUtil.getPersistence().get("ADSMLanguageList", (Row)null);
        	Iterator iterator  = languageDo.getRows("ADSMLanguageList");
    		while(iterator.hasNext()) {
    			Row row = (Row) iterator.next();
    				Label = (String)row.get("Language_Label");
    				labelList.add(Label);				
    				Value = (String)row.get("Language_Value");				
    				valueList.add(Value);
    		}
    	}catch (Exception ex)
    	{
            // On failure the lists keep whatever rows were read before the exception, and the
            // method still returns normally with that partial result.
            logger.log(Level.INFO, "caught exception while retrieving language list:");
            ex.printStackTrace();    		
        }
        // The values are ArrayList objects, not strings, so callers must use get;
        // Properties.getProperty returns null for non-String values.
        language.put("label", labelList);
        language.put("value", valueList);
	    return language;
    }
    
    
    /*
     * Gets the configured language settings for the UI.
     */
    public static Properties getLanguageSettings() throws Exception
    {
    	// Empty Properties come back when the table has no row or the read fails; otherwise
    	// "language" holds Language_Country and "lcid" holds LocaleID as a decimal string, so a
    	// stored 12345 becomes "12345".
    	Properties langSettings = new Properties();
    	
    	
    	try
    	{		
        	logger.log(Level.INFO, "getting language settings");
           	DataObject DO = CommonUtil.getPersistence().get("ADSMLanguageSettings", (Row)null);
           	
           	if(!DO.isEmpty())
           	{
           		// setlocaleid keeps this table to one row, so reading a single row here picks up
           		// the current setting.
           		Row row = DO.getRow("ADSMLanguageSettings");
           		String language = (String) row.get("Language_Country");
           		String lcid = ((Long) row.get("LocaleID")).toString();
           		
           		langSettings.put("language", language);
           		langSettings.put("lcid", lcid);
           	}
    	}catch (Exception ex)
    	{
            logger.log(Level.INFO, "caught exception while retrieving language settings:");
            ex.printStackTrace();    		
        }
        
	    return langSettings;
    }
    
   
    /*
     * Changes the language settings on the UI.
     */
    public static void changeLanguageSettings(String language) throws Exception {
    	
    	/*
    	 * if the configured language is System_Default (or not given),
    	 * get the corresponding lcid value and set it.
    	 */
   	   	if((language == null) || (language.equalsIgnoreCase("System_Default")))
    	{
    		// A null language or System_Default in any case stores the system default locale id
    		// under the label System_Default; this branch runs outside the try, but both methods
    		// it calls catch their own errors.
    		logger.log(Level.INFO, "changing languagesettings with default lcid");
    		long defaultlcid = getSystemDefaultLocaleID();
    		setlocaleid("System_Default",defaultlcid);	    	   		
    	}
    	else
    	{
	    	try
	    	{
	    		logger.log(Level.INFO, "changing languagesettings with configured lcid: "+language);
	    		
	    		// A tag with a hyphen is split at the first hyphen into a primary part and a
	    		// region part, each looked up in its own table for an id string; for example
	    		// "ab-CD" gives lang "ab" and reg "CD".
	    		if(language.contains("-"))
	    		{
		    		// splitting the language and region.
		    		int pos = language.indexOf('-');
		    		String lang = language.substring(0, pos);
		    		// Everything after the first hyphen becomes the region, so "ab-CD-EF" gives
		    		// region "CD-EF", which must then exist as a language value in
		    		// ADSMSubLanguageList.
		    		String reg = language.substring(pos+1, language.length());
		    		logger.log(Level.INFO, "language settings are lang: "+lang+"reg"+reg);
		    		
		    		
		    		// getting the corresponding id's of language and region.
		    		String langid = getlanguageid("ADSMPrimaryLanguageList",lang);
		    		// If either lookup finds no row it returns null, Integer.parseInt then throws
		    		// in the log line below, and the catch logs it without storing anything,
		    		// leaving the previous language setting in place.
		    		String regid = getlanguageid("ADSMSubLanguageList",reg);
		    		
		    		logger.log(Level.INFO, "language settings ids are : "+langid+"reg"+regid);
		    		
		    		// converting the id's to int.
		    		logger.log(Level.INFO, "converting language settings ids to integer: "+Integer.parseInt(langid, 16)+"reg"+Integer.parseInt(regid, 16));
		    		// The ids are parsed as base 16 before being combined, so an id string of "0a"
		    		// becomes 10 and "1f" becomes 31.
		    		long lcid = ADHandler.getLocaleID(Integer.parseInt(langid, 16), Integer.parseInt(regid, 16));
		    		
		    		logger.log(Level.INFO, "the lcid is : "+lcid);
		    		//setting the lcid in a table in adsm. 
		    		setlocaleid(language,lcid);
	    		}
	    		else
	    		{
	    			// language without a region: the region id is set to 1.
	    			
	    			// getting the corresponding id of primarylanguage.
		    		String langregid = getlanguageid("ADSMPrimaryLanguageList",language);
		    		
		    		logger.log(Level.INFO, "language settings ids are : "+langregid);
		    		
		    		// converting the primary language id to int.
		    		logger.log(Level.INFO, "converting language settings ids to integer: "+Integer.parseInt(langregid, 16));
		    		// A language without a region part is combined with a fixed region value of 1.
		    		long langreglcid = ADHandler.getLocaleID(Integer.parseInt(langregid, 16), 1);
		    		
		    		logger.log(Level.INFO, "the lcid is : "+langreglcid);
		    			
		    		setlocaleid(language,langreglcid);
	    		}
	    	}
	    	catch (Exception ex)
	    	{
	            logger.log(Level.WARNING, "caught exception while changing language settings: "+language, ex);
	            ex.printStackTrace();    		
	        }	    	
	
    	}

    }
 
  /*
   * Gets the system default lcid.
   */
    public static long getSystemDefaultLocaleID()
    {
		// Asks ADHandler.getLocaleID for both ids set to 0; if that throws, the initial 0 is
		// returned instead and setlocaleid would store 0.
		long lcid = 0;
		try {
			lcid = ADHandler.getLocaleID(0,0);
			logger.log(Level.INFO, "the system default lcid is : "+lcid);
			return lcid;
		} catch (Exception e)
		{
			e.printStackTrace();
			return lcid;
		}
    }
    
    /**
     * Looks up tablename on its "language" column and returns the "id" value of the first match;
     * returns null both when nothing matches and when the lookup throws, the error being only
     * printed.
     */
    public static String getlanguageid(String tablename, String key) {
        String paramvalue = null;
        try {
            Column col = Column.getColumn(tablename, "language");
            Criteria criteria = new Criteria(col, key, 0);
            DataObject sharefolderdo = CommonUtil.getPersistence().get(tablename, criteria);
            if (sharefolderdo.isEmpty()) {
                return null;
            }
            Row sfrow = sharefolderdo.getFirstRow(tablename);
            paramvalue = (String)sfrow.get("id");
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return paramvalue;
    }
 
    
    /**
     * Keeps ADSMLanguageSettings at a single row: every existing row is deleted and committed
     * first, then a row with the label and locale id is added and inserted. Errors are printed and
     * swallowed; if the delete commits but the insert fails, the table is left empty and
     * getLanguageSettings returns empty Properties.
     */
    public static void setlocaleid(String key, long value) {
        try {
        	logger.log(Level.INFO, "starts updating the language in db");
            Criteria criteria = null;
            // A null criteria reads the whole table, which is what the delete below needs to
            // remove every previous setting.
            DataObject dataobj = CommonUtil.getPersistence().get("ADSMLanguageSettings", criteria);
            if (!dataobj.isEmpty()) {
            	 logger.log(Level.INFO, "the table adsmlanguagesettings is not empty");
                 Criteria crit=null;
                 dataobj.deleteRows("ADSMLanguageSettings",crit);
                 CommonUtil.getPersistence().update(dataobj);
              
            }
           Row r = new Row("ADSMLanguageSettings");
          r.set("Language_Country",key);
        r.set("LocaleID", Long.valueOf(value));
        // The new row is added to the same DataObject whose deleted rows were already committed by
        // the update call above.
        dataobj.addRow(r);
        CommonUtil.getPersistence().add(dataobj);
        logger.log(Level.INFO,"starts updating the language in db22");
            
           
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        
        
    }
    

    public static String getCurrentSecurityLevel() throws Exception {
        String level = null;
        try {
            // A database failure also comes back from getSyMParameter as null, so it triggers the
            // same default write.
            level = getSyMParameter("Security");
            if(level == null ){
                // The default is stored, not just returned, so later reads and getProductUrl-style
                // checks find a value in the table.
                level = "HTTP";
                updateSyMParameter("Security",level);
            }
            return level;
        }
        catch(Exception ex) {
            logger.log(Level.WARNING, "Caught exception while getting current security level. ", ex);
            throw ex;
        }
    }

    public static boolean checkSSL() throws Exception {
        boolean isEnable = false;
        String ssl = null;
        try {
            // The value must equal "true" ignoring case; any other stored text gives false, and
            // exceptions are logged and rethrown.
            ssl = getSyMParameter("SSL");
            if(ssl.equalsIgnoreCase("true")) {
               isEnable = true;
            }
            return isEnable;
        }
        catch(Exception ex) {
            logger.log(Level.WARNING, "Caught exception while checking ssl. ", ex);
            throw ex;
        }
    }

    

    public static void changeSecurityLevel(String level) throws Exception {
        // A null level is ignored without touching the database or files.
        if (level == null) {
            return;
        }
        try {
            String dblevel = getSyMParameter("SecurityLevel");
            // The stored SecurityLevel parameter is compared with the input ignoring case; when
            // they match, neither the database nor the files are changed.
            if (dblevel!=null && dblevel.equalsIgnoreCase(level)){
                logger.log(Level.INFO,"Both DB Securitylevel and input Securitylevel are same");
            }
            else{
                logger.log(Level.INFO,"Starts updating the SecurityLevel in DB");
                // The new level is written under the Security key, the one getCurrentSecurityLevel
                // reads, and only then are the files rewritten through setSecurityLevel.
                updateSyMParameter("Security", level);
                logger.log(Level.INFO,"Finished updating the SecurityLevel in DB");
                logger.log(Level.INFO,"Starts setting the SecurityLevel in File");
                setSecurityLevel(level);	
                logger.log(Level.INFO,"Finished setting the SecurityLevel in File");
                }
            }
        catch(Exception ex) {
            logger.log(Level.WARNING, "Caught exception while changing security level to: " + level, ex);
            throw ex;
        }
    }

    private static void setSecurityLevel(String level) {
        logger.log(Level.INFO, "Input Securitylevel string: " + level);
        // HTTPS adds an SSL connector to Server.xml and sets both web.xml files to CONFIDENTIAL,
        // HTTP removes the SSL connector and sets them to NONE, and any other value changes
        // nothing; matching ignores case.
        if (level == null) {
            return;
        }

         
        if (level.equalsIgnoreCase("HTTPS")){
            // The one-argument addSecurity derives the SSL port from the installed web server port
            // instead of taking one from the caller.
            addSecurity("..\\conf\\Server.xml");
            addconfidential("..\\"+webFile,"CONFIDENTIAL","..\\conf\\web.dtd");
            addconfidential("..\\"+adapWebFile,"CONFIDENTIAL","..\\conf\\web.dtd");
        }

        else if (level.equalsIgnoreCase("HTTP")){
           // removeSecurity deletes the connector named SSL, and both web.xml files have their
           // transport guarantees flipped back to NONE.
           removeSecurity("..\\conf\\Server.xml");
           addconfidential("..\\"+webFile,"NONE","..\\conf\\web.dtd");
           addconfidential("..\\"+adapWebFile,"NONE","..\\conf\\web.dtd");
        }

    }

    public static void enableSSLPort(int port) throws Exception {
		     try {
			     System.out.println("enabling SSLPort:"+port);
                 // Unlike the HTTPS branch of setSecurityLevel, the caller picks the port, and the
                 // two-argument addSecurity also points each WebServer connector's redirectPort at
                 // it.
                 addSecurity("..\\conf\\Server.xml", port);
                 addconfidential("..\\"+webFile,"CONFIDENTIAL","..\\conf\\web.dtd");
                 addconfidential("..\\"+adapWebFile,"CONFIDENTIAL","..\\conf\\web.dtd");
        }
        catch(Exception ex) {
            logger.log(Level.WARNING, "Caught exception while enableSSLPort to: " + port, ex);
            throw ex;
        }
    }

   public static void disableSSLPort() throws Exception {
		     try {
			     System.out.println("disabling SSLPort:");
             // Same file changes as the HTTP branch of setSecurityLevel; the helpers catch their
             // own exceptions, so this method does not update any database parameter.
             removeSecurity("..\\conf\\Server.xml");
             addconfidential("..\\"+webFile,"NONE","..\\conf\\web.dtd");
             addconfidential("..\\"+adapWebFile,"NONE","..\\conf\\web.dtd");
        }
        catch(Exception ex) {
            logger.log(Level.WARNING, "Caught exception while disableSSLPort: " + ex);
            throw ex;
        }
    }

	/**
	 * Two passes over the parsed Server.xml: first every Connector named WebServer under any
	 * Service gets redirectPort set to sslport, then a new SSL Connector with a fixed attribute
	 * set is appended to each direct Service child of the root. The file is rewritten only when
	 * check was set, and each call appends a connector whether or not one named SSL already
	 * exists.
	 */
	private static void addSecurity(String filePath, int sslport) {
		 try {
            logger.log(Level.INFO, "addSecurity starts");
			String fileName =filePath;
			Element rootElement=null;
			boolean check=false;
            File logFile = new File(filePath);
            Document document = SecurityUtil.getDocumentBuilder().parse(logFile);
			rootElement = document.getDocumentElement(); 
			logger.log(Level.INFO, " RootElementName:"+rootElement.getTagName());
            // getElementsByTagName searches all descendants of the root, so Services nested at any
            // depth take part in the redirectPort pass.
            NodeList nlist=rootElement.getElementsByTagName("Service");
            System.out.println("changing redirectPort");
            for(int j=0;j<nlist.getLength();j++) {
                Node nl = nlist.item(j);
            
            NodeList clist = ((Element)nl).getElementsByTagName("Connector"); 
			for(int k=0;k<clist.getLength();k++){
				Node cl = clist.item(k);
				   String nodeName=((Element) cl).getAttribute("name");
                   System.out.println("changing redirectPort nodeName:"+nodeName);
                   // DOM getAttribute returns an empty string for a missing attribute, so
                   // connectors without a name attribute are skipped by the comparison.
                   if(nodeName!=null && nodeName.equalsIgnoreCase("WebServer"))
                   {
                       System.out.println("changed redirectPort:");
                       ((Element) cl).setAttribute("redirectPort", String.valueOf(sslport));
                       check=true;
                   }
                
                }
            }
			NodeList childNodelist = rootElement.getChildNodes();
			int childNodelistlength = childNodelist.getLength();
			logger.log(Level.INFO ,"ChildNodelist \t     :"+childNodelist);
			logger.log(Level.INFO ,"ChildNodelist length  :"+childNodelistlength);
			// This pass checks only direct children of the root; whitespace text nodes between
			// elements report a name like #text and fail the Service match.
			for(int i=0;i<childNodelistlength;i++){
				Node childNode = childNodelist.item(i);
				String childNodeName = childNode.getNodeName();
				logger.log(Level.INFO,"ChildNodeName  :"+childNodeName);
				if(childNodeName.equalsIgnoreCase("Service")){	
                    logger.log(Level.INFO, "Appending the Node...");
					// Merges adjacent text nodes under the Service before the new element is
					// appended.
					childNode.normalize();
                    Element Connection = document.createElement("Connector");
                    Connection.setAttribute("port", String.valueOf(sslport));
                    Connection.setAttribute("name", "SSL");
                    Connection.setAttribute("maxThreads","150");
                    Connection.setAttribute("minSpareThreads","25");
                    Connection.setAttribute("SSLEnabled", "true");
                    Connection.setAttribute("URIEncoding","UTF-8");
                    Connection.setAttribute("maxSpareThreads","75");
                    Connection.setAttribute("enableLookups","false");
                    Connection.setAttribute("disableUploadTimeout","true");
                    Connection.setAttribute("acceptCount","100");
                    Connection.setAttribute("debug","0");
                    Connection.setAttribute("scheme","https");
                    Connection.setAttribute("secure","true");
                    Connection.setAttribute("clientAuth","false");
                    Connection.setAttribute("sslProtocol","TLS");
                    Connection.setAttribute("sslEnabledProtocols","TLSv1,TLSv1.1,TLSv1.2");
                    Connection.setAttribute("keystoreFile","./conf/server.keystore");
                    // The keystore password is written into the file as a literal attribute value;
                    // getKeyStorePassword and setKeyStorePassword later read and replace it on the
                    // connector named SSL.
                    Connection.setAttribute("keystorePass","<KEYSTORE_PASSWORD>");
                    Connection.setAttribute("connectionTimeout","20000");
                    Connection.setAttribute("ciphers","TLS_ECDHE_RSA_WITH_AES_128_CBC_SHA256,TLS_ECDHE_RSA_WITH_AES_128_CBC_SHA,TLS_ECDHE_RSA_WITH_AES_256_CBC_SHA384,TLS_ECDHE_RSA_WITH_AES_256_CBC_SHA,TLS_RSA_WITH_AES_128_CBC_SHA256,TLS_RSA_WITH_AES_128_CBC_SHA,TLS_RSA_WITH_AES_256_CBC_SHA256,TLS_RSA_WITH_AES_256_CBC_SHA");
								childNode.appendChild(Connection);
                                check=true;
                                logger.log(Level.INFO, "Appending Node Finished...");
                            }
            }
            // check becomes true as soon as any redirectPort is changed or any Service exists, so
            // the file is rewritten in almost every run where the structure matches.
            if(check) {
                writeToFile2(rootElement,fileName);
            }
            logger.log(Level.INFO, "addSecurity finished");
        }catch (Exception e) {
            e.printStackTrace();
        }   
    }


     /**
      * Same append as the two-argument form but without touching redirectPort; the port comes from
      * the installed web server port and errors are printed and swallowed.
      */
     private static void addSecurity(String filePath) {
		 try {
            logger.log(Level.INFO, "addSecurity starts");
			String fileName =filePath;
			Element rootElement=null;
			boolean check=false;
            File logFile = new File(filePath);
            Document document = SecurityUtil.getDocumentBuilder().parse(logFile);
			rootElement = document.getDocumentElement(); 
			logger.log(Level.INFO, " RootElementName:"+rootElement.getTagName());

			NodeList childNodelist = rootElement.getChildNodes();
			int childNodelistlength = childNodelist.getLength();
			logger.log(Level.INFO ,"ChildNodelist \t     :"+childNodelist);
			logger.log(Level.INFO ,"ChildNodelist length  :"+childNodelistlength);
			for(int i=0;i<childNodelistlength;i++){
				Node childNode = childNodelist.item(i);
				String childNodeName = childNode.getNodeName();
				logger.log(Level.INFO,"ChildNodeName  :"+childNodeName);
				if(childNodeName.equalsIgnoreCase("Service")){	
                    logger.log(Level.INFO, "Appending the Node...");
					childNode.normalize();
                    Element Connection = document.createElement("Connector");
                    // The install port is read for each matching Service, and 8443 - 8080 = 363 is
                    // added to it, so a web port of 8080 gives 8443 and 9090 gives 9453.
                    int webServerport=SDInstallUtil.getWebServerPort();
					int sslport = webServerport +(8443-8080);
						
                    Connection.setAttribute("port", String.valueOf(sslport));
                    Connection.setAttribute("name", "SSL");
                    Connection.setAttribute("maxThreads","150");
                    Connection.setAttribute("minSpareThreads","25");
                    
                    Connection.setAttribute("maxSpareThreads","75");
                    Connection.setAttribute("enableLookups","false");
                    Connection.setAttribute("disableUploadTimeout","true");
                    Connection.setAttribute("acceptCount","100");
                    Connection.setAttribute("debug","0");
                    Connection.setAttribute("scheme","https");
                    Connection.setAttribute("secure","true");
                    Connection.setAttribute("clientAuth","false");
                    Connection.setAttribute("sslProtocol","TLS");
                    // The attribute set differs from the two-argument form: no SSLEnabled or
                    // URIEncoding attributes, sslProtocols instead of sslEnabledProtocols, and
                    // connectionTimeout -1 instead of 20000.
                    Connection.setAttribute("sslProtocols","TLSv1,TLSv1.1,TLSv1.2");
                    Connection.setAttribute("ciphers","TLS_ECDHE_RSA_WITH_AES_128_CBC_SHA256,TLS_ECDHE_RSA_WITH_AES_128_CBC_SHA,TLS_ECDHE_RSA_WITH_AES_256_CBC_SHA384,TLS_ECDHE_RSA_WITH_AES_256_CBC_SHA,TLS_RSA_WITH_AES_128_CBC_SHA256,TLS_RSA_WITH_AES_128_CBC_SHA,TLS_RSA_WITH_AES_256_CBC_SHA256,TLS_RSA_WITH_AES_256_CBC_SHA");
                    Connection.setAttribute("keystoreFile","./conf/server.keystore");
                    Connection.setAttribute("keystorePass","<KEYSTORE_PASSWORD>");
                    Connection.setAttribute("connectionTimeout","-1");
                    childNode.appendChild(Connection);
                    
                    check=true;
                    logger.log(Level.INFO, "Appending Node Finished...");
                            
                }
            }

          if(check) {
                writeToFile2(rootElement,fileName);
            }
            logger.log(Level.INFO, "addSecurity finished");
        }catch (Exception e) {
            e.printStackTrace();
        }

				
	}

		/**
		 * Flips the text of every transport-guarantee element between NONE and CONFIDENTIAL
		 * depending on security; other values, and elements already at the target, are left alone,
		 * and the file is rewritten only when some text changed. Errors are printed and swallowed.
		 */
		private static void addconfidential(String filePath,String security,String webPath) {
            try {
            logger.log(Level.INFO, "addconfidential starts");
			String fileName =filePath;
			Element rootElement=null;
			File logFile = new File(filePath);
			boolean check=false;
			logger.log(Level.INFO, "logFileName:   "+logFile.getName());
            DocumentBuilder builder= SecurityUtil.getDocumentBuilder();
            // The resolver is installed before parsing, so any external entity the parser requests
            // while reading the file is handed to an ADMPResolver built with webPath.
            builder.setEntityResolver(new ADMPResolver(webPath));
			Document document = builder.parse(logFile);
			rootElement = document.getDocumentElement(); 
            logger.log(Level.INFO, " RootElementName:"+rootElement.getTagName());
			NodeList childNodelist = rootElement.getElementsByTagName("transport-guarantee");
			int childNodelistlength=childNodelist.getLength();
            logger.log(Level.INFO ,"ChildNodelist \t:"+childNodelist);
            logger.log(Level.INFO ,"ChildNodelist length  :"+childNodelistlength);
			for(int i=0;i<childNodelistlength;i++){
                Node childNode=childNodelist.item(i);
				String childNodeName = childNode.getNodeName();
                logger.log(Level.INFO ,"ChildNodeName    :"+childNodeName);
                // The list came from a tag-name search, so this match holds for every entry and
                // the loop visits each transport-guarantee element in document order.
                if(childNodeName.equalsIgnoreCase("transport-guarantee")){
                NodeList subChildNodelist = childNode.getChildNodes();
                int subChildNodelistlength = subChildNodelist.getLength();
                logger.log(Level.INFO, "subChildNodelist \t:"+subChildNodelist);
                logger.log(Level.INFO, "subChildNodelist length  :"+subChildNodelistlength);
                for(int j=0;j<subChildNodelistlength;j++) {
                    Node subChildNode=subChildNodelist.item(j);
                    String subChildNodeName = subChildNode.getNodeName();
                    String subChildNodeValue = subChildNode.getNodeValue();
                    logger.log(Level.INFO, "subChildNodeName    :"+subChildNodeName);
                    logger.log(Level.INFO, "subChildNodeValue   :"+subChildNodeValue);
                    // The whole text value is compared, so a value written with surrounding
                    // whitespace, such as " NONE ", does not match and is left unchanged.
                    if(security.equalsIgnoreCase("CONFIDENTIAL") && subChildNodeValue.equalsIgnoreCase("NONE")) {
						logger.log(Level.INFO, "Changing The Node value to CONFIDENTIAL...");
						subChildNode.setNodeValue("CONFIDENTIAL") ;
						check=true;
		        	}
                    else if(security.equalsIgnoreCase("NONE") && subChildNodeValue.equalsIgnoreCase("CONFIDENTIAL")) {
						logger.log(Level.INFO, "Changing The Node value to NONE...");
                        subChildNode.setNodeValue("NONE") ;
						check=true;
                    }
					 
				}
            }
            }
			if(check) {
                writeToFile2(rootElement,fileName);
            }
            logger.log(Level.INFO, "addconfidential finished");
        }catch (Exception e) {
            e.printStackTrace();
        }
    }
	
	/**
	 * Replaces the text of the first session-timeout element with sessionExpiryTime, but only when
	 * that element already has non-empty text; the caller's string is stored as given, and errors
	 * are printed and swallowed.
	 */
	public static void setSessionExpiry(String filePath,String webPath,String sessionExpiryTime) {
		try {
            logger.log(Level.INFO, "Set Session Expiry starts");
			String fileName =filePath;
			Element rootElement=null;
			File logFile = new File(filePath);
			boolean check=false;
			logger.log(Level.INFO, "logFileName:   "+logFile.getName());
            DocumentBuilder builder= SecurityUtil.getDocumentBuilder();
            builder.setEntityResolver(new ADMPResolver(webPath));
			Document document = builder.parse(logFile);
			rootElement = document.getDocumentElement(); 
            logger.log(Level.INFO, " RootElementName:"+rootElement.getTagName());
			if(!rootElement.getElementsByTagName("session-timeout").item(0).getTextContent().equals(""))
			{	
				// The new value goes into the element's first child node, which is its text node
				// when the element holds plain text.
				rootElement.getElementsByTagName("session-timeout").item(0).getChildNodes().item(0).setNodeValue(sessionExpiryTime);
				check=true;
			}
			
			if(check) {
                writeToFile2(rootElement,fileName);
            }
            logger.log(Level.INFO, "setSessionExpiry finished");
        }catch (Exception e) {
            e.printStackTrace();
        }
	}

	/**
	 * For each direct Service child of the root, removes the first Connector named SSL ignoring
	 * case and stops scanning that Service; the file is rewritten only when a connector was
	 * removed.
	 */
	private static void removeSecurity(String filePath) {
		try {
            logger.log(Level.INFO, "removeSecurity starts");
			String fileName =filePath;
			Element rootElement=null;
			boolean check=false;
            File logFile = new File(filePath);
            Document document = SecurityUtil.getDocumentBuilder().parse(logFile);
            rootElement = document.getDocumentElement();
            logger.log(Level.INFO, " Element Name:"+rootElement.getTagName());
                    
            NodeList childNodelist = rootElement.getChildNodes();
			int childNodelistlength = childNodelist.getLength();
			logger.log(Level.INFO ,"ChildNodelist \t:"+childNodelist);
            logger.log(Level.INFO ,"ChildNodelist length  :"+childNodelistlength);
            for(int i=0;i<childNodelistlength;i++){
                Node childNode=childNodelist.item(i);
                String childNodeName = childNode.getNodeName();
                logger.log(Level.INFO ,"ChildNodeName    :"+childNodeName);
                    if(childNodeName.equalsIgnoreCase("Service")){ 
                        // The search covers all descendants, but removeChild below needs the
                        // connector to be a direct child of the Service; otherwise DOM throws, the
                        // outer catch prints it and nothing is written.
                        NodeList subChildNodelist = ((Element) childNode).getElementsByTagName("Connector");
                        int subChildNodelistlength=subChildNodelist.getLength();
                        logger.log(Level.INFO,"SubChildNodelist \t:"+subChildNodelist);
                        logger.log(Level.INFO,"SubChildNodelist length  :"+subChildNodelistlength);
                        for(int j=0;j<subChildNodelistlength;j++) {
                            Node subChildNode = subChildNodelist.item(j);
                            String name=subChildNode.getNodeName();
                            logger.log(Level.INFO ,"SubChildNodeName    :"+name);
                            String subChildNodeValue = ((Element) subChildNode).getAttribute("name");
                            logger.log(Level.INFO ,"SubChildNodeValue  :"+subChildNodeValue);
                                if(subChildNodeValue.equalsIgnoreCase("SSL")){
                                logger.log(Level.INFO ,"yes Getting SSL:");
                                Node reSubChildNode = childNode.removeChild(subChildNode);
                                logger.log(Level.INFO ,"Removed NodeName :"+reSubChildNode.getNodeName());
                                check=true;
                                // Stopping after the removal matters because the NodeList is live:
                                // removing an entry shifts later indexes while j keeps counting
                                // against the old length.
                                break;
                                }
                                logger.log(Level.INFO ,"No SSl:");
                            }
                        }
                }
				
				if(check) {
                writeToFile2(rootElement,fileName);
                }
             logger.log(Level.INFO, "removeSecurity finished");
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

     /**
      * Serialises the given element with indentation and overwrites fileName through a FileWriter;
      * errors go to standard error and are swallowed, so callers cannot tell that a write failed.
      */
     public static void writeToFile2(Element rootElement,String fileName) {
    try {
            logger.log(Level.INFO, "writeToFile2 starts");
            TransformerFactory fac = TransformerFactory.newInstance();
            Transformer trans = fac.newTransformer();
            trans.setOutputProperty(OutputKeys.INDENT, "yes");
            // The source is the element itself rather than its Document, so only that element and
            // its subtree are written.
            DOMSource domSource = new DOMSource(rootElement);
            java.io.FileWriter writer = new java.io.FileWriter(new File(fileName));
            StreamResult streamResult = new StreamResult(writer);
            trans.transform(domSource, streamResult);
            if(writer!=null)
            {
			writer.flush();
		    writer.close();
            }
            logger.log(Level.INFO, "writeToFile2 Finished");
         }
        catch(Exception ex){
            System.err.println("Exception while writing file "+ex);
            ex.printStackTrace();
        } 

   } 

   public static String getCurrentLogLevel() throws Exception {
        String level = null;
        try {
            // A database failure also surfaces as null here, which stores and returns the NORMAL
            // default.
            level = getSyMParameter("LogLevel");
            if(level == null ){
                level = "NORMAL";
                updateSyMParameter("LogLevel",level);
            }
            return level;
        }
        catch(Exception ex) {
            logger.log(Level.WARNING, "Caught exception while getting current log level. ", ex);
            throw ex;
        }
    }

   public static void changeLogLevel(String level) throws Exception {
        // A null level is ignored, leaving both the runtime loggers and the stored parameter as
        // they were.
        if (level == null) {
            return;
        }
        try {
            //Setting the log level in RunTime
            logger.log(Level.INFO,"Starts setting the LogLevel");
            // Runtime loggers change before the database; an unknown level makes Level.parse throw
            // inside setLogLevel, which reaches the catch below, so the stored LogLevel is not
            // updated.
            setLogLevel(level);
            logger.log(Level.INFO,"Finished setting the LogLevel");

            //Setting the log level in DB
            logger.log(Level.INFO,"Starts updating the LogLevel in DB");
            String dblevel = getSyMParameter("LogLevel");
            // The database is written only when the stored value differs from the input ignoring
            // case, or no value was stored.
            if (dblevel!=null && dblevel.equalsIgnoreCase(level)){
                logger.log(Level.INFO,"Both DB Loglevel and input Loglevel are same");
            }
            else{ 
                updateSyMParameter("LogLevel", level);
            }
            logger.log(Level.INFO,"Finished updating the LogLevel in DB");

            logger.log(Level.INFO,"Starts setting the FileLogLevel");
            logger.log(Level.INFO,"Finished setting the FileLogLevel");
        }
        catch(Exception ex) {
            logger.log(Level.WARNING, "Caught exception while changing log level to: " + level, ex);
            throw ex;
        }
    }
    // The function is only for RunTime
    private static void setLogLevel(String level) {
        logger.log(Level.INFO, "Input loglevel string: " + level);
        if (level == null) {
            return;
        }
        // NORMAL maps to INFO, DEBUG maps to ALL
        if (level.equalsIgnoreCase("NORMAL")) {
            level = "INFO";
        } else if (level.equalsIgnoreCase("DEBUG")) {
            level = "ALL";
        }
        String changedLoggers = "";
        List loggerNames = new ArrayList();
        loggerNames.add("ADSMLogger");
        loggerNames.add("ADMangLogger");
        loggerNames.add("DelegLogger");
        loggerNames.add("EventLogger");
        loggerNames.add("ReportLogger");
        loggerNames.add("com.adventnet");
        logger.log(Level.INFO, "LoggerNames are: " + loggerNames);
        if (loggerNames != null && level != null) {
            Level l = Level.parse(level);
            int lsize = loggerNames.size();
            for (int j = 0; j < lsize; j++) {
                String loggerName = (String) loggerNames.get(j);
                try {
                    // Each logger is set independently, so a failure on one is printed and the
                    // remaining names are still changed.
                    LoggerUtil.setLoggerLevel(loggerName, l, true);
                } catch (Exception exp) {
                    exp.printStackTrace();
                }
            }
        }
    }
    
    /**
     * Applies the same NORMAL and DEBUG mapping as setLogLevel, then edits logging.xml through the
     * shared fields, so getFileElement must run before setFileElement.
     */
    private static void setFileLogLevel(String level) {
        logger.log(Level.INFO, "Input loglevel string: " + level);
        if (level == null) {
            return;
        }
        // NORMAL maps to INFO, DEBUG maps to ALL
        if (level.equalsIgnoreCase("NORMAL")) {
            level = "INFO";
        } else if (level.equalsIgnoreCase("DEBUG")) {
            level = "ALL";
        }
        String loggerFile = "..\\conf\\logging.xml";
        // If parsing fails, getFileElement only prints a message, and setFileElement then works on
        // whatever rootElement already held.
        getFileElement(loggerFile);
        setFileElement(level);           
    }
    /* Parses the given file and keeps its root element and path in the shared fields */
    private static void getFileElement(String filePath) {
            
                    logger.log(Level.INFO,"getFileElement starts");
                    try {
                        // fileName is set before parsing, so it changes even when the parse fails
                        // and rootElement keeps its earlier value.
                        fileName=filePath;    
                        File logFile = new File(filePath);
                        Document document = SecurityUtil.getDocumentBuilder().parse(logFile);
                        rootElement = document.getDocumentElement(); 
                        logger.log(Level.INFO, " Element Name:"+rootElement.getTagName());
                    }catch (Exception e) {
                        System.out.println(" Error reading/parsing file "+filePath);
                    }
                  logger.log(Level.INFO,"getFileElement finished");
      }

       private static void setFileElement(String level) {
         // Sets logger_level on every Logger element anywhere in the tree whose loggername matches
         // one of these five names ignoring case, and writes the file only if at least one
         // matched; the sixth name that setLogLevel uses is not in this list.
         String loggerNames[] = {"ADSMLogger","ADMangLogger","DelegLogger","EventLogger","ReportLogger"};
           boolean result=false;
           // The log line shows only the first three of the five names.
           logger.log(Level.INFO,"setFileElement starts with level"+level+"for loggerNames"+loggerNames[0]+loggerNames[1]+loggerNames[2]);
           NodeList ndlist = rootElement.getElementsByTagName("Logger");
           logger.log(Level.INFO,"NodeList \t:"+ndlist);
           logger.log(Level.INFO,"NodeList length  :"+ndlist.getLength());
           for(int k = 0; k < ndlist.getLength(); k++) {
               Node nd = ndlist.item(k);
               logger.log(Level.INFO ,"NodeName    :"+nd.getNodeName());
               String loggerName  = ((Element) nd).getAttribute("loggername");
               logger.log(Level.INFO ,"loggerName  :"+loggerName);
               String loggerLevel  = ((Element) nd).getAttribute("logger_level");
               logger.log(Level.INFO ,"loggerLevel :"+loggerLevel);
               for(int i =0;i<loggerNames.length;i++) {
                   if(loggerName.equalsIgnoreCase(loggerNames[i])){
                       logger.log(Level.INFO ,"LoggerName Matched:");
                       ((Element) nd).setAttribute("logger_level",level);
                       logger.log(Level.INFO ,"AfterSet loggerLevel  :"+((Element) nd).getAttribute("logger_level"));
                       result=true;
                   }
               }
            }
            logger.log(Level.INFO,"setFileElements finished");
            if(result) {
                writeToFile();
            }
        } 

    /**
     * Same serialisation as writeToFile2, but from the shared rootElement to the shared fileName
     * set by getFileElement.
     */
    private static void writeToFile()  {

       try{ 
         TransformerFactory fac = TransformerFactory.newInstance();

        Transformer trans = fac.newTransformer();

        trans.setOutputProperty(OutputKeys.INDENT, "yes");

        DOMSource domSource = new DOMSource(rootElement);

        java.io.FileWriter writer = new java.io.FileWriter(new File(fileName));

        StreamResult streamResult = new StreamResult(writer);

        trans.transform(domSource, streamResult);
		
		if(writer!=null)
		{
			writer.flush();
		    writer.close();
		}
    
 }
        catch(Exception ex){
            System.err.println("Exception while writing file "+ex);
            ex.printStackTrace();
 
        } 

   }
   
   public static void loadPortValues() {
		try{
            // If the SSL lookup throws after the HTTP lookup succeeded, httpPort is updated while
            // sslPort keeps its previous value.
            httpPort = SDInstallUtil.getWebServerPort();
            sslPort = SDInstallUtil.getSSLPort();
        }catch(Exception e)  {
            e.printStackTrace();
        }
    }
   
      /**
       * Reads the SSL flag and the install ports live instead of using the cached fields; for
       * example, with SSL enabled and an SSL port of 8443 the result is "https", "://", the
       * canonical host name, ":8443" and a trailing slash.
       */
      public static String getProductUrl()throws Exception {
        String httpUrl="";
        String currentSecurityLevel="http";
        Integer portNumber = SDInstallUtil.getWebServerPort();
        // Host-name resolution and checkSSL may both throw, and either exception propagates to the
        // caller.
        String hostName=InetAddress.getLocalHost().getCanonicalHostName();
        boolean enableSSL=checkSSL();
        if(enableSSL) {
            portNumber=SDInstallUtil.getSSLPort();
            currentSecurityLevel="https";
        }
        httpUrl=currentSecurityLevel+"://"+hostName+":"+portNumber.toString()+"/";
        return httpUrl;
    }
 
   /**
    * Returns the value cached by loadPortValues, which is -1 if the lookup failed.
    */
   public static int getWebServerPort() {
        return httpPort;
    }


    /**
     * Returns the SSL port cached by loadPortValues, -1 if that lookup failed before assigning it.
     */
    public static int getSSLPort() {
        return sslPort;
    }
    
	public static void addconfidential(){
		// Uses the paths without the ..\\ prefix, so they resolve against the working directory
		// itself.
		addconfidential(webFile,"CONFIDENTIAL","conf\\web.dtd");
		addconfidential(adapWebFile,"CONFIDENTIAL","conf\\web.dtd");
	}

	public static void setGraphValue(String graphValue){
      try {
        // Updates the existing ExportReport row only; no row is inserted here.
        Criteria crit = new Criteria(Column.getColumn("SystemParams", "PARAM_NAME"), "ExportReport", 0);
        DataObject dobj = CommonUtil.getPersistence().get("SystemParams", crit);
        Row row = dobj.getFirstRow("SystemParams");
        row.set("PARAM_VALUE", graphValue);
        dobj.updateRow(row);
        CommonUtil.getPersistence().update(dobj);
        // The in-memory flag changes only after the database update succeeds, because any
        // exception skips this assignment and leaves the previous flag.
        ADSMPersUtil.graphValue = graphValue.equalsIgnoreCase("graph");
      }
       catch (Exception ex) {
        ex.printStackTrace();
      }
    }

	public static boolean getGraphValue(){
      try {
        Criteria crit = new Criteria(Column.getColumn("SystemParams", "PARAM_NAME"), "ExportReport", 0);
        DataObject dObj = CommonUtil.getPersistence().get("SystemParams", crit);
        Row row = dObj.getFirstRow("SystemParams");
		String reportFormat = (String)row.get("PARAM_VALUE");
        // On failure the field keeps its prior value, false at class load, and that value is
        // returned.
        graphValue = reportFormat.equalsIgnoreCase("graph");
      }
       catch (Exception ex) {
        ex.printStackTrace();
      }
      return graphValue;
		
	}

	 public static Properties getLocaleSettings() throws Exception
    {
    	Properties localeSettings = new Properties();
    	String Label = null;
    	Long Value = null;
    	ArrayList labelList = new ArrayList();
    	ArrayList valueList = new ArrayList();
    	
    	try
    	{		
        	// Reads all columns of every LocaleDetails row, sorted on LOCALE_ID with the ascending
        	// flag set.
        	SelectQueryImpl sq=new SelectQueryImpl(Table.getTable("LocaleDetails"));
            sq.addSelectColumn(Column.getColumn("LocaleDetails", "*"));
            sq.setCriteria((Criteria)null);
            sq.addSortColumn(new SortColumn(Column.getColumn("LocaleDetails", "LOCALE_ID"), true));
            DataObject dataObject =  CommonUtil.getPersistence().get(sq);	
        	Iterator iter = dataObject.getRows("LocaleDetails");
    		while(iter.hasNext()) {
    			Row row = (Row) iter.next();
    				Label = (String)row.get("LOCALE_DISPLAY");
    				Value = (Long)row.get("LOCALE_ID");
    				// Rows without a LOCALE_DISPLAY are skipped entirely, so the two lists stay
    				// aligned index by index.
    				if(Label != null) { 
    					labelList.add(Label);				
    					valueList.add(Value);
    				}
    		}
    	}catch (Exception e)
    	{
    		e.printStackTrace();    		
        }        
        // As in getLanguageList the values are lists, so callers must read them with get; on
        // failure the lists hold whatever was read before the exception.
        localeSettings.put("labelList", labelList);
        localeSettings.put("valueList", valueList);
	    	
		return localeSettings;
    }
	
	public static void changeUsageStats(String stats) throws Exception {
        if (stats == null) {
            return;
        }
        try {
	  // DISABLE and ENABLE, ignoring case, switch METrack; any other non-null value only produces
	  // the log line below.
	  if(stats.equalsIgnoreCase("DISABLE")){
	  //Usage Statistics of Product Disabled.
		METrack.disable();
	  }
	  else if(stats.equalsIgnoreCase("ENABLE")){
	  //Usage Statistics of Product Enabled.
	   	METrack.enable();
	  }
            logger.log(Level.INFO,"Finished setting the Usage Stats to "+stats);
        }
        catch(Exception ex) {
            logger.log(Level.WARNING, "Caught exception while changing usage stats to: " + stats, ex);
            throw ex;
        }
    }
   
	public  static String getEncryptedKeyStorePassword(){
		// The literal is the fallback returned when the table is empty, the first SystemUtility
		// row has no value or an empty one, or the read fails.
		String keystorePass="<KEYSTORE_PASSWORD>";
		try{
			DataObject keyStoreDO=CommonUtil.getPersistence().get("SystemUtility", (Criteria)null);
			if(!keyStoreDO.isEmpty())
			{
				Row row = keyStoreDO.getFirstRow("SystemUtility");
				String keystorePassFromDB=(String) row.get("KEYSTORE_PASSWORD");
				if((keystorePassFromDB != null) && (keystorePassFromDB.length() != 0))
				{
					keystorePass=keystorePassFromDB;
				}
			}
		}
		catch(Exception ex) {
            logger.log(Level.WARNING, "Caught exception while retrieving the keystore password", ex);
        }
		return keystorePass;
	}

	/**
	 * Returns keystorePass from the first Connector named SSL found in a direct Service child of
	 * the root; null when none exists or parsing fails. A missing attribute on that connector
	 * yields an empty string, not null.
	 */
	public static String getKeyStorePassword(String filePath) {
        try {
            logger.log(Level.INFO,"getting keystorePass");
            String fileName =filePath;
            Element rootElement=null;
            boolean check=false;
            File logFile = new File(filePath);
            Document document = SecurityUtil.getDocumentBuilder().parse(logFile);
            rootElement = document.getDocumentElement();
            logger.log(Level.INFO, " Element Name:"+rootElement.getTagName());
                // loop over the child nodes of the root element
                    NodeList childNodelist = rootElement.getChildNodes();
                    int childNodelistlength=childNodelist.getLength();
                    logger.log(Level.INFO ,"ChildNodelist    :"+childNodelist);
                    logger.log(Level.INFO ,"ChildNodelist length  :"+childNodelistlength);
                    for(int i=0;i<childNodelistlength;i++){
                    Node childNode=childNodelist.item(i);
                    String childNodeName = childNode.getNodeName();
                    if(childNodeName.equalsIgnoreCase("Service")){
                          // loop over the Connector nodes of the Service
                                NodeList subChildNodelist = ((Element) childNode).getElementsByTagName("Connector");
                                int subChildNodelistlength=subChildNodelist.getLength();
                                logger.log(Level.INFO,"SubChildNodelist     :"+subChildNodelist);
                                logger.log(Level.INFO,"SubChildNodelist length  :"+subChildNodelistlength);
                                for(int j=0;j<subChildNodelistlength;j++) {

                                    Node subChildNode = subChildNodelist.item(j);
                                    String subChildNodeValue = ((Element) subChildNode).getAttribute("name");
                                    String pass=((Element) subChildNode).getAttribute("keystorePass");
                           
                                    if(subChildNodeValue.equalsIgnoreCase("SSL")){
                                     logger.log(Level.INFO ,"Inside SSL Connector");
                                     return pass;
                                   }
                              }
                        }
                    }
                     
        }catch (Exception e) {
            e.printStackTrace();
			return null;
        }
			  return null;
    }

	/**
	 * Sets keystorePass on every Connector named SSL in every direct Service child, then rewrites
	 * the file if at least one was found; errors are printed and swallowed.
	 */
	public static void setKeyStorePassword(String filePath,String keystorePassword) {
      try {
            logger.log(Level.INFO,"change keystorePass starts");
            String fileName =filePath;
            Element rootElement=null;
            boolean check=false;
            File logFile = new File(filePath);
            Document document = SecurityUtil.getDocumentBuilder().parse(logFile);
            rootElement = document.getDocumentElement();
            logger.log(Level.INFO, " Element Name:"+rootElement.getTagName());
                
                    NodeList childNodelist = rootElement.getChildNodes();
                    int childNodelistlength=childNodelist.getLength();
                    logger.log(Level.INFO ,"ChildNodelist    :"+childNodelist);
                    logger.log(Level.INFO ,"ChildNodelist length  :"+childNodelistlength);
                    for(int i=0;i<childNodelistlength;i++){
                    Node childNode=childNodelist.item(i);
                     String childNodeName = childNode.getNodeName();
                     if(childNodeName.equalsIgnoreCase("Service")){ 
                     
                                NodeList subChildNodelist = ((Element) childNode).getElementsByTagName("Connector");
                                int subChildNodelistlength=subChildNodelist.getLength();
                                logger.log(Level.INFO,"SubChildNodelist     :"+subChildNodelist);
                                logger.log(Level.INFO,"SubChildNodelist length  :"+subChildNodelistlength);
                                for(int j=0;j<subChildNodelistlength;j++) {
                                    Node subChildNode = subChildNodelist.item(j);
                                    String subChildNodeValue = ((Element) subChildNode).getAttribute("name");
                           
                                    if(subChildNodeValue.equalsIgnoreCase("SSL")){
                                    logger.log(Level.INFO ,"Inside SSL Connector");
                                    check=true;
                                    ((Element) subChildNode).setAttribute("keystorePass",keystorePassword);
                                    
                                    }
                                    else {
                                    logger.log(Level.INFO,"");
                                    }
                                }
                            }
                    }
                    if(check) {
						writeToFile2(rootElement,fileName);
                            }
                logger.log(Level.INFO, "change keystorePass finished");
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

	public static void setEncryptedKeyStorePassword(String keystorePassword){
		try{
			DataObject keyStoreDO=CommonUtil.getPersistence().get("SystemUtility", (Criteria)null);
			// Only an existing first row is updated; with an empty SystemUtility table nothing is
			// stored and no error is reported.
			if(!keyStoreDO.isEmpty()){
				Row row = keyStoreDO.getFirstRow("SystemUtility");
				row.set("KEYSTORE_PASSWORD", keystorePassword);
				keyStoreDO.updateRow(row);
				CommonUtil.getPersistence().update(keyStoreDO);
			}				
		}
		catch(Exception ex) {
			logger.log(Level.WARNING, "Caught exception while retrieving the keystore password", ex);
		}
	}

	public static boolean checkSSLEnabled() throws Exception {
		// Same result and exception behaviour as checkSSL, which it calls directly.
		return checkSSL();
	}

	/*
	 *Mail server settings with string values, the account under MAIL_SERVER_USER and MAIL_SERVER_PWD
	 */
	public static Properties getMailServerSettings() {
		// Copies every entry as its String.valueOf form, so non-string settings become strings,
		// for example an Integer 25 becomes "25"; USER_NAME and PASSWORD are then duplicated under
		// the MAIL_SERVER keys, defaulting to empty strings when absent.
		Properties settings = MailServerUtil.getMailServerSettings();
		Properties mailConfig = new Properties();
		for (Object key : settings.keySet()) {
			mailConfig.put(key, String.valueOf(settings.get(key)));
		}
		mailConfig.put("MAIL_SERVER_USER", mailConfig.getProperty("USER_NAME", ""));
		mailConfig.put("MAIL_SERVER_PWD", mailConfig.getProperty("PASSWORD", ""));
		return mailConfig;
	}

	public static String getTempParameter(String paramKey) {
		// Reads the SystemParams table through getSyMParameter, so it shares that method's
		// null-on-missing and null-on-failure rule.
		return getSyMParameter(paramKey);
	}

	public static java.util.Hashtable getUserDisclaimerSettings() {
		java.util.Hashtable settings = new java.util.Hashtable();
		String status = getSyMParameter("USER_DISCLAIMER_ENABLE_STATUS");
		// A missing parameter or a read failure, both null here, yields "false"; the default is
		// required because Hashtable.put throws NullPointerException on a null value.
		settings.put("USER_DISCLAIMER_ENABLE_STATUS", status != null ? status : "false");
		return settings;
	}

}
