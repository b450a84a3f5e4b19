package com.adventnet.appmanager.util;

import java.net.Inet6Address;
import java.net.InetAddress;
import java.util.regex.Pattern;

/**
 * Tells IP address literals (IPv4 and IPv6) from host names.
 */
public class IPV6Util
{
    private static final Pattern IPV4 = Pattern.compile("((25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)\\.){3}(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)");//No I18N
    private static final Pattern IPV6_CHARS = Pattern.compile("[0-9A-Fa-f:.]+(%[\\w.]+)?");//No I18N

    /** Whether the text is an IPv4 or IPv6 address (brackets around an IPv6 one allowed), not a name. */
    public static boolean isValidAddressFormat(String host)
    {
        if (host == null)
        {
            return false;
        }
        String h = host.trim();
        if (h.startsWith("[") && h.endsWith("]"))
        {
            h = h.substring(1, h.length() - 1);
        }
        if (IPV4.matcher(h).matches())
        {
            return true;
        }
        if (h.indexOf(':') == -1 || !IPV6_CHARS.matcher(h).matches())
        {
            return false;
        }
        try
        {
            return InetAddress.getByName(h) instanceof Inet6Address;
        }
        catch (Exception e)
        {
            return false;
        }
    }
}
