package com.adventnet.sym.server.toolsgateway.call;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The TURN relay of the gateway: its state and the one-time user names and passwords that the
 * connected clients are given to use it. The relay itself is a native server that this build does
 * not hold, so it is never started here and clients fall back to the gateway's own channel.
 */
public final class RTCTurnServerManager {

    private static final RTCTurnServerManager INSTANCE = new RTCTurnServerManager();
    private static final Logger LOGGER = Logger.getLogger("RDSGatewayLogger");

    private volatile RTCConstants.RTCTurnServerStatus turnServerStatus = RTCConstants.RTCTurnServerStatus.NOT_STARTED;
    private final Map<String, String> credentials = new ConcurrentHashMap<>();

    private RTCTurnServerManager() {
    }

    public static RTCTurnServerManager getInstance() {
        return INSTANCE;
    }

    public RTCConstants.RTCTurnServerStatus getTurnServerStatus() {
        return turnServerStatus;
    }

    public void registerCredentials(String userName, String password) {
        credentials.put(userName, password);
        LOGGER.log(Level.FINE, "TURN credentials registered for {0}", userName);
    }

    public void unregisterCredentials(String userName) {
        credentials.remove(userName);
        LOGGER.log(Level.FINE, "TURN credentials removed for {0}", userName);
    }
}
