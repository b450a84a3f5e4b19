/*
 * Declares the AUDWorkGroupEventRead table name and its twenty-seven column names as string
 * constants, each paired with an int index running from 1 to 27 in declaration order. Callers use
 * the string to name a column and the int to address it by position.
 */
package com.adventnet.adap;

public final class AUDWORKGROUPEVENTREAD {

 private AUDWORKGROUPEVENTREAD() {
 }
 public static final String TABLE = "AUDWorkGroupEventRead";

 // FIELDS
 public static final String COMPUTER_ID = "COMPUTER_ID";
 public static final int COMPUTER_ID_IDX = 1;

 public static final String SCHEDULE_ID = "SCHEDULE_ID";
 public static final int SCHEDULE_ID_IDX = 2;

 public static final String NAME = "NAME";
 public static final int NAME_IDX = 3;

 public static final String USER_NAME = "USER_NAME";
 public static final int USER_NAME_IDX = 4;

 /**
  * PASSWORD names a column like the others; this class holds only the column name string, not any
  * stored value.
  */
 public static final String PASSWORD = "PASSWORD";
 public static final int PASSWORD_IDX = 5;

 public static final String EVENT_READ = "EVENT_READ";
 public static final int EVENT_READ_IDX = 6;

 public static final String RECENT_EVENT_TIME = "RECENT_EVENT_TIME";
 public static final int RECENT_EVENT_TIME_IDX = 7;

 public static final String TIME_READ = "TIME_READ";
 public static final int TIME_READ_IDX = 8;

 /**
  * OS_NAME, WINDOWS_DIR, OS_VERSION and OS_ARCHITECTURE are four consecutive columns at indexes 9
  * to 12.
  */
 public static final String OS_NAME = "OS_NAME";
 public static final int OS_NAME_IDX = 9;

 public static final String WINDOWS_DIR = "WINDOWS_DIR";
 public static final int WINDOWS_DIR_IDX = 10;

 public static final String OS_VERSION = "OS_VERSION";
 public static final int OS_VERSION_IDX = 11;

 public static final String OS_ARCHITECTURE = "OS_ARCHITECTURE";
 public static final int OS_ARCHITECTURE_IDX = 12;

 /**
  * TIME_PERIOD and UNIT_OF_TIME are adjacent, at indexes 13 and 14.
  */
 public static final String TIME_PERIOD = "TIME_PERIOD";
 public static final int TIME_PERIOD_IDX = 13;

 public static final String UNIT_OF_TIME = "UNIT_OF_TIME";
 public static final int UNIT_OF_TIME_IDX = 14;

 public static final String MESSAGE = "MESSAGE";
 public static final int MESSAGE_IDX = 15;

 public static final String STATUS = "STATUS";
 public static final int STATUS_IDX = 16;

 /**
  * MACHINE_TYPE at 17 and MACHINE_TYPE_LONG at 24 are distinct columns, so neither index can stand
  * in for the other.
  */
 public static final String MACHINE_TYPE = "MACHINE_TYPE";
 public static final int MACHINE_TYPE_IDX = 17;

 public static final String GPO_STATUS = "GPO_STATUS";
 public static final int GPO_STATUS_IDX = 18;

 public static final String POLICY_STATUS = "POLICY_STATUS";
 public static final int POLICY_STATUS_IDX = 19;

 public static final String EVENT_FETCH_MODE = "EVENT_FETCH_MODE";
 public static final int EVENT_FETCH_MODE_IDX = 20;

 public static final String IS_FIM_ENABLED = "IS_FIM_ENABLED";
 public static final int IS_FIM_ENABLED_IDX = 21;

 /**
  * IS_AGENT and AGENT_STATUS follow IS_FIM_ENABLED at indexes 22 and 23.
  */
 public static final String IS_AGENT = "IS_AGENT";
 public static final int IS_AGENT_IDX = 22;

 public static final String AGENT_STATUS = "AGENT_STATUS";
 public static final int AGENT_STATUS_IDX = 23;

 public static final String MACHINE_TYPE_LONG = "MACHINE_TYPE_LONG";
 public static final int MACHINE_TYPE_LONG_IDX = 24;

 public static final String SOURCE_PRODUCT = "SOURCE_PRODUCT";
 public static final int SOURCE_PRODUCT_IDX = 25;

 /**
  * ISINHERITED is written without an underscore, unlike IS_AGENT and IS_FIM_ENABLED, so the string
  * must be used exactly as spelled.
  */
 public static final String ISINHERITED = "ISINHERITED";
 public static final int ISINHERITED_IDX = 26;

 /**
  * MACHINE_GUID is last, so 27 is the highest index in this class.
  */
 public static final String MACHINE_GUID = "MACHINE_GUID";
 public static final int MACHINE_GUID_IDX = 27;
}
