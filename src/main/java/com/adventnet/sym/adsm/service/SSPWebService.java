/*
 * Chooses the Tomcat keystore password before the web server starts. When keystore encryption is
 * on, the password is placed in the adssp.keystorePass system property. When it is off and
 * Server.xml still holds the ${adssp.keystorePass} placeholder, the password is written into
 * Server.xml instead. Clustered nodes can read both the encryption flag and the password from
 * per-node cluster parameters keyed by the current node name.
 */
package com.adventnet.sym.adsm.service;

import com.adventnet.mfw.service.WebService;
import com.calvodex.ads.fw.onpremise.loadbalancing.ClusterUtil;
import com.calvodex.adssp.server.util.ADSSPPersUtil;

import java.util.logging.Level;
import java.util.logging.Logger;

public class SSPWebService extends WebService {
    private static final Logger LOGGER = Logger.getLogger(SSPWebService.class.getName());
    public SSPWebService() {
    }
    public void start() throws Exception {
        // Boolean.valueOf gives false for a null parameter or any value other than "true",
        // ignoring case.
        boolean isEncryptionEnabled = Boolean.valueOf(ADSSPPersUtil.getSyMParameter("IS_ENCRYPTION_ENABLED"));
        // Clustered nodes not named Node1 replace the flag with their own parameter; for example,
        // Node2 reads IS_KEYSTORE_ENCRYPTION_ENABLED_Node2.
        if(ClusterUtil.isClusteringEnabled() && !"Node1".equalsIgnoreCase(ClusterUtil.getCurrNodeName())){
            isEncryptionEnabled = Boolean.valueOf(ClusterUtil.getClusterParam("IS_KEYSTORE_ENCRYPTION_ENABLED_"+ClusterUtil.getCurrNodeName()));
        }
        if(isEncryptionEnabled) {
            String keystorePass = null;
            // Non-primary cluster nodes read KEYSTORE_PASSWORD_<node name>; the primary node and
            // non-clustered servers use the locally stored encrypted password.
            if(ClusterUtil.isClusteringEnabled() && !ClusterUtil.isPrimaryNode()){
                keystorePass =  ClusterUtil.getClusterParam("KEYSTORE_PASSWORD_"+ClusterUtil.getCurrNodeName());
            } else {
                keystorePass =  ADSSPPersUtil.getEncryptedKeyStorePassword();
            }
            // Set before super.start so the property exists when the web server is started.
            System.setProperty("adssp.keystorePass", keystorePass);
        } else {
            String keystorePassInXML = ADSSPPersUtil.getKeyStorePassword("..\\conf\\Server.xml");
            // Server.xml is rewritten only while it still references the system-property
            // placeholder; a null or literal password there is left unchanged.
            if(keystorePassInXML != null && keystorePassInXML.equals("${adssp.keystorePass}")){ //No I18N
                LOGGER.log(Level.INFO ,"Reverting property in keystorePass with plaintext in server.xml"); //No I18N
                String keystorePass = null;
                if(ClusterUtil.isClusteringEnabled() && !ClusterUtil.isPrimaryNode()){
                    keystorePass =  ClusterUtil.getClusterParam("KEYSTORE_PASSWORD_"+ClusterUtil.getCurrNodeName(),"adventnet");
                } else {
                    keystorePass =  ADSSPPersUtil.getEncryptedKeyStorePassword();
                }

                ADSSPPersUtil.setKeyStorePassword("..\\conf\\Server.xml",keystorePass);
            }
        }
        LOGGER.log(Level.INFO ,"Starting tomcat service"); //No I18N
        // Starts the web server only after the keystore password has been placed in the system
        // property or in Server.xml.
        super.start();
    }
}
