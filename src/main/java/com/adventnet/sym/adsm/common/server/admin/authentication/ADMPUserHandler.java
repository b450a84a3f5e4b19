package com.adventnet.sym.adsm.common.server.admin.authentication;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.calvodex.adssp.server.authentication.ADSSPUserHandler;
import com.calvodex.adssp.server.authorization.ADSSPRoleHandler;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The directory users known to the product (AaaUser and AaaLogin rows, kept by the self-service
 * product's user handler).
 */
public class ADMPUserHandler extends ADSSPUserHandler
{
    private static Logger logger = Logger.getLogger(ADMPUserHandler.class.getName());

    /** Adds the user when it is not known yet; gives its login id. */
    public static Long addDomainUser(String loginName, String domainName) throws Exception
    {
        return addDomainUser(loginName, domainName, null);
    }

    /** Adds the user read from the directory (props holds its sAMAccountName). */
    public static Long addDomainUser(Properties props, String domainName) throws Exception
    {
        return addDomainUser((String) props.get("sAMAccountName"), domainName);
    }

    /** Whether the login is a directory user acting as technician or administrator. */
    public static Boolean isDomainUserTechnician(Long loginId)
    {
        try {
            if (loginId == null || !ADSSPRoleHandler.isDomainUser(loginId)) {
                return false;
            }
            Hashtable user = getUser(loginId);
            return ADSSPRoleHandler.isTechnician((String) user.get("LOGIN_NAME"), (String) user.get("DOMAIN_NAME"));
        } catch (Exception e) {
            logger.log(Level.WARNING, "Unable to read the roles of login " + loginId, e);
        }
        return false;
    }

    /** Gives the user a name (its login name) when its user row has none. */
    public static void validateUserPersonalDetails(Long loginId) throws Exception
    {
        Hashtable user = getUser(loginId);
        if (user.isEmpty() || user.get("FIRST_NAME") != null) {
            return;
        }
        DataObject userDO = DataAccess.get("AaaUser", new Criteria(Column.getColumn("AaaUser", "USER_ID"), user.get("USER_ID"), QueryConstants.EQUAL));
        if (!userDO.isEmpty()) {
            Row r = userDO.getFirstRow("AaaUser");
            r.set("FIRST_NAME", user.get("LOGIN_NAME"));
            userDO.updateRow(r);
            DataAccess.update(userDO);
        }
    }

    /** The number of directory users known to the product. */
    public static int getADMPUsersCount() throws Exception
    {
        int count = 0;
        DataObject logins = DataAccess.get("AaaLogin", (Criteria) null);
        for (Iterator it = logins.getRows("AaaLogin"); it.hasNext();) {
            Object domain = ((Row) it.next()).get("DOMAINNAME");
            if (domain != null && !domain.toString().isEmpty() && !"-".equals(domain)) {
                count++;
            }
        }
        return count;
    }
}
