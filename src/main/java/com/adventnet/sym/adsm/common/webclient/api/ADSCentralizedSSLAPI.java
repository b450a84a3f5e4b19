package com.adventnet.sym.adsm.common.webclient.api;

import com.adventnet.sym.adsm.common.server.util.ADSMPersUtil;
import com.calvodex.ads.fw.onpremise.loadbalancing.ClusterUtil;
import com.calvodex.ads.fw.ssl.SSLImpl;
import com.calvodex.adssp.server.util.ADSSPPersUtil;

public class ADSCentralizedSSLAPI extends SSLImpl{
    /**
     * In cluster, only for Node1 name, keystore encryption will be handled in SyMParams table 
     * and for other nodes, the value is read from a per-node cluster param
     * 
     */
    public boolean isKeystoreEncryptionEnabled() {
        boolean isEncryptionEnabled = Boolean.valueOf(ADSSPPersUtil.getSyMParameter("IS_ENCRYPTION_ENABLED"));
        if (ClusterUtil.isClusteringEnabled() && !"Node1".equalsIgnoreCase(ClusterUtil.getCurrNodeName())) {
            isEncryptionEnabled = Boolean.valueOf(ClusterUtil.getClusterParam("IS_KEYSTORE_ENCRYPTION_ENABLED_" + ClusterUtil.getCurrNodeName()));
        }
        return isEncryptionEnabled;
    }
    
    public String getEncryptedKeystorePass(){
        return ADSMPersUtil.getEncryptedKeyStorePassword();
    }
    
    public String getMaskedKeystorePass(){
        return "${adssp.keystorePass}";
    }
    
    /**
     * In cluster, secondary nodes store the keystore password in a per-node cluster param;
     * otherwise it is stored through ADSMPersUtil
     */
    public void setEncryptedKeystorePass(){
        if (ClusterUtil.isClusteringEnabled() && !ClusterUtil.isPrimaryNode()) {
            ClusterUtil.setClusterParam("KEYSTORE_PASSWORD_" + ClusterUtil.getCurrNodeName(), keystorePass);
        } else {
            ADSMPersUtil.setEncryptedKeyStorePassword(keystorePass);
        }
    }

    /**
     * In cluster, only for Node1 name, keystore encryption will be handled in SyMParams table 
     * and for other nodes, the value is stored in a per-node cluster param
     * 
     */
    public void setKeystoreEncryptionStatus(boolean status) {
        if (ClusterUtil.isClusteringEnabled() && !"Node1".equalsIgnoreCase(ClusterUtil.getCurrNodeName())) {
            ClusterUtil.setClusterParam("IS_KEYSTORE_ENCRYPTION_ENABLED_" + ClusterUtil.getCurrNodeName(), String.valueOf(status));
        } else {
            ADSMPersUtil.updateSyMParameter("IS_ENCRYPTION_ENABLED", String.valueOf(status));
        }
    }
}
