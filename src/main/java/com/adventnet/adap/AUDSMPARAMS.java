/*
 * Declares the AUDSMParams table name and its three columns, SM_PARAM_ID, PARAM_NAME and
 * PARAM_VALUE, with indexes 1 to 3 in that order.
 */
package com.adventnet.adap;

public final class AUDSMPARAMS {

 private AUDSMPARAMS() {
 }
 public static final String TABLE = "AUDSMParams";

 // FIELDS
 public static final String SM_PARAM_ID = "SM_PARAM_ID";
 public static final int SM_PARAM_ID_IDX = 1;

 public static final String PARAM_NAME = "PARAM_NAME";
 public static final int PARAM_NAME_IDX = 2;

 public static final String PARAM_VALUE = "PARAM_VALUE";
 public static final int PARAM_VALUE_IDX = 3;
}
