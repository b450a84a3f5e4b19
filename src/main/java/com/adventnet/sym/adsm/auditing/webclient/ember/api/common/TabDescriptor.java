/*
 * Builds the tab bar and default navigation routes for the web client from a user's permitted
 * actions. Callers pass tab rows one at a time to setTabProperty, which records each tab's
 * properties and its quick-link report categories, and records the default tab route for the first
 * tab. setDefaultRouteDetails must run afterwards, because its analytics step reads, and may
 * rewrite, that default tab entry. The priority counter is the shared state that numbers tabs in
 * the order they are accepted. The getters return the live collections themselves.
 */
package com.adventnet.sym.adsm.auditing.webclient.ember.api.common;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataObject;
import com.adventnet.sym.adsm.common.server.admin.authentication.ADAPAuthObject;
import com.adventnet.sym.adsm.common.server.admin.delegation.TDConstants;
import com.adventnet.sym.adsm.common.server.i18n.AdventNetResourceBundle;
import com.adventnet.sym.adsm.common.server.util.ADSMPersUtil;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;
import com.adventnet.sym.adsm.common.server.util.DBObjectUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import javax.servlet.http.HttpServletRequest;

public class TabDescriptor extends DefaultRoutes{

    /**
     * One Properties entry per accepted tab, in the order setTabProperty received them.
     */
    private ArrayList<Properties> tabList;
    private Integer priority; //position of the next tab, 0 marks the default tab
    /**
     * Report category lists keyed by tab name; only the reports and serveraudit tabs add entries
     * here.
     */
    private HashMap<String, ArrayList<HashMap<String, Object>>> quickLinks;
    /**
     * Route maps keyed by section name, plus a defaultTab entry holding the first accepted tab's
     * route name.
     */
    private HashMap<String, HashMap<String, Object>> defaultRouteDetails;
    /**
     * Report id passed to the reports route; evaluateDefaultReportSelection may replace it with
     * the stored parameter value.
     */
    private String defaultReport;

    public TabDescriptor(ArrayList<Long> userActions, ADAPAuthObject authObject) {
        super(userActions, authObject, true);

        this.tabList    = new ArrayList<Properties>();
        this.priority = 0;
        this.quickLinks = new HashMap<String, ArrayList<HashMap<String, Object>>>();
        this.defaultRouteDetails = new HashMap<String, HashMap<String, Object>>();
        this.defaultReport = "AUDReports:audit_report_id:57";
    }

    /**
     * A skipped tab does not advance priority, so tabId numbers stay consecutive: if adManagement
     * is the second row, the third row gets TabsTabId_1.
     */
    protected void setTabProperty(Map tabRow, boolean isAD360Integrated, HttpServletRequest request, AdventNetResourceBundle rb, boolean isComplianceUrl){
        Properties tabProperty = new Properties();
        String tabName = (String) tabRow.get("TAB_NAME");
        if(tabName.equals("adManagement")){
            return; //AD management tab is not shown
        }
        tabProperty.put("TAB_NAME", tabName);
        tabProperty.put("TAB_DISPLAY_NAME", rb.getString((String) tabRow.get("TAB_DISPLAY_NAME")));
        tabProperty.put("TAB_URL", (String) tabRow.get("TAB_NAME"));
        tabProperty.put("tabId", "TabsTabId_" + this.priority);
        tabProperty.put("quickId", "quick"+tabName);
        tabProperty.put("priorityId", tabRow.get("PRIORITY_ID"));
        
        // The home tab is sent to the aggregate analytics view for compliance URLs. This runs
        // before setQuickLinks and before the default tab is recorded, so both see the new URL.
        if (TDConstants.HOME_TAB_ID.longValue() == ((Long) tabRow.get("ACTION_ID")).longValue() && isComplianceUrl) {
            tabProperty.put("TAB_URL", "analytics.aggregate");
        }
        
        // Called before the increment, so the category lookup receives this tab's own position.
        setQuickLinks(tabName, tabProperty, request);
        // Only the first accepted tab, at priority 0, becomes the default tab. Its route is the
        // final TAB_URL, so an alert tab that comes first defaults to alerts.
        if(this.priority.equals(0)){
            HashMap<String, Object> defaultTab = new HashMap<String, Object>();
            defaultTab.put("routeName", tabProperty.get("TAB_URL"));
            defaultRouteDetails.put("defaultTab", defaultTab);
        }
        this.priority++;
        this.tabList.add(tabProperty);
    }

