// Stands in for the self-service product's directory account validator (com.calvodex.adssp.server.login.validators.ADAccountValidator):
// an account is valid when the product knows the login (AaaLogin) and it has a policy; the directory's own checks
// (disabled, expired, locked) need a domain controller and are not made here.
package com.calvodex.adssp.server.login.validators;

import com.calvodex.adssp.server.configuration.policy.PolicyHandler;
import com.calvodex.adssp.server.util.UserUtil;

public class ADAccountValidator extends AccountValidator {
    private final String loginName;
    private final String domainName;
    private Long policyId;

    public ADAccountValidator(String loginName, String domainName) {
        this.loginName = loginName;
        this.domainName = domainName;
    }

    @Override
    public void validate() throws Exception {
        loginId = UserUtil.getLoginId(loginName, domainName);
        policyId = loginId == null ? null : PolicyHandler.getPolicyId(loginId);
        accountValid = loginId != null;
        loginAllowed = policyId != null;
    }

    public Long getPolicyId() {
        return policyId;
    }
}
