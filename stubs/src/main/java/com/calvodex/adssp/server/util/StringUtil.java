// Stands in for the self-service product's string helpers (com.calvodex.adssp.server.util.StringUtil).
package com.calvodex.adssp.server.util;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringEscapeUtils;

public class StringUtil {

    private static final SecureRandom RANDOM = new SecureRandom();
    private static final String ALPHANUM = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    private static final Pattern HOST = Pattern.compile(
            "^(?=.{1,253}$)([A-Za-z0-9]([A-Za-z0-9-]{0,61}[A-Za-z0-9])?)(\\.[A-Za-z0-9]([A-Za-z0-9-]{0,61}[A-Za-z0-9])?)*\\.?$");

    /** null, empty, blank or the text "null". */
    public static boolean isEmpty(String s) {
        return s == null || s.trim().isEmpty() || "null".equalsIgnoreCase(s.trim());
    }

    public static String XSSEscape(String s) {
        return s == null ? null : StringEscapeUtils.escapeHtml4(s).replace("'", "&#39;");
    }

    public static String htmlUnescape(String s) {
        return s == null ? null : StringEscapeUtils.unescapeHtml4(s);
    }

    public static String base64Decode(String s) {
        return s == null ? null : new String(Base64.getDecoder().decode(s.trim()), StandardCharsets.UTF_8);
    }

    /** As JavaScript's decodeURIComponent: a '+' stays a '+'. */
    public static String decodeURIComponent(String s) {
        if (s == null) {
            return null;
        }
        return URLDecoder.decode(s.replace("+", "%2B"), StandardCharsets.UTF_8);
    }

    /** For a value put inside single quotes in a POSIX shell: each ' becomes '\''. */
    public static String escapeSingleQuotedShellString(String s) {
        return s == null ? null : s.replace("'", "'\\''");
    }

    public static String generateRandomString(int length) {
        StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            sb.append(ALPHANUM.charAt(RANDOM.nextInt(ALPHANUM.length())));
        }
        return sb.toString();
    }

    /** "OU=Sales,OU=East,DC=corp,DC=com" gives "corp.com/East/Sales". */
    public static String getCanonicalName(String dn) {
        if (dn == null) {
            return null;
        }
        StringBuilder domain = new StringBuilder();
        StringBuilder path = new StringBuilder();
        for (String part : dn.split("(?<!\\\\),")) {
            String p = part.trim();
            int eq = p.indexOf('=');
            if (eq < 0) {
                continue;
            }
            String key = p.substring(0, eq).trim();
            String value = p.substring(eq + 1).trim();
            if (key.equalsIgnoreCase("DC")) {
                domain.append(domain.length() > 0 ? "." : "").append(value);
            } else {
                path.insert(0, "/" + value);
            }
        }
        return domain + path.toString();
    }

    /** The DN of the container that holds the object of the given DN. */
    public static String getOUName(String dn) {
        if (dn == null) {
            return null;
        }
        String[] parts = dn.split("(?<!\\\\),", 2);
        return parts.length > 1 ? parts[1].trim() : dn;
    }

    /** Escapes the characters special in an LDAP search filter (RFC 4515). */
    public static String ldapEscape(String s) {
        if (s == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (char c : s.toCharArray()) {
            switch (c) {
                case '\\': sb.append("\\5c"); break;
                case '*': sb.append("\\2a"); break;
                case '(': sb.append("\\28"); break;
                case ')': sb.append("\\29"); break;
                case '\0': sb.append("\\00"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    public static boolean isValidHostName(String s) {
        return s != null && HOST.matcher(s.trim()).matches();
    }

    /** Keeps the first and last characters and masks the rest with '*'. */
    public static String maskValue(String s) {
        return getMaskedString(s, 1, 1);
    }

    public static String getMaskedString(String s, int keepStart, int keepEnd) {
        if (s == null) {
            return null;
        }
        if (s.length() <= keepStart + keepEnd) {
            return s.replaceAll(".", "*");
        }
        StringBuilder sb = new StringBuilder(s.substring(0, keepStart));
        for (int i = keepStart; i < s.length() - keepEnd; i++) {
            sb.append('*');
        }
        return sb.append(s.substring(s.length() - keepEnd)).toString();
    }
}
