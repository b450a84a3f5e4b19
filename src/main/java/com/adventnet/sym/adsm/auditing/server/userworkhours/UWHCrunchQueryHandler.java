/*
 * Builds SQL text for user work hours crunching by filling placeholders in query templates stored
 * with custom views, and writes work-hour parameters to the database. getQueryString and
 * getParentQuery each load a custom view's outer SQL and union template, copy the union template
 * once per table name returned for the unique-id range, join the copies with union all and splice
 * them into the outer SQL. getQueryString first passes the union template through replaceQuery to
 * fill user, machine, domain and id-range values. getLastRowQuery and getLastCorrelatedRowQuery
 * build SELECTs on AUDUserActiveTimeInfo directly, doubling quotes in literal values through
 * escapeQuotes. The query builders catch and print their exceptions and return whatever text they
 * hold, while updateUWHParameter lets exceptions reach its caller.
 */
package com.adventnet.sym.adsm.auditing.server.userworkhours;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.auditing.server.reports.AUDCustomViewAPI;
import com.adventnet.sym.adsm.auditing.server.userworkhours.parser.DefaultLogonParser;
import com.adventnet.sym.adsm.common.server.DomainHandler;
import com.adventnet.sym.adsm.common.server.i18n.AdventNetResourceBundle;
import com.adventnet.sym.adsm.common.server.i18n.ResourceBundleMgr;
import com.adventnet.sym.adsm.common.server.sql.ADAPSQLQueryUtil;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;
import com.adventnet.sym.adsm.common.server.util.DBObjectUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Builds the queries used for crunching user work hours.
 */

public final class UWHCrunchQueryHandler {
   private String dbName = "";
   private Logger logger = null;
   
   public HashMap<Integer,DefaultLogonParser> logonParserMap = new HashMap<Integer,DefaultLogonParser>();
   private final AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle();
   
   /**
    * Creates a UWHCrunchQueryHandler object.
    */
   public UWHCrunchQueryHandler() {
      dbName = CommonUtil.getDBServerName();
      logger = Logger.getLogger(UWHCrunchQueryHandler.class.getName());
   }
   
   /**
    * Returns query string for a given file.
    * @param userName user name
    * @param computerName computer name
    * @param domainName domain name
    * @param minUniqueId minimum UUID
    * @param maxUniqueId maximum UUID
    * @param tableName table name in which inserted tuple with minimum UUID exists
    * @return query string for a given file
    */
   public  String getQueryString( String userName, String computerName, String domainName, Long minUniqueId, Long maxUniqueId, String tableName ) {
      String query = ""; 
      try {
       // The custom view id is looked up by this key; the view's DataObject holds both the outer
       // SQL template (AUDSQLQuery) and the per-table union template (AUDUnionQuery).
       Long cvId = DBObjectUtil.getUVHValues("AUDCVConfig", "AUDCVConfig:cv_id:15090");
       DataObject dataObject = AUDCustomViewAPI.getInstance().getCustomViewDO(cvId);
       // Without a union query row nothing is built and the empty string is returned; the same
       // happens if a lookup throws before query is assigned.
       if(dataObject.size("AUDUnionQuery") > 0){
            Row sqlRow = dataObject.getRow("AUDSQLQuery");
            query = (String)sqlRow.get("SQL_STRING");
            
            Row unionRow = dataObject.getRow("AUDUnionQuery");
            String unionQuery = (String)unionRow.get("UNION_QUERY");
            
            // Placeholders are filled once here, before the per-table copies are made, so every
            // copy carries the same user, machine, domain and id-range values and differs only in
            // its table name.
            unionQuery = replaceQuery(userName, computerName, domainName, cvId, unionQuery, minUniqueId, maxUniqueId);
            ArrayList<String> nameList = UWHCrunchUtil.getInstance().getTableNameList( minUniqueId, maxUniqueId, tableName );
            String repQuery = null;
            // For the list [T1, T2] this yields "( <query on T1> ) union all (<query on T2> )";
            // the first table opens the chain without a leading union all.
            for(String lookupTableName : nameList){
                if(repQuery == null)
                   repQuery = "( "+unionQuery.replace("${TABLE:AUDLogonLogoffInfo}", lookupTableName)+" )";
                else
                   repQuery = repQuery + " union all (" + unionQuery.replace("${TABLE:AUDLogonLogoffInfo}", lookupTableName) + " )";
            }
            
            String columnString = ADAPSQLQueryUtil.getVisibleColumnQueryString(cvId);
            // The outer template gets the same visible-column list that replaceQuery placed inside
            // the union copies.
            query = query.replace("${COLUMNS}", columnString);
            query = query.replace("${UNION_QUERY}", repQuery);
       }
      }catch(Exception ex) {
         ex.printStackTrace();
      }
      
      return query;
   }
   
