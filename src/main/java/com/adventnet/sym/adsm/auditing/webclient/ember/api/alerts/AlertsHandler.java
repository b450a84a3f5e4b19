/*
 * Serves the servlet requests behind the alert screens: listing alerts with per-severity counts,
 * the home-page summary, the details of one alert, clearing and deleting alerts, and sending an
 * alert mail. Most handlers parse a JSON request parameter, call AlertAPI and related server
 * classes, build one JSONObject and write it through JsonResponse; exceptions are printed and
 * whatever was built is still sent. getAlertParams turns a listing request into paging, a time
 * range, filters, a total count and a row query, and getAlertData calls it first and then strips
 * its internal keys before replying. The session's ADAP_AUTH_OBJ supplies the delegated domain,
 * which narrows queries and, through checkDomainAccess, gates clear and delete. Views, clears and
 * deletes are recorded as audit entries through TDHandler.
 */
package com.adventnet.sym.adsm.auditing.webclient.ember.api.alerts;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.auditing.server.alert.actions.AlertEmail;
import com.adventnet.sym.adsm.auditing.server.alert.client.AlertAPI;
import com.adventnet.sym.adsm.auditing.server.alert.profilecache.AlertProfileManager;
import com.adventnet.sym.adsm.auditing.server.analytics.AnalyticsServerHandler;
import com.adventnet.sym.adsm.auditing.server.cloudaudit.CDSAccountsAPI;
import com.adventnet.sym.adsm.auditing.server.gpo.GPSettingsHandler;
import com.adventnet.sym.adsm.auditing.server.printAudit.PrintHandler;
import com.adventnet.sym.adsm.auditing.server.reports.AUDCustomViewAPI;
import com.adventnet.sym.adsm.auditing.server.reports.ReportUtil;
import com.adventnet.sym.adsm.auditing.webclient.ember.api.authorization.AuthorizationHandler;
import com.adventnet.sym.adsm.auditing.webclient.ember.api.common.EmberTableConfig;
import com.adventnet.sym.adsm.auditing.webclient.ember.api.report.ReportHandlerUtil;
import com.adventnet.sym.adsm.auditing.webclient.ember.api.util.JsonResponse;
import com.adventnet.sym.adsm.common.server.admin.TechnicianHandler;
import com.adventnet.sym.adsm.common.server.admin.authentication.ADAPAuthObject;
import com.adventnet.sym.adsm.common.server.admin.delegation.TDConstants;
import com.adventnet.sym.adsm.common.server.admin.delegation.TDHandler;
import com.adventnet.sym.adsm.common.server.db.util.DataObjectUtill;
import com.adventnet.sym.adsm.common.server.i18n.AdventNetResourceBundle;
import com.adventnet.sym.adsm.common.server.i18n.ResourceBundleMgr;
import com.adventnet.sym.adsm.common.server.sql.QueryUtil;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;
import com.adventnet.sym.adsm.common.server.util.EscapeUtil;
import com.adventnet.sym.adsm.common.server.util.JSONUtil;
import com.adventnet.sym.adsm.common.server.util.TimeUtil;
import com.calvodex.dataengine.controller.DE;
import com.calvodex.dataengine.controller.datarepository.DRQuery;
import com.calvodex.dataengine.controller.view.DEParams;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.joda.time.DateTime;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Every handler is static and no instance fields exist, so the singleton from getInstance carries
 * no state of its own.
 */
public class AlertsHandler
{
    //Variable
    private volatile static AlertsHandler instance = null;
    /**
     * Only clearAlerts and deleteAlerts write through this logger, each logging how many ids were
     * in its request.
     */
    private static Logger logger = Logger.getLogger(AlertsHandler.class.getName());
    
    //Method
    public static AlertsHandler getInstance()
    {
        // After the first creation this test fails on every call, so callers never take the lock
        // again.
        if (instance == null)
        {
            synchronized (AlertsHandler.class)
            {
                // Re-checked inside the lock because two threads can both pass the outer test;
                // only the first one to get the lock constructs, and the second sees the new
                // instance.
                if (instance == null)
                {
                    instance = new AlertsHandler();
                }
            }
        }
        return instance;
    }
    
