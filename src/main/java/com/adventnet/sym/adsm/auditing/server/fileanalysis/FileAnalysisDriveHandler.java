package com.adventnet.sym.adsm.auditing.server.fileanalysis;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;
import com.adventnet.sym.adsm.auditing.server.agent.CreateProcess;
import com.adventnet.sym.adsm.common.server.DomainHandler;
import com.adventnet.sym.adsm.common.server.sql.QueryUtil;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;
import com.adventnet.sym.adsm.common.server.util.EscapeUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Class to add drive info of the servers used for file analysis
 */
public class FileAnalysisDriveHandler {

    /**
     * Comments below describe drive discovery through RemCom and wmic and the replace-then-delete
     * refresh of AUDFileAnalysisDrive.
     */
    private static Logger logger = Logger.getLogger(FileAnalysisDriveHandler.class.getSimpleName());

    //Method to add drive info of a server to the DB
    public static void addDrives(String domainName, String serverName, Long serverId) {

        logger.log(Level.INFO, "Adding drive info for file analysis");

        try
        {
            //Getting the maximum drive id currently present in the DB
            Long maxDriveId = (Long) QueryUtil.getMaxValueOfColumn("DRIVE_ID", "AUDFileAnalysisDrive");
            // The max id is read before the insert, so it marks the boundary the later delete uses
            // between this server's existing rows and those added here. 0 stands in when the table
            // is empty.
            if (maxDriveId == null) {
                maxDriveId = 0L;
            }

            ArrayList<Object> drives = getDrives(domainName, serverName);
            int driveCount = drives.size(), i;

            //Iterating through each drive and adding its info to the DB
            DataObject dataObject = new WritableDataObject();
            for (i = 0; i < driveCount; i++) {

                // Each map is keyed by the csv header columns returned by getDrives.
                HashMap<String, String> driveDetMap = (HashMap) drives.get(i);

                //Checking if it is a local disk drive or not
                if(driveDetMap.get("DriveType").equals("3")) {

                    // Only drives whose DriveType is "3" are stored. A map without a DriveType key
                    // throws NullPointerException here and ends the whole call in the catch below.
                    Row row = new Row("AUDFileAnalysisDrive");
                    row.set("SERVER_ID", serverId);
                    row.set("DRIVE_NAME", driveDetMap.get("DeviceID"));
                    row.set("VOLUME_NAME", driveDetMap.get("VolumeName"));
                    // An empty or non-numeric FreeSpace or Size throws NumberFormatException, so
                    // nothing is written for this server.
                    row.set("FREE_SPACE", Long.parseLong(driveDetMap.get("FreeSpace")));
                    row.set("TOTAL_SPACE", Long.parseLong(driveDetMap.get("Size")));
                    // Stored in seconds, e.g. 1700000000123 ms becomes 1700000000.
                    row.set("LAST_UPDATED", System.currentTimeMillis()/1000);

                    //Adding the current row to the data object
                    dataObject.addRow(row);
                }
            }

            // New rows go in before old ones are deleted. A failing insert skips the delete and
            // leaves the previous rows intact.
            CommonUtil.getPersistence().add(dataObject);

            //Deleting the old rows with older drive ids
            deleteDrives(maxDriveId, serverId);
        }
        catch(Exception e) {
            // Errors are only logged; the caller is not told that the drive info was not
            // refreshed.
            logger.log(Level.SEVERE, "Exception while adding drives ", e);
        }
    }

