/*
 * Names the AdapThreatDetails table and its 54 columns, pairing each column-name string with an
 * int position from 1 to 54 in declaration order. THREAT_ID uses the same column name as a column
 * of AdapThreat, and EVENT_NUMBER and TIME_GENERATED repeat names found in other tables of this
 * package. Columns come in runs that share a prefix: event machine, caller user, client machine,
 * target account, target object, target network account, logon, encryption and authentication
 * settings, error code, object attribute, operation, file, process and creator process. The class
 * only holds constants and cannot be instantiated.
 */
package com.adventnet.threat;

/*
 * Table structure for : AdapThreatDetails
 */
public final class ADAPTHREATDETAILS
    {
    /**
     * Private and the only constructor, so the class is used only through its static constants.
     */
    private ADAPTHREATDETAILS()
    {
    }

    public static final String TABLE = "AdapThreatDetails";

        /*
     * UNIQUE_ID
     */
    public static final String UNIQUE_ID = "UNIQUE_ID";
    /**
     * UNIQUE_ID takes position 1, ahead of THREAT_ID, whereas AdapThreat puts THREAT_ID first;
     * code that reads by index must take the value from the matching class.
     */
    public static final int UNIQUE_ID_IDX = 1;

        /*
     * THREAT_ID
     */
    public static final String THREAT_ID = "THREAT_ID";
    /**
     * Same name string as ADAPTHREAT.THREAT_ID but a different position, 2 here and 1 there, so an
     * index from one class must not be used against the other table.
     */
    public static final int THREAT_ID_IDX = 2;

        /*
     * EVENT_NUMBER
     */
    public static final String EVENT_NUMBER = "EVENT_NUMBER";
    /**
     * EVENT_NUMBER is position 3 here and also position 3 in AUDThreatEventMapping.
     */
    public static final int EVENT_NUMBER_IDX = 3;

        /*
     * TIME_GENERATED
     */
    public static final String TIME_GENERATED = "TIME_GENERATED";
    /**
     * TIME_GENERATED is position 4 here but position 8 in AdapThreat.
     */
    public static final int TIME_GENERATED_IDX = 4;

        /*
     * RECORD_NUMBER
     */
    public static final String RECORD_NUMBER = "RECORD_NUMBER";
    public static final int RECORD_NUMBER_IDX = 5;

        /*
     * EVENT_MACHINE_DOMAIN
     */
    public static final String EVENT_MACHINE_DOMAIN = "EVENT_MACHINE_DOMAIN";
    /**
     * The two event machine columns, 6 and 7, are followed by six caller user columns, 8 through
     * 13, in the order name, domain, SID, logon ID, GUID, DN.
     */
    public static final int EVENT_MACHINE_DOMAIN_IDX = 6;

        /*
     * EVENT_MACHINE_NAME
     */
    public static final String EVENT_MACHINE_NAME = "EVENT_MACHINE_NAME";
    public static final int EVENT_MACHINE_NAME_IDX = 7;

        /*
     * CALLER_USER_NAME
     */
    public static final String CALLER_USER_NAME = "CALLER_USER_NAME";
    public static final int CALLER_USER_NAME_IDX = 8;

        /*
     * CALLER_USER_DOMAIN
     */
    public static final String CALLER_USER_DOMAIN = "CALLER_USER_DOMAIN";
    public static final int CALLER_USER_DOMAIN_IDX = 9;

        /*
     * CALLER_USER_SID
     */
    public static final String CALLER_USER_SID = "CALLER_USER_SID";
    public static final int CALLER_USER_SID_IDX = 10;

        /*
     * CALLER_USER_LOGON_ID
     */
    public static final String CALLER_USER_LOGON_ID = "CALLER_USER_LOGON_ID";
    public static final int CALLER_USER_LOGON_ID_IDX = 11;

        /*
     * CALLER_USER_GUID
     */
    public static final String CALLER_USER_GUID = "CALLER_USER_GUID";
    public static final int CALLER_USER_GUID_IDX = 12;

        /*
     * CALLER_USER_DN
     */
    public static final String CALLER_USER_DN = "CALLER_USER_DN";
    public static final int CALLER_USER_DN_IDX = 13;

        /*
     * CLIENT_MACHINE_IPADDRESS
     */
    public static final String CLIENT_MACHINE_IPADDRESS = "CLIENT_MACHINE_IPADDRESS";
    /**
     * The client machine columns, 14 to 16, give IP address, name and port in that order.
     */
    public static final int CLIENT_MACHINE_IPADDRESS_IDX = 14;

        /*
     * CLIENT_MACHINE_NAME
     */
    public static final String CLIENT_MACHINE_NAME = "CLIENT_MACHINE_NAME";
    public static final int CLIENT_MACHINE_NAME_IDX = 15;

        /*
     * CLIENT_MACHINE_PORT
     */
    public static final String CLIENT_MACHINE_PORT = "CLIENT_MACHINE_PORT";
    public static final int CLIENT_MACHINE_PORT_IDX = 16;

        /*
     * TARGET_ACCOUNT_NAME
     */
    public static final String TARGET_ACCOUNT_NAME = "TARGET_ACCOUNT_NAME";
    /**
     * The target account run, 17 to 22, repeats the six caller user suffixes in the same order, so
     * each target account column sits exactly nine positions after its caller user partner; for
     * example CALLER_USER_SID at 10 pairs with TARGET_ACCOUNT_SID at 19.
     */
    public static final int TARGET_ACCOUNT_NAME_IDX = 17;

        /*
     * TARGET_ACCOUNT_DOMAIN
     */
    public static final String TARGET_ACCOUNT_DOMAIN = "TARGET_ACCOUNT_DOMAIN";
    public static final int TARGET_ACCOUNT_DOMAIN_IDX = 18;

        /*
     * TARGET_ACCOUNT_SID
     */
    public static final String TARGET_ACCOUNT_SID = "TARGET_ACCOUNT_SID";
    public static final int TARGET_ACCOUNT_SID_IDX = 19;

        /*
     * TARGET_ACCOUNT_LOGON_ID
     */
    public static final String TARGET_ACCOUNT_LOGON_ID = "TARGET_ACCOUNT_LOGON_ID";
    public static final int TARGET_ACCOUNT_LOGON_ID_IDX = 20;

        /*
     * TARGET_ACCOUNT_GUID
     */
    public static final String TARGET_ACCOUNT_GUID = "TARGET_ACCOUNT_GUID";
    public static final int TARGET_ACCOUNT_GUID_IDX = 21;

        /*
     * TARGET_ACCOUNT_DN
     */
    public static final String TARGET_ACCOUNT_DN = "TARGET_ACCOUNT_DN";
    public static final int TARGET_ACCOUNT_DN_IDX = 22;

        /*
     * TARGET_OBJECT_NAME
     */
    public static final String TARGET_OBJECT_NAME = "TARGET_OBJECT_NAME";
    /**
     * The target object run, 23 to 30, uses name, domain name, type, SID, GUID, DN, IP and port,
     * with no logon ID column unlike the account runs.
     */
    public static final int TARGET_OBJECT_NAME_IDX = 23;

        /*
     * TARGET_OBJECT_DOMAIN_NAME
     */
    public static final String TARGET_OBJECT_DOMAIN_NAME = "TARGET_OBJECT_DOMAIN_NAME";
    public static final int TARGET_OBJECT_DOMAIN_NAME_IDX = 24;

        /*
     * TARGET_OBJECT_TYPE
     */
    public static final String TARGET_OBJECT_TYPE = "TARGET_OBJECT_TYPE";
    public static final int TARGET_OBJECT_TYPE_IDX = 25;

        /*
     * TARGET_OBJECT_SID
     */
    public static final String TARGET_OBJECT_SID = "TARGET_OBJECT_SID";
    public static final int TARGET_OBJECT_SID_IDX = 26;

        /*
     * TARGET_OBJECT_GUID
     */
    public static final String TARGET_OBJECT_GUID = "TARGET_OBJECT_GUID";
    public static final int TARGET_OBJECT_GUID_IDX = 27;

        /*
     * TARGET_OBJECT_DN
     */
    public static final String TARGET_OBJECT_DN = "TARGET_OBJECT_DN";
    public static final int TARGET_OBJECT_DN_IDX = 28;

        /*
     * TARGET_OBJECT_IP
     */
    public static final String TARGET_OBJECT_IP = "TARGET_OBJECT_IP";
    public static final int TARGET_OBJECT_IP_IDX = 29;

        /*
     * TARGET_OBJECT_PORT
     */
    public static final String TARGET_OBJECT_PORT = "TARGET_OBJECT_PORT";
    public static final int TARGET_OBJECT_PORT_IDX = 30;

        /*
     * TARGET_NETWORK_ACCOUNT_DOMAIN
     */
    public static final String TARGET_NETWORK_ACCOUNT_DOMAIN = "TARGET_NETWORK_ACCOUNT_DOMAIN";
    /**
     * The two network account columns, 31 and 32, put DOMAIN before NAME, the reverse of the
     * account runs above.
     */
    public static final int TARGET_NETWORK_ACCOUNT_DOMAIN_IDX = 31;

        /*
     * TARGET_NETWORK_ACCOUNT_NAME
     */
    public static final String TARGET_NETWORK_ACCOUNT_NAME = "TARGET_NETWORK_ACCOUNT_NAME";
    public static final int TARGET_NETWORK_ACCOUNT_NAME_IDX = 32;

        /*
     * LOGON_TYPE
     */
    public static final String LOGON_TYPE = "LOGON_TYPE";
    /**
     * Logon columns take 33 to 36, and LOGON_AUTH_PACKAGE_NTLM is a separate column right after
     * LOGON_AUTH_PACKAGE.
     */
    public static final int LOGON_TYPE_IDX = 33;

        /*
     * LOGON_PROCESS
     */
    public static final String LOGON_PROCESS = "LOGON_PROCESS";
    public static final int LOGON_PROCESS_IDX = 34;

        /*
     * LOGON_AUTH_PACKAGE
     */
    public static final String LOGON_AUTH_PACKAGE = "LOGON_AUTH_PACKAGE";
    public static final int LOGON_AUTH_PACKAGE_IDX = 35;

        /*
     * LOGON_AUTH_PACKAGE_NTLM
     */
    public static final String LOGON_AUTH_PACKAGE_NTLM = "LOGON_AUTH_PACKAGE_NTLM";
    public static final int LOGON_AUTH_PACKAGE_NTLM_IDX = 36;

        /*
     * TICKET_ENCRYPTION_TYPE
     */
    public static final String TICKET_ENCRYPTION_TYPE = "TICKET_ENCRYPTION_TYPE";
    public static final int TICKET_ENCRYPTION_TYPE_IDX = 37;

        /*
     * PRE_AUTHENTICATION_TYPE
     */
    public static final String PRE_AUTHENTICATION_TYPE = "PRE_AUTHENTICATION_TYPE";
    public static final int PRE_AUTHENTICATION_TYPE_IDX = 38;

        /*
     * TICKET_OPTIONS
     */
    public static final String TICKET_OPTIONS = "TICKET_OPTIONS";
    public static final int TICKET_OPTIONS_IDX = 39;

        /*
     * ERROR_CODE_HEX
     */
    public static final String ERROR_CODE_HEX = "ERROR_CODE_HEX";
    /**
     * The error code is kept as two columns, the hex form at 40 and the text form at 41.
     */
    public static final int ERROR_CODE_HEX_IDX = 40;

        /*
     * ERROR_CODE_TEXT
     */
    public static final String ERROR_CODE_TEXT = "ERROR_CODE_TEXT";
    public static final int ERROR_CODE_TEXT_IDX = 41;

        /*
     * OBJECT_ATTRIBUTE_VALUE
     */
    public static final String OBJECT_ATTRIBUTE_VALUE = "OBJECT_ATTRIBUTE_VALUE";
    /**
     * The object attribute value and its LDAP display name sit together at 42 and 43.
     */
    public static final int OBJECT_ATTRIBUTE_VALUE_IDX = 42;

        /*
     * OBJECT_ATTRIBUTE_LDAP_DISPLAY_NAME
     */
    public static final String OBJECT_ATTRIBUTE_LDAP_DISPLAY_NAME = "OBJECT_ATTRIBUTE_LDAP_DISPLAY_NAME";
    public static final int OBJECT_ATTRIBUTE_LDAP_DISPLAY_NAME_IDX = 43;

        /*
     * OPERATION_TYPE
     */
    public static final String OPERATION_TYPE = "OPERATION_TYPE";
    public static final int OPERATION_TYPE_IDX = 44;

        /*
     * ACCESSES
     */
    public static final String ACCESSES = "ACCESSES";
    public static final int ACCESSES_IDX = 45;

        /*
     * FILE_NAME
     */
    public static final String FILE_NAME = "FILE_NAME";
    public static final int FILE_NAME_IDX = 46;

        /*
     * PROCESS_NAME
     */
    public static final String PROCESS_NAME = "PROCESS_NAME";
    /**
     * Process columns take 47 to 50; the creator process columns that follow, 51 to 53, carry
     * name, ID and command line but no hashes column.
     */
    public static final int PROCESS_NAME_IDX = 47;

        /*
     * PROCESS_HASHES
     */
    public static final String PROCESS_HASHES = "PROCESS_HASHES";
    public static final int PROCESS_HASHES_IDX = 48;

        /*
     * PROCESS_ID
     */
    public static final String PROCESS_ID = "PROCESS_ID";
    public static final int PROCESS_ID_IDX = 49;

        /*
     * PROCESS_COMMAND_LINE
     */
    public static final String PROCESS_COMMAND_LINE = "PROCESS_COMMAND_LINE";
    public static final int PROCESS_COMMAND_LINE_IDX = 50;

        /*
     * CREATOR_PROCESS_NAME
     */
    public static final String CREATOR_PROCESS_NAME = "CREATOR_PROCESS_NAME";
    public static final int CREATOR_PROCESS_NAME_IDX = 51;

        /*
     * CREATOR_PROCESS_ID
     */
    public static final String CREATOR_PROCESS_ID = "CREATOR_PROCESS_ID";
    public static final int CREATOR_PROCESS_ID_IDX = 52;

        /*
     * CREATOR_PROCESS_COMMAND_LINE
     */
    public static final String CREATOR_PROCESS_COMMAND_LINE = "CREATOR_PROCESS_COMMAND_LINE";
    public static final int CREATOR_PROCESS_COMMAND_LINE_IDX = 53;

        /*
     * CORRELATION_ID
     */
    public static final String CORRELATION_ID = "CORRELATION_ID";
    /**
     * CORRELATION_ID is last at 54; a column appended after it would take 55, while one inserted
     * earlier shifts every later index by one.
     */
    public static final int CORRELATION_ID_IDX = 54;
    }
