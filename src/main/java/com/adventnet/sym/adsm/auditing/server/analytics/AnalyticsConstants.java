/*
 * Holds the table and column names used by the analytics code, in one group for the initial
 * configuration table and one for the reference table.
 */
package com.adventnet.sym.adsm.auditing.server.analytics;

/**
 * Static constant class for Analytics
 */
public class AnalyticsConstants {
        /**
         * Each group starts with a table name, and the constants after it name columns of that
         * table: here the anomaly type, crunch name, reference table, report table name and
         * CVID_BEFORE_UVH.
         */
        public static final String ANALYTICS_INITIAL_CONFIGURATION = "AUDAnalyticsInitialConf";
        public static final String ANALYTICS_INITIAL_CONFIGURATION_ANOMALY_TYPE = "ANOMALY_TYPE";
        public static final String ANALYTICS_INITIAL_CONFIGURATION_CRUNCH_NAME = "CRUNCH_NAME";
        public static final String ANALYTICS_INITIAL_CONFIGURATION_REFERENCE_TABLE = "REFERENCE_TABLE";
        public static final String ANALYTICS_INITIAL_CONFIGURATION_REPORT_TABLE_NAME = "REPORT_TABLE_NAME";
        public static final String ANALYTICS_INITIAL_CONFIGURATION_CVID_BEFORE_UVH = "CVID_BEFORE_UVH";

        /**
         * Reference table group, with columns for domain name, report CV ID, table names, the last
         * update time and two enable flags.
         */
        public static final String ANALYTICS_REFERENCE_TABLE = "AUDAnalyticsReference";
        public static final String ANALYTICS_REFERENCE_TABLE_DOMAIN_NAME = "DOMAIN_NAME";
        public static final String ANALYTICS_REFERENCE_TABLE_REPORT_CV_ID = "REPORT_CV_ID";
        public static final String ANALYTICS_REFERENCE_TABLE_TABLE_NAME = "TABLE_NAME";
        public static final String ANALYTICS_REFERENCE_TABLE_REFERENCE_TABLE_NAME = "REFERENCE_TABLE_NAME";
        public static final String ANALYTICS_REFERENCE_TABLE_LAST_UPDATED_TIME = "LAST_UPDATED_TIME";
        public static final String ANALYTICS_REFERENCE_TABLE_IS_ENABLED = "IS_ENABLED";
        public static final String ANALYTICS_REFERENCE_TABLE_ALERT_ENABLED = "ALERT_ENABLED";
}
