/*
 * Names the GcpAlloyDbInstance_ClusterMapper table and its three columns with positions counting
 * from 1: a row key at 1, then an instance name at 2 and a cluster name at 3.
 */
package com.adventnet.adap;

public final class GCPALLOYDBINSTANCE_CLUSTERMAPPER
{
	private GCPALLOYDBINSTANCE_CLUSTERMAPPER() {
	}
	
	public static final String TABLE = "GcpAlloyDbInstance_ClusterMapper";       //No I18N
	public static final String UNIQUE_ID = "UNIQUE_ID";       //No I18N
	public static final int UNIQUE_ID_IDX = 1;
	public static final String INSTANCE_NAME = "INSTANCE_NAME";       //No I18N
	public static final int INSTANCE_NAME_IDX = 2;
	public static final String CLUSTER_NAME = "CLUSTER_NAME";       //No I18N
	public static final int CLUSTER_NAME_IDX = 3;
	
}
