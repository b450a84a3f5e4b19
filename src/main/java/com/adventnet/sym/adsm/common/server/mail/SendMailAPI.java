/*
 * Queues mail requests and sends them from a background thread, and also sends single mails on the
 * caller's thread. Callers add HashMaps of mail details to a queue. After each drain the thread
 * waits up to two minutes. Each queued mail gets a JavaMail session built from the loaded server
 * settings. It then goes, with its attachment entries and inline-image directory, as a JSON object
 * to MailAction.sendMail. An I/O failure sets the static MAIL_HOST_ERROR flag, and the thread then
 * probes the SMTP port with a plain socket until it answers. A second instance without settings
 * sends one mail per call through settings passed in, and records each outcome in an audit
 * Hashtable.
 */
package com.adventnet.sym.adsm.common.server.mail;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;
import com.adventnet.sym.adsm.common.server.util.MailServerUtil;
import com.calvodex.ads.fw.mail.MailAction;
import com.calvodex.ads.fw.mail.MailHandler;

import java.io.File;
import java.io.IOException;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Properties;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.activation.FileDataSource;
import javax.mail.Address;
import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.internet.MimeUtility;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Only getInstance calls start. Instances made by the other constructors run no queue loop unless
 * start is called on them.
 */
public class SendMailAPI extends Thread{

  /**
   * Holds the encoded name of the last file matched by either setAttachment overload. Each match
   * overwrites it, and every call on this instance shares it.
   */
  private String fileName = null;
  private static Logger logger = Logger.getLogger("MailLogger");

  /**
   * Filled by setmailServerDetails and read by the queue-path sendMail overloads and
   * setEmailAddress. It stays null on the SMS instance, which is why updateMailServerSettings
   * checks it before reloading.
   */
  private HashMap mailServerProperties = null;
  /**
   * Each element is a HashMap of mail details. processMailRequests replaces the whole Vector on
   * each drain instead of clearing it.
   */
  private Vector sendMailQue = new Vector();

  /**
   * Volatile so that a thread passing the unlocked null check in getInstance or getSMSSMTPInstance
   * sees a fully built instance.
   */
  private static volatile SendMailAPI handle;
  private static volatile SendMailAPI smsHandle;

  /**
   * Passed to Session.setDebug by the two queue-path sendMail overloads. The per-call sendMail
   * with explicit settings does not read it.
   */
  public static boolean debugFlag = false;
  /** Where the images that mails show inline are kept: the self-service web application's images under the server home. */
  public static final String DEFAULT_MAIL_IMAGE_STORAGE_LOCATION = System.getProperty("server.home", ".") + File.separator + "webapps" + File.separator + "adssp" + File.separator + "images";
  /**
   * Static, so one flag serves every instance. handleSendFailedException sets it on an I/O
   * failure, and a successful socket probe or clearHostError clears it. While it is set, the run
   * loop probes the server instead of draining the queue.
   */
  public static boolean MAIL_HOST_ERROR = false;
  /**
   * Keyed by user name; within this class only clearInvalidMailId reads or changes it.
   */
  private Hashtable invalidHash = new Hashtable();
  /**
   * 2 * 60 * 1000 = 120000 ms. It is both the wait between passes of the run loop and the age
   * limit used by isCycled.
   */
  private long recycleTime = 2 * 60 * 1000;
  /**
   * Set by stopSending. processMailRequests checks it after each mail and leaves the rest of its
   * drained copy unsent.
   */
  private boolean shutdownSignal = false;
  /**
   * stopSending returns at once when this is true, and otherwise polls every 500 ms until it
   * becomes true.
   */
  private boolean isShutdowned = false;
  /**
   * Monitor that the run loop waits on between passes. stopSending notifies it so the two-minute
   * wait ends early.
   */
  private Object recycleThread = new Object();

  /**
   * Static, so the last setmailServerDetails call on any instance decides it for all of them. A
   * mail carrying isSummary sets it to false for every later mail until settings are loaded again.
   */
  private static boolean isContentTypePlain = false;

  /**
   * The first call builds the instance, whose constructor loads the server settings, and starts
   * its thread. The second null check inside the lock stops two racing callers from starting two
   * threads.
   */
  public static SendMailAPI getInstance(){
    if(handle==null){
      synchronized(SendMailAPI.class){
        if(handle==null){
          handle = new SendMailAPI();
          handle.start();
        }
      }
    }

    return handle;
  }

  /**
   * The sender of SMS that goes out as mail (a gateway's mail address): each send names its own
   * mail server settings, so this one holds none and runs no queue.
   */
  public static SendMailAPI getSMSSMTPInstance(){
    if(smsHandle==null){
      synchronized(SendMailAPI.class){
        if(smsHandle==null){
          smsHandle = new SendMailAPI(false);
        }
      }
    }
    return smsHandle;
  }

  /**
   * With readSettings false, mailServerProperties stays null, so only the sendMail overload that
   * takes its own settings can be used on that instance.
   */
  private SendMailAPI(boolean readSettings){
    super("SMSSendMailAPI");
    if(readSettings){
      setMailServerSettings();
    }
  }

  /** As sendMail(mailDetails, auditProps, mailServerSettings), its result as responseMsg. */
  public JSONObject sendMailAndReturnJson(HashMap mailDetails, Hashtable auditProps, Properties mailServerSettings) {
      return new JSONObject().put("responseMsg", sendMail(mailDetails, auditProps, mailServerSettings));
  }

