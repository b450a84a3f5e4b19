/*
 * Names the GCPVMInstanceInfo table and its twenty-six columns, each as a String name constant and
 * an int position constant that starts at 1 and rises by one in declaration order. The class is
 * final with a private constructor, so other classes cannot instantiate or extend it and all
 * access is static. Because every member is a compile-time constant, the compiler inlines the
 * values into the classes that read them, so a renumbering reaches those classes only when they
 * are recompiled.
 */
package com.adventnet.adap;

public final class GCPVMINSTANCEINFO {

    private GCPVMINSTANCEINFO() {
    }

    public static final String TABLE = "GCPVMInstanceInfo";

    public static final String UNIQUE_ID = "UNIQUE_ID";
    public static final int UNIQUE_ID_IDX = 1;

    public static final String RESOURCE_NAME = "RESOURCE_NAME";
    public static final int RESOURCE_NAME_IDX = 2;

    public static final String MACHINE_TYPE = "MACHINE_TYPE";
    public static final int MACHINE_TYPE_IDX = 3;

    public static final String PROJECT_ID = "PROJECT_ID";
    public static final int PROJECT_ID_IDX = 4;

    public static final String STATUS = "STATUS";
    public static final int STATUS_IDX = 5;

    public static final String ZONE_NAME = "ZONE_NAME";
    public static final int ZONE_NAME_IDX = 6;

    public static final String REGION_NAME = "REGION_NAME";
    public static final int REGION_NAME_IDX = 7;

    public static final String IP_FORWARD = "IP_FORWARD";
    public static final int IP_FORWARD_IDX = 8;

    public static final String PREEMPTIBLE = "PREEMPTIBLE";
    public static final int PREEMPTIBLE_IDX = 9;

    public static final String AUTOMATIC_RESTART = "AUTOMATIC_RESTART";
    public static final int AUTOMATIC_RESTART_IDX = 10;

    public static final String SERVICE_ACCOUNT_EMAIL = "SERVICE_ACCOUNT_EMAIL";
    public static final int SERVICE_ACCOUNT_EMAIL_IDX = 11;

    public static final String SERVICE_ACCOUNT_SCOPE = "SERVICE_ACCOUNT_SCOPE";
    public static final int SERVICE_ACCOUNT_SCOPE_IDX = 12;

    /**
     * INSTANCE_ID and RESOURCE_ID are separate columns, at 13 and 14, so neither index can stand
     * in for the other.
     */
    public static final String INSTANCE_ID = "INSTANCE_ID";
    public static final int INSTANCE_ID_IDX = 13;

    public static final String RESOURCE_ID = "RESOURCE_ID";
    public static final int RESOURCE_ID_IDX = 14;

    public static final String TIME_CREATED = "TIME_CREATED";
    public static final int TIME_CREATED_IDX = 15;

    public static final String SI_ENABLE_VTPM = "SI_ENABLE_VTPM";
    public static final int SI_ENABLE_VTPM_IDX = 16;

    public static final String SI_ENABLE_INTEGRITY_MONITORING = "SI_ENABLE_INTEGRITY_MONITORING";
    public static final int SI_ENABLE_INTEGRITY_MONITORING_IDX = 17;

    /**
     * From here the pairs run without blank lines between them, but the numbering still continues
     * one by one from 18 to 26.
     */
    public static final String FINGER_PRINT = "FINGER_PRINT";
    public static final int FINGER_PRINT_IDX = 18;
    public static final String START_RESTRICTED = "START_RESTRICTED";
    public static final int START_RESTRICTED_IDX = 19;
    public static final String DELETION_PROTECTION = "DELETION_PROTECTION";
    public static final int DELETION_PROTECTION_IDX = 20;
    public static final String CONFIDENTIAL_COMPUTE = "CONFIDENTIAL_COMPUTE";
    public static final int CONFIDENTIAL_COMPUTE_IDX = 21;
    public static final String BOOT_STATUS = "BOOT_STATUS";
    public static final int BOOT_STATUS_IDX = 22;
    public static final String KEY_REVOCATIONACTION_TYPE = "KEY_REVOCATIONACTION_TYPE";
    public static final int KEY_REVOCATIONACTION_TYPE_IDX = 23;
    public static final String ONHOST_MAINTANANCE = "ONHOST_MAINTANANCE";
    public static final int ONHOST_MAINTANANCE_IDX = 24;
    public static final String INSTANCE_LABELS = "INSTANCE_LABELS";
    public static final int INSTANCE_LABELS_IDX = 25;
    /**
     * JSON_DATA is last at 26, which is also the column count; a column added after it would take
     * 27.
     */
    public static final String JSON_DATA = "JSON_DATA";
    public static final int JSON_DATA_IDX = 26;
   }
