/*
 * Registers the two-letter ACE flag codes and their bit values in the shared sddlSI table, where
 * getACL sums them into AceFlags, so "CIIO" gives 0x2 + 0x8 = 0xA.
 */
package com.adventnet.sym.adsm.common.server.objects.SDDL.SDParserConstants;

import com.adventnet.sym.adsm.common.server.objects.SDDL.SDDLConstants;

public class ACEFlags {
    public ACEFlags(){
        SDDLConstants.sddlSI.put("CI",0x2);
        SDDLConstants.sddlSI.put("OI",0x1);
        SDDLConstants.sddlSI.put("NP",0x4);    
        SDDLConstants.sddlSI.put("IO",0x8);   
        SDDLConstants.sddlSI.put("ID",0x10);    
        SDDLConstants.sddlSI.put("SA",0x40); 
        SDDLConstants.sddlSI.put("FA",0x80); 
        SDDLConstants.sddlSI.put("TP",0x40);
        SDDLConstants.sddlSI.put("CR",0x20);
    }      
}
