/*
 * Names the AwsConfigRecorderStatusMapping table and its three columns, UNIQUE_ID, GEN_ID and
 * RECORDER_ID, at positions 1 to 3, in a class that cannot be instantiated.
 */
package com.adventnet.adap;

public final class AWSCONFIGRECORDERSTATUSMAPPING
{
	private AWSCONFIGRECORDERSTATUSMAPPING()
	{
	}
	public static final String TABLE = "AwsConfigRecorderStatusMapping"; 
	
	public static final String UNIQUE_ID="UNIQUE_ID"  ;
	public static final int UNIQUE_ID_IDX = 1  ;
	
	public static final String GEN_ID="GEN_ID"  ;
	public static final int GEN_ID_IDX = 2  ;
	
	public static final String RECORDER_ID="RECORDER_ID"  ;
	public static final int RECORDER_ID_IDX = 3  ;
}
