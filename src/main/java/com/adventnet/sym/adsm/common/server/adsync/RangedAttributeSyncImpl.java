package com.adventnet.sym.adsm.common.server.adsync;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.common.server.DBQueue;
import com.adventnet.sym.adsm.common.server.ObjectUVHCache;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;
import com.calvodex.ads.fw.adsync.ADSyncInterface;

import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Syncs a linked attribute (a DN-valued attribute such as manager) of the objects of one type:
 * each link is a row of the attribute's table from the object (front link) to the object the DN
 * names (back link), both by sync id. Links of removed objects are queued in the attribute's
 * deletion table and dropped by finalizeSync. setProperties starts a sync; ADSyncHandler then
 * hands the objects to addRow, and waitForCompletion ends it.
 */
public abstract class RangedAttributeSyncImpl implements ADSyncInterface
{
    private static final Logger LOGGER = Logger.getLogger("DomainLogger");

    /** The linked attributes: LDAP name, link table and its deletion table. */
    public enum LinkedAttributeType
    {
        MANAGER("manager", "ADSMLinkedAttrManagerDetails", "ADSMLinkedAttrManagerDeletion");

        public final String linkName;
        public final String linkedAttrTableName;
        public final String deletionTableName;

        LinkedAttributeType(String linkName, String linkedAttrTableName, String deletionTableName)
        {
            this.linkName = linkName;
            this.linkedAttrTableName = linkedAttrTableName;
            this.deletionTableName = deletionTableName;
        }

        static LinkedAttributeType forTable(String linkedAttrTableName)
        {
            for (LinkedAttributeType type : values())
            {
                if (type.linkedAttrTableName.equalsIgnoreCase(linkedAttrTableName))
                {
                    return type;
                }
            }
            throw new IllegalArgumentException("No linked attribute is kept in " + linkedAttrTableName);
        }
    }

    protected String domainName;
    protected String frontLinkObjectTypeID;
    protected Long queueRegID;
    protected boolean isSyncUSNType;
    protected LinkedAttributeType linkedAttributeType;
    protected String linkedAttrDeletionTempTableName;
    protected Hashtable managerHash;
    /** The progress of the current sync, read by the status pages. */
    protected Hashtable<String, Object> dcStatusObject = new Hashtable<String, Object>();

    protected int objectsAddedCount;
    protected int backLinksAddedCount;
    protected int backLinksRemovedCount;
    protected int frontLinksRemovedCount;
    protected long totalObjectsAddedCount;
    protected long totalBackLinksAddedCount;
    protected long totalBackLinksRemovedCount;
    protected long totalFrontLinksRemovedCount;
    protected long getGUIDCall;
    protected long startSyncTime;

    /**
     * Starts a sync of the linked attribute kept in baseTableName for the objects of objectType in
     * the domain. A sync that is not full is a USN (changes only) sync. The object sync's queue,
     * tables, writer and temporary table are not used: the links go straight to their tables.
     */
    public void setProperties(String domainName, String baseTableName, String objectType, Long queueRegID, boolean isFullSync, DBQueue queue,
        ArrayList multiValueTables, Hashtable tableColumns, PrintWriter writer, String tempTableName, Hashtable managerHash, Hashtable additionalProp)
    {
        this.domainName = domainName;
        this.linkedAttributeType = LinkedAttributeType.forTable(baseTableName);
        this.linkedAttrDeletionTempTableName = linkedAttributeType.deletionTableName;
        this.frontLinkObjectTypeID = objectType;
        this.queueRegID = queueRegID;
        this.isSyncUSNType = !isFullSync;
        this.managerHash = managerHash;
        this.startSyncTime = System.currentTimeMillis();
    }

    /** Keeps the object's first link DN in the manager hash under its GUID, or drops it. */
    protected void updateManagerHash(Properties prop)
    {
        if (managerHash == null)
        {
            return;
        }
        String guid = RangedAttributeSyncUtil.getSyncProperty(prop, "objectGUID");
        String dn = RangedAttributeSyncUtil.getSyncProperty(prop, linkedAttributeType.linkName);
        if (dn.isEmpty() || "1".equals(RangedAttributeSyncUtil.getSyncProperty(prop, "isDeleted")))
        {
            managerHash.remove(guid);
        }
        else
        {
            managerHash.put(guid, dn);
        }
    }

    /** Drops every link of the object. */
    protected void processFrontLinkDeletion(Long frontLinkObjectID) throws Exception
    {
        String table = linkedAttributeType.linkedAttrTableName;
        frontLinksRemovedCount += CommonUtil.getPersistence().delete(new Criteria(Column.getColumn(table, "FRONTLINK_OBJECT_ID"), frontLinkObjectID, 0));
    }

    /**
     * Queues links for removal at finalizeSync; a null side matches every object, so (null, id)
     * removes every link to the object.
     */
    protected void addRowForDeletionQueue(Long frontLinkObjectID, Long backLinkObjectID) throws DataAccessException
    {
        DataObject dataObject = CommonUtil.getPersistence().constructDataObject();
        Row row = new Row(linkedAttrDeletionTempTableName);
        row.set("FRONTLINK_OBJECT_ID", frontLinkObjectID);
        row.set("BACKLINK_OBJECT_ID", backLinkObjectID);
        dataObject.addRow(row);
        CommonUtil.getPersistence().add(dataObject);
    }

