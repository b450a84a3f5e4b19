// Stands in for com.calvodex.adssp.server.authentication.ADSSPUserHandler (outside code): only the members that the callers in src/main/java use.
package com.calvodex.adssp.server.authentication;

public class ADSSPUserHandler {
}
