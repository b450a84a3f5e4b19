/*
 * Static helpers for domain controller records, using table names from DomainHandler. They build
 * DC configuration rows and create one event scheduler per DC, enabling only as many as the
 * licence allows. They also build the joined query over a DC's event, schedule and agent data,
 * list DC names, and run event collection for a schedule. Fetch mode is chosen from OS versions
 * read over LDAP and compared with the stored mode. Missing object GUIDs are filled from the
 * directory. Most methods catch every Exception, print its stack trace and return their default
 * value instead of throwing.
 */
package com.adventnet.sym.adsm.common.server;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.auditing.server.agent.AgentUtil;
import com.adventnet.sym.adsm.auditing.server.eventcollection.EventDataHandler;
import com.adventnet.sym.adsm.auditing.server.eventcollection.realtime.RealTimeEventUtil;
import com.adventnet.sym.adsm.auditing.server.eventcollection.util.EventSchedulerUtil;
import com.adventnet.sym.adsm.common.server.admin.alertmecollection.EventCollectionFailureAlert;
import com.adventnet.sym.adsm.common.server.db.util.DataObjectUtill;
import com.adventnet.sym.adsm.common.server.model.ObjectClass;
import com.adventnet.sym.adsm.common.server.objects.DirectoryObjectAPI;
import com.adventnet.sym.adsm.common.server.objects.ObjectAttributeHandler;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;
import com.adventnet.sym.adsm.common.server.util.LicenseUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import static com.adventnet.sym.adsm.common.server.DomainHandler.tableDCName;
import static com.adventnet.sym.adsm.common.server.DomainHandler.tableEventDCProps;
import static com.adventnet.sym.adsm.common.server.DomainHandler.tableEventDCRead;
import static com.adventnet.sym.adsm.common.server.DomainHandler.tableName;

public class DCHandler
{
  private static Logger logger = Logger.getLogger(DCHandler.class.getName());
  
