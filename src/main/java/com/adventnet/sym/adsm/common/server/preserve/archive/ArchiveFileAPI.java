package com.adventnet.sym.adsm.common.server.preserve.archive;

import com.adventnet.sym.adsm.common.server.i18n.ResourceBundleMgr;
import com.adventnet.sym.adsm.common.server.util.ADSMPersUtil;

import java.io.File;
import java.io.IOException;
import java.util.Map;

/**
 * The archive folder's settings: whether the server can write to a folder, and the ArchiveParams rows
 * (BASE_ARCHIVE_DIRECTORY ...) that DataArchiver reads.
 */
public class ArchiveFileAPI
{
    private static final ArchiveFileAPI INSTANCE = new ArchiveFileAPI();

    private ArchiveFileAPI()
    {
    }

    public static ArchiveFileAPI getInstance()
    {
        return INSTANCE;
    }

    /** "Success" when a file can be made and removed in the folder, else the message telling why not. */
    public String checkArchiveFolderPermission(String folder)
    {
        try
        {
            File probe = File.createTempFile("archive", ".tmp", new File(folder));
            if (probe.delete())
            {
                return "Success";
            }
        }
        catch (IOException | SecurityException e)
        {
            // told below
        }
        return ResourceBundleMgr.getInstance().getBundle().getString("adap.ArchiveFileAPI.Unable_to_write_to_given_directory_kindly_change_to_necessary_permissions");
    }

    /** Stores each entry as an ArchiveParams row, adding the ones not there yet. */
    public void addOrUpdateArchiveConfig(Map<String, String> config)
    {
        for (Map.Entry<String, String> e : config.entrySet())
        {
            ADSMPersUtil.updateSyMParameter("ArchiveParams", e.getKey(), e.getValue(), false);
        }
    }
}
