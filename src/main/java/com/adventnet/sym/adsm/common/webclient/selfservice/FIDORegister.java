/*
 * Drives self-service FIDO (WebAuthn) enrollment within the user's HTTP session.
 * loadCredentialsData prepares the page: it drops any pending validated response, stores the
 * credential creation options and configured FIDO types in the session, and groups the user's
 * enrolled credentials into platform and roaming lists. validateEnrollmentResponse checks the
 * browser's attestation against those stored options and the policy settings, then parks the
 * RegistrationData and FIDO type in the session. saveCredentialName then stores that registration
 * under a user-chosen name and clears the enrollment attributes, so the calls must run in that
 * order. updateCredential and disEnrollCredential rename or remove an existing credential. The
 * four methods that return a Hashtable report errorStatus plus an errorMessage that is a
 * resource-bundle key.
 */
package com.adventnet.sym.adsm.common.webclient.selfservice;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.sym.adsm.common.server.i18n.AdventNetResourceBundle;
import com.adventnet.sym.adsm.common.server.i18n.ResourceBundleMgr;
import com.calvodex.adssp.server.configuration.mfa.MFAConfigurationHandler;
import com.calvodex.adssp.server.db.util.DBUtil;
import com.calvodex.adssp.server.mfa.authenticators.FIDOAuthenticator;
import com.calvodex.adssp.server.mfa.authenticators.constants.FIDOConstants;
import com.calvodex.adssp.server.mfa.util.FIDOUtil;
import com.calvodex.adssp.server.selfservice.enrollment.EnrollmentHandler;
import com.calvodex.adssp.server.selfservice.enrollment.EnrollmentToken;
import com.calvodex.adssp.server.util.CommonUtil;
import com.calvodex.adssp.server.util.StringUtil;
import com.calvodex.adssp.server.util.TimeZoneUtil;
import com.webauthn4j.data.RegistrationData;
import com.webauthn4j.validator.exception.BadOriginException;
import com.webauthn4j.validator.exception.BadRpIdException;
import com.webauthn4j.validator.exception.ValidationException;

import java.util.Arrays;
import java.util.Hashtable;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.json.JSONArray;
import org.json.JSONObject;

public class FIDORegister {

    private static Logger logger = Logger.getLogger(FIDORegister.class.getName());

