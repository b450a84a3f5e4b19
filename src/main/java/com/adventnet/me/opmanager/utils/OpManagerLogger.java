package com.adventnet.me.opmanager.utils;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The log of the network-monitoring tools; the level number picks how detailed a line is (1 the
 * most important).
 */
public class OpManagerLogger
{
    private static final Logger LOGGER = Logger.getLogger("OpManager");//No I18N

    private static Level toLevel(int level)
    {
        return level <= 1 ? Level.INFO : level == 2 ? Level.FINE : Level.FINER;
    }

    public static void printLog(int level, String message)
    {
        LOGGER.log(toLevel(level), message);
    }

    public static void printErr(int level, String message, Throwable t)
    {
        LOGGER.log(level <= 1 ? Level.SEVERE : Level.WARNING, message, t);
    }
}
