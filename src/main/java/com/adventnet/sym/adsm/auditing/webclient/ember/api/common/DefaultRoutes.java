package com.adventnet.sym.adsm.auditing.webclient.ember.api.common;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.common.server.admin.authentication.ADAPAuthObject;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;
import com.adventnet.sym.adsm.common.server.util.DBObjectUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * <p>This class is used to get the default route & modelId for the client
 * </p>
 */

public class DefaultRoutes {
	/**
	 * Each builder method below replaces this field with a new map and returns it, so a map
	 * returned earlier is not changed by later calls on the same instance.
	 */
	private HashMap<String, Object> routeInfo = null;
	private final String ROUTE_KEY = "routeName";
	private final String MODELID_KEY = "modelId";
	protected ArrayList<Long> userActions;
	protected ADAPAuthObject authObject;
	private DataObject subTabObject;

	/**
	 * <p>This constructor will initialize the userActions and authObject
	 * </p>
	 * 
	 * @param userActions
	 * @param authObject
	 */
	public DefaultRoutes(ArrayList<Long> userActions, ADAPAuthObject authObject, boolean isSubTabObjectNeeded) {
		this.userActions = userActions;
		this.authObject = authObject;
		if (isSubTabObjectNeeded){
			// getDefaultRoute reads this cached table, so it and getEndpointRoute need an instance
			// built with isSubTabObjectNeeded true; otherwise subTabObject stays null.
			this.subTabObject = getSubTabs();
		}
	}
	
	/**
	 * <p> This method return the Route & model id
	 * @param routeName is a parameter passed from the client
	 * @param subTabId is the subtab id
	 * @param name is the parent tab name
	 * @param uvhPattern is the pattern for the model id present as a uvh
	 * @param categoryType is the category type for the models present in the sub tab
	 * @return HashMap object contain the Route & modelId as key
	 * </p>
	 */
	
	protected HashMap<String,Object> getRouteInfo(Object routeName, Long[] subTabId, String name, String uvhPattern, int categoryType) {
		// With no item id from the client, a route passed by the client is paired with model id 0.
		return getRouteInfo(routeName, subTabId, name, uvhPattern, categoryType, Long.valueOf(0)); //No I18N
	}
	
	/**
	 * <p> This method return the Route & model id
	 * @param routeName is a parameter passed from the client
	 * @param subTabId is the subtab id
	 * @param name is the parent tab name
	 * @param uvhPattern is the pattern for the model id present as a uvh
	 * @param categoryType is the category type for the models present in the sub tab
	 * @param itemId is any model id passed from the client
	 * @return HashMap object contain the Route & modelId as key
	 * </p>
	 */
	protected HashMap<String,Object> getRouteInfo(Object routeName, Long[] subTabId, String name, String uvhPattern, int categoryType, Long itemId) {
		routeInfo = new HashMap<String,Object>();
		// A route sent by the client wins outright: the item id is returned as the model id with
		// no sub-tab or report lookup.
		if(routeName != null){
			routeInfo.put(ROUTE_KEY, routeName.toString());
			routeInfo.put(MODELID_KEY, itemId);
			return routeInfo;
		}
		if(subTabId != null){
			routeInfo.put(ROUTE_KEY, getDefaultRoute(subTabId, name));
		}else{
			routeInfo.put(ROUTE_KEY, name);
		}
		/** if the uvhPattern contains a colon
		* this is checking whether the modelId is a uvh pattern 
		*/
		routeInfo.put(MODELID_KEY, uvhPattern.contains(":") ? getDefaultReportId(categoryType, uvhPattern) : uvhPattern );  //No I18N
		return routeInfo;
	}

	/**
	 * <p>This method set the routeName & modelId into a HashMap
	 * @param routeName is the name of route 
	 * @param modelId is the model id
	 * @return HashMap object contain the Route & modelId as key</p>
	 */
	protected HashMap<String,Object> formRouteMap( Object routeName,Object modelId) {
		routeInfo = new HashMap<String,Object>();
		routeInfo.put(ROUTE_KEY, routeName);
		routeInfo.put(MODELID_KEY, modelId);
		return routeInfo;
	}
	
	/**
	 * <p>This method set the routeName into a HashMap
	 * @param routeName is the name of route 
	 * @return HashMap object contain the Route as key</p>
	 */
	protected HashMap<String, Object> formRouteName(Object routeName) {
		routeInfo = new HashMap<String, Object>();
		routeInfo.put(ROUTE_KEY, routeName);
		return routeInfo;
	}
	
