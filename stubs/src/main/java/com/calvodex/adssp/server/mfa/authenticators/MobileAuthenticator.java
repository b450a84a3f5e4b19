// Stands in for com.calvodex.adssp.server.mfa.authenticators.MobileAuthenticator (outside code): only the members that the callers in src/main/java use.
package com.calvodex.adssp.server.mfa.authenticators;

public class MobileAuthenticator {
}
