package com.adventnet.sym.adsm.auditing.webclient.ember.api.report;
import com.adventnet.sym.adsm.auditing.server.reports.AUDCustomViewAPI;
import com.adventnet.sym.adsm.auditing.server.reports.AuditReportAPI;
import com.adventnet.sym.adsm.auditing.webclient.ember.api.util.APIUtil;
import com.adventnet.sym.adsm.auditing.webclient.ember.api.util.JsonResponse;
import com.adventnet.sym.adsm.common.server.admin.authentication.ADAPAuthObject;
import com.adventnet.sym.adsm.common.server.admin.delegation.TDConstants;
import com.adventnet.sym.adsm.common.server.i18n.AdventNetResourceBundle;
import com.adventnet.sym.adsm.common.server.i18n.ResourceBundleMgr;
import com.adventnet.sym.adsm.common.server.sql.ADAPSQLQueryAPI;
import com.adventnet.sym.adsm.common.server.util.DBObjectUtil;
import com.adventnet.sym.adsm.common.server.util.TimeUtil;
import com.adventnet.sym.adsm.common.webclient.graphs.util.ReportChartUtil;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.calvodex.dataengine.controller.DE;
import com.calvodex.dataengine.controller.datarepository.DRQuery;
import com.calvodex.dataengine.controller.view.DEParams;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Builds the chart data for a report, including chart type selection, quartile-based
 * bubble map data and the human-readable time string of a report.
 */
public class ReportHandler {

    /**
     * Must stay sorted ascending because getReportChartData looks ids up here with
     * Arrays.binarySearch.
     */
    public static final Long[] GRAPH_OPT_ID = DBObjectUtil.getUVHValues("AUDGraphOptions",
            new String[]{"AUDGraphOptions:graph_opt_id:290061", "AUDGraphOptions:graph_opt_id:36059"});

