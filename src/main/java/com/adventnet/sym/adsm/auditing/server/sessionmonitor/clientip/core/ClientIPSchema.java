/*
 * Holds five field names (domain, server, logon ID, client details, time generated) as mutable
 * statics with getters and setters. Nothing is stored per instance, so a setter changes the name
 * for every caller in the process.
 */
package com.adventnet.sym.adsm.auditing.server.sessionmonitor.clientip.core;

import java.util.logging.Logger;

public class ClientIPSchema {

    private static Logger logger = Logger.getLogger(ClientIPSchema.class.getName());

    /**
     * The holder class is initialised only on the first getInstance call, and JVM class
     * initialisation is thread-safe, so exactly one instance is built without explicit locking.
     */
    private static class SingletonHolder {

        public static final ClientIPSchema INSTANCE = new ClientIPSchema();
    }

    public static ClientIPSchema getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private static String domainName = "domainName";
    private static String serverName = "serverName";
    private static String logonId = "logonId";
    private static String clientDetails = "clientDetails";
    private static String timeGenerated = "timeGenerated";

    public static String getDomainName() {
        return domainName;
    }

    public static void setDomainName(String domainName) {
        ClientIPSchema.domainName = domainName;
    }

    public static String getServerName() {
        return serverName;
    }

    public static void setServerName(String serverName) {
        ClientIPSchema.serverName = serverName;
    }

    public static String getLogonId() {
        return logonId;
    }

    public static void setLogonId(String logonId) {
        ClientIPSchema.logonId = logonId;
    }

    public static String getClientDetails() {
        return clientDetails;
    }

    public static void setClientDetails(String clientDetails) {
        ClientIPSchema.clientDetails = clientDetails;
    }

    public static String getTimeGenerated() {
        return timeGenerated;
    }

    public static void setTimeGenerated(String timeGenerated) {
        ClientIPSchema.timeGenerated = timeGenerated;
    }

}
