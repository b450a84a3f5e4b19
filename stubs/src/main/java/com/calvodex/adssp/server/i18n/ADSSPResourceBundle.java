// Stands in for com.calvodex.adssp.server.i18n.ADSSPResourceBundle (outside code): only the members that the callers in src/main/java use.
package com.calvodex.adssp.server.i18n;

public class ADSSPResourceBundle {
}
