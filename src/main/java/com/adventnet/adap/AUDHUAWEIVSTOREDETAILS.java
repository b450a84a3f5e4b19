/*
 * Names the AUDHuaweiVstoreDetails table and its five columns, with int indexes in declaration
 * order from 1 at UNIQUE_ID to 5 at VSTORE_PATH.
 */
package com.adventnet.adap;

/**
 * Attributes are based on table: AUDHuaweiVstoreDetails
 */
@SuppressWarnings({"PMD.ClassNamingConventions", "HideUtilityClassConstructor", "PMD.SuspiciousOctalEscape", "PMD.AvoidReassigningLoopVariables"})
public final class AUDHUAWEIVSTOREDETAILS {

private AUDHUAWEIVSTOREDETAILS(){}

public static final String TABLE = "AUDHuaweiVstoreDetails";
public static final String UNIQUE_ID = "UNIQUE_ID";
public static final int UNIQUE_ID_IDX = 1;

// HUAWEI_SERVER_ID is at 2 here, as in AUDHUAWEIHYPERMETRODETAILS, but at 1 in
// AUDHUAWEISERVERDETAILS.
public static final String HUAWEI_SERVER_ID = "HUAWEI_SERVER_ID";
public static final int HUAWEI_SERVER_ID_IDX = 2;

// VSTORE_NAME, VSTORE_ID and VSTORE_PATH are separate columns at the consecutive indexes 3, 4 and
// 5.
public static final String VSTORE_NAME = "VSTORE_NAME";
public static final int VSTORE_NAME_IDX = 3;

public static final String VSTORE_ID = "VSTORE_ID";
public static final int VSTORE_ID_IDX = 4;

public static final String VSTORE_PATH = "VSTORE_PATH";
public static final int VSTORE_PATH_IDX = 5;



}
