package com.adventnet.sym.adsm.common.webclient.selfservice.interfaces;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONObject;

/**
 * Change of a password the user must change at next logon.
 */
public interface UMCP
{
    JSONObject changePassword(HttpServletRequest request, HttpServletResponse response) throws Exception;

    void fillRequest(HttpServletRequest request, JSONObject responseObj) throws Exception;
}