   /**
    * Replaces the placeholders of the given union query.
    * @param userName user name
    * @param computerName computer name
    * @param domainName domain name
    * @param cvId cv_id of table
    * @param query unionQuery in DO
    * @param minUniqueId minimum UUID
    * @param maxUniqueId maximum UUID
    * @return query with the placeholders replaced
    */
   public String replaceQuery( String userName, String computerName, String domainName, Long cvId, String query, Long minUniqueId, Long maxUniqueId ) {
       String retQuery = query;
       try {
           String domainDNSName = domainName;
           String domainFlatName = domainName;
           
           // When the domain has stored details, its DNS and flat names replace the passed name;
           // otherwise both placeholders fall back to domainName as given.
           DataObject dataObject = DomainHandler.getDomainDetailsDO(domainName);
           if (dataObject != null && !dataObject.isEmpty()) {
               Row row = dataObject.getRow("ADSMDomainConfiguration");
               domainDNSName = (String) row.get("DOMAIN_DNS_NAME");
               domainFlatName = (String) row.get("DOMAIN_FLAT_NAME");
           }
           // Single quotes in the user name are doubled, but the value is inserted without
           // surrounding quotes, so the template itself must quote ${USERNAME}.
           if(userName.contains("'")){
               userName = userName.replace("'","''");
            }
           String columnString = ADAPSQLQueryUtil.getVisibleColumnQueryString(cvId);
           
           // Unlike the user name, the computer name is wrapped in quotes here, so ${objectName}
           // stands unquoted in the template; computer a'b becomes 'a''b'.
           StringBuilder sourceName = new StringBuilder();
           sourceName = sourceName.append("'");
           sourceName = sourceName.append(escapeQuotes(computerName));
           sourceName = sourceName.append("'");
           
           retQuery = retQuery.replace("${domainDNSName}", domainDNSName);
           retQuery = retQuery.replace("${domainFlatName}", domainFlatName);
           retQuery = retQuery.replace("${objectName}",sourceName.toString());
           retQuery = retQuery.replace("${USERNAME}", userName);
           // ${FROM} and ${TO} receive the minimum and maximum unique ids; a null id throws here,
           // and the caught exception leaves this and the later placeholders unfilled in the
           // returned text.
           retQuery = retQuery.replace("${FROM}", minUniqueId.toString());
           retQuery = retQuery.replace("${TO}", maxUniqueId.toString());
           // ${SCRITERIA} becomes the always-true predicate 1=1, so no extra search filter narrows
           // the rows.
           retQuery = retQuery.replace("${SCRITERIA}", "1=1");
           retQuery = retQuery.replace("${COLUMNS}", columnString);
       } catch (Exception ex) {
           ex.printStackTrace();
       }
       return retQuery;
   }
   
   /**
    * Returns Parent query string.
    * @param minUniqueId minimum UUID
    * @param maxUniqueId maximum UUID
    * @param tableName table name in which inserted tuple with minimum UUID exists
    * @return Parent query string
    */
   public String getParentQuery( Long minUniqueId, Long maxUniqueId, String tableName ) {
      String query = "";
      try {
         // Same flow as getQueryString but for a different custom view, and the union template is
         // copied per table without going through replaceQuery.
         Long cvId = DBObjectUtil.getUVHValues("AUDCVConfig", "AUDCVConfig:cv_id:15091");
         DataObject dataObject = AUDCustomViewAPI.getInstance().getCustomViewDO(cvId);
         if(dataObject.size("AUDUnionQuery") > 0){
             Row sqlRow = dataObject.getRow("AUDSQLQuery");
             query = (String)sqlRow.get("SQL_STRING");
             
             Row unionRow = dataObject.getRow("AUDUnionQuery");
             String unionQuery = (String)unionRow.get("UNION_QUERY");
             
             ArrayList<String> nameList = UWHCrunchUtil.getInstance().getTableNameList( minUniqueId, maxUniqueId, tableName );
             String repQuery = null;
             for(String lookupTableName : nameList){
                 if(repQuery == null)
                    repQuery = "( "+unionQuery.replace("${TABLE:AUDLogonLogoffInfo}", lookupTableName)+" )";
                 else
                    repQuery = repQuery + " union all (" + unionQuery.replace("${TABLE:AUDLogonLogoffInfo}", lookupTableName) + " )";
             }
             
             String columnString = ADAPSQLQueryUtil.getVisibleColumnQueryString(cvId);
             // ${UNION_QUERY} is replaced first so that the following replacements also reach any
             // ${SCRITERIA}, ${COLUMNS}, ${MIN} or ${MAX} placeholders inside the inlined table
             // copies, not only those in the outer SQL.
             query = query.replace("${UNION_QUERY}", repQuery);
             query = query.replace("${SCRITERIA}","1=1");
             query = query.replace("${COLUMNS}", columnString);
             query = query.replace("${MIN}", Long.toString(minUniqueId));
             query = query.replace("${MAX}", Long.toString(maxUniqueId));
         }
      }catch(Exception ex) {
         ex.printStackTrace();
      }
      return query;
   }
   
