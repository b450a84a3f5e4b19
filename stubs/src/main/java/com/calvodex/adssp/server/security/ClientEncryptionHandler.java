// Stands in for com.calvodex.adssp.server.security.ClientEncryptionHandler (outside code): only the members that the callers in src/main/java use.
package com.calvodex.adssp.server.security;

public class ClientEncryptionHandler {
}
