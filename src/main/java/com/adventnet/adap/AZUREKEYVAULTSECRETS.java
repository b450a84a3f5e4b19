package com.adventnet.adap;

/**
 * Name and position constants for AzureKeyVaultSecrets. Its fifteen columns follow the same order
 * and indices as AzureKeyVaultKeys.
 */
public final class AZUREKEYVAULTSECRETS
{
/**
 * Private so that no instance can be made.
 */
private AZUREKEYVAULTSECRETS ()
{
}

/*
This table contains details of vaults secrets.
*/
public static final String TABLE="AzureKeyVaultSecrets";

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
* Specifies whether the secret can be managed or not.
* <br> Type : BOOLEAN
*<br> Constraint: NULL
*/
public static final String MANAGED = "MANAGED";

/**
 * MANAGED is at 6, so the time and flag columns begin at 7, matching the keys table position for
 * position.
 */
public static final int MANAGED_IDX =6;

/**
* Specifies the time the key was created in mills.
* <br> Type : BIGINT
*<br> Constraint: NULL
*/
public static final String CREATED = "CREATED";

/**
 * CREATED, EXPIRY, NBF and UPDATED are BIGINT millisecond times and can be compared directly as
 * numbers.
 */
public static final int CREATED_IDX =7;

/**
* Specifies whether the key is enabled or not.
* <br> Type : BOOLEAN
*<br> Constraint: NULL
*/
public static final String ENABLED = "ENABLED";

public static final int ENABLED_IDX =8;

/**
* Specifies the time the secret will expire in mills.
* <br> Type : BIGINT
*<br> Constraint: NULL
*/
public static final String EXPIRY = "EXPIRY";

public static final int EXPIRY_IDX =9;

/**
* Specifies whether the secret can be exported or not.
* <br> Type : BOOLEAN
*<br> Constraint: NULL
*/
public static final String EXPORTABLE = "EXPORTABLE";

public static final int EXPORTABLE_IDX =10;

/**
* Specifies the time the api is not to be used before in mills.
* <br> Type : BIGINT
*<br> Constraint: NULL
*/
public static final String NBF = "NBF";

public static final int NBF_IDX =11;

/**
* Specifies the number of days any secret is kept recoverable by Azure Key Vault.
* <br> Type : INTEGER
*<br> Constraint: NULL
*/
public static final String RECOVERABLE_DAYS = "RECOVERABLE_DAYS";

public static final int RECOVERABLE_DAYS_IDX =12;

/**
* Specifies the recovery level for the secret.
* <br> Type : TEXT
*<br> Constraint: NULL
*/
public static final String RECOVERY_LEVEL = "RECOVERY_LEVEL";

public static final int RECOVERY_LEVEL_IDX =13;

/**
* Specifies the time the secret was updated in mills.
* <br> Type : BIGINT
*<br> Constraint: NULL
*/
public static final String UPDATED = "UPDATED";

public static final int UPDATED_IDX =14;

/**
* Specifies the entire details of Vaults Secrets of the Vaults.
* <br> Type : BLOB
*<br> Constraint: NULL
*/
public static final String JSON_DATA = "JSON_DATA";

/**
 * JSON_DATA is last, at 15. A column inserted earlier means renumbering every later index.
 */
public static final int JSON_DATA_IDX =15;

}
