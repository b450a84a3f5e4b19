/*
 * Holds one AWS HTTP call (endpoint, method, headers, multi-valued query parameters, and either
 * form pairs or a JSON string as the body) and turns it into an Apache HttpClient request.
 * buildOriginalRequest encodes the query parameters and builds a GET, HEAD or POST request. It
 * then lets the authorization policy act on this object, and only after that copies the headers
 * onto the built request, so headers the policy adds are sent too. For a POST with no body set,
 * the query parameters become a form body instead of a URL query. Each instance owns its own
 * RetryPolicy.
 */
package com.adventnet.sym.adsm.asa.core.aws.http;

import com.adventnet.sym.adsm.asa.core.aws.authorization.AwsAuthorizationException;
import com.adventnet.sym.adsm.asa.core.aws.authorization.AwsAuthorizationPolicy;

import java.net.URI;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpHead;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicNameValuePair;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AwsHttpRequest {
    private static final Logger LOGGER = LoggerFactory.getLogger(AwsHttpRequest.class);

    private static final String POST = "POST";
    private static final String GET = "GET";
    private static final String HEAD = "HEAD";

    /**
     * Resolves to the form type with a lower-case charset, "application/x-www-form-urlencoded;
     * charset=utf-8", because StandardCharsets.UTF_8.name() is "UTF-8".
     */
    private static final String FORM_URLENCODED =
            "application/x-www-form-urlencoded; charset=" + StandardCharsets.UTF_8.name().toLowerCase();

    private static final String APPLICATION_JSON = "application/json";

    /**
     * Created once per request in the constructor, so its attempt counter and throttling flag
     * belong to this request alone.
     */
    private final RetryPolicy retryPolicy;
    private URI endpoint;
    /**
     * A plain HashMap with case-sensitive keys, so the "Content-Type" checks below only see a
     * header stored under that exact spelling.
     */
    private Map<String, String> headers = new HashMap<>();
    /**
     * Each name maps to a list so a name can repeat in the query, as in a=1&a=2.
     */
    private Map<String, List<String>> queryParameters = new HashMap<>();
    private HttpRequestBase originalRequest;
    private String method;
    private final List<NameValuePair> payload = new ArrayList<>();
    /**
     * When set, this takes precedence over the form pairs in both encodePayload and
     * createPostRequest.
     */
    private String payloadString = null; //JSON String
    private AwsAuthorizationPolicy authorizationPolicy;


    public AwsHttpRequest(String endpoint, String method) throws URISyntaxException {
        Objects.requireNonNull(endpoint);
        Objects.requireNonNull(method);
        setEndpoint(new URI(endpoint));
        setMethod(method);
        // Host is taken from the parsed URI, so it is already in the map that the authorization
        // policy can read through getHeaders.
        setHeader("Host", this.endpoint.getHost());
        // The no-argument RetryPolicy reads its limits from configuration at this point.
        retryPolicy = new RetryPolicy();
    }

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        // The check ignores case but keeps the caller's spelling, so "get" is stored as is and
        // buildOriginalRequest upper-cases it before the switch; anything else, e.g. "PUT", is
        // logged and replaced by "POST".
        if (!GET.equalsIgnoreCase(method) && !POST.equalsIgnoreCase(method) && !HEAD.equalsIgnoreCase(method)) {
            LOGGER.warn("Unsupported HTTP method " + method + " provided. The request will be tried with POST(Default) method.");
            method = POST;
        }
        this.method = method;
    }

    public URI getEndpoint() {
        return endpoint;
    }

    public void setEndpoint(URI endpoint) {
        this.endpoint = endpoint;
    }

    /**
     * Returns the live map, so changes made through it, for example by the authorization policy,
     * reach the built request.
     */
    public Map<String, String> getHeaders() {
        return headers;
    }

    public Map<String, List<String>> getQueryParameters() {
        return queryParameters;
    }

    public void setHeader(String headerName, String headerValue) {
        if (null == headers) {
            headers = new HashMap<>();
        }
        headers.put(headerName, headerValue);
    }

    public void removeHeader(String headerName) {
        if (headers != null) {
            headers.remove(headerName);
        }
    }

    /**
     * Appends rather than replaces: calling with ("a","1") and then ("a","2") leaves a=[1,2]; the
     * list overload then stores a copy of it.
     */
    public void setQueryParameter(String parameterName, String parameterValue) {
        List<String> parameterValues;
        if (queryParameters != null && queryParameters.containsKey(parameterName)) {
            parameterValues = queryParameters.get(parameterName);
        } else {
            parameterValues = new ArrayList<>();
        }
        parameterValues.add(parameterValue);
        setQueryParameter(parameterName, parameterValues);
    }

    public void setQueryParameter(String parameterName, List<String> parameterValue) {
        if (null == queryParameters) {
            queryParameters = new HashMap<>();
        }
        // Copying keeps later edits to the caller's list from changing what is sent; a null list
        // makes the ArrayList constructor throw NullPointerException.
        queryParameters.put(parameterName, new ArrayList<>(parameterValue));
    }

    /**
     * Pairs keep insertion order and duplicate names are kept, and any pair makes
     * useParamAsPayload false.
     */
    public void setPayload(String name, String value) {
        payload.add(new BasicNameValuePair(name, value));
    }

    public void setJsonStringAsPayload(String jsonString) {
        this.payloadString = jsonString;
    }

    /**
     * Mirrors the POST body choice: encoded query parameters (null when there are none) when they
     * act as the body; otherwise the JSON string, the form-encoded pairs, or "" when neither is
     * set.
     */
    public String getEncodedPayload() {
        if (useParamAsPayload()) {
            return encodeParams();
        }
        return encodePayload();
    }

    public AwsAuthorizationPolicy getAuthorizationPolicy() {
        return authorizationPolicy;
    }

    public void setAuthorizationPolicy(AwsAuthorizationPolicy authorizationPolicy) {
        this.authorizationPolicy = authorizationPolicy;
    }

    public RetryPolicy getRetryPolicy() {
        return retryPolicy;
    }

    public HttpRequestBase getOriginalRequest() {
        return originalRequest;
    }

    public void setOriginalRequest(HttpRequestBase httpRequest) {
        this.originalRequest = httpRequest;
    }

    /**
     * Requires an authorization policy (otherwise NullPointerException). The order matters: the
     * body and content-type headers are settled first, the policy authorizes, and only then are
     * the headers copied across.
     */
    public HttpRequestBase buildOriginalRequest() throws AwsAuthorizationException {
        if(getAuthorizationPolicy() == null) {
            throw new NullPointerException("Aws Authorization policy unavailable");
        }
        HttpRequestBase httpRequest = null;
        // Null when no query parameters exist, which lets the GET and POST paths skip the '?' and
        // the body.
        String encodedParams = encodeParams();
        String endpointUri = getEndpoint().toString();
        // Upper-casing matches a stored "post" or "get". setMethod admits only these three values,
        // so one case always applies.
        switch (getMethod().toUpperCase()) {
            case POST:
                httpRequest = createPostRequest(encodedParams, endpointUri);
                break;
            case GET:
                endpointUri = encodedParams != null? endpointUri + "?" + encodedParams : endpointUri;
                httpRequest = new HttpGet(endpointUri);
                break;
            case HEAD:
                // HEAD sends the endpoint unchanged; query parameters are not added to it.
                httpRequest = new HttpHead(endpointUri);
                break;
        }
        // Any headers the policy sets on this object are picked up by the copy on the next line.
        getAuthorizationPolicy().authorize(this);
        // addHeader appends, so every map entry becomes a separate header on the request.
        setHeadersToHttpRequest(Objects.requireNonNull(httpRequest));
        // Kept so later getOriginalRequest calls return this same object.
        setOriginalRequest(httpRequest);
        return getOriginalRequest();
    }

    /**
     * Chooses the body in one of three ways: query parameters as a form body, a JSON string, or
     * form-encoded pairs. In the last two cases the query parameters go on the URL instead.
     */
    private HttpRequestBase createPostRequest(String encodedParams, String endpointUri) {
        StringEntity entity = null;
        if (useParamAsPayload()) {
            if (encodedParams != null) {
                //Entity should not be set when there is no request parameters
                entity = new StringEntity(encodedParams, ContentType.APPLICATION_FORM_URLENCODED);
                // A Content-Type set by the caller is kept; only a missing one gets the form type.
                if (!getHeaders().containsKey("Content-Type")) {
                    setHeader("Content-Type", FORM_URLENCODED);
                }
            }
        } else {
            // useParamAsPayload is false on this path, so with no JSON string the form pairs are
            // non-empty; their Content-Type always overwrites any earlier value.
            if (payloadString == null) {
                entity = new StringEntity(encodePayload(), ContentType.APPLICATION_FORM_URLENCODED);
                setHeader("Content-Type", FORM_URLENCODED);
            } else {
                entity = new StringEntity(payloadString, ContentType.APPLICATION_JSON);
                if (!getHeaders().containsKey("Content-Type")) {
                    setHeader("Content-Type", APPLICATION_JSON);
                }
                // The JSON case also always sets Accept and Content-Encoding, replacing any
                // earlier values.
                setHeader("Accept", APPLICATION_JSON);
                setHeader("Content-Encoding", "amz-1.0");
            }
            if(encodedParams != null) {
                endpointUri = endpointUri+"?"+encodedParams;
            }
        }
        HttpPost request = new HttpPost(endpointUri);
        // The entity is null only when the query parameters would be the body but there are none,
        // so the POST goes out with no body.
        if(entity != null) {
            request.setEntity(entity);
        }
        return request;
    }

    /**
     * True only for POST with neither form pairs nor a JSON string, the case where query
     * parameters become the body.
     */
    public boolean useParamAsPayload() {
        return POST.equalsIgnoreCase(getMethod()) && payload.isEmpty()
                && payloadString == null;
    }

    private void setHeadersToHttpRequest(HttpRequestBase request) {
        // HashMap iteration order is unspecified, so header order on the request is not fixed.
        headers.forEach(request::addHeader);
    }

    //e.g. http://server.example/path?name1=value1&name1=value2&name2=value1&name3=value3
    private String encodeParams() {
        // Produces UTF-8 form encoding joined with '&', e.g. {a:[1,2], b:[x y]} gives
        // "a=1&a=2&b=x+y". Names come in HashMap order; values for one name keep insertion order.
        List<NameValuePair> nameValuePairs = new ArrayList<>();
        // Returns null rather than "", which callers use to skip the '?' and the entity.
        if (queryParameters == null || queryParameters.isEmpty()) {
            return null;
        }
        queryParameters.forEach((parameterName, paramVales)->{
            for (String value : paramVales) {
                nameValuePairs.add(new BasicNameValuePair(parameterName, value));
            }
        });
        String canonicalQueryParams = URLEncodedUtils.format(nameValuePairs, StandardCharsets.UTF_8);
        return canonicalQueryParams;
    }

    /**
     * The JSON string wins over form pairs; with neither set the result is "".
     */
    private String encodePayload() {
        if(payloadString != null){
            return payloadString;
        }
        if(payload.isEmpty()) {
            return "";
        }
        return URLEncodedUtils.format(payload, StandardCharsets.UTF_8);
    }

    @Override
    public String toString() {
        return "AwsHttpRequest{" +
                "endpoint=" + endpoint +
                ", headers=" + headers +
                ", queryParameters=" + queryParameters +
                ", method='" + method + '\'' +
                ", payload=" + payload +
                ", payloadString='" + payloadString + '\'' +
                '}';
    }

}
