/*
 * Runs one data-collection pass for a Prometheus-backed monitor and returns the result as
 * newline-separated key=value lines, followed by tab-and-pipe delimited table blocks. callMain
 * first parses the monitor type's framework definition and then calls CheckAuthentication. That
 * method resolves the monitor, builds the label filter, runs the probe query and stores the
 * resource id, filter and query executor in fields. Only when the probe passes does
 * collectMonitorDCData run the remaining queries in one batch through the same executor. Scalar
 * attributes are then written to the shared output buffer, followed by the tables, each parsed
 * series by series through parsePromQLQueryResult.
 */
package com.me.apm.core.prometheus.datacollection.framework;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.MathUtil;
import com.adventnet.iam.security.SecurityUtil;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.me.apm.core.common.api.CoreAPIFactory;
import com.me.apm.core.prometheus.PrometheusManagerAPI;
import com.me.apm.core.prometheus.PrometheusMetricUtil;
import com.me.apm.core.prometheus.cache.PrometheusFrameworkCache;
import com.me.apm.core.prometheus.datacollection.PrometheusConfDCInf;
import com.me.apm.core.prometheus.datacollection.PrometheusMonitorDC;
import com.me.apm.core.prometheus.framework.PrometheusFrameworkXMLParser;
import com.me.apm.core.prometheus.model.Prometheus;
import com.me.apm.core.prometheus.model.PrometheusAttribute;
import com.me.apm.core.prometheus.model.PrometheusMonitor;
import com.me.apm.core.prometheus.model.PrometheusQueryResult;

import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * Data Collector class for the Prometheus supported Monitors
 */

public class PrometheusFrameworkDataCollector implements PrometheusConfDCInf {

    /**
     * Starts at 1 and is set to 0 only together with the monitor-up message in
     * CheckAuthentication, so every other path reports 1.
     */
    private int availability =Integer.parseInt("1");
    private long resourceId =0;
    private long prometheusId =0;
    private String filter=null;
    private String hostName=null;
    private String monitorType=null;
    /**
     * Names of queries that came back with a non-200 code or an empty result. It is created in
     * callMain only after the probe passes, before validatePromQLQueryResult adds to it, and is
     * logged once at the end.
     */
    private List<String> emptyMetrics;
    /**
     * Set by CheckAuthentication and reused by collectMonitorDCData, so the probe and the data
     * queries go through the same executor. It stays null if the probe fails before this
     * assignment.
     */
    private PrometheusMonitorDC dcExecutor = null;
    /**
     * Output accumulated across all steps of callMain; its final text is the method's return
     * value.
     */
    private StringBuffer prometheusMonitorData = new StringBuffer();
    /**
     * Holds only script_availability, mirrored from the authentication result;
     * getMonitorStateProperties exposes it.
     */
    private HashMap<String, String> monitorStateProps = new HashMap<>();

