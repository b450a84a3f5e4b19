package com.adventnet.sym.adsm.common.server.preserve.archive;

import com.adventnet.sym.adsm.common.server.util.ADSMPersUtil;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

/**
 * Where archives and table backups are kept (the ArchiveParams BASE_ARCHIVE_DIRECTORY, else
 * "archive" under the server home), and archiving of raw events as they arrive: when the
 * ArchiveParams ARCHIVE_RAW_EVENTS is "true", each event is added as a JSON line to the day's
 * file under events/.
 */
public class DataArchiver
{
    private static final Logger LOGGER = Logger.getLogger(DataArchiver.class.getName());
    private static volatile DataArchiver instance = null;
    private final Object fileLock = new Object();

    private DataArchiver()
    {
    }

    public static DataArchiver getInstance()
    {
        if (instance == null)
        {
            synchronized (DataArchiver.class)
            {
                if (instance == null)
                {
                    instance = new DataArchiver();
                }
            }
        }
        return instance;
    }

    /** The archive folder, ending with a separator. */
    public static String getBaseArchiveDirectory()
    {
        String dir = ADSMPersUtil.getArchiveParams("BASE_ARCHIVE_DIRECTORY");
        if (dir == null || dir.trim().isEmpty())
        {
            dir = System.getProperty("server.home", ".") + File.separator + "archive";
        }
        return dir.endsWith(File.separator) ? dir : dir + File.separator;
    }

    public boolean isNeedToArchive()
    {
        return "true".equalsIgnoreCase(ADSMPersUtil.getArchiveParams("ARCHIVE_RAW_EVENTS"));
    }

    /** Adds the event to the day's raw event archive. */
    public void archiveEvent(HashMap<String, Object> event)
    {
        File dir = new File(getBaseArchiveDirectory() + "events");
        File file = new File(dir, new SimpleDateFormat("yyyy-MM-dd").format(new Date()) + ".log");
        synchronized (fileLock)
        {
            dir.mkdirs();
            try (FileWriter writer = new FileWriter(file, true))
            {
                writer.write(new JSONObject(event).toString());
                writer.write("\n");
            }
            catch (IOException e)
            {
                LOGGER.log(Level.WARNING, "Unable to archive an event", e);
            }
        }
    }
}
