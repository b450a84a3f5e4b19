/*
 * Declares the EhCacheParams table name and three column names. PARAM_ID, PARAM_NAME and
 * PARAM_VALUE sit at positions 1 to 3.
 */
package com.adventnet.adap;

public final class EHCACHEPARAMS{
	private EHCACHEPARAMS(){} 
	public static final int PARAM_ID_IDX = 1;
	public static final int PARAM_NAME_IDX = 2;
	public static final int PARAM_VALUE_IDX = 3;
	public static final String TABLE = "EhCacheParams";
	public static final String PARAM_ID = "PARAM_ID";
	public static final String PARAM_NAME = "PARAM_NAME";
	public static final String PARAM_VALUE = "PARAM_VALUE";
}
