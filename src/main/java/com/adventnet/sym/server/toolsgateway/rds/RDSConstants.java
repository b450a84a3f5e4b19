/*
 * Holds the string constants of the gateway's line-based remote-desktop protocol, grouped by
 * purpose. The groups cover RTC signalling and avoid reasons, the GWADDR handshake and its error
 * replies, viewer, agent and shared commands, client types and the idle-timeout timings. Values
 * ending in a space are prefixes that callers join to a payload, as with GWADDR plus the host name
 * or PERFORMANCE plus the statistics text. Package-private members are visible only inside this
 * package, while the public ones can be used from other packages.
 */
package com.adventnet.sym.server.toolsgateway.rds;

public final class RDSConstants {

    /**
     * Throws, so the holder cannot be instantiated, even when this constructor is called through
     * reflection.
     */
    private RDSConstants() {

        throw new AssertionError();
    }

    public static class RTC {

        static final String REQUEST = "RTC_REQUEST";
        public static final String AVOID = "RTC_AVOID";
        public static final String REJECT = "RTC_REJECT";
        /**
         * Sent alone, or followed by a TURN username and password when the TURN server is running.
         */
        static final String ACCEPT = "RTC_ACCEPT";
        static final String SDP = "SDP ";
        static final String CANDIDATE = "CANDIDATE ";

    }

    /**
     * The field name TURN_BLOCKED and its text TURN_BLOCK differ, so the name cannot be used as
     * the text.
     */
    public static class RTCAvoidReason {

        static final String AGENT_REMOVED = "AGENT_REMOVED";
        static final String TURN_IN_USE = "TURN_IN_USE";
        static final String TURN_BLOCKED = "TURN_BLOCK";
        static final String ICE_FAILED = "ICE_FAILED";
        static final String ICE_FAILED_INBETWEEN = "ICE_FAILED_INBETWEEN";
        public static final String INCOMPAT_CLIENT = "INCOMPAT_CLIENT";
        static final String DTCH_TIMEOUT = "DTCH_TIMEOUT";
        static final String DTCH_OVERFLOW = "DTCH_OVERFLOW";
        static final String DTCH_SUCCESS_AFTER_TIMEOUT = "DTCH_SUCCESS_AFTER_TIMEOUT";

        static final String UNKNOWN = "UNKNOWN";

    }

    public static class InitializeGateway {

        /**
         * The trailing space matters to the handshake, which trims the line and then requires it
         * to start with GWADDR and a space. The success reply is this prefix, the host name and
         * SAMECONN.
         */
        public static final String GATEWAY_ADDR = "GWADDR ";
        static final String INIT_SESSION = "INIT SESSION";

    }
    
    /**
     * INVALID_KEY and INVALID_PROTOCOL are sent exactly as written by the handshake, so they carry
     * their own newline. DISCONNECTED has none.
     */
    static class ClientResponse{
        static final String INVALID_KEY = "INVALID KEY\n";
        static final String INVALID_PROTOCOL = "Invalid GWADDR / START protocol\n";
        static final String INVALID_CLIENT_TYPE = "INVALID CLIENT_TYPE\n";
        static final String DISCONNECTED = "DISCONNECTED";
    }
    
    static class InitParams {

        static final String CLIENT_TYPE = "CLIENT_TYPE ";
        static final String IP_ADDRESS = "IP_ADDRESS ";
        static final String NATIVE = "NATIVE";
        static final String USERNAME = "EMAIL ";
        static final String KEY = "KEY";
        static final String TECHNOLOGY_USED = "TECHNOLOGY_USED";
        static final String DISPLAY_NAME = "DISPLAY_NAME";
    }

    public static class ViewerCommands {

        static final String MOUSE = "M ";
        static final String MOUSE_SCROLL = "MS ";
        static final String KEY = "K ";
        static final String BULK_KM = "BULK KM ";
        static final String REFRESH = "REFRESH";
        static final String CAD = "CMD CAD";
        static final String ALT_TAB = "CMD AltTab";
        static final String LINUX_ALT_TAB = "FWD ALT_TAB";
        static final String INITIATE_CHAT = "INITIATE_CHAT";
        static final String BLANK = "CMD Blank";
        static final String UNBLANK = "CMD UnBlank";
        static final String LOCK_KEYMOUSE = "CMD LockKeyMouse";
        static final String ALIVE = "ALIVE";
        static final String JAVA_VERSION = "JAVA VERSION";
        public static final String SHARE_MONITOR = "SHARE_MONITOR";
        static final String QUICK_LAUNCH = "QUICKLAUNCH";
        static final String LINUX_QUICK_LAUNCH = "FWD QUICK_LAUNCH";
        public static final String LIVEUPDATE = "LIVEUPDATE";
        public static final String MONITOR_NOTIFY = "MONITOR_NOTIFY";
        static final String RDS_PERFORMANCE_STATS = "RDS_PERFORMANCE_STATS";
        static final String AGENT_UPD_RES = "AGENT_UPD_RES";

    }

