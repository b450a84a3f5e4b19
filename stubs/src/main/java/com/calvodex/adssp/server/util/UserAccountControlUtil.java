// Stands in for the self-service product's account-state criteria (com.calvodex.adssp.server.util
// .UserAccountControlUtil), over a domain users table's USER_ACCOUNT_CONTROL and ACCOUNT_EXPIRY_DATE columns.
package com.calvodex.adssp.server.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Operation;
import com.adventnet.ds.query.QueryConstants;

public class UserAccountControlUtil {

    /** Accounts without the ACCOUNTDISABLE bit (2) of userAccountControl. */
    public static Criteria getCriteriaForEnabledUsers(String usersTableName) {
        Column uac = Column.getColumn(usersTableName, "USER_ACCOUNT_CONTROL");
        // (uac / 2) % 2 is the ACCOUNTDISABLE bit.
        Column bit = Column.createOperation(Operation.operationType.MODULO,
                Column.createOperation(Operation.operationType.DIVIDE, uac, 2), 2);
        return new Criteria(bit, 0, QueryConstants.EQUAL);
    }

    /** Accounts that never expire (0 or the largest FILETIME) or expire later than now. */
    public static Criteria getCriteriaForUnExpiredUsers(String usersTableName) {
        Column exp = Column.getColumn(usersTableName, "ACCOUNT_EXPIRY_DATE");
        long nowFileTime = (System.currentTimeMillis() + 11644473600000L) * 10000L;
        return new Criteria(exp, 0L, QueryConstants.EQUAL)
                .or(new Criteria(exp, Long.MAX_VALUE, QueryConstants.EQUAL))
                .or(new Criteria(exp, nowFileTime, QueryConstants.GREATER_THAN));
    }
}
