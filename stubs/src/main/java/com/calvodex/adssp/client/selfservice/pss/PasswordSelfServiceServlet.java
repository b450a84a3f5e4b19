// Stands in for com.calvodex.adssp.client.selfservice.pss.PasswordSelfServiceServlet (outside code): only the members that the callers in src/main/java use.
package com.calvodex.adssp.client.selfservice.pss;

public class PasswordSelfServiceServlet {
}