    /**
     * Starts from error/unexpected_error, so every early return and every caught exception yields
     * that pair unless a more specific key was set. enrollmentProps must be in the session and
     * FIDO_TYPE must be numeric: both are read outside the try block, so a missing or bad value
     * throws to the caller.
     */
    public static Hashtable validateEnrollmentResponse(Long loginId, HttpServletRequest request) {
        String status = "error";
        String statusMsg = "adssp.common.text.unexpected_error";
        Hashtable response = new Hashtable();
        // The defaults are stored at once because the early returns below hand this table back
        // without reaching the final puts.
        response.put("errorStatus", status);
        response.put("errorMessage", statusMsg);

        JSONObject requestObject = new JSONObject();
        CommonUtil.parseRequest(request, requestObject);

        HttpSession session = request.getSession();
        Properties enrollmentProps = (Properties) session.getAttribute("enrollmentProps");
        Long policyId = (Long) enrollmentProps.get("POLICY_ID");

        JSONObject authenticatorAttestationResponse = new JSONObject(StringUtil.decodeURIComponent(request.getParameter("FIDO_ENROLLMENT_RESPONSE")));
        // These are the creation options that loadCredentialsData saved; the attestation is
        // validated against them.
        JSONObject publicKeyCredentialCreationOptions = (JSONObject) session.getAttribute("PUBLICKEY_CREDENTIAL_CREATION_OPTIONS");
        int FIDOType = Integer.valueOf(request.getParameter("FIDO_TYPE"));

        // The enrollment limit is checked before any cryptographic validation, so an over-limit
        // user gets the specific message cheaply.
        if (FIDOAuthenticator.isEnrollmentLimitReached(loginId, policyId)) {
            response.put("errorMessage", "adssp.domain_user.enrollment.fido.enrollment_limit_reached");
            return response;
        }
        if (authenticatorAttestationResponse != null) {
            try {
            	// A credential id that is already enrolled for this login returns the generic
            	// unexpected_error message, not a specific one.
            	if (FIDOAuthenticator.isFIDOCredentialIdExist(authenticatorAttestationResponse.getString("id"), loginId)) {
            		/*
                     * Duplicate enrolment response not allowed
                     */
                    return response;
            	}
                // Throws ValidationException when the attestation does not match the stored
                // options, which is handled in the first catch below.
                RegistrationData registrationData = FIDOUtil.validateEnrollmentResponse(authenticatorAttestationResponse, publicKeyCredentialCreationOptions);
                JSONObject configData = FIDOAuthenticator.getConfigurationDetails(policyId, requestObject);
                boolean isPasskeyAllowed = configData.getBoolean("IS_PASSKEY_ALLOWED");
                // The authenticator data's BE (backup-eligible) flag is taken to mark a passkey.
                boolean isPasskey = registrationData.getAttestationObject().getAuthenticatorData().isFlagBE();

                if(!isPasskeyAllowed && isPasskey) {
                    response.put("errorMessage", "adssp.domain_user.enrollment.fido.error.passkey_not_allowed");
                    return response;
                }
                int configuredFIDOType = configData.getInt("FIDO_TYPES");
                // The type here comes from the parsed request object, while the value stored in
                // the session later is the raw FIDO_TYPE parameter parsed on its own.
                int currentCredentialFIDOType = requestObject.getInt("FIDO_TYPE");
                // Rejects only a strict mismatch, for example configured PLATFORM with a
                // CROSS_PLATFORM credential. Any other configured value accepts either kind of
                // credential.
                if((configuredFIDOType == FIDOConstants.AuthenticatorAttachment.PLATFORM.ordinal() && currentCredentialFIDOType == FIDOConstants.AuthenticatorAttachment.CROSS_PLATFORM.ordinal()) ||
						(configuredFIDOType == FIDOConstants.AuthenticatorAttachment.CROSS_PLATFORM.ordinal() && currentCredentialFIDOType == FIDOConstants.AuthenticatorAttachment.PLATFORM.ordinal())) {
                	response.put("errorMessage", "adssp.domain_user.enrollment.fido.error.not_configured_type");
                	return response;
                }

                // saveCredentialName needs both of these attributes; without them it cannot save
                // the credential.
                session.setAttribute("FIDO_ENROLLMENT_RESPONSE", registrationData);
                session.setAttribute("FIDO_TYPE", FIDOType);
                boolean isPlatformAuth = FIDOType == FIDOConstants.AuthenticatorAttachment.PLATFORM.ordinal();

                status = "success";
                statusMsg = isPlatformAuth ? "adssp.domain_user.enrollment.fido.device_verified" : "adssp.domain_user.enrollment.fido.security_key_verified";
            } catch (ValidationException e) {
                logger.log(Level.SEVERE, "Exception in FIDORegister.validateEnrollmentResponse() ::: " + e.getMessage(), e);
                // An origin or relying-party ID mismatch gets its own message key; all other
                // validation failures keep unexpected_error.
                if(e instanceof BadOriginException || e instanceof BadRpIdException) {
                    statusMsg = "adssp.domain_user.enrollment.fido.error.invalid_rp_id";
                }
            } catch (Exception e) {
                logger.log(Level.SEVERE, "Exception in FIDORegister.validateEnrollmentResponse() ::: " + e.getMessage(), e);
            }
        }
        response.put("errorStatus", status);
        response.put("errorMessage", statusMsg);
        return response;
    }

