package com.adventnet.adap;

/**
 * Table AzureApplicationGateways and its eleven column names. Each name constant holds the same
 * text as its own identifier, so TIER is "TIER". The _IDX values are 1-based and follow column
 * order from UNIQUE_ID at 1 to JSON_DATA at 11. A column inserted before TAGS would shift TAGS_IDX
 * and every later index by one. All fields are compile-time constants, so classes using them keep
 * copied values until they are recompiled.
 */
public final class AZUREAPPLICATIONGATEWAYS
{
   /**
    * Private, so no other class can create an instance.
    */
   private AZUREAPPLICATIONGATEWAYS()
   {
   }

   /**
    * <p>Table Name:<b>AzureApplicationGateways</b></p>
    */
   public static final java.lang.String TABLE="AzureApplicationGateways";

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
    * <p> Field Name    : TAGS<br>
    * Column Name   : TAGS</p>
    */

   public static final java.lang.String TAGS="TAGS";

   /**
    * <p>TAGS SQL index is 4</p>
    */
   public static final int TAGS_IDX = 4;

   /**
    * <p> Field Name    : FIREWALL_ID<br>
    * Column Name   : FIREWALL_ID</p>
    */

   public static final java.lang.String FIREWALL_ID="FIREWALL_ID";

   /**
    * <p>FIREWALL_ID SQL index is 5</p>
    */
   public static final int FIREWALL_ID_IDX = 5;

   /**
    * <p> Field Name    : TIER<br>
    * Column Name   : TIER</p>
    */

   public static final java.lang.String TIER="TIER";

   /**
    * <p>TIER SQL index is 6</p>
    */
   public static final int TIER_IDX = 6;

   /**
    * <p> Field Name    : WAF_CONFIG_ENABLED<br>
    * Column Name   : WAF_CONFIG_ENABLED</p>
    */

   public static final java.lang.String WAF_CONFIG_ENABLED="WAF_CONFIG_ENABLED";

   /**
    * <p>WAF_CONFIG_ENABLED SQL index is 7</p>
    */
   public static final int WAF_CONFIG_ENABLED_IDX = 7;

   /**
    * <p> Field Name    : SSL_POLICY_TYPE<br>
    * Column Name   : SSL_POLICY_TYPE</p>
    */

   public static final java.lang.String SSL_POLICY_TYPE="SSL_POLICY_TYPE";

   /**
    * <p>SSL_POLICY_TYPE SQL index is 8</p>
    */
   public static final int SSL_POLICY_TYPE_IDX = 8;

   /**
    * <p> Field Name    : SSL_POLICY_NAME<br>
    * Column Name   : SSL_POLICY_NAME</p>
    */

   public static final java.lang.String SSL_POLICY_NAME="SSL_POLICY_NAME";

   /**
    * <p>SSL_POLICY_NAME SQL index is 9</p>
    */
   public static final int SSL_POLICY_NAME_IDX = 9;

   /**
    * <p> Field Name    : SSL_POLICY_VERSION<br>
    * Column Name   : SSL_POLICY_VERSION</p>
    */

   public static final java.lang.String SSL_POLICY_VERSION="SSL_POLICY_VERSION";

   /**
    * <p>SSL_POLICY_VERSION SQL index is 10</p>
    */
   public static final int SSL_POLICY_VERSION_IDX = 10;

   /**
    * <p> Field Name    : JSON_DATA<br>
    * Column Name   : JSON_DATA</p>
    */

   public static final java.lang.String JSON_DATA="JSON_DATA";

   /**
    * <p>JSON_DATA SQL index is 11</p>
    */
   public static final int JSON_DATA_IDX = 11;

}