    /**
     * CTRL has the same value here as in CommonCommands, so both names produce the same text.
     */
    public static class AgentCommands {

        public static final String IMAGE = "IMAGEDATA LENGTH";
        static final String GATEWAY_IMAGE_TIME = "IMAGETIMEG";
        public static final String RESOLUTION = "RES";
        static final String CURSOR = "CUR ";
        static final String SHARE_ENABLE = "SHARE START";
        static final String ROLE_CHANGE = "ROLE_CHANGE";
        static final String ROLE_CHANGE_ACCEPTED = "ROLE_CHANGE_ACCEPTED";
        public static final String NUM_MONITORS = "NUMOFMONITORS";
        static final String CUR_MONITOR = "CUR_MONITOR";
        public static final String AGENTSTATUS = "AGENTSTATUS";
        public static final String FINISHED = "FINISHED";
        public static final String MONITOR_REGION = "MONITOR_REGION";
        static final String NOTIFY_MONITOR_CHANGE = "NOTIFY_MONITOR_CHANGE";
        public static final String MM_STATUS = "MM_STATUS";
        static final String STOPMEET = "STOPMEET";
        static final String MONITOR_DETAILS = "MONITOR_DETAILS";
        static final String CMD_CL_MONITOR = "CMD CL_MONITOR";
        static final String RESTART = "RESTART";
        static final String I_PERF = "I_PERF";
        static final String ATT = "ATT";
        public static final String CTRL = "CTRL";
        static final String USER = "USER";
        static final String DESK_ENV = "DESK_ENV";
        static final String QL_FAILED = "QL_FAILED";
        static final String AGENT_UPD_REQ = "AGENT_UPD_REQ";

    }

    public static class CommonCommands {

        public static final String IMAGE_TIME = "IMAGETIME";
        public static final String CLIP = "CLIP";
        public static final String ECHO = "ECHO";
        static final String INVITE = "INVITE";
        static final String WHITEBOARD = "W ";
        static final String SHARE_DISABLE = "SHARE STOP";
        static final String LOGTHIS = "LOGTHIS";
        static final String FT_INITIATE = "FILETRANSFER INITIATE";
        static final String BYE = "BYE";
        static final String UNKNOWN = "UNKNOWN COMMAND";
        static final String CTRL = "CTRL";
        public static final String MM_SUPPORTED = "MM_SUPPORTED";
        public static final String FWD = "FWD";
        static final String DISCONNECTED = "DISCONNECTED";
        /**
         * The trailing space separates the word from the statistics text appended to it when
         * agents broadcast their performance line.
         */
        public static final String PERFORMANCE = "PERFORMANCE ";
        static final String ZB = "ZB";
        static final String ATT_ECHO = "ATT ECHO";
        /**
         * Sent in place of ECHO to RDS_NEW_AGENT and RDS_NEW_VIEWER clients.
         */
        static final String ATT_ECHO_GW = "ATT ECHO CHECK GW";
        static final String ATT_ECHO_ATT = "ATT ECHO CHECK ATT";
        static final String ATT_ECHO_RESP_OK = "ATT ECHO RESP OK";
    }
    
    static class ImageType {
        static final String PNG = "PNG";
    }
    
    static class ViewerType {
        static final String HTML5_WEBRTC = "HTML5_WEBRTC";
        static final String ACTIVEX = "ACTIVEX";
        static final String HTML5 = "HTML5";
    }
    
    /**
     * Both values are in milliseconds: 2*60*1000 = 120000, which is two minutes, and 1*60*1000 =
     * 60000, which is one minute. Because the checker wakes every minute, a client with no contact
     * is flagged on the first check that sees at least two minutes idle. It is closed on the next
     * check if it is still idle then.
     */
    static class IdleTimeoutSettings {
        static final int IDLE_TIME_OUT = (2*60*1000);//In milliseconds
        static final int IDLE_TIME_OUT_CHECK_INTERVAL = (1*60*1000);//In milliseconds
    }
    
    /**
     * Compared with the connecting client's type during the handshake. AGENT and NEW_AGENT
     * connections also broadcast performance statistics with each echo.
     */
    public static class ClientType {

        public static final String AGENT = "RDS_AGENT";
        public static final String NEW_AGENT = "RDS_NEW_AGENT";
        public static final String VIEWER = "RDS_VIEWER";
        public static final String NEW_VIEWER = "RDS_NEW_VIEWER";

    }
    
    public static class TechInfoKeys {
        public static final String TECH_NAME = "TECH_NAME";
        public static final String SESSION_INFO = "SESSION_INFO";
    }

}
