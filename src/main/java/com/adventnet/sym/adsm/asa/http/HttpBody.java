package com.adventnet.sym.adsm.asa.http;

import java.io.UnsupportedEncodingException;

/**
 * An HTTP body to attach to an HTTP request.
 * Typically, the content type is constant for a body.
 */
public interface HttpBody {

    /**
     * Returns the content type of the HTTP body
     * @return the content type
     */
    String getContentType();

    /**
     * Returns the content in bytes
     * @return the content bytes
     * @throws UnsupportedEncodingException if an unsupported encoding is specified.
     */
    byte[] getBodyBytes() throws UnsupportedEncodingException;
}
