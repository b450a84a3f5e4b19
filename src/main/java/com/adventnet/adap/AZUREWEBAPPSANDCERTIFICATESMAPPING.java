/*
 * Declares the AzureWebAppsAndCertificatesMapping table name and three column names with 1-based
 * _IDX positions. Among the web app mapping tables here, only this one puts WEB_APP_ID at 2, ahead
 * of the related identifier at 3.
 */
package com.adventnet.adap;

public final class AZUREWEBAPPSANDCERTIFICATESMAPPING{
	private AZUREWEBAPPSANDCERTIFICATESMAPPING(){} 
	public static final String TABLE                = "AzureWebAppsAndCertificatesMapping";
	public static final String UNIQUE_ID                                 = "UNIQUE_ID";
	public static final int    UNIQUE_ID_IDX                             = 1;
    public static final String WEB_APP_ID                                = "WEB_APP_ID";
	public static final int WEB_APP_ID_IDX                               = 2;
	public static final String CERTIFICATE_ID                            = "CERTIFICATE_ID";
	public static final int CERTIFICATE_ID_IDX                           = 3;
}
