package com.adventnet.adap;

/**
 * Table AzureAppGatewayHttpListenerMapping and its column names. The _IDX values are 1-based
 * column positions: UNIQUE_ID 1, LISTENER_ID 2, GATEWAY_ID 3.
 */
public final class AZUREAPPGATEWAYHTTPLISTENERMAPPING
{
   /**
    * Private, so no other class can create an instance.
    */
   private AZUREAPPGATEWAYHTTPLISTENERMAPPING()
   {
   }

   /**
    * <p>Table Name:<b>AzureAppGatewayHttpListenerMapping</b></p>
    */
   public static final java.lang.String TABLE="AzureAppGatewayHttpListenerMapping";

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
    * <p> Field Name    : LISTENER_ID<br>
    * Column Name   : LISTENER_ID</p>
    */

   public static final java.lang.String LISTENER_ID="LISTENER_ID";

   /**
    * <p>LISTENER_ID SQL index is 2</p>
    */
   public static final int LISTENER_ID_IDX = 2;

   /**
    * <p> Field Name    : GATEWAY_ID<br>
    * Column Name   : GATEWAY_ID</p>
    */

   public static final java.lang.String GATEWAY_ID="GATEWAY_ID";

   /**
    * <p>GATEWAY_ID SQL index is 3</p>
    */
   public static final int GATEWAY_ID_IDX = 3;

}
