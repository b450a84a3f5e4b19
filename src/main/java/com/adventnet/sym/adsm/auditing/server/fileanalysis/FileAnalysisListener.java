package com.adventnet.sym.adsm.auditing.server.fileanalysis;

import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;
import com.adventnet.sym.adsm.common.server.ADHandler;
import com.adventnet.sym.adsm.common.server.model.NativeListener;
import com.adventnet.sym.adsm.common.server.objects.ADAPObjectCacheAPI;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;
import com.adventnet.sym.adsm.common.server.util.TimeUtil;

import java.util.Hashtable;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Class to extend NativeListener
 * Adds file details to the DB
 */
public class FileAnalysisListener implements NativeListener {

    private static Logger logger = Logger.getLogger(FileAnalysisListener.class.getSimpleName());

    private String domainName = null;
    private Long serverId = null;
    private Long shareId = null;
    private long fileCount;        //Used for storing the number of files for which the details have been fetched
    private long fileCountLimit;   //Used for storing the limit of the number of files for which the details can be fetched
    private DataObject dataObject = null;
    private boolean isCompleted;   //Used for storing whether the detail fetching is completed or not

    //The constants used for differentiating the file attributes
    private static final int FILE_ATTRIBUTE_READONLY = 0x00000001;
    /**
     * These are the Windows file attribute bits, each tested with & against "File Attributes".
     */
    private static final int FILE_ATTRIBUTE_HIDDEN = 0x00000002;
    private static final int FILE_ATTRIBUTE_DIRECTORY = 0x00000010;
    private static final int FILE_ATTRIBUTE_ARCHIVE = 0x00000020;
    private static final int FILE_ATTRIBUTE_NOT_CONTENT_INDEXED = 0x00002000;
    private static final int FILE_ATTRIBUTE_COMPRESSED = 0x00000800;
    private static final int FILE_ATTRIBUTE_ENCRYPTED = 0x00004000;


    //Constructor to initialize the instance variables
    public FileAnalysisListener(String domainName, Long serverId, long fileCountLimit) {

        this.domainName = domainName;
        this.serverId = serverId;
        this.fileCount = 0;
        this.fileCountLimit = fileCountLimit;
        this.dataObject = new WritableDataObject();
        this.isCompleted = false;
    }

