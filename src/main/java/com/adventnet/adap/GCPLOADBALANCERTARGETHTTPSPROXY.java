/*
 * Holds the GcpLoadBalancerTargetHttpsProxy table name and its fourteen column names, each with an
 * _IDX position counted from 1 in listing order. The values are compile-time constants copied into
 * callers, so callers must be recompiled after any change here.
 */
package com.adventnet.adap;

public final class GCPLOADBALANCERTARGETHTTPSPROXY
  {
    private GCPLOADBALANCERTARGETHTTPSPROXY(){}
    public static final String TABLE="GcpLoadBalancerTargetHttpsProxy";
    public static final String UNIQUE_ID="UNIQUE_ID";
    public static final int UNIQUE_ID_IDX=1;
    /**
     * ACCOUNT_UID and TIME_MODIFIED take 2 and 3, so shared columns such as RESOURCE_NAME, at 4
     * here but 2 in GCPLOADBALANCERBACKENDSERVICE, carry different indexes in the two classes.
     */
    public static final String ACCOUNT_UID="ACCOUNT_UID";
    public static final int ACCOUNT_UID_IDX=2;
    public static final String TIME_MODIFIED="TIME_MODIFIED";
    public static final int TIME_MODIFIED_IDX=3;
    public static final String RESOURCE_NAME="RESOURCE_NAME";
    public static final int RESOURCE_NAME_IDX=4;
    public static final String FINGERPRINT="FINGERPRINT";
    public static final int FINGERPRINT_IDX=5;
    public static final String REGION_NAME="REGION_NAME";
    public static final int REGION_NAME_IDX=6;
    public static final String RESOURCE_ID="RESOURCE_ID";
    public static final int RESOURCE_ID_IDX=7;
    public static final String PROJECT_ID="PROJECT_ID";
    public static final int PROJECT_ID_IDX=8;
    public static final String SELF_LINK="SELF_LINK";
    public static final int SELF_LINK_IDX=9;
    public static final String CREATION_TIME="CREATION_TIME";
    public static final int CREATION_TIME_IDX=10;
    public static final String SSL_CERTIFICATE="SSL_CERTIFICATE";
    public static final int SSL_CERTIFICATE_IDX=11;
    public static final String SSL_POLICY="SSL_POLICY";
    public static final int SSL_POLICY_IDX=12;
    /**
     * The string is URLMAP with no underscore, unlike URL_MAP in the mapper classes, so the two do
     * not match as column names.
     */
    public static final String URLMAP="URLMAP";
    public static final int URLMAP_IDX=13;
    public static final String QUIC_OVERRIDE="QUIC_OVERRIDE";
    public static final int QUIC_OVERRIDE_IDX=14;
  }
