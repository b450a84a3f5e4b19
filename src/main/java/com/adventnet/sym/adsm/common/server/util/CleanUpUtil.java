/*
 * Three independent steps that the daily clean-up can call in any order. Each one reports its
 * problems to ReportLogger as warnings and returns instead of throwing.
 */
package com.adventnet.sym.adsm.common.server.util;

import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The file and machine parts of the daily clean-up (ClearAlertsTask): thread dumps taken from the
 * support page (logs/Thread_Dump_*.txt) are removed, the bundled PostgreSQL's logs are copied into
 * logs/pg_log so that they travel with the server logs, and the installed machine's OS details are
 * kept in ADAPInstalledMachineDetails.
 */
public class CleanUpUtil
{
    private static Logger reportLogger = Logger.getLogger("ReportLogger");
    private static final String MACHINE_TABLE = "ADAPInstalledMachineDetails"; // NO I18N

    public static void deleteThreadDumpFiles()
    {
        // Only names of the form Thread_Dump_*.txt are picked, so Thread_Dump_1.txt is removed but
        // Thread_Dump_1.log is not.
        File[] dumps = new File(FileConstants.LOGS_DIR).listFiles((dir, name) -> name.startsWith("Thread_Dump_") && name.endsWith(".txt"));
        // listFiles gives null when the logs folder is missing or unreadable, and that case is
        // treated as having no dumps.
        for (File dump : dumps == null ? new File[0] : dumps) {
            if (!dump.delete()) {
                reportLogger.log(Level.WARNING, "Unable to delete " + dump);
            }
        }
    }

    public static void copyPgSQLLogFiles()
    {
        // Only regular files are copied, so subfolders are not. A missing folder returns before
        // pg_log is created.
        File[] logs = new File(FileConstants.PGSQL_LOGS_DIR).listFiles(File::isFile);
        if (logs == null) {
            return;
        }
        File target = new File(FileConstants.LOGS_DIR, "pg_log");
        target.mkdirs();
        for (File log : logs) {
            File copy = new File(target, log.getName());
            try {
                // A copy that doesn't exist yet has lastModified 0, so it is always written.
                // COPY_ATTRIBUTES keeps the source's time on the copy, so an unchanged log is
                // skipped on the next run while a log still being written is copied again.
                if (copy.lastModified() < log.lastModified()) {
                    Files.copy(log.toPath(), copy.toPath(), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.COPY_ATTRIBUTES);
                }
            } catch (Exception e) {
                reportLogger.log(Level.WARNING, "Unable to copy " + log, e);
            }
        }
    }

    public static void UpdateMachineDetails()
    {
        try {
            // A null criteria reads the whole table. Only its first row is used, so this method
            // never adds a second row.
            DataObject dObj = CommonUtil.getPersistence().get(MACHINE_TABLE, (Criteria) null);
            Row row = dObj.isEmpty() ? new Row(MACHINE_TABLE) : dObj.getFirstRow(MACHINE_TABLE);
            row.set("OS_NAME", System.getProperty("os.name"));
            row.set("OS_ARCHITECTURE", System.getProperty("os.arch"));
            row.set("OS_VERSION", System.getProperty("os.version"));
            // An empty table gets the new row added; otherwise the row that was read is updated in
            // place.
            if (dObj.isEmpty()) {
                dObj.addRow(row);
                CommonUtil.getPersistence().add(dObj);
            } else {
                dObj.updateRow(row);
                CommonUtil.getPersistence().update(dObj);
            }
        } catch (Exception e) {
            reportLogger.log(Level.WARNING, "Unable to update the installed machine details", e);
        }
    }
}