  public boolean getIsContentTypePlain() {
	  return isContentTypePlain;
  }

  /**
   * Settings are loaded here, before getInstance starts the thread, so the first pass of run
   * already has a server to drain to or probe.
   */
  private SendMailAPI(){
    super("SendMailAPI");
    setMailServerSettings();
  }

  /**
   * Takes the default thread name and is not started. A failure in setmailServerDetails is only
   * printed. The map then holds only the entries put before the failing one: with no SMTP_PORT, it
   * holds just MAIL_SERVER.
   */
  public SendMailAPI(Properties prop){
    try{
      setmailServerDetails(prop);
    }catch(Exception ex){
      ex.printStackTrace();
    }
  }

  /**
   * Reads the stored settings through MailServerUtil and replaces the map. Any exception is
   * printed, so callers never see a failure.
   */
  public void setMailServerSettings(){
    try{
      Properties prop = MailServerUtil.getMailServerSettings();
      setmailServerDetails(prop);
    }catch(Exception e){
      e.printStackTrace();
    }
  }

  /**
   * Builds a fresh map on each call, so a key missing from prop becomes null instead of keeping
   * its old value. SMTP_PORT must be present and numeric ("587" gives 587L), and PLAIN_TEXT_MAIL
   * must be present, or an exception stops the load part way.
   */
  public void setmailServerDetails(Properties prop) throws Exception{
   mailServerProperties = new HashMap();
   mailServerProperties.put("MAIL_SERVER",(String)prop.get("MAIL_SERVER"));
   mailServerProperties.put("SMTP_PORT",new Long(prop.get("SMTP_PORT").toString()));
   mailServerProperties.put("FROM_ADDRESS",(String)prop.get("FROM_ADDRESS"));
   mailServerProperties.put("FROM_MAIL_ID", (String)prop.get("FROM_ADDRESS"));
   mailServerProperties.put("IS_AUTHENTICATION_REQUIRED", prop.get("IS_AUTHENTICATION_REQUIRED"));
   mailServerProperties.put("USER_NAME",(String)prop.get("USER_NAME"));
   mailServerProperties.put("PASSWORD",(String)prop.get("PASSWORD"));
   mailServerProperties.put("PLAIN_TEXT_MAIL",prop.get("PLAIN_TEXT_MAIL"));
   mailServerProperties.put("USE_SECURE_CONN",prop.get("USE_SECURE_CONN"));
   // Boolean.valueOf on a string is true only for "true" in any case, so "yes" or "1" give HTML
   // mail.
   isContentTypePlain = Boolean.valueOf(mailServerProperties.get("PLAIN_TEXT_MAIL").toString());
  }
  /**
   * updates the mail server settings in the hashmap.
  **/
  public void updateMailServerSettings(){
    try{
      // Reloads only on an instance that already had settings, so the SMS instance stays without
      // any.
      if(mailServerProperties != null){
        setMailServerSettings();
      }//end if
    }catch(Exception e){
      e.printStackTrace();
    }
  }//end updateMailServerSettings()

  /**
   * Copies while holding the lock of the caller's vector, so that vector is not changed mid-copy.
   * The added mails go out on the next drain, at most recycleTime later unless the wait is cut
   * short.
   */
  public void addSendMailInQue(Vector inQ){
    try{
     synchronized(inQ){
      sendMailQue.addAll(inQ);
     }
    }catch(Exception e){
      e.printStackTrace();
    }
  }//end addSendMailInQue()

  /**
   * Never returns. Each pass catches Throwable, so a failing mail or probe ends only that pass and
   * not the thread.
   */
  public void run(){
   while(true){
     try{
       // When the probe finds the server reachable it returns false and the loop skips the wait,
       // so the next pass drains the queue at once. While the server stays unreachable it waits
       // two minutes between probes.
       if(MAIL_HOST_ERROR){
         if(updateMailServerStatus()){
           synchronized(recycleThread){
              recycleThread.wait(recycleTime);
           }
         }//end if
       }else{
         // Drains whatever is queued, then sleeps up to recycleTime. Mails added during the wait
         // go out on the next pass.
         processMailRequests();//for processing the added mail requests in the queue
         synchronized(recycleThread){
           recycleThread.wait(recycleTime);
         }
       }//end else
    }//end try
    catch(Throwable th){
      th.printStackTrace();
    }
   }//end while
  }

  /**
   * Opens and closes a TCP connection to MAIL_SERVER on SMTP_PORT. Success clears the host error,
   * and any failure leaves the flag as it was. It returns true while the server is still
   * unreachable.
   */
  private boolean updateMailServerStatus(){
    try{
    String mailServer = (String)mailServerProperties.get("MAIL_SERVER");
      Socket soc = new Socket(mailServer,Integer.valueOf(mailServerProperties.get("SMTP_PORT").toString()).intValue());
      soc.close();
      MAIL_HOST_ERROR = false;
    }//end try block
    catch(Exception exp){
      exp.printStackTrace();
    }//end catch block
    return MAIL_HOST_ERROR;
  }//end updateMailServerStatus()

  public boolean isValidHost(){
    return !MAIL_HOST_ERROR;
  }//end isValidHost()

  public void clearHostError(){
    MAIL_HOST_ERROR = false;
  }//end clearHostError()

  /**
   * Hashtable rejects null keys, so userName must be non-null.
   */
  public void clearInvalidMailId(String userName){
    if(invalidHash.get(userName)!=null){
      invalidHash.remove(userName);
    }//end if
  }//end clearInvalidMailId()

