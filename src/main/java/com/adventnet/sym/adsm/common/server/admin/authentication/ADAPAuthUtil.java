package com.adventnet.sym.adsm.common.server.admin.authentication;

import com.adventnet.authentication.util.AuthUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.Iterator;

/**
 * Creating technician accounts: the account's rows (AaaUser, AaaLogin, AaaAccount, AaaPassword
 * ...) are stored with the password kept only as a salted hash.
 */
public class ADAPAuthUtil
{
    private static final String ALGORITHM = "SHA-256";

    private ADAPAuthUtil()
    {
    }

    /** Hashes the plain passwords of the account's AaaPassword rows and adds the rows. */
    public static DataObject createUserAccount(DataObject accountDO, Persistence persistence) throws Exception
    {
        if (accountDO.containsTable("AaaPassword"))
        {
            Iterator rows = accountDO.getRows("AaaPassword");
            while (rows.hasNext())
            {
                Row row = (Row) rows.next();
                if (row.get("SALT") == null)
                {
                    byte[] bytes = new byte[16];
                    new SecureRandom().nextBytes(bytes);
                    String salt = String.format("%032x", new BigInteger(1, bytes));
                    String password = row.get("PASSWORD") == null ? "" : row.get("PASSWORD").toString();
                    row.set("ALGORITHM", ALGORITHM);
                    row.set("SALT", salt);
                    row.set("PASSWORD", AuthUtil.getEncryptedPassword(password, salt, ALGORITHM));
                }
            }
        }
        return persistence.add(accountDO);
    }
}
