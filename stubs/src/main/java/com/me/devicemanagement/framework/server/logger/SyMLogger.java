/* Stand-in for the framework class com.me.devicemanagement.framework.server.logger.SyMLogger: logs with the source
   class and method. */
package com.me.devicemanagement.framework.server.logger;

import java.util.logging.Level;
import java.util.logging.Logger;

public class SyMLogger {

    public static void info(Logger logger, String sourceClass, String sourceMethod, String message, Object param) {
        logger.logp(Level.INFO, sourceClass, sourceMethod, message + "{0}", param);
    }

    public static void warning(Logger logger, String sourceClass, String sourceMethod, String message, Object[] params) {
        logger.logp(Level.WARNING, sourceClass, sourceMethod, message, params);
    }

    public static void error(Logger logger, String sourceClass, String sourceMethod, String message, Throwable error) {
        logger.logp(Level.SEVERE, sourceClass, sourceMethod, message, error);
    }
}
