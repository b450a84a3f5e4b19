/*
 * Sends the notifications configured for a self-service policy and records their delivery in the
 * audit log. sendNotification is the hub: it reads the enabled PolicyNotifications rows for a
 * policy and a set of notification IDs, fills each row's subject and text from a shared
 * keyPairValue table, and passes the result to the mail, SMS, push or ticket sender named by the
 * row's SEND_VIA. sendPassword and sendEnrolledAcknowledgement call it first for the user's own
 * notifications and then, through sendMailToAdmin, for admin notifications. keyPairValue is
 * changed along the way (keys are added and the password is removed), so the order of these calls
 * decides what each template sees.
 */
package com.adventnet.sym.adsm.common.server.notifications;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.common.server.admin.AdminHandler;
import com.adventnet.sym.adsm.common.server.admin.AuditAPI;
import com.adventnet.sym.adsm.common.server.i18n.AdventNetResourceBundle;
import com.adventnet.sym.adsm.common.server.i18n.ResourceBundleMgr;
import com.adventnet.sym.adsm.common.server.mail.SendMailAPI;
import com.adventnet.sym.adsm.common.server.mobile.MobileUtil;
import com.adventnet.sym.adsm.common.server.sms.SMSAction;
import com.adventnet.sym.adsm.common.server.sms.SMSErrorHandler;
import com.adventnet.sym.adsm.common.server.util.APCUtil;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;
import com.adventnet.sym.adsm.common.server.util.ServerUtil;
import com.adventnet.sym.adsm.common.server.util.StrUtil;
import com.adventnet.sym.adsm.common.server.util.TimeZoneUtil;
import com.adventnet.sym.adsm.common.server.util.ADSMPersUtil;
import com.calvodex.ads.fw.logforward.LogForwarderAPI;
import com.calvodex.ads.fw.mobile.pushnotification.PNEnrollmentHandler;
import com.calvodex.ads.fw.mobile.pushnotification.SendPushNotification;
import com.calvodex.adssp.server.configuration.EnrollmentNotifyHandler;
import com.calvodex.adssp.server.configuration.mfa.MFAUtil;
import com.calvodex.adssp.server.configuration.policy.AdvancedPolicyHandler;
import com.calvodex.adssp.server.i18n.ADSSPResourceBundle;
import com.calvodex.adssp.server.selfservice.enrollment.EnrollmentHandler;
import com.calvodex.adssp.server.util.ADSSPPersUtil;
import com.calvodex.adssp.server.util.StringUtil;
import com.calvodex.adssp.server.util.UserUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.commons.lang.StringEscapeUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PolicyNotifications
{
    /**
     * Notification IDs that match the NOTIFICATION_ID column of PolicyNotifications.
     * sendNotification compares them with each row's ID as text, so ADMIN_NOTIFICATION_ID matches
     * a row whose ID prints as "9".
     */
    public static final Long RESET_PASSWORD_MAIL=1L;
    public static final Long UNLOCK_ACCOUNT_MAIL=2L;
    public static final Long CHANGE_PASSWORD_MAIL=3L;
    public static final Long VERIFICATION_CODE_MAIL=4L;
    /**
     * The one ID that makes sendNotification mark an SMS as IS_OTP when it calls
     * SMSAction.sendSMS.
     */
    public static final Long VERIFICATION_CODE_MOBILE=5L;
    public static final Long RESET_PASSWORD_SMS=6L;
    public static final Long UNLOCK_ACCOUNT_SMS=7L;
    public static final Long CHANGE_PASSWORD_SMS=8L;
    /**
     * Rows with this ID or ADMIN_FAILURE_NOTIFICATION_ID are mailed to the row's MAIL_ID address
     * with isAdmin set. sendMailNotification then keeps mailing after the first successful
     * recipient instead of stopping.
     */
    public static final Long ADMIN_NOTIFICATION_ID=9L;
    
    public static final Long ADMIN_FAILURE_NOTIFICATION_ID=32L;
    /**
     * A row with this ID holds a JSON template with a "request" object in MAIL_CONTENT and goes to
     * raiseTicket instead of being mailed. sendMailToAdmin adds this ID on every success call.
     */
    public static final Long TICKET_GENERATION_ID = 21L;
    
    private static Logger logger = Logger.getLogger(PolicyNotifications.class.getName());
    
    /**
     * Queries the rows for policyId whose NOTIFICATION_ID is in nIds, fills each enabled row's
     * template with APCUtil.getPCNotifyProps and dispatches on SEND_VIA. Returns "failed" when no
     * row is enabled. Otherwise it returns the status of the last user mail, SMS or push send;
     * admin and ticket rows do not change it. Any exception ends the loop and its message is
     * returned. Changes made to keyPairValue here stay visible to the caller and to later calls
     * that share the table.
     */
    public static String sendNotification(String domainName,String samAccountName,Long policyId,ArrayList nIds,Hashtable keyPairValue){
        String returnStr = "failed";
        try{
            // Rows whose ID is in this list are sent even when the row's ENABLED column says
            // otherwise.
            ArrayList forceNotificationIds = keyPairValue.containsKey("forceNotificationIds")?(ArrayList)keyPairValue.get("forceNotificationIds") : null;
            Criteria c = new Criteria(Column.getColumn("PolicyNotifications","POLICY_ID"),policyId,0);
            // nIds must hold at least one ID, because get(0) starts the OR chain; an empty list
            // throws and the caught message becomes the result. For nIds [1, 6] the query matches
            // rows of policyId with notification ID 1 or 6.
            Criteria nC = new Criteria(Column.getColumn("PolicyNotifications","NOTIFICATION_ID"),nIds.get(0),0);
            for(int i=1;i<nIds.size();i++){
                nC = nC.or(new Criteria(Column.getColumn("PolicyNotifications","NOTIFICATION_ID"),nIds.get(i),0));
            }
            c = c.and(nC);
            DataObject obj = CommonUtil.getPersistence().get("PolicyNotifications",c);
            // Set on each call, so every template filled below can use the current access URL.
            keyPairValue.put("accessURL", AdminHandler.getAccessURL());
            if(!obj.isEmpty()){
                Iterator it = obj.getRows("PolicyNotifications");
                while(it.hasNext()){
                    Row row = (Row)it.next();
                    String nId = row.get("NOTIFICATION_ID").toString();
                    // A forced ID counts as enabled. Otherwise the row's ENABLED value decides,
                    // and only the value 1 leads to a send.
                    Long enabled = ((forceNotificationIds!=null && forceNotificationIds.contains((Long)row.get("NOTIFICATION_ID")))?1L:(Long)row.get("ENABLED"));
                    if(enabled==1L){
                        String action = (String)keyPairValue.get("action");
                        // The admin recipient comes from the row's MAIL_ID. The password is taken
                        // out of keyPairValue before templating, so the admin text gets no
                        // password value. The removal also holds for any later call that shares
                        // this table.
                        if(nId.equals(ADMIN_NOTIFICATION_ID.toString())) {
                            keyPairValue.put("emailAddress", (String) row.get("MAIL_ID"));
                            keyPairValue.remove("password");
                        }
                        else if(nId.equals(ADMIN_FAILURE_NOTIFICATION_ID.toString())){
                            keyPairValue.put("emailAddress", (String) row.get("MAIL_ID"));                            
                        }
                        String subject = (String)row.get("SUBJECT");
                        String mailText = (String)row.get("MAIL_CONTENT");
                        String sendVia = (String)row.get("SEND_VIA");
                        String attPath = (String) row.get("MAIL_ATT_PATH");
                        // Builds an absolute attachment path by rewriting the server home path.
                        // The regex matches a literal backslash, "bin", a backslash and any two
                        // characters (the dots are wildcards), and swaps them for
                        // "\webapps\adssp\" plus attPath. So "C:\srv\bin\.." becomes
                        // "C:\srv\webapps\adssp\" plus attPath. A home path without that segment
                        // is left unchanged.
                        attPath = StringUtil.isEmpty(attPath) ? "" : new File(System.getProperty("server.home")).getAbsolutePath().replaceFirst("\\\\bin\\\\..", "\\\\webapps\\\\adssp\\\\"+ attPath); 
                        String priority = (String) row.get("MAIL_PRIORITY");
                        Properties p=null;
                        //for ticket generation
                        if(nId.equalsIgnoreCase(TICKET_GENERATION_ID.toString()) ){
                            // Ticket requests also drop the password before templating.
                            keyPairValue.remove("password");
                            // MAIL_CONTENT is HTML-unescaped and parsed as JSON. If the template
                            // is not JSON or has no "request" object, the exception reaches the
                            // outer catch, and any remaining rows are not processed.
                            JSONObject object = new JSONObject(StringUtil.htmlUnescape(mailText));
                            JSONObject info = object.getJSONObject("request");
                            
                            // parse fills placeholders inside info in place. Because info belongs
                            // to object, object.toString() on the next lines carries the filled
                            // values and replaces the mailText that getPCNotifyProps returned.
                            parse(info,samAccountName,domainName,mailText,subject,keyPairValue);
                            p = APCUtil.getPCNotifyProps(samAccountName,domainName,mailText,subject,keyPairValue);
                            p.setProperty("mailText", object.toString());
                        }
                        else {
                            p = APCUtil.getPCNotifyProps(samAccountName,domainName,mailText,subject,keyPairValue);
                        }
                        // Subject, text and contacts are re-read from p because getPCNotifyProps
                        // returns the filled-in versions.
                        subject = (String)p.get("subject");
                        ArrayList contactAtt = (ArrayList)p.get("contactAtt");
                        mailText = p.getProperty("mailText");
                        subject = StringEscapeUtils.unescapeHtml(subject);
                        // Mail bodies keep their HTML entities. SMS and push texts are unescaped
                        // so the recipient sees plain characters. The subject is unescaped for
                        // every channel.
                        if(!sendVia.equalsIgnoreCase("mail")){
                            mailText = StringEscapeUtils.unescapeHtml(mailText);
                        }
                        // Only the first contact entry is used. The senders read the recipient
                        // keys (such as mail, mobNumber and objectGUID) from this entry, and the
                        // values put below are added to it.
                        Properties prop = (Properties)contactAtt.get(0);
                        prop.put("sendVia",sendVia);
                        prop.put("subject",subject);
                        prop.put("mailText",mailText);
                        prop.put("policyId",policyId);
                        prop.put("domainName",domainName);
                        prop.put("samAccountName",samAccountName);
                        prop.put("nId",nId);
                        prop.put("priority", priority);
                        if(!StringUtil.isEmpty(attPath)) {
                            prop.put("attPath", attPath);
                        }
                        // The recipient's name is written back into keyPairValue, so later
                        // notifications filled from the same table can use it.
                        keyPairValue.put("userName",(String)prop.get("name"));
                        // sendEnrolledAcknowledgement sets EXEMPTED_DEVICE for native app
                        // enrollments. sendPushNotification reads it from prop.
                        String exemptedDeviceId = keyPairValue.containsKey("EXEMPTED_DEVICE") ? (String)keyPairValue.get("EXEMPTED_DEVICE") : null;
                        if(exemptedDeviceId!=null){
                            prop.put("EXEMPTED_DEVICE", exemptedDeviceId);
                        }
                        // MAIL and SMS are compared without regard to case, but push needs the
                        // exact text "PushNotification". A row with any other SEND_VIA value sends
                        // nothing.
                        if(sendVia.equalsIgnoreCase("MAIL")){
                            // Admin mail and ticket results are not put into returnStr, so the
                            // caller's status reflects only the user's own notification.
                            if (nId.equals(ADMIN_NOTIFICATION_ID.toString()) || nId.equals(ADMIN_FAILURE_NOTIFICATION_ID.toString())) {
                                 prop.put("isAdmin",true);
                                 sendMailNotification(prop);
                            }
                            else if(nId.equals(TICKET_GENERATION_ID.toString())){
                                raiseTicket(prop);
                            }
                            else{
                                // Extra addresses are mailed only when NOTIFY_SECONDARY is on and
                                // the message carries neither a confirmation code nor a secure
                                // link. For example, a message with confirmCode goes only to the
                                // first address that succeeds.
                                Boolean notifySecondary = ADSSPPersUtil.getSymParamInBool("NOTIFY_SECONDARY")  && !keyPairValue.containsKey("confirmCode") && !keyPairValue.containsKey("secureLink");
                                prop.put("notifySecondary",notifySecondary);
                                returnStr = sendMailNotification(prop);
                            }
                        }else if(sendVia.equalsIgnoreCase("SMS")){
                            // The same rule applies to SMS, driven by NOTIFY_SECONDARY_MOBILE.
                            Boolean notifySecondaryMobie = ADSSPPersUtil.getSymParamInBool("NOTIFY_SECONDARY_MOBILE") && !keyPairValue.containsKey("confirmCode") && !keyPairValue.containsKey("secureLink");
                            prop.put("notifySecondary",notifySecondaryMobie);
                            prop.put("IS_OTP", VERIFICATION_CODE_MOBILE.equals(((Long) row.get("NOTIFICATION_ID"))));
                            returnStr = sendSMSNotification(prop);
                        }else if(sendVia.equals("PushNotification")){
                            returnStr = sendPushNotification(prop);
                        }
                    }
                }
            }
            
        }catch(Exception e){
            e.printStackTrace();
            // The exception message becomes the status. Callers that compare against the success
            // keys treat it as a failure.
            returnStr = e.getMessage();
        }
        return returnStr;
    }
    /**
     * Walks a JSON object recursively and replaces each non-object value with its template-filled,
     * JSON-escaped form. Nested objects are changed in place. Arrays and scalars are handled as
     * text through optString.
     */
    public static void parse(JSONObject json,String samAccountName,String domainName,String mailText,String subject,Hashtable keyPairValue) throws JSONException {
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            String val=null;
            try {
                // getJSONObject throws for any value that is not an object, so the catch below is
                // the leaf case rather than an error path.
                JSONObject value =json.getJSONObject(key);
                parse(value,samAccountName,domainName,mailText,subject,keyPairValue);
            } catch (Exception e) {
                val =  json.optString(key, null);
                // The leaf text is passed to getPCNotifyProps as the mail text, and the filled
                // "mailText" is escaped so it can be stored back inside the JSON.
                val = StrUtil.jsonEscape(APCUtil.getPCNotifyProps(samAccountName,domainName,val,subject,keyPairValue).getProperty("mailText"));
            }
            if(val!=null){
                json.put(key, val);
                // A "requester" field that fills to an empty string is replaced with the account
                // name, so the request still names someone.
                if(key.equalsIgnoreCase("requester") && val.equalsIgnoreCase("")){
                    json.put(key, samAccountName);
                }
                
            }
        }
    }
    /**
     * Submits the ticket request in prop through ConnectionHandler.callSDPAPI as a POST and works
     * out a status text from the reply. Exceptions are printed and not passed on, so
     * sendNotification carries on either way.
     */
    public static void raiseTicket(Properties prop) {
        try {

            // The action name is looked up by notification ID in the policyMailNotify JSON and is
            // null when the ID has no entry.
            prop.put("actionName",new JSONObject(AdvancedPolicyHandler.policyMailNotify).optString((String) prop.get("nId"), null));
            Hashtable map = new Hashtable();
            String objectGUID = (String) prop.get("objectGUID");
            Properties mailConfig = new Properties();
            map.put("DOMAIN_NAME", (String) prop.get("domainName"));
            map.put("OBJECT_GUID", (String) prop.get("objectGUID"));
            map.put("NAME", (String) prop.get("samAccountName"));
            map.put("MAIL_SENT_TIME", System.currentTimeMillis());
            map.put("NOTIFICATION_TYPE", "adssp.reports.audit_report.notification_delivery_report.mail");
            map.put("ACTION_NAME", (String) prop.get("actionName"));
            map.put("DELIEVERED_TIME", System.currentTimeMillis());

            prop.setProperty("REQUEST_METHOD", "POST");
            Properties resultProp = com.calvodex.adssp.server.admin.ConnectionHandler.callSDPAPI(prop);
            if (resultProp.getProperty("MESSAGE").equalsIgnoreCase("failed") && resultProp.getProperty("MESSAGE").equals(""))
                map.put("STATUS", "adssp.common.text.failed");
            else {
                // A "success" transport status is checked again in the reply body's
                // response_status.status. A body status other than success records the body's
                // message; a transport failure records MESSAGE as it stands.
                String status = resultProp.getProperty("STATUS");
                if (status.equalsIgnoreCase("success")) {
                    String result = resultProp.getProperty("MESSAGE");
                    JSONObject jsonResult = new JSONObject(result);
                    jsonResult = jsonResult.getJSONObject("response_status");
                    if (jsonResult.optString("status", null).equalsIgnoreCase("success"))
                        map.put("STATUS", "adssp.common.text.success");
                    else
                        map.put("STATUS", jsonResult.optString("message", null));
                } else
                    map.put("STATUS", resultProp.getProperty("MESSAGE"));
            }
        } catch (Exception execp) {
            execp.printStackTrace();
        }
    }
    /**
     * Sends the reset-password notices to the user by SMS, mail and the third ID, then the admin
     * notice. Returns their three statuses under SMS, MAIL and PushNotification. An exception
     * leaves returnObj with whatever keys were already put.
     */
    public static JSONObject sendPassword(String domainName,String samAccountName,Long policyId,Hashtable keyPairValue){
        
        JSONObject returnObj = new JSONObject();
        try
        {
            AdventNetResourceBundle rb=ResourceBundleMgr.getInstance().getBundle();
            // The third user notification uses ID 10. Its status is stored under PushNotification
            // and compared below with the push sender's "success" text.
            Long msnid = Long.valueOf(10L);
            // Each channel is its own call with a one-element list, so each status is separate,
            // and a failure in one call does not stop the others because sendNotification catches
            // its own exceptions.
            String smsStatus = sendNotification(domainName,samAccountName,policyId,new ArrayList(Arrays.asList(new Long[]{RESET_PASSWORD_SMS})),keyPairValue);
            String mailStatus = sendNotification(domainName,samAccountName,policyId,new ArrayList(Arrays.asList(new Long[]{RESET_PASSWORD_MAIL})),keyPairValue);
            String pushStatus = sendNotification(domainName, samAccountName, policyId,new ArrayList(Arrays.asList(new Long[]{msnid})),keyPairValue);
            returnObj.put("SMS",smsStatus);
            returnObj.put("MAIL",mailStatus);
            returnObj.put("PushNotification",pushStatus);
            // The action texts are set only after the user notifications have been sent, so only
            // the admin notification is filled with them.
            keyPairValue.put("actionPhrase", rb.getString("adssp.notification.actio.reset_pwd_admin"));                    
            keyPairValue.put("action", rb.getString("adssp.common.text.reset_pwd"));
            // A non-empty adminDateTime replaces dateTime for the admin notification.
            String adminDateTime = (String) keyPairValue.get("adminDateTime");
            if(adminDateTime != null && !"".equals(adminDateTime))
            {
                keyPairValue.put("dateTime",adminDateTime);
            }
            ArrayList colNames=new ArrayList();
            colNames.add("SEND_AUTO_GEN_PWD");
            Hashtable colValues=APCUtil.getRequiredPCValues(policyId,colNames,"SSPSecurity");
            String sendAutoGenPwd = (String) colValues.get("SEND_AUTO_GEN_PWD");
            // The admin notice is skipped only when SEND_AUTO_GEN_PWD is "1" and all three
            // channels failed. For example, with the flag "1", mail failed, SMS
            // "adssp.common.text.smssent" and push failed, the admin notice is still sent. A
            // missing SEND_AUTO_GEN_PWD value throws and is caught, so no admin notice goes out.
            if((sendAutoGenPwd.equals("1") && !mailStatus.equalsIgnoreCase("adssp.common.text.mail_sent_success") && !smsStatus.equalsIgnoreCase("adssp.common.text.smssent") && !pushStatus.equalsIgnoreCase("success"))){
            }else{
                sendMailToAdmin(domainName, samAccountName,policyId,keyPairValue,"RESET_PASSWORD",true);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return returnObj;
    }

    /**
     * Chooses the admin notification IDs for notificationAction, based on whether the action
     * succeeded, and sends them through sendNotification with the caller's keyPairValue.
     * Exceptions are logged at SEVERE and not passed on.
     */
    public static void sendMailToAdmin(String domainName, String samAccountName, 
                Long policyId, Hashtable keyPairValue, String notificationAction, Boolean isSuccess)
    {
        try
        {
            // Defaults for updatedAttributes (an empty JSONArray) and accounts (an empty string),
            // so these keys hold a value rather than being absent when the admin templates are
            // filled.
            if(keyPairValue.get("updatedAttributes") == null)
            {
                keyPairValue.put("updatedAttributes", new JSONArray());
            }

            if(keyPairValue.get("accounts") == null)
            {
                keyPairValue.put("accounts", new String(""));
            }
            
            ArrayList<Long> adminNIds = new ArrayList<Long>();
            
            if(isSuccess)
            {
                // The admin success notice is added only when the policy's
                // ADMIN_NOTIFICATION_TYPES enables this action. The ticket ID is added on every
                // success call, and its row still has to be enabled or forced in sendNotification.
                if(AdvancedPolicyHandler.isEnableNotificationType(policyId,"ADMIN_NOTIFICATION_TYPES", notificationAction))
                {
                    adminNIds.add(ADMIN_NOTIFICATION_ID);
                }
                adminNIds.add(TICKET_GENERATION_ID);
            }
            else
            {
                // A failure adds only the failure notice, and only when
                // ADMIN_FAILURE_NOTIFICATION_TYPES enables the action.
                if(AdvancedPolicyHandler.isEnableNotificationType(policyId,"ADMIN_FAILURE_NOTIFICATION_TYPES",notificationAction))
                {
                    adminNIds.add(ADMIN_FAILURE_NOTIFICATION_ID);
                }
            }
            
            // Guards sendNotification, which fails on an empty ID list.
            if(!adminNIds.isEmpty())
            {
                sendNotification(domainName,samAccountName,policyId,adminNIds,keyPairValue);
            }
        }
        catch (Exception e)
        {
           logger.log(Level.SEVERE, "Exception in sendMailToAdmin method :: "+e.getMessage(), e);
        }
        
    }
    
    /**
     * Mails the filled message to the recipients in prop, one address per sendMail call, and
     * writes one audit entry for the user. Returns the status text of the last sendMail call. If
     * no address is tried it returns "adssp.common.text.unable_send_notification"; if an exception
     * occurs it returns the exception message.
     */
    public static String sendMailNotification(Properties prop){
        AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle();
        Hashtable auditProps = new Hashtable();
        String returnStr = null;
        try{
            
            Hashtable allAuditProps = new Hashtable();
            String domainName = (String) prop.get("domainName");
            // For ADSSP domain accounts the audit key is the account name instead of the object
            // GUID. It is used both as OBJECT_GUID and to find the audit entry later.
            String objectGUID = com.calvodex.adssp.server.util.CommonUtil.isADSSPDomain(domainName) ? (String) prop.get("samAccountName") : (String) prop.get("objectGUID");
            Long mailSentTIme = System.currentTimeMillis();
            ArrayList mailIds = prop.get("mail")!=null ? (ArrayList) prop.get("mail") : new ArrayList();
            ArrayList primMailIds = prop.get("primMailIds")!=null ? (ArrayList) prop.get("primMailIds") : new ArrayList();
            ArrayList secMailIds = prop.get("secMailIds")!=null ? (ArrayList) prop.get("secMailIds") : new ArrayList();
            ArrayList sentMailList = new ArrayList();
            // notifyAll comes from sendNotification's secondary-notification rule. Together with
            // isAdmin, it decides whether mailing stops at the first success.
            Boolean notifyAll = prop.get("notifySecondary")!=null ? (Boolean) prop.get("notifySecondary") : false;
            Boolean isAdmin = (Boolean)prop.get("isAdmin");
            String actionName = new JSONObject(AdvancedPolicyHandler.policyMailNotify).optString((String)prop.get("nId"),null);
            String mailAttPath = prop.get("attPath")!=null ? (String) prop.get("attPath") : null;
            // A row without a priority is sent at "Medium".
            String mailPriority = (prop.get("priority") != null) ? (String) prop.get("priority") : "Medium";
            
            prop.put("actionName", actionName);
            Properties mailConfig = ADSMPersUtil.getMailServerSettings();
            HashMap map = new HashMap();
            map.put("MAIL_SERVER",(String) mailConfig.get("MAIL_SERVER"));
            map.put("FROM_ADDRESS",(String) mailConfig.get("FROM_ADDRESS"));
            map.put("MAIL_SUBJECT",(String) prop.get("subject"));
            map.put("MAIL_CONTENT", (String) prop.get("mailText"));
            map.put("MAIL_PRIORITY", mailPriority);
            map.put("SMTP_PORT",(String) mailConfig.get("SMTP_PORT"));
            map.put("MAIL_SERVER_USER",(String) mailConfig.get("MAIL_SERVER_USER"));
            map.put("MAIL_SERVER_PWD",(String) mailConfig.get("MAIL_SERVER_PWD"));
            map.put("DOMAIN_NAME", domainName);
            map.put("OBJECT_GUID", objectGUID);
            map.put("NAME", (String) prop.get("samAccountName"));
            map.put("MAIL_SENT_TIME", mailSentTIme);
            map.put("NOTIFICATION_TYPE", "adssp.reports.audit_report.notification_delivery_report.mail");
            map.put("ACTION_NAME", (String) prop.get("actionName"));
            map.put("ATTACHMENT_TYPE", "IMAGE");
            map.put("IMG_ATTACHMENT", "true");
            map.put("IMG_CONTENT", "../image_links");
            map.put("IMG_DIRECTORY_PATH", SendMailAPI.DEFAULT_MAIL_IMAGE_STORAGE_LOCATION);
            map.put("MAIL_ATT_PATH", mailAttPath);
            if(com.calvodex.adssp.server.util.CommonUtil.isADSSPDomain(domainName)){
                map.put("OBJECT_GUID", (String) prop.get("samAccountName"));
            }
            String nId = prop.getProperty("nId");
            // verification code mail notification ids
            Boolean isVerificationCodeNotification = nId.equalsIgnoreCase(Long.toString(PolicyNotifications.VERIFICATION_CODE_MAIL))
                                                     || nId.equalsIgnoreCase(Long.toString(22L))
                                                     || nId.equalsIgnoreCase(Long.toString(26L))
                                                     || nId.equalsIgnoreCase(Long.toString(24L))
                                                     || nId.equalsIgnoreCase(Long.toString(30L));
            
            if(isVerificationCodeNotification)
            {
                Long policyId = (Long)prop.get("policyId");
                // addAdminOrManagerAddressAsCC stores CC_ADDRESS in map, so every sendMail call
                // below carries the same CC list.
                addAdminOrManagerAddressAsCC(policyId, objectGUID, domainName, map, false);
            }
            
            String tempStatus = "";
            Properties mailServerProp = ADSMPersUtil.getMailServerSettings();
            
            Boolean isInvalidMailId = true;
            
            // The LinkedHashSet drops repeated addresses but keeps their order, so the first
            // listed address is tried first.
            Set<String> mailSet = new LinkedHashSet<String>(mailIds);
            ArrayList<String> managerMailIds = new ArrayList<>();
            // The "%manager%" placeholder is not a real address. It is swapped for the user's
            // manager addresses, which the separate loop below mails.
            if(mailSet.contains("%manager%"))
            {
                managerMailIds = UserUtil.getManagerMailIds(objectGUID, domainName, true);
                mailSet.remove("%manager%");
                if(managerMailIds.isEmpty())
                {
                    logger.log(Level.INFO, "Manager mail address is either invalid or the user does not have the manager");
                }
            }
            // Blank entries are still tried here. Setting isInvalidMailId to false records that
            // some address was attempted, whatever the outcome.
            for(String mailId : mailSet) {
               isInvalidMailId = false;
               map.put("MAIL_IDS",(new String[]{mailId}));
               returnStr = SendMailAPI.getInstance().sendMail(map,auditProps,mailServerProp);
               if(returnStr.equals("adssp.common.text.mail_sent_success")){
                   sentMailList.add(mailId);
                   tempStatus = "adssp.common.text.success";
                   // Admin mails and notifyAll keep going to the next address after a success;
                   // otherwise the first success ends the loop. A failed send moves on to the next
                   // address.
                   if((isAdmin != null && isAdmin)||notifyAll){
                   }else{
                       break;
                   }
               }
                
            }
            
            // The manager loop runs even without notifyAll and stops at the first success. It also
            // ends at the first manager address already mailed above, so manager addresses after
            // that one are not tried.
            for (int i = 0; i < managerMailIds.size(); i++) {
                isInvalidMailId = false;
                if(sentMailList.contains(managerMailIds.get(i))){
                    break;
                }
                map.put("MAIL_IDS",(new String[]{managerMailIds.get(i)}));
                returnStr = SendMailAPI.getInstance().sendMail(map,auditProps,mailServerProp);
                if(returnStr.equals("adssp.common.text.mail_sent_success")){
                    sentMailList.add(managerMailIds.get(i));
                    tempStatus = "adssp.common.text.success";
                    break;
                }                
            }
            // Primary and secondary addresses are mailed only with notifyAll. Blank addresses and
            // addresses already mailed are skipped, and a failure does not stop the loop.
            for(int i=0;i<primMailIds.size()&&notifyAll;i++){
                if(!("".equals((String)primMailIds.get(i))) && !sentMailList.contains((String)primMailIds.get(i))){
                    isInvalidMailId = false;
                    map.put("MAIL_IDS",(new String[]{(String)primMailIds.get(i)}));
                    returnStr = SendMailAPI.getInstance().sendMail(map,auditProps,mailServerProp);
                    if(returnStr.equals("adssp.common.text.mail_sent_success")){
                        sentMailList.add(primMailIds.get(i));
                        tempStatus = "adssp.common.text.success";
                    }
                }
            }
            for(int i=0;i<secMailIds.size()&&notifyAll;i++){
                if(!("".equals((String)secMailIds.get(i))) && !sentMailList.contains((String)secMailIds.get(i))){
                    isInvalidMailId = false;
                    map.put("MAIL_IDS",(new String[]{(String)secMailIds.get(i)}));
                    returnStr = SendMailAPI.getInstance().sendMail(map,auditProps,mailServerProp);
                    if(returnStr.equals("adssp.common.text.mail_sent_success")){
                        sentMailList.add(secMailIds.get(i));
                        tempStatus = "adssp.common.text.success";
                    }
                }
            }
            
            // Reached only when no address was attempted at all. A "not valid" audit entry is
            // written, unless the domain is null.
            if(isInvalidMailId){
                logger.log(Level.INFO, "Unable to send email as the mailID is not valid ");
                if(domainName!=null){
                    auditProps.put("DOMAIN_NAME", (String) domainName);
                    auditProps.put("MAIL_SENT_TIME", mailSentTIme);
                    auditProps.put("NOTIFICATION_TYPE", "adssp.reports.audit_report.notification_delivery_report.mail");
                    auditProps.put("ACTION_NAME", actionName);
                    auditProps.put("NAME", (String) prop.get("samAccountName"));
                    auditProps.put("STATUS", rb.getString("adssp.reports.delivery_rep_invalid_email_id"));
                    allAuditProps.put(objectGUID,auditProps);
                    AuditAPI.getInstance();
                    AuditAPI.addAuditLogs((Hashtable)allAuditProps);
                }
                return "adssp.common.text.unable_send_notification";
            }
                

            //Get the mail ids to which email is sent successfully from cc email address of mail properties and add them to sentMailList
            if(map.containsKey("CC_ADDRESS") && !"".equals(map.get("CC_ADDRESS"))) {
                ArrayList ccAddress = new ArrayList<>(Arrays.asList((String[]) map.get("CC_ADDRESS"))); 
                ccAddress.removeAll(sentMailList); //Remove the mail ids if primary or secondary id and CC id are same as it is added twice.
                sentMailList.addAll(ccAddress);
            }
            
            // The code reads the entry that sendMail left in auditProps under objectGUID. Without
            // such an entry mailAuditProps is null, and the put below throws into the catch.
            Hashtable mailAuditProps = (Hashtable)auditProps.get(objectGUID);
            // tempStatus holds either the empty literal or the success literal, so this reference
            // test tells whether any send succeeded. If one did, STATUS becomes success even when
            // the last send failed.
            if(tempStatus != "") {
                mailAuditProps.put("STATUS", tempStatus);
            }
            if("adssp.common.text.success".equals((String)mailAuditProps.get("STATUS"))){
                mailAuditProps.put("NOTIFICATION_SENT_TO",String.join(",", sentMailList));
            }
            auditProps.put(objectGUID,mailAuditProps);
            AuditAPI.getInstance();
            AuditAPI.addAuditLogs((Hashtable)auditProps);
            
        }catch(Exception e){
            e.printStackTrace();
            returnStr = e.getMessage();
        }
        return returnStr;
    }
    
    /**
     * Sends the filled text by SMS to the primary numbers and, when notifySecondary is set, to the
     * secondary numbers, then writes one audit entry. Returns the raw result of the last
     * SMSAction.sendSMS call, "adssp.common.text.unable_send_notification" when no number was
     * tried, or an exception message.
     */
    public static String sendSMSNotification(Properties prop){
        String returnStr = null;
        String errorMsg = returnStr;
        try{
            Hashtable auditLogs = new Hashtable();
            Properties auditProps = new Properties();
            String objectGuID = (String)prop.get("objectGUID");
            // The action name comes from the policySMSNotify JSON, keyed by notification ID.
            prop.put("actionName", new JSONObject(AdvancedPolicyHandler.policySMSNotify).optString((String)prop.get("nId"),null));
            prop.put("domainName", (String) prop.get("domainName"));
            ArrayList mobNumber = prop.get("mobNumber")!=null ? (ArrayList)prop.get("mobNumber") : new ArrayList();
            ArrayList secMobNumber = prop.get("secMobileNos")!=null ? (ArrayList)prop.get("secMobileNos") : new ArrayList();
            Boolean isInvalidMobNo = true;
            Boolean notifySecondary = prop.get("notifySecondary")!=null ? (Boolean) prop.get("notifySecondary") : false;
            JSONObject smsSettingsCofigured = ServerUtil.getSMSSettings();
            // The provider type is taken from the first API_SETTINGS entry. It decides whether
            // failures are translated by SMSErrorHandler; SMTP results are kept as they are.
            JSONObject smsSettings = smsSettingsCofigured.getJSONArray("API_SETTINGS").getJSONObject(0);
            String providerName =smsSettingsCofigured.optString("SELECTED_PROVIDER", null);
            String accessParams=smsSettings.optString("ACCESS_PARAM", null);
            String type=SMSErrorHandler.getProviderName(providerName, accessParams);
            if(!mobNumber.isEmpty()){
                for(int i=0;i<mobNumber.size();i++){
                    // Blank primary numbers are skipped. Any other number counts as attempted,
                    // even if sending fails.
                    if(!(mobNumber.get(i).equals(""))){
                        isInvalidMobNo = false;
                        returnStr = SMSAction.sendSMS((String)mobNumber.get(i), (String)prop.get("mailText"),(Boolean) prop.get("IS_OTP"));
                        errorMsg = returnStr;
                        if(returnStr.equals("adssp.common.text.smssent")){
                            errorMsg = "adssp.common.text.success";
                            // Without notifySecondary, the first number that succeeds ends the
                            // loop. A failure moves on to the next primary number, with its error
                            // translated into the provider's response message.
                            if(!notifySecondary){
                                break;
                            }
                        }
                        else
                        {
                           if(smsSettingsCofigured.has("API_SETTINGS"))
                            {   
                               if(!type.equalsIgnoreCase("SMTP")){
                                   JSONObject serverResponseDetails = SMSErrorHandler.getServerResponse(errorMsg, type);
                                   errorMsg = serverResponseDetails.optString("responseMsg",null);
                               }
                            }
                            else
                            {
                                break;
                            }
                        }
                    }
                }
            }
            // Secondary numbers that also appear in the primary list are not texted twice. Blank
            // secondary numbers are not filtered out.
            if(notifySecondary){
                for(Object secMobileNo : secMobNumber) {
                    if(!mobNumber.contains(secMobileNo)){
                        isInvalidMobNo = false;
                        returnStr = SMSAction.sendSMS((String)secMobileNo, (String)prop.get("mailText"),(Boolean) prop.get("IS_OTP"));
                        errorMsg = returnStr;
                        if(returnStr.equals("adssp.common.text.smssent")){
                            errorMsg = "adssp.common.text.success";
                        }
                        else if(!type.equalsIgnoreCase("SMTP"))
                        {
                               JSONObject serverResponseDetails = SMSErrorHandler.getServerResponse(errorMsg, type);
                               errorMsg = serverResponseDetails.optString("responseMsg",null);;
                        }
                    }
                }
            }
            if(isInvalidMobNo){
                logger.log(Level.INFO, "Unable to send SMS as the mobile number is not valid ");
                errorMsg = "adssp.reports.ste_delivery_rep_invalid_mobile_number";
                returnStr="adssp.common.text.unable_send_notification";
            }
            
            auditProps.put("ACTION_NAME", (String)prop.get("actionName"));
            auditProps.put("DOMAIN_NAME",(String) prop.get("domainName"));
            auditProps.put("NOTIFICATION_TYPE", "adssp.reports.audit_report.notification_delivery_report.sms");
            auditProps.put("MAIL_SENT_TIME", System.currentTimeMillis());
            // The audit STATUS is the result of the last number tried. For example, a first number
            // that succeeds followed by a secondary number that fails records the failure.
            auditProps.put("STATUS", errorMsg);
            auditProps.put("NAME", prop.get("samAccountName"));
            // For ADSSP domain accounts no entry is added, so addAuditLogs receives an empty
            // table.
            if(!com.calvodex.adssp.server.util.CommonUtil.isADSSPDomain((String)prop.get("domainName"))) // no SMS audit for ADSSP domain accounts
                auditLogs.put(objectGuID, auditProps);
            
            AuditAPI.getInstance();
            AuditAPI.addAuditLogs((Hashtable)auditLogs);
        }catch(Exception e){
            e.printStackTrace();
            returnStr = e.getMessage();
        }
        return returnStr;
    }

    /**
     * Sends the subject and text as a push message to the account's login and passes the delivery
     * details to EnrollmentNotifyHandler for auditing. Returns "success", or "Failed" when the
     * domain or account name is missing, when the sender's STATUS is not "success", or when any
     * exception occurs.
     */
    public static String sendPushNotification(Properties userProperty) 
    {
        try
        {
            String pushSubject=(String)userProperty.get("subject");
            String pushMsg=(String)userProperty.get("mailText");
            JSONObject customAttribs=new JSONObject();
            customAttribs.put("NA",4);
            JSONObject pnMessageContainer=PNEnrollmentHandler.getMessageBody(pushSubject,pushMsg,customAttribs);
            String deviceId = (String) userProperty.get("EXEMPTED_DEVICE");
            // For a native app enrollment, the enrolling device's token is attached under
            // EXEMPTED_DEVICE_TOKEN.
            if(deviceId != null)
            {
                pnMessageContainer.put("EXEMPTED_DEVICE_TOKEN", PNEnrollmentHandler.getDeviceTokensFromDeviceIds(new String[] { deviceId }));   
            }
            String domainName = (String) userProperty.get("domainName");
            String samAccountName = (String) userProperty.get("samAccountName");
            if(domainName==null || samAccountName==null){
                return"Failed";
            }
            // The account's LOGIN_ID is the only target. The message body is keyed by that ID as
            // text, matching the one-element ID array passed in.
            JSONObject accountDetails=com.adventnet.sym.adsm.common.server.util.UserUtil.getUserAccountDetails(samAccountName,domainName);            
            Long loginId=(Long)accountDetails.get("LOGIN_ID");
            JSONObject returnValueJSON=SendPushNotification.getInstance().sendNotification(new Long[]{loginId},new JSONObject().put(String.valueOf(loginId), pnMessageContainer),null,"");
            Hashtable notificationProps=new Hashtable();
            notificationProps.put("ACTION_NAME",new JSONObject(AdvancedPolicyHandler.policyPNNotify).optString((String) userProperty.get("nId"),null));
            notificationProps.put("NOTIFICATION_FROM", "QUICK_ENROLLMENT");
            String status=returnValueJSON.optString("STATUS", null);
            if(status ==  null || !status.equals("success")){
                return "Failed";
            }
            // Only a successful send reaches the audit step, with DELIVERY_DETAILS from the
            // sender's reply.
            JSONArray notifiedUserList=returnValueJSON.getJSONArray("DELIVERY_DETAILS");
            EnrollmentNotifyHandler.auditProcess(notifiedUserList,notificationProps);
        }
        catch(Exception e)
        {
            e.printStackTrace();
            return "Failed";
        }
        return "success";
    }
    /**
     * Returns a JSON object holding one column of the notification row for the policy and
     * notification ID. It is empty when there is no row or on error, and also when the value is
     * null, because a JSONObject put with null stores nothing.
     */
    public static JSONObject getNotificationDetails(Long policyId,Long notifyId,String columnName){
        JSONObject json = new JSONObject();
        try{
            Criteria criteria = new Criteria(Column.getColumn("PolicyNotifications","POLICY_ID"),policyId,0);
            criteria = criteria.and(new Criteria(Column.getColumn("PolicyNotifications","NOTIFICATION_ID"),notifyId,0));
            DataObject obj = CommonUtil.getPersistence().get("PolicyNotifications",criteria);
            if(!obj.isEmpty()){
               Row row = obj.getFirstRow("PolicyNotifications");
               json.put(columnName, row.get(columnName));
            }
        }catch(Exception e){
            e.printStackTrace();
        }
        return json;
    }
    /**
     * Sends the enrollment acknowledgement notices with IDs 13, 14 and 19, forwards an audit
     * record to the log forwarder, and sends the ENROLLMENT admin notice. Exceptions inside the
     * try are printed and not passed on.
     */
    public static JSONObject sendEnrolledAcknowledgement(HttpServletRequest request, Long policyId,String domainName,String logonName) throws Exception{
        
        JSONObject adMsg = new JSONObject();
        JSONObject adStatus = new JSONObject();
        try{
        Hashtable keyPairValue=new Hashtable();
        // The first dateTime is passed null for its second argument and is used for the user
        // notices. It is replaced below, with 1L, before the admin notice is filled.
        keyPairValue.put("dateTime",TimeZoneUtil.getPresentDateTime(request,null));
        String ipAddress = CommonUtil.getIPAddress(request);
        Map result =(HashMap)CommonUtil.getHostDetails(ipAddress);
        keyPairValue.put("hostName", (String) result.get("host"));
        keyPairValue.put("ipAddress", (String) result.get("ip"));
        keyPairValue.put("accessURL", AdminHandler.getAccessURL());
        ArrayList nIds = new ArrayList();
        nIds.add(new Long(13L));
        nIds.add(new Long(14L));
        nIds.add(new Long(19L));
        // EXEMPTED_DEVICE is set only for native app requests that carry a DEVICE_ID parameter.
        if(MobileUtil.isNativeApp(request) && request.getParameterMap().containsKey("DEVICE_ID"))
        {
            String deviceId = com.calvodex.adssp.server.mobile.MobileUtil.getDeviceID(request);
            keyPairValue.put("EXEMPTED_DEVICE", deviceId);
        }
        // getAuthId removes authList from the session, so it gives the list once per enrollment,
        // and a second call in the same session gets null.
        List<Long> authId = getAuthId(request);

        ADSSPResourceBundle rb = com.calvodex.adssp.server.i18n.ResourceBundleMgr.getInstance().getBundle(request);
        String authenticatorName = EnrollmentHandler.constructAuthDisplayName(EnrollmentHandler.getLocalizedAuthenticatorNames(authId, policyId, rb));
        keyPairValue.put("authenticatorName", authenticatorName);
        keyPairValue.put("EnrollmentAction",rb.getString("adssp.admin.policies.adv_policy_config.new_user_enrollment"));
        // The user notices are sent before the admin action texts are set, so only the admin
        // notice is filled with those texts.
        PolicyNotifications.sendNotification(domainName,logonName,policyId,nIds,keyPairValue);

        AdventNetResourceBundle adminRb = ResourceBundleMgr.getInstance().getBundle();
        keyPairValue.put("actionPhrase", adminRb.getString("adssp.notification.actio.enrollment_admin"));
        keyPairValue.put("action", adminRb.getString("adssp.admin.policies.policy_config.apc_enrollment"));
        keyPairValue.put("dateTime",TimeZoneUtil.getPresentDateTime(request,1L));

        // The audit record uses the host details resolved above and is marked as a successful
        // enrollment, together with the request's SOURCE attribute.
        JSONObject jsonLog=AuditAPI.getInstance().setAuditProps(logonName, domainName, System.currentTimeMillis(), "adssp.admin.policies.policy_config.apc_enrollment", (String)result.get("ip"), (String)result.get("host"), "", "adssp.common.text.success");
        jsonLog.put("ENROLLMENT_SOURCE",request.getAttribute("SOURCE"));
        logger.log(Level.INFO,"calling logForwarder : "+jsonLog.toString());
        LogForwarderAPI.getInstance().sendMessage(jsonLog);
        sendMailToAdmin(domainName,logonName,policyId,keyPairValue,"ENROLLMENT",true);
        }catch(Exception e){
            e.printStackTrace();
        }
        adMsg.put("sSTATUS", "success");
        adMsg.put("DISPLAY_MESSAGE", request.getAttribute( "statusMsg" ) );
        return adStatus;
    }
    
    /**
     * Reads the authenticator ID list from the session and removes it, so the value can be read
     * only once.
     */
    private static List getAuthId(HttpServletRequest request) throws Exception
    {
        HttpSession session = request.getSession();
        List<Long> authIds=(List)session.getAttribute("authList");
        session.removeAttribute("authList");
        return authIds;   
    }

    /**
    * This is a helper method for sending verification code mail.
    *
    * This method is used to add admin mail address or manager mail address as recipient to the verification code mail when a particular policy
    * configuration NOTIFY_VC_MANAGER is enabled.
    *
    * @param policyId : Policy ID of the associated user.
    * @param objectGUID : object GUID of the associated user.
    * @param domainName : doamin name of the associated user.
    * @param mailProp : mail properties object.
    */
    private static void addAdminOrManagerAddressAsCC(Long policyId, String objectGUID, String domainName, HashMap mailProp,boolean notifyAll)
    {
        // Nothing is added unless the policy value NOTIFY_VC_MANAGER is exactly "1".
        String notifyVCAsCC = MFAUtil.getRequiredPCValue(policyId, "NOTIFY_VC_MANAGER", "SSPSecurity");
        if("1".equals(notifyVCAsCC))
        {
            String mailAddress = MFAUtil.getRequiredPCValue(policyId,"NOTIFY_VC_AS_CC_EMAIL_ADDRESS", "SSPSecurity");
            if(mailAddress != null && !mailAddress.equalsIgnoreCase(""))
            {
                Set<String> mailAddressSet = new HashSet<>(new ArrayList<String>(Arrays.asList(mailAddress.split(","))));
                if(mailAddressSet.contains("%manager%"))
                {
                    // notifyAll is passed on to the manager lookup. sendMailNotification passes
                    // false here.
                    ArrayList managerMailIds = UserUtil.getManagerMailIds(objectGUID, domainName, notifyAll);
                    mailAddressSet.remove("%manager%");
                    if(!managerMailIds.isEmpty())
                    {
                        mailAddressSet.addAll(managerMailIds);
                    }
                    else
                    {
                        logger.log(Level.INFO, "Manager mail address is either invalid or not configured");
                    }
                }
                // The HashSet does not keep the configured order, so the CC order can differ from
                // the policy value.
                ArrayList<String> mailAddressList = new ArrayList<String>(mailAddressSet);
                
                // Existing CC addresses are kept after the new ones, and addresses present in both
                // lists appear once.
                if(mailProp.containsKey("CC_ADDRESS"))
                {
                    ArrayList existingMailAddressList = new ArrayList<>(Arrays.asList((String[])mailProp.get("CC_ADDRESS")));
                     existingMailAddressList.removeAll(mailAddressList);
                     mailAddressList.addAll(existingMailAddressList);
                }
                
                // Stored as a String[], the form that sendMailNotification reads back from
                // CC_ADDRESS.
                mailProp.put("CC_ADDRESS",mailAddressList.toArray(new String[0]));
            }
        }
    }
}
