package com.adventnet.sym.adsm.common.server.util;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.logging.Logger;

/**
 * Writes stack traces at INFO level to the given logger, or to the class logger when none is
 * given.
 */
public class ExceptionUtility {

    private static Logger defaultLogger = 
                            java.util.logging.Logger.getLogger(ExceptionUtility.class.getName());

    /**
     * The holder idiom creates the instance lazily and thread-safely on the first getInstance().
     */
    private static class SingletonHolder {

        public static final ExceptionUtility INSTANCE = new ExceptionUtility();
    }

    public static ExceptionUtility getInstance() {
        return SingletonHolder.INSTANCE;
    }
    
    private static void logStacktrace(Logger logger, String stackTrace) {
        if(logger != null) {
            logger.info(stackTrace);
        } else {
            defaultLogger.info(stackTrace);
        }
    }

    /**
     * Logs at most maxLines lines of the stack trace of the exception.
     * 
     * @param ex
     * @param maxLines
     * @param logger the logger to use, or null for the default logger
     */
    public static void traceCallerNLines(Exception ex, int maxLines, Logger logger) {

        StringWriter writer = new StringWriter();
        ex.printStackTrace(new PrintWriter(writer));
        // printStackTrace uses the platform line separator, so with "\r\n" each kept line ends in
        // '\r'.
        String[] lines = writer.toString().split("\n");
        StringBuilder stringBuilder = new StringBuilder();
        // maxLines of zero or less logs an empty string. The first line is normally the
        // exception's toString, so maxLines 3 gives that line plus two frames.
        for(int i=0; i < Math.min(lines.length, maxLines); i++) {
            stringBuilder.append(lines[i]).append("\n");
        }
        logStacktrace(logger, stringBuilder.toString());
    }



    /**
     * It traces the stacktrace. It makes use of Apache Commons Exception Utility
     * 
     * @param ex
     * @param logger the logger to use, or null for the default logger
     */
    public static void traceCaller(Exception ex, Logger logger) {
        String stacktrace = org.apache.commons.lang3.exception.ExceptionUtils.getStackTrace(ex);
         logStacktrace(logger, stacktrace);
    }

    /**
     * Overload for Error, which the Exception variant cannot accept. The output is the same.
     */
    public static void traceCaller(Error e, Logger logger) {
        String stacktrace = org.apache.commons.lang3.exception.ExceptionUtils.getStackTrace(e);
        logStacktrace(logger, stacktrace);
    }

}
