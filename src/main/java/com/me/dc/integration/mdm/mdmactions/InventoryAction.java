/*
 * Maps inventory actions to method name strings, with CLASS_NAME holding the matching fully
 * qualified class name string.
 */
package com.me.dc.integration.mdm.mdmactions;

public enum InventoryAction {
	INVENTORY_ACTIONS("mdmInventoryActions"),
    INITIATE_DEVICES_SCAN("initiateDevicesScan");
    private String methodName;
    public static final String CLASS_NAME = "com.me.mdm.uem.MDMInventoryActionListenerImpl";
    
    InventoryAction(String methodName) {
        this.methodName = methodName;
    }
    
    public String getMethodName(){
        return methodName;
    }
}
