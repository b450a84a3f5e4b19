package com.adventnet.appmanager.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Properties;

/**
 * The rebranding of the product for a partner (conf/OEMSettings.properties under the server
 * home): its texts, and whether it is rebranded at all.
 */
public class OEMUtil
{
    private static Properties oemProps = null;

    private static synchronized Properties getOEMProps()
    {
        if (oemProps == null)
        {
            oemProps = new Properties();
            File file = new File(System.getProperty("server.home", "."), "conf" + File.separator + "OEMSettings.properties");//No I18N
            if (file.isFile())
            {
                try (InputStream in = new FileInputStream(file))
                {
                    oemProps.load(in);
                }
                catch (Exception e)
                {
                    com.adventnet.appmanager.logging.AMLog.debug("OEMUtil : unable to read " + file + " : " + e.getMessage());//No I18N
                }
            }
        }
        return oemProps;
    }

    public static boolean isOEM()
    {
        return Boolean.parseBoolean(getOEMProps().getProperty("am.oem.enabled"));//No I18N
    }

    /** Rebranded by the customer itself, beyond a partner's edition. */
    public static boolean isCustomRebranded()
    {
        return Boolean.parseBoolean(getOEMProps().getProperty("am.custom.rebranded"));//No I18N
    }

    public static String getOEMString(String key)
    {
        return getOEMProps().getProperty(key, FormatUtil.getString(key));
    }
}
