/*
 * Defines the table name GcpApiKeys and its twelve column names, each followed by the column's
 * position counting from 1. The class is final with a private constructor, so only its static
 * constants are used. PROJECT_ID comes late here, at 11, rather than next to the resource columns.
 */
package com.adventnet.adap;

public final class GCPAPIKEYS
{
	private GCPAPIKEYS() {
	}
	
	public static final String TABLE = "GcpApiKeys";       //No I18N
	public static final String UNIQUE_ID = "UNIQUE_ID";       //No I18N
	public static final int UNIQUE_ID_IDX = 1;
	public static final String RESOURCE_NAME = "RESOURCE_NAME";       //No I18N
	public static final int RESOURCE_NAME_IDX = 2;
	public static final String REGION_NAME = "REGION_NAME";       //No I18N
	public static final int REGION_NAME_IDX = 3;
	public static final String DISPLAY_NAME = "DISPLAY_NAME";       //No I18N
	public static final int DISPLAY_NAME_IDX = 4;
	public static final String CREATE_TIME = "CREATE_TIME";       //No I18N
	public static final int CREATE_TIME_IDX = 5;
	public static final String UPDATE_TIME = "UPDATE_TIME";       //No I18N
	public static final int UPDATE_TIME_IDX = 6;
	public static final String RESOURCE_ID = "RESOURCE_ID";       //No I18N
	public static final int RESOURCE_ID_IDX = 7;
	/**
	 * API_TARGETS at 8 and the two restriction columns at 9 and 10 follow RESOURCE_ID. The same
	 * API_TARGETS name is at 6 in GCPAPIKEYSACTIVESERVICE, so an index cannot be reused across the
	 * two tables.
	 */
	public static final String API_TARGETS = "API_TARGETS";       //No I18N
	public static final int API_TARGETS_IDX = 8;
	public static final String BROWSER_KEY_RESTRICTIONS = "BROWSER_KEY_RESTRICTIONS";       //No I18N
	public static final int BROWSER_KEY_RESTRICTIONS_IDX = 9;
	public static final String SERVER_KEY_RESTRICTIONS = "SERVER_KEY_RESTRICTIONS";       //No I18N
	public static final int SERVER_KEY_RESTRICTIONS_IDX = 10;
	public static final String PROJECT_ID = "PROJECT_ID";       //No I18N
	public static final int PROJECT_ID_IDX = 11;
	public static final String KEY_ROTATED_PERIOD = "kEY_ROTATED_PERIOD";       //No I18N
	public static final int KEY_ROTATED_PERIOD_IDX = 12;
	
}
