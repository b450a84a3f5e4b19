/*
 * Names the GcpLoadBalancerBackendServiceMapper table and its three columns, UNIQUE_ID,
 * RESOURCE_NAME and URL_MAP, at indexes 1 to 3; the column set matches
 * GCPLOADBALANCERTARGETPROXYMAPPER, so only TABLE tells the two apart.
 */
package com.adventnet.adap;

public final class GCPLOADBALANCERBACKENDSERVICEMAPPER
  {
    private GCPLOADBALANCERBACKENDSERVICEMAPPER(){}
    public static final String TABLE="GcpLoadBalancerBackendServiceMapper";
    public static final String UNIQUE_ID="UNIQUE_ID";
    public static final int UNIQUE_ID_IDX=1;
    public static final String RESOURCE_NAME="RESOURCE_NAME";
    public static final int RESOURCE_NAME_IDX=2;
    public static final String URL_MAP="URL_MAP";
    public static final int URL_MAP_IDX=3;
  }
