// Stands in for the self-service product's exception (com.calvodex.adssp.server.exception.ADSSPException): a
// message and an error code; unchecked, as the filters rethrow it from doFilter.
package com.calvodex.adssp.server.exception;

public class ADSSPException extends RuntimeException {

    private final String errorCode;

    public ADSSPException(String message) {
        this(message, null);
    }

    public ADSSPException(String message, String errorCode) {
        super(message);
        this.errorCode = errorCode;
    }

    public String getErrorCode() {
        return errorCode;
    }

    /** The message in the request's language (the message is a text key). */
    public String getMessage(javax.servlet.http.HttpServletRequest request) {
        return com.calvodex.adssp.server.i18n.ResourceBundleMgr.getInstance().getBundle(request).getString(getMessage());
    }
}
