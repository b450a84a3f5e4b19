package com.adventnet.sym.adsm.common.server.ntfs;

import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataAccess;

/**
 * The per-server tables of folder and file details: one instance of ADSMFolderDetails per file
 * server. folderDetailscolumnNames[i] is filled from the native property
 * folderDetailsNativeProp[i] of each file or folder.
 */
public class NTFSTableUtil
{
    public static final String FOLDER_DETAILS_TEMPLATE = "ADSMFolderDetails";
    public static final String[] folderDetailscolumnNames = {"FILE_ID", "FILE_NAME", "FILE_PATH", "IS_FOLDER", "FILE_SIZE", "OWNER", "CREATION_TIME", "LAST_MODIFIED_TIME"};
    public static final String[] folderDetailsNativeProp = {"FILE_ID", "name", "path", "isFolder", "size", "owner", "creationTime", "lastWriteTime"};

    private NTFSTableUtil()
    {
    }

    /** The instance name of the server's table: its name with non-alphanumerics as '_'. */
    public static String getInstanceName(String serverName)
    {
        return serverName.replaceAll("[^A-Za-z0-9]", "_").toUpperCase();
    }

    public static String getTableName(String serverName)
    {
        return FOLDER_DETAILS_TEMPLATE + "_" + getInstanceName(serverName);
    }

    /** Drops the server's folder details table. */
    public static void dropTable(String serverName, String domainName) throws Exception
    {
        DataAccess.dropTableInstance(FOLDER_DETAILS_TEMPLATE, getInstanceName(serverName));
    }

    /** Removes every row of the table. */
    public static void truncateServerTable(String tableName)
    {
        try {
            DataAccess.delete(tableName, (Criteria) null);
        } catch (Exception e) {
            java.util.logging.Logger.getLogger("ReportLogger").log(java.util.logging.Level.WARNING, "Unable to empty " + tableName, e);
        }
    }
}
