/*
 * Checked exception carrying a message and, optionally, an underlying cause.
 */
package com.adventnet.sym.adsm.common.server.sql;

public class QueryValidationException extends Exception 
{

    public QueryValidationException(final String message, final Throwable cause) {
        super(message, cause);
    }
    
    public QueryValidationException(final String message) {
        super(message);
    }
}
