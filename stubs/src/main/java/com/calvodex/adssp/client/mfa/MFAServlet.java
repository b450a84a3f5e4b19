// Stands in for the self-service product's MFA page handler (com.calvodex.adssp.client.mfa.MFAServlet): the portal's MFA pages are not
// part of this build; every verification through it is refused (503), so nobody passes unverified.
package com.calvodex.adssp.client.mfa;

import com.calvodex.adssp.client.ClientResponses;
import java.io.IOException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class MFAServlet {
    private static final MFAServlet INSTANCE = new MFAServlet();

    public static MFAServlet getInstance() {
        return INSTANCE;
    }

    public void doAuthenticate(HttpServletRequest request, HttpServletResponse response) throws IOException {
        ClientResponses.unavailable(response, "adssp.mfa.error.unavailable");
    }

    public void checkForTFA(HttpServletRequest request, HttpServletResponse response) throws IOException {
        ClientResponses.unavailable(response, "adssp.mfa.error.unavailable");
    }

    public void checkForOWAMFA(HttpServletRequest request, HttpServletResponse response) throws IOException {
        ClientResponses.unavailable(response, "adssp.mfa.error.unavailable");
    }
}
