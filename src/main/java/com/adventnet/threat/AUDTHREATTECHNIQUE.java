package com.adventnet.threat;

/**
 * Holds only constants for the AUDThreatTechnique table; it is never instantiated, as the
 * constructor is private.
 */
public final class AUDTHREATTECHNIQUE
{

	   /**
	 * 
	 * Table to hold the attack technique name.
	 *
	*/ 

	   /**
	 * Table to hold the attack technique name.
    */ 

    private AUDTHREATTECHNIQUE()
     {
     }

    /**
     * Column indexes run 1 to 4 in declaration order. THREAT_SEVERITY_ID and DISPLAY_NAME share
     * column names with AUDTHREATSEVERITY but have different indexes here.
     */
    public static final String TABLE = "AUDThreatTechnique"; 

	 /**
     * Attribute THREAT_TECHNIQUE_ID
     * @bean.attribute name = "threatTechniqueId"
    */    

    public static final String THREAT_TECHNIQUE_ID = "THREAT_TECHNIQUE_ID";

     /** THREAT_TECHNIQUE_ID IDX */ 
    public static final int THREAT_TECHNIQUE_ID_IDX = 1;  

   /**
     * Attribute TECHNIQUE_NAME
     * @bean.attribute name = "techniqueName"
    */    

    public static final String TECHNIQUE_NAME = "TECHNIQUE_NAME";

     /** TECHNIQUE_NAME IDX */ 
    public static final int TECHNIQUE_NAME_IDX = 2;  

   /**
     * Attribute THREAT_SEVERITY_ID
     * @bean.attribute name = "threatSeverityId"
    */    

    public static final String THREAT_SEVERITY_ID = "THREAT_SEVERITY_ID";

     /** THREAT_SEVERITY_ID IDX */ 
    public static final int THREAT_SEVERITY_ID_IDX = 3;  

   /**
     * Attribute DISPLAY_NAME
     * @bean.attribute name = "displayName"
    */    

    public static final String DISPLAY_NAME = "DISPLAY_NAME";

     /** DISPLAY_NAME IDX */ 
    public static final int DISPLAY_NAME_IDX = 4;  

}
