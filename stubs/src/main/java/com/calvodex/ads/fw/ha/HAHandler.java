// Stands in for the directory products' high availability (com.calvodex.ads.fw.ha.HAHandler). HA is on when the server's
// module start-stop processors (conf/module-startstop-processors.xml under the product home) list the FOS processor;
// its settings are conf/fos.conf (publicIP, role). Without HA this server is the master.
package com.calvodex.ads.fw.ha;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.util.Properties;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class HAHandler implements HAConstants {

    public static final String HA_MSSP = "HA_MSSP";

    /** Runs the licence hand-over between the HA peers; it has no work until HA is on. */
    public static final ExecutorService hALicenseInvokeThread = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "HALicenseInvoke");
        thread.setDaemon(true);
        return thread;
    });

    private static String productHome = System.getProperty("server.home", ".");

    public static void setProductHome(String home) {
        if (home != null) {
            productHome = home;
        }
    }

    /** The path (below the product home) of the named HA file. */
    public static String getFilePath(String name) {
        if (HA_MSSP.equals(name)) {
            return "conf" + File.separator + "module-startstop-processors.xml";
        }
        if (HA_FOS.equals(name)) {
            return "conf" + File.separator + "fos.conf";
        }
        throw new IllegalArgumentException("Unknown HA file " + name);
    }

    public static boolean isHAEnabled() {
        File mssp = new File(productHome, getFilePath(HA_MSSP));
        if (!mssp.isFile()) {
            return false;
        }
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            Document document = factory.newDocumentBuilder().parse(mssp);
            NodeList processors = document.getElementsByTagName("ModuleStartStopProcessor");
            for (int i = 0; i < processors.getLength(); i++) {
                Node name = processors.item(i).getAttributes().getNamedItem("PROCESSOR_NAME");
                if (name != null && "FOS".equalsIgnoreCase(name.getNodeValue())) {
                    return true;
                }
            }
        } catch (Exception e) {
            java.util.logging.Logger.getLogger(HAHandler.class.getName()).warning("HA settings not read: " + e);
        }
        return false;
    }

    private static Properties fosSettings() {
        Properties properties = new Properties();
        File fos = new File(productHome, getFilePath(HA_FOS));
        if (fos.isFile()) {
            try (InputStream in = new FileInputStream(fos)) {
                properties.load(in);
            } catch (Exception e) {
                java.util.logging.Logger.getLogger(HAHandler.class.getName()).warning("fos.conf not read: " + e);
            }
        }
        return properties;
    }

    public static boolean isMasterServer() {
        return !isHAEnabled() || !"slave".equalsIgnoreCase(fosSettings().getProperty("role", "master"));
    }

    /** The address that clients reach the product at: the HA public IP when set, else this host's address. */
    public static String getPublicIp(String productName) throws Exception {
        String publicIp = isHAEnabled() ? fosSettings().getProperty("publicIP") : null;
        return publicIp != null && !publicIp.isEmpty() ? publicIp : InetAddress.getLocalHost().getHostAddress();
    }
}
