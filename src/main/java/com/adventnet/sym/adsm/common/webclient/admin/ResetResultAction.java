/*
 * Struts action that completes a self-service password reset or account unlock for the user held
 * in the session's "LoginBean". It can first check a captcha, then finds the user's SID, DN and
 * GUID, first in the domain's local user table and otherwise through an LDAP search. Next it looks
 * up the user's policy and runs whichever reset or unlock steps that policy enables. Except for a
 * failed captcha, the result is reported through the "status" and "statusMessage" request
 * attributes and the "success" forward.
 */
package com.adventnet.sym.adsm.common.webclient.admin;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.common.server.ADHandler;
import com.adventnet.sym.adsm.common.server.ADSSPException;
import com.adventnet.sym.adsm.common.server.DomainHandler;
import com.adventnet.sym.adsm.common.server.NativeException;
import com.adventnet.sym.adsm.common.server.admin.AdvancedPolicyHandler;
import com.adventnet.sym.adsm.common.server.admin.PolicyHandler;
import com.adventnet.sym.adsm.common.server.admin.authentication.ADAuthHandler;
import com.adventnet.sym.adsm.common.server.i18n.AdventNetResourceBundle;
import com.adventnet.sym.adsm.common.server.i18n.ResourceBundleMgr;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;
import com.adventnet.sym.adsm.common.webclient.util.CustomScript;
import com.adventnet.sym.adsm.common.server.util.ADSMPersUtil;
import com.calvodex.adssp.server.util.StringUtil;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Properties;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.validator.DynaValidatorForm;

public class ResetResultAction extends Action
{

