// Stands in for com.calvodex.adssp.server.admin.ChangePasswordHandler (outside code): only the members that the callers in src/main/java use.
package com.calvodex.adssp.server.admin;

public class ChangePasswordHandler {
}