  /**
   * lastCycleTime holds milliseconds as a string. The result is true only when it is set and no
   * older than recycleTime. Stored now-60000 gives 60000 <= 120000, true; now-180000 gives false;
   * no value gives false.
   */
  private boolean isCycled(HashMap map){
    String time = (String)map.get("lastCycleTime");
    if(time==null){
      return false;
    }//end if
    else{
      if((System.currentTimeMillis()-Long.valueOf(time))>recycleTime){
        return false;
      }else{
        return true;
      }//end else
    }//end else
  }
  /**
   * This method processes the given mail request from the mail queue
   */
  public void processMailRequests(){

      Vector sendMailQueCopy = null;
      // Swaps in a new Vector so that mails added during the drain land in the new one, while this
      // copy is sent one mail at a time.
      synchronized(sendMailQue){
        sendMailQueCopy = sendMailQue;
        sendMailQue = new Vector();
      }
      if(sendMailQueCopy.size()>0){
        Iterator iterator = sendMailQueCopy.iterator();
        HashMap map = null;
        while(iterator.hasNext()){
           Object object = iterator.next();
           map = (HashMap)object;
           try{
              // Builds a new session for every mail from the current settings, so settings
              // reloaded between mails take effect for the next one.
              sendMail(map);
              // Keeps at least 100 ms between sends.
              Thread.sleep(100);
            }
            catch(Exception mex){
              logger.log(Level.SEVERE,"Exception "+mex.getMessage()+" occured while mailing "+map);
              mex.printStackTrace();
              // The failed mail is not put back in the queue. An I/O cause sets MAIL_HOST_ERROR,
              // but that is only checked on run's next pass, so the remaining mails in this copy
              // are still tried.
              handleSendFailedException(mex,map);
            }//end catch block for sendError exception
              // Mails left in the copy after this break are dropped, because the copy is no longer
              // referenced from the queue.
              if(shutdownSignal){
                break;
              }
        }//end while()
      }//end if
  }//end processMailRequests()


   /**
    * This method is used for mailing in
    * one common place.
    * @return boolean, returns true once the mail
    * has been handed over for sending.
    */
   public boolean sendMail(HashMap mailDetails) throws Exception{
     //here host is the server and Port is the Mail Server Port
     String mailServer = (String)mailServerProperties.get("MAIL_SERVER");
     // System.getProperties is one object for the whole JVM, so keys put here stay for every later
     // session built from it. That is why each security branch below removes the keys of the other
     // modes.
     Properties properties = System.getProperties();
     properties.put("mail.smtp.host", mailServer);
     // With sendpartial, JavaMail delivers to the accepted recipients even when some are rejected,
     // and reports the rejected ones afterwards.
     properties.put("mail.smtp.sendpartial", "true");
     /*
      * mail.smtp.auth property needs to be set ,
      * If Authentication details are set.
      */
      if(Boolean.valueOf(mailServerProperties.get("IS_AUTHENTICATION_REQUIRED").toString())){
        properties.put("mail.smtp.auth","true");
      }else{
        properties.put("mail.smtp.auth","false");
      }
      // The port is stored as a Long, so toString gives its decimal form.
      if(mailServerProperties.get("SMTP_PORT")!=null){
        properties.put("mail.smtp.port", mailServerProperties.get("SMTP_PORT").toString());
       }
      // USE_SECURE_CONN must be non-null. "none" turns security off and "tls" uses STARTTLS; any
      // other value, such as "ssl" or "SSL", uses an implicit SSL socket.
      String usetls = (String)mailServerProperties.get("USE_SECURE_CONN");
      if(!usetls.equalsIgnoreCase("none")){
        if(usetls.equalsIgnoreCase("tls")){
            properties.put("mail.smtp.starttls.enable", "true");
            properties.put("mail.smtp.starttls.required", "true");
            // Clears socket-factory keys that an earlier SSL send may have left in the shared
            // system properties.
            properties.remove("mail.smtp.socketFactory.port");
            properties.remove("mail.smtp.socketFactory.class");
            properties.remove("mail.smtp.socketFactory.fallback");
        }else{
            // Implicit SSL wraps the socket on the SMTP port itself. Fallback false stops JavaMail
            // from retrying over a plain socket.
            properties.put("mail.smtp.socketFactory.port", mailServerProperties.get("SMTP_PORT").toString());
            properties.put("mail.smtp.socketFactory.class", "javax.net.ssl.SSLSocketFactory");
            properties.put("mail.smtp.socketFactory.fallback", "false");
            properties.remove("mail.smtp.starttls.enable");
            properties.remove("mail.smtp.starttls.required");
            properties.remove("mail.smtp.ssl.protocols");
        }
       }
       else{
            // Clears the keys of both secure modes, and mail.debug, so an earlier secure send does
            // not affect this one.
            properties.remove("mail.debug");
            properties.remove("mail.smtp.starttls.required");
            properties.remove("mail.smtp.starttls.enable");
            properties.remove("mail.smtp.socketFactory.port");
            properties.remove("mail.smtp.socketFactory.class");
            properties.remove("mail.smtp.socketFactory.fallback");
            properties.remove("mail.smtp.ssl.protocols");
      }
      // Connect and read timeouts of 60000 ms, 60 seconds each.
      properties.put("mail.smtp.connectiontimeout","60000");
      properties.put("mail.smtp.timeout","60000");
      // Starts without an authenticator and is replaced below when authentication is required.
      Session session = Session.getInstance(properties);
      if(Boolean.valueOf(mailServerProperties.get("IS_AUTHENTICATION_REQUIRED").toString())){
        String userName = (String)mailServerProperties.get("USER_NAME");
        String password = (String)mailServerProperties.get("PASSWORD");
        Authenticator auth = new SendMailAPI.SMTPAuthenticator(userName,password);
        session = Session.getInstance(properties,auth);
      }
      session.setDebug(SendMailAPI.debugFlag);
      // Returns true once the JSON is handed on. It also returns true when that overload returns
      // early because mail is not configured.
      sendMail(mailDetails,session);
      return true;
  }//end sendMail()