    /**
     * Makes the object's links those to the objects the DNs name; a DN of no known object (the
     * front link's type or a contact) is left out.
     */
    protected void processLinksForAddition(Long frontLinkObjectID, ArrayList<String> backLinkDNs) throws Exception
    {
        String table = linkedAttributeType.linkedAttrTableName;
        HashSet<Long> backLinks = new HashSet<Long>();
        for (String dn : backLinkDNs)
        {
            Long id = getBackLinkObjectID(dn);
            if (id == null)
            {
                LOGGER.log(Level.INFO, "No object for the DN {0}, link left out", dn);
            }
            else
            {
                backLinks.add(id);
            }
        }
        Criteria frontCrit = new Criteria(Column.getColumn(table, "FRONTLINK_OBJECT_ID"), frontLinkObjectID, 0);
        DataObject existing = CommonUtil.getPersistence().get(table, frontCrit);
        for (Iterator it = existing.getRows(table); it.hasNext();)
        {
            Long backLink = Long.valueOf(((Row) it.next()).get("BACKLINK_OBJECT_ID").toString());
            if (!backLinks.remove(backLink))
            {
                backLinksRemovedCount += CommonUtil.getPersistence().delete(frontCrit.and(new Criteria(Column.getColumn(table, "BACKLINK_OBJECT_ID"), backLink, 0)));
            }
        }
        if (backLinks.isEmpty())
        {
            return;
        }
        DataObject added = CommonUtil.getPersistence().constructDataObject();
        for (Long backLink : backLinks)
        {
            Row row = new Row(table);
            row.set("FRONTLINK_OBJECT_ID", frontLinkObjectID);
            row.set("BACKLINK_OBJECT_ID", backLink);
            added.addRow(row);
        }
        CommonUtil.getPersistence().add(added);
        backLinksAddedCount += backLinks.size();
        objectsAddedCount++;
    }

    /** The sync id of the object the DN names, given one when it has none yet. */
    private Long getBackLinkObjectID(String dn) throws Exception
    {
        getGUIDCall++;
        for (String objectType : new String[] { frontLinkObjectTypeID, ADSyncConstants.CONTACT_CLASS_ID })
        {
            Row row = RangedAttributeSyncUtil.getObjectRow(objectType, "DISTINGUISHED_NAME", dn);
            if (row != null)
            {
                String guid = (String) row.get("OBJECT_GUID");
                long id = ObjectUVHCache.getUniqueIdForGuid(guid, objectType, domainName);
                if (row.get("UNIQUE_ID") == null)
                {
                    RangedAttributeSyncUtil.addRowForObjectSpeicifcTable(queueRegID, String.valueOf(id), guid, (String) row.get("NAME"), objectType, domainName);
                }
                return id;
            }
        }
        return null;
    }

    /**
     * Removes the links that match a row of the deletion table (a null side matching any), then
     * empties it.
     */
    protected void processMarkedAsDeletedRows(String deletionTableName, String linkTableName, String frontLinkColumn, String backLinkColumn)
    {
        String sql = "DELETE FROM " + linkTableName + " l WHERE EXISTS (SELECT 1 FROM " + deletionTableName + " d WHERE (d." + frontLinkColumn
            + " IS NULL OR d." + frontLinkColumn + " = l." + frontLinkColumn + ") AND (d." + backLinkColumn + " IS NULL OR d." + backLinkColumn
            + " = l." + backLinkColumn + "))";
        try (Connection connection = RelationalAPI.getInstance().getConnection(); Statement statement = connection.createStatement())
        {
            backLinksRemovedCount += statement.executeUpdate(sql);
            statement.executeUpdate("DELETE FROM " + deletionTableName);
        }
        catch (Exception e)
        {
            LOGGER.log(Level.SEVERE, "Unable to remove the links marked in " + deletionTableName, e);
        }
    }

    /** Adds this sync's counts to the totals and publishes them. */
    protected void finalizeStats()
    {
        totalObjectsAddedCount += objectsAddedCount;
        totalBackLinksAddedCount += backLinksAddedCount;
        totalBackLinksRemovedCount += backLinksRemovedCount;
        totalFrontLinksRemovedCount += frontLinksRemovedCount;
        dcStatusObject.put("COUNT", backLinksAddedCount);
        objectsAddedCount = backLinksAddedCount = backLinksRemovedCount = frontLinksRemovedCount = 0;
    }

    /** Ends the sync: removes the links marked for deletion. */
    public void finalizeSync()
    {
        processMarkedAsDeletedRows(linkedAttrDeletionTempTableName, linkedAttributeType.linkedAttrTableName, "FRONTLINK_OBJECT_ID", "BACKLINK_OBJECT_ID");
        finalizeStats();
    }

    public String initialize(String objectType, boolean isFullSync, String searchString)
    {
        isSyncUSNType = !isFullSync;
        return objectType;
    }

    /** The objects of one type have all been handed over: ends the sync. */
    public boolean waitForCompletion(String key)
    {
        finalizeSync();
        return true;
    }

    public void waitForCompletion()
    {
    }

    public boolean handleError(Properties prop)
    {
        LOGGER.log(Level.WARNING, "Linked attribute sync error: {0}", prop);
        return true;
    }

    public void setAttributeList(ArrayList attrList)
    {
    }

    public void updateOtherObjects(Properties prop) throws Exception
    {
    }

    public String getTableName()
    {
        return linkedAttributeType == null ? null : linkedAttributeType.linkedAttrTableName;
    }

    public void setMultiDCTableName(String tableName)
    {
    }
}
