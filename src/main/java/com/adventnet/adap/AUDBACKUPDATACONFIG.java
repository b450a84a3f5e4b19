/*
 * Names the AUDBackupDataConfig table and its eleven columns as string constants, each followed by
 * an int index from 1 to 11 in declaration order. The private constructor is declared after the
 * fields but still prevents instances from outside.
 */
package com.adventnet.adap;

public final class AUDBACKUPDATACONFIG
{

	public final static String TABLE = "AUDBackupDataConfig";
	public final static String TABLE_NAME = "TABLE_NAME";
	public final static int TABLE_NAME_IDX = 1;
	public final static String TIME_PERIOD = "TIME_PERIOD";
	public final static int TIME_PERIOD_IDX = 2;
	public final static String IS_BACKUP = "IS_BACKUP";
	public final static int IS_BACKUP_IDX = 3;
	public final static String CATEGORY_DISPLAY_NAME = "CATEGORY_DISPLAY_NAME";
	public final static int CATEGORY_DISPLAY_NAME_IDX = 4;
	public final static String IMPORTLOG_TABLE = "IMPORTLOG_TABLE";
	public final static int IMPORTLOG_TABLE_IDX = 5;
	/**
	 * COLD_PERIOD and FROZEN_PERIOD, at 6 and 7, come before the three range columns LIVE_RANGE,
	 * COLD_RANGE and FROZEN_RANGE at 8 to 10.
	 */
	public final static String COLD_PERIOD = "COLD_PERIOD";
	public final static int COLD_PERIOD_IDX = 6;
	public final static String FROZEN_PERIOD = "FROZEN_PERIOD";
	public final static int FROZEN_PERIOD_IDX = 7;
	public final static String LIVE_RANGE = "LIVE_RANGE";
	public final static int LIVE_RANGE_IDX = 8;
	public final static String COLD_RANGE = "COLD_RANGE";
	public final static int COLD_RANGE_IDX = 9;
	public final static String FROZEN_RANGE = "FROZEN_RANGE";
	public final static int FROZEN_RANGE_IDX = 10;
	public final static String IS_PURGE_AGREED = "IS_PURGE_AGREED";
	public final static int IS_PURGE_AGREED_IDX = 11;
	
	
	/**
	 * Constructor
	 */
    private AUDBACKUPDATACONFIG()
    {
    }
}
