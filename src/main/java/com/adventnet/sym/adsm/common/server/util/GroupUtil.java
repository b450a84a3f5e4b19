/*
 * Resolves a directory user's group membership from the synchronised tables. Membership rows give
 * group GUIDs, and group rows turn those GUIDs into DNs. The primary group comes as a relative id
 * and is found by the tail of a group's SID. getAllGroupsOfUser combines both paths and returns
 * lowercased DNs.
 */
package com.adventnet.sym.adsm.common.server.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Group membership of directory users, from the synchronised groups (ADSMGroupGeneralDetails)
 * and memberships (ADSMGroupMembers: the group's OBJECT_GUID and its member's
 * GROUP_MEMBER_OBJECTGUID).
 */
public class GroupUtil
{
    private static final String GROUP_TABLE = "ADSMGroupGeneralDetails"; // NO I18N
    private static final String MEMBER_TABLE = "ADSMGroupMembers"; // NO I18N

    /** The DN of the domain's group whose relative id is primaryGroupID; null when unknown. */
    public static String getPrimaryGroup(String domainName, String primaryGroupID) throws Exception
    {
        if (primaryGroupID == null || primaryGroupID.isEmpty()) {
            return null;
        }
        // A SID ends in the relative id after a dash, so primaryGroupID 513 matches a SID ending
        // in -513, and the dash keeps a SID ending in 1513 from matching. If several rows match,
        // the first is taken.
        Criteria c = new Criteria(Column.getColumn(GROUP_TABLE, "DOMAIN_NAME"), domainName, QueryConstants.EQUAL, false)
                .and(new Criteria(Column.getColumn(GROUP_TABLE, "SID_STRING"), "-" + primaryGroupID, QueryConstants.ENDS_WITH));
        DataObject dObj = CommonUtil.getPersistence().get(GROUP_TABLE, c);
        return dObj.isEmpty() ? null : (String) dObj.getFirstRow(GROUP_TABLE).get("DISTINGUISHED_NAME");
    }

    /** The object GUIDs of the domain's groups with the given DNs. */
    public static ArrayList getGroupsGUIDListFromDN(ArrayList groupDNs, String domainName) throws Exception
    {
        ArrayList guids = new ArrayList();
        if (groupDNs == null || groupDNs.isEmpty()) {
            return guids;
        }
        // One IN query fetches every group at once. DNs with no matching row in the domain are
        // simply absent, so the list may be shorter than groupDNs, and its order follows the rows
        // returned.
        Criteria c = new Criteria(Column.getColumn(GROUP_TABLE, "DISTINGUISHED_NAME"), groupDNs.toArray(), QueryConstants.IN, false)
                .and(new Criteria(Column.getColumn(GROUP_TABLE, "DOMAIN_NAME"), domainName, QueryConstants.EQUAL, false));
        DataObject dObj = CommonUtil.getPersistence().get(GROUP_TABLE, c);
        for (Iterator it = dObj.getRows(GROUP_TABLE); it.hasNext();) {
            guids.add(((Row) it.next()).get("OBJECT_GUID"));
        }
        return guids;
    }

    /** The DNs of the groups the user is a direct member of, its primary group included. */
    public static ArrayList getAllGroupsOfUser(String domainName, String userGuid, String primaryGroupID) throws Exception
    {
        ArrayList groupDNs = new ArrayList();
        DataObject members = CommonUtil.getPersistence().get(MEMBER_TABLE,
                new Criteria(Column.getColumn(MEMBER_TABLE, "GROUP_MEMBER_OBJECTGUID"), userGuid, QueryConstants.EQUAL));
        ArrayList groupGuids = new ArrayList();
        for (Iterator it = members.getRows(MEMBER_TABLE); it.hasNext();) {
            groupGuids.add(((Row) it.next()).get("OBJECT_GUID"));
        }
        // Skipped when the user has no membership rows, which leaves only the primary group to
        // add.
        if (!groupGuids.isEmpty()) {
            Criteria c = new Criteria(Column.getColumn(GROUP_TABLE, "OBJECT_GUID"), groupGuids.toArray(), QueryConstants.IN)
                    .and(new Criteria(Column.getColumn(GROUP_TABLE, "DOMAIN_NAME"), domainName, QueryConstants.EQUAL, false));
            DataObject groups = CommonUtil.getPersistence().get(GROUP_TABLE, c);
            for (Iterator it = groups.getRows(GROUP_TABLE); it.hasNext();) {
                Object dn = ((Row) it.next()).get("DISTINGUISHED_NAME");
                if (dn != null) {
                    // DNs are lowercased so that the primary-group check below compares them
                    // regardless of case.
                    groupDNs.add(dn.toString().toLowerCase());
                }
            }
        }
        String primaryGroup = getPrimaryGroup(domainName, primaryGroupID);
        // Added only if not already listed, so a primary group that also has a membership row
        // appears once.
        if (primaryGroup != null && !groupDNs.contains(primaryGroup.toLowerCase())) {
            groupDNs.add(primaryGroup.toLowerCase());
        }
        return groupDNs;
    }
}
