/*
 * Holds the table name GCPBucketCryptographickeysMapper and its three column names, each paired
 * with an int position numbered 1 to 3 in declaration order.
 */
package com.adventnet.adap;

public final class GCPBUCKETCRYPTOGRAPHICKEYSMAPPER
{
	private GCPBUCKETCRYPTOGRAPHICKEYSMAPPER()
	{
	}
	public static final String TABLE = "GCPBucketCryptographickeysMapper";
	public static final String UNIQUE_ID = "UNIQUE_ID";
	public static final int UNIQUE_ID_IDX = 1;
	public static final String SERVICE_ID = "SERVICE_ID";
	public static final int SERVICE_ID_IDX = 2;
	public static final String KEY_ID = "KEY_ID";
	public static final int KEY_ID_IDX = 3;
}