	/**
	 * <p>This method is used to get the default route and report id for the endpoint
	 * @return HashMap object contain the Route & modelId as key</p>
	 */
	protected HashMap<String, Object> getEndpointRoute() {
		routeInfo = new HashMap<String, Object>();
		Long[] subTabUVHValues = DBObjectUtil.getUVHValues("ADAPSubTabs", new String[] { "ADAPSubTabs:SUB_TAB_ID:7",
				"ADAPSubTabs:SUB_TAB_ID:8", "ADAPSubTabs:SUB_TAB_ID:9", "ADAPSubTabs:SUB_TAB_ID:10",
				"ADAPSubTabs:SUB_TAB_ID:15", "ADAPSubTabs:SUB_TAB_ID:16" });
		String route = getDefaultRoute(subTabUVHValues, "endpoint"); //No I18N
		routeInfo.put(ROUTE_KEY, route);
		// Routes other than these four leave the model id unset.
		switch(route) {
			case "endpoint.audit.report":
				// Each route gives its own report category ids and a fallback report pattern, used
				// when the user has no permitted report in those categories.
				routeInfo.put(MODELID_KEY,getDefaultReportId(new Long[] {804L, 805L, 806L}, "AUDReports:audit_report_id:84001")); // No I18N
				break;
			case "endpoint.process.report":
				routeInfo.put(MODELID_KEY,getDefaultReportId(new Long[] {801L, 101L}, "AUDReports:audit_report_id:81001")); // No I18N
				break;
			case "endpoint.file.report":
				routeInfo.put(MODELID_KEY,getDefaultReportId(new Long[] {800L, 803L},"AUDReports:audit_report_id:80001")); // No I18N
				break;
			case "endpoint.network.report":
				routeInfo.put(MODELID_KEY,getDefaultReportId(new Long[] {802L, 102L}, "AUDReports:audit_report_id:82001")); // No I18N
				break;
		}
		return routeInfo;
	}
	
	/**
	 * <p>This method is used to get the default route
	 * @param subTabId is the subtab id
	 * @param tabName is the tab name
	 * @return the default route with the specific tab name
	 * </p>
	 */
	protected String getDefaultRoute(Long[] subTabId, String tabName){
		try{
			Criteria criteria = new Criteria(Column.getColumn("ADAPSubTabs", "SUB_TAB_ID"), subTabId, 8);
			criteria = criteria.and(new Criteria(Column.getColumn("ADAPSubTabs", "ACTION_ID"), userActions.toArray(), 8));
			String routeName = "";
			// Filters the sub-tab rows cached at construction instead of querying again; with no
			// matching row, routeName stays empty.
			Row row = subTabObject.getRow("ADAPSubTabs",criteria);
			if(row != null) {
				routeName = row.getString("DEFAULT_ROUTE");
			}
			// For tabs that getDefaultRouteName does not handle, an unmatched lookup gives an
			// empty route.
			return getDefaultRouteName(tabName, routeName);
		}catch(DataAccessException ex){
			ex.printStackTrace();
		}
		// Reached only when the lookup fails, so callers can get null here.
		return null;	
	}
	
	/**
	 * <p>This method is used to get the default route name
	 * @param tabName is the tab name
	 * @param routeName is the route name
	 * @return the default route name
	 * </p>
	 */
	public String getDefaultRouteName(String tabName, String routeName) {
		// tabName must not be null, because a switch on a null String throws NullPointerException.
		switch(tabName) {
			case "azuread":
				// Substring match, so any stored route containing "azuread.risk" maps to
				// "azuread.risk.report".
				if(routeName.contains("azuread.risk")) {
					return "azuread.risk.report";
				}
				return "azuread.audit.report"; // No I18N
			case "fileaudit":
				if(routeName.contains("fileanalysis")) {
					return "fileaudit.fileanalysis.dashboard";
				}
				return "fileaudit.audit.report";
			case "reports":
				if(routeName.contains("reports.threat")) {
					return "reports.threats.report";
				}
				return "reports.audit.report"; // No I18N
		}
		return routeName;
	}
	
	/**
	 * <p>This method is used to get the subtab object from the DB
	 * @return subtab object
	 * </p>
	 */
	
	private DataObject getSubTabs() {
		try {
			return CommonUtil.getPersistence().get("ADAPSubTabs", (Criteria) null);
		} catch (DataAccessException e) {
			// Wrapped unchecked so construction fails outright instead of leaving the cache null.
			throw new RuntimeException(e);
		}
	}		
		
