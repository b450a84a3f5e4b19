package com.adventnet.adap;

/**
 * Table AzureCDN and its six column names. The _IDX values are 1-based, so PROVISION_STATE is 4
 * here but 6 in AZURECDNCUSTOMDOMAIN, which has two more leading columns.
 */
public final class AZURECDN
{
   /**
    * Private, so no other class can create an instance.
    */
   private AZURECDN()
   {
   }

   /**
    * <p>Table Name:<b>AzureCDN</b></p>
    */
   public static final java.lang.String TABLE="AzureCDN";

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
    * <p> Field Name    : PROVISION_STATE<br>
    * Column Name   : PROVISION_STATE</p>
    */

   public static final java.lang.String PROVISION_STATE="PROVISION_STATE";

   /**
    * <p>PROVISION_STATE SQL index is 4</p>
    */
   public static final int PROVISION_STATE_IDX = 4;

   /**
    * <p> Field Name    : RESOURCE_STATE<br>
    * Column Name   : RESOURCE_STATE</p>
    */

   public static final java.lang.String RESOURCE_STATE="RESOURCE_STATE";

   /**
    * <p>RESOURCE_STATE SQL index is 5</p>
    */
   public static final int RESOURCE_STATE_IDX = 5;

   /**
    * <p> Field Name    : JSON_DATA<br>
    * Column Name   : JSON_DATA</p>
    */

   public static final java.lang.String JSON_DATA="JSON_DATA";

   /**
    * <p>JSON_DATA SQL index is 6</p>
    */
   public static final int JSON_DATA_IDX = 6;

}
