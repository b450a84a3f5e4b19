package com.adventnet.sym.adsm.common.server.util;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.mfw.BackupDB;
import com.adventnet.taskengine.TaskContext;

import java.io.File;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The scheduled backup of the product's own database: into the folder named by the SyM
 * parameter DB_BACKUP_LOCATION, else the backup folder under the server home.
 */
public class BackupSchedulerUtil
{
    private static Logger logger = Logger.getLogger("DatabaseBackup");
    /** The password of the backup zip when none is configured, as the backup tool uses. */
    private static final String DEFAULT_BACKUP_PASSWORD = "Backup@123$"; // NO I18N

    /** Whether the database is the one bundled with the product. */
    public static Boolean isBuiltInDB()
    {
        try {
            return RelationalAPI.getInstance().getDBAdapter().isBundledDB();
        } catch (Exception e) {
            logger.log(Level.WARNING, "Unable to tell whether the database is the bundled one", e);
        }
        return false;
    }

    public static String getBackupLocation(TaskContext taskContext)
    {
        String location = ADSMPersUtil.getSyMParameter("DB_BACKUP_LOCATION");
        if (location == null || location.trim().isEmpty()) {
            location = System.getProperty("server.home", ".") + File.separator + "backup"; // NO I18N
        }
        return location.trim();
    }

    /** Takes the backup; 0 when it is written, 1 when it failed. */
    public static int executeDBBackupOperation(String backupDir)
    {
        try {
            new File(backupDir).mkdirs();
            File zip = BackupDB.backupDB(backupDir, null, 2, DEFAULT_BACKUP_PASSWORD);
            logger.log(Level.INFO, "Database backed up to " + zip);
            return 0;
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Database backup failed", e);
        }
        return 1;
    }
}
