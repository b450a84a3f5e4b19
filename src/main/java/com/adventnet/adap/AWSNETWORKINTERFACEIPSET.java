/*
 * Holds the AwsNetworkInterfaceIpSet table name and sixteen column names as string constants, each
 * with an int index; the indexes run from 1 to 16 in declaration order without gaps.
 */
package com.adventnet.adap;

public final class AWSNETWORKINTERFACEIPSET {
	/**
	 * A private constructor prevents instances, and the class offers only static constants.
	 */
	private AWSNETWORKINTERFACEIPSET(){}
	public static final String TABLE = "AwsNetworkInterfaceIpSet";

	public static final String UNIQUE_ID = "UNIQUE_ID";
	/**
	 * Indexes start at 1: UNIQUE_ID is 1, ACCOUNT_UID is 2, and so on.
	 */
	public static final int UNIQUE_ID_IDX = 1;

	public static final String ACCOUNT_UID = "ACCOUNT_UID";
	public static final int ACCOUNT_UID_IDX = 2;

	public static final String TIME_MODIFIED = "TIME_MODIFIED";
	public static final int TIME_MODIFIED_IDX = 3;

	public static final String IP_VERSION = "IP_VERSION";
	public static final int IP_VERSION_IDX = 4;

	public static final String IS_PRIMARY = "IS_PRIMARY";
	public static final int IS_PRIMARY_IDX = 5;

	public static final String PRIVATE_DNS_NAME = "PRIVATE_DNS_NAME";
	public static final int PRIVATE_DNS_NAME_IDX = 6;

	public static final String PRIVATE_IP_ADDRESS = "PRIVATE_IP_ADDRESS";
	public static final int PRIVATE_IP_ADDRESS_IDX = 7;

	/**
	 * The seven ASSOC_-prefixed columns are contiguous, at indexes 8 through 14.
	 */
	public static final String ASSOC_ALLOCATION_ID = "ASSOC_ALLOCATION_ID";
	public static final int ASSOC_ALLOCATION_ID_IDX = 8;

	public static final String ASSOC_ASSOCIATION_ID = "ASSOC_ASSOCIATION_ID";
	public static final int ASSOC_ASSOCIATION_ID_IDX = 9;

	public static final String ASSOC_CARRIER_IP = "ASSOC_CARRIER_IP";
	public static final int ASSOC_CARRIER_IP_IDX = 10;

	public static final String ASSOC_CUSTOMER_IP = "ASSOC_CUSTOMER_IP";
	public static final int ASSOC_CUSTOMER_IP_IDX = 11;

	public static final String ASSOC_IP_OWNER_ID = "ASSOC_IP_OWNER_ID";
	public static final int ASSOC_IP_OWNER_ID_IDX = 12;

	public static final String ASSOC_PUBLIC_DNS_NAME = "ASSOC_PUBLIC_DNS_NAME";
	public static final int ASSOC_PUBLIC_DNS_NAME_IDX = 13;

	public static final String ASSOC_PUBLIC_IP = "ASSOC_PUBLIC_IP";
	public static final int ASSOC_PUBLIC_IP_IDX = 14;

	public static final String JSON_DATA = "JSON_DATA";
	/**
	 * JSON_DATA is not the last column here, because GEN_ID follows it at 16.
	 */
	public static final int JSON_DATA_IDX = 15;

	public static final String GEN_ID = "GEN_ID";
	/**
	 * GEN_ID is last, so its index of 16 equals the column count.
	 */
	public static final int GEN_ID_IDX = 16;


}
