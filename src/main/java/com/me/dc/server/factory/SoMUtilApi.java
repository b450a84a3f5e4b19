/*
 * Contract for resetting AD reports, looking up an OS platform by column ID and filling custom
 * column values.
 */
package com.me.dc.server.factory;

public interface SoMUtilApi {
	
	void resetADReports();
	
	String getOSPlatform(Long columnID);

	void populateCustomColumnValue(Long customerID);

}
