/*
 * Records report generations and runs the directory reports; everything is static and its only
 * shared state is the database. A run usually takes these steps: addReportGenerationDetails
 * inserts a running generation and returns its id, the result methods add object GUIDs under that
 * id, and updateReportGenerationDetails marks it finished. getRecentlyGeneratedReports can then
 * find the generation because it looks only at finished ones. Every runDailyReport overload ends
 * in the nine-argument one, which creates each report's CLASS_NAME by reflection as an
 * ObjectUpdateTask, calls init with the ADSMReports row and then executeTask.
 */
package com.adventnet.sym.adsm.common.server.objects;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.common.server.DomainHandler;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Runs the directory reports (ADSMReports: REPORT_ID, CLASS_NAME, BASE_TABLE_NAME,
 * RESULT_TABLE_NAME ...) and keeps their generations (ADSMReportGeneration:
 * REPORT_GENERATION_ID, REPORT_ID, LOGIN_ID, DESCRIPTION, STATUS 0 running / 1 done,
 * GENERATED_TIME). A generation's results are the OBJECT_GUIDs in the report's result table.
 */
public class ObjectUpdateHandler
{
    private static final Logger LOGGER = Logger.getLogger("ReportLogger");
    private static final String GENERATION = "ADSMReportGeneration";
    /**
     * These values are written to the STATUS column. Only rows holding STATUS_COMPLETED are found
     * by getRecentlyGeneratedReports.
     */
    public static final int STATUS_RUNNING = 0;
    public static final int STATUS_COMPLETED = 1;

    private ObjectUpdateHandler()
    {
    }

    /** The ADSMReports row of the report. */
    public static DataObject getReportDetails(Integer reportId) throws Exception
    {
        // When no row has the id this returns an empty data object, not null, so callers check
        // isEmpty.
        return DataAccess.get("ADSMReports", new Criteria(Column.getColumn("ADSMReports", "REPORT_ID"), reportId, 0));
    }

    /** Starts a generation of the report and gives its id. */
    public static Long addReportGenerationDetails(Integer reportId, String desc, Long loginId)
    {
        try
        {
            DataObject dobj = DataAccess.constructDataObject();
            Row row = new Row(GENERATION);
            row.set("REPORT_ID", reportId);
            row.set("LOGIN_ID", loginId);
            row.set("DESCRIPTION", desc);
            row.set("STATUS", STATUS_RUNNING);
            row.set("GENERATED_TIME", System.currentTimeMillis());
            dobj.addRow(row);
            // The id is read from the object that add returns, because the row built here never
            // sets REPORT_GENERATION_ID.
            dobj = DataAccess.add(dobj);
            Object id = dobj.getFirstValue(GENERATION, "REPORT_GENERATION_ID");
            // The value is converted through its text, so any numeric column type becomes a Long.
            return id == null ? null : Long.valueOf(id.toString());
        }
        catch (Exception e)
        {
            LOGGER.log(Level.WARNING, "Unable to start a generation of report " + reportId, e);
            // Null on failure. updateReportGenerationDetails ignores a null id, so after a failed
            // start the later status updates do nothing.
            return null;
        }
    }

    /** Sets the generation's status, description and time. */
    public static void updateReportGenerationDetails(Long generationId, int status, String desc, Long loginId)
    {
        if (generationId == null)
        {
            return;
        }
        try
        {
            DataObject dobj = DataAccess.get(GENERATION, new Criteria(Column.getColumn(GENERATION, "REPORT_GENERATION_ID"), generationId, 0));
            // An id with no row changes nothing and raises no error.
            if (!dobj.isEmpty())
            {
                Row row = dobj.getFirstRow(GENERATION);
                row.set("STATUS", status);
                row.set("DESCRIPTION", desc);
                // GENERATED_TIME is overwritten with the time of this update, so after a run
                // finishes it holds the time the status last changed, not the start time.
                row.set("GENERATED_TIME", System.currentTimeMillis());
                dobj.updateRow(row);
                DataAccess.update(dobj);
            }
        }
        catch (Exception e)
        {
            LOGGER.log(Level.WARNING, "Unable to update generation " + generationId, e);
        }
    }

