/*
 * Refreshes the stored results of custom LDAP filter conditions attached to enabled alert profiles
 * and to custom reports. runUpdateFilterCustomQuery collects the distinct condition strings from
 * both mapping tables and runs each one once through runFilterQuery, which starts a daily report
 * task and blocks until it finishes. updateQueryresults then turns each task's generation into a
 * semicolon-joined GUID list and writes it back to every mapping row with that condition. Custom
 * reports whose rows were updated get their union query rebuilt, and the four per-class report
 * result tables are truncated last. Each condition string holds four semicolon-separated parts:
 * LDAP query, base DN, domain name and object type.
 */
package com.adventnet.sym.adsm.auditing.server.util.ADcustomQuery;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.auditing.server.reports.AuditReportAPI;
import com.adventnet.sym.adsm.auditing.server.reports.ReportUtil;
import com.adventnet.sym.adsm.auditing.server.reports.customreport.CustomReportHandler;
import com.adventnet.sym.adsm.common.server.ntfs.NTFSTableUtil;
import com.adventnet.sym.adsm.common.server.objects.DirectoryObjectAPI;
import com.adventnet.sym.adsm.common.server.objects.ObjectUpdateHandler;
import com.adventnet.sym.adsm.common.server.objects.ObjectUpdateTask;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.logging.Logger;

public class ADAPFilterCustomQueryHandler
{
	private static Logger logger = Logger.getLogger("QueryLogger");

	/**
	 * Classifies a filter by case-insensitive substring tests. Every match adds its report ID, but
	 * objectClass and tableName keep only the last match in check order user, group, OU, computer,
	 * container. For example, "(&(objectclass=user)(objectcategory=computer))" gives report IDs
	 * [15, 210], class "computer" and table ADSMComputerGeneralDetails. With no match, the list is
	 * empty and both strings are "".
	 */
	public static HashMap getObjectInfo(String ldapQuery)
	{
		HashMap objectInfo = new HashMap();
		String objectClass = "";
		String tableName = "";
		ArrayList report_id = new ArrayList();

		if((ldapQuery.toLowerCase().indexOf("objectclass=user") != -1) || (ldapQuery.toLowerCase().indexOf("objectcategory=user") != -1))
		{
			report_id.add(Integer.valueOf(15));
			objectClass = "user";
			tableName = "ADSMUserGeneralDetails";
		}
		if((ldapQuery.toLowerCase().indexOf("objectcategory=group") != -1) || (ldapQuery.toLowerCase().indexOf("objectclass=group") != -1))
		{
			report_id.add(Integer.valueOf(109));
			objectClass = "group";
			tableName = "ADSMGroupGeneralDetails";
		}
		if((ldapQuery.toLowerCase().indexOf("objectcategory=organizationalunit") != -1) || (ldapQuery.toLowerCase().indexOf("objectclass=organizationalunit") != -1))
		{
			report_id.add(Integer.valueOf(701));
			objectClass = "organizationalunit";
			tableName = "ADSMOUDetails";
		}
		if((ldapQuery.toLowerCase().indexOf("objectcategory=computer") != -1) || (ldapQuery.toLowerCase().indexOf("objectclass=computer") != -1))
		{
			report_id.add(Integer.valueOf(210));
			objectClass = "computer";
			tableName = "ADSMComputerGeneralDetails";
		}
		if((ldapQuery.toLowerCase().indexOf("objectcategory=container") != -1) || (ldapQuery.toLowerCase().indexOf("objectclass=container") != -1))
		{
			// A container reuses the OU class and table but keeps its own report ID.
			report_id.add(Integer.valueOf(1501));
			objectClass = "organizationalunit";
			tableName = "ADSMOUDetails";
		}
		objectInfo.put("reportId",report_id);
		objectInfo.put("objectClass",objectClass);
		objectInfo.put("tableName",tableName);

		return objectInfo;
	}

