package com.adventnet.sym.adsm.common.server.objects;

import com.adventnet.sym.adsm.common.server.model.ObjectClass;

/**
 * Refreshes a user object from the directory by an account name.
 */
public class UserObjectUtil
{
    private UserObjectUtil()
    {
    }

    /**
     * Reads the user whose attribute (sAMAccountName or userPrincipalName; the column names
     * SAM_ACCOUNT_NAME and LOGON_NAME stand for them) has the name, from the DC when given, and
     * stores it.
     */
    public static void updateUserFromAccountName(String domainName, String accountName, String dcName, String attribute)
    {
        ObjectClass objectClass = DirectoryObjectAPI.getInstance().getObjectClass("user");
        if (objectClass == null || accountName == null)
        {
            return;
        }
        String ldapName = attribute;
        if ("SAM_ACCOUNT_NAME".equalsIgnoreCase(attribute))
        {
            ldapName = "sAMAccountName";
        }
        else if ("LOGON_NAME".equalsIgnoreCase(attribute))
        {
            ldapName = "userPrincipalName";
        }
        String value = accountName.replace("\\", "\\5c").replace("*", "\\2a").replace("(", "\\28").replace(")", "\\29");
        ObjectUpdateUtil.update(domainName, objectClass.getReportId(), dcName, "(&(objectCategory=person)(objectClass=user)(" + ldapName + "=" + value + "))", false);
    }
}
