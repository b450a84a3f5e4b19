/*
 * Names the GCPAllIAMAuditMapper table and its three columns, each paired with its position
 * counting from 1; the private constructor keeps the class from being instantiated.
 */
package com.adventnet.adap;

public final class GCPALLIAMAUDITMAPPER
{
	private GCPALLIAMAUDITMAPPER() {
	}
	
	public static final String TABLE = "GCPAllIAMAuditMapper";       //No I18N
	public static final String UNIQUE_ID = "UNIQUE_ID";       //No I18N
	public static final int UNIQUE_ID_IDX = 1;
	public static final String AUDITCONFIG_ID = "AUDITCONFIG_ID";       //No I18N
	public static final int AUDITCONFIG_ID_IDX = 2;
	public static final String SERVICE_ID = "SERVICE_ID";       //No I18N
	public static final int SERVICE_ID_IDX = 3;
	
}
