/*
 * Names the table "GCPAuditSubMapper" and its three columns, UNIQUE_ID, SUB_ID and AUDIT_ID, at
 * positions 1, 2 and 3, with nothing else in the class.
 */
package com.adventnet.adap;

public final class GCPAUDITSUBMAPPER {
	private GCPAUDITSUBMAPPER() {
	}

	public static final String TABLE = "GCPAuditSubMapper";
	public static final String UNIQUE_ID = "UNIQUE_ID";
	public static final int UNIQUE_ID_IDX = 1;
	public static final String SUB_ID = "SUB_ID";
	public static final int SUB_ID_IDX = 2;
	public static final String AUDIT_ID = "AUDIT_ID";
	public static final int AUDIT_ID_IDX = 3;
}
