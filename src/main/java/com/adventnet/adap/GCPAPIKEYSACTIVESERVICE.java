/*
 * Names the GCPApiKeysActiveService table and its six columns with positions counting from 1. Like
 * GCPAllIAMInfo, it puts ACCOUNT_UID at 2 and TIME_MODIFIED at 3 after the row key, then
 * API_KEY_UID, RESOURCE_NAME and API_TARGETS at 4 to 6.
 */
package com.adventnet.adap;

public final class GCPAPIKEYSACTIVESERVICE
{
	private GCPAPIKEYSACTIVESERVICE() {
	}
	
	public static final String TABLE = "GCPApiKeysActiveService";       //No I18N
	public static final String UNIQUE_ID = "UNIQUE_ID";       //No I18N
	public static final int UNIQUE_ID_IDX = 1;
	public static final String ACCOUNT_UID = "ACCOUNT_UID";       //No I18N
	public static final int ACCOUNT_UID_IDX = 2;
	public static final String TIME_MODIFIED = "TIME_MODIFIED";       //No I18N
	public static final int TIME_MODIFIED_IDX = 3;
	public static final String API_KEY_UID = "API_KEY_UID";       //No I18N
	public static final int API_KEY_UID_IDX = 4;
	public static final String RESOURCE_NAME = "RESOURCE_NAME";       //No I18N
	public static final int RESOURCE_NAME_IDX = 5;
	public static final String API_TARGETS = "API_TARGETS";       //No I18N
	public static final int API_TARGETS_IDX = 6;
	
}
