package com.adventnet.adap;

/**
 * Same column names and the same positions 1 through 63 as ADAPADREPLICATIONAUDITLOG; only TABLE
 * differs, ending in _0. The two classes share no code. A column added, removed or moved in one is
 * not reflected in the other, so both must be edited by hand to keep them matching.
 */
public final class ADAPADREPLICATIONAUDITLOG_0{

  /**
   * Private, so the class cannot be instantiated. Because the class is also final, nothing can
   * extend it either.
   */
  private ADAPADREPLICATIONAUDITLOG_0()
  {
  }

  /**
   * This is the only value that differs from ADAPADREPLICATIONAUDITLOG. The suffix _0 is part of
   * the literal table name.
   */
  public static final String TABLE="AdapADReplicationAuditLog_0";

  /**
   * Each column name constant holds a string equal to its identifier, and each _IDX counts from 1.
   * All values are compile-time constants and are copied into reading classes at compile time, so
   * a change here needs those classes recompiled.
   */
  public static final String UNIQUE_ID="UNIQUE_ID" ;

  /*
  * index position of UNIQUE_ID which is 1 
  */
  public static final int UNIQUE_ID_IDX = 1;

  /**
   * Inserting or removing a column shifts every later _IDX. Renumbering must match the same change
   * in ADAPADREPLICATIONAUDITLOG, position for position.
   */
  public static final String MONITOR_ID="MONITOR_ID" ;

  /*
  * index position of MONITOR_ID which is 2 
  */
  public static final int MONITOR_ID_IDX = 2;

  public static final String TIME_GENERATED="TIME_GENERATED" ;

  /*
  * index position of TIME_GENERATED which is 3 
  */
  public static final int TIME_GENERATED_IDX = 3;

  /**
   * <p> It is EventRecordNumber of Event Logs</p>
   */
  public static final String RECORD_NUMBER="RECORD_NUMBER" ;

  /*
  * index position of RECORD_NUMBER which is 4 
  */
  public static final int RECORD_NUMBER_IDX = 4;

  public static final String EVENT_MACHINE_NAME="EVENT_MACHINE_NAME" ;

  /*
  * index position of EVENT_MACHINE_NAME which is 5 
  */
  public static final int EVENT_MACHINE_NAME_IDX = 5;

  public static final String EVENT_MACHINE_DOMAIN="EVENT_MACHINE_DOMAIN" ;

  /*
  * index position of EVENT_MACHINE_DOMAIN which is 6 
  */
  public static final int EVENT_MACHINE_DOMAIN_IDX = 6;

  public static final String EVENT_NUMBER="EVENT_NUMBER" ;

  /*
  * index position of EVENT_NUMBER which is 7 
  */
  public static final int EVENT_NUMBER_IDX = 7;

  public static final String EVENT_TYPE="EVENT_TYPE" ;

  /*
  * index position of EVENT_TYPE which is 8 
  */
  public static final int EVENT_TYPE_IDX = 8;

  public static final String EVENT_TYPE_TEXT="EVENT_TYPE_TEXT" ;

  /*
  * index position of EVENT_TYPE_TEXT which is 9 
  */
  public static final int EVENT_TYPE_TEXT_IDX = 9;

  public static final String FORMAT_MESSAGE="FORMAT_MESSAGE" ;

  /*
  * index position of FORMAT_MESSAGE which is 10 
  */
  public static final int FORMAT_MESSAGE_IDX = 10;

  public static final String REMARKS="REMARKS" ;

  /*
  * index position of REMARKS which is 11 
  */
  public static final int REMARKS_IDX = 11;

  /**
   * CALLER_USER_DOMAIN at 12 precedes CALLER_USER_NAME at 13, exactly as in the table without the
   * suffix.
   */
  public static final String CALLER_USER_DOMAIN="CALLER_USER_DOMAIN" ;

  /*
  * index position of CALLER_USER_DOMAIN which is 12 
  */
  public static final int CALLER_USER_DOMAIN_IDX = 12;

  /**
   * <p> Caller User Name</p>
   */
  public static final String CALLER_USER_NAME="CALLER_USER_NAME" ;

