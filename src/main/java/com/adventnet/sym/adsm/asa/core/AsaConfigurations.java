/*
 * Serves application settings stored as name and value pairs in the AsaParams table. A static
 * block loads all rows into a map once, when the class is first used, and fails class
 * initialization if the table cannot be read. Most getters then read from that map and parse the
 * value, throwing when it is missing, empty or not a number. The boolean getters and
 * getAzureActivityLogExcludedActions instead query the table on each call, so changes to those
 * rows show up without a restart.
 */
package com.adventnet.sym.adsm.asa.core;

import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.asa.utils.AsaDOUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AsaConfigurations {
    private static final Logger LOGGER = LoggerFactory.getLogger(AsaConfigurations.class);
    /**
     * Filled only by the static block and never written afterwards; a value changed in the table
     * later is not seen by getters that read this map.
     */
    private static final Map<String, String> CONFIGURATIONS = new HashMap<>();

    /**
     * Each constant is the PARAM_NAME of one AsaParams row; several AWS HTTP keys differ from
     * their constant names, so search by the string when looking up a row.
     */
    private static final String DATA_QUEUE_LIMIT = "DATA_QUEUE_LIMIT";
    private static final String PROCESSOR_THREAD_COUNT = "PROCESSOR_THREAD_COUNT";
    private static final String EXECUTOR_QUEUE_LIMIT = "EXECUTOR_QUEUE_LIMIT";
    private static final String EXECUTOR_THREAD_COUNT = "EXECUTOR_THREAD_COUNT";

    private static final String FLOW_LOG_EXECUTOR_THREAD_COUNT = "FLOW_LOG_EXECUTOR_THREAD_COUNT";
    private static final String ACTIVITY_LOG_EXECUTOR_THREAD_COUNT = "ACTIVITY_LOG_EXECUTOR_THREAD_COUNT";

    private static final String AWS_RETRY_COUNT = "AWS_RETRY_COUNT";

    private static final String AWS4_SIGNING_ALGORITHM = "AWS4_SIGNING_ALGORITHM";
    private static final String ALERT_EXPORT_FORMAT = "ALERT_EXPORT_FORMAT";
    private static final String GCP_TOKEN_ALGORITHM = "GCP_TOKEN_ALGORITHM";

    private static final String POLICY_RUN_QUEUE_LIMIT = "POLICY_RUN_QUEUE_LIMIT";
    private static final String POLICY_RUN_BATCH_SIZE = "POLICY_RUN_BATCH_SIZE";

    private static final String AZURE_ACTIVITY_LOG_DAYS_AGO_THRESHOLD = "AZURE_ACTIVITY_LOG_DAYS_AGO_THRESHOLD";

    private static final String FOREIGN_MAPPING_PROCESSOR_BATCH_INTERVAL_MS = "FOREIGN_MAPPING_PROCESSOR_BATCH_INTERVAL_MS";
    private static final String RUN_TESTS = "RUN_TESTS";
    private static final String TEST_DATA_FOLDER_PATH = "TEST_DATA_FOLDER_PATH";

    private static final String READ_TIMEOUT_MS = "READ_TIMEOUT_MS";
    private static final String CONNECTION_TIMEOUT_MS = "CONNECTION_TIMEOUT_MS";

    private static final String AWS_HTTP_TOTAL_MAX_CONNECTION = "AWS_HTTP_TOTAL_MAX_CONN";
    private static final String AWS_HTTP_MAX_CONNECTION_PER_ROUTE = "AWS_HTTP_MAX_CONN_PER_ROUTE";
    private static final String AWS_HTTP_KEEP_ALIVE_DURATION = "AWS_HTTP_KEEP_ALIVE_MS";
    private static final String AWS_HTTP_MAX_IDLE_TIME_FOR_CONNECTION = "AWS_HTTP_MAX_IDLE_CONN_MS";
    private static final String AWS_HTTP_CONNECTION_TIMEOUT = "AWS_HTTP_CONN_TIMEOUT_MS";
    private static final String AWS_HTTP_SOCKET_TIMEOUT = "AWS_HTTP_SOCKET_TIMEOUT_MS";
    private static final String AWS_HTTP_VALIDATE_AFTER_INACTIVITY = "AWS_HTTP_VALIDATE_INACTIVE_MS";

    private static final String AWS_RETRY_DEFAULT_DELAY = "AWS_RETRY_DEFAULT_DELAY_MS";
    private static final String AWS_RETRY_THROTTLING_DELAY = "AWS_RETRY_THROTTLING_DELAY_MS";
    private static final String AWS_RETRY_MAX_DELAY = "AWS_RETRY_MAX_DELAY_MS";

    private static final String AZURE_PARALLEL_DISCOVERER_COUNT = "AZURE_PARALLEL_DISCOVERER_COUNT";

    private static final String AWS_ACTIVITY_LOG_DAYS_AGO_THRESHOLD = "AWS_ACTIVITY_LOG_DAYS_AGO_THRESHOLD";

    private static final String AZURE_ACTIVITY_LOG_EXCLUDED_ACTIONS = "AZURE_ACTIVITY_LOG_EXCLUDED_ACTIONS";

    private static final String PRINT_RESOURCES_TO_BE_DELETED = "PRINT_RESOURCES_TO_BE_DELETED";

    static {
        LOGGER.info("Initializing AsaConfigurations.");

        // Passing null criteria asks for the whole table; a null result stops initialization
        // before any getter can run.
        DataObject dataObject = AsaDOUtil.getDataObjectFromCriteria("AsaParams", null);

        if (dataObject == null) {
            throw new RuntimeException("Error fetching ASA configurations.");
        }

        try {
            Iterator<Row> rows = dataObject.getRows("AsaParams");

            while (rows.hasNext()) {
                Row row = rows.next();
                // A repeated PARAM_NAME keeps only the last row read; values are stored as raw
                // strings and parsed only when a getter asks.
                CONFIGURATIONS.put(
                    row.getString("PARAM_NAME"),
                    row.getString("PARAM_VALUE")
                );
            }
        } catch(Exception e) {
            LOGGER.error("Fetching ASA configurations failed.", e);
            // Rethrowing from the static block makes class initialization fail, so later uses of
            // this class fail too instead of seeing an empty map.
            throw new RuntimeException(e);
        }

        LOGGER.info("Finished initializing AsaConfigurations.");
    }

    /**
     * Each call parses the string again; nothing is kept in parsed form.
     */
    public static int getDataQueueLimit() {
        return getInt(DATA_QUEUE_LIMIT);
    }

    public static int getProcessorThreadCount() {
        return getInt(PROCESSOR_THREAD_COUNT);
    }

    public static int getExecutorQueueLimit() {
        return getInt(EXECUTOR_QUEUE_LIMIT);
    }

    public static int getExecutorThreadCount() {
        return getInt(EXECUTOR_THREAD_COUNT);
    }

    public static int getFlowLogExecutorThreadCount() {
        return getInt(FLOW_LOG_EXECUTOR_THREAD_COUNT);
    }

    public static int getActivityLogExecutorThreadCount() {
        return getInt(ACTIVITY_LOG_EXECUTOR_THREAD_COUNT);
    }

    public static int getAwsRetryCount() {
        return getInt(AWS_RETRY_COUNT);
    }

    public static String getAwsSigningAlgorithm() {
        // String getters return the stored value as is, including null when the key is absent.
        return CONFIGURATIONS.get(AWS4_SIGNING_ALGORITHM);
    }

    public static String getGcpTokenAlgorithm() {
        return CONFIGURATIONS.get(GCP_TOKEN_ALGORITHM);
    }

    public static String getAlertExportFormat() {
        return CONFIGURATIONS.get(ALERT_EXPORT_FORMAT);
    }

    public static int getPolicyRunQueueLimit() {
        return getInt(POLICY_RUN_QUEUE_LIMIT);
    }

    public static int getPolicyRunBatchSize() {
        return getInt(POLICY_RUN_BATCH_SIZE);
    }

    public static int getAzureActivityLogDaysAgoThreshold() {
        return getInt(AZURE_ACTIVITY_LOG_DAYS_AGO_THRESHOLD);
    }

    public static int getForeignMappingProcessorBatchIntervalMs() {
        return getInt(FOREIGN_MAPPING_PROCESSOR_BATCH_INTERVAL_MS);
    }

    public static boolean getRunTests() {
        // Passing false makes getBoolean query the table, so toggling RUN_TESTS takes effect on
        // the next call.
        return getBoolean(RUN_TESTS, false);
    }

    public static String getTestDataFolder() {
        return CONFIGURATIONS.get(TEST_DATA_FOLDER_PATH);
    }

    public static int getReadTimeoutMs() {
        return getInt(READ_TIMEOUT_MS);
    }

    public static int getConnectionTimeoutMs() {
        return getInt(CONNECTION_TIMEOUT_MS);
    }

    public static int getAwsHTTPTotalMaxConnections() {
        return getInt(AWS_HTTP_TOTAL_MAX_CONNECTION);
    }

    public static int getAwsHTTPMaxConnectionsPerRoute() {
        return getInt(AWS_HTTP_MAX_CONNECTION_PER_ROUTE);
    }

    /**
     * Read as long rather than int, so values above Integer.MAX_VALUE are accepted here.
     */
    public static long getAwsHTTPKeepAliveDuration() {
        return getLong(AWS_HTTP_KEEP_ALIVE_DURATION);
    }

    public static int getAwsHTTPConnectionTimeout() {
        return getInt(AWS_HTTP_CONNECTION_TIMEOUT);
    }

    public static int getAwsHTTPSocketTimeout() {
        return getInt(AWS_HTTP_SOCKET_TIMEOUT);
    }

    public static long getAwsHTTPMaxIdleTimeForConnection() {
        return getLong(AWS_HTTP_MAX_IDLE_TIME_FOR_CONNECTION);
    }

    public static int getAwsHTTPValidateAfterInactivityTime() {
        return getInt(AWS_HTTP_VALIDATE_AFTER_INACTIVITY);
    }

    public static int getAwsRetryDefaultBaseDelay() {
        return getInt(AWS_RETRY_DEFAULT_DELAY);
    }

    public static int getAwsRetryThrottlingDelay() {
        return getInt(AWS_RETRY_THROTTLING_DELAY);
    }

    public static int getAwsRetryMaxDelay() {
        return getInt(AWS_RETRY_MAX_DELAY);
    }

    public static int getAzureParallelDiscovererCount() {
        return getInt(AZURE_PARALLEL_DISCOVERER_COUNT);
    }

    public static int getAwsActivityLogDaysAgoThreshold() {
        return getInt(AWS_ACTIVITY_LOG_DAYS_AGO_THRESHOLD);
    }

    public static String getAzureActivityLogExcludedActions() {
        // Read straight from the table on each call; a missing row throws, while a null
        // PARAM_VALUE is returned as null.
        return fetchValue(AZURE_ACTIVITY_LOG_EXCLUDED_ACTIONS);
    }

    public static boolean getPrintResourcesToBeDeleted() {
        return getBoolean(PRINT_RESOURCES_TO_BE_DELETED, false);
    }

    /**
     * Throws RuntimeException when the key is absent or its value empty; otherwise parses with
     * Integer.parseInt, which accepts an optional sign but no surrounding spaces, so "8" gives 8
     * while " 8" logs an error and rethrows NumberFormatException.
     */
    private static int getInt(String key) {
        String value = CONFIGURATIONS.get(key);

        if (value == null || value.isEmpty()) {
            throw new RuntimeException("Missing ASA configuration value for key: " + key);
        }

        try {
            return Integer.parseInt(CONFIGURATIONS.get(key));
        } catch (NumberFormatException e) {
            LOGGER.error("Error parsing value {} for key {} to integer.", CONFIGURATIONS.get(key), key);
            throw e;
        }
    }

    /**
     * Same checks as getInt, parsed with Long.parseLong.
     */
    private static long getLong(String key) {
        String value = CONFIGURATIONS.get(key);

        if (value == null || value.isEmpty()) {
            throw new RuntimeException("Missing ASA configuration value for key: " + key);
        }

        try {
            return Long.parseLong(CONFIGURATIONS.get(key));
        } catch (NumberFormatException e) {
            LOGGER.error("Error parsing value {} for key {} to long.", CONFIGURATIONS.get(key), key);
            throw e;
        }
    }

    // Without the cache the value is read fresh from the AsaParams table.
    private static boolean getBoolean(String key, boolean useCache) {
        // The cached value and its "false" default are replaced by a fresh read whenever useCache
        // is false, which both callers pass.
        String value = CONFIGURATIONS.getOrDefault(key, "false");
        if (!useCache) {
            value = fetchValue(key);
        }
        if (value == null || value.isEmpty()) {
            throw new RuntimeException("Missing ASA configuration value for key: " + key);
        }
        // Boolean.parseBoolean is true only for "true" in any letter case; any other non-empty
        // text such as "yes" or "1" gives false.
        return Boolean.parseBoolean(value);
    }

    private static String fetchValue(String key) {
        // Looks up the AsaParams row whose PARAM_NAME equals the key.
        Row row = AsaDOUtil.getRowFromCrit(
            "AsaParams",
            "PARAM_NAME",
            key,
            0
        );
        if (row == null) {
            // A missing row is an error rather than a default, so the key must exist in the table.
            throw new RuntimeException("Error fetching row for key " + key);
        }
        return row.getString("PARAM_VALUE");
    }
}
