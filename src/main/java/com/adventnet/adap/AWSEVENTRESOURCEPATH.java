package com.adventnet.adap;

/**
 * Six columns. EVENT_ID sits at 2 here but is column 1 of AwsEventName. RESOURCE_TYPES is 5 and
 * RESOURCE_TYPES_CHECK 6.
 */
public final class AWSEVENTRESOURCEPATH
{
    /**
     * Private, so the class is never instantiated; it holds only constants.
     */
    private AWSEVENTRESOURCEPATH()
    {
    }

    /**TABLE name for AwsEventResourcePath */
    public static final String TABLE = "AwsEventResourcePath";
    /**Field name for UNIQUE_ID */
    public static final String UNIQUE_ID = "UNIQUE_ID";
    /**Field index for UNIQUE_ID */
    public static final int UNIQUE_ID_IDX = 1;
    /**Field name for EVENT_ID */
    public static final String EVENT_ID = "EVENT_ID";
    /**Field index for EVENT_ID */
    public static final int EVENT_ID_IDX = 2;
    /**Field name for PATH */
    public static final String PATH = "PATH";
    /**Field index for PATH */
    public static final int PATH_IDX = 3;
    /**Field name for IS_ARN */
    public static final String IS_ARN = "IS_ARN";
    /**Field index for IS_ARN */
    public static final int IS_ARN_IDX = 4;
    /**Field name for RESOURCE_TYPES */
    public static final String RESOURCE_TYPES = "RESOURCE_TYPES";
    /**Field index for RESOURCE_TYPES */
    public static final int RESOURCE_TYPES_IDX = 5;
    /**Field name for RESOURCE_TYPES_CHECK */
    public static final String RESOURCE_TYPES_CHECK = "RESOURCE_TYPES_CHECK";
    /**Field index for RESOURCE_TYPES_CHECK */
    public static final int RESOURCE_TYPES_CHECK_IDX = 6;
}