    //method returns an arraylist of hashmap containing the drive details
    private static ArrayList<Object> getDrives(String domainName, String serverName)
        throws Exception {

        //Array list that will contain the drive info for the server
        ArrayList<Object> drives = new ArrayList<Object>();

        //Get domain details
        java.util.Properties props = DomainHandler.getConfiguredValues(domainName, 1L);
        String userName = props.getProperty("USER_NAME");
        String password = props.getProperty("PASSWORD");

        //Parameters required for the windows command line utility GINA
        ArrayList<String> ginaBaseParams = new ArrayList<String>();
        ginaBaseParams.add(System.getProperty("server.home") + File.separator + "bin" + File.separator + "RemCom.exe");
        ginaBaseParams.add("\\\\"+serverName);

        // Without a user name, no /user or /pwd arguments are passed.
        if (userName != null && !userName.equals("")) {
            if (!userName.contains("\\") && !userName.contains("@")) {
                userName = domainName + "\\" + userName;
            }

            ginaBaseParams.add("/user:" + userName+"###"+password);
            ginaBaseParams.add("/pwd:*");
        }

        //Command to fetch the logical disk info
        String logicalDiskCmd = "wmic logicaldisk list brief /format:\"%WINDIR%\\System32\\wbem\\en-us\\csv\"";
        //Escape the special characters
        logicalDiskCmd = EscapeUtil.replaceCharExcludeNumbersFromCheck(logicalDiskCmd,
                                                                        new char[] { '\\', '"', '<', '>',
                                                                                     '^', '&', '|'
                                                                                    },
                                                                        new String[] { "^\\",
                                                                                       "\"\"\"\"", "^<",
                                                                                       "^>", "^^",
                                                                                       "^&", "^|"
                                                                                     });
        // The wmic command, escaped for the command shell, goes last as a single argument after
        // the target and credentials.
        ginaBaseParams.add(logicalDiskCmd);

        //command for deleting the existing net connections with the IPC$ shares
        ArrayList<String> command = new ArrayList<String>();
        // Windows allows only one set of credentials per server for these connections, so existing
        // IPC$ and ADMIN$ connections are dropped first. Their results are ignored.
        command.add("net");
        command.add("use");
        command.add("/delete");
        command.add("\\\\"+serverName+"\\IPC$");
        //run the net use delete command
        runCommand(command);

        // Index 3 holds the share path, so replacing it reuses the same net use /delete command
        // for ADMIN$.
        command.remove(3);
        command.add("\\\\"+serverName+"\\ADMIN$");
        //running the net use delete command for ADMIN$ share
        runCommand(command);

        //Running the GINA command line utility
        HashMap<String, String> outputMap = runCommand(ginaBaseParams);
        String output = outputMap.get("OutputStream");
        // The csv starts 7 characters after the first "Ok". If "Ok" is absent, indexOf gives -1
        // and the cut starts at offset 6. A null output throws here.
        output = output.substring(output.indexOf("Ok") + 7);

        // outputs[0] holds the column names and the last segment is skipped. With fewer than three
        // segments no drive is returned.
        String[] outputs = output.split("\\.\\.\\.");
        String[] keys = outputs[0].split(",");

        int i, j;
        for (i = 1; i < (outputs.length - 1); i++) {

            String[] driveDetails = (outputs[i]).split(",");
            HashMap<String, String> driveDetMap = new HashMap<String, String>();

            // A row with more fields than the header throws ArrayIndexOutOfBoundsException. A row
            // with fewer leaves those keys absent from the map.
            for (j = 0; j < (driveDetails.length); j++) {
                driveDetMap.put(keys[j], driveDetails[j]);
            }

            //Adding the hashmap containing the drive info to the arraylist
            drives.add(driveDetMap);
        }

        return drives;
    }

    //Method to run the windows command line utility GINA
    private static HashMap<String, String> runCommand(ArrayList ginaInputParams) {

        //Converting the arraylist to an array for passing it to createProcess class
        String[] commandToExecute = new String[ginaInputParams.size()];
        ginaInputParams.toArray(commandToExecute);

        //creating a process to run the GINA command
        CreateProcess createProc = new CreateProcess(commandToExecute);
        // Polls every 100 ms with no time limit until the process finishes. An interrupt is only
        // logged and the wait continues.
        createProc.start();
        do {
            try {
                Thread.sleep(100L);
            } catch (InterruptedException interruptedexception) {
                logger.log(Level.SEVERE, "Interrupted exception while creating process wait ",
                           interruptedexception);
            }
        } while (!createProc.finished);

        HashMap<String, String> returnMap = new HashMap<String, String>();
        // Both streams are read only after the process has finished.
        String systemStatus = createProc.getErrorStream();
        String systemOutput = createProc.getOutputStream();

        returnMap.put("ErrorStream", systemStatus);
        returnMap.put("OutputStream", systemOutput);

        return returnMap;
    }

    //Method to delete the old drives
    public static void deleteDrives(long maxDriveId, Long serverId)
        throws Exception {

        // Both conditions must hold, so drive rows of other servers are never touched.
        Criteria criteria = new Criteria(Column.getColumn("AUDFileAnalysisDrive", "SERVER_ID"), serverId,
                                         0);
        criteria = criteria.and(new Criteria(Column.getColumn("AUDFileAnalysisDrive", "DRIVE_ID"),
                                             maxDriveId, 6));

        //deleting the old drives of the server from the DB
        CommonUtil.getPersistence().delete(criteria);
    }
}
