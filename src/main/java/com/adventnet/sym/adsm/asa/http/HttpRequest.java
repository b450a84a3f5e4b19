/*
 * Holds everything a client needs to send one HTTP call: method, endpoint, query parameters,
 * headers, optional body, timeouts and an optional authorization policy. The HttpClient
 * implementations read it through its getters, call processAuth when a policy is set, and then
 * copy the headers onto the outgoing request. getURL is the point where the query parameters are
 * encoded and appended to the endpoint string. Timeouts come from AsaConfigurations when the
 * request is constructed.
 */
package com.adventnet.sym.adsm.asa.http;

import com.adventnet.sym.adsm.asa.core.AsaConfigurations;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

public class HttpRequest {
    /**
     * Both clients switch on or compare against these strings, so the method passed to the
     * constructor must match them exactly; ApacheHttpClient throws UnsupportedOperationException
     * for HEAD or any other method.
     */
    public static final String GET = "GET", POST = "POST", HEAD = "HEAD";
    private final String requestMethod;
    /**
     * A HashMap, so adding a key again replaces its value, and the order of pairs in the query
     * string is not fixed.
     */
    private final Map<String, String> queryParams = new HashMap<>();
    private final Map<String, String> requestHeaders = new HashMap<>();
    private String endpoint;
    /**
     * Set only in the constructor and never changed later, so each request keeps the configured
     * values it was created with.
     */
    private int readTimeoutMs, connectionTimeoutMs;
    private HttpBody requestBody;
    private AuthorizationPolicy authorizationPolicy;

    /**
     * Initialises a HttpRequest, queryParams can be added later using {@link #addQueryParams(String, String)}
     *
     * @param url   The url without any querParams
     * @param requestMethod Only GET and POST are supported
     */
    public HttpRequest(String url, String requestMethod) {
        this.endpoint = url;
        this.requestMethod = requestMethod;
        this.readTimeoutMs = AsaConfigurations.getReadTimeoutMs();
        this.connectionTimeoutMs = AsaConfigurations.getConnectionTimeoutMs();
    }

    /**
     * Uses form-style URL encoding in UTF-8, for example key "a b" and value "x&y" give
     * "a+b=x%26y". The UTF-8 charset is always present, so the catch is only there to satisfy the
     * checked exception.
     */
    private String encodePair(String key, String value) {
        try {
            key = URLEncoder.encode(key, StandardCharsets.UTF_8.toString());
            value = URLEncoder.encode(value, StandardCharsets.UTF_8.toString());
            return key + '=' + value;
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException("Error while encoding key: " + key + " and value: " + value, e);
        }
    }

    /**
     * Adds the queryParam the request.
     * Note: Queryparams once added cannot be removed
     * @param key
     * @param value
     */
    public void addQueryParams(String key, String value) {
        queryParams.put(key, value);
    }

    /**
     * Returns the live map, so changes made through it are picked up by the next getURL call.
     */
    public Map<String,String> getQueryParams(){
        return queryParams;
    }

    /**
     * Writes the result back into endpoint rather than building a copy, so after getURL has run,
     * getEndpoint and toString show the full URL with its query string.
     */
    private void appendQueryParams() {
        String queryParams = this.queryParams.entrySet().stream()
                .map(entry -> encodePair(entry.getKey(), entry.getValue())).filter(Objects::nonNull)
                .collect(Collectors.joining("&"));
        //Checking if the queryParams is not only '='
        if (queryParams.length() < 3) return;
        boolean containsQueryParams = endpoint.indexOf('?') != -1;
        if (containsQueryParams) {
            queryParams = '&' + queryParams;
        } else {
            queryParams = '?' + queryParams;
        }
        endpoint += queryParams;
    }

    /**
     * Adds the value of requestHeader, if already exists the value is override
     * @param key
     * @param value
     */
    public void addRequestHeaders(String key, String value) {
        requestHeaders.put(key, value);
    }

    public void addBody(HttpBody body) {
        requestBody = body;
    }

    /**
     * The live map is returned, so an AuthorizationPolicy can add headers to it during processAuth
     * before the clients copy them.
     */
    public Map<String, String> getRequestHeaders() {
        return requestHeaders;
    }

    /**
     * Calls appendQueryParams on every call, so the endpoint is changed in place each time the URL
     * is requested.
     */
    public URL getURL() throws MalformedURLException {
        appendQueryParams();
        return new URL(endpoint);
    }

    public int getConnectionTimeoutMs() {
        return connectionTimeoutMs;
    }

    public int getReadTimeoutMs() {
        return readTimeoutMs;
    }

    public HttpBody getRequestBody() {
        return requestBody;
    }

    public boolean hasAuthorizationPolicy() {
        return authorizationPolicy != null;
    }

    /**
     * Adds the {@link AuthorizationPolicy} to the request.
     * @param authorizationPolicy
     */
    public void addAuthorizationPolicy(AuthorizationPolicy authorizationPolicy) {
        this.authorizationPolicy = authorizationPolicy;
    }

    /**
     * Dereferences the policy without a check, so it throws NullPointerException when none was
     * added; both clients call hasAuthorizationPolicy first.
     */
    public void processAuth(){
        authorizationPolicy.addAuthorization(this);
    }

    @Override
    public String toString() {
        return "HttpRequest{" +
                "method='" + requestMethod + '\'' +
                ", endpoint='" + endpoint + '\'' +
                ", queryParams=" + queryParams +
                '}';
    }

    public String getRequestMethod(){
        return this.requestMethod;
    }

    public String getEndpoint() {
        return endpoint;
    }
}
