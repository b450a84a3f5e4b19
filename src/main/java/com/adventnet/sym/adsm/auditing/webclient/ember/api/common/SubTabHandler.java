/*
 * Builds the JSON list of sub-tabs a signed-in user may see under one top-level tab, with a
 * landing route for each. getSubTabsList reads TAB_ID and the user's action ids from the session,
 * maps the tab to an ADAPTotalTabs pattern, may add derived action ids to the list, and passes it
 * to getSubTabDetails. That method queries ADAPSubTabs, and for each row getRouteName and
 * getDefaultRoute pick the route. When no left-tree tile fits, the route comes from DefaultRoutes
 * and getDefaultReportId supplies a report id as modelId. The handler keeps no state of its own
 * and is reached through getInstance.
 */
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
import com.adventnet.sym.adsm.auditing.webclient.ember.api.util.JsonResponse;
import com.adventnet.sym.adsm.common.server.admin.authentication.ADAPAuthObject;
import com.adventnet.sym.adsm.common.server.i18n.AdventNetResourceBundle;
import com.adventnet.sym.adsm.common.server.i18n.ResourceBundleMgr;
import com.adventnet.sym.adsm.common.server.util.ADSMPersUtil;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;
import com.adventnet.sym.adsm.common.server.util.DBObjectUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.json.JSONArray;
import org.json.JSONObject;

public class SubTabHandler {

    /**
     * Lazy holder idiom: INSTANCE is created when getInstance first touches this class, and class
     * initialization makes that creation happen once.
     */
    private static class SingletonHolder {
        private static final SubTabHandler INSTANCE = new SubTabHandler();
    }

    public static SubTabHandler getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public void getSubTabsList(HttpServletRequest request,HttpServletResponse response) {
        AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle(request);
        // A missing TAB_ID makes toString throw NullPointerException and a non-numeric one makes
        // parseInt throw NumberFormatException; neither is caught here.
        Integer tabId = Integer.parseInt(request.getParameter("TAB_ID").toString());
        HttpSession session = request.getSession();
        // The session must hold ADAP_AUTH_OBJ; otherwise authObject is null and the next line
        // throws.
        ADAPAuthObject authObject =(ADAPAuthObject) session.getAttribute("ADAP_AUTH_OBJ");
        // The cases below add derived action ids to this list, so the later queries see both the
        // granted ids and the derived ones.
        ArrayList<Long> userActions = authObject.getUserActins();
        JSONArray reportList = new JSONArray();
        JSONObject map = new JSONObject();
        // Tab ids with no case keep this pattern, so they list the same sub-tabs as case 2.
        String pattern = "ADAPTotalTabs:tab_id:2";
        // Read once per request and passed to getSubTabDetails, where false removes one sub-tab
        // from the query.
        boolean isCloudSubTabEnabled = Boolean.parseBoolean(ADSMPersUtil.getSyMParameter("ATTACK_SURFACE_NEEDED"));
        switch (tabId) {
            case 2:
                pattern = "ADAPTotalTabs:tab_id:2";
                Long attacks = DBObjectUtil.getUVHValues("ADAPUserRoleActions", "ADAPUserRoleActions:action_id:121");
                // Holding the action resolved from id 121 also grants the one resolved from id
                // 122.
                if(userActions.contains(attacks)){
                    userActions.add(DBObjectUtil.getUVHValues("ADAPUserRoleActions", "ADAPUserRoleActions:action_id:122"));
                }
                List<Long> GPO_DNS_PBR_CR_FR_ID = Arrays.asList(DBObjectUtil.getUVHValues("ADAPUserRoleActions",
										    new String[]{	"ADAPUserRoleActions:action_id:104",
														"ADAPUserRoleActions:action_id:105",
														"ADAPUserRoleActions:action_id:106",
														"ADAPUserRoleActions:action_id:108",
														"ADAPUserRoleActions:action_id:109",
														"ADAPUserRoleActions:action_id:112"
										    }));
                Long auditingTabId = DBObjectUtil.getUVHValues("ADAPUserRoleActions", "ADAPUserRoleActions:action_id:101");
                // The action from id 101 is added only when it is missing and the user holds at
                // least one of the six ids above.
                if(!userActions.contains(auditingTabId)){
                    if(userActions.stream().anyMatch(GPO_DNS_PBR_CR_FR_ID::contains)){
                        userActions.add(auditingTabId);
                    }
                }
                break;
            case 3:
                pattern = "ADAPTotalTabs:tab_id:7";
                break;
            case 9:
                pattern = "ADAPTotalTabs:tab_id:11";
                Long cloudAuditConfigPage = DBObjectUtil.getUVHValues("ADAPUserRoleActions", "ADAPUserRoleActions:action_id:3159");
                if(userActions.contains(cloudAuditConfigPage)){
                    userActions.add(DBObjectUtil.getUVHValues("ADAPUserRoleActions", "ADAPUserRoleActions:action_id:110"));
                }
                String[] roleAction = new String[]{"ADAPUserRoleActions:action_id:7011",
                                                    "ADAPUserRoleActions:action_id:7012",
                                                    "ADAPUserRoleActions:action_id:7013"};
                Long[] access = DBObjectUtil.getUVHValues("ADAPUserRoleActions",roleAction);
                // The loop stops at the first match, so the action from id 113 is added once
                // however many of the three ids the user holds.
                for (int i = 0; i < access.length; i++) {
                    if(userActions.contains(access[i])){
                        userActions.add(DBObjectUtil.getUVHValues("ADAPUserRoleActions", "ADAPUserRoleActions:action_id:113"));
                        break;
                    }
                }
                break;
            case 10:
                pattern = "ADAPTotalTabs:tab_id:10";
                Long customReportSubTabAction = DBObjectUtil.getUVHValues("ADAPUserRoleActions", "ADAPUserRoleActions:action_id:128");
                Long[] actionIdArr = DBObjectUtil.getUVHValues("ADAPUserRoleActions",new String[]{"ADAPUserRoleActions:action_id:127","ADAPUserRoleActions:action_id:112"});
                for(Long actionId:actionIdArr) {
                    // The contains check and the break each keep customReportSubTabAction from
                    // being added twice when the user holds both the 127 and the 112 action.
                    if(!userActions.contains(customReportSubTabAction) && userActions.contains(actionId)) {
                        userActions.add(customReportSubTabAction);
                        break;
                    }
                }
                break;
            case 16:
                pattern = "ADAPTotalTabs:tab_id:12";
                break;
            default:
                break;
        }
        // reportList is filled in place, so the returned reference is not needed here.
        getSubTabDetails(reportList,pattern,userActions,isCloudSubTabEnabled,rb);
        // treeRowsList ends up as an array holding a single inner array of sub-tab items, or as an
        // empty array if getSubTabDetails failed.
        map.put("treeRowsList", reportList);
        map.put("tabId", tabId);
        JsonResponse.getInstance().sendResponse(response,map.toString());
    }

