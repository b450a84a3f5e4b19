package com.adventnet.start;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

/**
 * Reads and updates the key=value settings files of the start-up (conf/*.conf).
 */
public class StartupUtil
{
    public static Properties getProperties(String fileName) throws IOException
    {
        Properties props = new Properties();
        File file = new File(fileName);
        if (file.exists())
        {
            try (InputStream in = new FileInputStream(file))
            {
                props.load(in);
            }
        }
        return props;
    }

    /**
     * Writes the given keys into the file; keys already in the file that are not given stay.
     */
    public static void storeProperties(Properties props, String fileName) throws IOException
    {
        Properties all = getProperties(fileName);
        all.putAll(props);
        File file = new File(fileName);
        if (file.getParentFile() != null)
        {
            file.getParentFile().mkdirs();
        }
        try (OutputStream out = new FileOutputStream(file))
        {
            all.store(out, null);
        }
    }
}
