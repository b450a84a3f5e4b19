/*
 * Exposes a GCP account's ID, project and OAuth client credentials by delegating each getter to
 * the wrapped AsaAccount.
 */
package com.adventnet.sym.adsm.asa.core.gcp.views;

import com.adventnet.sym.adsm.asa.core.AsaAccount;

public class GCPClientContext {
    private final AsaAccount account;
    public GCPClientContext(AsaAccount account){
        this.account = account;
    }

    public long getAccountId() {
        return account.getAccountId();
    }
    /**
     * The project ID is the account's name.
     */
    public String getProjectId() { return account.getAccountName(); }
    public String getClientId() { return account.getClientId(); }
    public String getClientSecret(){
        return account.getClientSecret();
    }
}
