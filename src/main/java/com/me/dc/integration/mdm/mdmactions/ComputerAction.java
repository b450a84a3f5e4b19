/*
 * Names the methods a listener class handles for computer actions: each constant carries one
 * method name string, and CLASS_NAME holds a fully qualified class name string for the same group.
 * The enum only stores these strings; nothing in it resolves or calls them.
 */
package com.me.dc.integration.mdm.mdmactions;

public enum ComputerAction {
	 ADD_OR_UPDATE_DEVICE_STAGED("addOrUpdateDeviceStagedForModernMgmt"),
	 DEPROVISION_DEVICE("deprovisionDevice"),
	 DELETE_DEVICE_STAGED("deleteDeviceStagedForModernMgmt"),
	 ADD_OR_UPDATE_STATUS("addOrUpdateStatus"),
	 GET_PRE_REQUISTSIS("getPreRequisites"),
	 UPDATE_DEVICE_HISTORY("updateDeviceHistoryTable"),
	 GET_DEVICE_DETAILS_FOR_BILLING("getDeviceDetailsForBilling"),
	 /**
	  * The stored string, not the constant name, is what getMethodName returns, and here the two
	  * differ.
	  */
	 GET_DEVICE_COUNT_FOR_BILLING("getNoOfDevicesConsumedBetweenMillis"),
	 GET_MAC_MOBILE_CONFIG("getMacMobileConfig"),
	 ADD_UPDATE_UEM_AGENT_DETAILS("addOrUpdateUEMAgentDetails"),
	 GET_MODERN_COMPUTER_DETAILS("getModernComputerDetails"),
	 GET_MODERN_COMPUTER_DEVICE_ID_FOR_UDID("getManagedDeviceDetailsForUdid"),
	 /**
	  * The trailing comma and semicolon close the constant list, so new constants go above this
	  * line.
	  */
	 ;
	 private String methodName;
	 public static final String CLASS_NAME = "com.me.mdm.uem.ComputerActionListenerImpl";
	 
	 ComputerAction(String methodName) {
	        this.methodName = methodName;
	 }

    public String getMethodName() {
        return methodName;
    }
}
