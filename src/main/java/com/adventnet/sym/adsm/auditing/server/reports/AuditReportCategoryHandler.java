/*
 * Assembles the catalog of audit reports that an authenticated user may see, as nested maps or
 * JSON arrays with localized names. Each builder queries the report-category, report, monitor and
 * compliance tables through the persistence layer or RelationalAPI. It filters by the user's
 * action ids, login id, license edition, category type and delegated domains.
 * getReportUICategories builds the category map through getReportCategories and stores it on the
 * request as REPORT_MAP, and later getReportCategories calls in that request return the stored
 * map. Every method except getComplianceReports and getCumulativeReports catches and prints its
 * exceptions and returns what it built before the failure.
 */
package com.adventnet.sym.adsm.auditing.server.reports;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.auditing.server.cloudaudit.CDSManager;
import com.adventnet.sym.adsm.auditing.server.cloudaudit.CDSUtil;
import com.adventnet.sym.adsm.auditing.server.fileintegrity.FileIntegrityManager;
import com.adventnet.sym.adsm.common.server.admin.authentication.ADAPAuthObject;
import com.adventnet.sym.adsm.common.server.i18n.AdventNetResourceBundle;
import com.adventnet.sym.adsm.common.server.i18n.ResourceBundleMgr;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;
import com.adventnet.sym.adsm.common.server.util.DBObjectUtil;
import com.adventnet.sym.adsm.common.server.util.LicenseUtil;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stateless holder of static builders. No method keeps state between calls beyond the REPORT_MAP
 * request attribute, so any method can be called from any thread that owns its request.
 */
public class AuditReportCategoryHandler {

