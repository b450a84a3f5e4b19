// Stands in for the identity framework's error codes (com.calvodex.idmf.fw.error.IDMErrorCode).
package com.calvodex.idmf.fw.error;

public enum IDMErrorCode {
    ACCESS_DENIED(403, "idmf.error.access_denied"),
    NOT_FOUND(404, "idmf.error.not_found"),
    INTERNAL_ERROR(500, "idmf.error.internal");

    private final int code;
    private final String messageKey;

    IDMErrorCode(int code, String messageKey) {
        this.code = code;
        this.messageKey = messageKey;
    }

    public int getCode() {
        return code;
    }

    public String getMessageKey() {
        return messageKey;
    }
}
