package com.adventnet.la.util;

/** IPv4 addresses as numbers, and the address range of a network. */
public class IPRange
{
    /** The dotted IPv4 address as a number, or -1 when it is no such address. */
    public static long getAddrLong(String address)
    {
        if (address == null)
        {
            return -1;
        }
        String[] parts = address.trim().split("\\.");
        if (parts.length != 4)
        {
            return -1;
        }
        long value = 0;
        try
        {
            for (String part : parts)
            {
                int octet = Integer.parseInt(part);
                if (octet < 0 || octet > 255)
                {
                    return -1;
                }
                value = (value << 8) | octet;
            }
        }
        catch (NumberFormatException e)
        {
            return -1;
        }
        return value;
    }

    /**
     * The first and last address (as numbers) of the network; the mask is dotted
     * (255.255.255.0) or a prefix length (24).
     */
    public static long[] getMinMaxLong(String network, String netmask)
    {
        long net = getAddrLong(network);
        long mask;
        String m = netmask.trim();
        if (m.contains("."))
        {
            mask = getAddrLong(m);
        }
        else
        {
            int bits = Integer.parseInt(m);
            mask = bits == 0 ? 0 : (0xFFFFFFFFL << (32 - bits)) & 0xFFFFFFFFL;
        }
        long min = net & mask;
        long max = min | (~mask & 0xFFFFFFFFL);
        return new long[] {min, max};
    }
}
