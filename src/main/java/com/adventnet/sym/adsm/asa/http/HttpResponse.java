package com.adventnet.sym.adsm.asa.http;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.input.BOMInputStream;

/**
 * Holds either a body string or a stream to read it from. close() closes the registered closeables
 * in array order.
 */
public class HttpResponse implements Closeable {

    private final int responseCode;
    private final String contentType;
    private final InputStream inputStream;
    private final Map<String, List<String>> responseHeaders;
    private final Closeable[] closeables;
    private String responseBody;

    /**
     * Initialises the HttpResponse.
     * @param statusCode
     * @param responseBody
     * @param responseHeaders
     * @param contentType
     * @param inputStream The inputStream which will be returned if the responseBody is null
     * @param closeables  The objects to close when the response is to be closed
     */
    protected HttpResponse(int statusCode, String responseBody,
            Map<String, List<String>> responseHeaders, String contentType, InputStream inputStream,
            Closeable... closeables) {
        this.responseCode = statusCode;
        this.responseBody = responseBody;
        this.responseHeaders = responseHeaders;
        this.inputStream = inputStream;
        this.contentType = contentType;
        this.closeables = closeables;
    }

    public String getContentType() {
        return contentType;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public Map<String, List<String>> getResponseHeaders() {
        return responseHeaders;
    }

    /**
     * Returns the response content in string, reading it from the input stream if no body was set.
     * Returns null if neither a body nor an input stream is present
     * @return
     * @throws IOException
     */
    public String getResponseBody() throws IOException {
        // The body is read at most once and the result is cached in responseBody. Later calls
        // return the cached string.
        if(responseBody == null && inputStream != null) {
            StringBuilder response = new StringBuilder();
            // The default BOMInputStream detects and strips only a UTF-8 BOM, so the text is
            // decoded as UTF-8 either way.
            BOMInputStream bomInputStream = new BOMInputStream(inputStream);
            String charsetName = bomInputStream.getBOMCharsetName();
            charsetName = charsetName == null ? StandardCharsets.UTF_8.name(): charsetName;
            BufferedReader inReader = new BufferedReader(
                    new InputStreamReader(bomInputStream, charsetName));
            String inputLine;
            // readLine drops line terminators, so a multi-line body comes back joined with no
            // newlines between lines.
            while ((inputLine = inReader.readLine()) != null) {
                response.append(inputLine);
            }
            // After this the stream from getInputStream is closed and can no longer be read.
            inputStream.close();
            responseBody = response.toString();
        }
       return responseBody;
    }

    /**
     * Returns an inputStream if the response is set using an inputStream
     * @return an inputStream or null
     */
    public InputStream getInputStream() {
        // This is the same stream getResponseBody consumes. Read it through only one of the two.
        return inputStream;
    }

    /**
     * Closes the closeables
     * @throws IOException
     */
    @Override
    public void close() throws IOException {
        // If one close throws, the remaining closeables are not closed.
        for (Closeable closeable : this.closeables) {
            if(closeable != null) {
                closeable.close();
            }
        }
    }
}
