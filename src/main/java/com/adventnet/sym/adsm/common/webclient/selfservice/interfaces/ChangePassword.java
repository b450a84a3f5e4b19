package com.adventnet.sym.adsm.common.webclient.selfservice.interfaces;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONObject;

/**
 * Change of the signed-in user's password from the self-service portal.
 */
public interface ChangePassword
{
    JSONObject excute(HttpServletRequest request, HttpServletResponse response) throws Exception;
}
