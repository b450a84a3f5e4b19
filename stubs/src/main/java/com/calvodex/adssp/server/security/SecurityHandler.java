// Stands in for com.calvodex.adssp.server.security.SecurityHandler (outside code): only the members that the callers in src/main/java use.
package com.calvodex.adssp.server.security;

public class SecurityHandler {
}