	/**
	 * Only a four-part condition runs a task. Any other length returns just generationId -1, with
	 * no objectClass key.
	 */
	public static HashMap runFilterQuery(String[] queryParams) throws Exception
	{
		HashMap queryResult = new HashMap();
		Long generationId = -1L;
		if(queryParams.length == 4)
		{
			String ldapQuery = queryParams[0];
			String base_DN = queryParams[1];
			base_DN = CommonUtil.escapeDN(base_DN);
			String domainName = queryParams[2];
			String isCompleted = "";
			HashMap objInfo = getObjectInfo(ldapQuery);
			String objectClass = objInfo.get("objectClass").toString();
			ObjectUpdateTask taskListener = null;
			// An unrecognised filter starts no task, so generationId stays -1 and
			// updateQueryresults skips rows with this condition.
			if(!objectClass.equalsIgnoreCase(""))
			{
				taskListener = ObjectUpdateHandler.runDailyReport(domainName,Long.valueOf(1L),(ArrayList)objInfo.get("reportId"),false,null,null,null,ldapQuery,base_DN);
				generationId = (ObjectUpdateHandler.getGenerationID(taskListener));
				isCompleted = ObjectUpdateHandler.getCompleted(taskListener);
				// Busy-polls with no sleep or timeout; the thread spins until getCompleted stops
				// returning "false", in any letter case.
				while(isCompleted.equalsIgnoreCase("false"))
				{
					isCompleted = ObjectUpdateHandler.getCompleted(taskListener);
				}
			}
			queryResult.put("objectClass",objectClass);
		}
		queryResult.put("generationId",generationId);
		return queryResult;
	}

	/**
	 * The fourth part must be numeric, because parseLong throws otherwise and the exception
	 * propagates to the caller.
	 */
	public static String getFilterQueryResult(String[] queryParams,Long generationId) throws Exception
	{
		String ldapQuery = queryParams[0];
		Long objectType = Long.parseLong(queryParams[3]);
		HashMap objInfo = getObjectInfo(ldapQuery);
		DataObject dataObj = null;

		dataObj = DirectoryObjectAPI.getInstance().getObjectRowsGenerationId(null,objInfo.get("objectClass").toString(),generationId,objectType,null,true);
		String guids = "";
		Row row = null;
		// Joins OBJECT_GUID values with ';' and no trailing separator. Three rows give "g1;g2;g3",
		// and no rows or a null DataObject give "".
		if(dataObj != null && !dataObj.isEmpty())
		{
			Iterator iterator = dataObj.getRows(objInfo.get("tableName").toString());
			int first = 0;
			while(iterator.hasNext())
			{
				row = (Row)iterator.next();
				if(first == 0)
				{
					first++;
					guids = (String)row.get("OBJECT_GUID");
				}
				else
					guids = guids+";"+row.get("OBJECT_GUID");
			}
		}
		return guids;
	}

