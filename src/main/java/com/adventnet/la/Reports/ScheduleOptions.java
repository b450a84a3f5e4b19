/*
 * Holds how scheduled reports are delivered, read from system properties into a single eagerly
 * created instance; reload re-reads them.
 */
package com.adventnet.la.Reports;

import java.io.File;

public class ScheduleOptions 
{
    private static final ScheduleOptions INSTANCE = new ScheduleOptions();
    
    private ScheduleNotif notifOption = ScheduleNotif.MAIL; 
    private String commonDir = null;
    
        public enum ScheduleNotif {
            MAIL,
            FILE,
            MAILANDFILE;
            
            public static ScheduleNotif get(String option){
                ScheduleNotif retval;
                // Matching is case-sensitive and option must be non-null; any other value,
                // including the default Mail, maps to MAIL.
                switch(option){ 
                    case "save": retval = FILE;
                    break;
                    
                    case "mailsave": retval = MAILANDFILE;
                    break;
                    
                    default: retval = MAIL;
                }
            return retval;
            } 
        }
   
    public ScheduleOptions(){reload();
    }
      
    public static ScheduleOptions getInstance() {
        return INSTANCE;
    }
    
    
    public ScheduleNotif getNotifOption() {
        return notifOption;
    }
    
    public String getCommonDir() {
        return commonDir;
    }
    
    public void reload(){
        load();
    }
    
    public void load(){
    notifOption = ScheduleNotif.get(System.getProperty("EC_ReportSave", "Mail"));
        // Only FILE or MAILANDFILE set the save directory under server.dir and publish it as
        // EC_reportSavePath; a MAIL result leaves commonDir at its earlier value, which is null on
        // first load.
        if(notifOption != ScheduleNotif.MAIL){
        commonDir = System.getProperty("server.dir")+File.separator+"reports";
        System.setProperty("EC_reportSavePath",commonDir);
        }
    }
  
}
