/*
 * Declares the DEUpdateTasks table name and five column names. The _IDX positions 1 to 5 are
 * listed before the names, but each still pairs with its same-named column; for example,
 * RETRY_COUNT_IDX is 3.
 */
package com.adventnet.adap;

public final class DEUPDATETASKS{
	private DEUPDATETASKS(){} 
	public static final int UPDATE_TASK_ID_IDX = 1;
	public static final int TASK_NAME_IDX = 2;
	public static final int RETRY_COUNT_IDX = 3;
	public static final int NOTIFY_IDX = 4;
	public static final int LAST_RUN_TIME_IDX = 5;
	public static final String TABLE = "DEUpdateTasks";
	public static final String UPDATE_TASK_ID = "UPDATE_TASK_ID";
	public static final String TASK_NAME = "TASK_NAME";
	public static final String RETRY_COUNT = "RETRY_COUNT";
	public static final String NOTIFY = "NOTIFY";
	public static final String LAST_RUN_TIME = "LAST_RUN_TIME";
}