   /**
    * Returns last row query string for a given file.
    * @param userName user name
    * @param computerName computer name
    * @param domainName domain name
    * @param hasCorrelatedPair True or False
    * @return last row query
    */
   public String getLastRowQuery( String userName, String computerName, String domainName, Boolean hasCorrelatedPair ){
      StringBuilder lastRowQuery = new StringBuilder();
      
      try{
         // All three values are quote-doubled before going into quoted literals; a null value
         // stays null and StringBuilder appends it as the text null.
         userName = escapeQuotes(userName);
         computerName = escapeQuotes(computerName);
         domainName = escapeQuotes(domainName);
         // With a correlated pair, rows of this user, machine and domain generated after the
         // latest OUTTIME among their rows with TOTALHOURS > 0 are selected; otherwise rows with
         // TOTALHOURS = 0 and TIME_GENERATED > 0. A null flag throws on unboxing, and the method
         // then returns the empty string.
         if(hasCorrelatedPair){
            lastRowQuery = lastRowQuery.append("SELECT TIME_GENERATED, OUTTIME, LOGON_ID, EXTRA_COLUMN1 FROM AUDUserActiveTimeInfo WHERE TIME_GENERATED > (SELECT MAX(OUTTIME) FROM AUDUserActiveTimeInfo WHERE ");
            lastRowQuery = lastRowQuery.append("MACHINE_NAME='");
            lastRowQuery = lastRowQuery.append(computerName);
            lastRowQuery = lastRowQuery.append("' AND USER_NAME = '");
            lastRowQuery = lastRowQuery.append(userName);
            lastRowQuery = lastRowQuery.append("' AND DOMAIN_NAME = '");
            lastRowQuery = lastRowQuery.append(domainName);
            lastRowQuery = lastRowQuery.append("' AND TOTALHOURS > 0");
            lastRowQuery = lastRowQuery.append(") ");
         }else{
            lastRowQuery = lastRowQuery.append("SELECT TIME_GENERATED, OUTTIME, LOGON_ID, EXTRA_COLUMN1 FROM AUDUserActiveTimeInfo WHERE TOTALHOURS = 0 AND TIME_GENERATED > 0");
         }
         // Both branches end with this filter on the same user, machine and domain, ordered by
         // TIME_GENERATED ascending.
         lastRowQuery = lastRowQuery.append(" AND MACHINE_NAME='");
         lastRowQuery = lastRowQuery.append(computerName);
         lastRowQuery = lastRowQuery.append("' AND USER_NAME = '");
         lastRowQuery = lastRowQuery.append(userName);
         lastRowQuery = lastRowQuery.append("' AND DOMAIN_NAME = '");
         lastRowQuery = lastRowQuery.append(domainName);
         lastRowQuery = lastRowQuery.append("' ORDER BY TIME_GENERATED");
      }catch( Exception ex ){
         ex.printStackTrace();
      }
      
      return lastRowQuery.toString();
   }

