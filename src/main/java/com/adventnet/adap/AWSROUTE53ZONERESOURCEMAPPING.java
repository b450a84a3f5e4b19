/*
 * Names the three-column AwsRoute53ZoneResourceMapping table, with UNIQUE_ID at 1, GEN_ID at 2 and
 * ZONE_ID at 3, each a String equal to its constant's name.
 */
package com.adventnet.adap;

public final class AWSROUTE53ZONERESOURCEMAPPING {

  private AWSROUTE53ZONERESOURCEMAPPING() {}

  public static final String TABLE = "AwsRoute53ZoneResourceMapping";
  public static final String UNIQUE_ID = "UNIQUE_ID";
  public static final int UNIQUE_ID_IDX = 1;
  public static final String GEN_ID = "GEN_ID";
  public static final int GEN_ID_IDX = 2;
  public static final String ZONE_ID = "ZONE_ID";
  public static final int ZONE_ID_IDX = 3;
}
