/*
 * Builds the parameter maps and JSON structures that the report web client uses: page-size
 * choices, input-modal tabs parsed from onclick strings, time-period lists, tab descriptors, chart
 * option lists, search and criteria strings, and chart series read straight from a SQL query. It
 * is a lazily created singleton with no per-request state; apart from the singleton reference, the
 * one shared field is a resource bundle loaded at class initialisation. getTimePeriods and
 * setTimePeriod turn period names into FROM/TO values through TimeUtil and the AUDCustomPeriod
 * table, which saveCustomPeriod writes to. exportReport ties several methods together: it reads
 * the request JSON, rewrites RID-based selections through getInputParamsValues and getObjectRow,
 * merges time and scheduler parameters, hands off to a matrix or regular exporter, and records an
 * audit entry.
 */
package com.adventnet.sym.adsm.auditing.webclient.ember.api.report;

import com.adventnet.authentication.util.AuthUtil;
import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.auditing.server.analytics.AnalyticsServerHandler;
import com.adventnet.sym.adsm.auditing.server.monitor.AuditMonitorAPI;
import com.adventnet.sym.adsm.auditing.server.reports.AuditReportAPI;
import com.adventnet.sym.adsm.auditing.server.reports.AuditReportParamsAPI;
import com.adventnet.sym.adsm.auditing.server.reports.ExportUtil;
import com.adventnet.sym.adsm.auditing.server.reports.ReportSchedulerUtil;
import com.adventnet.sym.adsm.auditing.server.reports.ReportUtil;
import com.adventnet.sym.adsm.auditing.server.reports.customreport.MatrixExportUtil;
import com.adventnet.sym.adsm.auditing.server.reports.customreport.MatrixReportHandler;
import com.adventnet.sym.adsm.auditing.server.userworkhours.UWHReportHandler;
import com.adventnet.sym.adsm.common.server.admin.delegation.TDConstants;
import com.adventnet.sym.adsm.common.server.admin.delegation.TDHandler;
import com.adventnet.sym.adsm.common.server.i18n.AdventNetResourceBundle;
import com.adventnet.sym.adsm.common.server.i18n.ResourceBundleMgr;
import com.adventnet.sym.adsm.common.server.model.ObjectClass;
import com.adventnet.sym.adsm.common.server.objects.DirectoryObjectAPI;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;
import com.adventnet.sym.adsm.common.server.util.DBObjectUtil;
import com.adventnet.sym.adsm.common.server.util.JSONUtil;
import com.adventnet.sym.adsm.common.server.util.TimeUtil;
import com.calvodex.ads.fw.reports.favourites.MyFavRepHandler;

import java.net.URLDecoder;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Unchecked warnings are suppressed for the whole class because many values come out of raw
 * HashMap, Properties and JSON containers and are cast straight to generic lists and maps.
 */
@SuppressWarnings("unchecked")
public class ReportHandlerUtil {

    /**
     * Default bundle fetched once when the class loads; only getReportGraphValues uses it, for the
     * active and idle series names, while the other methods take a request-specific bundle as a
     * parameter.
     */
    private static final AdventNetResourceBundle RB = ResourceBundleMgr.getInstance().getBundle();
    /**
     * Volatile so that the double-checked locking in getInstance publishes a fully constructed
     * instance to every thread that reads it.
     */
    private static volatile ReportHandlerUtil instance = null;

    /**
     * Double-checked locking: the outer null check skips synchronisation once the instance exists,
     * and the inner check under the class lock stops two threads that both saw null from each
     * creating an instance.
     */
    public static ReportHandlerUtil getInstance() {
        if (instance == null) {
            synchronized (ReportHandlerUtil.class) {
                if (instance == null) {
                    instance = new ReportHandlerUtil();
                }
            }
        }
        return instance;
    }

    /**
     * Private so that instances come only from getInstance.
     */
    private ReportHandlerUtil() {
    }

    /**
     * Fills in page-size options only when the params carry no rangeList yet, so calling it again
     * on the same object changes nothing. It sets a default of 25 rows starting at row 1 and
     * offers 25, 50, 75 and 100. For a cv id that resolves to one of the values looked up below,
     * or when machineType is 4096, it also appends 1000 and then any caller-supplied custom value.
     */
    public void getReportTableRangeList(JSONObject inputParams) throws Exception {
        if (!inputParams.has("rangeList")) {
            // Base page length; the default rangeValue and every multiple in the loop are derived
            // from 25.
            Integer pagelength = 25;
            inputParams.put("rangeValue", 25);
            inputParams.put("startValue", 1);
            JSONArray rangeList = new JSONArray();
            // i runs from 1 to 4, so the options are 25, 50, 75 and 100 in that order.
            for (int i = 1; i <= 4; i++) {
                JSONObject rangevalue = new JSONObject();
                rangevalue.put("value", pagelength * i);
                rangeList.put(rangevalue);
            }
            // Looks up, through DBObjectUtil, the values stored under six AUDCVConfig keys; a
            // report whose own cv id resolves to one of them is offered the larger page size.
            Long[] cvIdArray = DBObjectUtil.getUVHValues("AUDCVConfig", new String[]{"AUDCVConfig:cv_id:8", "AUDCVConfig:cv_id:10", "AUDCVConfig:cv_id:18","AUDCVConfig:cv_id:893","AUDCVConfig:cv_id:895","AUDCVConfig:cv_id:896"});
            ArrayList<Long> cvIds = new ArrayList<>(Arrays.asList(cvIdArray));
            // The caller's cvId is resolved through the same key form, so the contains check
            // compares resolved values with resolved values rather than raw input with stored
            // values.
            Long cvId = DBObjectUtil.getUVHValues("AUDCVConfig", "AUDCVConfig:cv_id:"+inputParams.optString("cvId"));
            // Either condition alone is enough; machineType is read only when the key is present,
            // and getLong throws if its value is not numeric.
            if (cvIds.contains(cvId) || (inputParams.has("machineType") && inputParams.getLong("machineType") == 4096)) {
                JSONObject rangevalue = new JSONObject();
                rangevalue.put("value", 1000);
                rangeList.put(rangevalue);
                if (inputParams.has("custom")) {
                    rangevalue = new JSONObject();
                    // The custom value is removed from the params as it is added, so it survives
                    // only inside rangeList; the cast means a value that is not a String throws
                    // ClassCastException here.
                    rangevalue.put("value", (String) inputParams.remove("custom"));
                    rangeList.put(rangevalue);
                }
            }
            // The list is stored even when no extra options were added, which is what makes later
            // calls skip this block.
            inputParams.put("rangeList", rangeList);
        }
    }