    /**
     * Picks a report id for a sub-tab by its TAB_NAME, handing DefaultRoutes either an id array or
     * a single number along with an AUDReports pattern key; CustomReport is looked up directly and
     * any other name yields 0. Names match case-sensitively, and a null name throws
     * NullPointerException.
     */
    public Long getDefaultReportId(String subTab, DefaultRoutes defaultRoutes) {
        switch (subTab) {
            case "Anomolies":
                return defaultRoutes.getDefaultReportId(new Long[]{80L,81L,82L,83L,84L,85L},"AUDReports:audit_report_id:25007");
            case "RiskAssesment":
                return defaultRoutes.getDefaultReportId(new Long[]{86L},"AUDReports:audit_report_id:30101");
            case "AD_Audit":
                return defaultRoutes.getDefaultReportId(1,"AUDReports:audit_report_id:57");
            case "Cloud_Audit":
                return defaultRoutes.getDefaultReportId(9,"AUDReports:audit_report_id:41001");
            case "File_Audit":
                return defaultRoutes.getDefaultReportId(2,"AUDReports:audit_report_id:10115");
            case "AD_THREAT":
                return defaultRoutes.getDefaultReportId(11,"AUDReports:audit_report_id:15574");
            case "WS_Process":
                return defaultRoutes.getDefaultReportId(new Long[]{801L, 101L}, "AUDReports:audit_report_id:81001");
            case "WS_File":
                return defaultRoutes.getDefaultReportId(new Long[]{800L, 803L}, "AUDReports:audit_report_id:80001");
            case "WS_Auditing":
                return defaultRoutes.getDefaultReportId(new Long[]{804L, 805L, 806L}, "AUDReports:audit_report_id:84001");
            case "WS_Network":
                return defaultRoutes.getDefaultReportId(new Long[]{802L, 102L}, "AUDReports:audit_report_id:82001");
            case "CustomReport" :
                return getCustomReportId();
            default:
                return 0L;
        }
    }

    /**
     * Result of getDefaultRoute: the chosen route name, whether it came from the DefaultRoutes
     * fallback, and the sub-tab name.
     */
    class Route {
        private String route;
        /**
         * Stays false unless getDefaultRoute falls through to DefaultRoutes; getSubTabDetails asks
         * for a report id only when it is true.
         */
        private boolean isReportRoute = false;
	private String subTabName;

        private void setRoute(String route) {
            this.route = route;
        }

