package com.adventnet.sym.adsm.asa.http;

import com.adventnet.sym.adsm.asa.http.impl.ApacheHttpClient;
import com.adventnet.sym.adsm.asa.http.impl.JdkHttpClient;

/**
 * Each factory method returns a new instance. Implementations throw HttpSendException when sending
 * fails.
 */
public abstract class HttpClient {

    /**
     * Creates an {@link HttpClient} using {@link JdkHttpClient} implementation
     * with default configurations..
     *
     * @return a new {@link HttpClient} configured with default configurations
     */
    public static HttpClient createDefaultClient() {
        // The default is the JDK client. The Apache client is used only when asked for.
        return createJdkClient();
    }

    /**
     * Creates an {@link HttpClient} using {@link JdkHttpClient} implementation.
     */
    public static HttpClient createJdkClient() {
        return new JdkHttpClient();
    }
    /**
     * Creates an {@link HttpClient} using {@link ApacheHttpClient} implementation.
     */
    public static HttpClient createApacheClient() {
        return new ApacheHttpClient();
    }
    /**
     * Sends the {@link HttpRequest} and returns the {@link HttpResponse}
     * @param httpRequest The request to send
     * @return the response
     * @throws HttpSendException when sending fails
     */
    public abstract HttpResponse send(HttpRequest httpRequest) throws HttpSendException;

}
