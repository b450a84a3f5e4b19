/*
 * Names the GCPAlloyDbCryptographickeysMapper table and its three columns with positions counting
 * from 1; the service identifier comes second and the key identifier third.
 */
package com.adventnet.adap;

public final class GCPALLOYDBCRYPTOGRAPHICKEYSMAPPER
{
	private GCPALLOYDBCRYPTOGRAPHICKEYSMAPPER() {
	}
	
	public static final String TABLE = "GCPAlloyDbCryptographickeysMapper";       //No I18N
	public static final String UNIQUE_ID = "UNIQUE_ID";       //No I18N
	public static final int UNIQUE_ID_IDX = 1;
	public static final String SERVICE_ID = "SERVICE_ID";       //No I18N
	public static final int SERVICE_ID_IDX = 2;
	public static final String KEY_ID = "KEY_ID";       //No I18N
	public static final int KEY_ID_IDX = 3;
	
}
