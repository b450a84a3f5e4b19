package com.adventnet.adap;

/**
 * Two columns. CLOUD_PROVIDER_ID is first here and is reused under the same name by several Asa
 * and ASA tables.
 */
public final class ASACLOUDPROVIDER {

        private ASACLOUDPROVIDER() {
                // Avoid Instantiation
        }

        public final static String TABLE = "AsaCloudProvider";

        public static final String CLOUD_PROVIDER_ID = "CLOUD_PROVIDER_ID"; //NO I18N
        public static final int CLOUD_PROVIDER_ID_IDX = 1; //NO I18N

        public static final String CLOUD_PROVIDER_NAME = "CLOUD_PROVIDER_NAME"; //NO I18N
        public static final int CLOUD_PROVIDER_NAME_IDX = 2; //NO I18N

}
