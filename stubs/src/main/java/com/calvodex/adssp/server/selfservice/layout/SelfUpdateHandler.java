// Stands in for com.calvodex.adssp.server.selfservice.layout.SelfUpdateHandler (outside code): only the members that the callers in src/main/java use.
package com.calvodex.adssp.server.selfservice.layout;

public class SelfUpdateHandler {
}
