// Stands in for the directory products' iOS profile installer (com.calvodex.ads.fw.mobile.mobilemanager.profile.ios.IOSProfileInstallationHandler),
// which serves a device a signed enrolment profile. No device management signing certificate is available here, so the
// device is answered 503 (service unavailable) with the reason.
package com.calvodex.ads.fw.mobile.mobilemanager.profile.ios;

import java.io.IOException;

import javax.servlet.http.HttpServletResponse;

public class IOSProfileInstallationHandler {

    public static HttpServletResponse installProfile(HttpServletResponse response, String loginName, String domainName, String installationId) throws IOException {
        response.sendError(HttpServletResponse.SC_SERVICE_UNAVAILABLE, "No device management certificate is configured to sign the profile");
        return response;
    }
}
