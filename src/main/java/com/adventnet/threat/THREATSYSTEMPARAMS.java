package com.adventnet.threat;

/**
 * Holds only constants for the ThreatSystemParams table; the private constructor keeps it from
 * being instantiated.
 */
public final class THREATSYSTEMPARAMS
{

	   /**
	 * 
	 * Table to hold the threat management system parameters.
	 *
	*/ 

	   /**
	 * Table to hold the threat management system parameters.
    */ 

    private THREATSYSTEMPARAMS()
     {
     }

    /**
     * Column indexes run 1 to 3 in declaration order, so a new column takes the next index.
     */
    public static final String TABLE = "ThreatSystemParams"; 

	 /**
     * Attribute THREAT_SYSTEM_PARAM_ID
     * @bean.attribute name = "threatSystemParamId"
    */    

    public static final String THREAT_SYSTEM_PARAM_ID = "THREAT_SYSTEM_PARAM_ID";

     /** THREAT_SYSTEM_PARAM_ID IDX */ 
    public static final int THREAT_SYSTEM_PARAM_ID_IDX = 1;  

   /**
     * Attribute PARAM_NAME
     * @bean.attribute name = "paramName"
    */    

    public static final String PARAM_NAME = "PARAM_NAME";

     /** PARAM_NAME IDX */ 
    public static final int PARAM_NAME_IDX = 2;  

   /**
     * Attribute PARAM_VALUE
     * @bean.attribute name = "paramValue"
    */    

    public static final String PARAM_VALUE = "PARAM_VALUE";

     /** PARAM_VALUE IDX */ 
    public static final int PARAM_VALUE_IDX = 3;  

}
