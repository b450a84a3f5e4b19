/*
 * Builds the JSON for the left-hand navigation tree of the auditing web client and writes it
 * straight to the servlet response. getLeftTreeList reads TAB_ID (and SUB_TAB_ID for some tabs)
 * and the session's ADAP_AUTH_OBJ. It then fills one JSONArray from three sources in turn: static
 * AUDLeftTreeComponents rows filtered by the user's actions, AUDReportCategories rows with their
 * reports, and hard-coded configuration nodes for two category types. Tabs 5, 6 and 7 are instead
 * handed to helpers that build and send their own response, so each request gets one response.
 * searchLeftTreeComponents keeps a per-instance cache of every routable tree component, filled on
 * the first search and reused after that.
 */
package com.adventnet.sym.adsm.auditing.webclient.ember.api.common;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.auditing.server.alert.client.AlertAPI;
import com.adventnet.sym.adsm.auditing.server.cloudaudit.CDSAccountsAPI;
import com.adventnet.sym.adsm.auditing.server.fileintegrity.FileIntegrityManager;
import com.adventnet.sym.adsm.auditing.server.reports.AuditReportAPI;
import com.adventnet.sym.adsm.auditing.server.reports.AuditReportCategoryHandler;
import com.adventnet.sym.adsm.auditing.webclient.ember.api.authorization.AuthorizationHandler;
import com.adventnet.sym.adsm.auditing.webclient.ember.api.util.JsonResponse;
import com.adventnet.sym.adsm.common.server.admin.AdminHandler;
import com.adventnet.sym.adsm.common.server.admin.authentication.ADAPAuthObject;
import com.adventnet.sym.adsm.common.server.admin.delegation.TDConstants;
import com.adventnet.sym.adsm.common.server.i18n.AdventNetResourceBundle;
import com.adventnet.sym.adsm.common.server.i18n.ResourceBundleMgr;
import com.adventnet.sym.adsm.common.server.util.ADSMPersUtil;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;
import com.adventnet.sym.adsm.common.server.util.DBObjectUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.json.JSONArray;
import org.json.JSONObject;

public class LeftTreeHandler {
	
	/**
	 * Single shared instance, created lazily by getInstance; volatile so the double-checked
	 * locking there sees a fully built object.
	 */
	private volatile static LeftTreeHandler instance = null;
	/**
	 * Default bundle not tied to any request; only searchLeftTreeComponents uses it, so the
	 * display names it caches come from this bundle rather than the caller's.
	 */
	private static AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle();
	/**
	 * Search cache of tree components; each inner list holds, by index, 0 display name, 1 route
	 * name, 2 model id after category-id replacement, 3 lower-cased display name, 4 LABELS as
	 * text, 5 ACTION_ID as text.
	 */
	ArrayList<ArrayList<String>> lhsObjects = new ArrayList<ArrayList<String>>();
	
	/**
	 * Double-checked locking: the unsynchronized null test skips the lock once the instance
	 * exists, and the second test inside the lock stops two threads that both saw null from each
	 * building one.
	 */
	public static LeftTreeHandler getInstance() {
        if (instance == null) {
            synchronized (LeftTreeHandler.class) {
				if (instance == null) {
					instance = new LeftTreeHandler();
				}
			}
        }
        return instance;
    }
	
	private LeftTreeHandler() {
		
	}