  /*
  * index position of CALLER_USER_NAME which is 13 
  */
  public static final int CALLER_USER_NAME_IDX = 13;

  public static final String CALLER_USER_SID="CALLER_USER_SID" ;

  /*
  * index position of CALLER_USER_SID which is 14 
  */
  public static final int CALLER_USER_SID_IDX = 14;

  public static final String CALLER_USER_DN="CALLER_USER_DN" ;

  /*
  * index position of CALLER_USER_DN which is 15 
  */
  public static final int CALLER_USER_DN_IDX = 15;

  public static final String CALLER_USER_OU_GUID="CALLER_USER_OU_GUID" ;

  /*
  * index position of CALLER_USER_OU_GUID which is 16 
  */
  public static final int CALLER_USER_OU_GUID_IDX = 16;

  public static final String CALLER_USER_DISPLAY_NAME="CALLER_USER_DISPLAY_NAME" ;

  /*
  * index position of CALLER_USER_DISPLAY_NAME which is 17 
  */
  public static final int CALLER_USER_DISPLAY_NAME_IDX = 17;

  public static final String CALLER_USER_LOGON_ID="CALLER_USER_LOGON_ID" ;

  /*
  * index position of CALLER_USER_LOGON_ID which is 18 
  */
  public static final int CALLER_USER_LOGON_ID_IDX = 18;

  public static final String CALLER_USER_GUID="CALLER_USER_GUID" ;

  /*
  * index position of CALLER_USER_GUID which is 19 
  */
  public static final int CALLER_USER_GUID_IDX = 19;

  public static final String CLIENT_MACHINE_IPADDRESS="CLIENT_MACHINE_IPADDRESS" ;

  /*
  * index position of CLIENT_MACHINE_IPADDRESS which is 20 
  */
  public static final int CLIENT_MACHINE_IPADDRESS_IDX = 20;

  public static final String CLIENT_MACHINE_NAME="CLIENT_MACHINE_NAME" ;

  /*
  * index position of CLIENT_MACHINE_NAME which is 21 
  */
  public static final int CLIENT_MACHINE_NAME_IDX = 21;

  public static final String CLIENT_MACHINE_DOMAIN="CLIENT_MACHINE_DOMAIN" ;

  /*
  * index position of CLIENT_MACHINE_DOMAIN which is 22 
  */
  public static final int CLIENT_MACHINE_DOMAIN_IDX = 22;

  public static final String ALTERNATE_USER_ACTION="ALTERNATE_USER_ACTION" ;

  /*
  * index position of ALTERNATE_USER_ACTION which is 23 
  */
  public static final int ALTERNATE_USER_ACTION_IDX = 23;

  public static final String DIRECTORY_PARTITION="DIRECTORY_PARTITION" ;

  /*
  * index position of DIRECTORY_PARTITION which is 24 
  */
  public static final int DIRECTORY_PARTITION_IDX = 24;

  public static final String ERROR_CODE="ERROR_CODE" ;

  /*
  * index position of ERROR_CODE which is 25 
  */
  public static final int ERROR_CODE_IDX = 25;

  public static final String ERROR_CODE_TEXT="ERROR_CODE_TEXT" ;

  /*
  * index position of ERROR_CODE_TEXT which is 26 
  */
  public static final int ERROR_CODE_TEXT_IDX = 26;

  public static final String EXTENDED_REQUEST_CODE="EXTENDED_REQUEST_CODE" ;

  /*
  * index position of EXTENDED_REQUEST_CODE which is 27 
  */
  public static final int EXTENDED_REQUEST_CODE_IDX = 27;

  public static final String FAILING_DNS_HOST="FAILING_DNS_HOST" ;

  /*
  * index position of FAILING_DNS_HOST which is 28 
  */
  public static final int FAILING_DNS_HOST_IDX = 28;

  /**
   * HIGHEST_USN at 29 stands apart from START_USN and END_USN at 61 and 62. Related names are not
   * grouped, so read each position from its own constant.
   */
  public static final String HIGHEST_USN="HIGHEST_USN" ;

