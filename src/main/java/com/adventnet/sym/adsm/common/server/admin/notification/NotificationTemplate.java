package com.adventnet.sym.adsm.common.server.admin.notification;

import java.util.Properties;

/**
 * A mail template (ADMPNotificationTemplate): its name (a message key), subject, message and
 * recipients (TO_ADDRESS, comma separated, placeholders allowed such as %mail%).
 */
public class NotificationTemplate {

    private final Long templateId;
    private final Properties details;

    public NotificationTemplate(Long templateId, Properties details) {
        this.templateId = templateId;
        this.details = details;
    }

    public Long getTemplateId() {
        return templateId;
    }

    public String getName() {
        return details.getProperty("TEMPLATE_NAME");
    }

    public String getSubject() {
        return details.getProperty("SUBJECT");
    }

    public String getMessage() {
        return details.getProperty("MESSAGE");
    }

    public String getToAddress() {
        return details.getProperty("TO_ADDRESS");
    }
}
