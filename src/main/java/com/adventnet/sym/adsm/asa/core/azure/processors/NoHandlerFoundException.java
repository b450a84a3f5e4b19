/*
 * Checked exception carrying only a message string.
 */
package com.adventnet.sym.adsm.asa.core.azure.processors;

public class NoHandlerFoundException extends Exception {
    public NoHandlerFoundException(String msg) {
        super(msg);
    }
}
