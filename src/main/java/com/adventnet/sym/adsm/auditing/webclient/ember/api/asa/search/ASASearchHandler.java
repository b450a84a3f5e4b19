/*
 * Builds the JSON payloads for a search report page. getAsaSearchTableData reads a JSONString
 * request parameter and resolves the time window. It loads the table view configuration for a
 * fixed custom view id, fetches matching rows through AsaSearchUtil, and packs rows, columns,
 * paging, period and search option lists into one response. The tableInputParams object is changed
 * in place throughout, including by getRangeList, and is sent back so the client's next request
 * carries the resolved values. getAsaSearchChart sends a separate column-chart payload built from
 * literal values.
 */
package com.adventnet.sym.adsm.auditing.webclient.ember.api.asa.search;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.asa.common.ASAAccounts;
import com.adventnet.sym.adsm.asa.utils.AsaSearchUtil;
import com.adventnet.sym.adsm.auditing.server.alert.client.AlertAPI;
import com.adventnet.sym.adsm.auditing.server.threat.util.ThreatDataUtil;
import com.adventnet.sym.adsm.auditing.webclient.ember.api.asa.utils.ASAReportUtil;
import com.adventnet.sym.adsm.auditing.webclient.ember.api.report.ReportHandler;
import com.adventnet.sym.adsm.auditing.webclient.ember.api.serveraudit.ServerConfigHandler;
import com.adventnet.sym.adsm.auditing.webclient.ember.api.util.JsonResponse;
import com.adventnet.sym.adsm.common.server.i18n.AdventNetResourceBundle;
import com.adventnet.sym.adsm.common.server.i18n.ResourceBundleMgr;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;
import com.adventnet.sym.adsm.common.server.util.DBObjectUtil;
import com.adventnet.sym.adsm.common.server.util.EscapeUtil;
import com.adventnet.sym.adsm.common.server.util.TimeUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Handler class for threat search operations
 */
public class ASASearchHandler
{
    /**
     * Marked volatile so that with the double-checked locking in getInstance, a thread seeing a
     * non-null reference sees a fully constructed object.
     */
    private static volatile ASASearchHandler instance = null;
    private static final Logger LOGGER = LoggerFactory.getLogger(ASASearchHandler.class);
    
    /**
     * Lazily creates the single handler; the second null check inside the lock stops two threads
     * that both passed the first check from each creating one. Only getAsaSearchChart needs the
     * instance, since the other two methods are static.
     */
    public static ASASearchHandler getInstance()
    {
        if (instance == null)
        {
            synchronized (ASASearchHandler.class)
            {
                if (instance == null)
                {
                    instance = new ASASearchHandler();
                }
            }
        }
        return instance;
    }
    
    /**
     * Fills paging defaults into the given object in place and returns nothing. With pageLength 25
     * it sets rangeValue 25, startValue 1 and rangeList [25, 50, 75, 100]. If rangeList is already
     * present, nothing at all is changed, including rangeValue and startValue.
     */
    public static void getRangeList(final JSONObject inputParams) throws JSONException {
        if (!inputParams.has("rangeList")) {
            final int pageLength = inputParams.optInt("pageLength", 25);
            inputParams.put("rangeValue", pageLength);
            inputParams.put("startValue", 1);
            final JSONArray rangeList = new JSONArray();
            for (int i = 1; i <= 4; ++i) {
                final JSONObject rangeValue = new JSONObject();
                rangeValue.put("value", pageLength*i);
                rangeList.put(rangeValue);
            }
            inputParams.put("rangeList", (Object)rangeList);
        }
    }
    
