// Stands in for the directory products' mail server settings and SMTP sender (com.calvodex.ads.fw.mail.MailHandler).
// The settings (SERVER_NAME, PORT, USER_NAME, PASSWORD, FROM_MAIL_ID, ENABLE_HTML_FORMAT, CONNECTION_SECURITY_ID:
// "1" SSL, "2" STARTTLS, IS_MODERN_SMTP_AUTH with TOKENS.accessToken for OAuth 2) are kept as JSON in the SystemParams
// row MAIL_SERVER_SETTINGS, through the data layer. Mail goes out through javax.mail over SMTP.
package com.calvodex.ads.fw.mail;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.mail.Message;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import org.json.JSONArray;
import org.json.JSONObject;

public class MailHandler implements MailInterface {

    private static final String PARAM = "MAIL_SERVER_SETTINGS";

    /** The settings; empty when none are set or they cannot be read. */
    public static JSONObject getMailSettings() {
        try {
            DataObject dataObject = DataAccess.get("SystemParams", new Criteria(Column.getColumn("SystemParams", "PARAM_NAME"), PARAM, 0));
            if (dataObject.isEmpty()) {
                return new JSONObject();
            }
            Object value = dataObject.getFirstValue("SystemParams", "PARAM_VALUE");
            return value == null || String.valueOf(value).trim().isEmpty() ? new JSONObject() : new JSONObject(String.valueOf(value));
        } catch (Exception e) {
            java.util.logging.Logger.getLogger(MailHandler.class.getName()).warning("Mail settings not read: " + e);
            return new JSONObject();
        }
    }

    public static void setMailSettings(JSONObject settings) throws Exception {
        DataObject dataObject = DataAccess.get("SystemParams", new Criteria(Column.getColumn("SystemParams", "PARAM_NAME"), PARAM, 0));
        if (dataObject.isEmpty()) {
            Row row = new Row("SystemParams");
            row.set("PARAM_NAME", PARAM);
            row.set("PARAM_VALUE", settings.toString());
            dataObject.addRow(row);
        } else {
            Row row = dataObject.getFirstRow("SystemParams");
            row.set("PARAM_VALUE", settings.toString());
            dataObject.updateRow(row);
        }
        DataAccess.update(dataObject);
    }

    /** Whether a mail server is set. */
    public static boolean isMailConfigured() {
        return !getMailSettings().optString("SERVER_NAME").trim().isEmpty();
    }

    /** The sender for the settings: SMTP for every server. */
    public static MailInterface getMailInterfaceFromSettings(JSONObject settings) {
        return new MailHandler();
    }

