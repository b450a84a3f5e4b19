package com.adventnet.la.util;

import com.calvodex.ads.fw.common.response.BaseStatusCode;
import com.calvodex.ads.fw.common.security.SecurityFileUtil;
import com.calvodex.ads.fw.mail.MailAction;
import com.calvodex.ads.fw.mail.MailHandler;
import com.calvodex.ela.server.security.constants.SecurityConstants;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.io.FilenameUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * This class is a wrapper for the {@link MailAction} class.
 */
public class Mailer {

    private static final Logger LOGGER = Logger.getLogger(Mailer.class.getName());
    private static final String CONTENT_ID_PREFIX = "cid:";
    private final JSONObject mailProperties;
    private final JSONObject serverProperties;
    private String errorMessage = null;
    private final ArrayList<String> whiteListedPaths = new ArrayList<>();

    /**
     * Constructor to create a Mailer object with default mail settings.
     *
     * @param toAddresses comma separated list of to addresses.
     * @param subject The subject of the mail.
     * @param message The message body.
     * @param isHtmlFormat true if the contents are in HTML format, else false.
     */
    public Mailer(String toAddresses, String subject, String message, boolean isHtmlFormat) {
        // The delegated constructor must run first because it creates mailProperties and reads the
        // mail settings; TO_ADDRESSES is added afterwards.
        this(subject, message, isHtmlFormat);
        mailProperties.put("TO_ADDRESSES", toAddresses);
    }

    /**
     * Constructor to create a Mailer object with default mail settings.
     *
     * @param subject The subject of the mail.
     * @param message The message body.
     * @param isHtmlFormat true if the contents are in HTML format, else false.
     */
    public Mailer(String subject, String message, boolean isHtmlFormat) {
        mailProperties = new JSONObject();
        mailProperties.put("SUBJECT", subject);
        mailProperties.put("ENABLE_HTML_FORMAT", isHtmlFormat);
        mailProperties.put("MESSAGE", message);
        // addAttachment only accepts paths that SecurityFileUtil.getFile resolves against these
        // directories. Any other path is rejected there.
        whiteListedPaths.add(SecurityConstants.SERVER_DIR + File.separator + "ReportHistory" + File.separator);
        whiteListedPaths.add(SecurityConstants.SERVER_DIR + File.separator + "webapps" + File.separator + "event" + File.separator + "images" + File.separator);
        whiteListedPaths.add(SecurityConstants.SERVER_DIR + File.separator + "data" + File.separator);
        this.serverProperties = MailHandler.getMailSettings();
    }

    /**
     * This method sets the To addresses of the mail.
     *
     * @param toAddress comma separated list of toAddresses.
     */
    public void setToAddress(String toAddress) {
        mailProperties.put("TO_ADDRESSES", toAddress);
    }

    /**
     * Enable HTML if mail body has HTML email.
     *
     * @param isHtmlFormat set true, if mail body has html message.
     */
    public void enableHtml(boolean isHtmlFormat) {
        mailProperties.put("ENABLE_HTML_FORMAT", isHtmlFormat);
    }

    /**
     * Returns error message if exception encountered while sending mail.
     *
     * @return errorMessage.
     */
    public String getErrorMessage() {
        return errorMessage;
    }

