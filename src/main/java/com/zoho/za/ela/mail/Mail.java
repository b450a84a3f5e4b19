/*
 * Configures and sends one SMTP message through JavaMail, and offers a console tool to try out a
 * configuration. A caller fills a Mail instance through the constructor and setters, then calls
 * sendMail. sendMail turns the server, proxy, authentication and channel settings into session
 * properties via getProperties, builds a multipart message of one body part plus any attachments,
 * and hands it to Transport. Credentials are read from the instance by the inner authenticator
 * only when the session asks for them. sendTestMail wraps the whole sequence and reports failure
 * as false, while main gathers every setting from a properties file or console prompts before
 * sending.
 */
package com.zoho.za.ela.mail;

import java.io.Console;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Properties;
import java.util.logging.Logger;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.mail.Authenticator;
import javax.mail.BodyPart;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.net.ssl.SSLSocketFactory;

public class Mail {
      
    private static Logger logger = Logger.getLogger(Mail.class.getName());
    
    private String serverAddress;
    /**
     * Port is kept as text because it goes straight into the session properties; it and
     * serverAddress must be non-null when sending, since Properties rejects null values.
     */
    private String serverPort;
    /**
     * SSL encrypts from the first byte, TLS upgrades a plain connection with STARTTLS, and null
     * leaves the connection unencrypted; see getProperties.
     */
    private SchannelProtocol schannelProtocol;
    /**
     * When true, the session gets an authenticator and mail.smtp.auth is set; the constructor
     * turns it on, so callers without credentials must clear it.
     */
    private boolean isAuthNeeded;
    private String username;
    private String password;
    private boolean isProxyNeeded;
    private String proxyAddress;
    private String proxyPort;

    private String fromMailAddress;
    /**
     * Comma-separated address list as accepted by InternetAddress.parse, with CC and BCC below in
     * the same form; a null list is sent as empty.
     */
    private String toMailAddresses;
    private String ccMailAddresses;
    private String bccMailAddresses;
    private String mailSubject;
    private String mailBody;
    private MailContentType mailContentType;

    /**
     * Paths are resolved by sendMail at send time; entries that are missing or not regular files
     * are skipped.
     */
    private String[] mailAttachmentPaths;
    
    public String getServerAddress() {
        return serverAddress;
    }
    public void setServerAddress(String serverAddress) {
        this.serverAddress = serverAddress;
    }
    public String getServerPort() {
        return serverPort;
    }
    public void setServerPort(String serverPort) {
        this.serverPort = serverPort;
    }
    public SchannelProtocol getSchannelProtocol() {
        return schannelProtocol;
    }
    public void setSchannelProtocol(SchannelProtocol schannelProtocol) {
        this.schannelProtocol = schannelProtocol;
    }
    public String getFromMailAddress() {
        return fromMailAddress;
    }
    public void setFromMailAddress(String fromMailAddress) {
        this.fromMailAddress = fromMailAddress;
    }
    public String getToMailAddresses() {
        return toMailAddresses;
    }
    public void setToMailAddresses(String toMailAddresses) {
        this.toMailAddresses = toMailAddresses;
    }
    public String getCcMailAddresses() {
        return ccMailAddresses;
    }
    public void setCcMailAddresses(String ccMailAddresses) {
        this.ccMailAddresses = ccMailAddresses;
    }
    public String getBccMailAddresses() {
        return bccMailAddresses;
    }
    public void setBccMailAddresses(String bccMailAddresses) {
        this.bccMailAddresses = bccMailAddresses;
    }
    public String getMailSubject() {
        return mailSubject;
    }
    public void setMailSubject(String mailSubject) {
        this.mailSubject = mailSubject;
    }
    public String getMailBody() {
        return mailBody;
    }
    public void setMailBody(String mailBody) {
        this.mailBody = mailBody;
    }
    public void setMailContentType(MailContentType mailContentType) {
        this.mailContentType = mailContentType;
    }
    public MailContentType getMailContentType() {
        return mailContentType;
    }
    public String[] getMailAttachmentPaths() {
        return mailAttachmentPaths;
    }
    /**
     * Varargs lets callers pass paths one by one or as an array; the array is stored as given, so
     * later changes to it show up in the next send.
     */
    public void setMailAttachmentPaths(String... paths) {
        this.mailAttachmentPaths = paths;
    }

