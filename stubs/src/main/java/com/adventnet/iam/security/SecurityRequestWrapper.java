/* Stand-in for the framework class com.adventnet.iam.security.SecurityRequestWrapper: the request as the security
   filter hands it on. The body is read once and kept, so it can be read as a stream and also as the JSON object
   (or array) it holds. A multipart body is left unread, so that the container hands it out as parts (getPart, getParts). */
package com.adventnet.iam.security;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import javax.servlet.ReadListener;
import javax.servlet.ServletInputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

import org.json.JSONArray;
import org.json.JSONObject;

public class SecurityRequestWrapper extends HttpServletRequestWrapper {

    private byte[] body;

    SecurityRequestWrapper(HttpServletRequest request) {
        super(request);
    }

    private synchronized byte[] body() throws IOException {
        if (body == null) {
            body = super.getInputStream().readAllBytes();
        }
        return body;
    }

    @Override
    public ServletInputStream getInputStream() throws IOException {
        String type = getContentType();
        if (type != null && type.toLowerCase().startsWith("multipart/")) {
            return super.getInputStream();
        }
        ByteArrayInputStream in = new ByteArrayInputStream(body());
        return new ServletInputStream() {
            @Override
            public int read() {
                return in.read();
            }

            @Override
            public boolean isFinished() {
                return in.available() == 0;
            }

            @Override
            public boolean isReady() {
                return true;
            }

            @Override
            public void setReadListener(ReadListener listener) {
                throw new IllegalStateException("Body already read");
            }
        };
    }

    /** The JSON body of the request: a JSONObject, a JSONArray, or null when the body is empty. */
    public Object getFilteredStreamObject() throws IOException {
        String enc = getCharacterEncoding();
        String text = new String(body(), enc == null ? StandardCharsets.UTF_8 : Charset.forName(enc)).trim();
        if (text.isEmpty()) {
            return null;
        }
        return text.startsWith("[") ? new JSONArray(text) : new JSONObject(text);
    }
}
