package com.adventnet.adap;

/**
 * This class represents the table that stores the ASA Alert Profile information.
 */
public final class ASAALERTPROFILES
{
        private ASAALERTPROFILES()
        {
                // Avoid Instantiation
        }

        public final static String TABLE = "ASAAlertProfiles"; //NO I18N

        public final static String ALERT_PROFILE_ID = "ALERT_PROFILE_ID"; //NO I18N
        public final static int ALERT_PROFILE_ID_IDX = 1; //NO I18N

        public final static String ALERT_NAME = "ALERT_NAME"; //NO I18N
        public final static int ALERT_NAME_IDX = 2; //NO I18N

        public final static String DESCRIPTION = "DESCRIPTION"; //NO I18N
        public final static int DESCRIPTION_IDX = 3; //NO I18N

        public final static String ACCOUNT_ID = "ACCOUNT_ID"; //NO I18N
        public final static int ACCOUNT_ID_IDX = 4; //NO I18N

        public final static String ALERT_MESSAGE = "ALERT_MESSAGE"; //NO I18N
        public final static int ALERT_MESSAGE_IDX = 5; //NO I18N

        public final static String IS_ENABLED = "IS_ENABLED"; //NO I18N
        public final static int IS_ENABLED_IDX = 6; //NO I18N

        /**
         * POLICY_SEVERITY is also a column name in ASAALERTS, where it is position 7 as well.
         */
        public final static String POLICY_SEVERITY = "POLICY_SEVERITY"; //NO I18N
        public final static int POLICY_SEVERITY_IDX = 7; //NO I18N

        /**
         * CREATION_TIME and MODIFICATION_TIME are separate columns, at positions 8 and 9.
         */
        public final static String CREATION_TIME = "CREATION_TIME"; //NO I18N
        public final static int CREATION_TIME_IDX = 8; //NO I18N

        public final static String MODIFICATION_TIME = "MODIFICATION_TIME"; //NO I18N
        public final static int MODIFICATION_TIME_IDX = 9; //NO I18N

        public final static String CRITERIA_PATTERN = "CRITERIA_PATTERN"; //NO I18N
        public final static int CRITERIA_PATTERN_IDX = 10; //NO I18N

        public final static String LOGIN_ID = "LOGIN_ID"; //NO I18N
        public final static int LOGIN_ID_IDX = 11; //NO I18N

        public final static String IS_CUSTOM_ALERT = "IS_CUSTOM_ALERT"; //NO I18N
        public final static int IS_CUSTOM_ALERT_IDX = 12; //NO I18N

}
