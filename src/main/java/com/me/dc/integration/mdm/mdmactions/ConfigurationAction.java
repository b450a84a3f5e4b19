/*
 * Pairs each configuration action with a method name string and keeps one fully qualified class
 * name string in CLASS_NAME. The enum holds the strings only and calls nothing.
 */
package com.me.dc.integration.mdm.mdmactions;

public enum ConfigurationAction {
	ASSOCIATE_MODERN_COLLECTION("associateModernCollectionToResource"),
	CREATE_MODERN_COLLECTION("createModernCollection"),
	PUBLISH_MODERN_COLLECTION("publishModernCollection"),
	MODIFY_MODERN_COLLECTION("modifyModernCollection"),
	GET_MODERN_COLLECTION_DETAILS("getModernCollectionDetails"),
	MOVE_MODERN_COLLECTION_TO_TRASH("moveCollectionToTrash"),
	GET_PROFILE_UTIL_DETAILS("getMDMProfileUtlAPIs"),
	/**
	 * The semicolon here ends the constant list, so a new constant must be added before it, after
	 * a comma.
	 */
	GET_APP_PERMISSION_ID_DRIVER("getAppPermissionIdForDriver");
	;
	
	private String methodName;
	
	public static final String CLASS_NAME = "com.me.mdm.uem.MDMConfigurationActionListenerImpl";

	ConfigurationAction(String methodName) {
		this.methodName = methodName;
	}

	public String getMethodName() {
		return methodName;
	}

}
