/*
 * Declares the table name AzureFlowLogNetworkWatcherMapping and its three columns. Each column
 * name string is paired with an int index from 1 to 3 in declaration order.
 */
package com.adventnet.adap;

public final class AZUREFLOWLOGNETWORKWATCHERMAPPING
{
  private AZUREFLOWLOGNETWORKWATCHERMAPPING()
  {
  }

  public static final String TABLE = "AzureFlowLogNetworkWatcherMapping";

  public static final String UNIQUE_ID = "UNIQUE_ID";
  public static final int UNIQUE_ID_IDX = 1;

  public static final String FLOW_LOGS_ID = "FLOW_LOGS_ID";
  public static final int FLOW_LOGS_ID_IDX = 2;

  public static final String NETWORK_WATCHER_ID = "NETWORK_WATCHER_ID";
  public static final int NETWORK_WATCHER_ID_IDX = 3;

}
