/*
 * Declares a table name and thirteen column names, each paired with its position counted from 1 in
 * declared order, and holds no state or behaviour.
 */
package com.adventnet.adap;

public final class GCPAUTOSCALERLIST {
	private GCPAUTOSCALERLIST() {
	}

	/**
	 * The table name string is all upper case, the same as the class name, whereas the other
	 * classes here use mixed case, and callers must pass it exactly as given.
	 */
	public static final String TABLE = "GCPAUTOSCALERLIST";
	public static final String UNIQUE_ID = "UNIQUE_ID";
	public static final int UNIQUE_ID_IDX = 1;
	public static final String RESOURCE_NAME = "RESOURCE_NAME";
	public static final int RESOURCE_NAME_IDX = 2;
	public static final String AUTOSCALER_NAME = "AUTOSCALER_NAME";
	public static final int AUTOSCALER_NAME_IDX = 3;
	public static final String AUTOSCALER_ID = "AUTOSCALER_ID";
	public static final int AUTOSCALER_ID_IDX = 4;
	public static final String TIME_CREATED = "TIME_CREATED";
	public static final int TIME_CREATED_IDX = 5;
	public static final String SCALER_NAME = "SCALER_NAME";
	public static final int SCALER_NAME_IDX = 6;
	public static final String TARGET_NAME = "TARGET_NAME";
	public static final int TARGET_NAME_IDX = 7;
	/**
	 * MIN_REPICA, MAX_REPICA, COUTDOWN_PERIOD and PREDECTIVEMETHOD use the same spelling in the
	 * constant name and its string value, so any column lookup must use these exact spellings.
	 */
	public static final String MIN_REPICA = "MIN_REPICA";
	public static final int MIN_REPICA_IDX = 8;
	public static final String MAX_REPICA = "MAX_REPICA";
	public static final int MAX_REPICA_IDX = 9;
	public static final String COUTDOWN_PERIOD = "COUTDOWN_PERIOD";
	public static final int COUTDOWN_PERIOD_IDX = 10;
	public static final String TARGET_UTILIZATION = "TARGET_UTILIZATION";
	public static final int TARGET_UTILIZATION_IDX = 11;
	public static final String PREDECTIVEMETHOD = "PREDECTIVEMETHOD";
	public static final int PREDECTIVEMETHOD_IDX = 12;
	public static final String AUTOSCALER_MODE = "AUTOSCALER_MODE";
	public static final int AUTOSCALER_MODE_IDX = 13;
}
