/*
 * Serves sub-report requests: each public request method parses the "JSONString" request
 * parameter, gathers rows from the database, the directory object cache or the audit report APIs,
 * and writes one JSON reply through JsonResponse. Replies nest tab or table maps whose data holds
 * a "tableDataList" of rows, each a "columnValues" list of cell maps, beside a "tableColumnList"
 * from ReportUtil.getVisibleColumnList. Helpers such as getACLList, getACLTable and the
 * object-detail and lockout row builders turn raw maps into those cells. The static fields
 * sourceMachine and typeOfAccessMask are set by getPermissionAttriubtes and getACLList before the
 * ACL and owner helpers read them. Most request methods catch any exception, print it and write no
 * reply.
 */
package com.adventnet.sym.adsm.auditing.webclient.ember.api.report;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.auditing.server.gpo.GPSettingsHandler;
import com.adventnet.sym.adsm.auditing.server.reports.ReportUtil;
import com.adventnet.sym.adsm.auditing.webclient.ember.api.util.APIUtil;
import com.adventnet.sym.adsm.auditing.webclient.ember.api.util.JsonResponse;
import com.adventnet.sym.adsm.common.server.ADHandler;
import com.adventnet.sym.adsm.common.server.DomainHandler;
import com.adventnet.sym.adsm.common.server.i18n.AdventNetResourceBundle;
import com.adventnet.sym.adsm.common.server.i18n.ResourceBundleMgr;
import com.adventnet.sym.adsm.common.server.objects.ADAPObjectCacheAPI;
import com.adventnet.sym.adsm.common.server.objects.SDDL.SDDLHandler;
import com.adventnet.sym.adsm.common.server.sql.QueryUtil;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;
import com.adventnet.sym.adsm.common.server.util.DBObjectUtil;
import com.microsoft.sqlserver.jdbc.SQLServerClob;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sourceforge.jtds.jdbc.ClobImpl;
import org.json.JSONObject;
import com.adventnet.sym.adsm.auditing.server.category.CertificateServiceListenerUtil;
import com.adventnet.sym.adsm.auditing.server.category.UserTerminalServiceListener;
import com.adventnet.sym.adsm.auditing.server.delegation.DelegationConstants;
import com.adventnet.sym.adsm.common.server.objects.ObjectAttributeDetails;
import com.adventnet.sym.adsm.common.server.util.TimeUtil;
import com.adventnet.sym.adsm.auditing.server.accountLockout.AccountLockoutHistory;
import com.adventnet.sym.adsm.auditing.server.util.FileAuditIpResolverUtil;
import com.adventnet.sym.adsm.common.server.ProcessObject;
import java.util.Date;
import com.adventnet.sym.adsm.auditing.server.reports.AuditReportAPI;
import com.adventnet.sym.adsm.auditing.webclient.ember.api.serveraudit.ServerConfigHandler;
import com.adventnet.sym.adsm.common.server.admin.authentication.ADAPAuthObject;
import com.adventnet.sym.adsm.common.server.objects.DirectoryObjectAPI;
import com.calvodex.dataengine.controller.DE;
import javax.servlet.http.HttpSession;
import org.json.JSONArray;
import com.adventnet.sym.adsm.auditing.server.accountLockout.IISHandler;
import com.adventnet.sym.adsm.auditing.server.gpo.GPODetailsAPI;
import com.adventnet.sym.adsm.auditing.server.gpo.GPOUtil;
import com.adventnet.sym.adsm.auditing.server.cloudaudit.CDSManager;
import java.text.SimpleDateFormat;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.TimeZone;
import com.adventnet.sym.adsm.auditing.server.accountLockout.AccountLockoutUtil;
import com.adventnet.sym.adsm.auditing.server.useractivity.UserActivityUtil;
import com.adventnet.sym.adsm.auditing.server.userworkhours.UWHCrunchUtil;

/**
 * Holds no per-request instance fields; the only mutable state is static, so every caller of the
 * singleton and of the static helpers sees the same sourceMachine and typeOfAccessMask values.
 */
public class SubReportHandler {



    /**
     * Access-mask kind handed to DelegationConstants when permission and applies-to text are
     * formatted. getACLList overwrites it with "File" or "DS" from its isFile flag before building
     * any row, so getACLTable always reads the kind chosen by the most recent getACLList call; it
     * starts as "DS".
     */
    private static String  typeOfAccessMask     =   "DS";
    /**
     * Declared volatile so a thread that reads a non-null value in getInstance's unlocked check
     * also sees the fully constructed object, which double-checked locking relies on.
     */
    private        static volatile SubReportHandler instance          = null;
    /**
     * Directory object cache used by getOwnerTable and getACLTable to turn SID strings into
     * display names, with sourceMachine passed on each lookup.
     */
    private        static final ADAPObjectCacheAPI ADAP_OBJECT_CACHE_API = ADAPObjectCacheAPI.getInstance();
    /**
     * Source machine for SID-to-name lookups. getPermissionAttriubtes writes the request's
     * "SOURCE" input param here (null when absent) before it builds the ACL tabs, and
     * getOwnerTable and getACLTable read it; the value persists until the next write, starting
     * empty.
     */
    private static String sourceMachine = "";

    /**
     * Double-checked lazy creation: the outer null test skips locking once the object exists, and
     * the second test inside the class lock stops two threads that both saw null from each
     * creating an object.
     */
    public static SubReportHandler getInstance(){
        if(instance==null){
            synchronized (SubReportHandler.class){
                if(instance==null){
                    instance = new SubReportHandler();
                }
            }
        }
        return instance;
    }
    /**
     * Private so getInstance is the only way to obtain the object.
     */
    private SubReportHandler(){}

