/*
 * Turns session monitoring off for servers and domain controllers, and filters DC lists.
 * disableSessionMonitoring clears IS_ENABLED on matching AUDSMServerDetails rows and persists them
 * in one update. getDisabledDCs maps DC object GUIDs to schedule ids through AUDDCEventRead,
 * prunes those ids with removeEnabledDCs, then maps the remaining ids back to GUIDs through
 * AgentUtil. disableEnableSMForDC sends an enable request to SMEnabler.enableSMDC; for a disable
 * request it prunes the GUID list with removeEnabledFS and then submits a DISABLE_SM
 * SMServerUpdater. The two private filters change the caller's list in place and print, rather
 * than rethrow, any exception.
 */
package com.adventnet.sym.adsm.auditing.server.sessionmonitor.clientutil.toggle;

import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.auditing.server.agent.AgentUtil;
import com.adventnet.sym.adsm.auditing.server.sessionmonitor.clientutil.action.SMServerUpdateAction;
import com.adventnet.sym.adsm.auditing.server.sessionmonitor.clientutil.action.SMServerUpdateHandler;
import com.adventnet.sym.adsm.auditing.server.sessionmonitor.clientutil.action.SMServerUpdater;
import com.adventnet.sym.adsm.common.server.db.util.DataObjectUtill;
import com.adventnet.sym.adsm.common.server.i18n.AdventNetResourceBundle;
import com.adventnet.sym.adsm.common.server.i18n.ResourceBundleMgr;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.logging.Logger;

public class SMDisabler  {
  
  /**
   * Volatile so that a thread which sees a non-null value in the unlocked check also sees a fully
   * constructed object.
   */
  private static volatile SMDisabler instance = null;
  private static Logger sMonitorLogger = Logger.getLogger("sMonitorLogger");
  private static AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle();
  
  /**
   * Lazy double-checked singleton: the second null check inside the lock stops two threads that
   * both passed the first check from each creating an instance.
   */
  public static SMDisabler getInstance() {
    if(instance == null)
    {
      synchronized (SMDisabler.class) {
        if(instance == null)
        {
          instance = new SMDisabler();
        }
      }
    }
    return instance;
  }
  
  /**
   * This method is used to disable session monitoring for the corresponding selected servers
   * @param objectGuidList list of object GUIDs of the servers
   * @throws Exception
   */
  public static void disableSessionMonitoring(ArrayList<String> objectGuidList) throws Exception
  {
    // All given GUIDs go into a single IN query.
    Criteria criteria = DataObjectUtill.generateCriteria("AUDSMServerDetails", "OBJECT_GUID", objectGuidList.toArray(), QueryConstants.IN);
    DataObject dataObject = DataObjectUtill.getDataObjectFromCriteria("AUDSMServerDetails", criteria);
    if(dataObject.isEmpty()==false)
    {
      Iterator<Row> iterator = dataObject.getRows("AUDSMServerDetails");
      Row row = null;
      while(iterator.hasNext())
      {
        row = iterator.next();
        // updateRow marks each changed row so that the one update call below writes them all; when
        // no rows match, nothing is written.
        row.set("IS_ENABLED", false);
        dataObject.updateRow(row);
      }
      CommonUtil.getPersistence().update(dataObject);
    }
  }
  
  /**
   * Returns the object GUIDs of the given DCs whose scheduled tasks are not enabled
   * @param objectGuids list of object GUIDs of the DCs
   * @return object GUIDs of the disabled DCs
   */
  
		  public static ArrayList<String> getDisabledDCs(ArrayList<String> objectGuids)
		  {		  
			  // Starts empty, so no matching rows, or an exception before the final assignment,
			  // yields an empty list rather than null.
			  ArrayList<String> objectGuidList = new ArrayList<String>();
			  try
			  {
				  DataObject dataObject = DataObjectUtill.getDataObject("AUDDCEventRead", "OBJECT_GUID",objectGuids.toArray(), QueryConstants.IN);
				  ArrayList<Long> scheduleIds=new ArrayList<Long>();
				  if(dataObject.isEmpty()==false)
				  {
					  Iterator<Row> iterator = dataObject.getRows("AUDDCEventRead");
					  Row row = null;
					  while(iterator.hasNext())
					  {  	
						  row = iterator.next();
						  scheduleIds.add((Long)row.get("SCHEDULE_ID"));
					  
					  }
					  // Removes entries from scheduleIds in place, so only the ids that remain are
					  // turned into DC ids.
					  removeEnabledDCs(scheduleIds);
					  ArrayList<Long> dcIds=AgentUtil.getDCIdsFromScheduleId(scheduleIds);
					  objectGuidList = AgentUtil.getObjectGuidListFromServerList(dcIds,true,false);
				  }				  
			  }catch(Exception ex)
			  {
				  ex.printStackTrace();
			  }
			  return objectGuidList;
		  }
  
