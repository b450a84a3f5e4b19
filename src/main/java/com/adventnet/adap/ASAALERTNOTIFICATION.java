package com.adventnet.adap;

/**
 * This class represents the table that stores the ASA Alert Notification Information.
 */
public final class ASAALERTNOTIFICATION
{

        private ASAALERTNOTIFICATION() {
                // Avoid Instantiation
        }

        public static final String TABLE = "ASAAlertNotification"; //NO I18N

        public static final String UNIQUE_ID = "UNIQUE_ID"; //NO I18N
        public static final int UNIQUE_ID_IDX = 1; //NO I18N

        public static final String ALERT_PROFILE_ID = "ALERT_PROFILE_ID"; //NO I18N
        public static final int ALERT_PROFILE_ID_IDX = 2; //NO I18N

        public static final String NOTIFICATION_TYPE = "NOTIFICATION_TYPE"; //NO I18N
        public static final int NOTIFICATION_TYPE_IDX = 3; //NO I18N

        /**
         * TO_ADDRESS, MAIL_SUBJECT and BODY_CONTENT_TYPE are column names only; no address or mail
         * text is held here.
         */
        public static final String TO_ADDRESS = "TO_ADDRESS"; //NO I18N
        public static final int TO_ADDRESS_IDX = 4; //NO I18N

        public static final String MAIL_SUBJECT = "MAIL_SUBJECT"; //NO I18N
        public static final int MAIL_SUBJECT_IDX = 5; //NO I18N

        public static final String BODY_CONTENT_TYPE = "BODY_CONTENT_TYPE"; //NO I18N
        public static final int BODY_CONTENT_TYPE_IDX = 6; //NO I18N

        public static final String ATTACHMENT_NEEDED = "ATTACHMENT_NEEDED"; //NO I18N
        public static final int ATTACHMENT_NEEDED_IDX = 7; //NO I18N

}
