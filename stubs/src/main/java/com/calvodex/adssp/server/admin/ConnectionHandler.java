// Stands in for the self-service product's help-desk connection (com.calvodex.adssp.server.admin.ConnectionHandler): the
// help-desk product's API is outside and not reached here; calls answer an error.
package com.calvodex.adssp.server.admin;


public class ConnectionHandler {
    public static java.util.Properties callSDPAPI(java.util.Properties request) {
        java.util.Properties p = new java.util.Properties();
        p.setProperty("status", "failed");
        p.setProperty("message", "help desk server unreachable");
        return p;
    }
}
