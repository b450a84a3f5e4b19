/*
 * Parses a server configuration file once, in getInstance, into a DOM document that the instance
 * keeps for its whole life, and looks up named Connector elements and their integer attributes in
 * it. Later changes to the file are not seen until a new instance is made, while SDInstallUtil
 * edits the elements getConnector returns and writes that same document back to the file.
 */
package com.adventnet.sym.adsm.start.util;

import java.io.File;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Reads the ports of the named Connector elements ("WebServer", "SSL" ...) of a web server
 * configuration file (conf/server.xml).
 */
public class PortCheckerUtil
{
    private static final Logger LOGGER = Logger.getLogger(PortCheckerUtil.class.getName());
    private final Document document;

    private PortCheckerUtil(Document document)
    {
        this.document = document;
    }

    /** The file parsed now; a missing or unreadable file gives no connectors. */
    public static PortCheckerUtil getInstance(String serverXmlPath)
    {
        Document document = null;
        try
        {
            File file = new File(serverXmlPath);
            if (file.isFile())
            {
                DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                // A file that carries a DOCTYPE makes parse throw, so it ends in the catch below
                // and the instance has no connectors.
                factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
                document = factory.newDocumentBuilder().parse(file);
            }
        }
        catch (Exception e)
        {
            LOGGER.log(Level.WARNING, "Unable to read " + serverXmlPath, e);
        }
        return new PortCheckerUtil(document);
    }

    Document getDocument()
    {
        return document;
    }

    /** The Connector element of that name, or null. */
    Element getConnector(String connectorName)
    {
        if (document == null)
        {
            return null;
        }
        NodeList connectors = document.getElementsByTagName("Connector");
        for (int i = 0; i < connectors.getLength(); i++)
        {
            Element connector = (Element) connectors.item(i);
            // The name matches regardless of case, and the first such Connector in document order
            // wins.
            if (connectorName.equalsIgnoreCase(connector.getAttribute("name")))
            {
                return connector;
            }
        }
        return null;
    }

    /** The port of the named connector, -1 when there is none. */
    public int getPort(String connectorName)
    {
        return getIntAttribute(connectorName, "port");
    }

    int getIntAttribute(String connectorName, String attribute)
    {
        Element connector = getConnector(connectorName);
        // DOM getAttribute gives "" for an absent attribute, so absent, blank and (below)
        // non-numeric values all map to -1; a value of " 8443 " parses as 8443.
        if (connector == null || connector.getAttribute(attribute).trim().isEmpty())
        {
            return -1;
        }
        try
        {
            return Integer.parseInt(connector.getAttribute(attribute).trim());
        }
        catch (NumberFormatException e)
        {
            return -1;
        }
    }
}
