/*
 * Holds the fixed name strings for the GCPDNSPolicies table: the TABLE name and eight field names,
 * each paired with an _IDX int counting from 1. Unlike several sibling tables, RESOURCE_ID comes
 * second here and RESOURCE_NAME fifth, so positions cannot be assumed from other tables.
 */
package com.adventnet.adap;

public final class GCPDNSPOLICIES
{
    private GCPDNSPOLICIES()
    {
    }

    /**
     * Letter case in this TABLE value differs from the class name, so use the constant rather than
     * the class name.
     */
    public static final String TABLE ="GCPDNSPolicies";
    public static final String UNIQUE_ID = "UNIQUE_ID";
    public static final int UNIQUE_ID_IDX = 1;
    public static final String RESOURCE_ID = "RESOURCE_ID";
    public static final int RESOURCE_ID_IDX = 2;
    public static final String PROJECT_ID = "PROJECT_ID";
    public static final int PROJECT_ID_IDX = 3;
    public static final String LOGGING_ENABLED = "LOGGING_ENABLED";
    public static final int LOGGING_ENABLED_IDX = 4;
    public static final String RESOURCE_NAME = "RESOURCE_NAME";
    public static final int RESOURCE_NAME_IDX = 5;
    public static final String VPC_NETWORKS = "VPC_NETWORKS";
    public static final int VPC_NETWORKS_IDX = 6;
    public static final String REGION_NAME = "REGION_NAME";
    public static final int REGION_NAME_IDX = 7;
    public static final String INBOUND_FORWARDING = "INBOUND_FORWARDING";
    public static final int INBOUND_FORWARDING_IDX = 8;
}
