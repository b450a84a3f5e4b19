/*
 * The caller builds the trigger with a macro whose init has run, sets the templates and an
 * optional audit module name, and starts the thread. run reads the mail server settings once and
 * loops over the templates, with the macro's objects as the inner loop. It passes one shared
 * Hashtable to every SendMailAPI.sendMail call. After all sends, the map's values get MODULE_NAME
 * when one is set, and the map goes to AuditAPI.addAuditLogs in a single call.
 */
package com.adventnet.sym.adsm.common.server.admin.notification;

import com.adventnet.sym.adsm.common.server.admin.AuditAPI;
import com.adventnet.sym.adsm.common.server.i18n.AdventNetResourceBundle;
import com.adventnet.sym.adsm.common.server.mail.SendMailAPI;
import com.adventnet.sym.adsm.common.server.util.MailServerUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Sends the mails of the chosen templates in the background: one per template and object of the
 * macro, to the template's recipients with its placeholders filled. Each delivery goes to the
 * notification audit (AuditAPI) with the module name.
 */
public class NotificationTrigger extends Thread {

    private static final Logger LOGGER = Logger.getLogger("IMFLogger");

    private final String domainName;
    private final AdventNetResourceBundle rb;
    private final NotificationMacro macro;
    private final String notificationType;
    private final String actionName;
    /**
     * Starts empty, so a trigger started without templates sends nothing but still calls AuditAPI
     * with an empty map.
     */
    private ArrayList<NotificationTemplate> templates = new ArrayList<>();
    private String auditModuleName;

    public NotificationTrigger(String domainName, AdventNetResourceBundle rb, Long loginId, NotificationMacro macro, String notificationType,
            String actionName) {
        this.domainName = domainName;
        this.rb = rb;
        this.macro = macro;
        this.notificationType = notificationType;
        this.actionName = actionName;
    }

    /** The templates to send; with replace the list takes the place of any set before. */
    public void setNotificationTemplates(ArrayList<NotificationTemplate> templates, boolean replace) {
        if (replace) {
            // Replacing copies the list, so later changes to the caller's list are not seen;
            // otherwise the templates are appended after those already set.
            this.templates = new ArrayList<>(templates);
        } else {
            this.templates.addAll(templates);
        }
    }

    public void setAuditModuleName(String auditModuleName) {
        this.auditModuleName = auditModuleName;
    }

    @Override
    public void run() {
        Properties mailSettings = new Properties();
        // Every setting is stored as text, with a null value becoming "null", because Properties
        // takes strings.
        MailServerUtil.getMailServerSettings().forEach((key, value) -> mailSettings.setProperty(key.toString(), String.valueOf(value)));
        Hashtable auditProps = new Hashtable();
        for (NotificationTemplate template : templates) {
            for (String objectName : macro.getObjectNames()) {
                // The recipients may hold placeholders, which are filled for each object before
                // the list is split.
                String to = macro.replace(template.getToAddress(), objectName);
                ArrayList<String> recipients = new ArrayList<>();
                for (String address : to == null ? new String[0] : to.split(",")) {
                    // An address that still holds % is a placeholder the object had no value for,
                    // and it is dropped. For example, "%mail%" for an object without a mail value
                    // stays as is and is skipped, while a fixed address beside it is kept.
                    if (!address.trim().isEmpty() && !address.contains("%")) {
                        recipients.add(address.trim());
                    }
                }
                // A template and object pair with no usable address is logged, and no mail is made
                // for it.
                if (recipients.isEmpty()) {
                    LOGGER.log(Level.INFO, "No recipient for template {0} and {1}", new Object[] {template.getTemplateId(), objectName});
                    continue;
                }
                HashMap mail = new HashMap();
                mail.put("MAIL_IDS", recipients.toArray(new String[0]));
                mail.put("MAIL_SUBJECT", macro.replace(template.getSubject(), objectName));
                mail.put("MAIL_CONTENT", macro.replace(template.getMessage(), objectName));
                mail.put("DOMAIN_NAME", domainName);
                mail.put("NAME", objectName);
                // Joins the object name and template id, e.g. "name:12", so each template and
                // object pair gets its own id.
                mail.put("OBJECT_GUID", objectName + ":" + template.getTemplateId());
                mail.put("MAIL_SENT_TIME", System.currentTimeMillis());
                mail.put("NOTIFICATION_TYPE", notificationType);
                mail.put("ACTION_NAME", actionName);
                // The same auditProps goes to every call, so it gathers the entries of all sends.
                SendMailAPI.getInstance().sendMail(mail, auditProps, mailSettings);
            }
        }
        for (Object entry : auditProps.values()) {
            // Without a module name, the entries go to the audit as sendMail left them.
            if (auditModuleName != null) {
                ((Map) entry).put("MODULE_NAME", auditModuleName);
            }
        }
        // Called once after all sends, even when nothing was sent.
        AuditAPI.addAuditLogs(auditProps);
    }
}
