/* Stand-in for the framework class com.adventnet.iam.security.SecurityUtil: the security helpers of the web tier:
   value checks, XML parsers safe from external entities, content types (Apache Tika), URI normalisation and the
   CSRF cookie. */
package com.adventnet.iam.security;

import org.apache.tika.Tika;

import java.io.File;
import java.math.BigInteger;
import java.net.URI;
import java.security.SecureRandom;
import java.util.Collection;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Pattern;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

public class SecurityUtil {

    /** Name of the CSRF cookie (and of the request parameter that must repeat its value). */
    public static final String CSRF_COOKIE = "adapcsrf";
    private static final Tika TIKA = new Tika();

    /** Not null; a String not blank; a collection or map not empty. */
    public static boolean isValid(Object value) {
        if (value == null) {
            return false;
        }
        if (value instanceof String) {
            return !((String) value).trim().isEmpty();
        }
        if (value instanceof Collection) {
            return !((Collection) value).isEmpty();
        }
        if (value instanceof Map) {
            return !((Map) value).isEmpty();
        }
        return true;
    }

    public static boolean isValidPattern(String value, String regex) {
        return value != null && Pattern.matches(regex, value);
    }

    public static boolean matchPattern(String value, String regex) {
        return isValidPattern(value, regex);
    }

    /** A parser that neither loads external entities nor DTDs. */
    public static DocumentBuilder getDocumentBuilder() throws ParserConfigurationException {
        return createDocumentBuilder(Boolean.FALSE, Boolean.FALSE, null);
    }

    /** As getDocumentBuilder, validating or not, expanding entity references or not, with the given parser features. */
    public static DocumentBuilder createDocumentBuilder(Boolean validating, Boolean expandEntityReferences, Properties features) throws ParserConfigurationException {
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        dbf.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
        dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
        dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        dbf.setXIncludeAware(false);
        dbf.setValidating(Boolean.TRUE.equals(validating));
        dbf.setExpandEntityReferences(Boolean.TRUE.equals(expandEntityReferences));
        if (features != null) {
            for (String name : features.stringPropertyNames()) {
                boolean on = Boolean.parseBoolean(String.valueOf(features.get(name)));
                if ("http://xml.org/sax/features/namespaces".equals(name)) {
                    dbf.setNamespaceAware(on);
                } else {
                    dbf.setFeature(name, on);
                }
            }
        }
        return dbf.newDocumentBuilder();
    }

    /** Content type of the file from its bytes and name. */
    public static String getMimeTypeUsingTika(File file, String fileName) throws java.io.IOException {
        return TIKA.detect(file);
    }

    /** The path with "." and ".." segments resolved. */
    public static String getNormalizedURI(String path) {
        try {
            return path == null ? null : new URI(null, null, path.replace('\\', '/'), null).normalize().getPath();
        } catch (java.net.URISyntaxException e) {
            throw new IAMSecurityException("Invalid path " + path);
        }
    }

    /** Sets a new CSRF token in a cookie on the response. */
    public static void setCSRFCookie(HttpServletRequest request, HttpServletResponse response) {
        Cookie cookie = new Cookie(CSRF_COOKIE, new BigInteger(130, new SecureRandom()).toString(32));
        cookie.setPath(request.getContextPath().isEmpty() ? "/" : request.getContextPath());
        cookie.setSecure(request.isSecure());
        response.addCookie(cookie);
    }

    public static void removeCSRFCookie(HttpServletRequest request, HttpServletResponse response) {
        Cookie cookie = new Cookie(CSRF_COOKIE, "");
        cookie.setPath(request.getContextPath().isEmpty() ? "/" : request.getContextPath());
        cookie.setMaxAge(0);
        response.addCookie(cookie);
    }
}
