/*
 * Loads name/value pairs once from security_params.conf, in the conf folder under the server.dir
 * system property, into a static Properties table. setHeader then writes every pair onto an HTTP
 * response as a header. getInstance creates the single instance lazily with double-checked
 * locking. A missing file leaves the table empty, so no headers are added, and a read failure is
 * printed without being rethrown.
 */
package com.adventnet.sym.adsm.common.server.security;

import java.io.File;
import java.io.FileInputStream;
import java.util.Enumeration;
import java.util.Properties;

import javax.servlet.http.HttpServletResponse;

public class SecurityManager {
    private static SecurityManager instance = null;
    private static Properties securitParams;

    private SecurityManager(){
        securitParams = new Properties();
        FileInputStream stream = null;
        try {
            String fileName = System.getProperty("server.dir") + File.separator + "conf"+File.separator+"security_params.conf";
            File propFile = new File(fileName);
            if(propFile.exists()) {
             stream = new FileInputStream(fileName);
            securitParams.load(stream);
            stream.close();
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    public static SecurityManager getInstance() {
        if(instance == null) {
            synchronized(SecurityManager.class){
                if(instance == null){
                    instance = new SecurityManager();
                }
            }
        }
        return instance;
    }

    public void setHeader(HttpServletResponse response){
        Enumeration enu = securitParams.propertyNames();
        while(enu.hasMoreElements()){
            String key = (String)enu.nextElement();
            // Each property name becomes the header name and its value the header value, and
            // setHeader replaces any header already set with that name.
            response.setHeader(key, securitParams.getProperty(key));
        }
    }
}
