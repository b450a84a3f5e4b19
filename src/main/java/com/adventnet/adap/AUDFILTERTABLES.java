/*
 * Holds the AUDFilterTables table name and its two columns, UNIQUE_ID at index 1 and FILTER_TABLE
 * at index 2. They are static constants in a class that cannot be instantiated.
 */
package com.adventnet.adap;

/**
 * Attributes are based on table: AUDFilterTables
 */
@SuppressWarnings({"PMD.ClassNamingConventions", "HideUtilityClassConstructor", "PMD.SuspiciousOctalEscape", "PMD.AvoidReassigningLoopVariables"})
public final class AUDFILTERTABLES {

private AUDFILTERTABLES(){}

public static final String TABLE = "AUDFilterTables";
public static final String UNIQUE_ID = "UNIQUE_ID";
public static final int UNIQUE_ID_IDX = 1;

public static final String FILTER_TABLE = "FILTER_TABLE";
public static final int FILTER_TABLE_IDX = 2;



}