  /*
  * index position of HIGHEST_USN which is 29 
  */
  public static final int HIGHEST_USN_IDX = 29;

  public static final String INTERSITE_TRANSPORT="INTERSITE_TRANSPORT" ;

  /*
  * index position of INTERSITE_TRANSPORT which is 30 
  */
  public static final int INTERSITE_TRANSPORT_IDX = 30;

  public static final String LAST_REPLICATION_DATE="LAST_REPLICATION_DATE" ;

  /*
  * index position of LAST_REPLICATION_DATE which is 31 
  */
  public static final int LAST_REPLICATION_DATE_IDX = 31;

  public static final String OBJECT_GUID="OBJECT_GUID" ;

  /*
  * index position of OBJECT_GUID which is 32 
  */
  public static final int OBJECT_GUID_IDX = 32;

  public static final String OBJECT_NAME="OBJECT_NAME" ;

  /*
  * index position of OBJECT_NAME which is 33 
  */
  public static final int OBJECT_NAME_IDX = 33;

  public static final String COMMON_NAME_PATH="COMMON_NAME_PATH" ;

  /*
  * index position of COMMON_NAME_PATH which is 34 
  */
  public static final int COMMON_NAME_PATH_IDX = 34;

  public static final String OPERATION="OPERATION" ;

  /*
  * index position of OPERATION which is 35 
  */
  public static final int OPERATION_IDX = 35;

  public static final String REASON="REASON" ;

  /*
  * index position of REASON which is 36 
  */
  public static final int REASON_IDX = 36;

  public static final String REGISTRY_KEY="REGISTRY_KEY" ;

  /*
  * index position of REGISTRY_KEY which is 37 
  */
  public static final int REGISTRY_KEY_IDX = 37;

  public static final String REMOVE_LINGERING_OBJECTS="REMOVE_LINGERING_OBJECTS" ;

  /*
  * index position of REMOVE_LINGERING_OBJECTS which is 38 
  */
  public static final int REMOVE_LINGERING_OBJECTS_IDX = 38;

  public static final String SECONDARY_ERROR_VALUE="SECONDARY_ERROR_VALUE" ;

  /*
  * index position of SECONDARY_ERROR_VALUE which is 39 
  */
  public static final int SECONDARY_ERROR_VALUE_IDX = 39;

  public static final String SERVICE_PRINCIPAL_NAME="SERVICE_PRINCIPAL_NAME" ;

  /*
  * index position of SERVICE_PRINCIPAL_NAME which is 40 
  */
  public static final int SERVICE_PRINCIPAL_NAME_IDX = 40;

  public static final String SITE_NAME="SITE_NAME" ;

  /*
  * index position of SITE_NAME which is 41 
  */
  public static final int SITE_NAME_IDX = 41;

  public static final String SOURCE_DIRECTORY_SERVICE="SOURCE_DIRECTORY_SERVICE" ;

  /*
  * index position of SOURCE_DIRECTORY_SERVICE which is 42 
  */
  public static final int SOURCE_DIRECTORY_SERVICE_IDX = 42;

  public static final String SOURCE_DS_DOMAIN_NAME="SOURCE_DS_DOMAIN_NAME" ;

  /*
  * index position of SOURCE_DS_DOMAIN_NAME which is 43 
  */
  public static final int SOURCE_DS_DOMAIN_NAME_IDX = 43;

  public static final String SOURCE_DS_GUID="SOURCE_DS_GUID" ;

  /*
  * index position of SOURCE_DS_GUID which is 44 
  */
  public static final int SOURCE_DS_GUID_IDX = 44;

  public static final String SOURCE_DS_NAME="SOURCE_DS_NAME" ;

  /*
  * index position of SOURCE_DS_NAME which is 45 
  */
  public static final int SOURCE_DS_NAME_IDX = 45;

  public static final String SOURCE_DS_STARTING_ID="SOURCE_DS_STARTING_ID" ;

  /*
  * index position of SOURCE_DS_STARTING_ID which is 46 
  */
  public static final int SOURCE_DS_STARTING_ID_IDX = 46;

