/*
 * Names the table "GcpBackendServiceCdnMapper" and its three columns at positions 1 to 3, and the
 * class holds only these constants.
 */
package com.adventnet.adap;

public final class GCPBACKENDSERVICECDNMAPPER {
	/**
	 * The private constructor blocks instantiation.
	 */
	private GCPBACKENDSERVICECDNMAPPER() {
	}

	public static final String TABLE = "GcpBackendServiceCdnMapper";
	public static final String UNIQUE_ID = "UNIQUE_ID";
	public static final int UNIQUE_ID_IDX = 1;
	public static final String RESOURCE_NAME = "RESOURCE_NAME";
	public static final int RESOURCE_NAME_IDX = 2;
	public static final String BACKENDSERVICE_LINK = "BACKENDSERVICE_LINK";
	public static final int BACKENDSERVICE_LINK_IDX = 3;
}
