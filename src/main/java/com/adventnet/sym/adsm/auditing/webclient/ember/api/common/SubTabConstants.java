package com.adventnet.sym.adsm.auditing.webclient.ember.api.common;

/**
 * <p> This class is used to contain SUBTAB constants.
 * </p>
 */

public class SubTabConstants {

	/**
	 * These are identifier strings, not display text, so they carry No I18N markers and are used
	 * exactly as spelled, including forms such as "Anomolies" and "Aggreagate".
	 */
	public static final String REPORTS_AUDITING = "AD_Audit"; //No I18N
	public static final String AD_THREATS = "AD_THREAT"; //No I18N
	public static final String CLOUD_AUDIT = "Cloud_Audit"; //No I18N
	public static final String CLOUD_THREAT = "ASA"; //No I18N
	public static final String FILE_AUDITING = "File_Audit"; //No I18N
	public static final String FILEANALYSIS = "FileAnalysis"; //No I18N
	public static final String ENDPOINT_AUDITING = "WS_Auditing"; //No I18N
	public static final String ENDPOINT_PROCESS = "WS_Process"; //No I18N
	public static final String ENDPOINT_FILE = "WS_File"; //No I18N
	public static final String ENDPOINT_NETWORK = "WS_Network"; //No I18N
	public static final String ANALYTICS_ANOMOLIES = "Anomolies"; //No I18N
	public static final String ANALYTICS_RISK_ASSESMENT = "RiskAssesment"; //No I18N
	public static final String ANALYTICS_CUSTOM_REPORT = "CustomReport"; //No I18N
	public static final String ANALYTICS_AGGREGATE = "Aggreagate"; //No I18N

}
