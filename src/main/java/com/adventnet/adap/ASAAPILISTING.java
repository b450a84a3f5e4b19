package com.adventnet.adap;

/**
 * Four columns, indexed 1 to 4. TABLE_NAME is a column name, separate from TABLE, which names this
 * table itself.
 */
public final class ASAAPILISTING {

        private ASAAPILISTING() {
                // Avoid Instantiation
        }

        public final static String TABLE = "AsaApiListing";

        public static final String UNIQUE_ID = "UNIQUE_ID"; //NO I18N
        public static final int UNIQUE_ID_IDX = 1; //NO I18N

        public static final String API_NAME = "API_NAME"; //NO I18N
        public static final int API_NAME_IDX = 2; //NO I18N

        public static final String TABLE_NAME = "TABLE_NAME"; //NO I18N
        public static final int TABLE_NAME_IDX = 3; //NO I18N

        public static final String CLOUD_PROVIDER_ID = "CLOUD_PROVIDER_ID"; //NO I18N
        public static final int CLOUD_PROVIDER_ID_IDX = 4; //NO I18N

}
