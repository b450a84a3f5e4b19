package com.adventnet.adap;

/**
 * Table AzureAutoScaleSetting and its nine column names. The _IDX values are 1-based and
 * consecutive in column order, for example ENABLED at 4, WEB_HOOKS at 8 and JSON_DATA at 9.
 * Changing a column's position means renumbering every later _IDX, and classes that read these
 * compile-time constants must then be recompiled.
 */
public final class AZUREAUTOSCALESETTING
{
   /**
    * Private, so no other class can create an instance.
    */
   private AZUREAUTOSCALESETTING()
   {
   }

   /**
    * <p>Table Name:<b>AzureAutoScaleSetting</b></p>
    */
   public static final java.lang.String TABLE="AzureAutoScaleSetting";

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
    * <p> Field Name    : RESOURCE_ID<br>
    * Column Name   : RESOURCE_ID</p>
    */

   public static final java.lang.String RESOURCE_ID="RESOURCE_ID";

   /**
    * <p>RESOURCE_ID SQL index is 2</p>
    */
   public static final int RESOURCE_ID_IDX = 2;

   /**
    * <p> Field Name    : RESOURCE_NAME<br>
    * Column Name   : RESOURCE_NAME</p>
    */

   public static final java.lang.String RESOURCE_NAME="RESOURCE_NAME";

   /**
    * <p>RESOURCE_NAME SQL index is 3</p>
    */
   public static final int RESOURCE_NAME_IDX = 3;

   /**
    * <p> Field Name    : ENABLED<br>
    * Column Name   : ENABLED</p>
    */

   public static final java.lang.String ENABLED="ENABLED";

   /**
    * <p>ENABLED SQL index is 4</p>
    */
   public static final int ENABLED_IDX = 4;

   /**
    * <p> Field Name    : SEND_TO_SUBSCRIPTION_ADMIN<br>
    * Column Name   : SEND_TO_SUBSCRIPTION_ADMIN</p>
    */

   public static final java.lang.String SEND_TO_SUBSCRIPTION_ADMIN="SEND_TO_SUBSCRIPTION_ADMIN";

   /**
    * <p>SEND_TO_SUBSCRIPTION_ADMIN SQL index is 5</p>
    */
   public static final int SEND_TO_SUBSCRIPTION_ADMIN_IDX = 5;

   /**
    * <p> Field Name    : SEND_TO_SUBSCRIPTION_CO_ADMINS<br>
    * Column Name   : SEND_TO_SUBSCRIPTION_CO_ADMINS</p>
    */

   public static final java.lang.String SEND_TO_SUBSCRIPTION_CO_ADMINS="SEND_TO_SUBSCRIPTION_CO_ADMINS";

   /**
    * <p>SEND_TO_SUBSCRIPTION_CO_ADMINS SQL index is 6</p>
    */
   public static final int SEND_TO_SUBSCRIPTION_CO_ADMINS_IDX = 6;

   /**
    * <p> Field Name    : CUSTOM_EMAILS<br>
    * Column Name   : CUSTOM_EMAILS</p>
    */

   public static final java.lang.String CUSTOM_EMAILS="CUSTOM_EMAILS";

   /**
    * <p>CUSTOM_EMAILS SQL index is 7</p>
    */
   public static final int CUSTOM_EMAILS_IDX = 7;

   /**
    * <p> Field Name    : WEB_HOOKS<br>
    * Column Name   : WEB_HOOKS</p>
    */

   public static final java.lang.String WEB_HOOKS="WEB_HOOKS";

   /**
    * <p>WEB_HOOKS SQL index is 8</p>
    */
   public static final int WEB_HOOKS_IDX = 8;

   /**
    * <p> Field Name    : JSON_DATA<br>
    * Column Name   : JSON_DATA</p>
    */

   public static final java.lang.String JSON_DATA="JSON_DATA";

   /**
    * <p>JSON_DATA SQL index is 9</p>
    */
   public static final int JSON_DATA_IDX = 9;

}
