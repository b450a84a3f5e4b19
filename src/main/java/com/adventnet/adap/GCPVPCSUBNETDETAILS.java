package com.adventnet.adap;

/**
 * Constants for the GCPVPCSubnetDetails table, with positions 1 to 26 and no gaps. Column names
 * shared with other tables sit at different positions here. PROJECT_ID is 24 here but 2 in
 * GCPVPCPEERINGINFO, and RESOURCE_ID is 6 here but 3 there. An index constant must therefore
 * always come from the class of the table being read. All values are compile-time constants
 * inlined into callers, so renumbering needs those callers recompiled.
 */
public final class GCPVPCSUBNETDETAILS
{
    /**
     * Private so the class is never instantiated; it only carries static constants.
     */
    private GCPVPCSUBNETDETAILS()
    {
    }

    /**
     * The table name keeps its mixed case and differs from the upper-case class name.
     */
    public static final String TABLE = "GCPVPCSubnetDetails";

    /**         column name          */
    public static final String UNIQUE_ID = "UNIQUE_ID";

    /**        index position of column UNIQUE_ID       */
    public static final int UNIQUE_ID_IDX = 1;

    /**         column name          */
    public static final String SUBNET_ID = "SUBNET_ID";

    /**        index position of column SUBNET_ID       */
    public static final int SUBNET_ID_IDX = 2;

    /**         column name          */
    public static final String TIME_CREATED = "TIME_CREATED";

    /**        index position of column TIME_CREATED       */
    public static final int TIME_CREATED_IDX = 3;

    /**         column name          */
    public static final String RESOURCE_NAME = "RESOURCE_NAME";

    /**        index position of column RESOURCE_NAME       */
    public static final int RESOURCE_NAME_IDX = 4;

    /**         column name          */
    public static final String VPC_LINK = "VPC_LINK";

    /**        index position of column VPC_LINK       */
    public static final int VPC_LINK_IDX = 5;

    /**         column name          */
    public static final String RESOURCE_ID = "RESOURCE_ID";

    /**        index position of column RESOURCE_ID       */
    public static final int RESOURCE_ID_IDX = 6;

    /**         column name          */
    public static final String IP_CIDR = "IP_CIDR";

    /**        index position of column IP_CIDR       */
    public static final int IP_CIDR_IDX = 7;

    /**         column name          */
    public static final String SIP_RANGE = "SIP_RANGE";

    /**        index position of column SIP_RANGE       */
    public static final int SIP_RANGE_IDX = 8;

    /**         column name          */
    public static final String SIP_CIDR = "SIP_CIDR";

    /**        index position of column SIP_CIDR       */
    public static final int SIP_CIDR_IDX = 9;

    /**         column name          */
    public static final String EXTERNAL_IPV6_PREFIX = "EXTERNAL_IPV6_PREFIX";

    /**        index position of column EXTERNAL_IPV6_PREFIX       */
    public static final int EXTERNAL_IPV6_PREFIX_IDX = 10;

    /**         column name          */
    public static final String INTERNAL_IPV6_PREFIX = "INTERNAL_IPV6_PREFIX";

    /**        index position of column INTERNAL_IPV6_PREFIX       */
    public static final int INTERNAL_IPV6_PREFIX_IDX = 11;

    /**         column name          */
    public static final String IPV6_ACCESSTYPE = "IPV6_ACCESSTYPE";

    /**        index position of column IPV6_ACCESSTYPE       */
    public static final int IPV6_ACCESSTYPE_IDX = 12;

    /**         column name          */
    public static final String ROLE = "ROLE";

    /**        index position of column ROLE       */
    public static final int ROLE_IDX = 13;

    /**         column name          */
    public static final String STATE = "STATE";

    /**        index position of column STATE       */
    public static final int STATE_IDX = 14;

    /**         column name          */
    public static final String IS_FLOWLOG_ENABLED = "IS_FLOWLOG_ENABLED";

    /**        index position of column IS_FLOWLOG_ENABLED       */
    public static final int IS_FLOWLOG_ENABLED_IDX = 15;

    /**         column name          */
    public static final String GATEWAY_ADDRESS = "GATEWAY_ADDRESS";

    /**        index position of column GATEWAY_ADDRESS       */
    public static final int GATEWAY_ADDRESS_IDX = 16;

    /**         column name          */
    public static final String REGION_NAME = "REGION_NAME";

    /**        index position of column REGION_NAME       */
    public static final int REGION_NAME_IDX = 17;

    /**         column name          */
    public static final String PRIVATE_GOOGLE_ACCESS = "PRIVATE_GOOGLE_ACCESS";

    /**        index position of column PRIVATE_GOOGLE_ACCESS       */
    public static final int PRIVATE_GOOGLE_ACCESS_IDX = 18;

    /**         column name          */
    public static final String FINGER_PRINT = "FINGER_PRINT";

    /**        index position of column FINGER_PRINT       */
    public static final int FINGER_PRINT_IDX = 19;

    /**         column name          */
    public static final String PRIVATE_IPV6_ACCESS = "PRIVATE_IPV6_ACCESS";

    /**        index position of column PRIVATE_IPV6_ACCESS       */
    public static final int PRIVATE_IPV6_ACCESS_IDX = 20;

    /**         column name          */
    public static final String PURPOSE = "PURPOSE";

    /**        index position of column PURPOSE       */
    public static final int PURPOSE_IDX = 21;

    /**         column name          */
    public static final String STACK_TYPE = "STACK_TYPE";

    /**        index position of column STACK_TYPE       */
    public static final int STACK_TYPE_IDX = 22;

    /**         column name          */
    public static final String LOGINFO = "LOGINFO";

    /**        index position of column LOGINFO       */
    public static final int LOGINFO_IDX = 23;

    /**         column name          */
    public static final String PROJECT_ID = "PROJECT_ID";

    /**        index position of column PROJECT_ID       */
    public static final int PROJECT_ID_IDX = 24;

    /**         column name          */
    public static final String LOG_ENABLED = "LOG_ENABLED";

    /**        index position of column LOG_ENABLED       */
    public static final int LOG_ENABLED_IDX = 25;

    /**         column name          */
    public static final String LOG_FLOW_SAMPLING = "LOG_FLOW_SAMPLING";

    /**        index position of column LOG_FLOW_SAMPLING       */
    public static final int LOG_FLOW_SAMPLING_IDX = 26;
}
