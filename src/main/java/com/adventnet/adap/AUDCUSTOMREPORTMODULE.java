/*
 * Names the AUDCustomReportModule table and its seven columns. Each column has an int index
 * counting from 1 in declaration order, from MODULE_ID at 1 to REPORT_TYPE at 7.
 */
package com.adventnet.adap;

/**
 * Attributes are based on table: AUDCustomReportModule
 */
@SuppressWarnings({"PMD.ClassNamingConventions", "HideUtilityClassConstructor", "PMD.SuspiciousOctalEscape", "PMD.AvoidReassigningLoopVariables"})
public final class AUDCUSTOMREPORTMODULE {

private AUDCUSTOMREPORTMODULE(){}

public static final String TABLE = "AUDCustomReportModule";
// MODULE_ID is at 1 here but at 4 in AUDCUSTOMREPORTSUBMODULE, where the same column name appears,
// so each index holds only for its own class.
public static final String MODULE_ID = "MODULE_ID";
public static final int MODULE_ID_IDX = 1;

public static final String MODULE_NAME = "MODULE_NAME";
public static final int MODULE_NAME_IDX = 2;

public static final String MODULE_DISPLAY_NAME = "MODULE_DISPLAY_NAME";
public static final int MODULE_DISPLAY_NAME_IDX = 3;

public static final String COLUMN_SELECTION_ID = "COLUMN_SELECTION_ID";
public static final int COLUMN_SELECTION_ID_IDX = 4;

public static final String LICENSE_TYPE = "LICENSE_TYPE";
public static final int LICENSE_TYPE_IDX = 5;

public static final String IS_CLOUD = "IS_CLOUD";
public static final int IS_CLOUD_IDX = 6;

public static final String REPORT_TYPE = "REPORT_TYPE";
public static final int REPORT_TYPE_IDX = 7;



}
