/*
 * Records which user created or last modified each collection, as rows of the
 * DCUsersCollectionMapping table. addUserToCollection inserts a new mapping row in which the given
 * user is both the mapped user and the last modifier. The update methods rewrite the last-modifier
 * and timestamp columns on existing rows matched by collection ID; the single-ID form wraps its
 * argument in a one-element list. Persistence errors are printed and swallowed, so callers get no
 * signal of failure.
 */
package com.adventnet.sym.server.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.UpdateQuery;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.me.devicemanagement.framework.server.util.SyMUtil;

import java.util.ArrayList;
import java.util.List;

public class DCUserAuditUtilCore
{
    private static DCUserAuditUtilCore userAuditUtil = null;

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static DCUserAuditUtilCore getInstance()
    {
        if (userAuditUtil == null)
        {
            userAuditUtil = new DCUserAuditUtilCore();
        }
        return userAuditUtil;
    }
    public void updateLastModifiedUserToCollection(Long collectionID, Long userID)
    {
        // Wrapping the single ID in a list lets both entry points share one update query.
        List<Long> collectionIDs = new ArrayList();
        collectionIDs.add(collectionID);
        updateLastModifiedUserToCollections(collectionIDs, userID);
    }
    public void updateLastModifiedUserToCollections(List<Long> collectionIDs, Long userID)
    {
        try
        {
            UpdateQuery query = new UpdateQueryImpl("DCUsersCollectionMapping");
            // Matches every mapping row whose COLLECTION_ID is in the list, whatever its
            // DC_USER_ID, so IDs [5, 7] update all rows for collections 5 and 7.
            Criteria criteria = new Criteria(Column.getColumn("DCUsersCollectionMapping", "COLLECTION_ID"), collectionIDs.toArray(),
                    8);
            query.setCriteria(criteria);
            query.setUpdateColumn("LAST_MODIFIED_USER_ID", userID);
            // Stored as milliseconds since the epoch, the same form addUserToCollection writes.
            query.setUpdateColumn("DB_UPDATED_TIME", System.currentTimeMillis());
            SyMUtil.getPersistence().update(query);
        }
        catch (DataAccessException exp) 
        {
            // The error is only printed, so a failed update looks the same to the caller as a
            // successful one.
            exp.printStackTrace();
        }
    }

    public void addUserToCollection(Long collectionID, Long userID)
    {
        try
        {
            DataObject dataObject = SyMUtil.getPersistence().constructDataObject();
            Row collectionToUserRow = new Row("DCUsersCollectionMapping");
            collectionToUserRow.set("COLLECTION_ID", collectionID);
            collectionToUserRow.set("DC_USER_ID", userID);
            // The creating user is also recorded as last modifier, so a new row never lacks one.
            collectionToUserRow.set("LAST_MODIFIED_USER_ID", userID);
            collectionToUserRow.set("DB_UPDATED_TIME", System.currentTimeMillis());
            dataObject.addRow(collectionToUserRow);
            SyMUtil.getPersistence().add(dataObject);
        }
        catch (DataAccessException exp) 
        {
            exp.printStackTrace();
        }
    }
    
}
