// Stands in for com.calvodex.adssp.server.mobile.MobileUtil (outside code): only the members that the callers in src/main/java use.
package com.calvodex.adssp.server.mobile;

public class MobileUtil {
}