    @Override
    public String callMain(Properties props) {
        try {
            Instant startTime = Instant.now();
            // Every PrometheusFrameworkCache lookup in this class is keyed on this type.
            this.monitorType = (String) props.getProperty("RESOURCETYPE");
            // Parsing runs before CheckAuthentication and the data queries, which both read query
            // and attribute definitions for this monitor type.
            PrometheusFrameworkXMLParser.parseFrameworkXMLFile(this.monitorType);
            Properties authProps = this.CheckAuthentication(props);
            // Failure path: it writes availability, the message, error codes and script_health=1,
            // then returns early. No data queries run, no response-time line is written and the
            // final response log is skipped.
            if ("failed".equalsIgnoreCase(authProps.getProperty("authentication"))) {
                String availmess = authProps.getProperty("error");
                this.prometheusMonitorData.append("script_availability").append("=").append(authProps.getProperty("script_availability")).append("\n");
                this.prometheusMonitorData.append("script_message").append("=").append(availmess).append("\n");
                this.prometheusMonitorData.append("script_code").append("=").append("error").append("\n");
                this.prometheusMonitorData.append("custom_dc_error_message").append("=").append(availmess).append("\n");
                this.prometheusMonitorData.append("custom_dc_error_code").append("=").append("error").append("\n");
                this.prometheusMonitorData.append("script_health").append("=").append(1).append("\n");
                this.prometheusMonitorData.append("script_health_message").append("=").append(availmess).append("\n");
                this.monitorStateProps.put("script_availability", "1");
                return this.prometheusMonitorData.toString();
            }
            // On this path the message is the monitor-up text set when the probe returned data.
            String availmess = authProps.getProperty("error");
            // Must exist before collectMonitorDCData, because validatePromQLQueryResult adds
            // failed query names to it.
            this.emptyMetrics = new ArrayList<>();
            this.collectMonitorDCData();
            Instant endTime = Instant.now();
            // Covers the probe plus all data queries; for example, 1.25 s elapsed is logged as
            // 1250ms.
            Duration timeElapsed = Duration.between(startTime, endTime);
            AMLog.logPrometheusDC(
                    "PrometheusFrameworkDataCollector :: callMain() :: Monitor Type: "+ this.monitorType +" :: ResourceID: "+ this.resourceId
                            +" :: Prometheus Id: "+ this.prometheusId +" :: HostName: "+ this.hostName
                            +" :: Filter Value :: "+ this.filter +" :: DataCollection Completed: "+timeElapsed.toMillis()+"ms");
            if (!this.emptyMetrics.isEmpty()) {
                AMLog.logPrometheusDC(
                        "PrometheusFrameworkDataCollector :: callMain() :: Monitor Type: "+ this.monitorType +" :: ResourceID: "+ this.resourceId
                                +" :: Prometheus Id: "+ this.prometheusId +" :: HostName: "+ this.hostName
                                +" :: Filter Value :: "+ this.filter +" :: Empty Data for: "+ this.emptyMetrics);
            }
            // These summary lines are appended after all scalar and table output, so they come
            // last in the response.
            this.prometheusMonitorData.append("script_responsetime").append("=").append(authProps.getProperty("script_responsetime")).append("\n");
            this.prometheusMonitorData.append("script_availability").append("=").append(authProps.getProperty("script_availability")).append("\n");
            this.prometheusMonitorData.append("script_message").append("=").append(availmess).append("\n");
            this.monitorStateProps.put("script_availability", authProps.getProperty("script_availability"));
        }
        catch (Exception e) {
            // Whatever was appended before the exception stays in the buffer and is still returned
            // below.
            AMLog.logPrometheusDC(
                    "PrometheusFrameworkDataCollector :: callMain() :: Monitor Type: "+ this.monitorType
                            +" :: ResourceID: "+ this.resourceId +" :: Exception occured during the OpenShift monitor Data collection. Error Message:" + e.getMessage());
            e.printStackTrace();
        }

        // Reached after success and after an exception, but not after the early return for a
        // failed probe.
        AMLog.logPrometheusInfoDC(
                "PrometheusFrameworkDataCollector :: callMain() :: Monitor Type: "+ this.monitorType +" :: ResourceID: "+ this.resourceId
                        +" :: Prometheus Id: "+ this.prometheusId +" :: HostName: "+ this.hostName +" :: Filter Value :: "+ this.filter
                        +" :: DataCollection Response: "+ this.prometheusMonitorData.toString());

        return this.prometheusMonitorData.toString();
    }

