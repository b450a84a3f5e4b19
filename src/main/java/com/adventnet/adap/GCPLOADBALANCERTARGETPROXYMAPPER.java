/*
 * Names the GcpLoadBalancerTargetProxyMapper table and its three columns at indexes 1 to 3, with
 * the same column strings and indexes as GCPLOADBALANCERBACKENDSERVICEMAPPER but a different TABLE
 * value.
 */
package com.adventnet.adap;

public final class GCPLOADBALANCERTARGETPROXYMAPPER
  {
    private GCPLOADBALANCERTARGETPROXYMAPPER(){}
    public static final String TABLE="GcpLoadBalancerTargetProxyMapper";
    public static final String UNIQUE_ID="UNIQUE_ID";
    public static final int UNIQUE_ID_IDX=1;
    public static final String RESOURCE_NAME="RESOURCE_NAME";
    public static final int RESOURCE_NAME_IDX=2;
    public static final String URL_MAP="URL_MAP";
    public static final int URL_MAP_IDX=3;
  }
