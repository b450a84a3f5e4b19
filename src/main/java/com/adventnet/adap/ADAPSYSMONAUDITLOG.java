/*
 * Holds the name of a table and, for each of its 64 columns, a name string equal to the constant's
 * identifier plus an _IDX integer giving the column's position. Positions count up from 1 in
 * declaration order without gaps, so the last one, PORT_NAME_IDX at 64, equals the number of
 * columns. Several column names also appear in ADAPPOWERSHELLAUDITLOG_0 but at other positions, so
 * an index from one holder is only meaningful for its own table. The class has no state and no
 * methods.
 */
package com.adventnet.adap;

public final class ADAPSYSMONAUDITLOG
{
    /**
     * Private and empty, so no instance can be made; all access goes through the static fields.
     */
    private ADAPSYSMONAUDITLOG(){}
    /**
     * Unlike the class name, this value is in mixed case, so it cannot be derived from the class
     * name by changing case; keep it spelled exactly.
     */
    public static final String TABLE= "AdapSysMonAuditLog";
    /**
     * UNIQUE_ID takes position 1 here, as in the PowerShell and PPM installation holders, while
     * the URL-click and sub-tab holders start with other columns.
     */
    public static final String UNIQUE_ID= "UNIQUE_ID";
    /**
     * Each int here is a compile-time constant that Java copies into the classes reading it, so
     * renumbering a position has no effect on them until they are recompiled.
     */
    public static final int UNIQUE_ID_IDX= 1;
    public static final String MONITOR_ID= "MONITOR_ID";
    /**
     * MONITOR_ID sits at 2 here but at 23 in the PowerShell audit holder, and EVENT_TYPE is at 6
     * here versus 10 there; look positions up in the holder for the table being read.
     */
    public static final int MONITOR_ID_IDX= 2;
    public static final String TIME_GENERATED= "TIME_GENERATED";
    public static final int TIME_GENERATED_IDX= 3;
    public static final String RECORD_NUMBER= "RECORD_NUMBER";
    public static final int RECORD_NUMBER_IDX= 4;
    public static final String EVENT_NUMBER= "EVENT_NUMBER";
    public static final int EVENT_NUMBER_IDX= 5;
    public static final String EVENT_TYPE= "EVENT_TYPE";
    public static final int EVENT_TYPE_IDX= 6;
    public static final String EVENT_TYPE_TEXT= "EVENT_TYPE_TEXT";
    public static final int EVENT_TYPE_TEXT_IDX= 7;
    public static final String EVENT_MACHINE_NAME= "EVENT_MACHINE_NAME";
    public static final int EVENT_MACHINE_NAME_IDX= 8;
    public static final String EVENT_MACHINE_DOMAIN= "EVENT_MACHINE_DOMAIN";
    public static final int EVENT_MACHINE_DOMAIN_IDX= 9;
    public static final String REMARKS= "REMARKS";
    public static final int REMARKS_IDX= 10;
    public static final String FORMAT_MESSAGE= "FORMAT_MESSAGE";
    public static final int FORMAT_MESSAGE_IDX= 11;
    /**
     * The caller's SID comes before the caller's name here, 12 then 13, the reverse of the
     * PowerShell holder where the name is 20 and the SID 21.
     */
    public static final String CALLER_USER_SID= "CALLER_USER_SID";
    public static final int CALLER_USER_SID_IDX= 12;
    public static final String CALLER_USER_NAME= "CALLER_USER_NAME";
    public static final int CALLER_USER_NAME_IDX= 13;
    public static final String CALLER_USER_DOMAIN= "CALLER_USER_DOMAIN";
    public static final int CALLER_USER_DOMAIN_IDX= 14;
    public static final String CALLER_USER_LOGON_ID= "CALLER_USER_LOGON_ID";
    public static final int CALLER_USER_LOGON_ID_IDX= 15;
    public static final String CLIENT_MACHINE_IPADDRESS= "CLIENT_MACHINE_IPADDRESS";
    public static final int CLIENT_MACHINE_IPADDRESS_IDX= 16;
    public static final String CLIENT_MACHINE_NAME= "CLIENT_MACHINE_NAME";
    public static final int CLIENT_MACHINE_NAME_IDX= 17;
    public static final String CLIENT_MACHINE_DOMAIN= "CLIENT_MACHINE_DOMAIN";
    public static final int CLIENT_MACHINE_DOMAIN_IDX= 18;
    public static final String CALLER_USER_DN= "CALLER_USER_DN";
    public static final int CALLER_USER_DN_IDX= 19;
    public static final String CALLER_USER_OU_GUID= "CALLER_USER_OU_GUID";
    public static final int CALLER_USER_OU_GUID_IDX= 20;
    public static final String CALLER_USER_DISPLAY_NAME= "CALLER_USER_DISPLAY_NAME";
    public static final int CALLER_USER_DISPLAY_NAME_IDX= 21;
    public static final String PROCESS_NAME= "PROCESS_NAME";
    public static final int PROCESS_NAME_IDX= 22;
    public static final String PARENT_PROCESS_NAME= "PARENT_PROCESS_NAME";
    public static final int PARENT_PROCESS_NAME_IDX= 23;
    public static final String PROCESS_ID= "PROCESS_ID";
    public static final int PROCESS_ID_IDX= 24;
    public static final String FILE_NAME= "FILE_NAME";
    public static final int FILE_NAME_IDX= 25;
    public static final String INTEGRITY_LEVEL= "INTEGRITY_LEVEL";
    public static final int INTEGRITY_LEVEL_IDX= 26;
    public static final String QUERY_STRING= "QUERY_STRING";
    public static final int QUERY_STRING_IDX= 27;
    /**
     * PARENT_PROCESS_ID at 28 is not next to PROCESS_ID at 24, because positions follow
     * declaration order rather than grouping by meaning; moving or inserting a pair would shift
     * every later index.
     */
    public static final String PARENT_PROCESS_ID= "PARENT_PROCESS_ID";
    public static final int PARENT_PROCESS_ID_IDX= 28;
    public static final String PARENT_CMD_LINE= "PARENT_CMD_LINE";
    public static final int PARENT_CMD_LINE_IDX= 29;
    public static final String QUERY_STATUS= "QUERY_STATUS";
    public static final int QUERY_STATUS_IDX= 30;
    public static final String ACCESS_TYPE_TEXT= "ACCESS_TYPE_TEXT";
    public static final int ACCESS_TYPE_TEXT_IDX= 31;
    public static final String ACCESS_TIME= "ACCESS_TIME";
    public static final int ACCESS_TIME_IDX= 32;
    public static final String CREATION_TIME= "CREATION_TIME";
    public static final int CREATION_TIME_IDX= 33;
    public static final String PREVIOUS_CREATION_TIME= "PREVIOUS_CREATION_TIME";
    public static final int PREVIOUS_CREATION_TIME_IDX= 34;
    public static final String PROCESS_GUID= "PROCESS_GUID";
    public static final int PROCESS_GUID_IDX= 35;
    public static final String RULE_NAME= "RULE_NAME";
    public static final int RULE_NAME_IDX= 36;
    public static final String LOADED_FILE= "LOADED_FILE";
    public static final int LOADED_FILE_IDX= 37;
    public static final String HASHED_VALUE= "HASHED_VALUE";
    public static final int HASHED_VALUE_IDX= 38;
    public static final String FOLDER_PATH= "FOLDER_PATH";
    public static final int FOLDER_PATH_IDX= 39;
    public static final String PARENT_PROCESS_GUID= "PARENT_PROCESS_GUID";
    public static final int PARENT_PROCESS_GUID_IDX= 40;
    public static final String SESSION_ID= "SESSION_ID";
    public static final int SESSION_ID_IDX= 41;
    public static final String IS_SIGNED= "IS_SIGNED";
    public static final int IS_SIGNED_IDX= 42;
    public static final String SIGNATURE= "SIGNATURE";
    public static final int SIGNATURE_IDX= 43;
    public static final String SIGNATURE_STATUS= "SIGNATURE_STATUS";
    public static final int SIGNATURE_STATUS_IDX= 44;
    public static final String IS_ARCHIVED= "IS_ARCHIVED";
    public static final int IS_ARCHIVED_IDX= 45;
    public static final String THREAD_ID= "THREAD_ID";
    public static final int THREAD_ID_IDX= 46;
    public static final String SOURCE_IP_ADDRESS= "SOURCE_IP_ADDRESS";
    public static final int SOURCE_IP_ADDRESS_IDX= 47;
    public static final String PRODUCT_DESCRIPTION= "PRODUCT_DESCRIPTION";
    public static final int PRODUCT_DESCRIPTION_IDX= 48;
    public static final String DESTINATION_IP_ADDRESS= "DESTINATION_IP_ADDRESS";
    public static final int DESTINATION_IP_ADDRESS_IDX= 49;
    public static final String DESTINATION_HOST_NAME= "DESTINATION_HOST_NAME";
    public static final int DESTINATION_HOST_NAME_IDX= 50;
    /**
     * Related columns such as PORT_NUMBER at 51 and PORT_NAME at 64 are spread out, so nearby
     * declaration gives no hint of position; read the _IDX value itself.
     */
    public static final String PORT_NUMBER= "PORT_NUMBER";
    public static final int PORT_NUMBER_IDX= 51;
    public static final String PARENT_PORT_NUMBER= "PARENT_PORT_NUMBER";
    public static final int PARENT_PORT_NUMBER_IDX= 52;
    public static final String REGISTRY_NAME= "REGISTRY_NAME";
    public static final int REGISTRY_NAME_IDX= 53;
    public static final String QUERY_RESULT= "QUERY_RESULT";
    public static final int QUERY_RESULT_IDX= 54;
    public static final String SCHEMA_VERSION= "SCHEMA_VERSION";
    public static final int SCHEMA_VERSION_IDX= 55;
    public static final String WORKING_DIRECTORY= "WORKING_DIRECTORY";
    public static final int WORKING_DIRECTORY_IDX= 56;
    public static final String COMPANY_NAME= "COMPANY_NAME";
    public static final int COMPANY_NAME_IDX= 57;
    public static final String SOURCE_HOST_NAME= "SOURCE_HOST_NAME";
    public static final int SOURCE_HOST_NAME_IDX= 58;
    public static final String CALLER_USER_LOGON_GUID= "CALLER_USER_LOGON_GUID";
    public static final int CALLER_USER_LOGON_GUID_IDX= 59;
    public static final String PARENT_PORT_NAME= "PARENT_PORT_NAME";
    public static final int PARENT_PORT_NAME_IDX= 60;
    public static final String SERVICE_VERSION= "SERVICE_VERSION";
    public static final int SERVICE_VERSION_IDX= 61;
    public static final String FILE_VERSION= "FILE_VERSION";
    public static final int FILE_VERSION_IDX= 62;
    public static final String PRODUCT_NAME= "PRODUCT_NAME";
    public static final int PRODUCT_NAME_IDX= 63;
    /**
     * This is the final pair; a column appended after it would take position 65, keeping the count
     * equal to the highest index.
     */
    public static final String PORT_NAME= "PORT_NAME";
    public static final int PORT_NAME_IDX= 64;
}
