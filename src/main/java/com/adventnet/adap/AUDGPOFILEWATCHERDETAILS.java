/*
 * Names the AUDGPOFileWatcherDetails table and its eight columns, with int indexes in declaration
 * order from 1 at DOMAIN_NAME to 8 at IS_GPO_UPDATE_ENABLED.
 */
package com.adventnet.adap;

/**
 * Attributes are based on table: AUDGPOFileWatcherDetails
 */
@SuppressWarnings({"PMD.ClassNamingConventions", "HideUtilityClassConstructor", "PMD.SuspiciousOctalEscape", "PMD.AvoidReassigningLoopVariables"})
public final class AUDGPOFILEWATCHERDETAILS {

private AUDGPOFILEWATCHERDETAILS(){}

public static final String TABLE = "AUDGPOFileWatcherDetails";
public static final String DOMAIN_NAME = "DOMAIN_NAME";
public static final int DOMAIN_NAME_IDX = 1;

public static final String MESSAGE = "MESSAGE";
public static final int MESSAGE_IDX = 2;

// DOMAIN_CONTROLLER_ID is at 3 here but at 1 in AUDDCEVENTREAD, so the index is tied to this
// table.
public static final String DOMAIN_CONTROLLER_ID = "DOMAIN_CONTROLLER_ID";
public static final int DOMAIN_CONTROLLER_ID_IDX = 3;

public static final String IS_GPMC_INSTALLED = "IS_GPMC_INSTALLED";
public static final int IS_GPMC_INSTALLED_IDX = 4;

// STATUS and MESSAGE share names with columns of AUDCOMPUTEREVENTREAD. They are at 5 and 2 here
// but at 14 and 13 there.
public static final String STATUS = "STATUS";
public static final int STATUS_IDX = 5;

public static final String WATCH_VIA_AGENT = "WATCH_VIA_AGENT";
public static final int WATCH_VIA_AGENT_IDX = 6;

public static final String IS_WATCHER_ENABLED = "IS_WATCHER_ENABLED";
public static final int IS_WATCHER_ENABLED_IDX = 7;

public static final String IS_GPO_UPDATE_ENABLED = "IS_GPO_UPDATE_ENABLED";
public static final int IS_GPO_UPDATE_ENABLED_IDX = 8;



}
