/*
 * Maps OS update actions to method name strings, with CLASS_NAME holding the class name string.
 */
package com.me.dc.integration.mdm.mdmactions;

public enum PatchOsAction {
    IS_ABM_CONFIGURED("isAbmConfigured"),
    ADD_SCHEDULE_OS_UPDATE("scheduleOsUpdateForDevice"),
    ADD_OS_UPDATE_STATUS("getOsUpdateStatusForDevice");

    /**
     * Declared final, so each constant's method name is fixed once it is built.
     */
    private final String methodName;
    public static final String CLASS_NAME = "com.me.mdm.uem.PatchOsActionListenerImpl";

    PatchOsAction(String methodName) {
        this.methodName = methodName;
    }

    public String getMethodName() {
        return methodName;
    }
}
