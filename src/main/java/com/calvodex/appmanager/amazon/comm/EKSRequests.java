package com.calvodex.appmanager.amazon.comm;

import java.text.SimpleDateFormat;
import java.time.Instant;
import java.util.Date;

/**
 * Conversions of the values kubectl reports for an EKS cluster.
 */
public class EKSRequests
{
    /** A Kubernetes time stamp as "MMM d, yyyy h:mm a"; "N.D" when there is none or it is unreadable. */
    public static String dateFormat(String timestamp)
    {
        try
        {
            return new SimpleDateFormat("MMM d, yyyy h:mm a").format(Date.from(Instant.parse(timestamp.trim())));//No I18N
        }
        catch (RuntimeException e)
        {
            return "N.D";//No I18N
        }
    }

    /** CPU cores of a quantity such as "2" or "1930m" (millicores, rounded up), -1 when unreadable. */
    public static long cpuProcessorDetails(String cpu)
    {
        try
        {
            if (cpu.endsWith("m"))
            {
                return (long) Math.ceil(Long.parseLong(cpu.substring(0, cpu.length() - 1)) / 1000.0);
            }
            return (long) Math.ceil(Double.parseDouble(cpu));
        }
        catch (RuntimeException e)
        {
            return -1;
        }
    }

    /** Bytes of a quantity such as "3977384Ki", "20Gi", "1G" or "512", -1 when unreadable. */
    public static long convertingToByte(String quantity)
    {
        String[] suffixes = {"Ki", "Mi", "Gi", "Ti", "Pi", "K", "M", "G", "T", "P"};//No I18N
        long[] factors = {1L << 10, 1L << 20, 1L << 30, 1L << 40, 1L << 50, 1000L, 1000000L, 1000000000L, 1000000000000L, 1000000000000000L};
        try
        {
            String q = quantity.trim();
            for (int i = 0; i < suffixes.length; i++)
            {
                if (q.endsWith(suffixes[i]))
                {
                    return (long) (Double.parseDouble(q.substring(0, q.length() - suffixes[i].length())) * factors[i]);
                }
            }
            return (long) Double.parseDouble(q);
        }
        catch (RuntimeException e)
        {
            return -1;
        }
    }

    /** The bytes in the unit of the level (1 KB, 2 MB, 3 GB, 4 TB), two decimals; -1 for negative bytes. */
    public static double memoryConvertion(int level, long bytes)
    {
        if (bytes < 0)
        {
            return -1;
        }
        return Math.round(bytes / Math.pow(1024, level) * 100) / 100.0;
    }
}
