/*
 * String keys for four alarm categories and five operation names applied to alarms and diagnostics
 * alerts.
 */
package com.me.apm.alarm.constants;

public class AlarmConstants {

    public static final String CONFIGURED_TRAPS = "ConfiguredTraps";
    public static final String UNSOLICITED_TRAPS = "UnsolicitedTraps";
    public static final String JMX_NOTIFICATIONS = "JMXNotifications";
    public static final String GENERAL_ALERTS = "Alerts";

    public static final String ALARM_PICKUP = "pickup";
    public static final String ALARM_CLEAR = "clear";
    public static final String ALARM_UNPICKUP = "unpickup";
    public static final String DIAGNOSTICS_ALERTS_SAVECOMMENT = "savecomment";
    public static final String DIAGNOSTICS_ALERTS_DISCARD = "discard";
}
