/*
 * Creates, changes, copies, enables and deletes audit monitors kept in the AUDMonitor table, along
 * with their actions, criteria objects, alerts, reports, custom view settings and graph options.
 * Saving, updating and copying collect new or changed rows in a DataObject and write them with one
 * persistence call. Saving and updating then reload the monitor cache through MonitorManager.
 * Deletion works from dependent data toward the monitor rows, because some dependents can only be
 * found through those rows. Default monitors for a domain come from an XML template whose
 * placeholders, duplicate alert profiles, group SIDs and report SQL are patched before it is
 * written. Errors are printed and become a false result or no result instead of being thrown.
 */
package com.adventnet.sym.adsm.auditing.server.monitor;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DeleteQuery;
import com.adventnet.ds.query.DeleteQueryImpl;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.internal.UniqueValueHolder;
import com.adventnet.persistence.xml.Xml2DoConverter;
import com.adventnet.sym.adsm.auditing.server.alert.AudColumnConfig;
import com.adventnet.sym.adsm.auditing.server.alert.profilecache.AlertProfileManager;
import com.adventnet.sym.adsm.auditing.server.printAudit.PrinterAuditingListener;
import com.adventnet.sym.adsm.auditing.server.reports.AUDCustomViewAPI;
import com.adventnet.sym.adsm.auditing.server.reports.AuditReportAPI;
import com.adventnet.sym.adsm.common.server.DomainDetailsAPI;
import com.adventnet.sym.adsm.common.server.DomainHandler;
import com.adventnet.sym.adsm.common.server.db.util.DataObjectUtill;
import com.adventnet.sym.adsm.common.server.i18n.AdventNetResourceBundle;
import com.adventnet.sym.adsm.common.server.i18n.ResourceBundleMgr;
import com.adventnet.sym.adsm.common.server.objects.DirectoryObjectAPI;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;
import com.adventnet.sym.adsm.common.server.util.DBObjectUtil;
import com.calvodex.ads.fw.reports.favourites.MyFavRepHandler;
import com.calvodex.dataengine.controller.DE;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Set;

public class AuditMonitorHandler
{
    /**
     * Lazily created singleton; volatile so that the double-checked locking in getInstance hands
     * other threads a fully constructed instance.
     */
    private static volatile AuditMonitorHandler auditMonitorHandler = null;
    /**
     * Turns resource keys read from the default monitor template into display text; loaded once
     * when the class is initialised.
     */
    private static AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle();

    public static AuditMonitorHandler getInstance()
    {
        if (auditMonitorHandler == null)
        {
            synchronized (AuditMonitorHandler.class)
            {
                // The second check inside the lock stops a thread that waited on the lock from
                // creating another instance after a racing thread already did.
                if (auditMonitorHandler == null)
                {
                    auditMonitorHandler = new AuditMonitorHandler();
                }
            }
        }
        return auditMonitorHandler;
    }


