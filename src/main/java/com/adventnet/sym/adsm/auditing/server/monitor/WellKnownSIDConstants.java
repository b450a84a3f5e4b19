/*
 * Builds a lookup table from SID strings to readable names, held in one static map that callers
 * read directly. The map starts empty and is filled by the constructor, so getInstance (or a
 * constructor call) must run before any lookup finds an entry. getInstance creates a single
 * instance lazily under double-checked locking, so the first call anywhere fills the table.
 * Lookups are exact string matches, and a SID that is not in the table gives null from Map.get.
 */
package com.adventnet.sym.adsm.auditing.server.monitor;

import java.util.HashMap;
import java.util.Map;

/**
 * Contains mapping SID (string) to well known SID name
 */
public class WellKnownSIDConstants {

    /**
     * Marked volatile so a thread that sees a non-null reference outside the lock also sees the
     * fully constructed object and the entries it has put; double-checked locking relies on this.
     */
    private static volatile WellKnownSIDConstants wellKnownSIDConstants = null;
    
    /**
     * Shared by every instance and filled only in the constructor, not when the class loads, so it
     * is empty until an instance exists; for example, get("S-1-5-18") gives "System" once filled.
     */
    public static Map<String, String> wellKnownSIDCache = new HashMap<String, String>();
    
    /**
     * Returns singleton object of WellKnownSIDConstants.
     * @return object of WellKnownSIDConstants class.
     */
    public static WellKnownSIDConstants getInstance() {
        // This first check runs without the lock, so calls after initialization skip
        // synchronization and only the first callers contend for the lock.
        if (wellKnownSIDConstants == null) {
            synchronized(WellKnownSIDConstants.class) {
                // Checked again inside the lock because two threads can both pass the first check;
                // only the one that enters first constructs, and the other reuses that instance.
                if (wellKnownSIDConstants == null) {
                    wellKnownSIDConstants = new WellKnownSIDConstants();
                }
            }
        }
        return wellKnownSIDConstants;
    }
    
