package com.adventnet.sym.server.toolsgateway.call;

/**
 * Constants of the real-time (WebRTC) channel of the remote tools.
 */
public final class RTCConstants {

    private RTCConstants() {
        throw new AssertionError();
    }

    /** State of the TURN relay that WebRTC peers use when they can't reach each other directly. */
    public enum RTCTurnServerStatus {
        NOT_STARTED, STARTED, STOPPED
    }
}