    /**
     * Checks run in order: enrollment limit, then empty name, then name and pending registration.
     * A null CREDENTIAL_NAME matches none of the branches and returns unexpected_error. FIDO_TYPE
     * is unboxed from the session outside the try block, so calling this before a successful
     * validateEnrollmentResponse throws to the caller.
     */
    public static Hashtable saveCredentialName(EnrollmentToken enrollmentToken, HttpServletRequest request) {
        String status = "error";
        String statusMsg = "adssp.common.text.unexpected_error";
        Hashtable response = new Hashtable();
        HttpSession session = request.getSession();
        Properties enrollmentProps = (Properties) session.getAttribute("enrollmentProps");
        Long policyId = (Long) enrollmentProps.get("POLICY_ID");
        String credentialName = request.getParameter("CREDENTIAL_NAME");
        if (credentialName != null) {
            // The name is trimmed before it is decoded, so whitespace that arrives percent-encoded
            // survives decoding and is not treated as empty.
            credentialName = StringUtil.decodeURIComponent(credentialName.trim());
        }
        String clientUserAgent = request.getParameter("CLIENT_USER_AGENT");
        int FIDOType = (int) session.getAttribute("FIDO_TYPE");

        // The limit is checked again at save time, apart from the check made during validation.
        if (FIDOAuthenticator.isEnrollmentLimitReached(enrollmentToken.getLoginId(),policyId)) {
            statusMsg = "adssp.domain_user.enrollment.fido.enrollment_limit_reached";
        } else if (credentialName != null && credentialName.isEmpty()) {
            statusMsg = "adssp.domain_user.enrollment.fido.error.empty_credential_name";
        } else if (credentialName != null && session.getAttribute("FIDO_ENROLLMENT_RESPONSE") != null) {
            try {
                // Passes null as the credential id, whereas updateCredential passes the id of the
                // credential being renamed.
                if (FIDOAuthenticator.isCredentialNameExist(null, credentialName, enrollmentToken.getLoginId())) {
                    statusMsg = "adssp.domain_user.enrollment.fido.error.credential_name_exist";
                } else {
                    RegistrationData registrationData = (RegistrationData) session.getAttribute("FIDO_ENROLLMENT_RESPONSE");
                    JSONObject publicKeyCredentialCreationOptions = (JSONObject) session.getAttribute("PUBLICKEY_CREDENTIAL_CREATION_OPTIONS");
                    JSONObject requestObject = new JSONObject().put("CREDENTIAL_NAME", credentialName).put("CLIENT_USER_AGENT", clientUserAgent);
                    FIDOUtil.saveEnrollment(FIDOType, registrationData, publicKeyCredentialCreationOptions, requestObject, enrollmentToken);
                    // Clearing these attributes means a second save of the same response finds no
                    // pending registration and returns unexpected_error.
                    session.removeAttribute("FIDO_ENROLLMENT_RESPONSE");
                    session.removeAttribute("PUBLICKEY_CREDENTIAL_CREATION_OPTIONS");
                    session.removeAttribute("RESIDENT_KEY_OPTION");
                    session.removeAttribute("FIDO_TYPE");
                    boolean isPlatformAuth = FIDOType == FIDOConstants.AuthenticatorAttachment.PLATFORM.ordinal();

                    status = "success";
                    statusMsg = isPlatformAuth ? "adssp.domain_user.enrollment.fido.device_added" : "adssp.domain_user.enrollment.fido.security_key_added";
                }
            } catch (Exception e) {
                logger.log(Level.SEVERE, "Exception in FIDORegister.saveCredentialName() ::: " + e.getMessage(), e);
            }
        }
        response.put("errorStatus", status);
        response.put("errorMessage", statusMsg);
        return response;
    }

