package com.adventnet.sym.adsm.common.server;

/**
 * A failure whose message is already localized text (or a message key) fit to show.
 */
public class LocalizedException extends Exception
{
    public LocalizedException(String message)
    {
        super(message);
    }
}
