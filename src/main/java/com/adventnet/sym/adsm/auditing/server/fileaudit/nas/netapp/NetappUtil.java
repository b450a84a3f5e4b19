/*
 * Classifies a NetApp source as older or newer from the OPERATING_SYSTEM text of its directory
 * computer entry, and returns the answer as the string "true" or "false".
 */
package com.adventnet.sym.adsm.auditing.server.fileaudit.nas.netapp;

import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.common.server.objects.DirectoryObjectAPI;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.lang3.StringUtils;

public class NetappUtil
{
    private static Logger logger = Logger.getLogger("EventLogger");

    /**
     * Starts from "true" and keeps it when no row exists, when the OS text does not start with
     * NetApp, or when parsing throws. A major version above 9 gives "false" and one below 9 gives
     * "true".
     */
    public static String getNetappVersion(String sourceName,String domainName)
    {
        String isNetappOlderVersion="true";
        int version=8;
        try{
            Row row=DirectoryObjectAPI.getCompObjectRow(domainName,sourceName);
            if(row != null)
            {
                String netappVersion=(String)row.get("OPERATING_SYSTEM");
                logger.log(Level.INFO, "domainName: "+domainName+" sourceName : "+ sourceName+" netappVersion : "+netappVersion);
                if(netappVersion!=null && netappVersion.startsWith("NetApp"))
                {
                    // The major version is the text from index 15 up to the first dot in the whole
                    // string.
                    version=Integer.parseInt(netappVersion.substring(15, netappVersion.indexOf(".")));
                    if (version > 9) {
                        isNetappOlderVersion = "false";
                    } else if (version < 9) {
                        isNetappOlderVersion = "true";
                    } else if (version == 9) {
                        netappVersion = netappVersion.substring(15);
                        int count = StringUtils.countMatches(netappVersion,".");

                        // Anything from the first p or P on is cut, or else a third version part
                        // is dropped, so 9.1P2 and 9.1.3 both become 9.1 and stay older, while 9.3
                        // gives "false".
                        if (netappVersion.toLowerCase().contains("p")) {
                            netappVersion = netappVersion.substring(0, netappVersion.toLowerCase().indexOf("p"));
                        }
                        else if (count == 2) {
                            netappVersion = netappVersion.substring(0, netappVersion.lastIndexOf("."));
                        }
                        // 9.0 and 9.1 still count as older versions
                        if (!netappVersion.equalsIgnoreCase("9.0") && !netappVersion.equalsIgnoreCase("9.1")) {
                            isNetappOlderVersion = "false";
                        }
                    }
                }
            }
        } catch (Exception ex){
            ex.printStackTrace();
        }
        logger.log(Level.INFO,"Netapp version: "+version+"  isNetappOlderVersion : "+isNetappOlderVersion);

        return isNetappOlderVersion;
    }    

}
