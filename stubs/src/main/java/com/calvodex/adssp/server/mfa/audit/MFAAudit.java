// Stands in for com.calvodex.adssp.server.mfa.audit.MFAAudit (outside code): only the members that the callers in src/main/java use.
package com.calvodex.adssp.server.mfa.audit;

public class MFAAudit {
}