    /**
     * Adds quick links for the two report-bearing tabs and renames the alert tab's URL; any other
     * tab name leaves the properties unchanged. The reports and serveraudit cases differ only in
     * the integer passed to TabConfigHandler.
     */
    protected void setQuickLinks(String tabName, Properties tabProperty, HttpServletRequest request){

        switch(tabName){
            case "reports" :
                ArrayList<HashMap<String, Object>> reportUIMap = TabConfigHandler.getReportUICategories(null, new Integer(1), priority, request);
                tabProperty.put("quickLinks", reportUIMap);
                // The same list object is stored both in the tab's properties and in quickLinks.
                this.quickLinks.put(tabName.toString(),reportUIMap);
                break;

            case "alert" :
                tabProperty.put("TAB_URL","alerts");
                break;
        
            case "serveraudit" :
                reportUIMap = TabConfigHandler.getReportUICategories(null, new Integer(3), priority, request);
                tabProperty.put("quickLinks", reportUIMap);
                this.quickLinks.put(tabName.toString(),reportUIMap);
            break;
        }
    }

    /**
     * Fills one route map per section. The reports entry relies on Java's left-to-right argument
     * evaluation: evaluateDefaultReportSelection runs before this.defaultReport is read, so a
     * report id it stores is the one passed on.
     */
    protected void setDefaultRouteDetails(){

        this.defaultRouteDetails.put("reports", this.getRouteInfo(this.evaluateDefaultReportSelection(),getSubTabIdFromUniqueValues(new String[]{"ADAPSubTabs:SUB_TAB_ID:1","ADAPSubTabs:SUB_TAB_ID:2"}), "reports", this.defaultReport, 11));
        this.defaultRouteDetails.put("azuread", this.getRouteInfo(authObject.getCloudDirectoryForward(), getSubTabIdFromUniqueValues(new String[]{"ADAPSubTabs:SUB_TAB_ID:3","ADAPSubTabs:SUB_TAB_ID:4"}), "azuread", "AUDReports:audit_report_id:41001", 9));

        this.defaultRouteDetails.put("fileaudit", this.getRouteInfo(authObject.getFileAuditForwardForward(),getSubTabIdFromUniqueValues(new String[]{"ADAPSubTabs:SUB_TAB_ID:5","ADAPSubTabs:SUB_TAB_ID:6"}), "fileaudit", "AUDReports:audit_report_id:10115", 2, authObject.getFileAuditModelId()));

        // Server audit passes null sub-tab ids and a nested route name, unlike the other report
        // sections.
        this.defaultRouteDetails.put("serveraudit", this.getRouteInfo(authObject.getServerAuditForward(), null, "serveraudit.report", "AUDReports:audit_report_id:10812", 3, authObject.getServerAuditModelId()));

        this.defaultRouteDetails.put("endpoint", this.getEndpointRoute());

        this.defaultRouteDetails.put("config", this.formRouteMap(authObject.configDefaultRoute.get("routeName"), authObject.configDefaultRoute.get("modelId")));

        this.defaultRouteDetails.put("admin", this.formRouteMap(authObject.adminDefaultRoute.get("routeName"), authObject.adminDefaultRoute.get("modelId")));
        
        this.defaultRouteDetails.put("search-archived-events", this.formRouteName("admin.search-archived-events.index-files"));
        
        // Must come after at least one setTabProperty call, since it reads the defaultTab entry.
        addAnalyticsRoute();
        
        this.defaultRouteDetails.put("alerts", this.formRouteMap("alerts.viewalerts", "All"));
    }
    
