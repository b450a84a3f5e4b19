/*
 * Integer codes that identify report categories: top-level audit areas, then an endpoint block
 * numbered 81 to 86.
 */
package com.adventnet.sym.adsm.auditing.server.reports;

public class ReportCategory {
	
	public static final int REPORTS_AUDIT 			= 1;
	public static final int FILE_AUDIT 				= 2;
	public static final int SERVER_AUDIT 			= 3;
	public static final int ANALYTICS 				= 7;
	public static final int RISK_ASSESMENT			= 8;
	public static final int AZURE_AD				= 9;
	public static final int AD_THREATS				= 11;
	
	public static final int ENDPOINT_FILE 			= 81;
	public static final int ENDPOINT_LOGON			= 82;
	public static final int ENDPOINT_COMPUTER 		= 83;
	public static final int ENDPOINT_ACCOUNTMGMT	= 84;
	public static final int ENDPOINT_PROCESS 		= 85;
	public static final int ENDPOINT_NETWORK		= 86;
	/**
	 * The values are not contiguous, so compare against these constants, not numeric ranges.
	 */
	public static final int CLOUD   = 12;
	public static final int CUSTOM_REPORT			= 10;
}
