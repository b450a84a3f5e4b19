package com.adventnet.adap;

/**
 * Column constants for AwsKMSGrants, positions 1 to 13. RESOURCE_ID and RESOURCE_NAME come before
 * GEN_ID, which sits at position 8. In AwsKMSAliases, by contrast, GEN_ID is at position 2.
 */
public final class AWSKMSGRANTS
{
    private AWSKMSGRANTS(){}
    /**
    *TABLE name: AwsKMSGrants
    *
    **/
    public static final String TABLE="AwsKMSGrants" ;

    public static final String UNIQUE_ID="UNIQUE_ID";
    public static final int UNIQUE_ID_IDX = 1 ;

    public static final String RESOURCE_ID="RESOURCE_ID";
    public static final int RESOURCE_ID_IDX = 2 ;

    public static final String RESOURCE_NAME="RESOURCE_NAME";
    public static final int RESOURCE_NAME_IDX = 3 ;

    /**
    *column name :KEY_ID
    *KEY_ID string<br>
    **/
    public static final String KEY_ID="KEY_ID";
    public static final int KEY_ID_IDX = 4 ;

    /**
     * NAME is a separate column from RESOURCE_NAME, at position 5 against 3. Filling one does not
     * fill the other.
     */
    public static final String NAME="NAME";
    public static final int NAME_IDX = 5 ;

    /**
    *column name :ISSUING_ACCOUNT
    *ISSUING_ACCOUNT string<br>
    *aws account owner/user who created this resource
    **/
    public static final String ISSUING_ACCOUNT="ISSUING_ACCOUNT";
    public static final int ISSUING_ACCOUNT_IDX = 6 ;

    /**
    *column name :OPERATIONS
    *OPERATIONS object<br>
    *operations that can be performed on the resource
    **/
    public static final String OPERATIONS="OPERATIONS";
    public static final int OPERATIONS_IDX = 7 ;

    public static final String GEN_ID="GEN_ID";
    public static final int GEN_ID_IDX = 8 ;

    /**
    *column name :GRANTEE_PRINCIPAL
    *GRANTEE_PRINCIPAL string<br>
    **/
    public static final String GRANTEE_PRINCIPAL="GRANTEE_PRINCIPAL";
    public static final int GRANTEE_PRINCIPAL_IDX = 9 ;

    /**
    *column name :CONSTRAIN
    *CONSTRAIN string<br>
    *field to limit the grants of permissions further given to any other user
    **/
    public static final String CONSTRAIN="CONSTRAIN";
    public static final int CONSTRAIN_IDX = 10 ;

    /**
    *column name :REGION_NAME
    *REGION_NAME string<br>
    *aws region where the resource is created
    **/
    public static final String REGION_NAME="REGION_NAME";
    public static final int REGION_NAME_IDX = 11 ;

    /**
    *column name :OWNER_ID
    *OWNER_ID string<br>
    *aws account id of the user to which the resource belongs to.
    **/
    public static final String OWNER_ID="OWNER_ID";
    public static final int OWNER_ID_IDX = 12 ;

    /**
    *column name :JSON_DATA
    *JSON_DATA object<br>
    *data used to extract the details of this particular resource
    **/
    public static final String JSON_DATA="JSON_DATA";
    public static final int JSON_DATA_IDX = 13 ;

}
