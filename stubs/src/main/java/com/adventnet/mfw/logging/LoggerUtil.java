/* Stand-in for the framework class com.adventnet.mfw.logging.LoggerUtil: sets up java.util.logging for the server
   and its tools (a log file under server.home/logs) and changes logger levels. */
package com.adventnet.mfw.logging;

import java.io.File;
import java.util.logging.FileHandler;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

public class LoggerUtil {

    /** Logs of the tool go to server.home/logs/&lt;name&gt;0.txt (up to 10 files of 5 MB). */
    public static void initLog(String logFileName) throws Exception {
        initLog(logFileName, 0, true);
    }

    /** As initLog(name), with limit the size of one file in bytes (0 = 5 MB) and append to keep earlier logs. */
    public static void initLog(String logFileName, int limit, boolean append) throws Exception {
        String home = System.getProperty("server.home", ".");
        File dir = new File(home, "logs");
        dir.mkdirs();
        FileHandler handler = new FileHandler(new File(dir, logFileName + "%g.txt").getPath(), limit > 0 ? limit : 5 * 1024 * 1024, 10, append);
        handler.setFormatter(new SimpleFormatter());
        Logger root = Logger.getLogger("");
        for (Handler h : root.getHandlers()) {
            if (h instanceof FileHandler) {
                root.removeHandler(h);
                h.close();
            }
        }
        root.addHandler(handler);
    }

    /** Sets the level of the named logger; with handlersToo its handlers take the level as well. */
    public static void setLoggerLevel(String loggerName, Level level, boolean handlersToo) {
        Logger logger = Logger.getLogger(loggerName);
        logger.setLevel(level);
        if (handlersToo) {
            for (Handler h : logger.getHandlers()) {
                h.setLevel(level);
            }
        }
    }
}
