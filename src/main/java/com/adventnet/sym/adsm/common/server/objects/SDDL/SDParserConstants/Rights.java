/*
 * Registers access-right codes in sddlSI. getACL splits the rights field of an ACE into pairs and
 * adds their values, so "RPWPCC" gives 0x10 + 0x20 + 0x1 = 0x31. Trustee puts many of the same
 * keys, and in the shared map whichever put runs last decides the value.
 */
package com.adventnet.sym.adsm.common.server.objects.SDDL.SDParserConstants;

import com.adventnet.sym.adsm.common.server.objects.SDDL.SDDLConstants;

public class Rights {
    public Rights()
    {
        SDDLConstants.sddlSI.put("RP" ,0x10);
        SDDLConstants.sddlSI.put("WP" ,0x20);
        
        SDDLConstants.sddlSI.put("CC" ,0x1);
        SDDLConstants.sddlSI.put("DC" ,0x2);
        SDDLConstants.sddlSI.put("LC" ,0x4);
        SDDLConstants.sddlSI.put("SW" ,0x8);
        SDDLConstants.sddlSI.put("LO" ,0x80);
        SDDLConstants.sddlSI.put("DT" ,0x40);
        SDDLConstants.sddlSI.put("CR" ,0x100);
        
        /*Standard access rights*/
        SDDLConstants.sddlSI.put("RC" ,0x20000);
        SDDLConstants.sddlSI.put("WD" ,0x40000);
        SDDLConstants.sddlSI.put("WO" ,0x80000);
        SDDLConstants.sddlSI.put("SD" ,0x10000);
        
        /*Generic rights*/
        SDDLConstants.sddlSI.put("GA" ,0x10000000);
        // 0x80000000 is an int literal above Integer.MAX_VALUE, so it is stored as a negative
        // Integer, and any sum that contains it is negative.
        SDDLConstants.sddlSI.put("GR" ,0x80000000);
        SDDLConstants.sddlSI.put("GW" ,0x40000000);
        SDDLConstants.sddlSI.put("GX" ,0x20000000);
        /*Registry key rights*/
        SDDLConstants.sddlSI.put("KA" ,0xf003f);
        SDDLConstants.sddlSI.put("KR" ,0x20019);
        SDDLConstants.sddlSI.put("KW" ,0x20006);
        SDDLConstants.sddlSI.put("KX" ,0x20019);
        SDDLConstants.sddlSI.put("NW" ,0x1);
        SDDLConstants.sddlSI.put("NR" ,0x2);
        SDDLConstants.sddlSI.put("NX" ,0x4);
    }      
}
