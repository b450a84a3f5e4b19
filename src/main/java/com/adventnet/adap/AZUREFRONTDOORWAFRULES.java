package com.adventnet.adap;

/**
 * Name and position constants for AzureFrontDoorWAFRules. Its nine columns are numbered 1 to 9 in
 * declaration order.
 */
public final class AZUREFRONTDOORWAFRULES
{
private AZUREFRONTDOORWAFRULES ()
{
}

/*
This table contains Rule details of the Azure Front Door WAF Policies. 
*/
public static final String TABLE="AzureFrontDoorWAFRules";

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
* Specifies the Action of the rule. Possible Values: Redirect, Block
* <br> Type : VARCHAR
*<br> Constraint: NULL
*/
public static final String ACTION = "ACTION";

public static final int ACTION_IDX =6;

/**
* Specifies the RULE ID of the rule. ex: 100100
* <br> Type : VARCHAR
*<br> Constraint: NULL
*/
public static final String RULE_ID = "RULE_ID";

/**
 * RULE_ID is declared VARCHAR, so a value such as 100100 is stored and compared as text, not as a
 * number.
 */
public static final int RULE_ID_IDX =7;

/**
* Specifies if the state of the rule is Enabled or not. 
* <br> Type : VARCHAR
*<br> Constraint: NULL
*/
public static final String ENABLED_STATE = "ENABLED_STATE";

/**
 * ENABLED_STATE is VARCHAR rather than BOOLEAN, so the state is held as a string.
 */
public static final int ENABLED_STATE_IDX =8;

/**
* Specifies the Rule details of the Azure Front Door WAF Policies in the JSON format. 
* <br> Type : BLOB
*<br> Constraint: NULL
*/
public static final String JSON_DATA = "JSON_DATA";

/**
 * JSON_DATA comes last. A column inserted before it shifts this index and every one after the
 * insertion point.
 */
public static final int JSON_DATA_IDX =9;

}
