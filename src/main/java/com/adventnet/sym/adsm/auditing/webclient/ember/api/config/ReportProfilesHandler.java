/*
 * Serves the report profile screens of a web client: each public static handler reads a JSON
 * string from the "data" request parameter, calls the audit category and monitor APIs, and writes
 * one JSON object back through JsonResponse. The handlers cover listing category tabs, listing
 * profiles, enabling, disabling and deleting a profile, loading a profile into an edit form,
 * listing a category's actions and object pickers, and saving or updating a profile. Category
 * visibility is decided by isReportProfileAccessible, which maps a category id to an action id
 * through a static map filled on first use and then reads the session user's access level for that
 * action. Every handler catches all exceptions, prints them, and still sends whatever JSON it had
 * built, so callers always get a response body. Changes that succeed also write a user audit entry
 * through TDHandler.
 */
package com.adventnet.sym.adsm.auditing.webclient.ember.api.config;

import com.adventnet.authentication.util.AuthUtil;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.auditing.server.monitor.AuditCategoryHandler;
import com.adventnet.sym.adsm.auditing.server.monitor.AuditCatgoryAPI;
import com.adventnet.sym.adsm.auditing.server.monitor.AuditMonitorAPI;
import com.adventnet.sym.adsm.auditing.server.monitor.AuditMonitorHandler;
import com.adventnet.sym.adsm.auditing.server.monitor.Category;
import com.adventnet.sym.adsm.auditing.server.monitor.MonitorManager;
import com.adventnet.sym.adsm.auditing.server.reports.ReportUtil;
import com.adventnet.sym.adsm.auditing.webclient.ember.api.common.EmberTableConfig;
import com.adventnet.sym.adsm.auditing.webclient.ember.api.util.JsonResponse;
import com.adventnet.sym.adsm.common.server.util.ADSMPersUtil;
import com.adventnet.sym.adsm.common.server.admin.AdminHandler;
import com.adventnet.sym.adsm.common.server.admin.authentication.ADAPAuthObject;
import com.adventnet.sym.adsm.common.server.admin.delegation.TDConstants;
import com.adventnet.sym.adsm.common.server.admin.delegation.TDHandler;
import com.adventnet.sym.adsm.common.server.i18n.AdventNetResourceBundle;
import com.adventnet.sym.adsm.common.server.i18n.ResourceBundleMgr;
import com.adventnet.sym.adsm.common.server.model.ObjectClass;
import com.adventnet.sym.adsm.common.server.objects.DirectoryObjectAPI;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;
import com.adventnet.sym.adsm.common.server.util.DBObjectUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no instance state; every handler is static, and the only shared state between requests is
 * the static category-to-action map.
 */
public class ReportProfilesHandler  {

    
    /**
     * Volatile so that the double-checked locking in getInstance never hands another thread a
     * reference to a half-built object.
     */
    private static volatile ReportProfilesHandler instance = null;
    private static Logger logger = Logger.getLogger(ReportProfilesHandler.class.getName());
    /**
     * Shared across all requests: keys are category ids as strings, values are action ids. It
     * stays empty until the first isReportProfileAccessible call fills it, and it is never cleared
     * afterwards, so later changes to the underlying table are not picked up.
     */
    private static HashMap actionCategoryMapping  = new HashMap();
    

    /**
     * Lazily creates the single instance with double-checked locking: the unsynchronized check
     * skips locking once the instance exists, and the second check inside the lock stops two
     * threads that both saw null from each building one.
     */
    public static ReportProfilesHandler getInstance()
    {
        if(instance == null)
        {
            synchronized (ReportProfilesHandler.class) 
            {
                if(instance == null)
                {
                    instance = new ReportProfilesHandler();
                }
            }
        }
        return instance;
    }
    
