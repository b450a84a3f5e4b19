/*
 * Holds the fixed name strings for the GCPFirewallDeniedRules table: the TABLE name and six field
 * names, each with a 1-based _IDX. Both the fields and their positions mirror
 * GCPFirewallAllowedRules, with PORT last at 6 in each.
 */
package com.adventnet.adap;

public final class GCPFIREWALLDENIEDRULES
{
    private GCPFIREWALLDENIEDRULES()
    {
    }
   
    /**
     * Only TABLE differs from the allowed-rules class; it is in mixed case, unlike the class name,
     * so take it from this constant.
     */
    public static final String TABLE ="GCPFirewallDeniedRules";
    public static final String UNIQUE_ID = "UNIQUE_ID";
    public static final int UNIQUE_ID_IDX = 1;
    public static final String ACCOUNT_UID = "ACCOUNT_UID";
    public static final int ACCOUNT_UID_IDX = 2;
    public static final String TIME_MODIFIED = "TIME_MODIFIED";
    public static final int TIME_MODIFIED_IDX = 3;
    public static final String FIREWALL_LINK = "FIREWALL_LINK";
    public static final int FIREWALL_LINK_IDX = 4;
    public static final String PROTOCOLS = "PROTOCOLS";
    public static final int PROTOCOLS_IDX = 5;
    public static final String PORT = "PORT";
    public static final int PORT_IDX = 6;
    
}
