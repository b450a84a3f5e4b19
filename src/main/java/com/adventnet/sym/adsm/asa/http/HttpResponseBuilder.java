package com.adventnet.sym.adsm.asa.http;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.input.BOMInputStream;

/**
 * Collects response parts. build() snapshots the closeables, so addCloseable calls after build()
 * do not reach that response.
 */
public class HttpResponseBuilder {

    private final List<Closeable> closeables = new ArrayList<>();
    private int responseCode;
    private String responseBody = null;
    private String contentType;
    private InputStream inputStream;
    private Map<String, List<String>> responseHeaders;

    public HttpResponseBuilder() {
    }

    public HttpResponseBuilder setResponseCode(int code){
        this.responseCode = code;
        return this;
    }

    public HttpResponseBuilder setResponseBody(String body){
        this.responseBody = body;
        return this;
    }

    /**
     * Sets the {@link HttpResponse#getResponseBody()} from the {@code inputStream}
     * The provided inputStream and the closeables added so far are closed once the body is read
     * @param inputStream
     * @return
     * @throws IOException
     */
    public HttpResponseBuilder setResponseBodyFromStream(InputStream inputStream) throws IOException {
        // Decoding matches HttpResponse.getResponseBody: a UTF-8 BOM is stripped, UTF-8 is
        // assumed, and line terminators are dropped.
        StringBuilder response = new StringBuilder();
        BOMInputStream bomInputStream = new BOMInputStream(inputStream);
        String charsetName = bomInputStream.getBOMCharsetName();
        charsetName = charsetName == null ? StandardCharsets.UTF_8.name(): charsetName;
        BufferedReader inReader = new BufferedReader(
                new InputStreamReader(bomInputStream, charsetName));
        String inputLine;
        while ((inputLine = inReader.readLine()) != null) {
            response.append(inputLine);
        }
        inputStream.close();
        // Only closeables added before this call are closed here. They also stay in the list, so
        // HttpResponse.close() calls close on them again.
        for (Closeable closeable : closeables) {
            closeable.close();
        }
        this.responseBody = response.toString();
        return this;
    }

    /**
     * Add closeable objects which is to be closed when the {@link HttpResponse} is closed
     * @param closeable
     * @return
     */
    public HttpResponseBuilder addCloseable(Closeable closeable){
        closeables.add(closeable);
        return this;
    }

    /**
     * Set an inputStream to the response. Can be used as a method to get the response content
     * if the content cannot be stored on memory
     * @param inputStream
     * @return
     */
    public HttpResponseBuilder setInputStream(InputStream inputStream){
        this.inputStream = inputStream;
        return this;
    }

    public HttpResponseBuilder setResponseHeaders(Map<String, List<String>> headers){
        this.responseHeaders = headers;
        return this;
    }

    public HttpResponseBuilder setContentType(String contentType){
        this.contentType = contentType;
        return this;
    }

    /**
     * Creates an immutable {@link HttpResponse}
     * @return
     */
    public HttpResponse build(){
        // When both a body and a stream are set, getResponseBody returns the body and leaves the
        // stream unread.
        return new HttpResponse(responseCode, responseBody, responseHeaders, contentType, inputStream, closeables.toArray(new Closeable[0]));
    }
}
