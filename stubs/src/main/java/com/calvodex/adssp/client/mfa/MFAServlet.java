// Stands in for com.calvodex.adssp.client.mfa.MFAServlet (outside code): only the members that the callers in src/main/java use.
package com.calvodex.adssp.client.mfa;

public class MFAServlet {
}
