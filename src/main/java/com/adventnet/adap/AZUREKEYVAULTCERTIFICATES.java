package com.adventnet.adap;

/**
 * Name and position constants for AzureKeyVaultCertificates. Its 23 columns are numbered 1 to 23
 * with no gaps.
 */
public final class AZUREKEYVAULTCERTIFICATES
{
/**
 * Private so that no instance can be made.
 */
private AZUREKEYVAULTCERTIFICATES ()
{
}

/*
This table contains details of certificates in Azure Key Vault.
*/
public static final String TABLE="AzureKeyVaultCertificates";

/**
* Specifies Resource Unique Identifier for representing Azure Resource.
* <br> Type : BIGINT
*<br> Constraint: NULL
*/
public static final String UNIQUE_ID = "UNIQUE_ID";

public static final int UNIQUE_ID_IDX =1;

/**
* Specifies the identifier of the Account.
* <br> Type : BIGINT
*<br> Constraint: NULL
*/
public static final String ACCOUNT_UID = "ACCOUNT_UID";

public static final int ACCOUNT_UID_IDX =2;

/**
* Specifies the time when the Resource is modified or the Resource is first discovered.
* <br> Type : BIGINT
*<br> Constraint: NULL
*/
public static final String TIME_MODIFIED = "TIME_MODIFIED";

public static final int TIME_MODIFIED_IDX =3;

/**
* Specifies the ID to uniquely identify an Azure Resource.
* <br> Type : VARCHAR
*<br> Constraint: NULL
*/
public static final String RESOURCE_ID = "RESOURCE_ID";

public static final int RESOURCE_ID_IDX =4;

/**
* Specifies the name of the Azure Resource (ex: apitestvm0, etc.,).
* <br> Type : VARCHAR
*<br> Constraint: NULL
*/
public static final String RESOURCE_NAME = "RESOURCE_NAME";

public static final int RESOURCE_NAME_IDX =5;

/**
* Specifies the time the certificate was created in mills.
* <br> Type : BIGINT
*<br> Constraint: NULL
*/
public static final String CREATED = "CREATED";

/**
 * CREATED, EXPIRY, NBF and UPDATED are all BIGINT millisecond times. They can therefore be
 * compared directly, for example NBF against EXPIRY.
 */
public static final int CREATED_IDX =6;

/**
* Specifies if the api is enabled or not.
* <br> Type : BOOLEAN
*<br> Constraint: NULL
*/
public static final String ENABLED = "ENABLED";

/**
 * ENABLED at 7 and POLICY_ENABLED at 16 are separate BOOLEAN columns. Reading one index in place
 * of the other gives a different flag.
 */
public static final int ENABLED_IDX =7;

/**
* Specifies the time the certificate will expire in mills.
* <br> Type : BIGINT
*<br> Constraint: NULL
*/
public static final String EXPIRY = "EXPIRY";

public static final int EXPIRY_IDX =8;

/**
* Specifies the time the certificate is not to be used before in mills.
* <br> Type : BIGINT
*<br> Constraint: NULL
*/
public static final String NBF = "NBF";

public static final int NBF_IDX =9;

/**
* Specifies the number of days any certificate is kept recoverable by Azure Key Vault.
* <br> Type : INTEGER
*<br> Constraint: NULL
*/
public static final String RECOVERABLE_DAYS = "RECOVERABLE_DAYS";

/**
 * RECOVERABLE_DAYS is an INTEGER count of days, while RECOVERY_LEVEL is free TEXT.
 */
public static final int RECOVERABLE_DAYS_IDX =10;

/**
* Specifies the recovery level for the certificate.
* <br> Type : TEXT
*<br> Constraint: NULL
*/
public static final String RECOVERY_LEVEL = "RECOVERY_LEVEL";

public static final int RECOVERY_LEVEL_IDX =11;

/**
* Specifies the time the certificate was updated in mills.
* <br> Type : BIGINT
*<br> Constraint: NULL
*/
public static final String UPDATED = "UPDATED";

public static final int UPDATED_IDX =12;

/**
* Specifies list of extended enhanced keys.
* <br> Type : TEXT
*<br> Constraint: NULL
*/
public static final String POLICY_EKUS = "POLICY_EKUS";

/**
 * The columns from 13 to 22 carry the POLICY_ prefix and hold certificate policy fields flattened
 * out of the JSON.
 */
public static final int POLICY_EKUS_IDX =13;

/**
* Specifies the uses for which the key is valid.
* <br> Type : TEXT
*<br> Constraint: NULL
*/
public static final String POLICY_KEY_USAGE = "POLICY_KEY_USAGE";

public static final int POLICY_KEY_USAGE_IDX =14;

/**
* Specifies the subject of the certificate.
* <br> Type : TEXT
*<br> Constraint: NULL
*/
public static final String POLICY_SUBJECT = "POLICY_SUBJECT";

public static final int POLICY_SUBJECT_IDX =15;

/**
* Specifies if the certificate is enabled or not.
* <br> Type : BOOLEAN
*<br> Constraint: NULL
*/
public static final String POLICY_ENABLED = "POLICY_ENABLED";

public static final int POLICY_ENABLED_IDX =16;

/**
* Specifies the key id of the certificate.
* <br> Type : TEXT
*<br> Constraint: NULL
*/
public static final String POLICY_ID = "POLICY_ID";

public static final int POLICY_ID_IDX =17;

/**
* Specifies whether the certificate can be exported or not.
* <br> Type : BOOLEAN
*<br> Constraint: NULL
*/
public static final String POLICY_EXPORTABLE = "POLICY_EXPORTABLE";

public static final int POLICY_EXPORTABLE_IDX =18;

/**
* Specifies whether the certificate should reuse the current key.
* <br> Type : BOOLEAN
*<br> Constraint: NULL
*/
public static final String POLICY_REUSE_KEY = "POLICY_REUSE_KEY";

public static final int POLICY_REUSE_KEY_IDX =19;

/**
* Specifies the acceptable length of the key.
* <br> Type : INTEGER
*<br> Constraint: NULL
*/
public static final String POLICY_KEY_SIZE = "POLICY_KEY_SIZE";

/**
 * POLICY_KEY_SIZE is INTEGER, while the other policy values are TEXT or BOOLEAN.
 */
public static final int POLICY_KEY_SIZE_IDX =20;

/**
* Specifies the type of the key.
* <br> Type : TEXT
*<br> Constraint: NULL
*/
public static final String POLICY_KTY = "POLICY_KTY";

public static final int POLICY_KTY_IDX =21;

/**
* Specifies the type of the action taken when the certificate life span is almost over.
* <br> Type : TEXT
*<br> Constraint: NULL
*/
public static final String POLICY_ACTION_TYPE = "POLICY_ACTION_TYPE";

public static final int POLICY_ACTION_TYPE_IDX =22;

/**
* Specifies the certificate details of Azure Resource in the JSON format. This table contains details of certificates in Azure Key Vault.
* <br> Type : BLOB
*<br> Constraint: NULL
*/
public static final String JSON_DATA = "JSON_DATA";

/**
 * JSON_DATA is last, at 23. A column inserted earlier shifts this and all the policy indices after
 * it.
 */
public static final int JSON_DATA_IDX =23;

}
