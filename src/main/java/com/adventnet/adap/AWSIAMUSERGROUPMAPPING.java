package com.adventnet.adap;

/**
 * Pairs a group ARN with a user ARN, one pair per row. The table has three columns, numbered 1 to
 * 3.
 */
public final class AWSIAMUSERGROUPMAPPING
{
    private AWSIAMUSERGROUPMAPPING(){}
    /**
    *TABLE name: AwsIAMUserGroupMapping
    *
    **/
    public static final String TABLE="AwsIAMUserGroupMapping" ;

    public static final String UNIQUE_ID="UNIQUE_ID";
    public static final int UNIQUE_ID_IDX = 1 ;

    /**
    *column name :GROUP_ARN
    *GROUP_ARN object<br>
    *resource arn of the group mapped to this particular user
    **/
    public static final String GROUP_ARN="GROUP_ARN";
    public static final int GROUP_ARN_IDX = 2 ;

    /**
    *column name :USER_ARN
    *USER_ARN object<br>
    *resource arn of the user to which this group has been mapped
    **/
    public static final String USER_ARN="USER_ARN";
    public static final int USER_ARN_IDX = 3 ;

}
