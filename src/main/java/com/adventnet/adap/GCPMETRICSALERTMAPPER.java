/*
 * Names the GCPMetricsAlertMapper table and its three columns at indexes 1 to 3; METRICS_ID has
 * the same string as in GCPMETRICSMAPPER but sits at 3 here rather than 2.
 */
package com.adventnet.adap;

public final class GCPMETRICSALERTMAPPER
  {
    private GCPMETRICSALERTMAPPER(){}
    public static final String TABLE="GCPMetricsAlertMapper";
    public static final String UNIQUE_ID="UNIQUE_ID";
    public static final int UNIQUE_ID_IDX=1;
    public static final String ALERT_ID="ALERT_ID";
    public static final int ALERT_ID_IDX=2;
    public static final String METRICS_ID="METRICS_ID";
    public static final int METRICS_ID_IDX=3;
  }
