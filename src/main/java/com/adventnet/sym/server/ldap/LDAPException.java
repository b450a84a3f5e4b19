package com.adventnet.sym.server.ldap;

/**
 * A request to the domain controller failed; the error code tells why (see LDAPErrorHandler).
 */
public class LDAPException extends Exception {

    private static final long serialVersionUID = 1L;

    private final int errorCode;

    public LDAPException(int errorCode, String message, Throwable cause) {
        super(message, cause);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
