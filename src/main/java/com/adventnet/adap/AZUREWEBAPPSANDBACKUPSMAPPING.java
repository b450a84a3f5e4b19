/*
 * Declares the AzureWebAppsAndBackupsMapping table name and three column names with 1-based _IDX
 * positions. The backup identifier WEB_APP_BACKUPS_ID sits at 2, before WEB_APP_ID at 3.
 */
package com.adventnet.adap;

public final class AZUREWEBAPPSANDBACKUPSMAPPING{
	private AZUREWEBAPPSANDBACKUPSMAPPING(){} 
	public static final String TABLE                = "AzureWebAppsAndBackupsMapping";
	public static final String UNIQUE_ID                                 = "UNIQUE_ID";
	public static final int    UNIQUE_ID_IDX                             = 1;
    public static final String WEB_APP_BACKUPS_ID                        = "WEB_APP_BACKUPS_ID";
	public static final int WEB_APP_BACKUPS_ID_IDX                       = 2;
	public static final String WEB_APP_ID                                 = "WEB_APP_ID";
	public static final int WEB_APP_ID_IDX                               = 3;
}
