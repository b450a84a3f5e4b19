/* Stand-in for the framework class com.adventnet.nms.util.DBParamsParser: reads a database_params.conf (url,
   username, password, drivername); a file with no password line has the empty password, as ChangeDBServer reads it. */
package com.adventnet.nms.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class DBParamsParser {

    private final Properties params = new Properties();

    public static DBParamsParser getInstance(File file) throws IOException {
        DBParamsParser p = new DBParamsParser();
        try (InputStream in = new FileInputStream(file)) {
            p.params.load(in);
        }
        return p;
    }

    public String getURL() {
        return params.getProperty("url");
    }

    public String getUserName() {
        return params.getProperty("username");
    }

    public String getPassword() {
        return params.getProperty("password", "");
    }

    public String getDriverName() {
        return params.getProperty("drivername");
    }
}
