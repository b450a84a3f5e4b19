package com.adventnet.adap;

/**
 * Links a row of AwsIAMRoleDetail, by its GEN_ID, to a role ARN. The table has three columns,
 * numbered 1 to 3.
 */
public final class AWSIAMROLEDETAILMAPPING
{
    private AWSIAMROLEDETAILMAPPING(){}
    /**
    *TABLE name: AwsIAMRoleDetailMapping
    *
    **/
    public static final String TABLE="AwsIAMRoleDetailMapping" ;

    public static final String UNIQUE_ID="UNIQUE_ID";
    public static final int UNIQUE_ID_IDX = 1 ;

    /**
    *column name :GEN_ID
    *GEN_ID gen id<br>
    *unique id of row of AwsIAMRoleDetail it is mapped to
    **/
    public static final String GEN_ID="GEN_ID";
    public static final int GEN_ID_IDX = 2 ;

    /**
    *column name :ROLE_ARN
    *ROLE_ARN string<br>
    *arn of role
    **/
    public static final String ROLE_ARN="ROLE_ARN";
    public static final int ROLE_ARN_IDX = 3 ;

}