    /**
     * Unlike saveCredentialName, this trims again after decoding, so a name that decodes to only
     * spaces is reported as empty. A missing or non-numeric CREDENTIAL_ID makes parseLong throw;
     * the exception is caught and gives unexpected_error, as does a false result from the update.
     */
    public static Hashtable updateCredential(EnrollmentToken enrollmentToken, HttpServletRequest request) {
        Hashtable response = new Hashtable();
        String status = "error";
        String statusMsg = "adssp.common.text.unexpected_error";
        String credentialId = request.getParameter("CREDENTIAL_ID");
        String credentialName = request.getParameter("CREDENTIAL_NAME");
        if (credentialName != null) {
            credentialName = StringUtil.decodeURIComponent(credentialName.trim());
        }
        try {
            if (credentialName != null && credentialName.trim().isEmpty()) {
                statusMsg = "adssp.domain_user.enrollment.fido.error.empty_credential_name";
            } else if (FIDOAuthenticator.isCredentialNameExist(Long.parseLong(credentialId), credentialName, enrollmentToken.getLoginId())) {
                statusMsg = "adssp.domain_user.enrollment.fido.error.credential_name_exist";
            } else if (FIDOAuthenticator.updateCredential(Long.parseLong(credentialId),new String[]{"CREDENTIAL_NAME"}, new JSONObject().put("CREDENTIAL_NAME", credentialName))) {
                status = "success";
                statusMsg = "adssp.domain_user.enrollment.status_msg.success_update";
            }
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Exception in FIDORegister.updateCredential() ::: " + e.getMessage(), e);
        }
        response.put("errorStatus", status);
        response.put("errorMessage", statusMsg);
        return response;
    }

    /**
     * EnrollmentHandler.isAbleToRemove decides whether this credential may be removed under the
     * token's policy. When it refuses, it supplies the message key through responseObject's
     * eSTATUS field. A removal that returns false keeps the generic error.
     */
    public static Hashtable disEnrollCredential(EnrollmentToken enrollmentToken, HttpServletRequest request) {
        Hashtable response = new Hashtable();
        String status = "error";
        String statusMsg = "adssp.common.text.unexpected_error";
        String credentialId = request.getParameter("CREDENTIAL_ID");
        try {
            JSONObject responseObject = new JSONObject();
            JSONObject requestObject = new JSONObject().put("CREDENTIAL_ID", credentialId);
            if (EnrollmentHandler.isAbleToRemove(enrollmentToken, MFAConfigurationHandler.FIDO_AUTH_VERIFICATION_ID, enrollmentToken.getPolicyId(), requestObject, responseObject)) {
                if (FIDOAuthenticator.removeCredential(Long.parseLong(credentialId))) {
                    status = "success";
                    statusMsg = "adssp.domain_user.enrollment.status_msg.success_update";
                }
            } else {
                statusMsg = responseObject.getString("eSTATUS");
            }
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Exception in FIDORegister.disEnrollCredential() ::: " + e.getMessage(), e);
        }
        response.put("errorStatus", status);
        response.put("errorMessage", statusMsg);
        return response;
    }

