// Stands in for com.calvodex.adssp.server.login.util.LoginUtil (outside code): only the members that the callers in src/main/java use.
package com.calvodex.adssp.server.login.util;

public class LoginUtil {
}
