/*
 * Names the AwsVpcDhcpOptionConfiguration table and its six columns with indexes 1 to 6 in
 * declaration order. Besides UNIQUE_ID and GEN_ID it holds ACCOUNT_UID and TIME_MODIFIED, then a
 * CONFIG_KEY_NAME and CONFIG_KEY_VALUES pair, and it has no RESOURCE_ID or REGION_NAME column.
 */
package com.adventnet.adap;

public final class AWSVPCDHCPOPTIONCONFIGURATION
{
	private AWSVPCDHCPOPTIONCONFIGURATION()
	{
	}

	public static final String TABLE = "AwsVpcDhcpOptionConfiguration";

	public static final String UNIQUE_ID = "UNIQUE_ID";
	public static final int UNIQUE_ID_IDX = 1;

	public static final String ACCOUNT_UID = "ACCOUNT_UID";
	public static final int ACCOUNT_UID_IDX = 2;

	public static final String TIME_MODIFIED = "TIME_MODIFIED";
	public static final int TIME_MODIFIED_IDX = 3;

	public static final String CONFIG_KEY_NAME = "CONFIG_KEY_NAME";
	public static final int CONFIG_KEY_NAME_IDX = 4;

	public static final String CONFIG_KEY_VALUES = "CONFIG_KEY_VALUES";
	public static final int CONFIG_KEY_VALUES_IDX = 5;

	public static final String GEN_ID = "GEN_ID";
	public static final int GEN_ID_IDX = 6;

}
