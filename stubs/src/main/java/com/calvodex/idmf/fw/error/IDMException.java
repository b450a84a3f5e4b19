// Stands in for the identity framework's exception (com.calvodex.idmf.fw.error.IDMException).
package com.calvodex.idmf.fw.error;

public class IDMException extends Exception {
    private final IDMErrorCode errorCode;

    public IDMException(IDMErrorCode errorCode) {
        super(errorCode.getMessageKey());
        this.errorCode = errorCode;
    }

    public IDMErrorCode getErrorCode() {
        return errorCode;
    }
}
