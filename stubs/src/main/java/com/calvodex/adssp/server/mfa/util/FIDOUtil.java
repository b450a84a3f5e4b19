// Stands in for com.calvodex.adssp.server.mfa.util.FIDOUtil (outside code): only the members that the callers in src/main/java use.
package com.calvodex.adssp.server.mfa.util;

public class FIDOUtil {
}