	/**
	 * Any exception, including a missing TAB_ID parameter, is caught and printed, and in that case
	 * no response is written at all.
	 */
	public void getLeftTreeList(HttpServletRequest request, HttpServletResponse response){
		try{
			Long subTabId = -1L;
			boolean quickLinkNeeded = true ;
			// Resolves the stored action id for action_id:122; when the user holds it, the id
			// resolved for action_id:121 is also added to userActions, so tree rows gated by
			// either action are returned by the IN filters further down.
			Long attacks=(Long)DBObjectUtil.getUVHValues("ADAPUserRoleActions", "ADAPUserRoleActions:action_id:122");
			AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle(request);
			Integer tabId = Integer.parseInt(request.getParameter("TAB_ID").toString());
			HttpSession session = request.getSession();
	        ADAPAuthObject authObject = (ADAPAuthObject) session.getAttribute("ADAP_AUTH_OBJ");
			ArrayList<Long> userActions = authObject.getUserActins();
			
			if(userActions.contains(attacks)) {
				userActions.add((Long)DBObjectUtil.getUVHValues("ADAPUserRoleActions", "ADAPUserRoleActions:action_id:121"));
			}
			
			JSONArray reportList = new JSONArray();
			
			boolean isSubTab = false, isDefaultOpenCategory=false;
			Integer categoryType = 1;

			// For tabs 4 and 6 the action resolved from action_id:3158 is dropped from userActions
			// unless checkDomainAccess on "workgroup" over the delegated domains returns 200,
			// which hides every tree row gated by that action.
			if(tabId == 4 || tabId == 6) {
				String[] delegatedDomains =AuthorizationHandler.getInstance().getDomainsList(authObject, rb);
				if(AuthorizationHandler.getInstance().checkDomainAccess("workgroup", delegatedDomains) != 200) {
					Long actionId = (Long)DBObjectUtil.getUVHValues("ADAPUserRoleActions", "ADAPUserRoleActions:action_id:3158");
					userActions.remove(actionId);
				}
			}
			
			// Each case picks the category type and the static tab pattern that later queries
			// filter on. Only cases 2 and 9 read SUB_TAB_ID, and parsing it throws if it is
			// absent. Cases 5, 6 and 7 send their own response and are left out of the final send
			// below.
			switch (tabId) {
				case 2:
					categoryType = 1;
					subTabId = Long.parseLong(request.getParameter("SUB_TAB_ID").toString());							
					// Sub-tab 2 of tab 2 moves to category type 11 and opens every report category
					// by default; type 11 also makes getReportCategories leave My Reports empty,
					// so it is dropped.
					if(subTabId==2) {
						categoryType = 11;
						isDefaultOpenCategory = true;
					}	
					getStaticLeftTreeDetails(reportList, "ADAPTotalTabs:tab_id:2", userActions,rb, subTabId);
					getReportCategories(reportList, null, categoryType, tabId, null, request,rb,isDefaultOpenCategory);
					break;
				case 3:
					categoryType = 2;							//File Audit
					getStaticLeftTreeDetails(reportList, "ADAPTotalTabs:tab_id:7", userActions,rb);
					getReportCategories(reportList, null, categoryType, tabId, null, request,rb,isDefaultOpenCategory);
					break;
				case 4:
					categoryType = 3;	
					getStaticLeftTreeDetails(reportList, "ADAPTotalTabs:tab_id:8", userActions,rb);
					getReportCategories(reportList, null, categoryType, tabId, null, request,rb,isDefaultOpenCategory);
					break;
				case 5:
					getAlertProfilesForLeftTree(request, response,rb,authObject);
					break;
				case 6:
					getAdminConfigTabList(request, response, "ADAPTotalTabs:tab_id:4", userActions,rb);
					break;
				case 7:
					getAdminConfigTabList(request, response, "ADAPTotalTabs:tab_id:5", userActions,rb);
					break;
				case 8:
					// Tab 8 filters static rows by sub-tab 13 and tab 101 by sub-tab 14; both
					// numbers go through the ADAPSubTabs lookup in getStaticLeftTreeDetails before
					// use.
					getStaticLeftTreeDetails(reportList, "ADAPTotalTabs:tab_id:10", userActions,rb,13L);
					getReportCategories(reportList, null, 10, tabId, null, request,rb,isDefaultOpenCategory);
					Long loginId = (Long) session.getAttribute("ADAP_SESSION_LOGIN_ID");
					// Frequently viewed reports are appended to the same reportList after the
					// categories, for category type 10.
					AuditReportAPI.getInstance().getFrequentlyViewedReportsEmber(reportList,request,response, loginId, true, 10,rb);
					break;
				case 9:
					categoryType = 9;
					subTabId = Long.parseLong(request.getParameter("SUB_TAB_ID").toString());
					// Sub-tab 4 of tab 9 switches to category type 12, which, like 11, gets an
					// empty My Reports node.
					if(subTabId==4) {
						categoryType = 12;
					}
					getStaticLeftTreeDetails(reportList, "ADAPTotalTabs:tab_id:11", userActions,rb,subTabId);
					getReportCategories(reportList, null, categoryType, tabId, null, request,rb,isDefaultOpenCategory);
					break;
				case 10:
					categoryType = 7;
					getReportCategories(reportList, null, categoryType, tabId, null, request,rb,isDefaultOpenCategory);
					break;
				case 11:
					categoryType = 8;
					getReportCategories(reportList, null, categoryType, tabId, null, request,rb,isDefaultOpenCategory);
					break;
				case 13:
					categoryType = 10;
					getStaticLeftTreeDetails(reportList, "ADAPTotalTabs:tab_id:13", userActions,rb);
					getReportCategories(reportList, null, categoryType, tabId, null, request,rb,isDefaultOpenCategory);
					break;
				case 101:
					getStaticLeftTreeDetails(reportList, "ADAPTotalTabs:tab_id:10", userActions,rb,14L);
					break;
				case 401:
				case 402:
				case 403:
				case 404:	
					// Tabs 401 to 404 only show report categories. With QUICK_LINK_NEEDED true,
					// each tab gets its own category ids and type. Otherwise all seven ids are
					// shown under type 80. For example, tab 402 with quick links on asks only for
					// categories 801 and 101 with type 85.
					categoryType = 80;
					// Boolean.parseBoolean gives false for null or any text other than "true" in
					// any case, so a missing parameter takes the combined list.
					quickLinkNeeded = Boolean.parseBoolean(ADSMPersUtil.getSyMParameter("QUICK_LINK_NEEDED"));
					List<Long> reportCategories = null;
					if(quickLinkNeeded)
					{
						switch (tabId) {
							case 401:
								reportCategories = Arrays.asList(800L,803L);
								categoryType = 81;
								isSubTab = true;
								break;
							
							case 402:
								categoryType = 85;
								reportCategories = Arrays.asList(801L,101L);
								isSubTab = true;
								break;
							
							case 403:
								categoryType = 86;
								reportCategories = Arrays.asList(802L,102L);
								isSubTab = true;
								break;
							
							case 404:
								categoryType = 82;
								reportCategories = Arrays.asList(804L,805L,806L);
								isSubTab = true;
								break;
	
							default:
								break;
						}
					}	
					else
					{
						reportCategories = Arrays.asList(800L,803L,801L,101L,802L,102L,804L);
						isSubTab = true;
					}
					getReportCategories(reportList, null, categoryType, tabId, reportCategories, request,rb,isDefaultOpenCategory);
					break;
				default :
			}
			// isSubTab is set only by cases 401 to 404, which skip the configuration nodes. Of the
			// remaining listed tabs, only category types 2 and 3 (tabs 3 and 4) actually get a
			// configuration node from the five-argument call.
			if(tabId == 2 || tabId == 101 || tabId == 3 || tabId == 9 || tabId == 4 || tabId == 10 || tabId == 11 || tabId == 13 ||tabId == 8 || isSubTab){
				if(!isSubTab) {
					getStaticLeftTreeDetails(request, reportList, categoryType, false,rb);
				}
				JSONObject map = new JSONObject();
				map.put("treeRowsList", reportList);
				map.put("tabId", tabId);
				map.put("quickLinkNeeded", quickLinkNeeded);
				// The client receives treeRowsList, the tab id echoed back and the quick-link
				// flag, which stays true for every tab outside 401 to 404.
				JsonResponse.getInstance().sendResponse(response, map.toString());		
			}
		}catch(Exception e) {
			e.printStackTrace();
		}	
	}
	
