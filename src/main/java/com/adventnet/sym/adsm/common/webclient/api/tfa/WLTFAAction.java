/*
 * Struts dispatch actions answer logon-agent and OWA queries about whether MFA applies and whether
 * SSL is on. The replies are written straight to the servlet response as plain text or JSON, and
 * every method returns mapping.findForward(null). isTFAEnabled and isSSLEnabled first refuse with
 * 403 when deprecated APIs are restricted, in two different ways. The two MFA checks gate on
 * license features before delegating the actual decision to MFAServlet.
 */
package com.adventnet.sym.adsm.common.webclient.api.tfa;

import com.adventnet.sym.adsm.common.server.util.ADSMPersUtil;
import com.adventnet.sym.adsm.start.util.SDInstallUtil;
import com.calvodex.ads.fw.util.CommonUtil;
import com.calvodex.adssp.client.mfa.MFAServlet;
import com.calvodex.adssp.server.configuration.logonagent.LogonAgentInstallationHandler;
import com.calvodex.adssp.server.configuration.logonagent.util.LogonAgentUtils;
import com.calvodex.adssp.server.configuration.mfa.MFAUtil;
import com.calvodex.adssp.server.license.LicenseComponentUtil;
import com.calvodex.adssp.server.license.LicenseManager;

import java.io.PrintWriter;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.actions.DispatchAction;
import org.json.JSONObject;

import java.util.Base64;

public class WLTFAAction extends DispatchAction {
    private static Logger logger = Logger.getLogger(WLTFAAction.class.getName());

    public static ActionForward isTFAEnabled(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
		// The caller gets both a 403 status and the body "MFA_STATUS=EXCEPTION".
		if (LogonAgentUtils.isDeprecatedAPIsRestricted()) {
			response.setStatus(403);
			response.getWriter().println("MFA_STATUS=EXCEPTION");
			return mapping.findForward(null);
		}

        String typeOfOS = request.getParameter("OS");
        String version = request.getParameter("version");

        int[] versionMapInt = LogonAgentInstallationHandler.parseAgentVersion(version);

        // The three version triples are the minimum agent versions passed in for different OS
        // types; the OS is chosen from the "OS" parameter.
        boolean isResponseChangedAgent = LogonAgentInstallationHandler.isAgentVersionSupported(
                            versionMapInt, typeOfOS, new int[]{5,8,0}, new int[]{2,2,0}, new int[]{1,4,0});

        // This reply is only used when the license check below fails. Agents at or above the
        // minimum version get "MFA_STATUS=BYPASS_MFA", and older agents get "FALSE".
        String result = isResponseChangedAgent ? "MFA_STATUS=BYPASS_MFA" : "FALSE";
        String machineMFAUsageScenario = request.getParameter("mfaUsageScenario");
        Integer mfaUsageScenarioBitVal = MFAUtil.getBitValueForScenario(machineMFAUsageScenario);

        boolean isLicensed=LicenseComponentUtil.isFeatureLicensed(LogonAgentUtils.getWindowsFeatureType(mfaUsageScenarioBitVal));
        String domainName = request.getParameter("domain");
        // The "domain" parameter arrives Base64 encoded; the MIME decoder tolerates line breaks in
        // it. The bytes are turned into text with the platform default charset.
        Base64.Decoder decoder = Base64.getMimeDecoder();
        byte[] decodedDomain = decoder.decode(domainName);
        domainName = new String(decodedDomain);
        // The extra Windows Server feature is required only when the base feature is licensed, the
        // product version is 6.0 or higher, and the named machine is identified as a server. For
        // example, a server under an otherwise licensed 6.0 product without that feature ends up
        // unlicensed.
        if (isLicensed && LicenseManager.getInstance().getLicenseProductVersion(null)>=6.0d && LogonAgentInstallationHandler.isWindowServer(request.getParameter("machineName"), domainName)) {
        	isLicensed = isLicensed && LicenseComponentUtil.isFeatureLicensed(LicenseComponentUtil.LICENSE_FEATURES.ENDPOINT_MACHINE_WINDOWS_SERVER_MFA);
        }
        if(!isLicensed){
            logger.log(Level.INFO,"MFAServlet :: doPreAuth : feature is not allowed for the current license : Windows MFA");
            response.getWriter().println(result);
            return mapping.findForward(null);
        }
        // When licensed, MFAServlet writes the full reply itself.
        MFAServlet.getInstance().checkForTFA(request, response);
        return mapping.findForward(null);
    }

    public static ActionForward isOWAMFAEnabled(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {

    	// Both the ENDPOINT_MFA module and the OWA feature must be licensed; otherwise the JSON
    	// reply {"status":"FALSE"} is sent.
    	boolean isEMFAModuleLicensed = LicenseManager.getInstance().isModuleLicensed("ENDPOINT_MFA");

    	if (isEMFAModuleLicensed && LicenseComponentUtil.isFeatureLicensed(LicenseComponentUtil.LICENSE_FEATURES.ENDPOINT_OWA_MFA)) {
	        MFAServlet.getInstance().checkForOWAMFA(request, response);
	        return mapping.findForward(null);
    	} else {
    		logger.log(Level.INFO,"MFAServlet :: doPreAuth : feature is not allowed for the current license : OWA MFA");
    		CommonUtil.setResponseJSON(response, new JSONObject().put("status" , "FALSE").toString());
    		return mapping.findForward(null);
    	}
    }

    public static ActionForward isSSLEnabled(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
		if (LogonAgentUtils.isDeprecatedAPIsRestricted()) {
			// Unlike isTFAEnabled, this uses sendError, so no custom body is written.
			response.sendError(403);
			return mapping.findForward(null);
		}

        PrintWriter out = response.getWriter();
        try {
            boolean enableSSLCurrent=false;
            enableSSLCurrent = ADSMPersUtil.checkSSL();
            int currentSSLPort =SDInstallUtil.getSSLPort();
            // The reply is a single line: "T" or "F" followed by the SSL port, for example "T8443"
            // when SSL is on with port 8443.
            if(enableSSLCurrent) {
                out.println("T"+currentSSLPort);
            } else {
                out.println("F"+currentSSLPort);
            }
        }catch(Exception e) {
            e.printStackTrace();
        }
        return mapping.findForward(null);
    }
}
