/*
 * Holds the GCPMetricsInfo table name and thirteen column names, each paired with its position
 * counted from 1 in listing order; all values are compile-time constants inlined into the code
 * that reads them.
 */
package com.adventnet.adap;

public final class GCPMETRICSINFO
  {
    private GCPMETRICSINFO(){}
    public static final String TABLE="GCPMetricsInfo";
    public static final String UNIQUE_ID="UNIQUE_ID";
    public static final int UNIQUE_ID_IDX=1;
    public static final String PROJECT_ID="PROJECT_ID";
    public static final int PROJECT_ID_IDX=2;
    public static final String RESOURCE_ID="RESOURCE_ID";
    public static final int RESOURCE_ID_IDX=3;
    public static final String RESOURCE_NAME="RESOURCE_NAME";
    public static final int RESOURCE_NAME_IDX=4;
    /**
     * The column is named REGION here, not REGION_NAME as in the load balancer classes, so the
     * string must come from this class.
     */
    public static final String REGION="REGION";
    public static final int REGION_IDX=5;
    public static final String METRIC_KIND="METRIC_KIND";
    public static final int METRIC_KIND_IDX=6;
    public static final String DISABLED="DISABLED";
    public static final int DISABLED_IDX=7;
    public static final String VALUE_TYPE="VALUE_TYPE";
    public static final int VALUE_TYPE_IDX=8;
    public static final String METRIC_UNIT="METRIC_UNIT";
    public static final int METRIC_UNIT_IDX=9;
    public static final String METRIC_TYPE="METRIC_TYPE";
    public static final int METRIC_TYPE_IDX=10;
    public static final String METRIC_FILTER="METRIC_FILTER";
    public static final int METRIC_FILTER_IDX=11;
    public static final String VALUE_EXTRACTOR="VALUE_EXTRACTOR";
    public static final int VALUE_EXTRACTOR_IDX=12;
    /**
     * JSON_DATA is the last column at 13; a column appended after it would take 14, while
     * renumbering existing indexes changes positions that compiled callers still hold.
     */
    public static final String JSON_DATA="JSON_DATA";
    public static final int JSON_DATA_IDX=13;
  }
