package com.adventnet.sym.adsm.auditing.server.sessionmonitor.utill;

/**
 * Labels (resource keys) of the session details shown for a recorded session.
 */
public final class SMConstants {

    public static final String START_TIME_INTER = "adap.sessionmonitor.start_time";
    public static final String END_TIME_INTER = "adap.sessionmonitor.end_time";
    public static final String USER_NAME_INTER = "adap.sessionmonitor.user_name";
    public static final String DURATION_INTER = "adap.sessionmonitor.duration";
    public static final String SESSION_ID_INTER = "adap.sessionmonitor.session_id";

    private SMConstants() {
    }
}
