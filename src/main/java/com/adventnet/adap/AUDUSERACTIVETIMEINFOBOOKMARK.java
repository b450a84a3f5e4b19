/*
 * Declares the AUDUserActiveTimeInfoBookmark table name and its nine column names as string
 * constants, each paired with an int index from 1 to 9 in declaration order.
 */
package com.adventnet.adap;

public final class AUDUSERACTIVETIMEINFOBOOKMARK {

 private AUDUSERACTIVETIMEINFOBOOKMARK() {
 }
 public static final String TABLE = "AUDUserActiveTimeInfoBookmark";

 // FIELDS
 public static final String UNIQUE_ID = "UNIQUE_ID";
 public static final int UNIQUE_ID_IDX = 1;

 /**
  * USER_NAME, MACHINE_NAME and DOMAIN_NAME sit at indexes 2 to 4, matching their positions in
  * AUDUserUncorrelatedTimeInfo.
  */
 public static final String USER_NAME = "USER_NAME";
 public static final int USER_NAME_IDX = 2;

 public static final String MACHINE_NAME = "MACHINE_NAME";
 public static final int MACHINE_NAME_IDX = 3;

 public static final String DOMAIN_NAME = "DOMAIN_NAME";
 public static final int DOMAIN_NAME_IDX = 4;

 /**
  * MIN_UNIQUE_ID and MAX_UNIQUE_ID are a pair of columns at indexes 5 and 6, followed by MAX_TIME,
  * LAST_PAIR_TIME and IS_COMPLETED at 7 to 9.
  */
 public static final String MIN_UNIQUE_ID = "MIN_UNIQUE_ID";
 public static final int MIN_UNIQUE_ID_IDX = 5;

 public static final String MAX_UNIQUE_ID = "MAX_UNIQUE_ID";
 public static final int MAX_UNIQUE_ID_IDX = 6;

 public static final String MAX_TIME = "MAX_TIME";
 public static final int MAX_TIME_IDX = 7;

 public static final String LAST_PAIR_TIME = "LAST_PAIR_TIME";
 public static final int LAST_PAIR_TIME_IDX = 8;

 public static final String IS_COMPLETED = "IS_COMPLETED";
 public static final int IS_COMPLETED_IDX = 9;
}
