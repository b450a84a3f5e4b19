/*
 * Names the AwsEventResourceTypeMapping table and its two columns, each as a string constant
 * paired with a one-based index constant.
 */
package com.adventnet.adap;

public final class AWSEVENTRESOURCETYPEMAPPING
{
    private  AWSEVENTRESOURCETYPEMAPPING(){}
    public static final String TABLE = "AwsEventResourceTypeMapping";

    public static final String EVENT_ID = "EVENT_ID";

    public static final int EVENT_ID_IDX = 1;

    public static final String RESOURCE_TYPE_ID = "RESOURCE_TYPE_ID";

    public static final int RESOURCE_TYPE_ID_IDX = 2;

}