	/**
	 * Passes -1 as the sub-tab id, which the full overload reads as "do not filter by sub-tab".
	 */
	public JSONArray getStaticLeftTreeDetails(JSONArray retArray, String tabIdPattern, ArrayList<Long> userActions,AdventNetResourceBundle rb){
		return getStaticLeftTreeDetails( retArray,  tabIdPattern,  userActions, rb, -1L);
	}

	/**
	 * Adds one open dropdown node per top-level tile (PARENT_ID 0) of the resolved tab, holding
	 * its child tiles. Rows are limited to actions in userActions, the query is sorted by
	 * PRIORITY_ID, and errors are printed, leaving retArray with whatever was added before the
	 * failure.
	 */
	public JSONArray getStaticLeftTreeDetails(JSONArray retArray, String tabIdPattern, ArrayList<Long> userActions,AdventNetResourceBundle rb , Long subTabId){
		try{
			// tabIdPattern is a lookup key, not an id; getUVHValues turns it into the stored
			// TAB_ID that the criteria compare against.
			Long tabId = (Long) DBObjectUtil.getUVHValues("ADAPTotalTabs", tabIdPattern);
			
			Criteria crit = new Criteria(Column.getColumn("AUDLeftTreeComponents", "TAB_ID"), tabId, QueryConstants.EQUAL);
			
			crit = crit.and(new Criteria(Column.getColumn("AUDLeftTreeComponents", "ACTION_ID"), userActions.toArray(), QueryConstants.IN));

			// Only a value other than -1 narrows the rows; the caller's sub-tab number is first
			// mapped through ADAPSubTabs to the stored SUB_TAB_ID.
			if(subTabId != -1) {
				subTabId = (Long) DBObjectUtil.getUVHValues("ADAPSubTabs", "ADAPSubTabs:SUB_TAB_ID:"+subTabId);
				crit = crit.and(new Criteria(Column.getColumn("AUDLeftTreeComponents", "SUB_TAB_ID"), subTabId, QueryConstants.EQUAL));
			}

			
			SelectQuery query = new SelectQueryImpl(Table.getTable("AUDLeftTreeComponents"));
			query.setCriteria(crit);		
			query.addSelectColumn(Column.getColumn("AUDLeftTreeComponents", "*"));
			query.addSortColumn(new SortColumn(Column.getColumn("AUDLeftTreeComponents", "PRIORITY_ID"), true));
			
			DataObject dObj = CommonUtil.getPersistence().get(query);			
			Map<Long, JSONObject>  treeMap = new LinkedHashMap<Long, JSONObject>();

			Iterator iterator;
			
			// Top-level tiles are picked from the rows already fetched rather than with a new
			// query, so a parent whose action the user lacks never appears even if its children
			// qualify.
			iterator = dObj.getRows("AUDLeftTreeComponents", new Criteria(Column.getColumn("AUDLeftTreeComponents", "PARENT_ID"), 0L, QueryConstants.EQUAL));
			while(iterator.hasNext()){
				Row parentRow = (Row) iterator.next();
				JSONObject categoryObj;
				
				categoryObj = new JSONObject();
			
				// TILE_DISPLAY_NAME holds a bundle key; rb.getString turns it into the label
				// shown.
				categoryObj.put("name", rb.getString((String)parentRow.get("TILE_DISPLAY_NAME")));
				categoryObj.put("className","open");
				categoryObj.put("hasDropdown",true);

				JSONArray itemArray =  new JSONArray();
				
				
				// Children are matched by PARENT_ID against the parent's TILE_ID within the same
				// filtered result, so a parent with no permitted children still appears with an
				// empty list.
				Iterator iter = dObj.getRows("AUDLeftTreeComponents", new Criteria(Column.getColumn("AUDLeftTreeComponents", "PARENT_ID"), (Long) parentRow.get("TILE_ID"), QueryConstants.EQUAL));
			
				while(iter.hasNext()){
					Row detailsRow = (Row) iter.next();

					String modelId = (String) detailsRow.get("TILE_MODEL_ID");
					// The stored model id goes through AdminHandler.categoryIdReplaceInURL before
					// it is sent and before the isNew comparison below.
					modelId = AdminHandler.categoryIdReplaceInURL( modelId);
					
					JSONObject item = new JSONObject();
					item.put("name", rb.getString((String) detailsRow.get("TILE_DISPLAY_NAME")));
					item.put("routeName", rb.getString((String) detailsRow.get("TILE_ROUTE_NAME")));
					item.put("modelId",  modelId);
					item.put("uniqueId", detailsRow.get("TILE_ID"));
					// The comparison is on the replaced string, so only a tile whose final model
					// id is exactly this text gets the isNew flag.
					if(modelId.equals("1099511627776")) {
						item.put("isNew", true);
					}
					itemArray.put(item);
				}
				
				categoryObj.put("list", itemArray);
				retArray.put(categoryObj);			
			}
			
		}catch(Exception e){
			e.printStackTrace();
		}
		return retArray;
	}
	
