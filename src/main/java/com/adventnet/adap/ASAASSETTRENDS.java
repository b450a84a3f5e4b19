package com.adventnet.adap;

/**
 * Four columns, indexed 1 to 4. Each row carries TIME_GENERATED with ACCOUNT_ID and
 * CLOUD_PROVIDER_ID, names shared with ASAACCOUNTCONFIGURATION.
 */
public final class ASAASSETTRENDS {

        private ASAASSETTRENDS() {
                // Avoid Instantiation
        }

        public final static String TABLE = "AsaAssetTrends";

        public static final String TREND_ID = "TREND_ID"; //NO I18N
        public static final int TREND_ID_IDX = 1; //NO I18N

        public static final String TIME_GENERATED = "TIME_GENERATED"; //NO I18N
        public static final int TIME_GENERATED_IDX = 2; //NO I18N

        public static final String ACCOUNT_ID = "ACCOUNT_ID"; //NO I18N
        public static final int ACCOUNT_ID_IDX = 3; //NO I18N

        public static final String CLOUD_PROVIDER_ID = "CLOUD_PROVIDER_ID"; //NO I18N
        public static final int CLOUD_PROVIDER_ID_IDX = 4; //NO I18N

}
