// Stand-in for Google's GCM server library class com.google.android.gcm.server.Result (no registry
// serves it): the outcome of a message for one registration id.
package com.google.android.gcm.server;

public final class Result
{
    private final String messageId;
    private final String canonicalRegistrationId;
    private final String errorCode;

    Result(String messageId, String canonicalRegistrationId, String errorCode)
    {
        this.messageId = messageId;
        this.canonicalRegistrationId = canonicalRegistrationId;
        this.errorCode = errorCode;
    }

    public String getMessageId() { return messageId; }
    public String getCanonicalRegistrationId() { return canonicalRegistrationId; }
    public String getErrorCodeName() { return errorCode; }
}
