/*
 * Sends an HttpRequest through java.net.HttpURLConnection and wraps the reply in an HttpResponse.
 * createConnection opens the connection, through the proxy from ProxyHandler when one is
 * configured. sendImpl applies the timeouts and method, runs the authorization policy, copies the
 * headers, writes any body and then picks the success or error stream as the response body. No
 * closeables are registered, so HttpResponse.close does nothing here and the stream is closed when
 * getResponseBody reads it.
 */
package com.adventnet.sym.adsm.asa.http.impl;

import com.adventnet.sym.adsm.asa.http.HttpBody;
import com.adventnet.sym.adsm.asa.http.HttpClient;
import com.adventnet.sym.adsm.asa.http.HttpRequest;
import com.adventnet.sym.adsm.asa.http.HttpResponse;
import com.adventnet.sym.adsm.asa.http.HttpResponseBuilder;
import com.adventnet.sym.adsm.asa.http.HttpSendException;
import com.calvodex.ads.fw.proxy.ProxyHandler;

import java.io.IOException;
import java.net.Authenticator;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.PasswordAuthentication;
import java.net.Proxy;
import java.net.URL;
import java.util.Map;

import org.json.JSONObject;

public class JdkHttpClient extends HttpClient {

    /**
     * With proxy settings present the connection goes through an HTTP proxy at SERVER_NAME and
     * PORT; otherwise it uses the JVM's default proxy selection.
     */
    private HttpURLConnection createConnection(URL url) throws IOException {
        JSONObject proxySettings = ProxyHandler.getProxySettings();
        if(!proxySettings.isEmpty()) {
            int port = proxySettings.optInt("PORT");
            String serverName = proxySettings.optString("SERVER_NAME");
            String userName = proxySettings.optString("USER_NAME");
            String password = proxySettings.optString("PASSWORD");
            if (!userName.isEmpty()) {
                // Authenticator.setDefault is JVM-wide, so these proxy credentials replace any
                // default authenticator for every other connection in the process.
                Authenticator.setDefault(new Authenticator() {
                    @Override
                    public PasswordAuthentication getPasswordAuthentication() {
                        return new PasswordAuthentication(userName, password.toCharArray());
                    }
                });
            }
            // A missing PORT gives 0 from optInt.
            Proxy proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(serverName, port));
            return (HttpURLConnection) url.openConnection(proxy);
        }
        return (HttpURLConnection) url.openConnection();
    }

    @Override
    public HttpResponse send(HttpRequest clientRequest) throws HttpSendException {
        try {
            return sendImpl(clientRequest);
        } catch (IOException e) {
            throw new HttpSendException(String.format("Sending request: %s failed.", clientRequest), e);
        }
    }

    private HttpResponse sendImpl(HttpRequest clientRequest) throws IOException {
        String requestMethod = clientRequest.getRequestMethod();
        // getURL appends the query parameters before the authorization policy runs, so a policy
        // can only contribute headers.
        HttpURLConnection connection = createConnection(clientRequest.getURL());
        connection.setReadTimeout(clientRequest.getReadTimeoutMs());
        connection.setConnectTimeout(clientRequest.getConnectionTimeoutMs());
        connection.setRequestMethod(requestMethod);
        // Runs before the header loop so that headers the policy adds are sent.
        if(clientRequest.hasAuthorizationPolicy()){
            clientRequest.processAuth();
        }
        for (Map.Entry<String, String> entry : clientRequest.getRequestHeaders().entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();
            connection.setRequestProperty(key, value);
        }
        HttpBody httpBody = clientRequest.getRequestBody();
        if(httpBody != null){
            byte[] bodyBytes = httpBody.getBodyBytes();
            // These are set after the copied headers, so they override any Content-Type or
            // Content-Length the caller put into the header map.
            connection.setRequestProperty("Content-Type", httpBody.getContentType());
            connection.setRequestProperty("Content-Length", String.valueOf(bodyBytes.length));
            //setDoOutput(true); to ensure request is sent as POST
            connection.setDoOutput(true);
            connection.getOutputStream().write(bodyBytes);
        }else if(requestMethod.equalsIgnoreCase(HttpRequest.POST)){
            connection.setDoOutput(true);
            // A POST without a body still sends a request body, with zero length and
            // Content-Length 0.
            connection.setFixedLengthStreamingMode(0);
        }
        int responseCode = connection.getResponseCode();
        // For example, 200 or 302 reads from getInputStream, while 404 or 500 reads from
        // getErrorStream, because getInputStream throws IOException for codes of 400 and above.
        // The error stream can be null, and getResponseBody then returns null.
        boolean success = 100 <= responseCode && responseCode <= 399;
        return new HttpResponseBuilder()
                .setResponseCode(connection.getResponseCode())
                .setResponseHeaders(connection.getHeaderFields())
                .setContentType(connection.getContentType())
                .setInputStream(success? connection.getInputStream(): connection.getErrorStream())
                .build();
    }
}
