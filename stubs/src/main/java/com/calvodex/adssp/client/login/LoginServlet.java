// Stands in for com.calvodex.adssp.client.login.LoginServlet (outside code): only the members that the callers in src/main/java use.
package com.calvodex.adssp.client.login;

public class LoginServlet {
}
