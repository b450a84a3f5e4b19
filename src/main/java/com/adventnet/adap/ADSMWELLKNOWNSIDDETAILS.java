package com.adventnet.adap;

/**
 * This class represents a table that stores details about WellKnownSID's
 */

public final class ADSMWELLKNOWNSIDDETAILS {
        private ADSMWELLKNOWNSIDDETAILS() {
                // Avoid Instantiation
        }

        public static final String TABLE = "ADSMWellKnownSIDDetails";

        /* An unique key to represent the object. */
        public static final String OBJECT_GUID = "OBJECT_GUID"; //No I18N
        public static final int OBJECT_GUID_IDX = 1;

        /* Name of Object */
        public static final String NAME = "NAME"; //No I18N
        public static final int NAME_IDX = 2;

        /* Canonical Name of object */
        public static final String CANONICAL_NAME = "CANONICAL_NAME"; //No I18N
        public static final int CANONICAL_NAME_IDX = 3;

        /* Common Name of object */
        public static final String COMMON_NAME = "COMMON_NAME"; //No I18N
        public static final int COMMON_NAME_IDX = 4;

        /* Distinguished Name if available */
        public static final String DISTINGUISHED_NAME = "DISTINGUISHED_NAME"; //No I18N
        public static final int DISTINGUISHED_NAME_IDX = 5;

        /* Domain Name of object */
        public static final String DOMAIN_NAME = "DOMAIN_NAME"; //No I18N
        public static final int DOMAIN_NAME_IDX = 6;

        /* SID of object */
        public static final String SID_STRING = "SID_STRING"; //No I18N
        public static final int SID_STRING_IDX = 7;

        /**
         * UNIQUE_ID is a separate column from OBJECT_GUID and takes the last position, 8.
         */
        public static final String UNIQUE_ID = "UNIQUE_ID"; //No I18N
        public static final int UNIQUE_ID_IDX = 8;

}
