/*
 * Display names for each threat type, used as the threat's name when it is reported.
 * SilverTicketDetector passes SILVER_TICKET to ThreatDumper.addThreat. All are final and each
 * value is distinct, so a name identifies exactly one threat type.
 */
package com.adventnet.sym.adsm.auditing.server.threat.constants;

public class ThreatNames
{
    public static final String ADMIN_SD_HOLDER_ATTACK      = "AdminSDHolder attack detection";
    public static final String AS_REP_ROASTING             = "AS-REP Roasting";
    public static final String BRUTEFORCE_PWD_DETECTION    = "Bruteforce password detection";
    public static final String BRUTEFORCE_USERNAME_DETECTION    = "Bruteforce username detection";
    public static final String CONSTRAINED_DELEGATION      = "Constrained Delegation";
    public static final String DCSHADOW_ATTACK_DETECTION   = "DCShadow attack detection";
    public static final String DCSYNC_ATTACK_DETECTION     = "DCSync Attack Detection";
    public static final String DNS_ADMIN_ESCALATION        = "DNS Admin Escalation";
    public static final String DSRM_PASSWORD_CHANGE        = "DSRM Password change";
    public static final String GOLDEN_TICKET               = "Golden Ticket";
    public static final String KERBEROASTING               = "Kerberoasting";
    /**
     * The Sysmon variant is a separate threat name from PASS_THE_HASH, so results for the two are
     * recorded apart.
     */
    public static final String PASS_THE_HASH_SYSMON        = "Pass the Hash - Sysmon";
    public static final String PASS_THE_HASH               = "Pass the Hash";
    public static final String PASS_THE_TICKET             = "Pass the ticket";
    public static final String PASSWORD_EXTRACTION         = "Password Extraction";
    public static final String PASSWORD_SPRAY              = "Password Spray";
    public static final String PLAINTEXT_PWD_GPO           = "Plaintext pwd in GPO";
    public static final String POWERSHELL_SCRIPT_LOGGING_DISABLE  = "PowerShell Script Logging Disable";
    public static final String PRIMARY_GROUP_ID            = "Primary Group ID";
    public static final String RANSOMWARE_ATTACK           = "Ransomware Attack";
    public static final String RECENT_USE_OF_DEFAULT_ADMIN = "Recent use of default admin";
    public static final String REMOTE_THREAD               = "Remote Thread";
    public static final String REVERSIBLE_PASSWORD_ENCRYPTION      = "Reversible Password Encryption";
    public static final String RID_HIJACKING               = "RID Hijacking";
    public static final String SECURITY_LOG_KILLER         = "Security Log Killer";
    public static final String SHADOW_ADMIN_DETECTED       = "Shadow Admin Detected";
    /**
     * Changing this text changes the name under which SilverTicketDetector records every silver
     * ticket threat.
     */
    public static final String SILVER_TICKET               = "Silver Ticket";
    public static final String SUSPICIOUS_PROCESS             = "Suspicious Process";
    public static final String UNCONSTRAINED_DELEGATION        = "Unconstrained Delegation";

}
