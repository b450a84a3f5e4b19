package com.adventnet.adap;

/**
 * This class represents the table that stores the ASA Alert Profile Filter Mapping information.
 */
public final class ASAALERTPROFILEFILTERMAPPING
{
        private ASAALERTPROFILEFILTERMAPPING()
        {
                // Avoid Instantiation
        }

        public final static String TABLE = "ASAAlertProfileFilterMapping"; //NO I18N

        public final static String UNIQUE_ID = "UNIQUE_ID"; //NO I18N
        public final static int UNIQUE_ID_IDX = 1; //NO I18N

        public final static String ALERT_PROFILE_ID = "ALERT_PROFILE_ID"; //NO I18N
        public final static int ALERT_PROFILE_ID_IDX = 2; //NO I18N

        public final static String COLUMN_ID = "COLUMN_ID"; //NO I18N
        public final static int COLUMN_ID_IDX = 3; //NO I18N

        public final static String RELATIONAL_OPERATOR = "RELATIONAL_OPERATOR"; //NO I18N
        public final static int RELATIONAL_OPERATOR_IDX = 4; //NO I18N

        public final static String VALUE = "VALUE"; //NO I18N
        public final static int VALUE_IDX = 5; //NO I18N

        public final static String LOGICAL_OPERATOR = "LOGICAL_OPERATOR"; //NO I18N
        public final static int LOGICAL_OPERATOR_IDX = 6; //NO I18N

        public final static String PRIORITY_ID = "PRIORITY_ID"; //NO I18N
        public final static int PRIORITY_ID_IDX = 7; //NO I18N

}
