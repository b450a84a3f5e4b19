// Stands in for the directory products' product-to-product sign-in check (com.calvodex.ads.fw.authentication.ADSProductAuthenticator):
// another product signs in with an account of this product; its password is checked against AaaPassword (salted
// hash, through AuthUtil) of the application domain's account, and the product says who is a super admin.
package com.calvodex.ads.fw.authentication;

import com.adventnet.authentication.util.AuthDBUtil;
import com.adventnet.authentication.util.AuthUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.calvodex.ads.fw.util.CommonUtil;

public abstract class ADSProductAuthenticator {

    protected String service = "System";

    public abstract boolean authenticateADUser(String loginName, String password, String domainName) throws Exception;

    public abstract Boolean isSuperAdmin(String loginName, String password, String domainName, boolean skipPasswordCheck) throws Exception;

    public Boolean isProductSuperAdmin(String loginName, String password) throws Exception {
        return isSuperAdmin(loginName, password, CommonUtil.getApplicationDomainName(), false);
    }

    /** True when the product account of that name exists, is usable and has that password. */
    public boolean isValidProductUser(String loginName, String password) throws Exception {
        if (loginName == null || password == null) {
            return false;
        }
        DataObject accountDO = AuthDBUtil.getAccountDO(loginName, service, CommonUtil.getApplicationDomainName());
        if (accountDO == null || !accountDO.containsTable("AaaPassword")) {
            return false;
        }
        ADSAuthenticatorUtil.isValidAccount(accountDO);
        Row pwd = accountDO.getFirstRow("AaaPassword");
        String stored = (String) pwd.get("PASSWORD");
        return stored != null && stored.equals(AuthUtil.getEncryptedPassword(password, (String) pwd.get("SALT"), (String) pwd.get("ALGORITHM")));
    }

    /**
     * True when the account of that name in that domain is there and, unless skipPasswordCheck, its password is right:
     * the product's own domain against AaaPassword, a directory domain through authenticateADUser.
     */
    public boolean isValidUser(String loginName, String password, String domainName, boolean skipPasswordCheck) throws Exception {
        if (CommonUtil.getApplicationDomainName().equals(domainName)) {
            if (!skipPasswordCheck) {
                return isValidProductUser(loginName, password);
            }
        } else if (!skipPasswordCheck && !authenticateADUser(loginName, password, domainName)) {
            return false;
        }
        DataObject accountDO = AuthDBUtil.getAccountDO(loginName, service, domainName);
        return accountDO != null && !accountDO.isEmpty();
    }
}
