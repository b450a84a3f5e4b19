// Stands in for com.calvodex.adssp.server.selfservice.securelink.SecureLinkHandler (outside code): only the members that the callers in src/main/java use.
package com.calvodex.adssp.server.selfservice.securelink;

public class SecureLinkHandler {
}
