// Stands in for the self-service product's group subscription (com.calvodex.adssp.server.selfservice.GroupSubscriptionHandler): the
// groups a user may join are rows of SSPSubscribableGroups (DOMAIN_NAME, GROUP_GUID).
package com.calvodex.adssp.server.selfservice;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataAccess;

public class GroupSubscriptionHandler {
    public static boolean isGroupsAvailableForUser(String domainName, String loginName) throws Exception {
        return !DataAccess.get("SSPSubscribableGroups", new Criteria(Column.getColumn("SSPSubscribableGroups", "DOMAIN_NAME"), domainName, 0, false)).isEmpty();
    }
}
