package com.adventnet.sym.adsm.common.webclient.accounts.interfaces;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONObject;

/**
 * Identity verification of a user before a reset or unlock.
 */
public interface VerifyUser
{
    JSONObject excute(HttpServletRequest request, String operation) throws Exception;
}
