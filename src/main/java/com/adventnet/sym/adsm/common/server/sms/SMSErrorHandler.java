package com.adventnet.sym.adsm.common.server.sms;

import org.json.JSONObject;

/**
 * Turns a gateway's reply codes into readable text. The type of a provider is its name, and for
 * the custom provider the way it sends (CUSTOM_SMS_TYPE: HTTP, SMTP or SMPP).
 */
public class SMSErrorHandler
{
    /** accessParam is either the CUSTOM_SMS_TYPE itself or the provider's ACCESS_PARAM JSON text. */
    public static String getProviderName(String providerName, String accessParam)
    {
        if (!"Custom".equalsIgnoreCase(providerName)) {
            return providerName;
        }
        String type = accessParam;
        if (accessParam != null && accessParam.trim().startsWith("{")) {
            type = new JSONObject(accessParam).optString("CUSTOM_SMS_TYPE", null);
        }
        return (type == null || type.isEmpty()) ? "HTTP" : type;
    }

    /** The description of an HTTP status code for HTTP gateways; null when none is known. */
    public static String getDescriptionFromErrorCode(String errorCode, String type)
    {
        if (errorCode == null || (type != null && !"HTTP".equalsIgnoreCase(type))) {
            return null;
        }
        switch (errorCode.trim()) {
            case "400": return "Bad request: the gateway rejected the parameters"; // NO I18N
            case "401": return "Unauthorized: check the gateway user name and password"; // NO I18N
            case "403": return "Forbidden: the gateway refused the request"; // NO I18N
            case "404": return "Not found: check the gateway URL"; // NO I18N
            case "407": return "Proxy authentication required"; // NO I18N
            case "408": return "Request timed out"; // NO I18N
            case "429": return "Too many requests"; // NO I18N
            case "500": return "Internal error of the gateway"; // NO I18N
            case "502": return "Bad gateway"; // NO I18N
            case "503": return "Gateway unavailable"; // NO I18N
            default: return null;
        }
    }

    /** responseMsg: the description of the reply when it is a known code, else the reply itself. */
    public static JSONObject getServerResponse(String response, String type)
    {
        JSONObject details = new JSONObject();
        String description = getDescriptionFromErrorCode(response, type);
        details.put("responseMsg", description != null ? description : response);
        return details;
    }
}
