/*
 * Holds the fixed name strings for the GCPFirewallAllowedRuleMapper table: a TABLE name and three
 * fields, UNIQUE_ID, FIREWALL_UNIQUE_ID and FIREWALL_ID, each with a 1-based _IDX matching the
 * denied-rule mapper's layout.
 */
package com.adventnet.adap;

public final class GCPFIREWALLALLOWEDRULEMAPPER
{
    private GCPFIREWALLALLOWEDRULEMAPPER()
    {
    }
   
    public static final String TABLE ="GCPFirewallAllowedRuleMapper";
    public static final String UNIQUE_ID = "UNIQUE_ID";
    public static final int UNIQUE_ID_IDX = 1;
    public static final String FIREWALL_UNIQUE_ID = "FIREWALL_UNIQUE_ID";
    public static final int FIREWALL_UNIQUE_ID_IDX = 2;
    public static final String FIREWALL_ID = "FIREWALL_ID";
    public static final int FIREWALL_ID_IDX = 3;

}
