/*
 * Names the AUDCdsWellKnownApp table and its two columns, APP_ID at index 1 and APP_NAME at 2.
 */
package com.adventnet.adap;

public final class AUDCDSWELLKNOWNAPP {

	private AUDCDSWELLKNOWNAPP()
	{	
	}
	public final static String TABLE = "AUDCdsWellKnownApp";
	public final static String APP_ID = "APP_ID";
	public final static int APP_ID_IDX = 1;
	public final static String APP_NAME = "APP_NAME";
	public final static int APP_NAME_IDX = 2;
	

}
