/*
 * Names the AUDLeftTreeComponents table and its 15 columns, with int indexes in declaration order
 * from 1 at TILE_ID to 15 at LABELS. All members are plain string and int constants, and no logic
 * reads or combines them here.
 */
package com.adventnet.adap;

/**
 * Attributes are based on table: AUDLeftTreeComponents
 */
@SuppressWarnings({"PMD.ClassNamingConventions", "HideUtilityClassConstructor", "PMD.SuspiciousOctalEscape", "PMD.AvoidReassigningLoopVariables"})
public final class AUDLEFTTREECOMPONENTS {

// The private constructor and the final class leave the static constants as the only usable
// members.
private AUDLEFTTREECOMPONENTS(){}

public static final String TABLE = "AUDLeftTreeComponents";
public static final String TILE_ID = "TILE_ID";
public static final int TILE_ID_IDX = 1;

public static final String ACTION_ID = "ACTION_ID";
public static final int ACTION_ID_IDX = 2;

public static final String TAB_ID = "TAB_ID";
public static final int TAB_ID_IDX = 3;

public static final String SUB_TAB_ID = "SUB_TAB_ID";
public static final int SUB_TAB_ID_IDX = 4;

public static final String TILE_NAME = "TILE_NAME";
public static final int TILE_NAME_IDX = 5;

public static final String TILE_DISPLAY_NAME = "TILE_DISPLAY_NAME";
public static final int TILE_DISPLAY_NAME_IDX = 6;

public static final String TILE_HEADING = "TILE_HEADING";
public static final int TILE_HEADING_IDX = 7;

public static final String TILE_DESC = "TILE_DESC";
public static final int TILE_DESC_IDX = 8;

public static final String TILE_URL = "TILE_URL";
public static final int TILE_URL_IDX = 9;

public static final String TILE_IMAGE = "TILE_IMAGE";
public static final int TILE_IMAGE_IDX = 10;

// PARENT_ID and PRIORITY_ID follow TILE_IMAGE at 11 and 12, and the tile columns resume at 13 with
// TILE_ROUTE_NAME.
public static final String PARENT_ID = "PARENT_ID";
public static final int PARENT_ID_IDX = 11;

public static final String PRIORITY_ID = "PRIORITY_ID";
public static final int PRIORITY_ID_IDX = 12;

public static final String TILE_ROUTE_NAME = "TILE_ROUTE_NAME";
public static final int TILE_ROUTE_NAME_IDX = 13;

public static final String TILE_MODEL_ID = "TILE_MODEL_ID";
public static final int TILE_MODEL_ID_IDX = 14;

// LABELS is the last column, so its index of 15 equals the column count.
public static final String LABELS = "LABELS";
public static final int LABELS_IDX = 15;



}
