package com.adventnet.sym.adsm.common.server.util;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.text.StringEscapeUtils;
import org.json.JSONArray;

/**
 * String helpers shared by the server.
 */
public class StrUtil
{
    private static final Pattern EMAIL = Pattern.compile("^[\\w.!#$%&'*+/=?^`{|}~-]+@[\\w-]+(\\.[\\w-]+)+$");

    private StrUtil()
    {
    }

    public static boolean isEmpty(String value)
    {
        return value == null || value.trim().isEmpty();
    }

    /** Every occurrence of from replaced by to, taken literally. */
    public static String replace(String value, String from, String to)
    {
        if (value == null || from == null || from.isEmpty())
        {
            return value;
        }
        return value.replace(from, to == null ? "" : to);
    }

    /** The first occurrence of from, in any case, replaced by to. */
    public static String replaceOnceIgnoreCase(String value, String from, String to)
    {
        if (value == null || from == null || from.isEmpty())
        {
            return value;
        }
        Matcher m = Pattern.compile(Pattern.quote(from), Pattern.CASE_INSENSITIVE).matcher(value);
        return m.find() ? value.substring(0, m.start()) + to + value.substring(m.end()) : value;
    }

    /** Escapes '\' and '$' so the value can be a replaceAll replacement. */
    public static String escapeSplChars(String value)
    {
        return value == null ? "" : Matcher.quoteReplacement(value);
    }

