/* Stand-in for the framework class com.me.devicemanagement.framework.server.logger.seconelinelogger.SecurityOneLineLogger:
   security events, one line each, on the logger "SecurityOneLineLogger". */
package com.me.devicemanagement.framework.server.logger.seconelinelogger;

import java.util.logging.Level;
import java.util.logging.Logger;

public class SecurityOneLineLogger {

    private static final Logger LOGGER = Logger.getLogger("SecurityOneLineLogger");

    public static void log(String module, String operation, Object details, Level level) {
        LOGGER.log(level, "[{0}] [{1}] {2}", new Object[]{module, operation, String.valueOf(details).replace('\n', ' ')});
    }
}
