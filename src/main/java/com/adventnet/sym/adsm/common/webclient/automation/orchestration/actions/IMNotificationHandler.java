/*
 * Sends notification mail for an orchestration block: after init it checks that a mail server is
 * configured, builds a MgmtNotificationMacro from the current audit object, loads each selected
 * template by id, and hands them to a NotificationTrigger, which it then starts. Data moves
 * through the inherited block fields that init fills (orchestrationMacro, actionProps, rb,
 * domainName, executedBy). The result is left in executionStatus and executionStatusMsg. Any
 * exception stores a message key and leaves executionStatus untouched, and windUp(status) runs on
 * both paths.
 */
package com.adventnet.sym.adsm.common.webclient.automation.orchestration.actions;

import com.adventnet.sym.adsm.common.server.LocalizedException;
import com.adventnet.sym.adsm.common.server.admin.notification.MgmtNotificationMacro;
import com.adventnet.sym.adsm.common.server.admin.notification.NotificationMacro;
import com.adventnet.sym.adsm.common.server.admin.notification.NotificationProfileHandler;
import com.adventnet.sym.adsm.common.server.admin.notification.NotificationTemplate;
import com.adventnet.sym.adsm.common.server.admin.notification.NotificationTemplateHandler;
import com.adventnet.sym.adsm.common.server.admin.notification.NotificationTrigger;
import com.adventnet.sym.adsm.common.server.util.MailServerUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Properties;
import java.util.logging.Level;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;

/**
 * Handles Notification Action.
 */
public class IMNotificationHandler extends ADMPIMBlockAction {

    /**
     * Executes the orchestration action using the provided input variables and updates the status.
     *
     * @param  input  HashMap containing necessary input data for orchestration.
     * @param  status  Properties object to store the execution status.
     */
    public void execute(HashMap input, Properties status) {
        delegationAuditEnabled = false;
        try {
            // A LocalizedException from init is only logged, so execution goes on with whatever
            // fields init managed to set.
            try {
                this.init(input, status, this.getClass().getName());
            } catch (LocalizedException le) {
                sIMFLogger.log(Level.INFO, "Exception - " + le.getMessage());
            }
            Properties properties = MailServerUtil.getMailServerSettings();
            String host = (String) properties.get("MAIL_SERVER");
            // A missing or empty MAIL_SERVER value aborts the run with a message key, which the
            // LocalizedException handler below stores as the status message.
            if (host == null || host.isEmpty()) {
                // Mail server Not configured
                throw new LocalizedException("admp.admin.server_settings.configure_server_settings");
            }
            Long auditObjectId = orchestrationMacro.getAuditObjId();
            Integer objectId = orchestrationMacro.getObjectType();
            Hashtable nameVsDetails = orchestrationMacro.getNameVsDetails();
            // The macro takes a list of audit object ids, and this run always supplies exactly
            // one.
            ArrayList<Long> auditObjectIdList = new ArrayList<>();
            auditObjectIdList.add(auditObjectId);
            String filePath = new File(System.getProperty("server.home")).getAbsolutePath();
            // Replaces the first \bin\.. segment with \audit-data, so C:\App\bin\.. becomes
            // C:\App\audit-data and then C:\App\audit-data\Notification; a path without that
            // segment is kept as is.
            filePath = filePath.replaceFirst("\\\\bin\\\\..", "\\\\audit-data");
            filePath = filePath + File.separator + "Notification";
            // Each executing technician gets a separate subdirectory, named Technician_ plus
            // executedBy.
            String storageDir = NotificationProfileHandler.createNotificationDirectory("Technician_" + executedBy, filePath);
            // These keys are what macro.init reads; the audit data object itself comes from
            // actionProps.
            Hashtable<String, Object> auditDO = new Hashtable<>();
            auditDO.put("auditDO", actionProps.get("auditDataObj"));
            auditDO.put("objectId", objectId);
            auditDO.put("auditObjectIdList", auditObjectIdList);
            auditDO.put("list", nameVsDetails);
            auditDO.put("storageDir", storageDir);
            NotificationMacro macro = new MgmtNotificationMacro();
            macro.init(auditDO);
            // notificationTemplateIds must be a JSON array of numeric strings such as
            // ["101","102"]; a non-string element fails the cast and a non-numeric one fails
            // Long.valueOf, and both end in the generic exception handler.
            JSONArray selectedNotificationTemplateIds = new JSONArray((String) actionProps.get("notificationTemplateIds"));
            ArrayList<NotificationTemplate> associatedTemplates = new ArrayList<>();
            ArrayList associatedTemplateNames = new ArrayList<>();
            for (Object notificationIdStr : selectedNotificationTemplateIds) {
                Long templateId = Long.valueOf((String) notificationIdStr);
                NotificationTemplate notificationTemplate = new NotificationTemplate(templateId, NotificationTemplateHandler.getTemplateDetails(templateId, rb));
                associatedTemplates.add(notificationTemplate);
                // Template names are resource keys, so they are localized through rb before they
                // are collected for the audit entry.
                associatedTemplateNames.add(rb.getString(notificationTemplate.getName()));
            }
            String actionName = (String) orchestrationMacro.getAuditData().get("ACTION_NAME");
            NotificationTrigger trigger = new NotificationTrigger(domainName, rb, orchestrationMacro.getLoginId(), macro, "Management", actionName);
            trigger.setNotificationTemplates(associatedTemplates, true);
            trigger.setAuditModuleName("Orchestration");
            // The trigger is fully configured before start, and success is recorded as soon as
            // start returns without throwing.
            trigger.start();
            // The localized template names are joined with commas, so two templates named Welcome
            // and Reminder are audited as Welcome,Reminder.
            blockAuditProps.put("admp.admin.notification_profile.profile_name.heading_notification_template", StringUtils.join(associatedTemplateNames, ','));
            executionStatusMsg = "admp.auto.mgmt_profile.orchestration_template.notification_execution_success";
            executionStatus = 2;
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
