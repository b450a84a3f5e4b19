package com.adventnet.sym.adsm.common.server.tfa;

import com.duosecurity.duoweb.DuoWeb;

import javax.servlet.http.HttpServletRequest;

/**
 * Duo Web (the prompt's signed answer) for verification and enrollment.
 */
public class DuoWebAuthenticator
{
    /** The user Duo signed the prompt's answer (request parameter sig_response) for; an exception when there is no valid answer. */
    public static String verifyDuoResponse(HttpServletRequest request, String ikey, String skey, String akey) throws Exception
    {
        String sigResponse = request.getParameter("sig_response");
        if (sigResponse == null || sigResponse.isEmpty()) {
            throw new Exception("Invalid response");
        }
        return DuoWeb.verifyResponse(ikey, skey, akey, sigResponse);
    }
}
