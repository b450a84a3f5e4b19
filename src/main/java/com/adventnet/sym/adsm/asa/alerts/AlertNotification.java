/*
 * Holds one notification target of an alert profile: notification type, body content type,
 * recipient address, mail subject and a config-detail flag. Values come only through the nested
 * Builder, whose constructor takes the two types, and the built object has no setters.
 */
package com.adventnet.sym.adsm.asa.alerts;

public class AlertNotification {

    private String mailSubject;
    private String notificationType;
    private String toMailAddress;
    private String contentType;
    /**
     * Boxed, so it stays null when the builder's flag setter is never called.
     */
    private Boolean configDetailFlag;

    public AlertNotification(Builder builder) {
        this.contentType = builder.contentType;
        this.notificationType = builder.notificationType;
        this.toMailAddress = builder.toMailAddress;
        this.mailSubject = builder.mailSubject;
        this.configDetailFlag = builder.configDetailFlag;
    }

    public Boolean getConfigDetilFlag() {
        return configDetailFlag;
    }

    public String getMailSubject() {
        return mailSubject;
    }

    public String getContentType() {
        return contentType;
    }

    public String getToMailAddress() {
        return toMailAddress;
    }

    public String getNotificationType() {
        return notificationType;
    }

    public static class Builder {

        private String mailSubject;
        private String toMailAddress;
        private String contentType;
        private String notificationType;
        private Boolean configDetailFlag;

        /**
         * Content type and notification type are required here; address, subject and flag are
         * optional and stay null if not set.
         */
        public Builder(String contentType, String notificationType) {
            this.contentType = contentType;
            this.notificationType = notificationType;
        }

        public Builder setMailAddress(String toMailAddress) {
            this.toMailAddress = toMailAddress;
            return this;
        }

        public Builder setMailSubject(String mailSubject) {
            this.mailSubject = mailSubject;
            return this;
        }

        public Builder setConfiDetailEnabled(Boolean configDetailFlag) {
            this.configDetailFlag = configDetailFlag;
            return this;
        }

        /**
         * The constructor copies the builder's current values, so one builder can produce several
         * notifications.
         */
        public AlertNotification build() {
            return new AlertNotification(this);
        }
    }
}
