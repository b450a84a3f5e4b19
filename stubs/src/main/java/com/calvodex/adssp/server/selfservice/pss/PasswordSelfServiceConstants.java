// Stands in for com.calvodex.adssp.server.selfservice.pss.PasswordSelfServiceConstants (outside code): only the members that the callers in src/main/java use.
package com.calvodex.adssp.server.selfservice.pss;

public class PasswordSelfServiceConstants {
}