    /**
     * Builds the chart payload for one report view. With sendResponse it writes the JSON to the
     * response and returns null. Otherwise it returns the payload. Any exception is printed and
     * yields null, and nothing is written even when sendResponse is set.
     */
    public JSONObject getReportChartData(HttpServletRequest request, HttpServletResponse response,
                                         boolean sendResponse) {
        try {
            AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle(request);
            ADAPAuthObject authObject = (ADAPAuthObject) request.getSession().getAttribute("ADAP_AUTH_OBJ");

            JSONObject reportReqData = null;
            if (request.getParameter("data") != null) {
                reportReqData = new JSONObject(request.getParameter("data"));
            }

            // The request attribute wins over the parameter whenever drillDownReport is set, even
            // if the data parameter was present.
            if (reportReqData == null || request.getAttribute("drillDownReport") != null) {
                reportReqData = new JSONObject((String) request.getAttribute("data"));
            }

            if (reportReqData == null) {
                throw new Exception("Invalid Request");
            }
            JSONObject reportInputParams = reportReqData.getJSONObject("reportInputParams");
            JSONObject tabInputParams = reportReqData.getJSONObject("tabInputParams");
            String domainName = reportReqData.optString("domainName", "");
            reportInputParams.put("domainName", domainName);
            Long cvId = reportReqData.getLong("cvId");
            tabInputParams.put("cvId", cvId);
            if (cvId.equals(DBObjectUtil.getUVHValues("AUDCVConfig", "AUDCVConfig:cv_id:15092"))) {
                reportInputParams.put("escape", false);
                reportInputParams.put("isUWH", true);
            }
            Long reportId = reportReqData.getLong("reportId");

            reportInputParams.put("reportId", reportId);
            reportInputParams.put("deEnabled", DE.deLegacyViewHandler().isDEView(cvId));

            HashMap<String, Object> inputParamsMap = getInputParamsMap(reportInputParams);

            // optInt gives 0 for a missing or non-numeric value, so an absent businessHour maps to
            // "false". Values other than 0, 1 and 2 leave the string empty.
            Integer businessHour = reportInputParams.optInt("businessHour");
            String businessHourString = "";
            if (businessHour != null) {
                if (businessHour == 0) {
                    businessHourString = "false";
                } else if (businessHour == 1) {
                    businessHourString = "business";
                } else if (businessHour == 2) {
                    businessHourString = "nonbusiness";
                }
            }

            String businessCriteria = ADAPSQLQueryAPI.getInstance().getBusinessSearchCriteria(businessHourString, true);

            if (businessCriteria != null && cvId.equals(DBObjectUtil.getUVHValues("AUDCVConfig",
                    "AUDCVConfig:cv_id:15092"))) {
                // For this view the criterion is applied to both time_generated and outtime. Both
                // must match for business hours; either is enough otherwise. For example,
                // C(time_generated) becomes (C(time_generated) or C(outtime)).
                String oper = " and ";
                if (!businessHourString.equalsIgnoreCase("business")) {
                    oper = " or ";
                }
                businessCriteria = "(" + businessCriteria + oper
                        + businessCriteria.replaceAll("time_generated", "outtime") + ")";
            }
            if (businessCriteria != null && cvId.equals(DBObjectUtil.getUVHValues("AUDCVConfig", "AUDCVConfig:cv_id:30101"))) {
                businessCriteria = businessCriteria.replace("time_generated", "LAST_ACCESS_TIME");
            }

            // Delegation entries must be in inputParamsMap before the graph SQL or DE query is
            // built from it below.
            inputParamsMap = addOUDelegation(authObject, reportInputParams.optString("domainName"), inputParamsMap);
            HashMap<String, Object> graphMap = ReportChartUtil.getInstance().getReportGraphSQLString(cvId, inputParamsMap,
                    businessCriteria, rb);

            JSONObject jsonobj = null;
            HashMap<String, Object> graphData = new HashMap<String, Object>();
            graphData.put("domainName", reportInputParams.optString("domainName"));
            if (!graphMap.isEmpty()) {

                Long graphOptId = (Long) graphMap.get("graphOptID");
                String graphName = (String) graphMap.get("viewname");
                String chartType = (String) graphMap.get("charttype");
                String objectName = (String) inputParamsMap.get("objectName");
                String limitValue = (String) graphMap.get("limitValue");
                JSONObject tabChartData = reportReqData.optJSONObject("tabChartData");

                if (tabChartData != null && tabChartData.has("chartType")) {
                    chartType = tabChartData.optString("chartType");
                }

                // Chart data is fetched only when the report needs no object input, an object name
                // is given, or all objects are selected. Otherwise jsonobj stays null and
                // graphData carries null. A missing objectInput key throws and the call returns
                // null.
                if (!(reportInputParams.getBoolean("objectInput")) || (objectName != null && objectName.length() > 0)
                        || (inputParamsMap.containsKey("allObjectSelected") && ((String) inputParamsMap
                        .get("allObjectSelected")).equalsIgnoreCase("true"))) {
                    if (DE.deLegacyViewHandler().isDEView(cvId)) {
                        DEParams deParams = getDEParams(inputParamsMap, tabInputParams, reportInputParams);
                        // A limit of 25 is used when the view defines none. A non-numeric
                        // limitValue throws and the call returns null.
                        deParams.viw.chart.limit = limitValue == null ? 25 : Integer.parseInt(limitValue);
                        deParams.viw.chart.type = chartType;
                        deParams.viw.query.obj = (DRQuery) graphMap.get("deQuery");
                        String sortOrder = (String) graphMap.get("sortOrder");
                        // Sort lists are cleared so only the view's sortOrder, applied to
                        // ADAPCOUNT, drives ordering. An empty sortOrder means no explicit sort.
                        deParams.viw.query.sort_col_list.clear();
                        deParams.viw.query.sort_col_order.clear();
                        if (sortOrder != null && !sortOrder.isEmpty()) {
                            deParams.viw.query.sort_col_list.add("ADAPCOUNT");
                            deParams.viw.query.sort_col_order.add(sortOrder);
                        }
                        if (deParams.viw.extra_params.containsKey("OU_GUID")) {
                            deParams.viw.query.search_text = "USER_OU_GUID:{{:OU_GUID:}}";
                            deParams.viw.query.obj.addSearchStr(deParams.viw.query.search_text, "AND");
                        }
                        HashMap<String, Object> resultMap = DE.reportViewActions().getChartData(deParams, null);
                        jsonobj = (JSONObject) resultMap.get("chartData");
                    } else {
                        jsonobj = ReportHandlerUtil.getInstance().getReportGraphValues((String) graphMap.get("sqlString"),
                                false, chartType, graphName, graphMap);
                    }
                }

                JSONArray chartInputs = new JSONArray();

                String[] chartInputNames = null;
                String[] chartInputValues = null;
                String[] chartInputClasses = null;
				String headingName = (String) graphMap.get("graphTitle");

                // Only these chart families get a switcher list. For any other type chartInputs
                // stays empty. The entry matching the current type, compared case-insensitively,
                // is marked active.
                if (chartType.equalsIgnoreCase("verticalbar3d") || chartType.equalsIgnoreCase("horizontalbar3d")
                        || chartType.equalsIgnoreCase("pie3d")) {
                    chartInputNames = new String[]{"", "", ""};
                    chartInputValues = new String[]{"verticalbar3d", "horizontalbar3d", "pie3d"};
                    chartInputClasses = new String[]{"chart1", "chart2", "chart3"};
                } else if (chartType.equalsIgnoreCase("stackedverticalbar3d")
                        || chartType.equalsIgnoreCase("stackedhorizontalbar3d")) {
                    chartInputNames = new String[]{"", ""};
                    chartInputValues = new String[]{"stackedverticalbar3d", "stackedhorizontalbar3d"};
                    chartInputClasses = new String[]{"chart1", "chart2"};
                }

                if (chartInputNames != null) {
                    for (int i = 0; i < chartInputNames.length; i++) {
                        if (chartType.equalsIgnoreCase(chartInputValues[i])) {
                            chartInputNames[i] = "active";
                        }
                        JSONObject obj = new JSONObject();
                        obj.put("name", chartInputNames[i]);
                        obj.put("value", chartInputValues[i]);
                        obj.put("class", chartInputClasses[i]);
                        chartInputs.put(obj);
                    }
                }

                String xlabel = (String) graphMap.get("xlabel");
                String ylabel = (String) graphMap.get("ylabel");
                String xcolumn = (String) graphMap.get("xcolumn");
                String mcolumn = (String) graphMap.get("mColumn");

                if (jsonobj != null && !jsonobj.isEmpty()) {
                    String timeZoneId = TimeUtil.getTimeZoneId();
                    // This default holds only when no column of the view defines DATE_FORMAT.
                    // Otherwise the first column that does wins.
                    String dateFormat = "MMM dd,yyyy hh:mm:ss a";
                    ArrayList columnsList = AUDCustomViewAPI.getInstance().getAllColumns(cvId);
                    for (Object columnObject : columnsList) {
                        HashMap hashMap = (HashMap) columnObject;
                        String date = (String) hashMap.get("DATE_FORMAT");
                        if (date != null) {
                            dateFormat = date;
                            break;
                        }
                    }
                    String charType = (String) graphMap.get("charttype");
                    // Timestamp x values are epoch seconds and are multiplied by 1000 for
                    // milliseconds, so 86400 becomes 86400000. Zero or negative values show as
                    // "-". A non-numeric entry throws and the call returns null.
                    if (xcolumn.startsWith("time_generated")) {
                        JSONArray xList = jsonobj.getJSONArray("xList");
                        ArrayList<String> list = new ArrayList<String>();
                        for (int i = 0; i < xList.length(); i++) {
                            Long time = Long.parseLong(xList.optString(i));
                            String value = time > 0 ? TimeUtil.formatDate(time * 1000, dateFormat, timeZoneId) : "-";
                            list.add(value);
                        }
                        xList = new JSONArray(list);
                        jsonobj.remove("xList");
                        jsonobj.put("xList", xList);
                    } else if (((mcolumn != null && mcolumn.equals("time_generated")) || xcolumn
                            .endsWith("time_generated"))
                            && (charType.equals("timeseries") || charType.equals("line") || charType
                            .equals("stackedverticalbar3d"))) {
                        JSONArray yList = jsonobj.getJSONArray("yList");
                        for (int i = 0; i < yList.length(); i++) {
                            JSONObject obj = yList.getJSONObject(i);
                            Long time = Long.parseLong(obj.optString("name"));
                            String value = time > 0 ? TimeUtil.formatDate(time * 1000, dateFormat, timeZoneId) : "-";
                            obj.remove("name");
                            obj.put("name", value);
                        }
                    }

                }

                graphData.put("graphData", jsonobj);
                graphData.put("xlabel", xlabel);
                graphData.put("ylabel", ylabel);
                graphData.put("graphTitle", headingName);
                graphData.put("chartInputList", chartInputs);
                graphData.put("graphOptId", graphOptId);
                graphData.put("cvID", cvId);
                graphData.put("chartType", chartType);
                graphData.put("defaultChartType", chartType);
                graphData.put("limitValue", limitValue);
                graphData.put("isHomeGraph", false);
                graphData.put("graphId", "graphId_" + graphOptId);
                graphData.put("graphName", "graphName_" + graphOptId);
                graphData.put("width", 550);
                graphData.put("height", 300);
                graphData.put("isChartNotEmpty", true);

                JSONArray xList = null;
                String xValue = null;
                // Bubble maps always count as non-empty. Other charts are empty when the first x
                // value is missing, "" or the text "null".
                if(chartType.equalsIgnoreCase("bubblemap")){
                    graphData.put("isChartNotEmpty", true);
                }
                else{
                    if (jsonobj != null) {
                        xList = jsonobj.getJSONArray("xList");
                        xValue = xList.optString(0);
                    }

                    if (xValue == null || xValue.equals("") || xValue.equals("null")) {
                        graphData.put("isChartNotEmpty", false);
                    }
                }

                // Arrays.binarySearch only gives a defined answer when GRAPH_OPT_ID is in
                // ascending order. A non-negative index means this graph counts as already added.
                int index = Arrays.binarySearch(GRAPH_OPT_ID, graphOptId);
                if (AuditReportAPI.isThisGraphAdded(graphOptId) || index >= 0) {
                    graphData.put("isGraphNotAdded", false);
                } else {
                    graphData.put("isGraphNotAdded", true);
                }

                // Each check from here can only clear isGraphNotAdded, never set it. A missing
                // session auth object throws and the call returns null.
                ArrayList<Long> userActions = authObject.getUserActins();

                if (!userActions.contains(TDConstants.HOME_TAB_ID)) {
                    graphData.put("isGraphNotAdded", false);
                }

                if (reportInputParams.has("reportCategoryType") &&
                        reportInputParams.getInt("reportCategoryType") == 80) {
                    graphData.put("isGraphNotAdded", false);
                }
                // reportDetailsMap is required; without it the call returns null.
                graphData.put("report_category_id", reportInputParams.getJSONObject("reportDetailsMap")
                        .get("REPORT_CATEGORY_ID"));
                graphData.put("reportId", reportInputParams.getInt("reportId"));
                // May write startDate and endDate into reportInputParams, and those values are
                // returned to the client as inputParams.
                String timeString = timeStringCalculation(reportInputParams, rb);

                graphData.put("timeString", timeString);

                // Bubble maps colour each point by where its count falls against the lower and
                // upper quartile of all counts. yList must parse as ints. If parsing fails,
                // numbers stays empty and getQuartile throws, which ends the whole call with null.
                if (chartType.equals("bubblemap")) {
                    JSONArray mapData = new JSONArray();
                    JSONArray xData = (JSONArray) ((JSONObject) graphData.get("graphData")).get("xList");
                    JSONArray yData = (JSONArray) ((JSONObject) graphData.get("graphData")).get("yList");

                    ObjectMapper objectMapper = new ObjectMapper();
                    int[] numbers = new int[0];
                    try {
                        numbers = objectMapper.readValue(yData.toString(), int[].class);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    double low = getQuartile(numbers, 0.25);
                    getQuartile(numbers, 0.5);
                    double high = getQuartile(numbers, 0.75);

                    for (int i = 0; i < xData.length(); i++) {
                        JSONObject jsonObject = new JSONObject();
                        String loc = "AQ";
                        if (xData.get(i) != null) {
                            loc = xData.get(i).toString();
                        }
                        jsonObject.put("z", yData.get(i));
                        jsonObject.put("code", loc);
                        // Three bands: below the lower quartile, above the upper quartile, and
                        // everything else. A value equal to either quartile lands in the middle
                        // band.
                        if (yData.getInt(i) < low) {
                            jsonObject.put("color", "#32CD32");
                        } else if (yData.getInt(i) > high) {
                            jsonObject.put("color", "#FF4500");
                        } else {
                            jsonObject.put("color", "#FFD700");
                        }
                        mapData.put(jsonObject);
                    }

                    graphData.put("chartType", "bubblemap");
                    // Points are matched to map regions whose iso-a2 property equals the point's
                    // code, so x values must be two-letter country codes to show.
                    graphData.put("joinBy", new String[]{"iso-a2", "code"});
                    graphData.put("mapData", mapData);
                    graphData.put("showCountryNames", true);
                    graphData.put("pointFormat", "Count value for <b>{point.name}</b> is {point.z}");
                }

                HashMap<String, Object> returnListMap = new HashMap<String, Object>();
                returnListMap.put("chartData", graphData);
                returnListMap.put("inputParams", reportInputParams);
                if (sendResponse) {
                    String jsonString = APIUtil.getInstance().mapToJSONString(new HashMap<Object, Object>
                            (returnListMap));
                    JsonResponse.getInstance().sendResponse(response, jsonString);
                    return null;
                } else {
                    return APIUtil.getInstance().mapToJSONObject(new HashMap<Object, Object>(returnListMap));
                }

            } else {
                // graphMap is empty in this branch, so chartType is null here.
                String chartType = (String) graphMap.get("charttype");
                String xlabel = "";
                String ylabel = "";
                JSONObject reportObj = new JSONObject();
                ArrayList<String> xlist = new ArrayList<String>();
                ArrayList<Long> ylist = new ArrayList<Long>();
                reportObj.put("xList", new JSONArray(xlist));
                reportObj.put("yList", new JSONArray(ylist));

                graphData.put("graphData", reportObj);
                graphData.put("xlabel", xlabel);
                graphData.put("ylabel", ylabel);
                graphData.put("graphTitle", "");
                graphData.put("graphOptId", "");
                graphData.put("cvID", cvId);
                graphData.put("chartType", chartType);
                graphData.put("isHomeGraph", false);
                graphData.put("isChartNotEmpty", false);
                graphData.put("reportId", reportInputParams.getInt("reportId"));
                String timeString = timeStringCalculation(reportInputParams, rb);

                graphData.put("timeString", timeString);

                HashMap<String, Object> returnListMap = new HashMap<String, Object>();
                returnListMap.put("chartData", graphData);
                returnListMap.put("inputParams", reportInputParams);
                if (sendResponse) {
                    String jsonString = APIUtil.getInstance().mapToJSONString(new HashMap<Object, Object>
                            (returnListMap));
                    JsonResponse.getInstance().sendResponse(response, jsonString);
                    return null;
                } else {
                    return APIUtil.getInstance().mapToJSONObject(new HashMap<Object, Object>(returnListMap));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Quartile position is (n + 1) * q, read as 1-based. With 4 values and q 0.25 the position is
     * 1.25, so numbers[0] and numbers[1] are averaged. With 7 values the position is 2.0, so
     * numbers[1] is returned alone. With fewer than three values the 0.25 position drops below 1,
     * lowerIndex becomes -1 and the access throws.
     */
    private static double getQuartile(int[] numbers, double quartile) {
        double position = (numbers.length + 1) * quartile;
        int lowerIndex = (int) Math.floor(position) - 1;
        int upperIndex = (int) Math.ceil(position) - 1;
        if (lowerIndex == upperIndex) {
            return numbers[lowerIndex];
        }
        return (numbers[lowerIndex] + numbers[upperIndex]) / 2.0;
    }

    /**
     * A real-time report, or any isAnalytics key whatever its value, gets the localized real-time
     * text. Otherwise a preset period recomputes startDate and endDate before the range text is
     * built. customPeriod keeps the dates it was given. Errors are printed and the incoming
     * timeString, or "", is returned.
     */
    public String timeStringCalculation(JSONObject reportInputParams, AdventNetResourceBundle rb) throws Exception {
        String timeString = "";
        if (reportInputParams.has("timeString")) {
            timeString = reportInputParams.getString("timeString");
        }
        Boolean isRealTimeReport = false;
        try {
            if (reportInputParams.has("isRealTimeReport")) {
                isRealTimeReport = reportInputParams.getBoolean("isRealTimeReport");
            }
            HashMap<String, Object> inputParams = new HashMap<String, Object>();
            if (isRealTimeReport || reportInputParams.has("isAnalytics")) {
                timeString = rb.getString("adap.common.text.realTime");
            } else {
                if (!(reportInputParams.optString("chosenServerValue").equalsIgnoreCase("customPeriod")) && (reportInputParams.optBoolean("getTime"))) {
                    inputParams.put("inputDays", reportInputParams.optString("chosenServerValue"));
                    HashMap<String, Object> periodMap = ReportHandlerUtil.getInstance().setTimePeriod(inputParams);
                    reportInputParams.put("startDate", periodMap.get("FROM"));
                    reportInputParams.put("endDate", periodMap.get("TO"));
                }
                // startDate and endDate are epoch seconds, scaled to milliseconds for formatting.
                timeString = rb.handleGetObject("adap.Reports.AuditReports.From_Time_To_Time", new String[]{
                        TimeUtil.formatDate(Long.valueOf(Long.parseLong(reportInputParams.optString("startDate")) *
                                1000)),
                        TimeUtil.formatDate(Long.valueOf(Long.parseLong(reportInputParams.optString("endDate")) * 1000))
                });
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return timeString;
    }

    public void reportGraphUnderlyingData(HttpServletRequest request, HttpServletResponse response) {
        reportGraphUnderlyingData(request, response, true, true);
    }
}
