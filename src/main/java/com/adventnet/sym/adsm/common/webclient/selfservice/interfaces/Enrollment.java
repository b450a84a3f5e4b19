package com.adventnet.sym.adsm.common.webclient.selfservice.interfaces;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Enrollment of a user for self-service and multi-factor authentication.
 */
public interface Enrollment
{
    JSONObject excute(HttpServletRequest request) throws JSONException;

    JSONObject register(HttpServletRequest request) throws JSONException;
}
