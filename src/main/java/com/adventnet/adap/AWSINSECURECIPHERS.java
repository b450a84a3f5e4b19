/*
 * Names the AwsInsecureCiphers table and its three columns, each a name string paired with a
 * 1-based position index that follows declaration order.
 */
package com.adventnet.adap;

public final class AWSINSECURECIPHERS
{
    /**
     * Private constructor keeps this constant holder from being instantiated.
     */
    private AWSINSECURECIPHERS(){}
    /**
    *TABLE name: AwsInsecureCiphers
    *
    **/
    public static final String TABLE="AwsInsecureCiphers" ;

    public static final String UNIQUE_ID="UNIQUE_ID";
    public static final int UNIQUE_ID_IDX = 1 ;

    /**
    *column name :ATTRIBUTE_NAME
    **/
    public static final String ATTRIBUTE_NAME="ATTRIBUTE_NAME";
    public static final int ATTRIBUTE_NAME_IDX = 2 ;

    /**
    *column name :ATTRIBUTE_VALUE
    **/
    public static final String ATTRIBUTE_VALUE="ATTRIBUTE_VALUE";
    public static final int ATTRIBUTE_VALUE_IDX = 3 ;

}
