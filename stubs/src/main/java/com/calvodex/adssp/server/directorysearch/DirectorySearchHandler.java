// Stands in for the self-service product's directory search (com.calvodex.adssp.server.directorysearch.DirectorySearchHandler): a
// policy's search profile is its row of SSPPolicySearchProfile (POLICY_ID, SEARCH_PROFILE_ID).
package com.calvodex.adssp.server.directorysearch;

import com.calvodex.adssp.server.db.util.DBUtil;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;

public class DirectorySearchHandler {
    private static final DirectorySearchHandler INSTANCE = new DirectorySearchHandler();

    public static DirectorySearchHandler getInstance() {
        return INSTANCE;
    }

    public Long getPolicySearchProfileId(Long policyId) throws Exception {
        Object v = DBUtil.getColumnValue("SSPPolicySearchProfile", "SEARCH_PROFILE_ID",
                new Criteria(Column.getColumn("SSPPolicySearchProfile", "POLICY_ID"), policyId, 0));
        return v == null ? null : Long.valueOf(v.toString());
    }
}
