package com.adventnet.sym.adsm.asa.core.aws.authorization;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * URI encoding as the AWS V4 signature requires it (RFC 3986 unreserved characters are kept).
 */
public final class URLUtil {

    private URLUtil() {
    }

    /**
     * Encodes the value; a path keeps its '/' separators.
     */
    public static String urlEncode(String value, boolean path) {
        if (value == null) {
            return "";
        }
        String encoded = URLEncoder.encode(value, StandardCharsets.UTF_8)
                .replace("+", "%20")
                .replace("*", "%2A")
                .replace("%7E", "~");
        if (path) {
            encoded = encoded.replace("%2F", "/");
        }
        return encoded;
    }
}
