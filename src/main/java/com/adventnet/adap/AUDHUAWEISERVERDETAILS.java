/*
 * Names the AUDHuaweiServerDetails table and its seven columns, with int indexes from 1 at
 * HUAWEI_SERVER_ID to 7 at IS_LOCAL_USER. HUAWEI_SERVER_ID is the first column here, but it
 * appears at index 2 in AUDHUAWEIHYPERMETRODETAILS and AUDHUAWEIVSTOREDETAILS.
 */
package com.adventnet.adap;

/**
 * Attributes are based on table: AUDHuaweiServerDetails
 */
@SuppressWarnings({"PMD.ClassNamingConventions", "HideUtilityClassConstructor", "PMD.SuspiciousOctalEscape", "PMD.AvoidReassigningLoopVariables"})
public final class AUDHUAWEISERVERDETAILS {

private AUDHUAWEISERVERDETAILS(){}

public static final String TABLE = "AUDHuaweiServerDetails";
public static final String HUAWEI_SERVER_ID = "HUAWEI_SERVER_ID";
public static final int HUAWEI_SERVER_ID_IDX = 1;

public static final String OBJECT_GUID = "OBJECT_GUID";
public static final int OBJECT_GUID_IDX = 2;

public static final String VERSION = "VERSION";
public static final int VERSION_IDX = 3;

public static final String USER_NAME = "USER_NAME";
public static final int USER_NAME_IDX = 4;

// Only the column name string PASSWORD is held here, and the class stores no column values.
public static final String PASSWORD = "PASSWORD";
public static final int PASSWORD_IDX = 5;

public static final String DEVICE_NAME = "DEVICE_NAME";
public static final int DEVICE_NAME_IDX = 6;

public static final String IS_LOCAL_USER = "IS_LOCAL_USER";
public static final int IS_LOCAL_USER_IDX = 7;



}