    /** The newest finished generation of the report for the login, or null. */
    public static Long getRecentlyGeneratedReports(Integer reportId, Long loginId)
    {
        try
        {
            SelectQuery query = new SelectQueryImpl(Table.getTable(GENERATION));
            query.addSelectColumn(Column.getColumn(GENERATION, "*"));
            Criteria crit = new Criteria(Column.getColumn(GENERATION, "REPORT_ID"), reportId, 0)
                .and(new Criteria(Column.getColumn(GENERATION, "STATUS"), STATUS_COMPLETED, 0));
            // A null login leaves the login out of the criteria, so generations of every login are
            // considered.
            if (loginId != null)
            {
                crit = crit.and(new Criteria(Column.getColumn(GENERATION, "LOGIN_ID"), loginId, 0));
            }
            query.setCriteria(crit);
            // The query is sorted on REPORT_GENERATION_ID, and the first row of the result is the
            // one returned.
            query.addSortColumn(new SortColumn(Column.getColumn(GENERATION, "REPORT_GENERATION_ID"), false));
            DataObject dobj = DataAccess.get(query);
            if (!dobj.isEmpty())
            {
                Object id = dobj.getFirstValue(GENERATION, "REPORT_GENERATION_ID");
                return id == null ? null : Long.valueOf(id.toString());
            }
        }
        catch (Exception e)
        {
            LOGGER.log(Level.WARNING, "Unable to find a generation of report " + reportId, e);
        }
        return null;
    }

    /** Adds the objects to the generation's results. */
    public static void addSIDReportResult(Long generationId, String resultTableName, ArrayList guids)
    {
        addResults(generationId, resultTableName, guids, false);
    }

    /** Adds the objects the generation's results do not hold yet. */
    public static void checkAndAddSIDReportResult(Long generationId, String resultTableName, ArrayList guids)
    {
        addResults(generationId, resultTableName, guids, true);
    }

    private static void addResults(Long generationId, String resultTableName, ArrayList guids, boolean skipExisting)
    {
        // A missing id, table or GUID list, or an empty list, stores nothing and makes no query.
        if (generationId == null || resultTableName == null || guids == null || guids.isEmpty())
        {
            return;
        }
        try
        {
            HashSet<String> existing = new HashSet<String>();
            if (skipExisting)
            {
                // One query reads the result rows this generation already holds for any of the
                // given GUIDs. They are compared as text through String.valueOf.
                Criteria crit = new Criteria(Column.getColumn(resultTableName, "REPORT_GENERATION_ID"), generationId, 0)
                    .and(new Criteria(Column.getColumn(resultTableName, "OBJECT_GUID"), guids.toArray(), 8));
                Iterator rows = DataAccess.get(resultTableName, crit).getRows(resultTableName);
                while (rows.hasNext())
                {
                    existing.add(String.valueOf(((Row) rows.next()).get("OBJECT_GUID")));
                }
            }
            DataObject dobj = DataAccess.constructDataObject();
            HashSet<String> added = new HashSet<String>();
            for (Object guid : guids)
            {
                String value = String.valueOf(guid);
                // The added set drops repeats within the input in both modes. Example: GUIDs [a,
                // b, a] with a already stored gives only b when existing rows are skipped, and a
                // and b when they are not.
                if (existing.contains(value) || !added.add(value))
                {
                    continue;
                }
                Row row = new Row(resultTableName);
                row.set("REPORT_GENERATION_ID", generationId);
                row.set("OBJECT_GUID", value);
                dobj.addRow(row);
            }
            // The add call is skipped when every GUID was filtered out.
            if (!dobj.isEmpty())
            {
                DataAccess.add(dobj);
            }
        }
        catch (Exception e)
        {
            LOGGER.log(Level.WARNING, "Unable to store results of generation " + generationId, e);
        }
    }

    /** How many objects the generation's results hold. */
    public static Integer getSIDReportCount(Long generationId, String resultTableName)
    {
        if (generationId == null || resultTableName == null)
        {
            // Zero is also the answer when the read fails, so callers cannot tell a failure from
            // an empty result.
            return 0;
        }
        try
        {
            // The count comes from reading every result row of the generation and taking the size
            // of the result.
            return DataAccess.get(resultTableName, new Criteria(Column.getColumn(resultTableName, "REPORT_GENERATION_ID"), generationId, 0)).size(resultTableName);
        }
        catch (Exception e)
        {
            LOGGER.log(Level.WARNING, "Unable to count results of generation " + generationId, e);
            return 0;
        }
    }

    /** Runs every directory report for the domain. */
    public static void runDailyReport(String domainName, Long loginId)
    {
        ArrayList<Object> reportIds = new ArrayList<Object>();
        try
        {
            // A null criteria reads every ADSMReports row.
            Iterator rows = DataAccess.get("ADSMReports", (Criteria) null).getRows("ADSMReports");
            while (rows.hasNext())
            {
                reportIds.add(((Row) rows.next()).get("REPORT_ID"));
            }
        }
        catch (Exception e)
        {
            // If listing fails, the ids gathered so far, possibly none, are still passed on. An
            // empty list runs nothing.
            LOGGER.log(Level.WARNING, "Unable to list the directory reports", e);
        }
        runDailyReport(domainName, loginId, reportIds);
    }

