/*
 * Declares the AzureWebApps table name and thirteen column names. Each column has an _IDX position
 * running from 1 to 13 in declaration order, with no gaps. Every column constant's string value
 * equals its own identifier, so each column carries both a name and a position.
 */
package com.adventnet.adap;

public final class AZUREWEBAPPS{
	/**
	 * The only constructor is private, so no code outside this class can create an instance.
	 */
	private AZUREWEBAPPS(){} 
	public static final String TABLE                = "AzureWebApps";
	public static final String UNIQUE_ID                                 = "UNIQUE_ID";
	public static final int    UNIQUE_ID_IDX                             = 1;
  /**
   * Each _IDX value is a compile-time constant that Java copies into the classes that use it.
   * Renumbering a column here therefore takes effect in those classes only after they are
   * recompiled.
   */
  public static final String RESOURCE_ID                               = "RESOURCE_ID";
	public static final int RESOURCE_ID_IDX                              = 2;
	public static final String RESOURCE_NAME                             = "RESOURCE_NAME";
	public static final int RESOURCE_NAME_IDX                            = 3;
	public static final String KIND                                      = "KIND";
	public static final int KIND_IDX                                     = 4;
  public static final String ALWAYS_ON                                 = "ALWAYS_ON";
	public static final int ALWAYS_ON_IDX                                = 5;
	public static final String CLIENT_CERT_ENABLED                       = "CLIENT_CERT_ENABLED";
	public static final int CLIENT_CERT_ENABLED_IDX                      = 6;
	public static final String HTTP_20_ENABLED                           = "HTTP_20_ENABLED";
	public static final int HTTP_20_ENABLED_IDX                          = 7;
  public static final String HTTPS_ONLY                                = "HTTPS_ONLY";
	public static final int HTTPS_ONLY_IDX                               = 8;
	public static final String IDENTITY                                  = "IDENTITY";
	public static final int IDENTITY_IDX                                 = 9;
	public static final String PRINCIPAL_ID                              = "PRINCIPAL_ID";
	public static final int PRINCIPAL_ID_IDX                             = 10;
  public static final String IDENTITY_TYPE                             = "IDENTITY_TYPE";
	public static final int IDENTITY_TYPE_IDX                            = 11;
	public static final String CLIENT_CERT_MODE                          = "CLIENT_CERT_MODE";
	public static final int CLIENT_CERT_MODE_IDX                         = 12;
	/**
	 * JSON_DATA holds the last position, 13. A column added after it keeps the sequence unbroken
	 * only if it takes 14.
	 */
	public static final String JSON_DATA                                 = "JSON_DATA";
	public static final int JSON_DATA_IDX                                = 13;
  
}