    //Method to add file details to the data object
    @Override
    public void addRow(java.util.Properties props) {

        try
        {
            // Entries without "File Attributes" are skipped and not counted. Once the limit is
            // reached, further calls add nothing.
            if (fileCount < fileCountLimit && props.get("File Attributes") != null) {

                long creationTime;
                creationTime   = TimeUtil.getUnixTimeFromFileTime((Long) props.get("Creation Time"));
                long lastWriteTime   = TimeUtil.getUnixTimeFromFileTime((Long) props.get("Last Write Time"));
                long lastAccessTime   = TimeUtil.getUnixTimeFromFileTime((Long) props.get("Last Access Time"));
                // A missing Size fails on unboxing. The catch below then drops the entry without
                // counting it.
                long size = (Long) props.get("Size");
                String name = (String) props.get("Name");
                String location = (String) props.get("Location");
                long fileAttrs = (Long) props.get("File Attributes");

                //Getting the owner details of the file
                java.util.Hashtable<Object, Object> permissions = ADHandler.getFolderPermissionsWithoutImpersonation(location);
                String ownerSid = (String) permissions.get("owner");
                String ownerName = getOwnerNameFromSID(ownerSid);

                Row row = new Row("AUDFileAnalysisFile");
                row.set("SERVER_ID", serverId);
                row.set("SHARE_ID", shareId);
                row.set("FILE_NAME", name);
                row.set("FILE_LOCATION", location);
                row.set("FILE_SIZE", size);

                //Checking if the owner is null or not
                if(ownerName == null) {
                    // "-" is stored only when no owner SID was found. An unresolved SID is stored
                    // as the SID itself.
                    ownerName = "-";
                }

                row.set("FILE_OWNER", ownerName);
                row.set("CREATED_TIME", creationTime);
                row.set("LAST_MODIFIED_TIME", lastWriteTime);
                row.set("LAST_ACCESSED_TIME", lastAccessTime);

                // Directories get IS_DIRECTORY and no extension. Every other flag is set only when
                // its bit is on, and IS_INDEXED only ever to false.
                if ((fileAttrs & FILE_ATTRIBUTE_DIRECTORY) != 0L) {
                    row.set("IS_DIRECTORY", true);    //Storing the directory column
                } else {
                    //If it is a file, store the file extension
                    row.set("FILE_EXTENSION", getFileExtension(name));
                }

                if ((fileAttrs & FILE_ATTRIBUTE_READONLY) != 0L) {
                    row.set("IS_READONLY", true);    //Storing the readonly column
                }
                if ((fileAttrs & FILE_ATTRIBUTE_HIDDEN) != 0L) {
                    row.set("IS_HIDDEN", true);      //Storing the hidden column
                }
                if ((fileAttrs & FILE_ATTRIBUTE_ARCHIVE) != 0L) {
                    row.set("IS_ARCHIVING", true);   //Storing the archive column
                }
                if ((fileAttrs & FILE_ATTRIBUTE_NOT_CONTENT_INDEXED) != 0L) {
                    row.set("IS_INDEXED", false);    //Storing the indexed column
                }
                if ((fileAttrs & FILE_ATTRIBUTE_COMPRESSED) != 0L) {
                    row.set("IS_COMPRESSED", true);  //Storing the compressed column
                }
                if ((fileAttrs & FILE_ATTRIBUTE_ENCRYPTED) != 0L) {
                    row.set("IS_ENCRYPTED", true);   //Storing the encrypted column
                }

                row.set("DOMAIN_NAME", domainName);
                dataObject.addRow(row);

                // Rows are flushed in batches of 1000. A new object replaces the old one even
                // after a failed flush, so a failed batch is not retried.
                if (dataObject.size("AUDFileAnalysisFile") >= 1000) {
                    //If data object size is 1000 or above, then adding to the DB
                    addDataObject();

                    //creating new data object to store the details further
                    dataObject = new WritableDataObject();
                }
                fileCount++;
            }
        }
        catch(Exception e) {
            logger.log(Level.SEVERE, "Exception while adding data object: ", e.getMessage());
        }

    }

    //Getter for the is completed boolean
    @Override
    public boolean isCompleted() {
        // True when the limit is reached or a flush has failed.
        return (isCompleted || (fileCount >= fileCountLimit));
    }

    //Setter method for shareId
    public void setShareId(Long shareId) {
        this.shareId = shareId;
    }

    //Method to add the data object to the DB
    public void addDataObject() {
        try
        {
            // Also called once at the end for the remainder, which may hold no rows when the count
            // is a multiple of 1000.
            CommonUtil.getPersistence().add(dataObject);
        }
        catch(Exception e) {
            // Marking completion after a failure stops the remaining shares from being scanned.
            isCompleted = true;
            logger.log(Level.SEVERE, "Exception while adding data object ", e);
        }
    }

    //Method to get the owner name from SID
    private String getOwnerNameFromSID(String ownerSid)
        throws Exception {
        if(ownerSid == null) {
            return null;
        }

        String ownerName = null;

        ownerName = ADAPObjectCacheAPI.getInstance().getNameFromSid(domainName, ownerSid, "user");

        //If name is not fetched successfully, storing the SID, otherwise storing the name
        if (ownerName == null) {
            return ownerSid;
        }
        else {
            return ownerName;
        }
    }

    //Method to get the file extension from the file name
    private String getFileExtension(String fileName)
        throws Exception {
        // split drops trailing empty parts, so "a." and ".txt" both give "FILE", while "a.tar.gz"
        // gives "gz".
        String[] parts = fileName.split("\\.");

        //If the size is 1, ie file name does not contain "." or the name is like ".txt" return FILE
        if(parts.length == 1 || (parts.length == 2 && parts[0].equalsIgnoreCase("")) ) {
            return "FILE";
        } else {
            return parts[parts.length - 1];   //else return the last part of the string
        }
    }
}
