/* Stand-in for the framework class com.adventnet.iam.xss.IAMEncoder: encodes text for an HTML body, an HTML
   attribute value and a JavaScript string. */
package com.adventnet.iam.xss;

public class IAMEncoder {

    public static String encodeHTML(String s) {
        if (s == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(s.length() + 16);
        for (char c : s.toCharArray()) {
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&#x27;"); break;
                case '/': sb.append("&#x2f;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    /** Every character but letters and digits becomes a numeric character reference. */
    public static String encodeHTMLAttribute(String s) {
        if (s == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(s.length() + 16);
        for (char c : s.toCharArray()) {
            if (Character.isLetterOrDigit(c)) {
                sb.append(c);
            } else {
                sb.append("&#x").append(Integer.toHexString(c)).append(';');
            }
        }
        return sb.toString();
    }

    /** Every character but letters, digits, space, ',' and '.' becomes a \\uXXXX escape. */
    public static String encodeJavaScript(String s) {
        if (s == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(s.length() + 16);
        for (char c : s.toCharArray()) {
            if (Character.isLetterOrDigit(c) || c == ' ' || c == ',' || c == '.') {
                sb.append(c);
            } else {
                sb.append(String.format("\\u%04x", (int) c));
            }
        }
        return sb.toString();
    }
}
