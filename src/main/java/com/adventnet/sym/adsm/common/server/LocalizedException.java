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

    /** The message as the bundle gives it (a message key turned into its text). */
    public String getMessage(com.adventnet.sym.adsm.common.server.i18n.AdventNetResourceBundle rb)
    {
        return rb.getString(getMessage());
    }
}