    @Override
    public Properties CheckAuthentication(Properties props) {
        Properties authenticationResult = new Properties();
        // Default text kept when no later branch replaces it, for example when any step below
        // throws. In that case authentication also stays "failed".
        String availMessage = FormatUtil.getString("eum.dc.errorcode.7006");
        String authentication = "failed";
        try {
            // A missing or non-numeric resourceid throws here and lands in the catch, so the
            // result reports failure with the default message.
            this.resourceId = Long.valueOf(props.getProperty("resourceid"));
            PrometheusManagerAPI promManager = CoreAPIFactory.getPrometheusManagerAPI();
            PrometheusMonitor monitor = promManager.getMonitor(this.resourceId);
            this.prometheusId = monitor.getPrometheusId();
            Prometheus prometheus = promManager.getPrometheus(this.prometheusId);
            this.hostName = prometheus.getApiParams().getHost();
            String jobName = monitor.getJob();
            String instance = monitor.getInstance();
            String endpoint = monitor.getEndpoint();
            // Built from the monitor's job, instance and endpoint. The same filter replaces
            // APM_QUERY_FILTER in the probe here and in every data query later.
            this.filter = PrometheusMetricUtil.getQueryFilter(jobName, instance, endpoint);
            String checkAuthQuery = PrometheusFrameworkCache.getPromQLQueryForMonitorType(this.monitorType, "CHECKAUTH_QUERY");
            checkAuthQuery = checkAuthQuery.replace("APM_QUERY_FILTER", this.filter);
            Map<String, String> queries = new HashMap<>();
            queries.put("CHECKAUTH_QUERY", checkAuthQuery);
            // Kept in a field so collectMonitorDCData runs its batch through the same executor.
            this.dcExecutor = prometheus.getDCExecutorInstance();
            // Response time is the wall-clock milliseconds of the single probe call. It is
            // recorded before the response code is checked, so it is set for non-200 replies too.
            long queryStart = System.currentTimeMillis();
            PrometheusQueryResult queryResult = this.dcExecutor.getData(queries).get("CHECKAUTH_QUERY");
            authenticationResult.setProperty("script_responsetime", String.valueOf(System.currentTimeMillis() - queryStart));
            int responseCode = queryResult.getResponseCode();
            // Three outcomes: 200 with data passes, 200 with an empty result gives the not-found
            // message, and any other code uses the executor's localized error text.
            if (responseCode == 200) {
                JsonObject jsonResp = queryResult.getJsonResponse();
                if (PrometheusMetricUtil.isEmptyResult(jsonResp)) {
                    availMessage = FormatUtil.getString("am.addon.prometheus.dc.discovery.mo.notfound", new String[] { this.monitorType, jobName, instance });
                }
                else {
                    authentication = "passed";
                    availMessage = FormatUtil.getString("am.addon.prometheus.dc.monitor.up", new String[] { this.monitorType, jobName, instance });
                    this.availability =Integer.parseInt("0");
                }
            }
            else {
                availMessage = queryResult.getI18nErrorMsg();
            }
            AMLog.logPrometheusDC(
                    "PrometheusFrameworkDataCollector :: CheckAuthentication() :: Monitor Type: "+ this.monitorType +" :: ResourceID: "+ this.resourceId
                            +" :: Prometheus Id: "+ this.prometheusId +" :: HostName: "+ this.hostName +" :: DC Mode: "+prometheus.getDcMode()
                            +" :: Filter Value :: "+ this.filter +" :: Authentication Result:"+ authentication);
        }
        catch (Exception e) {
            AMLog.logPrometheusDC(
                    "PrometheusFrameworkDataCollector :: CheckAuthentication() :: Monitor Type: " + this.monitorType +" :: ResourceID: "+ this.resourceId
                            +" :: Exception occured during the OpenShift Check authentiation. Error Message:" + e.getMessage());
            e.printStackTrace();
        }
        // These three properties are set after the try/catch, so callers can read them even when
        // an exception cut the probe short; script_responsetime is present only if the probe call
        // returned.
        authenticationResult.setProperty("authentication", authentication);
        authenticationResult.setProperty("error", availMessage);
        authenticationResult.setProperty("script_availability", String.valueOf(this.availability));
        return authenticationResult;
    }

    @Override
    public HashMap<String, String> getMonitorStateProperties() {
        // Returns the field itself, so later writes by callMain show up in a map obtained earlier.
        return this.monitorStateProps;
    }

    /**
     * Sends every non-probe query in one getData call. It then writes scalar lines before table
     * blocks, so that is their order in the output. If getData throws, nothing from this step is
     * appended.
     */
    private void collectMonitorDCData() {
        try {
            Map<String, String> promQLQuery = this.getMonitorDCPromQLQuery();
            Map<String, PrometheusQueryResult> dcResult = this.dcExecutor.getData(promQLQuery);
            this.appendScalarAttributeDetails(dcResult);
            this.appendTabularDetails(dcResult);
        }
        catch (Exception ex) {
            AMLog.logPrometheusDC(
                    "PrometheusFrameworkDataCollector :: collectMonitorDCData() :: Monitor Type: " + this.monitorType
                            +" :: ResourceID: "+ this.resourceId +" :: Exception occured while collecting data for the OpenShift Monitor. Error Message: "
                            + ex.getMessage());
            ex.printStackTrace();
        }
    }

