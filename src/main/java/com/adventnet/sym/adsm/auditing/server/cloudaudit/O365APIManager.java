/*
 * Starts and stops the Office 365 audit subscription for a tenant, through a lazily created
 * singleton. Both operations get a URL template from CDSManager for the Office 365 type and
 * default plan, put the tenant in place of ${CDS_NAME}, and send the access token as a bearer
 * token. Starting opens its own connection, through AzureAPI.proxy when a proxy is configured.
 * Stopping hands the URL to CDSEventFetch.executeRestAPI and reads the code and body from the
 * returned map. Each returns "Success" or the service's error message, and starting also throws on
 * 503 or on an error body that is not JSON.
 */
package com.adventnet.sym.adsm.auditing.server.cloudaudit;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.HashMap;
import java.util.logging.Logger;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONObject;

public class O365APIManager {

    /**
     * volatile works with the double-checked test in getInstance, so a thread that skips the lock
     * still sees a fully built instance.
     */
    private static volatile O365APIManager instance = null;

    private static Logger logger=Logger.getLogger(O365APIManager.class.getName());

    public static O365APIManager getInstance()
    {
        if(instance==null)
        {
            synchronized(O365APIManager.class){
                if(instance==null)
                {
                    instance=new O365APIManager();
                }
            }
        }
        return instance;
    }

    public String startO365Subscription(String accessToken, String tenant) throws Exception {

        String subscriptionUrl = CDSManager.getInstance().getCdsUrl(CDSConstants.o365APICDSTypeId, CDSConstants.DEFAULT_PLAN, "startSubscription");
        subscriptionUrl = subscriptionUrl.replace("${CDS_NAME}", tenant);
        
        URL url = new URL(subscriptionUrl);
        // The POST has no payload; writing the empty array still sends an entity with
        // Content-Length 0.
        byte[] postDataBytes = "".getBytes("UTF-8");
        String authToken = "Bearer " + accessToken;
        HttpsURLConnection conn;
        if(CDSConstants.isProxyConfigured){
            conn=(HttpsURLConnection)url.openConnection(AzureAPI.proxy);
        } else {
            conn = (HttpsURLConnection) url.openConnection();
        }

        conn.setRequestMethod("POST");
        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        conn.setRequestProperty("Content-Length", String.valueOf(postDataBytes.length));
        conn.setRequestProperty("Authorization", authToken);
        conn.setDoOutput(true);
        conn.getOutputStream().write(postDataBytes);
        // Set after the write but before getResponseCode, which is where the reply is awaited, so
        // it still bounds the wait.
        conn.setReadTimeout(CDSConstants.readTimeout);

        int responseCode = conn.getResponseCode();
        logger.info("start subscription Response Code is : "+responseCode);
        
        if (responseCode == 200) {
        	logger.info("Subscription enabled for tenant :"+tenant);
            return "Success";
        } else {
        	// A 503 becomes an exception before the error body is read, which separates an
        	// unavailable service from a refusal that is returned as a message.
        	if(responseCode == 503) {
        		throw new Exception("Service Unavailable");
        	}
            InputStreamReader inputStreamReader=new InputStreamReader(conn.getErrorStream(),"UTF-8");
            BufferedReader inReader=new BufferedReader(inputStreamReader);
            StringBuilder sb=new StringBuilder();
            int c;
            while((c=inReader.read())>=0){
                sb.append((char)c);
            }
            inReader.close();
            inputStreamReader.close();
            String response =  sb.toString();
            // A body that does not begin with { is not parsed as JSON; its raw text becomes the
            // exception message.
            if(!(response.startsWith("{")))
            {
            	throw new Exception(response);
            }
            JSONObject responseObj = new JSONObject(response);
            String message;
            // Two error shapes are handled: a nested error object with message, or a top-level
            // Message. optString gives an empty string when the key is absent.
            if(responseObj.has("error")) {
            	message = ((JSONObject)responseObj.get("error")).optString("message");
            }
            else {
            	message = responseObj.optString("Message");
            }
            // Already-enabled counts as success, so starting an enabled tenant returns "Success".
            if (message.contains("The subscription is already enabled")) {
                logger.info("The subscription is already enabled for tenant :"+tenant);
                return "Success";
            } else {
            	logger.info("Error while enabling subscription for tenant :"+tenant+" error : "+message);
                return message;
            }
        }
    }

    public String stopO365Subscription(String accessToken, String tenant) throws Exception {

        String subscriptionUrl = CDSManager.getInstance().getCdsUrl(CDSConstants.o365APICDSTypeId, CDSConstants.DEFAULT_PLAN, "stopSubscription");
        subscriptionUrl = subscriptionUrl.replace("${CDS_NAME}", tenant);

        // Only the responseCode and responseString entries of the returned map are used.
        HashMap ret = CDSEventFetch.getInstance().executeRestAPI(subscriptionUrl, accessToken);

        int responseCode = (int) ret.get("responseCode");

        // Both 200 and 204 count as success. Any other code must come with a JSON body holding an
        // error object with message, or the parsing below throws.
        if (responseCode == 200 || responseCode == 204 ) {
        	logger.info("Subscription stopped for tenant :"+tenant);
            return "Success";
        } else {
            JSONObject response = new JSONObject((String) ret.get("responseString"));
            JSONObject error = (JSONObject) response.get("error");
            logger.info("Error while stopping subscription for tenant :"+tenant+" error : "+error.getString("message"));
            return error.getString("message");
        }
    }
}
