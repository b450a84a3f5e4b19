// Stands in for com.calvodex.adssp.server.configuration.mfa.MFAUtil (outside code): only the members that the callers in src/main/java use.
package com.calvodex.adssp.server.configuration.mfa;

public class MFAUtil {
}