    /**
     * Builds the list of category tabs the user may see, plus a trailing "My Reports" entry, and
     * picks which tab starts selected. The selected value is the requested categoryId where it
     * survives the checks below, otherwise the first accessible category.
     */
    public static void getRPCategories(HttpServletRequest request, HttpServletResponse response)
    {
        JSONObject ret = new JSONObject();
        AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle(request);
        
        try {
            JSONArray profileCategories = new JSONArray();
            HttpSession session = request.getSession();
            // The session must already hold the auth object; its access map (action id to access
            // level) drives the per-category filtering below.
            ADAPAuthObject authObject = (ADAPAuthObject)session.getAttribute("ADAP_AUTH_OBJ");
            HashMap<Long,Integer> actionAccesses = (HashMap<Long,Integer>) authObject.getAccesses();
            String strData = request.getParameter("data");
            JSONObject data = new JSONObject(strData);
            String cate = data.optString("categoryType", null);
            String selectedCategory = data.optString("categoryId", null);
            // Defaults to type 1 when categoryType is absent; a non-numeric value throws and
            // leaves ret empty.
            int categoryType = 1;
            if(cate != null)
            {
                categoryType = Integer.parseInt(cate);
            }
            // By Java precedence this reads (type 1 and a categoryId given and that id equals the
            // stored value looked up for AUDCategories:category_id:20) or type not 1. In either
            // case the requested selection is dropped, so for any type other than 1 the selection
            // always falls back to the first accessible category.
            if(categoryType == 1 && selectedCategory != null && Long.valueOf(Long.parseLong(selectedCategory)).equals(DBObjectUtil.getUVHValues("AUDCategories","AUDCategories:category_id:20")) || categoryType != 1)
            {
                selectedCategory = null;
            }
            // getCategories returns a LinkedHashMap, so tabs come out in its insertion order and
            // "first accessible" is well defined.
            LinkedHashMap categories = AuditCatgoryAPI.getInstance().getCategories(categoryType);
            Set keySet = categories.keySet();
            Iterator iterator = keySet.iterator();
            while(iterator.hasNext())
            {
                Long categoryId = (Long) iterator.next();
                Category category = (Category)categories.get(categoryId);
                // Categories whose name key is the ADLDS_Auditing key are never offered as tabs,
                // whatever the user's access.
                if(!category.getName().equalsIgnoreCase("adap.AUDCategories.category_name.ADLDS_Auditing"))
                {
                    // Any access level of 1 or more is enough to list the category here, unlike
                    // getReportConfig, which requires exactly 32.
                    if(isReportProfileAccessible(actionAccesses,String.valueOf(categoryId)) >= 1)
                    {
                        JSONObject item = new JSONObject();
                        item.put("name",rb.getString(category.getName()));
                        item.put("value",categoryId);
                        profileCategories.put(item);
                        // Only the first accessible category becomes the default, so a requested
                        // selection that survived the check above is kept even if that category is
                        // later filtered out.
                        if(selectedCategory == null)
                        {
                            selectedCategory = String.valueOf(categoryId);
                        }
                    }
                }
            }
            // The aggregate entry is always appended last, with the literal "All" as its value
            // rather than a numeric id; viewReportProfiles checks for that literal.
            JSONObject item = new JSONObject();
            item.put("name",rb.getString("adap.AUDReportCategories.name.My_Reports"));
            item.put("value", "All");
            profileCategories.put(item);
            
            ret.put("profileCategories",profileCategories);
            ret.put("selectedCategory",selectedCategory);
        }
        catch(Exception ex)
        {
          // On failure nothing is rethrown; the response below carries whatever keys were put
          // before the exception, possibly an empty object.
          ex.printStackTrace();
        }
        JsonResponse.getInstance().sendResponse(response, ret.toString());
    }
    
