/*
 * Registers ACE type codes in sddlSI. getACL stores the value of the whole first field of an ACE
 * as AceType, without splitting it into pairs or summing, so "OA" gives 0x5. Because sddlSI is
 * shared, a code that another table also puts keeps only the last value put.
 */
package com.adventnet.sym.adsm.common.server.objects.SDDL.SDParserConstants;

import com.adventnet.sym.adsm.common.server.objects.SDDL.SDDLConstants;

public class ACEType {
    public ACEType() {
        SDDLConstants.sddlSI.put("A", 0x0);
        SDDLConstants.sddlSI.put("D", 0x1);    // 1
        SDDLConstants.sddlSI.put("OA", 0x5);   // 5
        SDDLConstants.sddlSI.put("OD", 0x6);   // 6
        SDDLConstants.sddlSI.put("AU", 0x2);   
        SDDLConstants.sddlSI.put("AL", 0x3);    
        SDDLConstants.sddlSI.put("OU", 0x7);    
        SDDLConstants.sddlSI.put("OL", 0x8);   
        SDDLConstants.sddlSI.put("ML", 0x11);
        SDDLConstants.sddlSI.put("TL", 0x14);
        SDDLConstants.sddlSI.put("XA", 0x9); 
        SDDLConstants.sddlSI.put("XD", 0xa);
        SDDLConstants.sddlSI.put("RA", 0x12);
        SDDLConstants.sddlSI.put("SP", 0x13);
        SDDLConstants.sddlSI.put("XU", 0xd);
        SDDLConstants.sddlSI.put("ZA", 0x9);
    }
}