	/**
	 * A null domainName refreshes conditions for all domains; otherwise both queries are
	 * restricted to that domain.
	 */
	public static void runUpdateFilterCustomQuery(String domainName)
	{
		try
		{
			HashMap queryGenerationId = new HashMap();
			SelectQuery sq = new SelectQueryImpl(Table.getTable("AUDAlertProfileFilterMapping"));
			Join join = new Join("AUDAlertProfileFilterMapping","AUDAlertProfile",new String[]{"ALERT_PROFILE_ID"},new String[]{"ALERT_PROFILE_ID"},2);
			sq.addJoin(join);

			// Matches CUSTOM_QUERY_CONDITION against ";" and, for alert profiles, keeps only
			// enabled ones.
			Criteria crit1 = new Criteria(Column.getColumn("AUDAlertProfileFilterMapping","CUSTOM_QUERY_CONDITION"),";",12);
			crit1 = crit1.and(new Criteria(Column.getColumn("AUDAlertProfile", "IS_ENABLED"), true, 0));

			if(domainName != null)
			{
				// The domain of an alert profile is reached only through its monitor mapping, so
				// the two extra joins are needed to filter on AUDMonitor.DOMAIN_NAME.
				Join join1 = new Join("AUDAlertProfile","AUDAlertMonitorMap",new String[]{"ALERT_PROFILE_ID"},new String[]{"ALERT_PROFILE_ID"},2);
				Join join2 = new Join("AUDAlertMonitorMap","AUDMonitor",new String[]{"MONITOR_ID"},new String[]{"MONITOR_ID"},2);
				sq.addJoin(join1);
				sq.addJoin(join2);
				crit1 = crit1.and(new Criteria(Column.getColumn("AUDMonitor","DOMAIN_NAME"),domainName,0));
			}

			sq.setCriteria(crit1);
			sq.addSelectColumn(Column.getColumn("AUDAlertProfileFilterMapping","*"));

			DataObject alertObj = CommonUtil.getPersistence().get(sq);
			ArrayList customConditionList = new ArrayList();
			if(!alertObj.isEmpty())
			{
				Row row = null;
				String condition = "";
				for(Iterator alertIter = alertObj.getRows("AUDAlertProfileFilterMapping"); alertIter.hasNext();)
				{
					row = (Row)alertIter.next();
					condition = (String)row.get("CUSTOM_QUERY_CONDITION");
					// Deduplicates conditions so that a filter shared by several profiles or
					// reports runs only once.
					if(!customConditionList.contains(condition))
						customConditionList.add(condition);
				}
			}

			// Custom report rows are filtered by the report's own DOMAIN_NAME and have no enabled
			// check.
			Criteria crit2 = new Criteria(Column.getColumn("AUDCustomReportFilterMapping","CUSTOM_QUERY_CONDITION"),";",12);
			sq = new SelectQueryImpl(Table.getTable("AUDCustomReportFilterMapping"));

			if(domainName != null)
			{
				join = new Join("AUDCustomReportFilterMapping","AUDCustomReports",new String[]{"CUSTOM_REPORT_ID"},new String[]{"CUSTOM_REPORT_ID"},2);
				sq.addJoin(join);
				crit2 = crit2.and(new Criteria(Column.getColumn("AUDCustomReports","DOMAIN_NAME"),domainName,0));
			}
			sq.addSelectColumn(Column.getColumn("AUDCustomReportFilterMapping","*"));
			sq.setCriteria(crit2);

			DataObject customObj = CommonUtil.getPersistence().get(sq);
			if(!customObj.isEmpty())
			{
				Row row = null;
				String condition = "";
				for(Iterator customIter = customObj.getRows("AUDCustomReportFilterMapping"); customIter.hasNext();)
				{
					row = (Row)customIter.next();
					condition = (String)row.get("CUSTOM_QUERY_CONDITION");
					if(!customConditionList.contains(condition))
						customConditionList.add(condition);
				}
			}

			// Conditions run one after another, each blocking until its task completes.
			for(int i=0; i<customConditionList.size(); i++)
			{

				String customQueryCondition = (String)customConditionList.get(i);
				String[] queryParams = customQueryCondition.split(";");
				HashMap queryResult = runFilterQuery(queryParams);
				// Keyed by the full condition string, which is the same key updateQueryresults
				// reads from each mapping row.
				queryGenerationId.put(customQueryCondition,queryResult);
			}
			updateQueryresults(alertObj,"AUDAlertProfileFilterMapping",queryGenerationId);
			updateQueryresults(customObj,"AUDCustomReportFilterMapping",queryGenerationId);
			// Truncation happens only after both mapping tables have been updated.
			clearReportResultTable();
		}
		catch(Exception e)
		{
			// Any failure skips every remaining step, including truncation; only the stack trace
			// is printed.
			e.printStackTrace();
		}
	}