	/**
	* <p>This method is used to get the default report id from the reports table.
	* It also take care of user action id being done.
	* @param categoryType is the category type for the models present in the sub tab
	* @param uvhPattern is the pattern of the model id
	* @return reportId
	* </p>
	*/
	public Long getDefaultReportId(int categoryType, String uvhPattern) {
		// The pattern's report id is the fallback, returned whenever no candidate row is found or
		// any step throws.
		Long reportId = DBObjectUtil.getUVHValues("AUDReports", uvhPattern);
		try {
			Criteria crit = new Criteria(Column.getColumn("AUDReports", "ACTION_ID"), userActions.toArray(), 8);
			DataObject dataObject = CommonUtil.getPersistence().get("AUDReports", crit);
			// With no report allowed by its own action id, the user may still see every report of
			// category 1 of this type, provided they hold an action for that category; otherwise
			// the result stays empty.
			if (dataObject.isEmpty()) {
				crit = new Criteria(Column.getColumn("AUDReportCategories", "ACTION_ID"), userActions.toArray(), 8);
				crit = crit.and(new Criteria(Column.getColumn("AUDReportCategories", "REPORT_CATEGORY_ID"), 1l, 0));
				dataObject = CommonUtil.getPersistence().get("AUDReportCategories", crit);
				if (!dataObject.isEmpty()) {
					crit = new Criteria(Column.getColumn("AUDReports", "REPORT_CATEGORY_ID"), 1l, 0);
					crit = crit.and(new Criteria(Column.getColumn("AUDReports", "REPORT_CATEGORY_TYPE"), categoryType, 0));
					dataObject = CommonUtil.getPersistence().get("AUDReports", crit);
				}
			}
			// Prefers the pattern's report if it is among the candidates, then the first of the
			// given category type, then the first candidate of any type.
			Row row = dataObject.getRow("AUDReports", new Criteria(Column.getColumn("AUDReports", "AUDIT_REPORT_ID"), reportId, 0)); //No I18N
			if (row == null && !dataObject.isEmpty()) {
				Iterator iter = dataObject.getRows("AUDReports", new Criteria(Column.getColumn("AUDReports", "REPORT_CATEGORY_TYPE"), categoryType, 0));
				if (iter.hasNext()) {
					row = (Row) iter.next();
				}
				if (row == null) {
					row = dataObject.getFirstRow("AUDReports");
				}
			}
			reportId = row != null ? (Long) row.get("AUDIT_REPORT_ID") : reportId; //No I18N	
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return reportId;
	}

	/**
	 * <p>This method is used to get the default report id from the reports table
	 * It also take care of user action id being done.
	 * @param categoryId is the category id for the models present in the sub tab
	 * @param uvhPattern is the pattern of the model id
	 * @return reportId
	 * </p>
	 */

	public Long getDefaultReportId(Long[] categoryId, String uvhPattern) {
		Long reportId = DBObjectUtil.getUVHValues("AUDReports", uvhPattern); // No I18N
		try {
			SelectQuery query = new SelectQueryImpl(Table.getTable("AUDReports"));
			Criteria criteria = new Criteria(Column.getColumn("AUDReports", "REPORT_CATEGORY_ID"), categoryId, 8);
			criteria = criteria.and(new Criteria(Column.getColumn("AUDReports", "ACTION_ID"), userActions.toArray(), 8));
			// This sort decides which report the first-row fallback below picks.
			SortColumn sortColumn = new SortColumn(Column.getColumn("AUDReports", "PRIORITY"), true);
			query.addSelectColumn(Column.getColumn("AUDReports", "AUDIT_REPORT_ID")); // No I18N
			query.setCriteria(criteria);
			query.addSortColumn(sortColumn);
			DataObject dataObject = CommonUtil.getPersistence().get(query);
			// No permitted report in these categories, so the pattern's report is kept.
			if (dataObject.isEmpty()) {
				return reportId;
			}
			Criteria criteria1 = new Criteria(Column.getColumn("AUDReports", "AUDIT_REPORT_ID"), reportId, 0); // No I18N
			Row r = dataObject.getRow("AUDReports", criteria1); // No I18N
			// The pattern's report is kept whenever the user may see it.
			if (r != null) {
				return reportId;
			}
			return dataObject.getFirstRow("AUDReports").getLong("AUDIT_REPORT_ID"); // No I18N		
		} catch (DataAccessException e) {
			e.printStackTrace();
		}
		return reportId;
	}
}
