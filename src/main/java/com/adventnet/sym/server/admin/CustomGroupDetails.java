/*
 * Extends the framework custom-group details with constants for user and network-device group
 * types and a network-device category, plus a public request field.
 */
package com.adventnet.sym.server.admin;

import javax.servlet.http.HttpServletRequest;

public class CustomGroupDetails extends com.me.devicemanagement.framework.server.customgroup.CustomGroupDetails{
	
	public static final int CUSTOM_GROUP_TYPE_USER = 2;
	public static final int CUSTOM_GROUP_TYPE_NETWORKDEVICE = 170;
	public static final int CUSTOM_GROUP_CATEGORY_NETWORKDEVICE = 6;
	
	public HttpServletRequest request = null;
	
}
