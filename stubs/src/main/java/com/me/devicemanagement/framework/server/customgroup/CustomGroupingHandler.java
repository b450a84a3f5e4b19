/* Stand-in for the framework class com.me.devicemanagement.framework.server.customgroup.CustomGroupingHandler: the
   custom groups (Resource rows of the group, CustomGroup, CustomGroupExtn: RESOURCE_ID, DESCRIPTION, OWNED_BY,
   IS_SHARED ...). */
package com.me.devicemanagement.framework.server.customgroup;

import com.adventnet.authentication.Credential;
import com.adventnet.authentication.util.AuthUtil;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.UpdateQuery;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;

public class CustomGroupingHandler {

    /** RESOURCE_ID of the custom group of that name; null when there is none. */
    public static Long getCustomGroupID(String groupName) throws Exception {
        DataObject groups = DataAccess.get("Resource", new Criteria(Column.getColumn("Resource", "NAME"), groupName, 0, false));
        java.util.Iterator it = groups.isEmpty() ? java.util.Collections.emptyIterator() : groups.getRows("Resource");
        while (it.hasNext()) {
            Long id = (Long) ((Row) it.next()).get("RESOURCE_ID");
            if (!DataAccess.get("CustomGroup", new Criteria(Column.getColumn("CustomGroup", "RESOURCE_ID"), id, 0)).isEmpty()) {
                return id;
            }
        }
        return null;
    }

    /** Marks the group's Resource row as changed now. */
    public static void updateDBTime(Long groupId) throws Exception {
        UpdateQuery uq = new UpdateQueryImpl("Resource");
        uq.setUpdateColumn("DB_UPDATED_TIME", Long.valueOf(System.currentTimeMillis()));
        uq.setCriteria(new Criteria(Column.getColumn("Resource", "RESOURCE_ID"), groupId, 0));
        DataAccess.update(uq);
    }

    /** Stores the group's description; a new group, or updateOwner, takes the signed-in user as creator / owner. */
    public void addOrUpdateCustomGroupExtn(Long groupId, String description, boolean isNew, boolean updateOwner) throws Exception {
        Credential cred = AuthUtil.getUserCredential();
        Long userId = cred == null ? null : cred.getUserId();
        DataObject dobj = DataAccess.get("CustomGroupExtn", new Criteria(Column.getColumn("CustomGroupExtn", "RESOURCE_ID"), groupId, 0));
        if (dobj.isEmpty()) {
            dobj = new WritableDataObject();
            Row row = new Row("CustomGroupExtn");
            row.set("RESOURCE_ID", groupId);
            row.set("DESCRIPTION", description);
            row.set("CREATED_BY", userId);
            row.set("OWNED_BY", userId);
            dobj.addRow(row);
            DataAccess.add(dobj);
            return;
        }
        Row row = dobj.getFirstRow("CustomGroupExtn");
        row.set("DESCRIPTION", description);
        if (updateOwner || isNew) {
            row.set("OWNED_BY", userId);
        }
        dobj.updateRow(row);
        DataAccess.update(dobj);
    }

    public void enableCustomGroupSharing(Long groupId, Long userId, boolean share) throws Exception {
        UpdateQuery uq = new UpdateQueryImpl("CustomGroupExtn");
        uq.setUpdateColumn("IS_SHARED", Boolean.valueOf(share));
        uq.setCriteria(new Criteria(Column.getColumn("CustomGroupExtn", "RESOURCE_ID"), groupId, 0));
        DataAccess.update(uq);
    }
}