	/**
	 * Rebuilds the stored SQL of one custom report. It reloads the report's rows across eight
	 * left-joined tables, re-adds criteria rows taken from the current DataObject, and appends the
	 * base audit report rows. It then regenerates the SQL and persists only the rows that differ.
	 * An empty DataObject for the ID does nothing.
	 */
	public static void updateUnionQuery(Long customReportId) throws Exception {
		DataObject oldDo = CustomReportHandler.getDataObject(customReportId);
		if(!oldDo.isEmpty()){
			Row row = oldDo.getFirstRow("AUDCustomReports");
			String domainName = (String)row.get("DOMAIN_NAME");
			Long moduleId = (Long)row.get("MODULE_ID");
			Long viewType = (Long)row.get("REPORT_VIEW");
			Integer chartId = (Integer)row.get("CHART_ID");
			Long auditReportId = (Long)row.get("AUDIT_REPORT_ID");
			ArrayList selectedSM = new ArrayList();
			for (Iterator it = oldDo.getRows("AUDCustomReportSubModuleMap"); it.hasNext();)
			{
				Row row1 = (Row)it.next();
				selectedSM.add(row1.get("SUB_MODULE_ID"));
			}

			final Criteria crit = new Criteria(Column.getColumn("AUDCustomReports", "CUSTOM_REPORT_ID"), customReportId, 0);
			String[] tableNames = {
					"AUDCustomReports",
					"AUDCustomReportColumnsMapping",
					"AUDChartProperties",
					"AUDCustomReportSchedulerMap",
					"AUDCustomReportSubModuleMap",
					"AUDCustomReportSummaryDetails",
					"AUDMatrixReportDetails",
					"AUDSummaryReportDetails"
			};
			// One flag per entry of tableNames; the two arrays must keep the same length and
			// order.
			final boolean[] isLeftJoins = {
					true,
					true,
					true,
					true,
					true,
					true,
					true,
					true
			};
			DataObject customDO = CommonUtil.getPersistence().get(ReportUtil.getSelectQuery(tableNames, isLeftJoins, crit));

			LinkedHashMap<Integer, HashMap<String, Object>> criteriaMap = new LinkedHashMap<Integer, HashMap<String, Object>>();
			CustomReportHandler.getCriteriaMap(criteriaMap, oldDo);
			CustomReportHandler.addCriteriaRow(customDO, criteriaMap);

			AuditReportAPI.getInstance();
			DataObject reportDo = AuditReportAPI.getReportsDO(auditReportId);
			Row reportRow = reportDo.getFirstRow("AUDReports");
			customDO.addRow(reportRow);
			for(Iterator iter=reportDo.getRows("AUDReportElementMap"); iter.hasNext();){
				customDO.addRow((Row)iter.next());
			}

			ArrayList sqlStringList = CustomReportHandler.getSQLString(moduleId,selectedSM,chartId,"",customDO,criteriaMap,domainName,viewType);
			CustomReportHandler.updateQueryDetails(customDO, reportDo, sqlStringList, chartId, viewType);
			// Diffing against the loaded DataObject means only changed rows are written by the
			// update.
			DataObject diffDO = oldDo.diff(customDO);
			logger.info("Diff DataObject is " + diffDO);
			CommonUtil.getPersistence().update(diffDO);
		}
	}

	/**
	 * Writes the object class and GUID list into each row whose condition produced a generation.
	 * For custom report rows, it then rebuilds the union query of each affected report.
	 */
	private static void updateQueryresults(DataObject dataObj,String tableName,HashMap queryGenerationId)
	{
		try
		{
			ArrayList<Long> customReportIds  = new ArrayList<Long>();
			if(!dataObj.isEmpty())
			{
				Iterator iter = dataObj.getRows(tableName);
				while(iter.hasNext())
				{
					Row r = (Row)iter.next();
					String customQueryCondition = (String)r.get("CUSTOM_QUERY_CONDITION");
					// Every condition in these rows was run by the caller, so the lookup finds an
					// entry when both come from the same DataObjects.
					HashMap queryResult = (HashMap)queryGenerationId.get(customQueryCondition);
					Long generationId = (Long)queryResult.get("generationId");
					// The Long is unboxed for the comparison, so -1 marks a condition that was not
					// run.
					if(generationId != -1L)
					{
						String guids = getFilterQueryResult(customQueryCondition.split(";"),generationId);
						r.set("OBJECT_CLASS",(String)queryResult.get("objectClass"));
						r.set("VALUE",guids);
						dataObj.updateRow(r);
						// Only custom report rows collect report IDs, each ID once, however many
						// of that report's rows changed.
						if(tableName.equalsIgnoreCase("AUDCustomReportFilterMapping")){
							// updating Union Query of custom report
							Long customReportId = (Long)r.get("CUSTOM_REPORT_ID");
							if(!customReportIds.contains(customReportId)){
								customReportIds.add(customReportId);
							}
						}
					}
				}
				// All updated rows are persisted in one call, before any union query is rebuilt.
				CommonUtil.getPersistence().update(dataObj);
				for(int i=0;i<customReportIds.size();i++)
				{
					// Each report is rebuilt in its own try, so one failing report does not stop
					// the others.
					try	{
						updateUnionQuery(customReportIds.get(i));
					}
					catch(Exception e)
					{
						e.printStackTrace();
					}
				}
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	/**
	 * Empties the four per-class result tables after a refresh.
	 */
	private static void clearReportResultTable()
	{
		NTFSTableUtil.truncateServerTable("ADSMUserReportResult");
		NTFSTableUtil.truncateServerTable("ADSMGroupReportResult");
		NTFSTableUtil.truncateServerTable("ADSMOUReportResult");
		NTFSTableUtil.truncateServerTable("ADSMComputerReportResult");
	}
}
