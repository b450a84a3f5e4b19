/*
 * Names the AzureScaleSetInstance table and its twenty-four columns, each paired with an int index
 * from 1 to 24 in declaration order. There is no ACCOUNT_UID or TIME_MODIFIED column, so
 * RESOURCE_ID is at 2. Related fields are spread through the list rather than kept together, so
 * each index has to be looked up by its name.
 */
package com.adventnet.adap;

public final class AZURESCALESETINSTANCE {

    /**
     * The private constructor keeps this constants-only class from being instantiated.
     */
    private AZURESCALESETINSTANCE(){}

    public static final String TABLE = "AzureScaleSetInstance";
    public static final String UNIQUE_ID = "UNIQUE_ID";
    public static final int UNIQUE_ID_IDX=1;
    public static final String RESOURCE_ID = "RESOURCE_ID";
    public static final int RESOURCE_ID_IDX=2;
    public static final String RESOURCE_NAME = "RESOURCE_NAME";
    public static final int RESOURCE_NAME_IDX=3;
    public static final String POWER_STATUS = "POWER_STATUS";
    public static final int POWER_STATUS_IDX=4;
    public static final String OS_TYPE = "OS_TYPE";
    public static final int OS_TYPE_IDX=5;
    /**
     * The OS disk fields are split up: the managed disk id is at 6 and the VHD URI at 7, while
     * OSDISK_MANAGEDDISK_TYPE comes much later at 14 and OS_DISK_NAME at 22.
     */
    public static final String OSDISK_MANAGEDDISK_ID = "OSDISK_MANAGEDDISK_ID";
    public static final int OSDISK_MANAGEDDISK_ID_IDX=6;
    public static final String OSDISK_VHD_URI = "OSDISK_VHD_URI";
    public static final int OSDISK_VHD_URI_IDX=7;
    /**
     * Security settings take 8 to 10 (SECURITY_TYPE, SECURE_BOOT_ENABLED and VTPM_ENABLED), with
     * BOOTDIAGNOSTICS_ENABLED next at 11.
     */
    public static final String SECURITY_TYPE = "SECURITY_TYPE";
    public static final int SECURITY_TYPE_IDX=8;
    public static final String SECURE_BOOT_ENABLED = "SECURE_BOOT_ENABLED";
    public static final int SECURE_BOOT_ENABLED_IDX=9;
    public static final String VTPM_ENABLED = "VTPM_ENABLED"; 
    public static final int VTPM_ENABLED_IDX=10;
    public static final String BOOTDIAGNOSTICS_ENABLED = "BOOTDIAGNOSTICS_ENABLED";
    public static final int BOOTDIAGNOSTICS_ENABLED_IDX=11;
    /**
     * Image data is split too: VM_IMAGE_ID is at 12 but VM_IMAGE_OFFER is at 18.
     */
    public static final String VM_IMAGE_ID="VM_IMAGE_ID";
    public static final int VM_IMAGE_ID_IDX=12;
    public static final String PASSWORD_AUTH="PASSWORD_AUTH";
    public static final int PASSWORD_AUTH_IDX=13;
    public static final String OSDISK_MANAGEDDISK_TYPE = "OSDISK_MANAGEDDISK_TYPE";
    public static final int OSDISK_MANAGEDDISK_TYPE_IDX=14;
    public static final String DATADISK_MANAGEDDISK_TYPE = "DATADISK_MANAGEDDISK_TYPE";
    public static final int DATADISK_MANAGEDDISK_TYPE_IDX=15;
    public static final String VM_SIZE = "VM_SIZE";
    public static final int VM_SIZE_IDX=16;
    public static final String OS_AUTO_UPDATE = "OS_AUTO_UPDATE";
    public static final int OS_AUTO_UPDATE_IDX=17;
    public static final String VM_IMAGE_OFFER="VM_IMAGE_OFFER";
    public static final int VM_IMAGE_OFFER_IDX=18;
    /**
     * LINUX_VM_AGENT at 19 and WINDOWS_VM_AGENT at 20 are two separate columns, rather than one
     * column tied to OS_TYPE at 5.
     */
    public static final String LINUX_VM_AGENT="LINUX_VM_AGENT";
    public static final int LINUX_VM_AGENT_IDX=19;
    public static final String WINDOWS_VM_AGENT="WINDOWS_VM_AGENT";
    public static final int WINDOWS_VM_AGENT_IDX=20;
    public static final String AVAILABILITY_SET = "AVAILABILITY_SET";
    public static final int AVAILABILITY_SET_IDX=21;
    public static final String OS_DISK_NAME = "OS_DISK_NAME";
    public static final int OS_DISK_NAME_IDX=22;
    /**
     * TAGS at 23 and JSON_DATA at 24 end the list, so a new trailing column would take 25.
     */
    public static final String TAGS = "TAGS";
    public static final int TAGS_IDX=23;
    public static final String JSON_DATA = "JSON_DATA";
    public static final int JSON_DATA_IDX=24;

}
