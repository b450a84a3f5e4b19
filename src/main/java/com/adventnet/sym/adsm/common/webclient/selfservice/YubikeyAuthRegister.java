/*
 * Checks a YubiKey one-time password entered during enrollment, and looks up the key already
 * enrolled for the session's login. validate checks the value's shape locally before calling the
 * Yubico service, and always returns errorStatus and errorMessage as a status and a resource key.
 * loadRegisteredYubikeyDeviceId reads the SSPYubiKeyEnrollment row of ADMP_SESSION_LOGIN_ID and
 * exposes its DEVICE_ID. Neither method throws; failures are logged.
 */
package com.adventnet.sym.adsm.common.webclient.selfservice;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataObject;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;
import com.calvodex.adssp.server.mfa.authenticators.YubiKeyAuthenticator;

import java.io.IOException;
import java.util.Hashtable;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

public class YubikeyAuthRegister
{
    private static Logger logger = Logger.getLogger(YubikeyAuthRegister.class.getName());

    /** A YubiKey OTP: the key's public id (12 to 16 modhex characters) followed by 32 modhex characters. */
    private static final String OTP_PATTERN = "[cbdefghijklnrtuv]{44,48}";

    /**
     * Checks the OTP in YK_AUTH_CODE with the Yubico validation service. On success YUBIKEY_DEVICE_ID holds the public id of
     * the key.
     */
    public static Hashtable validate(HttpServletRequest request)
    {
        Hashtable hash = new Hashtable();
        String status = "error";
        // This prompt is replaced only once a non-empty value arrives, so a blank or missing
        // parameter gives error with the prompt.
        String statusMsg = "adssp.domain_user.enrollment.yk_auth.enter_otp";
        String otp = request.getParameter("YK_AUTH_CODE");
        otp = otp == null ? "" : otp.trim();
        if(!otp.isEmpty())
        {
            // From here, any outcome short of a confirmed OTP reports invalid_otp, a pattern
            // mismatch or a false from the service alike.
            statusMsg = "adssp.domain_user.enrollment.yk_auth.invalid_otp";
            try
            {
                // && short-circuits, so a value that does not match the pattern never reaches the
                // network call.
                if(otp.matches(OTP_PATTERN) && new YubiKeyAuthenticator().validateOTP(otp))
                {
                    status = "success";
                    statusMsg = "adssp.common.text.success";
                    // The public id is everything before the last 32 characters: a 44-character
                    // OTP gives a 12-character id, a 48-character one a 16-character id.
                    hash.put("YUBIKEY_DEVICE_ID", otp.substring(0, otp.length() - 32));
                }
            }
            catch(IOException ex)
            {
                // IOException is caught before the generic handler so an unreachable service gets
                // its own message.
                statusMsg = "adssp.domain_user.enrollment.yk_auth.server_unreachable";
                logger.log(Level.SEVERE, "Yubico validation service unreachable", ex);
            }
            catch(Exception ex)
            {
                statusMsg = "adssp.common.text.unexpected_error";
                logger.log(Level.SEVERE, "Exception in YubikeyAuthRegister.validate()", ex);
            }
        }
        hash.put("errorStatus", status);
        hash.put("errorMessage", statusMsg);
        return hash;
    }

    /** Puts the public id of the session user's enrolled YubiKey in the request attribute YUBIKEY_DEVICE_ID. */
    public static void loadRegisteredYubikeyDeviceId(HttpServletRequest request)
    {
        try
        {
            Long loginId = (Long) request.getSession().getAttribute("ADMP_SESSION_LOGIN_ID");
            String tableName = "SSPYubiKeyEnrollment";
            Criteria crit = new Criteria(Column.getColumn(tableName, "LOGIN_ID"), loginId, 0);
            DataObject dobj = CommonUtil.getPersistence().get(tableName, crit);
            if(!dobj.isEmpty())
            {
                // Only the first matching row is read; when there is none the attribute is left
                // unset.
                request.setAttribute("YUBIKEY_DEVICE_ID", dobj.getFirstRow(tableName).get("DEVICE_ID"));
            }
        }
        catch(Exception ex)
        {
            logger.log(Level.SEVERE, "Exception in YubikeyAuthRegister.loadRegisteredYubikeyDeviceId()", ex);
        }
    }
}
