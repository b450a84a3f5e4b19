/*
 * Sends an SMS text to one or more numbers through a provider class named in the SMS settings, and
 * keeps a sent count for the licensed provider. The shorter overloads wrap a single number in an
 * array and default isOTP to false and the settings to ServerUtil.getSMSSettings(). The main
 * overload checks credit, then finds the class whose PROVIDER_NAME equals SELECTED_PROVIDER. It
 * merges the API_SETTINGS and proxy settings into one Properties and passes them, with the
 * message, to the reflective sendSMS, which runs the class as an SMSProvider. A reported success
 * adds to the count, which can trigger a low-balance mail.
 */
package com.adventnet.sym.adsm.common.server.sms;

import com.adventnet.sym.adsm.common.server.admin.AuditAPI;
import com.adventnet.sym.adsm.common.server.i18n.AdventNetResourceBundle;
import com.adventnet.sym.adsm.common.server.i18n.ResourceBundleMgr;
import com.adventnet.sym.adsm.common.server.mail.SendMailAPI;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;
import com.adventnet.sym.adsm.common.server.util.LicenseUtil;
import com.adventnet.sym.adsm.common.server.util.ServerUtil;
import com.adventnet.sym.adsm.common.server.util.StrUtil;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public class SMSAction {
    private static Logger logger = Logger.getLogger(SMSAction.class.getName()); // NO I18N
    /**
     * The given settings are used instead of the stored ones.
     */
    public static String sendSMS(String mobileNo,String msg,JSONObject smsSettings)
    {
        return sendSMS(new String[]{mobileNo}, msg, false, smsSettings);
    }

    public static String sendSMS(String mobileNo,String msg)
    {
        return sendSMS(new String[]{mobileNo}, msg, false, null);
    }
    
    public static String sendSMS(String mobileNo,String msg, Boolean isOTP)
    {
        return sendSMS(new String[]{mobileNo}, msg, isOTP, null);
    }
    
    public static String sendSMS(String[] mobileNos,String msg)
    {
        return sendSMS(mobileNos, msg, false, null);
    }
    
    /**
     * Returns a resource key when no provider is selected or no credit is left, otherwise the
     * provider's delivery status; a caught exception leaves the empty string.
     */
    public static String sendSMS(String[] mobileNos,String msg, Boolean isOTP, JSONObject smsSettings)
    {
        String statusMessage = "";
        HashMap ptop = new HashMap();
        try {
            if(smsSettings == null) {
                smsSettings = ServerUtil.getSMSSettings();
            }
            if(!smsSettings.isNull("SELECTED_PROVIDER")) {
                String selectedProvider = smsSettings.optString("SELECTED_PROVIDER",null);
                JSONObject accDetails = smsSettings.getJSONObject("SMS_ACCOUNT");
                if(!isCreditAvailable(selectedProvider,msg,accDetails)) {
                    return "adssp.sms_gateway.common.no_credit_left";
                }
                SMSProvider providerClass = null;
                Class classToInvoke = null;
                JSONArray providers = smsSettings.getJSONArray("PROVIDERS");
                // The loop does not stop at the first match, so if several entries share the name,
                // the last one's class is used.
                for (int i = 0; i < providers.length(); i++) {
                    JSONObject provider = providers.getJSONObject(i);
                    if(selectedProvider.equals((provider.optString("PROVIDER_NAME",null)))) {
                        classToInvoke = Class.forName(provider.optString("CLASS_NAME",null).trim());
                    }
                }
                Properties providerProps = new Properties();
                JSONArray apiSettings = smsSettings.getJSONArray("API_SETTINGS");
                // Keys from every API_SETTINGS entry go into one table, so a key repeated in a
                // later entry overwrites the earlier value.
                for (int i = 0; i < apiSettings.length(); i++) {
                    JSONObject setting = apiSettings.getJSONObject(i);
                    Iterator keys =  setting.keys();
                    while(keys.hasNext()){
                        String key = (String)keys.next();
                        Object val = setting.get(key);
                        providerProps.put(key,val != null ? val : "");
                    } 
                }
                Properties proxySettings = ServerUtil.getProxySettings();
                // Proxy settings are passed as a nested Properties under PROXY_SETTINGS only when
                // some are configured.
                if(!proxySettings.isEmpty()){
                    providerProps.put("PROXY_SETTINGS", proxySettings);
                }
                Properties msgProps = new Properties();
                // NUMBERS holds the String array itself, not a joined string.
                msgProps.put("NUMBERS", mobileNos);
                msgProps.put("MESSAGE",msg);
                msgProps.put("IS_OTP", isOTP);
                ptop = sendSMS(classToInvoke, providerProps, msgProps);
                statusMessage = (String)ptop.get("statusMessage");
                // The reflective sendSMS always puts isMsgSent as a Boolean, even after a caught
                // exception, so this cast and unboxing find a value.
                boolean isMsgSent = (boolean) ptop.get("isMsgSent");
                if(isMsgSent) {
                    setSMSSentCount(selectedProvider,msg,accDetails);
                }
            }
            else {
                statusMessage = "adssp.sms_gateway.common.no_provider_configured";
            }
        }catch(Exception e) {
            e.printStackTrace();
        }
        return statusMessage;
    }
    /**
     * Creates the provider through its no-argument constructor, hands it both property tables,
     * sends, and reads the delivery status. isMsgSent starts as true and is asked from the
     * provider only when the class itself declares a method of that name, in any letter case,
     * because getDeclaredMethods skips inherited methods. On an exception the map holds the values
     * reached so far.
     */
    public static HashMap sendSMS(Class classToInvoke, Properties providerProps, Properties msgProps){
        HashMap ptop = new HashMap();
        Boolean isMsgSent = true;
        String statusMessage = "";
        try{
            SMSProvider providerClass = (SMSProvider)classToInvoke.newInstance();
            providerClass.setSMSProperties(providerProps,msgProps);
            providerClass.sendSMS();
            Method[] methods = classToInvoke.getDeclaredMethods();
            for (Method method : methods) {
                if(method.getName().equalsIgnoreCase("isMsgSent")) {//NO I18N
                    isMsgSent = providerClass.isMsgSent();
                }
            }
            statusMessage = providerClass.getDeliveryStatus();
        }catch(Exception e){
            e.printStackTrace();
        }
        ptop.put("isMsgSent",isMsgSent);
        ptop.put("statusMessage",statusMessage);
        return ptop;
    }

    /**
     * Any provider other than the licensed one passes without a count check. For the licensed one,
     * purchased minus sent must be above zero: with 100 purchased, 99 sent gives true and 100 sent
     * gives false. The sent count is parsed first, so a missing or non-numeric NO_OF_SMS_SENT
     * returns false for every provider.
     */
    private static boolean isCreditAvailable(String providerName,String message, JSONObject accDetails) throws Exception {
        try{
            Long noOfSMSSent = Long.parseLong(accDetails.optString("NO_OF_SMS_SENT",null));
            String licensedProvider = LicenseUtil.getLicenseProperty("SMSGateway", "ProviderName");
            if(!providerName.equals(licensedProvider)){
                return true; // non licensed provider selected (count not required)
            }
            Long noOfSMSPurchased = Long.parseLong(LicenseUtil.getLicenseProperty("SMSGateway", "NumberOfSMS")); // NO I18N
            Long balanceLeft = noOfSMSPurchased - noOfSMSSent;
            if(balanceLeft > 0L){
                return true;
            }
        }catch (Exception e){
            e.printStackTrace();
            return false;
        }
        return false;
    }

    /**
     * Only the licensed provider is counted. The message adds StrUtil.stringSplitCount(message,
     * 63) to the count, which is persisted through ServerUtil and also written back into
     * accDetails. When NOTIFY_ADMIN is "1" and the balance is at or below ACCOUNT_THRESHOLD, a
     * mail goes to the admins. For example, 500 purchased, 460 sent and a threshold of 50 give a
     * balance of 40, which sends the mail.
     */
    private static void setSMSSentCount(String providerName,String message, JSONObject accDetails) {
        try {
            Long noOfSMSSent = Long.parseLong(accDetails.optString("NO_OF_SMS_SENT",null));
            String licensedProvider = LicenseUtil.getLicenseProperty("SMSGateway", "ProviderName");
            if(providerName.equals(licensedProvider)){
                int concatCount = StrUtil.stringSplitCount(message,63);
                noOfSMSSent = noOfSMSSent + concatCount;
                ServerUtil.setSMSSentCount(providerName,noOfSMSSent);

                accDetails.put("NO_OF_SMS_SENT",noOfSMSSent.toString());

                AdventNetResourceBundle rb = (AdventNetResourceBundle) ResourceBundleMgr.getInstance().getBundle();
                String notifyAdmin = accDetails.optString("NOTIFY_ADMIN",null);
                String threshold = accDetails.optString("ACCOUNT_THRESHOLD",null);
                String adminMailId = accDetails.optString("EMAIL_ID",null);
                Long noOfSMSPurchased = Long.parseLong(LicenseUtil.getLicenseProperty("SMSGateway", "NumberOfSMS")); // NO I18N
                Long balanceLeft = noOfSMSPurchased - noOfSMSSent;

                if(notifyAdmin.equals("1") && balanceLeft <= Long.parseLong(threshold)) {
                    HashMap map = new HashMap();
                    // EMAIL_ID is split on commas with no trimming, so each part is used as a
                    // separate address exactly as written.
                    map.put("MAIL_IDS",adminMailId.split(","));
                    map.put("MAIL_SUBJECT",rb.getString("adssp.admin.server_settings.sms_balance_alert_sub"));
                    map.put("MAIL_CONTENT",rb.getString("adssp.admin.server_settings.sms_balance_alert_body"));
                    Hashtable auditProps = new Hashtable();
                    try{
                        SendMailAPI.getInstance().sendMail(map,auditProps,ServerUtil.getMailServerSettings());
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    // The audit entry is added even when sendMail threw, using whatever sendMail
                    // put into auditProps.
                    AuditAPI.getInstance().addAuditLogs(auditProps);
                    logger.log(Level.INFO,"Send notification to admin");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
