/*
 * Holds the string keys and numeric codes shared by the file manager gateway classes: client type
 * tags checked when a socket connects, request parameter names read at connection time, JSON keys,
 * and the request and response codes exchanged with the agent. Members declared without public are
 * visible only inside this package.
 */
package com.adventnet.sym.server.toolsgateway.filemanager;

public class FMConstants {
    public static class ClientType {

        public static final String NATIVE = "FM_NATIVE";
        public static final String WEBCLIENT = "FM_WEBCLIENT";
    }

    /**
     * Names of the request parameters a native client must supply; package-private, so only
     * classes in this package read them.
     */
    static class RequestParams {

        static final String RESOURCE_ID = "resourceId";
        static final String CUSTOMER_ID = "customerId";
        static final String INITIATOR_NAME = "initiatorName";
    }

    public static class FileManager {

        public static final String REQUEST_CODE = "RequestCode";
        public static final String DIRECTORY_LIST = "DIRECTORY_LIST";
        public static final String DRIVE_NAME = "DRIVE_NAME";

        public static final String FILES = "FILES";

        public static class RequestCode {

            static final Long REQ_FILE_LIST = 12000L;
            public static final Long REQ_FILE_DETAILS = 12001L;
            static final Long REQ_RENAME_FILE = 12002L;
            static final Long REQ_DELETE_FILE = 12003L;
            static final Long REQ_SEND_FILE = 12004L;
            static final Long REQ_COPY_FILE = 12005L;
            static final Long REQ_CUT_FILE = 12006L;

        }

        /**
         * For list through cut, each response code is its request code plus 300, for example
         * rename 12002 answers as 12302; the remaining codes have no request counterpart here.
         */
        public static class ResponseCode {

            static final Long SESSION_TIMED_OUT = 12999L;
            static final Long FILE_DOWNLOAD_ABORTED = 12996L;

            public static final Long FILES_LIST = 12300L;
            public static final Long FILE_DETAILS = 12301L;
            static final Long RENAME_FILE = 12302L;
            static final Long DELETE_FILE = 12303L;
            static final Long SEND_FILE = 12304L;
            static final Long COPY_FILE = 12305L;
            static final Long CUT_FILE = 12306L;
            static final Long CREATE_FOLER = 12308L;
            static final Long FILE_SEND_AGENT_ACK = 12307L;
            static final Long USER_CONFIRMATION_REJECTED = 12309L;
            static final Long USER_CONFIRMATION_TIMEDOUT = 12310L;

        }
    }
}