    public String getUsername() {
        return username;
    }
    public void setUsername(String username) {
        this.username = username;
    }
    public String getPassword() {
        return password;
    }
    public void setPassword(String password) {
        this.password = password;
    }
    /**
     * Setting credentials this way also turns authentication on, which setUsername and setPassword
     * alone do not.
     */
    public void setUsernameAndPassword(String username, String password) {
        this.isAuthNeeded = true;
        this.username = username;
        this.password = password;
    }

    
    public void setIsAuthNeeded(boolean isAuthNeeded) {
        this.isAuthNeeded = isAuthNeeded;
    }
    public boolean getIsAuthNeeded() {
        return this.isAuthNeeded;
    }

    
    public boolean isProxyNeeded() {
        return isProxyNeeded;
    }
    public void setProxyNeeded(boolean isProxyNeeded) {
        this.isProxyNeeded = isProxyNeeded;
    }
    public String getProxyAddress() {
        return proxyAddress;
    }
    public void setProxyAddress(String proxyAddress) {
        this.proxyAddress = proxyAddress;
    }
    public String getProxyPort() {
        return proxyPort;
    }
    public void setProxyPort(String proxyPort) {
        this.proxyPort = proxyPort;
    }
    
    public void setProxyAddressAndPort(String proxyAddress, String proxyPort) {
        this.proxyAddress = proxyAddress;
        this.proxyPort = proxyPort;
    }
    
    /**
     * Defaults to authentication on and SSL, so a mail built with only these three values expects
     * credentials and an implicitly encrypted port.
     */
    public Mail(String fromMailAddress, String serverAddress,
            String serverPort) {
        this.fromMailAddress = fromMailAddress;
        this.serverAddress = serverAddress;
        this.serverPort = serverPort;
        this.isAuthNeeded = true;
        this.schannelProtocol = SchannelProtocol.SSL;
    }
    
    public void sendMail() throws AddressException, MessagingException {

        // Properties are rebuilt on every send, so setter changes made between two sends take
        // effect on the second.
        Properties mailProperties = getProperties(this);
        logger.fine("mailProperties:"+mailProperties);
        Session session = null;
        // Without an authenticator the session cannot answer a login request, which is why
        // authentication and the authenticator are tied to this one flag.
        if(isAuthNeeded) {
            Authenticator auth = new MailAuthenticator();
            session = Session.getInstance(mailProperties, auth);
        }
        else {
            session = Session.getInstance(mailProperties);
        }
        
        Message message = new MimeMessage(session);
        message.setFrom(new InternetAddress(this.fromMailAddress));
        
        // A null list is replaced by an empty string, which InternetAddress.parse turns into no
        // addresses, so an unset TO, CC or BCC does not fail here.
        message.setRecipients(Message.RecipientType.TO,
                InternetAddress.parse(this.toMailAddresses == null ? "" : this.toMailAddresses));

        message.setRecipients(Message.RecipientType.CC,
                InternetAddress.parse(this.ccMailAddresses == null ? "" : this.ccMailAddresses));
        
        message.setRecipients(Message.RecipientType.BCC,
                InternetAddress.parse(this.bccMailAddresses == null ? "" : this.bccMailAddresses));
        
        message.setSubject(this.mailSubject);
        
        // The body always goes first as its own part so attachments follow it; a null content type
        // becomes text/plain.
        Multipart mailMultiPart = new MimeMultipart();
        BodyPart mailBodyPart = new MimeBodyPart();
        mailBodyPart.setContent(this.mailBody, MailContentType.toContentType(this.mailContentType));
        mailMultiPart.addBodyPart(mailBodyPart);
          
        if(mailAttachmentPaths != null) {
            for(String attachmentPath : mailAttachmentPaths) {
                File attachmentFile = new File(attachmentPath);
                // A bad path only logs a warning and is skipped, so the mail still goes out with
                // the remaining attachments.
                if(! attachmentFile.exists()) {
                    logger.warning("attachmentFile not found:"+attachmentPath);
                    continue;
                }
                if(! attachmentFile.isFile()) {
                    logger.warning("attachmentPath not a file:"+attachmentPath);
                    continue;
                }
                mailBodyPart = new MimeBodyPart();
                mailBodyPart.setDataHandler(new DataHandler(new FileDataSource(attachmentFile)));
                // Only the file's base name is sent, e.g. /var/log/app.log is attached as app.log.
                mailBodyPart.setFileName(attachmentFile.getName());
                mailMultiPart.addBodyPart(mailBodyPart);
            }
        }
      
        message.setContent(mailMultiPart);
              
        // Transport.send connects through the message's session, delivers to all TO, CC and BCC
        // recipients, closes the connection, and throws MessagingException on failure.
        Transport.send(message);
    }
    
