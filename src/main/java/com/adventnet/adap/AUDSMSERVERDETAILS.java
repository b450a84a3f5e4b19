/*
 * Declares the AUDSMServerDetails table name and its eleven column names as string constants, each
 * paired with an int index running from 1 to 11 in declaration order.
 */
package com.adventnet.adap;

public final class AUDSMSERVERDETAILS {

 private AUDSMSERVERDETAILS() {
 }
 public static final String TABLE = "AUDSMServerDetails";

 // FIELDS
 public static final String UNIQUE_ID = "UNIQUE_ID";
 public static final int UNIQUE_ID_IDX = 1;

 /**
  * UNIQUE_ID and OBJECT_GUID share their names and indexes 1 and 2 with AUDSMFramesMgmt and
  * AUDSMRecorderMgmt. The columns after them differ from both classes.
  */
 public static final String OBJECT_GUID = "OBJECT_GUID";
 public static final int OBJECT_GUID_IDX = 2;

 public static final String SERVER_NAME = "SERVER_NAME";
 public static final int SERVER_NAME_IDX = 3;

 public static final String DOMAIN_NAME = "DOMAIN_NAME";
 public static final int DOMAIN_NAME_IDX = 4;

 public static final String SCREENSHOT_TIME_INTERVAL = "SCREENSHOT_TIME_INTERVAL";
 public static final int SCREENSHOT_TIME_INTERVAL_IDX = 5;

 public static final String TIME_READ = "TIME_READ";
 public static final int TIME_READ_IDX = 6;

 public static final String ARCHIVE_OLDER_FRAMES = "ARCHIVE_OLDER_FRAMES";
 public static final int ARCHIVE_OLDER_FRAMES_IDX = 7;

 public static final String SCHEDULE_TIME = "SCHEDULE_TIME";
 public static final int SCHEDULE_TIME_IDX = 8;

 /**
  * STATUS, MACHINE_TYPE and IS_ENABLED end the list at indexes 9 to 11, so 11 is the highest index
  * defined here.
  */
 public static final String STATUS = "STATUS";
 public static final int STATUS_IDX = 9;

 public static final String MACHINE_TYPE = "MACHINE_TYPE";
 public static final int MACHINE_TYPE_IDX = 10;

 public static final String IS_ENABLED = "IS_ENABLED";
 public static final int IS_ENABLED_IDX = 11;
}