        private void setIsReportRoute(boolean isReportRoute) {
            this.isReportRoute = isReportRoute;
        }

        private boolean getIsReportRoute() {
            return isReportRoute;
        }
	
	public String getSubTabName() {
            return subTabName;
        }

        public void setSubTabName(String subTabName) {
            this.subTabName = subTabName;
        }
	
        private String getRoute() {
            return route;
        }
    }

    /**
     * Chooses the landing route for one sub-tab from the top-level AUDLeftTreeComponents tiles the
     * user's actions allow, ordered by PRIORITY_ID. If the query finds nothing or fails, the Route
     * comes back with a null route, no sub-tab name and isReportRoute false.
     */
    private Route getDefaultRoute(SubTabProperty subTabProperty) {

        String defaultRoute = subTabProperty.getDefaultRouteName();
        Route route = new Route();
        try {
            SelectQuery query = new SelectQueryImpl(Table.getTable("AUDLeftTreeComponents"));
            // Only tiles whose ACTION_ID is among the user's action ids are loaded.
            Criteria crit = new Criteria(Column.getColumn("AUDLeftTreeComponents", "ACTION_ID"), subTabProperty.getUserActions().toArray(), 8);
            crit = crit.and(new Criteria(Column.getColumn("AUDLeftTreeComponents", "PARENT_ID"), 0, 1));
            query.addSelectColumn(Column.getColumn("AUDLeftTreeComponents", "TILE_ID"));
            query.addSelectColumn(Column.getColumn("AUDLeftTreeComponents", "PARENT_ID"));
            query.addSelectColumn(Column.getColumn("AUDLeftTreeComponents", "SUB_TAB_ID"));
            query.addSelectColumn(Column.getColumn("AUDLeftTreeComponents", "TILE_ROUTE_NAME"));
            query.setCriteria(crit);
            SortColumn sortColumn = new SortColumn(Column.getColumn("AUDLeftTreeComponents", "PRIORITY_ID"), true);
            query.addSortColumn(sortColumn);

            DataObject dataObject = CommonUtil.getPersistence().get(query);
            if (!dataObject.isEmpty()) {
                // First choice: a loaded tile whose route name equals the configured default,
                // which is then used unchanged.
                Row row = dataObject.getRow("AUDLeftTreeComponents", new Criteria(Column.getColumn("AUDLeftTreeComponents", "TILE_ROUTE_NAME"), defaultRoute, 0));
		route.setSubTabName(subTabProperty.getSubTabName());
                if (row != null) {
                    route.setRoute(defaultRoute);
                } else {
                    // Second choice: a loaded tile belonging to this sub-tab, taking its
                    // TILE_ROUTE_NAME.
                    row = dataObject.getRow("AUDLeftTreeComponents", new Criteria(Column.getColumn("AUDLeftTreeComponents", "SUB_TAB_ID"), subTabProperty.getSubTabId(), 0));
                    if (row != null) {
                        defaultRoute = row.getString("TILE_ROUTE_NAME");
                        route.setRoute(defaultRoute);
                    } else {
			// Last choice: ask DefaultRoutes for a route under the tab name from getTabName, and
			// flag it as a report route so a modelId is computed.
			route.setRoute(subTabProperty.getDefaultRoutes().getDefaultRouteName(getTabName(subTabProperty.getSubTabName()),defaultRoute));
                        route.setIsReportRoute(true);
                    }

                }
            }
        } catch (DataAccessException e) {
            e.printStackTrace();
        }

        return route;
    }

