/*
 * Routes messages to thirteen named java.util.logging loggers, each looked up once into a static
 * field. Every method is a one-line call that picks a logger and a level. The Throwable overloads
 * pass the exception on so its stack trace is logged with the record.
 */
package com.adventnet.appmanager.logging;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Logging entry points of the application-monitoring code. Each area writes to its own named logger
 * (java.util.logging), so that the areas can be raised or silenced one by one in logging.properties.
 */
public class AMLog
{
    /**
     * These names are the keys the logging configuration refers to, so renaming one cuts it off
     * from any level set for the old name.
     */
    private static final Logger SERVER = Logger.getLogger("AMServer");//No I18N
    private static final Logger SERVER_AGENT = Logger.getLogger("AMServerAgent");//No I18N
    private static final Logger SERVER_AGENT_DC = Logger.getLogger("AMServerAgentDC");//No I18N
    private static final Logger RESYNC = Logger.getLogger("AMResync");//No I18N
    private static final Logger SYNC = Logger.getLogger("AMSync");//No I18N
    private static final Logger ALARM_TEMPLATE = Logger.getLogger("AMAlarmTemplate");//No I18N
    private static final Logger DISCOVERY = Logger.getLogger("AMDiscovery");//No I18N
    private static final Logger ORACLE = Logger.getLogger("AMOracleMonitor");//No I18N
    private static final Logger PROMETHEUS = Logger.getLogger("AMPrometheusDC");//No I18N
    private static final Logger CSP = Logger.getLogger("AMCSP");//No I18N
    private static final Logger LICENSE = Logger.getLogger("AMLicenseRegister");//No I18N
    private static final Logger CISYNC = Logger.getLogger("AMCiSync");//No I18N
    private static final Logger CLIENT = Logger.getLogger("AMClient");//No I18N

    /** The level of the server log: 4 when debug output is on, 3 otherwise. */
    public static int getLogLevel()
    {
        // isLoggable checks only the logger's effective level, not its handlers. So this can
        // return 4 even while no handler prints FINE records.
        return SERVER.isLoggable(Level.FINE) ? 4 : 3;
    }

    /**
     * debug logs at FINE, which the JRE's default INFO level drops unless AMServer is set lower.
     */
    public static void debug(String msg) { SERVER.log(Level.FINE, msg); }
    public static void debug(String msg, Throwable t) { SERVER.log(Level.FINE, msg, t); }
    public static void info(String msg) { SERVER.log(Level.INFO, msg); }
    public static void info(String msg, Throwable t) { SERVER.log(Level.INFO, msg, t); }
    /**
     * serverOut behaves exactly like info, at INFO on AMServer, while serverErr logs at SEVERE.
     */
    public static void serverOut(String msg) { SERVER.log(Level.INFO, msg); }
    public static void serverErr(String msg) { SERVER.log(Level.SEVERE, msg); }
    public static void serverErr(String msg, Throwable t) { SERVER.log(Level.SEVERE, msg, t); }

    /**
     * The plain agent method logs at FINE, and the Info and Err ones log at INFO and SEVERE.
     */
    public static void serverAgent(String msg) { SERVER_AGENT.log(Level.FINE, msg); }
    public static void serverAgentInfo(String msg) { SERVER_AGENT.log(Level.INFO, msg); }
    public static void serverAgentErr(String msg) { SERVER_AGENT.log(Level.SEVERE, msg); }
    public static void serverAgentErr(String msg, Throwable t) { SERVER_AGENT.log(Level.SEVERE, msg, t); }
    /**
     * Agent data-collection messages sit on their own logger, so they can be turned up without
     * AMServerAgent's output.
     */
    public static void serverAgentDC(String msg) { SERVER_AGENT_DC.log(Level.FINE, msg); }

    public static void logResyncDebug(String msg) { RESYNC.log(Level.FINE, msg); }
    public static void logResyncDebug(String msg, Throwable t) { RESYNC.log(Level.FINE, msg, t); }
    public static void logSyncDebug(String msg) { SYNC.log(Level.FINE, msg); }
    /**
     * The Ext variant logs one step finer, at FINER, so AMSync must be set to FINER or lower for
     * it to show.
     */
    public static void logSyncDebugExt(String msg) { SYNC.log(Level.FINER, msg); }
    /**
     * Alarm-template and discovery messages log at INFO, so they show under the default level.
     */
    public static void logAlarmTemplateInfo(String msg) { ALARM_TEMPLATE.log(Level.INFO, msg); }
    public static void logAlarmTemplateInfo(String msg, Throwable t) { ALARM_TEMPLATE.log(Level.INFO, msg, t); }
    public static void logDiscoveryInfo(String msg) { DISCOVERY.log(Level.INFO, msg); }
    public static void logDiscoveryInfo(String msg, Throwable t) { DISCOVERY.log(Level.INFO, msg, t); }

    public static void logOracleMonitorDebug(String msg) { ORACLE.log(Level.FINE, msg); }
    public static void logOracleMonitorInfo(String msg) { ORACLE.log(Level.INFO, msg); }
    public static void logOracleMonitorError(String msg, Throwable t) { ORACLE.log(Level.SEVERE, msg, t); }

    /**
     * Both overloads log at FINE, and only logPrometheusInfoDC reaches INFO.
     */
    public static void logPrometheusDC(String msg) { PROMETHEUS.log(Level.FINE, msg); }
    public static void logPrometheusDC(String msg, Throwable t) { PROMETHEUS.log(Level.FINE, msg, t); }
    public static void logPrometheusInfoDC(String msg) { PROMETHEUS.log(Level.INFO, msg); }

    /**
     * The CSP error methods log at WARNING, not SEVERE, unlike the other Err methods here.
     */
    public static void logCSPError(String msg) { CSP.log(Level.WARNING, msg); }
    public static void logCSPError(String msg, Throwable t) { CSP.log(Level.WARNING, msg, t); }
    public static void logLicenseRegisterInfo(String msg) { LICENSE.log(Level.INFO, msg); }
    public static void logLicenseRegisterErr(String msg) { LICENSE.log(Level.SEVERE, msg); }
    public static void logCiSync(String msg) { CISYNC.log(Level.INFO, msg); }
    /**
     * Widget and custom-field errors share the AMClient logger at SEVERE, so only their message
     * text tells them apart.
     */
    public static void logClientWidgetErr(String msg) { CLIENT.log(Level.SEVERE, msg); }
    public static void logClientCustomFieldsErr(String msg) { CLIENT.log(Level.SEVERE, msg); }
}
