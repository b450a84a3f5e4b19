/*
 * Holds a registry from exact threat names to one shared evidence transformer each. The registry
 * is filled by a static initializer the first time the class is used. Callers look up the
 * transformer by the threat's name. Because each instance is shared by every caller, transformers
 * must not keep state for a single row; those shown keep none beyond a static bundle.
 */
package com.adventnet.sym.adsm.auditing.server.threat.transformer;

import java.util.HashMap;

public class ThreatEvidenceTransformerUtil {
	
	/**
	 * The map is public and mutable, and lookups use exact, case-sensitive keys. A name that is
	 * not registered, or one with different spacing, returns null from get.
	 */
	public static HashMap<String, DefaultThreatEvidenceTransformer> threatClsMap = new HashMap<String, DefaultThreatEvidenceTransformer>();
	
	static{
		// Runs once per class load, so the map is complete before any code can read it through
		// this class.
		populateThreatClassMap();
	}
	
	/**
	 * The private constructor blocks instantiation, because the class holds only static state.
	 */
	private ThreatEvidenceTransformerUtil(){
		
	}
	
	/**
	 * Calling this again replaces each entry with a new instance under the same key, because put
	 * overwrites. Package code that does this swaps instances that callers may already hold.
	 */
	static void populateThreatClassMap(){
		threatClsMap.put("AdminSDHolder attack detection", new AdminSDHolderAttackEvidenceTransformer());
		threatClsMap.put("AS-REP Roasting", new AsRepRoastingEvidenceTransformer());
		threatClsMap.put("Bruteforce password detection", new BruteForcePwdDetectionEvidenceTransformer());
		threatClsMap.put("Bruteforce username detection", new BruteForceUserDetectionEvidenceTransformer());
		threatClsMap.put("Constrained Delegation", new ConstrainedDelegationEvidenceTransformer());
		threatClsMap.put("DCShadow attack detection", new DCShadowAttackDetectionEvidenceTransformer());
		threatClsMap.put("DCSync Attack Detection", new DCSyncAttackDetectionEvidenceTransformer());
		threatClsMap.put("DNS Admin Escalation", new DnsAdminEscalationEvidenceTransformer());
		threatClsMap.put("DSRM Password change", new DsrmPasswordChangeEvidenceTransformer());
		threatClsMap.put("Golden Ticket", new GoldenTicketEvidenceTransformer());
		threatClsMap.put("Kerberoasting", new KerberoastingEvidenceTransformer());
		// "Pass the Hash - Sysmon" and "Pass the Hash" are separate keys that map to different
		// transformers.
		threatClsMap.put("Pass the Hash - Sysmon", new PassTheHashSysmonEvidenceTransformer());
		threatClsMap.put("Pass the Hash", new PassTheHashEvidenceTransformer());
		threatClsMap.put("Pass the ticket", new PassTheTicketEvidenceTransformer());
		threatClsMap.put("Password Extraction", new PasswordExtractionEvidenceTransformer());
		threatClsMap.put("Password Spray", new PasswordSprayEvidenceTransformer());
		threatClsMap.put("PowerShell Script Logging Disable", new PowerShellLoggingDisableEvidenceTransformer());
		threatClsMap.put("Primary Group ID", new PrimaryGroupIDEvidenceTransformer());
		threatClsMap.put("Ransomware Attack", new RansomwareEvidenceTransformer());
		threatClsMap.put("Recent use of default admin", new RecentDefaultAdminEvidenceTransformer());
		threatClsMap.put("Remote Thread", new RemoteThreadEvidenceTransformer());
		threatClsMap.put("Reversible Password Encryption", new ReversiblePwdEncryptEvidenceTransformer());
		threatClsMap.put("RID Hijacking", new RidHijackingEvidenceTransformer());
		threatClsMap.put("Security Log Killer", new SecurityLogKillerEvidenceTransformer());
		threatClsMap.put("Shadow Admin Detected", new ShadowAdminEvidenceTransformer());
		threatClsMap.put("Silver Ticket", new SilverTicketEvidenceTransformer());
		threatClsMap.put("Suspicious Process", new SuspiciousProcessEvidenceTransformer());
		threatClsMap.put("Unconstrained Delegation", new UnConstrainedDelegationEvidenceTransformer());
	}

}
