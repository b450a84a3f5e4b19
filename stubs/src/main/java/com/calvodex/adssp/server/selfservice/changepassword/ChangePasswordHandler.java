// Stands in for com.calvodex.adssp.server.selfservice.changepassword.ChangePasswordHandler (outside code): only the members that the callers in src/main/java use.
package com.calvodex.adssp.server.selfservice.changepassword;

public class ChangePasswordHandler {
}