  /**
   * Sends the mail of the self-service portal (MAIL_IDS, MAIL_SUBJECT, MAIL_CONTENT; IS_SMS for a
   * plain text SMS mail) through the mail server of the given settings: MAIL_SERVER, SMTP_PORT,
   * FROM_ADDRESS, MAIL_SERVER_USER and MAIL_SERVER_PWD (or USER_NAME and PASSWORD) unless
   * IS_AUTHENTICATION_REQUIRED is false, USE_SECURE_CONNECTION (or USE_SECURE_CONN) none, tls or ssl.
   * Gives "adssp.common.text.mail_sent_success", or the message of the failure.
   */
  public String sendMail(HashMap mailDetails, Hashtable auditProps, Properties mailServerSettings) {
      try {
          // Uses its own Properties instead of the system properties, so these settings do not mix
          // with the queue-path sends. The port defaults to "25".
          String port = mailServerSettings.getProperty("SMTP_PORT", "25");
          Properties props = new Properties();
          props.put("mail.smtp.host", mailServerSettings.getProperty("MAIL_SERVER"));
          props.put("mail.smtp.port", port);
          props.put("mail.smtp.connectiontimeout", "60000");
          props.put("mail.smtp.timeout", "60000");
          // Looks up USE_SECURE_CONNECTION first, then USE_SECURE_CONN, then "none". For example,
          // with only USE_SECURE_CONN set to "TLS", STARTTLS is required.
          String security = mailServerSettings.getProperty("USE_SECURE_CONNECTION", mailServerSettings.getProperty("USE_SECURE_CONN", "none"));
          if ("tls".equalsIgnoreCase(security)) {
              props.put("mail.smtp.starttls.enable", "true");
              props.put("mail.smtp.starttls.required", "true");
          } else if ("ssl".equalsIgnoreCase(security)) {
              props.put("mail.smtp.ssl.enable", "true");
          }
          // User and password each fall back to their older key names and finally to an empty
          // string.
          String user = mailServerSettings.getProperty("MAIL_SERVER_USER", mailServerSettings.getProperty("USER_NAME", ""));
          String pwd = mailServerSettings.getProperty("MAIL_SERVER_PWD", mailServerSettings.getProperty("PASSWORD", ""));
          Session session;
          // Authentication is used when a user name is present and IS_AUTHENTICATION_REQUIRED is
          // anything but "false", so a missing flag counts as required. For example, user "admin"
          // with no flag authenticates.
          if (!user.isEmpty() && !"false".equalsIgnoreCase(mailServerSettings.getProperty("IS_AUTHENTICATION_REQUIRED"))) {
              props.put("mail.smtp.auth", "true");
              session = Session.getInstance(props, new SendMailAPI.SMTPAuthenticator(user, pwd));
          } else {
              session = Session.getInstance(props);
          }
          MimeMessage mess = new MimeMessage(session);
          // The settings' FROM_ADDRESS wins over the one in mailDetails.
          String from = mailServerSettings.getProperty("FROM_ADDRESS", (String) mailDetails.get("FROM_ADDRESS"));
          mess.setFrom(new InternetAddress(from));
          // MAIL_IDS must be a String[]. A malformed address throws AddressException, which the
          // catch below turns into the returned message.
          for (String to : (String[]) mailDetails.get("MAIL_IDS")) {
              mess.addRecipient(Message.RecipientType.TO, new InternetAddress(to));
          }
          mess.setSubject((String) mailDetails.get("MAIL_SUBJECT"), "UTF-8");
          String content = (String) mailDetails.get("MAIL_CONTENT");
          // Only a Boolean TRUE marks an SMS. The string "true" does not match, so that mail goes
          // out as HTML.
          if (Boolean.TRUE.equals(mailDetails.get("IS_SMS"))) {
              mess.setText(content, "UTF-8");
          } else {
              mess.setContent(content, "text/html; charset=UTF-8");
          }
          mess.setSentDate(new Date());
          // Transport.send connects, sends and closes before returning, so a success here means
          // the server accepted the mail.
          Transport.send(mess);
          auditDelivery(mailDetails, auditProps, "adssp.common.text.success");
          return "adssp.common.text.mail_sent_success";
      } catch (Exception ex) {
          logger.log(Level.WARNING, "Unable to send the mail", ex);
          // The audit gets the failure message, or the fallback key when the exception has none.
          // The returned value may be null in that case.
          auditDelivery(mailDetails, auditProps, ex.getMessage() != null ? ex.getMessage() : "adssp.common.text.failed");
          return ex.getMessage();
      }
  }

