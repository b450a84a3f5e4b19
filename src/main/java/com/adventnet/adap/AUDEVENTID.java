/*
 * Names the AUDEventID table and its ten columns. Each column has an int index in declaration
 * order, from 1 at EVENT_ID to 10 at MACHINE_TYPE.
 */
package com.adventnet.adap;

/**
 * Attributes are based on table: AUDEventID
 */
@SuppressWarnings({"PMD.ClassNamingConventions", "HideUtilityClassConstructor", "PMD.SuspiciousOctalEscape", "PMD.AvoidReassigningLoopVariables"})
public final class AUDEVENTID {

private AUDEVENTID(){}

public static final String TABLE = "AUDEventID";
public static final String EVENT_ID = "EVENT_ID";
public static final int EVENT_ID_IDX = 1;

public static final String SOURCE = "SOURCE";
public static final int SOURCE_IDX = 2;

public static final String CATEGORY = "CATEGORY";
public static final int CATEGORY_IDX = 3;

public static final String EVENT_NUMBER = "EVENT_NUMBER";
public static final int EVENT_NUMBER_IDX = 4;

// Unlike every other column constant in this class, the value is the mixed-case string Description
// rather than the upper-case constant name, so the text passed on is Description, not DESCRIPTION.
public static final String DESCRIPTION = "Description";
public static final int DESCRIPTION_IDX = 5;

public static final String EVENT_PARSER = "EVENT_PARSER";
public static final int EVENT_PARSER_IDX = 6;

public static final String OS_VERSION = "OS_VERSION";
public static final int OS_VERSION_IDX = 7;

public static final String EVENT_TYPE = "EVENT_TYPE";
public static final int EVENT_TYPE_IDX = 8;

public static final String PROVIDER_NAME = "PROVIDER_NAME";
public static final int PROVIDER_NAME_IDX = 9;

public static final String MACHINE_TYPE = "MACHINE_TYPE";
public static final int MACHINE_TYPE_IDX = 10;



}