    /**
     * Prepares session state for the enrollment page. Failures are logged and swallowed, which can
     * leave the session only partly populated.
     */
    public static void loadCredentialsData(EnrollmentToken enrollmentToken, HttpServletRequest request) {
        HttpSession session = request.getSession();
        AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle(request);
        JSONObject requestObject = new JSONObject();
        CommonUtil.parseRequest(request, requestObject);

        try {
            // Drops any validated but unsaved registration, so a page reload cannot save a stale
            // response.
            if (session.getAttribute("FIDO_ENROLLMENT_RESPONSE") != null) {
                session.removeAttribute("FIDO_ENROLLMENT_RESPONSE");
            }

            boolean isEnrollmentLimitReached = FIDOAuthenticator.isEnrollmentLimitReached(enrollmentToken.getLoginId(),enrollmentToken.getPolicyId());
            session.setAttribute("IS_ENROLLMENT_LIMIT_REACHED", isEnrollmentLimitReached);

            // Creation options are built only while the user is under the limit, so
            // PUBLICKEY_CREDENTIAL_CREATION_OPTIONS is not refreshed once the limit is reached.
            if (!isEnrollmentLimitReached) {
                JSONObject configData = FIDOAuthenticator.getConfigurationDetails(enrollmentToken.getPolicyId(),requestObject);
                // The relying-party name comes from a different bundle manager than rb, which is
                // used only for its locale below.
                JSONObject rpData = FIDOAuthenticator.getRelyingPartyData(com.calvodex.adssp.server.i18n.ResourceBundleMgr.getInstance().getBundle(request));
                configData.put("RELYING_PARTY_NAME", rpData.getString("RELYING_PARTY_NAME"));
                if(session.getAttribute("SESSION_EXPIRY_TIME") != null){
                    // SESSION_EXPIRY_TIME is treated as minutes held in a string and turned into
                    // milliseconds: "15" gives 15*60*1000 = 900000.
                    configData.put("CREDENTIAL_CREATION_TIMEOUT", Long.parseLong((String) session.getAttribute("SESSION_EXPIRY_TIME")) * 60 * 1000);
                }
                JSONObject publicKeyCredentialCreationOptions = FIDOUtil.getFIDOEnrollmentParam(enrollmentToken, configData);
                session.setAttribute("PUBLICKEY_CREDENTIAL_CREATION_OPTIONS", publicKeyCredentialCreationOptions);
                session.setAttribute("FIDO_TYPES", configData.getInt("FIDO_TYPES"));
                // Platform authenticators prefer a resident (discoverable) key, and roaming ones
                // discourage it.
                session.setAttribute("RESIDENT_KEY_OPTION", new JSONObject()
                        .put("PLATFORM", FIDOConstants.ResidentKeyRequirement.PREFERRED.getStringValue())
                        .put("ROAMING", FIDOConstants.ResidentKeyRequirement.DISCOURAGED.getStringValue()));
            }
            JSONArray enrolledCredentials = new JSONArray();
            JSONArray platformEnrolledCredentials = new JSONArray();
            JSONArray roamingEnrolledCredentials = new JSONArray();

            Long userEnrollmentId = FIDOAuthenticator.getUserEnrollmentId(enrollmentToken.getLoginId());
            if (userEnrollmentId == null) {
                // A user with no enrollment gets an empty object with no PLATFORM or ROAMING keys,
                // so page code must handle their absence.
                session.setAttribute("ENROLLED_CREDENTIALS", new JSONObject());
            } else {
                Criteria criteria = new Criteria(Column.getColumn("SSPFIDOUserEnrollmentVsCredential", "USER_ENROLLMENT_ID"), userEnrollmentId, 0);
                enrolledCredentials = DBUtil.getTableData("SSPFIDOUserEnrollmentVsCredential",criteria,
                        Arrays.asList("CREDENTIAL_ID", "CREDENTIAL_NAME", "FIDO_TYPE", "ENROLLED_TIME"));
                for (int i = 0; i < enrolledCredentials.length(); i++) {
                    JSONObject credentialDetail = enrolledCredentials.getJSONObject(i);
                    // ENROLLED_TIME is replaced in place by a formatted string in the user's time
                    // zone and locale; a missing value is read as 0.
                    credentialDetail.put("ENROLLED_TIME",
                            TimeZoneUtil.getTimeInCustomFormat(credentialDetail.optLong("ENROLLED_TIME"), enrollmentToken.getLoginId(), rb.getLocale()));
                    // Any FIDO_TYPE other than the PLATFORM ordinal is filed under ROAMING.
                    if (credentialDetail.getInt("FIDO_TYPE") == FIDOConstants.AuthenticatorAttachment.PLATFORM.ordinal()) {
                        platformEnrolledCredentials.put(credentialDetail);
                    } else {
                        roamingEnrolledCredentials.put(credentialDetail);
                    }
                }
                session.setAttribute("ENROLLED_CREDENTIALS", new JSONObject().put("PLATFORM", platformEnrolledCredentials).put("ROAMING", roamingEnrolledCredentials));
            }
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Exception in FIDORegister.loadCredentialsData() ::: " + e.getMessage(), e);
        }
    }
}
