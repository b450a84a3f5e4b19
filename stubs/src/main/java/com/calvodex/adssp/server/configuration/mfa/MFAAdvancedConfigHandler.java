// Stands in for com.calvodex.adssp.server.configuration.mfa.MFAAdvancedConfigHandler (outside code): only the members that the callers in src/main/java use.
package com.calvodex.adssp.server.configuration.mfa;

public class MFAAdvancedConfigHandler {
}
