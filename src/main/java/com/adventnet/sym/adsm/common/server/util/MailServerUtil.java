/*
 * Translates mail settings between the JSON form held by MailHandler and a flat Properties form
 * keyed by mailServerAttr, saves changes, and sends test mail through SendMailAPI.
 * setMailServerSettings calls getMailServerSettings to skip the save when nothing changed, then
 * converts back and persists. getModernMailSettings instead passes the stored JSON, with OAuth
 * tokens added when modern authentication is on, to pick a mail handler class. Every method
 * catches its own exceptions and returns a fallback value.
 */
package com.adventnet.sym.adsm.common.server.util;

import com.adventnet.sym.adsm.common.server.MSHandler;
import com.adventnet.sym.adsm.common.server.i18n.AdventNetResourceBundle;
import com.adventnet.sym.adsm.common.server.i18n.ResourceBundleMgr;
import com.adventnet.sym.adsm.common.server.mail.SendMailAPI;
import com.calvodex.ads.fw.common.proxy.ProxyHandler;
import com.calvodex.ads.fw.mail.MailHandler;
import com.calvodex.ads.fw.mail.MailInterface;
import com.calvodex.ads.fw.oauth.token.Token;
import com.calvodex.ads.fw.oauth.util.OAuthUtil;

import java.util.HashMap;
import java.util.Properties;

import javax.mail.Session;

import org.json.JSONObject;

public class MailServerUtil {

	/**
	 * I18N Resource bundle instance.
	 */
	private static AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle();
	
	public static String[] mailServerAttr = new String[]{"MAIL_SERVER","SMTP_PORT","FROM_ADDRESS","USER_NAME","PASSWORD","IS_AUTHENTICATION_REQUIRED","PLAIN_TEXT_MAIL", "USE_SECURE_CONN"};
	public static Session session = null;

