/*
 * Before each test, starts an in-process GreenMail SMTP server on a free port and stores mail
 * settings that point at it; the server is stopped after each test. The test sends an HTML mail
 * with two attachments: one file under the data folder and one temporary file elsewhere. It then
 * checks that the single received message has the subject, the body and only the data-folder file.
 */
package com.adventnet.la.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;

import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.adventnet.db.api.RelationalAPI;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import testutil.DataLayerDb;

/** A mail goes out through the SMTP server of the stored mail settings; attachments only from the allowed folders. */
class MailerTest {

    private GreenMail smtp;

    @BeforeEach
    void mailServer() throws Exception {
        DataLayerDb.start();
        // Port 0 lets the OS pick the port; the real port is read back through getSmtp() when the
        // settings are written.
        smtp = new GreenMail(new ServerSetup(0, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
        smtp.start();
        RelationalAPI db = RelationalAPI.getInstance();
        db.execute("CREATE TABLE IF NOT EXISTS SystemParams (PARAM_NAME VARCHAR(250) PRIMARY KEY, PARAM_VALUE TEXT)");
        // Deleting before inserting keeps the primary-key insert from failing when a previous run
        // left the row behind.
        db.execute("DELETE FROM SystemParams WHERE PARAM_NAME = 'MAIL_SERVER_SETTINGS'");
        // The stored settings JSON gives the server name, the port as a string, and the sender
        // address.
        db.execute("INSERT INTO SystemParams (PARAM_NAME, PARAM_VALUE) VALUES ('MAIL_SERVER_SETTINGS', "
                + "'{\"SERVER_NAME\":\"127.0.0.1\",\"PORT\":\"" + smtp.getSmtp().getPort() + "\",\"FROM_MAIL_ID\":\"audit@localhost\"}')");
    }

    @AfterEach
    void stop() {
        smtp.stop();
    }

    @Test
    void mailIsSentWithTheAllowedAttachmentOnly() throws Exception {
        // A relative path resolves against the working directory; its folders are created here and
        // removed in finally.
        File allowed = new File("data" + File.separator + "mailer-test" + File.separator + "report.csv");
        allowed.getParentFile().mkdirs();
        Files.writeString(allowed.toPath(), "a,b\n");
        // createTempFile places the file in the system temp directory, outside the data folder.
        File outside = File.createTempFile("secret", ".txt");
        try {
            Mailer mailer = new Mailer("admin@localhost", "Weekly", "<b>report</b>", true);
            mailer.addAttachment(allowed.getPath(), "FILE");
            mailer.addAttachment(outside.getPath(), "FILE");

            // String.valueOf turns a null error message into "null", so the assertion message is
            // always a string.
            assertTrue(mailer.sendMail(), String.valueOf(mailer.getErrorMessage()));
            MimeMessage[] got = smtp.getReceivedMessages();
            assertEquals(1, got.length);
            assertEquals("Weekly", got[0].getSubject());
            MimeMultipart parts = (MimeMultipart) got[0].getContent();
            // A count of two means the body part plus one attachment; the temp file was dropped.
            assertEquals(2, parts.getCount(), "body and the one allowed attachment");
            assertEquals("report.csv", parts.getBodyPart(1).getFileName());
        } finally {
            // Deletes the file, then its folder, then the data folder. File.delete fails on a
            // non-empty directory, so a data folder holding other files stays.
            allowed.delete();
            allowed.getParentFile().delete();
            allowed.getParentFile().getParentFile().delete();
            outside.delete();
        }
    }
}
