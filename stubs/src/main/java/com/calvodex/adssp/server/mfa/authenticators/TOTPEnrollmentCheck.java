// Stands in for part of the self-service product's authenticators (com.calvodex.adssp.server.mfa.authenticators): whether a login has a
// row in an authenticator's enrollment table.
package com.calvodex.adssp.server.mfa.authenticators;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataAccess;

public class TOTPEnrollmentCheck {
    /** "TRUE" when the login has a row in the table, else "FALSE". */
    public static String isEnrolled(String table, Long loginId) throws Exception {
        return DataAccess.get(table, new Criteria(Column.getColumn(table, "LOGIN_ID"), loginId, 0)).isEmpty() ? "FALSE" : "TRUE";
    }
}