	/*This method is used to add the static file audit and server audit Lhs Tree details.*/
	public JSONArray getStaticLeftTreeDetails(HttpServletRequest request, JSONArray reportList, Integer categoryType,Boolean isServer,AdventNetResourceBundle rb) throws Exception{
		HttpSession session = request.getSession();
        ADAPAuthObject authObject = (ADAPAuthObject) session.getAttribute("ADAP_AUTH_OBJ");
		
		// Hard-coded configuration nodes are added only when isServer is false and the user holds
		// the matching TDConstants action: three items for type 2, two for type 3. Other category
		// types leave reportList unchanged.
		if(categoryType == 2 && !isServer){
			ArrayList<Long> userActions = authObject.getUserActins();
			
			if(userActions.contains(TDConstants.CONFIG_FS)){
				JSONObject fileMap = new JSONObject();
				JSONArray fileList = new JSONArray();
				fileMap.put("name", rb.getString("adap.ADAPTotalTabs.Configuration"));
				fileMap.put("hasDropdown", true);
				
				JSONObject a = new JSONObject();
				a.put("name", rb.getString("adap.ADAPTotalTabs.File_Audit") + " " + rb.getString("adap.configuration.configure_alerts.report_profiles.text"));
				a.put("routeName", "fileaudit.audit.viewreportprofiles");
				a.put("modelId", "2");
				
				JSONObject b = new JSONObject();
				b.put("name", rb.getString("adap.configuration.tree_component.advanced_configuration"));
				b.put("modelId", "2");
				b.put("routeName", "fileaudit.audit.viewauditactions");
			
				JSONObject c = new JSONObject();
				c.put("name", rb.getString("adap.FileAuditTreeComponent.Exclude_Files"));
				c.put("routeName", "fileaudit.audit.excludeconfig");
				// The string "null" is sent as the model id here, not a JSON null.
				c.put("modelId", "null");
				
				fileList.put(a);
				fileList.put(b);
				fileList.put(c);
				
				fileMap.put("list", fileList);
				reportList.put(fileMap);
			}
		}
		if(categoryType == 3 && !isServer){
			ArrayList<Long> userActions = authObject.getUserActins();
			
			if(userActions.contains(TDConstants.CONFIG_FIM)){
				JSONObject fileMap = new JSONObject();
				JSONArray fileList = new JSONArray();
				fileMap.put("name", rb.getString("adap.ADAPTotalTabs.Configuration"));
				fileMap.put("hasDropdown", true);
				
				JSONObject a = new JSONObject();
				a.put("name", rb.getString("adap.AUDCategories.category_name.File_Integrity") + " " + rb.getString("adap.configuration.configure_alerts.report_profiles.text"));
				a.put("routeName", "serveraudit.viewreportprofiles");
				a.put("modelId", "3");
				
				JSONObject b = new JSONObject();
				b.put("name", rb.getString("adap.configuration.tree_component.advanced_configuration"));
				b.put("modelId", "3");
				b.put("routeName", "serveraudit.viewauditactions");
				
				fileList.put(a);
				fileList.put(b);
				
				fileMap.put("list", fileList);
				reportList.put(fileMap);
			}
		}	
		
			
		return reportList;
	}
	