    /**
     * Never returns data directly: the response is always written at the end, and an exception
     * anywhere in the try block is only logged. The client then receives ret with just the keys
     * added before the failure, down to an empty object.
     */
    public static void getAsaSearchTableData(final HttpServletRequest request, final HttpServletResponse response) {
        AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle(request);
        final JSONObject ret = new JSONObject();
        try {
            final JSONObject reportReqData = new JSONObject(request.getParameter("JSONString"));
            JSONObject tableInputParams = reportReqData.optJSONObject("tableInputParams");
            if (tableInputParams == null) {
                tableInputParams = new JSONObject();
            }
            // A value of "All", in any case, gives the "for All Accounts" text. Any other value is
            // parsed as a numeric account id, and non-numeric text throws NumberFormatException
            // into the catch. The text is only used in the audit entry at the end.
            String chosenAccount = tableInputParams.opt("domainName").toString();
            if (chosenAccount.equalsIgnoreCase("All")) {
                chosenAccount = "for All Accounts";
            }
            else {
                chosenAccount = "for the Account " + ASAAccounts.getAccountName(Long.parseLong(chosenAccount));
            }
            final String chosenServerValue = tableInputParams.optString("chosenServerValue", "twfourhours");
            final String fromTime = tableInputParams.optString("fromTime", null);
            final String toTime = tableInputParams.optString("toTime", null);
            final boolean getTime = tableInputParams.optBoolean("getTime");
            // A preset period overrides the time bounds when the period is not customPeriod and a
            // bound is missing or getTime is true. For customPeriod the client's bounds are kept
            // as sent, and if one is missing, the getLong calls below throw.
            if (!chosenServerValue.equalsIgnoreCase("customPeriod") && (fromTime == null || toTime == null || getTime)) {
                final HashMap<String, Long> periodMap = TimeUtil.getTimePeriod(chosenServerValue);
                tableInputParams.put("fromTime", periodMap.get("FROM").toString());
                tableInputParams.put("toTime", periodMap.get("TO").toString());
            }
            ret.put("chosenServerValue", chosenServerValue);
            ret.put("fromTime", tableInputParams.getLong("fromTime"));
            ret.put("toTime", tableInputParams.getLong("toTime"));
            ret.put("periodValues", AlertAPI.getInstance().getTimeFilterMap2());
            final HashMap<String, Object> inputParamsMap = new HashMap<String, Object>();
            // The String casts when building timeString rely on escSplCharsAsSQL returning a
            // String here. Otherwise they throw ClassCastException.
            inputParamsMap.put("TO", EscapeUtil.escSplCharsAsSQL(tableInputParams.getLong("toTime")));
            inputParamsMap.put("FROM", EscapeUtil.escSplCharsAsSQL(tableInputParams.getLong("fromTime")));
            inputParamsMap.put("allPeriod", "0");
            // Bounds are multiplied by 1000 before formatting, so a bound of 60 is passed as
            // 60000.
            ret.put("timeString", "(" + rb.getString("adap.common.text.from") + " " + TimeUtil.formatDate(Long.parseLong((String)inputParamsMap.get("FROM")) * 1000L) + " " + rb.getString("adap.common.text.to") + " " + TimeUtil.formatDate(Long.parseLong((String)inputParamsMap.get("TO")) * 1000L) + ")");
            final String uvhString = "AUDCVConfig:CV_ID:700315";
            final Long cvId = DBObjectUtil.getUVHValues("AUDCVConfig", uvhString);
            tableInputParams.put("cvId", (Object)cvId);
            tableInputParams.put("hideTopDivider", true);
            tableInputParams.put("showAddOrRemove", true);
            // Flags the client already sent are kept. Only missing ones are looked up for this
            // cvId.
            if (!tableInputParams.has("defaultflag")) {
                final Boolean defaultflag = ReportHandler.checkDefaultFlag(cvId);
                tableInputParams.put("defaultflag", (Object)defaultflag);
            }
            if (!tableInputParams.has("showAllColFlag")) {
                final Boolean showAllColFlag = ReportHandler.checkShowAllColFlag(cvId);
                tableInputParams.put("showAllColFlag", (Object)showAllColFlag);
            }
            tableInputParams.put("reportDetailsMap", (Object)new JSONObject().put("AUDIT_REPORT_NAME", (Object)rb.getString("adap.asa.AUDReportCategories.name.asa_search_report")));
            // Only the first AUDTableViewConfig row for this cvId is read. Its columns are copied
            // into tableDetails as strings, so a null column value becomes the text "null".
            final Criteria criteria = new Criteria(Column.getColumn("AUDTableViewConfig", "CV_ID"), (Object)cvId, 0);
            DataObject tableViewDOB = CommonUtil.getAsaPersistence().get("AUDTableViewConfig", criteria);
            final HashMap<String, String> tableDetails = new HashMap<String, String>();
            if (!tableViewDOB.isEmpty()) {
                final Row r = tableViewDOB.getFirstRow("AUDTableViewConfig");
                final List<?> columns = r.getColumns();
                for (final Object column : columns) {
                    final String key = String.valueOf(column);
                    final String value = String.valueOf(r.get((String)column));
                    tableDetails.put(key, value);
                }
            }
            // Sort settings come from the stored view only when the client sent no sortColumn.
            // With org.json, putting a null value removes the key, so a view without SORTCOLUMN
            // makes the getString calls below throw.
            if (!tableInputParams.has("sortColumn")) {
                tableInputParams.put("sortColumn", (Object)tableDetails.get("SORTCOLUMN"));
                tableInputParams.put("sortOrder", (Object)tableDetails.get("SORTORDER"));
                tableInputParams.put("sortTableName", (Object)"AsaActivityLog");
            }
            // The configured page length always replaces any client value. An empty view lookup
            // makes this parseInt fail and ends the request in the catch.
            tableInputParams.put("pageLength", Integer.parseInt(tableDetails.get("PAGELENGTH")));
            final HashMap<String, Object> returnListMap = new HashMap<String, Object>();
            // Runs after pageLength is set, so a freshly built range list uses the configured
            // length, not the default of 25.
            getRangeList(tableInputParams);
            // Two column lists are built with different flag combinations. The first drives the
            // advanced-search criteria, the returned column list and the search options. The
            // second is handed to the data fetch.
            final ArrayList<HashMap<String, Object>> tableAllColumnList = ServerConfigHandler.getInstance().getVisibleColumnList(cvId, true, false, true, tableInputParams.getString("sortColumn"), tableInputParams.getString("sortOrder"), rb);
            final ArrayList<HashMap<String, Object>> visibleColumnList = ServerConfigHandler.getInstance().getVisibleColumnList(cvId, true, true, false, tableInputParams.getString("sortColumn"), tableInputParams.getString("sortOrder"), rb);
            String advSearchCriteria = ThreatDataUtil.getDEAdvSearchCriteria(tableInputParams, tableAllColumnList);
            // A null criteria string is turned into an empty string before the account criteria
            // step. The value that step returns replaces it.
            if (advSearchCriteria == null) {
                advSearchCriteria = "";
            }
            advSearchCriteria = AsaSearchUtil.setAccountCriteriaForDE(tableInputParams, advSearchCriteria);
            final HashMap<String, Object> detailTableData = new HashMap<String, Object>();
            final ArrayList<HashMap<String, ArrayList<HashMap<String, Object>>>> dataList = AsaSearchUtil.getThreatSearchDataDE(tableInputParams, visibleColumnList, advSearchCriteria);
            // totalCount is read back from tableInputParams, so the data fetch above must have
            // stored it, or getInt throws. Both -1 and 0 mark the table as empty.
            final int totalCount = tableInputParams.getInt("totalCount");
            detailTableData.put("isTableEmpty", totalCount == -1 || totalCount == 0);
            detailTableData.put("isChartNeeded", false);
            detailTableData.put("isActivitySelectNeeded", false);
            // An empty result is sent as an empty JSON object, not an empty list.
            detailTableData.put("tableDataList", dataList.isEmpty() ? new JSONObject() : dataList);
            detailTableData.put("tableColumnList", (Object)tableAllColumnList);
            returnListMap.put("tableData", detailTableData);
            returnListMap.put("tableInputParams", tableInputParams);
            final HashMap<String, Object> periodData = new HashMap<String, Object>();
            periodData.put("chosenServerValue", chosenServerValue);
            periodData.put("fromTime", tableInputParams.getLong("fromTime"));
            periodData.put("toTime", tableInputParams.getLong("toTime"));
            periodData.put("periodValues", AlertAPI.getInstance().getTimeFilterMap2());
            periodData.put("timeString", "(" + rb.getString("adap.common.text.from") + " " + TimeUtil.formatDate(Long.parseLong((String)inputParamsMap.get("FROM")) * 1000L) + " " + rb.getString("adap.common.text.to") + " " + TimeUtil.formatDate(Long.parseLong((String)inputParamsMap.get("TO")) * 1000L) + ")");
            returnListMap.put("periodData", periodData);
            returnListMap.put("searchOperatorList", new ArrayList(Arrays.asList("=", "!=", ">", "<", ">=", "<=")));
            returnListMap.put("searchCriteriaList", new ArrayList(Arrays.asList("AND", "OR")));
            final HashMap<String, Object> advSearchDetailsList = new HashMap<String, Object>();
            // The list stored under columnsList here stays empty. The variable is then pointed at
            // new lists for criteriaList and operatorList.
            ArrayList<HashMap<String, Object>> advColumnsList = new ArrayList<HashMap<String, Object>>();
            advSearchDetailsList.put("columnsList", (Object)advColumnsList);
            // Display names and values are paired by index, so both lists must keep the same
            // length and order. Index 2, for example, pairs "Starts With" with "startswith".
            final List<String> criteriaOpNames = Arrays.asList("Contains", "Not Contains", "Starts With", "Not Starts With", "Ends With", "Not Ends With", "Is", "Not Is");
            final List<String> criteriaOpValues = Arrays.asList("contains", "notcontains", "startswith", "notstartswith", "endswith", "notendswith", "is", "notis");
            advColumnsList = new ArrayList<HashMap<String, Object>>();
            for (int i = 0; i < criteriaOpNames.size(); ++i) {
                final HashMap<String, Object> advColumnsListMap = new HashMap<String, Object>();
                advColumnsListMap.put("name", criteriaOpNames.get(i));
                advColumnsListMap.put("value", criteriaOpValues.get(i));
                advColumnsList.add(advColumnsListMap);
            }
            advSearchDetailsList.put("criteriaList", (Object)advColumnsList);
            final List<String> logicOps = Arrays.asList("AND", "OR");
            advColumnsList = new ArrayList<HashMap<String, Object>>();
            for (final String logicOp : logicOps) {
                final HashMap<String, Object> advColumnsListMap2 = new HashMap<String, Object>();
                advColumnsListMap2.put("name", logicOp);
                advColumnsListMap2.put("value", logicOp);
                advColumnsList.add(advColumnsListMap2);
            }
            advSearchDetailsList.put("operatorList", (Object)advColumnsList);
            returnListMap.put("advSearchDetailsList", advSearchDetailsList);
            final JSONObject advSearchOptions = ReportHandler.getInstance().getAdvSearchOptions(tableInputParams, tableAllColumnList, rb);
            returnListMap.put("advSearchOptions", advSearchOptions);
            // advSearchOptions must contain a columnsList array, or getJSONArray throws.
            final JSONArray columnsList = advSearchOptions.getJSONArray("columnsList");
            final ArrayList<String> basicSearchColumns = new ArrayList<String>();
            for (int j = 0; j < columnsList.length(); ++j) {
                final JSONObject columnObj = columnsList.getJSONObject(j);
                final String value2 = (String)columnObj.get("value");
                // Each option value is split on dots and only the second part is kept, so
                // "Table.Column" yields "Column". A value with no dot throws
                // ArrayIndexOutOfBoundsException into the catch.
                final String[] tableAndColumnName = value2.split("\\.");
                basicSearchColumns.add(tableAndColumnName[1]);
            }
            returnListMap.put("searchColumnList", basicSearchColumns);
            returnListMap.put("advSelectOptions", AsaSearchUtil.getAdvSelectOptions());
            ret.put("rThreatSearchTable", returnListMap);
            // The audit entry is recorded only after the whole payload has been built without
            // error.
            ASAReportUtil.addAuditEntry(request, 4, 8, rb.handleGetObject("adap.AuditEntries.asa.InspectViewed", new String[] { chosenAccount }), "adap.ADAPUserAuditSeverities.audit_name.cm.InvestigateInspectViewed", "-");
        }
        catch (Exception e) {
            ASASearchHandler.LOGGER.error("Error while getting search data", e);
        }
        JsonResponse.getInstance().sendResponse(response, ret.toString());
    }
    
