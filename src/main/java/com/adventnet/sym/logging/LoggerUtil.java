package com.adventnet.sym.logging;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.logging.LogRecord;

/**
 * Shared log line layout, used by the stand-alone tools when the system property
 * uniformlogformatter.enable is "true":
 * [date time]|[level]|[logger]|[thread id]|message, then the stack trace if any.
 */
public class LoggerUtil
{
    private static final String LINE_SEPARATOR = System.getProperty("line.separator");

    public static String defaultLogFormatter(LogRecord record, String message)
    {
        StringBuilder sb = new StringBuilder();
        sb.append('[').append(new SimpleDateFormat("dd-MM-yyyy HH:mm:ss:SSS").format(new Date(record.getMillis()))).append(']');
        sb.append("|[").append(record.getLevel().getName()).append(']');
        sb.append("|[").append(record.getLoggerName()).append(']');
        sb.append("|[").append(record.getThreadID()).append("]|");
        sb.append(message);
        if (record.getThrown() != null)
        {
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            pw.println();
            record.getThrown().printStackTrace(pw);
            pw.close();
            sb.append(sw);
        }
        sb.append(LINE_SEPARATOR);
        return sb.toString();
    }
}
