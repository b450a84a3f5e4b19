package com.adventnet.adap;

/**
 * <p> This class contains the metadata for the Table AzureAppGatewayWAFPolicyMapping.
 */
public final class AZUREAPPGATEWAYWAFPOLICYMAPPING
{
   /**
    * Private, so no other class can create an instance. The _IDX values are 1-based positions in
    * this table only: POLICY_ID is 2 and APPLICATION_GATEWAY_ID is 3.
    */
   private AZUREAPPGATEWAYWAFPOLICYMAPPING()
   {
   }

   /**
    * <p>Table Name:<b>AzureAppGatewayWAFPolicyMapping</b></p>
    */
   public static final java.lang.String TABLE="AzureAppGatewayWAFPolicyMapping";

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
    * <p> Field Name    : POLICY_ID<br>
    * Column Name   : POLICY_ID</p>
    */

   public static final java.lang.String POLICY_ID="POLICY_ID";

   /**
    * <p>POLICY_ID SQL index is 2</p>
    */
   public static final int POLICY_ID_IDX = 2;

   /**
    * <p> Field Name    : APPLICATION_GATEWAY_ID<br>
    * Column Name   : APPLICATION_GATEWAY_ID</p>
    */

   public static final java.lang.String APPLICATION_GATEWAY_ID="APPLICATION_GATEWAY_ID";

   /**
    * <p>APPLICATION_GATEWAY_ID SQL index is 3</p>
    */
   public static final int APPLICATION_GATEWAY_ID_IDX = 3;

}
