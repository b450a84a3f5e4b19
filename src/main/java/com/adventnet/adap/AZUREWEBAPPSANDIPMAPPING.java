/*
 * Declares the AzureWebAppsAndIpMapping table name and three column names, each with a 1-based
 * _IDX position. UNIQUE_ID is at 1, WEB_APP_IP_ID at 2 and WEB_APP_ID at 3.
 */
package com.adventnet.adap;

public final class AZUREWEBAPPSANDIPMAPPING{
	private AZUREWEBAPPSANDIPMAPPING(){} 
	public static final String TABLE                = "AzureWebAppsAndIpMapping";
	public static final String UNIQUE_ID                                 = "UNIQUE_ID";
	public static final int    UNIQUE_ID_IDX                             = 1;
    public static final String WEB_APP_IP_ID                             = "WEB_APP_IP_ID";
	public static final int WEB_APP_IP_ID_IDX                            = 2;
	public static final String WEB_APP_ID                                = "WEB_APP_ID";
	public static final int WEB_APP_ID_IDX                               = 3;
}
