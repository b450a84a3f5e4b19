/*
 * Names the AUDCustomReportSubModule table and its 18 columns, with int indexes from 1 to 18 in
 * declaration order. MODULE_ID, COLUMN_SELECTION_ID, LICENSE_TYPE, IS_CLOUD and REPORT_TYPE also
 * occur in AUDCUSTOMREPORTMODULE, but at different indexes. An index is therefore valid only with
 * the class that declares it.
 */
package com.adventnet.adap;

/**
 * Attributes are based on table: AUDCustomReportSubModule
 */
@SuppressWarnings({"PMD.ClassNamingConventions", "HideUtilityClassConstructor", "PMD.SuspiciousOctalEscape", "PMD.AvoidReassigningLoopVariables"})
public final class AUDCUSTOMREPORTSUBMODULE {

private AUDCUSTOMREPORTSUBMODULE(){}

public static final String TABLE = "AUDCustomReportSubModule";
public static final String SUB_MODULE_ID = "SUB_MODULE_ID";
public static final int SUB_MODULE_ID_IDX = 1;

public static final String SUB_MODULE_NAME = "SUB_MODULE_NAME";
public static final int SUB_MODULE_NAME_IDX = 2;

public static final String SUB_MODULE_DISPLAY_NAME = "SUB_MODULE_DISPLAY_NAME";
public static final int SUB_MODULE_DISPLAY_NAME_IDX = 3;

public static final String MODULE_ID = "MODULE_ID";
public static final int MODULE_ID_IDX = 4;

public static final String INNER_SUB_MODULE_ID = "INNER_SUB_MODULE_ID";
public static final int INNER_SUB_MODULE_ID_IDX = 5;

public static final String CRITERIA_COLUMN = "CRITERIA_COLUMN";
public static final int CRITERIA_COLUMN_IDX = 6;

public static final String CRITERIA_VALUE = "CRITERIA_VALUE";
public static final int CRITERIA_VALUE_IDX = 7;

public static final String CRITERIA_DATA_TYPE = "CRITERIA_DATA_TYPE";
public static final int CRITERIA_DATA_TYPE_IDX = 8;

// TABLE_NAME is a column name string and is distinct from the TABLE constant, which names this
// table itself.
public static final String TABLE_NAME = "TABLE_NAME";
public static final int TABLE_NAME_IDX = 9;

public static final String COLUMN_SELECTION_ID = "COLUMN_SELECTION_ID";
public static final int COLUMN_SELECTION_ID_IDX = 10;

public static final String LICENSE_TYPE = "LICENSE_TYPE";
public static final int LICENSE_TYPE_IDX = 11;

public static final String DE_ENABLED = "DE_ENABLED";
public static final int DE_ENABLED_IDX = 12;

// The three DE_QUERY columns are separate constants at the consecutive indexes 13, 14 and 15.
public static final String DE_QUERY_1 = "DE_QUERY_1";
public static final int DE_QUERY_1_IDX = 13;

public static final String DE_QUERY_2 = "DE_QUERY_2";
public static final int DE_QUERY_2_IDX = 14;

public static final String DE_QUERY_3 = "DE_QUERY_3";
public static final int DE_QUERY_3_IDX = 15;

public static final String DE_REF_DATA_REPOSITORIES = "DE_REF_DATA_REPOSITORIES";
public static final int DE_REF_DATA_REPOSITORIES_IDX = 16;

// IS_CLOUD and REPORT_TYPE end the list at 17 and 18, whereas AUDCUSTOMREPORTMODULE has them at 6
// and 7.
public static final String IS_CLOUD = "IS_CLOUD";
public static final int IS_CLOUD_IDX = 17;

public static final String REPORT_TYPE = "REPORT_TYPE";
public static final int REPORT_TYPE_IDX = 18;



}
