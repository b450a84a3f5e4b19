// Stands in for com.calvodex.adssp.server.license.LicenseComponentUtil (outside code): only the members that the callers in src/main/java use.
package com.calvodex.adssp.server.license;

public class LicenseComponentUtil {
}
