/*
 * Holds the names for the GcpLoadBalancerBackendService table: a TABLE constant plus one String
 * per column, each paired with an _IDX int giving that column's position counted from 1 in listing
 * order, from UNIQUE_ID at 1 to PORT at 21. Every column string equals its field name. All members
 * are static final compile-time constants, so javac copies them into each caller, and a changed
 * value or renumbered index reaches a caller only after that caller is recompiled.
 */
package com.adventnet.adap;

public final class GCPLOADBALANCERBACKENDSERVICE
  {
    /**
     * With the only constructor private and the class final, no instance or subclass can exist, so
     * the members are read only through the class name.
     */
    private GCPLOADBALANCERBACKENDSERVICE(){}
    public static final String TABLE="GcpLoadBalancerBackendService";
    public static final String UNIQUE_ID="UNIQUE_ID";
    public static final int UNIQUE_ID_IDX=1;
    public static final String RESOURCE_NAME="RESOURCE_NAME";
    public static final int RESOURCE_NAME_IDX=2;
    public static final String FINGERPRINT="FINGERPRINT";
    public static final int FINGERPRINT_IDX=3;
    public static final String PROJECT_ID="PROJECT_ID";
    public static final int PROJECT_ID_IDX=4;
    public static final String REGION_NAME="REGION_NAME";
    public static final int REGION_NAME_IDX=5;
    public static final String RESOURCE_ID="RESOURCE_ID";
    public static final int RESOURCE_ID_IDX=6;
    public static final String SELF_LINK="SELF_LINK";
    public static final int SELF_LINK_IDX=7;
    public static final String CREATION_TIME="CREATION_TIME";
    public static final int CREATION_TIME_IDX=8;
    public static final String LOAD_BALANCER_NAME="LOAD_BALANCER_NAME";
    public static final int LOAD_BALANCER_NAME_IDX=9;
    public static final String HEALTH_CHECKS="HEALTH_CHECKS";
    public static final int HEALTH_CHECKS_IDX=10;
    public static final String LOGCONFIG_ENABLE="LOGCONFIG_ENABLE";
    public static final int LOGCONFIG_ENABLE_IDX=11;
    public static final String SESSION_AFFINITY="SESSION_AFFINITY";
    public static final int SESSION_AFFINITY_IDX=12;
    public static final String AFFINITY_COOKIE_TTL_SEC="AFFINITY_COOKIE_TTL_SEC";
    public static final int AFFINITY_COOKIE_TTL_SEC_IDX=13;
    /**
     * PORT_NAME at 14 and PORT at 21 are separate columns with separate indexes, so one cannot
     * stand in for the other when reading by position.
     */
    public static final String PORT_NAME="PORT_NAME";
    public static final int PORT_NAME_IDX=14;
    public static final String BACKENDS="BACKENDS";
    public static final int BACKENDS_IDX=15;
    public static final String TIMEOUT_SEC="TIMEOUT_SEC";
    public static final int TIMEOUT_SEC_IDX=16;
    public static final String LOCALITY_LB_POLICY="LOCALITY_LB_POLICY";
    public static final int LOCALITY_LB_POLICY_IDX=17;
    public static final String PROTOCOL="PROTOCOL";
    public static final int PROTOCOL_IDX=18;
    public static final String ENABLE_CDN="ENABLE_CDN";
    public static final int ENABLE_CDN_IDX=19;
    public static final String SECURITY_POLICY="SECURITY_POLICY";
    public static final int SECURITY_POLICY_IDX=20;
    public static final String PORT="PORT";
    public static final int PORT_IDX=21;
  }