    /**
     * Being an inner class, it reads username and password from the enclosing Mail when the
     * session asks, not when it is created.
     */
    private class MailAuthenticator extends Authenticator {
        protected PasswordAuthentication getPasswordAuthentication() {
            return new PasswordAuthentication(username, password);
        }
    }
    
    /**
     * A null username means no authentication; otherwise the password is paired with it. Failures
     * are printed and reported as false instead of thrown.
     */
    public static boolean sendTestMail(String serverAddress, String serverPort, SchannelProtocol schannelProtocol, String username, String password, String fromAddress, String toAddress) {
        
        try {
            Mail mail = new Mail(fromAddress, serverAddress, serverPort);
            mail.setSchannelProtocol(schannelProtocol);
            if(username != null)
                mail.setUsernameAndPassword(username, password);
            else
                mail.setIsAuthNeeded(false);
            mail.setFromMailAddress(fromAddress);
            mail.setToMailAddresses(toAddress);
            mail.setMailSubject("TestMail");
            mail.setMailBody("This is a test mail to validate the mail configuration");
            mail.sendMail();
        }
        catch(AddressException ae) {
            ae.printStackTrace();
            return false;
        }
        catch(MessagingException me) {
            me.printStackTrace();
            return false;            
        }
        return true;
    }
    
    
    public enum SchannelProtocol{
        TLS,SSL;
        
        /**
         * Matching is case-insensitive: null or "null" gives null, meaning no encryption; "tls"
         * gives TLS; any other text, e.g. "ssl" or "starttls", gives SSL.
         */
        public static SchannelProtocol parse(String scp) {
            if(scp == null || scp.equalsIgnoreCase("null")) {
                return null;
            }
            if(scp.equalsIgnoreCase("TLS")) {
                return TLS;
            }
            return SSL;
        }
    }
    
    public enum MailContentType {
        TEXT,HTML;
        
        /**
         * Null is treated like TEXT, so only HTML yields text/html.
         */
        public static String toContentType(MailContentType mailContentType) {
            return mailContentType == null || mailContentType == TEXT ? "text/plain" : "text/html";
        }
        
        public static MailContentType parse(String mailContentType) {
            // Only "html" in any case gives HTML; null or anything else falls back to TEXT.
            return mailContentType != null && mailContentType.equalsIgnoreCase("html") ? HTML : TEXT;
        }
    }

    /**
     * Shared defaults built once on the first send and then used as the fallback layer under every
     * mail's own properties.
     */
    private static Properties defaultMailProperties;
    
