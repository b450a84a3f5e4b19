/*
 * Holds two static lookup tables keyed by threat category name, both filled once by the static
 * initializer when the class is first loaded. categoryObjectMap gives the kind of object a
 * category concerns: user, computer, file or process. threatClsMap gives the listener instance
 * that shapes that category's threat rows. The private constructor means callers only use the
 * maps. Twelve categories in categoryObjectMap, such as Constrained Delegation, have no listener,
 * so threatClsMap.get returns null for them.
 */
package com.adventnet.sym.adsm.auditing.server.threat.listener;

import java.util.HashMap;

public class ThreatListenerUtil {
	
	/**
	 * One listener instance per category is created here and shared by every lookup of that
	 * category.
	 */
	public static HashMap<String, DefaultThreatListener> threatClsMap = new HashMap<>();
	/**
	 * Visible within this package; each value is one of user, computer, file or process.
	 */
	protected static HashMap<String, String> categoryObjectMap = new HashMap<>();
	
	static {
		populateCategoryObjectMap();
		populateThreatClsMap();
	}
	
	private ThreatListenerUtil() {
	}
	
	private static void populateCategoryObjectMap() {
		// Keys must match the category names exactly, including case and spacing, because HashMap
		// lookups are exact; for example "DCSync Attack Detection" is capitalised differently from
		// "DCShadow attack detection".
		categoryObjectMap.put("AdminSDHolder attack detection", "user");
		categoryObjectMap.put("AS-REP Roasting", "user");
		categoryObjectMap.put("Bruteforce password detection", "user");
		categoryObjectMap.put("Bruteforce username detection", "user");
		categoryObjectMap.put("Constrained Delegation", "user");
		categoryObjectMap.put("DCShadow attack detection", "user");
		categoryObjectMap.put("DCSync Attack Detection", "computer");
		categoryObjectMap.put("DNS Admin Escalation", "user");
		categoryObjectMap.put("DSRM Password change", "user");
		categoryObjectMap.put("Golden Ticket", "user");
		categoryObjectMap.put("Kerberoasting", "user");
		categoryObjectMap.put("Pass the Hash - Sysmon", "user");
		categoryObjectMap.put("Pass the Hash", "user");
		categoryObjectMap.put("Pass the ticket", "user");
		categoryObjectMap.put("Password Extraction", "user");
		categoryObjectMap.put("Password Spray", "user");
		categoryObjectMap.put("Plaintext pwd in GPO", "computer");
		categoryObjectMap.put("PowerShell Script Logging Disable", "computer");
		categoryObjectMap.put("Primary Group ID", "user");
		categoryObjectMap.put("Ransomware Attack", "file");
		categoryObjectMap.put("Recent use of default admin", "computer");
		categoryObjectMap.put("Remote Thread", "computer");
		categoryObjectMap.put("Reversible Password Encryption", "user");
		categoryObjectMap.put("RID Hijacking", "user");
		categoryObjectMap.put("Security Log Killer", "computer");
		categoryObjectMap.put("Shadow Admin Detected", "user");
		categoryObjectMap.put("Silver Ticket", "user");
		categoryObjectMap.put("Suspicious Process", "process");
		categoryObjectMap.put("Unconstrained Delegation", "user");
	}
 	
	private static void populateThreatClsMap() {
		// Seventeen categories get a listener, and each of their keys also appears in
		// categoryObjectMap with identical spelling.
		threatClsMap.put("AdminSDHolder attack detection", new AdminSDHolderAttackListener());
		threatClsMap.put("AS-REP Roasting", new AsRepRoastingListener());
		threatClsMap.put("Bruteforce password detection", new BruteForcePwdListener());
		threatClsMap.put("Bruteforce username detection", new BruteForceUserListener());
		threatClsMap.put("DCShadow attack detection", new DCShadowListener());
		threatClsMap.put("Golden Ticket", new GoldenTicketListener());
		threatClsMap.put("Kerberoasting", new KerberoastingListener());
		threatClsMap.put("Pass the Hash - Sysmon", new PassTheHashSysmonListener());
		threatClsMap.put("Pass the Hash", new PassTheHashListener());
		threatClsMap.put("Pass the ticket", new PassTheTicketListener());
		threatClsMap.put("Password Spray", new PasswordSprayListener());
		threatClsMap.put("Recent use of default admin", new RecentUseAdminListener());
		threatClsMap.put("Reversible Password Encryption", new RevPwdEncryptListener());
		threatClsMap.put("Shadow Admin Detected", new ShadowAdminListener());
		threatClsMap.put("Silver Ticket", new SilverTicketListener());
		threatClsMap.put("Unconstrained Delegation", new UnConstrainedDelegationListener());
		threatClsMap.put("PowerShell Script Logging Disable", new PowershellThreatListener());
	}
}
