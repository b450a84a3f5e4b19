/* Stand-in for the framework class com.adventnet.mfw.service.WebService: the service that runs the web server. It
   runs embedded Tomcat on the port of the "WebServer" connector of server.home/conf/server.xml (8081 when absent;
   the system property webserver.port wins) and deploys each folder of server.home/webapps with its WEB-INF/web.xml,
   the one named by webapp.root (default "adap") at "/". */
package com.adventnet.mfw.service;

import com.adventnet.persistence.DataObject;

import org.apache.catalina.Context;
import org.apache.catalina.Wrapper;
import org.apache.catalina.startup.Constants;
import org.apache.catalina.startup.ContextConfig;
import org.apache.catalina.startup.Tomcat;
import org.apache.tomcat.util.scan.StandardJarScanner;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.File;
import java.util.logging.Level;
import java.util.logging.Logger;
import javax.xml.parsers.DocumentBuilderFactory;

public class WebService implements Service {

    private static final Logger LOGGER = Logger.getLogger(WebService.class.getName());
    private Tomcat tomcat;

    @Override
    public void create(DataObject serviceDO) throws Exception {
    }

    @Override
    public void start() throws Exception {
        File home = new File(System.getProperty("server.home", "."));
        int port = Integer.getInteger("webserver.port", connectorPort(new File(home, "conf/server.xml"), "WebServer", 8081));
        tomcat = new Tomcat();
        tomcat.setBaseDir(new File(home, "work").getAbsolutePath());
        tomcat.setPort(port);
        tomcat.getConnector();
        String rootApp = System.getProperty("webapp.root", "adap");
        File[] apps = new File(home, "webapps").listFiles(File::isDirectory);
        if (apps != null) {
            for (File app : apps) {
                String path = app.getName().equals(rootApp) || app.getName().equals("ROOT") ? "" : "/" + app.getName();
                Context ctx = tomcat.addContext(path, app.getAbsolutePath());
                StandardJarScanner scanner = new StandardJarScanner();
                scanner.setScanManifest(false);
                ctx.setJarScanner(scanner);
                ContextConfig config = new ContextConfig();
                config.setDefaultWebXml(Constants.NoDefaultWebXml);
                ctx.addLifecycleListener(config);
                Wrapper files = Tomcat.addServlet(ctx, "default", "org.apache.catalina.servlets.DefaultServlet");
                files.setLoadOnStartup(1);
                ctx.addServletMappingDecoded("/", "default");
                Tomcat.addDefaultMimeTypeMappings(ctx);
            }
        }
        tomcat.start();
        LOGGER.log(Level.INFO, "Web server listening on port {0}", port);
    }

    @Override
    public void stop() throws Exception {
        if (tomcat != null) {
            tomcat.stop();
        }
    }

    @Override
    public void destroy() throws Exception {
        if (tomcat != null) {
            tomcat.destroy();
            tomcat = null;
        }
    }

    private static int connectorPort(File serverXml, String connectorName, int dflt) {
        if (!serverXml.isFile()) {
            return dflt;
        }
        try {
            NodeList connectors = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(serverXml).getElementsByTagName("Connector");
            for (int i = 0; i < connectors.getLength(); i++) {
                Element c = (Element) connectors.item(i);
                if (connectorName.equals(c.getAttribute("name")) && !c.getAttribute("port").isEmpty()) {
                    return Integer.parseInt(c.getAttribute("port"));
                }
            }
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Could not read " + serverXml, e);
        }
        return dflt;
    }
}
