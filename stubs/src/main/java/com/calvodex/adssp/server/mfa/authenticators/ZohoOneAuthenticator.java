// Stands in for com.calvodex.adssp.server.mfa.authenticators.ZohoOneAuthenticator (outside code): only the members that the callers in src/main/java use.
package com.calvodex.adssp.server.mfa.authenticators;

public class ZohoOneAuthenticator {
}