    private Map<String, String> getMonitorDCPromQLQuery() {
        Map<String, String> promQLQuery = new HashMap<>();
        try {
            // Copies the cached queries into a new map, so the placeholder substitution below
            // writes only to the copy and leaves the cached definitions untouched.
            promQLQuery.putAll(PrometheusFrameworkCache.getPromQLQueryForMonitorType(this.monitorType));
            // Putting a value for a key that already exists is not a structural change to a
            // HashMap, so updating entries while iterating does not throw
            // ConcurrentModificationException.
            for (Map.Entry<String, String> entry : promQLQuery.entrySet()) {
                promQLQuery.put(entry.getKey(), entry.getValue().replace("APM_QUERY_FILTER", this.filter));
            }
            // The probe query already ran in CheckAuthentication, so it is dropped from the data
            // batch.
            promQLQuery.remove("CHECKAUTH_QUERY");
        }
        catch (Exception ex) {
            AMLog.logPrometheusDC(
                    "PrometheusFrameworkDataCollector :: getMonitorDCPromQLQuery() :: Monitor Type: " + this.monitorType
                            +" :: ResourceID: "+ this.resourceId
                            +" :: Exception occured while getting the monitor Prometheus Query for Data collection. Error Message: " + ex.getMessage());
            ex.printStackTrace();
        }
        return promQLQuery;
    }

