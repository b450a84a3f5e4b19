package com.adventnet.adap;

/**
 * There is no UNIQUE_ID column. EVENT_ID is at 1, EVENT_NAME at 2 and SOURCE_ID at 3.
 */
public final class AWSEVENTNAME
{
    /**
     * Private, so the class is never instantiated; it holds only constants.
     */
    private AWSEVENTNAME()
    {
    }

    /**TABLE name for AwsEventName */
    public static final String TABLE = "AwsEventName";
    /**Field name for EVENT_ID */
    public static final String EVENT_ID = "EVENT_ID";
    /**Field index for EVENT_ID */
    public static final int EVENT_ID_IDX = 1;
    /**Field name for EVENT_NAME */
    public static final String EVENT_NAME = "EVENT_NAME";
    /**Field index for EVENT_NAME */
    public static final int EVENT_NAME_IDX = 2;
    /**Field name for SOURCE_ID */
    public static final String SOURCE_ID = "SOURCE_ID";
    /**Field index for SOURCE_ID */
    public static final int SOURCE_ID_IDX = 3;
}
