/*
 * Unchecked exception holding one message, so code that throws it need not declare it.
 */
package com.adventnet.sym.adsm.asa.policyengine;

public class IllegalSyntaxException extends RuntimeException {
    public IllegalSyntaxException(String msg) {
        super(msg);
    }
}