   /**
    * Returns last correlated row query string for a given file.
    * @param userName user name
    * @param computerName computer name
    * @param domainName domain name
    * @return last correlated row query 
    */  
   public String getLastCorrelatedRowQuery( String userName, String computerName, String domainName ){
      StringBuilder lastCorrelatedRowQuery = new StringBuilder();
      
      try{
         userName = escapeQuotes(userName);
         computerName = escapeQuotes(computerName);
         domainName = escapeQuotes(domainName);
         // Selects the rows of this user, machine and domain whose OUTTIME equals the largest
         // OUTTIME among their rows with TOTALHOURS > 0; the subquery and the outer filter
         // restrict to the same three values, and rows tied on that OUTTIME all come back, ordered
         // by TIME_GENERATED.
         lastCorrelatedRowQuery = lastCorrelatedRowQuery.append("SELECT TIME_GENERATED, OUTTIME, LOGON_ID, EXTRA_COLUMN1 FROM AUDUserActiveTimeInfo WHERE OUTTIME = (SELECT MAX(OUTTIME) FROM AUDUserActiveTimeInfo WHERE ");
         lastCorrelatedRowQuery = lastCorrelatedRowQuery.append("MACHINE_NAME='");
         lastCorrelatedRowQuery = lastCorrelatedRowQuery.append(computerName);
         lastCorrelatedRowQuery = lastCorrelatedRowQuery.append("' AND USER_NAME = '");
         lastCorrelatedRowQuery = lastCorrelatedRowQuery.append(userName);
         lastCorrelatedRowQuery = lastCorrelatedRowQuery.append("' AND DOMAIN_NAME = '");
         lastCorrelatedRowQuery = lastCorrelatedRowQuery.append(domainName);
         lastCorrelatedRowQuery = lastCorrelatedRowQuery.append("' AND TOTALHOURS > 0");
         lastCorrelatedRowQuery = lastCorrelatedRowQuery.append(") ");
         
         lastCorrelatedRowQuery = lastCorrelatedRowQuery.append(" AND MACHINE_NAME='");
         lastCorrelatedRowQuery = lastCorrelatedRowQuery.append(computerName);
         lastCorrelatedRowQuery = lastCorrelatedRowQuery.append("' AND USER_NAME = '");
         lastCorrelatedRowQuery = lastCorrelatedRowQuery.append(userName);
         lastCorrelatedRowQuery = lastCorrelatedRowQuery.append("' AND DOMAIN_NAME = '");
         lastCorrelatedRowQuery = lastCorrelatedRowQuery.append(domainName);
         lastCorrelatedRowQuery = lastCorrelatedRowQuery.append("' ORDER BY TIME_GENERATED");
      }catch( Exception ex ){
         ex.printStackTrace();
      }
      return lastCorrelatedRowQuery.toString();
   }
   
   /**
    * Doubles single quotes so that the value can be placed in a quoted SQL literal.
    * @param value value to be placed in a literal
    * @return value with single quotes doubled
    */
   private static String escapeQuotes(String value) {
      // Null passes through unchanged; for example a'b becomes a''b, which a quoted SQL literal
      // reads back as a'b.
      return value == null ? null : value.replace("'", "''");
   }
   
   /**
    * Updates UserWorkHoursParams.
    * @param paramName param name
    * @param paramValue param value
    * @param useCachedPersistence True or False
    * @throws Exception generic exception
    */
   public void updateUWHParameter(String paramName, String paramValue, Boolean useCachedPersistence) throws Exception{
      Row uwhParamRow;
      
      Column col = Column.getColumn("UserWorkHoursParams", "PARAM_NAME");
      // Criteria on PARAM_NAME with paramName as the value, so the lookup targets only this
      // parameter's rows.
      Criteria criteria = new Criteria(col, paramName, 0);
      DataObject uwhParamDO;
      // The flag picks cached persistence or direct DataAccess, and the same choice is used for
      // the write below, so read and write go through one path; a null flag throws on unboxing.
      if(useCachedPersistence){
         uwhParamDO = CommonUtil.getPersistence().get("UserWorkHoursParams", criteria);
      } 
      else {
         uwhParamDO = DataAccess.get("UserWorkHoursParams", criteria);
      }
      
      // An empty result means the parameter is new and is inserted; otherwise the PARAM_VALUE of
      // the first matching row is overwritten.
      if(uwhParamDO.isEmpty()){

         uwhParamRow = new Row("UserWorkHoursParams");
         
         uwhParamRow.set("PARAM_NAME", paramName);
         uwhParamRow.set("PARAM_VALUE", paramValue);
         // The new row goes into the fetched, empty DataObject, which is then persisted as an add.
         uwhParamDO.addRow(uwhParamRow);
         
         if(useCachedPersistence){
            CommonUtil.getPersistence().add(uwhParamDO);
         }else{
            DataAccess.add(uwhParamDO);
         }
         
         logger.log(Level.INFO, "Parameter added in DB:- param name: "+paramName+"  param value: "+paramValue);
         
      }else{
         uwhParamRow = uwhParamDO.getFirstRow("UserWorkHoursParams");
         uwhParamRow.set("PARAM_VALUE", paramValue);
         // updateRow records the changed row in the DataObject so that the update call that
         // follows writes the new value.
         uwhParamDO.updateRow(uwhParamRow);
         
         if(useCachedPersistence){
            CommonUtil.getPersistence().update(uwhParamDO);
         }else{
            DataAccess.update(uwhParamDO);
         }
         logger.log(Level.INFO, "Parameter updated in DB:- param name: "+paramName+"  param value: "+paramValue);
         
      }
   }

}
