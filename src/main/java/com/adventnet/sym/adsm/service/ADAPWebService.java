/*
 * Prepares the keystore password before the base web service starts its server, then records the
 * running protocol and port as system properties. With encryption enabled, the encrypted password
 * is published through the adap.keystorePass property. Otherwise, if Server.xml still points at
 * that property placeholder, the password is written back into the file. After startup, the port
 * of the SSL or WebServer connector is read from server.xml under server.home, with fixed fallback
 * values.
 */
package com.adventnet.sym.adsm.service;

import com.adventnet.iam.security.SecurityUtil;
import com.adventnet.mfw.service.WebService;
import com.adventnet.sym.adsm.common.server.util.ADSMPersUtil;

import java.io.File;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ADAPWebService extends WebService
{
    
    private static final Logger LOGGER=Logger.getLogger(ADAPWebService.class.getName());
    
    @Override
    public void start() throws Exception {
        LOGGER.log(Level.INFO, "Going to start Web Service");
     
        // Boolean.valueOf gives false for null or any value other than "true", ignoring case, so a
        // missing parameter counts as disabled.
        boolean isEncryptionEnabled=Boolean.valueOf(ADSMPersUtil.getSyMParameter("IS_ENCRYPTION_ENABLED"));
        LOGGER.info("IS_ENCRYPTION_ENABLED :: "+isEncryptionEnabled);
        if(isEncryptionEnabled)
        {   
            String keystorePass = ADSMPersUtil.getEncryptedKeyStorePassword();
            System.setProperty("adap.keystorePass", keystorePass);
        }
        else
        {   // server.xml holds either the property placeholder or the plain text password
        	// This path is resolved against the process working directory, unlike the server.home
        	// path that getProductRunningPortNumber reads.
        	String keystorePassInXML = ADSMPersUtil.getKeyStorePassword("..\\conf\\Server.xml");
        	if( (keystorePassInXML != null) && (keystorePassInXML.equals("${adap.keystorePass}")) )
        	{
        		LOGGER.log(Level.INFO, "Reverting property in keystorePass with plaintext in server.xml");
        		String keystorePass = ADSMPersUtil.getEncryptedKeyStorePassword();
        		ADSMPersUtil.setKeyStorePassword("..\\conf\\Server.xml",keystorePass);
        	}                    
        }
        
        LOGGER.log(Level.INFO, "Starting tomcat service");
        // The keystore property or the rewritten password has to be in place before this call,
        // because the server configuration refers to ${adap.keystorePass}.
        super.start();
        
        // port.check gets the port of the connector that matches the chosen protocol: SSL for
        // https and WebServer for http.
        boolean enableSSL = ADSMPersUtil.checkSSL();
        if(enableSSL){
            System.setProperty("connect.protocol", "https");
            System.setProperty("port.check",getProductRunningPortNumber("SSL"));
        }else{
            System.setProperty("connect.protocol", "http");
            System.setProperty("port.check",getProductRunningPortNumber("WebServer"));
        }

        LOGGER.log(Level.INFO, "Successfully Started Web Service");
    }
    
    /**
     * Returns the port attribute of the first Connector whose name attribute equals connectorName,
     * checking each Service element in document order. The defaults are 8444 for SSL and 8081 for
     * any other name, and they are also returned when the file fails to parse or nothing matches.
     * A matching connector with no port attribute yields an empty string. connectorName must not
     * be null, because equals runs before the try.
     */
    public String getProductRunningPortNumber(String connectorName){
        String portNumber = "8081";
        if(connectorName.equals("SSL")){
            portNumber = "8444";
        }
        try{
            LOGGER.log(Level.INFO, "Going to get product port number for the connector name" + connectorName);
            String fileName = System.getProperty("server.home")+File.separator+"conf"+File.separator+"server.xml";
            Document doc = SecurityUtil.getDocumentBuilder().parse(new File(fileName));
            Element rootElement = doc.getDocumentElement();
            NodeList serviceList = rootElement.getElementsByTagName("Service");
            for (int j = 0; j < serviceList.getLength(); j++)
            {
                Node service = serviceList.item(j);
                NodeList connectorList = ((Element) service).getElementsByTagName("Connector");
                for (int k = 0; k < connectorList.getLength(); k++)
                {
                    Node connector =connectorList.item(k);
                    String name =((Element) connector).getAttribute("name");
                    
                    if(name.equals(connectorName)){
                        portNumber = ((Element) connector).getAttribute("port");
                        LOGGER.log(Level.INFO, "Product running port number :"+ portNumber);
                        return portNumber;
                    }
                }
            }
        }catch(Exception ex){
            ex.printStackTrace();
        }
        return portNumber;
    }
}
