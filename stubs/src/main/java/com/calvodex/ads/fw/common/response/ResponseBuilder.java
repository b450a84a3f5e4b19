// Stands in for the directory products' API response builder (com.calvodex.ads.fw.common.response.ResponseBuilder): a
// JSON answer {STATUS_CODE, STATUS, STATUS_MESSAGE, RESPONSE}; the message is the status's text in the user's language
// (resources/ApplicationResources bundles on the class path), or its key when none holds it.
package com.calvodex.ads.fw.common.response;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.json.JSONObject;

public class ResponseBuilder {

    private BaseStatusCode status = BaseStatusCode.getBaseStatusCode(0);
    private Object response;
    private String statusMessage;

    public ResponseBuilder setStatus(BaseStatusCode status) {
        this.status = status;
        return this;
    }

    public ResponseBuilder setResponse(Object response) {
        this.response = response;
        return this;
    }

    public ResponseBuilder resolveStatusMsg(Locale locale) {
        String key = status.getMessage();
        try {
            statusMessage = ResourceBundle.getBundle("resources.ApplicationResources", locale == null ? Locale.getDefault() : locale).getString(key);
        } catch (MissingResourceException e) {
            statusMessage = key;
        }
        return this;
    }

    public JSONObject getResponse() {
        JSONObject json = new JSONObject();
        json.put("STATUS_CODE", status.getCode());
        json.put("STATUS", status.isSuccess() ? "SUCCESS" : "FAILED");
        json.put("STATUS_MESSAGE", statusMessage == null ? status.getMessage() : statusMessage);
        if (response != null) {
            json.put("RESPONSE", response);
        }
        return json;
    }
}
