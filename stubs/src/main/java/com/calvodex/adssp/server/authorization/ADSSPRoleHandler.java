// Stands in for com.calvodex.adssp.server.authorization.ADSSPRoleHandler (outside code): only the members that the callers in src/main/java use.
package com.calvodex.adssp.server.authorization;

public class ADSSPRoleHandler {
}
