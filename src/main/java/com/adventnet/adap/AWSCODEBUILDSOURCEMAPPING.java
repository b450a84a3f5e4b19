/*
 * Names a three-column table with UNIQUE_ID at 1 and two GEN_ID-suffixed columns, SOURCE_GEN_ID at
 * 2 and PROJECT_GEN_ID at 3.
 */
package com.adventnet.adap;

public final class AWSCODEBUILDSOURCEMAPPING {
	private AWSCODEBUILDSOURCEMAPPING() {
	}

	public static final String TABLE = "AwsCodebuildSourceMapping";

	public static final String UNIQUE_ID = "UNIQUE_ID";
	public static final int UNIQUE_ID_IDX = 1;

	public static final String SOURCE_GEN_ID = "SOURCE_GEN_ID";
	public static final int SOURCE_GEN_ID_IDX = 2;

	public static final String PROJECT_GEN_ID = "PROJECT_GEN_ID";
	public static final int PROJECT_GEN_ID_IDX = 3;

}