    public WellKnownSIDConstants() {
    	// Each put replaces any value already stored under the same key, so building a second
    	// instance leaves the same pairs in the map. HashMap iteration does not follow this
    	// insertion order.
    	wellKnownSIDCache.put("S-1-5-7", "Anonymous logon");
        wellKnownSIDCache.put("S-1-5-20", "Network Service");
        wellKnownSIDCache.put("S-1-5-1", "Dialup");
        wellKnownSIDCache.put("S-1-5-64-14", "schannel authentication");
        wellKnownSIDCache.put("S-1-3-4", "Owner Rights");
        wellKnownSIDCache.put("S-1-5-64-10", "NTLM Authentication");
        wellKnownSIDCache.put("S-1-5-11", "Authenticated Users");
        wellKnownSIDCache.put("S-1-1-0", "Everyone");
        wellKnownSIDCache.put("S-1-5-12", "Restricted");
        wellKnownSIDCache.put("S-1-5-1000", "Other Organization");
        wellKnownSIDCache.put("S-1-5-10", "Self");
        wellKnownSIDCache.put("S-1-5-3", "Batch");
        wellKnownSIDCache.put("S-1-2-1", "console Logon");
        wellKnownSIDCache.put("S-1-5-13", "Terminal server user");
        wellKnownSIDCache.put("S-1-5-4", "Interactive");
        wellKnownSIDCache.put("S-1-5-8", "Proxy");
        wellKnownSIDCache.put("S-1-5-2", "Network");
        wellKnownSIDCache.put("S-1-5-18", "System");
        wellKnownSIDCache.put("S-1-3-1", "Creator Group");
        wellKnownSIDCache.put("S-1-3-0", "Creator Owner");
        wellKnownSIDCache.put("S-1-5-15", "This Organization");
        wellKnownSIDCache.put("S-1-5-17", "IUSR");
        wellKnownSIDCache.put("S-1-5-14", "Remote Interactive Logon");
        wellKnownSIDCache.put("S-1-5-9", "Enterprise Domain Controllers");
        wellKnownSIDCache.put("S-1-5-19", "Local Service");
        wellKnownSIDCache.put("S-1-5-6", "Service");
        wellKnownSIDCache.put("S-1-5-64-21", "Digest Authentication");
        wellKnownSIDCache.put("S-1-0-0", "Null SID");
        wellKnownSIDCache.put("S-1-2-0", "Local");
        wellKnownSIDCache.put("S-1-3-2", "Creator Owner Server");
        wellKnownSIDCache.put("S-1-3-3", "Creator Group Server");
        // Short authority-only keys such as "S-1-4" and "S-1-5" match only those exact strings;
        // "S-1-5-99" does not fall back to "S-1-5" and yields null.
        wellKnownSIDCache.put("S-1-4", "Non-unique Authority");
        wellKnownSIDCache.put("S-1-5", "NT Authority");
        wellKnownSIDCache.put("S-1-5-80-0", "All Services");
        wellKnownSIDCache.put("S-1-5-113", "Local account");
        wellKnownSIDCache.put("S-1-5-114", "Local account and member of Administrators group");
        // This key is the same string as WellKnownSIDsHandler.ADMINISTRATORS, so that constant can
        // be looked up here directly.
        wellKnownSIDCache.put("S-1-5-32-544", "Administrators");
        wellKnownSIDCache.put("S-1-5-32-545", "Users");
        wellKnownSIDCache.put("S-1-5-32-546", "Guests");
        wellKnownSIDCache.put("S-1-5-32-547", "Power Users");
        wellKnownSIDCache.put("S-1-5-32-548", "Account Operators");
        wellKnownSIDCache.put("S-1-5-32-549", "Server Operators");
        wellKnownSIDCache.put("S-1-5-32-550", "Print Operators");
        wellKnownSIDCache.put("S-1-5-32-551", "Backup Operators");
        wellKnownSIDCache.put("S-1-5-32-552", "Replicators");
        // The doubled backslash is a Java escape, so the stored name holds one backslash:
        // Builtin\Pre-Windows 2000 Compatible Access.
        wellKnownSIDCache.put("S-1-5-32-554", "Builtin\\Pre-Windows 2000 Compatible Access");
        wellKnownSIDCache.put("S-1-5-32-555", "Builtin\\Remote Desktop Users");
        wellKnownSIDCache.put("S-1-5-32-556", "Builtin\\Network Configuration Operators");
        wellKnownSIDCache.put("S-1-5-32-557", "Builtin\\Incoming Forest Trust Builders");
        wellKnownSIDCache.put("S-1-5-32-558", "Builtin\\Performance Monitor Users");
        wellKnownSIDCache.put("S-1-5-32-559", "Builtin\\Performance Log Users");
        wellKnownSIDCache.put("S-1-5-32-560", "Builtin\\Windows Authorization Access Group");
        wellKnownSIDCache.put("S-1-5-32-561", "Builtin\\Terminal Server License Servers");
        wellKnownSIDCache.put("S-1-5-32-562", "Builtin\\Distributed COM Users");
        wellKnownSIDCache.put("S-1-5-32-569", "Builtin\\Cryptographic Operators");
        wellKnownSIDCache.put("S-1-5-32-573", "Builtin\\Event Log Readers");
        wellKnownSIDCache.put("S-1-5-32-574", "Builtin\\Certificate Service DCOM Access");
        wellKnownSIDCache.put("S-1-5-32-575", "Builtin\\RDS Remote Access Servers");
        wellKnownSIDCache.put("S-1-5-32-576", "Builtin\\RDS Endpoint Servers");
        wellKnownSIDCache.put("S-1-5-32-577", "Builtin\\RDS Management Servers");
        wellKnownSIDCache.put("S-1-5-32-578", "Builtin\\Hyper-V Administrators");
        wellKnownSIDCache.put("S-1-5-32-579", "Builtin\\Access Control Assistance Operators");
        wellKnownSIDCache.put("S-1-5-32-580", "Builtin\\Remote Management Users");
        wellKnownSIDCache.put("S-1-5-83-0", "NT VIRTUAL MACHINE\\Virtual Machines");
        // The numeric suffixes of these keys are kept only as parts of the strings; the map
        // records no ordering or comparison between the levels.
        wellKnownSIDCache.put("S-1-16-0", "Untrusted Mandatory Level");
        wellKnownSIDCache.put("S-1-16-4096", "Low Mandatory Level");
        wellKnownSIDCache.put("S-1-16-8192", "Medium Mandatory Level");
        wellKnownSIDCache.put("S-1-16-8448", "Medium Plus Mandatory Level");
        wellKnownSIDCache.put("S-1-16-12288", "High Mandatory Level");
        wellKnownSIDCache.put("S-1-16-16384", "System Mandatory Level");
        wellKnownSIDCache.put("S-1-16-20480", "Protected Process Mandatory Level");
        wellKnownSIDCache.put("S-1-16-28672", "Secure Process Mandatory Level");
        wellKnownSIDCache.put("S-1-15-2-1", "All Application Packages");
    }
}
