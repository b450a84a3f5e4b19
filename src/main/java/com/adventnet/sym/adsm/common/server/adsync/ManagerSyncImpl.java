/*
 * Syncs the manager link of directory objects. Each received change is given a braced upper-case
 * GUID and mapped to an object ID, which is created if missing. It then becomes a queued write of
 * UNIQUE_ID, MANAGER and MANAGER_DN to the object's base table, plus front-link additions or
 * deletions done by inherited link processing. setProperties must run first, since it registers
 * the base table columns and stores the registration ID that addRow and finalizeSync use. addRow
 * is called per object, and finalizeSync runs once at the end: it blanks the manager values of
 * objects whose manager was deleted, flushes and releases the registration, and logs statistics.
 */
package com.adventnet.sym.adsm.common.server.adsync;

import com.adventnet.db.persistence.metadata.MetaDataException;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DerivedColumn;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.common.server.DBQueue;
import com.adventnet.sym.adsm.common.server.ObjectUVHCache;
import com.adventnet.sym.adsm.common.server.objects.DirectoryObjectAPI;
import com.adventnet.sym.adsm.common.server.querygenerator.QueryGeneratorFactory;
import com.adventnet.sym.adsm.common.server.queue.QueueHandler;
import com.adventnet.sym.adsm.common.server.queue.QueueUtil;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;
import com.adventnet.sym.adsm.common.server.util.EscapeUtil;
import com.adventnet.sym.adsm.common.server.util.StrUtil;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Properties;
import java.util.logging.Logger;

public class ManagerSyncImpl extends RangedAttributeSyncImpl
{
	private static final Logger LOGGER=Logger.getLogger("DomainLogger");
	/**
	 * Queue registration for the base table columns. It is 0 until setProperties registers, and
	 * updateManagaverValueInBaseTables replaces it with a contact table registration when it finds
	 * rows.
	 */
	private Long baseTableQueueRegID=0L;
	private String baseTableNameStr;
	/**
	 * Column order must match the delimited value strings built in updateBaseTableDetails and
	 * updateManagaverValueInBaseTables: ID, then manager name, then manager DN.
	 */
	private String[] BASE_TABLE_COLUMNS ={"UNIQUE_ID","MANAGER", "MANAGER_DN"};

	/**
	 * A deleted object loses its front links and is queued for deletion. A present link attribute
	 * adds links, or only clears them when its list is empty. An absent attribute clears links in
	 * a USN sync and leaves them untouched otherwise. Any exception after the GUID check is logged
	 * with the properties and ends processing of this object only, and the caller is not told.
	 */
	@Override
	public void addRow(Properties prop){

		// Publishes the back-link count as it stood before this object is processed.
		dcStatusObject.put("COUNT",backLinksAddedCount);

		String receivedObjectGUID = RangedAttributeSyncUtil.getSyncProperty(prop, "objectGUID");

		// With an empty GUID nothing is queued for this object.
		if (receivedObjectGUID.isEmpty()) {
			LOGGER.severe("Received empty GUID.. so can not proceed...:"+prop);
			return;
		}
		// A received abc-12 becomes {ABC-12}. It is written back into prop because
		// updateBaseTableDetails reads objectGUID from prop again and must look up the same form.
		String frontLinkObjectGUID = "{"+receivedObjectGUID+"}";
		frontLinkObjectGUID = frontLinkObjectGUID.toUpperCase();
		RangedAttributeSyncUtil.addOrUpdateSyncProperty(prop, "objectGUID", frontLinkObjectGUID);

		try {
			Long frontLinkObjectID = RangedAttributeSyncUtil.getFrontLinkObjectIDFromGUID(linkedAttributeType,frontLinkObjectTypeID, frontLinkObjectGUID);

			//No entry for this object yet, so create one
			if(frontLinkObjectID==null)
			{
				// A new ID comes from the GUID cache, and the object gets its own row before the
				// base table and link updates refer to it.
				frontLinkObjectID =  Long.valueOf(ObjectUVHCache.getUniqueIdForGuid(frontLinkObjectGUID, frontLinkObjectTypeID,super.domainName));
				RangedAttributeSyncUtil.addRowForObjectSpeicifcTable(queueRegID,String.valueOf(frontLinkObjectID),frontLinkObjectGUID,"",frontLinkObjectTypeID,domainName);
			}

			updateBaseTableDetails(prop);

			updateManagerHash(prop);

			if(RangedAttributeSyncUtil.getSyncProperty(prop, "isDeleted").equalsIgnoreCase("1"))
			{
				processFrontLinkDeletion(frontLinkObjectID);
				addRowForDeletionQueue(null, frontLinkObjectID);    
			}
			else if(prop.containsKey(linkedAttributeType.linkName))
			{
				//Linked Attribute exists
				ArrayList<String> managerDN=(ArrayList)prop.get(linkedAttributeType.linkName);
				// An empty manager list clears the links but, unlike a deletion, does not queue
				// the object itself for deletion.
				if(managerDN.size() == 0)
				{
					processFrontLinkDeletion(frontLinkObjectID);
				}
				else
				{
					processLinksForAddition(frontLinkObjectID, managerDN);
				}
			}
			else if(isSyncUSNType)
			{
				//Linked attribute absent in a USN based sync, so clear the front links
				processFrontLinkDeletion(frontLinkObjectID); 
			}
		} catch (Exception e) {

			LOGGER.severe("Exception in ManagerSyncImpl - addRow() for :: "+prop);
			e.printStackTrace();
		}
	}