    /**
     * For each query, every attribute tied to it gets exactly one key=value line. The value is
     * taken from the first series whose condition matches, or else the attribute's default is
     * used.
     */
    private void appendScalarAttributeDetails(Map<String, PrometheusQueryResult> dcResult) {
        try {
            Map<String, List<PrometheusAttribute>> monitorSclarAttributes = PrometheusFrameworkCache.getMonitorSclarAttributes(this.monitorType);
            for (Map.Entry<String, List<PrometheusAttribute>> sclarAttributes : monitorSclarAttributes.entrySet()) {
                // Per-query try, so a failure in one query's attributes does not stop the
                // remaining queries.
                try {
                    String queryName = sclarAttributes.getKey();
                    List<PrometheusAttribute> attributes = sclarAttributes.getValue();
                    // Null when the query failed, returned no data or lacked a result array; the
                    // attributes then fall back to their defaults.
                    JsonArray response = this.validatePromQLQueryResult(dcResult, queryName);
                    for (PrometheusAttribute attribute : attributes) {
                        String attributeValue = attribute.getDefaultValue();

                        if (SecurityUtil.isValid(response)) {
                            // Example: with a condition on label phase equal to Running and series
                            // [phase=Pending, phase=Running], the first series reports no match.
                            // The second supplies the value and the loop breaks.
                            for (JsonElement jsonElement : response) {
                                Properties attributeResponse = this.parsePromQLQueryResult(jsonElement.getAsJsonObject(), queryName, attribute);
                                // A missing flag counts as a match, so attributes without a
                                // condition take their value from the first series.
                                Boolean isConditionMatched = Boolean.parseBoolean(attributeResponse.getProperty("IsConditionMatched", "true"));

                                if (isConditionMatched) {
                                    attributeValue = attributeResponse.getProperty("AttributeValue");
                                    break;
                                }
                            }
                        }
                        this.prometheusMonitorData.append(attribute.getAttributeName()).append("=").append(attributeValue).append("\n");
                    }
                }
                catch (Exception ex) {
                    AMLog.logPrometheusDC(
                            "PrometheusFrameworkDataCollector :: appendScalarAttributeDetails() :: Monitor Type: " + this.monitorType
                                    +" :: ResourceID: "+ this.resourceId +" :: Exception occured parsing and constructing Scalar Attributes. Error Message: " + ex.getMessage());
                    ex.printStackTrace();
                }
            }
        }
        catch (Exception e) {
            AMLog.logPrometheusDC(
                    "PrometheusFrameworkDataCollector :: appendScalarAttributeDetails() :: Monitor Type: " + this.monitorType
                            +" :: ResourceID: "+ this.resourceId +" :: Exception occured parsing and constructing Scalar Attributes. Error Message: "
                            + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * The outer map is keyed by table name with per-query attribute lists inside; each table is
     * assembled and written as its own block.
     */
    private void appendTabularDetails(Map<String, PrometheusQueryResult> dcResult) {
        try {
            Map<String, Map<String, List<PrometheusAttribute>>> monitorTabularAttributes = PrometheusFrameworkCache.getMonitorTabularAttributes(this.monitorType);
            for (Map.Entry<String, Map<String, List<PrometheusAttribute>>> tabularAttributes : monitorTabularAttributes.entrySet()) {
                this.appendIndividualTabularDetails(dcResult, tabularAttributes.getKey(), tabularAttributes.getValue());
            }
        }
        catch (Exception e) {
            AMLog.logPrometheusDC(
                    "PrometheusFrameworkDataCollector :: appendTabularDetails() :: Monitor Type: " + this.monitorType
                            +" :: ResourceID: "+ this.resourceId +" :: Exception occured while parsing and constructing Tabular Attributes. Error Message: " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Builds rows keyed by each series' primary-key value and merges columns from all of the
     * table's queries into those rows. attributeNames maps each column to its default, and that
     * same map drives both the header and every row.
     */
    private void appendIndividualTabularDetails(Map<String, PrometheusQueryResult> dcResult, String tableName, Map<String, List<PrometheusAttribute>> queryList) {
        try {
            Map<String, String> attributeNames = new HashMap<>();
            Map<String, Map<String, String>> tableDetails = new HashMap<>();
            for (Map.Entry<String, List<PrometheusAttribute>> tabularAttributes : queryList.entrySet()) {
                try {
                    String queryName = tabularAttributes.getKey();
                    JsonArray response = this.validatePromQLQueryResult(dcResult, queryName);
                    List<PrometheusAttribute> attributes = tabularAttributes.getValue();
                    for (PrometheusAttribute attribute : attributes) {
                        String attributeName = attribute.getAttributeName();
                        String defaultValue = attribute.getDefaultValue();
                        // The column is registered before the response is checked, so it appears
                        // in the header with its default even when its query failed.
                        attributeNames.put(attributeName, defaultValue);
                        if (!SecurityUtil.isValid(response)) {
                            continue;
                        }
                        for (JsonElement jsonElement : response) {
                            try {
                                Properties attributeResponse = this.parsePromQLQueryResult(jsonElement.getAsJsonObject(), queryName, attribute);
                                String primaryKeyValue = attributeResponse.getProperty("PrimaryColumnValue");
                                // Series whose primary-key value equals the column default are not
                                // turned into rows.
                                if (primaryKeyValue.equals(defaultValue)) {
                                    continue;
                                }
                                // One row per primary key is shared across all queries of the
                                // table, so columns from different queries for the same key end up
                                // in the same row.
                                Map<String, String> specificRow = tableDetails.computeIfAbsent(primaryKeyValue, k -> new HashMap<>());
                                Boolean isConditionMatched = Boolean.parseBoolean(attributeResponse.getProperty("IsConditionMatched", "true"));
                                if (!isConditionMatched) {
                                    // putIfAbsent keeps any value that an earlier matching series
                                    // already stored, so a non-matching series cannot overwrite
                                    // it.
                                    specificRow.putIfAbsent(attributeName, defaultValue);

                                }
                                else {
                                    // For multi-value columns, a new value is appended with a
                                    // comma unless it equals the stored text ignoring case. For
                                    // example, "a" then "b" gives "a,b", while "b" then "B" stays
                                    // "b".
                                    if (attribute.isMultipleValues() && specificRow.containsKey(attributeName)) {
                                        String attributeValue = specificRow.get(attributeName);
                                        if (!attributeValue.equalsIgnoreCase(attributeResponse.getProperty("AttributeValue"))) {
                                            attributeValue = attributeValue + "," + attributeResponse.getProperty("AttributeValue");
                                            specificRow.put(attributeName, attributeValue);
                                        }
                                        continue;
                                    }
                                    // For single-value columns, a later matching series for the
                                    // same row replaces the earlier value.
                                    specificRow.put(attributeName, attributeResponse.getProperty("AttributeValue"));
                                }
                            }
                            catch (Exception ex1) {
                                AMLog.logPrometheusDC(
                                        "PrometheusFrameworkDataCollector :: appendIndividualTabularDetails() :: Monitor Type: " + this.monitorType
                                                +" :: ResourceID: "+ this.resourceId +" :: Table Name: " + tableName +" :: Query Name: " + queryName
                                                +" :: Attribute Name: " + attributeName
                                                +" :: Exception occured parsing and constructing Individual Tabular Attributes. Error Message: " + ex1.getMessage());
                                ex1.printStackTrace();
                            }
                        }
                    }

                }
                catch (Exception ex) {
                    AMLog.logPrometheusDC(
                            "PrometheusFrameworkDataCollector :: appendIndividualTabularDetails() :: Monitor Type: " + this.monitorType
                                    +" :: ResourceID: "+ this.resourceId +" :: Table Name: " + tableName
                                    +" :: Query Name: " + tabularAttributes.getKey()
                                    +" :: Exception occured parsing and constructing Individual Tabular Attributes. Error Message: " + ex.getMessage());
                    ex.printStackTrace();
                }
            }
            // Runs even if every query failed, producing a block with a header and no rows.
            this.constructTabularDetails(tableName, tableDetails, attributeNames);
        }
        catch (Exception e) {
            AMLog.logPrometheusDC(
                    "PrometheusFrameworkDataCollector :: appendIndividualTabularDetails() :: Monitor Type: " + this.monitorType
                            +" :: ResourceID: "+ this.resourceId +" :: Table Name: " + tableName
                            +" :: Exception occured parsing and constructing Individual Tabular Attributes. Error Message: " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Writes a start marker, a header of column names joined by "\t|", one line per row and an end
     * marker. Rows and columns follow HashMap iteration order, and cells missing from a row take
     * the column default. For example, columns name and status with default "-" and row
     * {name=pod1} give "pod1\t|-".
     */
    private void constructTabularDetails(String tableName, Map<String, Map<String, String>> tableDetails, Map<String, String> attributeNames) {
        this.prometheusMonitorData.append("<--table ").append(tableName).append(" starts-->").append("\n");
        try {
            Iterator<Map.Entry<String, String>> iterator = attributeNames.entrySet().iterator();
            if (iterator.hasNext()) {
                Map.Entry<String, String> firstEntry = iterator.next();
                this.prometheusMonitorData.append(firstEntry.getKey());
                while (iterator.hasNext()) {
                    Map.Entry<String, String> entry = iterator.next();
                    this.prometheusMonitorData.append("\t|").append(entry.getKey());
                }
            }
            // The header line ends here even when there are no columns, which yields an empty
            // line.
            this.prometheusMonitorData.append("\n");
            for (Map.Entry<String, Map<String, String>> entry : tableDetails.entrySet()) {
                try {
                    Map<String, String> tabularRowDetails = entry.getValue();
                    Iterator<Map.Entry<String, String>> columnName = attributeNames.entrySet().iterator();
                    // With no columns, rows produce no output at all.
                    if (columnName.hasNext()) {
                        StringBuilder tabularDetails = new StringBuilder();
                        Map.Entry<String, String> firstEntry = columnName.next();
                        tabularDetails.append(tabularRowDetails.getOrDefault(firstEntry.getKey(), firstEntry.getValue()));
                        while (columnName.hasNext()) {
                            Map.Entry<String, String> metrics = columnName.next();
                            tabularDetails.append("\t|").append(tabularRowDetails.getOrDefault(metrics.getKey(), metrics.getValue()));
                        }
                        tabularDetails.append("\n");
                        this.prometheusMonitorData.append(tabularDetails);
                    }
                }
                catch (Exception ex) {
                    AMLog.logPrometheusDC(
                            "PrometheusFrameworkDataCollector :: constructTabularDetails() :: Monitor Type: " + this.monitorType +" :: ResourceID: "+ this.resourceId
                                    +" :: Table Name: " + tableName +" :: Exception occured parsing and constructing Individual Tabular Attributes. Error Message: " + ex.getMessage());
                    ex.printStackTrace();
                }
            }
        }
        catch (Exception e) {
            AMLog.logPrometheusDC(
                    "PrometheusFrameworkDataCollector :: constructTabularDetails() :: Monitor Type: " + this.monitorType +" :: ResourceID: "+ this.resourceId
                            +" :: Table Name: " + tableName +" :: Exception occured parsing and constructing Individual Tabular Attributes. Error Message: " + e.getMessage());
            e.printStackTrace();
        }
        // Outside the try, so the end marker is written even when building the header or rows
        // throws.
        this.prometheusMonitorData.append("<--table ").append(tableName).append(" ends-->\n");
    }

    /**
     * Returns the data.result array only for a 200 reply with a non-empty result; such a reply
     * without a data object or result array yields null without being recorded. Failed or empty
     * replies are added to emptyMetrics and give null. A query name absent from dcResult throws
     * inside the try, is logged and returns null without being recorded.
     */
    private JsonArray validatePromQLQueryResult(Map<String, PrometheusQueryResult> dcResult, String queryName) {
        try {
            PrometheusQueryResult queryResult = dcResult.get(queryName);
            int responseCode = queryResult.getResponseCode();
            JsonObject metricObject = queryResult.getJsonResponse();
            if (responseCode == 200 && !PrometheusMetricUtil.isEmptyResult(metricObject)) {
                if (metricObject.has("data")) {
                    JsonObject data = metricObject.getAsJsonObject("data");
                    return data.has("result") ? data.getAsJsonArray("result") : null;
                }
            }
            else {
                this.emptyMetrics.add(queryName);
            }
        }
        catch (Exception ex) {
            AMLog.logPrometheusDC(
                    "PrometheusFrameworkDataCollector :: validatePromQLQueryResult() :: Monitor Type: " + this.monitorType
                            +" :: ResourceID: "+ this.resourceId +" :: Query Name: " + queryName
                            +" :: Exception occured While Validating the Promethus Query Response. Error Message: " + ex.getMessage());
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Returns PrimaryColumnValue, IsConditionMatched (set only when false) and AttributeValue.
     * AttributeValue is written in the finally block, so it is present on every return and after
     * exceptions, holding the default or whatever was assigned before the throw.
     */
    private Properties parsePromQLQueryResult(JsonObject response, String queryName, PrometheusAttribute attribute) {
        Properties toReturn = new Properties();
        String attributeValue = attribute.getDefaultValue();
        try {
            if (SecurityUtil.isValid(response)) {
                String attributeSource = attribute.getSource();
                JsonObject metricObj = response.getAsJsonObject("metric");
                JsonArray valueObj = response.getAsJsonArray("value");
                String primaryKeyValue = this.getPrimaryKeyValue(metricObj, attribute);
                toReturn.setProperty("PrimaryColumnValue", primaryKeyValue);

                // The label is compared ignoring case; a missing label is read as the attribute's
                // default value.
                if (attribute.isConditionCheckNeed()) {
                    String conditionValue = this.jsonNullCheck(metricObj, attribute.getConditionName(), attribute.getDefaultValue());
                    if (!conditionValue.equalsIgnoreCase(attribute.getConditionValue())) {
                        toReturn.setProperty("IsConditionMatched", "false");
                        return toReturn;
                    }
                }
                // Source "metric" reads a label from the series. Source "value" reads the sample,
                // because an instant-vector value is a [timestamp, value] array and index 1 is the
                // value string.
                if ("metric".equalsIgnoreCase(attributeSource)) {
                    String mappingName = attribute.getMappingName();
                    attributeValue = this.jsonNullCheck(metricObj, mappingName, attribute.getDefaultValue());
                    // A uid label that is absent falls back to the series' primary-key string.
                    if ("uid".equalsIgnoreCase(mappingName) && attributeValue.equals(attribute.getDefaultValue())) {
                        attributeValue = primaryKeyValue;
                    }
                    // Example: value host with combine operator ":" and mapping port=8080 gives
                    // "host:8080"; labels that are not present add nothing.
                    if (attribute.isCombineMappingExist()) {
                        String combineMappingValue = this.getCombineMappingValue(metricObj, attribute);
                        if (SecurityUtil.isValid(combineMappingValue)) {
                            attributeValue += combineMappingValue;
                        }
                    }
                }
                else if ("value".equalsIgnoreCase(attributeSource)) {
                    attributeValue = valueObj.get(1).getAsString();
                }
                // Each conversion returns early, and the finally block then records the converted
                // value. A date conversion therefore skips the bytes conversion, and either one
                // skips the replacement mapping.
                if (attribute.isDateConversionNeeded()) {
                    attributeValue = this.convertAttributeValue("DATE", attributeValue, attribute);
                    return toReturn;
                }
                if (attribute.isBytesUnitConversionNeeded()) {
                    attributeValue = this.convertAttributeValue("BYTES", attributeValue, attribute);
                    return toReturn;
                }
                if (attribute.isReplaceValuesNeeded()) {
                    // Values with no entry in the replacement map pass through unchanged; for
                    // example, a map {1=Up} turns "1" into "Up" and leaves "2" as is.
                    Map<String, String> replaceTagValue = PrometheusFrameworkCache.getAttributesReplaceTag(this.monitorType, attribute.getReplaceValueMappingName());
                    attributeValue = replaceTagValue.getOrDefault(attributeValue, attributeValue);
                }
            }
        }
        catch (Exception ex) {
            AMLog.logPrometheusDC(
                    "PrometheusFrameworkDataCollector :: parsePromQLQueryResult() :: Monitor Type: " + this.monitorType
                            +" :: ResourceID: "+ this.resourceId +" :: Query Name: " + queryName
                            +" :: Exception occured While fetching value fpr the attribute from the Promethus Query Response. Error Message: " + ex.getMessage());
            ex.printStackTrace();
        }
        finally {
            toReturn.setProperty("AttributeValue", attributeValue);
        }
        return toReturn;

    }

    /**
     * Unknown types and any parse failure return the input unchanged. A value that Long.valueOf
     * rejects, such as one with a decimal point, is logged and kept as it was.
     */
    private String convertAttributeValue(String type, String attributeValue, PrometheusAttribute attribute) {
        try {
            switch (type) {
                case "DATE": {
                    // The value is read as whole seconds and scaled to milliseconds before
                    // formatting; for example, 1700000000 becomes 1700000000000.
                    attributeValue = MathUtil.convertMillisecondToDateFormat(Long.valueOf(attributeValue) * 1000);
                    break;
                }
                case "BYTES": {
                    // Unboxed by the cast, so a null level throws and the catch keeps the original
                    // value.
                    Integer level = attribute.getBytesUnitConversionLevel();
                    attributeValue = String.valueOf(MathUtil.memoryConvertion((int) level, Long.valueOf(attributeValue)));
                    break;
                }
                default:
                    break;
            }
        }
        catch (Exception ex) {
            AMLog.logPrometheusDC(
                    "PrometheusFrameworkDataCollector :: convertAttributeValue() :: Monitor Type: " + this.monitorType
                            +" :: ResourceID: "+ this.resourceId +" :: Conversion Type: " + type
                            +" :: Attribute Value: " + attributeValue
                            +" :: Exception occured While fetching value for the attribute from the Promethus Query Response. Error Message: " + ex.getMessage());
            ex.printStackTrace();
        }
        return attributeValue;
    }

    /**
     * Every label found is prefixed with "/"; for example, primary column "namespace,pod" with
     * labels ns1 and p1 gives "/ns1/p1".
     */
    private String getPrimaryKeyValue(JsonObject metricObj, PrometheusAttribute attribute) {
        return getMultipleParamValue(metricObj, attribute.getPrimaryColumn(), "/");
    }

    private String getCombineMappingValue(JsonObject metricObj, PrometheusAttribute attribute) {
        return getMultipleParamValue(metricObj, attribute.getCombineMappingName(), attribute.getCombineOperator());
    }

    /**
     * Splits the comma-separated names without trimming. It prefixes each label value found with
     * combineOperator and concatenates them in order, skipping absent labels. The result is an
     * empty string when the name is invalid or no label is found.
     */
    public String getMultipleParamValue(JsonObject metricObj, String columnName, String combineOperator) {
        String returnValue = "";
        try {
            if (SecurityUtil.isValid(columnName)) {
                String[] multipleColumns = columnName.split(",");
                for (String column : multipleColumns) {
                    String columnValue = this.jsonNullCheck(metricObj, column, null);
                    if (SecurityUtil.isValid(columnValue)) {
                        returnValue = returnValue + combineOperator + columnValue;
                    }
                }
            }
        }
        catch (Exception ex) {
            AMLog.logPrometheusDC(
                    "PrometheusFrameworkDataCollector :: getMultipleParamValue() :: Monitor Type: " + this.monitorType
                            +" :: ResourceID: "+ this.resourceId +" :: JSON DC Object: " + metricObj
                            +" :: Exception occured While fetching value for the Column Name attribute from the Promethus Query Response. Column Name: " + columnName
                            +" Error Message: " + ex.getMessage());
            ex.printStackTrace();
        }
        return returnValue;
    }

    /**
     * Returns the default when the key is invalid or absent. A member that is explicit JSON null
     * or a non-primitive makes getAsString throw, and the catch also returns the default.
     */
    private String jsonNullCheck(JsonObject obj, String jsonKey, String defaultValue) {
        try {
            if (!SecurityUtil.isValid(jsonKey) || !obj.has(jsonKey)) {
                return defaultValue;
            }
            return obj.get(jsonKey).getAsString();
        }
        catch (Exception e) {
            AMLog.logPrometheusDC(
                    "PrometheusFrameworkDataCollector :: JsonNullCheck() :: Monitor Type: " + this.monitorType
                            +" :: ResourceID: "+ this.resourceId+" :: JSON Object: " + obj +" :: JSON Key: " + jsonKey
                            +" :: Exception occured While performing JSON Validation Check. Error Message: " + e.getMessage());
            e.printStackTrace();
            return defaultValue;
        }
    }


}
