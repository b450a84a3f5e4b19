/*
 * Constants naming the AzureContainerInstance table and its seven columns, each paired with an
 * index that counts from 1 in declaration order.
 */
package com.adventnet.adap;

public final class AZURECONTAINERINSTANCE {
	private AZURECONTAINERINSTANCE(){}
	public static final String TABLE="AzureContainerInstance";
	
	public static final String UNIQUE_ID="UNIQUE_ID";
	public static final int UNIQUE_ID_IDX=1;
	
	public static final String RESOURCE_ID="RESOURCE_ID";
	public static final int RESOURCE_ID_IDX=2;
	
	public static final String RESOURCE_NAME="RESOURCE_NAME";
	public static final int RESOURCE_NAME_IDX=3;
	
	public static final String IP_ADDRESS_TYPE="IP_ADDRESS_TYPE";
	public static final int IP_ADDRESS_TYPE_IDX=4;
	
	public static final String PROVISIONING_STATE="PROVISIONING_STATE";
	public static final int PROVISIONING_STATE_IDX=5;
	
	public static final String IDENTITY_TYPE="IDENTITY_TYPE";
	public static final int IDENTITY_TYPE_IDX=6;
	
	/**
	 * JSON_DATA is last, at index 7, as in every other table in this package that has a JSON_DATA
	 * column.
	 */
	public static final String JSON_DATA="JSON_DATA";
	public static final int JSON_DATA_IDX=7;
}
