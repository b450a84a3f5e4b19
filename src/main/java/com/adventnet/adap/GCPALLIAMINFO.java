/*
 * Holds the table name GCPAllIAMInfo and its ten column names, each with a position index counting
 * from 1. The class only holds constants and cannot be instantiated. Every index follows the order
 * in which the columns are declared here, so UNIQUE_ID is 1 and ETAG is 10.
 */
package com.adventnet.adap;

public final class GCPALLIAMINFO
{
	private GCPALLIAMINFO() {
	}
	
	public static final String TABLE = "GCPAllIAMInfo";       //No I18N
	public static final String UNIQUE_ID = "UNIQUE_ID";       //No I18N
	/**
	 * The _IDX values run without gaps from 1 to 10, so inserting a column in the middle would
	 * mean raising every later index by one.
	 */
	public static final int UNIQUE_ID_IDX = 1;
	public static final String ACCOUNT_UID = "ACCOUNT_UID";       //No I18N
	public static final int ACCOUNT_UID_IDX = 2;
	public static final String TIME_MODIFIED = "TIME_MODIFIED";       //No I18N
	public static final int TIME_MODIFIED_IDX = 3;
	public static final String PROJECT_ID = "PROJECT_ID";       //No I18N
	public static final int PROJECT_ID_IDX = 4;
	public static final String RESOURCE_ID = "RESOURCE_ID";       //No I18N
	public static final int RESOURCE_ID_IDX = 5;
	public static final String RESOURCE_NAME = "RESOURCE_NAME";       //No I18N
	public static final int RESOURCE_NAME_IDX = 6;
	public static final String ROLE = "ROLE";       //No I18N
	public static final int ROLE_IDX = 7;
	public static final String MEMBERS = "MEMBERS";       //No I18N
	public static final int MEMBERS_IDX = 8;
	public static final String VERSION = "VERSION";       //No I18N
	public static final int VERSION_IDX = 9;
	public static final String ETAG = "ETAG";       //No I18N
	public static final int ETAG_IDX = 10;
	
}
