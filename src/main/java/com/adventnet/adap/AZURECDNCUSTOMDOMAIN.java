package com.adventnet.adap;

/**
 * Table AzureCDNCustomDomain and its twelve column names. The _IDX values are 1-based and
 * consecutive, from UNIQUE_ID at 1 to JSON_DATA at 12. HOST_NAME is 8, HTTPS_PROVISION_STATE 9,
 * HTTPS_PROVISION_SUB_STATE 10 and VALIDATION_DATA 11. ACCOUNT_UID and TIME_MODIFIED at 2 and 3
 * push PROVISION_STATE to 6, while it is 4 in AZURECDN. Inserting a column means renumbering every
 * later index, and classes using these compile-time constants must then be recompiled.
 */
public final class AZURECDNCUSTOMDOMAIN
{
   /**
    * Private, so no other class can create an instance.
    */
   private AZURECDNCUSTOMDOMAIN()
   {
   }

   /**
    * <p>Table Name:<b>AzureCDNCustomDomain</b></p>
    */
   public static final java.lang.String TABLE="AzureCDNCustomDomain";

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
    * <p> Field Name    : PROVISION_STATE<br>
    * Column Name   : PROVISION_STATE</p>
    */

   public static final java.lang.String PROVISION_STATE="PROVISION_STATE";

   /**
    * <p>PROVISION_STATE SQL index is 6</p>
    */
   public static final int PROVISION_STATE_IDX = 6;

   /**
    * <p> Field Name    : RESOURCE_STATE<br>
    * Column Name   : RESOURCE_STATE</p>
    */

   public static final java.lang.String RESOURCE_STATE="RESOURCE_STATE";

   /**
    * <p>RESOURCE_STATE SQL index is 7</p>
    */
   public static final int RESOURCE_STATE_IDX = 7;

   /**
    * <p> Field Name    : HOST_NAME<br>
    * Column Name   : HOST_NAME</p>
    */

   public static final java.lang.String HOST_NAME="HOST_NAME";

   /**
    * <p>HOST_NAME SQL index is 8</p>
    */
   public static final int HOST_NAME_IDX = 8;

   /**
    * <p> Field Name    : HTTPS_PROVISION_STATE<br>
    * Column Name   : HTTPS_PROVISION_STATE</p>
    */

   public static final java.lang.String HTTPS_PROVISION_STATE="HTTPS_PROVISION_STATE";

   /**
    * <p>HTTPS_PROVISION_STATE SQL index is 9</p>
    */
   public static final int HTTPS_PROVISION_STATE_IDX = 9;

   /**
    * <p> Field Name    : HTTPS_PROVISION_SUB_STATE<br>
    * Column Name   : HTTPS_PROVISION_SUB_STATE</p>
    */

   public static final java.lang.String HTTPS_PROVISION_SUB_STATE="HTTPS_PROVISION_SUB_STATE";

   /**
    * <p>HTTPS_PROVISION_SUB_STATE SQL index is 10</p>
    */
   public static final int HTTPS_PROVISION_SUB_STATE_IDX = 10;

   /**
    * <p> Field Name    : VALIDATION_DATA<br>
    * Column Name   : VALIDATION_DATA</p>
    */

   public static final java.lang.String VALIDATION_DATA="VALIDATION_DATA";

   /**
    * <p>VALIDATION_DATA SQL index is 11</p>
    */
   public static final int VALIDATION_DATA_IDX = 11;

   /**
    * <p> Field Name    : JSON_DATA<br>
    * Column Name   : JSON_DATA</p>
    */

   public static final java.lang.String JSON_DATA="JSON_DATA";

   /**
    * <p>JSON_DATA SQL index is 12</p>
    */
   public static final int JSON_DATA_IDX = 12;

}
