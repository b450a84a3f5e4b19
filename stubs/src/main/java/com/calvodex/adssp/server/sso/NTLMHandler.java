// Stands in for com.calvodex.adssp.server.sso.NTLMHandler (outside code): only the members that the callers in src/main/java use.
package com.calvodex.adssp.server.sso;

public class NTLMHandler {
}
