/*
 * Resets the target user's password for an orchestration block. The reset_password action property
 * picks the new value: the sAMAccountName, a supplied text, a generated value based on the
 * password policy, or an empty string; any other value fails as invalid input. The password is
 * first set in the directory through ADHandlerForMgmt and then saved through
 * UserHandler.updatePassword. A failure in either call is caught locally and becomes an error
 * message, while failures before that point reach the outer handlers.
 */
package com.adventnet.sym.adsm.common.webclient.automation.orchestration.actions;

import com.adventnet.sym.adsm.common.server.ADHandlerForMgmt;
import com.adventnet.sym.adsm.common.server.LocalizedException;
import com.adventnet.sym.adsm.common.server.admin.PasswordPolicy;
import com.adventnet.sym.adsm.common.server.reports.ReportsUtil;
import com.adventnet.sym.adsm.common.server.admin.PasswordGenerator;
import com.adventnet.sym.adsm.common.server.usermanagement.UserHandler;

import java.util.HashMap;
import java.util.Properties;
import java.util.logging.Level;

/**
 * Handles Reset Password Action.
 */
public class IMResetPasswordHandler extends ADMPIMBlockAction {

    /**
     * Executes the orchestration action using the provided input variables and updates the status.
     *
     * @param  input  HashMap containing necessary input data for orchestration.
     * @param  status  Properties object to store the execution status.
     */
    public void execute(HashMap input, Properties status) {
        try {
            this.init(input, status, this.getClass().getName());
            reportID = ReportsUtil.RESET_PASSWORD_USER_MGMT_REPORT_ID;
            // A missing dn stops the run before any password is chosen or set.
            if (dn == null) {
                throw new LocalizedException(rb.getString("admp.mgmt.gpo_mgmt.error_object_not_found"));
            }
            blockAuditProps.put("admp.common.attrib_disp_name.sam_name_ad", sAMAccountName);
            String password = null;
            boolean isSuccess = false;
            String resetPassword = (String) actionProps.get("reset_password");
            // reset_password must be present: a null value throws a NullPointerException on
            // equals, which ends in the generic failure message.
            if (resetPassword.equals("sameAsUser")) {
                password = sAMAccountName;
            } else if (resetPassword.equals("text")) {
                password = (String) actionProps.get("password");
            } else if (resetPassword.equals("generate")) {
                PasswordPolicy pwdPolicy = new PasswordPolicy();
                // The policy loads its settings before the generator reads them, so the generated
                // password follows the configured policy.
                pwdPolicy.setPolicyDetails();
                password = PasswordGenerator.generatePassword(pwdPolicy, rb);
            } else if (resetPassword.equals("leaveBlank")) {
                password = "";
            } else {
                throw new Exception("Invalid Inputs");
            }
            blockAuditProps.put("admp.mgmt.user_mgmt.reset_pwd.input.pwd", password);
            Properties auditProp = new Properties();
            auditProp.put("ATTRIB_LDAP_NAME", "password");
            auditProp.put("ATTRIB_VALUE", password);
            this.auditAttributesList.add(auditProp);
            // The directory update runs first; if it throws, updatePassword is skipped, so the
            // saved password changes only after the directory has accepted it.
            try {
                ADHandlerForMgmt.setPassword(domainName, executedBy, sid, dn, password);
                UserHandler.updatePassword(domainName, sid, password);
                executionStatusMsg = rb.getString("admp.admin.gen_settgs.person.statmsg.successfully_updated_the_pwd");
                isSuccess = true;
            } catch (LocalizedException ex) {
                ex.printStackTrace();
                // The localized exception text is resolved through rb, so the reason appended
                // after the prefix is also localized.
                executionStatusMsg = rb.getString("admp.mgmt.user_mgmt.reset_pwd.statmsg.error_while_changing_pwd") + ex.getMessage(rb);
            } catch (Exception ex) {
                ex.printStackTrace();
                executionStatusMsg = rb.getString("admp.mgmt.user_mgmt.reset_pwd.statmsg.error_while_changing_pwd") + ex.getMessage();
            }
            // isSuccess becomes true only after both calls return, so status 2 is set only when
            // the directory and the saved password were both updated.
            if (isSuccess) {
                executionStatus = 2;
            }
            sIMFLogger.log(Level.INFO, "Reset User Password - Status Message: {0}", executionStatusMsg);
        } catch (LocalizedException ex) {
            ex.printStackTrace();
            sIMFLogger.log(Level.SEVERE, "Exception - " + ex.getMessage());
            executionStatusMsg = ex.getMessage();
        } catch (Exception ex) {
            ex.printStackTrace();
            sIMFLogger.log(Level.SEVERE, "Exception - " + ex.getMessage());
            executionStatusMsg = "admp.admin.custom_settgs.title_dep.statmsg.exception_occured_in_operation";
        }
        windUp(status);
    }
}
