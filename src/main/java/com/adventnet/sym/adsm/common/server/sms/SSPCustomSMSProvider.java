/*
 * Sends one SMS through a provider described by the ACCESS_PARAM JSON, using an HTTP request, an
 * email through an SMTP server, or a raw SMPP session over a socket. setSMSProperties must run
 * first, because sendSMS and every send path read providerProps and msgProps, and each path sends
 * only to the first entry of the NUMBERS array. No send path returns its outcome; each one records
 * it in the shared errorCode field, and getDeliveryStatus later turns "00000003" into the sent
 * message key and passes any other code through. The SMPP path builds bind, submit and unbind PDUs
 * in one growable byte buffer whose first four bytes always hold its current length, shares one
 * socket and stream pair across those calls, and numbers each PDU from the sequenceNumber counter.
 */
package com.adventnet.sym.adsm.common.server.sms;

import com.adventnet.sym.adsm.common.server.mail.SendMailAPI;
import com.adventnet.sym.adsm.common.server.util.ServerUtil;
import com.adventnet.sym.adsm.common.server.util.StrUtil;
import com.calvodex.ads.fw.ssl.ADSURLConnection;
import com.calvodex.adssp.server.util.ADSSPPersUtil;
import com.calvodex.adssp.server.util.StringUtil;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Properties;
import java.util.SimpleTimeZone;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

import java.util.Base64;

/**
 * The send methods overwrite instance fields such as errorCode, the socket and the request buffer,
 * so a send's result must be read from the same instance that performed it.
 */
public class SSPCustomSMSProvider implements SMSProvider
{

	/**
	 * Logs under SMSAction's logger name, not under this class's name.
	 */
	private static Logger logger = Logger.getLogger(SMSAction.class.getName());	
	private Properties providerProps = null;
	private Properties msgProps = null;
	/**
	 * Overwritten from errorCode by getDeliveryStatus; processBindOrSubmitResponse also stores an
	 * exception message here.
	 */
	private String deliveryStatus = null;
	/**
	 * Outcome of the last send. It holds "00000003" on success, and otherwise a message key, an
	 * SMPP command status in decimal, an HTTP error description, or raw text from a response or
	 * exception.
	 */
	private String errorCode = null;
	private String userName = null;
	private String password = null;
	private String apiId = null;
	private String successResponse  = null;
	
	/**
	 * Opened by connectAndBind and reused by submitMessage and unBind; unBind closes the socket.
	 */
	private Socket smppConnection;
	private DataInputStream in;
	private DataOutputStream out;
	/**
	 * The PDU being built. Each builder resets it to four bytes, and the append overloads grow it
	 * while keeping bytes 0-3 equal to requestlength.
	 */
	private byte[] bindOrSubmitBytes;
	/**
	 * Sequence number for the next PDU, incremented once per PDU, so on a fresh instance the bind
	 * uses 1, the submit 2 and the unbind 3.
	 */
	public  int sequenceNumber = 1;
	/**
	 * Number of bytes written into bindOrSubmitBytes so far, which is also the PDU length written
	 * into its first four bytes.
	 */
	private int requestlength;	
	
	/**
	 * SMPP addressing settings, overwritten from ACCESS_PARAM by sendSMPPSMS before each session.
	 */
	private String sourceAddr = "";
	private String customESMESysType ="";
	private int sourceAddrTon = 0;
	private int sourceAddrNpi = 0;
	private int destAddrTon = 0;
	private int destAddrNpi = 0;
	/**
	 * Socket read timeout in seconds; connectAndBind multiplies it by 1000.
	 */
	private int smppSupportedTime = 5;
	/**
	 * Written as the command id of the bind PDU; it defaults to 2 when ESME_BIND_TYPE is absent.
	 */
	private int esmeBindType = 2;
	/**
	 * data_coding byte values sent by submitMessage. GSM7 is chosen only when the
	 * SMS_SMPP_ENCODING_TYPE parameter equals GSM7, ignoring case.
	 */
	private static final int SMPP_UCS2_ENCODING = 8;
	private static final int SMPP_GSM7_ENCODING = 0;
	
	/**
	 * Stores both property sets by reference for the send methods. msgProps must hold MESSAGE and
	 * a String array under NUMBERS, and providerProps holds ACCESS_PARAM as JSON text.
	 */
	@Override
	public void setSMSProperties(Properties providerProps, Properties msgProps) {
		try
		{
			logger.log(Level.INFO,"SSPCustomSMSProvider : SetSMSProperties");
			this.providerProps = providerProps;
			this.msgProps = msgProps;
		}
		catch(Exception e)
		{
			e.printStackTrace();		
		}
	}