    /**
     * Returns the table data for one category's report profiles, or for all profiles when
     * categoryId is "All", with a localized heading, and records a "viewed" audit entry.
     */
    public static void viewReportProfiles(HttpServletRequest request, HttpServletResponse response)
    {
        JSONObject ret = new JSONObject();
        AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle(request);
        try {
            // The same table-config id is passed to getTableDetails and getEmberTableData, so the
            // default sort and the rendered table come from one configuration.
            final String cvid = "15007";
            String strData = request.getParameter("data");
            JSONObject data = new JSONObject(strData);
            String domainName = data.optString("domainName");
            String categoryId = data.getString("categoryId");
            String sortColumn = data.optString("sortColumn",null);
            String sortOrder = data.optString("sortOrder",null);
            HashMap tableDetails = EmberTableConfig.getInstance().getTableDetails(cvid);
            // Client-supplied sort settings win; only missing ones are filled from the table
            // configuration, for example a request with only sortOrder keeps it and takes
            // SORTCOLUMN from the config.
            if(sortColumn == null)
            {
                sortColumn = (String)tableDetails.get("SORTCOLUMN");
            }
            if(sortOrder == null)
            {
                sortOrder = (String)tableDetails.get("SORTORDER");
            }
            String categoryName = "Report Profiles";
            // getString throws when categoryId is absent, so this branch always has a value; a
            // numeric id must exist in getCategories or category is null and the handler ends in
            // the catch.
            if(!categoryId.equalsIgnoreCase("All"))
            {
                LinkedHashMap categories = AuditCatgoryAPI.getInstance().getCategories();
                Category category =  (Category)categories.get(Long.parseLong(categoryId));
                categoryName = rb.getString(category.getName()) + " "+rb.getString("adap.configuration.configure_alerts.report_profiles.text"); 
            }
            else
            {
                categoryName = rb.getString("adap.configuration.tree_component.my_report_profiles");
            }
            // The sort settings are kept twice: a HashMap for the monitor query and a JSONObject
            // for the table builder, each API taking its own form.
            HashMap addnParamsMap = new HashMap();
            JSONObject addnParamsJson = new JSONObject();
            addnParamsMap.put("sortColumn",sortColumn);
            addnParamsMap.put("sortOrder",sortOrder);
            
            addnParamsJson.put("sortColumn", sortColumn);
            addnParamsJson.put("sortOrder", sortOrder);
            ArrayList monitorsList = new ArrayList();
            if(categoryId.equals("All"))
            {
                
                // For the aggregate view, domain and category are both passed as "All" with the
                // "true" flag, while the requested domainName is ignored.
                monitorsList = AuditMonitorAPI.getInstance().getMonitorsList(null, "All", "All", addnParamsMap, "true", null); 
                
            }
            else
            {
                // For a single category the request's domainName filters the list; optString gives
                // an empty string, not null, when it is missing.
                monitorsList = AuditMonitorAPI.getInstance().getMonitorsList(null, domainName, categoryId, addnParamsMap, null, null); 
            }
             // ret is replaced here, so nothing put earlier survives; the later keys are added to
             // the table builder's object.
             ret = EmberTableConfig.getInstance().getEmberTableData(cvid, monitorsList, addnParamsJson, rb);
             ret.put("headingLabel", categoryName);
             // Parsed from a stored parameter string; a missing or unrecognized value parses as
             // false, which hides the link.
             Boolean showNewReportProfileLink = Boolean.parseBoolean(ADSMPersUtil.getSyMParameter("SHOW_NEW_REPORT_PROFILE_LINK"));
             if(!showNewReportProfileLink)
             {
                 JSONObject tableInputParams = (JSONObject)ret.get("tableInputParams");
                 // The second empty-table message is removed only when it is exactly the localized
                 // "new report profile" text (case-insensitive), so other messages in that slot
                 // are left alone. This assumes the table builder always sets tableInputParams.
                 if(tableInputParams.has("emptyTableMessage2") && tableInputParams.optString("emptyTableMessage2").equalsIgnoreCase(rb.getString("adap.common.text.new_report_profile")))
                 {
                     tableInputParams.remove("emptyTableMessage2");
                 }
             }
             ret.put("showNewReportProfileLink",showNewReportProfileLink);
             // The audit entry values must follow the order of TDConstants.AUDIT_COLUMNS, since
             // formMap pairs them by position; the message embeds the heading and the requested
             // domain name.
             TDHandler.addAuditEntries(ReportUtil.formMap(TDConstants.AUDIT_COLUMNS, new Object [] {
                    request.getSession().getAttribute("CREDENTIAL"),
                    1,
                    "Configuration",
                    rb.handleGetObject("adap.ViewMonitor.audit_entry.Report_profiles_viewed", new String[] {categoryName,domainName}),
                    4,
                    8,
                    "adap.ADAPUserAuditSeverities.audit_name.report_profiles_viewed",
                    "-"}));
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        JsonResponse.getInstance().sendResponse(response, ret.toString());
    }
    
    /**
     * Returns the session user's access level for the action mapped to a category id, or 0 when
     * the category has no mapped action, the user has no entry for it, or anything throws. Callers
     * compare the result with 1 or 32.
     */
    public static int isReportProfileAccessible(HashMap<Long,Integer> actionAccesses, String categoryId)
    {
        //Loads the AUDLeftTreeComponents report profile entries in a map and adds in the two static entries for FS and FIM.
        int ret = 0;
        try {
            
            // Loads the map once; after loading it always holds at least the two fixed entries, so
            // later calls skip the query.
            if(actionCategoryMapping.size() == 0)
            {
                actionCategoryMapping = new HashMap();
                // Selects left-tree rows whose route is config.viewreportprofiles and whose
                // heading is reportProfile; the trailing ints are the comparison modes the
                // Criteria constructor takes.
                Criteria crit = new Criteria(Column.getColumn("AUDLeftTreeComponents", "TILE_ROUTE_NAME"), "config.viewreportprofiles",0);
                crit = crit.and(new Criteria(Column.getColumn("AUDLeftTreeComponents", "TILE_HEADING"), "reportProfile", 1));
                DataObject dataObject = CommonUtil.getPersistence().get("AUDLeftTreeComponents", crit);
                Iterator iter = dataObject.getRows("AUDLeftTreeComponents");
                while(iter.hasNext())
                {
                    Row row = (Row)iter.next();
                    // Stored model ids may contain category placeholders; resolving them here
                    // makes the keys comparable with the plain category id strings callers pass.
                    String modelId = AdminHandler.categoryIdReplaceInURL((String)row.get("TILE_MODEL_ID"));
                    actionCategoryMapping.put(modelId,row.get("ACTION_ID"));
                }
                // Two categories get fixed action ids from TDConstants instead of table rows, and
                // these overwrite any row-derived entry with the same resolved key.
                String modelId =  AdminHandler.categoryIdReplaceInURL("${CATEGORY_ID:20}");
                actionCategoryMapping.put(modelId,TDConstants.CONFIG_FS);

                modelId = AdminHandler.categoryIdReplaceInURL("${CATEGORY_ID:34}");
                actionCategoryMapping.put(modelId,TDConstants.CONFIG_FIM);
            }
        
            // String.valueOf of a missing entry yields the text "null" rather than a null
            // reference, which is why the next check compares against that string.
            String actionId = String.valueOf(actionCategoryMapping.get(categoryId));
            if(actionId != null && !actionId.equals("null"))
            {
                    Long id = Long.parseLong(actionId);
                    if(actionAccesses.containsKey(id))
                    {
                        // The stored value is returned as is; a mapped action the user has no
                        // entry for leaves ret at 0.
                        ret =  actionAccesses.get(id);
                    }
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        // Exceptions, such as a non-numeric action id, are swallowed and give 0, which hides the
        // category.
        return ret;
    }
    
    /**
     * Enables or disables one report profile, then refreshes the in-memory monitor map and, on
     * success, returns a localized message and writes an audit entry.
     */
    public static void enableDisableMonitor(HttpServletRequest request, HttpServletResponse response) {
        JSONObject ret = new JSONObject();
        AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle(request);
        try {
            String dataStr = request.getParameter("data");
            JSONObject data = new JSONObject(dataStr);
            Long monitorId = data.getLong("monitorId");
            String action = data.optString("action",null);
            String domainName = data.optString("domainName",null);
            // The failure message is put first so it is what the client sees if the handler call
            // returns false or anything later throws.
            ret.put("message", rb.getString("adap.common.failureoccured"));
            // The in-memory map update below runs whatever this returns, so it reflects the
            // requested action even when the persisted change failed.
            boolean result = AuditMonitorHandler.getInstance().enableDisableMonitor(monitorId, action);
            // getLong never yields null, so the in-memory update always runs for a parsed id.
            if(monitorId != null )
            {
                ArrayList monitorList = new ArrayList();
                monitorList.add(monitorId);
                MonitorManager.getInstance().updateMonitorMap(monitorList,action);
            }

            if(result)
            {
                String message = "";
                ret.put("success", true);
                // Only the exact string "Enable" selects the enabled message; any other action
                // value reports a disable.
                if(action.equals("Enable"))
                    message = rb.getString("adap.EnableDisableMonitor.Successfully_enabled_report_profile");
                else
                    message = rb.getString("adap.EnableDisableMonitor.Successfully_disabled_report_profile");
                ret.put("message", message);
                
                // The profile row is read after the change only to get its name for the audit
                // text; the stored name is passed through the resource bundle before use.
                Row row = ReportUtil.getFirstRow("AUDMonitor", "MONITOR_ID", monitorId, 0);
                TDHandler.addAuditEntries(ReportUtil.formMap(TDConstants.AUDIT_COLUMNS, new Object [] {
                    request.getSession().getAttribute("CREDENTIAL"),
                    4,
                    "Configuration",
                    message+" , " + rb.handleGetObject("adap.EnableDisableMonitor.audit_entry_addn.Monitor_and_domain", new String[] {rb.getString((String)row.get("MONITOR_NAME")),domainName}),
                    8,
                    8,
                    "adap.ADAPUserAuditSeverities.audit_name.changed_report_profile",
                    "-"}));
            }
        }
        catch(Exception e)
        {
            // The exception text replaces the default message; the nested catch covers the checked
            // JSONException from put.
            e.printStackTrace();
            try {
                ret.put("message",e.getMessage());
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
        }
        JsonResponse.getInstance().sendResponse(response, ret.toString());
    }
    
    /**
     * Deletes one report profile when the monitor handler allows it, and audits both successful
     * and failed deletions.
     */
    public static void deleteMonitor(HttpServletRequest request, HttpServletResponse response) {
        JSONObject ret = new JSONObject();
        AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle(request);
        try {
            String ddata = request.getParameter("data");
            JSONObject data = new JSONObject(ddata);
            Long monitorId = data.getLong("monitorId");
            // Default error message, kept if deletion returns false or a later step throws.
            ret.put("message", rb.getString("adap.DeleteMonitor.Error_in_deleting_the_Report"));
            // A false result here means the profile may not be deleted, and the handler answers
            // with the default-profile message without trying.
            boolean status = AuditMonitorHandler.getInstance().canDelete(monitorId);
            // The name is read before deletion so it is still available for the audit text after
            // the row is gone.
            Row row = ReportUtil.getFirstRow("AUDMonitor", "MONITOR_ID", monitorId, 0);
            String monitorName = (String)row.get("MONITOR_NAME");
            if (status) {
                status = AuditMonitorHandler.getInstance().deleteMonitor(monitorId);
                if (status) {
                    ret.put("success", true);
                    ret.put("message",  rb.getString("adap.DeleteMonitor.Successfully_deleted_the_Report_Profile"));
                    TDHandler.addAuditEntries(ReportUtil.formMap(TDConstants.AUDIT_COLUMNS, new Object [] {
                                request.getSession().getAttribute("CREDENTIAL"),
                                8,
                                "Configuration",
                                rb.handleGetObject("adap.DeleteMonitor.audit_entry.Successfully_deleted_the_Report_Profile", new String[] { monitorName }),
                                16,
                                8,
                                "adap.ADAPUserAuditSeverities.audit_name.deleted_monitor",
                                "-"
                            }));
                }
                else {
                    TDHandler.addAuditEntries(ReportUtil.formMap(TDConstants.AUDIT_COLUMNS, new Object [] {
                                request.getSession().getAttribute("CREDENTIAL"),
                                8,
                                "Configuration",
                                rb.handleGetObject("adap.DeleteMonitor.audit_entry.Error_in_deleting_the_Report", new String[] { monitorName }),
                                16,
                                16,
                                "adap.ADAPUserAuditSeverities.audit_name.deleted_monitor",
                                "-"
                            }));
                }
            }
            else {
                // No audit entry is written when deletion is refused up front.
                ret.put("message", rb.getString("adap.admin.reportprofiles.defaultprofilecantbedeleted"));
            }
        }
        catch (Exception e) {
            e.printStackTrace();
            try {
                ret.put("message", e.getMessage());
                // Failures in the handler are audited too, with the exception message in the last
                // column; this nested try keeps an error in auditing from escaping.
                TDHandler.addAuditEntries(ReportUtil.formMap(TDConstants.AUDIT_COLUMNS, new Object [] {
                            request.getSession().getAttribute("CREDENTIAL"),
                            8,
                            "Configuration",
                            rb.getString("adap.DeleteMonitor.Error_in_deleting_the_Report"),
                            16,
                            16,
                            "adap.ADAPUserAuditSeverities.audit_name.deleted_monitor",
                            e.getMessage()
                        }));
            }
            catch (Exception e2) {
                e2.printStackTrace();
            }
        }
        JsonResponse.getInstance().sendResponse(response, ret.toString());
    }
    
    /**
     * Builds the data for the create/edit profile form: the categories the user may use, defaults
     * for a new profile, and, when monitorId is given, the stored profile reshaped into the
     * client's object-group format.
     */
    public static void getReportConfig(HttpServletRequest request, HttpServletResponse response)
    {
        JSONObject ret = new JSONObject();
        AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle(request);
        try {
            
            JSONObject reportProfileData = new JSONObject();
            HttpSession session = request.getSession();
            ADAPAuthObject authObject = (ADAPAuthObject)session.getAttribute("ADAP_AUTH_OBJ");
            HashMap<Long,Integer> actionAccesses = (HashMap<Long,Integer>) authObject.getAccesses();
            String dataStr = request.getParameter("data");
            JSONObject data = new JSONObject(dataStr);
            JSONArray categoryArray = new JSONArray();
            // optString returns an empty string when categoryType is missing, which parseInt
            // rejects, so the request must include it.
            String categoryTypeStr = data.optString("categoryType");
            int categoryType = Integer.parseInt(categoryTypeStr);
            Long selectedCategory = null;
            LinkedHashMap categories = AuditCatgoryAPI.getInstance().getCategories(categoryType);
            Set keySet = categories.keySet();
            Iterator iterator = keySet.iterator();
            while(iterator.hasNext())
            {
                Long categoryId = (Long) iterator.next();
                Category category = (Category)categories.get(categoryId);
                if(!category.getName().equalsIgnoreCase("adap.AUDCategories.category_name.ADLDS_Auditing"))
                {
                    JSONObject item = new JSONObject();
                    // Only an access level of exactly 32 lists a category here, which is stricter
                    // than the check of 1 or more in getRPCategories.
                    if(isReportProfileAccessible(actionAccesses,String.valueOf(categoryId)) == 32)
                    {
                        item.put("name",rb.getString(category.getName()));
                        item.put("value",categoryId);
                        categoryArray.put(item);
                        // For a new profile the form starts on the first category that passed the
                        // access check, or null if none did.
                        if(selectedCategory == null)
                        {
                            selectedCategory = categoryId;
                        }
                    }
                }
            }
            reportProfileData.put("categoryArray", categoryArray);
            reportProfileData.put("selectedCategory", selectedCategory);
            // These defaults describe an empty new profile; isSave true tells saveMonitor to
            // create rather than update.
            reportProfileData.put("selectedActionsText","NO ACTION SELECTED");
            reportProfileData.put("selectedActionsList",new JSONArray());
            reportProfileData.put("selectedNamesList",new JSONArray());
            reportProfileData.put("isSave",true);
            reportProfileData.put("selectedObjectsArray", new JSONArray());
            // optString gives an empty string when monitorId is absent, so the isEmpty test
            // decides between new and edit.
            String monitorIdStr = data.optString("monitorId");
            if(monitorIdStr != null && !monitorIdStr.isEmpty())
            {
                Long monitorId = Long.parseLong(monitorIdStr);
                HashMap monitorMap = AuditMonitorAPI.getInstance().getMonitorDetails(monitorId);
                reportProfileData.put("name",rb.getString((String)monitorMap.get("MONITOR_NAME")));
                reportProfileData.put("description",rb.getString((String)monitorMap.get("MONITOR_DESCRIPTION")));
                // When editing, the profile's own category replaces the default selection, even if
                // that category was filtered out of categoryArray.
                reportProfileData.put("selectedCategory",monitorMap.get("CATEGORY_ID"));
                // Inverts the stored custom flag, so a profile with IS_CUSTOM_PROFILE false is
                // reported as a default profile; a missing flag throws on unboxing.
                reportProfileData.put("isDefaultProfile",!((Boolean)monitorMap.get("IS_CUSTOM_PROFILE")));
                
                ArrayList selectedActionsList = (ArrayList) monitorMap.get("selectedActionsList");
                JSONArray selectedActionsArray  = new JSONArray();
                for(int i=0;i<selectedActionsList.size();i++)
                {
                    selectedActionsArray.put(selectedActionsList.get(i));
                }
                reportProfileData.put("selectedActionsList",selectedActionsArray);
                
                // The category's result object class supplies the wording used in the group
                // display texts below.
                Category category = AuditCatgoryAPI.getInstance().getCategoryObject(monitorMap.get("CATEGORY_ID"));
                ObjectClass monitorResultObjectClass = category.getResultObjectClass();
                String resultObjectClass = monitorResultObjectClass.getDisplayText();
                HashMap selectedObjectsMap = (HashMap) monitorMap.get("selectedObjectsMap");
                JSONArray selectedObjectsArray = new JSONArray();
                Set keys = selectedObjectsMap.keySet();
                // Type 1 groups are keyed by directory object class; type 2 groups are keyed by
                // server name; any other type leaves selectedObjectsArray empty.
                if(categoryType == 1)
                {
                    Iterator objectKeyIterator = keys.iterator();
                    while(objectKeyIterator.hasNext())
                    {
                        String objClassStr = (String)objectKeyIterator.next();
                        ObjectClass objClass = DirectoryObjectAPI.getInstance().getObjectClass(objClassStr);
                        // The map is read again with the class name resolved by
                        // DirectoryObjectAPI, so the stored key must match that resolved name or
                        // groupList is null.
                        ArrayList groupList = (ArrayList) selectedObjectsMap.get(objClass.getObjectClass());
                        JSONObject groupObject = new JSONObject();
                        groupObject.put("name",objClass.getDisplayText());
                        groupObject.put("objectClass", objClass.getObjectClass());
                        // A group whose display text is "Domain" is shown as all objects of the
                        // domain, formatted with the result class text.
                        if(objClass.getDisplayText().equals("Domain"))
                        {
                            groupObject.put("displayText",rb.handleGetObject("adap.ADSelectObjects.all_of_domain", new String[]{resultObjectClass}));
                        }
                        else
                        {
                            // When the group class equals the result class an "s" is appended, for
                            // example result class "User" and group class "User" give "Users";
                            // otherwise a localized "all X of Y" text is used.
                            if(objClass.getDisplayText().equals(resultObjectClass))
                            groupObject.put("displayText", objClass.getDisplayText()+"s");
                            else
                                groupObject.put("displayText",rb.handleGetObject("adap.Configuration.Monitor.all_object_of_objects", new String[]{resultObjectClass,objClass.getDisplayText()}));
                        }
                        JSONArray membersArray = new JSONArray();
                        for(int j=0; j<groupList.size();j++)
                        {
                            HashMap memberMap = (HashMap)groupList.get(j);
                            JSONObject memberObject = new JSONObject();
                            memberObject.put("name",memberMap.get("NAME"));
                            // Members of a Domain group get the fixed value "allobjects" instead
                            // of their GUID.
                            if(objClass.getDisplayText().equals("Domain"))
                            {
                                memberObject.put("value", "allobjects");
                            }
                            else
                            {
                                memberObject.put("value", memberMap.get("OBJECT_GUID"));
                            }
                            membersArray.put(memberObject);
                                
                        }
                        groupObject.put("objects", membersArray);
                        selectedObjectsArray.put(groupObject);
                    }
                }
                else if(categoryType == 2)
                {
                    // For type 2 every group is a server whose members are share names only, with
                    // a fixed "share" object class and "Shares" label.
                    Iterator serverKeyIterator = keys.iterator();
                    while(serverKeyIterator.hasNext())
                    {
                        String serverName = (String)serverKeyIterator.next();
                        ArrayList sharesList = (ArrayList) selectedObjectsMap.get(serverName);
                        JSONObject groupObject = new JSONObject();
                        groupObject.put("name",serverName);
                        groupObject.put("objectClass", "share");
                        groupObject.put("displayText", "Shares");
                        JSONArray membersArray = new JSONArray();
                        for(int j=0; j<sharesList.size();j++)
                        {
                            String shareName = (String)sharesList.get(j);
                            JSONObject memberObject = new JSONObject();
                            memberObject.put("name",shareName);
                            membersArray.put(memberObject);
                        }
                        groupObject.put("objects", membersArray);
                        selectedObjectsArray.put(groupObject);
                    }
                }
                
                reportProfileData.put("selectedObjectsArray", selectedObjectsArray);
                // When editing, the domain list holds only the profile's own domain, which is also
                // preselected.
                JSONObject domainData = new JSONObject();
                JSONArray retArray = new JSONArray();
                JSONObject jo = new JSONObject();
                jo.put("name", monitorMap.get("DOMAIN_NAME"));
                jo.put("value", monitorMap.get("DOMAIN_NAME"));
                retArray.put(jo);
                domainData.put("domainsList", retArray);
                domainData.put("selectedDomain",monitorMap.get("DOMAIN_NAME"));
                reportProfileData.put("domainData",domainData);
                // isSave false makes saveMonitor update the existing profile instead of creating a
                // new one.
                reportProfileData.put("isSave", false);
                
            }
            ret.put("reportProfileData",reportProfileData);
            
            
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        JsonResponse.getInstance().sendResponse(response, ret.toString());
    }
    
    /**
     * Returns a category's actions with localized names and the options for choosing objects,
     * including the table-config ids the client uses for each selectable object class.
     */
    public static void getActionsForCategory(HttpServletRequest request, HttpServletResponse response) {
        JSONObject ret = new JSONObject();
        AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle(request);
        try {
            String strData = request.getParameter("data");
            JSONObject data = new JSONObject(strData);
            String categoryIdStr = data.optString("categoryId");
            Long categoryId = Long.parseLong(categoryIdStr);
            JSONArray actionsArray = new JSONArray();
            
            AuditCategoryHandler categoryHandler = AuditCategoryHandler.getInstance();

            // Each list element is a Hashtable holding at least ACTION_ID and ACTION_NAME; the
            // name is a resource key and is localized below.
            ArrayList availableActionsList = categoryHandler.getActionsForCategory(categoryId);
            Category category = AuditCatgoryAPI.getInstance().getCategoryObject(categoryId);
            ObjectClass[] monitorSelectObjectClasses = category.getCategorySelectObjects();
            ObjectClass monitorResultObjectClass = category.getResultObjectClass();
            for (int i = 0; i < availableActionsList.size(); i++){
                JSONObject action = new JSONObject();
                action.put("columnValue", ((Hashtable)availableActionsList.get(i)).get("ACTION_ID"));
                action.put("actionName", rb.getString((String)((Hashtable)availableActionsList.get(i)).get("ACTION_NAME")));
                actionsArray.put(action);
            }
            ret.put("categoryActions", actionsArray);
            JSONObject selectObjectOptions = new JSONObject();
            // showObjectSelect and the "Select ..." text both come from the category, the text
            // formatted with the result class display text.
            selectObjectOptions.put("showObjectSelect", category.getShowSelectObjects());
            selectObjectOptions.put("selectObjectsText", rb.handleGetObject("adap.ADSelectObjects.Select_s", new String[]{monitorResultObjectClass.getDisplayText()}));
            selectObjectOptions.put("resultObjectClass", monitorResultObjectClass.getObjectClass());
            JSONArray selectObjectClassesArray = new JSONArray();
            // The null check inside the loop condition makes a category without select object
            // classes produce an empty array.
            for (int i = 0; (monitorSelectObjectClasses != null) && i < monitorSelectObjectClasses.length; i++ ){
                JSONObject selectObjectClass = new JSONObject();
                String url = monitorSelectObjectClasses[i].getObjectSelectURL();
                // Splits the selector URL on "&cv_id="; for a URL ending "&cv_id=7" this gives two
                // parts and the second, "7", becomes the cvId.
                String [] cvids=  url.split("&cv_id=");
                // URLs for an LDAP query (checked case-insensitively) get a fixed cvId chosen from
                // the result object class; for any of the four classes not listed, this branch
                // adds nothing.
                if(url.toLowerCase().indexOf("objectclass=ldapquery")!=-1) {
                    String cv_id = "-1";
                    if(monitorResultObjectClass.getObjectClass().equalsIgnoreCase("user")) {
                        cv_id = "15";
                    } else if (monitorResultObjectClass.getObjectClass().equalsIgnoreCase("computer")) {
                        cv_id = "12";
                    } else if (monitorResultObjectClass.getObjectClass().equalsIgnoreCase("group")) {
                        cv_id = "25";
                    } else if (monitorResultObjectClass.getObjectClass().equalsIgnoreCase("organizationalUnit")) {
                        cv_id = "23";
                    }
                    // "-1" marks an unmatched result class, so only a matched class adds an entry
                    // here.
                    if(!cv_id.equals("-1")){
                        selectObjectClass.put("cvId", cv_id);
                        selectObjectClassesArray.put(selectObjectClass);
                    }
                }
                // Only text between the first and any second "&cv_id=" is used, so anything after
                // that parameter in the URL becomes part of the cvId.
                if(cvids.length> 1) {
                    String cv_id =  url.split("&cv_id=")[1];
                    selectObjectClass.put("cvId", cv_id);
                    selectObjectClassesArray.put(selectObjectClass);
                }
            }
            selectObjectOptions.put("selectObjectClassesArray",selectObjectClassesArray);
            ret.put("selectObjectOptions", selectObjectOptions);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        JsonResponse.getInstance().sendResponse(response, ret.toString());
    }
    
    /**
     * Creates a new report profile when isSave is true, or updates the one named by monitorId,
     * after converting the client's object groups and action list into the maps and lists the
     * monitor handler takes.
     */
    public static void saveMonitor(HttpServletRequest request, HttpServletResponse response) {
        JSONObject ret = new JSONObject();
        AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle(request);
        try {
            // This plain message is what the client gets whenever the save or update returns false
            // or any step throws.
            ret.put("message", "Unable to save monitor");
            String strData = request.getParameter("data");
            JSONObject data = new JSONObject(strData);
            boolean isSave = data.getBoolean("isSave");
            Long categoryId = data.getLong("categoryId");
            // -1 is never used for a new profile; the real id is read, and required, only on
            // update.
            Long monitorId = -1L;
            if(!isSave)
            {
                monitorId = data.getLong("monitorId");
            }
            Long categoryType = data.getLong("categoryType");
            // Keys here are the stored column names, so their spelling must match what the monitor
            // handler persists.
            HashMap<String,Object> propsMap = new HashMap();

            propsMap.put("MONITOR_NAME", data.optString("name"));
            propsMap.put("MONITOR_DESCRIPTION", data.optString("description"));
            propsMap.put("CATEGORY_ID", data.getLong("categoryId"));
            propsMap.put("MONITOR_TYPE", data.getInt("categoryType"));
            propsMap.put("DOMAIN_NAME", data.optString("domainName"));
            HashMap selectedObjectsMap= new HashMap();
            JSONArray selectedObjectsArray = data.optJSONArray("selectedObjectsArray");
            // categoryType is a boxed Long, so this comparison unboxes it; for types other than 1
            // and 2 the selected-object map stays empty.
            if(categoryType == 1)
            {
                for(int i=0;i<selectedObjectsArray.length();i++)
                {
                    ArrayList<HashMap<String,String>> groupList = new ArrayList();
                    JSONObject groupObject = selectedObjectsArray.getJSONObject(i);
                    String objClass = groupObject.optString("objectClass");
                    JSONArray membersArray = groupObject.getJSONArray("objects");
                    for(int j=0;j<membersArray.length();j++)
                    {
                        HashMap<String,String> memberMap = new HashMap();
                        JSONObject member = membersArray.getJSONObject(j);
                        String memberName = member.optString("name");
                        String memberGUID = member.optString("value");
                        memberMap.put("NAME", memberName);
                        memberMap.put("OBJECT_GUID", memberGUID);
                        groupList.add(memberMap);
                    }
                    // Each group becomes a list of NAME/OBJECT_GUID maps keyed by its object
                    // class; a later group with the same class replaces an earlier one.
                    selectedObjectsMap.put(objClass, groupList);
                    // A domainDNS group means the whole domain, so the map is replaced with null
                    // and later groups are ignored; groups already added are discarded with it.
                    if(objClass.equals("domainDNS"))
                    {
                        //Whole domain. No other selected objects
                        selectedObjectsMap = null;
                        break;
                    }
                }
            }
            else if(categoryType == 2)
            {
                // Type 2 groups map each server name to the list of its share names; member values
                // are ignored.
                for(int i=0;i<selectedObjectsArray.length();i++)
                {
                    ArrayList shareList  = new ArrayList();
                    JSONObject groupObject = selectedObjectsArray.getJSONObject(i);
                    String serverName = groupObject.optString("name");
                    JSONArray membersArray = groupObject.getJSONArray("objects");
                    for(int j=0;j<membersArray.length();j++)
                    {
                        JSONObject member = membersArray.getJSONObject(j);
                        String memberName = member.optString("name");
                        shareList.add(memberName);
                    }
                    selectedObjectsMap.put(serverName, shareList);
                }
            }
            ArrayList<Long> actionsList = new ArrayList<Long>() ;
            JSONArray actionsArray = data.optJSONArray("actionsArray");
            // Going through String.valueOf accepts both numeric and string action ids from the
            // client, for example 5 and "5" both become 5L; optJSONArray returns null when
            // actionsArray is missing, so the request must include it.
            for (int i=0;i<actionsArray.length(); i++){
                actionsList.add((Long.parseLong(String.valueOf(actionsArray.get(i)))));
            }
            // These column maps and the default sort column are looked up for every request but
            // are passed only on create; updates keep the stored values.
            HashMap categoryColumnMap = AuditCategoryHandler.getInstance().getCategoryReportColumns(categoryId);
            HashMap categoryElementColumnMap = AuditCategoryHandler.getInstance().getCategoryElementMapColumns(categoryId);
            String defaultSortColumn = AuditCategoryHandler.getInstance().getDeafultSortColumn(categoryId);
            Boolean status = false;
            // Creation records the current user's login id; updates leave the owner unchanged.
            if(isSave)
            {
                Long loginId = AuthUtil.getUserCredential().getLoginId();
                propsMap.put("LOGIN_ID", loginId);
                status = AuditMonitorHandler.getInstance().saveMonitor(propsMap, actionsList, selectedObjectsMap, categoryColumnMap, defaultSortColumn, categoryElementColumnMap);
           
                if(status)
                {
                    ret.put("success", true);
                    ret.put("message", rb.getString("adap.SaveMonitor.Successfully_Saved_the_Report_Profile"));
                    logger.log(Level.INFO, rb.getString("adap.SaveMonitor.Successfully_Saved_the_Report_Profile") + "  " + propsMap.get("MONITOR_NAME"));
                    TDHandler.addAuditEntries(ReportUtil.formMap(TDConstants.AUDIT_COLUMNS, new Object [] {
                        request.getSession().getAttribute("CREDENTIAL"),
                        2,
                        "Configuration",
                        rb.handleGetObject("adap.SaveMonitor.audit_entry.Successfully_saved_the_report_profile", new String[] {(String)propsMap.get("MONITOR_NAME")}),
                        8,
                        8,
                        "adap.ADAPUserAuditSeverities.audit_name.saved_report_profiles",
                        "-"}));
                }
            }
            else
            {
                
                // On update the monitor id from the request picks the profile, and the success
                // path records a change audit entry instead of a save entry.
                status = AuditMonitorHandler.getInstance().updateMonitor(monitorId,propsMap, actionsList, selectedObjectsMap);
                if(status)
                {
                    ret.put("success", true);
                    ret.put("message", rb.getString("adap.UpdateMonitor.Successfully_Updated_the_Report_Profile"));
                    logger.log(Level.INFO, rb.getString("adap.UpdateMonitor.Successfully_Updated_the_Report_Profile") + "  " + propsMap.get("MONITOR_NAME"));
                    TDHandler.addAuditEntries(ReportUtil.formMap(TDConstants.AUDIT_COLUMNS, new Object [] {
                        request.getSession().getAttribute("CREDENTIAL"),
                        4,
                        "Configuration",
                        rb.handleGetObject("adap.UpdateMonitor.audit_entry.Successfully_update_report_profiles", new String[] {(String)propsMap.get("MONITOR_NAME")}),
                        8,
                        8,
                        "adap.ADAPUserAuditSeverities.audit_name.updated_report_profiles",
                        "-"}));
                }
            }
                
            
        } catch (Exception e) {
            e.printStackTrace();
        }
        JsonResponse.getInstance().sendResponse(response, ret.toString());
    }
}