   private static void removeEnabledDCs(ArrayList<Long> scheduleList)
	  {
		  try
		  {
			  // A typed Long array holds the schedule ids for the IN criteria.
			  Criteria criteria = DataObjectUtill.generateCriteria("Scheduled_Task", "SCHEDULE_ID", scheduleList.toArray(new Long[scheduleList.size()]), QueryConstants.IN);
			  DataObject dataObject = DataObjectUtill.getDataObjectFromCriteria("Scheduled_Task", criteria);
			  if(dataObject.isEmpty()==false)
			  {
				  Iterator<Row> iterator = dataObject.getRows("Scheduled_Task");
				  Row row = null;
				  while(iterator.hasNext())
				  {  	
					  row = iterator.next();
					  // Rows with ADMIN_STATUS 3 are dropped. An exception here, such as a failed
					  // cast, ends the loop; removals already made stay in place, and the error is
					  // only printed.
					  if((int)row.get("ADMIN_STATUS")==3)
					  {
						  // The cast to Long selects remove(Object) rather than remove(int index).
						  // It removes only the first equal entry, so a duplicated id keeps its
						  // other copies.
						  scheduleList.remove((Long)row.get("SCHEDULE_ID"));
					  }
				  }  
			  }			  
		  }catch(Exception ex)
		  {
			  ex.printStackTrace();
		  }
	  }
  
	  private static void removeEnabledFS( ArrayList<String> objectGuids)
	  {
		   try
		  {
		      Criteria criteria = DataObjectUtill.generateCriteria("AUDComputerEventRead", "OBJECT_GUID", objectGuids.toArray(), QueryConstants.IN);
		      // Both conditions must hold: the GUID is in the list, and MACHINE_TYPE_LONG equals
		      // 4.
		      criteria =criteria.and(DataObjectUtill.generateCriteria("AUDComputerEventRead", "MACHINE_TYPE_LONG", 4l, QueryConstants.EQUAL));
		      DataObject dataObject = DataObjectUtill.getDataObjectFromCriteria("AUDComputerEventRead", criteria);
		      if(dataObject.isEmpty()==false)
		      {
		        Iterator<Row> iterator = dataObject.getRows("AUDComputerEventRead");
		        Row row = null;
		        while(iterator.hasNext())
		        {
		          row = iterator.next();
		          // Drops one occurrence of each matching GUID from the caller's list. For
		          // example, [g1, g2], where only g2 has a matching row, becomes [g1].
		          objectGuids.remove(row.get("OBJECT_GUID"));
		        }
		      }
		  }
		   catch(Exception ex)
		   {
			   ex.printStackTrace();
		   }
	  }
  
  /**
   * Both branches first turn the schedule ids into DC ids. true delegates to SMEnabler.enableSMDC;
   * false converts the ids to GUIDs, removes those matched by removeEnabledFS, and submits the
   * rest for DISABLE_SM.
   */
  public static void disableEnableSMForDC(ArrayList<Long> scheduleList,String domainName, boolean enableDisableStatus)throws Exception
  {	     	
    ArrayList<String> objectGuidList=new ArrayList<String>();
    ArrayList<Long> dcIDList=AgentUtil.getDCIdsFromScheduleId(scheduleList);
	if(enableDisableStatus)
	{
		SMEnabler.enableSMDC(dcIDList,domainName,true);
    }
    else
    {
      objectGuidList = AgentUtil.getObjectGuidListFromServerList(dcIDList,true,false);
      removeEnabledFS(objectGuidList);
      SMServerUpdater smServerUpdater = new SMServerUpdater(objectGuidList, null, domainName,SMServerUpdateAction.DISABLE_SM , 1L, 0l);
      SMServerUpdateHandler.updateSMServers(smServerUpdater);
    }
  }
  
}
