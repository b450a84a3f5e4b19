/*
 * Holds the fixed names and codes of the chat gateway: client type strings that isValidClient
 * compares against, request parameter names read by isValidInitParams, and JSON keys of chat
 * message bodies.
 */
package com.adventnet.sym.server.toolsgateway.chat;

public class ChatConstants {
    static class ClientType {
        static final String NATIVE = "CHAT_NATIVE";
        static final String WEBCLIENT = "CHAT_WEBCLIENT";
    }
    
    static class ParticipantType {
        static final int NATIVE = 1;
        static final int WEBCLIENT = 2;
    }
    
    static class RequestParams {
        static final String RESOURCE_ID = "resourceId";
        static final String CUSTOMER_ID = "customerId";
        static final String SENDER_NAME = "senderName";
        static final String USER_RESOURCE_ID = "userResId";
    }
    
    static class EventCodes {
        static final int REMOVE_SESSION = 8;
    }
    
    /**
     * The only public group; these keys are shared by getDefaultMessagesJSON and
     * getFormattedMessage.
     */
    public static class MessageParams {
        public static final String RAW_MESSAGE = "rawMessage";
        public static final String BOLD = "bold";
        public static final String ITALIC = "italic";
        public static final String UNDERLINE = "underline";
        public static final String MESSAGE_STYLE = "messageStyle";
    }
}
