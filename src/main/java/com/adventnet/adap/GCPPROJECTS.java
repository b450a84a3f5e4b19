/*
 * Holds the GCPProjects table name and fourteen column names with positions 1 to 14 in listing
 * order; like the other classes here, it is a non-instantiable holder of compile-time constants,
 * so callers must be recompiled to see a change.
 */
package com.adventnet.adap;

public final class GCPPROJECTS
  {
    private GCPPROJECTS(){}
    public static final String TABLE="GCPProjects";
    public static final String UNIQUE_ID="UNIQUE_ID";
    public static final int UNIQUE_ID_IDX=1;
    public static final String RESOURCE_ID="RESOURCE_ID";
    public static final int RESOURCE_ID_IDX=2;
    public static final String RESOURCE_NAME="RESOURCE_NAME";
    public static final int RESOURCE_NAME_IDX=3;
    public static final String REGION="REGION";
    public static final int REGION_IDX=4;
    /**
     * PROJECT_ID at 5 is a separate column from RESOURCE_ID at 2, and its index differs from
     * PROJECT_ID elsewhere, such as 4 in GCPLOADBALANCERBACKENDSERVICE.
     */
    public static final String PROJECT_ID="PROJECT_ID";
    public static final int PROJECT_ID_IDX=5;
    public static final String STATE="STATE";
    public static final int STATE_IDX=6;
    public static final String CREATION_TIME="CREATION_TIME";
    public static final int CREATION_TIME_IDX=7;
    /**
     * DEFAULT_SERVICEACCOUNT has no underscore between its last two words, while SERVICE_ACCOUNT
     * at 10 does; they are separate columns.
     */
    public static final String DEFAULT_SERVICEACCOUNT="DEFAULT_SERVICEACCOUNT";
    public static final int DEFAULT_SERVICEACCOUNT_IDX=8;
    public static final String ORGANIZATION_ID="ORGANIZATION_ID";
    public static final int ORGANIZATION_ID_IDX=9;
    public static final String SERVICE_ACCOUNT="SERVICE_ACCOUNT";
    public static final int SERVICE_ACCOUNT_IDX=10;
    public static final String XPN_PROJECTS_STATUS="XPN_PROJECTS_STATUS";
    public static final int XPN_PROJECTS_STATUS_IDX=11;
    public static final String DEFAULT_NETWORK_TIER="DEFAULT_NETWORK_TIER";
    public static final int DEFAULT_NETWORK_TIER_IDX=12;
    public static final String VM_DNS_SETTING="VM_DNS_SETTING";
    public static final int VM_DNS_SETTING_IDX=13;
    public static final String JSON_DATA="JSON_DATA";
    public static final int JSON_DATA_IDX=14;
  }
