/*
 * Holds the AwsEventSource table name and its three column names, each paired with an int index
 * numbered from 1 in declaration order.
 */
package com.adventnet.adap;

public final class AWSEVENTSOURCE
{
    private AWSEVENTSOURCE(){}
    public static final String TABLE = "AwsEventSource";

    public static final String SOURCE_ID = "SOURCE_ID";

    public static final int SOURCE_ID_IDX = 1;

    public static final String SOURCE_URL = "SOURCE_URL";

    public static final int SOURCE_URL_IDX = 2;

    public static final String SERVICE_ID = "SERVICE_ID";

    public static final int SERVICE_ID_IDX = 3;

}
