package com.adventnet.sym.adsm.common.server.admin.authentication;

import com.adventnet.authentication.util.AuthUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;
import org.mindrot.jbcrypt.BCrypt;

import java.util.Iterator;

/**
 * Creating technician accounts: the account's rows (AaaUser, AaaLogin, AaaAccount, AaaPassword
 * ...) are stored with the password kept only as a salted hash (bcrypt, which the sign-in checks), once it keeps the
 * rule of its password profile.
 */
public class ADAPAuthUtil
{
    private static final String ALGORITHM = "bcrypt";

    private ADAPAuthUtil()
    {
    }

    /**
     * Hashes the plain passwords of the account's AaaPassword rows (refusing one that breaks its profile's rule with a
     * PasswordException) and adds the rows, with an ACTIVE
     * status row for its user, account and password where it has none.
     */
    public static DataObject createUserAccount(DataObject accountDO, Persistence persistence) throws Exception
    {
        String[][] statuses = {{"AaaUser", "AaaUserStatus", "USER_ID"}, {"AaaAccount", "AaaAccountStatus", "ACCOUNT_ID"},
            {"AaaPassword", "AaaPasswordStatus", "PASSWORD_ID"}};
        for (String[] status : statuses)
        {
            if (accountDO.containsTable(status[0]) && !accountDO.containsTable(status[1]))
            {
                java.util.List<Row> rows = new java.util.ArrayList<>();
                accountDO.getRows(status[0]).forEachRemaining(row -> rows.add((Row) row));
                for (Row row : rows)
                {
                    Row statusRow = new Row(status[1]);
                    statusRow.set(status[2], row.get(status[2]));
                    statusRow.set("STATUS", "ACTIVE");
                    accountDO.addRow(statusRow);
                }
            }
        }
        if (accountDO.containsTable("AaaPassword"))
        {
            Iterator rows = accountDO.getRows("AaaPassword");
            while (rows.hasNext())
            {
                Row row = (Row) rows.next();
                if (row.get("SALT") == null)
                {
                    String salt = BCrypt.gensalt();
                    String password = row.get("PASSWORD") == null ? "" : row.get("PASSWORD").toString();
                    AuthUtil.validatePassword(password, row.get("PASSWDPROFILE_ID"));
                    row.set("ALGORITHM", ALGORITHM);
                    row.set("SALT", salt);
                    row.set("PASSWORD", AuthUtil.getEncryptedPassword(password, salt, ALGORITHM));
                }
            }
        }
        return persistence.add(accountDO);
    }
}
