/*
 * Declares the AUDUserUncorrelatedTimeInfo table name and its seven column names as string
 * constants, each with an int index from 1 to 7 in declaration order.
 */
package com.adventnet.adap;

public final class AUDUSERUNCORRELATEDTIMEINFO {

 private AUDUSERUNCORRELATEDTIMEINFO() {
 }
 public static final String TABLE = "AUDUserUncorrelatedTimeInfo";

 // FIELDS
 public static final String UNIQUE_ID = "UNIQUE_ID";
 public static final int UNIQUE_ID_IDX = 1;

 public static final String USER_NAME = "USER_NAME";
 public static final int USER_NAME_IDX = 2;

 public static final String MACHINE_NAME = "MACHINE_NAME";
 public static final int MACHINE_NAME_IDX = 3;

 public static final String DOMAIN_NAME = "DOMAIN_NAME";
 public static final int DOMAIN_NAME_IDX = 4;

 /**
  * After the columns shared with AUDUserActiveTimeInfoBookmark, LOGON_ID, EVENT_NUMBER and
  * TIME_GENERATED take indexes 5 to 7.
  */
 public static final String LOGON_ID = "LOGON_ID";
 public static final int LOGON_ID_IDX = 5;

 public static final String EVENT_NUMBER = "EVENT_NUMBER";
 public static final int EVENT_NUMBER_IDX = 6;

 public static final String TIME_GENERATED = "TIME_GENERATED";
 public static final int TIME_GENERATED_IDX = 7;
}
