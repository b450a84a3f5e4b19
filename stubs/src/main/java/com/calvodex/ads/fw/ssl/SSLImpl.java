// Stands in for the directory products' HTTPS key store hook (com.calvodex.ads.fw.ssl.SSLImpl): a product tells how its
// key store password is kept (plain or encrypted) and stores it; keystorePass holds the password being set.
package com.calvodex.ads.fw.ssl;

public abstract class SSLImpl {

    protected String keystorePass;

    public abstract boolean isKeystoreEncryptionEnabled();

    public abstract String getEncryptedKeystorePass();

    public abstract String getMaskedKeystorePass();

    public abstract void setEncryptedKeystorePass();

    public abstract void setKeystoreEncryptionStatus(boolean status);
}