    private static Properties getProperties(Mail mail) {
      // The mail.debug system property is read only here, so setting it after the first send has
      // no effect.
      if(defaultMailProperties == null) {
          defaultMailProperties = new Properties();
          defaultMailProperties.setProperty("mail.transport.protocol", "smtp");
          if(System.getProperty("mail.debug", "false").equals("true"))
          {
              defaultMailProperties.setProperty("mail.debug", "true");
              defaultMailProperties.setProperty("mail.smtp.debug", "true");
              defaultMailProperties.setProperty("mail.smtps.debug", "true");
          }
      }
      // Wrapping the defaults, rather than writing into them, keeps per-mail keys out of the
      // shared object, so one mail's host cannot leak into another's.
      Properties prop = new Properties(defaultMailProperties);
      prop.setProperty("mail.smtp.auth", mail.isAuthNeeded ? "true" : "false");
      prop.setProperty("mail.smtp.host", mail.serverAddress);
      prop.setProperty("mail.smtp.port", mail.serverPort);      

      // Proxy address and port must both be set whenever the proxy flag is on, because null values
      // are rejected here.
      if(mail.isProxyNeeded) {
          prop.setProperty("mail.smtp.socks.host", mail.proxyAddress);
          prop.setProperty("mail.smtp.socks.port", mail.proxyPort);   
      }
      
      if(mail.schannelProtocol == SchannelProtocol.SSL) {
          prop.setProperty("mail.smtp.ssl.enable", "true");
          // Forcing the SSL socket factory with fallback off means a server that does not speak
          // SSL on this port fails the connection instead of dropping to plain text.
          prop.setProperty("mail.smtp.socketFactory.class", SSLSocketFactory.class.getName());
          prop.setProperty("mail.smtp.socketFactory.fallback", "false");
      }
      else if(mail.schannelProtocol == SchannelProtocol.TLS) {
          // STARTTLS connects in plain text and upgrades when the server offers it.
          prop.setProperty("mail.smtp.starttls.enable", "true");
      }
     
      return prop;
   }
    
    
    
