/*
 * Maps scope and role actions to method name strings, with CLASS_NAME holding the matching fully
 * qualified class name string.
 */
package com.me.dc.integration.mdm.mdmactions;

	public enum RBDAAction {
		ADD_OR_UPDATE_SCOPE("addOrUpdateModernMgmtScope"),
		REMOVE_SCOPE("removeModernMgmtDevice"),
		ADD_ALLDEVICE_TO_TECH("addAllManagedMobileDeviceGrouptoUsers");

		private String methodName;

		public static final String CLASS_NAME = "com.me.mdm.uem.RBDAActionListenerImpl";

		RBDAAction(String methodName) {
			this.methodName = methodName;
		}

		public String getMethodName() {
			return methodName;
		}
	}
