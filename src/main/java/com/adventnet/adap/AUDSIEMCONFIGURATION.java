/*
 * Declares the AUDSIEMConfiguration table name and its eleven column names as string constants,
 * each with a matching int index counting up from 1 in declaration order.
 */
package com.adventnet.adap;

public final class AUDSIEMCONFIGURATION {

 private AUDSIEMCONFIGURATION() {
 }
 public static final String TABLE = "AUDSIEMConfiguration";

 // FIELDS
 public static final String ID = "ID";
 public static final int ID_IDX = 1;

 public static final String NAME = "NAME";
 public static final int NAME_IDX = 2;

 public static final String TYPE = "TYPE";
 public static final int TYPE_IDX = 3;

 public static final String IS_ENABLED = "IS_ENABLED";
 public static final int IS_ENABLED_IDX = 4;

 /**
  * The four generically named CONFIG_n columns take consecutive indexes 5 to 8, so CONFIG_n has
  * index n + 4; for example, CONFIG_3 is 7.
  */
 public static final String CONFIG_1 = "CONFIG_1";
 public static final int CONFIG_1_IDX = 5;

 public static final String CONFIG_2 = "CONFIG_2";
 public static final int CONFIG_2_IDX = 6;

 public static final String CONFIG_3 = "CONFIG_3";
 public static final int CONFIG_3_IDX = 7;

 public static final String CONFIG_4 = "CONFIG_4";
 public static final int CONFIG_4_IDX = 8;

 public static final String STATUS = "STATUS";
 public static final int STATUS_IDX = 9;

 public static final String FOLDER_SIZE = "FOLDER_SIZE";
 public static final int FOLDER_SIZE_IDX = 10;

 /**
  * SPLUNK_AUTH_TOKEN is the last column, so 11 is the highest index defined here.
  */
 public static final String SPLUNK_AUTH_TOKEN = "SPLUNK_AUTH_TOKEN";
 public static final int SPLUNK_AUTH_TOKEN_IDX = 11;
}
