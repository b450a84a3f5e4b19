// Stands in for com.calvodex.adssp.server.license.LicenseManager (outside code): only the members that the callers in src/main/java use.
package com.calvodex.adssp.server.license;

public class LicenseManager {
}
