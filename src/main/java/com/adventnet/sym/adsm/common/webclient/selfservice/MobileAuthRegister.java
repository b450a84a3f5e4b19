/*
 * Supports enrolling a TOTP mobile authenticator. loadRegisteredSK gets a secret key from
 * MobileAuthHandler, exposes it to the page as the SecretKey request attribute, and keeps it in
 * the session as SECRET_KEY. validateTOTP checks a user-entered code against a key and
 * configuration at the current time. register then stores the session's key in
 * SSPMobileAuthenticator for the login, so loadRegisteredSK must run earlier in the same session.
 */
package com.adventnet.sym.adsm.common.webclient.selfservice;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.common.server.selfservice.MobileAuthHandler;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;
import com.calvodex.adssp.server.mfa.util.TOTPUtil;

import java.util.Hashtable;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.json.JSONObject;

public class MobileAuthRegister
{
    /**
     * Keeps one row per LOGIN_ID: it inserts a row when none exists and otherwise overwrites
     * SECRET_KEY on the first matching row. Persistence failures are printed and swallowed, so the
     * caller gets no signal that the key was not stored.
     */
    public static void register(HttpServletRequest request, Long loginId, Long policyId)
    {
        HttpSession session = request.getSession();
        String secretKey = (String)session.getAttribute("SECRET_KEY");
        String tableName = "SSPMobileAuthenticator";
        try
        {
            Criteria crit = new Criteria(Column.getColumn(tableName,"LOGIN_ID"), loginId, 0);
            DataObject dobj = CommonUtil.getPersistence().get(tableName, crit);
            if(dobj.isEmpty())
            {
                Row r = new Row(tableName);
                r.set("LOGIN_ID",loginId);
                r.set("SECRET_KEY",secretKey);
                dobj.addRow(r);
                CommonUtil.getPersistence().add(dobj);
            }
            else
            {
                Row r = dobj.getFirstRow(tableName);
                r.set("SECRET_KEY",secretKey);
                dobj.updateRow(r);
                CommonUtil.getPersistence().update(dobj);
            }
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }
    public static void loadRegisteredSK(HttpServletRequest request)
    {
        try
        {
            String msg = (String) request.getAttribute("messageType");
            // No key is fetched when the request is already marked as an error, so the session
            // keeps the key it held before.
            if(msg == null || !msg.equals("error")){
                JSONObject jObject = MobileAuthHandler.getKey(request);
                String secretKey = (String) jObject.get("AUTH_SECRET_KEY");
                request.setAttribute("SecretKey",secretKey);
                HttpSession session = request.getSession();
                session.setAttribute("SECRET_KEY",secretKey);
            }
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Defaults to success and switches to error only on a failed check. An empty code returns the
     * enter-code prompt without calling verification.
     */
    public static Hashtable validateTOTP(String strCode,String secretKey, JSONObject configDetails)
    {
        Hashtable hash = new Hashtable();
        String status = "success";
        String statusMsg="adssp.common.text.success";
        // The code is checked against the current wall-clock time in milliseconds; the window
        // handling is left to TOTPUtil and configDetails.
        Long time = System.currentTimeMillis();
        if(!strCode.isEmpty())
        {
            try
            {			 
                boolean isValid = TOTPUtil.verifyCode(secretKey,strCode, time, configDetails);
                if(!isValid)
                {
                    status = "error";
                    statusMsg = "adssp.domain_user.enrollment.totp_auth.invalid_code";
                }
            }
            catch(NumberFormatException nfe)
            {
                status = "error";
                statusMsg = "adssp.mfa.domain_user.mobile_app_authenticator.enter_code_here";
            }
            catch(Exception ex)
            {
                status = "error";
                statusMsg = "adssp.common.text.unexpected_error";
                ex.printStackTrace();
            }
        }
        else
        {
            status = "error";
            statusMsg = "adssp.mfa.domain_user.mobile_app_authenticator.enter_code_here";
        }
        hash.put("errorStatus",status);
        hash.put("errorMessage",statusMsg);
        return hash;
    }
}
