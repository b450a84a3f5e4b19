package com.adventnet.adap;

/**
 * This class represents the table that stores the ASA Alert information.
 */
public final class ASAALERTS
{
        private ASAALERTS()
        {
                // Avoid Instantiation
        }

        public static final String TABLE = "ASAAlerts"; //NO I18N

        public static final String UNIQUE_ID = "UNIQUE_ID"; //NO I18N
        public static final int UNIQUE_ID_IDX = 1; //NO I18N

        public static final String ALERT_PROFILE_ID = "ALERT_PROFILE_ID"; //NO I18N
        public static final int ALERT_PROFILE_ID_IDX = 2; //NO I18N

        /**
         * POLICY_NAME and POLICY_DESCRIPTION are stored in the row alongside POLICY_ID, which is
         * position 13.
         */
        public static final String POLICY_NAME = "POLICY_NAME"; //NO I18N
        public static final int POLICY_NAME_IDX = 3; //NO I18N

        public static final String POLICY_DESCRIPTION = "POLICY_DESCRIPTION"; //NO I18N
        public static final int POLICY_DESCRIPTION_IDX = 4; //NO I18N

        public static final String TIME_GENERATED = "TIME_GENERATED"; //NO I18N
        public static final int TIME_GENERATED_IDX = 5; //NO I18N

        public static final String POLICY_TYPE = "POLICY_TYPE"; //NO I18N
        public static final int POLICY_TYPE_IDX = 6; //NO I18N

        public static final String POLICY_SEVERITY = "POLICY_SEVERITY"; //NO I18N
        public static final int POLICY_SEVERITY_IDX = 7; //NO I18N

        public static final String RESOURCE_NAME = "RESOURCE_NAME"; //NO I18N
        public static final int RESOURCE_NAME_IDX = 8; //NO I18N

        public static final String ACCOUNT_NAME = "ACCOUNT_NAME"; //NO I18N
        public static final int ACCOUNT_NAME_IDX = 9; //NO I18N

        public static final String REGION_NAME = "REGION_NAME"; //NO I18N
        public static final int REGION_NAME_IDX = 10; //NO I18N

        public static final String ALERT_NAME = "ALERT_NAME"; //NO I18N
        public static final int ALERT_NAME_IDX = 11; //NO I18N

        public static final String RESOURCE_ID = "RESOURCE_ID"; //NO I18N
        public static final int RESOURCE_ID_IDX = 12; //NO I18N

        public static final String POLICY_ID = "POLICY_ID"; //NO I18N
        public static final int POLICY_ID_IDX = 13; //NO I18N

        public static final String POLICY_CATEGORY = "POLICY_CATEGORY"; //NO I18N
        public static final int POLICY_CATEGORY_IDX = 14; //NO I18N

        public static final String CLOUD_PROVIDER_ID = "CLOUD_PROVIDER_ID"; //NO I18N
        public static final int CLOUD_PROVIDER_ID_IDX = 15; //NO I18N

        public static final String POLICY_CLASS = "POLICY_CLASS"; //NO I18N
        public static final int POLICY_CLASS_IDX = 16; //NO I18N

        public static final String SERVICE_ID = "SERVICE_ID"; //NO I18N
        public static final int SERVICE_ID_IDX = 17; //NO I18N

        public static final String RESOURCE_TYPE_ID = "RESOURCE_TYPE_ID"; //NO I18N
        public static final int RESOURCE_TYPE_ID_IDX = 18; //NO I18N

        /**
         * ACCOUNT_ID is last here at 19 but first in ASAACCOUNTCONFIGURATION.
         */
        public static final String ACCOUNT_ID = "ACCOUNT_ID"; //NO I18N
        public static final int ACCOUNT_ID_IDX = 19; //NO I18N

}