	/*This method is used to add the Left tree Audit Report categories.*/
	public static JSONArray getReportCategories(JSONArray reportList, String domainName, Integer categoryType, Integer tabId, List<Long> categoryList, HttpServletRequest request,AdventNetResourceBundle rb,boolean isDefaultOpenCategory) throws Exception {		
		List<JSONObject> reports = new ArrayList<JSONObject>();
		try {
			HttpSession session = request.getSession();
			ADAPAuthObject authObject = (ADAPAuthObject) session.getAttribute("ADAP_AUTH_OBJ");
			ArrayList<Long> actionList = authObject.getUserActins();
			Long loginId = (Long)request.getSession().getAttribute("ADAP_SESSION_LOGIN_ID");
			
			SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("AUDReportCategories"));
			selectQuery.addSelectColumn(Column.getColumn("AUDReportCategories", "*"));
			selectQuery.addSortColumn(new SortColumn(Column.getColumn("AUDReportCategories", "PRIORITY"), true));
			Criteria crit = new Criteria(Column.getColumn("AUDReportCategories", "ACTION_ID"), actionList.toArray(), QueryConstants.IN);
			
			Long actionIDCustomReport = (Long)DBObjectUtil.getUVHValues("ADAPUserRoleActions", "ADAPUserRoleActions:action_id:112");
			Long actionIDAzureCustomReport = (Long)DBObjectUtil.getUVHValues("ADAPUserRoleActions", "ADAPUserRoleActions:action_id:5012");
			
			// Custom report categories stored with a null ACTION_ID are let in by OR-ing a null
			// match, but only for tab 8 with the action from action_id:112 or tab 9 with the one
			// from action_id:5012. This is added before the category-id filter.
			if((actionList.contains(actionIDCustomReport) && tabId == 8) || (actionList.contains(actionIDAzureCustomReport) && tabId == 9)) {  //For adding custom report inside custom report category
				crit = crit.or(new Criteria(Column.getColumn("AUDReportCategories", "ACTION_ID"), null, QueryConstants.EQUAL));
			}
			
			// A null categoryList means no category-id restriction; cases 401 to 404 pass a list
			// and every other caller passes null.
			if(categoryList!=null){
				crit = crit.and(new Criteria(Column.getColumn("AUDReportCategories", "REPORT_CATEGORY_ID"), categoryList.toArray(), QueryConstants.IN));
			}
						
			selectQuery.setCriteria(crit);
			DataObject dataObject = CommonUtil.getPersistence().get(selectQuery);
			
			// Every caller in this file passes a null domainName, so isFIMEnabled is false in
			// those calls.
			boolean isFIMEnabled = domainName!= null && FileIntegrityManager.getInstance().isFIMEnabledInDomain(domainName);
			
			HashMap<String, Object> loginUserDetails = authObject.getLoginUserDetails();
			String delegatedDom = (String) loginUserDetails.get("DELEGATED_DOMAIN");
			String[] delegatedDomains = null;
			// DELEGATED_DOMAIN is checked against four forms of the all-domains value: the bare
			// key, its translation, the literal "All Domains", and any text containing the key.
			// When none match, the comma-separated names become the domain filter; otherwise
			// delegatedDomains stays null and no domain restriction is passed on.
			if (!delegatedDom.equalsIgnoreCase("adap.common.text.All_Domains") && !delegatedDom.equalsIgnoreCase(rb.getString("adap.common.text.All_Domains")) && !delegatedDom.equalsIgnoreCase("All Domains") && !delegatedDom.contains("adap.common.text.All_Domains")) {
				delegatedDomains = delegatedDom.split(",");
			}
			
			// Monitor Reports
			long reportCategoryId = 1l;
			JSONObject reportCategoriesMap = new JSONObject();
			Row row = dataObject.getRow("AUDReportCategories", new Criteria(Column.getColumn("AUDReportCategories", "REPORT_CATEGORY_ID"), reportCategoryId, QueryConstants.EQUAL));
			if(row != null) {
				reportCategoriesMap.put("REPORT_CATEGORY_ID", reportCategoryId);
				reportCategoriesMap.put("name", rb.getString(row.getString("NAME")));		
				reportCategoriesMap.put("hasDropdown", true);
				reportCategoriesMap.put("PRIORITY", row.getLong("PRIORITY"));
				if(isDefaultOpenCategory){
					reportCategoriesMap.put("className","open");
				}
				reportCategoriesMap.put("SR_NAME", rb.getString(row.getString("SR_NAME")));
				
				// Category type 9 is sent as 4 when fetching the monitor reports, so tab 9's main
				// sub-tab lists the same monitor reports as type 4.
				reportCategoriesMap.put("list",  AuditReportCategoryHandler.getMonitorReports(categoryType.equals(9) ? 4 : categoryType, tabId, rb,  delegatedDomains, false));					
				if(!reportCategoriesMap.getJSONArray("list").isEmpty()){
					reports.add(reportCategoriesMap);
				}
			}
			
			
			// My Reports
			long reportCategoryId1 = 26l;
			JSONObject reportCategoriesMap1 = new JSONObject();
			Row row1 = dataObject.getRow("AUDReportCategories", new Criteria(Column.getColumn("AUDReportCategories", "REPORT_CATEGORY_ID"), reportCategoryId1, QueryConstants.EQUAL));
			if(row1 != null) {
				reportCategoriesMap1.put("REPORT_CATEGORY_ID", reportCategoryId1);
				reportCategoriesMap1.put("name", rb.getString(row1.getString("NAME")));		
				reportCategoriesMap1.put("hasDropdown", true);
				reportCategoriesMap1.put("PRIORITY", row1.getLong("PRIORITY"));
				if(isDefaultOpenCategory){
					reportCategoriesMap1.put("className","open");
				}
				reportCategoriesMap1.put("SR_NAME", rb.getString(row1.getString("SR_NAME")));
				
				// Category types 11 and 12 get an empty My Reports list, which the check below
				// then drops. A failure fetching the quick links is printed, the key stays unset,
				// and getJSONArray then throws into the outer catch, skipping the remaining
				// categories.
				if( !categoryType.equals(12) && !categoryType.equals(11)){
					try {
						reportCategoriesMap1.put("list",  TabConfigHandler.getInstance().getQuickLinksMyReports(request,tabId,false));
					}
					catch(Exception e) {
						e.printStackTrace();
					}					
				}
				else{
					reportCategoriesMap1.put("list",  new JSONArray());
				}
				if(!reportCategoriesMap1.getJSONArray("list").isEmpty()){
					reports.add(reportCategoriesMap1);
				}
			}
			
			
			
			// Remaining report categories
			List<Long> reportCategoryIds = new ArrayList<Long>();
			Map<Long, JSONObject> tempReportCategoryMap = new HashMap<Long, JSONObject>();
			long[] reportCategoryIdsArr = { 1l, 26l, 88l};
			// 1 and 26 were handled above and 88 is never shown. The remaining rows are staged by
			// id, so the reports fetched for them in one call can be attached afterwards.
			Iterator<?> rows = dataObject.getRows("AUDReportCategories", new Criteria(Column.getColumn("AUDReportCategories", "REPORT_CATEGORY_ID"), reportCategoryIdsArr, QueryConstants.NOT_IN));
			rows.forEachRemaining((_row) -> {
				Row row2 = (Row) _row;
				long reportCategoryId2 = row2.getLong("REPORT_CATEGORY_ID");
				JSONObject map = new JSONObject();
				map.put("name", rb.getString(row2.getString("NAME")));
				map.put("SR_NAME", rb.getString(row2.getString("SR_NAME")));
				map.put("REPORT_CATEGORY_ID", reportCategoryId2);
				map.put("hasDropdown", true);
				map.put("PRIORITY", row2.getLong("PRIORITY"));
				if(isDefaultOpenCategory){
					map.put("className","open");
				}
				tempReportCategoryMap.put(reportCategoryId2, map);
				reportCategoryIds.add(reportCategoryId2);
			});
			
			// One bulk call returns reports keyed by category id; only categories present in the
			// returned map are attached and considered for display.
			Map<Long, JSONArray> categoryReports = AuditReportCategoryHandler.getCategoryReports(reportCategoryIds, categoryType, rb, loginId, actionList, delegatedDomains);
			categoryReports.forEach((reportCategoryId2, categoryReport) -> {
				JSONObject reportCategoriesMap2 = tempReportCategoryMap.get(reportCategoryId2);
				// Category 20 is shown empty only when FIM is disabled and categoryType is null;
				// with any non-null type its reports are kept.
				if(reportCategoryId2 == 20l) {
					if(!isFIMEnabled && categoryType == null){
						reportCategoriesMap2.put("list",  new JSONArray());
					} else {
						reportCategoriesMap2.put("list",  categoryReport);
					}
				} else {

					reportCategoriesMap2.put("list",  categoryReport);
				}
				if(!reportCategoriesMap2.getJSONArray("list").isEmpty()){
					reports.add(reportCategoriesMap2);
				}
				
			});
			
		} 
		catch(Exception e) {
			e.printStackTrace();
		}
		
