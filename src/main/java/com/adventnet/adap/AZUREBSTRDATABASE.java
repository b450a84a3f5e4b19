package com.adventnet.adap;

/**
 * Table AzureBSTRDatabase and its eight column names. The _IDX values are 1-based and consecutive:
 * BACKUP_INTERVAL 6, RETENTION_DAYS 7 and JSON_DATA 8. RETENTION_DAYS has a different index in
 * other tables, so always use this class's constant.
 */
public final class AZUREBSTRDATABASE
{
   /**
    * Private, so no other class can create an instance.
    */
   private AZUREBSTRDATABASE()
   {
   }

   /**
    * <p>Table Name:<b>AzureBSTRDatabase</b></p>
    */
   public static final java.lang.String TABLE="AzureBSTRDatabase";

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
    * <p> Field Name    : BACKUP_INTERVAL<br>
    * Column Name   : BACKUP_INTERVAL</p>
    */

   public static final java.lang.String BACKUP_INTERVAL="BACKUP_INTERVAL";

   /**
    * <p>BACKUP_INTERVAL SQL index is 6</p>
    */
   public static final int BACKUP_INTERVAL_IDX = 6;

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