	/**
	 * Gets the mail server properties
	 * 
	 * @return properties
	 */
	public static Properties getMailServerSettings() {
		Properties prop = new Properties();
		try {
			JSONObject mailSettings = MailHandler.getMailSettings();
			prop.put("MAIL_SERVER", mailSettings.optString("SERVER_NAME"));
			// SMTP_PORT is stored as a Long and defaults to 25 when PORT is absent or blank. A
			// non-numeric PORT throws, leaving only the keys set so far and no USE_SECURE_CONN.
			prop.put("SMTP_PORT", (mailSettings.has("PORT") && !mailSettings.optString("PORT").trim().equals("")) ? Long.parseLong(mailSettings.optString("PORT")): 25L);
			prop.put("FROM_ADDRESS", (mailSettings.has("FROM_MAIL_ID"))? mailSettings.optString("FROM_MAIL_ID") : "noreply@mail.example");
			prop.put("USER_NAME", mailSettings.optString("USER_NAME"));
			prop.put("PASSWORD", mailSettings.optString("PASSWORD"));
			// Authentication is inferred only from a non-empty user name. This value and
			// PLAIN_TEXT_MAIL are stored as Boolean objects; PLAIN_TEXT_MAIL is the inverse of
			// ENABLE_HTML_FORMAT.
			prop.put("IS_AUTHENTICATION_REQUIRED", (!mailSettings.optString("USER_NAME").equals(""))? true : false);
			prop.put("PLAIN_TEXT_MAIL", (mailSettings.has("ENABLE_HTML_FORMAT"))? !Boolean.valueOf(mailSettings.optString("ENABLE_HTML_FORMAT")) : false);
			
			String secureConnection = "none";
			String connectionSecurityId = mailSettings.optString("CONNECTION_SECURITY_ID");
			
			// With no server name configured, the connection is forced to security id 2 and port
			// 587, which overrides the port set earlier.
			if(!(mailSettings.has("SERVER_NAME")) || mailSettings.get("SERVER_NAME") == null || mailSettings.get("SERVER_NAME").toString().isEmpty()) {
				connectionSecurityId = "2";
				prop.put("SMTP_PORT", 587L);
			}
			
			// 1 maps to ssl and 2 to tls; a blank id or any other number leaves none.
			if(!connectionSecurityId.isEmpty()) {
				long securityId = Long.parseLong(connectionSecurityId);
				if(securityId == 1L) {
					secureConnection = "ssl";
				} else if(securityId == 2L) {
					secureConnection = "tls";
				}
			}
			
			prop.put("USE_SECURE_CONN", secureConnection);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return prop;
	}
	
	/**
	 * Return the configured modern mail settings. 
	 */
	public static Properties getModernMailSettings()
	{		
		Properties mailProps = new Properties();
		try
		{
			JSONObject mailSettings = null;
			
			// Returns empty Properties when mail is not configured or any step fails.
			if(MailHandler.isMailConfigured())
			{
				mailSettings = MailHandler.getMailSettings();
				
				if(mailSettings.optBoolean("IS_MODERN_SMTP_AUTH"))
				{
					// Tokens, proxy settings and PERSIST_TOKEN are added before the handler is
					// chosen, so both the handler and the MAIL_PROPERTIES entry see them.
					Token tokens = OAuthUtil.getTokenUsingCredentialId(mailSettings.getLong("AUTH_CREDENTIAL_ID"));
					mailSettings.put("TOKENS", new JSONObject(tokens));
					
					mailSettings.put("PROXY_SETTING", ProxyHandler.getProxySettings());
					
					mailSettings.put("PERSIST_TOKEN", false);
				}
				
				MailInterface mailHandler = MailHandler.getMailInterfaceFromSettings(mailSettings);
			
				String mailHandlerClassName = mailHandler.getClass().getName();
				
				mailProps.put("MAIL_HANDLER", mailHandlerClassName);
				mailProps.put("MAIL_PROPERTIES", mailSettings);
			}
			 

		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
		return mailProps;
	}

	/**
	 * Saves the mail server properties
	 * 
	 * @param prop
	 * @return boolean - success/failure
	 */
	public static boolean setMailServerSettings(Properties prop) {
		boolean updated = false;
		try {
			boolean toBeUpdate = true;
			Properties p = getMailServerSettings();
			// Properties.equals compares value objects, so a port given as the string "25" does
			// not equal the stored Long 25 and still triggers a save.
			if (prop.equals(p)) {
				toBeUpdate = false;
			}
			if (toBeUpdate) {
				JSONObject settings = new JSONObject(prop);
				JSONObject mailServerSettings = new JSONObject();
				mailServerSettings.put("SERVER_NAME", settings.optString("MAIL_SERVER"));
				// optString turns the Long and Boolean values back into text for the JSON form.
				mailServerSettings.put("PORT", settings.optString("SMTP_PORT"));
				mailServerSettings.put("USER_NAME", settings.optString("USER_NAME"));
				mailServerSettings.put("PASSWORD", settings.optString("PASSWORD"));
				mailServerSettings.put("FROM_MAIL_ID", settings.optString("FROM_ADDRESS"));
				
				String htmlFormat = "true";
				// Reverses the inversion done on read: PLAIN_TEXT_MAIL true stores
				// ENABLE_HTML_FORMAT false.
				if(Boolean.valueOf(settings.optString("PLAIN_TEXT_MAIL"))) {
					htmlFormat = "false";
				}
				mailServerSettings.put("ENABLE_HTML_FORMAT", htmlFormat);
				
				// Any USE_SECURE_CONN other than ssl or tls, including none, stores an empty id,
				// which reads back as none.
				String securityID = "";
				if(settings.optString("USE_SECURE_CONN").equals("ssl")) {
					securityID = "1";
				} else if(settings.optString("USE_SECURE_CONN").equals("tls")) {
					securityID = "2";
				}
				mailServerSettings.put("CONNECTION_SECURITY_ID", securityID);
				
				MailHandler.setMailSettings(mailServerSettings);
				MSHandler.synchronizeNow("Mail Settings Update Sync", false);
				// Set before the SendMailAPI refresh, so if that refresh fails, the failure is
				// printed but the method still returns true.
				updated = true;

				SendMailAPI.getInstance().updateMailServerSettings();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return updated;
	}

	/**
	 * Reports false when the configuration check throws.
	 */
	public static boolean mailServerConfig() {
		try {
			return MailHandler.isMailConfigured();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	public static String sendTestMail(Properties mailServerProperties)
			throws Exception {
		String status = "";
		try {
			String subject = rb.getString("adap.MailServerUtil.Test_Mail");
			String message = rb.getString("adap.MailServerUtil.Test_Mail");
			HashMap mailDetails = new HashMap();
			Properties prop = new Properties();
			mailDetails.put("message", message);
			mailDetails.put("subject", subject);
			// Only the connection keys listed in mailServerAttr go into the sender's settings, and
			// keys with null values are skipped.
			for (Object key : mailServerAttr) {
				if (mailServerProperties.get(key) != null) {
					prop.put(key, mailServerProperties.get(key));
				}
			}
			if (mailServerProperties.get("TO_ADDRESS") != null) {
				// Recipients are split on commas without trimming.
				mailDetails.put("toAddress",((String) mailServerProperties.getProperty("TO_ADDRESS"))
								.split(","));
			}
			// The static debug flag is on only around this send; it is cleared on both the success
			// and the failure path.
			SendMailAPI.debugFlag = true;
			SendMailAPI sendMailAPI = new SendMailAPI(prop);
			sendMailAPI.sendMail(mailDetails);
			SendMailAPI.debugFlag = false;
		} catch (Exception ex) {
			ex.printStackTrace();
			SendMailAPI.debugFlag = false;
			// Failures come back as text, using toString when the exception has no message, so
			// callers get an error string instead of an exception.
			if (ex.getMessage() == null) {
				status = ex.toString();
			} else {
				status = ex.getMessage();
			}
			return status;
		}

		return rb.getString("adap.common.text.status_msg.success");
	}


}