	/**
	 * Dispatches on CUSTOM_SMS_TYPE, ignoring case: HTTP and SMTP go to their own senders, and any
	 * other value, including a missing one, goes to the SMPP sender. A null or malformed
	 * ACCESS_PARAM throws from the JSONObject constructor and is only logged, which leaves
	 * errorCode unchanged.
	 */
	@Override
	public void sendSMS() {
		try
		{
			JSONObject accessParam = new JSONObject(providerProps.getProperty("ACCESS_PARAM"));
			String customSMSType = accessParam.optString("CUSTOM_SMS_TYPE",null);
			if("HTTP".equalsIgnoreCase(customSMSType)){			
				logger.log(Level.INFO,"SSPCustomSMSProvider SMS : Calling sendHTTPSMS");
				sendHTTPSMS(accessParam);
			}
			else if("SMTP".equalsIgnoreCase(customSMSType)){
				logger.log(Level.INFO,"SSPCustomSMSProvider SMS : Calling sendSMTPSMS");
				sendSMTPSMS(accessParam);
			}
			else {
				logger.log(Level.INFO,"SSPCustomSMSProvider SMS : Calling sendSMTPSMS");
				sendSMPPSMS(accessParam);
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
			logger.log(Level.INFO,"SSPCustomSMSProvider SMS : Exception while Send SMS using URL");
		}
	}

	/**
	 * Builds the request from CUSTOM_SMS_URL and the URL_PARAMETERS template, filling the %mobNo%,
	 * %uniqueId%, %currentTime%, %expiryTime% and %message% placeholders through getMacro. It then
	 * sends the request as GET or POST and classifies the response body with getStatusMessage
	 * against the configured success and failure strings.
	 */
	public void sendHTTPSMS(JSONObject accessParam)
	{
		OutputStreamWriter wr = null;
		BufferedReader rd = null;
		try
		{
			String urlForSMS = accessParam.optString("CUSTOM_SMS_URL", null);
			logger.log(Level.INFO, "SSPCustomSMSProvider SMS : CUSTOM SMS HTTP URL " + urlForSMS);

			boolean isPost = false;
			if ("POST".equalsIgnoreCase(accessParam.optString("CUSTOM_HTTP_METHOD"))) {
				isPost = true;
			}

			// After this block encodeMsg is either "false" or a charset name. An empty
			// ENCODE_MESSAGE means no encoding and "false" stays as it is; any other value is
			// replaced by the HTTP_SMS_ENCODING_TYPE parameter, or by UTF-8 when that parameter is
			// empty or null.
			boolean unicode = accessParam.optBoolean("MESSAGE_INTO_UNICODE");
			String encodeMsg = accessParam.optString("ENCODE_MESSAGE");
			if("".equals(encodeMsg)) {
				encodeMsg = "false";
			} else if (!"false".equals(encodeMsg)) {
				String encodingType = ADSSPPersUtil.getSyMParameter("HTTP_SMS_ENCODING_TYPE");
				encodeMsg = ("".equals(encodingType) || encodingType == null) ? "UTF-8" : encodingType;
			}

			String message = (String) msgProps.getProperty("MESSAGE");
			String[] numbers = (String[]) msgProps.get("NUMBERS");
			String successResp = accessParam.optString("SUCCESS_RESPONSE");
			String failureResp = accessParam.optString("FAILURE_RESPONSE");

			Hashtable prop = new Hashtable();
			// With MESSAGE_INTO_UNICODE set, the message goes through StrUtil.stringToHex and the
			// encoding setting is ignored. Otherwise the message is URL-encoded with the chosen
			// charset unless encodeMsg is "false".
			prop.put("message", (!unicode) ? (!"false".equalsIgnoreCase(encodeMsg) ? URLEncoder.encode(message,encodeMsg) : message) : StrUtil.stringToHex(message));
			prop.put("mobNo", StrUtil.getFormatedNumber(numbers[0],"HTTPCustomSMS"));
			// A fresh non-negative random number on each send, from 0 to Integer.MAX_VALUE - 1.
			prop.put("uniqueId", String.valueOf(new SecureRandom().nextInt(Integer.MAX_VALUE)));
			// Both timestamps are formatted in UTC with a literal Z, and expiryTime is the same
			// instant plus 30 minutes.
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
			df.setTimeZone(new SimpleTimeZone(0, "GMT"));
			Calendar cal = Calendar.getInstance();
			cal.setTimeZone(new SimpleTimeZone(0, "GMT"));
			String currentTime = df.format(cal.getTime());
		
			prop.put("currentTime", currentTime);
			cal.add(Calendar.MINUTE, 30);
			String expiryTime = df.format(cal.getTime());
			prop.put("expiryTime", expiryTime);

			// The template with every placeholder filled. A null URL_PARAMETERS makes getMacro
			// throw, and the outer catch turns that into message_failed.
			String data = getMacro(accessParam.optString("URL_PARAMETERS", null), prop);

			HttpURLConnection conn = null;

			// For POST the filled template becomes the request body, written later. When the
			// SEND_PARAMS_IN_URL_FOR_POST parameter is "true", it is also appended to the URL
			// after a question mark.
			if (isPost) {
				logger.log(Level.INFO, "SSPCustomSMSProvider SMS : Calling Post Method");
				Boolean sendParamsinUrlForPost = Boolean.valueOf(ADSSPPersUtil.getSyMParameter("SEND_PARAMS_IN_URL_FOR_POST"));
				URL url = sendParamsinUrlForPost ? new URL(urlForSMS + "?" + data) : new URL(urlForSMS);
				logger.log(Level.INFO, "SSPCustomSMSProvider SMS : Sending Params in URL for POST :" + sendParamsinUrlForPost);
				conn = ADSURLConnection.openADSURLGetConnection(url);
				conn.setDoOutput(true);
				conn.setDoInput(true);
				conn.setUseCaches(false);

			} else {
				// For GET with encoding on, the raw template replaces the filled data so that the
				// URI constructor quotes its characters first; the already encoded message and
				// number are substituted afterwards.
				data = (!"false".equalsIgnoreCase(encodeMsg)) ? accessParam.optString("URL_PARAMETERS", null) : data;
				logger.log(Level.INFO, "SSPCustomSMSProvider SMS : Calling Get Method");
				// The URL is split at its first colon into a scheme and a scheme-specific part so
				// that java.net.URI quotes illegal characters. For a URL starting with https:, the
				// scheme is https and the rest keeps its leading //. A URL with no colon makes
				// substring throw.
				java.net.URI uri = new java.net.URI(urlForSMS.substring(0, urlForSMS.indexOf(':')), urlForSMS.substring(urlForSMS.indexOf(':') + 1, urlForSMS.length()) + "?" + data, null);
				URL url;
				if (!"false".equalsIgnoreCase(encodeMsg)) {
					// Quoting turned each % of the template into %25, so only the %message% and
					// %mobNo% placeholders are restored, case-insensitively, before getMacro fills
					// them.
					urlForSMS = uri.toString().replaceAll("(?i)%25message%25","%message%").replaceAll("(?i)%25mobNo%25","%mobNo%");
					urlForSMS = getMacro(urlForSMS, prop);
					url = new URL(urlForSMS);
				} else {
					url = uri.toURL();
				}
				conn = ADSURLConnection.openADSURLGetConnection(url);
				conn.setRequestMethod("GET");
			}

			// REQUEST_HEADERS holds one Key:Value pair per line, and its placeholders are filled
			// like the URL template.
			String reqHeaderValues = accessParam.optString("REQUEST_HEADERS");

			reqHeaderValues = getMacro(reqHeaderValues, prop);
			
			logger.log(Level.FINE, "SSPCustomSMSProvider SMS : reqHeaderValues length: " + reqHeaderValues.length());

			for (String reqHeaderValue : reqHeaderValues.split("\n")) {

				reqHeaderValue = reqHeaderValue.trim();

				// A line is used only if its first colon is neither the first nor the last
				// character. For "Content-Type: text/plain" the key is "Content-Type" and the
				// value keeps its leading space, " text/plain".
				if (reqHeaderValue.indexOf(':') > 0 && reqHeaderValue.indexOf(':') < (reqHeaderValue.length() - 1)) {

					String headerKey = reqHeaderValue.substring(0, reqHeaderValue.indexOf(':'));
					String headerValue = reqHeaderValue.substring(reqHeaderValue.indexOf(':') + 1);

					conn.setRequestProperty(headerKey, headerValue);

					logger.log(Level.FINE, "SSPCustomSMSProvider SMS : Valid Header " + headerKey);
				}
			}

			// Proxy host and port are set as JVM system properties for both http and https. A
			// Basic Proxy-Authorization header is added only when USER_NAME is non-empty.
			if(providerProps.get("PROXY_SETTINGS") != null)
			{
				Properties proxySettings = (Properties) providerProps.get("PROXY_SETTINGS");
				System.setProperty("http.proxyHost", proxySettings.getProperty("SERVER_NAME"));
				System.setProperty("http.proxyPort", proxySettings.getProperty("PORT"));
				System.setProperty("https.proxyHost", proxySettings.getProperty("SERVER_NAME"));
				System.setProperty("https.proxyPort", proxySettings.getProperty("PORT"));
				Base64.Encoder encoder = Base64.getEncoder();
				String proxyUserName = (String)proxySettings.getProperty("USER_NAME");
				if ((proxyUserName != null) && !proxyUserName.equals(""))
				{
					String unameAndPwd = proxyUserName + ":" + proxySettings.getProperty("PASSWORD");
					String encodedUserPwd = encoder.encodeToString(unameAndPwd.getBytes());
					conn.setRequestProperty("Proxy-Authorization", "Basic " + encodedUserPwd);
				}
			}
			String resultMsg  = null;
			// Starts at 404 so that, if the request throws before getResponseCode returns, the
			// error lookup below uses 404.
			int responseCode =  404;
			// Provider name passed to SMSErrorHandler when mapping an HTTP status code to a
			// description.
			String type = SMSErrorHandler.getProviderName("Custom", accessParam.optString("CUSTOM_SMS_TYPE", null));
			try
			{
				if (isPost) {
					wr = new OutputStreamWriter(conn.getOutputStream());
					wr.write(data);
					wr.flush();
				}
				responseCode = conn.getResponseCode();
				logger.log(Level.INFO,"SSPCustomSMSProvider SMS : The Response Code  after Sending the SMS : "+ responseCode);
				InputStream isr ; 
				// A 2xx status reads the normal stream and any other status reads the error
				// stream; the lines are joined without separators.
				isr = (responseCode >=200 && responseCode <300)?conn.getInputStream():conn.getErrorStream();
		
				rd = new BufferedReader(new InputStreamReader(isr));
				String line;
				StringBuilder result = new StringBuilder("");
				while ((line = rd.readLine()) != null) {
					result.append(line);
				}
			
				String response =  result.toString();
				logger.log(Level.INFO,"SSPCustomSMSProvider SMS : The Response after Sending the SMS : "+ response);
				// For a 2xx status the outcome is SUCCESS unless only the failure string matches.
				// For any other status the outcome is the body itself, replaced by the
				// SMSErrorHandler description for the status code when one exists and the success
				// string did not match.
				if (responseCode >= 200 && responseCode < 300) {

					resultMsg = getStatusMessage(response, successResp, failureResp, "SUCCESS");

				} else {
					resultMsg = getStatusMessage(response, successResp, failureResp, "FAILURE");
					if (!"SUCCESS".equalsIgnoreCase(resultMsg)) {
						if (SMSErrorHandler.getDescriptionFromErrorCode(String.valueOf(responseCode), type) != null) {
							resultMsg = SMSErrorHandler.getDescriptionFromErrorCode(String.valueOf(responseCode), type);
						}
					}
				}
			logger.log(Level.INFO,"SSPCustomSMSProvider SMS : Customized message : "+resultMsg);
		
			}
			catch(Exception e)
			{
				logger.log(Level.INFO,"SSPCustomSMSProvider SMS : Exception while send SMS using HTTP is : "+e);
				e.printStackTrace();
				// Connection failures, unknown hosts, known status codes and untrusted
				// certificates map to message keys, while other exceptions keep their message
				// text. The return skips the success check below.
				if(e instanceof ConnectException){
					errorCode = "adssp.admin.server_settings.http_bloked_by_firewall";
				}
				else if(e instanceof UnknownHostException){
					errorCode = "adssp.sms_gateway.custom.unknown_host";
				}
				else if(SMSErrorHandler.getDescriptionFromErrorCode(String.valueOf(responseCode), type)!=null){
					errorCode = SMSErrorHandler.getDescriptionFromErrorCode(String.valueOf(responseCode), type);
				}
				else
				{
					errorCode = e.getMessage();
					if(errorCode != null && errorCode.indexOf("sun.security.validator.ValidatorException: PKIX path building failed: sun.security.provider.certpath.SunCertPathBuilderException:") > -1)
					{
						errorCode = "adssp.admin.server_settings.not_trusted_sms_server_cert";
					}
				}
				return;
			}

			// A result longer than 150 characters is cut to its first 147 characters plus "...",
			// so 200 characters become 150, and is then HTML-escaped before being stored as
			// errorCode.
			if (resultMsg != null && "SUCCESS".equalsIgnoreCase(resultMsg)) {
				errorCode = "00000003";
			}
			else
			{
				errorCode = StrUtil.htmlEscape((resultMsg.length() > 150) ? resultMsg.substring(0, 147) + "..." : resultMsg);
				logger.log(Level.INFO,"SSPCustomSMSProvider SMS : ErrorCode in Sending SMS is " + errorCode);
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
			logger.log(Level.INFO,"SSPCustomSMSProvider SMS : Exception while Send SMS using URL");
			errorCode = "adssp.common.custom.message_failed";			
		}
		finally
		{
			if (wr != null) {
				try {
					wr.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if(rd!=null) {
				try{
					rd.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Sends the SMS as an email whose subject, body and recipient come from the CUSTOM_MAIL_*
	 * templates with %message% and %mobNo% filled. A response containing the mail_sent_success key
	 * counts as success.
	 */
	public void sendSMTPSMS( JSONObject accessParam)
	{
		try
		{
			String resultMsg = "adssp.reset_unlock.accounts.status_msg_unable_send_code";
			String smsSmtpServerName = accessParam.optString("CUSTOM_MAIL_SERVER");
			String smsSmtpPortNumber = accessParam.optString("CUSTOM_MAIL_PORT");
			Boolean useMailSettings = false;

			// If either the custom server name or the port is empty, the general mail server
			// settings are used instead and the custom credentials are ignored.
			if (smsSmtpServerName.equals("") || smsSmtpPortNumber.equals("")) {
				useMailSettings = true;
			}
			Properties mailServerProps;
			if (useMailSettings) {
				mailServerProps = ServerUtil.getMailServerSettings();
			}
			else {
				mailServerProps = new Properties();
				String smsSmtpUserName = accessParam.optString("CUSTOM_MAIL_USERNAME");// NO i18N
				String smsSmtpPassword = accessParam.optString("CUSTOM_MAIL_PASSWORD");// NO i18N
				String smsSmtpSecurityType = accessParam.optString("CUSTOM_SECURE_CONNECTION");// NO i18N
				mailServerProps.put("MAIL_SERVER", smsSmtpServerName);// NO i18N
				mailServerProps.put("SMTP_PORT", smsSmtpPortNumber);// NO i18N
				mailServerProps.put("MAIL_SERVER_USER", smsSmtpUserName);// NO i18N
				mailServerProps.put("MAIL_SERVER_PWD", smsSmtpPassword);// NO i18N
				mailServerProps.put("USE_SECURE_CONNECTION", smsSmtpSecurityType);// NO i18N
			}

			// With no mail server name nothing is sent, and resultMsg keeps the unable-to-send
			// key, which becomes errorCode below.
			String propServerName = mailServerProps.getProperty("MAIL_SERVER");// No i18N
			if (propServerName == null || propServerName.equals(""))
			{
				/**
				 * Do Nothing When Mail Server Settings Are Empty
				 */
			}
			else
			{
				String customMailFrom = accessParam.optString("CUSTOM_MAIL_FROM", null);
				String customMailTo = accessParam.optString("CUSTOM_MAIL_TO", null);
				String customMailSubject = accessParam.optString("CUSTOM_MAIL_SUBJECT");
				String customMailContent = accessParam.optString("CUSTOM_MAIL_CONTENT", null);
				String[] numbers = (String[]) msgProps.get("NUMBERS");
				// Here the message is HTML-unescaped, which the HTTP path does not do. Only
				// %message% and %mobNo% get values, so any other placeholder in the templates
				// becomes an empty string.
				String message = StringUtil.htmlUnescape(msgProps.getProperty("MESSAGE"));

				Hashtable prop = new Hashtable();
				prop.put("message", message);
				prop.put("mobNo", StrUtil.getFormatedNumber(numbers[0],"SMTPCustomSMS"));

				mailServerProps.put("FROM_ADDRESS", customMailFrom);

				HashMap map = new HashMap();
				map.put("MAIL_SUBJECT", getMacro(customMailSubject, prop));
				map.put("MAIL_CONTENT", getMacro(customMailContent, prop));
				// CUSTOM_MAIL_TO is a single address template, so exactly one recipient is passed.
				// A null CUSTOM_MAIL_CONTENT or CUSTOM_MAIL_TO makes getMacro throw, which ends in
				// the outer catch.
				map.put("MAIL_IDS", new String[] { getMacro(customMailTo, prop) });
				map.put("IS_SMS", true);
				logger.log(Level.INFO, "SSPCustomSMSProvider SMS : Sending message to " + getMacro(customMailTo, prop));
				try {
					JSONObject responseJSON = SendMailAPI.getSMSSMTPInstance().sendMailAndReturnJson(map, new Hashtable(),mailServerProps);
					resultMsg = responseJSON.optString("responseMsg",null);
					logger.log(Level.INFO,"SSPCustomSMSProvider SMS : The Response after Sending the SMS : "+ resultMsg);
				} catch (Exception e) {
					logger.log(Level.INFO,"SSPCustomSMSProvider SMS : Exception while send SMS using SMTP is : "+e);
					e.printStackTrace();
					// A send failure stores the exception's text and returns before the success
					// check.
					errorCode = e.toString();
					return;
				}
			}

			if(resultMsg != null && (resultMsg.indexOf("adssp.common.text.mail_sent_success")) != -1)
			{
				errorCode = "00000003";
			}
			else
			{
				errorCode = resultMsg;
				logger.log(Level.INFO,"SSPCustomSMSProvider SMS : ErrorCode in Sending SMS is " + errorCode);
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
			logger.log(Level.INFO,"SSPCustomSMSProvider SMS : Exception while Send SMS using SMTP");
			errorCode = "adssp.common.custom.message_failed";			
		}
	}

	/**
	 * Loads the SMPP settings into fields, then binds, submits one message and unbinds over a
	 * single socket. A null system id or message id marks failure; after a failed bind, errorCode
	 * keeps any status or error recorded while reading the reply, or otherwise gets the
	 * bind-failed key.
	 */
	public void sendSMPPSMS(JSONObject accessParam)
	{
	
		OutputStreamWriter wr = null;
		BufferedReader rd = null;
		
		try
		{
			userName = accessParam.optString("SMPP_USER_NAME",null);
			password = accessParam.optString("SMPP_PASSWORD",null);
			apiId = (String) providerProps.getProperty("API_ID"); 
			int smppPort = accessParam.optInt("SMPP_PORT_NUMBER"); 
			String smppHost = accessParam.optString("SMPP_SERVER_NAME",null); 
			sourceAddr = accessParam.optString("SMPP_SOURCE_ADDRESS"); 
			// Defaults apply only when a key is absent: system type cp, a timeout of 5 seconds and
			// bind command id 2, while the TON and NPI values default to 0.
			customESMESysType = accessParam.optString("ESME_SYSTEM_TYPE","cp"); 
			smppSupportedTime = accessParam.optInt("SMPP_TIME_OUT",5); 
			esmeBindType = accessParam.optInt("ESME_BIND_TYPE",2); 
			sourceAddrTon = accessParam.optInt("SOURCE_ADDRESS_TON"); 
			sourceAddrNpi = accessParam.optInt("SOURCE_ADDRESS_NPI");
			destAddrTon = accessParam.optInt("DESTINATION_ADDRESS_TON"); 
			destAddrNpi = accessParam.optInt("DESTINATION_ADDRESS_NPI");
			
			String numbers[] = (String[]) msgProps.get("NUMBERS"); 
			String number = StrUtil.getFormatedNumber(numbers[0],"SMPPCustomSMS");
			String message = msgProps.getProperty("MESSAGE");
			
			try
			{
				String sysId = connectAndBind(smppHost, smppPort);
				if(sysId != null)
				{
					String msgEncodingType = ADSSPPersUtil.getSyMParameter("SMS_SMPP_ENCODING_TYPE");
					// Any parameter value other than GSM7 (ignoring case), including null, selects
					// UCS2.
					msgEncodingType = msgEncodingType != null && "GSM7".equalsIgnoreCase(msgEncodingType) ? "GSM7" : "UCS2"; 
					byte[] encodedMsgBytes = encodeMessage(message, msgEncodingType);
					// The data coding byte follows the configured type, 0 for GSM7 and 8 for UCS2.
					String messageId = submitMessage(number,encodedMsgBytes,"GSM7".equals(msgEncodingType) ? SMPP_GSM7_ENCODING : SMPP_UCS2_ENCODING);

					if(messageId != null)
					{
						errorCode = "00000003";
					}
					else
					{
						errorCode = "adssp.common.custom.message_failed_smpp_submit_failed";
						logger.log(Level.INFO,"SSPCustomSMSProvider  SMS : ErrorCode in Sending SMS is " + errorCode);
					}
					// The unbind runs only after a successful bind, whether or not the submit
					// succeeded, and it also closes the socket.
					unBind();
				}
				else
				{
					// processBindOrSubmitResponse may already have stored the server's non-zero
					// command status or a read error key here; the generic key is used only when
					// errorCode is still null.
					if(errorCode == null)
					{
						errorCode = "adssp.common.custom.message_failed_smpp_bind_failed";
					}
					logger.log(Level.INFO,"SSPCustomSMSProvider  SMS : ErrorCode in Sending SMS is " + errorCode);
				}
			}
			catch(Exception e)
			{
				logger.log(Level.INFO,"SSPCustomSMSProvider  SMS : Exception while send SMS using SMPP is : "+e);
				e.printStackTrace();
				// Exceptions from connectAndBind carry message keys for an unknown host or a
				// refused connection, and those keys become errorCode directly.
				errorCode = e.getMessage();
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
			logger.log(Level.INFO,"SSPCustomSMSProvider  SMS : Exception while Send SMS using SMPP");
			errorCode = "adssp.common.custom.message_failed";			
		}
		finally
		{
			if (wr != null) {
				try {
					wr.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if(rd!=null) {
				try{
					rd.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	
	}

	/**
	 * Sends a 16-byte, header-only PDU with command id 0x6 and the next sequence number, does not
	 * read a reply, and closes the socket in every case. Any failure to write or close is only
	 * logged.
	 */
	public void unBind()
	{
		try
		{
			// Each PDU starts as a four-byte length slot with requestlength 4, and the three
			// appended ints bring it to 16 bytes.
			bindOrSubmitBytes = new byte[ 4 ];
			requestlength = 4;
			assignLength(requestlength);

			append(0x6);
			append(0);
			append(sequenceNumber);
			sequenceNumber ++;

			logger.log(Level.INFO,"SSPCustomSMSProvider  SMS : UnBinding Connection Starts");
			out.write(bindOrSubmitBytes);
			out.flush();
		}
		catch(Exception e)
		{
			logger.log(Level.INFO,"SSPCustomSMSProvider  SMS : Error in un binding SMPP connection");
		}
		finally
		{
			try
			{
				smppConnection.close();
			}
			catch(Exception e)
			{
				logger.log(Level.INFO,"SSPCustomSMSProvider  SMS : Error in closing socket  connection");
			}
		}
	}	
	
	
	/**
	 * Reads one PDU from the socket: a 16-byte header holding the length, command id, status and
	 * sequence number, followed by the body. With status 0 it returns the first null-terminated
	 * string of the body. On any error it returns null after storing the exception message in
	 * errorCode and deliveryStatus, so a non-zero status such as 13 leaves "13" in errorCode.
	 */
	public String processBindOrSubmitResponse()
	{
		String sysOrMsgId = null;
		byte[] b = null;
		try
		{
			int reponseLength = in.readInt();
			// The length includes the header, so it must be at least 16, and lengths above 10240,
			// the size of the input buffer, are rejected.
			if(reponseLength < 16 || reponseLength > 10240)
			{
				throw new Exception("adssp.common.custom.message_failed_smpp_invalid_response");
			}
			int responseCommandId = in.readInt();
			int responseCommandStatus = in.readInt();
			int responseSequenceNumber = in.readInt();
			logger.log(Level.INFO,"SSPCustomSMSProvider  SMS : reponseLength = "+reponseLength + " responseCommandId = "+ responseCommandId + " responseCommandStatus = "+responseCommandStatus + " responseSequenceNumber = "+responseSequenceNumber);

			b = new byte[reponseLength];

			// The header is copied back into b so that the body lands at offset 16, which is where
			// readCString starts.
			System.arraycopy(intToBytes(reponseLength), 0, b, 0, 4);
			System.arraycopy(intToBytes(responseCommandId), 0, b, 4, 4);
			System.arraycopy(intToBytes(responseCommandStatus), 0, b, 8, 4);
			System.arraycopy(intToBytes(responseSequenceNumber), 0, b, 12, 4);

			int unReadedLen = reponseLength - 16;
			int totalReaded = -1;

			synchronized(in)
			{
				// The body is read with at most two read calls. If bytes are still unread after
				// the second call, totalReaded differs from unReadedLen and the read fails. A
				// zero-length body reads 0 bytes and passes.
				int len = in.read(b, 16, unReadedLen);
				if(len != -1 && unReadedLen != len)
				{
					int j = in.read(b, (16+len), unReadedLen-len);
					if(j == -1)
					{
						totalReaded = len;
					}
					else
					{
						totalReaded = len+j;
					}
				}
				else
				{
					totalReaded = len;
				}
			}
			if(totalReaded != unReadedLen)
			{
				throw new Exception("adssp.common.custom.message_failed_smpp_cant_read_response");
			}
			// Only a successful response with a body is parsed. A successful response that is
			// empty, or whose body starts with a zero byte, gets the placeholder text instead, so
			// a success never returns null.
			if((reponseLength > 16) && (responseCommandStatus == 0))
			{
				sysOrMsgId = readCString(b);
			}
			if((responseCommandStatus == 0) && (sysOrMsgId == null))
			{
				logger.log(Level.INFO,"SSPCustomSMSProvider  SMS : responseCommandStatus is success but some SMPP Server sends Empty SystemID");
				sysOrMsgId = "Empty SystemID " ;
			}
			if(responseCommandStatus != 0)
			{
				// The ConnectException is caught just below, so callers see only the null return
				// and the status text in errorCode.
				throw new ConnectException(String.valueOf(responseCommandStatus));
			}
		}
		catch(Exception e)
		{
			logger.log(Level.INFO,"SSPCustomSMSProvider  SMS : Exception while send SMS using HTTP is : "+e);
			e.printStackTrace();
			deliveryStatus = e.getMessage();
			errorCode = e.getMessage();
		}
		return sysOrMsgId;

	}

	
	/**
	 * Opens the socket and streams, writes a bind PDU, and returns the system id from the reply,
	 * or null when reading the reply fails. Errors for an unknown host or a refused connection are
	 * rethrown as an Exception whose message is a message key; other exceptions are logged and
	 * give null.
	 */
	public String connectAndBind(String smppHost, int smppPort)throws Exception
	{
		String sysId = null;
		try
		{
			logger.log(Level.INFO,"SSPCustomSMSProvider  SMS : Connecting SMPP Socket Connection ");
			smppConnection = new Socket(smppHost, smppPort);
			logger.log(Level.INFO,"SSPCustomSMSProvider  SMS : SMPP Connection Established for " +smppSupportedTime + " seconds");
			in = new DataInputStream(new java.io.BufferedInputStream(smppConnection.getInputStream(), 10240));
			out = new DataOutputStream(smppConnection.getOutputStream());
			// The timeout is set before the first read, so each read of the reply waits at most
			// smppSupportedTime seconds, which is 5000 ms for the default of 5.
			smppConnection.setSoTimeout(smppSupportedTime * 1000);
			bindOrSubmitBytes = new byte[ 4 ];
			requestlength = 4;
			assignLength(requestlength);

			
			// The header holds the bind command id from esmeBindType, a status of 0 and the
			// sequence number.
			append(esmeBindType);
			append(0);
			append(sequenceNumber);
			sequenceNumber ++;
			
			// The body holds the user name, password and system type as null-terminated strings (a
			// null value writes only the terminator), then the byte 0x34, the destination TON and
			// NPI values, and one zero byte.
			append(userName);
			append(password);
			append(customESMESysType);
			append((byte)0x34);
			append((byte)destAddrTon);
			append((byte)destAddrNpi);
			append((byte)0);

			logger.log(Level.INFO,"SSPCustomSMSProvider  SMS : Going to Bind ");
			out.write(bindOrSubmitBytes);
			out.flush();

			logger.log(Level.INFO,"SSPCustomSMSProvider  SMS : Successfully Bind is submitted, Reading resonse ");
			sysId = processBindOrSubmitResponse();
			logger.log(Level.INFO,"SSPCustomSMSProvider  SMS : Finished Response, SystemId = "+sysId);
		}
		catch (UnknownHostException ex) 
		{
			throw new Exception("adssp.common.custom.message_failed_unknown_smpp_host");
		}
		catch (ConnectException ex) 
		{
			throw new Exception("adssp.common.custom.message_failed_cannot_connect_smpp");
		}
		catch(Exception e)
		{			
			logger.log(Level.INFO,"SSPCustomSMSProvider  SMS : Exception while Submitting Bind and Getting response: "+e);
			e.printStackTrace();
		}
		return sysId;
	}
	
	/**
	 * Writes one submit PDU with command id 4 for the given number and encoded text, then returns
	 * the message id from the reply, or null on any failure.
	 */
	public String submitMessage(String number, byte[] message, int encodingType)
	{
		String messageId = null;
		try
		{
			bindOrSubmitBytes = new byte[ 4 ];
			requestlength = 4;
			assignLength(requestlength);
			
			append(4);
			append(0);
			append(sequenceNumber);
			sequenceNumber ++;
			
			// Empty and null strings each write a single zero byte, as does the explicit zero
			// byte, so service type, schedule delivery time and validity period are sent as empty
			// C strings.
			append("");// Service Type
			
			append( (byte) sourceAddrTon);  // Source Add TON
			append( (byte) sourceAddrNpi);  // Source Add Npi
			append(sourceAddr);
			append((byte) destAddrTon);  // Destnation Add Ton
			append((byte) destAddrNpi);  // Destination NPI
			append(""+number+"");//Destination Address (NUMBER)
			append( (byte) 0);  //  esmclass
			append( (byte) 0);  // protocol id
			append( (byte) 3);  // priority flag
			append( (byte) 0);  // schedule delivery time (String)
			append( (String) null);  // Vallidity period
			append( (byte) 0);  // registed delivery (0)
			append( (byte) 0);  // replace if present flag
			append( (byte) encodingType);  // data coding (0 for GSM7, 8 for UCS2)

			append( (byte) 0);  // default message id
			
			int messageByteLen = message.length;
			// Up to 254 bytes go in the short message field, preceded by a one-byte length. Longer
			// text sets that length to 0 and adds a TLV after the fixed fields: tag 0x424, a
			// two-byte length, then the bytes. For 300 bytes of UCS2 text (150 characters), the
			// length bytes are 0x01 0x2C.
			if(messageByteLen <= 254)
			{
				append( (byte) messageByteLen);  // messsage length  (SM Length)
				append(message);   // message
			}
			else // will send in the message_payload TLV
			{
				append( (byte) 0);  // messsage length  (SM Length) , sending 0
				append(shortToBytes((short)0x424)); // tag 0x424  [2 bytes]
				append(shortToBytes((short)messageByteLen));  // Value [2 bytes]  or param len
				append(message); // message
			}

			logger.log(Level.INFO,"SSPCustomSMSProvider  SMS : Going to Submit Message ");
			out.write(bindOrSubmitBytes);
			out.flush();

			logger.log(Level.INFO,"SSPCustomSMSProvider  SMS : Message is submitted,Reading response");
			messageId = processBindOrSubmitResponse();
			logger.log(Level.INFO,"SSPCustomSMSProvider  SMS : Finished response, MessageId = "+messageId);
		}
		catch(Exception e)
		{
			logger.log(Level.INFO,"SSPCustomSMSProvider  SMS : Exception while Submitting MSG and Gettting response : "+e);
			e.printStackTrace();
		}
		return messageId;
	}

	/**
	 * Scans from offset 16, just past the header, to the first zero byte and decodes the bytes in
	 * between with the platform default charset. A zero byte right at offset 16 gives null, and a
	 * body of "abc" followed by 0 gives "abc".
	 */
	public String readCString(byte[] bytes)
	{
		int i;
		for (i = 16; bytes[i] != 0; i++) { }

		int length = i - 16;
		if(length == 0)
		{
			return null;
		}
		String val = new String(bytes, 16, length);
		return val;
	}
	/**
	 * Writes the value big-endian into bytes 0-3 of the request buffer, which must already hold at
	 * least four bytes.
	 */
	public void assignLength(int value)
	{
		byte[] intBytes = intToBytes(value);
		System.arraycopy(intBytes, 0, bindOrSubmitBytes, 0, 4);
	}
	/**
	 * Big-endian two bytes; 0x424 becomes 0x04, 0x24.
	 */
	public byte[] shortToBytes(short value)
	{
		byte[] shortBytes = new byte[2];
		shortBytes[1] = (byte)(value & 0xFF);
		shortBytes[0] = (byte)((value >> 8) & 0xFF);
		return shortBytes;
	}
	/**
	 * Big-endian four bytes; 300 becomes 0, 0, 1, 44.
	 */
	public byte[] intToBytes(int value)
	{
		byte[] intBytes = new byte[4];
		intBytes[0] = (byte)((value >> 24) & 0xFF);
		intBytes[1] = (byte)((value >> 16) & 0xFF);
		intBytes[2] = (byte)((value >> 8) & 0xFF);
		intBytes[3] = (byte)(value & 0xFF);
		return intBytes;
	}
	public int append(int intValue)
	{
		return append(intToBytes(intValue));
	}
	/**
	 * Grows the buffer to exactly the new length when needed, copies the bytes after the current
	 * end, and rewrites the length prefix, so the buffer always holds a complete PDU with a
	 * correct length. Starting from 16 bytes, appending "abc" gives 19 and its terminator gives
	 * 20.
	 */
	public int append(byte[] b, int offset, int length)
	{
		int oldLength = requestlength;
		requestlength = requestlength + length;
		int newCapacity = requestlength > bindOrSubmitBytes.length ? requestlength :  bindOrSubmitBytes.length;
		if (newCapacity > bindOrSubmitBytes.length)
		{
			byte[] newBuf = new byte[newCapacity];
			System.arraycopy(bindOrSubmitBytes, 0, newBuf, 0, bindOrSubmitBytes.length);
			bindOrSubmitBytes = newBuf;
		}
		System.arraycopy(b, offset, bindOrSubmitBytes, oldLength, length);
		assignLength(requestlength);
		return requestlength;
	}
	public int append(byte[] bytes)
	{
		return append(bytes, 0, bytes.length);
	}
	public int append(byte b)
	{
		return append(new byte[] {b});
	}
	/**
	 * A null string writes nothing but still gets the terminator when one is requested. Characters
	 * are converted with the platform default charset.
	 */
	public int append(String string, boolean nullTerminated)
	{
		if (string != null)
		{
			append(string.getBytes());
		}
		if (nullTerminated)
		{
			append((byte) 0);
		}
		return requestlength;
	}
	public int append(String string)
	{
		return append(string, true);
	}
	
	
	
	/**
	 * Derives the status from errorCode on each call: "00000003" becomes the sent message key,
	 * null becomes the generic failure key, and any other value is returned as it is.
	 */
	@Override
	public String getDeliveryStatus()
	{
		if("00000003".equals(errorCode)) {
			deliveryStatus = "adssp.common.text.smssent";
		} else {
			deliveryStatus = (errorCode != null) ? errorCode : "adssp.common.custom.message_failed";
		}
		return deliveryStatus;
	}
	
	/**
	 * Returns true whatever the outcome; the actual result is reported through getDeliveryStatus.
	 */
	@Override
	public Boolean isMsgSent()
	{
		return Boolean.valueOf(true);
	}
	
	/**
	 * Checks the body for the success string first and then the failure string, skipping either
	 * one when it is empty. A success match gives SUCCESS, a failure match gives the body, and
	 * with no match the default decides: SUCCESS stays SUCCESS and anything else gives the body.
	 * For the body "OK 123" and success string "OK" the result is SUCCESS.
	 */
	public String getStatusMessage(String statusMessage, String successResp, String failureResp, String defaultResponse) {
		
		String status = null;
		
		try {
			if (!"".equals(successResp) &&(statusMessage.indexOf(successResp) != -1))
			{
				status = "SUCCESS";
			}
			else if (!"".equals(failureResp) &&(statusMessage.indexOf(failureResp) != -1))
			{
				status = statusMessage;
			}
			else if ("SUCCESS".equalsIgnoreCase(defaultResponse))
			{
				status = defaultResponse;
				logger.log(Level.INFO,"SSPCustomSMSProvider SMS : Response received "+statusMessage);
			}
			else
			{
				status = statusMessage;
				logger.log(Level.INFO,"SSPCustomSMSProvider SMS : SMS is Failed because of :  "+statusMessage);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	
	   return status;
	}

	/**
	 * Replaces each of the five placeholders, first in exact case and then case-insensitively,
	 * with its value from prop passed through StrUtil.escapeSplChars, or with an empty string when
	 * prop lacks it. The placeholders are used as regular expressions, which works because they
	 * contain only letters and percent signs. A null template throws NullPointerException.
	 */
	private String getMacro(String message, Hashtable prop){
		String macros[] = {"mobNo","uniqueId","currentTime","expiryTime","message"};
		
		for(String macro : macros) {
			String key = "%"+macro+"%";
			String value =(prop.containsKey(macro) ? (String) prop.get(macro) : "" );
			message = message.replaceAll(key,StrUtil.escapeSplChars(value));
		
			String keyInSensitive = "(?i)"+key;
			message = message.replaceAll(keyInSensitive, StrUtil.escapeSplChars(value));
		}

		return message;
	} 

	/**
	 * Maps single-character strings to one-byte codes. The static block below fills it once from
	 * GSM_CHARACTERS, and encodeMessage looks up each character here.
	 */
	protected static HashMap<String, Byte> defaultEncodeMap = new HashMap<String, Byte>();

	/**
	 * Pairs of a character and its byte value, with one entry for each byte value from 0 to 127.
	 */
	private static final Object[][] GSM_CHARACTERS = new Object[][] { 
		{ "@", new Byte((byte)0) }, { "\u00a3", new Byte((byte)1) }, // Pound symbol
		{ "$", new Byte((byte)2) }, { "\u00a5", new Byte((byte)3) }, // Yen symbol
		{ "\u00e8", new Byte((byte)4) }, // Small e with grave accent
		{ "\u00e9", new Byte((byte)5) }, // Small e with acute accent
		{ "\u00f9", new Byte((byte)6) }, // Small u with grave accent
		{ "\u00ec", new Byte((byte)7) }, // Small i with grave accent
		{ "\u00f2", new Byte((byte)8) }, // Small o with grave accent 
		{ "\u00c7", new Byte((byte)9) }, // Capital C with cedilla 
		{ "\n", new Byte((byte)10) }, { "\u00d8", new Byte((byte)11) }, // Capital O with slash
		{ "\u00f8", new Byte((byte)12) }, // Small O with slash
		{ "\r", new Byte((byte)13) }, 
		{ "\u00c5", new Byte((byte)14) }, // Capital Angstrom character
		{ "\u00e5", new Byte((byte)15) }, // Small Angstrom character
        { "\u0394", new Byte((byte)16) }, // Capital Greek delta
        { "_", new Byte((byte)17) }, { "\u03a6", new Byte((byte)18) }, // Capital Greek phi
        { "\u0393", new Byte((byte)19) }, // Capital Greek gamma
        { "\u039b", new Byte((byte)20) }, // Capital Greek lambda 
        { "\u03a9", new Byte((byte)21) }, // Capital Greek omega 
        { "\u03a0", new Byte((byte)22) }, // Capital Greek pi 
        { "\u03a8", new Byte((byte)23) }, // Capital Greek psi
        { "\u03a3", new Byte((byte)24) }, // Capital Greek sigma
        { "\u0398", new Byte((byte)25) }, // Capital Greek theta
        { "\u039e", new Byte((byte)26) }, // Capital Greek Xi
        { "\u001b", new Byte((byte)27) }, 
        { "\u00c6", new Byte((byte)28) }, // Capital A in diphthong AE
        { "\u00e6", new Byte((byte)29) }, // Small a in diphthong ae
		{ "\u00df", new Byte((byte)30) }, // Small German double s
		{ "\u00c9", new Byte((byte)31) }, 
		{ " ",new Byte((byte)32) }, { "!", new Byte((byte)33) }, { "\"", new Byte((byte)34) }, { "#", new Byte((byte)35) },
		{ "\u00a4", new Byte((byte)36) }, { "%", new Byte((byte)37) }, { "&", new Byte((byte)38) },
		{ "'", new Byte((byte)39) }, { "(", new Byte((byte)40) }, { ")", new Byte((byte)41) }, { "*", new Byte((byte)42) }, { "+", new Byte((byte)43) },
		{ ",", new Byte((byte)44) }, { "-", new Byte((byte)45) }, { ".", new Byte((byte)46) }, { "/", new Byte((byte)47) }, { "0", new Byte((byte)48) },
		{ "1", new Byte((byte)49) }, { "2", new Byte((byte)50) }, { "3", new Byte((byte)51) }, { "4", new Byte((byte)52) }, { "5", new Byte((byte)53) },
		{ "6", new Byte((byte)54) }, { "7", new Byte((byte)55) }, { "8", new Byte((byte)56) }, { "9", new Byte((byte)57) }, { ":", new Byte((byte)58) },
		{ ";", new Byte((byte)59) }, { "<", new Byte((byte)60) }, { "=", new Byte((byte)61) }, { ">", new Byte((byte)62) }, { "?", new Byte((byte)63) },
		{ "\u00a1", new Byte((byte)64) }, // Inverted exclamation mark 
		{ "A", new Byte((byte)65) }, { "B", new Byte((byte)66) }, { "C", new Byte((byte)67) }, { "D", new Byte((byte)68) }, { "E", new Byte((byte)69) },
		{ "F", new Byte((byte)70) }, { "G", new Byte((byte)71) }, { "H", new Byte((byte)72) }, { "I", new Byte((byte)73) }, { "J", new Byte((byte)74) },
		{ "K", new Byte((byte)75) }, { "L", new Byte((byte)76) }, { "M", new Byte((byte)77) }, { "N", new Byte((byte)78) }, { "O", new Byte((byte)79) },
		{ "P", new Byte((byte)80) }, { "Q", new Byte((byte)81) }, { "R", new Byte((byte)82) }, { "S", new Byte((byte)83) }, { "T", new Byte((byte)84) },
		{ "U", new Byte((byte)85) }, { "V", new Byte((byte)86) }, { "W", new Byte((byte)87) }, { "X", new Byte((byte)88) }, { "Y", new Byte((byte)89) },
		{ "Z", new Byte((byte)90) }, { "\u00c4", new Byte((byte)91) }, // Capital A with Umlaut
		{ "\u00d6", new Byte((byte)92) }, // Capital O with Umlaut 
		{ "\u00d1", new Byte((byte)93) }, // Capital N with tilde
		{ "\u00dc", new Byte((byte)94) }, // Capital U with Umlaut
		{ "\u00a7", new Byte((byte)95) }, // Section sign
		{ "\u00bf", new Byte((byte)96) }, // Inverted question mark
		{ "a", new Byte((byte)97) }, { "b", new Byte((byte)98) }, { "c", new Byte((byte)99) },
		{ "d", new Byte((byte)100) }, { "e", new Byte((byte)101) }, { "f", new Byte((byte)102) }, { "g", new Byte((byte)103) }, { "h", new Byte((byte)104) },
		{ "i", new Byte((byte)105) }, { "j", new Byte((byte)106) }, { "k", new Byte((byte)107) }, { "l", new Byte((byte)108) }, { "m", new Byte((byte)109) },
		{ "n", new Byte((byte)110) }, { "o", new Byte((byte)111) }, { "p", new Byte((byte)112) }, { "q", new Byte((byte)113) }, { "r", new Byte((byte)114) },
		{ "s", new Byte((byte)115) }, { "t", new Byte((byte)116) }, { "u", new Byte((byte)117) }, { "v", new Byte((byte)118) }, { "w", new Byte((byte)119) },
		{ "x", new Byte((byte)120) }, { "y", new Byte((byte)121) }, { "z", new Byte((byte)122) }, 
		{ "\u00e4", new Byte((byte)123) }, // Small a with Umlaut
		{ "\u00f6", new Byte((byte)124) }, // Small o with Umlaut
		{ "\u00f1", new Byte((byte)125) }, // Small n with tilde
		{ "\u00fc", new Byte((byte)126) }, // Small u with Umlaut
		{ "\u00e0", new Byte((byte)127) } // Small a with grave accent
	 }; 
	
	static {
		// Runs when the class loads, so the map is complete before any instance encodes a message.
		int len = GSM_CHARACTERS.length;
		for(int i = 0; i < len; i++)
		{
			Object[] map = GSM_CHARACTERS[i];
			defaultEncodeMap.put((String)map[0], (Byte)map[1]);
		}
	}

	/**
	 * For GSM7, every character must be in defaultEncodeMap and becomes one byte, so 160
	 * characters give 160 bytes; if any character is missing, the whole message is encoded as
	 * UTF-16BE instead. Any other type gives UTF-16BE, two bytes per character within the Basic
	 * Multilingual Plane. The local out shadows the socket stream field.
	 */
	private byte[] encodeMessage(String message, String msgEncodingType) throws Exception {
		Boolean isGSMMessage = true;
		if("GSM7".equals(msgEncodingType)) {
			int length = message.length();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			for(int i = 0; i < length; i++)
			{
				char c = message.charAt(i);
				if(!defaultEncodeMap.containsKey("" + c)) {
					isGSMMessage = false;
					break;
				}
				Byte b = (Byte) defaultEncodeMap.get("" + c);
				out.write(b.byteValue());
			}
			return isGSMMessage ? out.toByteArray() : message.getBytes("UTF-16BE");
		} else {
			return message.getBytes("UTF-16BE");
		}
	}

}
