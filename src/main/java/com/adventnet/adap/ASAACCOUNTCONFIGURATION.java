package com.adventnet.adap;

/**
 * This class represents the table that stores the Cloud Account Configuration.
 */
public final class ASAACCOUNTCONFIGURATION
{
        private ASAACCOUNTCONFIGURATION()
        {
                // Avoid Instantiation
        }

        public final static String TABLE = "AsaAccountConfiguration"; //NO I18N

        public final static String ACCOUNT_ID = "ACCOUNT_ID";  //NO I18N
        public final static int ACCOUNT_ID_IDX = 1;  //NO I18N

        public final static String ACCOUNT_NAME = "ACCOUNT_NAME";  //NO I18N
        public final static int ACCOUNT_NAME_IDX = 2;  //NO I18N

        public final static String ACCOUNT_DISPLAY_NAME = "ACCOUNT_DISPLAY_NAME";  //NO I18N
        public final static int ACCOUNT_DISPLAY_NAME_IDX = 3;  //NO I18N

        public final static String SUBSCRIPTION_ID = "SUBSCRIPTION_ID";  //NO I18N
        public final static int SUBSCRIPTION_ID_IDX = 4;  //NO I18N

        public final static String CLIENT_ID = "CLIENT_ID";  //NO I18N
        public final static int CLIENT_ID_IDX = 5;  //NO I18N

        /**
         * This constant is only the column name; no secret value is held in this class.
         */
        public final static String CLIENT_SECRET = "CLIENT_SECRET";  //NO I18N
        public final static int CLIENT_SECRET_IDX = 6;  //NO I18N

        /**
         * Start and end times come in pairs: discovery at positions 7 and 8, the policy runner at
         * 9 and 10.
         */
        public final static String DISCOVERY_START_TIME = "DISCOVERY_START_TIME";  //NO I18N
        public final static int DISCOVERY_START_TIME_IDX = 7;  //NO I18N

        public final static String DISCOVERY_END_TIME = "DISCOVERY_END_TIME";  //NO I18N
        public final static int DISCOVERY_END_TIME_IDX = 8;  //NO I18N

        public final static String POLICY_RUNNER_START_TIME = "POLICY_RUNNER_START_TIME";  //NO I18N
        public final static int POLICY_RUNNER_START_TIME_IDX = 9;  //NO I18N

        public final static String POLICY_RUNNER_END_TIME = "POLICY_RUNNER_END_TIME";  //NO I18N
        public final static int POLICY_RUNNER_END_TIME_IDX = 10;  //NO I18N

        public final static String AUDITLOG_FETCH_TIME = "AUDITLOG_FETCH_TIME";  //NO I18N
        public final static int AUDITLOG_FETCH_TIME_IDX = 11;  //NO I18N

        public final static String IS_LICENSED = "IS_LICENSED";  //NO I18N
        public final static int IS_LICENSED_IDX = 12;  //NO I18N

        public final static String IS_AUDITLOG_ENABLED = "IS_AUDITLOG_ENABLED"; //No I18N
        public final static int IS_AUDITLOG_ENABLED_IDX = 13;  //NO I18N

        /**
         * Same name as the first column of ASACLOUDPROVIDER.
         */
        public final static String CLOUD_PROVIDER_ID = "CLOUD_PROVIDER_ID";  //NO I18N
        public final static int CLOUD_PROVIDER_ID_IDX = 14;  //NO I18N

        public final static String CLOUD_LOCATION_ID = "CLOUD_LOCATION_ID";  //NO I18N
        public final static int CLOUD_LOCATION_ID_IDX = 15;  //NO I18N

        public final static String LAST_SCHEDULE_RUN_TIME = "LAST_SCHEDULE_RUN_TIME";  //NO I18N
        public final static int LAST_SCHEDULE_RUN_TIME_IDX = 16;  //NO I18N

        public final static String RESOURCE_CONFIG_STATUS = "RESOURCE_CONFIG_STATUS"; //No I18N
        public final static int RESOURCE_CONFIG_STATUS_IDX = 17;   //NO I18N

        public final static String ACTIVITY_LOG_STATUS = "ACTIVITY_LOG_STATUS"; //No I18N
        public final static int ACTIVITY_LOG_STATUS_IDX = 18;   //NO I18N

        /**
         * This is the last position, 19; a new column would take 20.
         */
        public final static String IS_DEFAULT = "IS_DEFAULT";  //NO I18N
        public final static int IS_DEFAULT_IDX = 19;  //NO I18N

}
