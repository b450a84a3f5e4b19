/*
 * Declares the AzureWebAppsAndScmIpMapping table name and three column names, each with a 1-based
 * _IDX position. WEB_APP_SCM_IP_ID is at 2 and WEB_APP_ID at 3, the same layout as the IP mapping.
 */
package com.adventnet.adap;

public final class AZUREWEBAPPSANDSCMIPMAPPING{
	private AZUREWEBAPPSANDSCMIPMAPPING(){} 
	public static final String TABLE                = "AzureWebAppsAndScmIpMapping";
	public static final String UNIQUE_ID                                 = "UNIQUE_ID";
	public static final int    UNIQUE_ID_IDX                             = 1;
    public static final String WEB_APP_SCM_IP_ID                         = "WEB_APP_SCM_IP_ID";
	public static final int WEB_APP_SCM_IP_ID_IDX                        = 2;
	public static final String WEB_APP_ID                                = "WEB_APP_ID";
	public static final int WEB_APP_ID_IDX                               = 3;
}
