package com.adventnet.appmanager.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Properties;

import com.adventnet.appmanager.logging.AMLog;

/**
 * The server's own address settings, from conf/AMServer.properties under the server home.
 */
public class IPHandler
{
    /** The settings of conf/AMServer.properties (empty when the file is missing), read afresh. */
    public static Properties getAMServerProperties()
    {
        Properties props = new Properties();
        File file = new File(System.getProperty("server.home", "."), "conf" + File.separator + "AMServer.properties");//No I18N
        if (file.isFile())
        {
            try (InputStream in = new FileInputStream(file))
            {
                props.load(in);
            }
            catch (Exception e)
            {
                AMLog.debug("IPHandler : unable to read " + file + " : " + e.getMessage());//No I18N
            }
        }
        return props;
    }
}