		// The map from getCategoryReports has no set order, so the final order comes only from
		// this ascending PRIORITY sort. It runs outside the try, so results collected before an
		// error are still ordered.
		reports.sort((a, b) -> {
			long A = a.getLong("PRIORITY");
			long B = b.getLong("PRIORITY");
			return Long.compare(A, B);
		});
		for (JSONObject report :reports) {
			reportList.put(report);
		}
		return reportList;
	}
	
	/**
	 * Always writes its own response: an "All alerts" link followed by an open node of alert
	 * profiles grouped by the keys returned from the alert API. On error the response is an empty
	 * JSON object, because treeDataList is only set at the end.
	 */
	public static void getAlertProfilesForLeftTree(HttpServletRequest request, HttpServletResponse response,AdventNetResourceBundle rb,ADAPAuthObject authObject){
		JSONObject ret = new JSONObject();
		JSONArray retArray= new JSONArray();
		JSONObject categoryObj = new JSONObject();
		try {
			categoryObj = new JSONObject();
			categoryObj.put("name", rb.getString("adap.alerts.audit.view_alerts.show_alert_status_text.all_alerts_text"));
			categoryObj.put("routeName", "alerts.viewalerts");
			categoryObj.put("modelId", "All");
			retArray.put(categoryObj);
		
			categoryObj = new JSONObject();
			categoryObj.put("name", rb.getString("adap.alerts.audit.view_alert.tree_comp_headidng.alert_profile_based_alerts") );
			categoryObj.put("hasDropdown", true);
			categoryObj.put("className","open");

			JSONArray profileCategories = new JSONArray();

			HashMap<String, Object> loginUserDetails = authObject.getLoginUserDetails();
			// DELEGATED_DOMAIN is first passed through the bundle. The all-domains value becomes
			// null, so no domain restriction is applied; any other value goes through
			// CDSAccountsAPI.checkAddCloudTenants before the lookup.
			String domainName = rb.getString((String) loginUserDetails.get("DELEGATED_DOMAIN"));
			if (domainName.equalsIgnoreCase(rb.getString("adap.common.text.All_Domains")) || domainName.equalsIgnoreCase("All Domains")) {
				domainName = null;
			} else {
				domainName = CDSAccountsAPI.getInstance().checkAddCloudTenants(domainName);
			}
			
			AlertAPI.getInstance();
			// Each map entry becomes a dropdown named by its key, holding a list of maps with
			// ALERT_PROFILE_ID and ALERT_PROFILE_NAME; a null list yields an empty group.
			HashMap<String, Object> profileMap = AlertAPI.getALertProfileList(domainName, null, null);
			for (Map.Entry<String, Object> entry : profileMap.entrySet()) {
				JSONObject domainObject = new JSONObject();
				domainObject.put("name", entry.getKey());
				domainObject.put("hasDropdown", true);
				
				JSONArray reportsArray = new JSONArray();
				ArrayList<HashMap<String, Object>> reportsList = (ArrayList<HashMap<String, Object>>) entry.getValue();
				if(reportsList != null) {
					for (int i = 0; i < reportsList.size(); i++) {
						HashMap<String, Object> report = reportsList.get(i);
						JSONObject reportObject = new JSONObject();
						reportObject.put("modelId", report.get("ALERT_PROFILE_ID"));
						reportObject.put("name", report.get("ALERT_PROFILE_NAME"));
						reportObject.put("routeName", "alerts.viewalerts");
						reportsArray.put(reportObject);
					}
				}
				
				domainObject.put("list", reportsArray);
				profileCategories.put(domainObject);
			}
						
			categoryObj.put("list", profileCategories);
			retArray.put(categoryObj);
			
			ret.put("treeDataList", retArray);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		JsonResponse.getInstance().sendResponse(response, ret.toString());
	}	

	/**
	 * Builds the admin or configuration tree for the given tab pattern in the same parent and
	 * child form as getStaticLeftTreeDetails, with two extra item rules, and sends it as
	 * treeDataList. On error an empty JSON object is sent.
	 */
	public void getAdminConfigTabList(HttpServletRequest request, HttpServletResponse response, String tileId, ArrayList<Long> userActions,AdventNetResourceBundle rb) {
		JSONObject ret = new JSONObject();
		try {
			Long loginId = (Long) request.getSession().getAttribute("ADAP_SESSION_LOGIN_ID");
			JSONArray retArray = new JSONArray();
			Long tabId = (Long) DBObjectUtil.getUVHValues("ADAPTotalTabs", tileId);
			Criteria crit = new Criteria(Column.getColumn("AUDLeftTreeComponents", "TAB_ID"), tabId, QueryConstants.EQUAL);
			crit = crit.and(new Criteria(Column.getColumn("AUDLeftTreeComponents", "ACTION_ID"), userActions.toArray(), QueryConstants.IN));

			SelectQuery query = new SelectQueryImpl(Table.getTable("AUDLeftTreeComponents"));
			query.setCriteria(crit);
			query.addSelectColumn(Column.getColumn("AUDLeftTreeComponents", "*"));
			query.addSortColumn(new SortColumn(Column.getColumn("AUDLeftTreeComponents", "PRIORITY_ID"), true));

			DataObject dObj = CommonUtil.getPersistence().get(query);
			Map<Long, JSONObject> treeMap = new LinkedHashMap<Long, JSONObject>();

			// Resolves the tile id for tile_id:5; under that parent only the child whose id
			// resolves from tile_id:615 is kept and its other children are skipped.
			Long repProfCatHTileId = (Long) DBObjectUtil.getUVHValues("AUDLeftTreeComponents","AUDLeftTreeComponents:tile_id:5");
			Iterator iterator = dObj.getRows("AUDLeftTreeComponents", new Criteria(Column.getColumn("AUDLeftTreeComponents", "PARENT_ID"), 0L, QueryConstants.EQUAL));
			while (iterator.hasNext()) {
				Row parentRow = (Row) iterator.next();

				Long tileid = (Long) parentRow.get("TILE_ID");
				JSONObject categoryObj = new JSONObject();
				categoryObj.put("name", rb.getString((String) parentRow.get("TILE_DISPLAY_NAME")));
				categoryObj.put("className", "open");
				categoryObj.put("hasDropdown", true);

				JSONArray itemArray = new JSONArray();
				Iterator iter = dObj.getRows("AUDLeftTreeComponents", new Criteria(Column.getColumn("AUDLeftTreeComponents", "PARENT_ID"), (Long) parentRow.get("TILE_ID"), QueryConstants.EQUAL));
				while (iter.hasNext()) {
					Row detailsRow = (Row) iter.next();

					Long adminTileId = (Long) detailsRow.get("TILE_ID");
					String modelId = (String) detailsRow.get("TILE_MODEL_ID");

					if (repProfCatHTileId.compareTo(tileid) == 0) {
						Long childTileId = (Long) detailsRow.get("TILE_ID");
						Long repProfCatTileId = (Long) DBObjectUtil.getUVHValues("AUDLeftTreeComponents", "AUDLeftTreeComponents:tile_id:615");
						if (childTileId.compareTo(repProfCatTileId) != 0) {
							continue;
						}
					}

					Long ticketTileId = (Long) DBObjectUtil.getUVHValues("AUDLeftTreeComponents", "AUDLeftTreeComponents:tile_id:400");
					modelId = AdminHandler.categoryIdReplaceInURL(modelId);

					JSONObject item = new JSONObject();
					item.put("name", rb.getString((String) detailsRow.get("TILE_DISPLAY_NAME")));
					item.put("routeName", rb.getString((String) detailsRow.get("TILE_ROUTE_NAME")));
					item.put("modelId", modelId);
					itemArray.put(item);

					// The item for the tile resolved from tile_id:400 is added and then removed
					// again unless the session login id is 1, so only that login sees it; a
					// missing login id throws and ends the whole tree.
					if (adminTileId.equals(ticketTileId) && !loginId.equals(1l)) {
						itemArray.remove(itemArray.length()-1);
					}
				}
				categoryObj.put("list", itemArray);
				retArray.put(categoryObj);
			}
			ret.put("treeDataList", retArray);
		} catch (Exception e) {
			e.printStackTrace();
		}
		JsonResponse.getInstance().sendResponse(response, ret.toString());
	}
	
	/**
	 * Sends the favourite reports of the session's login from AuditReportAPI; if that throws, an
	 * empty JSON object is sent instead.
	 */
	public static void getFavouriteReports(HttpServletRequest request, HttpServletResponse response) {
		JSONObject ret = new JSONObject();
		
		try {
			AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle(request);
			Long loginId = (Long) request.getSession().getAttribute("ADAP_SESSION_LOGIN_ID");
			
			ret = AuditReportAPI.getInstance().getFavouriteReports(loginId,rb);
			
		}
		catch(Exception e) {
			e.printStackTrace();
		}
		JsonResponse.getInstance().sendResponse(response, ret.toString());
	}
	
	/**
	 * Matches the query text against cached tree components and returns the ones whose action the
	 * user holds, as routeDisplayName, routeName and modelId. Any exception, including a missing
	 * query parameter, is printed and the results gathered so far are sent.
	 */
	public void searchLeftTreeComponents(HttpServletRequest request, HttpServletResponse response) {
		JSONArray ret = new JSONArray();
		try {
			ADAPAuthObject authObject = (ADAPAuthObject) request.getSession().getAttribute("ADAP_AUTH_OBJ");
			ArrayList<Long> actionList = authObject.getUserActins();
			String searchString = request.getParameter("query");
			
			// The cache is filled once per instance, when it is still empty, from every row with a
			// non-empty route name. User actions are not applied here but checked for each match
			// below, so one cache serves all users.
			if(lhsObjects.size() == 0) {
				Criteria c = new Criteria(Column.getColumn("AUDLeftTreeComponents", "TILE_ROUTE_NAME"), "", QueryConstants.NOT_EQUAL);
				DataObject dObj = CommonUtil.getPersistence().get("AUDLeftTreeComponents", c);
				Iterator iter = dObj.getRows("AUDLeftTreeComponents");
				while (iter.hasNext()) {
					Row r = (Row) iter.next();
					ArrayList<String> rep = new ArrayList<String>();
					rep.add(rb.getString((String)r.get("TILE_DISPLAY_NAME")));
					rep.add((String)r.get("TILE_ROUTE_NAME"));
					rep.add( AdminHandler.categoryIdReplaceInURL((String)r.get("TILE_MODEL_ID")));
					rep.add(rep.get(0).toLowerCase());
					// String.valueOf turns a null column into the text "null"; for ACTION_ID that
					// text makes Long.parseLong below throw, which ends the loop through the
					// catch.
					rep.add(String.valueOf(r.get("LABELS")));
					rep.add(String.valueOf(r.get("ACTION_ID")));
					lhsObjects.add(rep);	
				}	
				
			}
		
			// The query is lower-cased and split on single spaces; CommonUtil.strCompare receives
			// both the whole text and its words, and matches against the lower-cased name first,
			// then the labels.
			searchString = searchString.toLowerCase();
			String[] searchStringArr = searchString.split(" ");
			int searchStringArrLength = searchStringArr.length;
			Boolean canAdd;
			for(int i=0;i < lhsObjects.size(); i++) {
				ArrayList<String> lhsObject = lhsObjects.get(i);
				canAdd = false;
				// canAdd was just set to false, so the name check always runs, and the labels
				// check runs only when the name does not match.
				if(canAdd == false) {
					canAdd = CommonUtil.strCompare(lhsObject.get(3), searchString, searchStringArr, searchStringArrLength);
				}
				if(canAdd == false) {
					canAdd = CommonUtil.strCompare(lhsObject.get(4), searchString, searchStringArr, searchStringArrLength);
				}
				
			
				if(canAdd) {
					Long actionId = Long.parseLong(lhsObject.get(5));
					if(actionList.contains(actionId)) {
						JSONObject rep = new JSONObject();
						rep.put("routeDisplayName", lhsObject.get(0));
						rep.put("routeName", lhsObject.get(1));
						rep.put("modelId", lhsObject.get(2));
						if(lhsObject.get(1).equalsIgnoreCase("config.viewreportprofiles")) {  //For Report Profile Update the report id instead category id.
							rep.put("modelId", 1);
							rep.put("selectedCategory", lhsObject.get(2));
						}
						ret.put(rep);
					}
					
				}
			}
			
		}catch(Exception e) {
			e.printStackTrace();
		}
		JsonResponse.getInstance().sendResponse(response, ret.toString());
	}

}
