/*
 * Names the GCPAllIAMMapper table and its three columns with their positions counting from 1: a
 * row key at 1, then two identifier columns at 2 and 3.
 */
package com.adventnet.adap;

public final class GCPALLIAMMAPPER
{
	private GCPALLIAMMAPPER() {
	}
	
	public static final String TABLE = "GCPAllIAMMapper";       //No I18N
	public static final String UNIQUE_ID = "UNIQUE_ID";       //No I18N
	public static final int UNIQUE_ID_IDX = 1;
	public static final String SERVICE_IAM_ID = "SERVICE_IAM_ID";       //No I18N
	public static final int SERVICE_IAM_ID_IDX = 2;
	public static final String SERVICE_ID = "SERVICE_ID";       //No I18N
	public static final int SERVICE_ID_IDX = 3;
	
}