  /** The delivery entry of the mail in auditProps, under its OBJECT_GUID, as AuditAPI.addAuditLogs writes them. */
  private static void auditDelivery(HashMap mailDetails, Hashtable auditProps, String status) {
      // No audit map means the outcome is only logged.
      if (auditProps == null) {
          return;
      }
      Hashtable entry = new Hashtable();
      for (String key : new String[] {"DOMAIN_NAME", "NAME", "MAIL_SENT_TIME", "NOTIFICATION_TYPE", "ACTION_NAME"}) {
          // Hashtable rejects null values, so only keys present in mailDetails are copied.
          if (mailDetails.get(key) != null) {
              entry.put(key, mailDetails.get(key));
          }
      }
      entry.put("STATUS", status);
      Object guid = mailDetails.get("OBJECT_GUID");
      // A mail without OBJECT_GUID is stored under an empty-string key. Several such mails share
      // that key, so the last one replaces the earlier ones.
      auditProps.put(guid != null ? guid : "", entry);
  }

  /**
    * This method is used for mailing in
    * one common place.
    * @return boolean, returns true once the mail
    * has been handed over for sending.
    */
   public boolean sendMail(HashMap mailDetails, ArrayList emptyFileList) throws Exception{
     //here host is the server and Port is the Mail Server Port
     String mailServer = (String)mailServerProperties.get("MAIL_SERVER");
     // Same settings as the one-argument overload, except it sets no timeouts of its own. The
     // session uses whatever mail.smtp timeouts the system properties already hold.
     Properties properties = System.getProperties();
     properties.put("mail.smtp.host", mailServer);
     properties.put("mail.smtp.sendpartial", "true");
     /*
      * mail.smtp.auth property needs to be set ,
      * If Authentication details are set.
      */
      if(Boolean.valueOf(mailServerProperties.get("IS_AUTHENTICATION_REQUIRED").toString())){
        properties.put("mail.smtp.auth","true");
      }else{
        properties.put("mail.smtp.auth","false");
      }
      if(mailServerProperties.get("SMTP_PORT")!=null){
        properties.put("mail.smtp.port", mailServerProperties.get("SMTP_PORT").toString());
       }
        String usetls = (String)mailServerProperties.get("USE_SECURE_CONN");
      if(!usetls.equalsIgnoreCase("none")){
        if(usetls.equalsIgnoreCase("tls")){
            properties.put("mail.smtp.starttls.enable", "true");
            properties.put("mail.smtp.starttls.required", "true");
            properties.remove("mail.smtp.socketFactory.port");
            properties.remove("mail.smtp.socketFactory.class");
            properties.remove("mail.smtp.socketFactory.fallback");
        }else{
            properties.put("mail.smtp.socketFactory.port", mailServerProperties.get("SMTP_PORT").toString());
            properties.put("mail.smtp.socketFactory.class", "javax.net.ssl.SSLSocketFactory");
            properties.put("mail.smtp.socketFactory.fallback", "false");
            properties.remove("mail.smtp.starttls.enable");
            properties.remove("mail.smtp.starttls.required");
            properties.remove("mail.smtp.ssl.protocols");
        }
       }
       else{
            properties.remove("mail.debug");
            properties.remove("mail.smtp.starttls.required");
            properties.remove("mail.smtp.starttls.enable");
            properties.remove("mail.smtp.socketFactory.port");
            properties.remove("mail.smtp.socketFactory.class");
            properties.remove("mail.smtp.socketFactory.fallback");
            properties.remove("mail.smtp.ssl.protocols");
      }
      Session session = Session.getInstance(properties);
      if(Boolean.valueOf(mailServerProperties.get("IS_AUTHENTICATION_REQUIRED").toString())){
        String userName = (String)mailServerProperties.get("USER_NAME");
        String password = (String)mailServerProperties.get("PASSWORD");
        Authenticator auth = new SendMailAPI.SMTPAuthenticator(userName,password);
        session = Session.getInstance(properties,auth);
      }
      session.setDebug(SendMailAPI.debugFlag);
      // setAttachment removes the last element of emptyFileList during this call.
      sendMail(mailDetails,session,emptyFileList);
      return true;
  }//end sendMail()