    /**
     * Returns the details of one alert. The alert comes from AlertAPI.showAlertDetails, and its
     * first table name picks one of four layouts: print-queue properties, analytics properties,
     * GPO setting categories, or report rows, which appear either as key/value pairs or as a
     * threshold table of several events. The request's alertProfileId must equal the alert's own
     * profile id before anything is built.
     */
    public static void getAlertDetails(HttpServletRequest request, HttpServletResponse response) 
    {
        JSONObject ret = new JSONObject();
        try
        {
            AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle(request);
            // The whole request arrives as one JSON text in the JSONString parameter; if it is
            // absent or malformed the constructor throws and the catch below sends an empty
            // object.
            JSONObject reportReqData = new JSONObject(request.getParameter("JSONString"));
            // optLong yields 0 when the key is missing, so a request without alertId or
            // alertProfileId asks for id 0 rather than failing here.
            Long alert_id = reportReqData.optLong("alertId");
            Long alert_profile_id = reportReqData.optLong("alertProfileId");
            Long uid = null;
            // has() is used so that a missing uid stays null instead of becoming 0;
            // showAlertDetails is therefore told whether a single event was requested.
            if(reportReqData.has("uid")) {
                uid = reportReqData.optLong("uid");
            }
            // The returned map is read for uniqueId, monitorId, tableName, alertProfileId and, in
            // the report branch, reportID.
            HashMap<String, Object> detailsMap = AlertAPI.getInstance().showAlertDetails(alert_id, uid);
            Long uniqueId = (Long) detailsMap.get("uniqueId");
            Long monitorId = (Long) detailsMap.get("monitorId");
            // tableName holds a nested map: the first value of the outer map is another map whose
            // keys are the table names the alert's rows live in.
            HashMap tableMap = (HashMap) detailsMap.get("tableName");
            Long alertProfileId = (Long) detailsMap.get("alertProfileId");
            // A mismatch throws "Access Denied", which the catch at the end of this method only
            // prints, so the client receives an empty JSON object and not an error status.
            if(alertProfileId.compareTo(alert_profile_id) == 0) {
                //Continue
            } else {
                throw new Exception("Access Denied");
            }
            // Takes the first outer key in the HashMap's iteration order; the map's iteration
            // order decides which entry is read when there are several.
            String[] tables = (String[]) tableMap.keySet().toArray(new String[tableMap.size()]);
            HashMap map = (HashMap) tableMap.get(tables[0]);
            // tableList[0] is the primary table, and every branch below is chosen by comparing it
            // case-insensitively with known table names.
            String[] tableList = (String[]) map.keySet().toArray(new String[map.size()]);
            // The print-queue layout needs both a monitor id of 0 and the print-queue table; any
            // other monitor id falls through to the later branches.
            if (monitorId.longValue() == 0L && tableList[0].equalsIgnoreCase("AUDPrintjobsinqueue")){
                // Only the first Properties object of the returned rows is shown; each property
                // becomes one {rowKey,rowValue} pair, in the order Properties.propertyNames gives.
                ArrayList rowList = PrintHandler.getRows(uniqueId);
                Properties list = (Properties) rowList.get(0);
                JSONArray retArray = new JSONArray();
                Enumeration e = list.propertyNames();
                while (e.hasMoreElements()) {
                    String key = (String) e.nextElement();
                    JSONObject jo = new JSONObject();
                    jo.put("rowKey", key);
                    jo.put("rowValue", list.getProperty(key));
                    retArray.put(jo);
                }
                ret.put("alertDetailsArray",retArray);
                // The positional values must match TDConstants.AUDIT_COLUMNS in order: the session
                // CREDENTIAL, the localised audit text and the severity key for a viewed printer
                // alert among them.
                TDHandler.addAuditEntries(ReportUtil.formMap(TDConstants.AUDIT_COLUMNS,new Object[]{request.getSession().getAttribute("CREDENTIAL"),1,"Alerts",rb.getString("adap.ViewAlertsAction.audit_entry.Printers_Alert_Viewed"),4,8,"ADAPUserAuditSeverities.audit_name.Printer_Alert_Viewed","-"}));
            } else if (tableList[0].equalsIgnoreCase("AUDUnusualCountReport") || (tableList[0].equalsIgnoreCase("AUDUnusualTimeReport") ) || (tableList[0].equalsIgnoreCase("AUDUnusualResourceReport") )|| (tableList[0].equalsIgnoreCase("AUDPrivilegeEscalationMgmt") )){
                ArrayList rowList = AnalyticsServerHandler.getAlertRows(uniqueId, tableList[0], rb);
                Properties list = (Properties) rowList.get(0);
                JSONArray retArray = new JSONArray();
                Enumeration e = list.propertyNames();
                while (e.hasMoreElements()) {
                    String key = (String) e.nextElement();
                    JSONObject jo = new JSONObject();
                    jo.put("rowKey", key);
                    jo.put("rowValue", list.getProperty(key));
                    retArray.put(jo);
                }
                ret.put("alertDetailsArray",retArray);
            } else if (tableList[0].equalsIgnoreCase("AudGPOAuditInfo") ){
                JSONArray categories = new JSONArray();
                HashMap settingsMap = GPSettingsHandler.getSettingsChangeRow("UNIQUE_ID",uniqueId.toString());
                Set keySet = settingsMap.keySet();
                for (Object object : keySet) {
                    JSONObject category = new JSONObject();
                    category.put("name", object);
                    JSONArray rows = new JSONArray();
                    ArrayList settingsList = (ArrayList)settingsMap.get(object);
                    boolean isAdmTemplate = false;
                    // IS_ADM_TEMPLATE is read from the first setting only and applies to the whole
                    // category; an empty list leaves it false and yields a category with no rows.
                    if(!settingsList.isEmpty()){
                        HashMap detailMap = (HashMap)settingsList.get(0);
                        // The cast to boolean unboxes the stored value, so a setting map without
                        // IS_ADM_TEMPLATE would throw here and abort the whole response.
                        isAdmTemplate = (boolean)detailMap.get("IS_ADM_TEMPLATE");
                    }
                    if(isAdmTemplate){
                        category.put("IS_ADM_TEMPLATE",true);
                    }
                    for (int i = 0; i < settingsList.size(); i++) {
                        JSONObject row = new JSONObject();
                        HashMap detailValueMap = (HashMap)settingsList.get(i);
                        Integer changeType = (Integer)detailValueMap.get("CHANGE_TYPE");
                        row.put("SETTING_NAME",detailValueMap.get("SETTING_NAME"));
                        row.put("CHANGE_TYPE_TEXT",detailValueMap.get("CHANGE_TYPE_TEXT"));
                        row.put("SETTING_OLD_VALUE",detailValueMap.get("SETTING_OLD_VALUE"));
                        row.put("SETTING_NEW_VALUE",detailValueMap.get("SETTING_NEW_VALUE"));
                        row.put("COMMENT_OLD_VALUE",detailValueMap.get("COMMENT_OLD_VALUE"));
                        row.put("COMMENT_NEW_VALUE",detailValueMap.get("COMMENT_NEW_VALUE"));
                        // CHANGE_TYPE picks the CSS class: 1 gives primary-color, 2 gives no
                        // class, and any other value gives text-danger.
                        if(changeType == 1){
                            row.put("rowClass","primary-color");
                        }else if(changeType == 2){
                            row.put("rowClass","");
                        }else{
                            row.put("rowClass","text-danger");
                        }
                        rows.put(row);
                    }
                    category.put("rows",rows);
                    categories.put(category);
                }
                ret.put("categories", categories);
                // isGPO tells the client to render the categories structure instead of
                // alertDetailsArray.
                ret.put("isGPO",true);
                TDHandler.addAuditEntries(ReportUtil.formMap(TDConstants.AUDIT_COLUMNS,new Object[]{request.getSession().getAttribute("CREDENTIAL"),1,"Alerts",rb.getString("adap.ViewAlertsAction.audit_entry.GPO_Alert_Viewed"),4,8,"ADAPUserAuditSeverities.audit_name.GPO_Alert_Viewed","-"}));
            } else{
                // A uid in the request overrides the uniqueId from the details map and also
                // suppresses the threshold table below; optString turns a numeric uid such as 42
                // into "42", which parses back to 42.
                String uniqueIdStr = reportReqData.optString("uid",null);
                // The report id from the details map gives the custom view whose column list
                // formats the fetched row in both query paths.
                Long cvID = AUDCustomViewAPI.getInstance().getReportCVId((Long) detailsMap.get("reportID"));
                if(uniqueIdStr != null)
                {
                    uniqueId = Long.parseLong(uniqueIdStr);
                }
                ArrayList columnList = AUDCustomViewAPI.getInstance().getColumnList(cvID);
                ArrayList list = new ArrayList();
                // Logon rows whose first view column belongs to the NPS table are read from that
                // table alone, replacing the whole table list.
                if(tableList[0].equals("AUDLogonLogoffInfo")) {
                    HashMap columnDetailsMap = (HashMap)columnList.get(0);
                    if(columnDetailsMap.get("TABLEALIAS").equals("AUDNPSAuditInfo")) {
                        tableList = new String[1];
                        tableList[0] = "AUDNPSAuditInfo";
                    }
                }
                // For views recognised by isDEView the row is fetched through DEParams, asking for
                // a page of one row starting at row 1 and filtered by the alert's monitor id.
                if(DE.deLegacyViewHandler().isDEView(cvID)) {
                    DEParams deParams = new DEParams();
                    deParams.viw.element_id = cvID;
                    deParams.viw.rtable.page_size = 1;
                    deParams.viw.rtable.row_from = 1;
                    deParams.viw.extra_params.put("MONITOR_ID", (Long) detailsMap.get("monitorId"));
                    // The window runs from 30 days before now to 30 days after now, in epoch
                    // seconds, as the division by 1000 of joda millis shows; an event generated
                    // outside it is not found.
                    deParams.viw.from_time = DateTime.now().minusDays(30).getMillis()/1000;
                    deParams.viw.to_time = DateTime.now().plusDays(30).getMillis()/1000;
                    DRQuery drQuery = DE.deLegacyViewHandler().buildDRQuery(deParams.viw.element_id);
                    // The query matches the event's UNIQUE_ID together with the TIME_GENERATED
                    // marker, and reuses the repository list of the view's own query so it
                    // searches the same data.
                    deParams.viw.query.obj = DRQuery.build("UNIQUE_ID:"+uniqueId+" AND {{:TIME_GENERATED:}}", null, drQuery.getRefDataRepositoryList());
                    HashMap<String, Object> resultMap = DE.reportViewActions().getQueryResult(deParams,columnList);
                    ArrayList<HashMap<String,ArrayList<HashMap<String,Object>>>> reportsList = (ArrayList<HashMap<String,ArrayList<HashMap<String,Object>>>>) resultMap.get("rowsList");
                    // Only the first result row's columnValues is used; an empty rowsList throws
                    // here and the response goes out empty.
                    list = reportsList.get(0).get("columnValues");
                } else {
                    // The plain-SQL path issues one SELECT per table joined with UNION ALL: tables
                    // A and B with uniqueId 7 give "SELECT * FROM A WHERE UNIQUE_ID = 7 UNION ALL
                    // SELECT * FROM B WHERE UNIQUE_ID =7". uniqueId is a Long, so only its digits
                    // enter the text.
                    String queryString = "SELECT * FROM " + tableList[0] + " WHERE UNIQUE_ID = " + uniqueId;
                    for (int j = 1; j < tableList.length; j++ )
                    {
                        queryString += " UNION ALL SELECT * FROM " + tableList[j] + " WHERE UNIQUE_ID =" + uniqueId;
                    }
                    ArrayList rowList = QueryUtil.getRows(queryString, columnList, new HashMap(), false);
                    // With no matching row, list stays empty and alertDetailsArray is sent as an
                    // empty array.
                    if(rowList.size() > 0)
                    {
                        list = (ArrayList) rowList.get(0);
                    }
                }
                // The threshold rows are fetched only when no uid was sent. Each threshold row
                // carries its own uid back to the client, so a follow-up request with that uid
                // gets the single-event view instead.
                ArrayList reportsList = null;
                if(uniqueIdStr == null) {
                    reportsList = AlertAPI.getInstance().getRowList(alert_id);
                }
                // The threshold layout builds one heading list shared by all rows, so rows with
                // different column sets still line up.
                if(reportsList != null && uniqueIdStr == null) {
                    JSONArray rowArray = new JSONArray();
                    JSONArray rowArrayNew = new JSONArray();
                    JSONArray headingArray = new JSONArray();
                    // cols records column aliases in first-seen order; an alias's position in it
                    // is the slot its value takes in every row's colArray.
                    ArrayList cols = new ArrayList();
                    for (int i = 0; i < reportsList.size(); i++) {
                        JSONObject rowObject = new JSONObject();
                        JSONArray colArray = new JSONArray();
                        ArrayList rowListt = (ArrayList) reportsList.get(i);
                        for (int j = 0; j < rowListt.size(); j++) {
                            HashMap col = (HashMap) rowListt.get(j);
                            JSONObject colObj = new JSONObject();
                            // Column maps come in two shapes, lower-case columnValue or upper-case
                            // COLUMN_VALUE, and the value is taken from whichever is present; the
                            // same holds for the alias below.
                            colObj.put("columnValue",col.containsKey("columnValue") ? col.get("columnValue") : col.get("COLUMN_VALUE"));
                            colObj.put("escapehtml",col.get("ESCAPE_HTML"));
                            // Only the first column of each row carries the identifiers the client
                            // needs to ask for that event's details: table name, uid, alert id and
                            // profile id.
                            if(j == 0) {
                                rowObject.put("tableName",col.get("tableName"));
                                rowObject.put("uid",col.get("UNIQUE_ID"));
                                rowObject.put("alertid",alert_id);
                                rowObject.put("alertProfileId",alertProfileId);
                            }
                            String colAlias = (col.containsKey("COLUMNALIAS")) ? (String)col.get("COLUMNALIAS") : (String)col.get("columnalias");
                            // Every column of the first row adds a heading, while a later row adds
                            // one only for an alias not yet seen, so headings grow as new columns
                            // appear.
                            if(i == 0 || !cols.contains(colAlias)) {
                                JSONObject headingObj = new JSONObject();
                                // The heading is the lower-case columnalias when present,
                                // otherwise the DISPLAYNAME looked up through the resource bundle.
                                headingObj.put("headingvalue",col.containsKey("columnalias") ? col.get("columnalias") : rb.getString((String)col.get("DISPLAYNAME")));
                                headingArray.put(headingObj);
                                cols.add(colAlias);
                            }
                            // JSONArray.put(index, value) pads with nulls up to the index. Row 0
                            // with aliases [A,B] and row 1 with [B,C] give cols [A,B,C]; row 1
                            // then holds null, B, C.
                            colArray.put(cols.indexOf(colAlias),colObj);
                        }
                        rowObject.put("colArray",colArray);
                        rowArray.put(rowObject);
                    }
                    int headingLength = headingArray.length();
                    // A second pass is needed because headings can grow after earlier rows were
                    // built. A row shorter than the heading count gets "-" in the last slot only,
                    // and any other gap keeps the null from padding.
                    for (int i = 0; i < rowArray.length(); i++) {
                        JSONObject row = rowArray.getJSONObject(i);
                        JSONArray colArray = (JSONArray) row.get("colArray");
                        int l = colArray.length();
                        if(l == headingLength) {
                            rowArrayNew.put(row);
                        } else {
                            JSONObject colObj = new JSONObject();
                            colObj.put("columnValue","-");
                            colArray.put(headingLength-1,colObj);
                            row.put("colArray",colArray);
                            rowArrayNew.put(row);
                        }
                    }
                    ret.put("rowArray", rowArrayNew);
                    ret.put("headingArray", headingArray);
                    // isThresholdBased switches the client to the table layout, and thresholdCount
                    // is the number of event rows returned.
                    ret.put("isThresholdBased",true);
                    ret.put("thresholdCount",reportsList.size());
                } else {
                    // The single-row layout emits one {rowKey,rowValue} pair per column, with the
                    // key being the localised DISPLAYNAME.
                    JSONArray retArray = new JSONArray();
                    for (int i=0; i< list.size(); i++) {
                        JSONObject jo = new JSONObject();
                        HashMap<String, Object> colValueMap  = (HashMap) list.get(i);
                        jo.put("rowKey", rb.getString((String)colValueMap.get("DISPLAYNAME")));
                        jo.put("rowValue", colValueMap.containsKey("columnValue") ? colValueMap.get("columnValue") : colValueMap.get("COLUMN_VALUE"));
                        // For link columns the link text defaults to the cell value, and rowValue
                        // is then replaced by the map's Value entry or "-".
                        if(colValueMap.containsKey("isLink")) {
                            jo.put("isLink",true);
                            jo.put("linkText", colValueMap.containsKey("linkText") ? colValueMap.get("linkText") : jo.get("rowValue"));
                            jo.put("actionName", colValueMap.get("actionName"));
                            jo.put("linkInput", colValueMap.get("linkInput"));
                            jo.put("rowValue", colValueMap.containsKey("Value") ? colValueMap.get("Value"): "-");
                        }
                        retArray.put(jo);
                    }
                    ret.put("alertDetailsArray", retArray);
                }
                // One audit entry covers both the threshold table and the single-event view of the
                // report branch.
                TDHandler.addAuditEntries(ReportUtil.formMap(TDConstants.AUDIT_COLUMNS,new Object[]{request.getSession().getAttribute("CREDENTIAL"),1,"Alerts",rb.getString("adap.ViewAlertsAction.audit_entry.Alert_details_viewed"),4,8,"ADAPUserAuditSeverities.audit_name.Alert_Details_viewed","-"}));
            }
        }
        catch(Exception e) {
            // Every failure, including the profile-id mismatch, ends here; ret may be partly
            // filled and is sent as it stands.
            e.printStackTrace();
        }
        JsonResponse.getInstance().sendResponse(response, ret.toString());
    }
    
