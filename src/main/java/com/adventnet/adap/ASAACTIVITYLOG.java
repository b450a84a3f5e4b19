package com.adventnet.adap;

/**
 * This class represents the table that stores the ASA ACTIVITY LOG details.
 */
public final class ASAACTIVITYLOG
{
        private ASAACTIVITYLOG()
        {
                // Avoid Instantiation
        }

        /**
         * This table name uses a mixed-case Asa prefix, while the alert tables use an upper-case
         * ASA prefix. Keep each spelling as it stands.
         */
        public static final String TABLE = "AsaActivityLog"; //NO I18N

        public static final String UNIQUE_ID = "UNIQUE_ID"; //NO I18N
        public static final int UNIQUE_ID_IDX = 1; //NO I18N

        public static final String TIME_GENERATED = "TIME_GENERATED"; //NO I18N
        public static final int TIME_GENERATED_IDX = 2; //NO I18N

        public static final String ACCOUNT_UID = "ACCOUNT_UID"; //NO I18N
        public static final int ACCOUNT_UID_IDX = 3; //NO I18N

        public static final String ACCOUNT_NAME = "ACCOUNT_NAME"; //NO I18N
        public static final int ACCOUNT_NAME_IDX = 4; //NO I18N

        public static final String CALLER_NAME = "CALLER_NAME"; //NO I18N
        public static final int CALLER_NAME_IDX = 5; //NO I18N

        public static final String CALLER_OBJECT_TYPE = "CALLER_OBJECT_TYPE"; //NO I18N
        public static final int CALLER_OBJECT_TYPE_IDX = 6; //NO I18N

        public static final String CALLER_USER_ARN = "CALLER_USER_ARN"; //NO I18N
        public static final int CALLER_USER_ARN_IDX = 7; //NO I18N

        public static final String OPERATION = "OPERATION"; //NO I18N
        public static final int OPERATION_IDX = 8; //NO I18N

        public static final String EVENT_SOURCE = "EVENT_SOURCE"; //NO I18N
        public static final int EVENT_SOURCE_IDX = 9; //NO I18N

        public static final String CLIENT_MACHINE_IPADDRESS = "CLIENT_MACHINE_IPADDRESS"; //NO I18N
        public static final int CLIENT_MACHINE_IPADDRESS_IDX = 10; //NO I18N

        public static final String TARGET_OBJECT_NAME = "TARGET_OBJECT_NAME"; //NO I18N
        public static final int TARGET_OBJECT_NAME_IDX = 11; //NO I18N

        public static final String TARGET_OBJECT_TYPE = "TARGET_OBJECT_TYPE"; //NO I18N
        public static final int TARGET_OBJECT_TYPE_IDX = 12; //NO I18N

        public static final String ERROR_CODE_TEXT = "ERROR_CODE_TEXT"; //NO I18N
        public static final int ERROR_CODE_TEXT_IDX = 13; //NO I18N

        public static final String CLIENT_MACHINE_INFO = "CLIENT_MACHINE_INFO"; //NO I18N
        public static final int CLIENT_MACHINE_INFO_IDX = 14; //NO I18N

        /**
         * EVENT_GUID is a separate column from UNIQUE_ID, which holds position 1.
         */
        public static final String EVENT_GUID = "EVENT_GUID"; //NO I18N
        public static final int EVENT_GUID_IDX = 15; //NO I18N

        public static final String REGION_CODE = "REGION_CODE"; //NO I18N
        public static final int REGION_CODE_IDX = 16; //NO I18N

}
