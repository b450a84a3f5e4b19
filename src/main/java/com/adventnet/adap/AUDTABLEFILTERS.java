/*
 * Declares the AUDTableFilters table name and its three columns, FILTER_ID, FILTER_TABLE_ID and
 * FILTER_TITLE, with indexes 1 to 3 in that order.
 */
package com.adventnet.adap;

public final class AUDTABLEFILTERS {

 private AUDTABLEFILTERS() {
 }
 public static final String TABLE = "AUDTableFilters";

 // FIELDS
 public static final String FILTER_ID = "FILTER_ID";
 public static final int FILTER_ID_IDX = 1;

 public static final String FILTER_TABLE_ID = "FILTER_TABLE_ID";
 public static final int FILTER_TABLE_ID_IDX = 2;

 public static final String FILTER_TITLE = "FILTER_TITLE";
 public static final int FILTER_TITLE_IDX = 3;
}
