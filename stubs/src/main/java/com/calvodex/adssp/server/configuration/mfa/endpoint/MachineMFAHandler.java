// Stands in for com.calvodex.adssp.server.configuration.mfa.endpoint.MachineMFAHandler (outside code): only the members that the callers in src/main/java use.
package com.calvodex.adssp.server.configuration.mfa.endpoint;

public class MachineMFAHandler {
}
