/*
 * Declares the AUDTableFilterMapping table name and its eight column names as string constants,
 * each with an int index from 1 to 8 in declaration order.
 */
package com.adventnet.adap;

public final class AUDTABLEFILTERMAPPING {

 private AUDTABLEFILTERMAPPING() {
 }
 public static final String TABLE = "AUDTableFilterMapping";

 // FIELDS
 public static final String UNIQUE_ID = "UNIQUE_ID";
 public static final int UNIQUE_ID_IDX = 1;

 /**
  * FILTER_ID has index 2 here, while the same column name in AUDTableFilters has index 1. An index
  * constant must therefore be taken from the class of the table being addressed.
  */
 public static final String FILTER_ID = "FILTER_ID";
 public static final int FILTER_ID_IDX = 2;

 public static final String COLUMN_CONF_ID = "COLUMN_CONF_ID";
 public static final int COLUMN_CONF_ID_IDX = 3;

 public static final String RELATIONAL_OPERATOR = "RELATIONAL_OPERATOR";
 public static final int RELATIONAL_OPERATOR_IDX = 4;

 public static final String CRITERIA_VALUE = "CRITERIA_VALUE";
 public static final int CRITERIA_VALUE_IDX = 5;

 public static final String LOGICAL_OPERATOR = "LOGICAL_OPERATOR";
 public static final int LOGICAL_OPERATOR_IDX = 6;

 public static final String PRIORITY_ID = "PRIORITY_ID";
 public static final int PRIORITY_ID_IDX = 7;

 public static final String FILTER_DATA_TYPE = "FILTER_DATA_TYPE";
 public static final int FILTER_DATA_TYPE_IDX = 8;
}