  public void sendMail(HashMap mailDetails, Session session) throws Exception{

    // When mail is not configured, nothing is sent and no exception reaches the caller.
    if(!MailHandler.isMailConfigured()){
    	return;
    }

    // Copies the lower-case subject and message into upper-case keys of the same map, which is
    // serialized whole below.
    mailDetails.put("SUBJECT",mailDetails.get("subject"));
    mailDetails.put("MESSAGE",mailDetails.get("message"));

    MimeMessage mess = new MimeMessage(session);
    // Every to and cc address is parsed here, so a malformed one throws AddressException before
    // MailAction is reached.
    setEmailAddress(mailDetails,mess);
    if (mailDetails.containsKey("toAddress") && mailDetails.get("toAddress") != null){
      // Joins the array with commas: {"a@x","b@y"} gives "a@x,b@y".
      mailDetails.put("TO_ADDRESSES", String.join(",", (String[]) mailDetails.get("toAddress")));
    }
    if(mailDetails.containsKey("ccAddress") && mailDetails.get("ccAddress") != null){
      mailDetails.put("CC_ADDRESS", String.join(",", (String[]) mailDetails.get("ccAddress")));
    }

    final String message = (String) mailDetails.get("message");
    Boolean isGPOAlert = (Boolean) mailDetails.get("isGPOAlert");
    // A missing isGPOAlert counts as false.
    isGPOAlert = isGPOAlert == null ? false : isGPOAlert;
    
    if(mailDetails.get("isSummary") != null) {
      // This writes the static flag, so plain text stays off for every later mail until
      // setmailServerDetails runs again.
      isContentTypePlain = false;
    }
    
    JSONArray fileArray = new JSONArray();
    String currentPath = System.getProperty("user.dir");
    // Plain text is used when contentType is absent, the server is set to plain text and this is
    // not a GPO alert, or when contentType is "text" in any case. With contentType "html", the
    // mail is HTML whatever the server says.
    if ((mailDetails.get("contentType") == null && isContentTypePlain && !isGPOAlert) || "text".equalsIgnoreCase((String)mailDetails.get("contentType")))
    {
      mailDetails.put("ENABLE_HTML_FORMAT", false);
      mailDetails.put("IGNORE_SERVER_FORMAT", true);
    }
    else
    {
      mailDetails.put("ENABLE_HTML_FORMAT", true);
      mailDetails.put("IGNORE_SERVER_FORMAT", true);
      // Looks up one Rebranding row by ID. When it is missing, the mail carries no inline logo.
      Criteria criteria1 = new Criteria(Column.getColumn("Rebranding", "ID"), 21, 0);
	  DataObject dobj = CommonUtil.getPersistence().get("Rebranding", criteria1);
	  Row row1 = dobj.getRow("Rebranding");
	  if(row1!=null){
	    String isShowLogoInMail = (String)row1.get("VALUE");
	    // The VALUE must be exactly "true"; case matters here.
	    if(isShowLogoInMail.equals("true")){
	    	// Drops the last three characters of the working directory: "C:\App\bin" gives
	    	// "C:\App\". The paths below are appended to that with backslash separators.
	    	currentPath = currentPath.substring(0, currentPath.length()-3);
		        Criteria criteria = new Criteria(Column.getColumn("Rebranding", "NAME"), "ChangeImage1", 0);
		        DataObject dataObject = CommonUtil.getPersistence().get("Rebranding", criteria);
		        Row row = dataObject.getRow("Rebranding");
		        String rebrandImgPath = (String) row.get("VALUE");
		        String inlineDirectoryPath = String.valueOf(currentPath);
		        // The default logo is used when the stored name ends with adap-logo-login.png. Any
		        // other value points to the customer image rebrandImage1.
		        if(rebrandImgPath.endsWith("adap-logo-login.png")){
		        	currentPath = currentPath + "webapps\\adap\\assets\\images\\adap-logo-login.png";
		        	inlineDirectoryPath = inlineDirectoryPath +  "webapps\\adap\\assets\\images";
		        }
		        else
		        {
		        	// The extension follows the stored name: "logo.jpeg" gives ".jpeg", and an
		        	// unmatched one such as "logo.gif" keeps ".jpg".
		        	String imgExtension = ".jpg";
		        	if(rebrandImgPath.endsWith(".jpg")){
		        		imgExtension = ".jpg";
		        	}
		        	else if(rebrandImgPath.endsWith(".png")){
		        		imgExtension = ".png";
		        	}
		        	else if(rebrandImgPath.endsWith(".jpeg")){
		        		imgExtension = ".jpeg";
		        	}
		        	currentPath = currentPath + "webapps\\adap\\assets\\images\\customerimages\\rebrandImage1" + imgExtension;
		        	inlineDirectoryPath = inlineDirectoryPath + "webapps\\adap\\assets\\images\\customerimages";
		        }
		        // Both keys get the directory, not the full image path.
		        mailDetails.put("IMG_CONTENT",inlineDirectoryPath);
		        mailDetails.put("INLINE_DIRECTORY_PATH",inlineDirectoryPath);
	      }
	  	}
    }
    // Attachment entries are appended to fileArray, which then goes out under FILE_NAME.
    setAttachment(mailDetails,fileArray);
    mailDetails.put("FILE_NAME", fileArray);
    // Serializes every key of mailDetails, the caller's own keys and the ones added above alike,
    // and logs it at FINE with two-space indent.
    JSONObject mailJsonProperties = new JSONObject(mailDetails);
    logger.log(Level.FINE, mailJsonProperties.toString(2));
    MailAction.sendMail(mailJsonProperties);
  }

