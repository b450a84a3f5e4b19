/*
 * Sends an HttpRequest with the Apache HttpClient library and wraps the reply in an HttpResponse.
 * send turns IOException and URISyntaxException into HttpSendException. sendImpl builds a client
 * for each call with the proxy settings from ProxyHandler, timeouts taken from the request and one
 * connection pool shared by all instances, then runs the request that buildRequest produced. The
 * response body is handed over as a stream, and the Apache response and client are registered as
 * closeables, so callers must close the returned HttpResponse to release the connection.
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
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpVersion;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.impl.client.BasicCredentialsProvider;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.client.ProxyAuthenticationStrategy;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import org.json.JSONObject;

/**
 * A fresh CloseableHttpClient is built on every send, but all of them draw connections from the
 * static pool below.
 */
public class ApacheHttpClient extends HttpClient {

    //Sharing the ConnectionManager across requests
    private static final PoolingHttpClientConnectionManager CONNECTION_MANAGER = new PoolingHttpClientConnectionManager();

    public ApacheHttpClient() {
    }

    /**
     * Sends the {@link HttpRequest} and Returns the {@link HttpResponse} using Apache org.apache.http internally
     *
     * @param clientRequest
     * @return
     * @throws HttpSendException
     */
    @Override
    public HttpResponse send(HttpRequest clientRequest) throws HttpSendException {
        try {
            return sendImpl(clientRequest);
        } catch (IOException | URISyntaxException e) {
            throw new HttpSendException(String.format("Sending request: %s failed.", clientRequest), e);
        }

    }

    /**
     * Runs the call and builds the HttpResponse; the body stream stays open until the caller reads
     * or closes the returned response.
     */
    private HttpResponse sendImpl(HttpRequest clientRequest) throws IOException, URISyntaxException {
        HttpClientBuilder clientBuilder = HttpClients.custom();
        // An empty JSON object means no proxy, and the request then goes straight to the target
        // host.
        JSONObject proxySettings = ProxyHandler.getProxySettings();
        if(!proxySettings.isEmpty()) {
            String serverName = proxySettings.optString("SERVER_NAME");
            // optInt gives 0 when PORT is missing or not a number.
            int port = proxySettings.optInt("PORT");
            String userName = proxySettings.optString("USER_NAME");
            String password = proxySettings.optString("PASSWORD");
            HttpHost proxyHost = new HttpHost(serverName,port);
            clientBuilder.setProxy(new HttpHost(serverName, port));
            if (userName != null) {
                BasicCredentialsProvider credentialsProvider = new BasicCredentialsProvider();
                // The credentials are scoped to the proxy host and port only, so they are offered
                // for proxy authentication and not to the target server.
                credentialsProvider.setCredentials(new AuthScope(proxyHost),
                                                   new UsernamePasswordCredentials(userName, password));
                clientBuilder.setDefaultCredentialsProvider(credentialsProvider);
                clientBuilder.setProxyAuthenticationStrategy(new ProxyAuthenticationStrategy());
            }
        }
        // The request's read timeout becomes the socket timeout, meaning the longest wait between
        // data packets, and its connection timeout limits how long connection setup may take.
        RequestConfig requestConfig = RequestConfig.custom()
                .setSocketTimeout(clientRequest.getReadTimeoutMs())
                .setConnectTimeout(clientRequest.getConnectionTimeoutMs()).build();
        // Marking the manager as shared means closing this client, which HttpResponse.close does,
        // leaves the static pool open for later requests.
        CloseableHttpClient httpClient = clientBuilder
                .setConnectionManager(CONNECTION_MANAGER)
                .setConnectionManagerShared(true)
                .setDefaultRequestConfig(requestConfig)
                .build();
        org.apache.http.HttpRequest request = buildRequest(clientRequest);
        CloseableHttpResponse closeableHttpResponse = httpClient.execute((HttpUriRequest) request);
        Map<String, List<String>> headers = new HashMap<>();
        closeableHttpResponse.getEntity().getContentType().getValue();
        // Each header name maps to a one-element list; when a name repeats, the later header
        // replaces the earlier one in the HashMap.
        Arrays.stream(closeableHttpResponse.getAllHeaders()).forEach(header -> headers.put(header.getName(), Collections.singletonList(header.getValue())));
        String contentType = closeableHttpResponse.getEntity().getContentType().getValue();
        // The response and the client are added as closeables in that order, so HttpResponse.close
        // releases the connection first and then the client.
        return new HttpResponseBuilder()
                .setResponseCode(closeableHttpResponse.getStatusLine().getStatusCode())
                .setResponseHeaders(headers)
                .setInputStream(closeableHttpResponse.getEntity().getContent())
                .addCloseable(closeableHttpResponse)
                .addCloseable(httpClient)
                .setContentType(contentType)
                .build();
    }

    /**
     * Converts the request into a GET or POST. The URL is fixed before the authorization policy
     * runs, so only headers that the policy adds reach the outgoing request.
     */
    private org.apache.http.HttpRequest buildRequest(HttpRequest clientRequest) throws IOException, URISyntaxException {
        HttpRequestBase request;
        String clientRequestMethod = clientRequest.getRequestMethod();
        switch (clientRequestMethod) {
            case HttpRequest.GET:
                // getURL appends the query parameters to the endpoint at this point.
                request = new HttpGet(  clientRequest.getURL().toURI());
                break;
            case HttpRequest.POST:
                request = new HttpPost(clientRequest.getURL().toURI());
                HttpBody requestBody = clientRequest.getRequestBody();
                if (requestBody != null) {
                    // The body's MIME type is paired with UTF-8 as the charset parameter, for
                    // example "application/json" is sent as "application/json; charset=UTF-8".
                    ContentType contentType = ContentType
                        .create(requestBody.getContentType(), StandardCharsets.UTF_8);
                    HttpEntity entity = new ByteArrayEntity(requestBody.getBodyBytes(), contentType);
                    ((HttpPost) request).setEntity(entity);
                }
                break;
            default:
                // UnsupportedOperationException is unchecked, so it passes through send without
                // being wrapped in HttpSendException.
                throw new UnsupportedOperationException(clientRequestMethod + " is not supported");
        }
        // Runs before the header loop so that any header the policy adds is included in the
        // request.
        if (clientRequest.hasAuthorizationPolicy()) {
            clientRequest.processAuth();
        }
        Map<String, String> headers = clientRequest.getRequestHeaders();
        // Uses addHeader, so these headers are added alongside any that the library sets itself
        // instead of replacing them.
        headers.forEach(request::addHeader);
        request.setProtocolVersion(HttpVersion.HTTP_1_1);
        return request;
    }
}
