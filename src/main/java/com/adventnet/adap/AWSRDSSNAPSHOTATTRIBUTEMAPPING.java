/*
 * Names the three-column AwsRDSSnapshotAttributeMapping table: UNIQUE_ID at 1, then
 * ATTRIBUTE_GEN_ID and SNAPSHOT_GEN_ID at 2 and 3, each a String equal to its constant's name.
 */
package com.adventnet.adap;

public final class AWSRDSSNAPSHOTATTRIBUTEMAPPING {

  private AWSRDSSNAPSHOTATTRIBUTEMAPPING() {}

  public static final String TABLE = "AwsRDSSnapshotAttributeMapping";
  public static final String UNIQUE_ID = "UNIQUE_ID";
  public static final int UNIQUE_ID_IDX = 1;
  public static final String ATTRIBUTE_GEN_ID = "ATTRIBUTE_GEN_ID";
  public static final int ATTRIBUTE_GEN_ID_IDX = 2;
  public static final String SNAPSHOT_GEN_ID = "SNAPSHOT_GEN_ID";
  public static final int SNAPSHOT_GEN_ID_IDX = 3;
}
