/*
 * Maps feature-parameter actions to method name strings, with CLASS_NAME holding the matching
 * fully qualified class name string.
 */
package com.me.dc.integration.mdm.mdmactions;

public enum FeatureParamAction {
    ADD_OR_UPDATE_FEATURE_PARAM("updateMDMFeatureParameter"),
    IS_FEATURE_ENABLED("isFeatureEnabled");

    private String methodName;
    public static final String CLASS_NAME = "com.me.mdm.uem.MDMFeatureParamActionListenerImpl";
    FeatureParamAction(String methodName) {
        this.methodName = methodName;
    }

    public String getMethodName() {
        return methodName;
    }
}
