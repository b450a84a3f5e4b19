package com.adventnet.adap;

/**
 * <p> This class contains the metadata for the Table AzureApplicationGatewayWAF.
 */
public final class AZUREAPPLICATIONGATEWAYWAF
{
   /**
    * Private, so no other class can create an instance. The _IDX values are 1-based positions in
    * AzureApplicationGatewayWAF: RESOURCE_ID is 2 here and JSON_DATA is 7. The same column name
    * can sit at a different index in another table, so always use this class's own _IDX constant.
    */
   private AZUREAPPLICATIONGATEWAYWAF()
   {
   }

   /**
    * <p>Table Name:<b>AzureApplicationGatewayWAF</b></p>
    */
   public static final java.lang.String TABLE="AzureApplicationGatewayWAF";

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
    * <p> Field Name    : MODE<br>
    * Column Name   : MODE</p>
    */

   public static final java.lang.String MODE="MODE";

   /**
    * <p>MODE SQL index is 4</p>
    */
   public static final int MODE_IDX = 4;

   /**
    * <p> Field Name    : STATE<br>
    * Column Name   : STATE</p>
    */

   public static final java.lang.String STATE="STATE";

   /**
    * <p>STATE SQL index is 5</p>
    */
   public static final int STATE_IDX = 5;

   /**
    * <p> Field Name    : TAGS<br>
    * Column Name   : TAGS</p>
    */

   public static final java.lang.String TAGS="TAGS";

   /**
    * <p>TAGS SQL index is 6</p>
    */
   public static final int TAGS_IDX = 6;

   /**
    * <p> Field Name    : JSON_DATA<br>
    * Column Name   : JSON_DATA</p>
    */

   public static final java.lang.String JSON_DATA="JSON_DATA";

   /**
    * <p>JSON_DATA SQL index is 7</p>
    */
   public static final int JSON_DATA_IDX = 7;

}
