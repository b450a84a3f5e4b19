/*
 * Turns an alert action's configured threshold text into per-machine-type failure cut-off times
 * and keeps them in shared static state. checkMailStatus reads the action's INPUT_VALUE and has
 * getIndividualThreshold split it into hours per machine-type name. It then rebuilds failureTime,
 * keyed by numeric machine-type codes. getConfiguredMachineType reads only the keys of that map,
 * so it returns null until checkMailStatus has run once.
 */
package com.adventnet.sym.adsm.common.server.admin.alertmecollection;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class EventCollectionFailureAlert
{
    private static Logger reportLogger= Logger.getLogger("ReportLogger");

    /**
     * Shared by all callers; checkMailStatus only ever assigns true to it, so once set it stays
     * true for the life of the class.
     */
    public static boolean failureCondition=false;

    /**
     * Maps a machine-type code to its cut-off time; a new map replaces it on every checkMailStatus
     * call, and it is null before the first call.
     */
    public static HashMap<Long,Long> failureTime;
    /**
     * @param threshold string has the Individual machinetype threshold
     * @return HashMap<String,Long> 
     */
    public static HashMap<String,Long> getIndividualThreshold(String threshold)
    {
    	HashMap<String,Long> individualThreshold=new HashMap<>();
        try
        {
            // Entries are separated by '-', each a number followed by a two-letter suffix, e.g.
            // "24DC-12WS" yields Domain Controllers=24 and WorkStations=12.
            String []thresholdArray =threshold.split("-");
            for(int i=0;i<thresholdArray.length;i++)
            {
                // The last two characters select the machine type; an entry shorter than two
                // characters throws StringIndexOutOfBoundsException, which the generic catch below
                // handles, returning whatever was parsed before it.
                String machineName=thresholdArray[i].substring(thresholdArray[i].length()-2,thresholdArray[i].length());
                switch (machineName) {
                    case "DC":
                        individualThreshold.put("Domain Controllers",Long.valueOf(thresholdArray[i].substring(0,thresholdArray[i].length()-2)));
                        break;
                    case "FS":
                        individualThreshold.put("File Servers",Long.valueOf(thresholdArray[i].substring(0,thresholdArray[i].length()-2)));
                        break;
                    case "WS":
                        individualThreshold.put("WorkStations",Long.valueOf(thresholdArray[i].substring(0,thresholdArray[i].length()-2)));
                        break;
                    case "MS":
                        individualThreshold.put("Member Servers",Long.valueOf(thresholdArray[i].substring(0,thresholdArray[i].length()-2)));
                        break;
                    case "WG":
                        individualThreshold.put("Workgroup Servers",Long.valueOf(thresholdArray[i].substring(0,thresholdArray[i].length()-2)));
                        break;
                    case "AZ":
                        individualThreshold.put("Azure AD",Long.valueOf(thresholdArray[i].substring(0,thresholdArray[i].length()-2)));
                        break;
                    case "HW":
                        individualThreshold.put("Huawei OceanStor",Long.valueOf(thresholdArray[i].substring(0,thresholdArray[i].length()-2)));
                        break;
                    // Unknown suffixes are ignored without error.
                    default:
                        break;
                }
            }
        }
        catch(NumberFormatException e)
        {
            // A non-numeric prefix stops parsing at that entry; entries already stored stay in the
            // returned map, so a partial map can be returned.
            reportLogger.log(Level.FINE, "Invalid Threshold..."+threshold);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        return individualThreshold;
    }

    /**
     * Computes the failure cut-off time for each configured machine type.
     * Azure AD uses milliseconds, the other machine types use seconds.
     * @param actionId
     * @return true if any machine type threshold is configured
     */
    public  static boolean checkMailStatus(Long actionId)
    {
      // The results of both get calls are dereferenced directly, so an action id missing from
      // configuredActions, or one without INPUT_VALUE, throws NullPointerException.
      String configuredThreshold=String.valueOf(AlertMe.configuredActions.get(actionId).get("INPUT_VALUE").toString());
      String name[]={"Domain Controllers","File Servers","Member Servers","WorkStations","Workgroup Servers","Azure AD","Huawei OceanStor"};
      // Parallel to name: the threshold for name[i] is stored under machineTypes[i].
      Long machineTypes[]= {1L,4L,16L,4096L,4194304L,134217728L,17179869184L};
      // Epoch seconds, used for every type except index 5.
      Long currTime=System.currentTimeMillis()/1000;
      failureTime=new HashMap<>();
      HashMap<String,Long> map=getIndividualThreshold(configuredThreshold);  
      for(int i=0;i<name.length;i++)
      {
        if(map.containsKey(name[i]))
        {
        	failureCondition=true;
            if(i!=5)
            {
                // Cut-off = now in seconds minus the threshold hours, e.g. a 24-hour threshold
                // gives currTime - 86400.
                failureTime.put(machineTypes[i],currTime-(map.get(name[i])*60*60));
            }
            else
            {
                // Index 5 is computed in epoch milliseconds instead, so 24 hours gives
                // currentTimeMillis() - 86,400,000.
                failureTime.put(machineTypes[i],System.currentTimeMillis()-(map.get(name[i])*3600*1000));
            }
        }
      }
      reportLogger.log(Level.INFO, "Time Map For Notify AlertMe Machines  : "+failureTime);
      return failureCondition;
    }
    /**
     * @return list of machinetypes that are configured to be notifed in alertme
     */
    public static Long[] getConfiguredMachineType()
    {
        // Stays null when checkMailStatus has never run; the key order follows HashMap iteration,
        // not the order of the name array.
        Long []list=null;
        int index=0;
        if(failureTime!=null)
        {
            list=new Long[failureTime.size()];
            for(Map.Entry<Long,Long> pair:failureTime.entrySet())
            {
                list[index++]=pair.getKey();
            }
        }
        return list;
    }
    

    
}
