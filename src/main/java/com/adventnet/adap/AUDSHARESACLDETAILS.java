/*
 * Holds the AUDShareSaclDetails table name and its ten column names as string constants. Each
 * column string is paired with an int index that counts up from 1 in declaration order, so callers
 * can address a column by name or by position without writing literals.
 */
package com.adventnet.adap;

public final class AUDSHARESACLDETAILS {

 /**
  * The private constructor and the final class stop instantiation and subclassing from outside,
  * leaving only the static constants.
  */
 private AUDSHARESACLDETAILS() {
 }
 public static final String TABLE = "AUDShareSaclDetails";

 // FIELDS
 public static final String SACL_ID = "SACL_ID";
 public static final int SACL_ID_IDX = 1;

 public static final String SHARE_NAME = "SHARE_NAME";
 public static final int SHARE_NAME_IDX = 2;

 public static final String HOST_COMPUTER = "HOST_COMPUTER";
 public static final int HOST_COMPUTER_IDX = 3;

 public static final String DOMAIN_NAME = "DOMAIN_NAME";
 public static final int DOMAIN_NAME_IDX = 4;

 public static final String LOCATION = "LOCATION";
 public static final int LOCATION_IDX = 5;

 public static final String STRING_SD = "STRING_SD";
 public static final int STRING_SD_IDX = 6;

 public static final String SACL_STATUS = "SACL_STATUS";
 public static final int SACL_STATUS_IDX = 7;

 public static final String MESSAGE = "MESSAGE";
 public static final int MESSAGE_IDX = 8;

 public static final String IS_DELETED = "IS_DELETED";
 public static final int IS_DELETED_IDX = 9;

 public static final String SET_SACL = "SET_SACL";
 /**
  * SET_SACL is the last column, so 10 is the highest index in this class.
  */
 public static final int SET_SACL_IDX = 10;
}
