// Stands in for the self-service product's account validator (com.calvodex.adssp.server.login.validators.AccountValidator).
package com.calvodex.adssp.server.login.validators;

public abstract class AccountValidator {
    protected Long loginId;
    protected boolean accountValid;
    protected boolean loginAllowed;

    public abstract void validate() throws Exception;

    public Long getLoginId() {
        return loginId;
    }

    public boolean isAccountValid() {
        return accountValid;
    }

    public boolean isLoginAllowed() {
        return loginAllowed;
    }
}