    /**
     * Walks report element descriptors and collects three things: the client and server period
     * lists (the last element carrying each list wins), a map from elementId to tab descriptors
     * parsed out of the element's onclick string, and the elementIds that produced tabs, in
     * element order. The domain name decides which cv ids are allowed to become tabs.
     */
    public HashMap<String, Object> getReportInputModalList(ArrayList<HashMap<String, Object>> elementList, AdventNetResourceBundle rb, String domainName) throws Exception {
        HashMap<String, Object> reportElementMap = new HashMap<>();
        HashMap<String, Object> periodMap = new HashMap<>();
        JSONObject element = new JSONObject();
        JSONArray elements = new JSONArray();
        for (HashMap<String, Object> elementMap : elementList) {
            JSONArray tabsArray = new JSONArray();
            // Elements without attributeProps contribute nothing at all, neither period lists nor
            // tabs.
            if (elementMap.get("attributeProps") != null) {
                Properties propList = (Properties) elementMap.get("attributeProps");
                if (propList.get("clientValues") != null) {
                    ArrayList<String> clientList = (ArrayList<String>) propList.get("clientValues");
                    periodMap.put("clientValues", clientList);
                }
                if (propList.get("serverValues") != null) {
                    ArrayList<String> clientList = (ArrayList<String>) propList.get("serverValues");
                    periodMap.put("serverValues", clientList);
                }
                // The onclick must be non-blank and contain 'this'; elements without such a
                // handler can still contribute period lists but never tabs.
                if (propList.get("onclick") != null && !propList.get("onclick").toString().trim().equals("") && (propList.get("onclick").toString()).contains("this")) {
                    String onClickStr = (String) propList.get("onclick");
                    // Everything before '(this' is dropped, so after splitting on commas index 0
                    // is 'this', index 1 the semicolon-separated cv ids and index 2 the
                    // semicolon-separated object classes. For example "(this, 2;3, 'computer', x,
                    // 'true')" yields cv ids "2;3", classes "'computer'" and select-all "'true')".
                    onClickStr = onClickStr.substring(onClickStr.indexOf("(this"));
                    String cvidStr = onClickStr.split(",")[1];
                    String objClassStr = onClickStr.split(",")[2];
                    String selectAllStr = null;
                    String[] splitArray = onClickStr.split(",");
                    // Only an onclick with exactly five comma-separated parts carries the
                    // select-all flag; with four or six parts selectAllStr stays null and
                    // showSelectAll is never set on the tabs.
                    if (splitArray != null && splitArray.length == 5) {
                        selectAllStr = onClickStr.split(",")[4];
                    }
                    // Whitespace and the &#34 entity text are removed so the semicolon-separated
                    // tokens are bare ids and class names; the single quotes around class names
                    // are removed later, per token.
                    cvidStr = cvidStr.replaceAll("\\s", "").replaceAll("&#34", "");
                    objClassStr = objClassStr.replaceAll("\\s", "").replaceAll("&#34", "");
                    String[] cvid = cvidStr.split(";");
                    String[] objClass = objClassStr.split(";");
                    //If there are multiple tabs for view computers, all objects tabs are added.
                    String objectClassStr = null;
                    ObjectClass objectClass = null;
                    // Empty tokens, such as one produced by a leading or doubled semicolon, are
                    // skipped without creating a tab.
                    for (int c = 0; c < cvid.length; c++) {
                        if (!cvid[c].equals("")) {
                            String cvId = cvid[c];
                            // Two rules combined: cv id 27 is kept only in the WorkGroup domain,
                            // and in the WorkGroup domain only ids 27 and 897 are kept. Outside
                            // WorkGroup every id except 27 passes. For example with ids 2;27;897,
                            // WorkGroup keeps 27 and 897, while any other domain keeps 2 and 897.
                            if ((!cvId.equals("27") || domainName.equalsIgnoreCase("WorkGroup")) && (cvId.equals("27") || cvId.equals("897") || !domainName.equalsIgnoreCase("WorkGroup"))) {
                                JSONObject tab = new JSONObject();
                                JSONObject tabInputParams = new JSONObject();
                                tabInputParams.put("cvId", cvId);
                                tab.put("tabInputParams", tabInputParams);
                                // Class tokens pair with cv ids by position; when there are fewer
                                // classes than ids, the first class is reused for the extra tabs,
                                // so a single class can cover several tabs.
                                if (objClass.length > c) {
                                    objectClassStr = objClass[c].replaceAll("'", "");
                                    tabInputParams.put("objectClass", objectClassStr);
                                    objectClass = DirectoryObjectAPI.getInstance().getObjectClass(objectClassStr);
                                    // Long.parseLong throws on a non-numeric token; the name is
                                    // the fixed heading getTabDisplayName has for that cv id,
                                    // falling back to the object class's display text.
                                    tabInputParams.put("tabDisplayName", getTabDisplayName((Long.parseLong(cvid[c])), objectClass.getDisplayText(), rb));
                                } else {
                                    // Fallback pairing: for "2;3" with only "'computer'", tab 3
                                    // also gets class computer.
                                    objectClassStr = objClass[0].replaceAll("'", "");
                                    tabInputParams.put("objectClass", objectClassStr);
                                    objectClass = DirectoryObjectAPI.getInstance().getObjectClass(objectClassStr);
                                    tabInputParams.put("tabDisplayName", getTabDisplayName((Long.parseLong(cvid[c])), objectClass.getDisplayText(), rb));
                                }
                                if (selectAllStr != null) {
                                    // selectAllStr is overwritten with its cleaned form; cleaning
                                    // again for later tabs leaves it unchanged. Quotes and the
                                    // closing parenthesis are stripped before parsing, and
                                    // anything other than "true" in any case becomes false.
                                    selectAllStr = selectAllStr.replaceAll("'", "").replaceAll("\\)", "").trim();
                                    tabInputParams.put("showSelectAll", Boolean.parseBoolean(selectAllStr));
                                }
                                tabsArray.put(tab);
                            }
                        }
                    }
                    // An element whose cv ids were all filtered out still gets an entry here,
                    // holding an empty tab array, and is still listed in elements.
                    element.put(elementMap.get("elementId").toString(), tabsArray);
                    elements.put(elementMap.get("elementId"));
                }
            }
        }
        // periodMap stays empty when no element supplied client or server values.
        reportElementMap.put("periodList", periodMap);
        reportElementMap.put("inputModalList", element);
        reportElementMap.put("elementList", elements);
        return reportElementMap;
    }

    /**
     * Maps selected cv ids to fixed resource-bundle headings, with several ids sharing one
     * heading; any other id returns the supplied display text unchanged. The comparisons unbox the
     * Long, and the only caller passes a freshly parsed value, so it is never null.
     */
    private String getTabDisplayName(Long cvId, String displayText, AdventNetResourceBundle rb) {
        if (cvId == 2) {
            return rb.getString("adap.reports.view_computers.tab_heading");
        } else if (cvId == 3 || cvId == 898) {
            return rb.getString("adap.reports.view_computers.tab_heading.domain_controllers");
        } else if (cvId == 4 || cvId == 899) {
            return rb.getString("adap.reports.view_computers.tab_heading.member_servers");
        } else if (cvId == 8 || cvId == 896 || cvId == 895 || cvId == 893) {
            return rb.getString("adap.reports.view_computers.tab_heading.work_stations");
        } else if (cvId == 1) {
            return rb.getString("adap.SecurityComparator.ApplicableUsers_All");
        } else if (cvId == 7) {
            return rb.getString("adap.ADMPObjects.display_text.Organizational_Unit");
        } else if (cvId == 5) {
            return rb.getString("adap.SelectUsers.Group_Based_Users");
        } else if (cvId == 100002) {
            return rb.getString("adap.FileAuditQuickLinks.Windows_File_Server");
        }
        return displayText;
    }

    /**
     * Turns parallel lists of server period names and client labels into JSON entries with start
     * and end times, pairing entry i of one list with entry i of the other. Entries named
     * customPeriod, -----, or Last_n_period are skipped because they carry no fixed range; the
     * shared index keeps the remaining pairs aligned. Names starting with UD_ are user-saved
     * periods read from AUDCustomPeriod, and all others are computed by TimeUtil from the name.
     */
    public JSONArray getTimePeriods(ArrayList<String> timeList, ArrayList<String> clientValues) throws Exception {
        Long to = null;
        Long from = null;
        JSONArray resultList = new JSONArray();
        for (int i = 0; i < timeList.size(); i++) {
            JSONObject obj = new JSONObject();
            if (!timeList.get(i).toString().equals("customPeriod") && !timeList.get(i).toString().trim().equals("-----") && !timeList.get(i).toString().trim().equals("Last_n_period")) {
                if (timeList.get(i) != null && timeList.get(i).toString().startsWith("UD_")) {
                    // Matches the saved period on SERVER_NAME, which saveCustomPeriod builds as
                    // UD_ plus the display name; only the first matching row is read.
                    Criteria crit = new Criteria(Column.getColumn("AUDCustomPeriod", "SERVER_NAME"), timeList.get(i).toString(), 0);
                    DataObject dataObject = CommonUtil.getPersistence().get("AUDCustomPeriod", crit);
                    Row row = dataObject.getFirstRow("AUDCustomPeriod");
                    // The date, hour and minute columns of the row are combined by TimeUtil into
                    // the start and end values.
                    from = TimeUtil.getTimePeriod((String) row.get("START_TIME"), (String) row.get("START_HOUR"), (String) row.get("START_MINUTE"));
                    to = TimeUtil.getTimePeriod((String) row.get("END_TIME"), (String) row.get("END_HOUR"), (String) row.get("END_MINUTE"));
                    obj.put("isCustomPeriod", true);
                } else {
                    // Named periods come back as a map with FROM and TO entries computed by
                    // TimeUtil.
                    HashMap<String, Long> timeMap = TimeUtil.getTimePeriod(timeList.get(i).toString());
                    from = timeMap.get("FROM");
                    to = timeMap.get("TO");
                    obj.put("isCustomPeriod", false);
                }
                // The label is taken by the same index, so clientValues must be at least as long
                // as timeList or get throws IndexOutOfBoundsException.
                obj.put("name", clientValues.get(i));
                obj.put("start", from);
                obj.put("end", to);
                obj.put("serverValue", timeList.get(i));
                resultList.put(obj);
            }
        }
        return resultList;
    }

