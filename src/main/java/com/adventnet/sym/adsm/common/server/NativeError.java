package com.adventnet.sym.adsm.common.server;

import java.util.Hashtable;

/**
 * Collects the errors a native call records, keyed by the object (domain, machine, path ...)
 * each concerns. Each error holds SEVERITY ("SEVERE", "WARNING" ...), ERROR_CODE and
 * ERROR_MESSAGE.
 */
public class NativeError
{
    private final Hashtable<Object, Hashtable<String, String>> errors = new Hashtable<Object, Hashtable<String, String>>();

    public NativeError()
    {
    }

    /** Records an error of the object; a later error of the same object replaces it. */
    public void setErrorList(String objectName, String severity, String errorCode, String errorMessage)
    {
        Hashtable<String, String> error = new Hashtable<String, String>();
        error.put("SEVERITY", severity == null ? "SEVERE" : severity);
        if (errorCode != null)
        {
            error.put("ERROR_CODE", errorCode);
        }
        if (errorMessage != null)
        {
            error.put("ERROR_MESSAGE", errorMessage);
        }
        errors.put(objectName == null ? "" : objectName, error);
    }

    /** The error of the object, or null. */
    public Hashtable getError(Object objectName)
    {
        return objectName == null ? null : errors.get(objectName);
    }

    public String getErrorMessage(Object objectName)
    {
        Hashtable<String, String> error = objectName == null ? null : errors.get(objectName);
        return error == null ? null : error.get("ERROR_MESSAGE");
    }

    public String getErrorCode(Object objectName)
    {
        Hashtable<String, String> error = objectName == null ? null : errors.get(objectName);
        return error == null ? null : error.get("ERROR_CODE");
    }

    public String getSeverityLevel(Object objectName)
    {
        Hashtable<String, String> error = objectName == null ? null : errors.get(objectName);
        return error == null ? null : error.get("SEVERITY");
    }

    /** All errors by object. */
    public Hashtable getErrors()
    {
        return errors;
    }

    @Override
    public String toString()
    {
        return errors.toString();
    }
}
