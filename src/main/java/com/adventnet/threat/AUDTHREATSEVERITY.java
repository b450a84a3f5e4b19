package com.adventnet.threat;

/**
 * Holds only constants for the AUDThreatSeverity table; the private constructor means it is never
 * instantiated.
 */
public final class AUDTHREATSEVERITY
{

	   /**
	 * 
	 * AAuditThreat Severity
	 *
	*/ 

	   /**
	 * AAuditThreat Severity
    */ 

    private AUDTHREATSEVERITY()
     {
     }

    /**
     * Column indexes run 1 to 3 in declaration order, so a new column takes the next index.
     */
    public static final String TABLE = "AUDThreatSeverity"; 

	 /**
     * Attribute THREAT_SEVERITY_ID
     * @bean.attribute name = "threatSeverityId"
    */    

    public static final String THREAT_SEVERITY_ID = "THREAT_SEVERITY_ID";

     /** THREAT_SEVERITY_ID IDX */ 
    public static final int THREAT_SEVERITY_ID_IDX = 1;  

   /**
     * Attribute SEVERITY
     * @bean.attribute name = "severity"
    */    

    public static final String SEVERITY = "SEVERITY";

     /** SEVERITY IDX */ 
    public static final int SEVERITY_IDX = 2;  

   /**
     * Attribute DISPLAY_NAME
     * @bean.attribute name = "displayName"
    */    

    public static final String DISPLAY_NAME = "DISPLAY_NAME";

     /** DISPLAY_NAME IDX */ 
    public static final int DISPLAY_NAME_IDX = 3;  

}
