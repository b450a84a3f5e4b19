/*
 * Parallel column arrays describe the per-machine login and logoff tables: index i of each array
 * names, describes, types, length-limits and defaults the same column, and the resolver turns each
 * set into a table definition.
 */
package com.adventnet.sym.adsm.auditing.server.sessionmonitor.clientip.db;

public class ClientIPTableSchema {

	public static final String LOGON_ID = "LOGON_ID";
	public static final String IP_ADDRESS = "IP_ADDRESS";

	public static final String TIME_GENERATED = "TIME_GENERATED";

	public static String[] loginDetailscolumnNames = new String[] {

	LOGON_ID, IP_ADDRESS, TIME_GENERATED };

	public static String[] loginColumnDescription = new String[] { "Logon id ", "Client IP", "Event Generated Time" };

	public static String[] loginColumnDataType = new String[] { "CHAR", "CHAR", "BIGINT" };

	/**
	 * A maximum length of 0 means no length is applied, which is how the BIGINT time column is
	 * left unbounded.
	 */
	public static int[] loginColumnDataMaxLength = new int[] { 50, 250, 0 };

	public static Object[] loginColumnDefaultValues = new Object[] { "-", "-", 0 };

	// for logoff

	public static String[] logoffDetailscolumnNames = new String[] {

	LOGON_ID, TIME_GENERATED };

	public static String[] logoffColumnDescription = new String[] { "Logon id ", "Event Generated Time" };

	public static String[] logoffColumnDataType = new String[] { "CHAR", "BIGINT" };

	public static int[] logoffColumnDataMaxLength = new int[] { 50, 0 };

	public static Object[] logoffColumnDefaultValues = new Object[] { "-", 0 };

}