    /** Runs the reports (ids, or tables holding "report_id") for the domain. */
    public static void runDailyReport(String domainName, Long loginId, ArrayList reportIds)
    {
        // The defaults are no nested members, no containers (so the domain's naming context is
        // used), and no query, search base or input parameters.
        runDailyReport(domainName, loginId, reportIds, false, null, null, null, null, null);
    }

    /**
     * Runs the reports for the domain (over the containers given, else the domain's naming
     * context) with the LDAP query and search base when given; gives the last report's task.
     */
    public static ObjectUpdateTask runDailyReport(String domainName, Long loginId, ArrayList reportIds, boolean allMembers, ArrayList<String> containerList,
        Hashtable<String, String> dnDomainNameMap, ArrayList<Hashtable<String, String>> inputParams, String ldapQuery, String baseDn)
    {
        ObjectUpdateTask task = null;
        if (reportIds == null)
        {
            return null;
        }
        try
        {
            ArrayList<String> containers = containerList;
            Hashtable<String, String> dnMap = dnDomainNameMap;
            // With no containers, the domain's DEFAULT_NAMING_CONTEXT becomes the only container.
            // A new DN map sends it to this domain and replaces any map that was passed in. If
            // containers are given, the map is passed on as it came, even when it is null.
            if (containers == null)
            {
                Properties domainDetails = DomainHandler.getConfiguredValues(domainName, loginId);
                String namingContext = (String) domainDetails.get("DEFAULT_NAMING_CONTEXT");
                containers = new ArrayList<String>();
                containers.add(namingContext);
                dnMap = new Hashtable<String, String>();
                dnMap.put(namingContext, domainName);
            }
            for (Object entry : reportIds)
            {
                // An entry can be a Hashtable whose "report_id" key holds the id, or the id
                // itself. The id is parsed from its text, so 7 and "7" both work.
                Object id = entry instanceof Hashtable ? ((Hashtable) entry).get("report_id") : entry;
                if (id == null)
                {
                    continue;
                }
                // A non-numeric id makes Integer.valueOf throw. The catch below then ends the loop
                // and the remaining reports do not run.
                DataObject report = getReportDetails(Integer.valueOf(id.toString()));
                if (report.isEmpty())
                {
                    LOGGER.log(Level.WARNING, "No directory report {0}", id);
                    continue;
                }
                Row row = report.getFirstRow("ADSMReports");
                if (row.get("CLASS_NAME") == null)
                {
                    LOGGER.log(Level.WARNING, "No class runs directory report {0}", id);
                    continue;
                }
                // The trimmed class name is loaded by reflection and needs a no-argument
                // constructor. A class that is not an ObjectUpdateTask fails the cast, which also
                // ends the loop through the catch.
                ObjectUpdateTask reportTask = (ObjectUpdateTask) Class.forName(((String) row.get("CLASS_NAME")).trim()).getDeclaredConstructor().newInstance();
                reportTask.init(row);
                // Reports run one after another on the calling thread, each with the same
                // containers and parameters. init must come before executeTask.
                reportTask.executeTask(containers, dnMap, inputParams, ldapQuery, baseDn, allMembers);
                // Only the last task started is kept. The tasks of earlier reports are not
                // returned.
                task = reportTask;
            }
        }
        catch (Exception e)
        {
            LOGGER.log(Level.WARNING, "Unable to run the directory reports of " + domainName, e);
        }
        return task;
    }

    /** Runs the reports listed under "reportIds" of the properties for the domain. */
    public static void runSelectedReport(String domainName, Long loginId, Hashtable props)
    {
        // Null properties, or a "reportIds" value that is not an ArrayList, run every report.
        Object reportIds = props == null ? null : props.get("reportIds");
        if (reportIds instanceof ArrayList)
        {
            runDailyReport(domainName, loginId, (ArrayList) reportIds);
        }
        else
        {
            runDailyReport(domainName, loginId);
        }
    }

    public static Long getGenerationID(ObjectUpdateTask task)
    {
        return task == null ? null : task.getGenerationId();
    }

    /** "true" when the task has finished, "false" while it runs. */
    public static String getCompleted(ObjectUpdateTask task)
    {
        // A null task counts as finished, so a caller polling for completion stops waiting.
        return task == null ? "true" : String.valueOf(task.isCompleted());
    }

    /** Stops the task. */
    public static void setCompleted(ObjectUpdateTask task)
    {
        if (task != null)
        {
            task.setQueryCompleted();
        }
    }
}