    /**
     * True only when the monitor's AUDMonitor row has IS_CUSTOM_PROFILE set. A missing row or a
     * null flag makes the row access or the unboxing throw, which is caught and also gives false.
     */
    public boolean canDelete(Long monitorId)
    {
        boolean status = false;
        try
        {
            SelectQuery query = new SelectQueryImpl(Table.getTable("AUDMonitor"));

            Criteria criteria = new Criteria(Column.getColumn("AUDMonitor", "MONITOR_ID"), monitorId, QueryConstants.EQUAL);
            query.setCriteria(criteria);
            query.addSelectColumn(Column.getColumn("AUDMonitor", "*"));
            DataObject dObj = CommonUtil.getPersistence().get(query);

            Row r = dObj.getRow("AUDMonitor");
            if ((Boolean) r.get("IS_CUSTOM_PROFILE"))
            {
                status = true;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return status;
    }

    /**
     * Removes the favourites entry first, while the AUDMonitorReportMap row that names the report
     * can still be read. It then clears the cached custom-view and column-name entries and deletes
     * the AUDMonitor row and its alerts. The result is the alert delete's status. Any exception
     * returns false and leaves the steps already done in place.
     */
    public boolean deleteMonitor(Long monitorId)
    {
        boolean status = false;
        try
        {
            // If the monitor has a mapped report, remove that report from favourites
            String tableName = "AUDMonitorReportMap";
            Criteria criMonRep = new Criteria(Column.getColumn(tableName, "MONITOR_ID"), monitorId, QueryConstants.EQUAL);
            DataObject dataObj = CommonUtil.getPersistence().get(tableName, criMonRep);
            if (!dataObj.isEmpty())
            {
                Long reportId = (Long) dataObj.getRow(tableName).get("AUDIT_REPORT_ID");
                MyFavRepHandler.deleteReport(Long.toString(reportId));
            }
            AUDCustomViewAPI.getInstance().deleteCvIdInMap(monitorId);
            AudColumnConfig.getInstance().deleteColDispNameInMap(monitorId);
            Criteria criteria = new Criteria(Column.getColumn("AUDMonitor", "MONITOR_ID"), monitorId, QueryConstants.EQUAL);
            CommonUtil.getPersistenceLite().delete(criteria);
            // deleteMonitorAlerts catches its own errors, so true here means both the monitor row
            // delete and the alert delete ran without throwing.
            status = deleteMonitorAlerts(monitorId);

            ArrayList monList = new ArrayList();
            monList.add(monitorId);
            // The static call drops the monitor from the in-memory monitor map. The report details
            // cache is rebuilt after all the deletions.
            MonitorManager.getInstance();
            MonitorManager.deleteMonitorFromMonitorMap(monList);
            AuditReportAPI.getInstance().setReportsDetails();
        }
        catch (Exception e)
        {
            e.printStackTrace();
            status = false;
        }
        return status;
    }

    /**
     * Deletes every AUDAlert row of the monitor; returns false only when the delete throws.
     */
    public boolean deleteMonitorAlerts(Long monitorId)
    {
        boolean status = false;
        try
        {
            Criteria criteria = new Criteria(Column.getColumn("AUDAlert", "MONITOR_ID"), monitorId, QueryConstants.EQUAL);
            CommonUtil.getPersistenceLite().delete(criteria);
            status = true;
        }
        catch (Exception e)
        {
            status = false;
            e.printStackTrace();
        }
        return status;
    }

    /**
     * Rebuilds the monitor's report SQL through AuditMonitorAPI and deletes the AUDReports rows
     * whose SQL_STRING equals it exactly. A stored string that differs in any character is not
     * matched. Errors are printed, and true is returned either way.
     */
    public boolean deleteMonitorReports(Long monitorId)
    {
        try
        {
            String sqlString = AuditMonitorAPI.getInstance().getMonitorReportSQLString(monitorId, 0L);
            Criteria criteria = new Criteria(Column.getColumn("AUDReports", "SQL_STRING"), sqlString, QueryConstants.EQUAL);
            CommonUtil.getPersistenceLite().delete(criteria);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * The result gates re-adding in updateMonitor. False means the delete threw, and then the old
     * actions stay and no new ones are added.
     */
    public boolean deleteMonitorActions(Long monitorId)
    {
        try
        {
            Criteria criteria = new Criteria(Column.getColumn("AUDMonitorActions", "MONITOR_ID"), monitorId, QueryConstants.EQUAL);
            CommonUtil.getPersistenceLite().delete(criteria);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Adds one AUDMonitorActions row per action id to the caller's DataObject without persisting
     * it; the caller's later add writes them. monitorId is a UniqueValueHolder for a monitor not
     * yet saved, so the rows get the generated id on save, or a Long for an existing monitor. An
     * empty list adds nothing.
     */
    public void addMonitorActions(Object monitorId, DataObject dataObject, ArrayList actionsList)
    {
        try
        {
            for (Object object : actionsList)
            {
                Row monitorActionMappingRow = new Row("AUDMonitorActions");
                monitorActionMappingRow.set("MONITOR_ID", monitorId);
                monitorActionMappingRow.set("ACTION_ID", object);
                dataObject.addRow(monitorActionMappingRow);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

    }

    /**
     * propsMap keys are copied verbatim as AUDMonitor column names, and MONITOR_TYPE must be
     * present as an Integer. The monitor, action and criteria rows are written by a single add.
     * The report is created only after that add, once the generated id exists, and the monitor
     * cache is reloaded last.
     */
    public boolean saveMonitor(HashMap propsMap, ArrayList actionsList, HashMap selectedObjectsMap, HashMap columnMap, String defaultSortColumn, HashMap categoryElementColumnMap)
    {
        boolean status = false;
        try
        {
            DataObject monitorDataObject = CommonUtil.getPersistence().constructDataObject();
            Row monitorRow = new Row("AUDMonitor");
            Set keys = propsMap.keySet();
            Iterator iterator = keys.iterator();
            while (iterator.hasNext())
            {
                String key = (String) iterator.next();
                monitorRow.set(key, propsMap.get(key));
            }
            // The type comparisons below unbox this value, so a missing MONITOR_TYPE throws and
            // the method returns false.
            Integer monitorType = (Integer) monitorRow.get("MONITOR_TYPE");
            System.out.println("Save Monitor MonitorType : " + monitorType);
            monitorRow.set("CREATION_TIME", System.currentTimeMillis());
            monitorRow.set("MODIFICATION_TIME", System.currentTimeMillis());

            Object categoryId = propsMap.get("CATEGORY_ID");

            // MONITOR_ID on a new row is a UniqueValueHolder. Handing the holder to the child rows
            // ties them to the id generated when the DataObject is added, which is why getValue is
            // read only after the add.
            UniqueValueHolder monitorIdHolder = (UniqueValueHolder) monitorRow.get("MONITOR_ID");
            monitorDataObject.addRow(monitorRow);// Add Monitor Row

            addMonitorActions(monitorIdHolder, monitorDataObject, actionsList);

            String domainName = (String) propsMap.get("DOMAIN_NAME");

            // With no selection, the monitor covers the whole domain: one domainDNS entry with the
            // domain name and its object GUID. This default is built for every type, including
            // type 2.
            if (selectedObjectsMap == null || selectedObjectsMap.isEmpty())
            {
                selectedObjectsMap = new HashMap();
                String objectGuid = DomainDetailsAPI.getDomainObjectGuid(domainName);
                HashMap objMap = new HashMap();
                objMap.put("DOMAIN_NAME", domainName);
                objMap.put("OBJECT_GUID", objectGuid);
                ArrayList objList = new ArrayList();
                objList.add(objMap);
                selectedObjectsMap.put("domainDNS", objList);
            }
            // Types 1 and 3 store directory-object criteria and type 2 stores file server shares;
            // any other type saves only the monitor and its actions.
            if (monitorType == 1)
            {
                AudMonitorCriteriaHandler.addMonitorCriteriaObjects(domainName, monitorIdHolder, monitorDataObject, selectedObjectsMap, categoryId);
            }
            else if (monitorType == 2)
            {
                AudFileMonitorCriteriaHandler.addFileServerShares(monitorIdHolder, domainName, selectedObjectsMap, monitorDataObject);
            }
            else if (monitorType == 3)
            {
                AudMonitorCriteriaHandler.addMonitorCriteriaObjects(domainName, monitorIdHolder, monitorDataObject, selectedObjectsMap, categoryId);
            }
            CommonUtil.getPersistence().add(monitorDataObject);
            // Create the report for the new monitor
            AudMonitorReportHandler.createMonitorReport((Long) monitorIdHolder.getValue(), propsMap, columnMap, defaultSortColumn, categoryElementColumnMap);
            ArrayList monitorIdList = new ArrayList();
            monitorIdList.add((Long) monitorIdHolder.getValue());
            // Reload Monitor Cache
            MonitorManager.getInstance().getMonitors(null);
            status = true;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            status = false;
        }
        return status;
    }

    /**
     * CATEGORY_ID in propsMap is required and must equal the stored value. A different or missing
     * value throws, and the method returns false. The monitor row is saved first, then the report
     * and graph titles, then the replacement actions and criteria. Each stage persists on its own,
     * so a late failure keeps the changes of the earlier stages.
     */
    public boolean updateMonitor(Long monitorId, HashMap propsMap, ArrayList actionsList, HashMap selectedObjectsMap)
    {
        boolean status = false;
        try
        {
            // Category can not be changed for monitor
            Criteria updateMonitorCriteria = new Criteria(Column.getColumn("AUDMonitor", "MONITOR_ID"), monitorId, QueryConstants.EQUAL);
            DataObject updateDO = CommonUtil.getPersistence().get("AUDMonitor", updateMonitorCriteria);
            Row monitorRow = updateDO.getRow("AUDMonitor");
            Long oldCategoryId = monitorRow.getLong("CATEGORY_ID");
            Long categoryId = (Long) propsMap.get("CATEGORY_ID");

            // compareTo is used because both values are boxed Longs. For example, stored 12 and
            // given 12 compare as 0 and pass.
            if (oldCategoryId.compareTo(categoryId) != 0)
            {
                throw new Exception("Category cannot be changed");
            }

            // Keys missing from propsMap keep their stored values. MONITOR_TYPE is read after this
            // loop, so a new type given in propsMap picks the branch below.
            Set keys = propsMap.keySet();
            Iterator iterator = keys.iterator();
            while (iterator.hasNext())
            {
                String key = (String) iterator.next();
                monitorRow.set(key, propsMap.get(key));
            }
            monitorRow.set("MODIFICATION_TIME", System.currentTimeMillis());
            Integer monitorType = (Integer) monitorRow.get("MONITOR_TYPE");
            updateDO.updateRow(monitorRow);
            // Updating changed monitor details
            CommonUtil.getPersistence().update(updateDO);

            Criteria crit = new Criteria(Column.getColumn("AUDMonitorReportMap", "MONITOR_ID"), monitorId, QueryConstants.EQUAL);
            ArrayList tableList = new ArrayList();
            tableList.add("AUDMonitorReportMap");
            tableList.add("AUDReports");
            tableList.add("AUDReportCVMapping");
            // One fetch by monitor id on the mapping table also brings in the linked AUDReports
            // and AUDReportCVMapping rows.
            DataObject dObj = CommonUtil.getPersistence().get(tableList, crit);
            // Monitors without a mapped report skip the renaming. The title is name + in + domain:
            // MONITOR_NAME Logons and DOMAIN_NAME example.local give Logons in example.local,
            // while AUDIT_REPORT_NAME takes the bare name.
            if (dObj.size("AUDMonitorReportMap") > 0)
            {
                Row idRow = dObj.getRow("AUDReports");
                Long reportId = (Long) idRow.get("AUDIT_REPORT_ID");
                idRow.set("TITLE", (String) propsMap.get("MONITOR_NAME") + " in " + (String) propsMap.get("DOMAIN_NAME"));
                idRow.set("AUDIT_REPORT_NAME", (String) propsMap.get("MONITOR_NAME"));
                dObj.updateRow(idRow);
                CommonUtil.getPersistence().update(dObj); // update report title

                // update graph options
                Row cvIdRow = dObj.getRow("AUDReportCVMapping");
                Long cvId = (Long) cvIdRow.get("CV_ID");
                Criteria criteria = new Criteria(Column.getColumn("AUDGraphOptions", "CV_ID"), cvId, QueryConstants.EQUAL);
                DataObject graphDO = CommonUtil.getPersistence().get("AUDGraphOptions", criteria);
                // Graph options may not exist for the custom view. When they do, GRAPH_TITLE gets
                // the same name-in-domain text.
                if (graphDO.size("AUDGraphOptions") > 0)
                {
                    Row graphRow = graphDO.getRow("AUDGraphOptions");
                    graphRow.set("GRAPH_TITLE", (String) propsMap.get("MONITOR_NAME") + " in " + (String) propsMap.get("DOMAIN_NAME"));
                    graphDO.updateRow(graphRow);
                    CommonUtil.getPersistence().update(graphDO);
                }

                AuditReportAPI.getInstance().addORUpdateReportDetails(reportId);
            }



            // A fresh DataObject holds only the replacement actions and criteria, so the add below
            // inserts new rows and does not resend the already updated monitor or report rows.
            updateDO = CommonUtil.getPersistence().constructDataObject();

            if (deleteMonitorActions(monitorId))
            {
                addMonitorActions(monitorId, updateDO, actionsList);
            }
            String domainName = (String) propsMap.get("DOMAIN_NAME");
            // Unlike saveMonitor, the whole-domain default selection is applied only to types 1
            // and 3. Type 2 passes selectedObjectsMap through as given. In every branch,
            // replacements are added only when the delete of the old rows returns true.
            if (monitorType == 1)
            {
                if (selectedObjectsMap == null || selectedObjectsMap.isEmpty())
                {
                    selectedObjectsMap = new HashMap();
                    String objectGuid = DomainDetailsAPI.getDomainObjectGuid(domainName);
                    HashMap objMap = new HashMap();
                    objMap.put("DOMAIN_NAME", domainName);
                    objMap.put("OBJECT_GUID", objectGuid);
                    ArrayList objList = new ArrayList();
                    objList.add(objMap);
                    selectedObjectsMap.put("domainDNS", objList);
                }
                if (AudMonitorCriteriaHandler.deleteMonitorCriteriaObjects(monitorId))
                {
                    AudMonitorCriteriaHandler.addMonitorCriteriaObjects(domainName, monitorId, updateDO, selectedObjectsMap, categoryId);
                }
            }
            else if (monitorType == 2)
            {
                if (AudFileMonitorCriteriaHandler.deleteFileServerShares(monitorId))
                {
                    AudFileMonitorCriteriaHandler.addFileServerShares(monitorId, domainName, selectedObjectsMap, updateDO);
                }
            }
            else if (monitorType == 3)
            {
                if (selectedObjectsMap == null || selectedObjectsMap.isEmpty())
                {
                    selectedObjectsMap = new HashMap();
                    String objectGuid = DomainDetailsAPI.getDomainObjectGuid(domainName);
                    HashMap objMap = new HashMap();
                    objMap.put("DOMAIN_NAME", domainName);
                    objMap.put("OBJECT_GUID", objectGuid);
                    ArrayList objList = new ArrayList();
                    objList.add(objMap);
                    selectedObjectsMap.put("domainDNS", objList);
                }
                if (AudMonitorCriteriaHandler.deleteMonitorCriteriaObjects(monitorId))
                {
                    AudMonitorCriteriaHandler.addMonitorCriteriaObjects(domainName, monitorId, updateDO, selectedObjectsMap, categoryId);
                }
            }
            CommonUtil.getPersistence().add(updateDO);
            status = true;
            // Reload Monitor Cache
            MonitorManager.getInstance().getMonitors(null);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            status = false;
        }
        return status;
    }

    /**
     * The copy takes only the new name, plus description, category and domain from the source row,
     * with fresh timestamps; other AUDMonitor columns stay unset. Actions and criteria objects are
     * duplicated onto the copy's generated id through the shared holder and written with one add.
     * No report is created and no cache is reloaded. Returns false when the source monitor is not
     * found.
     */
    public boolean copyMonitor(Long monitorId, String monitorName)
    {
        boolean status = false;
        try
        {
            DataObject dataObject = AuditMonitorAPI.getInstance().getMonitorDO(monitorId);
            if (dataObject != null && !dataObject.isEmpty())
            {
                DataObject toBeAddedMonitorDO = CommonUtil.getPersistence().constructDataObject();
                Row monitorRow = dataObject.getRow("AUDMonitor");
                Row toBeAddedMonitorRow = new Row("AUDMonitor");
                toBeAddedMonitorRow.set("MONITOR_NAME", monitorName);
                toBeAddedMonitorRow.set("MONITOR_DESCRIPTION", monitorRow.get("MONITOR_DESCRIPTION"));// MONITOR_DESCRIPTION
                toBeAddedMonitorRow.set("CATEGORY_ID", monitorRow.get("CATEGORY_ID"));// CATEGORY_ID
                toBeAddedMonitorRow.set("DOMAIN_NAME", monitorRow.get("DOMAIN_NAME"));// DOMAIN_NAME
                toBeAddedMonitorRow.set("MODIFICATION_TIME", System.currentTimeMillis());
                toBeAddedMonitorRow.set("CREATION_TIME", System.currentTimeMillis());
                toBeAddedMonitorDO.addRow(toBeAddedMonitorRow);
                UniqueValueHolder monitorValueHolder = (UniqueValueHolder) toBeAddedMonitorRow.get("MONITOR_ID");

                Iterator iterator = dataObject.getRows("AUDMonitorActions");
                while (iterator.hasNext())
                {
                    Row actionRow = (Row) iterator.next();

                    Row toBeAddedActionRow = new Row("AUDMonitorActions");
                    toBeAddedActionRow.set("ACTION_ID", actionRow.get("ACTION_ID"));
                    toBeAddedActionRow.set("MONITOR_ID", monitorValueHolder);
                    toBeAddedMonitorDO.addRow(toBeAddedActionRow);
                }

                // Only OBJECT_GUID and OBJECT_CLASS are carried over for each criteria object.
                Iterator iterator1 = dataObject.getRows("AUDMonitorCriteria");
                while (iterator1.hasNext())
                {
                    Row actionRow = (Row) iterator1.next();

                    Row toBeAddedCriteraObjRow = new Row("AUDMonitorCriteria");
                    toBeAddedCriteraObjRow.set("OBJECT_GUID", actionRow.get("OBJECT_GUID"));
                    toBeAddedCriteraObjRow.set("OBJECT_CLASS", actionRow.get("OBJECT_CLASS"));
                    toBeAddedCriteraObjRow.set("MONITOR_ID", monitorValueHolder);
                    toBeAddedMonitorDO.addRow(toBeAddedCriteraObjRow);
                }

                CommonUtil.getPersistence().add(toBeAddedMonitorDO);
                status = true;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return status;
    }

    /**
     * The relative path is resolved against the process working directory. Refreshing caches and
     * using cached persistence are both enabled. A missing or unreadable file is printed and
     * nothing is created.
     */
    public void createDefaultMonitors(Properties domainProperties)
    {
        try
        {
            String fileName = "..\\conf\\adap\\monitor.xml";
            DataObject dataObject = Xml2DoConverter.transform(fileName);
            createDefaultMonitors(domainProperties, dataObject);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Sets both flags to true, so caches are reloaded and writes go through CommonUtil's
     * persistence instead of DataAccess.
     */
    public void createDefaultMonitors(Properties domainProperties, DataObject dataObject) throws Exception
    {
        createDefaultMonitors(domainProperties, dataObject, true, true);
    }

    /**
     * Reads DOMAIN_NAME, SID_STRING, OBJECT_GUID and DEFAULT_NAMING_CONTEXT from domainProperties.
     * It patches the template in stages: placeholders, timestamps, duplicate alert profiles and
     * threshold columns, then a first write. Next come criteria, group criteria, notifications,
     * filters and report SQL, then a second write. useCachedPersistence chooses CommonUtil's
     * persistence or DataAccess for the reads and writes made directly here. Any exception is
     * printed and skips the remaining stages.
     */
    public void createDefaultMonitors(Properties domainProperties, DataObject dataObject, boolean action, boolean useCachedPersistence)
    {
        try
        {
            String domainName = domainProperties.getProperty("DOMAIN_NAME");
            String domainSID = domainProperties.getProperty("SID_STRING");

            HashMap alertProfileNameIdMap = new HashMap();
            ArrayList monitorIdWithGroupList = new ArrayList();

            // Resolve resource keys and replace the %domainName% placeholder in every column value
            List tableNameList = dataObject.getTableNames();
            // Every non-null value is looked up in the resource bundle. The resolved text is
            // written back only when it contains %domainName%, with each occurrence replaced by
            // the domain name; other values keep their original form. replaceAll treats backslash
            // and dollar in the domain name as special.
            for (Object tableNameObj : tableNameList)
            {
                String tableName = (String) tableNameObj;
                Iterator iterator = dataObject.getRows(tableName);
                while (iterator.hasNext())
                {
                    Row row = (Row) iterator.next();
                    List columnList = row.getColumns();
                    
                    for (Object columnNameObj : columnList)
                    {
                        String columnName = (String) columnNameObj;
                        Object rowValue = row.get(columnName);
                        if (rowValue != null)
                        {
                            String stringValue = rb.getString(rowValue.toString());
                            if (stringValue.contains("%domainName%"))
                            {
                                stringValue = stringValue.replaceAll("%domainName%", domainName);
                                row.set(columnName, stringValue);
                            }
                        }
                    }
                }
            }

            Iterator iterator = dataObject.getRows("AUDMonitor");
            // Setting Creation Time and Modification Time as current time for
            // Monitors
            while (iterator.hasNext())
            {
                Row row = (Row) iterator.next();
                row.set("CREATION_TIME", System.currentTimeMillis());
                row.set("MODIFICATION_TIME", System.currentTimeMillis());
            }
            // Alert Profile Name and its corresponding Id mapping created
            ArrayList<Row> rowList = new ArrayList<Row>();
            // Alert profiles are de-duplicated by name: the first row for a name keeps its id. The
            // monitor map, filter mapping and notification map rows of each later duplicate are
            // re-pointed to that id, so two profiles named A with ids 5 and 9 leave all children
            // on 5. Every profile row gets its ALERT_MESSAGE resolved and its timestamps set.
            Iterator iterator1 = dataObject.getRows("AUDAlertProfile");
            while (iterator1.hasNext())
            {
                Row row = (Row) iterator1.next();
                Object alertProfileId = row.get("ALERT_PROFILE_ID");
                String alertProfileName = (String) row.get("ALERT_PROFILE_NAME");
                if (alertProfileNameIdMap.containsKey(alertProfileName))
                {
                    // Removing duplicate alert profile rows, updating all its child profile Ids.
                    rowList.add(row);
                    // A matching AUDAlertMonitorMap row must exist for the duplicate id. Without
                    // one, the set call throws and the whole import stops.
                    Criteria cr = new Criteria(Column.getColumn("AUDAlertMonitorMap", "ALERT_PROFILE_ID"),alertProfileId,QueryConstants.EQUAL);
            		Row r = dataObject.getRow("AUDAlertMonitorMap", cr);
            		r.set("ALERT_PROFILE_ID", alertProfileNameIdMap.get(alertProfileName));
            		dataObject.updateRow(r);
            		cr = new Criteria(Column.getColumn("AUDAlertProfileFilterMapping", "ALERT_PROFILE_ID"),alertProfileId,QueryConstants.EQUAL);
            		Iterator iter = dataObject.getRows("AUDAlertProfileFilterMapping",cr);
            		if(iter != null){
            			while(iter.hasNext()){
            				r = ((Row) iter.next());
            				r.set("ALERT_PROFILE_ID", alertProfileNameIdMap.get(alertProfileName));
            				dataObject.updateRow(r);
            			}
            		}
            		cr = new Criteria(Column.getColumn("AUDAlertNotificationMap", "ALERTPROFILE_ID"),alertProfileId,QueryConstants.EQUAL);
            		iter = dataObject.getRows("AUDAlertNotificationMap",cr);
            		if(iter != null){
            			while(iter.hasNext()){
            				r = ((Row) iter.next());
            				r.set("ALERTPROFILE_ID", alertProfileNameIdMap.get(alertProfileName));
            				dataObject.updateRow(r);
            			}
            		}
                }
                else
                {
                    alertProfileNameIdMap.put(alertProfileName, alertProfileId);
                }
                row.set("ALERT_MESSAGE", rb.getString((String) row.get("ALERT_MESSAGE")));
                row.set("CREATION_TIME", System.currentTimeMillis());
                row.set("MODIFICATION_TIME", System.currentTimeMillis());
            }

            // Duplicate rows are deleted only after the loop, so the row iterator is not changed
            // while it is being walked.
            for (int i=0; i<rowList.size(); i++) {
            	dataObject.deleteRow(rowList.get(i));
            	}
            
            // Each comma-separated pattern is mapped to its GENVALUES value in UVHValues and the
            // results are rejoined, so p1,p2 becomes g1,g2. The comma is appended before each
            // lookup, so a failed lookup leaves an empty slot, as in g1,. A null or empty column
            // becomes an empty string.
            Iterator iterator2 = dataObject.getRows("AUDAlertThresold");
            while (iterator2.hasNext())
            {
                Row row = (Row) iterator2.next();
                String thresholdGroupingColumns = "";
                String columnIds = (String) row.get("THRESHOLD_GROUPING_COLUMNS");
                if (columnIds != null && !columnIds.isEmpty())
                {
                    String[] columnIdArray = columnIds.split(",");
                    for (int i = 0; i < columnIdArray.length; i++)
                    {
                        if (i != 0)
                        {
                            thresholdGroupingColumns = thresholdGroupingColumns + ",";
                        }
                        try
                        {
                            Criteria criteria = DataObjectUtill.generateCriteria("UVHValues", "PATTERN", columnIdArray[i], QueryConstants.EQUAL);
                            DataObject dao;
                            if (useCachedPersistence)
                            {
                                dao = CommonUtil.getPersistence().get("UVHValues", criteria);
                            }
                            else
                            {
                                dao = DataAccess.get("UVHValues", criteria);
                            }
                            
                            Row r = dao.getRow("UVHValues");
                            
                            thresholdGroupingColumns = thresholdGroupingColumns + r.get("GENVALUES");
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                    }
                }
                row.set("THRESHOLD_GROUPING_COLUMNS", thresholdGroupingColumns);
                dataObject.updateRow(row);
            }
            // First write of the patched template. Later changes are marked with updateRow and
            // saved by the second write near the end.
            if (useCachedPersistence)
            {
                CommonUtil.getPersistence().update(dataObject);
            }
            else
            {
                DataAccess.update(dataObject);
            }
            DataObject monitorCriteriaDO;

            // domainDNS criteria take the domain's OBJECT_GUID from domainProperties. Group
            // criteria record their monitor id for the group step below, and in WorkGroup their
            // OBJECT_GUID is set to the text domainDNS.
            Iterator iterator3 = dataObject.getRows("AUDMonitorCriteria");
            while (iterator3.hasNext())
            {
                Row row = (Row) iterator3.next();
                String objectClass = (String) row.get("OBJECT_CLASS");
                if (objectClass.equalsIgnoreCase("domainDNS"))
                {
                    row.set("OBJECT_GUID", domainProperties.getProperty("OBJECT_GUID"));
                    dataObject.updateRow(row);
                }
                else if (objectClass.equalsIgnoreCase("group"))
                {
                    monitorIdWithGroupList.add((Long) row.get("MONITOR_ID"));
                    if (domainName.equalsIgnoreCase("WorkGroup"))
                    {
                        row.set("OBJECT_GUID", "domainDNS");
                        dataObject.updateRow(row);
                    }
                }
            }

            // Each SID past the first is the domain SID plus a suffix: domain SID S-1-5-21-1-2-3
            // gives S-1-5-21-1-2-3-512. The list grows from two to four entries when the default
            // naming context equals the root domain naming context.
            String[] groupSIDs = new String[] { "S-1-5-32-544", domainSID + "-" + "512" };

            // Group criteria are rebuilt only for domains other than WorkGroup, into a separate
            // DataObject that is written once after the loop.
            if (!domainName.equals("WorkGroup"))
            {
                if (useCachedPersistence)
                {
                    monitorCriteriaDO = CommonUtil.getPersistence().constructDataObject();
                }
                else
                {
                    monitorCriteriaDO = DataAccess.constructDataObject();
                }

                Properties properties = DomainHandler.getConfiguredValues(domainName, 1L);
                String defaultNamingContext = (String) properties.getProperty("DEFAULT_NAMING_CONTEXT");
                String rootDomainNamingContext = (String) properties.getProperty("ROOT_DOMAIN_NAMING_CONTEXT");

                if (defaultNamingContext.equalsIgnoreCase(rootDomainNamingContext))
                {
                    groupSIDs = new String[] { "S-1-5-32-544", domainSID + "-" + "512", domainSID + "-" + "518", domainSID + "-" + "519" };
                }
                // Each SID is resolved to its group's OBJECT_GUID. The first failed lookup is
                // printed and ends the loop, so only the groups found before it are used.
                // deleteMonitorCriteriaObjects is called for the monitor before the group
                // selection is added under its CATEGORY_ID.
                for (Object groupMonitorIdObj : monitorIdWithGroupList)
                {
                    Long mId = (Long) groupMonitorIdObj;
                    Criteria mIdCriteria = new Criteria(Column.getColumn("AUDMonitor", "MONITOR_ID"), mId, QueryConstants.EQUAL);
                    Row mIdRow = dataObject.getRow("AUDMonitor", mIdCriteria);
                    Long categoryId = (Long) mIdRow.get("CATEGORY_ID");
                    ArrayList groupsList = new ArrayList();
                    try
                    {
                        for (String groupSID : groupSIDs)
                        {
                            Row groupRow = DirectoryObjectAPI.getInstance().getObjectRow(domainName, groupSID, "SID_STRING", "group");
                            HashMap objectMap = new HashMap();
                            objectMap.put("OBJECT_GUID", groupRow.get("OBJECT_GUID"));
                            groupsList.add(objectMap);
                        }
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                    HashMap selectedObjectsMap = new HashMap();
                    selectedObjectsMap.put("group", groupsList);
                    AudMonitorCriteriaHandler.deleteMonitorCriteriaObjects(mId);
                    String usersCountQuery = "SELECT COUNT(*) FROM ADSMUserGeneralDetails WHERE DOMAIN_NAME='" + domainName + "'";
                    AudMonitorCriteriaHandler.addMonitorCriteriaObjects(domainName, mId, monitorCriteriaDO, selectedObjectsMap, categoryId);
                }
                if (useCachedPersistence)
                {
                    CommonUtil.getPersistence().add(monitorCriteriaDO);
                }
                else
                {
                    DataAccess.add(monitorCriteriaDO);
                }
            }

            // This naming context comes from domainProperties, not from the configured values
            // above, and only feeds the filter query conditions below.
            String defaultNamingContext = (String) domainProperties.getProperty("DEFAULT_NAMING_CONTEXT");
            // Values naming AUDReportColumns are replaced by the Long from
            // DBObjectUtil.getUVHValues. Rows with other values are neither changed nor marked
            // updated.
            Iterator iterator4 = dataObject.getRows("AUDNotification");
            while (iterator4.hasNext())
            {
                Row row = (Row) iterator4.next();
                String addnl = (String) row.get("ADDNL_MAIL_ADDRESSES");
                Boolean update = false;
                if(addnl != null && addnl.contains("AUDReportColumns")){
                    Long addnl_email = DBObjectUtil.getUVHValues("AUDReportColumns", addnl, false);
                    row.set("ADDNL_MAIL_ADDRESSES", addnl_email);
                    update = true;
                }
                if(update){
                dataObject.updateRow(row);}
            }
            
            // A VALUE of group, in any case, becomes the resolved group GUIDs joined by semicolons
            // with no trailing one, such as guidA;guidB. In WorkGroup it becomes empty, and a
            // failed lookup keeps the text built so far. OBJECT_CLASS becomes group either way.
            // VALUE must be non-null here.
            Iterator iterator5 = dataObject.getRows("AUDAlertProfileFilterMapping");
            while (iterator5.hasNext())
            {
                Row row = (Row) iterator5.next();
                String value = (String) row.get("VALUE");
                Boolean update = false;
                if (value.equalsIgnoreCase("group")){
                    value = "";
                    if (!(domainName.equalsIgnoreCase("WorkGroup"))){
                        try{
                        for(int i = 0 ; i<groupSIDs.length ; i++) {
                            String groupSID = groupSIDs[i];
                            Row groupRow = DirectoryObjectAPI.getInstance().getObjectRow(domainName, groupSID, "SID_STRING", "group");
                            value =  value + groupRow.get("OBJECT_GUID");
                            if(i != (groupSIDs.length - 1)){
                                value= value +";";
                            }
                        }
                      }
                      catch (Exception e)
                      {
                          e.printStackTrace();
                      }
                    }
                    row.set("VALUE", value);
                    row.set("OBJECT_CLASS", "group");
                    update = true;
                }
                String customQueryCondition = (String) row.get("CUSTOM_QUERY_CONDITION");
                // Outside WorkGroup, the naming context and domain are inserted before the last
                // segment: a;b becomes a;NC;D;b and a;b;c becomes a;b;NC;D;c, where NC is the
                // naming context and D the domain name.
                if(customQueryCondition != null && customQueryCondition.contains(";")){
                    if (!(domainName.equalsIgnoreCase("WorkGroup"))) {                    
                        String lastStr = customQueryCondition.substring(customQueryCondition.lastIndexOf(";"));
                        customQueryCondition = customQueryCondition.substring(0,customQueryCondition.lastIndexOf(";"));
                        customQueryCondition = customQueryCondition + ";"+ defaultNamingContext + ";" + domainName + lastStr;
                        row.set("CUSTOM_QUERY_CONDITION", customQueryCondition);
                        update = true;
                    }
                }
                if(update){
                dataObject.updateRow(row);
                }
            }

            // Each mapping leads through the report's CV mapping to its AUDSQLQuery row, and every
            // ${monitorId} in SQL_STRING, COUNT_SQL_STRING and DE_QUERY_1 is replaced. With
            // monitor 42, MONITOR_ID=${monitorId} becomes MONITOR_ID=42. DE_QUERY_1 may be null
            // and stays null, but the CV mapping, the SQL row and the other two strings must
            // exist.
            Iterator iterator6 = dataObject.getRows("AUDMonitorReportMap");
            while (iterator6.hasNext())
            {
                Row row = (Row) iterator6.next();
                Long reportId = (Long) row.get("AUDIT_REPORT_ID");
                Long monitorId = (Long) row.get("MONITOR_ID");

                Criteria reportCVCriteria = new Criteria(Column.getColumn("AUDReportCVMapping", "AUDIT_REPORT_ID"), reportId, QueryConstants.EQUAL);
                Row reportCVRow = dataObject.getRow("AUDReportCVMapping", reportCVCriteria);
                Long cvIdHolder = (Long) reportCVRow.get("CV_ID");

                Criteria sqlCriteria = new Criteria(Column.getColumn("AUDSQLQuery", "CV_ID"), cvIdHolder, QueryConstants.EQUAL);
                Row sqlRow = dataObject.getRow("AUDSQLQuery", sqlCriteria);
                String sqlString = (String) sqlRow.get("SQL_STRING");

                sqlString = sqlString.replace("${monitorId}", Long.toString(monitorId));

                String countSqlString = (String) sqlRow.get("COUNT_SQL_STRING");
                countSqlString = countSqlString.replace("${monitorId}", Long.toString(monitorId));

                // DE_ENABLED must be non-null; when it is true, the custom view id is passed to
                // the data engine's legacy view handler.
                boolean deEnabled = (Boolean) sqlRow.get("DE_ENABLED");

                if( deEnabled )
                {
                    DE.deLegacyViewHandler().updateDEViewId(cvIdHolder, deEnabled);
                }

                String deQueryString = (String) sqlRow.get("DE_QUERY_1");
                deQueryString = ( deQueryString == null ) ? null : deQueryString.replace("${monitorId}", Long.toString(monitorId));

                sqlRow.set("SQL_STRING", sqlString);
                sqlRow.set("COUNT_SQL_STRING", countSqlString);
                sqlRow.set("DE_QUERY_1", deQueryString);

                dataObject.updateRow(sqlRow);

                Long sqlQueryId = (Long) sqlRow.get("QUERY_ID");

                // A union query is optional. When present, both its query and its count query get
                // the same substitution.
                Criteria unionCriteria = new Criteria(Column.getColumn("AUDUnionQuery", "QUERY_ID"), sqlQueryId, QueryConstants.EQUAL);
                Row unionRow = dataObject.getRow("AUDUnionQuery", unionCriteria);

                if (unionRow != null)
                {
                    String unionString = (String) unionRow.get("UNION_QUERY");
                    unionString = unionString.replace("${monitorId}", Long.toString(monitorId));
                    String countUnionString = (String) unionRow.get("UNION_COUNT_QUERY");
                    countUnionString = countUnionString.replace("${monitorId}", Long.toString(monitorId));
                    unionRow.set("UNION_QUERY", unionString);
                    unionRow.set("UNION_COUNT_QUERY", countUnionString);
                    dataObject.updateRow(unionRow);
                }

            }
            // Second write, saving every row marked with updateRow since the first write.
            if (useCachedPersistence)
            {
                CommonUtil.getPersistence().update(dataObject);
            }
            else
            {
                DataAccess.update(dataObject);
            }
            // Reloads the monitor, custom view, alert profile, column alias, report details and
            // printer auditing caches in this order; when action is false, none are reloaded.
            if (action)
            {
                MonitorManager.getInstance().getMonitors(null);
                AUDCustomViewAPI.getInstance().getReportCVIds();
                AUDCustomViewAPI.getInstance().getCvIdReportIds();
                AlertProfileManager.getInstance().getAlertProfiles(null);
                AudColumnConfig.getInstance().getColumnAliasDisplayNames();
                AuditReportAPI.getInstance().setReportsDetails();
                PrinterAuditingListener.setPrinterAuditMonitorMap();
            }
        }

        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * The reports and their views go first, because deleteProfileBasedCVConfig finds them through
     * a join to the AUDMonitor rows this criteria matches, and those rows must still exist. The
     * monitor rows are then deleted, the domain's cached monitors are cleared and the report
     * details are rebuilt.
     */
    public void deleteDomainBasedMonitors(String domainName)
    {
        // Remove the domain's monitor reports and monitors
        try
        {
        	Criteria criteria = new Criteria(Column.getColumn("AUDMonitor", "DOMAIN_NAME"), domainName, QueryConstants.EQUAL);
            deleteProfileBasedCVConfig(criteria);
        	
            CommonUtil.getPersistenceLite().delete(criteria);
            MonitorManager.getInstance().clearMonitorCache(domainName);
            AuditReportAPI.getInstance().setReportsDetails();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * domainCrit is on AUDMonitor columns and is applied through an inner join from
     * AUDMonitorReportMap to collect the mapped report ids. AUDCVConfig rows are deleted through
     * their AUDReportCVMapping link to those reports, then the AUDReports rows with the same ids.
     */
    public void deleteProfileBasedCVConfig(Criteria domainCrit)
    {
    	try
        {
    		ArrayList auditReportIds = new ArrayList();
    		
    		SelectQuery query = new SelectQueryImpl(Table.getTable("AUDMonitorReportMap"));
    		Join monitorReportJoin = new Join("AUDMonitorReportMap", "AUDMonitor", new String[]{"MONITOR_ID"}, new String[]{"MONITOR_ID"}, Join.INNER_JOIN);
    		query.addSelectColumn(Column.getColumn("AUDMonitorReportMap", "*"));
    		query.setCriteria(domainCrit);
    		query.addJoin(monitorReportJoin);
    		DataObject dataObject = CommonUtil.getPersistence().get(query);
    		
    		Iterator iterator = dataObject.getRows("AUDMonitorReportMap");
    		while (iterator.hasNext())
            {
                Row row = (Row) iterator.next();
                auditReportIds.add(row.get("AUDIT_REPORT_ID"));
            }
    		
    		DeleteQuery delQuery = new DeleteQueryImpl("AUDCVConfig");
    		
    		Join reportCVJoin = new Join("AUDCVConfig", "AUDReportCVMapping", new String[]{"CV_ID"}, new String[]{"CV_ID"}, Join.INNER_JOIN);
    		delQuery.addJoin(reportCVJoin);
    		
    		Criteria crit = new Criteria(Column.getColumn("AUDReportCVMapping", "AUDIT_REPORT_ID"), auditReportIds.toArray(), QueryConstants.IN);
    		delQuery.setCriteria(crit);
    		
    		CommonUtil.getPersistence().delete(delQuery);
    		
    		delQuery = new DeleteQueryImpl("AUDReports");
    		Criteria reportCrit = new Criteria(Column.getColumn("AUDReports", "AUDIT_REPORT_ID"), auditReportIds.toArray(), QueryConstants.IN);
    		delQuery.setCriteria(reportCrit);
    		
    		CommonUtil.getPersistence().delete(delQuery);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    /**
     * Only the exact, case-sensitive text Enable enables the monitor; any other non-null action
     * disables it. A null action changes nothing and returns true. A missing monitor row makes the
     * row access throw and returns false. The monitor cache is not reloaded here.
     */
    public boolean enableDisableMonitor(Long monitorId, String action)
    {
        boolean b = true;
        try
        {
            if (action != null)
            {
                String tableName = "AUDMonitor";
                Criteria crit = new Criteria(Column.getColumn(tableName, "MONITOR_ID"), monitorId, QueryConstants.EQUAL);
                DataObject dataObject = CommonUtil.getPersistence().get(tableName, crit);

                Row row = dataObject.getRow(tableName);
                System.out.println("monitor id is : : " + monitorId);
                if (action.equals("Enable"))
                {
                    row.set("IS_ENABLED", true);
                }
                else
                {
                    row.set("IS_ENABLED", false);
                }
                dataObject.updateRow(row);
                CommonUtil.getPersistence().update(dataObject);
                b = true;
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            b = false;
        }
        return b;
    }
}