    /**
     * Appends one JSONArray of sub-tab items to retArray and returns retArray. Sub-tabs are those
     * of the tab resolved from tabIdPattern whose ACTION_ID is among userActions, ordered by
     * PRIORITY_ID. Any exception is printed and swallowed, leaving retArray without the appended
     * array.
     */
    public JSONArray getSubTabDetails(JSONArray retArray,String tabIdPattern,ArrayList<Long> userActions,boolean isASATabNeeded,AdventNetResourceBundle rb) {
        try {
            Long tabId = DBObjectUtil.getUVHValues("ADAPTotalTabs", tabIdPattern);
            Criteria crit = new Criteria(Column.getColumn("ADAPSubTabs", "TAB_ID"), tabId, 0);
            crit = crit.and(new Criteria(Column.getColumn("ADAPSubTabs", "ACTION_ID"), userActions.toArray(), 8));
            // When the flag is false, the sub-tab resolved from SUB_TAB_ID:4 is left out.
            if(!isASATabNeeded){
                Long asaTabId = DBObjectUtil.getUVHValues("ADAPSubTabs", "ADAPSubTabs:SUB_TAB_ID:4");
                crit = crit.and(new Criteria(Column.getColumn("ADAPSubTabs", "SUB_TAB_ID"), asaTabId, 1));
            }
            SelectQuery query = new SelectQueryImpl(Table.getTable("ADAPSubTabs"));
            query.setCriteria(crit);
            query.addSelectColumn(Column.getColumn("ADAPSubTabs","*"));
            query.addSortColumn(new SortColumn(Column.getColumn("ADAPSubTabs", "PRIORITY_ID"), true));
            DataObject dObj = CommonUtil.getPersistence().get(query);

            JSONArray itemArray = new JSONArray();
            // One DefaultRoutes is built per call and shared by every row, both for route fallback
            // and for report ids.
            DefaultRoutes defaultRoutes = new DefaultRoutes(userActions,null,false);
            for (Iterator iter = dObj.getRows("ADAPSubTabs"); iter.hasNext();) {
                Row subTabRow = (Row) iter.next();
                JSONObject item = new JSONObject();
                Long subTabId = subTabRow.getLong("SUB_TAB_ID");
                // TAB_DISPLAY_NAME holds a resource key that rb turns into the localized label.
                item.put("name", rb.getString((String) subTabRow.get("TAB_DISPLAY_NAME")));
		SubTabProperty subTabProperty = new SubTabProperty(
                        getRouteName(userActions, subTabRow.getString("DEFAULT_ROUTE"),subTabRow.getString("TAB_NAME")),
                        userActions, 
			subTabId, 
			defaultRoutes);
		subTabProperty.setSubTabName(subTabRow.getString("TAB_NAME"));

                Route route = getDefaultRoute(subTabProperty);

                item.put("routeName", route.getRoute());
                item.put("routePattern", subTabRow.getString("ROUTE_PATTERN"));
                item.put("icon_class", subTabRow.getString("ICON_CLASS"));
                item.put("priority",subTabRow.getInt("PRIORITY_ID"));
                // modelId is 0 unless the route came from DefaultRoutes; for example, a File_Audit
                // row with no matching tile gets its id from getDefaultReportId.
                item.put("modelId",(route.getIsReportRoute())?getDefaultReportId(subTabRow.getString("TAB_NAME"),defaultRoutes):0L);
                itemArray.put(item);
            }
            retArray.put(itemArray);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return retArray;
    }

    /**
     * Returns the row's DEFAULT_ROUTE unchanged, except for the CustomReport sub-tab, matched
     * ignoring case, where users lacking the action from id 127 get a fixed custom reports route;
     * on any exception the given route is returned.
     */
    private String getRouteName(ArrayList<Long> userActions,String routeName,String subTabName) {
         try {
             if(subTabName.equalsIgnoreCase("CustomReport")) {
                 Long customReportConfigActionId = DBObjectUtil.getUVHValues("ADAPUserRoleActions", "ADAPUserRoleActions:action_id:127");
                 if(userActions.contains(customReportConfigActionId)){
                     return routeName;
                 }
                 else {
                     return "analytics.customreports.report";
                 }
             } else {
                 return routeName;
             }
         } catch(Exception e) {
             e.printStackTrace();
         }
         return routeName;
    }

    /**
     * Maps a sub-tab name to the tab name passed to DefaultRoutes; the strings equal values in
     * TabConstants, and any unlisted name gets reports. A null name throws NullPointerException.
     */
    private String getTabName(String subTabName) {
        switch(subTabName) {
          case "Anomolies" :
          case "RiskAssesment" :
	  case "CustomReport":
          case "Aggreagate" :
            return "analytics_reports";
          case "WS_Auditing":
          case "WS_Network":
          case "WS_Process":
          case "WS_File" :
            return "endpoint";
          case "File_Audit" :
          case "FileAnalysis":
           return "fileaudit";
          case "Cloud_Audit":
          case "ASA":
            return "azuread";
          case "AD_THREAT":
          case "AD_Audit" :
            return  "reports";  
        }
        return "reports";
    }
    
	/**
	 * Returns AUDIT_REPORT_ID of a row from AUDReports with REPORT_CATEGORY_TYPE 10, or 1 when
	 * none is found or the lookup fails.
	 */
	private Long getCustomReportId() {
		try{
			Criteria criteria = new Criteria(Column.getColumn("AUDReports", "REPORT_CATEGORY_TYPE"), 10, 0);
			DataObject dataObject = CommonUtil.getPersistence().get("AUDReports", criteria);
		       	if(!dataObject.isEmpty() ) {
		        	Row row = dataObject.getRow("AUDReports");
		        	return	row.getLong("AUDIT_REPORT_ID");
		       }
		}catch(Exception e) {
		    e.printStackTrace();	
		}
		return 1L;
	}

}