    /**
     * Answers a GPO settings-change drill-down: fetches the change rows for the given id, groups
     * them by policy path through getSettingsChangeRow, and replies with one mini table per path
     * under "subReportList" plus the shared input params under "gpoInputParams". The minimal or
     * full column list is chosen per path.
     */
    public void getGPOSettingsChanges(HttpServletRequest request, HttpServletResponse response) throws Exception {
        try{
            AdventNetResourceBundle rb 			= ResourceBundleMgr.getInstance().getBundle(request);
            // The request must carry an "inputParams" object inside "JSONString"; getJSONObject
            // throws when it is missing, the catch prints the error and no reply is written.
            JSONObject reportReqData 			= new JSONObject(request.getParameter("JSONString"));
            JSONObject reportInputParams 			= null;
            reportInputParams 			= reportReqData.getJSONObject("inputParams");
            String uniqueId      = reportInputParams.optString("unique_id");
            // Only "true" in any case switches the lookup column from UNIQUE_ID to CHANGE_ID; an
            // absent key yields "" from optString and keeps UNIQUE_ID. The chosen name is what
            // GPSettingsHandler.getSelectQuery receives.
            String isColumnPresent      = reportInputParams.optString("isColumnPresent");
            String colName = "UNIQUE_ID";
            if(isColumnPresent.equalsIgnoreCase("true")){
                colName = "CHANGE_ID";
            }

            // Two column views are resolved from their key strings: the first (minCvId) is used to
            // display paths whose rows are not admin-template settings, the second (cvId) supplies
            // the config row, the full column list and the columns read from every result row.
            String minUvhString                                     = "AUDCVConfig:cv_id:15040";
            Long minCvId = DBObjectUtil.getUVHValues("AUDCVConfig", minUvhString);
            String uvhString                                     = "AUDCVConfig:cv_id:15031";
            Long cvId = DBObjectUtil.getUVHValues("AUDCVConfig", uvhString);
            // The table-view config row for the full view is loaded here only so its
            // EMPTY_TABLE_MESSAGE resource key can be used when no path is found.
            Criteria crit = new Criteria(Column.getColumn("AUDTableViewConfig","CV_ID"), cvId, QueryConstants.EQUAL);
            DataObject dob = CommonUtil.getPersistence().get("AUDTableViewConfig", crit);
            HashMap<String, String> tableDetails = new HashMap<>();
            // Copies every column of the first config row into tableDetails as text;
            // String.valueOf turns a null cell into the string "null". An empty result leaves the
            // map empty, so tableDetails.get later returns null.
            if(!dob.isEmpty()){
                Row r = dob.getFirstRow("AUDTableViewConfig");
                List<String> al = r.getColumns();
                for(int i=0;i<al.size();i++)
                {
                    String key = String.valueOf(al.get(i));
                    String value = String.valueOf(r.get(al.get(i)));
                    tableDetails.put(key, value);
                }
            }

            // Both column lists are fetched with the same flags; only the full list decides which
            // result-set columns getSettingsChangeRow reads, the minimal one is only attached to
            // tables for display.
            ArrayList<HashMap<String, Object>> tableAllColumnList  = ReportUtil.getInstance().getVisibleColumnList(cvId, true, true, true, null, null, rb);
            ArrayList<HashMap<String, Object>> tableMinColumnList  = ReportUtil.getInstance().getVisibleColumnList(minCvId, true, true, true, null, null, rb);

            // uniqueId is parsed as a Long inside getSettingsChangeRow; an empty or non-numeric id
            // makes that helper print the error and return an empty map, which leads to the
            // empty-table message below.
            HashMap<String, HashMap<String, Object>> setMap = getSettingsChangeRow(colName, uniqueId, tableAllColumnList);

            HashMap<String, Object>  returnListMap                      = new HashMap<String, Object>();
            // The grouping map is a HashMap, so tables come out in hash order of their policy
            // paths, not in the order the query returned them.
            Iterator it = setMap.entrySet().iterator();
            ArrayList<HashMap<String, Object>>  m1List =  new ArrayList<HashMap<String, Object>>();
            int i=0;
            while (it.hasNext()) {
                Map.Entry pair = (Map.Entry)it.next();
                HashMap<String, Object> tableMap = new HashMap<String, Object>();
                HashMap<String, Object> tableDataMap = new HashMap<String, Object>();
                HashMap<String, Object> table  = (HashMap<String, Object>) pair.getValue();
                // Rows built for non-admin-template settings leave out the comment old/new value
                // cells, so such paths are paired with the minimal column list; admin-template
                // paths keep those cells and get the full list. The flag per path is the value
                // stored by its last row.
                if(!(Boolean) table.get("isAdminTemplate")){
                    tableDataMap.put("tableColumnList",tableMinColumnList);
                }else{
                    tableDataMap.put("tableColumnList",tableAllColumnList);
                }
                tableDataMap.put("tableDataList",table.get("list"));
                tableMap.put("path",table.get("path"));
                tableMap.put("tableData",tableDataMap);
                i++;
                // Every table references the same reportInputParams object, so the display flags
                // added here appear on each table and again under "gpoInputParams"; adding them
                // inside the loop only repeats the same puts.
                tableMap.put("tableInputParams", reportInputParams);
                reportInputParams.put("hideTopDivider", true);
                reportInputParams.put("hideBorder", true);
                reportInputParams.put("hideTableOptions", true);
                reportInputParams.put("miniTable", true);
                m1List.add(tableMap);
            }

            // With no path at all, the EMPTY_TABLE_MESSAGE resource key from the config row is
            // resolved through the bundle and set on the shared params.
            if(m1List.isEmpty()){
                reportInputParams.put("emptyTableMessage", rb.getString(tableDetails.get("EMPTY_TABLE_MESSAGE")));
            }
            returnListMap.put("gpoInputParams", reportInputParams);
            returnListMap.put("subReportList", m1List);
            // Copies returnListMap into a fresh HashMap before APIUtil converts it to a JSON
            // string for JsonResponse.
            JsonResponse.getInstance().sendResponse(response, APIUtil.getInstance().mapToJSONString(new HashMap<String, Object>(returnListMap)));

        }catch(Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Runs the settings-change query for one id and returns a map keyed by POLICY_PATH. Each value
     * holds "path", "isAdminTemplate" and "list", a list of row maps whose "columnValues" follow
     * tableAllColumnList order, minus comment columns skipped for non-admin rows. Rows sharing a
     * path join the same list. On any error the exception is printed and the rows collected so far
     * are returned.
     */
    public static HashMap<String, HashMap<String, Object>> getSettingsChangeRow(String columnName, String queryValues, ArrayList<HashMap<String, Object>> tableAllColumnList){
        HashMap<String, HashMap<String, Object>> settingsMap = new HashMap<String, HashMap<String, Object>>();
        Connection connection = null;
        PreparedStatement statement = null;
        ResultSet resultSet = null;
        try {
            // The connection comes from RelationalAPI and is closed in the finally block along
            // with the statement and result set.
            connection = RelationalAPI.getInstance().getConnection();
            // The query has one bind value: queryValues parsed with Long.valueOf, e.g. "1024"
            // binds 1024L. The text "GPO Settings Change Report" is only the label QueryUtil
            // receives with the statement.
            String query = GPSettingsHandler.getSelectQuery(columnName);
            statement = connection.prepareStatement(query);
            resultSet = QueryUtil.executeSelectQuery("GPO Settings Change Report", statement, query, new Object[]{Long.valueOf(queryValues)});
            int count = 0;
            while (resultSet.next()) {
                boolean isAdmTemplate = false;
                String policyPath       = resultSet.getString("POLICY_PATH");
                HashMap<String,ArrayList<HashMap<String, Object>>> rowMap = new HashMap<>();
                // A path already seen reuses its entry, so all its rows gather in one "list"; a
                // new path starts with a fresh map and list.
                HashMap<String, Object> settingsChangeMap = settingsMap.get(policyPath);
                if(settingsChangeMap == null){
                    settingsChangeMap = new HashMap<String, Object>();
                }
                ArrayList<HashMap<String,ArrayList<HashMap<String, Object>>>> rowList = (ArrayList<HashMap<String,ArrayList<HashMap<String, Object>>>>)settingsChangeMap.get("list");
                if(rowList == null){
                    rowList = new ArrayList<>();
                }
                ArrayList<HashMap<String, Object>> columnList = new ArrayList<>();

                for(HashMap<String, Object> tableColumn : tableAllColumnList) {
                    HashMap<String, Object> columnMap = new HashMap<>();
                    columnMap.put("isData", tableColumn.get("isData"));
                    columnMap.put("visible", tableColumn.get("visible"));
                    String value = "-";
                    // Each configured column alias must exist in the result set; getObject throws
                    // otherwise, which ends the whole build in the catch with the rows gathered so
                    // far.
                    Object obj = resultSet.getObject(tableColumn.get("columnalias").toString());
                    // CLOB values from the SQL Server and jTDS drivers are read whole as text,
                    // from position 1 because JDBC CLOB positions start at 1, for length
                    // characters. Any other non-null value uses toString, and a null stays "-".
                    if(obj!=null && obj.getClass().getName().equalsIgnoreCase("com.microsoft.sqlserver.jdbc.SQLServerClob")){
                        SQLServerClob clobObj = (SQLServerClob)obj;
                        value = clobObj.getSubString(1, (int) clobObj.length());
                    }
                    else if(obj!=null && obj.getClass().getName().equalsIgnoreCase("net.sourceforge.jtds.jdbc.ClobImpl")){
                        ClobImpl clobObj = (ClobImpl)obj;
                        value = clobObj.getSubString(1, (int) clobObj.length());
                    }
                    else if(obj!=null){
                        value = obj.toString();
                    }
                    columnMap.put("columnValue", value);
                    columnMap.put("escapehtml", true);
                    columnMap.put("COLUMNALIAS", tableColumn.get("columnalias").toString());

                    // Change-type cells get a CSS class: "Added" gets primary-color, "Removed"
                    // gets text-danger, and any other text gets no class.
                    if(tableColumn.get("columnalias").toString().equals("CHANGE_TYPE_TEXT")){
                        if(columnMap.get("columnValue").toString().equals("Added")){
                            columnMap.put("colClass", "primary-color");
                        }else if(columnMap.get("columnValue").toString().equals("Removed")){
                            columnMap.put("colClass", "text-danger");
                        }
                    }
                    // IS_ADM_TEMPLATE sets the row flag as soon as its column is reached; columns
                    // are walked in list order, so only the comment columns after it see the new
                    // value.
                    if(tableColumn.get("columnalias").toString().equals("IS_ADM_TEMPLATE")){
                        isAdmTemplate =  (Boolean) resultSet.getObject(tableColumn.get("columnalias").toString());
                    }
                    // For a row whose flag is still false, the comment old/new value columns are
                    // skipped, so that row has fewer cells than the full column list. An
                    // admin-template row keeps them, as long as IS_ADM_TEMPLATE comes earlier in
                    // the column list.
                    if(!isAdmTemplate && (tableColumn.get("columnalias").toString().equals("COMMENT_OLD_VALUE") || tableColumn.get("columnalias").toString().equals("COMMENT_NEW_VALUE"))){
                        isAdmTemplate = false;
                        continue;
                    }
                    columnList.add(columnMap);
                }
                rowMap.put("columnValues", columnList);
                rowList.add(rowMap);
                settingsChangeMap.put("list", rowList);
                settingsChangeMap.put("path", policyPath);
                // Every row overwrites the path's flag, so a path holding both kinds of rows ends
                // up with the flag of its last row.
                settingsChangeMap.put("isAdminTemplate", isAdmTemplate);
                settingsMap.put(policyPath, settingsChangeMap);
                count++;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Each close runs in its own try so a failure closing one resource still lets the next
            // close; the order is result set, statement, then connection.
            try{
                if(resultSet != null){
                    resultSet.close();
                }
            }catch(Exception ex){
                ex.printStackTrace();
            }
            try{
                if(statement != null){
                    statement.close();
                }
            }catch(Exception ex){
                ex.printStackTrace();
            }
            try{
                if(connection != null){
                    connection.close();
                }
            }catch(Exception ex){
                ex.printStackTrace();
            }
        }
        // Returns the map even after an error, so callers cannot tell a failed query from a path
        // with no changes.
        return settingsMap;
    }


    /**
     * Builds the SACL, DACL and owner tabs for a security descriptor string passed as "value",
     * resolving names against the request's domain, and replies with them under "subReportList". A
     * missing or empty value replies with an empty list.
     */
    public void getPermissionAttriubtes(HttpServletRequest request, HttpServletResponse response){
        try{
            AdventNetResourceBundle rb     	= ResourceBundleMgr.getInstance().getBundle(request);
            JSONObject reportReqData   	= new JSONObject(request.getParameter("JSONString"));
            JSONObject reportInputParams	= null;
            reportInputParams 	= reportReqData.getJSONObject("inputParams");
            boolean isADCS = false;

            // The correlation id "ADCSTemplatePermissions" (any case) marks a certificate-template
            // request: isADCS switches getACLTable to certificate rights formatting, and the id is
            // replaced with a single space before the params are copied into Properties.
            if(reportInputParams.get("correlationId").toString().equalsIgnoreCase("ADCSTemplatePermissions")){
                isADCS = true;
                reportInputParams.put("correlationId", " ");
            }

            // The params copied into Properties here are the base that getACLList clones for each
            // tab.
            Properties inputParamsProp = getNavigationInfo(reportInputParams);
            // Both "correlationId" and "type" must be present in inputParams; a missing key yields
            // null, toString throws and the catch ends the request without a reply.
            String correlationId = inputParamsProp.get("correlationId").toString();
            String type = inputParamsProp.get("type").toString();
            String stringSD = null;
            String domainName = reportReqData.getString("domainName");
            // With isAllDomain true, domainName is replaced by DOMAIN_NAME from the first
            // ADSMDomainConfiguration row that getDomainDetailsDO returns for it; an empty result
            // keeps the name from the request.
            Boolean isAllDomain = reportInputParams.optBoolean("isAllDomain", false);
            if(isAllDomain){
                DataObject obj = DomainHandler.getDomainDetailsDO(domainName);
                if(!obj.isEmpty()){
                    Row r = obj.getFirstRow("ADSMDomainConfiguration");
                    domainName	= (String)r.get("DOMAIN_NAME");
                }
            }
            // "value" holds the descriptor string; when the key is absent stringSD stays null and
            // no tabs are built.
            if(reportInputParams.has("value")) stringSD = reportInputParams.optString("value");
            ArrayList<HashMap<String, Object>> aclList = new ArrayList<>();
            String message = null;
            // Everything that parses the descriptor and builds tabs runs only for a non-empty
            // descriptor string.
            if(stringSD != null && !stringSD.equals("")){
                HashMap<String,Object> map = null;
                try {
                    // Sets the shared static sourceMachine before getACLList runs, since
                    // getOwnerTable and getACLTable pass it on every SID lookup.
                    sourceMachine = (String)inputParamsProp.get("SOURCE");
                    
                	// The descriptor is parsed either locally by SDDLHandler, using the domain
                	// values for domainName, or by ADHandler with the source machine, as the cache
                	// API's isSddlParseEnabled switch decides. A failure leaves map null and keeps
                	// the exception message for the empty tabs.
                	if(ADAPObjectCacheAPI.isSddlParseEnabled) {
                		map = SDDLHandler.getInstance().getSDDL(SDDLHandler.getInstance().getDomainValues(domainName),stringSD,null);
                	} else {
                		map = ADHandler.getSecurityDescriptorFromStringSD(domainName, (String)inputParamsProp.get("SOURCE"), stringSD);
                  	}
                } catch (Exception ex) {
                    ex.printStackTrace();
                    message = ex.getMessage();
                }
                // The attributeText request param defaults to "NT-Security-Descriptor";
                // getACLTable uses the full permission formatter only for that value and formats
                // the raw access mask for any other attribute.
                String attributeText = request.getParameter("attributeText")!=null ? request.getParameter("attributeText") : "NT-Security-Descriptor";
                // The ACL column view and its config row supply the columns for the SACL and DACL
                // tabs and the fallback empty-table message.
                String uvhString                                     = "AUDCVConfig:cv_id:15032";
                Long cvId = DBObjectUtil.getUVHValues("AUDCVConfig", uvhString);
                Criteria crit = new Criteria(Column.getColumn("AUDTableViewConfig","CV_ID"), cvId, QueryConstants.EQUAL);
                DataObject dob = CommonUtil.getPersistence().get("AUDTableViewConfig", crit);
                HashMap<String, String> tableDetails = new HashMap<>();
                if(!dob.isEmpty()){
                    Row r = dob.getFirstRow("AUDTableViewConfig");
                    List<String> al = r.getColumns();
                    for(int i=0;i<al.size();i++)
                    {
                        String key = String.valueOf(al.get(i));
                        String value = String.valueOf(r.get(al.get(i)));
                        tableDetails.put(key, value);
                    }
                }
                // The config's EMPTY_TABLE_MESSAGE is used only when parsing did not already leave
                // a message; a parse error's own text takes precedence so the user sees why the
                // tables are empty.
                if(message == null){
                    message = rb.getString(tableDetails.get("EMPTY_TABLE_MESSAGE"));
                }
                ArrayList<HashMap<String, Object>> tableColumnList  = ReportUtil.getInstance().getVisibleColumnList(cvId,true, true, true, null,null, rb);
                // isFile is false for "fimFolder" and "object" types (any case) and true
                // otherwise; getACLList uses it to pick the access-mask kind and to decide whether
                // tabs without data are kept.
                boolean isFile = true;
                if(type.equalsIgnoreCase("fimFolder") || type.equalsIgnoreCase("object")){
                    isFile = false;
                }
                // getACLList returns the tabs in order SACL, DACL, owner, which become the reply
                // list as is.
                aclList = getACLList( domainName,  map,  attributeText,  inputParamsProp, tableColumnList,message, rb, isFile, isADCS);
            }
            HashMap<String, Object>  returnListMap                      = new HashMap<String, Object>();
            returnListMap.put("subReportList", aclList);
            
            JsonResponse.getInstance().sendResponse(response, APIUtil.getInstance().mapToJSONString(new HashMap<String, Object>(returnListMap)));
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Builds a single owner tab from the descriptor map's "Owner" SID, using cvId 1 and tab ids
     * tabId_1. The returned list holds the tab only when the map has an owner; otherwise it is
     * empty, and any exception is printed with an empty list returned.
     */
    public static ArrayList<HashMap<String, Object>> getOwnerChange(String domainName,HashMap<String,Object> map,String type,Properties inputParams,
            ArrayList<HashMap<String, Object>> colList,String message, AdventNetResourceBundle rb){
        ArrayList<HashMap<String, Object>> tabList = new ArrayList<HashMap<String, Object>>();
        try{
            HashMap<String, Object>  tabMap = new HashMap<String, Object>();
            // Clones inputParams so the tab keys set below don't land in the caller's Properties;
            // Properties.clone is a shallow Hashtable copy, so nested values are still shared.
            Properties OwnerInputParams 					= (Properties) inputParams.clone();
            OwnerInputParams.put("cvId", 1);
            OwnerInputParams.put("tabId","tabId_1");
            OwnerInputParams.put("tabIdh","#tabId_1");
            OwnerInputParams.put("tabName","tabName_1");
            OwnerInputParams.put("tabDisplayName",rb.getString("adap.FolderAttributes.owner"));
            ArrayList<HashMap<String, Object>> rowList =new ArrayList<HashMap<String, Object>>();

            // A null map or missing "Owner" leaves rowList empty, which triggers the empty-table
            // message below.
            if(map != null){
                String sid = (String) map.get("Owner");
                if(sid != null){
                    HashMap<String, Object> rowMap = new HashMap<String,Object>();
                    ArrayList<HashMap<String, Object>>  columnList = getOwnerTable( domainName,  sid, type, colList, rb);
                    rowMap.put("columnValues", columnList);
                    rowList.add(rowMap);
                }
            }
            // The empty-table message is set only when no owner row was built.
            if(rowList.isEmpty()){
                OwnerInputParams.put("emptyTableMessage",message);
            }
            HashMap<String, ArrayList<HashMap<String, Object>>>  tableData = new HashMap<String, ArrayList<HashMap<String, Object>>>();
            tableData.put("tableDataList", rowList);
            tableData.put("tableColumnList", colList);
            tabMap.put("tabData", tableData);
            tabMap.put("tabInputParams", OwnerInputParams);
            // The tab is added only when the map has an owner, so an empty owner tab is never
            // returned.
            if(map.get("Owner") != null ){
                tabList.add(tabMap);
            }
        }catch(Exception e){
            e.printStackTrace();
        }
        return tabList;
    }

    /**
     * Builds one owner row's cells in colList order for the TYPE, NAME, SID and DOMAIN_OR_SERVER
     * aliases. Any other alias gets an empty cell map, so the cell count always equals colList's
     * size and positions line up with the columns.
     */
    public static ArrayList<HashMap<String, Object>> getOwnerTable(String domainName, String sid,String type, ArrayList<HashMap<String, Object>> colList, AdventNetResourceBundle rb){
        ArrayList<HashMap<String, Object>> columnList = new ArrayList<>();
        for(int i=0;i<colList.size();i++){
            HashMap<String, Object> columnMap = new HashMap<>();
            HashMap<String, Object> colConfigMap = colList.get(i);
            // Every entry in colList must carry a "columnalias"; the alias is compared exactly,
            // case included.
            if(colConfigMap.get("columnalias").equals("TYPE")){
                columnMap.put("isData", true);
                columnMap.put("visible", true);
                columnMap.put("columnValue", rb.getString("adap.FolderAttributes.owner"));
                columnMap.put("escapehtml", true);
                columnMap.put("columnalias", "TYPE");
            }else if(colConfigMap.get("columnalias").equals("NAME")){
                // NAME resolves the SID through the cache with the shared sourceMachine and
                // "false" as the sixth argument; when the cache has no name the raw SID is shown
                // instead.
                String name = ADAP_OBJECT_CACHE_API.getObjectAttrFromSID( domainName,  sid, "NAME", null,  sourceMachine, "false",  null,  null);
                if(name == null)
                    name = sid;
                columnMap.put("isData", true);
                columnMap.put("visible", true);
                columnMap.put("columnValue", name);
                columnMap.put("escapehtml", true);
                columnMap.put("columnalias", "NAME");
            }else if(colConfigMap.get("columnalias").equals("SID")){
                columnMap.put("isData", true);
                columnMap.put("visible", true);
                columnMap.put("columnValue", sid);
                columnMap.put("escapehtml", true);
                columnMap.put("columnalias", "SID");
            }
            else if(colConfigMap.get("columnalias").equals("DOMAIN_OR_SERVER"))
            {
                String DomainDispName ="";
                // SID strings of at most 14 characters show domainName directly; longer ones are
                // looked up with "true" as the sixth argument, and a null result falls back to
                // domainName. Example: a 12-character SID shows domainName, a 46-character one is
                // looked up. The cell uses alias SECURITY_PRINCIPAL and repeats the value under
                // DOMAIN_OR_SERVER.
                if(sid.length()<=14)
                    DomainDispName= domainName;
                else
                    DomainDispName=ADAP_OBJECT_CACHE_API.getObjectAttrFromSID( domainName,  sid, "NAME", null, sourceMachine, "true", null, null);
                if(DomainDispName==null)
                    DomainDispName=domainName;
                columnMap.put("isData", true);
                columnMap.put("visible", true);
                columnMap.put("columnValue", DomainDispName);
                columnMap.put("escapehtml", true);
                columnMap.put("columnalias", "SECURITY_PRINCIPAL");
                columnMap.put("DOMAIN_OR_SERVER", DomainDispName);
            }
            columnList.add(columnMap);
        }
        return columnList;
    }


  /**
   * Returns up to three tabs in order SACL, DACL, owner, each with its own cloned params, rows and
   * empty message. For non-file objects all three are always returned. For file objects a tab
   * whose data key is missing is dropped only when the message is exactly "No Data Available", so
   * parse errors still show. Exceptions are printed and the tabs built so far returned.
   */
  public static ArrayList<HashMap<String, Object>> getACLList(final String domainName, final HashMap<String, Object> aclTable, final String type, final Properties inputParams, final ArrayList<HashMap<String, Object>> colList, final String message, final AdventNetResourceBundle rb, final boolean isFile, final boolean isADCS) {
    final ArrayList<HashMap<String, Object>> tabList = new ArrayList<HashMap<String, Object>>();

    try {
      // Writes the shared static access-mask kind before any row is built, because getACLTable
      // reads it when formatting permissions and applies-to text.
      if (isFile) {
        SubReportHandler.typeOfAccessMask = "File";
      } else {
        SubReportHandler.typeOfAccessMask = "DS";
      }
      // SACL Report
      final Properties saclInputParams = (Properties) inputParams.clone();
      // SACL uses cvId 2 and tabId_2, DACL cvId 1 and tabId_1, owner cvId 1 and tabId_3, so each
      // tab keeps distinct tab ids even where cvIds repeat.
      saclInputParams.put("cvId", 2);
      saclInputParams.put("tabId", "tabId_2");
      saclInputParams.put("tabIdh", "#tabId_2");
      saclInputParams.put("tabName", "tabName_2");
      saclInputParams.put("tabDisplayName", "SACL");

      final HashMap<String, Object> tabMap = new HashMap<String, Object>();
      final ArrayList<HashMap<String, Object>> rowList = new ArrayList<HashMap<String, Object>>();

      if (aclTable != null) {
        // The descriptor map's "Sacl" and "Dacl" keys hold lists of ACE maps; each ACE becomes one
        // row through getACLTable, with the same column list for both tabs.
        final ArrayList saclList = (ArrayList) aclTable.get("Sacl");

        if (saclList != null) {
          for (final Object saclObject : saclList) {
            final HashMap<String, Object> saclTable = (HashMap<String, Object>) saclObject;
            final HashMap<String, Object> rowMap = new HashMap<String, Object>();
            final ArrayList<HashMap<String, Object>> columnList = getACLTable(domainName, saclTable, type, colList, rb, isADCS);
            rowMap.put("columnValues", columnList);
            rowList.add(rowMap);
          }
        }

      }

      // An empty SACL list, whether from a missing key, a null map or an empty list, gets the
      // shared message.
      if (rowList.isEmpty()) {
        saclInputParams.put("emptyTableMessage", message);
      }

      final HashMap<String, ArrayList<HashMap<String, Object>>> tableData = new HashMap<String, ArrayList<HashMap<String, Object>>>();
      tableData.put("tableDataList", rowList);
      tableData.put("tableColumnList", colList);

      tabMap.put("tabData", tableData);
      tabMap.put("tabInputParams", saclInputParams);
      // Example for a file: a map without "Sacl" and message "No Data Available" yields no SACL
      // tab; the same case with a parse-error message keeps the tab so the error text is shown. A
      // non-file object keeps the tab either way.
      if (isFile) {
        if (aclTable != null && (ArrayList) aclTable.get("Sacl") != null) {
          tabList.add(tabMap);
        } else if (!message.equals("No Data Available")) {
          tabList.add(tabMap);
        }
      } else {
        tabList.add(tabMap);
      }

      // DACL Report
      final HashMap<String, Object> tabMap2 = new HashMap<String, Object>();

      // DACL tab params are cloned separately from the SACL ones so their tab keys don't overwrite
      // each other.
      final Properties daclInputParams = (Properties) inputParams.clone();
      daclInputParams.put("cvId", 1);
      daclInputParams.put("tabId", "tabId_1");
      daclInputParams.put("tabIdh", "#tabId_1");
      daclInputParams.put("tabName", "tabName_1");
      daclInputParams.put("tabDisplayName", "DACL");

      final ArrayList<HashMap<String, Object>> rowList2 = new ArrayList<HashMap<String, Object>>();

      if (aclTable != null) {
        // DACL rows are built exactly like SACL rows, one per ACE map under "Dacl".
        final ArrayList<Object> daclList = (ArrayList) aclTable.get("Dacl");

        if (daclList != null) {
          for (final Object daclObject : daclList) {
            final HashMap<String, Object> daclTable = (HashMap<String, Object>) daclObject;

            final HashMap<String, Object> rowMap = new HashMap<String, Object>();
            final ArrayList<HashMap<String, Object>> columnList = getACLTable(domainName, daclTable, type, colList, rb, isADCS);
            rowMap.put("columnValues", columnList);
            rowList2.add(rowMap);
          }
        }

      }

      if (rowList2.isEmpty()) {
        daclInputParams.put("emptyTableMessage", message);
      }

      final HashMap<String, ArrayList<HashMap<String, Object>>> tableData2 = new HashMap<String, ArrayList<HashMap<String, Object>>>();
      tableData2.put("tableDataList", rowList2);
      tableData2.put("tableColumnList", colList);

      tabMap2.put("tabData", tableData2);
      tabMap2.put("tabInputParams", daclInputParams);
      // Same keep-or-drop rule as the SACL tab, checked against the "Dacl" key.
      if (isFile) {
        if (aclTable != null && (ArrayList) aclTable.get("Dacl") != null) {
          tabList.add(tabMap2);
        } else if (!message.equals("No Data Available")) {
          tabList.add(tabMap2);
        }
      } else {
        tabList.add(tabMap2);
      }
      //Owner report
      final String uvhString = "AUDCVConfig:cv_id:55131";
      // The owner tab reads its own column view and config row rather than the ACL ones passed in
      // as colList.
      final Long cvId = DBObjectUtil.getUVHValues("AUDCVConfig", uvhString);

      final Criteria crit = new Criteria(Column.getColumn("AUDTableViewConfig", "CV_ID"), cvId, 0);
      final DataObject dob = CommonUtil.getPersistence().get("AUDTableViewConfig", crit);
      HashMap<String, String> tableDetails = new HashMap<String, String>();
      if (!dob.isEmpty()) {
        final Row r = dob.getFirstRow("AUDTableViewConfig");
        final List<String> al = r.getColumns();
        for (int i = 0; i < al.size(); i++) {
          final String key = String.valueOf(al.get(i));
          final String value = String.valueOf(r.get(al.get(i)));
          tableDetails.put(key, value);
        }
      }
      // message2 falls back to the owner view's configured EMPTY_TABLE_MESSAGE only when no
      // message was passed in.
      final String message2 = (message == null) ? rb.getString(tableDetails.get("EMPTY_TABLE_MESSAGE")) : message;
      //Owner Properties
      final ArrayList<HashMap<String, Object>> tableColumnList = ReportUtil.getInstance().getVisibleColumnList(cvId, true, true, true, null, null, rb);

      final HashMap<String, Object> tabMap3 = new HashMap<String, Object>();

      // Owner tab params: cvId 1 with tabId_3, so it doesn't collide with the DACL tab's tabId_1.
      final Properties OwnerInputParams = (Properties) inputParams.clone();
      OwnerInputParams.put("cvId", 1);
      OwnerInputParams.put("tabId", "tabId_3");
      OwnerInputParams.put("tabIdh", "#tabId_3");
      OwnerInputParams.put("tabName", "tabName_3");
      OwnerInputParams.put("tabDisplayName", rb.getString("adap.FolderAttributes.owner"));

      final ArrayList<HashMap<String, Object>> rowList3 = new ArrayList<HashMap<String, Object>>();

      // The owner row is built only when the map has an "Owner" SID, using the owner column list.
      if (aclTable != null) {
        final String sid = (String) aclTable.get("Owner");

        if (sid != null) {
          final HashMap<String, Object> rowMap = new HashMap<String, Object>();
          final ArrayList<HashMap<String, Object>> columnList2 = getOwnerTable(domainName, sid, type, tableColumnList, rb);
          rowMap.put("columnValues", columnList2);
          rowList3.add(rowMap);
        }
      }

      // With no owner row the owner tab shows message2.
      if (rowList3.isEmpty()) {
        OwnerInputParams.put("emptyTableMessage", message2);
      }

      final HashMap<String, ArrayList<HashMap<String, Object>>> tableData3 = new HashMap<String, ArrayList<HashMap<String, Object>>>();
      tableData3.put("tableDataList", rowList3);
      tableData3.put("tableColumnList", tableColumnList);

      tabMap3.put("tabData", tableData3);
      tabMap3.put("tabInputParams", OwnerInputParams);

      // Same keep-or-drop rule as the ACL tabs, tested against the "Owner" key and message2.
      if (isFile) {
        if ((aclTable != null) && (String) aclTable.get("Owner") != null) {
          tabList.add(tabMap3);
        } else if (!message2.equals("No Data Available")) {
          tabList.add(tabMap3);
        }
      } else {
        tabList.add(tabMap3);
      }

    } catch (final Exception ex) {
      // Any failure, such as a failing cache lookup, stops the build; the tabs added so far are
      // still returned.
      ex.printStackTrace();
    }

    return tabList;

  }

  /**
   * Turns one ACE map (keys Trustee, AceType, AceFlags, AccessMask and optionally ObjectType) into
   * cells in colList order. Aliases handled are SECURITY_PRINCIPAL, PERMISSION, ACE_TYPE,
   * APPLIES_TO, INHERITED_ACE and DOMAIN_OR_SERVER; any other alias yields an empty cell map so
   * positions still match the columns.
   */
  public static ArrayList<HashMap<String, Object>> getACLTable(final String domainName, final HashMap<String, Object> aclTable, final String type, final ArrayList<HashMap<String, Object>> colList, final AdventNetResourceBundle rb, final boolean isADCS) {
    final ArrayList<HashMap<String, Object>> columnList = new ArrayList<HashMap<String, Object>>();
    String trustee;
    // AceType and AceFlags are read once per ACE and shared by the ACE_TYPE and INHERITED_ACE
    // cells.
    final Integer aclType = (Integer) aclTable.get("AceType");
    final Integer aclFlags = (Integer) aclTable.get("AceFlags");

    for (int i = 0; i < colList.size(); i++) {
      final HashMap<String, Object> columnMap = new HashMap<String, Object>();
      final HashMap<String, Object> colConfigMap = colList.get(i);

      if (colConfigMap.get("columnalias").equals("SECURITY_PRINCIPAL")) {
        trustee = (String) aclTable.get("Trustee");
        // The trustee SID is resolved with the shared sourceMachine and "false"; without a cached
        // name the SID itself is shown.
        String name = SubReportHandler.ADAP_OBJECT_CACHE_API.getObjectAttrFromSID(domainName, trustee, "NAME", null, SubReportHandler.sourceMachine, "false", null, null);
        if (name == null) {
          name = trustee;
        }
        columnMap.put("isData", true);
        columnMap.put("visible", true);
        columnMap.put("columnValue", name);
        columnMap.put("escapehtml", true);
        columnMap.put("columnalias", "SECURITY_PRINCIPAL");
        columnMap.put("SECURITY_PRINCIPAL", name);
      } else if (colConfigMap.get("columnalias").equals("PERMISSION")) {
        String colValue;
        // For certificate-template requests, an ACE without ObjectType or with ObjectType "DS" is
        // shown as certificate template rights from its access mask; other object types go through
        // getPermissionString with "DS". Ordinary requests use getPermissionString with the shared
        // access-mask kind for "NT-Security-Descriptor" and format the raw mask with "MB" for any
        // other attribute.
        if (isADCS) {
          if (!aclTable.containsKey("ObjectType") || aclTable.get("ObjectType").toString().equalsIgnoreCase("DS")) {
            colValue = CertificateServiceListenerUtil.getInstance().getCertificateTemplateRights(aclTable.get("AccessMask").toString());
          } else {
            colValue = DelegationConstants.getPermissionString(aclTable, domainName, "DS");
          }
        } else {
          // type here is the attribute text from getPermissionAttriubtes, default
          // "NT-Security-Descriptor", not the object type used for isFile.
          colValue = (!type.equalsIgnoreCase("NT-Security-Descriptor")) ? DelegationConstants.getAccessMaskString(aclTable.get("AccessMask").toString(), "MB") : DelegationConstants.getPermissionString(aclTable, domainName, SubReportHandler.typeOfAccessMask);
        }

        columnMap.put("isData", true);
        columnMap.put("visible", true);
        columnMap.put("columnValue", colValue);
        columnMap.put("escapehtml", true);
        columnMap.put("columnalias", "SECURITY_PRINCIPAL");
        columnMap.put("SECURITY_PRINCIPAL", colValue);
      } else if (colConfigMap.get("columnalias").equals("ACE_TYPE")) {
        final String colValue = DelegationConstants.getFileAceTypeString(aclType, aclFlags);
        columnMap.put("isData", true);
        columnMap.put("visible", true);
        columnMap.put("columnValue", colValue);
        columnMap.put("escapehtml", true);
        columnMap.put("columnalias", "ACE_TYPE");
        columnMap.put("SECURITY_PRINCIPAL", colValue);
      } else if (colConfigMap.get("columnalias").equals("APPLIES_TO")) {
        final String colValue = DelegationConstants.getAppliesToString(aclTable, domainName, SubReportHandler.typeOfAccessMask);
        columnMap.put("isData", true);
        columnMap.put("visible", true);
        columnMap.put("columnValue", colValue);
        columnMap.put("escapehtml", true);
        columnMap.put("columnalias", "APPLIES_TO");
        columnMap.put("APPLIES_TO", colValue);
      } else if (colConfigMap.get("columnalias").equals("INHERITED_ACE")) {
        // isInheritedString returns text; only "true" maps to the localized true message, anything
        // else to the false message.
        final String colValue = DelegationConstants.isInheritedString(aclFlags);
        final String colValueI18 = colValue.equals("true") ? rb.getString("adap.ObjectDetails.view_props.user.common.statmsg.true") : rb.getString("adap.ObjectDetails.view_props.user.common.statmsg.false");
        columnMap.put("isData", true);
        columnMap.put("visible", true);
        columnMap.put("columnValue", colValueI18);
        columnMap.put("escapehtml", true);
        columnMap.put("columnalias", "INHERITED_ACE");
        columnMap.put("INHERITED_ACE", colValueI18);

      } else if (colConfigMap.get("columnalias").equals("DOMAIN_OR_SERVER")) {
        String DomainDispName = "";
        trustee = (String) aclTable.get("Trustee");
        if (trustee.length() <= 14) {
          DomainDispName = domainName;
        } else {
          DomainDispName = SubReportHandler.ADAP_OBJECT_CACHE_API.getObjectAttrFromSID(domainName, trustee, "NAME", null, SubReportHandler.sourceMachine, "true", null, null);
        }
        if (DomainDispName == null) {
          DomainDispName = domainName;
        }
        columnMap.put("isData", true);
        columnMap.put("visible", true);
        columnMap.put("columnValue", DomainDispName);
        columnMap.put("escapehtml", true);
        columnMap.put("columnalias", "SECURITY_PRINCIPAL");
        columnMap.put("DOMAIN_OR_SERVER", DomainDispName);
      }

      // A cell map is added for every column, even when empty, so every row has exactly
      // colList.size() cells.
      columnList.add(columnMap);
    }

    return columnList;
  }

  /**
   * Copies every top-level key of the JSON object into a Properties, values as the JSON library
   * returns them, so nested objects stay JSON objects. A null argument yields an empty Properties;
   * a failure part way returns the keys copied so far.
   */
  public static Properties getNavigationInfo(final JSONObject jPropObject) {
    final Properties navigationProperties = new Properties();
    try {
      if (jPropObject != null) {
        final Iterator it = jPropObject.keys();
        while (it.hasNext()) {
          final String key = (String) it.next();
          // JSON null values come back as the library's NULL object, not Java null, so
          // Properties.put accepts them.
          navigationProperties.put(key, jPropObject.get(key));
        }
      }
    } catch (final Exception ex) {
      ex.printStackTrace();
    }

    return navigationProperties;
  }

  /**
   * Replies with one tab listing terminal-service values for a stored event, taken from
   * UserTerminalServiceListener.getDataMap. Tab ids derive from the resolved cvId, e.g. cvId 7
   * gives tabId_7, #tabId_7 and tabName_7.
   */
  public void showUserTsValue(final HttpServletRequest request, final HttpServletResponse response) {
    try {
      final AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle(request);
      final JSONObject reportInputParams = new JSONObject(request.getParameter("JSONString"));
      // uniqueId is read from the top level of JSONString, not from an inputParams object; an
      // empty or non-numeric id throws when parsed as a Long and no reply is written.
      final String uniqueId = reportInputParams.optString("uniqueId");
      final ArrayList mapList = UserTerminalServiceListener.getInstance().getDataMap(new Long(uniqueId));
      final ArrayList<HashMap<String, Object>> tabList = new ArrayList<HashMap<String, Object>>();
      final HashMap<String, Object> tabMap = new HashMap<String, Object>();
      final HashMap<String, Object> map = new HashMap<String, Object>();
      final String uvhString = "AUDCVConfig:cv_id:55101";
      final Long cvId = DBObjectUtil.getUVHValues("AUDCVConfig", uvhString);
      // The whole request JSON becomes the tab params, so the tab keys are added straight to it.
      reportInputParams.put("cvId", cvId);
      reportInputParams.put("tabId", "tabId_" + cvId);
      reportInputParams.put("tabIdh", "#tabId_" + cvId);
      reportInputParams.put("tabName", "tabName_" + cvId);
      reportInputParams.put("tabDisplayName", rb.getString("adap.ADAPUserRoleActions.action_name.USER_TS_Value"));
      // The empty-table message is set whether or not rows came back.
      reportInputParams.put("emptyTableMessage", rb.getString("adap.UserTSValues.No_Details_Found"));
      ArrayList<HashMap<String, Object>> columnList = ReportUtil.getInstance().getVisibleColumnList(cvId, true, true, true, null, null, rb);
      map.put("tableDataList", mapList);
      map.put("tableColumnList", columnList);
      tabMap.put("tabData", map);
      tabMap.put("tabInputParams", reportInputParams);
      tabList.add(tabMap);
      final HashMap<String, Object> subReportListMap = new HashMap<String, Object>();
      subReportListMap.put("subReportList", tabList);

      JsonResponse.getInstance().sendResponse(response, APIUtil.getInstance().mapToJSONString(new HashMap<String, Object>(subReportListMap)));
    } catch (final Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Looks up permission changes for the "value" string with the new-format reader, falls back to
   * the old-format reader by correlationId and action when that finds nothing, and replies with
   * one tab whose ids derive from the cvId.
   */
  public void getPermissionChanges(final HttpServletRequest request, final HttpServletResponse response) {
    try {
      final AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle(request);
      final JSONObject reportReqData = new JSONObject(request.getParameter("JSONString"));

      JSONObject reportInputParams = null;
      reportInputParams = reportReqData.getJSONObject("inputParams");
      // correlationId and action default to "" when absent and are used only by the old-format
      // fallback.
      final String correlationId = reportInputParams.optString("correlationId");
      final String action = reportInputParams.optString("action");
      String permissionValue = null;
      final String uvhString = "AUDCVConfig:cv_id:15033";
      final Long cvId = DBObjectUtil.getUVHValues("AUDCVConfig", uvhString);
      final Criteria crit = new Criteria(Column.getColumn("AUDTableViewConfig", "CV_ID"), cvId, 0);
      final DataObject dob = CommonUtil.getPersistence().get("AUDTableViewConfig", crit);
      HashMap<String, String> tableDetails = new HashMap<String, String>();
      if (!dob.isEmpty()) {
        final Row r = dob.getFirstRow("AUDTableViewConfig");
        final List<String> al = r.getColumns();
        for (int i = 0; i < al.size(); i++) {
          final String key = String.valueOf(al.get(i));
          final String value = String.valueOf(r.get(al.get(i)));
          tableDetails.put(key, value);
        }

      }

      if (reportInputParams.has("value")) {
        permissionValue = reportInputParams.optString("value");
      }

      final ArrayList<HashMap<String, Object>> tableAllColumnList = ReportUtil.getInstance().getVisibleColumnList(cvId, true, true, true, null, null, rb);

      // A missing value becomes "" so neither the new reader nor the equals check below sees null.
      permissionValue = ((permissionValue == null) ? "" : permissionValue);
      ArrayList<HashMap<String, Object>> reportList = ReportUtil.getInstance().getPermissionChangesListNew(permissionValue, tableAllColumnList);
      // The value "no_change" blocks the fallback, so its empty result stays empty. Example: value
      // "" with no rows triggers the old-format lookup; "no_change" with no rows goes straight to
      // the empty message.
      if ((reportList.size() == 0) && (!permissionValue.equals("no_change"))) {
        reportList = ReportUtil.getInstance().getPermissionChangesListOld(correlationId, action, tableAllColumnList);
      }
      // An empty list after both lookups shows the no-objects message.
      if (reportList.size() == 0) {
        reportInputParams.put("emptyTableMessage", rb.getString("adap_common.no_ad_objects_available"));

      }
      final HashMap<String, Object> returnListMap = new HashMap<String, Object>();
      returnListMap.put("tableDataList", reportList);
      returnListMap.put("tableColumnList", tableAllColumnList);
      reportInputParams.put("cvId", cvId);
      reportInputParams.put("tabId", "tabId_" + cvId);
      reportInputParams.put("tabIdh", "#tabId_" + cvId);
      reportInputParams.put("tabName", "tabName_" + cvId);
      reportInputParams.put("tabDisplayName", rb.getString("adap.ADAPUserRoleActions.action_name.Permission_Changes"));
      final ArrayList<HashMap<String, Object>> tabList = new ArrayList<HashMap<String, Object>>();
      final HashMap<String, Object> tabMap = new HashMap<String, Object>();
      tabMap.put("tabData", returnListMap);
      tabMap.put("tabInputParams", reportInputParams);
      tabList.add(tabMap);
      final HashMap<String, Object> subReportListMap = new HashMap<String, Object>();
      subReportListMap.put("subReportList", tabList);
      JsonResponse.getInstance().sendResponse(response, APIUtil.getInstance().mapToJSONString(new HashMap<String, Object>(subReportListMap)));
    } catch (final Exception ex) {
      ex.printStackTrace();
    }
  }


	/**
	 * Fetches a user's properties by SID and replies with six NAME/VALUE tables, one per heading
	 * in pathKeys, all sharing one column list and one params object. When no properties come
	 * back, the list is empty and the params carry a bold message and type "emptyTable".
	 */
	public void getObjectDetails(HttpServletRequest request, HttpServletResponse response) throws Exception{
		Properties objectProps=null;
		String msgTxt= null;
		try {
			AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle(request);
			JSONObject reportReqData = new JSONObject(request.getParameter("JSONString"));
			JSONObject reportInputParams = reportReqData.getJSONObject("inputParams");
			
			// A domainName outside the request gives "" from optString.
			String domainName = (String) reportReqData.optString("domainName");
			if (domainName == null) {
				response.sendError(401);
				throw new Exception("ACCESS DENIED");
			}
			// accountSid is the SID string used for the lookup; the flags below apply to every
			// table since all share reportInputParams.
			String sid = (String) reportInputParams.optString("accountSid");
			reportInputParams.put("hideTopDivider", true);
			reportInputParams.put("hideBorder", true);
			reportInputParams.put("hideTableOptions", true);
			reportInputParams.put("miniTable", true);
			
			try {
				// The lookup is by SID string with a fixed 1L and the "user" class; a failure
				// keeps its message for the empty case below and leaves objectProps null.
				objectProps = ObjectAttributeDetails.getInstance().getObjectDetailsFromSID(domainName, sid, (Long) 1l, "SID_STRING", "user");
			} catch (Exception ex) {
				msgTxt = ex.getMessage();
				ex.printStackTrace();
			}			
			
			// Tables are produced only when properties exist, so an empty list here means the
			// empty message path.
			ArrayList<HashMap<String, Object>> subReportList = new ArrayList<HashMap<String, Object>>();
			
			if (objectProps != null && !objectProps.isEmpty()) {	
				// pathKeys order must match the index branches below: 0 general, 1 contact, 2
				// exchange, 3 object, 4 terminal, 5 account; reordering one without the other
				// mislabels the tables.
				String[] pathKeys = new String[] {"adap.ObjectDetails.view_props.user.heading.user_details",
						"adap.ObjectDetails.view_props.common.heading.contact_details",
						"adap.ObjectDetails.view_props.user.heading.exch_server_details", 
						"adap.ObjectDetails.view_props.common.heading.object_details",
						"adap.ObjectDetails.view_props.user.heading.terminal_server_details", 
						"adap.ObjectDetails.view_props.user.heading.account_details"};	
	 			
				String uvhString = "AUDCVConfig:cv_id:15034";
		    	Long cvId = DBObjectUtil.getUVHValues("AUDCVConfig",uvhString);		    	
		    	Criteria crit = new Criteria( Column.getColumn( "AUDTableViewConfig", "CV_ID" ),cvId, 0 );
				DataObject dataObject = CommonUtil.getPersistence().get( "AUDTableViewConfig", crit );
				HashMap<String, String> tableDetails = new HashMap<String, String>();
				
				if ( !dataObject.isEmpty() ) {
					Row row = dataObject.getFirstRow("AUDTableViewConfig");
					List<String> columnNames = row.getColumns();
					for(int i=0; i< columnNames.size(); i++){
						String key =String.valueOf(columnNames.get(i));
						String value =String.valueOf(row.get(columnNames.get(i)));
						tableDetails.put(key, value);
					}
				}
				// One column list serves all six tables since each row has only NAME and VALUE
				// cells.
				ArrayList<HashMap<String, Object>> tableAllColumnList = ReportUtil.getInstance().getVisibleColumnList( cvId,true,true,true,null,null,rb );	
				// Each index picks one builder; the builders other than getObjectGeneralDetails
				// need every tab they read to exist in objectProps.
				for (int i=0; i<pathKeys.length; i++) {
					ArrayList<HashMap<String, Object>> rowList1 = null;
					if (i== 0) {
						rowList1 = getObjectGeneralDetails(objectProps, rb);
					} else if (i== 1) {
						rowList1 = getObjectContactDetails(objectProps, rb);
					} else if (i== 2) {
						rowList1 = getObjectExchangeDetails(objectProps, rb);
					} else if (i== 3) {
						rowList1 = getObjectDetails(objectProps, rb);
					} else if (i== 4) {
						rowList1 = getTerminalDetails(objectProps, rb);
					} else if (i== 5) {
						rowList1 = getAccountDetails(objectProps, rb);				
					} 
					
					HashMap<String, Object> tableMap = new HashMap<String, Object>();
					HashMap<String, Object> tableDataMap = new HashMap<String, Object>();
					tableDataMap.put("tableColumnList", tableAllColumnList);
					tableDataMap.put("tableDataList", rowList1);					
					
					// Each table's "path" is its localized heading.
					tableMap.put("path", rb.getString(pathKeys[i]));
					tableMap.put("tableData", tableDataMap);
					tableMap.put("tableInputParams", reportInputParams);
					
					subReportList.add(tableMap);
				}				
			} 
			
			// Only with no tables: the message defaults to "No Data Available" when the lookup
			// gave none or an empty one.
			if (subReportList.size() == 0) {
				if (msgTxt == null || msgTxt.isEmpty()) {
					msgTxt = "No Data Available";
				}
				reportInputParams.put("boldMessage",  msgTxt);
				reportInputParams.put("type",  "emptyTable");				
			}
			HashMap<String, Object> returnListMap = new HashMap<>();;
			returnListMap.put("subReportList", subReportList);
			returnListMap.put("objectInputParams", reportInputParams);
			
			JsonResponse.getInstance().sendResponse(response, APIUtil.getInstance().mapToJSONString(new HashMap(returnListMap)));
			 
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	
	/**
	 * Builds one data cell holding colValue both as "columnValue" and under the alias key itself,
	 * with the alias under "COLUMNALIAS"; every object-detail builder uses it for its NAME and
	 * VALUE cells.
	 */
	public HashMap<String, Object> getColMap(String colValue, String colAlias) {
		HashMap<String, Object> columnMap = new HashMap<String, Object>();
		columnMap.put(colAlias, colValue);
		columnMap.put("isData", true);
		columnMap.put("visible", true);
		columnMap.put("columnValue", colValue);	
		columnMap.put("COLUMNALIAS", colAlias);
		columnMap.put("escapehtml", true);
		return columnMap;
	}

	
	/**
	 * Builds one NAME/VALUE row per attrNames entry: the value comes from the sub-Properties named
	 * at the same index in tabNames, and the label from labelKeys at that index. The three arrays
	 * must stay the same length and aligned by index, since each index is one row.
	 */
	public ArrayList<HashMap<String, Object>> getObjectGeneralDetails(Properties objectProps, AdventNetResourceBundle rb){
		
		ArrayList<HashMap<String, Object>> rowList = new ArrayList<HashMap<String,Object>>();
		
		String[] attrNames = new String[] {"displayName", "userPrincipalName", "accountDisabled", "profilePath",
										"scriptPath", "PrimaryGroup", "printDuplexSupported", "printDuplexSupported",
										"printDuplexSupported", "printDuplexSupported"};
		String[] tabNames = new String[] {"General", "Account", "Account", "Profile", 
										  "Profile", "Groups", "Groups", "Groups", 
										  "Groups", "Groups"};
		String[] labelKeys = new String[] {"adap.ObjectDetails.view_props.common.attrib_disp_name.display_name",
										   "adap.ObjectDetails.view_props.user.attrib_disp_name.user_logon_name",
										   "adap.ObjectDetails.view_props.user.attrib_disp_name.account_status",
										   "adap.ObjectDetails.view_props.user.attrib_disp_name.user_profile_path",
										   "adap.ObjectDetails.view_props.user.attrib_disp_name.logon_script",
										   "adap.ObjectDetails.view_props.user.attrib_disp_name.member_of",
										   "adap.ObjectDetails.view_props.user.attrib_disp_name.starting_program_at_logon",
										   "adap.ObjectDetails.view_props.user.attrib_disp_name.ts_profile",
										   "adap.ObjectDetails.view_props.user.attrib_disp_name.logon_to_workstation",
										   "adap.ObjectDetails.view_props.user.attrib_disp_name.exchange_mail_box_info"};
		
		String columnAlias1 = "NAME";
		String columnAlias2 = "VALUE";
		
		for (int i=0; i<attrNames.length; i++) {
			HashMap<String, Object> rowMap = new HashMap<String, Object>();
			ArrayList<HashMap<String, Object>> columnList1 = new ArrayList<HashMap<String, Object>>();
			
			// objectProps holds one Properties per tab name, e.g. "General" or "Account".
			Properties tabMap = ((Properties) objectProps.get(tabNames[i]));
			HashMap<String, Object> colMap1 = null;
			HashMap<String, Object> colMap2 = null;
			// A missing tab or missing attribute falls to the else branch; this builder alone
			// guards against a missing tab.
			if (tabMap != null && (tabMap.get(attrNames[i])!=null)) {
				Boolean result = false;
				String col2Value = "";
				// Boolean.valueOf counts only "true" in any case as true: true shows the disable
				// text, anything else the enabled text.
				if(attrNames[i].equals("accountDisabled")) {
					result = Boolean.valueOf(tabMap.get(attrNames[i]).toString());
					if(result == true) {
						col2Value = rb.getString("adap.ObjectDetails.view_props.user.common.statmsg.disable");
					} else {
						col2Value = rb.getString("adap.ObjectDetails.view_props.user.common.statmsg.enabled");
					}
				} else if (attrNames[i].equals("printDuplexSupported")) {
					result = Boolean.valueOf(tabMap.get(attrNames[i]).toString());
					if(result == true) {
						col2Value = rb.getString("adap.ObjectDetails.view_props.user.common.statmsg.enabled");
					} else {
						col2Value = rb.getString("adap.ObjectDetails.view_props.user.common.statmsg.disabled");
					}
				} else {
					col2Value = tabMap.get(attrNames[i]).toString();
				}
				colMap1 = getColMap(rb.getString(labelKeys[i]), columnAlias1);
				colMap2 = getColMap(col2Value, columnAlias2);
			} else {
				colMap1 = getColMap(rb.getString(labelKeys[i]), columnAlias1);				
				// A missing printDuplexSupported shows the disabled text instead of
				// not-applicable.
				if (attrNames[i].equals("printDuplexSupported")) {
					colMap2 = getColMap(rb.getString("adap.ObjectDetails.view_props.user.common.statmsg.disabled"), columnAlias2);
				}
				else {
					colMap2 = getColMap(rb.getString("adap.common.text.not_applicable"), columnAlias2);
				}
			}

			columnList1.add(colMap1);
			columnList1.add(colMap2);

			rowMap.put("columnValues", columnList1);	
			
			rowList.add(rowMap);
		}		
		return rowList;
	}

	
	/**
	 * Builds contact rows the same way as the general builder, over the General, Address,
	 * Telephones and Organization tabs; present values show as their string form, absent ones as
	 * the not-applicable text.
	 */
	public ArrayList<HashMap<String, Object>> getObjectContactDetails(Properties objectProps, AdventNetResourceBundle rb){
		ArrayList<HashMap<String, Object>> rowList = new ArrayList<HashMap<String,Object>>();
		String[] attrNames = new String[] {"fullName", "physicalDeliveryOfficeName", "lastName", "emailAddress", 
										"displayName", "streetAddress", "postOfficeBox", "postalCode", 
										"st", "co", "homePhone", "mobile", 
										"facsimileTelephoneNumber", "pager", "ipPhone", "company", 
										"department", "title"};
		String[] tabNames = new String[] {"General", "General", "General", "General",
										  "General", "Address", "Address", "Address",
										  "Address", "Address", "Telephones", "Telephones",
										  "Telephones", "Telephones", "Telephones", "Organization",
										  "Organization", "Organization"};
		String[] labelKeys = new String[] {"adap.ObjectDetails.view_props.user.attrib_disp_name.name",
										   "adap.ObjectDetails.view_props.common.attrib_disp_name.office",
										   "adap.ObjectDetails.view_props.user.attrib_disp_name.last_name",
										   "adap.ObjectDetails.view_props.common.attrib_disp_name.email_address",
										   "adap.ObjectDetails.view_props.common.attrib_disp_name.display_name",
										   "adap.ObjectDetails.view_props.common.attrib_disp_name.street_address",
										   "adap.ObjectDetails.view_props.user.attrib_disp_name.po_box",
										   "adap.ObjectDetails.view_props.user.attrib_disp_name.postal_code",
										   "adap.ObjectDetails.view_props.common.attrib_disp_name.state_province",
										   "adap.ObjectDetails.view_props.common.attrib_disp_name.country",
										   "adap.ObjectDetails.view_props.user.attrib_disp_name.home_phone",
										   "adap.ObjectDetails.view_props.user.attrib_disp_name.mobile",
										   "adap.ObjectDetails.view_props.common.attrib_disp_name.fax",
										   "adap.ObjectDetails.view_props.common.attrib_disp_name.pager",
										   "adap.ObjectDetails.view_props.user.attrib_disp_name.ip_phone",
										   "adap.ObjectDetails.view_props.user.attrib_disp_name.company_name",
										   "adap.ObjectDetails.view_props.user.attrib_disp_name.dept",
										   "adap.ObjectDetails.view_props.user.attrib_disp_name.title"};
		
		String columnAlias1 = "NAME";
		String columnAlias2 = "VALUE";
		
		// attrNames, tabNames and labelKeys line up by index; all three hold eighteen entries.
		for (int i=0; i<attrNames.length; i++) {
			HashMap<String, Object> rowMap = new HashMap<String, Object>();
			ArrayList<HashMap<String, Object>> columnList1 = new ArrayList<HashMap<String, Object>>();
			
			Properties tabMap = ((Properties) objectProps.get(tabNames[i]));
			HashMap<String, Object> colMap1 = null;
			HashMap<String, Object> colMap2 = null;
			// Each named tab must exist in objectProps, since get is called on it directly; only
			// the attribute may be missing.
			if (tabMap.get(attrNames[i])!=null) {
				String col2Value = "";
				col2Value = tabMap.get(attrNames[i]).toString();
				colMap1 = getColMap(rb.getString(labelKeys[i]), columnAlias1);
				colMap2 = getColMap(col2Value, columnAlias2);
			} else {
				colMap1 = getColMap(rb.getString(labelKeys[i]), columnAlias1);
				colMap2 = getColMap(rb.getString("adap.common.text.not_applicable"), columnAlias2);
			}

			columnList1.add(colMap1);
			columnList1.add(colMap2);
			rowMap.put("columnValues", columnList1);
			rowList.add(rowMap);
		}		
		return rowList;
	}

			
	/**
	 * Builds dial-in, group, object and profile rows, decoding dial-in numbers and flags into text
	 * and converting creation and change times from UTC with TimeUtil.
	 */
	public ArrayList<HashMap<String, Object>> getObjectDetails(Properties objectProps, AdventNetResourceBundle rb){		
		
		ArrayList<HashMap<String, Object>> rowList = new ArrayList<HashMap<String,Object>>();
		
		String[] attrNames = new String[] {"msNPCallingStationID", "msRADIUSCallbackNumber", "msNPAllowDialin", "msRASSavedFramedIPAddress",
										"PrimaryGroup", "Groups", "FQDN", "whenCreated",
										"whenChanged", "objectClass", "uSNCreated", "uSNChanged",
										"profilePath", "scriptPath", "homeDrive"};
		String[] tabNames = new String[] {"DialIn", "DialIn", "DialIn", "DialIn",
										  "Groups", "Groups", "Object", "Object",
										  "Object", "Object", "Object", "Object", 
										  "Profile", "Profile", "Profile"}; 
		
		String[] labelKeys = new String[] {"adap.ObjectDetails.view_props.user.attrib_disp_name.verifying_caller_station_id",
										   "adap.ObjectDetails.view_props.user.attrib_disp_name.call_back_option",
										   "adap.ObjectDetails.view_props.user.attrib_disp_name.remote_access_permission",
										   "adap.ObjectDetails.view_props.user.attrib_disp_name.assign_static_ip_address",
										   "adap.ObjectDetails.view_props.user.attrib_disp_name.primary_group",
										   "adap.ObjectDetails.view_props.user.attrib_disp_name.groups",
										   "adap.ObjectDetails.view_props.common.attrib_disp_name.fully_qualified_name",
										   "adap.ObjectDetails.view_props.common.attrib_disp_name.object_created",
										   "adap.ObjectDetails.view_props.common.attrib_disp_name.object_modified",
										   "adap.ObjectDetails.view_props.common.attrib_disp_name.object_class",
										   "adap.ObjectDetails.view_props.common.attrib_disp_name.usn_created",
										   "adap.ObjectDetails.view_props.common.attrib_disp_name.usn_changed",
										   "adap.ObjectDetails.view_props.user.attrib_disp_name.profile_path",
										   "adap.ObjectDetails.view_props.user.attrib_disp_name.script_path",
										   "adap.ObjectDetails.view_props.user.attrib_disp_name.local_path"};
		String columnAlias1 = "NAME";
		String columnAlias2 = "VALUE";
		
		for (int i=0; i<attrNames.length; i++) {	
			HashMap<String, Object> rowMap = new HashMap<String, Object>();
			ArrayList<HashMap<String, Object>> columnList1 = new ArrayList<HashMap<String, Object>>();
			Properties tabMap = ((Properties) objectProps.get(tabNames[i]));
			HashMap<String, Object> colMap1 = null;
			HashMap<String, Object> colMap2 = null;
			// Values present are decoded per attribute; absent ones go to the else branch with its
			// own rule for the saved IP address.
			if (tabMap.get(attrNames[i])!=null) {
				Integer result;
				Boolean booleanResult;
				String col2Value = "";
				// The value must parse as an int: 0 shows the nothing text, any other number is
				// shown as is.
				if(attrNames[i].equals("msNPCallingStationID")) {
					result = Integer.parseInt(tabMap.get(attrNames[i]).toString());
					if(result == 0) {
						col2Value = rb.getString("adap.ObjectDetails.view_props.user.statmsg.nothing");
					} else {
						col2Value = result.toString();
					}
				} else if (attrNames[i].equals("msRADIUSCallbackNumber")) {
					result = Integer.parseInt(tabMap.get(attrNames[i]).toString());
					if (result == 0) {
						result = Integer.parseInt(tabMap.get("msRADIUSServiceType").toString());
						if (result == 0) {
							col2Value = rb.getString("adap.ObjectDetails.view_props.user.dialin.statmsg.no_callback");
						} else {
							col2Value = rb.getString("adap.ObjectDetails.view_props.user.dialin.statmsg.set_by_caller");
						}
					} else {
						col2Value = result.toString();
					}
				} else if (attrNames[i].equals("msNPAllowDialin")) {
					// parseBoolean counts only "true" in any case: false shows deny access, true
					// allow access.
					booleanResult = Boolean.parseBoolean(tabMap.get(attrNames[i]).toString());
					if (booleanResult == false) {
						col2Value = rb.getString("adap.ObjectDetails.view_props.user.dialin.statmsg.deny_access");
					} else {
						col2Value = rb.getString("adap.ObjectDetails.view_props.user.dialin.statmsg.allow_access");
					}
				} else if (attrNames[i].equals("msRASSavedFramedIPAddress")) {
					// A non-zero saved framed IP shows the assigned text and zero the
					// not-applicable text; when the attribute is absent, the else branch below
					// still shows the assigned text.
					result = Integer.parseInt(tabMap.get(attrNames[i]).toString());
					if (result != 0) {
						col2Value = rb.getString("adap.ObjectDetails.view_props.user.statmsg.ip_address_assigned");
					} else {
						col2Value = rb.getString("adap.common.text.not_applicable");
					}
				} else if (attrNames[i].equals("whenCreated")||attrNames[i].equals("whenChanged")) {
					// Creation and change times are passed as text to TimeUtil.convertUTC2OtherTZ,
					// which returns the shown value.
					col2Value = TimeUtil.convertUTC2OtherTZ(tabMap.get(attrNames[i]).toString());
				} else {
					col2Value = tabMap.get(attrNames[i]).toString();
				}
				colMap1 = getColMap(rb.getString(labelKeys[i]), columnAlias1);	
				colMap2 = getColMap(col2Value, columnAlias2);
			} else {
				String col2Value = "";
				colMap1 = getColMap(rb.getString(labelKeys[i]), columnAlias1);
				// A missing saved framed IP shows the assigned text, unlike the other missing
				// attributes.
				if (attrNames[i].equals("msRASSavedFramedIPAddress")) {
					col2Value = rb.getString("adap.ObjectDetails.view_props.user.statmsg.ip_address_assigned");
				} else {
					col2Value = rb.getString("adap.common.text.not_applicable");
				}
				colMap2 = getColMap(col2Value, columnAlias2);
			}

			columnList1.add(colMap1);
			columnList1.add(colMap2);

			rowMap.put("columnValues", columnList1);
			rowList.add(rowMap);
		}		
		return rowList;	
	}


    /**
     * 
     * @param request
     * @param response
     * @return tabList
     * @throws Exception 
     */
      private ArrayList<HashMap<String,Object>> getHistoryTabList(HttpServletRequest request,HttpServletResponse response,String fl,boolean data) throws Exception{
        // Builds placeholder history tabs with "Loading Data", empty rows and columns and zero
        // totals, one per source kind in divName; getLockoutHistoryData later fills a tab by its
        // tabType. fl is appended to tabId but not tabIdh: name "ws", cvId 12 and fl "b" give
        // tabId_ws_12b and #tabId_ws_12.
        AdventNetResourceBundle rb= ResourceBundleMgr.getInstance().getBundle(request);
        ArrayList<String> divName = new ArrayList<String>();
         JSONObject reportReqData=new JSONObject(request.getParameter("JSONString"));
         JSONObject reportInputParams= reportReqData.getJSONObject("inputParams");
         String columnAlias =reportInputParams.has("columnAlias")? reportInputParams.getString("columnAlias"):null;
         // A FAILURE_THRESHOLD column alias (any case) limits the tabs to "dc"; otherwise the
         // order is dc, ws, sync, nps, with nps later skipped for workstations.
         if(columnAlias != null && columnAlias.equalsIgnoreCase("FAILURE_THRESHOLD")){
         divName.add("dc");
         }
         else{
         divName.add("dc");
         divName.add("ws");
         divName.add("sync");
         divName.add("nps");
         }
         // inputParams carries only domainName into ReportHandlerUtil.getInputParamsValues for the
         // time-window branches.
         HashMap<String,Object> inputParams= new HashMap();
         HashMap<String,Object> inputParamsMap= null;
         String domainName= reportReqData.optString("domainName");
        
         String workstation = reportInputParams.optString("workstation");
         String timeGenerated = reportInputParams.optString("timeGenerated");
         String accountName = reportInputParams.optString("accountName");
         // reportId is required; getLong throws when it is missing or not a number, and the
         // exception propagates to the caller.
         Long reportId= reportReqData.getLong("reportId");
         Long reportcvId= reportReqData.optLong("cvId");
         // The account name is wrapped in single quotes, e.g. user1 becomes 'user1', the form
         // stored under the userName input param.
         StringBuilder nameBuilder = new StringBuilder();
         nameBuilder.append("'");
         nameBuilder.append(accountName);
         nameBuilder.append("'");
         inputParams.put("domainName", domainName);
         HashMap<String, Object> tabMap;
         ArrayList<HashMap<String,Object>> columnList;
         ArrayList<HashMap<String,Object>> reportsList ;
         HashMap<String, Object> tableData;
         JSONObject subReportParams;
         ArrayList<HashMap<String,Object>> tabList= new ArrayList<HashMap<String,Object>>();
         // getMachineDetails writes workstation, machineTypeStr, isConfigured and errorMessage
         // into reportInputParams before the per-tab copies are made, so every tab carries them.
         // The local workstation string stays as sent.
         getMachineDetails(workstation,domainName,reportInputParams,rb);
         for(String name : divName){
        tabMap= new HashMap<>();
        columnList= new ArrayList<>();
        reportsList= new ArrayList<>();
         // Each tab starts from a deep copy made by re-parsing the params' JSON text, so keys set
         // for one tab don't appear in another.
         subReportParams = new JSONObject(reportInputParams.toString());
          subReportParams.put("hideFilterTextClose", true);
          subReportParams.put("emptyTableMessage", "Loading Data");
          subReportParams.put("totalCount", 0);

        if(name.equalsIgnoreCase("ws")){
            reportcvId= DBObjectUtil.getUVHValues("AUDCVConfig","AUDCVConfig:cv_id:30000");
            subReportParams.put("tabDisplayName", rb.getString("adap.reports.view_computers.tab_heading.Local_Logon"));
            // The workstation status is looked up by the name as sent in the request, not the name
            // getMachineDetails resolved.
            subReportParams.put("workstationStatus",(Object)AccountLockoutHistory.getInstance().workstationStatus.get(workstation));
       }
       else if(name.equalsIgnoreCase("dc")){
           // timeGenerated is epoch seconds and must parse as a long. The dc window runs from
           // 86400 seconds (one day) before it to 240 seconds after; e.g. 1000000 gives FROM
           // 913600 and TO 1000240.
           Long timegeneratedUpdated= Long.parseLong(timeGenerated)-86400L;
           inputParamsMap=ReportHandlerUtil.getInstance().getInputParamsValues(inputParams, domainName, reportId);
           inputParamsMap.put("TO",Long.valueOf(Long.parseLong(timeGenerated)+240L).toString());
           inputParamsMap.put("FROM",timegeneratedUpdated.toString());
           inputParamsMap.put("userName",nameBuilder.toString());
           reportcvId= DBObjectUtil.getUVHValues("AUDCVConfig","AUDCVConfig:cv_id:30002");
           subReportParams.put("tabDisplayName", rb.getString("adap.reports.view_computers.tab_heading.Account_Logon"));
       }
       else if(name.equalsIgnoreCase("sync")){
             // The sync window starts 900 seconds before timeGenerated, e.g. 1000000 gives FROM
             // 999100; the tab drops toBeConfigured and asks for a refresh button.
             Long timegeneratedUpdated= Long.parseLong(timeGenerated)-900L;
              reportcvId= DBObjectUtil.getUVHValues("AUDCVConfig","AUDCVConfig:cv_id:30003");
             inputParamsMap=ReportHandlerUtil.getInstance().getInputParamsValues(inputParams, domainName, reportId);
             inputParamsMap.put("TO",Long.valueOf(Long.parseLong(timeGenerated)+240L).toString());
             inputParamsMap.put("FROM",timegeneratedUpdated.toString());
             subReportParams.put("activeSyncStatus",(Object)AccountLockoutHistory.getInstance().activeSyncStatus.get(workstation));
             subReportParams.put("tabDisplayName", rb.getString("adap.SERVER_CONFIG_CONSTANTS.Owa_activesync"));
             subReportParams.remove("toBeConfigured");
             subReportParams.put("showRefresh",true);
       }
       else if(name.equalsIgnoreCase("nps")){
            // machineTypeStr "WS" from getMachineDetails skips the nps tab, so workstations get no
            // RADIUS tab.
            String machineType= subReportParams.optString("machineTypeStr");
            if(machineType.equalsIgnoreCase("WS")){
                continue;
            }
            Long timegeneratedUpdated= Long.parseLong(timeGenerated)-86400L;
            inputParamsMap=ReportHandlerUtil.getInstance().getInputParamsValues(inputParams, domainName, reportId);
            inputParamsMap.put("TO",Long.valueOf(Long.parseLong(timeGenerated)+240L).toString());
            inputParamsMap.put("FROM",timegeneratedUpdated.toString());
            inputParamsMap.put("userName",nameBuilder.toString());
            reportcvId= DBObjectUtil.getUVHValues("AUDCVConfig","AUDCVConfig:cv_id:30004");
            subReportParams.put("tabDisplayName", rb.getString("adap.SERVER_CONFIG_CONSTANTS.Radius"));
       }
         
        // reportcvId starts as the request's cvId and is overwritten in each known branch; each
        // tab id combines the source name and cvId, e.g. tabName12.
        subReportParams.put("cvId",reportcvId);
         subReportParams.put("tabName","tabName"+reportcvId);
         subReportParams.put("tabId","tabId_"+name+"_"+reportcvId+fl);
         subReportParams.put("tabIdh","#tabId_"+name+"_"+reportcvId);
         subReportParams.put("tabType",name);
     tableData=new HashMap<>();
     tableData.put("tableDataList", reportsList);
         tableData.put("tableColumnList", columnList);
         tabMap.put("tabInputParams", subReportParams);
         tabMap.put("tabData", tableData);
          tabList.add(tabMap);
         }
         return tabList;
    }

     
     /**
      * Builds NAME/VALUE rows for terminal-service attributes, all read from the TerminalService
      * tab. tsShadowSettings appears three times; those rows branch on displayKeys rather than
      * attrNames, so one stored value yields the remote-control, user-permission and control-level
      * texts.
      */
     public ArrayList<HashMap<String, Object>> getTerminalDetails(Properties objectProps,  AdventNetResourceBundle rb){
           ArrayList<HashMap<String, Object>> rowList= new ArrayList<HashMap<String, Object>>();  
           String[] attrNames={"tsIntialProgram","tsWorkingDir","tsDeviceClientDrives","tsDeviceClientPrinters","tsDeviceClientDefaultPrinter","tsTimeOutSettingsDisConnections","tsTimeOutSettingsConnections","tsTimeOutSettingsIdle","tsReConnectSettings","tsBrokenTimeOutSettings","tsShadowSettings","tsShadowSettings","tsShadowSettings"};
           String[] tabNames={"TerminalService","TerminalService","TerminalService","TerminalService","TerminalService","TerminalService","TerminalService","TerminalService","TerminalService","TerminalService","TerminalService","TerminalService","TerminalService"};
           String[] displayKeys={"adap.ObjectDetails.view_props.user.attrib_disp_name.program_logon","adap.ObjectDetails.view_props.user.attrib_disp_name.working_dir","adap.ObjectDetails.view_props.user.attrib_disp_name.connect_client_drive_at_logon","adap.ObjectDetails.view_props.user.attrib_disp_name.connect_client_printer_at_logon","adap.ObjectDetails.view_props.user.attrib_disp_name.default_main_client_printers","adap.ObjectDetails.view_props.user.attrib_disp_name.end_disconnected_session","adap.ObjectDetails.view_props.user.attrib_disp_name.active_session_limit","adap.ObjectDetails.view_props.user.attrib_disp_name.idle_session_limit","adap.ObjectDetails.view_props.user.attrib_disp_name.reconnection_settings","adap.ObjectDetails.view_props.user.attrib_disp_name.when_session_limit_reached_or_connection_broken","adap.ObjectDetails.view_props.user.attrib_disp_name.enable_remote_control","adap.ObjectDetails.view_props.user.attrib_disp_name.requires_user_permission","adap.ObjectDetails.view_props.user.attrib_disp_name.level_of_control"};
           String columnAlias1="NAME";
           String columnAlias2="VALUE";
        for(int i =0 ; i< attrNames.length ;i++){
           HashMap<String, Object> rowMap = new HashMap<String, Object>();
           ArrayList<HashMap<String, Object>> columnList1=new ArrayList<HashMap<String, Object>>();
           Properties tabMap= (Properties) objectProps.get(tabNames[i]);  
           HashMap<String, Object> colMap1=null;
           HashMap<String, Object> colMap2=null;
           if(tabMap.get(attrNames[i])!= null){
           String col2Value="";
           // Client drives, printers and default printer: 1 shows enabled, any other number the
           // matching not-connected text; the value must parse as an int.
           if(attrNames[i].equals("tsDeviceClientDrives")){
           Integer result=Integer.parseInt(tabMap.get(attrNames[i]).toString());
           if(result==1)
             col2Value=rb.getString("adap.common.text.filter_link.enabled");
          else
             col2Value=rb.getString("adap.ObjectDetails.view_props.user.attrib_disp_name.client_not_connect_at_logon");
        }
          else if(attrNames[i].equals("tsDeviceClientPrinters")){
           Integer result=Integer.parseInt(tabMap.get(attrNames[i]).toString());
            if(result==1)
             col2Value=rb.getString("adap.common.text.filter_link.enabled");
           else
             col2Value=rb.getString("adap.ObjectDetails.view_props.user.attrib_disp_name.client_printer_not_connected_at_logon");
           }
           else if(attrNames[i].equals("tsDeviceClientDefaultPrinter")){
           Integer result=Integer.parseInt(tabMap.get(attrNames[i]).toString());
            if(result==1)
             col2Value=rb.getString("adap.common.text.filter_link.enabled");
           else
             col2Value=rb.getString("adap.ObjectDetails.view_props.user.exch_props.statmsg.not_connected_default_client_printer");
          }
          else if(attrNames[i].equals("tsTimeOutSettingsDisConnections")){
         // Time-outs are stored in milliseconds and shown as whole minutes by integer division,
         // e.g. 5400000 gives "90 (in Mins)" and 59999 gives "0 (in Mins)"; 0 shows the never
         // text.
         Integer result=Integer.parseInt(tabMap.get(attrNames[i]).toString());
                          if(result!=0){
                          result=result/(60*1000);
                          col2Value=result.toString()+" "+"(in Mins)";
                          }
                          else
                             col2Value=rb.getString("adap.ObjectDetails.view_props.user.exch_props.statmsg.never");                                           
           }
             else if(attrNames[i].equals("tsTimeOutSettingsConnections")){
               Integer result=Integer.parseInt(tabMap.get(attrNames[i]).toString());
                            if(result!=0){
                            result=result/(60*1000);
                            col2Value=result.toString()+" "+"(in Mins)";
                            }
                            else
                             col2Value=rb.getString("adap.ObjectDetails.view_props.user.exch_props.statmsg.never");  
            }
              else if(attrNames[i].equals("tsTimeOutSettingsIdle")){
                           Integer result=Integer.parseInt(tabMap.get(attrNames[i]).toString());
                            if(result!=0){
                            result=result/(60*1000);
                            col2Value=result.toString()+" "+"(in Mins)";
                            }
                            else
                                     col2Value=rb.getString("adap.ObjectDetails.view_props.user.exch_props.statmsg.never");  
            }
          else if(attrNames[i].equals("tsReConnectSettings")){
                 // Reconnection: 1 shows originating client only, 0 any client, any other number
                 // not-applicable.
                 Integer result=Integer.parseInt(tabMap.get(attrNames[i]).toString());
                 if(result==1)
                             col2Value=rb.getString("adap.ObjectDetails.view_props.user.common.statmsg.allow_from_any_client.allow_from_originating_client");
                 else if(result==0)
                        col2Value=rb.getString("adap.ObjectDetails.view_props.user.common.statmsg.allow_from_any_client.allow_from_any_client");
                  else
                        col2Value=rb.getString("adap.common.text.not_applicable");
          }
          else if(attrNames[i].equals("tsBrokenTimeOutSettings")){
                 // Broken or timed-out sessions: 1 shows end session, 0 disconnect, any other
                 // number not-applicable.
                 Integer result=Integer.parseInt(tabMap.get(attrNames[i]).toString());
                 if(result==1)
                             col2Value=rb.getString("adap.ObjectDetails.view_props.user.common.statmsg.allow_from_any_client.end_session");
                 else if(result==0)
                        col2Value=rb.getString("adap.ObjectDetails.view_props.user.common.statmsg.allow_from_any_client.disconnect_session");
                  else
                        col2Value=rb.getString("adap.common.text.not_applicable");                      
           }
           else if(displayKeys[i].equals("adap.ObjectDetails.view_props.user.attrib_disp_name.enable_remote_control")){
           // Remote control: 0 shows disabled, any other value enabled.
           Integer result=Integer.parseInt(tabMap.get(attrNames[i]).toString());
           if(result==0)
               col2Value=rb.getString("adap.ObjectDetails.view_props.user.common.statmsg.disabled");
          else
              col2Value=rb.getString("adap.ObjectDetails.view_props.user.common.statmsg.enabled");
               }
             else if(displayKeys[i].equals("adap.ObjectDetails.view_props.user.attrib_disp_name.requires_user_permission")){
           // User permission: 1 or 3 shows enabled, 2 or 4 disabled, anything else not-applicable.
           Integer result=Integer.parseInt(tabMap.get(attrNames[i]).toString());
           if(result==1 ||result==3)
                           col2Value=rb.getString("adap.ObjectDetails.view_props.user.common.statmsg.enabled");
          else if(result==2 ||result==4)
             col2Value=rb.getString("adap.ObjectDetails.view_props.user.common.statmsg.disabled");
           
          else
          col2Value=rb.getString("adap.common.text.not_applicable");
           }
             else if(displayKeys[i].equals("adap.ObjectDetails.view_props.user.attrib_disp_name.level_of_control")){
            // Control level: 3 or 4 shows view session, 1 or 2 interact, anything else
            // not-applicable. Example: stored value 3 gives remote control enabled, permission
            // enabled and view session; value 2 gives enabled, disabled and interact.
            Integer result=Integer.parseInt(tabMap.get(attrNames[i]).toString());
                 if(result==3 ||result==4)
                         col2Value=rb.getString("adap.ObjectDetails.view_props.user.common.statmsg.view_users_session");
                    else if(result==2|| result==1)
                   col2Value=rb.getString("adap.ObjectDetails.view_props.user.common.statmsg.interact_with_session");
                  else
                       col2Value=rb.getString("adap.common.text.not_applicable");
             }
          else{   
           col2Value = tabMap.get(attrNames[i]).toString();
            
           }
           // Present values, decoded or not, share this label and value construction; absent ones
           // get not-applicable below.
           colMap1=getColMap(rb.getString(displayKeys[i]),columnAlias1);
           colMap2=getColMap(col2Value,columnAlias2);
           }
           
        else{
             colMap1=getColMap(rb.getString(displayKeys[i]),columnAlias1);
             colMap2=getColMap(rb.getString("adap.common.text.not_applicable"),columnAlias2);         
        
        }
        columnList1.add(colMap1);
        columnList1.add(colMap2);                                                                                            
        rowMap.put("columnValues", columnList1);
        rowList.add(rowMap);
        }
         return rowList;
     }

     /**
     * Get account details
     * @param objectProps
     * @param rb
     * @return rowList
     */
   
     public ArrayList<HashMap<String, Object>> getAccountDetails(Properties objectProps, AdventNetResourceBundle rb){
           // Builds NAME/VALUE rows from the Account tab: the principal name and expiration date
           // show as stored, every other attribute is read as a boolean where only "true" in any
           // case shows enabled and anything else the disable text.
           ArrayList<HashMap<String, Object>> rowList= new ArrayList<HashMap<String, Object>>();
            String[] attrNames={"userPrincipalName","accountExpirationDate","changePasswordNextLogon","passwordExpired","dontExpirePassword","encryptTextPasswordAllowed","accountDisabled","smartCardRequired","trustedForDelegation","notDelegated","useDESKeyOnly","requirePreAuthentication"};
           String[] tabNames={"Account","Account","Account","Account","Account","Account","Account","Account","Account","Account","Account","Account"};
           String[] displayKeys={"adap.ObjectDetails.view_props.user.attrib_disp_name.user_principle_name","adap.ObjectDetails.view_props.user.attrib_disp_name.account_expiration_date","adap.ObjectDetails.view_props.user.attrib_disp_name.user_must_change_pwd_next_logon","adap.ObjectDetails.view_props.user.attrib_disp_name.user_cant_change_pwd","adap.ObjectDetails.view_props.user.attrib_disp_name.pwd_never_expires","adap.ObjectDetails.view_props.user.attrib_disp_name.store_pwd_using_reversible_encrypt","adap.ObjectDetails.view_props.user.attrib_disp_name.account_disabled","adap.ObjectDetails.view_props.user.attrib_disp_name.smart_card_required","adap.ObjectDetails.view_props.user.attrib_disp_name.account_trusted_for_delegation","adap.ObjectDetails.view_props.user.attrib_disp_name.account_cant_delegated","adap.ObjectDetails.view_props.user.attrib_disp_name.use_des_encrypt_types_for_this_account","adap.ObjectDetails.view_props.user.attrib_disp_name.do_not_require_kerberos_preauthentication"};
           String columnAlias1="NAME";
           String columnAlias2="VALUE";
        for(int i =0 ; i< attrNames.length ;i++){
           HashMap<String, Object> rowMap = new HashMap<String, Object>();
           ArrayList<HashMap<String, Object>> columnList1=new ArrayList<HashMap<String, Object>>();
           Properties tabMap= (Properties) objectProps.get(tabNames[i]);  
           HashMap<String, Object> colMap1=null;
           HashMap<String, Object> colMap2=null;
           if(tabMap.get(attrNames[i])!= null){
           String col2Value="";
             // These two attributes carry free text, so they skip the boolean conversion.
             if(attrNames[i].equals("accountExpirationDate")||attrNames[i].equals("userPrincipalName")){
                 col2Value=tabMap.get(attrNames[i]).toString();
             }
             else{
              Boolean result=Boolean.valueOf(tabMap.get(attrNames[i]).toString());
              if(result)
                 col2Value=rb.getString("adap.ObjectDetails.view_props.user.common.statmsg.enabled");
              else
                 col2Value=rb.getString("adap.ObjectDetails.view_props.user.common.statmsg.disable");            
              }    
      
           colMap1=getColMap(rb.getString(displayKeys[i]),columnAlias1);
           colMap2=getColMap(col2Value,columnAlias2);
           }
        else{
             colMap1=getColMap(rb.getString(displayKeys[i]),columnAlias1);
             colMap2=getColMap(rb.getString("adap.common.text.not_applicable"),columnAlias2);         
        
        }
        columnList1.add(colMap1);
        columnList1.add(colMap2);                                                                                            
        rowMap.put("columnValues", columnList1);
        rowList.add(rowMap);
        }
         return rowList;
     }

/**
 * Get Exchange details
 * @param objectProps
 * @param rb
 * @return rowList
 */

    
            public ArrayList<HashMap<String, Object>> getObjectExchangeDetails(Properties objectProps, AdventNetResourceBundle rb){
           // Builds NAME/VALUE rows from the ExchangeServer tab, showing each present value as its
           // string form and absent ones as not-applicable. deliverAndRedirect appears twice, so
           // the same stored value fills two rows with different labels.
           ArrayList<HashMap<String, Object>> rowList= new ArrayList<HashMap<String, Object>>();  
           String[] attrNames={"displayNamePrintable","extensionAttribute5","protocolSettings","autoReplyMessage","msExchHidefromAddressLists","deliverAndRedirect","homeMDB","mailNickName","submissionContlength","delivContLength","authOrig","publicDelegates","altRecipient","deliverAndRedirect","msExchRecipLimit","mdbusedefaults","deletedItemflags"};
           String[] tabNames={"ExchangeServer","ExchangeServer","ExchangeServer","ExchangeServer","ExchangeServer","ExchangeServer","ExchangeServer","ExchangeServer","ExchangeServer","ExchangeServer","ExchangeServer","ExchangeServer","ExchangeServer","ExchangeServer","ExchangeServer","ExchangeServer","ExchangeServer" };
           String[] displayKeys={"adap.ObjectDetails.view_props.user.attrib_disp_name.simple_display_name","adap.ObjectDetails.view_props.user.attrib_disp_name.custom_attribs","adap.ObjectDetails.view_props.user.attrib_disp_name.protocol_setting","adap.ObjectDetails.view_props.user.attrib_disp_name.ils_setting","adap.ObjectDetails.view_props.user.attrib_disp_name.hide_from_exch_address_list","adap.ObjectDetails.view_props.user.attrib_disp_name.downgrade_high_priority_mail_bound_x400","adap.ObjectDetails.view_props.user.attrib_disp_name.mailbox_store","adap.ObjectDetails.view_props.user.attrib_disp_name.alias","adap.ObjectDetails.view_props.user.attrib_disp_name.sending_message_size","adap.ObjectDetails.view_props.user.attrib_disp_name.delivery_message_size","adap.ObjectDetails.view_props.user.attrib_disp_name.message_restrictions","adap.ObjectDetails.view_props.user.attrib_disp_name.send_message_on_behalf","adap.ObjectDetails.view_props.user.attrib_disp_name.forward_address","adap.ObjectDetails.view_props.user.attrib_disp_name.deliver_message_both_forwarding_address_and_mailbox","adap.ObjectDetails.view_props.user.attrib_disp_name.recipient_limits","adap.ObjectDetails.view_props.user.heading.storage_limit","adap.ObjectDetails.view_props.user.attrib_disp_name.keep_deleted_items_for_days"};
           String columnAlias1="NAME";
           String columnAlias2="VALUE";
        for(int i =0 ; i< attrNames.length ;i++){
           HashMap<String, Object> rowMap = new HashMap<String, Object>();
           ArrayList<HashMap<String, Object>> columnList1=new ArrayList<HashMap<String, Object>>();
           Properties tabMap= (Properties) objectProps.get(tabNames[i]);  
           HashMap<String, Object> colMap1=null;
           HashMap<String, Object> colMap2=null;
           if(tabMap.get(attrNames[i])!= null){
           String col2Value="";
           if(attrNames[i].equals("accountDisabled")){
           Boolean result=(Boolean)tabMap.get(attrNames[i]);
           if(result)
                  col2Value=rb.getString("adap.ObjectDetails.view_props.user.common.statmsg.disable");
           else
                  col2Value=rb.getString("adap.ObjectDetails.view_props.user.common.statmsg.enabled");
           
           }
           else{
             col2Value=tabMap.get(attrNames[i]).toString();
           }
            colMap1=getColMap(rb.getString(displayKeys[i]),columnAlias1);
            colMap2=getColMap(col2Value,columnAlias2);
        }
        else{
             colMap1=getColMap(rb.getString(displayKeys[i]),columnAlias1);
             colMap2=getColMap(rb.getString("adap.common.text.not_applicable"),columnAlias2);         
        
        }
        columnList1.add(colMap1);
        columnList1.add(colMap2);                                                                                            
        rowMap.put("columnValues", columnList1);
        rowList.add(rowMap);
        }
         return rowList;
}


    // ── Report filter/heading ───────────────────────────────────────────────

    public void fillHeadingString(String workstation, String accountName, AdventNetResourceBundle rb, Date from, Date to, org.json.JSONObject reportInputParams, boolean isDc) throws Exception {
        // Heading text is the localized "from-to" range in brackets, prefixed with either the user
        // text (DC) or the user-and-computer text. Names over 13 characters are cut to 13 plus
        // "..", e.g. a 20-character workstation becomes its first 13 characters and "..". Any cut
        // also sets filterHint to the same heading; filterText is always set.
        String headingSring = " (" + rb.handleGetObject("adap.Reports.AuditReports.From_Time_To_Time", new String[]{TimeUtil.getSimpleDateFormat(from), TimeUtil.getSimpleDateFormat(to)}) + ")";
        boolean hint = false;
        if (workstation != null && workstation.length() > 13) {
            workstation = workstation.substring(0, 13) + "..";
            hint = true;
        }
        if (accountName != null && accountName.length() > 13) {
            accountName = accountName.substring(0, 13) + "..";
            hint = true;
        }
        if (isDc) {
            headingSring = rb.handleGetObject("adap.logonHistory.Displaying_History_for_user", new String[]{accountName}) + headingSring;
        } else {
            headingSring = rb.handleGetObject("adap.logonHistory.Displaying_History_for_user_computer", new String[]{accountName, workstation}) + headingSring;
        }
        if (hint) {
            reportInputParams.put("filterHint", headingSring);
        }
        reportInputParams.put("filterText", headingSring);

    }

    /**
     * Replies with the placeholder history tabs from getHistoryTabList, using tab id suffix "a",
     * under "subReportList".
     */
    public void getLockoutHistory(HttpServletRequest request, HttpServletResponse response) throws Exception {
        try {
            ArrayList<HashMap<String, Object>> tabList = getHistoryTabList(request, response, "a", true);
            HashMap<String, Object> returnListMap = new HashMap<>();
            returnListMap.put("subReportList", tabList);
            JsonResponse.getInstance().sendResponse(response, APIUtil.getInstance().mapToJSONString(new HashMap<>(returnListMap)));
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Checks whether the computer is an Exchange server with the CAS role.
     *
     * @return true when the stored server role has bit 4 set or is at least 16385
     */
    public boolean isCASExchangeServer(String workstation, String workstationDNSName, String machineDomainName) {
        // Matches the workstation by NAME or DNS name, restricted to machineDomainName. An empty
        // or "-" workstation returns false without a lookup. A matched row without SERVER_ROLE
        // triggers a refresh of the domain's Exchange server details and a re-read by name;
        // finding nothing then assumes role 1. Example: role 6 has bit 4 set and returns true,
        // 16385 returns true, 3 returns false.
        boolean owa = false;
        try {
            if (!workstation.equalsIgnoreCase("") && !workstation.equalsIgnoreCase("-")) {
                // Criteria value 0 is the comparator used throughout this class for the name and
                // domain matches.
                Criteria criteria = new Criteria(Column.getColumn("ADSMExchangeServerDetails", "NAME"), workstation, 0);
                criteria = criteria.or(new Criteria(Column.getColumn("ADSMExchangeServerDetails", "NAME"), workstationDNSName, 0));
                Criteria domainCrit = criteria.and(new Criteria(Column.getColumn("ADSMExchangeServerDetails", "DOMAIN_NAME"), machineDomainName, 0));
                DataObject dataObj = CommonUtil.getPersistence().get("ADSMExchangeServerDetails", domainCrit);

                if (!dataObj.isEmpty()) {
                    Row r = dataObj.getFirstRow("ADSMExchangeServerDetails");
                    Integer role = (Integer) r.get("SERVER_ROLE");
                    if (role == null) {
                        ProcessObject.updateExchangeServerDetails(machineDomainName);
                        dataObj = CommonUtil.getPersistence().get("ADSMExchangeServerDetails", criteria);
                        if (!dataObj.isEmpty()) {
                            r = dataObj.getFirstRow("ADSMExchangeServerDetails");
                            role = (Integer) r.get("SERVER_ROLE");
                        } else {
                            role = 1;
                        }
                    }
                    if ((role & 4) == 4 || role >= 16385) {
                        owa = true;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return owa;
    }

    /**
     * Resolves a caller machine to its ADSMComputerGeneralDetails row and writes workstation,
     * workstationDNSName, machineDomainName, machineTypeStr and isConfigured into
     * reportInputParams; errorMessage is always written for a non-empty workstation. Resolved
     * names reach the caller only through reportInputParams, since the string arguments are local
     * copies.
     */
    public void getMachineDetails(String workstation, String machineDomainName, org.json.JSONObject reportInputParams, AdventNetResourceBundle rb)
            throws Exception {
        // manualFetch true keeps the lookup inside machineDomainName.
        boolean manualFetch = reportInputParams.optBoolean("manualFetch",false);
        String errorMessage = rb.getString("adap.HistoryDetails.not_part_of_any_configured_domain");

        // An empty or "-" workstation skips everything, leaving reportInputParams unchanged.
        if (!workstation.equalsIgnoreCase("") && !workstation.equalsIgnoreCase("-")) {
            if (workstation.matches("[0-9.]*")) {
                Row r = new Row("AUDLogonInfo");
                r.set("SOURCE", "-");
                workstation = FileAuditIpResolverUtil.getHostNameforIP(workstation, r, false);
            }

            Criteria machineNameCrit = new Criteria(Column.getColumn("ADSMComputerGeneralDetails", "NAME"), workstation, 0);
            machineNameCrit = machineNameCrit.or(new Criteria(Column.getColumn("ADSMComputerGeneralDetails", "DNS_NAME"), workstation, 0));

            Criteria domainCrit = machineNameCrit.and(new Criteria(Column.getColumn("ADSMComputerGeneralDetails", "DOMAIN_NAME"), machineDomainName, 0));

            // Example of the widening lookup: "pc1.corp.local" not found by NAME or DNS_NAME, in
            // the domain or outside it, is retried below as the bare NAME "pc1".
            DataObject dobj = CommonUtil.getPersistence().get("ADSMComputerGeneralDetails", domainCrit);
            if (dobj.isEmpty() && !manualFetch) { // No need to search without the domain criteria while user is accessing the history tab manually.
                dobj = CommonUtil.getPersistence().get("ADSMComputerGeneralDetails", machineNameCrit);
            }
            if (dobj.isEmpty() && !workstation.matches("[0-9.]*") && workstation.contains(".")) { // If not, look for the host name in the table assuming it may be a FQDN name.
                machineNameCrit = new Criteria(Column.getColumn("ADSMComputerGeneralDetails", "NAME"), workstation.substring(0, workstation.indexOf(".")), 0);
                dobj = CommonUtil.getPersistence().get("ADSMComputerGeneralDetails", machineNameCrit);
            }
            // When still no row matches, only errorMessage is written, keeping the
            // not-part-of-configured-domain text.
            if (!dobj.isEmpty()) {
                Row row = dobj.getFirstRow("ADSMComputerGeneralDetails");
                workstation = (String) row.get("NAME");
                machineDomainName = (String) row.get("DOMAIN_NAME");
                reportInputParams.put("workstation", workstation);
                reportInputParams.put("workstationDNSName", row.get("DNS_NAME"));
                reportInputParams.put("machineDomainName", row.get("DOMAIN_NAME"));
                // The configured check tries the resolved NAME first and then the DNS name, since
                // either may be what was configured.
                boolean isConfigured = AccountLockoutHistory.checkIfMachineConfigured(machineDomainName, workstation, new HashMap<>());
                if (!isConfigured) {
                    isConfigured = AccountLockoutHistory.checkIfMachineConfigured(machineDomainName, reportInputParams.optString("workstationDNSName"), new HashMap<>());
                }

                // ROLE and OPERATING_SYSTEM drive getMachineType, whose result picks the advice
                // text when the machine isn't configured.
                String role = (String) row.get("ROLE");
                String os = (String) row.get("OPERATING_SYSTEM");
                String machineTypeStr = getMachineType(role, os);
                // For an unconfigured machine the message names the type to configure it as, or
                // says the OS isn't Windows for "other"; a configured machine keeps the default
                // message.
                if (!isConfigured) {
                    switch (machineTypeStr) {
                        case "other":
                            errorMessage = (rb.getString("adap.LockoutDetails.Not_windows_os"));
                            break;
                        case "DC":
                            errorMessage = (rb.getString("adap.HistoryDetails.Configure_caller_machine_as") + "Domain Controller");
                            break;
                        case "MS":
                            errorMessage = (rb.getString("adap.HistoryDetails.Configure_caller_machine_as") + "Member Server");
                            break;
                        case "WS":
                            errorMessage = (rb.getString("adap.HistoryDetails.Configure_caller_machine_as") + "Workstation");
                            break;
                        default:
                            break;
                    }
                }
                reportInputParams.put("machineTypeStr", machineTypeStr);
                reportInputParams.put("isConfigured", isConfigured);
            }
            reportInputParams.put("errorMessage", errorMessage);
        }
    }

    /**
     * Classifies a machine: a missing or non-Windows OS gives "other"; on Windows, a role
     * containing "DomainController" gives "DC", any other non-null role gives "MS" when the OS
     * mentions server and "WS" otherwise, and a null role gives "other". Example: OS "Windows
     * Server Standard" with role "MemberServer" gives "MS".
     */
    public String getMachineType(String role, String OS) {
        String machineType;
        // The OS check ignores case, but the DomainController check on role is case-sensitive.
        if (OS != null && OS.toLowerCase().contains("windows")) {
            if (role != null && role.contains("DomainController")) {
                machineType = "DC";
            } else {
                if (role != null) {
                    if (OS.toLowerCase().contains("server")) {
                        machineType = "MS";
                    } else {
                        machineType = "WS";
                    }

                } else {
                    machineType = "other";
                }
            }
        } else {
            machineType = "other";
        }
        return machineType;
    }


	
	/**
	 * Fills one history tab chosen by tabType ("ws", "dc", "sync" or "nps") with report rows for
	 * the account around timeGenerated, and replies with only its tabData and tabInputParams. It
	 * reads workstation, machineTypeStr, errorMessage and isConfigured that getMachineDetails put
	 * into the params earlier. Any other tabType replies with empty rows and columns.
	 */
	public void getLockoutHistoryData(HttpServletRequest request, HttpServletResponse response) throws Exception {
		try {
			AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle(request);
			JSONObject reportReqData = new JSONObject(request.getParameter("JSONString"));
			JSONObject reportInputParams = reportReqData.getJSONObject("inputParams");
			HashMap<String, Object> inputParams = new HashMap<>();
			HashMap<String, Object> inputParamsMap = null;
			String domainName = reportReqData.optString("domainName");
			// machineDomainName defaults to the report's domain when the request has none.
			String machineDomainName = reportReqData.optString("machineDomainName",domainName);
			String workstation = reportInputParams.getString("workstation");
			String timeGenerated = reportInputParams.getString("timeGenerated");
			String accountName = reportInputParams.getString("accountName");
			// The account name is sanitized before being quoted for the userName input param.
			accountName = CommonUtil.sanitizeInputUsingCrit(accountName, false, false, true);
			String columnAlias = reportInputParams.optString("columnAlias", null);
			Long reportId = reportReqData.getLong("reportId");
			Long reportcvId = reportReqData.getLong("cvId");
			String machineType = reportInputParams.optString("machineTypeStr");
			String errorMessage = reportInputParams.optString("errorMessage", rb.getString("adap.HistoryDetails.not_part_of_any_configured_domain"));
			boolean isConfigured = reportInputParams.optBoolean("isConfigured");
			JSONArray domainList = new JSONArray();
			// Called before the paging values startValue and rangeValue are read with getInt
			// below; both must be present then.
			ServerConfigHandler.getInstance().getRangeList(reportInputParams);
			StringBuilder nameBuilder = new StringBuilder();
			nameBuilder.append("'");
			nameBuilder.append(accountName);
			nameBuilder.append("'");
			inputParams.put("domainName", domainName);
			ArrayList<HashMap<String, Object>> tabList = new ArrayList<>();
			reportInputParams.put("showNavigation", true);
			HashMap<String, Object> tabMap = new HashMap<>();
			String tabType = reportInputParams.getString("tabType");
			ArrayList reportsList = new ArrayList();
			ArrayList<HashMap<String, Object>> columnList = new ArrayList<>();
			// For ws, nps and sync tabs, an errorMessage equal to the
			// not-part-of-configured-domain text means no machine row was found; the session's
			// domains are then listed as name/value pairs with the machine domain preselected.
			if (tabType.equalsIgnoreCase("ws") || tabType.equalsIgnoreCase("nps") || tabType.equalsIgnoreCase("sync")) {
				if (errorMessage.equalsIgnoreCase(rb.getString("adap.HistoryDetails.not_part_of_any_configured_domain"))) {
					// The session must hold an ADAP_AUTH_OBJ attribute, whose domain list fills
					// the picker.
					HttpSession session = request.getSession();
					ADAPAuthObject authObject = (ADAPAuthObject) session.getAttribute("ADAP_AUTH_OBJ");
					ArrayList domains = authObject.getDomainsList();
					for (Object domain : domains) {
						JSONObject domainObject = new JSONObject();
						domainObject.put("name", domain);
						domainObject.put("value", domain);
						domainList.put(domainObject);
					}
					reportInputParams.put("showConfiguredDomainsList", true);
					reportInputParams.put("callerMachineName", workstation);
					reportInputParams.put("domainsList", domainList);
					reportInputParams.put("selectedDomain", machineDomainName);
				}
				// For ws and nps tabs with a real workstation, setObjectGuid adds objectName,
				// objectClass and object_guid to inputParams when the directory has the computer;
				// the ws branch queries rows only when objectName was added.
				if (!tabType.equalsIgnoreCase("sync") && !workstation.equals("-") && !workstation.equals("")) {
					setObjectGuid(workstation,machineDomainName,inputParams);
				}
			}
			if (tabType.equalsIgnoreCase("ws")) {
				// The ws window starts one day before timeGenerated. An unconfigured machine whose
				// error is neither unknown-domain nor non-Windows narrows to 900 seconds and is
				// then treated as configured, so it still gets the status messages below.
				Long startTime = Long.parseLong(timeGenerated) - 86400;
				// Backslashes are stripped, e.g. \\PC1 becomes PC1, before the status maps are
				// read and the heading is built.
				workstation = getWorkstationName(workstation);
				if (!isConfigured) {
					if (errorMessage.equalsIgnoreCase(rb.getString("adap.HistoryDetails.not_part_of_any_configured_domain")) || errorMessage.equalsIgnoreCase(rb.getString("adap.LockoutDetails.Not_windows_os"))) {
						reportInputParams.put("emptyTableMessage", errorMessage);
					} else {
						startTime = Long.parseLong(timeGenerated) - 900;
						isConfigured = true;
					}
				}
				int count = 0;
				// Without objectName the count stays 0 and no rows are read.
				if (inputParams.containsKey("objectName")) {
					inputParams.put("isLockoutHistory", true);
					inputParamsMap = ReportHandlerUtil.getInstance().getInputParamsValues(inputParams, domainName, reportId);
					inputParamsMap.put("TO", Long.valueOf(Long.parseLong(timeGenerated) + 240).toString());
					inputParamsMap.put("FROM", startTime.toString());
					inputParamsMap.put("userName", nameBuilder.toString());
					// Columns come from the request's cvId, and the search text is built from the
					// params and those columns; a non-null search sets isSearch.
					columnList = ReportUtil.getInstance().getVisibleColumnList(reportcvId, Boolean.valueOf(true), true, false, null, null, rb);
					String searchCriteria = ReportHandler.getInstance().getSearchCriteria(reportInputParams, columnList, true);
					if (searchCriteria != null) {
						reportInputParams.put("isSearch", true);
					}
					// The count is taken first and passed into getReportRows with the page bounds;
					// rows are ordered by TIME_GENERATED descending.
					count = AuditReportAPI.getInstance().getReportCount(reportcvId, searchCriteria, inputParamsMap);
					reportsList = AuditReportAPI.getInstance().getReportRows(reportcvId, searchCriteria, inputParamsMap, "TIME_GENERATED", "DESC", reportInputParams.getInt("startValue"),
							reportInputParams.getInt("rangeValue"), null, count, Boolean.valueOf(true));
				}
				// A workstation status of 1 shows the fetching text; otherwise a stored error
				// message is shown, with a troubleshoot action only for configured machines;
				// otherwise configured machines get no-history text with a refresh action.
				// Unconfigured machines without a stored error keep the message set earlier.
				if (AccountLockoutHistory.getInstance().workstationStatus.get(workstation) != null && ((Integer) AccountLockoutHistory.getInstance().workstationStatus.get(workstation)).intValue() == 1) {
					request.setAttribute("message", rb.handleGetObject("adap.EventDataHandler.Fetching_data_for_", new String[] { workstation }));
					reportInputParams.put("emptyTableMessage", rb.handleGetObject("adap.EventDataHandler.Fetching_data_for_", new String[] { workstation }));
				} else if (AccountLockoutHistory.getInstance().errorMessage.get(workstation) != null) {
					reportInputParams.put("emptyTableMessage", AccountLockoutHistory.getInstance().errorMessage.get(workstation));
					if (isConfigured) {
						reportInputParams.put("emptyTableAction", "emptyTableAction");
						reportInputParams.put("emptyTableMessage2", rb.getString("adap.Reports.ReportResultRows.Click_here_to_TroubleShoot"));
					}
					request.setAttribute("errorMessage", AccountLockoutHistory.getInstance().errorMessage.get(workstation));
				} else if (isConfigured) {
					reportInputParams.put("emptyTableMessage", rb.getString("adap.HistoryDetails.No_History_Found"));
					reportInputParams.put("emptyTableAction", "emptyTableAction");
					reportInputParams.put("emptyTableMessage2", rb.getString("adap_ServerConfig.click_here_to_refresh"));
				}
				reportInputParams.put("objectClass", "computer");
				reportInputParams.put("totalCount", count);
				reportInputParams.put("showSearch", true);
				reportInputParams.put("showSearchMethod", "searchAction");
				// Epoch seconds are multiplied by 1000 for Date, e.g. 1000000 becomes 1000000000
				// milliseconds.
				Date from = new Date(startTime.longValue() * 1000L);
				Date to = new Date(Long.parseLong(timeGenerated) * 1000L);
				fillHeadingString(workstation, accountName, rb, from, to, reportInputParams, false);
				reportInputParams.put("workstationStatus", AccountLockoutHistory.getInstance().workstationStatus.get(workstation));
			} else if (tabType.equalsIgnoreCase("dc")) {
				Long startTime = Long.parseLong(timeGenerated) - 86400;
				inputParamsMap = ReportHandlerUtil.getInstance().getInputParamsValues(inputParams, domainName, reportId);
				inputParamsMap.put("TO", Long.valueOf(Long.parseLong(timeGenerated) + 240).toString());
				inputParamsMap.put("FROM", startTime.toString());
				inputParamsMap.put("userName", nameBuilder.toString());
				columnList = ReportUtil.getInstance().getVisibleColumnList(reportcvId, Boolean.valueOf(true), true, false, null, null, rb);
				String searchCriteria = ReportHandler.getInstance().getSearchCriteria(reportInputParams, columnList, true);
				// For FAILURE_THRESHOLD (any case) rows are narrowed to exactly timeGenerated,
				// joined with any user search by AND. Example: no search and timeGenerated 1700
				// gives "TIME_GENERATED = 1700".
				if (columnAlias != null && columnAlias.equalsIgnoreCase("FAILURE_THRESHOLD")) {
					String temp = "TIME_GENERATED = " + timeGenerated;
					searchCriteria = searchCriteria == null ? temp : searchCriteria + " AND " + temp;
				}
				if (searchCriteria != null) {
					reportInputParams.put("isSearch", true);
				}
				int count;
				// When isDEView is true for the column view, rows and total come from
				// SubDEReportHandler's result map under "rowsList" and "totalHits"; otherwise the
				// audit report API counts first and then reads the page.
				if (DE.deLegacyViewHandler().isDEView(reportcvId)) {
					HashMap<String, Object> resultMap = SubDEReportHandler.getDEReportRows(reportcvId, reportInputParams, inputParamsMap, searchCriteria, columnList);
					reportsList = (ArrayList<HashMap<String, Object>>) resultMap.get("rowsList");
					count = (int) resultMap.get("totalHits");
				} else {
					count = AuditReportAPI.getInstance().getReportCount(reportcvId, searchCriteria, inputParamsMap);
					reportsList = AuditReportAPI.getInstance().getReportRows(reportcvId, searchCriteria, inputParamsMap, "TIME_GENERATED", "DESC", reportInputParams.getInt("startValue"),
							reportInputParams.getInt("rangeValue"), null, count, Boolean.valueOf(true));
				}
				reportInputParams.put("objectClass", "computer");
				reportInputParams.put("totalCount", count);
				reportInputParams.put("showSearch", true);
				reportInputParams.put("showSearchMethod", "searchAction");
				Date from = new Date(startTime.longValue() * 1000L);
				Date to = new Date(Long.parseLong(timeGenerated) * 1000L);
				fillHeadingString(workstation, accountName, rb, from, to, reportInputParams, true);
				// Zero rows in the dc tab always show no-data with a troubleshoot action.
				if (count == 0) {
					reportInputParams.put("emptyTableMessage", rb.getString("adap.ChartUtil.No_Data_Available"));
					reportInputParams.put("emptyTableAction", "emptyTableAction");
					reportInputParams.put("emptyTableMessage2", rb.getString("adap.Reports.ReportResultRows.Click_here_to_TroubleShoot"));
				}
				tabMap.put("tabName", "Domain Controllers");
			} else if (tabType.equalsIgnoreCase("sync")) {
				boolean owa = false;
				// The sync tab needs an Exchange server with the client-access role; without it
				// the empty message explains that and no rows are read.
				owa = isCASExchangeServer(workstation, reportInputParams.optString("workstationDNSName"),machineDomainName);
				if (!owa) {
					errorMessage = rb.getString("adap.HistoryDetails.Caller_machine_must_be_Client_Access_Enabled_Exchange_Server");
				}
				// The sync window starts 900 seconds before timeGenerated and ends 240 seconds
				// after.
				long startTime = Long.parseLong(timeGenerated) - 900;
				StringBuilder serverBuilder = new StringBuilder();
				serverBuilder.append("'");
				// The workstation is sanitized and quoted into objectName, e.g. srv1 becomes
				// 'srv1'.
				serverBuilder.append(CommonUtil.sanitizeInputUsingCrit(workstation, false, false, true));
				serverBuilder.append("'");
				inputParamsMap = ReportHandlerUtil.getInstance().getInputParamsValues(inputParams, domainName, reportId);
				inputParamsMap.put("TO", Long.valueOf(Long.parseLong(timeGenerated) + 240).toString());
				inputParamsMap.put("FROM", Long.toString(startTime));
				inputParamsMap.put("userName", nameBuilder.toString());
				inputParamsMap.put("objectName", serverBuilder.toString());
				int count = 0;
				reportInputParams.put("activeSyncStatus", AccountLockoutHistory.getInstance().activeSyncStatus.get(workstation));
				reportInputParams.put("showRefresh", true);
				reportInputParams.put("showSearch", true);
				reportInputParams.put("showSearchMethod", "searchAction");
				Date from = new Date(startTime * 1000L);
				Date to = new Date(Long.parseLong(timeGenerated) * 1000L);
				fillHeadingString(workstation, accountName, rb, from, to, reportInputParams, false);
				if (owa) {
					columnList = ReportUtil.getInstance().getVisibleColumnList(reportcvId, Boolean.valueOf(true), true, false, null, null, rb);
					String searchCriteria = ReportHandler.getInstance().getSearchCriteria(reportInputParams, columnList, true);
					if (searchCriteria != null) {
						reportInputParams.put("isSearch", true);
					}
					count = AuditReportAPI.getInstance().getReportCount(reportcvId, searchCriteria, inputParamsMap);
					reportInputParams.put("totalCount", count);
					reportInputParams.remove("toBeConfigured");
					// ActiveSync status 1 shows the fetching text and drops any second message. A
					// stored error shows with an action; text containing "Error Code:" adds
					// errorConfigure, a true iisConfigure entry adds toBeConfigured instead of the
					// refresh text, and text containing "80005000" adds iisFeature. With neither,
					// the no-history text and refresh action are shown.
					if (AccountLockoutHistory.getInstance().activeSyncStatus.get(workstation) != null && ((Integer) AccountLockoutHistory.getInstance().activeSyncStatus.get(workstation)).intValue() == 1) {
						request.setAttribute("message", rb.handleGetObject("adap.EventDataHandler.Fetching_data_for_", new String[] { workstation }));
						reportInputParams.put("emptyTableMessage", rb.handleGetObject("adap.EventDataHandler.Fetching_data_for_", new String[] { workstation }));
						reportInputParams.remove("emptyTableMessage2");
					} else if (AccountLockoutHistory.getInstance().activeSyncErrorMessage.get(workstation) != null) {
						if (((String) AccountLockoutHistory.getInstance().activeSyncErrorMessage.get(workstation)).contains("Error Code:")) {
							reportInputParams.put("errorConfigure", true);
						}
						reportInputParams.put("emptyTableMessage", AccountLockoutHistory.getInstance().activeSyncErrorMessage.get(workstation));
						reportInputParams.put("emptyTableAction", "emptyTableAction");
						request.setAttribute("errorMessage", AccountLockoutHistory.getInstance().activeSyncErrorMessage.get(workstation));
						if (AccountLockoutHistory.getInstance().iisConfigure.containsKey(workstation) && ((Boolean) AccountLockoutHistory.getInstance().iisConfigure.get(workstation)).booleanValue()) {
							reportInputParams.put("toBeConfigured", true);
						} else {
							reportInputParams.put("emptyTableMessage2", rb.getString("adap_ServerConfig.click_here_to_refresh"));
						}
						if (((String) AccountLockoutHistory.getInstance().activeSyncErrorMessage.get(workstation)).contains("80005000")) {
							reportInputParams.put("iisFeature", true);
						}
					} else {
						reportInputParams.put("emptyTableMessage", rb.getString("adap.HistoryDetails.No_History_Found"));
						reportInputParams.put("emptyTableAction", "emptyTableAction");
						reportInputParams.put("emptyTableMessage2", rb.getString("adap_ServerConfig.click_here_to_refresh"));
					}
					// Rows found clear the configuration prompts set above, since data shows the
					// server already works.
					if (count > 0) {
						reportInputParams.remove("errorConfigure");
						reportInputParams.remove("toBeConfigured");
					}
					reportsList = AuditReportAPI.getInstance().getReportRows(reportcvId, searchCriteria, inputParamsMap, "TIME_GENERATED", "DESC", reportInputParams.getInt("startValue"),
							reportInputParams.getInt("rangeValue"), null, count, Boolean.valueOf(true));
				} else {
					reportInputParams.put("emptyTableMessage", errorMessage);
				}
				// Unconfigured machines also report their type so the client can name what to
				// configure.
				if (!isConfigured && machineType.length() > 0) {
					reportInputParams.put("npsMachineType", machineType);
				}
			} else if (tabType.equalsIgnoreCase("nps")) {
				Long startTime = Long.parseLong(timeGenerated) - 86400;
				int count = 0;
				inputParamsMap = ReportHandlerUtil.getInstance().getInputParamsValues(inputParams, domainName, reportId);
				inputParamsMap.put("TO", Long.valueOf(Long.parseLong(timeGenerated) + 240).toString());
				inputParamsMap.put("FROM", startTime.toString());
				inputParamsMap.put("userName", nameBuilder.toString());
				// nps: an unconfigured machine shows the stored error with an empty second message
				// and reads no rows; a configured one shows no-data until rows arrive.
				if (!isConfigured) {
					if (machineType.length() > 0) {
						reportInputParams.put("npsMachineType", machineType);
					}
					reportInputParams.put("emptyTableMessage", errorMessage);
					reportInputParams.put("emptyTableAction", "emptyTableAction");
					reportInputParams.put("emptyTableMessage2", "");
				} else {
					reportInputParams.put("emptyTableMessage", rb.getString("adap.ChartUtil.No_Data_Available"));
					reportInputParams.put("emptyTableAction", "emptyTableAction");
					reportInputParams.put("emptyTableMessage2", "");
				}
				if (isConfigured) {
					columnList = ReportUtil.getInstance().getVisibleColumnList(reportcvId, Boolean.valueOf(true), true, false, null, null, rb);
					String searchCriteria = ReportHandler.getInstance().getSearchCriteria(reportInputParams, columnList, true);
					if (searchCriteria != null) {
						reportInputParams.put("isSearch", true);
					}
					count = AuditReportAPI.getInstance().getReportCount(reportcvId, searchCriteria, inputParamsMap);
					reportsList = AuditReportAPI.getInstance().getReportRows(reportcvId, searchCriteria, inputParamsMap, "TIME_GENERATED", "DESC", reportInputParams.getInt("startValue"),
							reportInputParams.getInt("rangeValue"), null, count, Boolean.valueOf(true));
				}
				reportInputParams.put("totalCount", count);
				reportInputParams.put("showSearch", true);
				reportInputParams.put("showSearchMethod", "searchAction");
				Date from = new Date(startTime.longValue() * 1000L);
				Date to = new Date(Long.parseLong(timeGenerated) * 1000L);
				fillHeadingString(workstation, accountName, rb, from, to, reportInputParams, false);
				tabMap.put("tabName", "RADIUS(NPS)");
			}
			// tabList is built but the reply carries only this tab's tabData and tabInputParams,
			// unwrapped.
			tabMap.put("tabInputParams", reportInputParams);
			HashMap<String, Object> tableData = new HashMap<>();
			tableData.put("tableDataList", reportsList);
			tableData.put("tableColumnList", columnList);
			tabMap.put("tabData", tableData);
			tabList.add(tabMap);
			HashMap<String, Object> returnListMap = new HashMap<>();
			returnListMap.put("tabData", tabMap.get("tabData"));
			returnListMap.put("tabInputParams", tabMap.get("tabInputParams"));
			JsonResponse.getInstance().sendResponse(response, APIUtil.getInstance().mapToJSONString(new HashMap<String, Object>(returnListMap)));
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * When the directory has a computer row with a non-empty OBJECT_GUID, adds objectName,
	 * objectClass "computer" and a one-element object_guid list to inputParams; otherwise
	 * inputParams is left unchanged.
	 */
	public void setObjectGuid(String workstation,String machineDomainName,HashMap<String, Object> inputParams) {
		Row row = DirectoryObjectAPI.getInstance().getComputerObjectRow("computer",null,workstation,machineDomainName);
		String objectGuid = "";
		if (row != null) {
			objectGuid = row.get("OBJECT_GUID").toString();
			if (!objectGuid.equalsIgnoreCase("")) {
				ArrayList<String> objectList = new ArrayList<String>();
				objectList.add(objectGuid);
				inputParams.put("objectName", workstation);
				inputParams.put("objectClass","computer");
				inputParams.put("object_guid", objectList);
			}
		}
	}


    /**
     * Fills the extranet account-logon tab: rows for the user from one day before timeGenerated to
     * 240 seconds after, restricted to the request's correlation id. Unlike the other request
     * methods it has no catch, so failures propagate to the caller.
     */
    public void getExtranetLockoutHistoryData(HttpServletRequest request, HttpServletResponse response)throws Exception {
        AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle(request);
        JSONObject reportReqData = new JSONObject(request.getParameter("JSONString"));
        JSONObject reportInputParams = null;
        reportInputParams = reportReqData.getJSONObject("inputParams");
        HashMap<String,Object> inputParams = new HashMap<>();
        HashMap<String, Object> inputParamsMap = null;
        String domainName = reportReqData.optString("domainName");
        String timeGenerated = reportInputParams.optString("timeGenerated");
        // The user name is sanitized here, before being quoted for the userName input param.
        String accountName = CommonUtil.sanitizeInputUsingCrit(reportInputParams.optString("userName"), false,false,true);
        Long reportId = reportReqData.getLong("reportId");
        Long reportcvId = reportReqData.getLong("cvId");
        String tabId = reportInputParams.optString("tabId");
        ServerConfigHandler.getInstance().getRangeList(reportInputParams);

        StringBuilder nameBuilder = new StringBuilder();
        nameBuilder.append("'");
        nameBuilder.append(accountName);
        nameBuilder.append("'");
        inputParams.put("domainName",domainName);
        ArrayList<HashMap<String, Object>> tabList = new ArrayList<>();
        reportInputParams.put("showNavigation",true);
        HashMap<String,Object> tabMap = new HashMap<>();
        // 24*3600 is 86400 seconds, e.g. timeGenerated 1000000 gives FROM 913600 and TO 1000240.
        Long startTime = (Long.parseLong(timeGenerated)-24*3600);
        inputParamsMap = ReportHandlerUtil.getInstance().getInputParamsValues(inputParams,domainName, reportId);
        inputParamsMap.put("TO",(Long.parseLong(timeGenerated) + 240)+"");
        inputParamsMap.put("FROM",(startTime+""));
        inputParamsMap.put("userName",nameBuilder.toString());
        String correlationid = reportInputParams.optString("correlationId");
        // The sanitized correlation id is placed inside a quoted equality, e.g. abc becomes
        // CORRELATION_ID='abc'; an absent id gives CORRELATION_ID=''.
        String searchCriteria =  "CORRELATION_ID='"+CommonUtil.sanitizeInputUsingCrit(correlationid, true, false, true)+"'";
        // Count comes first and is passed into getReportRows with the paging values, newest
        // TIME_GENERATED first.
        int count = AuditReportAPI.getInstance().getReportCount(reportcvId, searchCriteria, inputParamsMap);
        ArrayList reportsList = AuditReportAPI.getInstance().getReportRows(reportcvId, searchCriteria, inputParamsMap, "TIME_GENERATED", "DESC", reportInputParams.getInt("startValue"), reportInputParams.getInt("rangeValue"), null, count,true);
        ArrayList<HashMap<String, Object>> columnList = ReportUtil.getInstance().getVisibleColumnList(reportcvId, true, true, false,null,null, rb);

        reportInputParams.put("objectClass", "computer");
        reportInputParams.put("cvId", reportcvId);
        reportInputParams.put("tabId", tabId);
        // tabId comes back as the request sent it, while tabIdh is always the dc form, e.g.
        // #tabId_dc_12 for cvId 12.
        reportInputParams.put("tabIdh", "#"+"tabId_dc_"+reportcvId);
        reportInputParams.put("tabName", "tabName"+reportcvId);
        reportInputParams.put("tabDisplayName",rb.getString("adap.reports.view_computers.tab_heading.Account_Logon"));
        reportInputParams.put("totalCount",count);
        Date FROM = new Date(startTime * 1000L);
        Date TO = new Date(((Long.parseLong(timeGenerated))) *1000L);
        String headingString = rb.handleGetObject("adap.Reports.AuditReports.From_Time_To_Time",new String[]{TimeUtil.getSimpleDateFormat(FROM),TimeUtil.getSimpleDateFormat(TO)});
        reportInputParams.put("filterText",headingString);
        reportInputParams.put("hideFilterTextClose", true);
        if(count == 0){
            reportInputParams.put("emptyTableMessage",rb.getString("adap.ChartUtil.No_Data_Available"));
            reportInputParams.put("emptyTableAction","emptyTableAction");
            reportInputParams.put("emptyTableMessage2",rb.getString("adap.Reports.ReportResultRows.Click_here_to_TroubleShoot"));
        }
        tabMap.put("tabInputParams",reportInputParams);
        HashMap<String, Object> tableData = new HashMap<>();
        tableData.put("tableDataList", reportsList);
        tableData.put("tableColumnList", columnList);

        tabMap.put("tabName","Domain Controllers");
        tabMap.put("tabData",tableData);
        tabList.add(tabMap);

        HashMap<String, Object> returnListMap = new HashMap<>();
        returnListMap.put("tabData", tabMap.get("tabData"));
        returnListMap.put("tabInputParams", tabMap.get("tabInputParams"));

        JsonResponse.getInstance().sendResponse(response, APIUtil.getInstance().mapToJSONString(new HashMap<>(returnListMap)));
    }

    /**
     * Removes every backslash, double ones first: \\HOST gives HOST and DOM\HOST gives DOMHOST. A
     * null or backslash-free name is returned as is.
     */
    public String getWorkstationName(String workstation) throws Exception{
        if(null != workstation && (workstation.contains("\\") || workstation.contains("\\\\")))
        {
            workstation = workstation.replace("\\\\", "");
            workstation = workstation.replace("\\", "");
        }
        return workstation;
    }

    /**
     * Re-reads IIS details for a workstation via IISHandler with "sync" set to "true", stores the
     * map's "err" as the workstation's ActiveSync error, and replies with the whole map.
     */
    public void syncIIS(HttpServletRequest request, HttpServletResponse response) throws Exception{
        try {
            ResourceBundleMgr.getInstance().getBundle(request);
            JSONObject reportReqData = new JSONObject(request.getParameter("JSONString"));
            String domainName = reportReqData.optString("machineDomainName");
            String workstation = reportReqData.optString("workstation");
            HashMap map = new HashMap();
            map.put("workstation",workstation);
            map.put("domainName", domainName);
            map.put("sync", "true");
            IISHandler.checkAndGetIISDetails(map);
            // The stored message is what getLockoutHistoryData's sync branch shows for this
            // workstation on its next call.
            AccountLockoutHistory.getInstance().activeSyncErrorMessage.put(workstation, (String) map.get("err"));
            // iisFeature is added when the handler reported errorConfigure and the stored message
            // contains "80005000", matching the rule in the sync tab.
            if(map.containsKey("errorConfigure") && ((String) AccountLockoutHistory.getInstance().activeSyncErrorMessage.get(workstation)).contains("80005000")) {
                map.put("iisFeature", true);
            }
            JsonResponse.getInstance().sendResponse(response, APIUtil.getInstance().mapToJSONString(new HashMap<>(map)));
        }
        catch(Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Runs IIS configuration for a workstation, stores the result's "errorMessage" as its
     * ActiveSync error and replies with the result map, adding iisFeature under the same rule as
     * syncIIS.
     */
    public void configureIIS(HttpServletRequest request, HttpServletResponse response) throws Exception{
        try {
            ResourceBundleMgr.getInstance().getBundle(request);
            JSONObject reportReqData = new JSONObject(request.getParameter("JSONString"));
            String domainName = reportReqData.optString("machineDomainName");
            String workstation = reportReqData.optString("workstation");
            HashMap returnListMap = new HashMap();
            IISHandler.configureIIS(workstation, domainName, returnListMap);
            AccountLockoutHistory.getInstance().activeSyncErrorMessage.put(workstation, (String) returnListMap.get("errorMessage"));
            if(returnListMap.containsKey("errorConfigure") && ((String)AccountLockoutHistory.getInstance().activeSyncErrorMessage.get(workstation)).contains("80005000")) {
                returnListMap.put("iisFeature", true);
            }
            JsonResponse.getInstance().sendResponse(response, APIUtil.getInstance().mapToJSONString(new HashMap<>(returnListMap)));
        }
        catch(Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Starts or reports a background fetch for a history tab and replies with its params and null
     * table data. The tabId decides the target: ids containing tabId_ws_ start an event-data
     * fetch, ids containing tabId_sync_ an ActiveSync history fetch. A non-zero status for the
     * workstation shows the fetching text instead of starting another fetch.
     */
    public void refreshHistoryDetails(HttpServletRequest request, HttpServletResponse response) throws Exception{
        try {
            AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle(request);
            JSONObject reportReqData = new JSONObject(request.getParameter("JSONString"));
            JSONObject reportInputParams = null;
            reportInputParams = reportReqData.getJSONObject("inputParams");
            String domainName = reportReqData.optString("domainName");
            // machineDomainName defaults to the report domain and is the domain passed to the
            // fetch calls.
            String machineDomainName = reportReqData.optString("machineDomainName",domainName);
            String workstation = reportInputParams.optString("workstation");
            String timeGenerated = reportInputParams.optString("timeGenerated");
            String accountName = reportInputParams.optString("accountName");
            HashMap<String, String> map = new HashMap();
            Boolean manualFetch = reportInputParams.optBoolean("manualFetch", false);
            boolean flag = true;
            // The domain picker is turned off on every refresh.
            reportInputParams.remove("showConfiguredDomainsList");
            // With manualFetch, the machine is looked up by NAME or DNS name inside
            // machineDomainName and must be configured by either name; otherwise flag stays false,
            // no fetch call runs, and the params carry the started-fetching message.
            if(manualFetch){
                flag = false;
                Criteria criteria = new Criteria(Column.getColumn("ADSMComputerGeneralDetails", "NAME"),workstation,0);
                criteria = criteria.or(new Criteria(Column.getColumn("ADSMComputerGeneralDetails", "DNS_NAME"),workstation,0));
                criteria = criteria.and(new Criteria(Column.getColumn("ADSMComputerGeneralDetails", "DOMAIN_NAME"),machineDomainName,0));
                DataObject dataObject = CommonUtil.getPersistence().get("ADSMComputerGeneralDetails",criteria);
                if(!dataObject.isEmpty())
                {
                    Row generalDetailsRow = dataObject.getFirstRow("ADSMComputerGeneralDetails");
                    reportInputParams.put("workstationDNSName", (String) generalDetailsRow.get("DNS_NAME"));
                    workstation = (String) generalDetailsRow.get("NAME");
                    reportInputParams.put("workstation", workstation);
                    flag = AccountLockoutHistory.checkIfMachineConfigured(machineDomainName,workstation,new HashMap<>());
                    if(flag == false)
                    {
                        flag = AccountLockoutHistory.checkIfMachineConfigured(machineDomainName,reportInputParams.optString("workstationDNSName"),new HashMap<>());
                    }
                }
                if(!flag)
                {
                    request.setAttribute("message", rb.handleGetObject("adap.AccountLockoutAction.Started_fetching_Event_Data_from",new String[]{workstation}));
                    reportInputParams.put("emptyTableMessage", rb.handleGetObject("adap.AccountLockoutAction.Started_fetching_Event_Data_from",new String[]{workstation}));
                    reportInputParams.remove("emptyTableMessage2");
                    reportInputParams.remove("npsMachineType");
                }
            }
            // The fetch map holds the possibly resolved workstation, the account, timeGenerated
            // and, under "domainName", the machine's domain.
            map.put("workstation",workstation);
            map.put("accountName",accountName);
            map.put("domainName", machineDomainName);
            map.put("timeGenerated",timeGenerated);
            if(flag) {
                if (reportInputParams.optString("tabId").contains("tabId_ws_")) {
                    // Any non-zero workstation status counts as busy here, while
                    // getLockoutHistoryData treats only 1 as fetching.
                    if (AccountLockoutHistory.getInstance().workstationStatus.get(workstation) != null && (((int) AccountLockoutHistory.getInstance().workstationStatus.get(workstation)) != 0)) {
                        request.setAttribute("message", rb.handleGetObject("adap.EventDataHandler.Fetching_data_for_", new String[]{workstation}));
                        reportInputParams.put("emptyTableMessage", rb.handleGetObject("adap.EventDataHandler.Fetching_data_for_", new String[]{workstation}));
                    } else {
                            AccountLockoutHistory.getInstance().fetchEventData(map);
                            request.setAttribute("message", rb.handleGetObject("adap.AccountLockoutAction.Started_fetching_Event_Data_from", new String[]{workstation}));
                            reportInputParams.put("emptyTableMessage", rb.handleGetObject("adap.AccountLockoutAction.Started_fetching_Event_Data_from", new String[]{workstation}));
                            reportInputParams.remove("emptyTableMessage2");
                            reportInputParams.remove("npsMachineType");
                    }
                    reportInputParams.put("workstationStatus", AccountLockoutHistory.getInstance().workstationStatus.get(workstation));
                } else if (reportInputParams.optString("tabId").contains("tabId_sync_")) {
                    reportInputParams.remove("toBeConfigured");
                    if (AccountLockoutHistory.getInstance().activeSyncStatus.get(workstation) != null && (((int) AccountLockoutHistory.getInstance().activeSyncStatus.get(workstation)) != 0)) {
                        request.setAttribute("message", rb.handleGetObject("adap.EventDataHandler.Fetching_data_for_", new String[]{workstation}));
                        reportInputParams.put("emptyTableMessage", rb.handleGetObject("adap.EventDataHandler.Fetching_data_for_", new String[]{workstation}));
                        reportInputParams.remove("emptyTableMessage2");
                    } else {
                            // The old ActiveSync error is removed before fetching so the sync tab
                            // doesn't keep showing it.
                            AccountLockoutHistory.getInstance().activeSyncErrorMessage.remove(workstation);
                            AccountLockoutHistory.getInstance().fetchOwaActiveSyncHistory(map);
                            request.setAttribute("message", rb.handleGetObject("adap.AccountLockoutAction.Started_fetching_Event_Data_from", new String[]{workstation}));
                            reportInputParams.put("emptyTableMessage", rb.handleGetObject("adap.AccountLockoutAction.Started_fetching_Event_Data_from", new String[]{workstation}));
                            reportInputParams.remove("emptyTableMessage2");
                    }
                    reportInputParams.put("activeSyncStatus", AccountLockoutHistory.getInstance().activeSyncStatus.get(workstation));
                }
            }
            // Table data is sent as null; the client gets only updated params from a refresh.
            HashMap<String, Object> tableData = new HashMap<>();
            tableData.put("tableDataList", null);
            tableData.put("tableColumnList", null);
            HashMap<String,Object> tabMap = new HashMap<>();
            tabMap.put("tabData",tableData);

            HashMap<String, Object> returnListMap = new HashMap<>();
            returnListMap.put("tabData", tabMap.get("tabData"));
            returnListMap.put("tabInputParams",reportInputParams);
            String responseJson = APIUtil.getInstance().mapToJSONString(new HashMap<>(returnListMap));

            JsonResponse.getInstance().sendResponse(response,responseJson);
        }
        catch(Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Replies with the path of a GPO's HTML report from its GPODetails folder onward, plus the
     * GPO's domain and lower-cased name. A request whose domainName is neither "All" nor the GPO's
     * own domain gets a 401 and no JSON.
     */
    public void GPOFilePathInfo(HttpServletRequest request, HttpServletResponse response){
        try {
            JSONObject reportReqData = new JSONObject(request.getParameter("JSONString"));
            JSONObject gpoInputParams = null;
            gpoInputParams = reportReqData.getJSONObject("gpoInputParams");
            String domName = reportReqData.optString("domainName");
            String objectGUID = gpoInputParams.optString("gpoObjectGUID");
            // The GPO details map is looked up by gpoObjectGUID and supplies DOMAIN_NAME and
            // GPO_NAME.
            HashMap mp = GPODetailsAPI.getInstance().getGPODetails(objectGUID);
            String domainName = (String) mp.get("DOMAIN_NAME");
            // The domain check ignores case; the thrown exception is caught below after the 401 is
            // sent.
            if (!domName.equalsIgnoreCase(domainName) && !domName.equalsIgnoreCase("All")) {
                response.sendError(401);
                throw new Exception("ACCESS DENIED");
            }
            String gpoName = (String) mp.get("GPO_NAME");
            String versionFilePath = GPOUtil.getFileInfo(objectGUID, null, "html", true, domainName, null);
            // Keeps the text from the first "GPODetails" onward, e.g. a path ending in
            // GPODetails/g1.html yields GPODetails/g1.html.
            gpoInputParams.put("versionFilePath",versionFilePath.substring(versionFilePath.indexOf("GPODetails")));
            gpoInputParams.put("domainName", domainName);
            gpoInputParams.put("gpoName", gpoName.toLowerCase());


            HashMap<String, Object> returnListMap = new HashMap<>();
            returnListMap.put("gpoInputParams", gpoInputParams);
            JsonResponse.getInstance().sendResponse(response, APIUtil.getInstance().mapToJSONString(new HashMap<>(returnListMap)));
        }
        catch(Exception ex){
            ex.printStackTrace();
        }
    }


		
	/**
	 * Builds the sub-report tabs (permissions, auditing and general folder
	 * attributes) for a file object and sends them back as a JSON response.
	 */
	public void getFileObjectDetails(HttpServletRequest request, HttpServletResponse response) throws Exception	{
		
		// Reads the folder permissions for the UNC path once and reuses the result for three tabs
		// in fixed order: permission (dacl), auditing (sacl) and general attributes. A cloud
		// domain gets no permissions read, so all three tabs show the message.
		AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle(request);
		JSONObject reportReqData = new JSONObject(request.getParameter("JSONString"));
		JSONObject reportInputParams = null;
		reportInputParams = reportReqData.getJSONObject("inputParams");
		// The request params copied into Properties are cloned per tab so each tab's keys stay
		// separate.
		Properties inputParamsProp = getNavigationInfo(reportInputParams);
		String uncPath = reportInputParams.optString("uncPath");
		String domainName = reportReqData.optString("domainName");
		// daclKeys are the Properties keys of each ACE entry and daclKeyStrings the column aliases
		// at the same index; the row loops cover indexes 0 to 4.
		String[] daclKeys = {"trustee","permission","aceType","appliesTo","isInherited"};
		String[] daclKeyStrings = {"SECURITY_PRINCIPAL","PERMISSION","ACE_TYPE","APPLIES_TO","INHERITED_ACE","ACL"};
		// alKeys are keys of the permissions table for the general tab and alKeyStrings their
		// label resource keys, paired by index.
		String[] alKeys = {"uncPath", "owner", "size", "ct","lat","lwt"};
		String[] alKeyStrings = {"adap.FolderAttributes.uncPath", "adap.FolderAttributes.owner", "adap.FolderAttributes.size", "adap.FolderAttributes.ct","adap.FolderAttributes.lat","adap.FolderAttributes.lwt"};
		String table_SystemParams = "SystemParams";
		String col_ParamName = "PARAM_NAME";
		String col_ParamValue = "PARAM_VALUE";
		// message starts as "No Data Available" and becomes the exception text when reading
		// permissions fails; every empty tab shows it.
		String message = "No Data Available";
		try	{
			// uncPath arrives wrapped in quotes, e.g. x '\\srv\share\f.txt': the text after the
			// first quote and first backslash gets one backslash prefixed, then is cut at the last
			// quote, giving \\srv\share\f.txt.
			uncPath = "\\"+uncPath.substring(uncPath.indexOf("'\\\\")+2);
			uncPath=uncPath.substring(0, uncPath.lastIndexOf("'"));
			Hashtable<String,Object> ht = null;
			try
			{
				String serverName = null;
				// In a workgroup the server name is the first segment once double backslashes are
				// removed, e.g. \\srv\share gives srv; other non-cloud domains pass serverName as
				// null.
				if(domainName.equalsIgnoreCase("WorkGroup")){
					String tempVar = uncPath.replace("\\\\","");
					serverName = tempVar.substring(0, tempVar.indexOf("\\"));
					ht = ADHandler.getFolderPermissions(uncPath,domainName,serverName);
				}else if(!CDSManager.getInstance().isCloud(domainName)){
					ht = ADHandler.getFolderPermissions(uncPath,domainName,serverName);
				}
			}
			catch(Exception ex)	{
				// A failure without a message keeps "No Data Available".
				if(ex.getMessage() !=null)
				{
					message = ex.getMessage();
				}
				ex.printStackTrace();
			}
			// tabList keeps insertion order, so the tabs always come back permission, auditing,
			// general.
			ArrayList<HashMap<String, Object>> tabList = new ArrayList<HashMap<String, Object>>();
			//Permission Tab - Column List
			String uvhString = "AUDCVConfig:cv_id:15036";
			Long cvId = DBObjectUtil.getUVHValues("AUDCVConfig", uvhString);
			ArrayList<HashMap<String, Object>> tableAllColumnList = ReportUtil.getInstance().getVisibleColumnList(cvId, true, true, true, null, null, rb);
			
			HashMap<String, Object> tabMap = new HashMap<String, Object>();
			// The permission tab uses cvId 1 and ids suffixed with the view's cvId, e.g.
			// tabId_1_12.
			Properties daclInputParams = (Properties) inputParamsProp.clone();
			daclInputParams.put("cvId",1); 
			daclInputParams.put("tabId","tabId_1_"+cvId);
			daclInputParams.put("tabIdh","#tabId_1_"+cvId);
			daclInputParams.put("tabName","tabName_1_"+cvId);
			daclInputParams.put("tabDisplayName",rb.getString("adap.PermissionChanges.Permission"));
			
			ArrayList<HashMap<String, Object>> rowList = new ArrayList<HashMap<String, Object>>();
			String configuredDomain = domainName;
			if(ht != null && ht.get("dacl") != null)	{
				ArrayList<Properties> daclList = (ArrayList<Properties>)ht.get("dacl");
				for(Properties props : daclList)	{
					HashMap<String, Object> rowMap = new HashMap<String, Object>();
					ArrayList<HashMap<String, Object>> columnList = new ArrayList<HashMap<String, Object>>();
					HashMap<String, Object> columnMap = new HashMap<String, Object>();
					
					// The trustee SID is resolved against the request domain with no source
					// machine; a missing name leaves the cell value null.
					String name = ADAPObjectCacheAPI.getInstance().getObjectAttrFromSID(configuredDomain, props.getProperty(daclKeys[0]), "NAME", null, null, "false", null, null);
					columnMap.put("isData", true);
					columnMap.put("visible", true);
					columnMap.put("columnValue",name);
					columnMap.put("escapehtml", true);		          
					columnMap.put("columnalias", daclKeyStrings[0]);
					columnList.add(columnMap);
					
					
					// Permission text is a comma-separated list of resource keys, each localized
					// and joined with a leading space. Once the joined text passes 25 characters
					// the shown value is its first 24 plus "...", and the full text goes in
					// columnHover; e.g. a 30-character join shows 24 characters and "...".
					StringTokenizer dst = new StringTokenizer(props.getProperty(daclKeys[1]),",");
					String dValue="";
					String dTrimValue=null;
					while(dst.hasMoreTokens())	{
						dValue =dValue+" "+rb.getString(dst.nextToken());
						if(dValue.length()>25)
						{
							dTrimValue = dValue.substring(0, 24)+"...";
						}
						
					}
					if(dTrimValue==null){
						
						dTrimValue=dValue;
					}
					HashMap<String, Object> columnMap2 = new HashMap<String, Object>();
					columnMap2.put("isTrimText", true);
					columnMap2.put("visible", true);
					columnMap2.put("columnValue",dTrimValue);
					columnMap2.put("escapehtml", true);		          
					columnMap2.put("columnalias", daclKeyStrings[1]);
					columnMap2.put("columnHover", dValue);
					columnList.add(columnMap2);
					
					// Indexes 2 to 4 hold resource keys for ACE type, applies-to and inherited,
					// shown localized.
					for(int c=2;c<5;c++)
					{
						HashMap<String, Object> columnMap3 = new HashMap<String, Object>();
						columnMap3.put("isData", true);
						columnMap3.put("visible", true);
						columnMap3.put("columnValue",rb.getString(props.getProperty(daclKeys[c])));
						columnMap3.put("escapehtml", true);		          
						columnMap3.put("columnalias", daclKeyStrings[c]);
						columnList.add(columnMap3);
					}
					rowMap.put("columnValues",columnList);
					rowList.add(rowMap);
				}
			}
			// An empty permission list, from a failure or no entries, shows the message.
			if(rowList.isEmpty())	{
				daclInputParams.put("emptyTableMessage", message);
			}
			HashMap<String, Object> tableData = new HashMap<String, Object>();
			tableData.put("tableDataList", rowList);
			tableData.put("tableColumnList", tableAllColumnList);
			
			tabMap.put("tabData", tableData);
			tabMap.put("tabInputParams", daclInputParams);
			tabList.add(tabMap);
			
			//Auditing tab
			HashMap<String, Object> tabMap2 = new HashMap<String, Object>();
			// The auditing tab uses cvId 2 and ids such as tabId_2_12, built like the permission
			// tab from the "sacl" entries.
			Properties saclInputParams = (Properties) inputParamsProp.clone();
			saclInputParams.put("cvId",2); 
			saclInputParams.put("tabId","tabId_2_"+cvId);
			saclInputParams.put("tabName","tabName_2_"+cvId);
			saclInputParams.put("tabIdh","#tabId_2_"+cvId);
			saclInputParams.put("tabDisplayName",rb.getString("adap_common.auditing"));
			ArrayList<HashMap<String, Object>> rowList2 = new ArrayList<HashMap<String, Object>>();
			if(ht != null && ht.get("sacl") != null)	{
				ArrayList saclList =(ArrayList)ht.get("sacl");
				for(Object obj : saclList)	{
					Properties props = (Properties) obj;
					HashMap<String, Object> rowMap2 = new HashMap<String, Object>();
					ArrayList<HashMap<String, Object>> columnList2 = new ArrayList<HashMap<String, Object>>();
					
					HashMap<String, Object> columnMap = new HashMap<String, Object>();
					String name = ADAPObjectCacheAPI.getInstance().getObjectAttrFromSID(configuredDomain, props.getProperty(daclKeys[0]), "NAME", null, null, "false", null, null);
					columnMap.put("isData", true);
					columnMap.put("visible", true);
					columnMap.put("columnValue",name);
					columnMap.put("escapehtml", true);		          
					columnMap.put("columnalias", daclKeyStrings[0]);
					columnList2.add(columnMap);
									
					StringTokenizer dst = new StringTokenizer(props.getProperty(daclKeys[1]),",");
					String dValue="";
					String dTrimValue=null;
					while(dst.hasMoreTokens())	{
						dValue =dValue+" "+rb.getString(dst.nextToken());
						if(dValue.length()>25)
						{
							dTrimValue = dValue.substring(0, 24)+"...";
						}
						
					}
					if(dTrimValue==null){
						
						dTrimValue=dValue;
					}
					HashMap<String, Object> columnMap2 = new HashMap<String, Object>();
					columnMap2.put("isTrimText",true);
					columnMap2.put("visible",true);
					columnMap2.put("columnValue",dTrimValue);
					columnMap2.put("escapehtml",true);		          
					columnMap2.put("columnHover", dValue);
					columnMap2.put("columnalias", daclKeyStrings[1]);
					columnList2.add(columnMap2);
					
					for(int c=2;c<5;c++)
					{
						HashMap<String, Object> columnMap3 = new HashMap<String, Object>();
						columnMap3.put("isData", true);
						columnMap3.put("visible", true);
						columnMap3.put("columnValue",rb.getString(props.getProperty(daclKeys[c])));
						columnMap3.put("escapehtml", true);		          
						columnMap3.put("columnalias", daclKeyStrings[c]);
						columnList2.add(columnMap3);
					}
					
					rowMap2.put("columnValues",columnList2);
					rowList2.add(rowMap2);
				}
			}
			// Auditing shows the same message when no sacl entries exist.
			if(rowList2.isEmpty())	{
				saclInputParams.put("emptyTableMessage", message);
			}
			HashMap<String, Object> tableData2 = new HashMap<String, Object>();
			tableData2.put("tableDataList", rowList2);
			tableData2.put("tableColumnList", tableAllColumnList);
			tabMap2.put("tabData", tableData2);
			tabMap2.put("tabInputParams", saclInputParams);
			tabList.add(tabMap2);
			
			//General tab
			//File Attributes tab - Column List
			String uvhString2 = "AUDCVConfig:cv_id:15035";
			Long cvId2 = DBObjectUtil.getUVHValues("AUDCVConfig", uvhString2);
			
			HashMap<String, Object> tabMap3 = new HashMap<String, Object>();
			ArrayList<HashMap<String, Object>> rowList3 = new ArrayList<HashMap<String, Object>>();
			Properties genInputParams = (Properties) inputParamsProp.clone();
			genInputParams.put("cvId",cvId2);
			genInputParams.put("tabId","tabId_"+cvId2);
			genInputParams.put("tabIdh","#tabId_"+cvId2);
			genInputParams.put("tabName","tabName_"+cvId2);
			genInputParams.put("tabDisplayName",rb.getString("adap.FolderAttributes.General"));
			ArrayList<HashMap<String, Object>> tableAllColumnList2 = ReportUtil.getInstance().getVisibleColumnList(cvId2, true, true, true, null, null, rb);
			// General rows exist only when a dacl was read; each alKeys index becomes one
			// NAME/VALUE row, except the size row for folders.
			if(ht != null && ht.get("dacl") != null) {
				for(int c=0;c<6;c++)
				{
					HashMap<String, Object> rowMap2 = new HashMap<String, Object>();
					ArrayList<HashMap<String, Object>> columnList2 = new ArrayList<HashMap<String, Object>>();
					String key = rb.getString(alKeyStrings[c]);
					Object value = ht.get(alKeys[c]);
					
					switch(c)	{
						case 0:
							// The UNC path value is trimmed like permissions: over 25 characters
							// shows 24 plus "...", with the full path in columnHover.
							String uncPath1 = (String) value;
							if(uncPath1.length()>25){
								uncPath1 = uncPath1.substring(0, 24)+"...";
							}
							HashMap<String, Object> columnMap=new HashMap<String, Object>();
							columnMap.put("isData", true);
							columnMap.put("visible", true);
							columnMap.put("columnValue",key);
							columnMap.put("escapehtml", true);		          
							columnMap.put("columnalias", "NAME");
							HashMap<String, Object> columnMap1=new HashMap<String, Object>();
							columnMap1.put("isTrimText", true);
							columnMap1.put("visible", true);
							columnMap1.put("columnValue",uncPath1);
							columnMap1.put("escapehtml", true);		          
							columnMap1.put("columnHover", value);
							columnMap1.put("columnalias", "VALUE");
							columnList2.add(columnMap);
							columnList2.add(columnMap1);
							break;
						
						case 1:
							// The owner row shows the SID string as stored.
							String sidString= (String) value;
							ADAPObjectCacheAPI.getInstance().getObjectAttrFromSID(configuredDomain, sidString, "NAME", null, null, "false", null, null);
							HashMap<String, Object> columnMap2 = new HashMap<String, Object>();
							columnMap2.put("isData", true);
							columnMap2.put("visible", true);
							columnMap2.put("columnValue",key);
							columnMap2.put("escapehtml", true);
							columnMap2.put("columnalias", "NAME");
							HashMap<String, Object> columnMap3 = new HashMap<String, Object>();
							columnMap3.put("isData", true);
							columnMap3.put("visible", true);
							columnMap3.put("columnValue",value);
							columnMap3.put("escapehtml", true);
							columnMap3.put("columnalias", "VALUE");
							columnList2.add(columnMap2);
							columnList2.add(columnMap3);
							break;
						case 2:
							// Size arrives as a byte count string and is parsed before the folder
							// test. A last path segment without a dot counts as a folder, and
							// continue skips adding the row. Otherwise it shows KB to three
							// decimals in the default locale plus raw bytes, e.g. 2048 gives
							// "2.000 KB (2048 bytes)".
							Double fSize = Double.parseDouble((String) value);
							
							String sparr[] = uncPath.split("\\\\");
							if(!sparr[sparr.length-1].contains(".")){
								//It is a folder so we will not display it.
								continue;
							}
							
							fSize = fSize/1024;
							value = String.format("%.3f",fSize)+" KB ("+ht.get(alKeys[c])+" bytes)";
							HashMap<String,Object> columnMap4 = new HashMap<String, Object>();
							columnMap4.put("isData", true);
							columnMap4.put("visible", true);
							columnMap4.put("columnValue",key);
							columnMap4.put("escapehtml", true);
							columnMap4.put("columnalias", "NAME");
							HashMap<String,Object> columnMap5 = new HashMap<String, Object>();
							columnMap5.put("isData", true);
							columnMap5.put("visible", true);
							columnMap5.put("columnValue",value);
							columnMap5.put("escapehtml", true);
							columnMap5.put("columnalias", "VALUE");
							columnList2.add(columnMap4);
							columnList2.add(columnMap5);
							break;
						case 3:
						case 4:
						case 5:
							String dateFormat = "";
							// The pattern is built from SystemParams: DATE_FORMAT plus " , " and
							// TIME_FORMAT when set, else "yyyy-MM-dd " and "HH:mm:ss "; the time
							// zone is TIMEZONE_ID when set, else GMT. These three queries run
							// again for each of the three time rows.
							DataObject dateFormatDO = CommonUtil.getPersistence().get(table_SystemParams,new Criteria(Column.getColumn(table_SystemParams,col_ParamName),"DATE_FORMAT",0));
							if(!dateFormatDO.isEmpty())
							{
								dateFormat = (String)dateFormatDO.getFirstRow(table_SystemParams).get(col_ParamValue)+" , ";
							}
							else
							{
								dateFormat = "yyyy-MM-dd ";
							}
							dateFormatDO = CommonUtil.getPersistence().get(table_SystemParams,new Criteria(Column.getColumn(table_SystemParams,col_ParamName),"TIME_FORMAT",0));
							if(!dateFormatDO.isEmpty())
							{
								dateFormat = dateFormat+(String)dateFormatDO.getFirstRow(table_SystemParams).get(col_ParamValue);
							}
							else
							{
								dateFormat = dateFormat+"HH:mm:ss ";
							}
							dateFormatDO = CommonUtil.getPersistence().get(table_SystemParams,new Criteria(Column.getColumn(table_SystemParams,col_ParamName),"TIMEZONE_ID",0));
							SimpleDateFormat sdfDate = new SimpleDateFormat(dateFormat); //initialize the dateformat based on the admin set format
							if(!dateFormatDO.isEmpty())
							{
								sdfDate.setTimeZone(TimeZone.getTimeZone((String)dateFormatDO.getFirstRow(table_SystemParams).get(col_ParamValue)));
							}
							else
							{
								sdfDate.setTimeZone(TimeZone.getTimeZone("GMT"));
							}
							// Times are epoch seconds; e.g. "86400" with the defaults formats as
							// "1970-01-02 00:00:00 ".
							Date d1 = new Date(Long.parseLong((String)value)*1000);
							value = sdfDate.format(d1);	
							
							HashMap<String,Object> columnMap6 = new HashMap<String, Object>();
							columnMap6.put("isData", true);
							columnMap6.put("visible", true);
							columnMap6.put("columnValue",key);
							columnMap6.put("escapehtml", true);
							columnMap6.put("columnalias", "NAME");
							HashMap<String,Object> columnMap7 = new HashMap<String, Object>();
							columnMap7.put("isData", true);
							columnMap7.put("visible", true);
							columnMap7.put("columnValue",value);
							columnMap7.put("escapehtml", true);
							columnMap7.put("columnalias", "VALUE");
							columnList2.add(columnMap6);
							columnList2.add(columnMap7);
							break;
						default:
							break;
					}
					rowMap2.put("columnValues",columnList2);
					rowList3.add(rowMap2);
				}
			}
		
			// The general tab shows the message when no dacl was read.
			if(rowList3.isEmpty())	{
				genInputParams.put("emptyTableMessage", message);
			}
			HashMap<String, Object> tableData3 = new HashMap<String, Object>();
			tableData3.put("tableDataList", rowList3);
			tableData3.put("tableColumnList", tableAllColumnList2);
			tabMap3.put("tabData", tableData3);
			tabMap3.put("tabInputParams", genInputParams);
			tabList.add(tabMap3);

			HashMap<String, Object> returnListMap = new HashMap<String, Object>();
			returnListMap.put("subReportList", tabList);
			
			JsonResponse.getInstance().sendResponse(response, APIUtil.getInstance().mapToJSONString(new HashMap<Object, Object>(returnListMap)));
		}
		catch(Exception e) {
			e.printStackTrace();
		}
	}


    /**
     * Builds the lockout analyzer tab list. Reports matching the two extranet report keys get only
     * the extranet account-logon tab; a FAILURE_THRESHOLD column gets only the dc history tab; all
     * others get the analyzer tab (empty data, cvId 1, tabId_1) followed by every history tab. All
     * history tab ids end in "b".
     */
    public void getLockoutDetailsTabList(HttpServletRequest request, HttpServletResponse response) throws Exception {
        try {
            AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle(request);
            JSONObject reportReqData = new JSONObject(request.getParameter("JSONString"));
            JSONObject reportInputParams = null;
            reportInputParams = reportReqData.getJSONObject("inputParams");
            Long reportId = reportReqData.getLong("reportId");
            String userName = reportInputParams.getString("userName");
            // columnAlias is read only when present, so absent means null here.
            String columnAlias = (reportInputParams.has("columnAlias")) ? reportInputParams.getString("columnAlias") : null;
            HashMap<String, Object> returnListMap = new HashMap<String, Object>();
            returnListMap.put("tableDataList", new ArrayList<HashMap<String, Object>>());
            returnListMap.put("tableColumnList", new ArrayList<HashMap<String, Object>>());
            reportInputParams.put("cvId", 1);
            reportInputParams.put("tabId", "tabId_1");
            reportInputParams.put("tabIdh", "#tabId_1");
            reportInputParams.put("tabName", "tabName_1");
            // The tab heading names the analyzer kind by comparing reportId with ids resolved from
            // AUDReports keys, then appends the user name.
            if (reportId.equals(DBObjectUtil.getUVHValues("AUDReports", "AUDReports:audit_report_id:57"))) {
                reportInputParams.put("tabDisplayName", rb.getString("adap.reports.view_computers.tab_heading.Logon_Failure_Analyzer_for_user") + userName);
            } else if (reportId.equals(DBObjectUtil.getUVHValues("AUDReports", "AUDReports:audit_report_id:70004")) || reportId.equals(DBObjectUtil.getUVHValues("AUDReports", "AUDReports:audit_report_id:71004"))) {
                reportInputParams.put("tabDisplayName", rb.getString("adap.reports.view_computers.tab_heading.Extranet_Lockout_for") + userName);
            } else {
                reportInputParams.put("tabDisplayName", rb.getString("adap.reports.view_computers.tab_heading.Lockout_Analyzer_for_user") + userName);
            }
            // The analyzer params are modified in place; history tabs build their own params from
            // the request text.
            reportInputParams.put("showRefresh", true);
            reportInputParams.put("analyzer", true);
            reportInputParams.put("showHelp", true);
            ArrayList<HashMap<String, Object>> tabList = new ArrayList<HashMap<String, Object>>();
            HashMap<String, Object> tabMap = new HashMap<String, Object>();
            ArrayList<HashMap<String, Object>> tabList1 = new ArrayList<HashMap<String, Object>>();
            // Extranet reports skip the analyzer tab and the machine resolution in
            // getHistoryTabList.
            if (reportId.equals(DBObjectUtil.getUVHValues("AUDReports", "AUDReports:audit_report_id:70004")) || reportId.equals(DBObjectUtil.getUVHValues("AUDReports", "AUDReports:audit_report_id:71004"))) {
                // fl "b" is appended to each history tabId, matching the links getLockoutTableData
                // builds, e.g. tabId_ws_12b.
                tabList1 = getExtranetHistoryTabList(request, response, "b", false);
            } else if (columnAlias != null && columnAlias.equalsIgnoreCase("FAILURE_THRESHOLD")) {
                tabList1 = getHistoryTabList(request, response, "b", false);
            } else {
                tabMap.put("tabData", returnListMap);
                tabMap.put("tabInputParams", reportInputParams);
                tabList.add(tabMap);
                tabList1 = getHistoryTabList(request, response, "b", false);
            }
            // History tabs follow any analyzer tab in the reply list.
            for (int i = 0; i < tabList1.size(); i++) {
                tabList.add(tabList1.get(i));
            }
            HashMap<Object, Object> subReportListMap = new HashMap<Object, Object>();
            subReportListMap.put("subReportList", tabList);
            JsonResponse.getInstance().sendResponse(response, APIUtil.getInstance().mapToJSONString(new HashMap(subReportListMap)));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Returns one placeholder tab named Extranet with "Loading Data", empty rows and columns and
     * zero total, whose heading shows the one-day window before timeGenerated. Any failure is
     * printed and an empty list returned.
     */
    private ArrayList<HashMap<String, Object>> getExtranetHistoryTabList(HttpServletRequest request, HttpServletResponse response, String fl, boolean data) {
        AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle(request);
        HashMap<String, Object> inputParamsMap = null;
        ArrayList<HashMap<String, Object>> tabList = new ArrayList<HashMap<String, Object>>();
        try {
            JSONObject reportReqData = new JSONObject(request.getParameter("JSONString"));
            JSONObject reportInputParams = reportReqData.getJSONObject("inputParams");
            Long reportcvId = reportReqData.optLong("cvId");
            String domainName = reportReqData.optString("domainName");
            String timeGenerated = reportInputParams.optString("timeGenerated");
            HashMap<String, Object> inputParams = new HashMap<String, Object>();
            inputParams.put("domainName", domainName);
            Long reportId = reportReqData.getLong("reportId");
            String accountName = reportInputParams.optString("userName");
            StringBuilder nameBuilder = new StringBuilder();
            nameBuilder.append("'");
            nameBuilder.append(accountName);
            nameBuilder.append("'");
            JSONObject reportInputParams2 = null;
            // JSONString is parsed a second time so the tab params are a separate object from
            // reportInputParams.
            JSONObject reportReqData2 = new JSONObject(request.getParameter("JSONString"));
            reportInputParams2 = reportReqData2.getJSONObject("inputParams");
            String name = "Extranet";
            HashMap<String, Object> tabMap = new HashMap<String, Object>();
            ArrayList<HashMap<String, Object>> columnList = new ArrayList<HashMap<String, Object>>();
            ArrayList<String> reportsList = new ArrayList<String>();
            // Range: one day before the event up to four minutes after it
            Long startTime = Long.parseLong(timeGenerated) - 24 * 60 * 60L;
            inputParamsMap = ReportHandlerUtil.getInstance().getInputParamsValues(inputParams, domainName, reportId);
            inputParamsMap.put("TO", Long.valueOf(Long.parseLong(timeGenerated) + 4 * 60L).toString());
            inputParamsMap.put("FROM", startTime.toString());
            inputParamsMap.put("userName", nameBuilder.toString());
            // The tab always uses the column view resolved from this key, whatever cvId the
            // request sent.
            reportcvId = DBObjectUtil.getUVHValues("AUDCVConfig", "AUDCVConfig:cv_id:15057");
            int count = 0;
            reportInputParams2.put("emptyTableMessage", "Loading Data");
            reportInputParams2.put("cvId", reportcvId);
            // Tab ids combine "Extranet", the cvId and fl, e.g. tabId_Extranet_12b; tabIdh omits
            // fl.
            reportInputParams2.put("tabId", "tabId_" + name + "_" + reportcvId + fl);
            reportInputParams2.put("tabIdh", "#tabId_" + name + "_" + reportcvId);
            reportInputParams2.put("tabName", "tabName" + reportcvId);
            reportInputParams2.put("tabDisplayName", rb.getString("adap.reports.view_computers.tab_heading.Account_Logon"));
            reportInputParams2.put("totalCount", count);
            reportInputParams2.put("domainName", domainName);
            Date FROM = new Date(startTime * 1000L);
            Date TO = new Date(Long.parseLong(timeGenerated) * 1000L);
            String headingString = rb.handleGetObject("adap.Reports.AuditReports.From_Time_To_Time", new String[]{TimeUtil.getSimpleDateFormat(FROM), TimeUtil.getSimpleDateFormat(TO)});
            reportInputParams2.put("filterText", headingString);
            reportInputParams2.put("hideFilterTextClose", true);
            tabMap.put("tabInputParams", reportInputParams2);
            HashMap<String, Object> tableData = new HashMap<String, Object>();
            tableData.put("tableDataList", reportsList);
            tableData.put("tableColumnList", columnList);
            tabMap.put("tabData", tableData);
            tabList.add(tabMap);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return tabList;
    }

    /**
     * Replies with the lockout analyzer table for a caller machine. It resolves the computer; for
     * a known Windows machine with retry false it loads saved results for uniqueId and reportId.
     * Otherwise it returns no rows and offers the session's domains to pick from.
     */
    public void getLockoutDetails(HttpServletRequest request, HttpServletResponse response) throws Exception {
        try {
            AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle(request);
            JSONObject reportReqData = new JSONObject(request.getParameter("JSONString"));
            JSONObject reportInputParams = null;
            reportInputParams = reportReqData.getJSONObject("inputParams");
            String uniqueId = reportInputParams.optString("uniqueId");
            String reportId = reportReqData.optString("reportId");
            String computerName = reportInputParams.optString("computerName");

            String domainName = reportReqData.optString("domainName");
            String machineDomainName = reportReqData.optString("machineDomainName", domainName);
            JSONArray domainList = new JSONArray();
            String userName = reportInputParams.optString("userName");
            // retry and showConfiguredDomainsList must be present booleans; getBoolean throws
            // otherwise and no reply is written.
            Boolean retry = reportInputParams.getBoolean("retry");
            Boolean showConfiguredDomainsList = reportInputParams.getBoolean("showConfiguredDomainsList");
            Boolean manualFetch = reportInputParams.optBoolean("manualFetch", false);
            boolean flag = false;
            // If callerMachineName is empty.
            if (computerName.equalsIgnoreCase("-")) {
                // A caller machine of "-" goes straight to the domain picker with the
                // not-part-of-domain message.
                showConfiguredDomainsList = true;
                reportInputParams.put("emptyTableMessage", rb.getString("adap.HistoryDetails.not_part_of_any_configured_domain") + "(" + rb.getString("adap.AUDColumnConfiguration.displayname.Caller_Machine_Name") + ": " + computerName + ")");
            }
            // The lookup runs only when the picker isn't already requested.
            if (!showConfiguredDomainsList) {
                // A name of only digits and dots is treated as an IP address and replaced by its
                // resolved host name.
                if (computerName.matches("[0-9.]*")) {
                    Row r = new Row("AUDLogonInfo");
                    r.set("SOURCE", "-");
                    computerName = FileAuditIpResolverUtil.getHostNameforIP(computerName, r, false);
                }
                // Lookup widens in stages: NAME or DNS_NAME within the machine domain; then in any
                // domain unless manualFetch; then the part before the first dot as a bare NAME,
                // unless the name holds only backslashes, digits and dots.
                Criteria criteria1 = new Criteria(Column.getColumn("ADSMComputerGeneralDetails", "NAME"), computerName, 0);
                criteria1 = criteria1.or(new Criteria(Column.getColumn("ADSMComputerGeneralDetails", "DNS_NAME"), computerName, 0));
                Criteria criteria = criteria1.and(new Criteria(Column.getColumn("ADSMComputerGeneralDetails", "DOMAIN_NAME"), machineDomainName, 0));
                DataObject d = CommonUtil.getPersistence().get("ADSMComputerGeneralDetails", criteria);
                if (d.isEmpty() && !manualFetch) {
                    d = CommonUtil.getPersistence().get("ADSMComputerGeneralDetails", criteria1);
                    if (d.isEmpty()) {
                        if (!computerName.matches("[\\\\0-9.]*") && computerName.indexOf(".") != -1) {
                            computerName = computerName.substring(0, computerName.indexOf("."));
                            criteria1 = new Criteria(Column.getColumn("ADSMComputerGeneralDetails", "NAME"), computerName, 0);
                            d = CommonUtil.getPersistence().get("ADSMComputerGeneralDetails", criteria1);
                        }
                        if (d.isEmpty()) {
                            showConfiguredDomainsList = true;
                            reportInputParams.put("emptyTableMessage", rb.getString("adap.HistoryDetails.not_part_of_any_configured_domain") + "(" + rb.getString("adap.AUDColumnConfiguration.displayname.Caller_Machine_Name") + ": " + computerName + ")");
                        }
                    }
                }
                if (!d.isEmpty()) {
                    // If a record is found, take the computer name, DNS name and domain name from the DB
                    Row row = d.getFirstRow("ADSMComputerGeneralDetails");
                    // The found row's domain, DNS name and name replace the request's values in
                    // the params and in the locals.
                    reportInputParams.put("machineDomainName", (String) row.get("DOMAIN_NAME"));
                    reportInputParams.put("computerDNSName", (String) row.get("DNS_NAME"));

                    computerName = (String) row.get("NAME");
                    machineDomainName = (String) row.get("DOMAIN_NAME");
                    reportInputParams.put("computerName", computerName);
                    String os = (String) row.get("OPERATING_SYSTEM");

                    // A missing or non-Windows OS shows the not-Windows message, forces the picker
                    // and turns off stored results.
                    if (os == null || !os.toLowerCase().contains("windows")) {
                        reportInputParams.put("emptyTableMessage", rb.getString("adap.LockoutDetails.Not_windows_os") + "(" + rb.getString("adap.AUDColumnConfiguration.displayname.Caller_Machine_Name") + ": " + computerName + ")");
                        retry = true;
                        flag = true;
                        showConfiguredDomainsList = true;
                    }
                } else {
                    // With no row, the picker is shown with the not-part-of-domain message naming
                    // the machine.
                    showConfiguredDomainsList = true;
                    reportInputParams.put("emptyTableMessage", rb.getString("adap.HistoryDetails.not_part_of_any_configured_domain") + "(" + rb.getString("adap.AUDColumnConfiguration.displayname.Caller_Machine_Name") + ": " + computerName + ")");
                }
            }
            // flag true means no rows are built and retry true means stored results aren't read;
            // both follow from showing the picker.
            if (showConfiguredDomainsList) {
                retry = true;
                flag = true;
                HttpSession session = request.getSession();
                // The session must hold an ADAP_AUTH_OBJ attribute; its domain list becomes
                // name/value picker entries.
                ADAPAuthObject authObject = (ADAPAuthObject) session.getAttribute("ADAP_AUTH_OBJ");
                ArrayList domains = authObject.getDomainsList();
                for (int i = 0; i < domains.size(); i++) {
                    JSONObject domainObject = new JSONObject();
                    domainObject.put("name", domains.get(i));
                    domainObject.put("value", domains.get(i));
                    domainList.put(domainObject);
                }
            }
            HashMap<String, String> map = null;
            // getFromDBEmber returns stored results keyed by component; with retry the map is
            // empty.
            if (!retry) {
                map = AccountLockoutUtil.getInstance().getFromDBEmber(uniqueId, reportId);
            } else {
                map = new HashMap<String, String>();
            }
            String uvhString = "AUDCVConfig:cv_id:15037";
            Long cvId = DBObjectUtil.getUVHValues("AUDCVConfig", uvhString);
            Criteria crit = new Criteria(Column.getColumn("AUDTableViewConfig", "CV_ID"), cvId, 0);
            DataObject dob = CommonUtil.getPersistence().get("AUDTableViewConfig", crit);
            HashMap<String, String> tableDetails = new HashMap<String, String>();
            if (!dob.isEmpty()) {
                Row r = dob.getFirstRow("AUDTableViewConfig");
                List<String> al = r.getColumns();

                for (int i = 0; i < al.size(); i++) {
                    String key = String.valueOf(al.get(i));
                    String value = String.valueOf(r.get(al.get(i)));
                    tableDetails.put(key, value);
                }
            }

            ArrayList<HashMap<String, Object>> tableAllColumnList = ReportUtil.getInstance().getVisibleColumnList(cvId, true, true, true, null, null, rb);
            ArrayList<HashMap<String, Object>> reportList = new ArrayList<HashMap<String, Object>>();
            // With flag false, getLockoutTableData shows stored results or, for an empty map, one
            // fetching row per component.
            if (!flag) {
                reportList = getLockoutTableData(map, tableAllColumnList, computerName, rb);
            }
            HashMap<String, Object> returnListMap = new HashMap<String, Object>();
            returnListMap.put("tableDataList", reportList);
            returnListMap.put("tableColumnList", tableAllColumnList);
            reportInputParams.put("cvId", 1);
            reportInputParams.put("tabId", "tabId_1");
            reportInputParams.put("tabIdh", "#tabId_1");
            reportInputParams.put("tabName", "tabName_1");
            // reportId must parse as a long here; the heading marks the logon-failure analyzer
            // when it matches that report id.
            if (Long.valueOf(Long.parseLong(reportId)).equals(DBObjectUtil.getUVHValues("AUDReports", "AUDReports:audit_report_id:57"))) {
                reportInputParams.put("tabDisplayName", rb.getString("adap.reports.view_computers.tab_heading.Logon_Failure_Analyzer_for_user") + userName);
            } else {
                reportInputParams.put("tabDisplayName", rb.getString("adap.reports.view_computers.tab_heading.Lockout_Analyzer_for_user") + userName);
            }
            reportInputParams.put("showRefresh", true);
            // The picker flag, machine name, domain list and selected domain are sent every time,
            // even when no picker is shown.
            reportInputParams.put("showConfiguredDomainsList", showConfiguredDomainsList);
            reportInputParams.put("callerMachineName", computerName);
            reportInputParams.put("domainsList", domainList);
            reportInputParams.put("selectedDomain", machineDomainName);
            reportInputParams.put("analyzer", true);
            reportInputParams.put("showHelp", true);
            ArrayList<HashMap<String, Object>> tabList = new ArrayList<HashMap<String, Object>>();
            HashMap<String, Object> tabMap = new HashMap<String, Object>();
            tabMap.put("tabData", returnListMap);
            tabMap.put("tabInputParams", reportInputParams);
            // dataIsEmpty is true only for a resolved machine without stored results, the case
            // whose rows are the fetching placeholders.
            if (map.isEmpty() && !flag) {
                tabMap.put("dataIsEmpty", true);
            } else {
                tabMap.put("dataIsEmpty", false);
            }
            // The tab map itself is the reply, not wrapped in a sub-report list.
            JsonResponse.getInstance().sendResponse(response, APIUtil.getInstance().mapToJSONString(new HashMap(tabMap)));

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Builds one analyzer row per component with COMPONENT_NAME, COMPUTER_NAME and RESULTS cells
     * in column order. With stored results it makes one row per map entry and takes component i
     * from AccountLockoutUtil.COMPONENT_NAME by position, looking up its result by that name.
     * Without results it makes one "Fetching data" row per COMPONENT_NAME entry. Errors return the
     * rows built so far.
     */
    public ArrayList<HashMap<String, Object>> getLockoutTableData(HashMap<String, String> map, ArrayList<HashMap<String, Object>> tableAllColumnList, String computerName, AdventNetResourceBundle rb) throws Exception {
        ArrayList<HashMap<String, Object>> rowList = new ArrayList<HashMap<String, Object>>();
        try {
            if (!map.isEmpty()) {
                int i = 0;
                Iterator itr = map.keySet().iterator();
                while (itr.hasNext()) {
                    ArrayList<HashMap<String, Object>> colList = new ArrayList<HashMap<String, Object>>();
                    HashMap<String, Object> rowMap = new HashMap<String, Object>();
                    String key = (String) itr.next();
                    // The map's keys only drive the row count; the component and its result come
                    // from COMPONENT_NAME at index i.
                    String componentName = AccountLockoutUtil.COMPONENT_NAME[i];
                    String dataList = map.get(componentName);
                    for (int j = 0; j < tableAllColumnList.size(); j++) {
                        HashMap<String, Object> columnMap = new HashMap<String, Object>();
                        HashMap<String, Object> colConfigMap = tableAllColumnList.get(j);
                        //setting row details based on their column alias names.
                        if (colConfigMap.get("columnalias").equals("COMPONENT_NAME")) {
                            // The component label is localized, and ANALYZE_NAME at the same index
                            // goes into analyzeName.
                            String rowValue = rb.getString(AccountLockoutUtil.COMPONENT_NAME[i]);
                            columnMap.put("isData", true);
                            columnMap.put("visible", true);
                            columnMap.put("columnValue", rowValue);
                            columnMap.put("escapehtml", true);
                            columnMap.put("analyzeName", AccountLockoutUtil.ANALYZE_NAME[i]);
                            columnMap.put("columnalias", colConfigMap.get("columnalias"));
                            columnMap.put(colConfigMap.get("columnalias").toString(), rowValue);
                        } else if (colConfigMap.get("columnalias").equals("COMPUTER_NAME")) {
                            // Every row shows the caller machine name passed in.
                            columnMap.put("isData", true);
                            columnMap.put("visible", true);
                            columnMap.put("columnValue", computerName);
                            columnMap.put("escapehtml", true);
                            columnMap.put("columnalias", colConfigMap.get("columnalias"));
                            columnMap.put(colConfigMap.get("columnalias").toString(), computerName);
                        } else if (colConfigMap.get("columnalias").equals("RESULTS")) {
                            // RESULTS becomes a switchTab link for the applications component
                            // always, and for owa when its result contains neither the
                            // nothing-found text nor "error" in any case. applications links to
                            // the ws history tab and owa to the sync tab, both ending in "b".
                            if (componentName.equalsIgnoreCase("adap.audLockoutExaminer.applications") || (componentName.equalsIgnoreCase("adap.audLockoutExaminer.owa") && !(dataList.contains(rb.getString("adap.AccountLockoutUtil.Nothing_found")) || dataList.toLowerCase().contains("error")))) {
                                columnMap.put("isLink", true);
                                columnMap.put("linkText", rb.getString("adap.common.text.policy_update_link.click_here"));
                                columnMap.put("actionName", "switchTab");
                                Long reportcvId = DBObjectUtil.getUVHValues("AUDCVConfig", "AUDCVConfig:cv_id:30003");
                                columnMap.put("columnValue", "");
                                String link = "tabId_sync_" + reportcvId.toString() + "b";

                                if (componentName.equalsIgnoreCase("adap.audLockoutExaminer.applications")) {
                                    reportcvId = DBObjectUtil.getUVHValues("AUDCVConfig", "AUDCVConfig:cv_id:30000");
                                    link = "tabId_ws_" + reportcvId.toString() + "b";
                                }
                                columnMap.put("link", link);
                            } else {
                                columnMap.put("isData", true);
                                columnMap.put("columnValue", dataList);
                                // Plain results containing nothing-found or "error" get isRefresh.
                                if (dataList.contains(rb.getString("adap.AccountLockoutUtil.Nothing_found")) || dataList.toLowerCase().contains("error")) {
                                    columnMap.put("isRefresh", true);
                                }
                            }
                            columnMap.put("visible", true);
                            columnMap.put("columnalias", colConfigMap.get("columnalias"));
                            columnMap.put(colConfigMap.get("columnalias").toString(), dataList);
                        }
                        colList.add(columnMap);
                    }
                    i++;
                    rowMap.put("columnValues", colList);
                    rowList.add(rowMap);
                }
            } else {
                // Placeholder rows follow COMPONENT_NAME order with the same column handling,
                // except RESULTS shows the fetching text.
                for (int i = 0; i < AccountLockoutUtil.COMPONENT_NAME.length; i++) {
                    ArrayList<HashMap<String, Object>> colList = new ArrayList<HashMap<String, Object>>();
                    HashMap<String, Object> rowMap = new HashMap<String, Object>();
                    for (int j = 0; j < tableAllColumnList.size(); j++) {
                        HashMap<String, Object> columnMap = new HashMap<String, Object>();
                        HashMap<String, Object> colConfigMap = tableAllColumnList.get(j);
                        //setting row details based on their respective column alias names.
                        if (colConfigMap.get("columnalias").equals("COMPONENT_NAME")) {
                            String rowValue = rb.getString(AccountLockoutUtil.COMPONENT_NAME[i]);
                            columnMap.put("isData", true);
                            columnMap.put("visible", true);
                            columnMap.put("columnValue", rowValue);
                            columnMap.put("escapehtml", true);
                            columnMap.put("analyzeName", AccountLockoutUtil.ANALYZE_NAME[i]);
                            columnMap.put("columnalias", colConfigMap.get("columnalias"));
                            columnMap.put(colConfigMap.get("columnalias").toString(), rowValue);
                        } else if (colConfigMap.get("columnalias").equals("COMPUTER_NAME")) {
                            columnMap.put("isData", true);
                            columnMap.put("visible", true);
                            columnMap.put("columnValue", computerName);
                            columnMap.put("escapehtml", true);
                            columnMap.put("columnalias", colConfigMap.get("columnalias"));
                            columnMap.put(colConfigMap.get("columnalias").toString(), computerName);
                        } else if (colConfigMap.get("columnalias").equals("RESULTS")) {
                            columnMap.put("isData", true);
                            columnMap.put("visible", true);
                            columnMap.put("columnValue", "Fetching data");
                            columnMap.put("columnalias", colConfigMap.get("columnalias"));
                            columnMap.put(colConfigMap.get("columnalias").toString(), "Fetching Data");
                        }
                        colList.add(columnMap);
                    }
                    rowMap.put("columnValues", colList);
                    rowList.add(rowMap);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return rowList;
    }


    /**
     * Runs one analyzer component live for the user and computer, stores the result unless it
     * reports an error, and replies with the result text or a tab link plus the row index from the
     * request.
     */
    public void getLockoutDetailsFromNative(HttpServletRequest request, HttpServletResponse response) throws Exception {
        try {

            JSONObject reportReqData = new JSONObject(request.getParameter("JSONString"));
            final AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle(request);
            JSONObject reportInputParams = null;
            reportInputParams = reportReqData.getJSONObject("inputParams");
            final String uniqueId = reportInputParams.optString("uniqueId");
            final String computerName = reportInputParams.optString("computerName");
            final String userName = reportInputParams.optString("userName");
            final String domainName = reportReqData.optString("machineDomainName");
            final String analyzeName = reportInputParams.optString("analyzeName");
            final String reportId = reportReqData.optString("reportId");
            // The DNS name defaults to the computer name when the request has none.
            final String computerDNSName = reportInputParams.optString("computerDNSName", computerName);
            boolean isCAS = false;
            // The client-access check runs only for owa and activesync, since only those
            // components need the Exchange role.
            if (analyzeName.equalsIgnoreCase("owa") || analyzeName.equalsIgnoreCase("activesync")) {
                isCAS = this.isCASExchangeServer(computerName, computerDNSName, domainName);
            }
            // The component list is read live from ADHandler with the client-access flag.
            final HashMap resultMap = ADHandler.getComponentList(domainName, userName, computerName, analyzeName, isCAS);
            // getUIStringEmber turns the raw result into display text under "resultString".
            final HashMap map = AccountLockoutUtil.getInstance().getUIStringEmber(userName, domainName, resultMap, analyzeName);
            // Results carrying "errorMessage" aren't stored, so a later getLockoutDetails call
            // won't show them as saved data.
            if (!resultMap.containsKey("errorMessage")) {
                AccountLockoutUtil.getInstance().addInDBEmber(resultMap, userName, domainName, uniqueId, reportId);
            }
            final HashMap<Object, Object> subReportListMap = new HashMap<Object, Object>();
            subReportListMap.put("analyzeName", analyzeName);
            subReportListMap.put("analyzeValue", map.get("resultString"));
            // Same link rule as getLockoutTableData, keyed by analyzeName: applications always and
            // owa without nothing-found or error text get an empty value with a link to
            // tabId_ws_...b or tabId_sync_...b.
            if (analyzeName.equalsIgnoreCase("applications") || (analyzeName.equalsIgnoreCase("owa") && !((String) map.get("resultString")).contains(rb.getString("adap.AccountLockoutUtil.Nothing_found")) && !((String) map.get("resultString")).toLowerCase().contains("error"))) {
                subReportListMap.put("analyzeValue", "");
                subReportListMap.put("linkText", rb.getString("adap.common.text.policy_update_link.click_here"));
                subReportListMap.put("actionName", "switchTab");
                Long reportcvId = DBObjectUtil.getUVHValues("AUDCVConfig", "AUDCVConfig:cv_id:30003");
                String link = "tabId_sync_" + reportcvId.toString() + "b";
                if (analyzeName.equalsIgnoreCase("applications")) {
                    reportcvId = DBObjectUtil.getUVHValues("AUDCVConfig", "AUDCVConfig:cv_id:30000");
                    link = "tabId_ws_" + reportcvId.toString() + "b";
                }
                subReportListMap.put("link", link);
            }
            // The request's "index" is echoed back unchanged; get throws when it is absent.
            subReportListMap.put("index", reportInputParams.get("index"));
            JsonResponse.getInstance().sendResponse(response, APIUtil.getInstance().mapToJSONString(new HashMap<>(subReportListMap)));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Reads userName and sourceName from inputParams, calls getSubReportList with them, and always
     * replies with an empty map.
     */
    public void getLogonDuration(HttpServletRequest request, HttpServletResponse response) {
        try {
            ResourceBundleMgr.getInstance().getBundle(request);
            JSONObject reportReqData = new JSONObject(request.getParameter("JSONString"));
            JSONObject jsnObject = reportReqData.getJSONObject("inputParams");
            String userName = "";
            String sourceName = "";
            // Keys match ignoring case; if several keys differ only in case, the last one iterated
            // wins.
            for (Iterator it = jsnObject.keys(); it.hasNext(); ) {
                String key = (String) it.next();
                if (key.equalsIgnoreCase("userName")) {
                    userName = jsnObject.get(key).toString();
                    continue;
                }
                if (key.equalsIgnoreCase("sourceName")) {
                    sourceName = jsnObject.get(key).toString();
                }
            }
            UserActivityUtil.getInstance().getSubReportList(userName, sourceName);
            final HashMap<String, Object> returnListMap = new HashMap<String, Object>();
            JsonResponse.getInstance().sendResponse(response, APIUtil.getInstance().mapToJSONString(new HashMap<>(returnListMap)));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Builds the lock and unlock sub-report for a user and source: each map from getSubReportList
     * becomes one row of four cells, LOCKTIME, UNLOCKTIME, DURATION and STATUS in that order.
     */
    public void getLogonSubReports(HttpServletRequest request, HttpServletResponse response) {
        try {
            String userName = "";
            String sourceName = "";
            final AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle(request);
            JSONObject reportReqData = new JSONObject(request.getParameter("JSONString"));
            JSONObject jsnObject = reportReqData.getJSONObject("inputParams");
            for (Iterator it = jsnObject.keys(); it.hasNext(); ) {
                String key = (String) it.next();
                if (key.equalsIgnoreCase("userName")) {
                    userName = jsnObject.get(key).toString();
                    continue;
                }
                if (key.equalsIgnoreCase("sourceName")) {
                    sourceName = jsnObject.get(key).toString();
                }
            }
            final ArrayList<HashMap> list = UserActivityUtil.getInstance().getSubReportList(userName, sourceName);
            final ArrayList<HashMap> rowList = new ArrayList<HashMap>();
            // Cell order is fixed by this array; a missing key gives a null cell value.
            final String[] columnKey = {"LOCKTIME", "UNLOCKTIME", "DURATION", "STATUS"};
            for (HashMap rowMap : list) {
                // A shallow copy of each map is read, leaving the returned list's maps untouched.
                HashMap cloneRowMap = (HashMap) rowMap.clone();
                final HashMap columnValsMap = new HashMap();
                final ArrayList rowValList = new ArrayList();
                for (final String keyName : columnKey) {
                    final HashMap rowValMap = new HashMap();
                    final Object columnValue = cloneRowMap.get(keyName);
                    rowValMap.put("columnValue", columnValue);
                    rowValMap.put("escapehtml", true);
                    rowValMap.put("isData", true);
                    rowValMap.put("visible", true);
                    rowValMap.put("columnalias", keyName);
                    rowValList.add(rowValMap);
                }
                columnValsMap.put("columnValues", rowValList);
                rowList.add(columnValsMap);
            }
            // The column view and tab ids are set on the request's inputParams object, which
            // becomes the tab params.
            final Long cvId = DBObjectUtil.getUVHValues("AUDCVConfig", "AUDCVConfig:cv_id:15052");
            final ArrayList<HashMap<String, Object>> columnList = ReportUtil.getInstance().getVisibleColumnList(cvId, Boolean.valueOf(true), true, true, null, null, rb);
            jsnObject.put("cvId", cvId);
            jsnObject.put("tabId", "tabId_" + cvId);
            jsnObject.put("tabIdh", "#tabId_" + cvId);
            jsnObject.put("tabName", "tabName_" + cvId);
            jsnObject.put("tabDisplayName", rb.getString("adap.AUDReports.title.User_Active_Idle_Time"));

            ArrayList<HashMap<String, Object>> tabList = new ArrayList<HashMap<String, Object>>();
            HashMap<String, Object> tabMap = new HashMap<String, Object>();
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("tableDataList", rowList);
            map.put("tableColumnList", columnList);
            tabMap.put("tabData", map);
            tabMap.put("tabInputParams", jsnObject);
            tabList.add(tabMap);

            HashMap<String, Object> subReportListMap = new HashMap<String, Object>();
            subReportListMap.put("subReportList", tabList);

            JsonResponse.getInstance().sendResponse(response, APIUtil.getInstance().mapToJSONString(new HashMap<>(subReportListMap)));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Builds one day's active-hours table: each row's active in/out times come from the row
     * itself, while its idle cells describe the gap up to the next row's in-time. Requires at
     * least one row, since the first is removed from the copy.
     */
    public void getActiveHoursSubReports(HttpServletRequest request, HttpServletResponse response) {
        try {
            String dayString = "";
            String userName = "";
            String sourceName = "";
            String domainName = "";
            String totalHours = "0";
            String firstcolVal = "";
            final AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle(request);
            JSONObject reportReqData = new JSONObject(request.getParameter("JSONString"));
            JSONObject jsnObject = reportReqData.getJSONObject("inputParams");
            // Only dayString, userName and sourceName are read, case-insensitively; the names are
            // sanitized as they are read.
            for (Iterator it = jsnObject.keys(); it.hasNext(); ) {
                String key = (String) it.next();
                if (key.equalsIgnoreCase("dayString")) {
                    dayString = jsnObject.get(key).toString();
                    continue;
                }
                if (key.equalsIgnoreCase("userName")) {
                    userName = jsnObject.get(key).toString();
                    userName = CommonUtil.sanitizeInput(userName);
                    continue;
                }
                if (key.equalsIgnoreCase("sourceName")) {
                    sourceName = jsnObject.get(key).toString();
                    sourceName = CommonUtil.sanitizeInput(sourceName);
                }
            }
            domainName = reportReqData.optString("domainName");
            final Long cvId = DBObjectUtil.getUVHValues("AUDCVConfig", "AUDCVConfig:cv_id:15101");
            // The domain's flat name comes from DOMAIN_FLAT_NAME of the first configuration row,
            // else the DNS name is used.
            final DataObject domainDO = DomainHandler.getDomainDetailsDO(domainName);
            String domainFlatName = domainName;
            if (!domainDO.isEmpty()) {
                final Row row = domainDO.getFirstRow("ADSMDomainConfiguration");
                domainFlatName = row.get("DOMAIN_FLAT_NAME").toString();
            }
            // These keys are the parameters UWHCrunchUtil.getRowList receives for the view;
            // "machinName" is spelled as the key expected there.
            final HashMap paramsMap = new HashMap();
            paramsMap.put("domainDNSName", domainName);
            paramsMap.put("domainFlatName", domainFlatName);
            paramsMap.put("objectClass", "user");
            paramsMap.put("FROMDATEVALUE", dayString);
            paramsMap.put("userName", userName);
            paramsMap.put("machinName", sourceName);
            // i counts rows as they are emitted and indexes the shifted copy, so cloneList.get(i)
            // is the row after row i.
            Integer i = 0;
            Integer fromIdle = 0;
            Integer toIdle = 0;
            final ArrayList<ArrayList<HashMap>> list = UWHCrunchUtil.getInstance().getRowList(cvId, paramsMap);
            final ArrayList<HashMap> rowList = new ArrayList<HashMap>();
            @SuppressWarnings("unchecked")
            ArrayList<ArrayList<HashMap>> cloneList = (ArrayList) list.clone();
            // Removing the first element shifts the shallow copy by one, pairing each row with its
            // successor.
            final ArrayList<HashMap> removeList = cloneList.remove(0);
            for (final ArrayList<HashMap> subList : list) {
                HashMap columnValsMap = new HashMap<Object, Object>();
                final ArrayList rowValList = new ArrayList();
                final HashMap bgMapVal = new HashMap();
                // Background columns aren't shown; their remarks are gathered by alias and
                // appended to the in and out times.
                for (final HashMap bgColMap : subList) {
                    final HashMap bgCloneRMap = (HashMap) bgColMap.clone();
                    if ((Boolean) bgCloneRMap.get("BGCOLUMN")) {
                        bgMapVal.put(bgCloneRMap.get("COLUMNALIAS"), UserActivityUtil.getInstance().getRemark((bgCloneRMap.get("COLUMN_VALUE") != null) ? bgCloneRMap.get("COLUMN_VALUE").toString() : ""));
                    }
                }
                Object idleVal = "0";
                Object idleValStr = "";
                // The last row has no successor, so its idle value stays "0" and its idle text
                // empty.
                if (cloneList.size() != i) {
                    // From the next row: INTIME1 gives the idle start value, INTIME the shown
                    // time, and EXTRA_COLUMN1 a remark appended to that time.
                    final ArrayList<HashMap> cloneSubList = cloneList.get(i);
                    for (final HashMap cloneColMap : cloneSubList) {
                        if (cloneColMap.get("COLUMNALIAS").toString().equalsIgnoreCase("INTIME1")) {
                            idleVal = cloneColMap.get("COLUMN_VALUE");
                        } else if (cloneColMap.get("COLUMNALIAS").toString().equalsIgnoreCase("INTIME")) {
                            idleValStr = cloneColMap.get("COLUMN_VALUE");
                        } else {
                            if (!cloneColMap.get("COLUMNALIAS").toString().equalsIgnoreCase("EXTRA_COLUMN1")) {
                                continue;
                            }
                            idleValStr = idleValStr + " " + UserActivityUtil.getInstance().getRemark(cloneColMap.get("COLUMN_VALUE").toString());
                        }
                    }
                }
                // Per-row idle values are reset so a row never inherits its predecessor's numbers.
                fromIdle = 0;
                toIdle = 0;
                Object idleInTime = "";
                Object idleOutTime = "";
                // Visible columns are handled in list order, so OUTTIME must come before OUTTIME1
                // and the idle columns before TOTALHOURS1.
                for (final HashMap colMap : subList) {
                    final HashMap cloneRowMap = (HashMap) colMap.clone();
                    if (!(Boolean) cloneRowMap.get("BGCOLUMN")) {
                        HashMap rowValMap = new HashMap();
                        Object columnValue = cloneRowMap.get("COLUMN_VALUE");
                        // In and out times get the remarks from this row's EXTRA_COLUMN1 and
                        // EXTRA_COLUMN2; the out time is kept as the idle start shown in OUTTIME1.
                        if (cloneRowMap.get("COLUMNALIAS").toString().equalsIgnoreCase("INTIME")) {
                            columnValue = columnValue + " " + bgMapVal.get("EXTRA_COLUMN1");
                        } else if (cloneRowMap.get("COLUMNALIAS").toString().equalsIgnoreCase("OUTTIME")) {
                            columnValue = columnValue + " " + bgMapVal.get("EXTRA_COLUMN2");
                            idleInTime = columnValue;
                        } else if (cloneRowMap.get("COLUMNALIAS").toString().equalsIgnoreCase("INTIME1")) {
                            fromIdle = new Integer(idleVal.toString());
                            columnValue = ((fromIdle == 0) ? "" : idleValStr);
                        } else if (cloneRowMap.get("COLUMNALIAS").toString().equalsIgnoreCase("OUTTIME1")) {
                            toIdle = new Integer(columnValue.toString());
                            columnValue = ((i == list.size() - 1) ? "" : idleInTime);
                        } else if (cloneRowMap.get("COLUMNALIAS").toString().equalsIgnoreCase("TOTALHOURS1")) {
                            columnValue = ((fromIdle == 0) ? "" : TimeUtil.getIdleDuration(new Long(fromIdle - toIdle)));
                            rowValMap.put("colClass", "text-danger");
                        } else if (cloneRowMap.get("COLUMNALIAS").toString().equalsIgnoreCase("TOTALHOURS")) {
                            rowValMap.put("colClass", "text-primary");
                        }
                        rowValMap.put("columnValue", columnValue);
                        rowValMap.put("escapehtml", true);
                        rowValMap.put("isData", true);
                        rowValMap.put("visible", true);
                        rowValMap.put("columnalias", "COLUMNALIAS");
                        rowValList.add(rowValMap);
                    }
                }
                // i advances once per row, keeping cloneList.get(i) on the following row.
                ++i;
                columnValsMap.put("columnValues", rowValList);
                rowList.add(columnValsMap);
            }
            final ArrayList<HashMap<String, Object>> columnList = ReportUtil.getInstance().getVisibleColumnList(cvId, Boolean.valueOf(true), true, true, null, null, rb);
            jsnObject.put("cvId", cvId);
            jsnObject.put("tabId", "tabId_" + cvId);
            jsnObject.put("tabIdh", "#tabId_" + cvId);
            jsnObject.put("tabName", "tabName_" + cvId);
            // The tab title is the day text derived from dayString by TimeUtil.
            jsnObject.put("tabDisplayName", TimeUtil.getDayValue(dayString));

            ArrayList<HashMap<String, Object>> tabList = new ArrayList<HashMap<String, Object>>();
            HashMap<String, Object> tabMap = new HashMap<String, Object>();
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("tableDataList", rowList);
            map.put("tableColumnList", columnList);
            tabMap.put("tabData", map);
            tabMap.put("tabInputParams", jsnObject);
            tabList.add(tabMap);

            HashMap<String, Object> subReportListMap = new HashMap<String, Object>();
            subReportListMap.put("subReportList", tabList);

            JsonResponse.getInstance().sendResponse(response, APIUtil.getInstance().mapToJSONString(new HashMap<>(subReportListMap)));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Replies with one certificate-services sub-report chosen by action: "managerPermission"
     * (exact case) reads manager permissions, "CT-Changes" template changes,
     * "Certificate-Template" or "Request-Attribute" property name/value pairs, and anything else
     * permission changes. Each action uses its own column view.
     */
    public void getCertificateSubReports(HttpServletRequest request, HttpServletResponse response) {
        try {
            AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle(request);
            JSONObject reportReqData = new JSONObject(request.getParameter("JSONString"));
            JSONObject reportInputParams = reportReqData.getJSONObject("inputParams");
            final String action = reportInputParams.optString("action");
            String subReportValue = null;
            String uvhString;
            // managerPermission is compared case-sensitively, the other actions ignoring case.
            if (action.equals("managerPermission")) {
                uvhString = "AUDCVConfig:cv_id:55158";
            } else if (action.equalsIgnoreCase("CT-Changes")) {
                uvhString = "AUDCVConfig:cv_id:55159";
            } else if (action.equalsIgnoreCase("Certificate-Template") || action.equalsIgnoreCase("Request-Attribute")) {
                uvhString = "AUDCVConfig:cv_id:55160";
            } else {
                uvhString = "AUDCVConfig:cv_id:55161";
            }
            // The cvId also forms the tab ids, e.g. tabId_12.
            Long cvId = DBObjectUtil.getUVHValues("AUDCVConfig", uvhString);
            if (reportInputParams.has("value")) {
                subReportValue = reportInputParams.optString("value");
            }
            ArrayList<HashMap<String, Object>> tableAllColumnList = ReportUtil.getInstance().getVisibleColumnList(cvId, Boolean.valueOf(true), true, true, null, null, rb);
            // A missing value becomes "" before the readers see it.
            subReportValue = ((subReportValue == null) ? "" : subReportValue);
            ArrayList<HashMap<String, Object>> reportList;
            // The reader mirrors the view choice above, so rows and columns come from the same
            // action.
            if (action.equals("managerPermission")) {
                reportList = ReportUtil.getInstance().getManagerPermission(subReportValue, tableAllColumnList);
            } else if (action.equalsIgnoreCase("CT-Changes")) {
                reportList = ReportUtil.getInstance().getCertificateChangesList(subReportValue, tableAllColumnList);
            } else if (action.equalsIgnoreCase("Certificate-Template") || action.equalsIgnoreCase("Request-Attribute")) {
                reportList = ReportUtil.getInstance().getPropertyNameValueList(subReportValue, tableAllColumnList);
            } else {
                reportList = ReportUtil.getInstance().getPermissionChangesListNew(subReportValue, tableAllColumnList);
            }
            // An empty list shows the no-objects message.
            if (reportList.size() == 0) {
                reportInputParams.put("emptyTableMessage", rb.getString("adap_common.no_ad_objects_available"));
            }
            HashMap<String, Object> returnListMap = new HashMap<String, Object>();
            returnListMap.put("tableDataList", reportList);
            returnListMap.put("tableColumnList", tableAllColumnList);
            reportInputParams.put("cvId", cvId);
            reportInputParams.put("tabId", "tabId_" + cvId);
            reportInputParams.put("tabIdh", "#tabId_" + cvId);
            reportInputParams.put("tabName", "tabName_" + cvId);
            // managerPermission and any unknown action share the permission-changes heading.
            if (action.equalsIgnoreCase("CT-Changes")) {
                reportInputParams.put("tabDisplayName", rb.getString("adap.CertificateServiceTransformer.text.template_changes"));
            } else if (action.equalsIgnoreCase("Certificate-Template")) {
                reportInputParams.put("tabDisplayName", rb.getString("adap.CertificateServiceTransformer.text.certificate_template_attributes"));
            } else if (action.equalsIgnoreCase("Request-Attribute")) {
                reportInputParams.put("tabDisplayName", rb.getString("adap.CertificateServiceTransformer.text.request_attributes"));
            } else {
                reportInputParams.put("tabDisplayName", rb.getString("adap.ADAPUserRoleActions.action_name.Permission_Changes"));
            }
            ArrayList<HashMap<String, Object>> tabList = new ArrayList<HashMap<String, Object>>();
            HashMap<String, Object> tabMap = new HashMap<String, Object>();
            tabMap.put("tabData", returnListMap);
            tabMap.put("tabInputParams", reportInputParams);
            tabList.add(tabMap);
            HashMap<String, Object> subReportListMap = new HashMap<String, Object>();
            subReportListMap.put("subReportList", tabList);
            JsonResponse.getInstance().sendResponse(response, APIUtil.getInstance().mapToJSONString(new HashMap<>(subReportListMap)));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