    /**
     * Builds everything the alert listing needs from the JSONString parameter: sort, page,
     * severity and type filters, the time range, the total count and the paged row query. The
     * result mixes client keys with internal ones (inputParamsMap, sqlString, domainName,
     * tableColumnList, emberInputParams) that getAlertData removes. With isExport the page covers
     * all counted rows and alertDomain is added.
     */
    public static JSONObject getAlertParams(HttpServletRequest request, Boolean isExport){
        AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle(request);
        JSONObject ret = new JSONObject();
        try{
            JSONObject reportReqData = new JSONObject(request.getParameter("JSONString"));
            JSONObject inputParams = reportReqData.getJSONObject("inputParams");
            String alertid = reportReqData.optString("alertProfileId");
            // "All" becomes an empty id, and every later step treats an empty id as no profile
            // filter.
            if (alertid.equals("All")) {
                alertid = "";
            }
            String chosenServerValue = inputParams.optString("chosenServerValue");
            String fromTime = inputParams.optString("fromTime",null);
            String toTime = inputParams.optString("toTime",null);
            String alertType = inputParams.optString("alertType");
            String alertSeverity = inputParams.optString("alertSeverity");
            JSONObject searchData = inputParams.optJSONObject("searchData");
            // optBoolean gives false for a missing key, so getTime and ticketSearch default to
            // off.
            Boolean getTime = inputParams.optBoolean("getTime");
            Boolean ticketSearch = inputParams.optBoolean("ticketSearch");
            String searchCriteria = null;
            Boolean isSearchDone = false;
            JSONArray searchColumnsList = inputParams.getJSONArray("searchColumnsList");
            JSONArray searchValuesList = inputParams.getJSONArray("searchValuesList");
            // Each search column/value pair becomes "column LIKE '%value%' ", both sides passed
            // through CommonUtil's sanitizers, and the pairs are joined with AND. Columns
            // [NAME,MSG] with values [x,y] give "NAME LIKE '%x%'  AND MSG LIKE '%y%' ". The two
            // arrays are read in parallel by the column index.
            if(!searchColumnsList.isEmpty() && !searchValuesList.isEmpty()) {
                for (int i= 0;  i < searchColumnsList.length(); i++) {
                    // searchCriteria starts as null so that the first term gets no leading AND;
                    // null afterwards also means no search was applied.
                    if(searchCriteria == null) {
                        searchCriteria = "";
                    } else {
                        searchCriteria = searchCriteria + " AND ";
                    }
                    searchCriteria = searchCriteria + CommonUtil.sanitizeInputUsingCrit(searchColumnsList.getString(i),false,false,true) + " LIKE '%" + CommonUtil.sanitizeInputObjUsingCrit(searchValuesList.getString(i),true, true, true)+"%' ";
                }
                if(searchCriteria != null) {
                    isSearchDone=true;
                }
            }
            HttpSession session = request.getSession();
            // The session auth object must be present; its DELEGATED_DOMAIN both limits the query
            // and is returned for getAlertData's graph criterion.
            ADAPAuthObject authObject = (ADAPAuthObject) session.getAttribute("ADAP_AUTH_OBJ");
            HashMap<String,Object> loginUserDetails = authObject.getLoginUserDetails();
            String domainName = (String)loginUserDetails.get("DELEGATED_DOMAIN");
            // domainName is stored before the cloud-tenant expansion, so getAlertData gets the raw
            // delegated value and expands it again itself.
            ret.put("domainName",domainName);
            // Four spellings of the all-domains value skip the domain filter: the localised text,
            // "All Domains", the resource key, or any value containing the key. Any other domain
            // list passes through checkAddCloudTenants and becomes a quoted criterion ANDed after
            // the search terms.
            if(domainName.equalsIgnoreCase(rb.getString("adap.common.text.All_Domains")) || domainName.equalsIgnoreCase("All Domains") || domainName.equalsIgnoreCase("adap.common.text.All_Domains") || domainName.contains("adap.common.text.All_Domains")) {
            }
            else {
                domainName = CDSAccountsAPI.getInstance().checkAddCloudTenants(domainName);
                searchCriteria = (searchCriteria != null)? (searchCriteria + " AND " + ReportUtil.strToStrWithQuote(domainName, ",")) : ReportUtil.strToStrWithQuote(domainName, ",");
            }
            String sortColumn = inputParams.optString("sortColumn");
            String sortOrder = inputParams.optString("sortOrder");
            String perPage = inputParams.optString("rangeValue");
            String fromIndex = inputParams.optString("fromIndex");
            // This fixed custom-view id selects the table configuration whose sort column, sort
            // order and page length fill in values the request leaves empty.
            String cvid = "15011";
            HashMap tableDetails = EmberTableConfig.getInstance().getTableDetails(cvid);   
            // optString returns "" for a missing key, so in practice the empty-string tests are
            // what select the table defaults.
            if (sortColumn == null || sortColumn.equalsIgnoreCase("")) {
                sortColumn = (String) tableDetails.get("SORTCOLUMN");   
            }
            if (sortOrder == null || sortOrder.equalsIgnoreCase("")) {
                sortOrder = (String) tableDetails.get("SORTORDER");
            }
            if (perPage == null || perPage.equalsIgnoreCase("")) {
                perPage = (String) tableDetails.get("PAGELENGTH");
            }
            // An empty alert type becomes "0", which later marks the listing as active alerts and
            // makes getAlertData leave the Clear slice out of the graph.
            if (alertType == null || alertType.equalsIgnoreCase("")) {
                alertType = "0";
            }
            // The strings "false" and "" both mean no severity filter; null here keeps SEVERITYID
            // out of the parameter map.
            if (alertSeverity == null || alertSeverity.equals("false") || alertSeverity.equalsIgnoreCase("")) {
                alertSeverity = null;
            }
            if (fromIndex == null || fromIndex.equalsIgnoreCase("")) {
                fromIndex = "1";
            }
            // Non-numeric page values throw NumberFormatException, and the method then returns
            // only what was put into ret so far.
            int fromIndexInt = Integer.parseInt(fromIndex);
            int range = Integer.parseInt(perPage);
            JSONObject addnParamsMap = new JSONObject();
            addnParamsMap.put("sortColumn", sortColumn);
            addnParamsMap.put("sortOrder", sortOrder);
            addnParamsMap.put("searchData",searchData);
            addnParamsMap.put("rangeValue",perPage);
            // getEmberTableData returns tableData with the column list and tableInputParams, which
            // is extended below and handed to the client as its table settings.
            JSONObject emberTableConfig = EmberTableConfig.getInstance().getEmberTableData(cvid,new ArrayList(),addnParamsMap,rb);
            JSONObject emberTableData = emberTableConfig.getJSONObject("tableData");
            JSONArray tableColumnList = emberTableData.getJSONArray("tableColumnList");
            JSONObject emberInputParams = emberTableConfig.getJSONObject("tableInputParams");
            emberInputParams.put("cvId",tableDetails.get("CV_ID"));
            emberInputParams.put("isSearch",isSearchDone);
            ret.put("periodValues",AlertAPI.getInstance().getTimeFilterMap2());
            // Without a chosen period the listing uses the "twfourhours" period key.
            if(chosenServerValue == null || chosenServerValue.equals("")){
                chosenServerValue = "twfourhours";
            }
            // For named periods the range is recomputed by TimeUtil.getTimePeriod when either
            // bound is missing or getTime is set. For customPeriod the client's fromTime and
            // toTime are used as sent.
            if(!chosenServerValue.equalsIgnoreCase("customPeriod")){
                if(fromTime == null || toTime == null || getTime){
                    HashMap periodMap = com.adventnet.sym.adsm.common.server.util.TimeUtil.getTimePeriod(chosenServerValue); 
                    fromTime = periodMap.get("FROM").toString();
                    toTime = periodMap.get("TO").toString();
                }
            }
            ret.put("chosenServerValue",chosenServerValue);
            ret.put("fromTime",fromTime);
            ret.put("toTime",toTime);
            // These keys feed the AlertAPI count and row queries: TO and FROM in epoch seconds,
            // SEVERITY holding the alert type, allPeriod "0", ticketSearch, and ALERT_PROFILE_ID
            // and SEVERITYID when set.
            HashMap inputParamsMap = new HashMap();
            inputParamsMap.put("TO",EscapeUtil.escSplCharsAsSQL(toTime));
            inputParamsMap.put("FROM",EscapeUtil.escSplCharsAsSQL(fromTime));
            inputParamsMap.put("SEVERITY",EscapeUtil.escSplCharsAsSQL(alertType));
            inputParamsMap.put("allPeriod", "0");
            inputParamsMap.put("ticketSearch", ticketSearch);
            if (alertid != null && !alertid.equals("")) {
                // The profile id is escaped and then normalised by CommonUtil.getLongStrFromStr
                // before it is used as a query parameter.
                inputParamsMap.put("ALERT_PROFILE_ID", CommonUtil.getLongStrFromStr(EscapeUtil.escSplCharsAsSQL(alertid)));
            }   
            if(alertSeverity != null && !alertSeverity.equalsIgnoreCase("")){
                inputParamsMap.put("SEVERITYID", alertSeverity);
            }
            else {
                inputParamsMap.remove("SEVERITYID");
            }
            // A totalCount sent back by the client is reused, so the count query runs only when
            // the client sends 0 or none.
            int count = inputParams.optInt("totalCount",0); 
            if(count == 0) {
                // Any of the three template fragments still present in the count text are removed
                // by plain string replacement before the text is run by QueryUtil.getRowsCount.
                String countStr = AlertAPI.getInstance().getAlertsCount(searchCriteria, inputParamsMap);
                countStr = countStr.replace("AND SEVERITY=${SEVERITYID}", "");
                countStr = countStr.replace("${ALERTCOLUMNS}","");
                countStr = countStr.replace("${ALERT_GROUP_BY}","");
                count = QueryUtil.getRowsCount(countStr);
            }
            // Export ignores paging: it fetches count rows from index 1. alertDomain is taken from
            // the profile's domains when a profile is set, otherwise it is "All Domain".
            if(isExport) {
                range=count;
                fromIndexInt = 1;
                if(alertid != null && !alertid.equals("")) {
                    Long[] alertIds = {Long.parseLong(alertid)};
                    ArrayList<String> domains = AlertProfileManager.getAlertDomainName(alertIds);
                    ret.put("alertDomain",domains.get(0));
                } else {
                    ret.put("alertDomain","All Domain");
                }
            }
            // The severity id indexes this array, so "2" shows as Trouble; a value outside 0–3
            // throws and ends the method early.
            String[] severity={"Clear","Attention","Trouble","Critical"}; 
            // FROM and TO are epoch seconds and formatDate receives milliseconds, hence the factor
            // 1000: FROM "86400" is formatted from 86400000.
            ret.put("timeString","(" +  rb.getString("adap.common.text.from") + " " + TimeUtil.formatDate(Long.valueOf(Long.parseLong((String)inputParamsMap.get("FROM"))*1000)) + " " +  rb.getString("adap.common.text.to") + " " + TimeUtil.formatDate(Long.valueOf(Long.parseLong((String)inputParamsMap.get("TO"))*1000)) + ")");
            ret.put("alertSeverity",(alertSeverity == null) ? null : severity[Integer.parseInt(alertSeverity)]);
            if (alertType.equals("0")) {
                ret.put("activeAlerts",true);
            } else {
                ret.put("activeAlerts",false);
            }
            ret.put("isTicketToolConfig",AlertAPI.getInstance().isTicketingToolEnable());
            ret.put("ticketLinkClicked",ticketSearch);
            JSONArray perPageItems = new JSONArray();
            // Offers page sizes 25, 50, 75 and 100.
            for (int i = 0; i < 4; i++) {
                JSONObject job = new JSONObject();
                job.put("value",25 * (i + 1));
                perPageItems.put(job);
            }
            emberInputParams.put("startValue",fromIndexInt);
            emberInputParams.put("totalCount",count);
            emberInputParams.put("rangeList",perPageItems);
            ret.put("totalCount",count);
            ret.put("inputParamsMap",inputParamsMap);
            // The paged row query is not run here; it is returned as sqlString for getAlertData to
            // execute.
            String alertRowsQuery = AlertAPI.getInstance().getSqlQuery(searchCriteria, inputParamsMap, sortColumn,sortOrder,fromIndexInt , range,alertSeverity,count);
            ret.put("sqlString",alertRowsQuery);
            // With a profile filter, the filter text is the profile label plus the localised
            // profile name read from AUDAlertProfile, and the severity is added in parentheses. If
            // no profile row is found, only the label remains.
            if(alertid != null && !alertid.equals("")) {
                String filterText = rb.getString("adap.alerts.audit.view_alerts.tab_text.alert_for_report_profile") + " : ";
                Criteria c = new Criteria(Column.getColumn("AUDAlertProfile", "ALERT_PROFILE_ID"),  Integer.valueOf(Integer.parseInt(alertid)), 0);
                DataObject dob = CommonUtil.getPersistence(new boolean[0]).get("AUDAlertProfile", c);
                if (!dob.isEmpty()) {
                    Row r = dob.getFirstRow("AUDAlertProfile");
                    String name = (String)r.get("ALERT_PROFILE_NAME");
                    String description = (String)r.get("ALERT_PROFILE_DESCRIPTION");
                    ret.put("ALERT_PROFILE_NAME",name);
                    ret.put("description",rb.getString(description));
                    filterText += rb.getString(name);
                }
                if(alertSeverity != null) {
                    filterText += " (" + ret.get("alertSeverity") + ")";
                } else {
                    // Without a severity the profile filter text is shown with hideFilterTextClose
                    // set.
                    emberInputParams.put("hideFilterTextClose", true);
                }
                emberInputParams.put("filterText",filterText); 
            } else if (alertSeverity != null) {
                Boolean activeAlerts = (Boolean)ret.get("activeAlerts");
                String filterText = "";
                if(activeAlerts) {
                    filterText += rb.getString("adap.alerts.audit.view_alerts.show_alert_status_text.active_alerts_text");
                } else {
                    filterText += rb.getString("adap.alerts.audit.view_alerts.show_alert_status_text.all_alerts_text");
                }
                filterText += " (" + ret.get("alertSeverity") + ")";
                emberInputParams.put("filterText",filterText);
            }
            emberInputParams.put("ticketSearch",ticketSearch);
            ret.put("emberInputParams",emberInputParams);
            ret.put("tableColumnList",tableColumnList);
        }
        catch(Exception e){
            // On failure the partly built ret is returned; callers read its keys without checking
            // which ones exist.
            e.printStackTrace();
        }
        return ret;
    }
    
