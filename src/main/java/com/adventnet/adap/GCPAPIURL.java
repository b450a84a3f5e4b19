/*
 * Names the GCPApiUrl table and its three columns with their positions counting from 1: a row key
 * at 1, then API_ID at 2 and API_URL at 3.
 */
package com.adventnet.adap;

public final class GCPAPIURL
{
	private GCPAPIURL() {
	}
	
	public static final String TABLE = "GCPApiUrl";       //No I18N
	public static final String UNIQUE_ID = "UNIQUE_ID";       //No I18N
	public static final int UNIQUE_ID_IDX = 1;
	public static final String API_ID = "API_ID";       //No I18N
	public static final int API_ID_IDX = 2;
	public static final String API_URL = "API_URL";       //No I18N
	public static final int API_URL_IDX = 3;
	
}
