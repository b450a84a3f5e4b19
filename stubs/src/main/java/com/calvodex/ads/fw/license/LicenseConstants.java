// Stands in for the directory products' licence names (com.calvodex.ads.fw.license.LicenseConstants).
package com.calvodex.ads.fw.license;

public interface LicenseConstants {
}
