/*
 * Holds the request codes, response codes, JSON and request-parameter keys and client-type strings
 * for the event viewer tool gateway. EVWebClientManager maps a web client's RequestType to a
 * RequestCode and reads its parameters by these keys.
 */
package com.adventnet.sym.server.toolsgateway.eventviewer;

public class EVConstants {

    static class EventViewer {
        /**
         * getRequestCode returns one of the first four values, or 0 for an unknown type;
         * TERMINATE_EVENT_VIEWER is used only by terminateEventViewerNative.
         */
        static class RequestCode {

            static final Integer LOGS_LIST = 5000;
            static final Integer LOGS_DETAILS = 5001;
            static final Integer FILTER = 5002;
            static final Integer EVENT_SOURCE = 5003;
            static final Integer TERMINATE_EVENT_VIEWER = 5010;
        }

        static class ResponseCode {

            static final Integer SESSION_TIMED_OUT  = 5999;
            static final Integer EVENT_VIEWER_DISABLED  = 5307;
        }
    }

    public static class ResponseParams {
        public static final String EVENT_VIEWER = "EVENT_VIEWER";
        public static final String LOGS_LIST = "LOGS_LIST";
    }

    public static class RequestParams {
     
        /**
         * Package-private keys are read only inside this package, for example resourceId in
         * isValidInitParams and initiatorName in onSocketReady.
         */
        static final String RESOURCE_ID = "resourceId";
        static final String CUSTOMER_ID = "customerId";
        static final String INITIATOR_NAME = "initiatorName";
        public static  final String REQUEST_ACTION = "RequestAction";
        public static  final String REQUEST_TYPE = "RequestType";
        /**
         * Holds a string that is itself JSON, which createRequestDataJSON parses a second time.
         */
        public static  final String REQUEST_DATA = "RequestData";
         public static  final String LOG_NAME = "LogName";
        public static final String WEBCLIENT_ID = "WebClientId";
        public static final String SESSION_ID = "SessionID";
    }

    public static class ClientType {

        public static final String NATIVE = "EV_NATIVE";
        /**
         * Passed to isValidClient by EVWebClientManager to accept only event viewer web clients.
         */
        static final String WEBCLIENT = "EV_WEBCLIENT";

        
    }

    
}
