/*
 * Names the GCPClusterCryptographickeysMapper table and its three columns, at positions 1 to 3
 * exactly as in GCPBUCKETCRYPTOGRAPHICKEYSMAPPER, with only the table string differing.
 */
package com.adventnet.adap;

public final class GCPCLUSTERCRYPTOGRAPHICKEYSMAPPER
{
	private GCPCLUSTERCRYPTOGRAPHICKEYSMAPPER()
	{
	}
	public static final String TABLE = "GCPClusterCryptographickeysMapper";
	public static final String UNIQUE_ID = "UNIQUE_ID";
	public static final int UNIQUE_ID_IDX = 1;
	public static final String SERVICE_ID = "SERVICE_ID";
	public static final int SERVICE_ID_IDX = 2;
	public static final String KEY_ID = "KEY_ID";
	public static final int KEY_ID_IDX = 3;
}