    /**
     * Resolves one chosen period into FROM and TO, both as strings, plus the serverValue that
     * names it. Three cases: customPeriod reads start and end date, hour and minute from
     * inputParams; a UD_ name loads the saved row from AUDCustomPeriod; any other value is handed
     * to TimeUtil's named-period lookup.
     */
    public HashMap<String, Object> setTimePeriod(HashMap<String, Object> inputParams) throws Exception {
        HashMap<String, Object> inputParamsMap = new HashMap<>();
        Long to = null;
        Long from = null;
        String inputDays = (String) inputParams.get("inputDays");
        if (inputDays != null && inputDays.equals("customPeriod")) {
            from = TimeUtil.getTimePeriod((String) inputParams.get("startTime"), (String) inputParams.get("startHour"), (String) inputParams.get("startMinute"));
            to = TimeUtil.getTimePeriod((String) inputParams.get("endTime"), (String) inputParams.get("endHour"), (String) inputParams.get("endMinute"));
            // Bounds are stored as strings in every branch, so callers always read String values
            // from this map.
            inputParamsMap.put("FROM", from.toString());
            inputParamsMap.put("TO", to.toString());
            inputParamsMap.put("serverValue", "customPeriod");
        } else if (inputDays != null && inputDays.startsWith("UD_")) {
            Criteria crit = new Criteria(Column.getColumn("AUDCustomPeriod", "SERVER_NAME"), inputDays, 0);
            DataObject dataObject = CommonUtil.getPersistence().get("AUDCustomPeriod", crit);
            Row row = dataObject.getFirstRow("AUDCustomPeriod");
            from = TimeUtil.getTimePeriod((String) row.get("START_TIME"), (String) row.get("START_HOUR"), (String) row.get("START_MINUTE"));
            to = TimeUtil.getTimePeriod((String) row.get("END_TIME"), (String) row.get("END_HOUR"), (String) row.get("END_MINUTE"));
            inputParamsMap.put("FROM", from.toString());
            inputParamsMap.put("TO", to.toString());
            inputParamsMap.put("serverValue", inputDays);
        } else {
            // Same named-period lookup as getTimePeriods uses for its non-UD_ entries.
            HashMap<String, Long> periodMap = TimeUtil.getTimePeriod(inputDays);
            inputParamsMap.put("FROM", periodMap.get("FROM").toString());
            inputParamsMap.put("TO", periodMap.get("TO").toString());
            inputParamsMap.put("serverValue", inputDays);
        }
        return inputParamsMap;
    }

    /**
     * Wraps each favourite category as a name/value pair in which both fields are the same string,
     * keeping the order of MyFavRepHandler's list.
     */
    public JSONArray getMyReportCategories() throws JSONException {
        JSONArray list = MyFavRepHandler.getCategoryList();
        JSONObject obj = null;
        JSONArray newList = new JSONArray();
        for (int i = 0; i < list.length(); i++) {
            obj = new JSONObject();
            obj.put("name", list.get(i).toString());
            obj.put("value", list.get(i).toString());
            newList.put(obj);
        }
        return newList;
    }

    /**
     * Builds one tab descriptor per cv id entry of the report. Each tab gets ids derived from its
     * cv id, fixed search and toolbar flags, the report category, the monitor and its domain when
     * the report has one, the page-size options from getReportTableRangeList, and empty report and
     * chart data objects.
     */
    public JSONArray getReportTabDetails(ArrayList<HashMap<String, Object>> cvIdList, HashMap<String, Object> reportMap, AdventNetResourceBundle rb) throws Exception {
        JSONArray tabList = new JSONArray();
        for (int i = 0; i < cvIdList.size(); i++) {
            HashMap<String, Object> map = cvIdList.get(i);
            JSONObject tab = new JSONObject();
            JSONObject tabInputParams = new JSONObject();
            // cvID may arrive as any type; going through toString and parseLong accepts both
            // numbers and numeric strings.
            Long cvId = Long.parseLong(map.get("cvID").toString());
            tabInputParams.put("cvId", Long.parseLong(map.get("cvID").toString()));
            // With more than one tab, name is a resource key and is localised; a single tab shows
            // the report name as stored in reportMap.
            if (cvIdList.size() > 1) {
                tabInputParams.put("displayName", rb.getString(map.get("name").toString()));
            } else {
                tabInputParams.put("displayName", reportMap.get("AUDIT_REPORT_NAME"));
            }
            // Ids come from the cv id, e.g. cv id 12 gives tabId_12, the selector form #tabId_12
            // and tabName_12, so they are unique only while each report's cv ids are distinct.
            tabInputParams.put("tabId", "tabId_" + cvId);
            tabInputParams.put("tabIdh", "#tabId_" + cvId);
            tabInputParams.put("tabName", "tabName_" + cvId);
            tabInputParams.put("showSearch", true);
            tabInputParams.put("showSaveReport", true);
            tabInputParams.put("showSearchMethod", "searchAction");
            tabInputParams.put("showAddOrRemove", true);
            tabInputParams.put("showAdvSearch", true);
            // The cast requires REPORT_CATEGORY_ID to be a Long in reportMap.
            tabInputParams.put("repCategoryId", (Long) reportMap.get("REPORT_CATEGORY_ID"));
            tabInputParams.put("showAdvSearchMethod", "advSearchAction");
            tabInputParams.put("showSearchTooltip", rb.getString("adap.actions.search"));
            // A null monitorId means no monitor is tied to the report, and then monitorId and
            // domainName are left out of the tab.
            Long monitorId = AuditMonitorAPI.getInstance().getMonitorIdForReport((Long) reportMap.get("AUDIT_REPORT_ID"));
            if (monitorId != null) {
                tabInputParams.put("monitorId", monitorId);
                String monitorDomainName = (String) AuditMonitorAPI.getInstance().getMonitorDetails(monitorId).get("DOMAIN_NAME");
                tabInputParams.put("domainName", monitorDomainName);
            }
            // Called on a fresh object that has no rangeList, so the defaults are always added; it
            // runs after cvId is set because the larger page size depends on it.
            getReportTableRangeList(tabInputParams);
            tab.put("tabInputParams", tabInputParams);
            tab.put("tabReportData", new JSONObject());
            tab.put("tabChartData", new JSONObject());
            tabList.put(tab);
        }
        return tabList;
    }

    /**
     * Rebuilds report input params from a saved favourite's parameter JSON. Keys containing
     * object_guid_ are URL-decoded as UTF-8 and gathered into one object_guid list in the order
     * JSONObject.keys() yields them; keys containing showAllByDefault keep their boolean value;
     * every other key becomes a string through optString.
     */
    public HashMap<String, Object> getFavReportInputParams(Long favouriteId) throws Exception {
        JSONObject jsonObj = MyFavRepHandler.getParamDetails(favouriteId);
        Iterator<?> iter = jsonObj.keys();
        ArrayList<String> list = new ArrayList<>();
        String key = "";
        HashMap<String, Object> inputParams = new HashMap<>();
        while (iter.hasNext()) {
            key = (String) iter.next();
            // Numbered GUID keys are merged into a single list, so their own keys never appear in
            // the result.
            if (key.indexOf("object_guid_") != -1) {
                list.add(URLDecoder.decode(jsonObj.optString(key), "utf-8"));
            } else if (key.indexOf("showAllByDefault") != -1) {
                inputParams.put(key, jsonObj.getBoolean(key));
            } else {
                inputParams.put(key, jsonObj.optString(key));
            }
        }
        // objectClass is taken from the favourite only when GUIDs exist; otherwise a plain
        // object_guid key copied as a string above is removed, so no string takes the place of the
        // list.
        if (list.size() > 0) {
            inputParams.put("object_guid", list);
            inputParams.put("objectClass", jsonObj.optString("objectClass"));
        } else {
            inputParams.remove("object_guid");
        }
        return inputParams;
    }

