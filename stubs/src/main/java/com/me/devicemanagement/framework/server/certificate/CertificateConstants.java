/* Stand-in for the framework class com.me.devicemanagement.framework.server.certificate.CertificateConstants: where
   certificates are kept for the clients. */
package com.me.devicemanagement.framework.server.certificate;

import com.me.devicemanagement.framework.server.util.DCMetaDataUtil;

import java.io.File;

public class CertificateConstants {

    /** The root certificate of the customer under the client data folder (its folder alone when folderOnly). */
    public static String getCxRootCertClientDataPath(Long customerId, boolean folderOnly) {
        String folder = DCMetaDataUtil.getInstance().getClientDataParentDir() + File.separator + customerId + File.separator + "certificates";
        return folderOnly ? folder : folder + File.separator + "DMRootCA.crt";
    }
}
