/*
 * Names the GCPApiKeysActiveServiceMapper table and its three columns with positions counting from
 * 1. RESOURCE_NAME is at 2 here, while the active service table has it at 5.
 */
package com.adventnet.adap;

public final class GCPAPIKEYSACTIVESERVICEMAPPER
{
	private GCPAPIKEYSACTIVESERVICEMAPPER() {
	}
	
	public static final String TABLE = "GCPApiKeysActiveServiceMapper";       //No I18N
	public static final String UNIQUE_ID = "UNIQUE_ID";       //No I18N
	public static final int UNIQUE_ID_IDX = 1;
	public static final String RESOURCE_NAME = "RESOURCE_NAME";       //No I18N
	public static final int RESOURCE_NAME_IDX = 2;
	public static final String API_KEY_UID = "API_KEY_UID";       //No I18N
	public static final int API_KEY_UID_IDX = 3;
	
}
