/*
 * Declares the AzureWebAppsAndSettingsMapping table name and three column names with 1-based _IDX
 * positions. WEB_APP_SETTINGS_ID is at 2 and WEB_APP_ID at 3, ordered like the other web app
 * mappings except certificates.
 */
package com.adventnet.adap;

public final class AZUREWEBAPPSANDSETTINGSMAPPING{
	private AZUREWEBAPPSANDSETTINGSMAPPING(){} 
	public static final String TABLE                = "AzureWebAppsAndSettingsMapping";
	public static final String UNIQUE_ID                                 = "UNIQUE_ID";
	public static final int    UNIQUE_ID_IDX                             = 1;
    public static final String WEB_APP_SETTINGS_ID                       = "WEB_APP_SETTINGS_ID";
	public static final int WEB_APP_SETTINGS_ID_IDX                      = 2;
	public static final String WEB_APP_ID                                = "WEB_APP_ID";
	public static final int WEB_APP_ID_IDX                               = 3;
}