    /**
     * Builds the analytics route and lets it override the default tab. A riskassessment route
     * replaces the default only if the default already points into analytics; an aggregate route
     * always replaces it. For example, a default of analytics.aggregate with a riskassessment
     * route becomes analytics.riskassessment.
     */
    private void addAnalyticsRoute() {
        
        HashMap<String, Object> routeInfo = this.getRouteInfo(authObject.getAnalyticsForward()!=null?authObject.getAnalyticsForward() : null, getSubTabIdFromUniqueValues(new String[]{"ADAPSubTabs:SUB_TAB_ID:11","ADAPSubTabs:SUB_TAB_ID:12","ADAPSubTabs:SUB_TAB_ID:13","ADAPSubTabs:SUB_TAB_ID:14"}), "analytics.reports.report", "AUDReports:audit_report_id:25007", 7);
        
        String routeName = routeInfo.get("routeName").toString();
        
        String subTabName = "analytics";
        
        if(routeName.contains("riskassessment")){
            HashMap<String, Object> defaultTab = this.defaultRouteDetails.get("defaultTab");
                if(defaultTab.get("routeName").toString().contains("analytics")){
                    defaultTab.put("routeName", "analytics.riskassessment");
                }
            
        }
        else if(routeName.contains("aggregate")){
                HashMap<String, Object> defaultTab = this.defaultRouteDetails.get("defaultTab");
                defaultTab.put("routeName", routeName);
        }
        
        this.defaultRouteDetails.put(subTabName, routeInfo);
    }

    protected ArrayList<Properties> getTabList(){
        return this.tabList;
    }
    
    protected HashMap<String, HashMap<String, Object>> getDefaultRouteDetails(){
        return this.defaultRouteDetails;
    }

    protected HashMap<String, ArrayList<HashMap<String, Object>>> getQuickLinks(){
        return this.quickLinks;
    }

    /**
     * Returns the user's reports-tab forward when the stored DEFAULT_REPORT_ID is the built-in
     * report or is out of the user's reach. Otherwise it keeps the stored id in defaultReport and
     * returns null as the forward.
     */
    private String evaluateDefaultReportSelection(){
        String defaultReport = ADSMPersUtil.getSyMParameter("DEFAULT_REPORT_ID");
        if(defaultReport.equals("AUDReports:audit_report_id:57")){
            return this.authObject.getReportsTabForward();
        }
        // A true result means no permitted report matched, so the stored id is ignored.
        if(checkDefaultReportAccess(defaultReport)){
            return this.authObject.getReportsTabForward();
        }
        this.defaultReport = defaultReport;
        return null;
    }

    /**
     * Resolves the unique-value strings to ADAPSubTabs ids in one DBObjectUtil call.
     */
    private Long[] getSubTabIdFromUniqueValues(String[] subTabUVHValues) {
        return DBObjectUtil.getUVHValues("ADAPSubTabs", subTabUVHValues);
    }
    
    //true when the user's actions give no access to the given report
    private boolean checkDefaultReportAccess(String defaultReportId){
        try {
            Criteria reportCriteria = new Criteria(Column.getColumn("AUDReports","AUDIT_REPORT_ID"), defaultReportId, 0);
            // Restricts the match to reports whose action id is among the user's permitted
            // actions.
            reportCriteria = reportCriteria.and(new Criteria(Column.getColumn("AUDReports","ACTION_ID"), userActions.toArray(), 8));
            DataObject dataObject = CommonUtil.getPersistence(new boolean[0]).get("AUDReports", reportCriteria);
            return dataObject.isEmpty();
        }catch(Exception e){
            e.printStackTrace();
            return false;
        }
    }

}