  public static final String THREAD_ID="THREAD_ID" ;

  /*
  * index position of THREAD_ID which is 47 
  */
  public static final int THREAD_ID_IDX = 47;

  public static final String TIMEOUT_PERIOD="TIMEOUT_PERIOD" ;

  /*
  * index position of TIMEOUT_PERIOD which is 48 
  */
  public static final int TIMEOUT_PERIOD_IDX = 48;

  public static final String TOMBSTONE_LIFE_TIME="TOMBSTONE_LIFE_TIME" ;

  /*
  * index position of TOMBSTONE_LIFE_TIME which is 49 
  */
  public static final int TOMBSTONE_LIFE_TIME_IDX = 49;

  public static final String TRANSPORT_NAME="TRANSPORT_NAME" ;

  /*
  * index position of TRANSPORT_NAME which is 50 
  */
  public static final int TRANSPORT_NAME_IDX = 50;

  public static final String USER_ACTION="USER_ACTION" ;

  /*
  * index position of USER_ACTION which is 51 
  */
  public static final int USER_ACTION_IDX = 51;

  public static final String ATTRIBUTES_NAME="ATTRIBUTES_NAME" ;

  /*
  * index position of ATTRIBUTES_NAME which is 52 
  */
  public static final int ATTRIBUTES_NAME_IDX = 52;

  public static final String ATTRIBUTES_VALUE="ATTRIBUTES_VALUE" ;

  /*
  * index position of ATTRIBUTES_VALUE which is 53 
  */
  public static final int ATTRIBUTES_VALUE_IDX = 53;

  /**
   * SOURCE_DRA and DESTINATION_DRA hold adjacent positions 54 and 55, the same as in
   * ADAPADREPLICATIONAUDITLOG.
   */
  public static final String SOURCE_DRA="SOURCE_DRA" ;

  /*
  * index position of SOURCE_DRA which is 54 
  */
  public static final int SOURCE_DRA_IDX = 54;

  public static final String DESTINATION_DRA="DESTINATION_DRA" ;

  /*
  * index position of DESTINATION_DRA which is 55 
  */
  public static final int DESTINATION_DRA_IDX = 55;

  public static final String DESTINATION_DS_NAME="DESTINATION_DS_NAME" ;

  /*
  * index position of DESTINATION_DS_NAME which is 56 
  */
  public static final int DESTINATION_DS_NAME_IDX = 56;

  public static final String DRS_OPTIONS="DRS_OPTIONS" ;

  /*
  * index position of DRS_OPTIONS which is 57 
  */
  public static final int DRS_OPTIONS_IDX = 57;

  public static final String REPL_EVENT_COUNT="REPL_EVENT_COUNT" ;

  /*
  * index position of REPL_EVENT_COUNT which is 58 
  */
  public static final int REPL_EVENT_COUNT_IDX = 58;

  public static final String REPL_STATUS_CODE="REPL_STATUS_CODE" ;

  /*
  * index position of REPL_STATUS_CODE which is 59 
  */
  public static final int REPL_STATUS_CODE_IDX = 59;

  public static final String SESSION_ID="SESSION_ID" ;

  /*
  * index position of SESSION_ID which is 60 
  */
  public static final int SESSION_ID_IDX = 60;

  /**
   * START_USN and END_USN are adjacent at 61 and 62.
   */
  public static final String START_USN="START_USN" ;

  /*
  * index position of START_USN which is 61 
  */
  public static final int START_USN_IDX = 61;

  public static final String END_USN="END_USN" ;

  /*
  * index position of END_USN which is 62 
  */
  public static final int END_USN_IDX = 62;

  /**
   * TYPE_OF_CHANGE is last at 63, which is also the column count. A column appended after it would
   * take 64 and leave every existing position unchanged.
   */
  public static final String TYPE_OF_CHANGE="TYPE_OF_CHANGE" ;

  /*
  * index position of TYPE_OF_CHANGE which is 63 
  */
  public static final int TYPE_OF_CHANGE_IDX = 63;

}