    /**
     * Reads an optional properties file named by the first argument, prompts on the console for
     * any required key it lacks, prints each value, then sends one mail; exceptions propagate and
     * end the program.
     */
    public static void main(String[] args) throws AddressException, MessagingException, IOException {

        // Set before any send so the shared defaults are built with protocol debugging on.
        System.setProperty("mail.debug", "true");
        
        // System.console() is null without an interactive terminal, so this tool must be run from
        // one.
        Console console = System.console();
        PrintWriter out = console.writer();
        Properties testMailProperties = new Properties();
        if(args == null || args.length <= 0 || args[0] == null)
        {
            out.println("testmail properties file not given. so, will get from console");
        }
        else {
            String testMailPropPath = args[0];
            File file = new File(testMailPropPath);
            // A path that does not exist is not an error; every required value is then prompted
            // for.
            if(file.exists())
            {
                out.println("loading properties from file:"+testMailPropPath);
                FileInputStream testMailPropIStream = null;
                try {
                    testMailPropIStream = new FileInputStream(testMailPropPath);
                    testMailProperties.load(testMailPropIStream);
                }
                finally {
                    if(testMailPropIStream != null)
                    {
                        try { testMailPropIStream.close(); } catch(IOException ioe) { ioe.printStackTrace(); }
                    }
                }
            }
            else {
                out.println("file not found. so, will get from console:"+testMailPropPath);
            }
        }
        String serverAddress = getPropertyForTestMail(testMailProperties, "serverAddress", console);
        String serverPort = getPropertyForTestMail(testMailProperties, "serverPort", console);
        String fromMailAddress = getPropertyForTestMail(testMailProperties, "fromMailAddress", console);
        Mail mail = new Mail(fromMailAddress, serverAddress, serverPort);
        {
            // The hint is printed just before the prompt or echoed value from
            // getPropertyForTestMail, so it reads as "(true/false) Enter isAuthNeeded:".
            out.print("(true/false) ");
            String isAuthNeeded = getPropertyForTestMail(testMailProperties, "isAuthNeeded", console);
            // Any value other than exactly "false", such as "False" or "no", turns authentication
            // on.
            if(!isAuthNeeded.equals("false")) {
                String username = getPropertyForTestMail(testMailProperties, "username", console);
                String password = getPropertyForTestMail(testMailProperties, "password", console);
                mail.setUsernameAndPassword(username, password);
            }
            else
            {
                mail.setIsAuthNeeded(false);
            }
        }
        {
            out.print("(true/false) ");
            String isProxyNeeded = getPropertyForTestMail(testMailProperties, "isProxyNeeded", console);
            // Same rule as for authentication: only "false" leaves the proxy off.
            if(!isProxyNeeded.equals("false")) {
                mail.setProxyNeeded(true);
                String proxyAddress = getPropertyForTestMail(testMailProperties, "proxyAddress", console);
                String proxyPort = getPropertyForTestMail(testMailProperties, "proxyPort", console);
                mail.setProxyAddressAndPort(proxyAddress, proxyPort);
            }
        }
        {            
            out.print("Socket Protocol(TLS/SSL/null) ");
            String scp = getPropertyForTestMail(testMailProperties, "scp", console);          
            SchannelProtocol schannelProtocol = SchannelProtocol.parse(scp);
            out.println("Socket Protocol parsed is:"+schannelProtocol);
            mail.setSchannelProtocol(schannelProtocol);
        }
        {
            String to = getPropertyForTestMail(testMailProperties, "to", console);
            mail.setToMailAddresses(to);
            // CC and BCC are never prompted; absent keys stay null and are sent as empty lists.
            String cc = testMailProperties.getProperty("cc");
            out.println("cc:"+cc);
            mail.setCcMailAddresses(cc);
            String bcc = testMailProperties.getProperty("bcc");
            out.println("bcc:"+bcc);
            mail.setBccMailAddresses(bcc);
        }
        
        {
            // Optional keys fall back to defaults instead of prompting.
            String mailSubject = testMailProperties.getProperty("mailSubject", "Test Mail");
            out.println("mailSubject:"+mailSubject);
            mail.setMailSubject(mailSubject);
            String mailBody = testMailProperties.getProperty("mailBody", "This is a test mail to verify configuration");
            out.println("mailBody:"+mailBody);
            mail.setMailBody(mailBody);
            String mailContentTypeStr = testMailProperties.getProperty("mailContentType", "TEXT");
            MailContentType mailContentType = MailContentType.parse(mailContentTypeStr);
            out.println("mailContentType:"+mailContentType);
            mail.setMailContentType(mailContentType);
            
            String attachmentsStr = testMailProperties.getProperty("attachments");
            out.println("attachments:"+attachmentsStr);
            if(attachmentsStr != null) {               
                // Multiple attachments are separated by semicolons, e.g. "a.txt;b.pdf" gives two
                // paths.
                String[] attachments = attachmentsStr.split(";");
                mail.setMailAttachmentPaths(attachments);
            }
        }

        out.println("\ninitalting mail send...\n");
        mail.sendMail();
        
        out.println("\n\nmail sent successfully!");
    
    }

    /**
     * Returns the value from the file when present, else prompts; values from the file are echoed
     * with the password masked.
     */
    private static String getPropertyForTestMail(Properties prop, String propKey, Console console) {
        String propValue = prop.getProperty(propKey);
        if(propValue == null) {
            console.writer().print("Enter "+propKey+":");
            // Flushing is needed because the prompt has no line ending and would otherwise stay
            // buffered while input is read.
            console.writer().flush();
            
            if(propKey.equals("password")) {
                // readPassword does not echo the typed characters.
                char[] password = console.readPassword();
                propValue = new String(password);
            }
            else {
                propValue = console.readLine();
            }
        }
        else {
            console.writer().println(propKey+":"+(propKey.equals("password") ? "********" : propValue));
        }
            
        return propValue;
    }
}
