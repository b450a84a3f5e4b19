/*
 * Declares the AUDSMFramesMgmt table name and its thirteen column names as string constants. Each
 * is paired with an int index running from 1 to 13 in declaration order, so other code can refer
 * to a column by either form when reading or writing rows.
 */
package com.adventnet.adap;

public final class AUDSMFRAMESMGMT {

 /**
  * The private constructor keeps the class from being instantiated outside itself.
  */
 private AUDSMFRAMESMGMT() {
 }
 public static final String TABLE = "AUDSMFramesMgmt";

 // FIELDS
 public static final String UNIQUE_ID = "UNIQUE_ID";
 public static final int UNIQUE_ID_IDX = 1;

 public static final String OBJECT_GUID = "OBJECT_GUID";
 public static final int OBJECT_GUID_IDX = 2;

 public static final String USERNAME = "USERNAME";
 public static final int USERNAME_IDX = 3;

 public static final String SESSION_ID = "SESSION_ID";
 public static final int SESSION_ID_IDX = 4;

 public static final String FRAMES_LOCATION = "FRAMES_LOCATION";
 public static final int FRAMES_LOCATION_IDX = 5;

 /**
  * DAY_START_TIME, START_TIME, END_TIME and TIME_GENERATED are four separate time columns at
  * indexes 6 to 9.
  */
 public static final String DAY_START_TIME = "DAY_START_TIME";
 public static final int DAY_START_TIME_IDX = 6;

 public static final String START_TIME = "START_TIME";
 public static final int START_TIME_IDX = 7;

 public static final String END_TIME = "END_TIME";
 public static final int END_TIME_IDX = 8;

 public static final String TIME_GENERATED = "TIME_GENERATED";
 public static final int TIME_GENERATED_IDX = 9;

 public static final String FRAMES_COUNT = "FRAMES_COUNT";
 public static final int FRAMES_COUNT_IDX = 10;

 public static final String IS_LIMIT_EXCEEDS = "IS_LIMIT_EXCEEDS";
 public static final int IS_LIMIT_EXCEEDS_IDX = 11;

 public static final String VIDEO_MAKING_STATUS = "VIDEO_MAKING_STATUS";
 public static final int VIDEO_MAKING_STATUS_IDX = 12;

 public static final String COMPRESSION_STATUS = "COMPRESSION_STATUS";
 public static final int COMPRESSION_STATUS_IDX = 13;
}
