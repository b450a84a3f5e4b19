/*
 * Reads the named file from the file system into a new Properties, as ISO 8859-1 via
 * Properties.load, and closes it either way; a read failure becomes an UncheckedIOException naming
 * the file.
 */
package com.zoho.za.commons.utils.properties;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.Properties;

/** Loads a .properties file. */
public class PropertiesHandler
{
    public static Properties getProperties(String fileName)
    {
        Properties props = new Properties();
        try (InputStream in = new FileInputStream(fileName))
        {
            props.load(in);
        }
        catch (IOException e)
        {
            throw new UncheckedIOException("Cannot read " + fileName, e);
        }
        return props;
    }
}
