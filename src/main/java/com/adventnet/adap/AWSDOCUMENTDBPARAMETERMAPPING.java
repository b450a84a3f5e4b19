/*
 * Names the AwsDocumentdbParameterMapping table and its three columns, UNIQUE_ID, PARAMETER_GEN_ID
 * and PG_GEN_ID, at positions 1 to 3, with a private constructor blocking instances.
 */
package com.adventnet.adap;

public final class AWSDOCUMENTDBPARAMETERMAPPING
{
	private AWSDOCUMENTDBPARAMETERMAPPING()
	{
	}
	public static final String TABLE = "AwsDocumentdbParameterMapping"; 
	
	public static final String UNIQUE_ID="UNIQUE_ID"  ;
	public static final int UNIQUE_ID_IDX = 1  ;
	
	public static final String PARAMETER_GEN_ID="PARAMETER_GEN_ID"  ;
	public static final int PARAMETER_GEN_ID_IDX = 2  ;
	
	public static final String PG_GEN_ID="PG_GEN_ID"  ;
	public static final int PG_GEN_ID_IDX = 3  ;
}
