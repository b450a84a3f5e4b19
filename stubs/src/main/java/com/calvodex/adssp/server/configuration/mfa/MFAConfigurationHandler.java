// Stands in for com.calvodex.adssp.server.configuration.mfa.MFAConfigurationHandler (outside code): only the members that the callers in src/main/java use.
package com.calvodex.adssp.server.configuration.mfa;

public class MFAConfigurationHandler {
}
