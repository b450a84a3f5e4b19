/*
 * Fills both shared tables. sddlSI gets access-right codes, repeating most of those in Rights,
 * plus file-right codes. sddlSS gets well-known account codes mapped to fixed SID strings. getACL
 * reads sddlSS for the trustee field and getOwnerGroup reads it for owner and group, while
 * AccountSid adds the domain-relative account codes to the same map.
 */
package com.adventnet.sym.adsm.common.server.objects.SDDL.SDParserConstants;

import com.adventnet.sym.adsm.common.server.objects.SDDL.SDDLConstants;

public class Trustee {
    public Trustee()
    {
        // These keys share sddlSI with the same keys from Rights, so the constructor that runs
        // last sets their values.
        SDDLConstants.sddlSI.put("AO", 0x10);
        SDDLConstants.sddlSI.put("WP", 0x20);
        
        SDDLConstants.sddlSI.put("CC", 0x1);
        SDDLConstants.sddlSI.put("DC", 0x2);
        SDDLConstants.sddlSI.put("LC", 0x4);
        SDDLConstants.sddlSI.put("SW", 0x8);
        SDDLConstants.sddlSI.put("LO", 0x80);
        SDDLConstants.sddlSI.put("DT", 0x40);
        SDDLConstants.sddlSI.put("CR", 0x100);
        
        /*Standard access rights*/
        SDDLConstants.sddlSI.put("RC", 0x20000);           //ReadControl
        SDDLConstants.sddlSI.put("WD", 0x40000);           //WriteDacl
        SDDLConstants.sddlSI.put("WO", 0x80000);           //WriteOwner
        SDDLConstants.sddlSI.put("SD", 0x10000);           //Delete
        
        /*Generic rights*/
        SDDLConstants.sddlSI.put("GA", 0x10000000);           //Generic All
        // No "GR" entry is put here, so its value comes only from Rights.
        SDDLConstants.sddlSI.put("GW", 0x40000000);           //Generic Write
        SDDLConstants.sddlSI.put("GX", 0x20000000);           //Generic Execute
        
        /*File access rights*/
        SDDLConstants.sddlSI.put("FFA", 0x1f01ff);          //Full Control
        SDDLConstants.sddlSI.put("FR", 0x120089);          //Generic Read
        SDDLConstants.sddlSI.put("FW", 0x120116);          //Generic Write
        SDDLConstants.sddlSI.put("FX", 0x1200a0);          //Generic Execute
        /*Registry key rights*/
        SDDLConstants.sddlSI.put("KA",0xf003f);         //Full Control
        SDDLConstants.sddlSI.put("KR",0x20019);         //Generic Read
        SDDLConstants.sddlSI.put("KW",0x20006);         //Generic Write
        SDDLConstants.sddlSI.put("KX",0x20019);         //Generic Execute
        SDDLConstants.sddlSI.put("NW",0x1);
        SDDLConstants.sddlSI.put("NR",0x2);
        SDDLConstants.sddlSI.put("NX",0x4);
        
        /*Account identifiers*/
        SDDLConstants.sddlSS.put("AO" ,"S-1-5-32-548");
        SDDLConstants.sddlSS.put("RU" ,"S-1-5-32-554");
        SDDLConstants.sddlSS.put("AN" ,"S-1-5-7");
        SDDLConstants.sddlSS.put("AU" ,"S-1-5-11");
        SDDLConstants.sddlSS.put("BA" ,"S-1-5-32-544");
        SDDLConstants.sddlSS.put("BG" ,"S-1-5-32-546");
        SDDLConstants.sddlSS.put("BO" ,"S-1-5-32-551");
        SDDLConstants.sddlSS.put("BU" ,"S-1-5-32-545");
        SDDLConstants.sddlSS.put("CG" ,"S-1-3-1");
        SDDLConstants.sddlSS.put("CO" ,"S-1-3-0");
        SDDLConstants.sddlSS.put("ED" ,"S-1-5-9");
        SDDLConstants.sddlSS.put("WD" ,"S-1-1-0");
        SDDLConstants.sddlSS.put("LS" ,"S-1-5-19");
        SDDLConstants.sddlSS.put("SY" ,"S-1-5-18");
        SDDLConstants.sddlSS.put("NU" ,"S-1-5-2");
        SDDLConstants.sddlSS.put("NS" ,"S-1-5-20");
        SDDLConstants.sddlSS.put("PO" ,"S-1-5-32-550");
        SDDLConstants.sddlSS.put("PS" ,"S-1-5-10");
        SDDLConstants.sddlSS.put("PU" ,"S-1-5-32-547");
        SDDLConstants.sddlSS.put("RD" ,"S-1-5-13");
        SDDLConstants.sddlSS.put("RE" ,"S-1-5-32-552");
        SDDLConstants.sddlSS.put("RC" ,"S-1-5-12");
        SDDLConstants.sddlSS.put("SO" ,"S-1-5-32-549");
        SDDLConstants.sddlSS.put("SU" ,"S-1-5-6");
        
        /*Mandatory label/Low mandatory level*/
        SDDLConstants.sddlSS.put("LW","S-1-16-4096");
        
        /*High Mandatory Level*/
        SDDLConstants.sddlSS.put("HI","S-1-16-12288");
        
		/*Application Container SID*/
		SDDLConstants.sddlSS.put("AC","S-1-15-2-1");
    }
}