    /**
     * Sends the alert listing. It takes parameters from getAlertParams, removes that method's
     * internal keys from the reply, adds per-severity counts and pie data, runs the row query, and
     * rewrites columns by position: id checkbox, severity markup, profile name, ticket and
     * threshold text. It also hides export when the technician lacks permission and writes an
     * audit entry.
     */
    public static void getAlertData(HttpServletRequest request, HttpServletResponse response){
        JSONObject ret =  new JSONObject();
        try {
            AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle(request);
            ret = getAlertParams(request,false);
            // remove() both extracts the internal values and keeps them out of the JSON sent to
            // the client.
            HashMap inputParamsMap = JSONUtil.JSONObjectToMap((JSONObject)ret.remove("inputParamsMap"));
            String alertRowsQuery = (String)ret.remove("sqlString");
            String domainName = (String)ret.remove("domainName");
            String alertid = null;
            if (inputParamsMap.containsKey("ALERT_PROFILE_ID")) {
                // The profile id is taken out so the count query below is built without it; the
                // profile filter is then put into the grouped count text by replacing "1=1".
                alertid = (String)inputParamsMap.remove("ALERT_PROFILE_ID");
            }
            String alertType = (String) inputParamsMap.get("SEVERITY");
            String alertSeverity = null;
            if(inputParamsMap.containsKey("SEVERITYID")){
                alertSeverity = (String) inputParamsMap.get("SEVERITYID");
            }
            JSONArray tableColumnList = (JSONArray)ret.remove("tableColumnList");
            JSONObject emberInputParams = (JSONObject)ret.remove("emberInputParams");
            String sCr4Graph = null;
            // The graph criterion holds only the domain and none of the search terms, so the
            // severity counts are not narrowed by a search.
            if(domainName.equalsIgnoreCase(rb.getString("adap.common.text.All_Domains")) || domainName.equalsIgnoreCase("All Domains") || domainName.equalsIgnoreCase("adap.common.text.All_Domains") || domainName.contains("adap.common.text.All_Domains")) {
            }
            else {
                domainName = CDSAccountsAPI.getInstance().checkAddCloudTenants(domainName);
                sCr4Graph = ReportUtil.strToStrWithQuote(domainName, ",");
            }   
            // SEVERITYID is dropped so that the pie counts cover every severity even when the
            // listing is filtered to one.
            inputParamsMap.remove("SEVERITYID");
            String countStr1 = AlertAPI.getInstance().getAlertsCount(sCr4Graph, inputParamsMap);
            // The first and last characters of the count text are cut off, then COUNT(*) gains the
            // adapcount alias and a SEVERITY column and GROUP BY SEVERITY is appended, giving one
            // count row per severity.
            String countStr2 = countStr1.substring( 1, countStr1.length() - 1);
            countStr2 = countStr2.replace("COUNT(*)", "COUNT(*) as adapcount,SEVERITY") + " GROUP BY SEVERITY";
            countStr2 = countStr2.replace("AND SEVERITY=${SEVERITYID}", "");
            if (alertid != null && !alertid.equals("")) { 
                inputParamsMap.put("ALERT_PROFILE_ID",alertid);
                // String.replace changes every "1=1" in the text; a text without "1=1" stays
                // unfiltered by profile.
                countStr2 = countStr2.replace("1=1", "ALERT_PROFILE_ID = " + alertid);
            }
            JSONObject graphData = ReportHandlerUtil.getInstance().getReportGraphValues(countStr2, false, "pie", "test", new HashMap());
            // graphCount is indexed by severity 0–3. xList [1,3] with yList [5,2] gives {0,5,0,2},
            // and a severity outside 0–3 throws and aborts the reply.
            int[] graphCount = { 0, 0, 0, 0 };
            JSONArray xList = graphData.optJSONArray("xList");
            JSONArray yList = graphData.optJSONArray("yList");
            if (xList != null) {
                for (int i = 0, n = xList.length(); i < n; i++) {
                    graphCount[Integer.parseInt(String.valueOf(xList.get(i)))] = Integer
                    .parseInt(String.valueOf(yList.get(i)));
                }
            }
            ret.put("clearCount",graphCount[0]);
            ret.put("attentionCount",graphCount[1]);
            ret.put("troubleCount",graphCount[2]);
            ret.put("criticalCount",graphCount[3]);
            // The Clear slice is included only when the alert type is not "0", that is, when all
            // alerts rather than active ones are listed.
            ret.put("seriesData", getAlertGraphData(!alertType.equals("0"), graphCount, request));
            ret.put("chartTitle", rb.getString("adap.alerts.audit.view_alert.graph_title.severity_based_alerts"));
            ArrayList alertList = AlertAPI.getInstance().getAlertRows(alertRowsQuery);
            // These three lookups are built once for all rows: threshold counts and ticket flags
            // keyed by alert id, profile names keyed by profile id.
            HashMap<Long,Integer> thresholdMap = AlertAPI.getInstance().getThresholdCountMap(alertList);
            HashMap<Long,String> alertProfileNameMap = AlertAPI.getInstance().getAlertProfileNameMap(alertList);
            HashMap<Long,Boolean> ticketMap = AlertAPI.getInstance().getTicketAlertsMap(alertList);
            JSONArray tableDataList = new JSONArray();
            int len = alertList.size();
            for (int i = 0; i < len; i++) {
                JSONObject jo = new JSONObject();
                ArrayList alert = (ArrayList) alertList.get(i);
                Long alertId = null;
                JSONArray colValues = new JSONArray();
                Long alert_profile_id = 0L;
                // Column positions carry meaning here: 0 is the alert id, 3 the severity, 6 the
                // profile id, 7 the ticket flag and 8 the threshold text. Every other position is
                // copied unchanged.
                for (int j = 0; j < alert.size(); j++) {
                    JSONObject col = new JSONObject();
                    HashMap alertCol = (HashMap) alert.get(j);
                    col.put("visible", alertCol.get("VISIBLE"));
                    col.put("bgcolumn", alertCol.get("BGCOLUMN"));
                    col.put("columnalias", alertCol.get("COLUMNALIAS"));
                    col.put("escapehtml", alertCol.get("ESCAPE_HTML"));
                    col.put("columnValue", alertCol.get("COLUMN_VALUE"));
                    col.put("isData", true);
                    if (j == 0) {
                        // The alert id from column 0 keys the ticket and threshold lookups of
                        // later columns, so column 0 must come first; it is shown as a checkbox,
                        // not data.
                        alertId = (Long) alertCol.get("COLUMN_VALUE");
                        col.put("isCheckBox", true);
                        col.put("isData", false);
                    } else if (j == 6) {
                        JSONObject col1 = new JSONObject(col.toString());
                        alert_profile_id = (Long) alertCol.get("COLUMN_VALUE");
                        col1.put("columnValue", alert_profile_id);
                        col1.put("bgcolumn",true);
                        colValues.put(col1);
                        if(alertProfileNameMap.get(alert_profile_id) != null) {
                            col.put("columnValue", rb.getString(alertProfileNameMap.get(alert_profile_id)));
                        } else {
                            col.put("columnValue", "-");
                        }
                    } else if (j == 7) {
                        // The ticket column shows the localised true text when the alert has an
                        // entry in ticketMap, otherwise "-"; escapehtml is off for it.
                        String val = "";
                        if(ticketMap.get(alertId) != null) {
                            val = rb.getString("adap.ObjectDetails.view_props.user.common.statmsg.true");
                        } else {
                            val = "-";
                        }
                        col.put("escapehtml",false);
                        col.put("columnValue", val);
                    } else if (j == 8) {
                        String val = "";
                        // Threshold text is the label, the count and the events label, so a count
                        // of 5 reads "<label> 5 <events>".
                        if(thresholdMap.get(alertId) != null) {
                            val = rb.getString("adap.common.text.Click_here_to_view_the_last") + " " + thresholdMap.get(alertId) + " " + rb.getString("adap.common.text.events");
                        } else {
                            val = "-";
                        }
                        col.put("columnValue", val);
                    } else if (j == 3) {
                        // Severities 1, 2 and 3 get attention, trouble and critical icon markup,
                        // and any other value gets the clear icon; escapehtml is off so the client
                        // renders the markup.
                        int val = (int)alertCol.get("COLUMN_VALUE");
                        if (val == 1 ) { 
                            col.put("columnValue", "<div class='row'><i class='adap-icon icn-table-attention col'></i><span class='col'>" + rb.getString("adap.common.text.attention") + "</span></div>");
                        } else if (val == 2 ) { 
                            col.put("columnValue","<div class='row'><i class='adap-icon icn-table-trouble col'></i><span class='col'>" + rb.getString("adap.common.text.trouble") + "</span></div>");
                        } else if (val == 3 ) { 
                            col.put("columnValue",  "<div class='row'><i class='adap-icon icn-table-critical col'></i><span class='col'>" + rb.getString("adap.common.text.critical") + "</span></div>");
                        } else {
                            col.put("columnValue","<div class='row'><i class='adap-icon icn-ok col'></i><span class='col'>" + rb.getString("adap.common.text.clear") + "</span></div>");
                        }
                        col.put("escapehtml",false);
                    }
                    colValues.put(col);
                }
                // Every row also ends with an extra column holding the same threshold text with
                // HTML escaping on, or "-" with it off, so rows have two more cells than the query
                // columns.
                if(thresholdMap.get(alertId) != null) {
                    JSONObject col = new JSONObject();
                    String val = rb.getString("adap.common.text.Click_here_to_view_the_last") + " " + thresholdMap.get(alertId) + " " + rb.getString("adap.common.text.events");
                    col.put("columnValue", val);
                    col.put("visible", true);
                    col.put("bgcolumn", false);
                    col.put("escapehtml",true);
                    col.put("isData", true);
                    colValues.put(col);
                } else {
                    JSONObject col = new JSONObject();
                    col.put("columnValue", "-");
                    col.put("visible", true);
                    col.put("bgcolumn", false);
                    col.put("escapehtml",false);
                    col.put("isData", true);
                    colValues.put(col);
                }
                // rowId is the alert id from column 0; the row is made clickable through the
                // cur-pointer class.
                jo.put("rowId", ((HashMap) alert.get(0)).get("COLUMN_VALUE"));
                jo.put("rowClass", "cur-pointer");
                jo.put("columnValues", colValues);
                tableDataList.put(jo);
            }
            JSONObject alertTableData = new JSONObject();
            alertTableData.put("tableDataList",tableDataList);
            alertTableData.put("tableColumnList",tableColumnList);
            ADAPAuthObject authObject = (ADAPAuthObject) request.getSession().getAttribute("ADAP_AUTH_OBJ");
            // Export choices are removed from the table settings when
            // TechnicianHandler.checkTechExportPerm denies the technician.
            Boolean showExport = TechnicianHandler.checkTechExportPerm(authObject);
            if(!showExport) {
                emberInputParams.remove("exportListNew");
            }
            ret.put("alertTableData",alertTableData); 
            ret.put("tableInputParams",emberInputParams);
            String alertProfileName = "";
            if(alertid != null && !alertid.equals("")) {
                // Removing ALERT_PROFILE_NAME uses it for the audit message and also keeps it out
                // of the reply.
                alertProfileName = (String)ret.remove("ALERT_PROFILE_NAME");
                TDHandler.addAuditEntries(ReportUtil.formMap(TDConstants.AUDIT_COLUMNS,new Object[]{request.getSession().getAttribute("CREDENTIAL"),1,"Alerts",rb.handleGetObject("adap.ViewAlertsAction.audit_entry.profile_based_alert_was_generated", new String[]{alertProfileName}),4,8,"adap.ADAPUserAuditSeverities.audit_name.Alerts_generated","-"}));
            } else {
                TDHandler.addAuditEntries(ReportUtil.formMap(TDConstants.AUDIT_COLUMNS,new Object[]{request.getSession().getAttribute("CREDENTIAL"),1,"Alerts",rb.getString("adap.ViewAlertsAction.audit_entry.alert_was_generated"),4,8,"adap.ADAPUserAuditSeverities.audit_name.Alerts_generated","-"}));
            }
            
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        JsonResponse.getInstance().sendResponse(response, ret.toString());
    }
    
    /**
     * Builds the pie series from per-severity counts, with attention, trouble and critical always
     * present, each with a fixed colour; the Clear slice comes last and only when allAlerts is
     * true. graphCount must have at least four entries, indexed by severity.
     */
    public static JSONArray getAlertGraphData(Boolean allAlerts, int[] graphCount, HttpServletRequest request){
        JSONArray seriesData = new JSONArray();
        try{
            AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle(request);
            JSONObject att =  new JSONObject();
            att.put("name",rb.getString("adap.common.text.attention"));
            att.put("y",graphCount[1]);
            att.put("color","#edc921");
            seriesData.put(att);
            JSONObject tro =  new JSONObject();
            tro.put("name",rb.getString("adap.common.text.trouble"));
            tro.put("y",graphCount[2]);
            tro.put("color","#fa9050");
            seriesData.put(tro);
            JSONObject crit =  new JSONObject();
            crit.put("name",rb.getString("adap.common.text.critical"));
            crit.put("y",graphCount[3]);
            crit.put("color","#dc3e3e");
            seriesData.put(crit);
            if(allAlerts){
                JSONObject clear =  new JSONObject();
                clear.put("name",rb.getString("adap.common.text.clear"));
                clear.put("y",graphCount[0]);
                clear.put("color","#07C400");
                seriesData.put(clear);
            }
        }
        catch(Exception e){
            e.printStackTrace();
        }
        return seriesData;
    }
    
    /**
     * Sends the home-page summary: counts of active alerts (type "0") per severity over the last
     * 24 hours, three severity tiles, and the 25 newest alerts by CREATION_TIME. Unlike
     * getAlertParams it uses the delegated domain without the cloud-tenant expansion.
     */
    public static void getHomePageAlerts(HttpServletRequest request, HttpServletResponse response){
        JSONObject ret = new JSONObject();
        try{
            AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle(request);
            HttpSession session = request.getSession();
            ADAPAuthObject authObject = (ADAPAuthObject) session.getAttribute("ADAP_AUTH_OBJ");
            HashMap<String,Object> loginUserDetails = authObject.getLoginUserDetails();
            String domainName = (String)loginUserDetails.get("DELEGATED_DOMAIN");
            // 24*60*60 is 86400 seconds, so the window is the last day in epoch seconds, matching
            // the TO/FROM units used by the listing.
            String fromTime = String.valueOf((System.currentTimeMillis()/1000)-24*60*60);
            String toTime = String.valueOf(System.currentTimeMillis()/1000);
            String alertSeverity = null;
            String searchCriteria = null;
            String sortColumn = "CREATION_TIME";
            String sortOrder = "DESC";
            HashMap inputParamsMap = new HashMap();
            inputParamsMap.put("TO",toTime);
            inputParamsMap.put("FROM",fromTime);
            inputParamsMap.put("SEVERITY","0");
            inputParamsMap.put("allPeriod", "0");
            if(domainName.equalsIgnoreCase(rb.getString("adap.common.text.All_Domains")) || domainName.contains("adap.common.text.All_Domains") || domainName.equalsIgnoreCase("All Domains") || domainName.equalsIgnoreCase("adap.common.text.All_Domains")) {
            } else {
                searchCriteria = ReportUtil.strToStrWithQuote(domainName, ",");
            }
            String countStr1 = AlertAPI.getInstance().getAlertsCount(searchCriteria, inputParamsMap);
            // Reshapes the count query into one row per severity, as getAlertData does.
            String countStr2 = countStr1.substring( 1, countStr1.length() - 1);
            countStr2 = countStr2.replace("COUNT(*)", "COUNT(*) as adapcount,SEVERITY") + " GROUP BY SEVERITY";
            countStr2 = countStr2.replace("AND SEVERITY=${SEVERITYID}", "");
            JSONObject graphData = ReportHandlerUtil.getInstance().getReportGraphValues(countStr2,false,"pie","test",new HashMap());
            int[] graphCount = { 0, 0, 0, 0 };
            JSONArray xList = graphData.optJSONArray("xList");
            JSONArray yList = graphData.optJSONArray("yList");
            if (xList != null) {
                for (int i = 0, n = xList.length(); i < n; i++) {
                    graphCount[Integer.parseInt(String.valueOf(xList.get(i)))] = Integer.parseInt(String.valueOf(yList.get(i)));
                }
            }
            inputParamsMap.remove("SEVERITYID");
            // The page starts at index 0, while the listing's default fromIndex is 1.
            int count = 25;
            int fromIndexInt = 0 ;
            int range = 25;
            String alertRowsQuery =AlertAPI.getInstance().getSqlQuery(searchCriteria, inputParamsMap, sortColumn,sortOrder,fromIndexInt , range,alertSeverity,count);
            ArrayList alertList = AlertAPI.getInstance().getAlertRows(alertRowsQuery);
            // Each tile carries its count and a model with itemId "All" and a severity id; "All"
            // is the same value getAlertParams reads as no profile filter.
            JSONObject cobj=new JSONObject();
            cobj.put("count",graphCount[1]);
            JSONObject mobj=new JSONObject();
            mobj.put("itemId","All");
            mobj.put("alertSeverity","1");
            cobj.put("model",mobj);
            ret.put("attentionAlert",cobj);
            cobj=new JSONObject();
            cobj.put("count",graphCount[2]);
            mobj=new JSONObject();
            mobj.put("itemId","All");
            mobj.put("alertSeverity","2");
            cobj.put("model",mobj);
            ret.put("troubleAlert",cobj);
            cobj=new JSONObject();
            cobj.put("count",graphCount[3]);
            mobj=new JSONObject();
            mobj.put("itemId","All");
            mobj.put("alertSeverity","3");
            cobj.put("model",mobj);
            ret.put("criticalAlert",cobj);
            JSONArray tableDataList = new JSONArray(); 
            for (int i = 0; i < alertList.size(); i++) {
                JSONObject jo = new JSONObject();
                ArrayList alert = (ArrayList) alertList.get(i);
                // The row columns are read by position, as in getAlertData: 0 the alert id, 3 the
                // severity, 4 the time text, 5 the message and 6 the profile id.
                Long alertId = (Long) ((HashMap)alert.get(0)).get("COLUMN_VALUE");
                String alertMsg = String.valueOf(((HashMap)alert.get(5)).get("COLUMN_VALUE"));
                String timeString =  (String) ((HashMap)alert.get(4)).get("COLUMN_VALUE");
                Integer severity =  (Integer) ((HashMap)alert.get(3)).get("COLUMN_VALUE");
                Long alertProfileId = (Long) ((HashMap)alert.get(6)).get("COLUMN_VALUE");
                jo.put("alertId",alertId);
                jo.put("alertProfileId",alertProfileId);
                jo.put("alertMsg",alertMsg);
                jo.put("timeString",timeString);
                // Severity picks the tile CSS class: 1, 2 and 3 give attention, trouble and
                // critical, and any other value gives no class.
                if(severity == 1) {
                    jo.put("alertClass","attention-alert");
                } else if(severity == 2) {
                    jo.put("alertClass","trouble-alert");
                } else if(severity == 3) {
                    jo.put("alertClass","critical-alert");
                } else {
                    jo.put("alertClass","");
                }
                tableDataList.put(jo);
            }
            ret.put("homepageAlerts",tableDataList);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        JsonResponse.getInstance().sendResponse(response, ret.toString());

    }
    
    /**
     * Clears the alerts whose ids come in the data parameter as {"ids":[...]}. Access is checked
     * first, and an "Access Denied" failure answers 401 through sendError. Any other failure sends
     * success false with the failure text and writes a failure audit entry.
     */
    public static void clearAlerts(HttpServletRequest request, HttpServletResponse response) throws Exception {
        JSONObject ret =  new JSONObject();
        AdventNetResourceBundle rb = null;
        rb = ResourceBundleMgr.getInstance().getBundle(request);    
        try {
            String ids = request.getParameter("data");
            JSONObject ids1 = new JSONObject(ids);
            JSONArray ids2 = ids1.optJSONArray("ids");
            Long[] ids3 = new Long[ids2.length()];
            for (int i = 0; i < ids2.length(); i++) {
                // getLong parses each element, so a non-numeric id throws before any alert is
                // touched.
                ids3[i] = (Long)ids2.getLong(i);
            }
            ADAPAuthObject authObject = (ADAPAuthObject)request.getSession().getAttribute("ADAP_AUTH_OBJ");
            // The check must come before clearAlerts: it throws for alerts outside the
            // technician's domains, so no alert is cleared in that case.
            checkDomainAccess(ids3,authObject,rb);
            if(AlertAPI.getInstance().clearAlerts(ids3,"clear")) {
                ret.put("success", true);
                ret.put("message", rb.handleGetObject("adap.alerts.clearedalerts", new String[] { String.valueOf(ids3.length)}));
            } else {
                ret.put("message",rb.getString("adap.alerts.clearalertsfailed "));
            }
            // The count logged and audited is the number of ids requested, and it is written
            // whether or not clearAlerts reported success.
            String message = ids3.length + " alerts were cleared";
            logger.log(Level.INFO, message);
            TDHandler.addAuditEntries(ReportUtil.formMap(TDConstants.AUDIT_COLUMNS,new Object[]{request.getSession().getAttribute("CREDENTIAL"),8,"Alerts",message,8,8,"adap.ADAPUserAuditSeverities.audit_name.Alert_cleared","-"}));
        } catch (Exception e) {
            // checkDomainAccess signals refusal only through its exception message, so the text is
            // matched here to choose 401 over an ordinary failure reply.
            if(e.getMessage().contains("Access Denied")) {
                response.sendError(401);
            } else {
                ret.put("success",false);
                ret.put("message",rb.getString("adap.alerts.clearalertsfailed "));
            }
            e.printStackTrace();
            // The failure audit has its own try so that an audit error cannot stop the JSON reply
            // below from being sent.
            try {
                TDHandler.addAuditEntries(ReportUtil.formMap(TDConstants.AUDIT_COLUMNS,new Object[]{request.getSession().getAttribute("CREDENTIAL"),4,"Alerts",rb.getString("adap.ViewAlertsAction.audit_entry.Failed_to_clear_alert"),8,16,"ADAPUserAuditSeverities.audit_name.Failed_to_clear_alerts","-"}));
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
        JsonResponse.getInstance().sendResponse(response, ret.toString());
    }
    
    /**
     * Deletes the alerts of one profile, or of all profiles, between fromTime and toTime. For
     * "all", a technician limited to some domains gets the profile ids of those domains, while an
     * all-domains technician passes an empty list. A missing time throws, and only an empty object
     * is sent.
     */
    public static void deleteAllAlerts(HttpServletRequest request, HttpServletResponse response) {
        JSONObject ret = new JSONObject();
        AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle(request);
        try {
            JSONObject data = new JSONObject(request.getParameter("data"));
            String alertProfile = data.optString("alertProfileId");
            ArrayList<Long> alertProfileIds = new ArrayList();
            if(!alertProfile.equalsIgnoreCase("all")) {
                alertProfileIds.add(Long.parseLong(alertProfile));
            }
            else {
                HttpSession session = request.getSession();
                ADAPAuthObject authObject = (ADAPAuthObject)session.getAttribute("ADAP_AUTH_OBJ");
                HashMap<String,Object> loginUserDetails = authObject.getLoginUserDetails();
                String authDomainName = (String)loginUserDetails.get("DELEGATED_DOMAIN");
                // Three spellings of the all-domains value are accepted here: the resource key,
                // its localised text and "All Domains".
                if(authDomainName.equalsIgnoreCase("adap.common.text.All_Domains") || authDomainName.equalsIgnoreCase(rb.getString("adap.common.text.All_Domains")) || authDomainName.equalsIgnoreCase("All Domains")) {
                }
                else {
                    alertProfileIds = AlertAPI.getAlertProfileIdList(authDomainName);
                }
            }
            Long fromTime = data.getLong("fromTime");
            Long toTime = data.getLong("toTime");
            if(AlertAPI.getInstance().deleteAllAlerts(alertProfileIds,fromTime,toTime)) {
                ret.put("success", true);
                ret.put("message",rb.handleGetObject("adap.alerts.deletedallalerts"));
            } else {
                ret.put("message",rb.getString("adap.alerts.deletealertsfailed "));
            }
        }
        catch(Exception e) {
            e.printStackTrace();
        }
        JsonResponse.getInstance().sendResponse(response, ret.toString());
    }
    
 /**
  * Same flow as clearAlerts, but AlertAPI.clearAlerts is called with "delete" and the success text
  * and audit value differ; failures still use the clear-failed text and audit entry.
  */
 public static void deleteAlerts(HttpServletRequest request, HttpServletResponse response) throws Exception {
     JSONObject ret =  new JSONObject();
     AdventNetResourceBundle rb = null;
     rb = ResourceBundleMgr.getInstance().getBundle(request);    
     try {
         String ids = request.getParameter("data");
         JSONObject ids1 = new JSONObject(ids);
         JSONArray ids2 = ids1.optJSONArray("ids");
         Long[] ids3 = new Long[ids2.length()];
         for (int i = 0; i < ids2.length(); i++) {
             ids3[i] = (Long)ids2.getLong(i);
         }
         ADAPAuthObject authObject = (ADAPAuthObject)request.getSession().getAttribute("ADAP_AUTH_OBJ");
         checkDomainAccess(ids3,authObject,rb);
         if(AlertAPI.getInstance().clearAlerts(ids3, "delete")) {
             ret.put("success", true);
             ret.put("message", rb.handleGetObject("adap.alerts.deletedalerts", new String[] {String.valueOf(ids3.length)}));
         } else {
             ret.put("message",rb.getString("adap.alerts.deletealertsfailed "));
         }
         String message = ids3.length + " alerts were deleted";
         logger.log(Level.INFO, message);
         TDHandler.addAuditEntries(ReportUtil.formMap(TDConstants.AUDIT_COLUMNS,new Object[]{request.getSession().getAttribute("CREDENTIAL"),16,"Alerts",message,8,8,"adap.ADAPUserAuditSeverities.audit_name.Alert_cleared","-"}));
     } catch (Exception e) {
         if(e.getMessage().contains("Access Denied")) {
             response.sendError(401);
         } else {
             ret.put("success",false);
             ret.put("message",rb.getString("adap.alerts.clearalertsfailed "));
         }
         e.printStackTrace();
         try {
             TDHandler.addAuditEntries(ReportUtil.formMap(TDConstants.AUDIT_COLUMNS,new Object[]{request.getSession().getAttribute("CREDENTIAL"),4,"Alerts",rb.getString("adap.ViewAlertsAction.audit_entry.Failed_to_clear_alert"),8,16,"ADAPUserAuditSeverities.audit_name.Failed_to_clear_alerts","-"}));
         } catch (Exception e1) {
             e1.printStackTrace();
         }
     }
     JsonResponse.getInstance().sendResponse(response, ret.toString());
 }
 
    /**
     * Throws "Access Denied" when any given alert belongs to a profile outside the technician's
     * delegated domains. A null domain list from AuthorizationHandler skips the check entirely.
     * Otherwise the distinct ALERT_PROFILE_ID values of the AUDAlert rows for these ids go to
     * alertProfileIdCheck, and only an SC_UNAUTHORIZED result refuses.
     */
    private static void checkDomainAccess(Long[] alertId,ADAPAuthObject authObject, AdventNetResourceBundle rb) throws Exception{
        String[] delegatedDomains = AuthorizationHandler.getInstance().getDomainsList(authObject, rb);
        if(delegatedDomains != null) {
            DataObject d = DataObjectUtill.getDataObject("AUDAlert","ALERT_ID",alertId,8);
            ArrayList alertProfileIds = DataObjectUtill.getDistinctColumnValuesFromDO(d, "AUDAlert", "ALERT_PROFILE_ID");
            JSONObject data = new JSONObject();
            data.put("alertProfileIds",new JSONArray(alertProfileIds));
            int errCode = AuthorizationHandler.getInstance().alertProfileIdCheck(data, delegatedDomains,rb);
            if(errCode == HttpServletResponse.SC_UNAUTHORIZED){
                throw new Exception("Access Denied");
            }
        }
    }
    
    /**
     * Mails the To, Subject and Body request parameters through AlertEmail.sendScriptMail. No
     * response body is written, and a failure is only printed.
     */
    public static void sendAlertMail(HttpServletRequest request,HttpServletResponse response) {
        try{
            String recipientName = request.getParameter("To");
            String body = request.getParameter("Body");
            String subject = request.getParameter("Subject");
            AlertEmail.getInstance().sendScriptMail(recipientName,subject,body);
        }
        catch(Exception e){
            e.printStackTrace();
        }
    }

}
