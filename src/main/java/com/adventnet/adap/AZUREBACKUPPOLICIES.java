package com.adventnet.adap;

/**
 * Table AzureBackupPolicies and its eight column names. The _IDX values are 1-based positions:
 * UNIQUE_ID 1, ACCOUNT_UID 2, TIME_MODIFIED 3, and so on up to JSON_DATA at 8. RETENTION_DAYS_IDX
 * is 7 here; in AZUREBLOBDATABASE the same column name is 9.
 */
public final class AZUREBACKUPPOLICIES
{
   /**
    * Private, so no other class can create an instance.
    */
   private AZUREBACKUPPOLICIES()
   {
   }

   /**
    * <p>Table Name:<b>AzureBackupPolicies</b></p>
    */
   public static final java.lang.String TABLE="AzureBackupPolicies";

   /**
    * <p> Field Name    : UNIQUE_ID<br>
    * Column Name   : UNIQUE_ID</p>
    */

   public static final java.lang.String UNIQUE_ID="UNIQUE_ID";

   /**
    * <p>UNIQUE_ID SQL index is 1</p>
    */
   public static final int UNIQUE_ID_IDX = 1;

   /**
    * <p> Field Name    : ACCOUNT_UID<br>
    * Column Name   : ACCOUNT_UID</p>
    */

   public static final java.lang.String ACCOUNT_UID="ACCOUNT_UID";

   /**
    * <p>ACCOUNT_UID SQL index is 2</p>
    */
   public static final int ACCOUNT_UID_IDX = 2;

   /**
    * <p> Field Name    : TIME_MODIFIED<br>
    * Column Name   : TIME_MODIFIED</p>
    */

   public static final java.lang.String TIME_MODIFIED="TIME_MODIFIED";

   /**
    * <p>TIME_MODIFIED SQL index is 3</p>
    */
   public static final int TIME_MODIFIED_IDX = 3;

   /**
    * <p> Field Name    : RESOURCE_ID<br>
    * Column Name   : RESOURCE_ID</p>
    */

   public static final java.lang.String RESOURCE_ID="RESOURCE_ID";

   /**
    * <p>RESOURCE_ID SQL index is 4</p>
    */
   public static final int RESOURCE_ID_IDX = 4;

   /**
    * <p> Field Name    : RESOURCE_NAME<br>
    * Column Name   : RESOURCE_NAME</p>
    */

   public static final java.lang.String RESOURCE_NAME="RESOURCE_NAME";

   /**
    * <p>RESOURCE_NAME SQL index is 5</p>
    */
   public static final int RESOURCE_NAME_IDX = 5;

   /**
    * <p> Field Name    : RP_RETENTION_RANGE<br>
    * Column Name   : RP_RETENTION_RANGE</p>
    */

   public static final java.lang.String RP_RETENTION_RANGE="RP_RETENTION_RANGE";

   /**
    * <p>RP_RETENTION_RANGE SQL index is 6</p>
    */
   public static final int RP_RETENTION_RANGE_IDX = 6;

   /**
    * <p> Field Name    : RETENTION_DAYS<br>
    * Column Name   : RETENTION_DAYS</p>
    */

   public static final java.lang.String RETENTION_DAYS="RETENTION_DAYS";

   /**
    * <p>RETENTION_DAYS SQL index is 7</p>
    */
   public static final int RETENTION_DAYS_IDX = 7;

   /**
    * <p> Field Name    : JSON_DATA<br>
    * Column Name   : JSON_DATA</p>
    */

   public static final java.lang.String JSON_DATA="JSON_DATA";

   /**
    * <p>JSON_DATA SQL index is 8</p>
    */
   public static final int JSON_DATA_IDX = 8;

}
