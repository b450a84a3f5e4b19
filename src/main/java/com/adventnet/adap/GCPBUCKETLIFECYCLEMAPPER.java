/*
 * Names the GCPBucketLifecycleMapper table and its three columns, with positions 1 to 3 in
 * declaration order; the class cannot be instantiated.
 */
package com.adventnet.adap;

public final class GCPBUCKETLIFECYCLEMAPPER
{
	private GCPBUCKETLIFECYCLEMAPPER()
	{
	}
	public static final String TABLE = "GCPBucketLifecycleMapper";
	public static final String UNIQUE_ID = "UNIQUE_ID";
	public static final int UNIQUE_ID_IDX = 1;
	public static final String LIFECYCLE_ID = "LIFECYCLE_ID";
	public static final int LIFECYCLE_ID_IDX = 2;
	public static final String BUCKET_ID = "BUCKET_ID";
	public static final int BUCKET_ID_IDX = 3;
}
