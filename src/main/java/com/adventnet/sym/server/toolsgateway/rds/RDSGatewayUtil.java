package com.adventnet.sym.server.toolsgateway.rds;

import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Helpers of the remote desktop gateway: meeting keys, the gateway's host name and the reply that
 * ends a client's handshake.
 */
public final class RDSGatewayUtil {

    private static final Logger LOGGER = Logger.getLogger("RDSGatewayLogger");

    private RDSGatewayUtil() {
    }

    /**
     * The meeting key that a client sends (and that names the gateway session) is the original key in
     * URL-safe Base64; null when the text does not decode.
     */
    public static String getOriginalMeetingKey(String encodedKey) {
        if (encodedKey == null) {
            return null;
        }
        try {
            return new String(Base64.getUrlDecoder().decode(encodedKey.trim()), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException ex) {
            LOGGER.log(Level.WARNING, "Meeting key does not decode: {0}", encodedKey);
            return null;
        }
    }

    public static String getHostName() {
        try {
            return InetAddress.getLocalHost().getHostName();
        } catch (Exception ex) {
            return "localhost";
        }
    }

    /** The line that tells a client its handshake passed: its role and the id it has in the session. */
    public static String initSuccessResponse(boolean isAgent, Long clientId) {
        return "INIT SUCCESS " + (isAgent ? "AGENT" : "VIEWER") + " " + clientId;
    }
}
