// Stands in for com.calvodex.adssp.server.mfa.authenticators.VCMobileAuthenticator (outside code): only the members that the callers in src/main/java use.
package com.calvodex.adssp.server.mfa.authenticators;

public class VCMobileAuthenticator {
}
