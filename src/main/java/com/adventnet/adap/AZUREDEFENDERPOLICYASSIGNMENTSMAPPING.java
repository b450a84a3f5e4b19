/*
 * Constants for the AzureDefenderPolicyAssignmentsMapping table, with UNIQUE_ID at 1, DEFENDER_ID
 * at 2 and POLICY_ASSIGNMENT_ID at 3. DEFENDER_ID shares its name with the auto-provisioning
 * mapping table.
 */
package com.adventnet.adap;

public final class AZUREDEFENDERPOLICYASSIGNMENTSMAPPING {
	private AZUREDEFENDERPOLICYASSIGNMENTSMAPPING() {}
	public static final String TABLE="AzureDefenderPolicyAssignmentsMapping";
	
	public static final String UNIQUE_ID="UNIQUE_ID";
	public static final int UNIQUE_ID_IDX=1;
	
	public static final String DEFENDER_ID="DEFENDER_ID";
	public static final int DEFENDER_ID_IDX=2;
	
	public static final String POLICY_ASSIGNMENT_ID="POLICY_ASSIGNMENT_ID";
	public static final int POLICY_ASSIGNMENT_ID_IDX=3;
}
