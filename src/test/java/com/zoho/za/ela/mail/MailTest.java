/*
 * Starts a GreenMail SMTP server on a local port, writes a properties file that names it, the
 * recipients, the subject and two attachment paths, runs Mail's main in its own JVM, and checks
 * the messages the server received.
 */
package com.zoho.za.ela.mail;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;

import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import org.junit.jupiter.api.Test;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import testutil.MainRunner;

class MailTest {

    @Test
    void mainSendsTheConfiguredMailWithItsAttachment() throws Exception {
        // Port 0 leaves the choice of port to the start of the server; the properties file reads
        // the real port back through getSmtp().getPort().
        GreenMail smtp = new GreenMail(new ServerSetup(0, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
        smtp.start();
        try {
            File dir = Files.createTempDirectory("mail").toFile();
            File report = new File(dir, "report.csv");
            Files.writeString(report.toPath(), "a,b\n");
            File props = new File(dir, "testmail.properties");
            // The attachments entry joins the existing report and a missing.txt that is never
            // created with a semicolon, so the test expects a missing file to be skipped rather
            // than to fail the send.
            Files.writeString(props.toPath(), String.join("\n",
                    "serverAddress=127.0.0.1", "serverPort=" + smtp.getSmtp().getPort(),
                    "fromMailAddress=audit@localhost", "isAuthNeeded=false", "isProxyNeeded=false",
                    "scp=null", "to=admin@localhost", "cc=ops@localhost", "mailSubject=Weekly",
                    "attachments=" + report.getPath() + ";" + new File(dir, "missing.txt").getPath()) + "\n");

            // The properties path is the only argument, and the returned output holds both stdout
            // and stderr, so the assertion message shows any stack trace.
            String out = MainRunner.runOnTerminal(dir, Mail.class, props.getPath());

            assertTrue(out.contains("mail sent successfully!"), out);
            MimeMessage[] got = smtp.getReceivedMessages();
            // GreenMail keeps one received message per recipient, so one to and one cc address
            // give two.
            assertEquals(2, got.length, "one copy each for to and cc");
            assertEquals("Weekly", got[0].getSubject());
            MimeMultipart parts = (MimeMultipart) got[0].getContent();
            assertEquals(2, parts.getCount(), "body and the one attachment that exists");
            assertEquals("report.csv", parts.getBodyPart(1).getFileName());
        } finally {
            // Stopping in finally frees the port even when an assertion fails.
            smtp.stop();
        }
    }
}
