/*
 * Constants naming the AzureCosmosPGSQL table and its eight columns, each with an index that
 * counts from 1 in declaration order, ending at JSON_DATA.
 */
package com.adventnet.adap;

public final class AZURECOSMOSPGSQL {
	private AZURECOSMOSPGSQL(){}
	public static final String TABLE="AzureCosmosPGSQL";
	
	public static final String UNIQUE_ID="UNIQUE_ID";
	public static final int UNIQUE_ID_IDX=1;
	
	public static final String RESOURCE_ID="RESOURCE_ID";
	public static final int RESOURCE_ID_IDX=2;
	
	public static final String RESOURCE_NAME="RESOURCE_NAME";
	public static final int RESOURCE_NAME_IDX=3;
	
	public static final String PROVISION_STATE="PROVISION_STATE";
	public static final int PROVISION_STATE_IDX=4;
	
	/**
	 * NODE_PUBLIC_ACCESS and COORDINATOR_PUBLIC_ACCESS are separate columns, at indexes 5 and 6.
	 */
	public static final String NODE_PUBLIC_ACCESS="NODE_PUBLIC_ACCESS";
	public static final int NODE_PUBLIC_ACCESS_IDX=5;
	
	public static final String COORDINATOR_PUBLIC_ACCESS="COORDINATOR_PUBLIC_ACCESS";
	public static final int COORDINATOR_PUBLIC_ACCESS_IDX=6;
	
	/**
	 * STATE at index 7 is a different column from PROVISION_STATE at index 4.
	 */
	public static final String STATE="STATE";
	public static final int STATE_IDX=7;
	
	public static final String JSON_DATA="JSON_DATA";
	public static final int JSON_DATA_IDX=8;
}