  /**
   * Unlike the overload without emptyFileList, this one adds no ENABLE_HTML_FORMAT or
   * IGNORE_SERVER_FORMAT keys and looks up no rebranding logo. Its attachments are filtered
   * against emptyFileList.
   */
  public void sendMail(HashMap mailDetails, Session session,ArrayList emptyFileList) throws Exception{

    if(!MailHandler.isMailConfigured()){
    	return;
    }
    MimeMessage mess = new MimeMessage(session);
    setEmailAddress(mailDetails,mess);

    mailDetails.put("SUBJECT",mailDetails.get("subject"));
    mailDetails.put("MESSAGE",mailDetails.get("message"));

    if (mailDetails.containsKey("toAddress") && mailDetails.get("toAddress") != null){
      mailDetails.put("TO_ADDRESSES", String.join(",", (String[]) mailDetails.get("toAddress")));
    }

    if(mailDetails.containsKey("ccAddress") && mailDetails.get("ccAddress") != null){
      mailDetails.put("CC_ADDRESS", String.join(",", (String[]) mailDetails.get("ccAddress")));
    }

    final String message = (String) mailDetails.get("message");
    mess.setSubject((String)mailDetails.get("subject"),"UTF-8");

    Boolean isGPOAlert = (Boolean) mailDetails.get("isGPOAlert");
    JSONArray fileArray = new JSONArray();
    isGPOAlert = isGPOAlert == null ? false : isGPOAlert;
    // Uses the same plain-text test as the other session overload.
    if ((mailDetails.get("contentType") == null && isContentTypePlain && !isGPOAlert) || "text".equalsIgnoreCase((String)mailDetails.get("contentType"))) {
      MimeBodyPart messageBodyPart = new MimeBodyPart();
      // Plain text goes into a single base64-encoded body part inside a multipart. HTML is set
      // directly as UTF-8.
      messageBodyPart.setHeader("Content-Transfer-Encoding", "base64");
      messageBodyPart.setText(message);
      Multipart multipart = new MimeMultipart();
          multipart.addBodyPart(messageBodyPart);
          mess.setContent(multipart);
    }
    else {
      mess.setContent(message,"text/html;charset=utf-8");
    }
    // Shortens the caller's emptyFileList by one element.
    setAttachment(mailDetails,emptyFileList,fileArray);
    mailDetails.put("FILE_NAME", fileArray);
    JSONObject mailJsonProperties = new JSONObject(mailDetails);
    logger.log(Level.FINE, mailJsonProperties.toString(2));
    MailAction.sendMail(mailJsonProperties);
  }

 /**
  * This method is used for setting FromAddres
  * ToAddress and CcAddress
  *
  * @params HashMap
  *         MimeMessage
  *
  * @return void
  */
  public void setEmailAddress(HashMap mailDetails,MimeMessage mess)throws Exception{

    // The sender comes from the server settings, not from mailDetails. When it is null or empty,
    // no From header is set.
    String from = (String)mailServerProperties.get("FROM_ADDRESS");
    if (from != null && !from.equals("")) {
      mess.setFrom(new InternetAddress(from));
    }
    if(mailDetails.get("toAddress")!=null){

      String[] to = (String[])mailDetails.get("toAddress");
      // The array keeps the input's length. A null or empty entry leaves a null slot instead of
      // being skipped.
      InternetAddress[] toInternetAddress = new InternetAddress[to.length] ;
      for(int i=0;i<to.length;i++){
        if(to[i]!=null&&to[i].length()>0){
          // Trims each address, so " a@x " becomes "a@x".
          toInternetAddress[i] = new InternetAddress(to[i].trim());
        }//end if
      }//end for
      mess.setRecipients(Message.RecipientType.TO, toInternetAddress);
    }//end if
    mess.setSentDate(new Date());
    if(mailDetails.get("ccAddress")!=null){

      String[] cc = (String[])mailDetails.get("ccAddress");
      InternetAddress[] ccInternetAddress = new InternetAddress[cc.length];
      for(int i=0;i<cc.length;i++){
          // Unlike the to list, every cc entry is trimmed without a check, so each must be
          // non-null.
          ccInternetAddress[i] = new InternetAddress(cc[i].trim());
      }//end for
      mess.setRecipients(Message.RecipientType.CC, ccInternetAddress);
    }//end if
  }//end setEmailAddress()

  /**
   * This method is used for setting the Files that
   * have to be attached in the Mail.
   * @params HashMap
   *         JSONArray
   *
   * @return void
   */
  public void setAttachment(HashMap mailDetails,JSONArray fileArray)throws Exception{
    // attachment must name a directory, because File.listFiles returns null otherwise. filesList
    // must be set whenever attachment is.
    String attachment = (String)mailDetails.get("attachment");
    if(attachment!=null){
          ArrayList<String> list = (ArrayList<String>)mailDetails.get("filesList");
          File fFile = new File(attachment);
          if(fFile.exists()){
              logger.log(Level.INFO,"files are existing");
                  File fList[] = fFile.listFiles();
                  for(int i=0;i<fList.length;i++){
                    for(int l=0; l<list.size() ; l++){
                        // A file matches when the directory plus its name contains the list entry.
                        // For example, "C:\reports\" with "users.csv" matches the entry "users". A
                        // file matching two entries is added twice, and an entry found in the
                        // directory path matches every file.
                        if((attachment+fList[i].getName()).contains(list.get(l))) {
                        JSONObject fileObject = new JSONObject();
                        logger.log(Level.INFO,"filename is "+fList[i]);
                        // B-encodes the name in UTF-8 when it has non-ASCII characters; plain
                        // ASCII names come back unchanged.
                        fileName = MimeUtility.encodeText(fList[i].getName(), "UTF-8", "B");
                        // Each entry names the file, marks it as a file attachment and gives the
                        // directory it lives in.
                        fileObject.put("SERVER_FILE_NAME",fList[i].getName());
                        fileObject.put("ATTACHMENT_TYPE","FILE");
                        fileObject.put("DIRECTORY_PATH", attachment);
                        fileArray.put(fileObject);
                      }
                    }
                }//end for
          }//end if
    }//end if
  }//end setAttachment()