    /**
     * Builds a column chart of three named series, each with its own colour. Every data list holds
     * seven counts that line up by position with the seven xList labels, so changing one list's
     * length would misalign the chart. isEmpty is sent as the string "false", not a boolean.
     */
    public void getAsaSearchChart(final HttpServletRequest request, final HttpServletResponse response) {
        final JSONObject responseObj = new JSONObject();
        final JSONObject chartData = new JSONObject();
        chartData.put("colList", new ArrayList(Arrays.asList("CREATION_TIME", "THREATCOUNT", "SEVERITY_NAME")));
        chartData.put("isEmpty", "false");
        chartData.put("xList", new ArrayList(Arrays.asList("10 PM", "1 AM", "2 AM", "3 AM", "4 AM", "5AM", "6AM")));
        JSONArray yList = new JSONArray();
        JSONObject yListData = new JSONObject();
        yListData.put("color", (Object)"#cb4647");
        yListData.put("data", new ArrayList(Arrays.asList(2, 2, 1, 1, 1, 1, 2)));
        yListData.put("name", (Object)"High");
        yList.put((Object)yListData);
        yListData = new JSONObject();
        yListData.put("color", (Object)"#f2a20d");
        yListData.put("data", new ArrayList(Arrays.asList(2, 1, 1, 2, 1, 2, 2)));
        yListData.put("name", (Object)"Medium");
        yList.put((Object)yListData);
        yListData = new JSONObject();
        yListData.put("color", (Object)"#fece00");
        yListData.put("data", new ArrayList(Arrays.asList(2, 2, 1, 1, 1, 2, 2)));
        yListData.put("name", (Object)"Low");
        yList.put((Object)yListData);
        chartData.put("yList", (Object)yList);
        responseObj.put("threatSearchChart", (Object)chartData);
        responseObj.put("graphTitle", (Object)"Timeline");
        responseObj.put("graphType", (Object)"column");
        responseObj.put("yAxisTitle", (Object)"COUNT");
        JsonResponse.getInstance().sendResponse(response, responseObj.toString());
    }
}
