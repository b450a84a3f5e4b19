package com.adventnet.sym.adsm.auditing.server.fileanalysis;

import com.adventnet.sym.adsm.common.server.ADHandler;
import com.adventnet.sym.adsm.common.server.impersonation.Impersonatable;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Class to extend Impersonatable
 * Fetches the file and folder info of a server
 */
public class FileAnalysisImpersonatable implements Impersonatable {

    private String domainName;   //Domain name of the server
    private Long serverId;       //Server id of the server
    private ArrayList<HashMap<String, Object>> shareLocationsIds;   //list of locations of shares in the server
    private long fileCountLimit;  //The limit of the number of file details to be fetched

    //Constructor to initialize the values
    FileAnalysisImpersonatable(String domainName, Long serverId,
                               ArrayList<HashMap<String, Object>> shareLocationsIds,
                               long fileCountLimit) {
        this.domainName = domainName;
        this.serverId = serverId;
        this.shareLocationsIds = shareLocationsIds;
        this.fileCountLimit = fileCountLimit;
    }

    //The method from Impersonatable, fetches the file details of all the shares
    @Override
    public void doAction()
        throws Exception {

        //Creating an object of FileAnalysisListener to add the data
        FileAnalysisListener listener = new FileAnalysisListener(domainName, serverId, fileCountLimit);

        long shareCount = shareLocationsIds.size();
        // The limit is checked only between shares. Once the listener reports completion (limit
        // reached or a failed insert), the remaining shares are skipped, but a share in progress
        // is not cut short here.
        for (int i = 0; i < shareCount && !listener.isCompleted(); i++) {
            HashMap<String, Object> hashMap = shareLocationsIds.get(i);
            String shareLocation = (String) hashMap.get("LOCATION");
            Long shareId = (Long) hashMap.get("SHARE_ID");

            //Fetching the files and folders details from a single location at a time
            listener.setShareId(shareId);
            ADHandler.getFilesAndFoldersWithoutImpersonation(domainName, shareLocation, listener);
        }

        //Adding the left over file details to the DB
        listener.addDataObject();
    }

    //getter method for domain name
    @Override
    public String getDomainName() {
        return domainName;
    }
}
