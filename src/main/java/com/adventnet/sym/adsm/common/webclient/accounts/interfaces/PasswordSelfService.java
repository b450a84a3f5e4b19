package com.adventnet.sym.adsm.common.webclient.accounts.interfaces;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONObject;

/**
 * Password reset and account unlock of a user who has verified identity.
 */
public interface PasswordSelfService
{
    JSONObject excute(HttpServletRequest request) throws Exception;
}