  public void setAttachment(HashMap mailDetails,ArrayList emptyFileList,JSONArray fileArray)throws Exception{
    String attachment = (String)mailDetails.get("attachment");
    // Removes the last element of the caller's list before matching. An empty list makes this
    // throw IndexOutOfBoundsException.
    emptyFileList.remove(emptyFileList.size()-1);

    if(attachment!=null){
      ArrayList<String> list = (ArrayList<String>)mailDetails.get("filesList");
          File fFile = new File(attachment);
          if(fFile.exists()){
            logger.log(Level.INFO,"files are existing");
            File fList[] = fFile.listFiles();
            String temp = null;
            for(int i=0;i<fList.length;i++){
              for(int l=0;l<list.size();l++){
                if((attachment+fList[i].getName()).contains(list.get(l))) {
                 int mailsendflag = 0;
                 temp=attachment+fList[i].getName();
                 // Starts at index 1, so the first element is never used as a filter.
                 for(int j=1;j<emptyFileList.size();j++){
                     if(temp.indexOf((String)emptyFileList.get(j))!=-1){
                       mailsendflag = 1;
                     }
                 }
                 // For example, with emptyFileList ["h","a.csv","b.csv","x"] and filesList ["a"],
                 // "a.csv" matches but is skipped. With filesList ["a.csv"], the exact name
                 // overrides the filter and it is attached.
                 if( mailsendflag==0 || list.contains(fList[i].getName())){
                   JSONObject fileObject = new JSONObject();
                   logger.log(Level.INFO,"filename is "+fList[i]);
                   new FileDataSource(fList[i]);
                   fileName = MimeUtility.encodeText(fList[i].getName(), "UTF-8", "B");
                   fileObject.put("SERVER_FILE_NAME",fList[i].getName());
                   fileObject.put("ATTACHMENT_TYPE","FILE");
                   fileObject.put("DIRECTORY_PATH", attachment);
                   fileArray.put(fileObject);
                 }
               }
              }
            }//end for
          }//end if
    }//end if
  }//end setAttachment()


  /**
  * This method is used for handling Failed Exception
  * In Mailing
  *
  * @params Exception
  *         HashMap
  *
  * @return void
  */
  private void handleSendFailedException(Exception mex,HashMap map){
    // Walks the exception chain. A MessagingException moves to its next exception and logs that
    // message. An IOException marks the host as down. Anything else is logged and ends the walk.
    Exception ex = (Exception)mex;
    boolean resend = false;
    do {
      if(ex instanceof MessagingException){
        // A MessagingException with no next exception ends the walk without touching the host
        // flag.
        ex = ((MessagingException)ex).getNextException();
        if(ex!=null)
        logger.log(Level.INFO, ex.getMessage());
      }
      // network failure or mail server down
      else if(ex instanceof IOException){
        logger.log(Level.INFO,"Network Failure or Mail Server Down "+ex.getMessage());
        ex.printStackTrace();
        // For example, a MessagingException wrapping a ConnectException reaches this branch on the
        // second step. The run loop then probes the server instead of draining the queue.
        MAIL_HOST_ERROR = true;
        ex = null;
      }
      else{
        logger.log(Level.INFO, "The exception is :"+ex.getMessage());
        ex.printStackTrace();
        ex = null;
      }
    } while(ex!=null);
  }

  /**
  * This method is used for removing the invalid address
  * that are available in the SendFailedException.
  * @params HashMap
  *         Address[]
  *
  * @return HashMap
  */
  private HashMap removeInValidAddress(HashMap mailDetails,Address[] invalid){
     // Replaces the to and cc arrays in the same map and returns that map.
     if(mailDetails.get("toAddress")!=null){
       mailDetails.put("toAddress",getRemovedAddress((String[])mailDetails.get("toAddress"),invalid));
     }
     if(mailDetails.get("ccAddress")!=null){
       mailDetails.put("ccAddress",getRemovedAddress((String[])mailDetails.get("ccAddress"),invalid));
     }
    return mailDetails;
  }//end removeInValidAddress()

  private String[] getRemovedAddress(String[] address,Address[] invalid){
      // Survivors are packed at the front and trailing slots stay null. {"a@x","b@y","c@z"} with
      // b@y invalid gives {"a@x","c@z",null}.
      String[] ret = new String[address.length];
      int count = 0;
      for(int i=0;i<address.length;i++){
          boolean flag = false;
          for(int j=0;j<invalid.length;j++){
             // Compares against the string form of each invalid address, ignoring case.
             if(address[i].equalsIgnoreCase(invalid[j].toString())){
               flag = true;
               break;
             }//end if
          }//end for
          if(flag==false){
            ret[count++] = address[i];
          }//end if
      }//end for
      return ret;
  }//end getRemovedAddress()

  private static class SMTPAuthenticator extends Authenticator{
      private String userName = null;
      private String password = null;

    public SMTPAuthenticator(String userName,String password){
      super();
      this.userName = userName;
      this.password = password;
    }
    public PasswordAuthentication getPasswordAuthentication(){
      // With either value null it returns null, so JavaMail gets no credentials for the session.
      if(userName!=null&&password!=null){
        return new PasswordAuthentication(userName,password);
      }//end if
      return null;
    }
  }//end class SMTPAuthenticator

  /**
   * Sets the stop flag, wakes the run loop from its wait, then polls every 500 ms until
   * isShutdowned is true. An interrupt during the sleep is printed and polling continues.
   */
  public void stopSending(){
    if(isShutdowned){
      return;
    }//end if
    shutdownSignal = true;
    synchronized(recycleThread){
      recycleThread.notify();
    }
    while(!isShutdowned){
      try{
        Thread.sleep(500);
      }catch(Exception exp){
        exp.printStackTrace();
      }
    }
  }
}
