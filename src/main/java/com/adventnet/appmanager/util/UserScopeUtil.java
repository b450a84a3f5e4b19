package com.adventnet.appmanager.util;

import java.sql.PreparedStatement;
import java.util.UUID;

import com.adventnet.appmanager.db.AMConnectionPool;

/**
 * The tokens that users' calls from an outside service carry, with the scope their role allows
 * (AM_USERTOKENDETAILS: USERID, SERVICE, TOKEN, SCOPE).
 */
public class UserScopeUtil
{
    public enum SERVICE_DETAILS
    {
        Site24x7
    }

    /**
     * Gives the user a token for the service: full scope for administrators, read scope for
     * operators and restricted administrators. With replace, a token the user has for the service
     * is replaced.
     */
    public static void userTokenHandler(Long userId, String groupName, String restrictedAdmin, boolean replace, SERVICE_DETAILS service) throws Exception
    {
        boolean admin = ("ADMIN".equalsIgnoreCase(groupName) || "ENTERPRISEADMIN".equalsIgnoreCase(groupName)) && !"1".equals(restrictedAdmin) && !"true".equalsIgnoreCase(restrictedAdmin);//No I18N
        if (replace)
        {
            PreparedStatement delete = AMConnectionPool.getPreparedStatement("DELETE FROM AM_USERTOKENDETAILS WHERE USERID=? AND SERVICE=?");//No I18N
            try
            {
                delete.setLong(1, userId);
                delete.setString(2, service.name());
                AMConnectionPool.executeUpdateStmt(delete);
            }
            finally
            {
                AMConnectionPool.closePreparedStatement(delete);
            }
        }
        PreparedStatement ps = AMConnectionPool.getPreparedStatement("INSERT INTO AM_USERTOKENDETAILS (USERID, SERVICE, TOKEN, SCOPE) VALUES (?,?,?,?)");//No I18N
        try
        {
            ps.setLong(1, userId);
            ps.setString(2, service.name());
            ps.setString(3, UUID.randomUUID().toString().replace("-", "") + AMSecurityUtil.getAlphaNumericValue(16));
            ps.setString(4, admin ? "ALL" : "READ");//No I18N
            AMConnectionPool.executeUpdateStmt(ps);
        }
        finally
        {
            AMConnectionPool.closePreparedStatement(ps);
        }
    }
}