    /**
     * Sends the mail: TO_ADDRESSES, CC_ADDRESS, BCC_ADDRESS (comma separated), SUBJECT, MESSAGE, ENABLE_HTML_FORMAT (the
     * server's setting unless IGNORE_SERVER_FORMAT), FILE_NAME (attachments: DIRECTORY_PATH, SERVER_FILE_NAME,
     * ATTACHMENT_NAME, ATTACHMENT_TYPE; IMAGE ones inline with their file name as content id) and INLINE_DIRECTORY_PATH
     * (a folder whose files the message names as cid:file).
     */
    public void sendMail(JSONObject mail, JSONObject server, JSONObject options) throws Exception {
        if (server == null || server.optString("SERVER_NAME").trim().isEmpty()) {
            throw new IllegalStateException("No mail server is configured");
        }
        String security = server.optString("CONNECTION_SECURITY_ID");
        Properties props = new Properties();
        props.put("mail.smtp.host", server.getString("SERVER_NAME"));
        props.put("mail.smtp.port", server.optString("PORT").trim().isEmpty() ? ("1".equals(security) ? "465" : "25") : server.optString("PORT").trim());
        props.put("mail.smtp.connectiontimeout", "30000");
        props.put("mail.smtp.timeout", "60000");
        if ("1".equals(security)) {
            props.put("mail.smtp.ssl.enable", "true");
        } else if ("2".equals(security)) {
            props.put("mail.smtp.starttls.enable", "true");
            props.put("mail.smtp.starttls.required", "true");
        }
        String user = server.optString("USER_NAME");
        String secret = server.optString("PASSWORD");
        if (server.optBoolean("IS_MODERN_SMTP_AUTH") && server.optJSONObject("TOKENS") != null) {
            props.put("mail.smtp.auth.mechanisms", "XOAUTH2");
            secret = server.getJSONObject("TOKENS").optString("accessToken");
        }
        boolean auth = !user.isEmpty();
        props.put("mail.smtp.auth", String.valueOf(auth));
        Session session = Session.getInstance(props);
        MimeMessage message = new MimeMessage(session);
        String from = mail.optString("FROM_ADDRESS", server.optString("FROM_MAIL_ID"));
        if (from.isEmpty()) {
            from = user;
        }
        message.setFrom(new InternetAddress(from));
        addRecipients(message, Message.RecipientType.TO, mail.optString("TO_ADDRESSES"));
        addRecipients(message, Message.RecipientType.CC, mail.optString("CC_ADDRESS"));
        addRecipients(message, Message.RecipientType.BCC, mail.optString("BCC_ADDRESS"));
        if (message.getAllRecipients() == null || message.getAllRecipients().length == 0) {
            throw new IllegalArgumentException("The mail has no recipient");
        }
        message.setSubject(mail.optString("SUBJECT"), "UTF-8");
        boolean html = mail.optBoolean("IGNORE_SERVER_FORMAT")
                ? mail.optBoolean("ENABLE_HTML_FORMAT", true)
                : mail.has("ENABLE_HTML_FORMAT") ? mail.optBoolean("ENABLE_HTML_FORMAT") : server.optBoolean("ENABLE_HTML_FORMAT", true);
        String text = mail.optString("MESSAGE");
        MimeMultipart related = new MimeMultipart("related");
        MimeBodyPart body = new MimeBodyPart();
        if (html) {
            body.setContent(text, "text/html; charset=UTF-8");
        } else {
            body.setText(text, "UTF-8");
        }
        related.addBodyPart(body);
        List<MimeBodyPart> attachments = new ArrayList<>();
        JSONArray files = mail.optJSONArray("FILE_NAME");
        for (int i = 0; files != null && i < files.length(); i++) {
            JSONObject file = files.getJSONObject(i);
            File source = new File(file.optString("DIRECTORY_PATH"), file.optString("SERVER_FILE_NAME"));
            MimeBodyPart part = new MimeBodyPart();
            part.setDataHandler(new DataHandler(new FileDataSource(source)));
            if ("IMAGE".equalsIgnoreCase(file.optString("ATTACHMENT_TYPE"))) {
                part.setContentID("<" + source.getName() + ">");
                part.setDisposition(MimeBodyPart.INLINE);
                part.setFileName(source.getName());
                related.addBodyPart(part);
            } else {
                String name = file.optString("ATTACHMENT_NAME", source.getName());
                String extension = source.getName().contains(".") ? source.getName().substring(source.getName().lastIndexOf('.')) : "";
                part.setFileName(name.contains(".") ? name : name + extension);
                attachments.add(part);
            }
        }
        String inlineFolder = mail.optString("INLINE_DIRECTORY_PATH");
        if (html && !inlineFolder.isEmpty()) {
            File[] images = new File(inlineFolder).listFiles();
            for (int i = 0; images != null && i < images.length; i++) {
                if (images[i].isFile() && text.contains("cid:" + images[i].getName())) {
                    MimeBodyPart part = new MimeBodyPart();
                    part.setDataHandler(new DataHandler(new FileDataSource(images[i])));
                    part.setContentID("<" + images[i].getName() + ">");
                    part.setDisposition(MimeBodyPart.INLINE);
                    related.addBodyPart(part);
                }
            }
        }
        if (attachments.isEmpty()) {
            message.setContent(related);
        } else {
            MimeMultipart mixed = new MimeMultipart("mixed");
            MimeBodyPart relatedPart = new MimeBodyPart();
            relatedPart.setContent(related);
            mixed.addBodyPart(relatedPart);
            for (MimeBodyPart part : attachments) {
                mixed.addBodyPart(part);
            }
            message.setContent(mixed);
        }
        message.setSentDate(new java.util.Date());
        message.saveChanges();
        Transport transport = session.getTransport("smtp");
        try {
            if (auth) {
                transport.connect(user, secret);
            } else {
                transport.connect();
            }
            transport.sendMessage(message, message.getAllRecipients());
        } finally {
            transport.close();
        }
    }

    private static void addRecipients(MimeMessage message, Message.RecipientType type, String addresses) throws Exception {
        if (addresses != null && !addresses.trim().isEmpty()) {
            message.addRecipients(type, InternetAddress.parse(addresses.replace(';', ','), false));
        }
    }
}