	/**
	 * Returns a LinkedHashMap keyed by REPORT_CATEGORY_ID, each value a HashMap with NAME, SR_NAME
	 * and CATEGORY_REPORTS. Keys follow the ascending category-id sort of the query. On any
	 * exception the map built so far is returned, which is empty if the failure came before the
	 * row loop.
	 */
	public static LinkedHashMap getReportCategories( String domainName, Integer categoryType, HttpServletRequest request,boolean isSchedulerInput ){
		LinkedHashMap reportMap=new LinkedHashMap();
		try{

			// When getReportUICategories has already run in this request, the stored map is
			// returned as is. The domainName, categoryType and isSchedulerInput passed to this
			// call are then ignored.
			if(request.getAttribute("REPORT_MAP") != null){
				reportMap = (LinkedHashMap) request.getAttribute("REPORT_MAP") ;
			}else{ 
				HttpSession session = request.getSession();
				// Both session attributes must be present. A missing auth object throws inside the
				// try, and the caller receives an empty map.
				Long loginId = (Long)session.getAttribute("ADAP_SESSION_LOGIN_ID");
				ADAPAuthObject authObject = (ADAPAuthObject)session.getAttribute("ADAP_AUTH_OBJ");
				ArrayList<Long> actionList = authObject.getUserActins();
				AdventNetResourceBundle rb=(AdventNetResourceBundle) ResourceBundleMgr.getInstance().getBundle(request);
				SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("AUDReportCategories"));
				selectQuery.addSelectColumn(Column.getColumn("AUDReportCategories", "*"));
				/* To add exclude report_category_type logic for cloud/non-cloud domain*/
				boolean isCloud = CDSManager.getInstance().isCloud(domainName);
				// The ids depend only on whether the domain is cloud-backed. They become the
				// category-id criterion c, which is ANDed in below. An empty list produces an
				// empty array here.
				ArrayList<Integer> idList = getExcludedReportCategoryIds(isCloud);
				Integer[] categoryIds = idList.toArray(new Integer[idList.size()]);
				Criteria c = new Criteria(new Column("AUDReportCategories", "REPORT_CATEGORY_ID"), categoryIds, 8);
				selectQuery.addSortColumn(new SortColumn(Column.getColumn("AUDReportCategories", "REPORT_CATEGORY_ID"), true));
			
				// A category row passes when its ACTION_ID is among the user's actions, or when
				// its ACTION_ID is compared equal to null by the second criterion.
				Criteria crit = new Criteria(Column.getColumn("AUDReportCategories","ACTION_ID"),actionList.toArray(),8);
				crit = crit.or(new Criteria(Column.getColumn("AUDReportCategories","ACTION_ID"),null,0));
				// The combined filter is (action match OR null action) AND the category-id filter
				// taken from the cloud/non-cloud list.
				selectQuery.setCriteria(crit.and(c));
				DataObject dataObject = CommonUtil.getPersistence().get(selectQuery);
				// The FIM state is looked up only for a named domain. With a null domain the flag
				// is false, and that affects category 20 below.
				boolean isFIMEnabled = domainName != null ? FileIntegrityManager.getInstance().isFIMEnabledInDomain(domainName) : false;
				HashMap loginUserDetails=authObject.getLoginUserDetails();
				String delegatedDom = (String)loginUserDetails.get("DELEGATED_DOMAIN");

				String[] delegatedDomains = null;
				// Four forms of the all-domains marker are accepted: the raw key, its localized
				// text, the literal "All Domains", or any value containing the key. Each leaves
				// delegatedDomains null, which the monitor queries read as "no domain filter".
				// Otherwise "d1,d2" becomes {"d1","d2"}. String.split does not trim, so "d1, d2"
				// yields " d2".
				if(!(delegatedDom.equalsIgnoreCase("adap.common.text.All_Domains") || delegatedDom.equalsIgnoreCase(rb.getString("adap.common.text.All_Domains")) || delegatedDom.equalsIgnoreCase("All Domains") || delegatedDom.contains("adap.common.text.All_Domains"))){
					delegatedDomains = delegatedDom.split(",");
				}
				Iterator iterator = dataObject.getRows("AUDReportCategories");
				while(iterator.hasNext()){
					HashMap reportCategoriesMap = new HashMap();
					Row row = (Row)iterator.next();
					// The id is compared with int literals below through unboxing, so a null id
					// would throw and end the loop through the catch.
					Long reportCategoryId = (Long)row.get("REPORT_CATEGORY_ID");
					reportCategoriesMap.put("REPORT_CATEGORY_ID", reportCategoryId);
					reportCategoriesMap.put("NAME",rb.getString((String)row.get("NAME")));
					reportCategoriesMap.put("SR_NAME",rb.getString((String)row.get("SR_NAME")));
					// Category 1 does not list reports directly. It holds a one-element list whose
					// element maps each domain to its monitor categories and their reports.
					if(reportCategoryId==1){
						reportCategoriesMap.put("CATEGORY_REPORTS", getMonitorReports(categoryType,rb,isSchedulerInput,delegatedDomains));
					}
					/*
					 *  Custom Profile Criteria checked
					 * */
					else if(reportCategoryId==7){
						Hashtable hashtable = new Hashtable();
						hashtable.put("IS_CUSTOM_PROFILE",true);
						// The IS_CUSTOM_PROFILE entry becomes an equality criterion on the
						// AUDMonitor column of the same name in the overload. That overload then
						// appends the category 7 reports from getCategoryReports.
						reportCategoriesMap.put("CATEGORY_REPORTS", getMonitorReports(categoryType,hashtable,rb, loginId,isSchedulerInput,domainName,delegatedDomains));
					}else if(reportCategoryId==20){
						// The condition reduces to categoryType != null || isFIMEnabled. With a
						// null type and FIM off, or a null domain, category 20 gets an empty list
						// instead of its reports.
						if((isFIMEnabled && categoryType == null) || categoryType != null){
							reportCategoriesMap.put("CATEGORY_REPORTS", getCategoryReports(reportCategoryId, categoryType,rb,loginId,actionList,isSchedulerInput,domainName,delegatedDomains));
						}else{
							reportCategoriesMap.put("CATEGORY_REPORTS",new ArrayList());
						}
					}else{
						reportCategoriesMap.put("CATEGORY_REPORTS", getCategoryReports(reportCategoryId, categoryType,rb,loginId,actionList,isSchedulerInput,domainName,delegatedDomains));
					}
					// Each category is stored once. Because the rows arrive sorted by id, the
					// map's iteration order is ascending category id.
					reportMap.put(reportCategoryId, reportCategoriesMap);
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return reportMap;
	}

	/* Report category ids whose reports fit a cloud or non-cloud domain */
	public static ArrayList<Integer> getExcludedReportCategoryIds(boolean isCloud) {
		Connection connection = null;
        Statement statement = null;
        ResultSet resultSet = null;
        String sqlString = "SELECT DISTINCT(REPORT_CATEGORY_ID) AS REPORT_CATEGORY_ID FROM AUDREPORTS WHERE REPORT_CATEGORY_TYPE NOT IN (9)";
        if(isCloud)
        {
        	sqlString = "SELECT DISTINCT(REPORT_CATEGORY_ID) AS REPORT_CATEGORY_ID FROM AUDREPORTS WHERE REPORT_CATEGORY_TYPE IN (9, 2)";
        }
        ArrayList<Integer> idList = new ArrayList<>();
		try {
            RelationalAPI relationalAPI = RelationalAPI.getInstance();
            connection = relationalAPI.getConnection();
            statement = connection.createStatement();
            resultSet = statement.executeQuery(sqlString);
            int j = 0;
            while(resultSet.next()) {
            	// The id is read as a long and narrowed to int, so it keeps its value only within
            	// the int range.
            	Integer category_id =  (int) resultSet.getLong("REPORT_CATEGORY_ID");
            	idList.add(category_id);
                j++;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Each close has its own try, so a failure closing the result set still lets the
            // statement and connection close.
            try {
                if(resultSet != null) {
                    resultSet.close();
                }
            } catch(SQLException e) {
                e.printStackTrace();
            }
            try {
                if(statement != null) {
                    statement.close();
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
            try {
                if(connection != null) {
                    connection.close();
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
		return idList;
	}

	/**
	 * Returns the reports of one category as HashMaps, sorted by ascending PRIORITY. Each map
	 * holds the localized AUDIT_REPORT_NAME, AUDIT_REPORT_ID, PRIORITY, IS_CUSTOMIZABLE and, for
	 * scheduler input, INPUT_PARAMS. Callers pass either the user's action list or an empty list.
	 * Exceptions inside the try return the list built so far.
	 */
	public static ArrayList getCategoryReports( Long reportCategoryId, Integer reportCategoryType, AdventNetResourceBundle rb,Long loginId,ArrayList actionList,boolean isSchedulerInput,String domainName,String delegatedDomains[]){
		ArrayList reportList = new ArrayList();
		// Both ids are resolved by unique-value key before the try. They serve only to drop one
		// report from category 41 and one from category 3 further down.
		Long hybridReportID = DBObjectUtil.getUVHValues("AUDReports","AUDReports:audit_report_id:41005");
		Long userServicesReportID = DBObjectUtil.getUVHValues("AUDReports","AUDReports:audit_report_id:124");
		try{
			SelectQuery selectQueryInner = new SelectQueryImpl(Table.getTable("AUDReports"));
			Criteria criteria = new Criteria(Column.getColumn("AUDReports", "REPORT_CATEGORY_ID"), reportCategoryId, 0);
			/**
			 * 
			 * Exclude two specific reports from category 37
			 * 
			 */
			if(reportCategoryId==37){
				criteria = criteria.and(new Criteria(Column.getColumn("AUDReports", "AUDIT_REPORT_ID"), DBObjectUtil.getUVHValues("AUDReports",new String[]{"AUDReports:audit_report_id:15591", "AUDReports:audit_report_id:15592"}), 9));
			}
			// An empty action list skips the action filter entirely. The category 7 append in the
			// monitor overloads relies on this. Otherwise a report passes when its ACTION_ID is
			// among the user's actions or when it is customizable.
			if(!actionList.isEmpty()){
				Criteria actionCrit = new Criteria(Column.getColumn("AUDReports","ACTION_ID"),actionList.toArray(),8);
				actionCrit =  actionCrit.or(new Criteria(Column.getColumn("AUDReports","IS_CUSTOMIZABLE"),true,0));
				criteria = criteria.and(actionCrit);
			}
			// A null type applies no type filter, so reports of every category type in the
			// category are returned.
			if(reportCategoryType != null){
				criteria = criteria.and(new Criteria(Column.getColumn("AUDReports", "REPORT_CATEGORY_TYPE"), reportCategoryType, 0));
			}
			// Outside the professional edition, only reports whose LICENSE_TYPE equals 1 are
			// listed.
			if(!LicenseUtil.isProfEdn()){
				criteria = criteria.and(new Criteria(Column.getColumn("AUDReports", "LICENSE_TYPE"), 1, 0));
			}
			// Login id 1 sees every report. Any other login sees only reports it owns or reports
			// marked public. A null loginId throws here, and the caller gets an empty list.
			if(loginId.compareTo(1L)!=0){	
				Criteria crit = new Criteria(Column.getColumn("AUDReports", "LOGIN_ID"), loginId, 0);
				crit = crit.or(new Criteria(Column.getColumn("AUDReports", "IS_PUBLIC"), true, 0));
				criteria = criteria.and(crit);
			}
				selectQueryInner.setCriteria(criteria);
				selectQueryInner.addSelectColumn(Column.getColumn("AUDReports", "*"));
				selectQueryInner.addSortColumn(new SortColumn(Column.getColumn("AUDReports", "PRIORITY"), true));
				DataObject dObject= CommonUtil.getPersistence().get(selectQueryInner);
				// The rows are read back from the DataObject with the same criteria, so the
				// in-memory iteration applies the query filter a second time.
				Iterator iterator2 = dObject.getRows("AUDReports", criteria);
				while(iterator2.hasNext()){
				Row reportRow = (Row)iterator2.next(); 
				
				/**
				 * 
				 * To check if Domain Name is in Delegated Domains,if customizable report 
				 * 
				 * */

				Boolean isCustomizable = (Boolean)reportRow.getBoolean("IS_CUSTOMIZABLE");
				// By Java precedence the skip test is (domain set AND different from domainName)
				// OR domain absent from the delegated list. For example, a report bound to domain
				// "a" is skipped when domainName is "b", even if "a" is delegated.
				if(isCustomizable){
					String domName = AuditReportAPI.getInstance().getDomainName(reportRow.getLong("AUDIT_REPORT_ID"));
					if(!domName.isEmpty() && !domName.equalsIgnoreCase(domainName) || !CommonUtil.checkIfDomainPresent(delegatedDomains,domName)){
						continue;
					}
				}
				
				HashMap reportDetailsMap = new HashMap();
				reportDetailsMap.put("AUDIT_REPORT_NAME", rb.getString((String)reportRow.get("AUDIT_REPORT_NAME")));
				reportDetailsMap.put("AUDIT_REPORT_ID", (Long)reportRow.get("AUDIT_REPORT_ID"));
				reportDetailsMap.put("PRIORITY", reportRow.get("PRIORITY"));
				if(isSchedulerInput){
					reportDetailsMap.put("INPUT_PARAMS", AuditReportParamsAPI.getReportFormElements((Long)reportRow.getLong("AUDIT_REPORT_ID"),isSchedulerInput,rb));
				}
				// Only the report's creator sees it as customizable. Every other viewer, including
				// login id 1, gets false, so a null LOGIN_ID on the row would throw here.
				if(loginId.longValue() == ((Long)reportRow.get("LOGIN_ID")).longValue()){
					reportDetailsMap.put("IS_CUSTOMIZABLE", isCustomizable);
				}else{
					reportDetailsMap.put("IS_CUSTOMIZABLE", false);
				}
				// Skip the hybrid report in category 41 and the user services report in category 3
				if(reportCategoryId==41){
					if(!hybridReportID.equals((Long)reportRow.get("AUDIT_REPORT_ID"))){
							reportList.add(reportDetailsMap);
					}
				}else if(reportCategoryId==3 ){
					if(!userServicesReportID.equals((Long)reportRow.get("AUDIT_REPORT_ID"))){
						reportList.add(reportDetailsMap);
					}
				}else{
					reportList.add(reportDetailsMap);
				}
			}
			Boolean isCloudConfigured = CDSUtil.isTenantEmpty();
			// The extra report is added after the loop, so it lands last whatever its PRIORITY.
			// Its lookup always applies the owner-or-public rule, even for login id 1.
			if(reportCategoryId==2 && !isCloudConfigured){ // Add the hybrid report to category 2 when tenants exist
				Long reportID = DBObjectUtil.getUVHValues("AUDReports","AUDReports:audit_report_id:41005");
				
				Criteria crit1 = new Criteria(Column.getColumn("AUDReports", "LOGIN_ID"), loginId, 0);
				crit1 = crit1.or(new Criteria(Column.getColumn("AUDReports", "IS_PUBLIC"), true, 0));
				Criteria criteria3 = new Criteria(Column.getColumn("AUDReports","AUDIT_REPORT_ID"), reportID, 0);
				Criteria criteria2 = criteria3.and(crit1);
				DataObject dObject1= CommonUtil.getPersistence().get("AUDReports",criteria2);
				// A row is expected here. If none matches, the following accesses throw, and the
				// reports collected above are still returned through the catch.
				Row reportRow = dObject1.getRow("AUDReports");

				HashMap reportDetailsMap = new HashMap();
				reportDetailsMap.put("AUDIT_REPORT_NAME", rb.getString((String)reportRow.get("AUDIT_REPORT_NAME")));
				reportDetailsMap.put("AUDIT_REPORT_ID", (Long)reportRow.get("AUDIT_REPORT_ID"));
				reportDetailsMap.put("PRIORITY", reportRow.get("PRIORITY"));
				if(isSchedulerInput){
					reportDetailsMap.put("INPUT_PARAMS", AuditReportParamsAPI.getReportFormElements((Long)reportRow.get("AUDIT_REPORT_ID"),isSchedulerInput,rb));
				}
				if(loginId.longValue() == ((Long)reportRow.get("LOGIN_ID")).longValue()){
					reportDetailsMap.put("IS_CUSTOMIZABLE", reportRow.get("IS_CUSTOMIZABLE"));
				}else{
					reportDetailsMap.put("IS_CUSTOMIZABLE", false);
				}
					reportList.add(reportDetailsMap);
				
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return reportList;
	}

	/**
	 * The query joins AUDMonitorReportMap to AUDMonitor, AUDCategories and AUDReports, sorted by
	 * category PRIORITY_ID. It returns a one-element list whose element maps each domain name to a
	 * LinkedHashMap. That map is keyed "categoryId;;localizedCategoryName" and holds report maps.
	 * The list stays empty if anything fails, because the map is added only after all rows are
	 * read.
	 */
	private static ArrayList getMonitorReports( Integer categoryType, AdventNetResourceBundle rb,boolean isSchedulerInput,String[] delegatedDomains){
		Connection connection = null;
		DataSet dataSet = null; 
		ArrayList reportList = new ArrayList();
		HashMap monitorReportMap = new HashMap();
		try{
			SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("AUDMonitorReportMap"));
			Join mrMapMonitorJoin=new Join("AUDMonitorReportMap","AUDMonitor",new String[]{"MONITOR_ID"},new String[]{"MONITOR_ID"},2);
			Join monitorCategoryJoin=new Join("AUDMonitor","AUDCategories",new String[]{"CATEGORY_ID"},new String[]{"CATEGORY_ID"},2);
			Join mrMapReportJoin=new Join("AUDMonitorReportMap","AUDReports",new String[]{"AUDIT_REPORT_ID"},new String[]{"AUDIT_REPORT_ID"},2);
			selectQuery.addJoin(mrMapMonitorJoin);
			selectQuery.addJoin(mrMapReportJoin);
			selectQuery.addJoin(monitorCategoryJoin);
			// The criteria stays null when the type is null, there are no delegated domains and
			// the edition is professional. The query is then set with no criteria.
			Criteria criteria = null;
			if(categoryType != null){
				criteria = new Criteria(Column.getColumn("AUDCategories", "CATEGORY_TYPE"), categoryType, 0);
			}

			if(delegatedDomains != null){
				// Only monitors whose DOMAIN_NAME is in the delegated list are kept. A null list,
				// meaning all domains, skips this criterion.
				Criteria c1 = new Criteria(Column.getColumn("AUDMonitor", "DOMAIN_NAME"), delegatedDomains,8);
				if(criteria == null){
					criteria = c1;
				}
				else{
					criteria = criteria.and(c1);
				}

			}
			if(!LicenseUtil.isProfEdn()){
				if(criteria != null){
					criteria = criteria.and(new Criteria(Column.getColumn("AUDReports", "LICENSE_TYPE"), 1, 0));
				}else{
					criteria = new Criteria(Column.getColumn("AUDReports", "LICENSE_TYPE"), 1, 0);
				}
			}
			selectQuery.setCriteria(criteria) ;
			selectQuery.addSelectColumn(Column.getColumn("AUDMonitorReportMap", "AUDIT_REPORT_ID"));
			selectQuery.addSelectColumn(Column.getColumn("AUDMonitorReportMap", "MONITOR_ID"));
			selectQuery.addSelectColumn(Column.getColumn("AUDMonitor", "DOMAIN_NAME"));
			selectQuery.addSelectColumn(Column.getColumn("AUDMonitor", "CATEGORY_ID"));
			selectQuery.addSelectColumn(Column.getColumn("AUDCategories", "CATEGORY_NAME"));
			selectQuery.addSelectColumn(Column.getColumn("AUDReports", "AUDIT_REPORT_NAME"));
			selectQuery.addSelectColumn(Column.getColumn("AUDReports", "IS_CUSTOMIZABLE"));
			selectQuery.addSortColumn(new SortColumn(Column.getColumn("AUDCategories", "PRIORITY_ID"), true));	
			RelationalAPI relationalAPI = RelationalAPI.getInstance();
			connection = relationalAPI.getConnection();
			dataSet = relationalAPI.executeQuery(selectQuery,connection);
			while(dataSet.next()){
				String domainName = (String)dataSet.getValue("DOMAIN_NAME");
				// Domain and category containers are created on first sight and written back on
				// every row. Within a domain, categories therefore keep the PRIORITY_ID order of
				// the result set.
				LinkedHashMap domainMap =(LinkedHashMap)monitorReportMap.get(domainName);
				if(domainMap == null){
					domainMap = new LinkedHashMap();
				}
				
				String categoryName = rb.getString((String)dataSet.getValue("CATEGORY_NAME"));
				Long categoryId = (Long)dataSet.getValue("CATEGORY_ID");
				// For example, category id 5 with the localized name "Logon" gives the key
				// "5;;Logon". The JSON overload splits this key on ";;" to recover both parts.
				String categoryNameIdToken = categoryId +";;"+categoryName;
				ArrayList categoryReports = (ArrayList)domainMap.get(categoryNameIdToken);
				if(categoryReports == null){
					categoryReports = new ArrayList();
				}
				HashMap reportMap = new HashMap();
				reportMap.put("AUDIT_REPORT_ID", (Long)dataSet.getValue("AUDIT_REPORT_ID"));
				reportMap.put("MONITOR_ID", (Long)dataSet.getValue("MONITOR_ID"));
				reportMap.put("AUDIT_REPORT_NAME", rb.getString((String)dataSet.getValue("AUDIT_REPORT_NAME")));
				if(isSchedulerInput){
					reportMap.put("INPUT_PARAMS", AuditReportParamsAPI.getReportFormElements((Long)dataSet.getValue("AUDIT_REPORT_ID"),isSchedulerInput,rb));
				}
				reportMap.put("IS_CUSTOMIZABLE", dataSet.getValue("IS_CUSTOMIZABLE"));
				categoryReports.add(reportMap);
				domainMap.put(categoryNameIdToken, categoryReports);
				monitorReportMap.put(domainName, domainMap);
			}
			reportList.add(monitorReportMap);
		}catch(Exception e){
			e.printStackTrace();
		}finally{
          // The data set is closed before the connection. A SQLException from the first close
          // skips the second, because both share one try.
          try{
        	  if(dataSet != null){
        		  dataSet.close();
              }
              if(connection != null){
              connection.close();
              }
          }catch(SQLException e){
        	  e.printStackTrace();
          }
		}
		return reportList;
	}

	/**
	 *  custom Profile
	 *  */

	private static ArrayList getMonitorReports( Integer categoryType,Hashtable sqlCriteriaProps,AdventNetResourceBundle rb,Long loginId,boolean isSchedulerInput,String domainName,String delegatedDomains[]){
		Connection connection = null;
		DataSet dataSet = null; 
		ArrayList reportList = new ArrayList();
		try{
			SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("AUDMonitorReportMap"));
			Join mrMapMonitorJoin=new Join("AUDMonitorReportMap","AUDMonitor",new String[]{"MONITOR_ID"},new String[]{"MONITOR_ID"},2);
			Join monitorCategoryJoin=new Join("AUDMonitor","AUDCategories",new String[]{"CATEGORY_ID"},new String[]{"CATEGORY_ID"},2);
			Join mrMapReportJoin=new Join("AUDMonitorReportMap","AUDReports",new String[]{"AUDIT_REPORT_ID"},new String[]{"AUDIT_REPORT_ID"},2);
			selectQuery.addJoin(mrMapMonitorJoin);
			selectQuery.addJoin(mrMapReportJoin);
			selectQuery.addJoin(monitorCategoryJoin);
			Criteria criteria = null;
			if(!sqlCriteriaProps.isEmpty()){
				// Hashtable enumeration order is unspecified. This does not matter because every
				// entry is joined with AND.
				Enumeration enumeration = sqlCriteriaProps.keys();
				while(enumeration.hasMoreElements()){
					String keyString = (String) enumeration.nextElement();
					Object value = sqlCriteriaProps.get(keyString);
					if(criteria==null){
						criteria = new Criteria(Column.getColumn("AUDMonitor", keyString), value, 0);	
					}else{
						criteria = criteria.and(new Criteria(Column.getColumn("AUDMonitor", keyString), value, 0));
					}
				}
			
			}
			// The category-type criterion is always added, even when categoryType is null. In that
			// case it compares CATEGORY_TYPE with null.
			if(criteria==null){
				criteria = new Criteria(Column.getColumn("AUDCategories", "CATEGORY_TYPE"), categoryType, 0);
			}else{
				criteria = criteria.and(new Criteria(Column.getColumn("AUDCategories", "CATEGORY_TYPE"), categoryType, 0));
			}
			if(!LicenseUtil.isProfEdn()){
				criteria = criteria.and(new Criteria(Column.getColumn("AUDReports", "LICENSE_TYPE"), 1, 0));
			}
			selectQuery.setCriteria(criteria) ;
			selectQuery.addSelectColumn(Column.getColumn("AUDMonitorReportMap", "AUDIT_REPORT_ID"));
			selectQuery.addSelectColumn(Column.getColumn("AUDMonitor", "CATEGORY_ID"));
			selectQuery.addSelectColumn(Column.getColumn("AUDReports", "AUDIT_REPORT_NAME"));
			selectQuery.addSelectColumn(Column.getColumn("AUDReports", "IS_CUSTOMIZABLE"));
			selectQuery.addSelectColumn(Column.getColumn("AUDMonitor", "DOMAIN_NAME"));
			selectQuery.addSortColumn(new SortColumn(Column.getColumn("AUDCategories", "PRIORITY_ID"), true));	
			RelationalAPI relationalAPI = RelationalAPI.getInstance();
		
				connection = relationalAPI.getConnection();
				dataSet = relationalAPI.executeQuery(selectQuery,connection);
				while(dataSet.next()){
					HashMap reportDetailsMap = new HashMap();
					reportDetailsMap.put("AUDIT_REPORT_NAME", rb.getString((String)dataSet.getValue("AUDIT_REPORT_NAME")));
					reportDetailsMap.put("AUDIT_REPORT_ID", (Long)dataSet.getValue("AUDIT_REPORT_ID"));
					reportDetailsMap.put("DOMAIN_NAME", (String)dataSet.getValue("DOMAIN_NAME"));
					reportDetailsMap.put("CATEGORY_ID", (Long)dataSet.getValue("CATEGORY_ID"));
					if(isSchedulerInput){
						reportDetailsMap.put("INPUT_PARAMS", AuditReportParamsAPI.getReportFormElements((Long)dataSet.getValue("AUDIT_REPORT_ID"),isSchedulerInput,rb));
					}
					reportDetailsMap.put("IS_CUSTOMIZABLE", dataSet.getValue("IS_CUSTOMIZABLE"));
					reportList.add(reportDetailsMap);
				}
				// The category 7 reports come after all monitor rows. The empty action list
				// disables the action filter, and domainName and delegatedDomains drive the
				// customizable-report domain check.
				reportList.addAll(getCategoryReports(new Long(7), categoryType,rb, loginId, new ArrayList(),isSchedulerInput,domainName,delegatedDomains));
			
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			try{
				if(dataSet != null){
					dataSet.close();
				}
				if(connection != null){
					connection.close();
				}
			}catch(SQLException e){
				e.printStackTrace();
			}
		}
		return reportList;
	}

	
	/**
	 * 
	 * To get Report Category Type Id
	 * 
	 */

	public static Integer getCategoryType(Long auditReportId){
		Integer categoryId=1;
		try {

			Criteria criteria = new Criteria(Column.getColumn("AUDReports", "AUDIT_REPORT_ID"), auditReportId, 0);
			DataObject dataObject = CommonUtil.getPersistence().get("AUDReports", criteria);
			if(!dataObject.isEmpty()){
				Row row = dataObject.getRow("AUDReports");
				categoryId = (Integer) row.get("REPORT_CATEGORY_TYPE");
			}
		} catch (DataAccessException e) {
			e.printStackTrace();
		}
		return categoryId;
	}

	/*
	 * Method
	 * to get the Report Map which contains information about reportCategories.It will also get report details associated with those report categories.
	 * */
	public static LinkedHashMap getReportUICategories( String domainName, Integer categoryType, HttpServletRequest request,boolean isSchedulerInput ){
		LinkedHashMap reportUIMap = new LinkedHashMap();
		try{

			ADAPAuthObject authObject = (ADAPAuthObject)request.getSession().getAttribute("ADAP_AUTH_OBJ");
			ArrayList<Long> actionList = authObject.getUserActins();
			AdventNetResourceBundle rb=(AdventNetResourceBundle) ResourceBundleMgr.getInstance().getBundle(request);	

			LinkedHashMap reportMap = getReportCategories(domainName,categoryType,request,isSchedulerInput);
			// From here on, getReportCategories calls in the same request return this map without
			// querying again. If REPORT_MAP was already present, the same object is simply stored
			// again.
			request.setAttribute("REPORT_MAP",reportMap);

			SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("AUDReportUICategories"));
			selectQuery.addSelectColumn(Column.getColumn("AUDReportUICategories", "*"));
			selectQuery.addSortColumn(new SortColumn(Column.getColumn("AUDReportUICategories", "REPORT_UI_CATEGORY_ID"), true));
			selectQuery.addSortColumn(new SortColumn(Column.getColumn("AUDReportUICategories", "PRIORITY_ID"), true));
			Criteria criteria = new Criteria(Column.getColumn("AUDReportUICategories", "REPORT_CATEGORY_TYPE"), categoryType, 0);
			selectQuery.setCriteria(criteria);
			DataObject dataObject = CommonUtil.getPersistence().get(selectQuery);
			HashMap categoryUIMap=null;
			Iterator iterator = dataObject.getRows("AUDReportUICategories");
			while(iterator.hasNext()){
				Row row = (Row) iterator.next();
				Long uIId=(Long) row.get("REPORT_UI_CATEGORY_ID");
				String uiName=rb.getString((String) row.get("REPORT_UI_CATEGORY_NAME"));				
				// Several rows can share a UI id. The existing entry is removed and put back after
				// update. Since rows are sorted by UI id, same-id rows are adjacent, so this never
				// changes the map's key order.
				if(reportUIMap.get(uIId)==null){
					categoryUIMap=new HashMap();
				}else{
					categoryUIMap=(HashMap)reportUIMap.remove(uIId);
				}
				categoryUIMap.put("REPORT_UI_CATEGORY_ID", uIId);
				categoryUIMap.put("REPORT_UI_CATEGORY_NAME", uiName);
				LinkedHashMap categoryMap = new LinkedHashMap();
				if(categoryUIMap.get("UI_CATEGORIES")!=null){
					categoryMap = (LinkedHashMap)categoryUIMap.get("UI_CATEGORIES");
				}
				// UI id 5 takes the compliance map, and ids 1 and 7 take the cumulative map. Both
				// replace anything gathered for that id by earlier rows. Other ids pick their
				// CATEGORY_ID entry out of reportMap, and a category missing from reportMap is
				// skipped.
				if(uIId==5){
					categoryMap = getComplianceReports(rb,actionList,isSchedulerInput);
				}else if(uIId==1 || uIId==7){
					categoryMap = getCumulativeReports(uIId, categoryType, rb,actionList,isSchedulerInput);
				}else{
					if(reportMap.get((Long)row.get("CATEGORY_ID")) != null){
						categoryMap.put((Long)row.get("CATEGORY_ID"), reportMap.get((Long)row.get("CATEGORY_ID")));
					}
				}
				categoryUIMap.put("UI_CATEGORIES",categoryMap);
				reportUIMap.put(uIId, categoryUIMap);
			}

		}catch(Exception ex){
			ex.printStackTrace();
		}
		return reportUIMap;
	}

	/*
	 * Method
	 * to get Compliance Mapping Details(Auditor/Compliance.And also get the report details associated with each report combination(sections).
	 * */

	private static LinkedHashMap getComplianceReports(AdventNetResourceBundle rb,ArrayList actionList,boolean isSchedulerInput) throws Exception {
		Table complianceTable = Table.getTable("AUDComplianceReportMapping");
		Table reportsTable = Table.getTable("AUDReports");
		SelectQuery selectQuery = new SelectQueryImpl(complianceTable);
		Join innerJoin = new Join(complianceTable, reportsTable, new String[] { "AUDIT_REPORT_ID" }, new String[] { "AUDIT_REPORT_ID" }, 2);
		selectQuery.addJoin(innerJoin);
		selectQuery.addSelectColumn(Column.getColumn("AUDComplianceReportMapping", "*"));
		selectQuery.addSelectColumn(Column.getColumn("AUDReports", "*"));
		selectQuery.addSortColumn(new SortColumn(Column.getColumn("AUDComplianceReportMapping", "COMPLIANCE_ID"), true));
		selectQuery.setCriteria(new Criteria(Column.getColumn("AUDReports","ACTION_ID"),actionList.toArray(),8));
		DataObject dataObject = CommonUtil.getPersistence().get(selectQuery);
		LinkedHashMap complianceMap = new LinkedHashMap();
		HashMap complianceDetailsMap=null;
		ArrayList reportList=null;
		Iterator iterator = dataObject.getRows("AUDComplianceReportMapping");
		while(iterator.hasNext()){
			Row row = (Row) iterator.next();
			Long complianceId=(Long) row.get("COMPLIANCE_ID");
			String complianceName=(String) row.get("COMPLIANCE_NAME");
			Long reportId=(Long)row.get("AUDIT_REPORT_ID");
			String section=(String) row.get("SECTION");
			// DESCRIPTION is localized through the bundle, but COMPLIANCE_NAME is stored exactly
			// as read.
			String description=rb.getString((String) row.get("DESCRIPTION"));
			if(complianceMap.get(complianceId)!=null){
				complianceDetailsMap=(HashMap)complianceMap.get(complianceId);
			}else{
				complianceDetailsMap=new HashMap();				
			}
			complianceDetailsMap.put("REPORT_CATEGORY_ID", complianceId);
			complianceDetailsMap.put("NAME", complianceName);
			if(complianceDetailsMap.get("CATEGORY_REPORTS")!=null){
				reportList=(ArrayList)complianceDetailsMap.get("CATEGORY_REPORTS");
			}else{
				reportList=new ArrayList();				
			}
			Criteria criteria = new Criteria(Column.getColumn("AUDReports","AUDIT_REPORT_ID"), reportId, 0);
			// The report row is taken from the same DataObject by id. It is present because the
			// join fetched the AUDReports rows together with the mapping rows.
			Row reportRow = dataObject.getRow("AUDReports",criteria);
			HashMap reportMap = new HashMap();
			reportMap.put("SECTION", section);
			reportMap.put("DESCRIPTION", description);
			reportMap.put("AUDIT_REPORT_NAME", rb.getString((String)reportRow.get("AUDIT_REPORT_NAME")));
			reportMap.put("AUDIT_REPORT_ID", (Long)reportRow.get("AUDIT_REPORT_ID"));
			reportMap.put("PRIORITY", reportRow.get("PRIORITY"));
			reportMap.put("REPORT_CATEGORY_TYPE", (Integer)reportRow.get("REPORT_CATEGORY_TYPE"));
			reportMap.put("IS_CUSTOMIZABLE", reportRow.get("IS_CUSTOMIZABLE"));
			if(isSchedulerInput){
				reportMap.put("INPUT_PARAMS", AuditReportParamsAPI.getReportFormElements((Long)reportRow.get("AUDIT_REPORT_ID"),isSchedulerInput,rb));
			}
			reportList.add(reportMap);
			complianceDetailsMap.put("CATEGORY_REPORTS", reportList);
			complianceMap.put(complianceId,complianceDetailsMap);
		}
		return complianceMap;
	}

	/*
	 * Method
	 * to get Cumulative report details for report category
	 * */

	private static LinkedHashMap getCumulativeReports(Long uiID,Integer categoryType,AdventNetResourceBundle rb,ArrayList actionList,boolean isSchedulerInput) throws Exception {
		Table reportsTable = Table.getTable("AUDReports");
		SelectQuery selectQuery = new SelectQueryImpl(reportsTable);
		selectQuery.addSelectColumn(Column.getColumn("AUDReports", "*"));
		Criteria criteria =new Criteria(Column.getColumn("AUDReports", "IS_CUMULATIVE_REPORT"), true, 0);
		criteria=criteria.and(new Criteria(Column.getColumn("AUDReports", "REPORT_CATEGORY_TYPE"), categoryType, 0));
		criteria=criteria.and(new Criteria(Column.getColumn("AUDReports","ACTION_ID"),actionList.toArray(),8));
		selectQuery.setCriteria(criteria);
		DataObject dataObject = CommonUtil.getPersistence().get(selectQuery);
		LinkedHashMap cumulativeMap = new LinkedHashMap();
		ArrayList list = new ArrayList();
		HashMap cumulativeDetailsMap =new HashMap();
		Iterator iterator = dataObject.getRows("AUDReports");
		while(iterator.hasNext()){
			HashMap reportMap = new HashMap();
			Row row = (Row) iterator.next();
			reportMap.put("AUDIT_REPORT_ID", (Long) row.get("AUDIT_REPORT_ID"));
			reportMap.put("AUDIT_REPORT_NAME", rb.getString((String) row.get("AUDIT_REPORT_NAME")));
			reportMap.put("REPORT_CATEGORY_TYPE", (Integer) row.get("REPORT_CATEGORY_TYPE"));
                        list.add(reportMap);
			// The same list and details map are written back on every row. One pass leaves a
			// single entry listing all reports.
			cumulativeDetailsMap.put("CATEGORY_REPORTS",list);
			cumulativeDetailsMap.put("NAME", rb.getString("adap.AUDReportUICategories.report_ui_category_name.CUMULATIVE_REPORTS"));
			cumulativeMap.put(uiID, cumulativeDetailsMap);
		}
 		return cumulativeMap;
	}

	/* Returns the reports of a single category */

	public static JSONArray getCategoryReports(Long reportCategoryId, Integer reportCategoryType, AdventNetResourceBundle rb,Long loginId,ArrayList<Long> actionList,String[] delegatedDomains){
		return getCategoryReports(Collections.singletonList(reportCategoryId), reportCategoryType, rb, loginId, actionList, delegatedDomains)
				.getOrDefault(reportCategoryId, new JSONArray());
	}

	/* Returns the reports of the given categories, keyed by category id */
	public static Map<Long, JSONArray> getCategoryReports(List<Long> reportCategoryIds, Integer reportCategoryType, AdventNetResourceBundle rb,Long loginId,ArrayList<Long> actionList,String[] delegatedDomains){

		Map<Long, JSONArray> reportListMap = new LinkedHashMap<>();
		try{
			SelectQuery selectQueryInner = new SelectQueryImpl(Table.getTable("AUDReports"));
			Criteria criteria = new Criteria(Column.getColumn("AUDReports", "REPORT_CATEGORY_ID"), reportCategoryIds.toArray(),8);

			if(!actionList.isEmpty()){
				Criteria actionCrit = new Criteria(Column.getColumn("AUDReports","ACTION_ID"),actionList.toArray(),8);
				actionCrit =  actionCrit.or(new Criteria(Column.getColumn("AUDReports","IS_CUSTOMIZABLE"),true,0));
				criteria = criteria.and(actionCrit);
			}

			if(reportCategoryType != null){
				criteria = criteria.and(new Criteria(Column.getColumn("AUDReports", "REPORT_CATEGORY_TYPE"), reportCategoryType, 0));
			}

			if(!LicenseUtil.isProfEdn()){
				criteria = criteria.and(new Criteria(Column.getColumn("AUDReports", "LICENSE_TYPE"), 1, 0));
			}
			// Login id 1 skips the owner-or-public filter, the same rule as in the ArrayList
			// overload.
			if(loginId.compareTo(1L)!=0){	
				Criteria crit = new Criteria(Column.getColumn("AUDReports", "LOGIN_ID"), loginId, 0);
				crit = crit.or(new Criteria(Column.getColumn("AUDReports", "IS_PUBLIC"), true, 0));
				criteria = criteria.and(crit);
			}
			selectQueryInner.setCriteria(criteria);
			selectQueryInner.addSelectColumn(Column.getColumn("AUDReports", "*"));
			selectQueryInner.addSortColumn(new SortColumn(Column.getColumn("AUDReports", "PRIORITY"), true));
			DataObject dObject= CommonUtil.getPersistence().get(selectQueryInner);
			Iterator iterator2 = dObject.getRows("AUDReports", criteria);
			while(iterator2.hasNext()) {
				Row reportRow = (Row)iterator2.next();
				/**
				 * 
				 * To check if Domain Name is in Delegated Domains if customizable report 
				 *
				 */
				Boolean isCustomizable = (Boolean)reportRow.getBoolean("IS_CUSTOMIZABLE");
				/**
				 * The domain check is skipped for report category type 9
				 */
				if(isCustomizable && reportCategoryType != 9){
					String domainName = AuditReportAPI.getInstance().getDomainName(reportRow.getLong("AUDIT_REPORT_ID"));
					Boolean present=CommonUtil.checkIfDomainPresent(delegatedDomains,domainName);
					if(!present){
						continue;
					}
				}
				long reportCategoryId = reportRow.getLong("REPORT_CATEGORY_ID");
				JSONObject reportDetailsMap = new JSONObject();
				// The name and id are written under both the "name"/"modelId" keys and the
				// AUDIT_REPORT_* keys. Consumers can read either pair.
				reportDetailsMap.put("name", rb.getString(reportRow.getString("AUDIT_REPORT_NAME")));
				reportDetailsMap.put("modelId", reportRow.get("AUDIT_REPORT_ID"));
				reportDetailsMap.put("PRIORITY", reportRow.get("PRIORITY"));
				reportDetailsMap.put("IS_CUSTOMIZABLE", isCustomizable);
				reportDetailsMap.put("AUDIT_REPORT_ID",reportRow.get("AUDIT_REPORT_ID"));
				reportDetailsMap.put("AUDIT_REPORT_NAME", rb.getString(reportRow.getString("AUDIT_REPORT_NAME")));

				ArrayList<Long> reportIdList = new ArrayList<>();

				if(reportIdList.contains(reportRow.getLong("AUDIT_REPORT_ID"))){
					reportDetailsMap.put("isNew",true);
				}
				// Here login id 1 also sees customizable reports as customizable. The ArrayList
				// overload grants this only to the report's creator.
				if(loginId.longValue() == reportRow.getLong("LOGIN_ID").longValue() || loginId.longValue() == 1) {
					reportDetailsMap.put("isCustomizable", reportRow.get("IS_CUSTOMIZABLE"));
				}else{
					reportDetailsMap.put("isCustomizable", false);
				}

				// The route is chosen from the report's own category type. For example, type 9
				// maps to "azuread.audit.report", while a type absent from the cases, such as 5,
				// gets "reports.audit.report".
				switch(reportRow.getInt("REPORT_CATEGORY_TYPE")) {
					case 2:
						reportDetailsMap.put("routeName", "fileaudit.audit.report");
						break;
					case 3:
						reportDetailsMap.put("routeName", "serveraudit.report");
						break;
					case 7:
						reportDetailsMap.put("routeName", "analytics.reports.report");
						break;
					case 8:
						reportDetailsMap.put("routeName", "analytics.riskassessment.report");
						break;
					case 9:
						reportDetailsMap.put("routeName", "azuread.audit.report");
						break;
					case 10:
						reportDetailsMap.put("routeName", "analytics.customreports.report");
						break;
					case 11:
						reportDetailsMap.put("routeName", "reports.threats.report");
						break;
					case 12:
						reportDetailsMap.put("routeName", "azuread.risk.report");
						break;
					case 81:
						reportDetailsMap.put("routeName", "endpoint.file.report");
						break;
					case 82:
						reportDetailsMap.put("routeName", "endpoint.audit.report");
						break;
					case 85:
						reportDetailsMap.put("routeName", "endpoint.process.report");
						break;
					case 86:
						reportDetailsMap.put("routeName", "endpoint.network.report");
						break;

					default:
						reportDetailsMap.put("routeName", "reports.audit.report");
				}

				// The first row of a category creates its array, and later rows append to that
				// same array. The LinkedHashMap keeps categories in the order their first report
				// appears.
				JSONArray array = reportListMap.getOrDefault(reportCategoryId, new JSONArray());
				array.put(reportDetailsMap);
				reportListMap.put(reportCategoryId, array);

			}

		}catch(Exception e){
			e.printStackTrace();
		}
		return reportListMap;
	}

	/**
	 * 
	 * Tab wise audit reports 	
	 * 
	 */


	public static JSONArray getMonitorReports(Integer categoryType,Hashtable sqlCriteriaProps,AdventNetResourceBundle rb,Long loginId,String[] delegatedDomains,Integer tabId){
		Connection connection = null;
		DataSet dataSet = null; 
		JSONArray reportList = new JSONArray();
		try{
			SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("AUDMonitorReportMap"));
			Join mrMapMonitorJoin=new Join("AUDMonitorReportMap","AUDMonitor",new String[]{"MONITOR_ID"},new String[]{"MONITOR_ID"},2);
			Join monitorCategoryJoin=new Join("AUDMonitor","AUDCategories",new String[]{"CATEGORY_ID"},new String[]{"CATEGORY_ID"},2);
			Join mrMapReportJoin=new Join("AUDMonitorReportMap","AUDReports",new String[]{"AUDIT_REPORT_ID"},new String[]{"AUDIT_REPORT_ID"},2);
			selectQuery.addJoin(mrMapMonitorJoin);
			selectQuery.addJoin(mrMapReportJoin);
			selectQuery.addJoin(monitorCategoryJoin);
			Criteria criteria = null;
			if(!sqlCriteriaProps.isEmpty()){
				Enumeration enumeration = sqlCriteriaProps.keys();
				while(enumeration.hasMoreElements()){
					String keyString = (String) enumeration.nextElement();
					Object value = sqlCriteriaProps.get(keyString);
					if(criteria==null){
						criteria = new Criteria(Column.getColumn("AUDMonitor", keyString), value, 0);	
					}else{
						criteria = criteria.and(new Criteria(Column.getColumn("AUDMonitor", keyString), value, 0));
					}
				}
			
			}
			if(criteria==null){
				criteria = new Criteria(Column.getColumn("AUDCategories", "CATEGORY_TYPE"), categoryType, 0);
			}else{
				criteria = criteria.and(new Criteria(Column.getColumn("AUDCategories", "CATEGORY_TYPE"), categoryType, 0));
			}
			if(!LicenseUtil.isProfEdn()){
				criteria = criteria.and(new Criteria(Column.getColumn("AUDReports", "LICENSE_TYPE"), 1, 0));
			}
			selectQuery.setCriteria(criteria) ;
			selectQuery.addSelectColumn(Column.getColumn("AUDMonitorReportMap", "AUDIT_REPORT_ID"));
			selectQuery.addSelectColumn(Column.getColumn("AUDMonitor", "CATEGORY_ID"));
			selectQuery.addSelectColumn(Column.getColumn("AUDReports", "AUDIT_REPORT_NAME"));
			selectQuery.addSelectColumn(Column.getColumn("AUDReports", "IS_CUSTOMIZABLE"));
			selectQuery.addSelectColumn(Column.getColumn("AUDReports", "REPORT_CATEGORY_TYPE"));
			selectQuery.addSelectColumn(Column.getColumn("AUDMonitor", "DOMAIN_NAME"));
			selectQuery.addSortColumn(new SortColumn(Column.getColumn("AUDCategories", "PRIORITY_ID"), true));	
			RelationalAPI relationalAPI = RelationalAPI.getInstance();
			connection = relationalAPI.getConnection();
			dataSet = relationalAPI.executeQuery(selectQuery,connection);
			while(dataSet.next()){
				JSONObject reportDetailsMap = new JSONObject();
				reportDetailsMap.put("AUDIT_REPORT_NAME", rb.getString((String)dataSet.getValue("AUDIT_REPORT_NAME")));
				reportDetailsMap.put("AUDIT_REPORT_ID", (Long)dataSet.getValue("AUDIT_REPORT_ID"));
				reportDetailsMap.put("DOMAIN_NAME", (String)dataSet.getValue("DOMAIN_NAME"));
				reportDetailsMap.put("CATEGORY_ID", (Long)dataSet.getValue("CATEGORY_ID"));
				reportDetailsMap.put("IS_CUSTOMIZABLE", dataSet.getValue("IS_CUSTOMIZABLE"));
				reportDetailsMap.put("name", rb.getString((String)dataSet.getValue("AUDIT_REPORT_NAME")));
				reportDetailsMap.put("modelId", (Long)dataSet.getValue("AUDIT_REPORT_ID"));
				// The category type is checked before the tab. For example, a type 2 report on tab
				// 401 gets "fileaudit.audit.report". Tabs 405 and 406 enter the tab branch, but
				// the switch's default leaves routeName unset for them.
				if((int)dataSet.getValue("REPORT_CATEGORY_TYPE") == 2) {
					reportDetailsMap.put("routeName", "fileaudit.audit.report");
				}else if((int)dataSet.getValue("REPORT_CATEGORY_TYPE") == 3) {
					reportDetailsMap.put("routeName", "serveraudit.report");

				}else if(tabId == 401 || tabId == 403 || tabId == 402 || tabId == 405 || tabId == 406 || tabId == 404){
					switch (tabId) {
					case 401:
						reportDetailsMap.put("routeName", "endpoint.file.report");
						break;
					case 402:		
						reportDetailsMap.put("routeName", "endpoint.process.report");
						break;
					case 403:		
						reportDetailsMap.put("routeName", "endpoint.network.report");
						break;
					case 404:		
						reportDetailsMap.put("routeName", "endpoint.audit.report");
						break;

					default:
						break;
					}

				}else{
					reportDetailsMap.put("routeName", "reports.audit.report");
				}
				reportList.put(reportDetailsMap);
			}
			// The empty action list removes the action filter for the category 7 reports. Their
			// route names come from their own category type rather than from tabId.
			JSONArray reportList2 =getCategoryReports(new Long(7), categoryType,rb, loginId, new ArrayList(),delegatedDomains);
			reportList = concatArray(reportList,reportList2);
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			try{
				if(dataSet != null){
					dataSet.close();
				}
				if(connection != null){
					connection.close();
				}
			}catch(SQLException e){
				e.printStackTrace();
			}
		}
		return reportList;
	}

	/**
	 * Copies the elements of arr1 and then arr2 into a new array, leaving both inputs unchanged.
	 */
	private static JSONArray concatArray(JSONArray arr1,JSONArray arr2) throws JSONException
	{
		JSONArray result = new JSONArray();
		for(int i = 0; i < arr1.length(); i++) {
			result.put(arr1.get(i));
		}
		for(int i = 0; i < arr2.length(); i++) {
			result.put(arr2.get(i));
		}
		return result;
	}
	
	/**
	 * 
	 * Monitor reports grouped by domain and category
	 * 
	 */
	public static JSONArray getMonitorReports( Integer categoryType,Integer tabId, AdventNetResourceBundle rb,String[] delegatedDomains,Boolean isQuickLink){
		Connection connection = null;
		DataSet dataSet = null; 
		JSONArray reportList = new JSONArray();
		HashMap monitorReportMap = new HashMap();
		try{
			SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("AUDMonitorReportMap"));
			Join mrMapMonitorJoin=new Join("AUDMonitorReportMap","AUDMonitor",new String[]{"MONITOR_ID"},new String[]{"MONITOR_ID"},2);
			Join monitorCategoryJoin=new Join("AUDMonitor","AUDCategories",new String[]{"CATEGORY_ID"},new String[]{"CATEGORY_ID"},2);
			Join mrMapReportJoin=new Join("AUDMonitorReportMap","AUDReports",new String[]{"AUDIT_REPORT_ID"},new String[]{"AUDIT_REPORT_ID"},2);
			selectQuery.addJoin(mrMapMonitorJoin);
			selectQuery.addJoin(mrMapReportJoin);
			selectQuery.addJoin(monitorCategoryJoin);
			Criteria criteria = null;
			if(categoryType != null){
				criteria = new Criteria(Column.getColumn("AUDCategories", "CATEGORY_TYPE"), categoryType, 0);
			}

			if(delegatedDomains != null){
				Criteria c1 = new Criteria(Column.getColumn("AUDMonitor", "DOMAIN_NAME"), delegatedDomains,8);
				if(criteria == null){
					criteria = c1;
				}
				else{
					criteria = criteria.and(c1);
				}

			}
			if(!LicenseUtil.isProfEdn()){
				if(criteria != null){
					criteria = criteria.and(new Criteria(Column.getColumn("AUDReports", "LICENSE_TYPE"), 1, 0));
				}else{
					criteria = new Criteria(Column.getColumn("AUDReports", "LICENSE_TYPE"), 1, 0);
				}
			}
			selectQuery.setCriteria(criteria) ;
			selectQuery.addSelectColumn(Column.getColumn("AUDMonitorReportMap", "AUDIT_REPORT_ID"));
			selectQuery.addSelectColumn(Column.getColumn("AUDMonitorReportMap", "MONITOR_ID"));
			selectQuery.addSelectColumn(Column.getColumn("AUDMonitor", "DOMAIN_NAME"));
			selectQuery.addSelectColumn(Column.getColumn("AUDMonitor", "CATEGORY_ID"));
			selectQuery.addSelectColumn(Column.getColumn("AUDCategories", "CATEGORY_NAME"));
			selectQuery.addSelectColumn(Column.getColumn("AUDReports", "AUDIT_REPORT_NAME"));
			selectQuery.addSelectColumn(Column.getColumn("AUDReports", "IS_CUSTOMIZABLE"));
			selectQuery.addSortColumn(new SortColumn(Column.getColumn("AUDCategories", "PRIORITY_ID"), true));	
			RelationalAPI relationalAPI = RelationalAPI.getInstance();
			connection = relationalAPI.getConnection();
			dataSet = relationalAPI.executeQuery(selectQuery,connection);
			while(dataSet.next()){
				String domainName = (String)dataSet.getValue("DOMAIN_NAME");
				LinkedHashMap domainMap =(LinkedHashMap)monitorReportMap.get(domainName);
				if(domainMap == null){
					domainMap = new LinkedHashMap();
				}
				
				String categoryName = rb.getString((String)dataSet.getValue("CATEGORY_NAME"));
				Long categoryId = (Long)dataSet.getValue("CATEGORY_ID");
				String categoryNameIdToken = categoryId +";;"+categoryName;
				ArrayList categoryReports = (ArrayList)domainMap.get(categoryNameIdToken);
				if(categoryReports == null){
					categoryReports = new ArrayList();
				}
				HashMap reportMap = new HashMap();
				reportMap.put("AUDIT_REPORT_ID", (Long)dataSet.getValue("AUDIT_REPORT_ID"));
				reportMap.put("MONITOR_ID", (Long)dataSet.getValue("MONITOR_ID"));
				reportMap.put("AUDIT_REPORT_NAME", rb.getString((String)dataSet.getValue("AUDIT_REPORT_NAME")));
				reportMap.put("IS_CUSTOMIZABLE", dataSet.getValue("IS_CUSTOMIZABLE"));
				categoryReports.add(reportMap);
				domainMap.put(categoryNameIdToken, categoryReports);
				monitorReportMap.put(domainName, domainMap);
			}
			
			if(isQuickLink){
				reportList.put(monitorReportMap);
			}else{
				// monitorReportMap is a HashMap, so domain order is unspecified. Category order
				// inside a domain follows the PRIORITY_ID sort, because each domain's map is a
				// LinkedHashMap.
				Iterator it = monitorReportMap.entrySet().iterator();
				while (it.hasNext()) {
					Map.Entry pair = (Map.Entry)it.next();
					JSONObject m1 = new JSONObject();
					m1.put("name", pair.getKey());
					m1.put("hasDropdown", true);
					JSONArray m1List = new JSONArray();
					HashMap t1 = (HashMap) pair.getValue();
					Iterator it2 = t1.entrySet().iterator();
					while (it2.hasNext()) {
						Map.Entry entry = (Map.Entry) it2.next();
						String key = (String) entry.getKey();
						// For example, the key "5;;Logon" gives modelId "5", kept as a String, and
						// name "Logon". A localized name that itself contains ";;" is cut at that
						// point.
						String[] a = key.split(";;");

						JSONObject m2 = new JSONObject();
						m2.put("name", a[1]);
						m2.put("modelId", a[0]);
						m2.put("hasDropdown", true);
						JSONArray m2List = new JSONArray();
						ArrayList value = (ArrayList) entry.getValue();
						for(int i=0;i<value.size();i++){
							HashMap t2 = (HashMap)value.get(i);
							JSONObject m3 = new JSONObject();
							m3.put("name", t2.get("AUDIT_REPORT_NAME"));
							m3.put("modelId", (Long)t2.get("AUDIT_REPORT_ID"));
							
							// Tabs 2, 3, 4, 9 and 401 to 404 each map to one route. Any other tab
							// leaves the report node without a routeName.
							switch (tabId) {
							case 2:
								m3.put("routeName","reports.audit.report");
								break;
							case 3:		
								m3.put("routeName","fileaudit.audit.report");
								break;
							case 4:		
								m3.put("routeName","serveraudit.report");
								break;
							case 9:		
								m3.put("routeName","azuread.audit.report");
								break;
							case 401:
								m3.put("routeName", "endpoint.file.report");
								break;
							case 402:		
								m3.put("routeName", "endpoint.process.report");
								break;
							case 403:		
								m3.put("routeName", "endpoint.network.report");
								break;
							case 404:		
								m3.put("routeName", "endpoint.audit.report");
								break;

							default:
								break;
							}
							m2List.put(m3);
						}
						m2.put("list",m2List);
						m1List.put(m2);
					}
					m1.put("list",m1List);
					reportList.put(m1);
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			// The data set and connection share one try, so a failure closing the data set leaves
			// the connection unclosed.
			try{
				if(dataSet != null){
					dataSet.close();
				}
				if(connection != null){
					connection.close();
				}
			}catch(SQLException e){
				e.printStackTrace();
			}
		}
		return reportList;
	}


	

}
