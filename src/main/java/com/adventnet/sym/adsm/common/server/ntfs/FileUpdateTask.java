/*
 * Rebuilds the server's folder details table from its shares. updateFiles empties the table, then
 * hands each share's UNC path to the directory reader with this object as the listener. The reader
 * calls addRow once per file or folder, and rows are buffered and stored in batches of 500. A
 * failed store sets the failed flag, and isCompleted then asks the reader for no more rows. The
 * final flush stores whatever is left in the buffer.
 */
package com.adventnet.sym.adsm.common.server.ntfs;

import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.common.server.ADHandler;
import com.adventnet.sym.adsm.common.server.model.NativeListener;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Reads the folders and files of a file server's configured shares and stores them in the
 * server's folder details table, replacing what it held.
 */
public class FileUpdateTask implements NativeListener
{
    private static final Logger LOGGER = Logger.getLogger("ReportLogger");
    private static final int BATCH_SIZE = 500;

    private final String domainName;
    private final String serverName;
    private final Properties shares;
    private final boolean stopOnError;
    private final boolean isCluster;
    private final String tableName;
    private final ArrayList<Row> pending = new ArrayList<Row>();
    private boolean failed = false;

    /**
     * shares maps the configured share names to their locations (UNC paths); stopOnError stops
     * at the first share that can't be read; isCluster marks a cluster access point.
     */
    public FileUpdateTask(String domainName, String serverName, Properties shares, boolean stopOnError, boolean isCluster)
    {
        this.domainName = domainName;
        this.serverName = serverName;
        // A null share list becomes empty, so updateFiles only empties the table.
        this.shares = shares == null ? new Properties() : shares;
        this.stopOnError = stopOnError;
        this.isCluster = isCluster;
        this.tableName = NTFSTableUtil.getTableName(serverName);
    }

    public void updateFiles() throws Exception
    {
        // The table is emptied before any share is read, so a share that can't be read leaves no
        // rows at all.
        NTFSTableUtil.truncateServerTable(tableName);
        for (Map.Entry<Object, Object> share : shares.entrySet())
        {
            String location = String.valueOf(share.getValue());
            // A value that isn't a UNC path, such as a local path, is replaced with one built from
            // the server and share name: server FS1 with share Data gives \\FS1\Data.
            if (!location.startsWith("\\\\"))
            {
                location = "\\\\" + serverName + "\\" + share.getKey();
            }
            try
            {
                ADHandler.getFilesAndFoldersWithoutImpersonation(domainName, location, this);
            }
            catch (Exception e)
            {
                LOGGER.log(Level.WARNING, "Unable to read share " + location + (isCluster ? " of cluster " : " of ") + serverName, e);
                // Without stopOnError the failure is only logged and the next share is read.
                // Rethrowing skips the final flush, so rows still buffered are not stored.
                if (stopOnError)
                {
                    throw e;
                }
            }
        }
        flush();
    }

    @Override
    public void addRow(Properties props)
    {
        Row row = new Row(tableName);
        // The loop starts at index 1, so FILE_ID at index 0 is never set from the native
        // properties.
        for (int i = 1; i < NTFSTableUtil.folderDetailscolumnNames.length; i++)
        {
            Object value = props.get(NTFSTableUtil.folderDetailsNativeProp[i]);
            if (value instanceof Collection)
            {
                Collection<?> values = (Collection<?>) value;
                // For a multi-valued property only the first element is kept, and an empty
                // collection is stored as null.
                value = values.isEmpty() ? null : values.iterator().next();
            }
            row.set(NTFSTableUtil.folderDetailscolumnNames[i], value);
        }
        pending.add(row);
        // Flushing every 500 rows keeps the buffer, and each insert, to at most one batch.
        if (pending.size() >= BATCH_SIZE)
        {
            flush();
        }
    }

    @Override
    public boolean isCompleted()
    {
        // Becomes true after the first batch that failed to store and stays true.
        return failed;
    }

    private void flush()
    {
        if (pending.isEmpty())
        {
            return;
        }
        try
        {
            DataObject dobj = DataAccess.constructDataObject();
            for (Row row : pending)
            {
                dobj.addRow(row);
            }
            DataAccess.add(dobj);
        }
        catch (Exception e)
        {
            failed = true;
            LOGGER.log(Level.WARNING, "Unable to store the files of " + serverName, e);
        }
        // The buffer is cleared even when the store failed, so that batch's rows are dropped and
        // never retried.
        pending.clear();
    }
}
