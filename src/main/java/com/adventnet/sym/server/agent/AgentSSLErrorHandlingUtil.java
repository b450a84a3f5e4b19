/*
 * Holds one shared set of agent error codes, filled once when the single instance is first built
 * and handed out on every later call to getSSLErrorCodes. The constructor fills the set, so the
 * codes are in place before any caller can read them.
 */
package com.adventnet.sym.server.agent;

import java.util.Arrays;
import java.util.HashSet;
import java.util.logging.Level;
import java.util.logging.Logger;

public class AgentSSLErrorHandlingUtil {
    Logger agentStatusUpdateLogger = Logger.getLogger("AgentStatusUpdateLogger");
    private static AgentSSLErrorHandlingUtil agentSslErrorHandlingUtil;
    private HashSet<Integer> sslErrorSet;

    private AgentSSLErrorHandlingUtil() {
        setSSLErrorCodes();
    }

    /**
     * Creates the instance on the first call only, and later calls return that same object, so the
     * codes are loaded and logged once.
     */
    public static AgentSSLErrorHandlingUtil getInstance() {
        if (agentSslErrorHandlingUtil == null) {
            agentSslErrorHandlingUtil = new AgentSSLErrorHandlingUtil();
        }
        return agentSslErrorHandlingUtil;
    }

    private void setSSLErrorCodes() {
        agentStatusUpdateLogger.log(Level.INFO,"Inside setSSLErrorCodes");
        // SSL handshake failure codes reported by agents
        Integer[] arrayOfSslErrorCodes = {92003,
                                          92002,
                                          92005,
                                          92004,
                                          93003,
                                          93002,
                                          93005,
                                          93004 };
        sslErrorSet = new HashSet<Integer>(Arrays.asList(arrayOfSslErrorCodes));

        agentStatusUpdateLogger.log(Level.INFO, "SSLErrorSet populated: {0}", Arrays.toString(arrayOfSslErrorCodes));
    }

    /**
     * Returns the field itself rather than a copy, so all callers share the same eight-entry set.
     */
    public HashSet getSSLErrorCodes() {
        agentStatusUpdateLogger.log(Level.INFO,"Inside getSSLErrorCodes");
        return this.sslErrorSet;
    }
}
