/*
 * Declares the AUDSMRecorderMgmt table name and its fourteen column names as string constants,
 * each with an int index numbered 1 to 14 in declaration order.
 */
package com.adventnet.adap;

public final class AUDSMRECORDERMGMT {

 private AUDSMRECORDERMGMT() {
 }
 public static final String TABLE = "AUDSMRecorderMgmt";

 // FIELDS
 public static final String UNIQUE_ID = "UNIQUE_ID";
 public static final int UNIQUE_ID_IDX = 1;

 public static final String OBJECT_GUID = "OBJECT_GUID";
 public static final int OBJECT_GUID_IDX = 2;

 public static final String USERNAME = "USERNAME";
 public static final int USERNAME_IDX = 3;

 public static final String SESSION_ID = "SESSION_ID";
 public static final int SESSION_ID_IDX = 4;

 /**
  * The first four columns match AUDSMFramesMgmt in both name and index. From here the two layouts
  * diverge, with RECORDER_LOCATION and RECORDING_NAME at indexes 5 and 6.
  */
 public static final String RECORDER_LOCATION = "RECORDER_LOCATION";
 public static final int RECORDER_LOCATION_IDX = 5;

 public static final String RECORDING_NAME = "RECORDING_NAME";
 public static final int RECORDING_NAME_IDX = 6;

 /**
  * Because RECORDING_NAME is inserted, the shared time and status columns sit one index higher
  * than in AUDSMFramesMgmt. For example, DAY_START_TIME is 7 here but 6 there, and
  * COMPRESSION_STATUS is 14 here but 13 there, so index constants cannot be reused across the two
  * classes.
  */
 public static final String DAY_START_TIME = "DAY_START_TIME";
 public static final int DAY_START_TIME_IDX = 7;

 public static final String START_TIME = "START_TIME";
 public static final int START_TIME_IDX = 8;

 public static final String END_TIME = "END_TIME";
 public static final int END_TIME_IDX = 9;

 public static final String TIME_GENERATED = "TIME_GENERATED";
 public static final int TIME_GENERATED_IDX = 10;

 public static final String FRAMES_COUNT = "FRAMES_COUNT";
 public static final int FRAMES_COUNT_IDX = 11;

 public static final String IS_LIMIT_EXCEEDS = "IS_LIMIT_EXCEEDS";
 public static final int IS_LIMIT_EXCEEDS_IDX = 12;

 public static final String DURATION = "DURATION";
 public static final int DURATION_IDX = 13;

 public static final String COMPRESSION_STATUS = "COMPRESSION_STATUS";
 public static final int COMPRESSION_STATUS_IDX = 14;
}