	/**
	 * Resolves the back-link GUID using frontLinkObjectTypeID as its type. An unknown GUID is
	 * ignored, and a known one is queued for deletion.
	 */
	protected void processBackLinksDeletion(String backLinkObjectGUID) throws MetaDataException, DataAccessException {

		Long backLinkObjectID = RangedAttributeSyncUtil.getFrontLinkObjectIDFromGUID(linkedAttributeType,frontLinkObjectTypeID, backLinkObjectGUID);
		if(backLinkObjectID!=null)
		{
			addRowForDeletionQueue(null, backLinkObjectID);
		}
	}

	/**
	 * After the superclass setup, registers the three BASE_TABLE_COLUMNS of the front-link type's
	 * base table for updates. The returned ID is stored for later queue writes.
	 */
	@Override
	public void setProperties(String domainName,String baseTableName,String objectType,Long queueRegID,boolean isFullSync,DBQueue queue,
			ArrayList multiValueTables,Hashtable tableColumns,PrintWriter writer,String tempTableName,Hashtable managerHash,Hashtable additionalProp){
		super.setProperties(domainName,baseTableName,objectType,queueRegID,isFullSync,queue,multiValueTables,tableColumns,writer,tempTableName,managerHash,additionalProp);
		ArrayList baseTableObjId = new ArrayList();
		baseTableObjId.add(frontLinkObjectTypeID);
		//Registering for updates of the manager columns in the object's base table
		Hashtable hash = new Hashtable();
		ArrayList columns = new ArrayList();
		for (int j=0;j<BASE_TABLE_COLUMNS.length;j++){
			columns.add(BASE_TABLE_COLUMNS[j]);
		}
		// The base table name is kept because updateBaseTableDetails and
		// updateManagaverValueInBaseTables key their row maps by it.
		baseTableNameStr = DirectoryObjectAPI.getInstance().getObjectClass(frontLinkObjectTypeID).getBaseTable();
		hash.put(baseTableNameStr,columns);
		baseTableQueueRegID = QueueHandler.getInstance().registerForUpdate(baseTableObjId,hash);

	}

	/**
	 * Queues one base table row for the object, keyed by its ID. Failures are only printed, so
	 * addRow still goes on to link processing.
	 */
	private void updateBaseTableDetails(Properties prop) {

		try {
			String objectGUID = RangedAttributeSyncUtil.getSyncProperty(prop, "objectGUID");

			Long uvhID = RangedAttributeSyncUtil.getFrontLinkObjectIDFromGUID(linkedAttributeType,frontLinkObjectTypeID, objectGUID);

			// A dash is written when the link attribute is absent or empty, so clearing the
			// manager also blanks these columns. Only the first DN in the list is used.
			String managerDN="-";
			String manager="-";
			if(prop.containsKey(linkedAttributeType.linkName)){
				ArrayList<String> managerDNList=(ArrayList)prop.get(linkedAttributeType.linkName);
				if(managerDNList.size()>0){
					managerDN = managerDNList.get(0);
					manager=StrUtil.getNameFromDN(managerDNList.get(0));
				}
			}

			QueryGeneratorFactory.getInstance().getQueryGenerator(Boolean.FALSE);

			Hashtable tableRowMap = new Hashtable();
			StringBuilder sb = new StringBuilder();
			// For ID 42 and DN CN=Ann,OU=Staff the row is 42, the escaped quoted name from
			// getNameFromDN, and the escaped quoted DN, joined by COPY_FILE_TO_DB_DELIMITER.
			sb.append(String.valueOf(uvhID) + QueueUtil.COPY_FILE_TO_DB_DELIMITER); //This is the primary key
			sb.append(EscapeUtil.getEscapedQuotedString(manager) + QueueUtil.COPY_FILE_TO_DB_DELIMITER);
			sb.append(EscapeUtil.getEscapedQuotedString(managerDN));

			Hashtable hash = new Hashtable();
			// The row map is keyed first by table name, then by object ID.
			hash.put(String.valueOf(uvhID),sb.toString());
			tableRowMap.put(baseTableNameStr,hash);

			QueueHandler.getInstance().getQueue(frontLinkObjectTypeID).updateData(baseTableQueueRegID,tableRowMap);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}

	}