    /**
     * This method sets the attachments for the mail.
     *
     * @param filePath Path of the attachment.
     * @param type Type of the atachment (Normally this can be "PDF", "TEXT,
     * "HISTORY", "IMAGE", "REPORTS").
     */
    public void addAttachment(String filePath, String type) {

        // FILE_NAME collects every attachment. optJSONArray returns null until the first
        // attachment has been stored.
        JSONArray fileArray = mailProperties.optJSONArray("FILE_NAME");
        if (fileArray == null) {
            fileArray = new JSONArray();
        }

        JSONObject fileObj = new JSONObject();
        try {
            LOGGER.log(Level.FINE, "Getting file from: ", filePath);
            // A path that is rejected or unreadable is only logged at INFO level. The mail is
            // still sent, without that file.
            File file = SecurityFileUtil.getFile(filePath, whiteListedPaths);
            fileObj.put("SERVER_FILE_NAME", file.getName());
            fileObj.put("DIRECTORY_PATH", FilenameUtils.getFullPath(file.getAbsolutePath()));
            // The attachment name drops the extension; for example, "report.pdf" becomes "report".
            fileObj.put("ATTACHMENT_NAME", FilenameUtils.getBaseName(file.getName()));
            fileObj.put("ATTACHMENT_TYPE", type);

            fileArray.put(fileObj);

            // The array is stored only after an attachment has been added successfully, so a
            // failed first attachment leaves FILE_NAME unset.
            mailProperties.put("FILE_NAME", fileArray);
        } catch (BaseStatusCode | IOException e) {
            LOGGER.log(Level.INFO, "Exception while adding Attachment to mail ", e);
        }
    }

    /**
     * This method sends the mail in a background thread.
     *
     * @param threadName name of the thread sending message.
     */
    public void sendMailInBackground(final String threadName) {
        // The boolean result is discarded and the thread is never joined. A failure shows up only
        // through getErrorMessage once the thread has finished.
        Thread backGroundMailer = new Thread(threadName) {
            @Override
            public void run() {
                sendMail();
            }
        };

        backGroundMailer.start();
    }

    /**
     * This method sends the mail.
     *
     * @return boolean status of sending mail.
     */
    public boolean sendMail() {
        // errorMessage is set only on failure and never reset here, so it can still hold an
        // earlier failure's message after a later success.
        try {
            MailAction.sendMail(mailProperties, serverProperties);
            return true;
        } catch (Exception e) {
            LOGGER.log(Level.INFO, "Exception while sending mail", e);
            LOGGER.log(Level.FINE, "to address ::{0}", mailProperties.optString("TO_ADDRESSES"));
            errorMessage = e.getMessage();
            return false;
        }
    }

    public boolean sendMailWithRetry() {
        try {
            return MailAction.sendMailWithRetry(mailProperties, serverProperties);
        } catch (Exception e) {
            LOGGER.log(Level.INFO, "Exception while sending mail", e);
            LOGGER.log(Level.FINE, "to address ::{0}", mailProperties.optString("TO_ADDRESSES"));
            errorMessage = e.getMessage();
            return false;
        }
    }

    /**
     * Only mailProperties is passed on, and no status is returned; check getErrorMessage
     * afterwards.
     */
    public void sendBulkMail() {
        try {
            MailAction.sendBulkMail(mailProperties);
        } catch (Exception e) {
            LOGGER.log(Level.INFO, "Exception while sending mail", e);
            LOGGER.log(Level.FINE, "to address ::{0}", mailProperties.optString("TO_ADDRESSES"));
            errorMessage = e.getMessage();
        }
    }

    /**
     * This method adds Inline Images to the mail.
     *
     * @param inlineImages contains the key and image path of the inline images.
     */
    public void addInlineImages(Map<String, String> inlineImages) {

        Iterator<Map.Entry<String, String>> imagesItr = inlineImages.entrySet().iterator();
        while (imagesItr.hasNext()) {
            Map.Entry<String, String> image = imagesItr.next();
            // If the image cannot be attached, its cid reference is still rewritten below.
            addAttachment(image.getValue(), "IMAGE");
            String fileName = FilenameUtils.getName(image.getValue());
            // Putting a null message at construction removes the MESSAGE key, so getString would
            // throw here.
            String message = mailProperties.getString("MESSAGE");
            // Every "cid:<key>" is rewritten to the attached file's name. For example, key "logo"
            // with path ".../images/logo.png" turns "cid:logo" into "cid:logo.png". replace
            // treats both arguments as literal text.
            message = message.replace(CONTENT_ID_PREFIX + image.getKey(), CONTENT_ID_PREFIX + fileName);
            mailProperties.put("MESSAGE", message);
        }
    }
}