    /**
     * Adds two option lists to inputParams: chart comparison ranges and business-hours filters.
     * Range values hold two day counts separated by ';;;', e.g. "1;;;7" goes with the label keyed
     * oneday_oneweek; business-hours values 0, 1 and 2 go with the all-hours, business and
     * non-business labels.
     */
    public void getChartInputList(HashMap<String, Object> inputParams, AdventNetResourceBundle rb) throws Exception {
        JSONArray l1 = new JSONArray();
        JSONArray l2 = new JSONArray();
        // Names and values are parallel arrays, so entry i of one belongs to entry i of the other.
        String[] chartInputNames = {rb.getString("adap.ReportGraphs.oneday_twoday"), rb.getString("adap.ReportGraphs.oneday_oneweek"), rb.getString("adap.ReportGraphs.oneweek_onemonth")};
        String[] chartInputValues = {"1;;;2", "1;;;7", "7;;;30"};
        for (int i = 0; i < chartInputNames.length; i++) {
            JSONObject obj = new JSONObject();
            obj.put("name", chartInputNames[i]);
            obj.put("value", chartInputValues[i]);
            l1.put(obj);
        }

        // When a business-hours name is given it is appended in brackets to every business-hours
        // label, e.g. a name Office turns a label into "... [Office]".
        String bhName = "";
        if (inputParams.containsKey("bhName")) {
            bhName = " [" + (String) inputParams.get("bhName") + "]";
        }
        String[] businessHoursNames = {rb.getString("adap.BusinessReports.ReportsAllHours"), rb.getString("adap.BusinessReports.ReportsBusiness"), rb.getString("adap.BusinessReports.ReportsNonBusiness")};
        String[] businessHoursValues = {"0", "1", "2"};
        for (int j = 0; j < businessHoursNames.length; j++) {
            JSONObject obj = new JSONObject();
            obj.put("name", businessHoursNames[j] + bhName);
            obj.put("value", businessHoursValues[j]);
            l2.put(obj);
        }
        inputParams.put("chartInputList", l1);
        inputParams.put("businessInputList", l2);
    }

    /**
     * Builds one SQL condition. A null or char-like type gives a LIKE against the value in single
     * quotes, so any wildcards come from the caller; other types drop every % and use equality,
     * e.g. ("COUNT", "%12%", "bigint") gives "COUNT = 12". A non-numeric value for a non-char type
     * gives an empty string, meaning no condition.
     */
    public String getSearchString(String columnName, String val, String dataType) {
        if (dataType == null) {
            return columnName + " LIKE '" + val + "'";
        }
        // Any type name containing "char" in any case, such as varchar or nchar, counts as text.
        if (dataType.toLowerCase().indexOf("char") != -1) {
            return columnName + " LIKE '" + val + "'";
        } else {
            // The % signs are removed before the numeric check, so a wildcard-wrapped number still
            // passes as a number.
            val = val.replaceAll("%", "");
            if (!CommonUtil.isNumeric(val)) {
                return "";
            }
            return columnName + " = " + val;
        }
    }

