// Stands in for the directory products' password-agent contract (com.calvodex.ads.fw.agent.passwordmanager.PasswordManager):
// what a product offers the password agent on the hosts (user check, policy, breach check, reset).
package com.calvodex.ads.fw.agent.passwordmanager;

import org.json.JSONObject;

public interface PasswordManager {

    Boolean isValidUser(String userName, String domainName, JSONObject remoteAddr);

    boolean isPwdPolicyEnabled(String domainName);

    boolean isHIBPEnabled();

    void passwordReset(String userName, String password, String domainName, JSONObject remoteAddr);
}
