/*
 * Wraps one HTTPS request to an Azure endpoint. A caller sets the URL through the constructor or
 * setUri, and also sets the method, headers, query parameters and a SAS authorization policy.
 * invoke then folds the query parameters into the URL and hands the handler to the policy. It
 * opens the connection through the configured proxy when there is one, sets the headers and
 * returns the status code. The response readers, getInputStream, getResponseHeaders and close all
 * use the connection opened by invoke, so they must be called after it.
 */
package com.adventnet.sym.adsm.auditing.azure.core.fileshare.client;

import com.adventnet.sym.adsm.auditing.server.cloudaudit.AzureAPI;
import com.adventnet.sym.adsm.auditing.server.cloudaudit.CDSConstants;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.net.ProtocolException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

import javax.net.ssl.HttpsURLConnection;

public class AzureRestApiHandler {

    private URL                        url;
    private HttpsURLConnection         connection;
    private String                     requestMethod;
    /**
     * Must be set through addAuthorizationPolicy before invoke, because invoke calls it without
     * checking.
     */
    private AzureFileShareHandlerAPI.SASAuthorizationPolicy authorizationPolicy;
    private Map<String, String>        requestHeaders;
    private Map<String, String>        queryParams;

    private void initializeDefault() {
        this.url = null;
        this.connection = null;
        this.requestMethod = null;
        // Starts as empty maps rather than null, so invoke can iterate them when the caller never
        // supplies headers or parameters.
        this.requestHeaders = new HashMap<String, String>();
        this.queryParams = new HashMap<String, String>();
    }

    /**
     * Leaves the URL null, so setUri must be called before invoke.
     */
    public AzureRestApiHandler() {
        this.initializeDefault();
    }

    private HttpsURLConnection createConnection(URL url) throws IOException{
        // A global flag decides routing: when a proxy is configured, every connection goes through
        // the shared AzureAPI proxy.
        if(CDSConstants.isProxyConfigured){
            return (HttpsURLConnection) url.openConnection(AzureAPI.proxy);
        } else{
            return (HttpsURLConnection) url.openConnection();
        }
    }
    
    public AzureRestApiHandler(String endPoint) throws IOException, URISyntaxException {

        this.initializeDefault();
        // Parsing through URI first rejects a malformed endpoint with URISyntaxException before it
        // becomes a URL.
        this.url = new URI(endPoint).toURL();
    }

    public void setRequestMethod(String requestMethod) throws ProtocolException {        
        this.requestMethod = requestMethod;
    }

    public void setRequestHeaders(Map<String, String> requestHeaders) {
        // Replaces the default map with the caller's own map object, which invoke reads later.
        this.requestHeaders = requestHeaders;
    }

    public URL getUri() {
        return this.url;
    }
    
    private void appendQueryParams() throws IOException {

        StringBuilder queryStringBuilder = new StringBuilder();

        for (Map.Entry<String, String> entry : this.queryParams.entrySet()) {
            String key = URLEncoder.encode(entry.getKey(), StandardCharsets.UTF_8.toString());
            String value = URLEncoder.encode(entry.getValue(), StandardCharsets.UTF_8.toString());
            queryStringBuilder.append('&');
            queryStringBuilder.append(key);
            queryStringBuilder.append('=');
            queryStringBuilder.append(value);
        }

        String urlQuery =  this.url.getQuery();

        boolean containsQueryParams = urlQuery != null;
        String queryParams = "";

        if (containsQueryParams) {
            queryParams = queryStringBuilder.toString();
        } else if (queryStringBuilder.length() > 1) {
            queryParams = '?' + queryStringBuilder.substring(1);
        }

        this.setUri(this.url.toString() + queryParams);
    }
    
    public int invoke() throws IOException, URISyntaxException {

        // Runs before the policy, which receives this handler and so sees the URL with the
        // parameters already in place. The connection is opened only afterwards, from whatever URL
        // the policy leaves.
        this.appendQueryParams();
        this.authorizationPolicy.addAuthorization(this);

        this.connection = this.createConnection(this.url);
        // Allows ten seconds to establish the connection.
        this.connection.setConnectTimeout(10000);
        this.connection.setRequestMethod(this.requestMethod);

        // URL-encodes each key and value as UTF-8 before setting it as a request property.
        for (Map.Entry<String, String> entry : this.requestHeaders.entrySet()) {
            String key = URLEncoder.encode(entry.getKey(), StandardCharsets.UTF_8.toString());
            String value = URLEncoder.encode(entry.getValue(), StandardCharsets.UTF_8.toString());
            this.connection.setRequestProperty(key, value);
        }

        // Add common headers
        SimpleDateFormat dateFormat = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz");
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));        
        this.connection.setRequestProperty("x-ms-date", dateFormat.format(new Date()));
        this.connection.setRequestProperty("x-client-id", UUID.randomUUID().toString());

        // Sends the request and blocks until the status line arrives.
        return this.connection.getResponseCode();
    }

    /**
     * For any code other than 200 it reads the error stream, falling back to a fixed message when
     * the server sent no body. Lines are concatenated without separators, so the body's line
     * breaks are lost.
     */
    private String getResponse(int responseCode) throws IOException {

        BufferedReader inReader;

        if (responseCode != 200) {
            InputStream errorStream = this.connection.getErrorStream();
            if (errorStream == null) {
                inReader = new BufferedReader(new StringReader("Error: could not connect."));
            } else {
                inReader = new BufferedReader(new InputStreamReader(this.connection.getErrorStream()));
            }
        } else {
            inReader = new BufferedReader(new InputStreamReader(this.connection.getInputStream()));
        }

        StringBuilder response = new StringBuilder();
        String inputLine;
        while ((inputLine = inReader.readLine()) != null) {
            response.append(inputLine);
        }

        return response.toString();
    }

    public InputStream getInputStream() throws IOException {
        return this.connection.getInputStream();
    }

    public Map<String, List<String>> getResponseHeaders() {
        return this.connection.getHeaderFields();
    }

    public void addAuthorizationPolicy(AzureFileShareHandlerAPI.SASAuthorizationPolicy sasAuthorizationPolicy) {
        this.authorizationPolicy = sasAuthorizationPolicy;
    }

    public void setUri(String url) throws IOException {
        this.url = new URL(url);
    }

    public void close() throws IOException {
        this.connection.getInputStream().close();
    }

    /**
     * Puts the status under "code" and the body text under "message". For any status other than
     * 200, the body comes from the error stream.
     */
    public HashMap<String, Object> getResponseObject() throws IOException {

        HashMap<String, Object> responseObj = new HashMap<String, Object>();

        int responseCode = this.connection.getResponseCode();
        
        responseObj.put("code", responseCode);
        responseObj.put("message", this.getResponse(responseCode));

        return responseObj;
    }

    public void setQueryParams(Map<String, String> queryParams) {
        this.queryParams = queryParams;
    }
}
