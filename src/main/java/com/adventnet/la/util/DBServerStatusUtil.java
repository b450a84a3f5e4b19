/*
 * Maps the JDBC url in the server's database settings file to one of three short database names.
 */
package com.adventnet.la.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Which database server the product uses now: "mssql", "mysql" or "postgres", from the JDBC url
 * in conf/database_params.conf under server.home.
 */
public class DBServerStatusUtil
{
    public static String getActiveDatabaseName() throws IOException
    {
        // A missing or unreadable file makes the stream throw FileNotFoundException, which is an
        // IOException just like the unknown-url case.
        File conf = new File(System.getProperty("server.home"), "conf" + File.separator + "database_params.conf");
        Properties props = new Properties();
        try (InputStream in = new FileInputStream(conf))
        {
            props.load(in);
        }
        // A file with no url key gives the empty string, which matches no prefix and ends in the
        // exception below.
        String url = props.getProperty("url", "").trim();
        if (url.startsWith("jdbc:sqlserver:") || url.startsWith("jdbc:jtds:sqlserver:"))
        {
            return "mssql";
        }
        if (url.startsWith("jdbc:mysql:") || url.startsWith("jdbc:mariadb:"))
        {
            return "mysql";
        }
        if (url.startsWith("jdbc:postgresql:"))
        {
            return "postgres";
        }
        throw new IOException("Unknown database in " + conf + ": " + url);
    }
}
