/*
 * Reads and updates the high-availability setup files. isHAEnabled parses the module start-stop
 * processors XML and reports whether a failover processor named FOS is listed. updateFOSConf
 * appends a numbered entry to a comma-separated property of the FOS configuration file and
 * rewrites the file only when it adds one.
 */
package com.adventnet.sym.adsm.common.server.util;

import com.adventnet.iam.security.SecurityUtil;
import com.calvodex.ads.fw.ha.HAConstants;
import com.calvodex.ads.fw.ha.HAHandler;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilder;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class HAUtil {

    private static Logger logger = Logger.getLogger(HAUtil.class.getName());

    /**
     * Returns true only when the file exists and some ModuleStartStopProcessor element has a
     * PROCESSOR_NAME of FOS, in any case. A missing file, no match or a parse error gives false,
     * and the error is logged.
     */
    public static boolean isHAEnabled () {
        try {
            File mssp = new File(HAHandler.getFilePath(HAHandler.HA_MSSP));
            if (mssp.exists()) {
                DocumentBuilder docB = SecurityUtil.getDocumentBuilder();
                Document doc = docB.parse(mssp);
                NodeList nodeList = doc.getElementsByTagName("ModuleStartStopProcessor");
                for (int i = 0; i < nodeList.getLength(); i++) {
                    Node node = nodeList.item(i);
                    Node processNode = node.getAttributes().getNamedItem("PROCESSOR_NAME");
                    if (processNode != null) {
                        String processName = processNode.getNodeValue();
                        if (processName.equalsIgnoreCase("FOS")) {
                            return true;
                        }
                    }
                }
            } else {
                return false;
            }
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Exception in isHAEnabled() ->" + e.getMessage());
        }
        return false;
    }

    /**
     * The file path is resolved against the server.home property. A missing file is skipped
     * without a message.
     */
    public static void updateFOSConf (String key, String value) {
    	try {
            File file = new File(System.getProperty("server.home") + File.separator+HAHandler.getFilePath(HAConstants.HA_FOS));
            if (file.exists()) {
                InputStream inputStream = new FileInputStream(file);

                Properties properties = new Properties();
                properties.load(inputStream);
                String propValue = properties.getProperty(key);                
                // The presence test is a substring match on the whole property value. When the
                // value is absent, the new entry is numbered one past the current count: "1:a,2:b"
                // plus c becomes "1:a,2:b,3:c".
                if(!propValue.contains(value)) {
                	StringTokenizer stringTokenizer = new StringTokenizer(propValue, ",");
                	int count = stringTokenizer.countTokens();
                	count++;
                	propValue = propValue+","+count+":"+value;
                	properties.setProperty(key, propValue);

                	OutputStream outputStream = new FileOutputStream(file);
                	// The store rewrites the whole file, with a header that holds the current time
                	// in milliseconds.
                	properties.store(outputStream, "Modified at " + System.currentTimeMillis());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
