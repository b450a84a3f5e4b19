/*
 * Holds one license action and its method name string, with CLASS_NAME naming the class string.
 */
package com.me.dc.integration.mdm.mdmactions;

public enum LicenseAction {
    GET_USAGE_DETAILS("getMDMUsageDetails");
    private String methodName;
    public static final String CLASS_NAME = "com.me.mdm.uem.LicenseActionListenerImpl";

    LicenseAction(String methodName) {
        this.methodName = methodName;
    }

    public String getMethodName() {
        return methodName;
    }
}
