// Stands in for the self-service product's conditional-access features (com.calvodex.adssp.server.api.idmf.IDMCAPDataProviderImpl).
package com.calvodex.adssp.server.api.idmf;

public class IDMCAPDataProviderImpl {
    public enum FEATURES {
        PRODUCT_ACCESS_RESTRICTION, NTLM_AUTH, SELF_SERVICE, SSO_APPS
    }
}
