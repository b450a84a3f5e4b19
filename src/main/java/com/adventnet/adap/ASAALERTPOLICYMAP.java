package com.adventnet.adap;

/**
 * This class represents the table that stores the ASA Alert Policy Map information.
 */
public final class ASAALERTPOLICYMAP
{

        private ASAALERTPOLICYMAP()
        {
                // Avoid Instantiation
        }

        public static final String TABLE = "ASAAlertPolicyMap"; //NO I18N

        public static final String ALERT_PROFILE_ID = "ALERT_PROFILE_ID"; //NO I18N
        public static final int ALERT_PROFILE_ID_IDX = 1; //NO I18N

        public static final String POLICY_ID = "POLICY_ID"; //NO I18N
        public static final int POLICY_ID_IDX = 2; //NO I18N

}