  /**
   * Builds one unsaved configuration row and returns it in a map under the key "dcRow", which
   * callers must use to read it back. If building the row throws, the map comes back without that
   * key.
   */
  public static HashMap getDCDOs(String domainName, Properties dconList)
  {
    HashMap dcDOMap = new HashMap();
    try
    {
      Row dcRow = new Row(tableDCName);
      
      dcRow.set("DOMAIN_NAME", domainName);
      dcRow.set("DOMAIN_CONTROLLER_NAME", dconList
        .getProperty("DOMAIN_CONTROLLER_NAME"));
      // get is used here, not getProperty, so a non-String PRIORITY_ID stored in the Properties is
      // kept. getProperty would return null for it.
      dcRow.set("PRIORITY_ID", dconList.get("PRIORITY_ID"));
      dcRow.set("MESSAGE", dconList.getProperty("MESSAGE"));
      dcDOMap.put("dcRow", dcRow);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    return dcDOMap;
  }
  
  /**
   * For each DC row in domainDO, this creates an event scheduler and an unsaved event-read row
   * that points at it. It gathers those rows in a new data object, saves them with one add call
   * and returns that object. Exceptions from the add call propagate as DataAccessException.
   */
  public static DataObject addDCSchedulers(DataObject domainDO, Properties dcScheduleTimeMap, String domainName, HashMap dcGuidMap)
    throws DataAccessException
  {
    Long scheduleStartTime = Long.valueOf(System.currentTimeMillis());
    domainDO.getRow(tableName);
    DataObject eventSchedulerDO = CommonUtil.getPersistence().constructDataObject();
    // Seeding the counter with schedulers that are already enabled makes them count against the
    // same licence limit as the new ones.
    int enabledSchedulers = EventSchedulerUtil.getEnabledEventSchedulerCount();
    for (Iterator iterator = domainDO.getRows(tableDCName); iterator.hasNext();)
    {
      Row dcRow = (Row)iterator.next();
      // The licence value is read and parsed on every pass. A missing or non-numeric value makes
      // parseInt throw, which ends the method before the add call.
      String domainControllers = LicenseUtil.getLicenseProperty("DomainController", "NumberOfDomainControllers");
      // Status 4 is the default and becomes 3 only while the count is under the licence limit.
      // Example: limit 2, one scheduler already enabled, three DC rows. The first row gets 3 and
      // the count reaches 2; the next two rows get 4.
      int adminStatus = 4;
      Integer domainControllersInt = Integer.parseInt(domainControllers);
      // Only as many schedulers as the licence allows are enabled
      if (enabledSchedulers < domainControllersInt.intValue())
      {
        enabledSchedulers++;
        adminStatus = 3;
      }
      String dcName = (String)dcRow.get("DOMAIN_CONTROLLER_NAME");
      
      logger.log(Level.FINE, "The Properties are Domain : {0}, dcName : {1}, adminStatus : {2}, scheduleStartTime : {3}, timePeriod : {4}", new Object[] { domainName, dcName, Integer.valueOf(adminStatus), scheduleStartTime, dcScheduleTimeMap });
      
      Hashtable dcEventProps = new Hashtable();
      dcEventProps.put("domainName", domainName);
      dcEventProps.put("dcName", dcName);
      dcEventProps.put("adminStatus", Integer.valueOf(adminStatus));
      dcEventProps.put("scheduleStartTime", scheduleStartTime);
      // dcScheduleTimeMap needs an entry for every DC name, because Hashtable rejects a null value
      // with a NullPointerException.
      dcEventProps.put("timePeriod", dcScheduleTimeMap.getProperty(dcName));
      Long scheduleId = EventSchedulerUtil.createEventScheduler(dcEventProps, Long.valueOf(1L));
      
      // Start times are staggered by 300000 ms (five minutes) per DC. The first scheduler starts
      // now, the second five minutes later, the third ten minutes later.
      scheduleStartTime = Long.valueOf(scheduleStartTime.longValue() + 300000L);
      // The row is created before the fetch-mode lookup because getEventFetchMode may set
      // OS_VERSION on it directly.
      Row dcEventRow = new Row(tableEventDCRead);
      Integer fetchMode = Integer.valueOf(0);
      // getEventFetchMode already catches its own exceptions; this extra guard keeps one DC's
      // failure from stopping the loop, leaving fetchMode at 0.
      try
      {
        fetchMode = getEventFetchMode(domainName, dcName, scheduleId, dcEventRow);
      }
      catch (Exception ex)
      {
        ex.printStackTrace();
      }
      dcEventRow.set("DOMAIN_CONTROLLER_ID", dcRow.get("DOMAIN_CONTROLLER_ID"));
      dcEventRow.set("EVENT_READ", Integer.valueOf(0));
      dcEventRow.set("TIME_READ", Integer.valueOf(0));
      dcEventRow.set("EVENT_FETCH_MODE", fetchMode);
      dcEventRow.set("SCHEDULE_ID", scheduleId);
      // The GUID is looked up by DC name, so a DC missing from dcGuidMap gets null here.
      dcEventRow.set("OBJECT_GUID", dcGuidMap.get(dcName));
      eventSchedulerDO.addRow(dcEventRow);
    }
    // Every scheduler is created inside the loop; the event-read rows that reference them are
    // saved only here, all in one call.
    CommonUtil.getPersistence().add(eventSchedulerDO);
    return eventSchedulerDO;
  }
  
  /**
   * Loads the domain's configuration, DC and event-read rows with one domain-name criteria.
   * Returns the SCHEDULE_ID of each event-read row in iteration order. When there are no such
   * rows, or on any exception, it returns null rather than an empty array.
   */
  public static Long[] getDCEventSchedulers(String domainName)
  {
    Long[] schedulers = (Long[])null;
    try
    {
      Criteria criteria = new Criteria(Column.getColumn(tableName, "DOMAIN_NAME"), domainName, 0);
      ArrayList tablesList = new ArrayList();
      tablesList.add(tableName);
      tablesList.add(tableDCName);
      tablesList.add(tableEventDCRead);
      DataObject dataObject = CommonUtil.getPersistence().get(tablesList, criteria);
      int size = dataObject.size(tableEventDCRead);
      if (size > 0)
      {
        // The array is sized from size(), so the loop fills exactly that many slots.
        schedulers = new Long[size];
        int i = 0;
        for (Iterator iterator = dataObject.getRows(tableEventDCRead); iterator.hasNext();) {
          Row row = (Row)iterator.next();
          schedulers[i] = ((Long)row.get("SCHEDULE_ID"));
          i++;
        }
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    return schedulers;
  }
  
  /**
   * Builds the query without running it. It starts from DC configuration rows for the given IDs
   * and joins the event-read, event-props, Schedule, Scheduled_Task, Periodic and agent-details
   * tables. It selects every column of each. Callers pass the query to the persistence layer
   * themselves.
   */
  public static SelectQuery getDCEventSchedulerDO(ArrayList<Long> dcIds, boolean isAlertMeFailureReport)
  {
    Table domainConfigTable = Table.getTable(tableDCName);
    SelectQuery selectQuery = new SelectQueryImpl(domainConfigTable);
    Criteria criteria = null;
    Criteria dcIdCriteria = null;
    try
    {
      criteria = new Criteria(Column.getColumn(tableDCName, "DOMAIN_CONTROLLER_ID"), dcIds
        .toArray(new Long[dcIds.size()]), 8);
      
      selectQuery.setCriteria(criteria);
      // In failure-report mode, the DC-ID filter moves to the event-read table and gains a
      // RECENT_EVENT_TIME condition, replacing the first criteria. The cut-off is the failureTime
      // entry under key 1 if it exists; otherwise it is the current time in seconds
      // (currentTimeMillis / 1000). Each of the two cases uses its own comparison operator.
      if (isAlertMeFailureReport)
      {
        dcIdCriteria = new Criteria(Column.getColumn(tableEventDCRead, "DOMAIN_CONTROLLER_ID"), dcIds
          .toArray(new Long[dcIds.size()]), 8);
        
        dcIdCriteria = dcIdCriteria.and(new Criteria(Column.getColumn(tableEventDCRead, "RECENT_EVENT_TIME"), EventCollectionFailureAlert.failureTime
          .containsKey(Long.valueOf(1L)) ? EventCollectionFailureAlert.failureTime.get(Long.valueOf(1L)) : Long.valueOf(System.currentTimeMillis() / 1000L), EventCollectionFailureAlert.failureTime
          .containsKey(Long.valueOf(1L)) ? 7 : 5));
        
        selectQuery.setCriteria(dcIdCriteria);
      }
      // The joins chain from DC configuration to event read, then to Schedule, then to
      // Scheduled_Task and Periodic. The agent-details join is made from the table named
      // "AUDDCEventRead" through OBJECT_GUID.
      Join dcEventJoin = new Join(tableDCName, tableEventDCRead, new String[] { "DOMAIN_CONTROLLER_ID" }, new String[] { "DOMAIN_CONTROLLER_ID" }, 1);
      
      Join dcEventPropsJoin = new Join(tableDCName, tableEventDCProps, new String[] { "DOMAIN_CONTROLLER_ID" }, new String[] { "DOMAIN_CONTROLLER_ID" }, 1);
      
      Join dcScheduleJoin = new Join(tableEventDCRead, "Schedule", new String[] { "SCHEDULE_ID" }, new String[] { "SCHEDULE_ID" }, 1);
      Join scheduleTaskJoin = new Join("Schedule", "Scheduled_Task", new String[] { "SCHEDULE_ID" }, new String[] { "SCHEDULE_ID" }, 1);
      
      Join dcPeriodicJoin = new Join("Schedule", "Periodic", new String[] { "SCHEDULE_ID" }, new String[] { "SCHEDULE_ID" }, 1);
      
      Join agentDetailsJoin = new Join("AUDDCEventRead", "AUDAgentMSIDetails", new String[] { "OBJECT_GUID" }, new String[] { "OBJECT_GUID" }, 1);
      
      selectQuery.addJoin(dcEventJoin);
      selectQuery.addJoin(dcEventPropsJoin);
      selectQuery.addJoin(dcScheduleJoin);
      selectQuery.addJoin(scheduleTaskJoin);
      selectQuery.addJoin(dcPeriodicJoin);
      selectQuery.addJoin(agentDetailsJoin);
      selectQuery.addSelectColumn(Column.getColumn(tableDCName, "*"));
      selectQuery.addSelectColumn(Column.getColumn(tableEventDCRead, "*"));
      selectQuery.addSelectColumn(Column.getColumn(tableEventDCProps, "*"));
      selectQuery.addSelectColumn(Column.getColumn("Schedule", "*"));
      selectQuery.addSelectColumn(Column.getColumn("Scheduled_Task", "*"));
      selectQuery.addSelectColumn(Column.getColumn("Periodic", "*"));
      selectQuery.addSelectColumn(Column.getColumn("AUDAgentMSIDetails", "*"));
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    return selectQuery;
  }
  
  /**
   * Returns the domain's DC names cut at the first dot and lowercased. For example, "ABC.x.y"
   * becomes "abc". On an exception, the names collected so far are returned.
   */
  public static ArrayList<String> getDomainControllerList(String domainName)
  {
    ArrayList<String> domainControllerList = new ArrayList();
    try
    {
      Criteria criteria = new Criteria(Column.getColumn(tableDCName, "DOMAIN_NAME"), domainName, 0);
      
      DataObject dataObject = CommonUtil.getPersistence().get(tableDCName, criteria);
      Iterator rowIterator = dataObject.getRows(tableDCName);
      while (rowIterator.hasNext())
      {
        Row row = (Row)rowIterator.next();
        String domainControllerName = (String)row.get("DOMAIN_CONTROLLER_NAME");
        // Testing for greater than zero, not zero or more, keeps a name that starts with a dot
        // from being cut to an empty string. Such a name is kept whole and only lowercased.
        if (domainControllerName.indexOf(".") > 0)
        {
          int index = domainControllerName.indexOf(".");
          domainControllerName = domainControllerName.substring(0, index);
        }
        domainControllerList.add(domainControllerName.toLowerCase());
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    return domainControllerList;
  }
  
  /**
   * Loads the event-read and DC configuration rows for the schedule. For DCs whose IS_AGENT is
   * false, it starts event collection with the domain, DC name, schedule ID and GUID. Agent DCs
   * are skipped here. A null IS_AGENT fails on unboxing and ends in the catch.
   */
  public static void runDCEventScheduler(Long scheduleId)
  {
    try
    {
      ArrayList tableList = new ArrayList();
      tableList.add("AUDDCEventRead");
      tableList.add("ADSMDCConfiguration");
      Criteria criteria = new Criteria(Column.getColumn("AUDDCEventRead", "SCHEDULE_ID"), scheduleId, 0);
      
      DataObject dataObject = CommonUtil.getPersistence().get(tableList, criteria);
      Row row = dataObject.getRow("ADSMDCConfiguration");
      Row dcEventRow = dataObject.getRow("AUDDCEventRead");
      boolean isAgent = ((Boolean)dcEventRow.get("IS_AGENT")).booleanValue();
      String domainName = (String)row.get("DOMAIN_NAME");
      if (!isAgent)
      {
        // The GUID is passed as a string, or as null when the column is empty.
        String objectGuid = dcEventRow.get("OBJECT_GUID") != null ? dcEventRow.get("OBJECT_GUID").toString() : null;
        
        String dcName = (String)row.get("DOMAIN_CONTROLLER_NAME");
        EventDataHandler.getInstance().fillEventData(domainName, dcName, scheduleId, Long.valueOf(1L), objectGuid);
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }
  
  /**
   * Returns 3 only when two checks pass: the local os.version passes isEvtQueryAble, and the DC's
   * directory operatingSystemVersion has a major version of 6 or more. Otherwise it returns 0. In
   * the 3 case it also sets OS_VERSION on the given row, which the caller must save, and updates
   * the schedule's real-time task input.
   */
  public static Integer getEventFetchMode(String domainName, String dcName, Long scheduleId, Row dcEventRow)
  {
    Integer fetchMode = Integer.valueOf(0);
    try
    {
      String localWinVer = System.getProperty("os.version");
      if ((localWinVer != null) && (CommonUtil.isEvtQueryAble(localWinVer)))
      {
        Properties domainProp = ADHandler.getDomainDetails(domainName, Long.valueOf(1L));
        ArrayList attributeList = new ArrayList();
        attributeList.add("operatingSystemVersion");
        StringBuffer buff = new StringBuffer();
        // Matches computer objects whose name, dNSHostName or cn equals the DC name. For "DC1" the
        // filter is
        // (&(objectCategory=computer)(objectClass=computer)(|(name=DC1)(dNSHostName=DC1)(cn=DC1))).
        buff.append("(&(objectCategory=computer)(objectClass=computer)(|(name=");
        buff.append(dcName);
        buff.append(")(dNSHostName=");
        buff.append(dcName);
        buff.append(")(cn=");
        buff.append(dcName);
        buff.append(")))");
        ArrayList result = ADHandler.getObjectsWithOutListener(domainProp, domainProp
          .get("DEFAULT_NAMING_CONTEXT").toString(), attributeList, buff.toString());
        if ((null != result) && (!result.isEmpty()))
        {
          // Only the first matching object's first version value is checked.
          Properties prop = (Properties)result.get(0);
          ArrayList list = (ArrayList)prop.get("operatingSystemVersion");
          String version = (String)list.get(0);
          if (null != version)
          {
            Integer majVersion = CommonUtil.getWindowsMajorVersion(version);
            if (majVersion.intValue() >= 6)
            {
              dcEventRow.set("OS_VERSION", version);
              fetchMode = Integer.valueOf(3);
              RealTimeEventUtil.getInstance().updateTaskInput(scheduleId, Integer.valueOf(3));
            }
          }
        }
      }
    }
    catch (Exception ex)
    {
      ex.printStackTrace();
    }
    return fetchMode;
  }
  
  /**
   * Returns 0 when the stored mode matches the new one, and 2 when there is no row, on an error,
   * or when the stored mode is 3 or 4 and the new mode is 1. Otherwise it returns the new mode.
   * Traces: stored 3, new 1 gives 2. Stored 2 or 0, new 1 gives 0. Stored 1, new 4 gives 4.
   */
  public static int isEventFetchChange(Long dcId, Integer fetchMode)
  {
    int b = 2;
    try
    {
      ArrayList<Long> dcIds = new ArrayList();
      dcIds.add(dcId);
      SelectQuery selectQuery = getDCEventSchedulerDO(dcIds, false);
      DataObject dataObj = CommonUtil.getPersistence().get(selectQuery);
      Row row = dataObj.getRow(tableEventDCRead);
      if (row != null)
      {
        int oldFetchMode = ((Integer)row.get("EVENT_FETCH_MODE")).intValue();
        if (((oldFetchMode == 3) || (oldFetchMode == 4)) && (fetchMode.intValue() == 1)) {
          b = 2;
        } else {
          b = fetchMode.intValue();
        }
        // Stored modes of 2 or less count as 1 for the equality test. The new mode is not
        // normalised, and b was already chosen from the raw stored value.
        if (2 >= oldFetchMode) {
          oldFetchMode = 1;
        }
        if (oldFetchMode == fetchMode.intValue()) {
          b = 0;
        }
      }
    }
    catch (Exception ex)
    {
      ex.printStackTrace();
    }
    return b;
  }
  
  /**
   * Returns false only when a stored row exists and its mode equals the new one, after both are
   * normalised so that 2 or less counts as 1. Example: stored 0 and new 2 both become 1, giving
   * false. No row or an error gives true. The tableName parameter hides the statically imported
   * tableName inside this method.
   */
  public static boolean isEventFetchChangeForServer(Long dcId, Integer fetchMode, String tableName)
  {
    boolean b = true;
    try
    {
      ArrayList<Long> dcIds = new ArrayList();
      dcIds.add(dcId);
      // The row is looked up by COMPUTER_ID in the given table, so dcId must be that table's
      // computer ID.
      DataObject dataObj = DataObjectUtill.getDataObject(tableName, "COMPUTER_ID", dcId, 0);
      Row row = dataObj.getRow(tableName);
      if (row != null)
      {
        int oldFetchMode = ((Integer)row.get("EVENT_FETCH_MODE")).intValue();
        if (2 >= oldFetchMode) {
          oldFetchMode = 1;
        }
        if (2 >= fetchMode.intValue()) {
          fetchMode = Integer.valueOf(1);
        }
        if (oldFetchMode == fetchMode.intValue()) {
          b = false;
        }
      }
    }
    catch (Exception ex)
    {
      ex.printStackTrace();
    }
    return b;
  }
  
  /**
   * Selects event-read rows using a criteria that compares OBJECT_GUID with null. For each row it
   * reads the DC configuration row by ID and looks the GUID up in the directory. If a GUID is
   * found, it is set on the row and passed to the agent non-security-log update. Rows with no GUID
   * found are left unchanged.
   */
  public static void updateDCObjectGuid()
  {
    try
    {
      Criteria crit = new Criteria(Column.getColumn("AUDDCEventRead", "OBJECT_GUID"), null, 0);
      
      DataObject dObj = DataAccess.get("AUDDCEventRead", crit);
      new ArrayList();
      if ((dObj != null) && (!dObj.isEmpty()))
      {
        Iterator compIter = dObj.getRows("AUDDCEventRead");
        while (compIter.hasNext())
        {
          Row row = (Row)compIter.next();
          Criteria dcCrit = new Criteria(Column.getColumn("ADSMDCConfiguration", "DOMAIN_CONTROLLER_ID"), (
            Long)row.get("DOMAIN_CONTROLLER_ID"), 0);
          
          DataObject dcObj = DataAccess.get("ADSMDCConfiguration", dcCrit);
          Row dcRow = dcObj.getRow("ADSMDCConfiguration");
          String dcName = (String)dcRow.get("DOMAIN_CONTROLLER_NAME");
          String objectGuid = updateDCGuidFromNative((String)dcRow
            .get("DOMAIN_NAME"), dcName);
          if ((objectGuid != null) && (!objectGuid.isEmpty()))
          {
            row.set("OBJECT_GUID", objectGuid);
            dObj.updateRow(row);
            AgentUtil.updateNonSecurityLogDCGuid(dcName, objectGuid, (String)dcRow
              .get("DOMAIN_NAME"));
          }
        }
        // All changed rows are saved in one update after the loop. An exception on any row skips
        // this call, so GUIDs set in memory for earlier rows are not saved.
        CommonUtil.getPersistence().update(dObj);
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }
  
  /**
   * Searches the directory for computer objects matching the name, asking for the computer
   * report's LDAP attributes plus pwdLastSet. Of the matches, it returns the first objectGUID
   * value of the one with the largest pwdLastSet. Returns null when nothing matches or on any
   * exception.
   */
  public static String updateDCGuidFromNative(String domainName, String name)
  {
    String objectGuid = null;
    try
    {
      ObjectClass object = DirectoryObjectAPI.getInstance().getObjectClass("computer");
      Integer reportId = object.getReportId();
      ArrayList arrayList = ObjectAttributeHandler.getInstance().getTotalColumn(reportId);
      ArrayList attributeList = new ArrayList();
      for (Iterator localIterator = arrayList.iterator(); localIterator.hasNext();)
      {
        Object object2 = localIterator.next();
        Properties properties = (Properties)object2;
        attributeList.add(properties.getProperty("ATTRIB_LDAP_NAME"));
      }
      attributeList.add("pwdLastSet");
      // For name "DC1" the filter is
      // (&(objectClass=computer)(|(sAMAccountName=DC1$)(dNSHostName=DC1))).
      String searchString = "(&(objectClass=computer)(|(sAMAccountName=" + name + "$)(dNSHostName=" + name + ")))";
      logger.log(Level.INFO, "searchString getComputerPropFromAD: " + searchString);
      Properties domainDetails = DomainHandler.getConfiguredValues(domainName, Long.valueOf(1L));
      logger.log(Level.INFO, "attributeList getComputerPropFromAD: " + attributeList);
      ArrayList objectsList = ADHandler.getObjectsWithOutListener(domainDetails, domainDetails
        .getProperty("DEFAULT_NAMING_CONTEXT"), attributeList, searchString);
      logger.log(Level.INFO, "objectsList getComputerPropFromAD: " + objectsList);
      if ((objectsList != null) && (!objectsList.isEmpty()))
      {
        // Pick the computer object with the most recent password change
        Properties properties = null;
        // Starting at 0 with a strict greater-than keeps the earlier object on ties. Example:
        // values 100 and 250 select the second object. If no value is above 0, properties stays
        // null, the dereference below throws, and the method returns null.
        Long pwdLastSet = Long.valueOf(0L);
        for (int i = 0; i < objectsList.size(); i++)
        {
          Properties prop = (Properties)objectsList.get(i);
          ArrayList list = (ArrayList)prop.get("pwdLastSet");
          String temp = (String)(String)list.get(0);
          Long pwdLastSet1 = Long.valueOf(Long.parseLong(temp));
          if (pwdLastSet1.longValue() > pwdLastSet.longValue())
          {
            pwdLastSet = pwdLastSet1;
            properties = prop;
          }
        }
        logger.log(Level.INFO, "final properties getComputerPropFromAD: " + properties);
        objectGuid = (String)((ArrayList)properties.get("objectGUID")).get(0);
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    
    return objectGuid;
  }
}