    /** Escapes a value to be put inside double quotes of a remote shell command. */
    public static String sshEscape(String value)
    {
        if (value == null)
        {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (char c : value.toCharArray())
        {
            if (c == '\\' || c == '"' || c == '$' || c == '`')
            {
                sb.append('\\');
            }
            sb.append(c);
        }
        return sb.toString();
    }

    public static String htmlEscape(String value)
    {
        return value == null ? null : StringEscapeUtils.escapeHtml4(value);
    }

    public static String htmlUnescape(String value)
    {
        return value == null ? null : StringEscapeUtils.unescapeHtml4(value);
    }

    /** Like the browser's encodeURIComponent: UTF-8, spaces as %20, !'()~ kept. */
    public static String encodeURIComponent(String value)
    {
        if (value == null)
        {
            return null;
        }
        try
        {
            return URLEncoder.encode(value, "UTF-8").replace("+", "%20").replace("%21", "!").replace("%27", "'")
                .replace("%28", "(").replace("%29", ")").replace("%7E", "~");
        }
        catch (UnsupportedEncodingException e)
        {
            return value;
        }
    }

    public static String decodeURIComponent(String value)
    {
        if (value == null)
        {
            return null;
        }
        return URLDecoder.decode(value.replace("+", "%2B"), StandardCharsets.UTF_8);
    }

    public static boolean isValidEmailID(String mail)
    {
        return mail != null && EMAIL.matcher(mail.trim()).matches();
    }

    /** The mail id with the middle of its local part masked: "jo***e@example.com". */
    public static String getPartialMailID(String mail)
    {
        if (mail == null || mail.indexOf('@') < 0)
        {
            return mail;
        }
        int at = mail.indexOf('@');
        String local = mail.substring(0, at);
        return mask(local, 2, 1) + mail.substring(at);
    }

    /** The mobile number with all but its last digits masked. */
    public static String getPartialMobNo(String number)
    {
        if (number == null)
        {
            return null;
        }
        return mask(number, 0, Math.min(3, number.length()));
    }

    private static String mask(String value, int keepStart, int keepEnd)
    {
        if (value.length() <= keepStart + keepEnd)
        {
            return value;
        }
        StringBuilder sb = new StringBuilder(value.substring(0, keepStart));
        for (int i = keepStart; i < value.length() - keepEnd; i++)
        {
            sb.append('*');
        }
        return sb.append(value.substring(value.length() - keepEnd)).toString();
    }

    /** The number without the spaces, dashes, dots and brackets people type; a leading + stays. */
    public static String getFormatedNumber(String number, String providerType)
    {
        if (number == null)
        {
            return null;
        }
        return number.trim().replaceAll("[\\s\\-().]", "");
    }

    /** How many parts of size characters the message takes (at least one). */
    public static int stringSplitCount(String message, int size)
    {
        if (message == null || message.isEmpty())
        {
            return 1;
        }
        return (message.length() + size - 1) / size;
    }

    /** Each character as four hex digits of its UTF-16 code, as gateways take unicode text. */
    public static String stringToHex(String value)
    {
        StringBuilder sb = new StringBuilder();
        for (char c : value.toCharArray())
        {
            sb.append(String.format("%04X", (int) c));
        }
        return sb.toString();
    }

    /** The value of the first RDN of a DN: "CN=John Smith,OU=x" gives "John Smith". */
    public static String getNameFromDN(String dn)
    {
        if (dn == null)
        {
            return null;
        }
        String rdn = splitFirstRDN(dn);
        int eq = rdn.indexOf('=');
        return (eq >= 0 ? rdn.substring(eq + 1) : rdn).replace("\\,", ",").trim();
    }

    /** The CN of a DN, or the DN when it has no CN first. */
    public static String getCNFromDN(String dn)
    {
        if (dn == null)
        {
            return null;
        }
        String rdn = splitFirstRDN(dn);
        return rdn.toUpperCase().startsWith("CN=") ? rdn.substring(3).replace("\\,", ",").trim() : dn;
    }

    private static String splitFirstRDN(String dn)
    {
        for (int i = 0; i < dn.length(); i++)
        {
            if (dn.charAt(i) == '\\')
            {
                i++;
            }
            else if (dn.charAt(i) == ',')
            {
                return dn.substring(0, i);
            }
        }
        return dn;
    }

    /**
     * A property as a string: the first value when it holds several (an array or a collection,
     * as directory searches give), "" when absent.
     */
    public static String getString(Properties props, String key)
    {
        Object value = props == null ? null : props.get(key);
        if (value instanceof Object[])
        {
            Object[] values = (Object[]) value;
            value = values.length > 0 ? values[0] : null;
        }
        else if (value instanceof Collection)
        {
            Collection<?> values = (Collection<?>) value;
            value = values.isEmpty() ? null : values.iterator().next();
        }
        return value == null ? "" : value.toString();
    }

    /** A random code of letters and digits. */
    public static String generateUniqueCode(int length, com.adventnet.sym.adsm.common.server.i18n.AdventNetResourceBundle rb)
    {
        return randomCode(length, "ABCDEFGHJKLMNPQRSTUVWXYZabcdefghijkmnopqrstuvwxyz23456789");
    }

    /** A random code: digits only, or letters and digits when the kind says "alpha". */
    public static String generateUniqueCode(int length, String kind)
    {
        boolean alpha = kind != null && kind.toLowerCase().contains("alpha");
        return randomCode(length, alpha ? "ABCDEFGHJKLMNPQRSTUVWXYZ23456789" : "0123456789");
    }

    private static String randomCode(int length, String chars)
    {
        java.security.SecureRandom random = new java.security.SecureRandom();
        StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; i++)
        {
            sb.append(chars.charAt(random.nextInt(chars.length())));
        }
        return sb.toString();
    }

    public static String[] getStringArray(JSONArray array)
    {
        String[] values = new String[array.length()];
        for (int i = 0; i < array.length(); i++)
        {
            values[i] = array.optString(i);
        }
        return values;
    }

    /** The text escaped as the inside of a JSON string (quotes, backslashes, control characters); null stays null. */
    public static String jsonEscape(String text)
    {
        if (text == null) {
            return null;
        }
        String quoted = org.json.JSONObject.quote(text);
        return quoted.substring(1, quoted.length() - 1);
    }
}
