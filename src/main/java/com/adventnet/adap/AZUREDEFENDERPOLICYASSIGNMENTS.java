/*
 * Constants naming the AzureDefenderPolicyAssignments table and its thirteen columns. Each name
 * String equals its identifier, and the indexes run from UNIQUE_ID at 1 to JSON_DATA at 13 in
 * declaration order.
 */
package com.adventnet.adap;

public final class AZUREDEFENDERPOLICYASSIGNMENTS {
	/**
	 * The private constructor keeps this final class a pure constant holder.
	 */
	private AZUREDEFENDERPOLICYASSIGNMENTS(){}
	public static final String TABLE="AzureDefenderPolicyAssignments";
	
	public static final String UNIQUE_ID="UNIQUE_ID";
	public static final int UNIQUE_ID_IDX=1;
	
	public static final String ACCOUNT_UID="ACCOUNT_UID";
	public static final int ACCOUNT_UID_IDX=2;
	
	public static final String TIME_MODIFIED="TIME_MODIFIED";
	public static final int TIME_MODIFIED_IDX=3;
	
	public static final String RESOURCE_ID="RESOURCE_ID";
	public static final int RESOURCE_ID_IDX=4;
	
	public static final String RESOURCE_NAME="RESOURCE_NAME";
	public static final int RESOURCE_NAME_IDX=5;
	
	public static final String TENANT_ID="TENANT_ID";
	public static final int TENANT_ID_IDX=6;
	
	public static final String PRINCIPAL_ID="PRINCIPAL_ID";
	public static final int PRINCIPAL_ID_IDX=7;
	
	public static final String DISPLAY_NAME="DISPLAY_NAME";
	public static final int DISPLAY_NAME_IDX=8;
	
	/**
	 * CREATED_BY and LAST_MODIFIED_BY are separate from TIME_MODIFIED at index 3, which belongs to
	 * the shared leading group of UNIQUE_ID, ACCOUNT_UID and TIME_MODIFIED.
	 */
	public static final String CREATED_BY="CREATED_BY";
	public static final int CREATED_BY_IDX=9;
	
	public static final String LAST_MODIFIED_BY="LAST_MODIFIED_BY";
	public static final int LAST_MODIFIED_BY_IDX=10;
	
	public static final String POLICY_DEFINITION_ID="POLICY_DEFINITION_ID";
	public static final int POLICY_DEFINITION_ID_IDX=11;
	
	public static final String SCOPE="SCOPE";
	public static final int SCOPE_IDX=12;
	
	public static final String JSON_DATA="JSON_DATA";
	public static final int JSON_DATA_IDX=13;
}
