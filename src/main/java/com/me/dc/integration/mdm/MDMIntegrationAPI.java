package com.me.dc.integration.mdm;

import org.json.simple.JSONArray;

/**
 * *MDM integration APIs.
 *
 */

public interface MDMIntegrationAPI {

	/**
	 * *API to get the managed device list in mdm
	 *
	 * @param customerId Id of customer segmented
	 * @param loginId Id of customer logged in user
	 * @param device_category Category of device eg: macos or agent
	 * @param limit Upper limit for the list of records to be fetched
	 * @param offset offset of the first record to be fetched
	 * @return list of managed device list
	 */
	JSONArray getManagedDeviceList(Long customerId, Long loginId, String device_category, int limit, int offset);

	/**
	 * *Get Enabled Notification Services in ME MDM Notification
     *
	 * @param notificationService MDM Notification Service Type
	 * @param customerId Customer Id
	 */
	int getNotificaitonServiceType(int notificationService, Long customerId);

	/**
	 * Takes no arguments, so unlike the methods above it has no customer or login id to choose a
	 * result by.
	 */
	String getMDMServiceURL();
}