	/**
	 * Blanks MANAGER and MANAGER_DN for objects whose manager row is listed in the deletion temp
	 * table. Nothing is queued when no rows match, and exceptions are only printed.
	 */
	public void updateManagaverValueInBaseTables()
	{
		try
		{

			SelectQuery backLinkSelectQuery = new SelectQueryImpl(Table.getTable(linkedAttrDeletionTempTableName));
			backLinkSelectQuery.addSelectColumn(Column.getColumn(linkedAttrDeletionTempTableName, "BACKLINK_OBJECT_ID"));
			DerivedColumn backLinkDerivedColumn = new DerivedColumn(linkedAttrDeletionTempTableName , backLinkSelectQuery);


			SelectQuery selectQuery = new SelectQueryImpl(new Table("ADSMLinkedAttrManagerDetails"));
			selectQuery.addSelectColumn(Column.getColumn("ADSMLinkedAttrManagerDetails", "FRONTLINK_OBJECT_ID"));
			selectQuery.addSelectColumn(Column.getColumn("ADSMLinkedAttrManagerDetails", "UNIQUE_ID"));

			// Restricts the manager-detail rows by BACKLINK_OBJECT_ID against the IDs returned by
			// the deletion temp table subquery.
			Criteria crit =new Criteria(Column.getColumn("ADSMLinkedAttrManagerDetails", "BACKLINK_OBJECT_ID"),backLinkDerivedColumn,8);
			selectQuery.setCriteria(crit);

			DataObject dataObject = CommonUtil.getPersistence().get(selectQuery);

			if(!dataObject.isEmpty())
			{
				Hashtable tableRowMap = new Hashtable();
				Hashtable hash = new Hashtable();

				Iterator it = dataObject.getRows("ADSMLinkedAttrManagerDetails");
				while(it.hasNext())
				{
					Row row = (Row)it.next();

					StringBuilder sb = new StringBuilder();
					// Keyed by front-link ID, so several rows for the same object collapse into
					// one blank-manager update.
					String val = String.valueOf((Object) row.get("FRONTLINK_OBJECT_ID"));
					sb.append(val + QueueUtil.COPY_FILE_TO_DB_DELIMITER);
					sb.append("-" + QueueUtil.COPY_FILE_TO_DB_DELIMITER);
					sb.append("-");
					hash.put(val,sb.toString());
				}

				tableRowMap.put(baseTableNameStr,hash);
				QueueHandler.getInstance().getQueue(frontLinkObjectTypeID).updateData(baseTableQueueRegID, tableRowMap);

				// For Contact Base Table Persistence...
				ArrayList baseTableObjId = new ArrayList();
				baseTableObjId.add(ADSyncConstants.CONTACT_CLASS_ID);
				Hashtable hash1 = new Hashtable();
				ArrayList columns = new ArrayList();
				for (int j=0;j<BASE_TABLE_COLUMNS.length;j++){
					columns.add(BASE_TABLE_COLUMNS[j]);
				}
				hash1.put("ADSMContactGeneralDetails",columns);
				// From here baseTableQueueRegID holds the contact registration, which finalizeSync
				// then flushes, posts and deregisters.
				baseTableQueueRegID = QueueHandler.getInstance().registerForUpdate(baseTableObjId,hash1);
				tableRowMap.put("ADSMContactGeneralDetails",hash);
				QueueHandler.getInstance().getQueue(ADSyncConstants.CONTACT_CLASS_ID).updateData(baseTableQueueRegID, tableRowMap);
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}


	@Override
	public void finalizeSync(){

		// Runs before processMarkedAsDeletedRows, while the deletion temp table that call
		// processes is still read here.
		updateManagaverValueInBaseTables();

		try 
		{
			// Flush, post native data, then deRegister. An exception skips the remaining queue
			// steps but not the deleted-row processing and statistics below.
			QueueHandler.getInstance().getQueue(frontLinkObjectTypeID).updateData(baseTableQueueRegID);
			QueueHandler.getInstance().postNativeData(baseTableQueueRegID);
			QueueHandler.getInstance().deRegister(baseTableQueueRegID);	
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}

		processMarkedAsDeletedRows(linkedAttrDeletionTempTableName,linkedAttributeType.linkedAttrTableName ,"FRONTLINK_OBJECT_ID","BACKLINK_OBJECT_ID");
		finalizeStats();

		LOGGER.info("*****************PRINTING THE STATISTICS OF RANGED ATTR*****************");
		LOGGER.info("total object rows added :"+totalObjectsAddedCount);
		LOGGER.info("total Back link rows added : "+totalBackLinksAddedCount);
		LOGGER.info("total Back link rows removed :"+totalBackLinksRemovedCount);
		LOGGER.info("total Front link rows removed :"+totalFrontLinksRemovedCount);
		LOGGER.info("get GUID call :"+getGUIDCall);
		// Milliseconds elapsed since startSyncTime.
		LOGGER.info("Taken time for all the above mentioned : "+(System.currentTimeMillis()-startSyncTime));
		LOGGER.info("*****************END OF STATISTICS OF RANGED ATTR*****************");
	}
}
