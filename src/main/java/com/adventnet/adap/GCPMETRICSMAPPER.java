/*
 * Names the GCPMetricsMapper table and its three columns, UNIQUE_ID, METRICS_ID and PROJECT_ID, at
 * indexes 1 to 3, as compile-time constants.
 */
package com.adventnet.adap;

public final class GCPMETRICSMAPPER
  {
    private GCPMETRICSMAPPER(){}
    public static final String TABLE="GCPMetricsMapper";
    public static final String UNIQUE_ID="UNIQUE_ID";
    public static final int UNIQUE_ID_IDX=1;
    public static final String METRICS_ID="METRICS_ID";
    public static final int METRICS_ID_IDX=2;
    public static final String PROJECT_ID="PROJECT_ID";
    public static final int PROJECT_ID_IDX=3;
  }
