package com.adventnet.adap;

/**
 * Column constants for AwsIAMServerCertificate, positions 1 to 9. Unlike the policy-version,
 * role-detail and SSH key tables, it has no ACCOUNT_UID or TIME_MODIFIED column, so GEN_ID is at
 * position 2.
 */
public final class AWSIAMSERVERCERTIFICATE
{
    private AWSIAMSERVERCERTIFICATE(){}
    /**
    *TABLE name: AwsIAMServerCertificate
    *
    **/
    public static final String TABLE="AwsIAMServerCertificate" ;

    public static final String UNIQUE_ID="UNIQUE_ID";
    public static final int UNIQUE_ID_IDX = 1 ;

    public static final String GEN_ID="GEN_ID";
    public static final int GEN_ID_IDX = 2 ;

    public static final String RESOURCE_NAME="RESOURCE_NAME";
    public static final int RESOURCE_NAME_IDX = 3 ;

    /**
    *column name :RESOURCE_ID
    *RESOURCE_ID string<br>
    *resource id(arn)
    **/
    public static final String RESOURCE_ID="RESOURCE_ID";
    public static final int RESOURCE_ID_IDX = 4 ;

    /**
    *column name :UPLOAD_DATE
    *UPLOAD_DATE date<br>
    *Date in which certificate is uploaded
    **/
    public static final String UPLOAD_DATE="UPLOAD_DATE";
    public static final int UPLOAD_DATE_IDX = 5 ;

    /**
    *column name :EXPIRATION
    *EXPIRATION date<br>
    *Date at which certificate expires
    **/
    public static final String EXPIRATION="EXPIRATION";
    public static final int EXPIRATION_IDX = 6 ;

    /**
    *column name :OWNER_ID
    *OWNER_ID string<br>
    *Owner Id as it represents the AWS account id, which is unique for each particular individual.
    **/
    public static final String OWNER_ID="OWNER_ID";
    public static final int OWNER_ID_IDX = 7 ;

    /**
    *column name :REGION_NAME
    *REGION_NAME string<br>
    *region in which particular resource is setup.
    **/
    public static final String REGION_NAME="REGION_NAME";
    public static final int REGION_NAME_IDX = 8 ;

    /**
    *column name :JSON_DATA
    *JSON_DATA object<br>
    *based on which one the resource details has been extracted
    **/
    public static final String JSON_DATA="JSON_DATA";
    public static final int JSON_DATA_IDX = 9 ;

}
