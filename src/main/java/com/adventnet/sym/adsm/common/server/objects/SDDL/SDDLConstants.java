/*
 * Builds two shared lookup tables for SDDL handling: sddlSS maps constant names to string tokens,
 * and sddlSI maps names to integer values. getInstance lazily creates one instance, and its
 * constructor fills both static maps, so the maps stay empty until an instance is made. The
 * constructor also creates instances of ACEType, ACEFlags, Rights and Trustee from
 * SDParserConstants and discards them.
 */
package com.adventnet.sym.adsm.common.server.objects.SDDL;

import com.adventnet.sym.adsm.common.server.objects.SDDL.SDParserConstants.ACEFlags;
import com.adventnet.sym.adsm.common.server.objects.SDDL.SDParserConstants.ACEType;
import com.adventnet.sym.adsm.common.server.objects.SDDL.SDParserConstants.Rights;
import com.adventnet.sym.adsm.common.server.objects.SDDL.SDParserConstants.Trustee;

import java.util.HashMap;
import java.util.Map;

public class SDDLConstants{
    /**
     * Being volatile lets the double-checked lock in getInstance hand other threads a fully built
     * instance once the field is set.
     */
    private static volatile SDDLConstants sddlConstants = null;
    public static Map<String,String> sddlSS = new HashMap<>();
    public static Map<String,Integer> sddlSI = new HashMap<>();
    public static SDDLConstants getInstance()
    {
        if(sddlConstants==null)
        {
            synchronized (SDDLConstants.class)
            {
                if(sddlConstants==null)
                {
                    sddlConstants = new SDDLConstants();
                }
            }
        }
        return sddlConstants;
    }
    public SDDLConstants(){
        //String Constants:
        //Current revision level
        sddlSS.put("SDDL_REVISION_1", "1");
        // This value is itself a key of sddlSS, so the revision takes two lookups:
        // sddlSS.get(sddlSS.get("SDDL_REVISION")) yields "1".
        sddlSS.put("SDDL_REVISION", "SDDL_REVISION_1");

        //ACE Types
        new ACEType();
        sddlSS.put("SDDL_OWNER", "O");
        sddlSS.put("SDDL_GROUP", "G");
        sddlSS.put("SDDL_DACL", "D");
        sddlSS.put("SDDL_SACL", "S");

        //ACE Flags
        new ACEFlags();
        sddlSS.put("SDDL_PROTECTED", "P");
        sddlSS.put("SDDL_AUTO_INHERIT_REQ", "AR");
        sddlSS.put("SDDL_AUTO_INHERITED", "AI");
        sddlSS.put("SDDL_NULL_ACL ", "NO_ACCESS_CONTROL");

        //Rights:
        new Rights();
        // Integer Constants:
        sddlSI.put("SE_OWNER_DEFAULTED", 1);
        // Each value is a distinct power of two, so several can be combined in one mask; for
        // example DP with DAI is 4096 | 1024 = 5120.
        sddlSI.put("SE_GROUP_DEFAULTED", 2);
        sddlSI.put("SE_DACL_PRESENT", 4);
        sddlSI.put("SE_DACL_DEFAULTED", 8);
        sddlSI.put("SE_SACL_PRESENT", 16);
        sddlSI.put("SE_SACL_DEFAULTED", 32);
        sddlSI.put("DAR", 256);
        sddlSI.put("SAR", 512);
        sddlSI.put("DAI", 1024);
        sddlSI.put("SAI", 2048);
        sddlSI.put("DP", 4096);
        sddlSI.put("SP", 8192);
        sddlSI.put("SE_RM_CONTROL_VALID", 16384);
        sddlSI.put("SE_SELF_RELATIVE", 32768);

        //String Constants of Trustees (SIDs):
        new Trustee();
    }
}