    public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)
            throws Exception
    {
        String forward = "settings";
        String operation = "";
        // status starts as "success" and changes to "error" only inside catch blocks.
        // statusMessage stays empty if operation is neither reset nor unlock.
        String status = "success";
        String statusMessage = "";
        AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle(request);
        try
        {
            HttpSession session = request.getSession();
            String password = request.getParameter("password");
            DynaValidatorForm bean = (DynaValidatorForm) session.getAttribute("LoginBean");
            String loginName = (String) bean.get("userName");
            String loginDomainName = (String) bean.get("domainName");
            operation = (String) bean.get("operation");
            request.setAttribute("domainName", loginDomainName);
            String showCaptcha = ADSMPersUtil.getSyMParameter("SHOW_CAPTCHA_RUL_PAGE");
            // Uses the same mapping as VerifyUserImpl: "true" gives 0, which means the captcha
            // must be checked, and any other value gives 1, which skips the check.
            Long captcha = Long.valueOf(showCaptcha != null && showCaptcha.equals("true") ? 0L : 1L);
            if (captcha.longValue() == 0)
            {
                // On failure, validateCaptcha has already set the error attributes. The user goes
                // back to the page for their operation, and any operation other than "reset" goes
                // to "unlock".
                if (!validateCaptcha(request, session, rb, captcha))
                {
                    if (operation.equalsIgnoreCase("reset"))
                    {
                        return mapping.findForward("reset");
                    }
                    else
                    {
                        return mapping.findForward("unlock");
                    }
                }
            }
            // LOGIN_ID from the AaaLogin row becomes userId, which is used only as an argument to
            // unlockAccount.
            DataObject accountDO = ADAuthHandler.getAccountDO(loginName, loginDomainName, "System");
            Row row = accountDO.getRow("AaaLogin");
            Long userId = (Long) row.get("LOGIN_ID");
            // loginId is fixed at 1 and passed to both enforcePwdHistory and unlockAccount.
            Long loginId = 1L;
            String sid = "";
            String userDN = "";
            String objectGuid = "";

            String domainFlatName = loginDomainName;
            // The bean's domainName is treated as the flat name. The full DOMAIN_NAME read here
            // selects the per-domain user table.
            Properties properties = ADAuthHandler.getDomainDetails(domainFlatName, "DOMAIN_FLAT_NAME");
            String domainName = properties.getProperty("DOMAIN_NAME");
            String tableName = CommonUtil.getDomainUserTableName(domainName);
            Criteria c = new Criteria(new Column(tableName, "SAM_ACCOUNT_NAME"), loginName, 0);
            DataObject obj1 = CommonUtil.getPersistence().get(tableName, c);
            if (obj1.isEmpty())
            {
                // User not in the local table; look it up in Active Directory
                ArrayList attrList = new ArrayList();
                attrList.add("distinguishedName");
                attrList.add("objectSID");
                attrList.add("objectGUID");
                Properties p = DomainHandler.getUnAuthenticatedDomainDetails(loginDomainName, "DOMAIN_FLAT_NAME");

                // The login name is LDAP-escaped so that characters such as * or ( inside it are
                // matched as text rather than read as filter syntax.
                String searchString = "(&(objectClass=user)(objectCategory=person)(sAMAccountName=" + StringUtil.ldapEscape(loginName) + "))";
                ArrayList list = new ArrayList();
                // Search exceptions are printed and swallowed. The list then stays empty, sid
                // stays "", and the user-not-found message is shown.
                try
                {
                    list = ADHandler.getObjectsWithOutListener(p, p.getProperty("DEFAULT_NAMING_CONTEXT"), attrList, searchString);
                }
                catch (NativeException ne)
                {
                    ne.printStackTrace();
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                if (!list.isEmpty())
                {
                    // Only the first search result is used, and from each requested attribute only
                    // its first value.
                    Properties userDetails = (Properties) list.get(0);
                    ArrayList sidList = (ArrayList) userDetails.get("objectSID");
                    ArrayList userDNList = (ArrayList) userDetails.get("distinguishedName");
                    ArrayList objGuildList = (ArrayList) userDetails.get("objectGUID");
                    sid = (String) sidList.get(0);
                    userDN = (String) userDNList.get(0);
                    objectGuid = (String) objGuildList.get(0);
                }
            }
            else
            {
                // Values from the local table may be null. A null SID falls through to the
                // user-not-found branch.
                Row r = obj1.getFirstRow(tableName);
                sid = (String) r.get("SID_STRING");
                userDN = (String) r.get("DN_STRING");
                objectGuid = (String) r.get("OBJECT_GUID");
            }
            // The user counts as found only when a non-empty SID came from either the local table
            // or Active Directory.
            if (sid != null && !sid.equals(""))
            {
                request.setAttribute("operation", operation);
                Hashtable policyHash;
                try
                {
                    // If the policy lookup fails with an ADSSPException, its localized message
                    // becomes statusMessage through the catch below.
                    policyHash = PolicyHandler.checkPermission(loginDomainName, loginName,null);
                    Long policyId = (Long) policyHash.get("policyId");
                    if (operation.equalsIgnoreCase("reset"))
                    {
                        String cPANLogon = AdvancedPolicyHandler.getRequiredPCValue(policyId, "CHANGE_PWD_NEXT_LOGON", "SSPSecurity");
                        String enPwdHis = AdvancedPolicyHandler.getRequiredPCValue(policyId, "ENFORCE_PWD_HIS", "SSPSecurity");

                        // Any value other than "0", including null, runs enforcePwdHistory. If
                        // that call throws, the success message is never set.
                        if (!"0".equals(enPwdHis))
                        {
                            enforcePwdHistory(loginName, domainName, objectGuid, loginId, sid, cPANLogon, password, request, domainFlatName);
                        }
                        // The success text is set before the custom script and unlock steps run. A
                        // non-ADSSPException from those later steps sets status to "error" but
                        // leaves this message unchanged.
                        statusMessage = rb.getString("adssp.reset_unlock.accounts.reset_result.reset_pwd_success");
                        org.json.JSONObject customScriptValues = AdvancedPolicyHandler.getCustomScriptValues(policyId, 1L);
                        // The script runs only when isEnabled is exactly the string "1". It
                        // receives the login name and the new password.
                        if ("1".equals(customScriptValues.opt("isEnabled")))
                        {
                            Hashtable keyPairValue = new Hashtable();
                            keyPairValue.put("userName", loginName);
                            keyPairValue.put("password", password);
                            CustomScript.runCustomScript((String) customScriptValues.opt("scriptCommand"), keyPairValue);
                        }
                        // The UA_WHILE_RP value is parsed as a number. A null or non-numeric value
                        // throws NumberFormatException, which the catch below turns into status
                        // "error".
                        Long uAWhileRP = new Long(AdvancedPolicyHandler.getRequiredPCValue(policyId, "UA_WHILE_RP", "SSPSecurity")).longValue();
                        // Only the value 1 triggers an unlock after a reset. Unlock failures here
                        // are printed and ignored, so the reset still reports success.
                        if (uAWhileRP == 1L)
                        {
                            try
                            {
                            	unlockAccount(domainName, loginId, loginName, sid, userDN, userId, request);
                            }
                            catch (Exception e)
                            {
                                e.printStackTrace();
                            }
                        }

                    }
                    else if (operation.equalsIgnoreCase("unlock"))
                    {
                    	
                        // Here, unlike the reset path, an exception from unlockAccount skips the
                        // success message and reaches the catch blocks below.
                        unlockAccount(domainName, loginId, loginName, sid, userDN, userId, request);
                        statusMessage = rb.getString("adssp.reset_unlock.accounts.reset_result.unlock_acc_success");
                    }
                }
                catch (ADSSPException le)
                {
                    statusMessage = le.getMessage(request);
                    status = "error";
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                    status = "error";
                }
                finally
                {
                    try
                    {
                        // On error, the audit key is chosen by operation: "audit.action.reset_pwd"
                        // for reset, otherwise "audit.action.unlocked".
                        if ("error".equalsIgnoreCase(status))
                        {
                            String action = "audit.action.unlocked";
                            if (operation.equalsIgnoreCase("reset"))
                            {
                                action = "audit.action.reset_pwd";
                            }
                        }
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            }
            else
            {
                // Reached when neither the local table nor the LDAP search gave a non-empty SID.
                statusMessage = rb.getString("adssp.reset_unlock.accounts.reset_result.user_not_found");
            }
        }
        catch (Exception e)
        {
            // Catches failures outside the policy step, such as a missing bean, account row or
            // domain details. The exception message fills the {0} placeholder in the localized
            // text.
            statusMessage = MessageFormat.format(rb.getString("adssp.reset_unlock.accounts.reset_result.error_in_action"), new Object[] { e.getMessage() });
            status = "error";
            e.printStackTrace();
        }
        // These attributes reach the page behind the "success" forward, where VerifyUserImpl reads
        // "statusMessage".
        request.setAttribute("status", status);
        request.setAttribute("statusMessage", statusMessage);
        return mapping.findForward("success");
    }

	public static void unlockAccount(String domainName, Long loginId, String loginName, String sid, String userDN, Long userId, HttpServletRequest request) throws Exception
    {
    }

    private void enforcePwdHistory(String loginName, String domainName, String objectGuid, Long loginId, String sid, String cPANLogon, String password, HttpServletRequest request, String domainFlatName)
            throws Exception
    {
    }

    /**
     * Compares the DIGEST request parameter with the session's captcha text, ignoring case; if
     * either one is missing, validation fails. On failure it sets hideCaptcha, status and
     * statusMessage, and copies the SESSION_EXPIRY_TIME parameter into the request so the
     * redisplayed page keeps it.
     */
    private static Boolean validateCaptcha(HttpServletRequest request, HttpSession session, AdventNetResourceBundle rb, Long captcha)
    {
        Boolean isValid = true;
        try
        {
            String hipId = request.getParameter("DIGEST");
            String hip = (String) session.getAttribute("SIMPLE_CAPCHA_SESSION_KEY");
            if (hipId == null || hip == null || !hip.equalsIgnoreCase(hipId))
            {
                isValid = false;
                // The execute method calls this only when captcha is 0, so hideCaptcha is set to
                // "0" here.
                request.setAttribute("hideCaptcha", captcha.toString());
                request.setAttribute("status", "error");
                request.setAttribute("statusMessage", rb.getString("adssp.reset_unlock.accounts.captcha.enter_img_text"));
                String sesExpTime = request.getParameter("SESSION_EXPIRY_TIME");
                request.setAttribute("SESSION_EXPIRY_TIME", sesExpTime);

            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return isValid;
    }

}
