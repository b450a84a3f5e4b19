// Stands in for com.calvodex.adssp.server.configuration.layout.SULayoutHandler (outside code): only the members that the callers in src/main/java use.
package com.calvodex.adssp.server.configuration.layout;

public class SULayoutHandler {
}
