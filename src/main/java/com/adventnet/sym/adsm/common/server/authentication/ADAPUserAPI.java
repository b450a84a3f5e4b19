/*
 * Finds a user's AAA login and returns the details its auth object gives. Falls back to an empty
 * map when no login is found or the lookup fails.
 */
package com.adventnet.sym.adsm.common.server.authentication;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.sym.adsm.common.server.admin.authentication.ADAPAuthObject;

import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * What a technician may use, for the session: the tabs available (AVAILABLE_TABS).
 */
public class ADAPUserAPI
{
    private static final Logger LOGGER = Logger.getLogger(ADAPUserAPI.class.getName());

    private ADAPUserAPI()
    {
    }

    /** The AAA details of the user's login of that name. */
    public static HashMap getAAADetails(String loginName, Long userId)
    {
        try
        {
            Criteria crit = new Criteria(Column.getColumn("AaaLogin", "USER_ID"), userId, 0);
            // With a name given, the query also needs the login's NAME to match. With null, any
            // login of the user matches.
            if (loginName != null)
            {
                crit = crit.and(new Criteria(Column.getColumn("AaaLogin", "NAME"), loginName, 0, false));
            }
            DataObject login = DataAccess.get("AaaLogin", crit);
            // When no login has that name, any login of the user is taken instead, so a wrong name
            // still yields the user's details.
            if (login.isEmpty())
            {
                login = DataAccess.get("AaaLogin", new Criteria(Column.getColumn("AaaLogin", "USER_ID"), userId, 0));
            }
            if (!login.isEmpty())
            {
                // With several logins, the LOGIN_ID of the first row is used.
                Long loginId = Long.valueOf(login.getFirstValue("AaaLogin", "LOGIN_ID").toString());
                return new ADAPAuthObject(loginId, userId).getAAADetails();
            }
        }
        catch (Exception e)
        {
            LOGGER.log(Level.WARNING, "Unable to read the access of user " + userId, e);
        }
        return new HashMap();
    }
}