    /**
     * Reads each declared input of the report from the request. A single input takes the request
     * value or the declared default. A multiple input becomes a list: the default when nothing was
     * sent, the allobjects marker, or the one submitted value; an empty string gives an empty
     * list. A declared default of DEFAULT in any case turns on showAllByDefault.
     */
    public HashMap<String, Object> getInputParams(Long reportId, HttpServletRequest request) {
        HashMap<String, Object> inputParams = new HashMap<>();
        Boolean showAllByDefault = false;
        try {
            ArrayList<HashMap<String, String>> inputParamsList = AuditReportParamsAPI.getInputParams(reportId);
            HashMap selectedObjectsMap = null;
            for (HashMap<String, String> inputMap : inputParamsList) {
                String inputType = (String) inputMap.get("inputType");
                String name = (String) inputMap.get("name");
                String nameValue = request.getParameter(name);
                ArrayList<String> inputList = new ArrayList<>();
                // inputType is compared ignoring case; an input of any other type adds nothing to
                // the map.
                if (inputType.equalsIgnoreCase("single")) {
                    if (nameValue != null) {
                        inputParams.put(name, nameValue);
                    } else {
                        inputParams.put(name, inputMap.get("defaultValue"));
                    }
                } else if (inputType.equalsIgnoreCase("multiple")) {
                    // A missing request value with no default still stores an empty list under the
                    // input's name.
                    if (nameValue == null) {
                        if (inputMap.get("defaultValue") != null) {
                            inputList.add((String) inputMap.get("defaultValue"));
                        }
                    } else if (nameValue.equalsIgnoreCase("range") || nameValue.equalsIgnoreCase("all")) {
                        if (!selectedObjectsMap.isEmpty()) {
                            inputList = (ArrayList<String>) selectedObjectsMap.get(name);
                        }
                    } else if (nameValue.equalsIgnoreCase("allobjects")) {
                        // The allobjects choice also sets allObjectSelected, which exportReport
                        // otherwise takes from isSelectAllSelected.
                        inputList.add("allobjects");
                        inputParams.put("allObjectSelected", "true");
                    } else if (!"".equals(nameValue)) {
                        inputList.add(nameValue);
                    }
                    inputParams.put(name, inputList);
                }
                // The flag is checked for every declared input, whatever its type, and once set it
                // stays true.
                if (inputMap.containsKey("defaultValue") && inputMap.get("defaultValue") != null && inputMap.get("defaultValue").equalsIgnoreCase("DEFAULT")) {
                    showAllByDefault = true;
                }
            }
            // Runs after the loop because it reads the inputDays value that the loop stored.
            inputParams = getCustomPeriod(inputParams, request);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Set outside the try so the flag is present even when reading the inputs failed.
        inputParams.put("showAllByDefault", showAllByDefault);
        return inputParams;
    }

    /**
     * For the customPeriod choice copies the start and end dates and hours from the request into
     * the same map, which is also returned; any other choice leaves the map as it was.
     */
    private HashMap<String, Object> getCustomPeriod(HashMap<String, Object> inputParams, HttpServletRequest request) throws Exception {
        if (((String) inputParams.get("inputDays")).equalsIgnoreCase("customPeriod")) {
            inputParams.put("startTime", request.getParameter("startTime"));
            inputParams.put("endTime", request.getParameter("endTime"));
            inputParams.put("startHour", request.getParameter("startHour"));
            inputParams.put("endHour", request.getParameter("endHour"));
        }
        return inputParams;
    }

    /**
     * Resolves an RID-form reference to a directory row. The RID:: prefix is replaced by the
     * domain's SID string and a hyphen, e.g. RID::1105 in a domain whose SID is S-1-5-21-x becomes
     * S-1-5-21-x-1105, which is then looked up by SID_STRING within the given object class. For
     * the WorkGroup domain no lookup is made and null is returned.
     */
    public static Row getObjectRow(String matchStr, HashMap<String, Object> inputParams) throws Exception {
        String domainName = (String) inputParams.get("domainName");
        String callerSID;
        String domainSID;
        Row objectRow = null;
        // domainName is read from inputParams and must be present, since the comparison is called
        // on it.
        if (!domainName.equalsIgnoreCase("WorkGroup")) {
            domainSID = AuditReportAPI.getInstance().getDomainSIDString(domainName);
            callerSID = matchStr.replace("RID::", domainSID + "-");
            objectRow = DirectoryObjectAPI.getInstance().getObjectRow((String) inputParams.get("domainName"), callerSID, "SID_STRING", (String) inputParams.get("objectClass"));
        }
        return objectRow;
    }

    /**
     * Prefixes an x-axis column condition to the search criteria with AND. When a non-DE request
     * sends a non-blank xColumnValue, the value is recomputed through reportGraphUnderlyingData
     * from the request rather than taken from the input JSON. E.g. x "STATUS = 1" and search "NAME
     * LIKE 'a%'" give "STATUS = 1 AND NAME LIKE 'a%'"; a null search returns x alone, and no x
     * returns the search unchanged.
     */
    public String getSearchCriteria(JSONObject reportInputParams, String searchCriteria, Boolean isDE, HttpServletRequest request) throws Exception {
        String xColumnValue = reportInputParams.optString("xColumnValue");
        // isDE is unboxed here, so a null value throws; the recomputed value defaults to null when
        // the tab has no xColumnValue key.
        if (xColumnValue != null && !xColumnValue.trim().isEmpty() && !isDE) {
            JSONObject tempRetObj = ReportHandler.getInstance().reportGraphUnderlyingData(request, null, false, false);
            xColumnValue = tempRetObj.getJSONObject("tabInputParams").optString("xColumnValue", null);
        }
        // Checked again after recomputation because reportGraphUnderlyingData can leave
        // xColumnValue empty or null.
        if (xColumnValue != null && !"".equals(xColumnValue)) {
            if (searchCriteria != null) {
                searchCriteria = xColumnValue + " AND " + searchCriteria;
            } else {
                searchCriteria = xColumnValue;
            }
        }
        return searchCriteria;
    }

    /**
     * Replaces RID-form entries in the object_guid list with real object GUIDs, then lets
     * AuditReportParamsAPI build the value map. The list is removed from inputParams and put back
     * after rewriting, so the caller's map changes in place. If any RID entry cannot be resolved,
     * the whole list becomes empty. On any exception the stack trace is printed and null is
     * returned.
     */
    public HashMap<String, Object> getInputParamsValues(HashMap<String, Object> inputParams, String domainName, Long reportId) {
        // Captures RID:: and everything up to a closing brace, e.g. "{RID::1105}" matches
        // "RID::1105"; match.group() returns the whole match including the prefix, which
        // getObjectRow then replaces.
        Pattern sIDPattern = Pattern.compile("RID::([^\\}]*)");
        HashMap<String, Object> inputParamsMap = null;
        try {
            // Iterating over a shallow clone's keys lets the loop remove and re-add object_guid on
            // the original map without disturbing the iterator.
            HashMap<String, Object> inputParamsCopy = (HashMap<String, Object>) inputParams.clone();
            if (inputParamsCopy != null && !inputParamsCopy.isEmpty()) {

                Iterator<?> iterator = inputParamsCopy.keySet().iterator();
                while (iterator.hasNext()) {
                    String key = (String) iterator.next();
                    if (key.equals("object_guid")) {
                        ArrayList<String> guidList = (ArrayList<String>) inputParams.remove(key);
                        if (guidList != null && !guidList.isEmpty()) {
                            String guidStr = null;
                            Row objectRow = null;
                            String objectClass = (String) inputParams.get("objectClass");
                            for (int i = 0; i < guidList.size(); i++) {
                                guidStr = guidList.get(i);

                                Matcher match = sIDPattern.matcher(guidStr);

                                // Entries without an RID reference are left exactly as they are.
                                if (match.find()) {
                                    objectRow = getObjectRow(match.group(), inputParams);
                                    if (objectRow != null) {
                                        guidList.set(i, (String) objectRow.get("OBJECT_GUID"));
                                    } else {
                                        // A failed resolution discards all GUIDs, including ones
                                        // already resolved; the loop then stops because the new
                                        // list has size zero.
                                        guidList = new ArrayList<>();
                                    }
                                }
                            }
                        }
                        // Put back even when the list is null or empty, so the key exists
                        // afterwards whenever the map had it before.
                        inputParams.put(key, guidList);
                    }
                }
            }
            inputParamsMap = AuditReportParamsAPI.getInputParamsValues(inputParams, reportId);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return inputParamsMap;
    }

    /**
     * Handles one export request. It parses the JSONString parameter, takes the sort from the tab
     * or the saved view config, builds criteria from the x-axis value, the existing criteria or a
     * matrix first-column search, then assembles the input params (objects, domain, time range or
     * analytics inputs), resolves them, and sends the file through the matrix or the regular
     * exporter. The audit entry is added only after the export call returns; any exception is
     * printed and no entry is written.
     */
    public void exportReport(HttpServletRequest request, HttpServletResponse response) {
        try {
            // JSONString must hold the whole request as JSON; a missing or malformed value throws
            // and ends the export in the catch.
            JSONObject reportReqData = new JSONObject(request.getParameter("JSONString"));
            AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle(request);
            JSONObject reportInputParams = null;
            reportInputParams = reportReqData.getJSONObject("inputParams");
            JSONObject tabInputParams = reportReqData.getJSONObject("tabInputParams");
            Long reportId = reportReqData.getLong("reportId");
            reportInputParams.put("reportId", reportId);
            Long cvId = reportReqData.getLong("cvId");
            tabInputParams.put("cvId", cvId);
            String domainName = reportReqData.optString("domainName");
            String reportType = request.getParameter("reportType");
            // The literal text "null" for the type is treated as no type.
            if ("null".equals(reportType)) {
                reportType = "";
            }
            String sortColumn = null;
            String sortOrder = null;
            // tableViewConfig must be a JSONObject in the input; it supplies the fallback sort.
            HashMap<String, Object> tableViewConfig = JSONUtil.JSONObjectToMap((JSONObject) reportInputParams.get("tableViewConfig"));
            // The tab's own sort wins over the saved view config whenever sortColumn is present
            // and non-null.
            if ((tabInputParams.has("sortColumn")) && (tabInputParams.get("sortColumn") != null)) {
                sortColumn = (String) tabInputParams.get("sortColumn");
                sortOrder = (String) tabInputParams.get("sortOrder");
            } else {
                sortColumn = (String) tableViewConfig.get("SORTCOLUMN");
                sortOrder = (String) tableViewConfig.get("SORTORDER");
            }
            String searchCriteria = null;
            if (tabInputParams.has("searchCriteria")) {
                searchCriteria = tabInputParams.optString("searchCriteria");
            }
            // Same prefixing rule as getSearchCriteria, but the tab's value is used directly
            // without being recomputed.
            if (tabInputParams.optString("xColumnValue") != null && !"".equals(tabInputParams.optString("xColumnValue"))) {
                if (searchCriteria != null) {
                    searchCriteria = tabInputParams.optString("xColumnValue") + " AND " + searchCriteria;
                } else {
                    searchCriteria = tabInputParams.optString("xColumnValue");
                }
            }

            // A matrix search on the first column replaces, rather than extends, the criteria
            // built above; it is matched against the matrix's left column with LIKE because the
            // type is passed as null.
            if (tabInputParams.has("searchData")) {
                JSONObject searchData = tabInputParams.getJSONObject("searchData");
                String column_value = tabInputParams.optString("firstColumn");
                // Matrix details are fetched only when searchData exists, and only their left
                // column name is used.
                HashMap matrixDetails = MatrixReportHandler.getMatrixReportDetails(reportId);
                HashMap leftColMap = (HashMap) matrixDetails.get("LEFT_COL_DETAILS");
                if (searchData.has(column_value)) {
                    String searchVal = CommonUtil.getSearchString(searchData.get(column_value).toString(), true, true);
                    searchCriteria = getSearchString((String) leftColMap.get("COLUMN_NAME"), searchVal, null);
                }
            }
            HashMap<String, Object> addionalSQLPropsMap = new HashMap<>();
            addionalSQLPropsMap.put("sortColumn", sortColumn);
            addionalSQLPropsMap.put("sortOrder", sortOrder);

            HashMap reportMap = AuditReportAPI.getInstance().getReportDetails(reportId);

            // The input's reportType acts as a tile name and picks matrix or regular export; the
            // request's reportType is a separate value passed on to the exporters and the audit
            // text.
            String tileName = reportInputParams.optString("reportType");
            // A missing GUID array becomes an empty list, so object_guid is always a list in
            // inputParams.
            JSONArray objectGuids = reportInputParams.optJSONArray("object_guid");
            ArrayList<Object> objectGuidList = null;
            if (objectGuids != null) {
                objectGuidList = (ArrayList) JSONUtil.JSONArrayToList(reportInputParams.optJSONArray("object_guid"));
            } else {
                objectGuidList = new ArrayList();
            }
            HashMap<String, Object> inputParams = new HashMap<>();
            // isSelectAllSelected is copied as a string into allObjectSelected, the same key
            // getInputParams sets for allobjects.
            if (reportInputParams.has("isSelectAllSelected")) {
                inputParams.put("allObjectSelected", reportInputParams.optString("isSelectAllSelected"));
            }
            inputParams.put("objectClass", reportInputParams.optString("objectClass"));
            inputParams.put("object_guid", objectGuidList);
            inputParams.put("domainName", reportReqData.optString("domainName"));
            inputParams.put("objectName", reportInputParams.optString("objectName"));
            // Real-time reports carry no start and end dates; they use genId and analytics inputs
            // instead.
            Boolean isRealTimeReport = false;
            if (reportInputParams.has("isRealTimeReport")) {
                isRealTimeReport = reportInputParams.getBoolean("isRealTimeReport");
            }
            // FROM and TO go into the raw map here and again into the resolved map below, because
            // the resolved map is a separate object returned by AuditReportParamsAPI.
            if (!isRealTimeReport) {
                inputParams.put("FROM", CommonUtil.getLongStrFromStr(reportInputParams.optString("startDate")));
                inputParams.put("TO", CommonUtil.getLongStrFromStr(reportInputParams.optString("endDate")));
            }

            // Besides returning the value map, this rewrites RID-form GUIDs inside inputParams,
            // which formInputParamsMap later receives.
            HashMap<String, Object> inputParamsMap = getInputParamsValues(inputParams, reportReqData.optString("domainName"), reportId);
            // All domains is recognised by the literal All or either of two localised labels; then
            // allObjectSelected is forced when the report takes object input. getBoolean throws if
            // objectInput is missing, ending the export in the catch.
            if ((domainName.equalsIgnoreCase("All")) || (domainName.equalsIgnoreCase(rb.getString("adap.common.text.All_Domains"))) || (domainName.equals(rb.getString("adap_config_alert_all")))) {
                inputParamsMap.put("showAllDomains", "true");
                if (reportInputParams.getBoolean("objectInput")) {
                    inputParamsMap.put("allObjectSelected", "true");
                }
            }
            if (!isRealTimeReport) {
                inputParamsMap.put("FROM", CommonUtil.getLongStrFromStr(reportInputParams.optString("startDate")));
                inputParamsMap.put("TO", CommonUtil.getLongStrFromStr(reportInputParams.optString("endDate")));
            } else {
                // genId is wrapped in single quotes before it is stored as guidStr.
                if (reportInputParams.has("genId")) {
                    inputParamsMap.put("guidStr", "'"+reportInputParams.optString("genId")+"'");
                }
                ReportHandler.getInstance().reportInputhandlingForAnalytics(reportInputParams, inputParamsMap, rb);
            }

            // Merges the raw and resolved maps through the scheduler helper; its result replaces
            // the map built so far.
            inputParamsMap = ReportSchedulerUtil.formInputParamsMap(inputParams, inputParamsMap, reportId);
            // For the report tab whose cv id equals the value stored under the 7016 key, every %
            // is removed from guidStr before export.
            Long gpoCvId = DBObjectUtil.getUVHValues("AUDCVConfig", "AUDCVConfig:cv_id:7016");
            if (cvId.equals(gpoCvId)) {
                String guidStr = (String) inputParamsMap.get("guidStr");
                if (guidStr != null) {
                    guidStr = guidStr.replaceAll("\\%", "");
                    inputParamsMap.put("guidStr", guidStr);
                }
            }

            if (tileName.equalsIgnoreCase("matrix")) {
                // The matrix exporter also receives the session login id, which the cast requires
                // to be a Long, and a fresh empty map.
                MatrixExportUtil.exportReport(request, response, reportId, inputParamsMap, searchCriteria, new HashMap(), cvId, reportType, (Long) request.getSession().getAttribute("ADAP_SESSION_LOGIN_ID"), "simple", domainName);
            } else {
                ExportUtil.exportReport(cvId, reportMap, domainName, searchCriteria, reportType, inputParamsMap, addionalSQLPropsMap, request, response);
            }
            // The audit values line up with TDConstants.AUDIT_COLUMNS by position; the message is
            // formatted from the localised report name, the request's export type and the domain.
            TDHandler.addAuditEntries(ReportUtil.formMap(TDConstants.AUDIT_COLUMNS, new Object[]{request.getSession().getAttribute("CREDENTIAL"), Integer.valueOf(1), "Reports", rb.handleGetObject("adap.AuditReportBean.audit_entry.report_was_exported", new String[]{rb.getString((String) reportMap.get("AUDIT_REPORT_NAME")), reportType, domainName}), Integer.valueOf(4), Integer.valueOf(8), "adap.ADAPUserAuditSeverities.audit_name.report_exported", "-"}));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Returns null when no favourite has that id or when the lookup throws.
     */
    public Long getReportIdFromFavouriteId(Long favouriteId) {
        Long reportId = null;
        try {
            Criteria criteria = new Criteria(Column.getColumn("AUDFavourites", "FAVOURITE_ID"), favouriteId, 0);
            DataObject dataObj = CommonUtil.getPersistence().get("AUDFavourites", criteria);
            if (!dataObj.isEmpty()) {
                Row favRow = dataObj.getFirstRow("AUDFavourites");
                reportId = (Long) favRow.get("AUDIT_REPORT_ID");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return reportId;
    }

    /**
     * Stores a named period in AUDCustomPeriod and appends it to the input's timeList. fromTime
     * and toTime are seconds; each becomes a yyyy-MM-dd date, an hour and a minute in the JVM's
     * default time zone, and seconds are dropped. The server name is UD_ plus the display name
     * with spaces as underscores, e.g. "Last Quarter" becomes UD_Last_Quarter, the form
     * getTimePeriods and setTimePeriod look up. The new period is also marked as chosen.
     */
    public String saveCustomPeriod(String displayName, Long fromTime, Long toTime, JSONObject reportInputParams, AdventNetResourceBundle rb) throws Exception {
        // Seconds are multiplied by 1000 for Date, e.g. 90 seconds becomes 90000 ms.
        Date date = new Date((long) fromTime * 1000);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String startDate = sdf.format(date);
        Integer startHour = date.getHours();
        Integer startMinute = date.getMinutes();

        Date date1 = new Date((long) toTime * 1000);
        SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd");
        String endDate = sdf1.format(date1);
        Integer endHour = date1.getHours();
        Integer endMinute = date1.getMinutes();

        String message = rb.getString("adap.AUDReports.status_message.Successfully_Configured_CustomPeriod");
        DataObject dataObject = CommonUtil.getPersistence().constructDataObject();
        Row row = null;
        row = new Row("AUDCustomPeriod");
        row.set("CLIENT_NAME", displayName);
        row.set("SERVER_NAME", "UD_" + displayName.replace(" ", "_"));
        row.set("START_TIME", startDate);
        row.set("END_TIME", endDate);
        // The saved period belongs to the login of the current user credential.
        row.set("LOGIN_ID", AuthUtil.getUserCredential().getLoginId());
        row.set("START_HOUR", startHour);
        row.set("END_HOUR", endHour);
        row.set("START_MINUTE", startMinute);
        row.set("END_MINUTE", endMinute);
        dataObject.addRow(row);
        CommonUtil.getPersistence().add(dataObject);

        // timeList must already be a JSONArray in the input; the new entry has the same fields as
        // the ones getTimePeriods builds.
        JSONArray timeList = (JSONArray) reportInputParams.get("timeList");
        JSONObject obj = new JSONObject();
        obj.put("name", displayName);
        obj.put("start", fromTime);
        obj.put("end", toTime);
        obj.put("serverValue", (String) row.get("SERVER_NAME"));
        obj.put("isCustomPeriod", true);
        timeList.put(obj);
        // Making it the chosen value lets the client select the period it just saved.
        reportInputParams.put("chosenServerValue", (String) row.get("SERVER_NAME"));
        AuditReportAPI.getInstance().setCustomTimePeriodDO();
        return message;
    }

    /**
     * Runs the given SQL and shapes the rows into xList (categories) and yList (values or named
     * series) for three chart families: the four stacked bar types, timeseries and line, and every
     * other type as one series. Column 1 holds the value and column 2 the category, except for the
     * cv id resolved from the 15092 key, whose rows are converted through UWHReportHandler. Errors
     * are printed and an empty or partly filled object is returned; the result set, statement and
     * connection are then closed in that order.
     */
    public JSONObject getReportGraphValues(String sqlString, boolean isStacked, String chartType, String viewName, HashMap graphMap) {
        JSONObject reportObj = new JSONObject();
        Connection connection = null;
        Statement statement = null;
        ResultSet resultSet = null;
        try {
            RelationalAPI relationalAPI = RelationalAPI.getInstance();
            connection = relationalAPI.getConnection();
            statement = connection.createStatement();
            resultSet = statement.executeQuery(sqlString);
            Long cvID = (Long) graphMap.get("cvID");
            // The stacked types are matched ignoring case, while timeseries and line below must
            // match exactly.
            if (chartType.equalsIgnoreCase("stackedhorizontalbar") || chartType.equalsIgnoreCase("stackedverticalbar") || chartType.equalsIgnoreCase("stackedhorizontalbar3d") || chartType.equalsIgnoreCase("stackedverticalbar3d")) {
                JSONArray catList = new JSONArray();
                JSONArray l3 = new JSONArray();
                // For this cv id columns 1 and 2 are two hour values and the label is columns 4
                // and 3 joined by a colon.
                if (DBObjectUtil.getUVHValues("AUDCVConfig", "AUDCVConfig:cv_id:15092").equals(cvID)) {
                    JSONArray activeArr = new JSONArray();
                    JSONArray idleArr = new JSONArray();
                    JSONObject activeObj = new JSONObject();
                    JSONObject idleObj = new JSONObject();
                    while (resultSet.next()) {
                        // Each value goes through getYAxisList and is rounded to three decimals,
                        // e.g. 1.23456 becomes 1235 after scaling and then 1.235.
                        activeArr.put(Math.round(UWHReportHandler.getYAxisList(new Double(resultSet.getString(1))) * 1000) / 1000.0);
                        idleArr.put(Math.round(UWHReportHandler.getYAxisList(new Double(resultSet.getString(2))) * 1000) / 1000.0);
                        catList.put(resultSet.getString(4) + ":" + resultSet.getString(3));
                    }
                    activeObj.put("data", activeArr);
                    activeObj.put("name", RB.getString("adap.reports.user_attendance_chart.active_hrs"));
                    idleObj.put("data", idleArr);
                    idleObj.put("name", RB.getString("adap.reports.user_attendance_chart.idle_hrs"));
                    // The idle series is added before the active one, so it comes first in yList.
                    l3.put(idleObj);
                    l3.put(activeObj);
                } else {
                    ArrayList<String> categories = new ArrayList<>();
                    TreeMap<String, TreeMap<String, Long>> categoryMap = new TreeMap<>();
                    JSONArray cateArray = new JSONArray();
                    ArrayList<String> stackList = new ArrayList<>();
                    // Builds category to (stack to value) maps sorted by name, while stackList
                    // keeps stacks in first-seen order; a repeated category and stack pair keeps
                    // the last value.
                    while (resultSet.next()) {
                        String category = resultSet.getString(2);
                        String stack = resultSet.getString(3);
                        Long stackValue = resultSet.getLong(1);
                        if (!categories.contains(category)) {
                            categories.add(category);
                            cateArray.put(category);
                        }
                        // Null category and stack become "-" so they can be keys of the TreeMaps.
                        if (category == null) {
                            category = "-";
                        }
                        if (stack == null) {
                            stack = "-";
                        }
                        TreeMap<String, Long> stackMap = categoryMap.get(category);
                        if (stackMap == null) {
                            stackMap = new TreeMap();
                            categoryMap.put(category, stackMap);
                        }
                        if (!stackList.contains(stack)) {
                            stackList.add(stack);
                        }
                        stackMap.put(stack, stackValue);
                    }
                    // Categories come out in TreeMap name order, and each known stack gets a value
                    // for each category, 0 where the category had none, so all series have one
                    // entry per category. E.g. rows (5,A,x) and (3,B,y) give xList [A,B] with
                    // series x [5,0] and y [0,3].
                    Iterator<java.util.Map.Entry<String,TreeMap<String, Long>>> it = categoryMap.entrySet().iterator();
                    JSONObject map2 = new JSONObject();
                    while (it.hasNext()) {
                        Map.Entry<String, TreeMap<String, Long>> pair = it.next();
                        catList.put(pair.getKey());
                        TreeMap<String, Long> obj = pair.getValue();
                        for (int i = 0; i < stackList.size(); i++) {
                            String stack = stackList.get(i);
                            Long stackValue = null;
                            if (obj.get(stack) == null) {
                                stackValue = 0L;
                            } else {
                                stackValue = obj.get(stack);
                            }
                            // One array per stack, created on first use and extended once per
                            // category.
                            JSONArray l2 = map2.optJSONArray(stack);
                            if (l2 == null) {
                                l2 = new JSONArray();
                                map2.put(stack, l2);
                            }
                            l2.put(stackValue);
                        }
                    }
                    Iterator<?> it2 = map2.keys();
                    while (it2.hasNext()) {
                        String key = (String) it2.next();
                        // Only arrays are ever put into map2, so every key becomes a series named
                        // after its stack.
                        if (map2.get(key) instanceof JSONArray) {
                            JSONObject map3 = new JSONObject();
                            map3.put("name", key);
                            map3.put("data", map2.getJSONArray(key));
                            l3.put(map3);
                        }
                    }
                }
                reportObj.put("xList", catList);
                reportObj.put("yList", l3);
            } else if (chartType.equals("timeseries") || chartType.equals("line")) {
                ArrayList<String> categories = new ArrayList<>();
                TreeMap<String, TreeMap<String, Long>> categoryMap = new TreeMap<>();
                JSONArray cateArray = new JSONArray();
                ArrayList<String> stackList = new ArrayList<>();
                ResultSetMetaData rsmd = resultSet.getMetaData();
                rsmd.getColumnCount();

                while (resultSet.next()) {
                    String category = resultSet.getString(2);
                    String stack = null;
                    if (graphMap.get("mColumn") != null) {
                        // getString with a column label reads the series name by column name
                        // rather than by position.
                        stack = resultSet.getString(graphMap.get("mColumn").toString());
                    } else {
                        stack = viewName;
                    }
                    if (stack == null) {
                        stack = "-";
                    }
                    Long stackValue = resultSet.getLong(1);
                    if (!categories.contains(category)) {
                        categories.add(category);
                        cateArray.put(category);
                    }
                    TreeMap<String, Long> stackMap = categoryMap.get(category);
                    if (stackMap == null) {
                        stackMap = new TreeMap<>();
                        categoryMap.put(category, stackMap);
                    }
                    if (!stackList.contains(stack)) {
                        stackList.add(stack);
                    }
                    stackMap.put(stack, stackValue);
                }
                JSONArray catList = new JSONArray();
                JSONObject map2 = new JSONObject();
                // Walking categories in first-seen order keeps each series aligned with cateArray,
                // which becomes xList.
                for (int j = 0; j < categories.size(); j++) {
                    catList.put(categories.get(j));
                    TreeMap<String, Long> obj = categoryMap.get(categories.get(j));
                    for (int i = 0; i < stackList.size(); i++) {
                        String stack = stackList.get(i);
                        Long stackValue = null;
                        if (obj.get(stack) == null) {
                            stackValue = 0L;
                        } else {
                            stackValue = obj.get(stack);
                        }
                        JSONArray l2 = map2.optJSONArray(stack);
                        if (l2 == null) {
                            l2 = new JSONArray();
                            map2.put(stack, l2);
                        }
                        l2.put(stackValue);
                    }
                }
                JSONArray l3 = new JSONArray();
                Iterator<?> it2 = map2.keys();
                while (it2.hasNext()) {
                    String key = (String) it2.next();
                    if (map2.get(key) instanceof JSONArray) {
                        JSONObject map3 = new JSONObject();
                        map3.put("name", key);
                        map3.put("data", map2.getJSONArray(key));
                        l3.put(map3);
                    }
                }
                reportObj.put("xList", cateArray);
                reportObj.put("yList", l3);
            } else {
                // One series: one label and one value per row, in query order.
                ArrayList<String> xlist = new ArrayList<>();
                ArrayList ylist = new ArrayList<>();

                while (resultSet.next()) {
                    // For the cv id resolved from the 15092 key the label is columns 3 and 2
                    // joined by a colon and the value goes through getYAxisList without rounding;
                    // the lookup is repeated for each row.
                    if (DBObjectUtil.getUVHValues("AUDCVConfig", "AUDCVConfig:cv_id:15092").equals(cvID)) {
                        xlist.add(resultSet.getString(3) + ":" + resultSet.getString(2));
                        ylist.add(UWHReportHandler.getYAxisList(new Double(resultSet.getString(1))));
                    } else {
                        // Null labels show as "-"; values are read as longs.
                        xlist.add(resultSet.getString(2) == null ? "-" : resultSet.getString(2));
                        ylist.add(Long.valueOf(resultSet.getLong(1)));
                    }
                }
                reportObj.put("xList", new JSONArray(xlist));
                reportObj.put("yList", new JSONArray(ylist));
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Each close has its own try so that a failure closing one resource does not skip the
            // others.
            try {
                if (resultSet != null) {
                    resultSet.close();
                }
            } catch (SQLException se) {
                se.printStackTrace();
            }
            try {
                if (statement != null) {
                    statement.close();
                }
            } catch (SQLException se) {
                se.printStackTrace();
            }
            try {
                if (connection != null) {
                    connection.close();
                }
            } catch (SQLException se) {
                se.printStackTrace();
            }
        }
        return reportObj;
    }

    /**
     * Derives a WHERE fragment for drill-down from tab params, returning an empty string when type
     * is absent or is not analytics, filesummary1 or filesummary2. For analytics it restricts
     * MONITOR_ID to the report's monitors: an OR chain in parentheses for AUDFileAuditInfo and
     * AUDLogonInfo, otherwise an IN list plus the activity's EXTRA_CRITERIA. For the two file
     * summary types the column alias picks a fixed ACCESS_TYPE and EVENT_TYPE condition.
     */
    protected String getFileSummaryCriteria(JSONObject tabInputParams) {
        String retCriteria = "";
        if (tabInputParams.has("type")) {
            if (tabInputParams.getString("type").equalsIgnoreCase("analytics")) {
                // The monitor ids arrive as one comma-separated string for the given domain and
                // report.
                String monitorIdString = AnalyticsServerHandler.getInstance().getMonitorIdString(tabInputParams.getString("fsdomainName"), tabInputParams.getLong("fsreportId"));
                Row confRow = AnalyticsServerHandler.getInstance().getAnalyticsConfRowOfActivity(tabInputParams.getInt("fsactivityId"));
                String extraCriteria = "";
                String refTableName = "";
                // Without a configuration row the reference table stays empty, so the IN form is
                // used with no extra criteria.
                if (confRow != null) {
                    extraCriteria = (String) confRow.get("EXTRA_CRITERIA");
                    refTableName = (String) confRow.get("REFERENCE_TABLE");
                }

                String fileSummaryCriteria = "";
                if (refTableName.equalsIgnoreCase("AUDFileAuditInfo") || refTableName.equalsIgnoreCase("AUDLogonInfo")) {
                    // Each id becomes its own equality, e.g. "3,7" gives (MONITOR_ID = 3 OR
                    // MONITOR_ID = 7).
                    String[] monitorIdArray = monitorIdString.split(",");
                    for (int id = 0; id < monitorIdArray.length; id++) {
                        fileSummaryCriteria += "MONITOR_ID = " + monitorIdArray[id];
                        if (id != monitorIdArray.length - 1) {
                            fileSummaryCriteria += " OR ";
                        }
                    }
                    fileSummaryCriteria = "(" + fileSummaryCriteria + ")";
                } else {
                    // The same ids as an IN list, e.g. MONITOR_ID in (3,7); a non-empty
                    // EXTRA_CRITERIA is ANDed on.
                    fileSummaryCriteria = "MONITOR_ID in (" + monitorIdString + ")";
                    if (extraCriteria != null && !extraCriteria.equals("")) {
                        fileSummaryCriteria += " AND " + extraCriteria;
                    }
                }
                retCriteria = fileSummaryCriteria;
            } else if (tabInputParams.has("type") && tabInputParams.getString("type").equalsIgnoreCase("filesummary2")) {
                if (tabInputParams.has("fsColumnalias")) {
                    // The alias selects a fixed condition; TOTAL_COUNT maps to 1=1, matching every
                    // row, and an unknown alias gives an empty string through optString.
                    JSONObject searchObj = new JSONObject("{\"TOTAL_COUNT\":\"1=1\",\"TOTAL_SUCCESS_COUNT\":\"EVENT_TYPE=8\",\"TOTAL_FAILURE_COUNT\":\"EVENT_TYPE=16\",\"FILE_READ_SUCCESS_COUNT\":\"ACCESS_TYPE=1 AND EVENT_TYPE=8\",\"FILE_READ_FAILURE_COUNT\":\"ACCESS_TYPE=1 AND EVENT_TYPE=16\",\"FILE_FOLDER_MODIFIED_COUNT\":\"ACCESS_TYPE=2 AND EVENT_TYPE=8\",\"FILE_FOLDER_CREATED_COUNT\":\"ACCESS_TYPE=5 AND EVENT_TYPE=8\",\"FILE_FOLDER_MODIFIED_FAILED_COUNT\":\"ACCESS_TYPE=2 AND EVENT_TYPE=16\",\"FILE_FOLDER_MOVED_COUNT\":\"ACCESS_TYPE=6 AND EVENT_TYPE=8\",\"FILE_FOLDER_RENAMED_COUNT\":\"ACCESS_TYPE=14 AND EVENT_TYPE=8\",\"FILE_OR_FOLDER_COPY_PASTE_COUNT\":\"ACCESS_TYPE=7 AND EVENT_TYPE=8\",\"SACL_CHANGED_COUNT\":\"ACCESS_TYPE=4 AND EVENT_TYPE=8\",\"FILE_OWNER_CHANGED_COUNT\":\"ACCESS_TYPE=15 AND EVENT_TYPE=8\",\"FILE_PERMISSION_CHANGED_COUNT\":\"ACCESS_TYPE=3 AND EVENT_TYPE=8\",\"FILE_DELETED_COUNT\":\"ACCESS_TYPE=10 AND EVENT_TYPE=8\",\"FILE_DELETE_DENIED_COUNT\":\"ACCESS_TYPE=10 AND EVENT_TYPE=16\"}");
                    retCriteria = searchObj.optString((String) tabInputParams.get("fsColumnalias"));
                }
            } else if (tabInputParams.has("type") && tabInputParams.getString("type").equalsIgnoreCase("filesummary1")) {
                if (tabInputParams.has("fsColumnalias")) {
                    // Same alias table as filesummary2, so both types give the same condition for
                    // the same alias.
                    JSONObject searchObj = new JSONObject("{\"TOTAL_COUNT\":\"1=1\",\"TOTAL_SUCCESS_COUNT\":\"EVENT_TYPE=8\",\"TOTAL_FAILURE_COUNT\":\"EVENT_TYPE=16\",\"FILE_READ_SUCCESS_COUNT\":\"ACCESS_TYPE=1 AND EVENT_TYPE=8\",\"FILE_READ_FAILURE_COUNT\":\"ACCESS_TYPE=1 AND EVENT_TYPE=16\",\"FILE_FOLDER_MODIFIED_COUNT\":\"ACCESS_TYPE=2 AND EVENT_TYPE=8\",\"FILE_FOLDER_CREATED_COUNT\":\"ACCESS_TYPE=5 AND EVENT_TYPE=8\",\"FILE_FOLDER_MODIFIED_FAILED_COUNT\":\"ACCESS_TYPE=2 AND EVENT_TYPE=16\",\"FILE_FOLDER_MOVED_COUNT\":\"ACCESS_TYPE=6 AND EVENT_TYPE=8\",\"FILE_FOLDER_RENAMED_COUNT\":\"ACCESS_TYPE=14 AND EVENT_TYPE=8\",\"FILE_OR_FOLDER_COPY_PASTE_COUNT\":\"ACCESS_TYPE=7 AND EVENT_TYPE=8\",\"SACL_CHANGED_COUNT\":\"ACCESS_TYPE=4 AND EVENT_TYPE=8\",\"FILE_OWNER_CHANGED_COUNT\":\"ACCESS_TYPE=15 AND EVENT_TYPE=8\",\"FILE_PERMISSION_CHANGED_COUNT\":\"ACCESS_TYPE=3 AND EVENT_TYPE=8\",\"FILE_DELETED_COUNT\":\"ACCESS_TYPE=10 AND EVENT_TYPE=8\",\"FILE_DELETE_DENIED_COUNT\":\"ACCESS_TYPE=10 AND EVENT_TYPE=16\"}");
                    retCriteria = searchObj.optString((String) tabInputParams.get("fsColumnalias"));
                }
            }
        }
        return retCriteria;
    }
}
