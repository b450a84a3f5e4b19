package com.adventnet.sym.adsm.start.util;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The web server's ports and context path as conf/server.xml under the server home holds them
 * (Connector elements named "WebServer", "SSL" and "AgentSSL"), and changing them there. The
 * values are read once and again after parseXml.
 */
public class SDInstallUtil
{
    private static final Logger LOGGER = Logger.getLogger(SDInstallUtil.class.getName());
    /** Result codes of the port changes. */
    public static final int PORT_CHANGED = 0;
    public static final int PORT_IN_USE = 1;
    public static final int PORT_NOT_CHANGED = 2;
    public static final int PORT_OUT_OF_RANGE = 3;

    private static PortCheckerUtil serverXml = null;

    private SDInstallUtil()
    {
    }

    static String getServerXmlPath()
    {
        return System.getProperty("server.home", "..") + File.separator + "conf" + File.separator + "server.xml";
    }

    private static synchronized PortCheckerUtil getServerXml()
    {
        if (serverXml == null)
        {
            serverXml = PortCheckerUtil.getInstance(getServerXmlPath());
        }
        return serverXml;
    }

    /** Reads conf/server.xml again. */
    public static synchronized void parseXml()
    {
        serverXml = PortCheckerUtil.getInstance(getServerXmlPath());
    }

    public static int getWebServerPort()
    {
        return getServerXml().getPort("WebServer");
    }

    /** The HTTPS port, -1 when SSL is not configured. */
    public static int getSSLPort()
    {
        return getServerXml().getPort("SSL");
    }

    /** The port agents reach over HTTPS: the agent connector's, else the SSL one. */
    public static int getAgentSSLPort()
    {
        int port = getServerXml().getPort("AgentSSL");
        if (port == -1)
        {
            port = getSSLPort();
        }
        return port != -1 ? port : getSSLPortForWebServerPort(getWebServerPort());
    }

    /**
     * The HTTPS port that goes with the web server port: the port the web server connector
     * redirects secure requests to, else the next port.
     */
    public static int getSSLPortForWebServerPort(int webServerPort)
    {
        int redirectPort = getServerXml().getIntAttribute("WebServer", "redirectPort");
        return redirectPort != -1 ? redirectPort : webServerPort + 1;
    }

    /** The context path the web application runs under ("" for the root). */
    public static String getContextPathName(String appName)
    {
        if (getServerXml().getDocument() == null)
        {
            return "";
        }
        NodeList contexts = getServerXml().getDocument().getElementsByTagName("Context");
        for (int i = 0; i < contexts.getLength(); i++)
        {
            Element context = (Element) contexts.item(i);
            String docBase = context.getAttribute("docBase");
            if (appName == null || docBase.endsWith(appName))
            {
                return context.getAttribute("path");
            }
        }
        return "";
    }

    public static int changeWebServerPort(int port)
    {
        return changePort("WebServer", "port", port);
    }

    /** Sets the SSL connector's port and the port the web server redirects to. */
    public static int changeSSLPort(int port)
    {
        int result = changePort("SSL", "port", port);
        if (result == PORT_CHANGED)
        {
            changePort("WebServer", "redirectPort", port);
        }
        return result;
    }

    private static synchronized int changePort(String connectorName, String attribute, int port)
    {
        if (port < 1 || port > 65535)
        {
            return PORT_OUT_OF_RANGE;
        }
        if ("port".equals(attribute) && !isPortFree(port))
        {
            return PORT_IN_USE;
        }
        Element connector = getServerXml().getConnector(connectorName);
        if (connector == null)
        {
            return PORT_NOT_CHANGED;
        }
        try
        {
            connector.setAttribute(attribute, String.valueOf(port));
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            transformer.setOutputProperty(OutputKeys.INDENT, "yes");
            transformer.transform(new DOMSource(getServerXml().getDocument()), new StreamResult(new File(getServerXmlPath())));
            return PORT_CHANGED;
        }
        catch (Exception e)
        {
            LOGGER.log(Level.WARNING, "Unable to change the " + connectorName + " port", e);
            parseXml();
            return PORT_NOT_CHANGED;
        }
    }

    private static boolean isPortFree(int port)
    {
        try (ServerSocket socket = new ServerSocket(port))
        {
            return true;
        }
        catch (IOException e)
        {
            return false;
        }
    }
}
