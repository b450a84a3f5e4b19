/*
 * Integer codes from 0 to 10 identifying which handler processes an object-access action. Apart
 * from the default, each name pairs an operation such as create, delete, move or rename with the
 * event or platform named in it.
 */
package com.adventnet.sym.adsm.auditing.server.monitor;

public class OAActionConstants {
	public static final int DEFAULT_HANDLER=0;
	public static final int SPECIFIC_567_HANDLER=1;
	public static final int SPECIFIC_4656_HANDLER=2;
	public static final int DELETE_2K3_HANDLER=3;
	public static final int DELETE_2K8_HANDLER=4;
	public static final int MOVE_2K8_HANDLER=5;
	public static final int MOVE_RENAME_NETAPP_HANDLER=6;
	public static final int CREATION_HANDLER=7;
	public static final int MOVE_2K3_HANDLER=8;
	public static final int MOVE_RENAME_EMC_HANDLER=9;
	public static final int RENAME_DELETE_MOVE_HITACHI_HANDLER=10;
}
