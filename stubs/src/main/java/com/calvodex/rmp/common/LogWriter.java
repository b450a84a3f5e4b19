// Stands in for the backup product's loggers (com.calvodex.rmp.common.LogWriter).
package com.calvodex.rmp.common;

import java.util.logging.Logger;

public class LogWriter {
    public static final Logger general = Logger.getLogger("rmp.general");
}
